/*
 * Boots Mule from the enrichment test config and turns a fixed check-in query string into a
 * parameter map. It sends that map synchronously to the vm.adserver endpoint and checks that a
 * reply came back with no exception and a real payload, printing the reply text along the way.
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

public class TestEnricher extends FunctionalTestCase {
	
	@Override
	protected String getConfigResources() {
		return "test/mule-test-enrichment.xml";
	}
	
	@Test
	public void testAdServerProxy() throws Exception {
		MuleClient client = new MuleClient(muleContext);
		
		String queryString = 
	    		"?a=endusercheckin&enduserid=3411551&longitude=-84241670&latitude=33841390&bannersizes=104&imagetype=URL" +
	    		"&localepref=en-us&responsetype=xml&ver=2.1";

	    ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
	    Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
		
		// The third argument is the message properties. Passing null sends the map alone, and send
		// blocks until the flow's reply returns.
		MuleMessage result = client.send("vm://vm.adserver", paramMap, null);
		
		assertNotNull(result);
		String response = result.getPayloadAsString();
		System.out.println("TestCaseOutput:" + response);
		 
		assertNull(result.getExceptionPayload());		
		Object payload = result.getPayload();
		assertFalse(payload instanceof NullPayload);
	}

}
