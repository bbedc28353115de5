package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.urlformatter.IDistance;

import java.text.DecimalFormat;

/**
 * Used to format distance values without decimal places once a distance becomes 10 or greater.
 */
public class DistanceNoDecimalBeginningAtTen extends Distance {
	
	/** Formatted used to remove the decimal place. */
	private DecimalFormat trimFormatter = new DecimalFormat("#,##0");

	/** Needed for serialization. */
	private static final long serialVersionUID = -2604226302461328749L;

	
	public DistanceNoDecimalBeginningAtTen(String sourceLatitude, String sourceLongitude, String destLatitude,
			String destLongitude, IDistance.UnitOfMeasurement unitOfMeasurement, DecimalFormat formatter) throws Exception {
		super(sourceLatitude, sourceLongitude, destLatitude, destLongitude,
				unitOfMeasurement, formatter);
	}

	@Override
	public String getFormattedDistance() {
		// Distances under 10 keep the caller's formatter. From 10 up the value is rounded to a
		// whole number with grouping, so 9.87 stays as formatted while 12.6 shows "13".
		if (getDistance() < 10) {
			return super.getFormattedDistance();
		}
		
		// Uses the default rounding of DecimalFormat, which is HALF_EVEN.
		return this.trimFormatter.format(getDistance());
	}
	
	
}
