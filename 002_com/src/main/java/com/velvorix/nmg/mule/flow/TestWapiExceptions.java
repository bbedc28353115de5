/*
 * Runs the gateway flows from mule-exception-wapi-gateway.xml and checks how they report failures.
 * Each test builds a parameter map from a query string and sends it synchronously to
 * vm.dealfinder, vm.checkin or vm.jsoncheckin. It then looks for a telltale phrase in the reply
 * text. One test also sets the registry map wapiProps so that error text is left out of the body,
 * and asserts the error arrives as the wapi.error inbound property instead.
 */
package com.velvorix.nmg.mule.flow;

import com.velvorix.nmg.mule.transformer.ConvertQueryStringToMap;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.junit.Test;
import org.mule.api.MuleMessage;
import org.mule.module.client.MuleClient;
import org.mule.tck.FunctionalTestCase;

public class TestWapiExceptions extends FunctionalTestCase {
	private static final Logger logger = Logger.getLogger(TestWapiExceptions.class);
	@Override
	protected String getConfigResources() {
		// Every test here depends on this config's error handling; the expected phrases come from
		// the flows it defines, not from this class.
		return "mule-exception-wapi-gateway.xml";
	}
	
	@Test
	public void testExceptionDealfinder() throws Exception {
		MuleClient client = new MuleClient(muleContext);
		
		// This query and the one in testExceptionCheckin are identical. Only the endpoint differs,
		// so both endpoints are expected to report the same credentials failure.
		String queryString = "?affiliatenametag=NONPANI&deviceserialnum=NMGJUNITTEST-MI&longitude=-71071719&latitude=42351096";

	    ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
	    Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
		
		MuleMessage result = client.send("vm://vm.dealfinder", paramMap, null);
		
		assertNotNull(result);
		String xmlStr = result.getPayloadAsString();
		logger.info(xmlStr);
		
		// A substring match is used, so any surrounding wording or markup in the error reply is
		// accepted.
		assertTrue(xmlStr.contains("credentials provided failed"));
	}
	@Test
	public void testEmptyAreaCheckin() throws Exception {
		MuleClient client = new MuleClient(muleContext);
		
		// Only the deviceserialnum value differs from the failing dealfinder request, and this
		// time the reply is expected to be an HTML Deal Finder page rather than an error.
		String queryString = "?deviceserialnum=EMPTYAREACHECKIN&affiliatenametag=NONPANI&longitude=-71071719&latitude=42351096";
	    ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
	    Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
		
		MuleMessage result = client.send("vm://vm.dealfinder", paramMap, null);
		
		assertNotNull(result);
		String xmlStr = result.getPayloadAsString();
		logger.info(xmlStr);
		
		assertTrue(xmlStr.contains("html"));
		assertTrue(xmlStr.contains("Deal Finder"));
	}
	
	@Test
	public void testExceptionCheckin() throws Exception {
		MuleClient client = new MuleClient(muleContext);
		
		String queryString = "?affiliatenametag=NONPANI&deviceserialnum=NMGJUNITTEST-MI&longitude=-71071719&latitude=42351096";

	    ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
	    Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
		
		MuleMessage result = client.send("vm://vm.checkin", paramMap, null);
		
		assertNotNull(result);
		String xmlStr = result.getPayloadAsString();
		logger.info(xmlStr);
		
		assertTrue(xmlStr.contains("credentials provided failed"));
	}
	@Test
	public void testPRDException() throws Exception {
		MuleClient client = new MuleClient(muleContext);
		@SuppressWarnings("unchecked")
		HashMap<String, String> props = ((HashMap<String, String>)(muleContext.getRegistry().lookupObject("wapiProps")));
		// Set before the send so that this request is handled with error messages disabled.
		props.put("disableErrorMessages", "true");
		String queryString = "?affiliatenametag=NONPANI&deviceserialnum=NMGJUNITTEST-MI&longitude=-71071719&latitude=42351096";

	    ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
	    Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
		
		MuleMessage result = client.send("vm://vm.checkin", paramMap, null);
		
		assertNotNull(result);
		String xmlStr = result.getPayloadAsString();
		
		// With messages disabled, the phrase must be absent from the body, yet the full error text
		// is still expected as the wapi.error inbound property on the reply.
		assertFalse(xmlStr.contains("credentials provided failed"));
		assertEquals("The security credentials provided failed the security check.", 
				(Object) result.getInboundProperty("wapi.error"));
	}
	
	@Test
	public void testEmptyResponse() throws Exception {
		MuleClient client = new MuleClient(muleContext);
		
		// Only deviceserialnum changes from the credentials-failure request. The test expects the
		// checkin flow to report an empty response.
		String queryString = "?affiliatenametag=NONPANI&deviceserialnum=EMPTYRESPONSE&longitude=-71071719&latitude=42351096";

	    ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
	    Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
		
		MuleMessage result = client.send("vm://vm.checkin", paramMap, null);
		
		assertNotNull(result);
		String xmlStr = result.getPayloadAsString();
		logger.info(xmlStr);
		
		assertTrue(xmlStr.contains("empty response"));
	}
	@Test
	public void testUnknownResponse() throws Exception {
		MuleClient client = new MuleClient(muleContext);
		
		// Differs from testEmptyResponse only in deviceserialnum. The reply must contain the
		// "Unknown response:" prefix rather than a specific message.
		String queryString = "?affiliatenametag=NONPANI&deviceserialnum=UNKNOWNRESPONSE&longitude=-71071719&latitude=42351096";

	    ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
	    Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
		
		MuleMessage result = client.send("vm://vm.checkin", paramMap, null);
		
		assertNotNull(result);
		String xmlStr = result.getPayloadAsString();
		logger.info(xmlStr);
		
		assertTrue(xmlStr.contains("Unknown response:"));
	}
	
	@Test
	public void testExceptionJsonCheckin() throws Exception {
		MuleClient client = new MuleClient(muleContext);
		
		// Same credentials-failure phrase as the XML checkin test, but sent to the JSON checkin
		// endpoint with its own deviceserialnum.
		String queryString = "?deviceserialnum=JSONERRMSG&affiliatenametag=NONPANI&longitude=-71071719&latitude=42351096";
	    ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
	    Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
		
		MuleMessage result = client.send("vm://vm.jsoncheckin", paramMap, null);
		
		assertNotNull(result);
		// The variable name says XML, but the assertion below only checks for a substring in
		// whatever text the JSON endpoint returns.
		String xmlStr = result.getPayloadAsString();
		logger.info(xmlStr);
		
		assertTrue(xmlStr.contains("credentials provided failed"));
	}
	

}
