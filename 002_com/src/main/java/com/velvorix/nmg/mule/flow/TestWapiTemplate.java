/*
 * Runs the flows configured in mule-test-wapi-gateway.xml through three VM endpoints. vm.checkin
 * and vm.jsoncheckin get no seeded data. For vm.getpage, setStorageData first parses an XML
 * resource and stores it in memcached under the transactionid the query then sends. Each test
 * fills a payload map from a query string, sometimes adds message properties such as user-agent or
 * accept-language, and sends synchronously. It then checks the reply by cutting a fixed-width
 * slice at a marker word and looking for an expected value inside it. For getpage, the expected
 * campaignid is read from the same parsed document that was stored, so the stored data and the
 * expectation share one source.
 */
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

import org.apache.log4j.Logger;
import org.junit.Test;
import org.mule.api.MuleMessage;
import org.mule.module.client.MuleClient;
import org.mule.tck.FunctionalTestCase;
import org.mule.util.IOUtils;
import org.w3c.dom.Document;

public class TestWapiTemplate extends FunctionalTestCase {
    private static final Logger logger = Logger.getLogger(TestWapiTemplate.class);
    /**
     * Shared by all tests; setStorageData asks it for a new DocumentBuilder on each call.
     */
    private static final DocumentBuilderFactory DOC_BUILD_FACT = DocumentBuilderFactory.newInstance();
    /**
     * Each checkin test expects this value within 25 characters of the start of the word
     * transactionid; this class never stores anything under it.
     */
    private static final String STORAGE_ID = "1521";
    /**
     * Sent as the user-agent message property, not as a query parameter, by the two checkin tests
     * that use it.
     */
    private static final String UA = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16";
    private static final String XML_FILE_1 = "test/lpa/int-2947.xml";

    /*
     *
     * (non-Javadoc)
     * 
     * @see org.mule.tck.FunctionalTestCase#getConfigResources()
     */
    @Override
    protected String getConfigResources() {
        // FunctionalTestCase builds muleContext from this config, and both the MuleClient
        // instances and the registry lookup in setStorageData use it.
        return "mule-test-wapi-gateway.xml";
    }

    /**
     * Test checkin flow with ua.
     * 
     * @throws Exception
     *             the exception
     */
    @Test
    public void testCheckinFlowWithUA() throws Exception {
        MuleClient client = new MuleClient(muleContext);
        final String queryString = "?affiliatenametag=NONPANI&deviceserialnum=NMGJUNITTEST-MI&longitude=-71071719&latitude=42351096";
        final ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        converter.convertQueryStringToMap(queryString, paramMap);

        // Message properties go alongside the payload map; here the browser string is supplied as
        // user-agent.
        Map<String, String> props = new HashMap<String, String>();
        props.put("user-agent", UA);

        // No memcached seeding precedes this send; the transaction id in the reply is checked
        // against STORAGE_ID instead.
        MuleMessage result = client.send("vm://vm.checkin", paramMap, props);
        assertNotNull(result);
        String xmlStr = result.getPayloadAsString();
        logger.debug("TEST " + xmlStr);
        assertTrue(xmlStr.contains("html"));
        assertTrue(xmlStr.contains("transactionid"));
        // Takes 25 characters from the first transactionid. The 13-letter word itself leaves 12
        // characters for markup and the value. If fewer than 25 characters remain, subSequence
        // throws instead of failing the assertion.
        CharSequence transidValue = xmlStr.subSequence(xmlStr.indexOf("transactionid"),
                xmlStr.indexOf("transactionid") + 25);
        assertTrue(transidValue.toString().contains(STORAGE_ID));

        assertTrue(xmlStr.contains("checkin.js"));
        // Takes the 10 characters just before the first checkin.js, where the path segment checked
        // below must appear. A match fewer than 10 characters from the start would make the begin
        // index negative and throw.
        CharSequence javascriptValue = xmlStr.subSequence(xmlStr.indexOf("checkin.js") - 10,
                xmlStr.indexOf("checkin.js"));
        logger.debug(javascriptValue.toString());
        // With only the user-agent property the path must contain 0/1, while the next test, which
        // adds mw=1, expects 0/0.
        assertTrue(javascriptValue.toString().contains("0/1"));
    }

