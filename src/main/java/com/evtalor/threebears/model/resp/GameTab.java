/*
 * Serializable menu tab whose equality depends only on id and type.
 */
package com.evtalor.threebears.model.resp;

import java.io.Serializable;

public class GameTab implements Serializable {
    private static final long serialVersionUID = 1L;
    public String title;
    public String id;
    public String type;

    @Override
    public String toString() {
        return "GameTab [menu_id=" + id + ", title=" + title + ", type=" + type
                + "]";
    }

    /**
     * Two tabs match when id and type are equal, whatever their titles, so id "3" with type "1"
     * matches any tab with that same pair. The other tab's id and this tab's type are
     * dereferenced, so a null there throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof GameTab) {
            GameTab oTab = (GameTab) o;
            if (oTab.id.equals(this.id) && type.equals(oTab.type)) {
                return true;
            }
        }

        return false;
    }

}
