/*
 * Checks Distance against known results rather than re-deriving the formula. Every coordinate pair
 * shares one latitude and differs only in longitude, and most distance checks allow a tolerance of
 * 2. A mock log4j appender is attached to the Distance logger before each test and removed after
 * it, so the logging test can capture what the constructor emits. The static helpers
 * convertLatLongFromString and calcDistance are also called directly.
 */
package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.urlformatter.IDistance;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;

/**
 * Distance Unit Test
 * 
 * Spot checks the calculated results rather than verifying the calculation itself.
 */
public class DistanceTest {
	
	private static final String SOURCE_LAT = "40.714542";
	private static final String SOURCE_LONG = "-91.007197";
	private static final String DEST_LAT = "40.714542";
	private static final String DEST_LONG = "-71.447197";
	
	private static final String ADJUST_LAT = "40.714542";
	private static final String ADJUST_LONG = "-74.107233";

	private Appender mockAppender;

	@Before
	public void setup() {
		// Mocking AppenderSkeleton writes no output and lets each doAppend call be verified and
		// captured.
		mockAppender = Mockito.mock(AppenderSkeleton.class);
		Logger logger = Logger.getLogger(Distance.class);
		logger.addAppender(mockAppender);
		// This resets the level to INFO before every test, so a test that raised it to DEBUG and
		// failed before restoring it cannot leak DEBUG into the next.
		logger.setLevel(Level.INFO);
	}

	@After
	public void tearDown() {
		Logger logger = Logger.getLogger(Distance.class);
		// log4j loggers are shared across the JVM, so without removal each test would stack
		// another mock appender on the same logger.
		logger.removeAppender(mockAppender);
	}

	@Test
	public void testDistanceConstructor() throws Exception {
		IDistance distance = null;
		final DecimalFormat df = new DecimalFormat("##,##0.0");
		distance = new Distance(SOURCE_LAT, SOURCE_LONG, DEST_LAT, DEST_LONG, IDistance.UnitOfMeasurement.MILES, df);
		Assert.assertEquals(1023.36, distance.getDistance(), 2.0);
		Assert.assertEquals(IDistance.UnitOfMeasurement.MILES, distance.getUnitOfMeasurement());
		// "##,##0.0" groups thousands and keeps one decimal, so the mileage renders as "1,023.4".
		Assert.assertEquals("1,023.4", distance.getFormattedDistance());
		
		// For the same points in kilometres, 1646.93 / 1023.36 ≈ 1.609, so the text becomes
		// "1,646.9".
		distance = new Distance(SOURCE_LAT, SOURCE_LONG, DEST_LAT, DEST_LONG, IDistance.UnitOfMeasurement.KILOMETERS, df);
		Assert.assertEquals(1646.93, distance.getDistance(), 2.0);
		Assert.assertEquals(IDistance.UnitOfMeasurement.KILOMETERS, distance.getUnitOfMeasurement());
		Assert.assertEquals("1,646.9", distance.getFormattedDistance());
	}
	
	@Test
	public void testLogging() throws Exception {
		// Enable DEBUG so the debug message gets captured by the mock appender.
		Logger logger = Logger.getLogger(Distance.class);
		logger.setLevel(Level.DEBUG);
		
		final DecimalFormat df = new DecimalFormat("##,##0.0");
		new Distance(SOURCE_LAT, SOURCE_LONG, DEST_LAT, ADJUST_LONG, IDistance.UnitOfMeasurement.MILES, df);
		
		ArgumentCaptor<LoggingEvent> loggingEventCaptor =
				ArgumentCaptor.forClass(LoggingEvent.class);
			// Exactly one event must arrive, so this constructor call may log nothing else at
			// DEBUG or above.
			Mockito.verify(mockAppender, Mockito.times(1)).doAppend(loggingEventCaptor.capture());
			List<LoggingEvent> loggingEvents = loggingEventCaptor.getAllValues();
			Assert.assertEquals("Calculated distance between [40.714542/-91.007197] and [40.714542/-74.107233] to be 884.7 mi", 
					loggingEvents.get(0).getRenderedMessage());
			Assert.assertEquals(Level.DEBUG, loggingEvents.get(0).getLevel());
		logger.setLevel(Level.INFO);
	}
	
	@Test
	public void testAdjustDistance() throws Exception {
		final DecimalFormat df = new DecimalFormat("##,##0.0");
		IDistance distance = new Distance(SOURCE_LAT, SOURCE_LONG, DEST_LAT, DEST_LONG, IDistance.UnitOfMeasurement.MILES, df);

		double numericDistance = distance.getDistance();
		// adjustSource replaces only the source point. With the source at -74.107233, the distance
		// to the unchanged destination falls from about 1023 to about 139 miles.
		distance.adjustSource(ADJUST_LAT, ADJUST_LONG);
		
		Assert.assertEquals(139.45, distance.getDistance(), 2.0);
		Assert.assertTrue(numericDistance != distance.getDistance());
	}

	@Test
	public void testConvertLatLongFromString() throws Exception {
	   //send a value with no decimal to be parsed
		double convertedValue = Distance.convertLatLongFromString("179001200");
		// Within the 6.0 tolerance, a string without a decimal point is expected to give the same
		// value as the dotted "179.001200" below.
		Assert.assertEquals(179.0012, convertedValue, 6.0);

	   //send a value with a decimal to be parsed
		convertedValue = Distance.convertLatLongFromString("179.001200");
		Assert.assertEquals(179.0012, convertedValue, 6.0);
	}

	@Test
	public void testCalcDistance() throws Exception {
		double fromLat = Distance.convertLatLongFromString(SOURCE_LAT);
		double fromLong = Distance.convertLatLongFromString(SOURCE_LONG);
		double toLat = Distance.convertLatLongFromString(DEST_LAT);
		double toLong = Distance.convertLatLongFromString(DEST_LONG);

		double distanceValue = Distance.calcDistance(fromLat, fromLong, toLat, toLong, IDistance.UnitOfMeasurement.MILES);
		Assert.assertEquals(1023.36, distanceValue, 2.0);

		distanceValue = Distance.calcDistance(fromLat, fromLong, toLat, toLong, IDistance.UnitOfMeasurement.KILOMETERS);
		Assert.assertEquals(1646.93, distanceValue, 2.0);

		// Identical start and end points must give exactly zero, hence the 0.0 tolerance.
		distanceValue = Distance.calcDistance(fromLat, fromLong, fromLat, fromLong, IDistance.UnitOfMeasurement.MILES);
		Assert.assertEquals(0.0, distanceValue, 0.0);
	}

}
