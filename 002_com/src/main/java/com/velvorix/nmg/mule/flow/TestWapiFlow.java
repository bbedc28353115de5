package com.velvorix.nmg.mule.flow;

import com.velvorix.nmg.mule.transformer.ConvertQueryStringToMap;

import java.io.ByteArrayInputStream;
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
import org.junit.Test;
import org.mule.DefaultMuleMessage;
import org.mule.api.MuleMessage;
import org.mule.module.client.MuleClient;
import org.mule.tck.FunctionalTestCase;
import org.mule.tck.functional.FunctionalTestComponent;
import org.mule.util.IOUtils;
import org.w3c.dom.Document;

public class TestWapiFlow extends FunctionalTestCase {
	private static final Logger logger = Logger.getLogger(TestWapiFlow.class);
	/**
	 * The checkin flow is expected to use this value in three places: as the cache key it stores
	 * under, inside the transactionid area of its reply, and as the stored document's campaignid.
	 */
	private String CHECKIN_STORAGE_ID = "1521";
	private String XML_FILE_1 = "test/dealmaptransformedtolpa/bestwestern657toJacksOyster.xml";
	private String XML_FILE_2 = "test/lpa/chilis-1521-bethlehem-ny.xml";
	
	/**
	 * Each test instance gets its own factory, and every parse creates a fresh DocumentBuilder
	 * from it.
	 */
	private DocumentBuilderFactory DOC_BUILD_FACT = DocumentBuilderFactory.newInstance();

	/**
	 * Names the Mule configuration resource that FunctionalTestCase loads into muleContext before
	 * the tests run.
	 */
	@Override
	protected String getConfigResources() {
		return "mule-test-wapi-gateway.xml";	
	}
	
	@Test
	public void testCheckinFlow() throws Exception  {
		MuleClient client = new MuleClient(muleContext);
		
		// The coordinates are integers with the same digits as the decimal values in
		// testCheckinDecimalLocation, multiplied by 1,000,000 (42.351096 becomes 42351096).
		String queryString = "?affiliatenametag=NONPANI&user-agent=TEST&deviceserialnum=NMGJUNITTEST-MI&longitude=-71071719&latitude=42351096";
		// The query string and the empty map go to the converter, and the same map is then sent as
		// the request payload.
		ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
	
		// send blocks until the flow replies, so the reply checks below can run straight away.
		MuleMessage result = client.send("vm://vm.checkin", paramMap, null);
		assertNotNull(result);
		String xmlStr = result.getPayloadAsString();
		assertTrue(xmlStr.contains("html"));
		assertTrue(xmlStr.contains("transactionid"));
		// Takes a 25-character window that starts at the first "transactionid". The name uses 13
		// of those characters, so the storage id must appear within the next 12. If fewer than 25
		// characters remain, subSequence throws instead of failing the assertion.
		CharSequence transidValue = xmlStr.subSequence(xmlStr.indexOf("transactionid"), xmlStr.indexOf("transactionid")+25);
		assertTrue(transidValue.toString().contains(CHECKIN_STORAGE_ID));
		
		//Test that event message was received
		FunctionalTestComponent ftc = getFunctionalTestComponent("OutboundAdServerInterface");
		// Exactly one recorded event is accepted, and zero or several events fail. The count is
		// read without waiting, so the event must already be recorded when send returns.
		if(ftc.getReceivedMessagesCount() == 0){
			fail("Expected to receive at least one message");
		} else if(ftc.getReceivedMessagesCount() == 1){
			if(ftc.getLastReceivedMessage() instanceof HashMap<?,?>){
				Map<String,String> actualmap = (HashMap<String,String>) ftc.getLastReceivedMessage();				
				// The event's a, model and vendor entries must equal these literals, although the
				// request sends only user-agent=TEST.
				assertEquals("endusercheckin", actualmap.get("a"));
				assertEquals("iPhone", actualmap.get("model"));
				assertEquals("Apple", actualmap.get("vendor"));			
			}else{
			    fail("Expected to receive message for endusercheckin first");
			}
		} else {
			fail("Expected to receive one message");
		}
		
		//****** Test the data stored for the checkin
		Object storageValue = getStorageData(CHECKIN_STORAGE_ID);
		Document actualPayload = null;
		// The checkin flow is expected to store XML as a String. The String is turned back into
		// bytes with the platform default charset and parsed so that campaignid can be read. Any
		// other stored type fails the test.
		if(storageValue instanceof String){
			String xmlString = (String)storageValue;
			DocumentBuilder docBuilder =  DOC_BUILD_FACT.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(xmlString.getBytes());
			actualPayload = docBuilder.parse(is);
		} else {
			logger.debug("Stoage value is not expected byte array: " + storageValue.toString());
			fail("Set Storage value is not expected byte array, must be an issue");
		}
		// item(0) is the first campaignid in document order. If the document has no such element,
		// getTextContent throws NullPointerException.
		assertEquals(CHECKIN_STORAGE_ID, 
				actualPayload.getElementsByTagName("campaignid").item(0).getTextContent());
		//****** End test of the data stored for the checkin
	}


