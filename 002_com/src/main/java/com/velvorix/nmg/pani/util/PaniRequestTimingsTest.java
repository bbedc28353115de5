/*
 * Checks that PaniRequestTimings turns nanosecond start and end pairs for the whole flow, the LPA
 * phase and the PAN phase into a map of string values. It also checks that reset clears every
 * timing and the request type back to null. calculatePerf is first called straight after reset to
 * show it copes with no timings set.
 */
package com.velvorix.nmg.pani.util;

import com.velvorix.nmg.mule.component.RequestType;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

import org.junit.Test;

public class PaniRequestTimingsTest {

	@Test
	public void testCalculatePerf() {
		PaniRequestTimings timings = new PaniRequestTimings();
		// Called on a fresh object, so calculatePerf runs against all-null fields; any exception
		// fails the test.
		timings.reset();
		try {
			timings.calculatePerf();
		} catch(Exception e) {
			e.printStackTrace();
			Assert.fail();
		}
		// Each end time below is 5,000,000 ns after its start, and the asserts expect "5" for each
		// phase, so the map holds whole milliseconds.
		Long currentTime = System.nanoTime();
		
		timings.setStartTimeInPaniFlow(currentTime);
		timings.setEndTimeInPaniFlow(currentTime + 5000000);
		timings.setStartTimeForLPAPhase(currentTime);
		timings.setEndTimeForLPAPhase(currentTime + 5000000);
		timings.setStartTimeForPANPhase(currentTime);
		timings.setEndTimeForPANPhase(currentTime + 5000000);
		timings.setRequestType(RequestType.endusercheckin);
		try {
			Map<String, String> perfMap = new HashMap<String, String>();
			perfMap = timings.calculatePerf();
			Assert.assertEquals(perfMap.get("TIME_IN_PANI_FLOW"), "5");
			Assert.assertEquals(perfMap.get("TIME_FOR_LPA_PHASE"), "5");
			Assert.assertEquals(perfMap.get("TIME_FOR_PAN_PHASE"), "5");
			// The request type is stored under REQUEST_TYPE as the enum's toString value.
			Assert.assertEquals(perfMap.get("REQUEST_TYPE"), RequestType.endusercheckin.toString());
		} catch(Exception e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testReset() {
		PaniRequestTimings timings = new PaniRequestTimings();
		timings.setStartTimeInPaniFlow(System.nanoTime());
		timings.setEndTimeInPaniFlow(System.nanoTime());
		timings.setStartTimeForLPAPhase(System.nanoTime());
		timings.setEndTimeForLPAPhase(System.nanoTime());
		timings.setStartTimeForPANPhase(System.nanoTime());
		timings.setEndTimeForPANPhase(System.nanoTime());
		timings.setRequestType(RequestType.endusercheckin);
		timings.reset();
		Assert.assertNull(timings.getStartTimeInPaniFlow());
		Assert.assertNull(timings.getEndTimeInPaniFlow());
		Assert.assertNull(timings.getStartTimeForLPAPhase());
		Assert.assertNull(timings.getEndTimeForLPAPhase());
		Assert.assertNull(timings.getStartTimeForPANPhase());
		Assert.assertNull(timings.getEndTimeForPANPhase());
		Assert.assertNull(timings.getRequestType());
	}
}
