/*
 * Sends an array of menu items, each an id and status pair, as data.
 */
package com.evtalor.threebears.model.req;

public class ReqIndexSetMenu extends BaseRequestData {
    public ReqIndexSetMenu(String module, String api) {
        super(module, api);
    }
	public MenuItem  [] menu;

    /**
     * Inner class, so entries are created as request.new MenuItem().
     */
    public class MenuItem {
        public String id;
        public String status;
    }

}