    /**
     * Test checkin flow with mw.
     * 
     * @throws Exception
     *             the exception
     */
    @Test
    public void testCheckinFlowWithMW() throws Exception {
        MuleClient client = new MuleClient(muleContext);
        // Same request as the previous test apart from the leading mw=1 parameter, and that is the
        // only input that differs between the 0/1 and 0/0 expectations.
        final String queryString = "?mw=1&affiliatenametag=NONPANI&deviceserialnum=NMGJUNITTEST-MI&longitude=-71071719&latitude=42351096";
        final ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        converter.convertQueryStringToMap(queryString, paramMap);

        Map<String, String> props = new HashMap<String, String>();
        props.put("user-agent", UA);

        MuleMessage result = client.send("vm://vm.checkin", paramMap, props);
        assertNotNull(result);
        String xmlStr = result.getPayloadAsString();
        logger.debug("TEST " + xmlStr);
        assertTrue(xmlStr.contains("html"));
        assertTrue(xmlStr.contains("transactionid"));
        CharSequence transidValue = xmlStr.subSequence(xmlStr.indexOf("transactionid"),
                xmlStr.indexOf("transactionid") + 25);
        assertTrue(transidValue.toString().contains(STORAGE_ID));

        assertTrue(xmlStr.contains("checkin.js"));
        CharSequence javascriptValue = xmlStr.subSequence(xmlStr.indexOf("checkin.js") - 10,
                xmlStr.indexOf("checkin.js"));
        logger.debug(javascriptValue.toString());
        assertTrue(javascriptValue.toString().contains("0/0"));
    }

    /**
     * Test checkin flow with enus.
     * 
     * @throws Exception
     *             the exception
     */
    @Test
    public void testCheckinFlowWithENUS() throws Exception {
        MuleClient client = new MuleClient(muleContext);
        final String queryString = "?affiliatenametag=NONPANI&deviceserialnum=NMGJUNITTEST-MI&longitude=-71071719&latitude=42351096";
        final ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        converter.convertQueryStringToMap(queryString, paramMap);

        Map<String, String> props = new HashMap<String, String>();
        // Only accept-language is set and no user-agent; the localepref slice of the reply must
        // then contain en-us.
        props.put("accept-language", "en-us");

        MuleMessage result = client.send("vm://vm.checkin", paramMap, props);
        assertNotNull(result);
        String xmlStr = result.getPayloadAsString();
        logger.debug("TEST " + xmlStr);
        assertTrue(xmlStr.contains("html"));
        assertTrue(xmlStr.contains("transactionid"));
        CharSequence transidValue = xmlStr.subSequence(xmlStr.indexOf("transactionid"),
                xmlStr.indexOf("transactionid") + 25);
        assertTrue(transidValue.toString().contains(STORAGE_ID));

        assertTrue(xmlStr.contains("localepref"));
        // A 20-character window: 10 characters for the word localepref and 10 for what follows,
        // enough to hold a tag such as en-us with some markup.
        CharSequence javascriptValue = xmlStr.subSequence(xmlStr.indexOf("localepref"),
                xmlStr.indexOf("localepref") + 20);
        logger.debug(javascriptValue.toString());
        assertTrue(javascriptValue.toString().contains("en-us"));
    }

