/*
 * Starts Mule from the spinach tester configuration, reads a sample spinach response XML from the
 * classpath, and sends it synchronously to the spinach transform flow with message properties. It
 * then asserts that the reply payload can be obtained as a DOM Document, is not a NullPayload and
 * has no exception payload, printing the payload along the way.
 */
package com.velvorix.pani.test.framework.mobilespinach;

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

public class MobileSpinachXSLTest extends FunctionalTestCase
{
	@Override
	protected String getConfigResources()
	{
		return "pan/mobilespinach/setup/spinach-tester.xml";
	}

  @SuppressWarnings("rawtypes")
  @Test	
  public void testSpinach() throws Exception 
  {
  	MuleClient client = new MuleClient(muleContext);
  	
  	//load the spinach response xml
  	String responseFile = "pan/mobilespinach/input/spinach-response.xml";
  	InputStream xmlToBeTransformedIS = IOUtils.getResourceAsStream(responseFile, MobileSpinachXSLTest.class);
    // A missing classpath resource yields null here, not an exception, hence the explicit check.
    if (xmlToBeTransformedIS == null)
    {
      throw new IOException("InputStream null for:" + responseFile);
    }
    String panResponse = IOUtils.toString(xmlToBeTransformedIS);
    
  	// Same keys as the dealmap test plus partnerName and partnerNameTag, with advertiserSource set
  	// to mobile-spinach; all values are strings.
  	Map<String, Object> propertiesMap = new HashMap<String, Object>();
  	propertiesMap.put("storefrontId", "12345");
  	propertiesMap.put("sourceLatitude", "42.358958");
  	propertiesMap.put("sourceLongitude", "-71.056716");
  	propertiesMap.put("isKilometers", "true");
  	propertiesMap.put("fakePaniCreativeId", "666");
  	propertiesMap.put("partnerName", "loneytunes");
  	propertiesMap.put("partnerNameTag", "loney");
  	propertiesMap.put("affiliateName", "YoYo");
  	propertiesMap.put("lpaVersion", "2.6");
  	propertiesMap.put("lpaCreativeId", "555");
  	propertiesMap.put("defaultUserAction", "LANDINGPAGE");
  	propertiesMap.put("advertiserSource", "mobile-spinach");
    
    MuleMessage result = client.send("vm://spinach-transform-flow", panResponse, propertiesMap);
    
    System.out.println("Payload Type: " + result.getPayload().getClass());
    
    // Converting the payload to Document throws if the reply is not usable XML, which fails the
    // test.
    Document lpaMessageDom = result.getPayload(Document.class);
    assertNotNull(lpaMessageDom);
    
    assertNotNull(result);
    String response = result.getPayloadAsString();
    System.out.println("TestCaseOutput:" + response);
    assertNull(result.getExceptionPayload());
    assertFalse(result.getPayload() instanceof NullPayload);
  }
  
}
