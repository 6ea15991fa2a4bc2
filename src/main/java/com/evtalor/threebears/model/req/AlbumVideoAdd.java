/*
 * Request bound to User/albumVideoAdd that sends an id and a list of Multi entries as data.
 */
package com.evtalor.threebears.model.req;

import java.util.List;

public class AlbumVideoAdd extends BaseRequestData {
    public String id;
    public List<Multi> multi;

    public AlbumVideoAdd() {
        super("User", "albumVideoAdd");
    }

    @Override
    public String toString() {
        return "AlbumVideoAdd{" +
                "id='" + id + '\'' +
                ", multi=" + multi +
                '}';
    }

    /**
     * Inner class, so entries are built as request.new Multi(); status is an int, so it is sent
     * even when it is zero.
     */
    public class Multi {
        public String id;
        public int status;
    }

}