	@Test
	public void testGetPage() throws Exception{
		MuleClient client = new MuleClient(muleContext);
		//sets content in memecache for retrieval
		String transid = "1134567890";
		// Writes the parsed XML_FILE_1 to the cache under transid before the request, so the
		// getpage call has data for that transactionid. The returned Document supplies the
		// expected campaignid.
		Document expectedDoc = setStorageData(transid, XML_FILE_1);
		
		String queryString = "?user-agent=TEST&transactionid="+ transid;
		ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
		
		MuleMessage result = client.send("vm://vm.getpage", paramMap, null);
		assertNotNull(result);
		String xmlStr = result.getPayloadAsString();
		logger.debug("TEST " + xmlStr);
		assertTrue(xmlStr.contains("html"));
		assertTrue(xmlStr.contains("campaignid"));
		// Uses the same window as the checkin test. "campaignid" is 10 characters long, which
		// leaves 15 characters after it where the expected id must appear.
		CharSequence actualCampId = xmlStr.subSequence(xmlStr.indexOf("campaignid"), xmlStr.indexOf("campaignid")+25);
		assertTrue(actualCampId.toString().contains(expectedDoc.getElementsByTagName("campaignid").item(0).getTextContent()));
		assertTrue(xmlStr.contains("wapi.js"));
		// Reads the 5 characters just before "wapi.js". For example, "/0/1/wapi.js" yields
		// "/0/1/", which contains "0/1". If "wapi.js" begins within the first 5 characters, the
		// start index is negative and subSequence throws.
		CharSequence actualTempId = xmlStr.subSequence(xmlStr.indexOf("wapi.js")-5, xmlStr.indexOf("wapi.js"));
		assertTrue(actualTempId.toString().contains("0/1"));
	}


	@Test
	public void testActionReportingFlow() throws Exception {
		MuleClient client = new MuleClient(muleContext);	
		
		String queryString = "?affiliatenametag=MATTI&deviceserialnum=JUNITACTIONREPORTING&lon1=-71071719&lat1=42351096" +
				"&typ1=MAP&cid1=1&sid1=1";
		ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);
		
		MuleMessage result = client.send("vm://vm.reportAction", paramMap, null);
		assertNotNull(result);
		
		//Test that event message was received
		FunctionalTestComponent ftc = getFunctionalTestComponent("OutboundAdServerInterface");
		try{
			int i=0;
			// Checks the count, then sleeps one second, at most five times, so the wait is about 5
			// seconds. The fail below throws AssertionError, which the InterruptedException catch
			// does not catch, so the test still ends.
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
		// Unlike the checkin test, extra events are allowed here; only the last recorded one is
		// checked.
		if(ftc.getLastReceivedMessage() instanceof HashMap<?,?>){
			Map<String,String> actualmap = (HashMap<String,String>) ftc.getLastReceivedMessage();				
			assertEquals("enduseractions", actualmap.get("a"));			
		}else{
		    fail("Not expected received object");
		}		
	}	
	
