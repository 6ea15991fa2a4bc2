/*
 * Serializable menu entry whose id, name and type are private and can only be read, because the
 * class has no setters.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

/**
 * 游戏菜单 (Game/menu) entry
 */
public class GameListEntity implements Serializable {
    private String id;
    private String name;
    private String type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
