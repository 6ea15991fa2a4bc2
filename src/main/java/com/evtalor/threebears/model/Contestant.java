/*
 * Serializable team player, with identity, account and display fields held as strings.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

/**
 * 队伍参赛选手
 */

public class Contestant implements Serializable {
    public String id;
    public String image;
    public String name;
    public String account;
    public String nickname;  // 名字
}
