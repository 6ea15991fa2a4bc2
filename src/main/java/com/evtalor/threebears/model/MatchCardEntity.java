/*
 * Declares an empty model class with no fields or methods.
 */
package com.evtalor.threebears.model;

public class MatchCardEntity {

}