    /**
     * Test json checkin with de.
     * 
     * @throws Exception
     *             the exception
     */
    @Test
    public void testJsonCheckinWithDe() throws Exception {
        MuleClient client = new MuleClient(muleContext);
        // Here the locale comes from the localepref query parameter, and the JSON endpoint gets no
        // message properties.
        final String queryString = "?localepref=de&affiliatenametag=NONPANI&deviceserialnum=NMGJSONCHECKIN-MI&longitude=-71071719&latitude=42351096";

        final ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        converter.convertQueryStringToMap(queryString, paramMap);
        MuleMessage result = client.send("vm://vm.jsoncheckin", paramMap, null);
        assertNotNull(result);
        String jsonStr = result.getPayloadAsString();

        assertTrue(jsonStr.contains("teaser"));
        assertTrue(jsonStr.contains("hyperlocal"));
        assertTrue(jsonStr.contains("expirydate"));
        assertTrue(jsonStr.contains("url"));
        assertTrue(jsonStr.contains("localepref"));
        // The window begins with localepref, which itself has no "de", so the match must come from
        // the 10 characters after it.
        CharSequence lpValue = jsonStr.subSequence(jsonStr.indexOf("localepref"), jsonStr.indexOf("localepref") + 20);
        logger.debug(lpValue.toString());
        assertTrue(lpValue.toString().contains("de"));
    }

    /**
     * Test get page with en.
     * 
     * @throws Exception
     *             the exception
     */
    @Test
    public void testGetPageWithEn() throws Exception {
        MuleClient client = new MuleClient(muleContext);
        // All three getpage tests use this key; each setStorageData call overwrites the entry and
        // restarts its 60-second expiry.
        String transid = "00000B83CCF0A82F9CABDF4188464A5339FCF569";
        // Must run before the send so vm.getpage finds the stored document under this
        // transactionid; the returned document supplies the expected campaignid.
        Document expectedDoc = setStorageData(transid, XML_FILE_1);
        final String queryString = "?localepref=en-us&user-agent=TEST&transactionid=" + transid;
        final ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        converter.convertQueryStringToMap(queryString, paramMap);

        MuleMessage result = client.send("vm://vm.getpage", paramMap, null);
        assertNotNull(result);
        String xmlStr = result.getPayloadAsString();
        logger.debug("TEST " + xmlStr);
        assertTrue(xmlStr.contains("html"));
        assertTrue(xmlStr.contains("campaignid"));
        // A 55-character window from the first campaignid leaves 45 characters for markup plus the
        // expected value.
        CharSequence actualCampId = xmlStr.subSequence(xmlStr.indexOf("campaignid"),
                xmlStr.indexOf("campaignid") + 55);

        // Expects the text of the first campaignid element in the stored XML; if that element is
        // absent, item(0) returns null and getTextContent throws a NullPointerException.
        assertTrue(actualCampId.toString().contains(expectedDoc.getElementsByTagName("campaignid").item(0)
                .getTextContent()));

        assertTrue(xmlStr.contains("localepref"));
        CharSequence javascriptValue = xmlStr.subSequence(xmlStr.indexOf("localepref"),
                xmlStr.indexOf("localepref") + 20);
        logger.debug(javascriptValue.toString());
        assertTrue(javascriptValue.toString().contains("en-us"));
    }

    /**
     * Test get page with de.
     * 
     * @throws Exception
     *             the exception
     */
    @Test
    public void testGetPageWithDe() throws Exception {
        MuleClient client = new MuleClient(muleContext);
        String transid = "00000B83CCF0A82F9CABDF4188464A5339FCF569";
        Document expectedDoc = setStorageData(transid, XML_FILE_1);
        // There is no localepref parameter; the only locale hint is the accept-language property
        // set to de.
        final String queryString = "?user-agent=TEST&transactionid=" + transid;
        final ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        converter.convertQueryStringToMap(queryString, paramMap);

        Map<String, String> props = new HashMap<String, String>();
        props.put("accept-language", "de");

        MuleMessage result = client.send("vm://vm.getpage", paramMap, props);
        assertNotNull(result);
        String xmlStr = result.getPayloadAsString();
        logger.debug("TEST " + xmlStr);
        assertTrue(xmlStr.contains("html"));
        assertTrue(xmlStr.contains("campaignid"));
        CharSequence actualCampId = xmlStr.subSequence(xmlStr.indexOf("campaignid"),
                xmlStr.indexOf("campaignid") + 55);
        assertTrue(actualCampId.toString().contains(expectedDoc.getElementsByTagName("campaignid").item(0)
                .getTextContent()));

        assertTrue(xmlStr.contains("localepref"));
        CharSequence javascriptValue = xmlStr.subSequence(xmlStr.indexOf("localepref"),
                xmlStr.indexOf("localepref") + 20);
        logger.debug(javascriptValue.toString());
    }

