package com.velvorix.nmg.mule.flow;

import com.velvorix.nmg.mule.transformer.ConvertQueryStringToMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.spy.memcached.MemcachedClientIF;
import net.spy.memcached.OperationTimeoutException;

import org.apache.log4j.Logger;
import org.dom4j.tree.DefaultDocument;
import org.junit.Test;
import org.mule.api.MuleMessage;
import org.mule.module.client.MuleClient;
import org.mule.tck.FunctionalTestCase;
import org.mule.tck.functional.FunctionalTestComponent;
import org.mule.util.IOUtils;
import org.w3c.dom.Document;

public class TestWapiOther extends FunctionalTestCase {
	private static final Logger logger = Logger.getLogger(TestWapiOther.class);
	/**
	 * The factory is shared by all instances, and each parse gets its own DocumentBuilder.
	 */
	private static final DocumentBuilderFactory DOC_BUILD_FACT = DocumentBuilderFactory.newInstance();
	/**
	 * The dealfinder flow is expected to store its document under this key, and the same digits
	 * are asserted as that document's campaignid.
	 */
	private static final String STORAGE_ID = "1028846321664";
	/**
	 * Serves both as the cache key written by setStorageData and as the transactionid or trans_id
	 * sent in requests, which ties each request to the document written before it.
	 */
	private static final String STORAGE_ID_2 = "00000B83CCF0A82F9CABDF4188464A5339FCF569";
	private static final String XML_FILE_1 = "test/lpa/int-2947.xml";

	/**
	 * The adwallet test writes its data under this key.
	 */
	private static final String STORAGE_ID_3 = "adwallet.1.html";
	private static final String AD_WALLET_FILE = "test/adwallet/adwallet.xml";
	
	@Override
	protected String getConfigResources() {
		return "mule-test-wapi-gateway.xml";	
	}
	
	@Test
	public void testDealfinderFlow() throws Exception  {
		MuleClient client = new MuleClient(muleContext);
		
		String queryString = "?affiliatenametag=NONPANI&deviceserialnum=NMGJUNITTEST-MI&longitude=-71071719&latitude=42351096&user-agent=TEST";
		ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
	
		MuleMessage result = client.send("vm://vm.dealfinder", paramMap, null);
		assertNotNull(result);
		String xmlStr = result.getPayloadAsString();
		
		assertTrue(xmlStr.contains("html"));
		assertTrue(xmlStr.contains("transactionid"));
		
		// ***  Test that event message was received
		FunctionalTestComponent ftc = getFunctionalTestComponent("OutboundAdServerInterface");
		// Exactly one event must already be recorded when send returns; none or several fail the
		// test.
		if(ftc.getReceivedMessagesCount() == 0){
			fail("Expected to receive at least one message");
		} else if(ftc.getReceivedMessagesCount() == 1){
			if(ftc.getLastReceivedMessage() instanceof HashMap<?,?>){
				Map<String,String> actualmap = (HashMap<String,String>) ftc.getLastReceivedMessage();				
				//Test poly latlon format
				assertEquals("enduserareacheckin", actualmap.get("a"));	
				assertEquals("iPhone", actualmap.get("model"));
				assertEquals("Apple", actualmap.get("vendor"));
				// The first polyLongitude value equals the request longitude, -71071719. The
				// second, -70973805, is 97914 larger.
				assertEquals("-71071719,-70973805", actualmap.get("polyLongitude"));
			}else{
			    fail("Expected to receive message for endusercheckin first");
			}
		} else {
			fail("Expected to receive one message");
		}
		//*** End test		
		
		// *** Test to see if the expected memcached data is there
		Object storageValue = getStorageData(STORAGE_ID);
		// This flow is expected to store a dom4j DefaultDocument rather than a W3C Document or a
		// String. Its root must be named message, and its campaignid text must equal STORAGE_ID.
		if(storageValue instanceof DefaultDocument){
			DefaultDocument xmlDoc = (DefaultDocument)storageValue;
			assertNotNull(xmlDoc);
			assertEquals("message", xmlDoc.getRootElement().getName());
			logger.debug(xmlDoc.getRootElement().element("campaignid"));
			assertEquals("1028846321664", xmlDoc.getRootElement().element("campaignid").getText());
		} else {
			logger.debug("Stoage value is not expected byte array: " + storageValue.toString());
			fail("Set Storage value is not expected byte array, must be an issue");
		}
		//*** End Test to see if the expected memcahced data is there
	}	
	
