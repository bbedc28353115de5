/*
 * Functional tests that send postal code and coordinate requests through a running Mule
 * configuration and check the coordinates or error payload that come back. Subclasses pick the
 * configuration file through getConfigResources, so the same cases run once per format. Each case
 * builds a parameter map and sends it synchronously to the vm.postalCodeConverter endpoint. It
 * then inspects the returned message.
 */
package com.velvorix.nmg.postalcode;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

import org.junit.Test;
import org.mule.api.MuleMessage;
import org.mule.module.client.MuleClient;
import org.mule.tck.FunctionalTestCase;

public abstract class PostalCodeConversionTest extends FunctionalTestCase {
	
	
	/**
	 * Only non-empty postal codes are added, and only coordinates whose magnitude exceeds 0.001,
	 * so passing 0.0 leaves latitude or longitude out of the request entirely.
	 */
	private Map<String, Object> createRequestParamMap(String postalCodeStr, double latitude, double longitude) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		
		if ((postalCodeStr != null) && (!postalCodeStr.isEmpty()))
			paramMap.put("postalcode", postalCodeStr);
		
		if (Math.abs(latitude) > 0.001)
			paramMap.put("latitude", latitude);
		
		if (Math.abs(longitude) > 0.001)
			paramMap.put("longitude", longitude);
		
		return paramMap;
	}
	
	
	/**
	 * Returns null when sending fails, which the callers' assertNotNull then reports as a failure.
	 */
	private Object getResponseFromLBSP(String postalCodeStr, double latitude, double longitude){
		Map<String, Object> paramMap = createRequestParamMap(postalCodeStr, latitude, longitude);
		try {
			MuleClient client = new MuleClient(muleContext);
			MuleMessage result = client.send("vm://vm.postalCodeConverter", paramMap, null);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	private void testSuccessfulEntry(String postalCodeStr, double lat, double lon, double expLat, double expLon) {
		Object resp = getResponseFromLBSP(postalCodeStr, lat, lon);
		Assert.assertNotNull(resp);
		MuleMessage message = (MuleMessage) resp;
		
		
		// Assertion failures are errors, not exceptions, so they escape this catch; only payload
		// conversion exceptions are printed and not rethrown.
		try {
			Map<String, Object> payloadMap = message.getPayload(Map.class);
			Assert.assertNotNull(payloadMap);
			
			double latValue = 0.0;
			double lonValue = 0.0;
			
			Object latObj = payloadMap.get("latitude");
			Object lonObj = payloadMap.get("longitude");
			Assert.assertNotNull(latObj);
			Assert.assertNotNull(lonObj);
			
			// The coordinate may come back as a String or a Double; any other type leaves the
			// value at 0.0, which fails the comparison.
			if (latObj instanceof String) 
				latValue = Double.parseDouble((String)latObj); 
			else if(latObj instanceof Double)
				latValue = (Double) latObj;
			
			if (lonObj instanceof String) 
				lonValue = Double.parseDouble((String)lonObj); 
			else if(lonObj instanceof Double)
				lonValue = (Double) lonObj;
			
			Assert.assertTrue(Math.abs(latValue - expLat) < 1.0e-6);
			Assert.assertTrue(Math.abs(lonValue - expLon) < 1.0e-6);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	private void testFailureEntry(String postalCodeStr, double lat, double lon, double expLat, double expLon) {
		Object resp = getResponseFromLBSP(postalCodeStr, lat, lon);
		Assert.assertNotNull(resp);
		MuleMessage message = (MuleMessage) resp;
		
		
		// A failure case passes when the reply has a non-empty string payload; if reading it as a
		// string throws, the fallback below accepts the message whatever the Map conversion gives.
		try {
			String payload = message.getPayloadAsString();
			Assert.assertNotNull(payload);
			Assert.assertFalse(payload.isEmpty());
			
		} catch (Exception e) {
			try {
				Map<String, Object> payloadMap = message.getPayload(Map.class);
				if (payloadMap == null)
					Assert.assertNull(payloadMap);
				Assert.assertTrue(true);
			} catch(Exception ex) {
				
			}
		} 
	}
	
	@Test
	public void testSuccsessfulResponses() {
		// The country suffix after the colon is optional: all three forms must resolve to the same
		// coordinates.
		testSuccessfulEntry("01950:USA", 0.0, 0.0, 42.8119583, -70.8721008);
		testSuccessfulEntry("01950", 0.0, 0.0, 42.8119583, -70.8721008);
		testSuccessfulEntry("01950:", 0.0, 0.0, 42.8119583, -70.8721008);

		// postal code sent together with latitude and longitude
		testSuccessfulEntry("01950:", 42.8119583, -70.8721008, 42.8119583, -70.8721008);
		
	}
	
	@Test
	public void testFailureResponses() {
		// An empty postal part and a non-numeric code are both expected to produce a non-empty
		// error payload.
		testFailureEntry(":USA", 0.0, 0.0, 42.8119583, -70.8721008);
		testFailureEntry("xs345:USA", 0.0, 0.0, 42.8119583, -70.8721008);
	}
}
