package com.velvorix.nmg.pani.image.urlformatter;

import java.io.Serializable;

/**
 * Provides a means of communicating distance in a consistent manner.  It allows the user to create a distance value
 * with different formatters and different units of measurements.  The data is always stored and passed around as
 * a numerical value.  The formatters and unit of measurements are used only when the data is returned.  This allows
 * the user to store data in a consistent manner.
 */
public interface IDistance extends Serializable {
	/** Provides different units of measurements with standard values to return. */
	public static enum UnitOfMeasurement {
		/** Miles or kilometers. */
		KILOMETERS("km"), MILES("mi");
		
		/**
		 * Short unit label that is matched on lookup and shown with distances.
		 */
		private String formatName;
		
		UnitOfMeasurement(String formatName) {
			this.formatName = formatName;
		}
		
		/**
		 * Gets the common name for the unit of measurement.
		 * @return
		 */
		public String getFormatName() {
			return formatName;
		}
		/**
		 * Get the unit of measurment for the string representation.  The string is compared against the "formatName" property.
		 * If a match is not found, then the default value is return.
		 * @param rawMeasurement String representation of the unit of measurement to compare to the "formatName" property.
		 * @param defaultUnitOfMeasurement The default value to return if not match is found.
		 * @return The UnitOfMeasurement enum value that matched the "formatName" property or defaultUnitOfMeasurement if not found.
		 */
		public static UnitOfMeasurement getUnitOfMeasurment(String rawMeasurement, UnitOfMeasurement defaultUnitOfMeasurement) {
			// Matching ignores case, so "KM" and "Km" both give KILOMETERS. A null or unknown
			// string matches neither branch and falls through to the default.
			if (KILOMETERS.getFormatName().equalsIgnoreCase(rawMeasurement)) {
				return KILOMETERS;
			}
			else if (MILES.getFormatName().equalsIgnoreCase(rawMeasurement)) {
				return MILES;
			}
			
			// The default may itself be null, in which case callers get null back.
			return defaultUnitOfMeasurement;
		}
	};
	
	/**
	 * Gets the numerical distance value.
	 * @return
	 */
	public double getDistance();
	
	/**
	 * Gets the formatted string of the distance.
	 * @return 
	 */
	public String getFormattedDistance();
	
	/**
	 * Adjusts the "source" latitude and longitude value for this distance.  This allows a consistent 
	 * distance object to be created for a destination and have the "source" value recalculated
	 * without recreating the distance object.
	 * @param latitude Latitude value of new source.
	 * @param longitude Longitude value of new source.
	 */
	public void adjustSource(String latitude, String longitude);
	
	/**
	 * @return Returns the unit of measurement used in the distance.
	 */
	public UnitOfMeasurement getUnitOfMeasurement();
	
}