	@Test
	public void testActionReportingFlow() throws Exception {
		MuleClient client = new MuleClient(muleContext);	
		
		// Writes the document under the transaction id that the request below sends.
		setStorageData(STORAGE_ID_2, XML_FILE_1);
		
		String queryString = "?transactionid=00000B83CCF0A82F9CABDF4188464A5339FCF569&affiliatenametag=MATTI&deviceserialnum=JUNITACTIONREPORTING&lon1=-71071719&lat1=42351096" +
				"&typ1=IMPRESSION";
		ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
		
		MuleMessage result = client.send("vm://vm.reportAction", paramMap, null);
		assertNotNull(result);		
		String xmlStr = result.getPayloadAsString();
		// This reply check looks for enduserid, unlike the html check used elsewhere.
		assertTrue(xmlStr.contains("enduserid"));
		
		//*** Test that event message was received		
		FunctionalTestComponent ftc = getFunctionalTestComponent("OutboundAdServerInterface");
		try{
			int i=0;
			// Sleeps one second at a time, at most five times, while nothing is recorded. The fail
			// inside the try is an AssertionError, so it escapes the InterruptedException catch.
			while(i++ < 5 && ftc.getReceivedMessagesCount() == 0){
				Thread.sleep(1000);
				logger.debug("Received Messages Count: " + ftc.getReceivedMessagesCount());		
			}
			if(ftc.getReceivedMessagesCount() == 0){
				fail("Received Messages took longer then 5 seconds, must be an issue");
			}
		} catch(InterruptedException e){
			logger.debug(e.getMessage());
		}
		if(ftc.getLastReceivedMessage() instanceof HashMap<?,?>){
			Map<String,String> actualmap = (HashMap<String,String>) ftc.getLastReceivedMessage();				
			assertEquals("enduseractions", actualmap.get("a"));	
			assertEquals("MATTI", actualmap.get("affiliatenametag"));
			// sid1 is not in the query string, so the value 194731 has to come from the flow. cid1
			// must carry the transaction id.
			assertEquals("194731", actualmap.get("sid1"));
			assertEquals("00000B83CCF0A82F9CABDF4188464A5339FCF569", actualmap.get("cid1"));
		}else{
		    fail("Not expected received object");
		}
		//*** End test		
	}	

	@Test
	public void testAdWallet() throws Exception {
		MuleClient client = new MuleClient(muleContext);			
		
		// Writes the ad wallet document first, and the request map stays empty.
		setStorageData(STORAGE_ID_3, AD_WALLET_FILE);
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		MuleMessage result = client.send("vm://vm.adwallet", paramMap, null);
		assertNotNull(result);		
		String xmlStr = result.getPayloadAsString();
		assertTrue(xmlStr.contains("html"));
		assertTrue(xmlStr.contains("AdWallet"));		
	}	

	@Test
	public void testWebsite() throws Exception {
		MuleClient client = new MuleClient(muleContext);			
		
		// The website request's transactionid equals STORAGE_ID_2, the key written just before it.
		setStorageData(STORAGE_ID_2, XML_FILE_1);
		
		String queryString = "?transactionid=00000B83CCF0A82F9CABDF4188464A5339FCF569";
		ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
		
		MuleMessage result = client.send("vm://vm.website", paramMap, null);
		assertNotNull(result);		
		String htmlStr = result.getPayloadAsString();
		assertTrue(htmlStr.contains("html"));
		assertTrue(htmlStr.contains("title"));
		assertTrue(htmlStr.contains("url"));
	}	
	
	@Test
	public void testReportThirdParty() throws Exception {
		MuleClient client = new MuleClient(muleContext);	
		
		setStorageData(STORAGE_ID_2, XML_FILE_1);
		
		// This request uses the parameter names trans_id and action, where the reportAction
		// request uses transactionid and typ1.
		String queryString = "?trans_id=00000B83CCF0A82F9CABDF4188464A5339FCF569&action=MAP";
		ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
		
		client.dispatch("vm://vm.reportThirdParty", paramMap, null);
		// Only waits for the asynchronous dispatch; the outcome is not checked
		try{
			int i=0;
			while(i++ < 3){
				Thread.sleep(1000);		
				logger.debug("waiting for call to be completed");
			}
		} catch(InterruptedException e){
			logger.debug(e.getMessage());
		}
	}	
	
