/*
 * Top level of the area tree, holding a name and its cities.
 */
package com.evtalor.threebears.model;

import java.util.ArrayList;

/**
 * 省, read from the area XML by AreaXmlHandler
 */
public class Province {
	private String name;
	/**
	 * Null until set. getCities returns this same list object.
	 */
	private ArrayList<City> cities;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<City> getCities() {
		return cities;
	}

	public void setCities(ArrayList<City> cities) {
		this.cities = cities;
	}
}
