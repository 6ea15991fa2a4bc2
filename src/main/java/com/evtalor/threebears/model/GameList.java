/*
 * Wraps a Game2 list; getAll and getList return the same list.
 */
package com.evtalor.threebears.model;

import java.util.List;

public class GameList {
	
	private List<Game2> all;

	public List<Game2> getAll() {
		return all;
	}

	public List<Game2> getList() {
		return all;
	}
}