	@Test
	public void testDealfinderDecimalLocation() throws Exception{
		MuleClient client = new MuleClient(muleContext);
		
		// Uses decimal degrees; testDealfinderFlow sends these values multiplied by 1,000,000. No
		// user-agent is sent.
		String queryString = "?longitude=-71.071719&latitude=42.351096&affiliatenametag=NONPANI&deviceserialnum=NMGJUNITTEST-MI";
		ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
	
		MuleMessage result = client.send("vm://vm.dealfinder", paramMap, null);
		assertNotNull(result);
		String xmlStr = result.getPayloadAsString();
		
		assertTrue(xmlStr.contains("html"));
		assertTrue(xmlStr.contains("transactionid"));
	}	

	@Test
	public void testDealfinderDefineRadius() throws Exception{
		MuleClient client = new MuleClient(muleContext);
		
		// radius=10 is the only parameter added to the decimal-location request. After the reply
		// checks, the test sleeps two seconds and asserts nothing further.
		String queryString = "?radius=10&longitude=-71.071719&latitude=42.351096&affiliatenametag=NONPANI&deviceserialnum=NMGJUNITTEST-MI";
		ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
	
		MuleMessage result = client.send("vm://vm.dealfinder", paramMap, null);
		assertNotNull(result);
		String xmlStr = result.getPayloadAsString();
		
		assertTrue(xmlStr.contains("html"));
		assertTrue(xmlStr.contains("transactionid"));

		try{
			int i=0;
			while(i++ < 2){
				Thread.sleep(1000);		
				logger.debug("waiting for call to be completed");
			}
		} catch(InterruptedException e){
			logger.debug(e.getMessage());
		}		
	}	
	
	/**
	 * Set value in memcache database from the given XML resource file
	 * @param storageId
	 * @param xmlFile
	 * @return the parsed document that was stored
	 * @throws Exception
	 */
	private Document setStorageData(String storageId, String xmlFile) throws Exception {
		MemcachedClientIF memClient = (MemcachedClientIF) muleContext.getRegistry().lookupObject("memCachedClient");
		// The resource is loaded from the classpath relative to this class, and a missing file
		// raises IOException before the client is used.
		InputStream xmlIS = IOUtils.getResourceAsStream(xmlFile, TestWapiOther.class);
		if(xmlIS == null){
			throw new IOException("InputStream null for:" + xmlFile);
		}
		DocumentBuilder docBuilder =  DOC_BUILD_FACT.newDocumentBuilder();
		Document expectedPayload = docBuilder.parse(xmlIS);
		if(memClient == null){
			throw new Exception("MEMCACHE client is null");
		}
		// The entry expires after 60 seconds. The test waits at most about five seconds for
		// completion and does not read the Boolean result.
		Future<Boolean> didSet = memClient.set(storageId, 60, expectedPayload);
		try{
			int i=0;
			while(i++ < 5 && !didSet.isDone()){
				Thread.sleep(1000);
			}
			if(! didSet.isDone()){
				fail("Set Storage took longer then 5 seconds, must be an issue");
			}
		} catch(InterruptedException ie){
			logger.debug(ie.getMessage());
		}
		return expectedPayload;
	}	
	
	/**
	 * Get data from the memecache with the given parameter storageId
	 * @param storageId
	 * @return the stored value
	 * @throws OperationTimeoutException
	 */
	private Object getStorageData(String storageId) throws OperationTimeoutException {
		MemcachedClientIF memClient = (MemcachedClientIF) muleContext.getRegistry().lookupObject("memCachedClient");
		// Makes one immediate read plus up to seven retries one second apart, about 7 seconds in
		// all.
		Object storageValue = memClient.get(storageId);
		try{
			int i=0;
			while(i++ < 7 && storageValue == null){
				Thread.sleep(1000);
				storageValue = memClient.get(storageId);
				logger.debug("Loppy ");
			}
			if(storageValue == null){
				fail("Get Storage took longer then 5 seconds, must be an issue");
			}
		} catch(InterruptedException ie){
			// An interrupt is only logged, and the current value, possibly null, is returned.
			logger.debug(ie.getMessage());
		}
		return storageValue;
	}
}
