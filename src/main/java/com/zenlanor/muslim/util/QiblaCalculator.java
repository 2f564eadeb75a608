package com.zenlanor.muslim.util;

public final class QiblaCalculator {


	/**
	 * Qibla direction in decimal degrees of angle, clockwise from directly north.
	 *
	 * This is the initial heading from the given latitude and longitude to the Kaaba.
	 * 
	 * @param lat latitude in decimal degrees
	 * @param lng longitude in decimal degrees
	 * @return Qibla direction in decimal degrees of angle, clockwise from directly north.
	 */
	public static double qiblaDirection(double lat, double lng) {
		// Kaaba position, to two decimals, north and east positive.
		double kaabaLatitude = 21.42; // decimal degrees for North.
		double kaabaLongitude = 39.83; // decimal degrees for East.

		double qiblaDirection;
		double latitudeProjection;

		qiblaDirection = Math.sin(toRadians(lng - kaabaLongitude));
		latitudeProjection = Math.cos(toRadians(lat))* Math.tan(toRadians(kaabaLatitude)) - Math.sin(toRadians(lat))* Math.cos(toRadians(lng - kaabaLongitude));
		// The result is not normalised to 0–360. It runs from -180 to 180, with negative values
		// west of north. The negation makes eastward bearings positive.
		return -(Math.atan2(qiblaDirection, latitudeProjection) * 180/Math.PI);
	}

	private static double toRadians(double value) {
		return (value * Math.PI/180);
	}
	
}