    /**
     * Test get page with fr.
     * 
     * @throws Exception
     *             the exception
     */
    @Test
    public void testGetPageWithFr() throws Exception {
        MuleClient client = new MuleClient(muleContext);
        String transid = "00000B83CCF0A82F9CABDF4188464A5339FCF569";
        Document expectedDoc = setStorageData(transid, XML_FILE_1);
        // The query asks for fr and the header says de, yet the assertion below requires en-us in
        // the localepref window.
        final String queryString = "?localepref=fr&user-agent=TEST&transactionid=" + transid;
        final ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        converter.convertQueryStringToMap(queryString, paramMap);

        Map<String, String> props = new HashMap<String, String>();
        props.put("accept-language", "de");

        MuleMessage result = client.send("vm://vm.getpage", paramMap, props);
        assertNotNull(result);
        String xmlStr = result.getPayloadAsString();
        logger.debug("TEST " + xmlStr);
        assertTrue(xmlStr.contains("html"));
        assertTrue(xmlStr.contains("campaignid"));
        CharSequence actualCampId = xmlStr.subSequence(xmlStr.indexOf("campaignid"),
                xmlStr.indexOf("campaignid") + 55);
        assertTrue(actualCampId.toString().contains(expectedDoc.getElementsByTagName("campaignid").item(0)
                .getTextContent()));

        assertTrue(xmlStr.contains("localepref"));
        CharSequence javascriptValue = xmlStr.subSequence(xmlStr.indexOf("localepref"),
                xmlStr.indexOf("localepref") + 20);
        logger.debug(javascriptValue.toString());

        assertTrue(javascriptValue.toString().contains("en-us"));
    }

    /**
     * Sets the storage data.
     * 
     * @param storageId
     *            the storage id
     * @param xmlFile
     *            the xml file
     * 
     * @return the document
     * 
     * @throws Exception
     *             the exception
     */
    private Document setStorageData(String storageId, String xmlFile) throws Exception {
        // The lookup happens before the resource is read but is null-checked only after parsing,
        // so a missing resource surfaces as an IOException first.
        MemcachedClientIF memClient = (MemcachedClientIF) muleContext.getRegistry().lookupObject("memCachedClient");
        InputStream xmlIS = IOUtils.getResourceAsStream(xmlFile, TestWapiTemplate.class);
        if (xmlIS == null) {
            throw new IOException("InputStream null for:" + xmlFile);
        }
        DocumentBuilder docBuilder = DOC_BUILD_FACT.newDocumentBuilder();
        Document expectedPayload = docBuilder.parse(xmlIS);
        if (memClient == null) {
            throw new Exception("MEMCACHE client is null");
        }
        // Stores the document under storageId with a 60-second expiry; the returned Future means
        // the write may still be pending.
        Future<Boolean> didSet = memClient.set(storageId, 60, expectedPayload);
        try {
            int i = 0;
            // Allows at most five one-second sleeps: i counts 0 to 5 and the sixth check stops the
            // loop, so the wait caps near five seconds.
            while (i++ < 5 && !(didSet.isDone())) {
                Thread.sleep(1000);
            }
            if (!(didSet.isDone())) {
                // fail throws an AssertionError, which the InterruptedException handler below does
                // not catch, so the test ends here.
                fail("Set Storage took longer then 5 seconds, must be an issue");
            }
        } catch (InterruptedException ie) {
            logger.debug(ie.getMessage());
        }
        return expectedPayload;
    }
}
