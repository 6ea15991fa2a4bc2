/*
 * Holds five game strings and offers a clone that copies them into a new instance.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

public class UserTab implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public String game_id;
    public String game_name;
    public String game_type;
    public String game_image;
    public String game_status;

    @Override
    public Object clone() {
        // super.clone copies field references only. Because every field is an immutable String,
        // assigning a field on the copy leaves the original unchanged.
        UserTab stu = null;
        try {
            stu = (UserTab) super.clone();// 浅复制
        } catch (CloneNotSupportedException e) {
            // If cloning fails, stu is still null and null is returned.
            e.printStackTrace();
        }
        return stu;
    }
}
