/*
 * Middle level of the province, city and district tree, with plain getters and setters.
 */
package com.evtalor.threebears.model;

import java.util.ArrayList;

/**
 * 市
 */
public class City {
	private String name;
	/**
	 * Null until set. The getter returns this same list object.
	 */
	private ArrayList<District> districts;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<District> getDistricts() {
		return districts;
	}

	public void setDistricts(ArrayList<District> districts) {
		this.districts = districts;
	}
}
