/*
 * Serializable home banner: link data from LinkItem with id, publish time and duration strings.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

public class IndexBanner extends LinkItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String publish_time;
    public String duration;
}
