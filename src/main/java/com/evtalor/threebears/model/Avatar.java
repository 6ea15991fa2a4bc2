/*
 * Holds one avatar entry: an id, an image address, a status and an int avatar_choice.
 */
package com.evtalor.threebears.model;

public class Avatar {

    public String id; 	// 头像ID
    public String status;
    public String image; 	// 头像地址
    public int avatar_choice;

}
