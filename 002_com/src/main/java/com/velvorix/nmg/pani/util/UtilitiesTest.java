/*
 * Exercises the static Utilities helpers that convert Dealmap coordinates and timestamps into LPA
 * formats and compute distances in miles or kilometres. Each distance overload must return zero
 * for identical points. The double version is also checked against two known distances.
 */
package com.velvorix.nmg.pani.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.Assert;

import org.junit.Test;

public class UtilitiesTest {
	
	@Test
	public void testConvertDealmapDegreesToLpaDegrees() {
		// 43.12321253 × 1,000,000 is 43,123,212.53, and the expected 43123213 shows the value is
		// rounded, not truncated, into millionths of a degree.
		String lpaDegree = Utilities.convertDealmapDegreesToLpaDegrees("43.12321253");
		Assert.assertEquals("43123213", lpaDegree);
	}

	@Test
	public void testGetDistanceLongLongDoubleDoubleShouldReturnZeroInMiles() {
		// A zero result expects the longs 1,000,000 and 2,000,000 to describe the same point as
		// 1.0 and 2.0, that is, millionths of a degree.
		double distance = Utilities.getDistance(1000000,2000000,1.0,2.0, false);
		Assert.assertEquals(new Double(0.0), new Double(distance));
	}
	
	@Test
	public void testGetDistanceLongLongDoubleDoubleShouldReturnZeroInKm() {
		double distance = Utilities.getDistance(1000000,2000000,1.0,2.0, true);
		Assert.assertEquals(new Double(0.0), new Double(distance));
	}
	
	@Test
	public void testGetDistanceIntIntIntIntShouldReturnZeroInMiles() {
		double distance = Utilities.getDistanceInt(1,2,1,2, false);
		Assert.assertEquals(new Double(0.0), new Double(distance));
	}
	
	@Test
	public void testGetDistanceIntIntIntIntShouldReturnZeroInKm() {
		double distance = Utilities.getDistanceInt(1,2,1,2, true);
		Assert.assertEquals(new Double(0.0), new Double(distance));
	}
	
	@Test
	public void testGetDistance_WhenSourceLatitudeEqualsDestinationLatitude_AndSourceLongitudeEqualsDestinationLongitude_ShouldReturnZeroInMiles() {
		double distance = Utilities.getDistanceInternal(1.0, 2.0, 1.0, 2.0, false);
		Assert.assertEquals(new Double(0.0), new Double(distance));
	}

	@Test
	public void testGetDistance_WhenSourceLatitudeEqualsDestinationLatitude_AndSourceLongitudeEqualsDestinationLongitude_ShouldReturnZeroInKm() {
		double distance = Utilities.getDistanceInternal(1.0, 2.0, 1.0, 2.0, true);
		Assert.assertEquals(new Double(0.0), new Double(distance));
	}
	
	@Test
	public void testGetDistanceDoubleDoubleDoubleDoubleMiles() {
		
		// The int cast truncates, so any result from 24.0 up to just below 25.0 passes; the
		// kilometre test expects 38 for the same pair.
		double distance = Utilities.getDistanceInternal(42.350670, -71.071531, 42.350708, -71.541290, false);
		Assert.assertEquals((int)distance,24);
	
		distance = Utilities.getDistanceInternal(32.969700, -96.803220, 29.467860, -98.535060, false);
		// Rounding both sides compares to the nearest mile, 263; the kilometre run of the same
		// pair expects 423, about 1.609 times as much.
		Assert.assertEquals(Math.round(262.6777938054349),Math.round(distance));
	}
	
	@Test
	public void testGetDistanceDoubleDoubleDoubleDoubleKm() {
		
		double distance = Utilities.getDistanceInternal(42.350670, -71.071531, 42.350708, -71.541290, true);
		Assert.assertEquals(38,(int)distance);
	
		distance = Utilities.getDistanceInternal(32.969700, -96.803220, 29.467860, -98.535060, true);
		Assert.assertEquals(Math.round(422.73893139401383),Math.round(distance));
		
	}
	
	@Test
	public void testEndofDayToday() {
		Date today = new Date();
		SimpleDateFormat lpaFormat = new SimpleDateFormat("yyyy.MM.dd");
		// The expected string is today's date as yyyy.MM.dd followed by .23.59.59, the last second
		// of the day.
		String lpaTime= lpaFormat.format(today)+".23.59.59";
		String endofDayToday = Utilities.endofDayToday();
		Assert.assertEquals(lpaTime, endofDayToday);
		lpaTime = "2012.02.01.23.59.59";
		// A fixed past date must differ, showing the result follows the current date.
		Assert.assertFalse(lpaTime.equals(endofDayToday));
		
	}
	
	@Test
	public void testConvertDealmapDateTimeToLpaDateTime() {
		// Each date and time separator is replaced by a dot: 2011-02-16T01:59:00 becomes
		// 2011.02.16.01.59.00.
		String dealmapTime = "2011-02-16T01:59:00";
		String lpaTime = "2011.02.16.01.59.00";
		String returnTime = Utilities.convertDealmapDateTimeToLpaDateTime(dealmapTime);
		Assert.assertEquals(lpaTime, returnTime);
		
		dealmapTime = "2012-03-20T23:59:59";
		lpaTime = "2012.03.20.23.59.59";
		returnTime = Utilities.convertDealmapDateTimeToLpaDateTime(dealmapTime);
		Assert.assertEquals(lpaTime, returnTime);
	}
	
	@Test
	public void testConvertDealmapDateTimeToLpaDateTimeFail() {
		// A wrong separator, S in place of T here and dots in the date below, must give an empty
		// string rather than an exception.
		String dealmapTime = "2011-02-16S01:59:00";
		String lpaTime = "";
		String returnTime = Utilities.convertDealmapDateTimeToLpaDateTime(dealmapTime);
		Assert.assertEquals(lpaTime, returnTime);
		
		dealmapTime = "2012.03.20T23:59:59";
		lpaTime = "";
		returnTime = Utilities.convertDealmapDateTimeToLpaDateTime(dealmapTime);
		Assert.assertEquals(lpaTime, returnTime);
	}
	
}
