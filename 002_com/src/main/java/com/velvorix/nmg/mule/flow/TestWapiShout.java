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

public class TestWapiShout extends FunctionalTestCase {
    private static final Logger logger = Logger.getLogger(TestWapiShout.class);
    /**
     * Classpath resource that testShout parses and stores in memcached; IOUtils resolves it with
     * this class as the lookup anchor.
     */
    private String XML_FILE_1 = "test/dealmaptransformedtolpa/bestwestern657toJacksOyster.xml";
    private DocumentBuilderFactory DOC_BUILD_FACT = DocumentBuilderFactory.newInstance();

    /*
     *
     * (non-Javadoc)
     * 
     * @see org.mule.tck.FunctionalTestCase#getConfigResources()
     */
    @Override
    protected String getConfigResources() {
        // FunctionalTestCase builds muleContext from this config, and both MuleClient and the
        // registry lookup in setStorageData depend on it.
        return "mule-test-shout-gateway.xml";
    }

    /**
     * Test shout.
     * 
     * @throws Exception
     *             the exception
     */
    @Test
    public void testShout() throws Exception {
        MuleClient client = new MuleClient(muleContext);
        String transid = "1134567890";
        // Must come before the send so the flow can find the stored document under this id; the
        // call waits up to about five seconds for the memcached set to finish.
        setStorageData(transid, XML_FILE_1);
        final String queryString = "?user-agent=TEST&id=" + transid;
        final ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        converter.convertQueryStringToMap(queryString, paramMap);
        // A synchronous send returns the reply message, and the null third argument supplies no
        // message properties.
        MuleMessage result = client.send("vm://vm.shout", paramMap, null);
        assertNotNull(result);
        String xmlStr = result.getPayloadAsString();
        logger.warn("TEST " + xmlStr);
        assertTrue(xmlStr.contains("assets.example"));
        assertTrue(xmlStr.contains("shout.js"));
    }

    /**
     * Test shout checkin.
     * 
     * @throws Exception
     *             the exception
     */
    @Test
    public void testShoutCheckin() throws Exception {
        MuleClient client = new MuleClient(muleContext);
        // No id parameter and nothing seeded first, yet the reply must still contain the same two
        // strings.
        final String queryString = "?user-agent=TEST&noimpression=true&affiliatenametag=NONPANI&deviceserialnum=NMGJSONCHECKIN-MI";
        final ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        converter.convertQueryStringToMap(queryString, paramMap);
        MuleMessage result = client.send("vm://vm.shout", paramMap, null);
        assertNotNull(result);
        String xmlStr = result.getPayloadAsString();
        logger.warn("TEST CRAP" + xmlStr);
        assertTrue(xmlStr.contains("assets.example"));
        assertTrue(xmlStr.contains("shout.js"));
    }

    /**
     * Test shout checkin new id.
     * 
     * @throws Exception
     *             the exception
     */
    @Test
    public void testShoutCheckinNewId() throws Exception {
        MuleClient client = new MuleClient(muleContext);
        // This class never stores the id 99999, so the flow gets an id with no entry seeded by
        // these tests.
        final String queryString = "?id=99999&user-agent=TEST&affiliatenametag=SHOUTIDNULL&deviceserialnum=NMGJSONCHECKIN-MI";
        final ConvertQueryStringToMap converter = new ConvertQueryStringToMap();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        converter.convertQueryStringToMap(queryString, paramMap);
        MuleMessage result = client.send("vm://vm.shout", paramMap, null);
        assertNotNull(result);
        String xmlStr = result.getPayloadAsString();
        logger.warn("TEST CRAP" + xmlStr);
        assertTrue(xmlStr.contains("assets.example"));
        assertTrue(xmlStr.contains("shout.js"));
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
        // The client is looked up before the resource is read but null-checked only after parsing,
        // so a missing resource is reported as an IOException first.
        MemcachedClientIF memClient = (MemcachedClientIF) muleContext.getRegistry().lookupObject("memCachedClient");
        InputStream xmlIS = IOUtils.getResourceAsStream(xmlFile, TestWapiShout.class);
        if (xmlIS == null) {
            throw new IOException("InputStream null for:" + xmlFile);
        }
        DocumentBuilder docBuilder = DOC_BUILD_FACT.newDocumentBuilder();
        Document expectedPayload = docBuilder.parse(xmlIS);
        if (memClient == null) {
            throw new Exception("MEMCACHE client is null");
        }
        // Stores the document under storageId with a 60-second expiry; set returns a Future, so
        // the write may still be pending.
        Future<Boolean> didSet = memClient.set(storageId, 60, expectedPayload);
        try {
            int i = 0;
            // i++ < 5 allows at most five one-second sleeps: i runs 0 to 5, and the check fails on
            // the sixth pass, so the wait caps near five seconds.
            while (i++ < 5 && !(didSet.isDone())) {
                Thread.sleep(1000);
            }
            if (!(didSet.isDone())) {
                fail("Set Storage took longer then 5 seconds, must be an issue");
            }
        } catch (InterruptedException ie) {
            logger.debug(ie.getMessage());
        }
        return expectedPayload;
    }
}
