/*
 * Drives the gateway flows from mule-test-wapi-gateway.xml by sending query-string maps to the
 * vm.route and vm.jsoncheckin endpoints. It checks the returned JSON text for expected keys. The
 * check-in tests then poll the functional test component registered as OutboundAdServerInterface
 * to see how many messages reached it after the reply. With noimpression=true, that component must
 * receive exactly one message rather than more.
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
import org.mule.tck.functional.FunctionalTestComponent;

public class TestWapiAdditional extends FunctionalTestCase {
	/**
	 * Used only for debug output from the polling loops and for swallowed interrupts.
	 */
	private static final Logger logger = Logger.getLogger(TestWapiAdditional.class); 
	@Override
	protected String getConfigResources() {
		return "mule-test-wapi-gateway.xml";
	}
	
	@Test
	public void testRoute() throws Exception {
		MuleClient client = new MuleClient(muleContext);
		
		String queryString = 
				"?affiliatenametag=NONPANI&deviceserialnum=NMGROUTE-MI&sflon=-75502213&sflat=40055741&lon=-75510149&lat=40054765"; 

	    ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
	    Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
		
		// The route request carries two coordinate pairs, sflon/sflat and lon/lat, and the test
		// only checks that the reply text names the route and segment keys.
		MuleMessage result = client.send("vm://vm.route", paramMap, null);
		
		assertNotNull(result);
		String jsonStr = result.getPayloadAsString();
		assertTrue(jsonStr.contains("VelvorixRoute"));
		assertTrue(jsonStr.contains("Segments"));
		assertTrue(jsonStr.contains("Segment"));
	}
    @Test
	public void testJsonCheckin() throws Exception {
    	 MuleClient client = new MuleClient(muleContext);
        
        String queryString = "?affiliatenametag=NONPANI&deviceserialnum=NMGJSONCHECKIN-MI&longitude=-71071719&latitude=42351096";
        
        ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        converter.convertQueryStringToMap(queryString, paramMap);
        
        MuleMessage result = client.send("vm://vm.jsoncheckin", paramMap, null);
        
        assertNotNull(result);
        String jsonStr = result.getPayloadAsString();
        assertTrue(jsonStr.contains("teaser"));
        assertTrue(jsonStr.contains("hyperlocal"));
        assertTrue(jsonStr.contains("expirydate"));
        assertTrue(jsonStr.contains("url"));
        // The component counts messages delivered to it, and that count is the only way this test
        // observes the outbound side, which may finish after the synchronous reply returns.
        FunctionalTestComponent ftc = getFunctionalTestComponent("OutboundAdServerInterface");
        try {
        	// The first fixed pause gives the outbound side time to run before the count is read.
        	Thread.sleep(1000);
        	int i = 0;
        	// i is tested before it increments, so from 0 the loop runs at most 5 times, for 1 + 5
        	// = 6 seconds of sleep at most. It stops early once the count reaches 2.
        	while (i++ < 5 && ftc.getReceivedMessagesCount() < 2) {
	        	Thread.sleep(1000);
	        	logger.debug("Received Messages Count: " + ftc.getReceivedMessagesCount());	        	
        	}
        	// Although the loop waits for two messages, only a count of zero fails. One or more
        	// received messages pass.
        	if (ftc.getReceivedMessagesCount() == 0) {
        		fail("Received Messages took longer then 5 seconds, must be an issue");
        	}
        } catch (InterruptedException e) {
        	logger.debug(e.getMessage());
        }
        
	}
    @Test
   	public void testJsonCheckinNoImpression() throws Exception {
       	 MuleClient client = new MuleClient(muleContext);
           
           // The only change from testJsonCheckin is noimpression=true, which this test expects to
           // cut the outbound messages down to one.
           String queryString = "?noimpression=true&affiliatenametag=NONPANI&deviceserialnum=NMGJSONCHECKIN-MI&longitude=-71071719&latitude=42351096";
           
           ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
           Map<String, Object> paramMap = new HashMap<String, Object>();
           converter.convertQueryStringToMap(queryString, paramMap);
           
           MuleMessage result = client.send("vm://vm.jsoncheckin", paramMap, null);
           
           assertNotNull(result);
           String jsonStr = result.getPayloadAsString();
           assertTrue(jsonStr.contains("teaser"));
           assertTrue(jsonStr.contains("hyperlocal"));
           assertTrue(jsonStr.contains("expirydate"));
           assertTrue(jsonStr.contains("url"));
           FunctionalTestComponent ftc = getFunctionalTestComponent("OutboundAdServerInterface");
           try {
           	// Same wait as in testJsonCheckin: one second up front, then up to five more
           	// one-second polls until two messages arrive.
           	Thread.sleep(1000);
           	int i = 0;
           	while (i++ < 5 && ftc.getReceivedMessagesCount() < 2) {
   	        	Thread.sleep(1000);
   	        	logger.debug("Received Messages Count: " + ftc.getReceivedMessagesCount());	        	
           	}
           	if (ftc.getReceivedMessagesCount() == 0) {
           		fail("Received Messages took longer then 5 seconds, must be an issue");
           	}
           	// Here a second message is a failure. Because the loop keeps polling for up to 6
           	// seconds while the count stays below 2, a late second message is still caught.
           	if (ftc.getReceivedMessagesCount() > 1) {
           		fail("Received More then one message, but should not have");
           	}
           } catch (InterruptedException e) {
           	logger.debug(e.getMessage());
           }
           
   	}
}
