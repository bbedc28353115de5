package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.urlformatter.IDistance;

import java.text.DecimalFormat;

import org.apache.log4j.Logger;

/**
 * Provides a means of communicating distance in a consistent manner.  It allows the user to create a distance value
 * with different formatters and different units of measurements.  The data is always stored and passed around as
 * a numerical value.  The formatters and unit of measurements are used only when the data is returned.  This allows
 * the user to store data in a consistent manner.
 */
public class Distance implements IDistance {
	
	/** Needed for serialization. */
	private static final long serialVersionUID = 2369307834204505824L;

	/**
	 * Static and therefore not serialized with the object.
	 */
	private static Logger log = Logger.getLogger(Distance.class);

	/** Radius of earth in miles. */
	private static final double RADIUS_OF_EARTH = 3963.1;
	
	/**
	 * Coordinates are kept in decimal degrees after conversion, never in millionths.
	 */
	protected double sourceLatitude;
	protected double sourceLongitude;
	protected double destLatitude;
	protected double destLongitude;
	
	/**
	 * Cached result that is recomputed whenever the source changes, so it always matches the
	 * stored coordinates.
	 */
	protected double distance;

	protected UnitOfMeasurement unitOfMeasurement;
	protected DecimalFormat formatter;

	
	/**
	 * Creates a new Distance object.
	 * @param sourceLatitude String representing the latitude of the source location.  Latitude value is expected to be in either decimal or millionths
	 * degrees format.
	 * @param sourceLongitude String representing the longitude of the source location.  Longitude value is expected to be in either decimal or millionths
	 * degrees format.
	 * @param destLatitude String representing the latitude of the destination location.  Latitude value is expected to be in either decimal or millionths
	 * degrees format.
	 * @param destLongitude String representing the longitude of the destination location.  Longitude value is expected to be in either decimal or millionths
	 * degrees format. 
	 * @param unitOfMeasurement The unit of measurement that the distance represents. 
	 * @param formatter The formatter used when returned the string representation of the distance.
	 * @throws Exception Thrown if any lat/long values cannot be interpreted as floating point values.
	 */
	public Distance(String sourceLatitude, String sourceLongitude, String destLatitude, String destLongitude, UnitOfMeasurement unitOfMeasurement, DecimalFormat formatter) throws Exception {
		this.sourceLatitude = convertLatLongFromString(sourceLatitude);
		this.sourceLongitude = convertLatLongFromString(sourceLongitude);
		this.destLatitude = convertLatLongFromString(destLatitude);
		this.destLongitude = convertLatLongFromString(destLongitude);
		this.unitOfMeasurement = unitOfMeasurement;

		// The distance is fixed here in the unit given, so later reads never convert units.
		this.distance = calcDistance(this.sourceLatitude, this.sourceLongitude, this.destLatitude, this.destLongitude, unitOfMeasurement);

		if (log.isDebugEnabled()) {
			// Uses the formatter argument because the field is only assigned afterwards.
			log.debug("Calculated distance between [" + getLatLongPair(this.sourceLatitude, this.sourceLongitude) + "] and [" + getLatLongPair(this.destLatitude, this.destLongitude) + "] to be " + formatter.format(this.distance) + " " + unitOfMeasurement.getFormatName());
		}

		this.formatter = formatter;
	}
	
	private String getLatLongPair(double latitude, double longitude) {
		StringBuilder sb = new StringBuilder(32);
		sb.append(latitude);
		sb.append("/");
		sb.append(longitude);
		
		return sb.toString();

	}

	/**
	 * The numerical latitude or longitude value is either in decimal or millionths degrees format.  Anything over 1E6 is in millionths format, and
	 * anything under that is in decimal format.  This this method changes any value over 1E6 to decimal format for use in distance calculation.
	 * @param latLong String representing the latitude or longitude value.
	 * @return The double value of the lat/long value when it is expressed in decimal degrees format.
	 */
	public static double convertLatLongFromString(String latLong) {
		double temp = Double.parseDouble(latLong);
		// Only magnitudes above one million are scaled. For example 41881832 becomes 41.881832 and
		// -87623177 becomes -87.623177, while 41.88 stays as it is. Parsing throws
		// NumberFormatException on bad text and NullPointerException on null.
		if (Math.abs(temp) > 1E6) {
			temp = temp / 1E6;
		}
		
		return temp;
	}
	
	public double getDistance() {
		return this.distance;
	}
	
	public UnitOfMeasurement getUnitOfMeasurement() {
		return this.unitOfMeasurement;
	}
		
	/**
	 * Calculates and returns the approximate distance between two points on the face of the earth.
	 * @param fromLatitude The latitude of the first point.  This value must be in decimal degrees format.
	 * @param fromLongitude The longitude of the first point.  This value must be in decimal degrees format.
	 * @param toLatitude The latitude of the second point.  This value must be in decimal degrees format.
	 * @param toLongitude The longitude of the second point.  This value must be in decimal degrees format.
	 * @return The distance between the two points in miles or kilometers.
	 */
	public static double calcDistance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude, UnitOfMeasurement um) {
		// Identical points return 0 directly, so acos never sees a rounding value just above 1,
		// which would give NaN.
		if ((fromLatitude == toLatitude) && (fromLongitude == toLongitude)) {
			return 0;
		}

		double fromLatitudeRadians = fromLatitude * Math.PI / 180;
		double fromLongitudeRadians = fromLongitude * Math.PI / 180;
		double toLatitudeRadians = toLatitude * Math.PI / 180;
		double toLongitudeRadians = toLongitude * Math.PI / 180;
		
		// Spherical law of cosines: the cosine of the central angle between the two points.
		double temp = Math.sin(fromLatitudeRadians) * Math.sin(toLatitudeRadians) + Math.cos(fromLatitudeRadians)
				* Math.cos(toLatitudeRadians) * Math.cos(fromLongitudeRadians - toLongitudeRadians);

		double calculatedDistance = 0;
			
		// The radius is in miles, so the result is in miles before conversion. A quarter circle of
		// 90 degrees gives about 6225 miles.
		calculatedDistance = RADIUS_OF_EARTH * (Math.acos(temp));
		// Kilometers are derived from miles, so 10 miles becomes 16.09344 km. A null unit throws
		// here.
		if (um.equals(UnitOfMeasurement.KILOMETERS)) {
			calculatedDistance = calculatedDistance * 1.609344;
		}
	
		return calculatedDistance;
	}
	
	/**
	 * Gets the formatted string of the distance.
	 * @return
	 */
	public String getFormattedDistance() {
		return this.formatter.format(this.distance);
	}
	
	/**
	 * Adjusts the "source" latitude and longitude value for this distance.  This allows a consistent 
	 * distance object to be created for a destination and have the "source" value recalculated
	 * without recreating the distance object.
	 * @param latitude Latitude value of new source.
	 * @param longitude Longitude value of new source.
	 */
	@Override
	public void adjustSource(String latitude, String longitude) {
		this.sourceLatitude = convertLatLongFromString(latitude);
		this.sourceLongitude = convertLatLongFromString(longitude);
		// Reuses the stored destination and unit, so only the source changes.
		this.distance = calcDistance(this.sourceLatitude, this.sourceLongitude, this.destLatitude, this.destLongitude, this.unitOfMeasurement);
	}
}
