/*
 * Checks which coordinate keys make getPostalcodeEntriesFromPayload drop the postal code, for the
 * default request type and for getDirections and reportAction.
 */
package com.velvorix.nmg.postalcode;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class PostalCodeRequestProcessorTest {

	@Test
	public void testGetPostalcodeEntriesFromPayload() {
		PostalCodeRequestProcessor requestProcessor = new PostalCodeRequestProcessor();
		Map<String, Object> payload = new HashMap<String, Object>();
		String wapiRequestTypeStr = "";
		Map<String, String> postalcode = new HashMap<String, String>();
		
		// The payload map keeps growing through the test, so each step depends on the keys added
		// before it.
		payload.put("postalcode", "10007");
		postalcode = requestProcessor.getPostalcodeEntriesFromPayload(payload, wapiRequestTypeStr);
		Assert.assertTrue(postalcode.get("postalcode").equals("10007"));
		
		payload.put("latitude", "42366791");
		payload.put("longitude", "-71106018");
		// With no request type, latitude and longitude take precedence and no postal code is
		// returned.
		postalcode = requestProcessor.getPostalcodeEntriesFromPayload(payload, wapiRequestTypeStr);
		Assert.assertTrue(postalcode.get("postalcode") == null);
		
		wapiRequestTypeStr = "getDirections";
		postalcode = requestProcessor.getPostalcodeEntriesFromPayload(payload, wapiRequestTypeStr);
		// For getDirections the latitude and longitude keys are not looked at, so the postal code
		// comes back until lat and lon are added.
		Assert.assertTrue(postalcode.get("postalcode").equals("10007"));
		
		wapiRequestTypeStr = "getDirections";
		payload.put("lat", "42366791");
		payload.put("lon", "-71106018");
		postalcode = requestProcessor.getPostalcodeEntriesFromPayload(payload, wapiRequestTypeStr);
		Assert.assertTrue(postalcode.get("postalcode") == null);
		
		wapiRequestTypeStr = "reportAction";
		postalcode = requestProcessor.getPostalcodeEntriesFromPayload(payload, wapiRequestTypeStr);
		// reportAction ignores both earlier coordinate pairs and only drops the postal code once
		// lat1 and lon1 are present.
		Assert.assertTrue(postalcode.get("postalcode").equals("10007"));
	
		wapiRequestTypeStr = "reportAction";
		payload.put("lat1", "42366791");
		payload.put("lon1", "-71106018");
		postalcode = requestProcessor.getPostalcodeEntriesFromPayload(payload, wapiRequestTypeStr);
		Assert.assertTrue(postalcode.get("postalcode") == null);
	}
}
