/*
 * Boots Mule from mule-test-pani.xml and converts a fixed check-in query string into a map. It
 * sends the map synchronously to vm.adserver and asserts that the reply exists, carries no
 * exception and has a non-empty payload.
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

public class TestJustProxyToComponent extends FunctionalTestCase {
	
	@Override
	protected String getConfigResources() {
		return "mule-test-pani.xml";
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
		
		MuleMessage result = client.send("vm://vm.adserver", paramMap, null);
		
		assertNotNull(result);
		String response = result.getPayloadAsString();
		System.out.println("TestCaseOutput:" + response);
		 
		// A null exception payload shows the flow finished without error; a non-null reply object
		// alone would not prove that.
		assertNull(result.getExceptionPayload());		
		Object payload = result.getPayload();
		// NullPayload is Mule's marker for an empty body, so this rejects a reply message that
		// exists but carries no content.
		assertFalse(payload instanceof NullPayload);
	}

}
