/*
 * Checks the nimble transform flow through the shared PaniXSLTestHarness rather than driving Mule
 * directly. The constructor names the tester config, the flow endpoint and a mapping file, and the
 * single test builds the expected output as a tree of expression objects: one root expression, six
 * message expressions, and one storefront expression under each message. That tree, the input file
 * path and the message properties are then handed together to runTestCase. All six messages share
 * one properties map and one storefront ID.
 */
package com.velvorix.pani.test.framework.nimble;

import com.velvorix.pani.test.framework.MessageNodeExpression;
import com.velvorix.pani.test.framework.PaniXSLTestHarness;
import com.velvorix.pani.test.framework.RootMessagesExpression;
import com.velvorix.pani.test.framework.StorefrontExpression;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class NimbleXSLTest extends PaniXSLTestHarness
{
	/**
	 * Sent as the storefrontId property and also given to every StorefrontExpression, so changing
	 * it here keeps request and expectations in step.
	 */
	private static final String STOREFRONT_ID = "12345";
	/**
	 * Sent as the fakePaniCreativeId message property.
	 */
	private static final String CREATIVE_ID = "2112";	
	private static final String DEFAULT_USER_ACTION = "LANDINGPAGE";
	
	public NimbleXSLTest()
	{
		// Arguments are the tester config, the VM endpoint, and a mapping file name, passed to the
		// harness in that order.
		super("pan/nimble/setup/nimble-tester.xml", "vm://nimble-transform-flow", "nimbleMapping.xml");
	}
	
	@Test
	public void testNimbleScenarioMultiDeal() throws Exception
	{  
		  	// This one map is sent with the input and also given to each of the six
		  	// MessageNodeExpression objects below.
		  	Map<String, Object> propertiesMap = new HashMap<String, Object>();
		  	
		  	propertiesMap.put("storefrontId", STOREFRONT_ID);
		  	propertiesMap.put("sourceLatitude", "42.358958");
		  	propertiesMap.put("sourceLongitude", "-71.056716");
		  	propertiesMap.put("isKilometers", "true");
		  	propertiesMap.put("fakePaniCreativeId", CREATIVE_ID);
		  	propertiesMap.put("affiliateName", "YoYo");
		  	propertiesMap.put("partnerNameTag", "YoYoYo");
		  	propertiesMap.put("lpaVersion", "2.6");
		  	propertiesMap.put("lpaCreativeId", "555");
		  	propertiesMap.put("defaultUserAction", DEFAULT_USER_ACTION);
		  	propertiesMap.put("advertiserSource", "Nimble");
		  	
		    RootMessagesExpression rme = new RootMessagesExpression();
		    
		    // because all messages share the same properties, just creat them upfront
		    // and use the same object in testing
			rme.addExpression("[count(message)=6]");					    

		    // Message expressions are numbered 1 to 6, and each is given exactly one
		    // StorefrontExpression built with STOREFRONT_ID.
		    MessageNodeExpression ex1 = new MessageNodeExpression(1, propertiesMap);
		    ex1.setAdvertiserNameData("The Guravage Studio");
		    ex1.setIntroTextData("$50 for a $150 Photo Session with Pri...");
		    StorefrontExpression sf = new StorefrontExpression(STOREFRONT_ID);
		    sf.setStorefrontName("The Guravage Studio");
		    sf.setAddress1("311 North Main Street");
		    sf.setCity("Mansfield");
		    sf.setState("Massachusetts");
		    // ZIP codes are kept as strings, so leading zeros such as in 02048 are not lost.
		    sf.setZip("02048");
		    sf.setCountryCode("US");
		    sf.setPhone("508-339-6787");
		    // Storefront coordinates are written as digit strings with no decimal point, unlike
		    // sourceLatitude and sourceLongitude above.
		    sf.setLongitude("-71218583");
		    sf.setLatitude("42031420");
		    ex1.addStorefrontNodeExpression(sf);
		    rme.addMessage(ex1);
		    
		    MessageNodeExpression ex2 = new MessageNodeExpression(2, propertiesMap);
		    ex2.setAdvertiserNameData("Fitness Together - Metrowest");
		    ex2.setIntroTextData("$59 for 3 Small Group Training Sessio...");
		    StorefrontExpression sf1 = new StorefrontExpression(STOREFRONT_ID);
		    sf1.setStorefrontName("Fitness Together - Metrowest");
		    sf1.setAddress1("300 Eliot Street");
		    sf1.setCity("Ashland");
		    // State is written as MA here but as Massachusetts in the first deal and Ma in the
		    // fifth; each string is set exactly as given.
		    sf1.setState("MA");
		    sf1.setZip("01721");
		    sf1.setCountryCode("US");
		    sf1.setPhone("(508) 438-0050");
		    sf1.setLongitude("-71432003");
		    sf1.setLatitude("42242415");
		    ex2.addStorefrontNodeExpression(sf1);
		    rme.addMessage(ex2);
		    
		    MessageNodeExpression ex3 = new MessageNodeExpression(3, propertiesMap);
		    ex3.setAdvertiserNameData("South Boston Auto & Heavy Truck Repair");
		    ex3.setIntroTextData("$80 for an oil change, tire services,...");
		    StorefrontExpression sf2 = new StorefrontExpression(STOREFRONT_ID);
		    sf2.setStorefrontName("South Boston Auto & Heavy Truck Repair");
		    sf2.setAddress1("519 East 2nd Street");
		    sf2.setCity("Boston");
		    sf2.setState("Massachusetts");
		    sf2.setZip("02127");
		    sf2.setCountryCode("US");
		    sf2.setPhone("617-251-9646");
		    sf2.setLongitude("-71042659");
		    sf2.setLatitude("42337077");
		    ex3.addStorefrontNodeExpression(sf2);		    
		    rme.addMessage(ex3);

		    MessageNodeExpression ex4 = new MessageNodeExpression(4, propertiesMap);
		    ex4.setAdvertiserNameData("Lupo's Italian Kitchen & Pizzeria");
		    // Intro text strings include their trailing ellipsis as written.
		    ex4.setIntroTextData("$10 for $20 at Lupo's Italian Kitchen...");
		    StorefrontExpression sf3 = new StorefrontExpression(STOREFRONT_ID);
		    sf3.setStorefrontName("Lupo's Italian Kitchen & Pizzeria");
		    sf3.setAddress1("637 Lowell St.");
		    sf3.setCity("Peabody");
		    sf3.setState("Massachusetts");
		    sf3.setZip("01960");
		    sf3.setCountryCode("US");
		    sf3.setPhone("978-535-0411");
		    sf3.setLongitude("-70999548");
		    sf3.setLatitude("42550497");
		    
		    // Attached after all fields are set, the same order every deal follows.
		    ex4.addStorefrontNodeExpression(sf3);		    
		    rme.addMessage(ex4);

		    MessageNodeExpression ex5 = new MessageNodeExpression(5, propertiesMap);
		    ex5.setAdvertiserNameData("Real Life Yoga");
		    ex5.setIntroTextData("$50 for Ten Yoga Sessions");
		    StorefrontExpression sf4 = new StorefrontExpression(STOREFRONT_ID);
		    sf4.setStorefrontName("Real Life Yoga");
		    sf4.setAddress1("101 Adams st");
		    sf4.setCity("Quincy");
		    sf4.setState("Ma");
		    sf4.setZip("02169");
		    sf4.setCountryCode("US");
		    sf4.setPhone("617-285-5219");
		    // Deals 5 and 6 use identical coordinates, -71009800 and 42242900, though their street
		    // addresses differ.
		    sf4.setLongitude("-71009800");
		    sf4.setLatitude("42242900");
		    ex5.addStorefrontNodeExpression(sf4);		    
		    rme.addMessage(ex5);
		    
		    MessageNodeExpression ex6 = new MessageNodeExpression(6, propertiesMap);
		    ex6.setAdvertiserNameData("Craig's Cafe");
		    ex6.setIntroTextData("50% Off Breakfast or Lunch");
		    StorefrontExpression sf5 = new StorefrontExpression(STOREFRONT_ID);
		    sf5.setStorefrontName("Craig's Cafe");
		    sf5.setAddress1("1354 Hancock St");
		    sf5.setCity("Quincy");
		    sf5.setState("MA");
		    sf5.setZip("02169");
		    sf5.setCountryCode("US");
		    sf5.setPhone("(617) 770-9271");
		    sf5.setLongitude("-71009800");
		    sf5.setLatitude("42242900");
		    ex6.addStorefrontNodeExpression(sf5);		    
		    rme.addMessage(ex6);
		
			// Runs only after all six messages are registered on rme, passing the input path, the
			// same properties map and the finished expression tree.
			runTestCase("pan/nimble/input/nimble-response.xml", propertiesMap, rme);
	}
}
