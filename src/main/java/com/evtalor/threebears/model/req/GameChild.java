/*
 * Plain id and title pair filled by its constructor; the fields stay public and can be changed
 * later.
 */
package com.evtalor.threebears.model.req;

public class GameChild {
   public String id;
    public String title;
    public GameChild(String id, String title) {
		super();
		this.id = id;
		this.title = title;
	}

}
