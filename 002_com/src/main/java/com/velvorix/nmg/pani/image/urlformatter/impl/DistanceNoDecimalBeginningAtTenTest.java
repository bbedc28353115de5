/*
 * Checks the formatting threshold of DistanceNoDecimalBeginningAtTen, given the same "#,##0.0"
 * pattern in both tests. Below ten miles it keeps one decimal ("9.9"); at ten or more it drops the
 * decimal ("10").
 */
package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.urlformatter.IDistance;

import java.text.DecimalFormat;

import org.junit.Assert;
import org.junit.Test;

public class DistanceNoDecimalBeginningAtTenTest {

	@Test
	public void testUnderTenMakesFormattedValueWithOneDecimal() throws Exception {
		final IDistance dist = new DistanceNoDecimalBeginningAtTen("42.537777", "-71.056716", "42.537777", "-71.249999", IDistance.UnitOfMeasurement.MILES, new DecimalFormat("#,##0.0") );
		Assert.assertEquals("9.9", dist.getFormattedDistance());
	}

	@Test
	public void testTenAndOverMakesFormattedValueWithNoDecimal() throws Exception {
		final IDistance dist = new DistanceNoDecimalBeginningAtTen("42.537777", "-71.056716", "42.537777", "-71.259999", IDistance.UnitOfMeasurement.MILES, new DecimalFormat("#,##0.0") );
		Assert.assertEquals("10", dist.getFormattedDistance());

		// Moving the source farther west recomputes the distance, which stays whole-number
		// formatted as "15".
		dist.adjustSource("42.537777", "-71.556716");
		Assert.assertEquals("15", dist.getFormattedDistance());
	}

}
