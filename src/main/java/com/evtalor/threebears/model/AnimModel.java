/*
 * Groups string constants whose values match Android View animation property names, plus an int
 * constant of 300; the class has no state or methods.
 */
package com.evtalor.threebears.model;

public class AnimModel {
	public static final String rotation="rotation";
	public static final String rotationX="rotationX";
	public static final String rotationY="rotationY";
	/**
	 * The constant name TransX differs from its value, which is the full translationX property
	 * name.
	 */
	public static final String TransX="translationX";
	public static final String TransY="translationY";
	public static final String pivotX="pivotX";
	public static final String pivotY="pivotY";
	public static final String scaleX="scaleX";
	public static final String scaleY="scaleY";
	public static final String aplha="aplha";
	public static final String x="x";
	public static final String y="y";
	public static final int Duration_300=300;


}
