/*
 * String constants naming app modules, grouped in one class with no state or methods; each value
 * is a capitalized word, and the Log constant keeps mixed case unlike the others.
 */
package com.evtalor.threebears.model;

public class ModuleType {
	public static final String INDEX="Index";
	public static final String FIND="Find";
	public static final String MINE="Mine";
	public static final String TV="TV";
	public static final String ANCHOR="Anchor";
	public static final String GAME="Game";
	public static final String USER="User";
	public static final String COMPETITION="Competition";
	public static final String Log="Log";
	public static final String BASE="Base";
}
