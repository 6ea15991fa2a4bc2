/*
 * Sorts Circle lists into three groups: official, game and myCircle.
 */
package com.evtalor.threebears.model;

import java.util.List;

public class CircleGroups {
	public List<Circle> official;
	public List<Circle> game;
	public List<Circle> myCircle;
}
