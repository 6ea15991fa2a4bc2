/*
 * Holds one hot word's id and name, both as plain strings.
 */
package com.evtalor.threebears.model;

public class HotWord {
	public String id;
	public String name;//	名称
}
