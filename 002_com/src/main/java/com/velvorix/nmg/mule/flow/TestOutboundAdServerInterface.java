/*
 * Uses the same pani test config and check-in query as the ad-server proxy test, but sends the
 * parameter map to vm.lpaAdapter. It then asserts that the adapter's synchronous reply is present,
 * error-free and has a payload.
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

public class TestOutboundAdServerInterface extends FunctionalTestCase {
	
	@Override
	protected String getConfigResources() {
		return "mule-test-pani.xml";
	}
	
	@Test
	public void testLpaAdapter() throws Exception {
		MuleClient client = new MuleClient(muleContext);
		
		String queryString = 
	    		"?a=endusercheckin&enduserid=3411551&longitude=-84241670&latitude=33841390&bannersizes=104&imagetype=URL" +
	    		"&localepref=en-us&responsetype=xml&ver=2.1";

	    ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
	    Map<String, Object> paramMap = new HashMap<String, Object>();
		// The same map instance goes to the converter and then to send, so the flow receives
		// whatever entries the converter put in it.
		converter.convertQueryStringToMap(queryString, paramMap);
		
		MuleMessage result = client.send("vm://vm.lpaAdapter", paramMap, null);
		
		assertNotNull(result);
		// The reply text is read and printed before the exception check, so it shows up in the
		// output even if the later asserts fail.
		String response = result.getPayloadAsString();
		System.out.println("TestCaseOutput:" + response);
		 
		assertNull(result.getExceptionPayload());		
		Object payload = result.getPayload();
		assertFalse(payload instanceof NullPayload);
	}

}
