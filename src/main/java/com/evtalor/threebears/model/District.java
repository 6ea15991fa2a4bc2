/*
 * Leaf of the area tree. Both fields can be set, but only name has a getter.
 */
package com.evtalor.threebears.model;

/**
 * 区/县
 */
public class District {
	private String name;
	private String zipcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
}
