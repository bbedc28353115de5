/*
 * Starts Mule from a tester configuration, loads a sample dealmap response XML from the classpath,
 * and sends it synchronously to the dealmap transform flow with a set of message properties. It
 * then checks that the reply converts to a DOM Document and carries no exception payload. The
 * output is printed for inspection rather than compared against expected values.
 */
package com.velvorix.pani.test.framework.dealmap;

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

public class DealmapXSLTest extends FunctionalTestCase
{
	@Override
	protected String getConfigResources()
	{
		return "pan/dealmap/setup/dealmap-tester.xml";
	}

  @SuppressWarnings("rawtypes")
  @Test	
  public void testDealmap() throws Exception 
  {
  	MuleClient client = new MuleClient(muleContext);
  	
  	//load the dealmap response xml
  	String DEALMAP_RESPONSE_FILE = "pan/dealmap/input/dealmap-response.xml";
  	InputStream xmlToBeTransformedIS = IOUtils.getResourceAsStream(DEALMAP_RESPONSE_FILE, DealmapXSLTest.class);
    // Mule's IOUtils returns null when the resource is missing, so this turns that case into a
    // clear error naming the path.
    if (xmlToBeTransformedIS == null)
    {
      throw new IOException("InputStream null for:" + DEALMAP_RESPONSE_FILE);
    }
    String dealMapResponse = IOUtils.toString(xmlToBeTransformedIS);
    
  	// Every value is a string, including the numeric and boolean ones; the map is attached to the
  	// sent message as its properties.
  	Map<String, Object> propertiesMap = new HashMap<String, Object>();
  	propertiesMap.put("storefrontId", "12345");
  	propertiesMap.put("sourceLatitude", "42.358958");
  	propertiesMap.put("sourceLongitude", "-71.056716");
  	propertiesMap.put("isKilometers", "true");
  	propertiesMap.put("fakePaniCreativeId", "666");
  	propertiesMap.put("affiliateName", "YoYo");
  	propertiesMap.put("lpaVersion", "2.6");
  	propertiesMap.put("lpaCreativeId", "555");
  	propertiesMap.put("defaultUserAction", "LANDINGPAGE");
  	propertiesMap.put("advertiserSource", "The Dealmap-BuyWithMe-67");
    
    MuleMessage result = client.send("vm://dealmap-transform-flow", dealMapResponse, propertiesMap);
    
    System.out.println("Payload Type: " + result.getPayload().getClass());
    
    // getPayload(Class) runs a transformation and throws if the reply cannot become a Document, so
    // this fails before the later checks.
    Document lpaMessageDom = result.getPayload(Document.class);
    assertNotNull(lpaMessageDom);
    
    assertNotNull(result);
    String response = result.getPayloadAsString();
    System.out.println("TestCaseOutput:" + response);
    assertNull(result.getExceptionPayload());
    assertFalse(result.getPayload() instanceof NullPayload);
  }
  
}
