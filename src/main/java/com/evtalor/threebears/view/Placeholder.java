/*
 * Empty class that declares no fields or methods of its own.
 */
package com.evtalor.threebears.view;

public class Placeholder {
}
