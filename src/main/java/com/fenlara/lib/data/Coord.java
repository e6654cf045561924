/*
 * One fixed point as integer latitude and longitude in millionths of a degree.
 */
package com.fenlara.lib.data;

/**
 * A point in microdegrees.
 */
public class Coord {
	public final int latitudeE6;
	public final int longitudeE6;

	public Coord(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
