/*
 * Starts Mule from a test configuration and sends a deal map XML file, as a string, to the
 * vm.dealMapToLPAFormat endpoint with a campaignId property. It then checks that the reply
 * converts to a DOM Document, has no exception payload and is not a NullPayload.
 */
package com.velvorix.nmg.mule.transformer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.mule.api.MuleMessage;
import org.mule.module.client.MuleClient;
import org.mule.tck.FunctionalTestCase;
import org.mule.transport.NullPayload;
import org.mule.util.IOUtils;
import org.w3c.dom.Document;

public class TestTransformDealMapToLpa extends FunctionalTestCase {

    @Override
    protected String getConfigResources() {
        // FunctionalTestCase builds muleContext from this configuration resource before each test
        // runs.
        return "mule-test-pani.xml";
    }

    @Test
    public void testTransformDealMapToLPA() throws Exception {
        MuleClient client = new MuleClient(muleContext);
        String dealMapResponseFile = "test/dealmap/dealmap-deal-jack-oyster-albany-ny.xml";
        InputStream xmlToBeTransformedIS = IOUtils.getResourceAsStream(dealMapResponseFile, TestTransformDealMapToLpa.class);
        if (xmlToBeTransformedIS == null) {
            throw new IOException("InputStream null for:" + dealMapResponseFile);
        }
        String dealMapResponse = IOUtils.toString(xmlToBeTransformedIS);
        Map<String, Object> propertiesMap = new HashMap<String, Object>();
        int paniCampaignId = 657;
        // The map travels as message properties on the synchronous send below, so the flow can
        // read campaignId; the value is the Integer 657.
        propertiesMap.put("campaignId", paniCampaignId);

        //Transform dealMapResponse to LPA message.
        MuleMessage result = client.send("vm://vm.dealMapToLPAFormat", dealMapResponse, propertiesMap);
        System.out.println("Payload Type: " + result.getPayload().getClass());
        // Asking for Document.class makes Mule convert the payload to a DOM. The printed class
        // shows what type the flow actually returned.
        Document lpaMessageDom = result.getPayload(Document.class);
        assertNotNull(lpaMessageDom);
        
        assertNotNull(result);
        String response = result.getPayloadAsString();
        System.out.println("TestCaseOutput:" + response);
        assertNull(result.getExceptionPayload());
        assertFalse(result.getPayload() instanceof NullPayload);
    }
}
