/*
 * Holds two Anchor lists, recom and all, with a long time value.
 */
package com.evtalor.threebears.model;

import java.util.List;

public class AllMolel {
	public List<Anchor> recom;
	public List<Anchor> all;
	public long time;
}
