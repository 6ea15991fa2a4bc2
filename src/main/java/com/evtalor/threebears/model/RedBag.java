/*
 * Serializable red-packet record of user image, nickname, price, update time and user id.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

public class RedBag implements Serializable {
    public String image ;
    public String nickname ;
    public String price ;
    public String update_time ;
    public String uid ;
}