	@Test
	public void testSetMemCacheProxyFlow() throws Exception{
		MuleClient client = new MuleClient(muleContext);

		String storageId = "ASTID2";
        //Generate the expected payload document and dispatch
		DocumentBuilder docBuilder =  DOC_BUILD_FACT.newDocumentBuilder();
		// The resource is loaded from the classpath relative to this class, and a missing file
		// raises IOException before any message is sent.
		InputStream xmlIS = IOUtils.getResourceAsStream(XML_FILE_1, TestWapiFlow.class);
		if(xmlIS == null){
			throw new IOException("InputStream null for:" + XML_FILE_1);
		}
		Document expectedPayload = docBuilder.parse(xmlIS);			
		Map<String, String> props = new HashMap<String, String>();
		// MEM_ID travels as a message property alongside the Document payload.
		props.put("MEM_ID", storageId);		
		// dispatch is asynchronous and returns no reply, so the stored value has to be found by
		// polling.
		client.dispatch("vm://vm.setCache", expectedPayload, props);

		//******** Start Test block to get payload from memcahce		
		Object storageValue = getStorageData(storageId);
		Document actualPayload = null;
        // This flow is expected to store the W3C Document itself, whereas the checkin flow stores
        // XML text.
        if(storageValue instanceof Document){
        	actualPayload = (Document)storageValue;
		} else {
			logger.debug("Stoage value is not expected Document: " + storageValue.toString());
			fail("Set Storage value is not expected Document, must be an issue");
		}
		//******** End Test block to get payload from memcahce	
		assertEquals(expectedPayload.getFirstChild().getNodeName(), actualPayload.getFirstChild().getNodeName());
		assertEquals(expectedPayload.getElementsByTagName("campaignid").item(0).getTextContent(), 
				actualPayload.getElementsByTagName("campaignid").item(0).getTextContent());
	}

	
	@Test
	public void testGetMemCacheProxyFlow() throws Exception{
		MuleClient client = new MuleClient(muleContext);

		String storageId = "ASTID1";
		
        //sets content in memecache for retrieval
		Document expectedPayload = setStorageData(storageId, this.XML_FILE_2);
		Map<String, String> props = new HashMap<String, String>();
		props.put("MEM_ID", storageId);		
		
		//******** Start Test block to get payload from memcahce		
		MuleMessage result = client.send("vm://vm.getCache", new DefaultMuleMessage("foo", muleContext), props);
		assertNotNull(result);
		String resultFile = result.getPayloadAsString();
		InputStream is = new ByteArrayInputStream(resultFile.getBytes());
		DocumentBuilder docBuilder =  DOC_BUILD_FACT.newDocumentBuilder();
		Document actualPayload = docBuilder.parse(is);	
		//******** End Test block to get payload from memcahce	
		
		assertEquals(expectedPayload.getFirstChild().getNodeName(), actualPayload.getFirstChild().getNodeName());
		assertEquals(expectedPayload.getElementsByTagName("campaignid").item(0).getTextContent(), 
				actualPayload.getElementsByTagName("campaignid").item(0).getTextContent());
	}
	
	@Test
	public void testCheckinDecimalLocation() throws Exception  {
		MuleClient client = new MuleClient(muleContext);
		
		// Sends the checkin request with decimal degrees. Only the shape of the reply is checked;
		// events and storage are not.
		String queryString = "?affiliatenametag=NONPANI&user-agent=TEST&deviceserialnum=JUNITTEST2&longitude=-71.071719&latitude=42.351096";
		ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		converter.convertQueryStringToMap(queryString, paramMap);

		MuleMessage result = client.send("vm://vm.checkin", paramMap, null);
		assertNotNull(result);
		String xmlStr = result.getPayloadAsString();
		assertTrue(xmlStr.contains("html"));
		assertTrue(xmlStr.contains("transactionid"));	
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
		InputStream xmlIS = IOUtils.getResourceAsStream(xmlFile, TestWapiFlow.class);
		if(xmlIS == null){
			throw new IOException("InputStream null for:" + xmlFile);
		}
		DocumentBuilder docBuilder =  DOC_BUILD_FACT.newDocumentBuilder();
		Document expectedPayload = docBuilder.parse(xmlIS);
		// The client null check comes after parsing, so a missing resource is reported before a
		// missing client.
		if(memClient == null){
			throw new Exception("MEMCACHE client is null");
		}
		// spymemcached's set takes the expiry in seconds, so the entry lasts 60 seconds.
		Future<Boolean> didSet = memClient.set(storageId, 60, expectedPayload);
		try{
			int i=0;
			// Waits at most five times, one second apart, and checks only isDone, so a set that
			// completes with false still passes.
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
		// Makes one immediate read, then up to five retries one second apart, so a missing key
		// fails after about 5 seconds.
		Object storageValue = memClient.get(storageId);
		try{
			int i=0;
			while(i++ < 5 && storageValue == null){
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
