/*
 * Carries two Anchor lists, all and recom, together with a long time value.
 */
package com.evtalor.threebears.model;

import java.util.List;

public class AnchorList {
	
	public List<Anchor> all;
	public List<Anchor> recom;
	public long time;
}
