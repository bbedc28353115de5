/*
 * Sends a check-in request built from a query string to vm.dealMapAdapter under the pani test
 * config. It passes when the synchronous reply is present, has no exception payload and is not a
 * NullPayload.
 */
package com.velvorix.nmg.mule.flow;

import com.velvorix.nmg.mule.transformer.ConvertQueryStringToMap;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.mule.api.MuleMessage;
import org.mule.module.client.MuleClient;
import org.mule.tck.FunctionalTestCase;
import org.mule.transport.NullPayload;

public class TestOutboundDealMapInterface extends FunctionalTestCase {
	
	@Override
	protected String getConfigResources() {
		return "mule-test-pani.xml";
	}
	
	@Test
	public void testAdServerProxy() throws Exception {
		MuleClient client = new MuleClient(muleContext);
		
		// Unlike the ad-server tests, this query has no bannersizes or imagetype parameters, uses
		// enduserid=1 and asks for ver=2.2.
		String queryString = 
	    		"?a=endusercheckin&enduserid=1&longitude=-73751521&latitude=42649182" +
	    		"&localepref=en-us&responsetype=xml&ver=2.2";

	    ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
	    Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
		
		// The null properties argument means only the parameter map travels with the request.
		MuleMessage result = client.send("vm://vm.dealMapAdapter", paramMap, null);
		
		assertNotNull(result);
		String response = result.getPayloadAsString();
		System.out.println("TestCaseOutput:" + response);
		 
		assertNull(result.getExceptionPayload());		
		Object payload = result.getPayload();
		assertFalse(payload instanceof NullPayload);
	}

}
