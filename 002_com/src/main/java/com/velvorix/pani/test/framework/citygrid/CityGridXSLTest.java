/*
 * Runs the partner response through the transform flow once for every keyword/category pair in the
 * mapping resource and checks the reply. It builds the expected root count, message fields,
 * storefront fields and category image names each time. The two tests differ only in the input
 * resource and the expected zip code.
 */
package com.velvorix.pani.test.framework.citygrid;

import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.pani.test.framework.MessageNodeExpression;
import com.velvorix.pani.test.framework.PaniXSLTestHarness;
import com.velvorix.pani.test.framework.RootMessagesExpression;
import com.velvorix.pani.test.framework.StorefrontExpression;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CityGridXSLTest extends PaniXSLTestHarness {

    public CityGridXSLTest() {
        // Arguments are the Mule config resource, the VM endpoint and the mapping resource, in
        // that order.
        super("resources/test/pan/citygrid/setup/citygrid-tester.xml", "vm://citygrid-transform-flow", "CityGridMapping.xml");
    }

    @Test
    public void testCityGridScenarioOneAdResponse() throws Exception {
        // Each pair gets a full round trip through the flow; a failure for any pair throws and
        // stops the test at that keyword.
        List<MappingPair> mappings = getTestMappings();
        for (MappingPair mp : mappings) {
           // A fresh map is built for each pair because two entries depend on the keyword. The
           // same map is given to MessageNodeExpression and runTestCase, so the sent properties
           // and the expected values come from one place.
           Map<String, Object> propertiesMap = new HashMap<String, Object>();
            propertiesMap.put("storefrontId", "12345");
            propertiesMap.put("sourceLatitude", "42.358958");
            propertiesMap.put("sourceLongitude", "-71.056716");
            propertiesMap.put("isKilometers", "true");
            propertiesMap.put("fakePaniCreativeId", "666");
            propertiesMap.put("affiliateName", "YoYo");
            propertiesMap.put("partnerNameTag", "YoYoYo");
            propertiesMap.put("lpaVersion", "2.6");
            propertiesMap.put("lpaCreativeId", "555");
            propertiesMap.put("defaultUserAction", "LANDINGPAGE");
            // The keyword goes into advertiserSource with a fixed prefix and into citygridCategory
            // unchanged.
            propertiesMap.put("advertiserSource", "CityGrid-" + mp.getKeyword());
            propertiesMap.put("citygridCategory", mp.getKeyword());
            // The banner identifies the keyword in the console when a later assertion fails.
            System.out.println("------------------- " + mp.getKeyword() + "-----------------------");

            RootMessagesExpression rme = new RootMessagesExpression();
            // Requires exactly one message element under the root.
            rme.addExpression("[count(message)=1]");

            MessageNodeExpression ex1 = new MessageNodeExpression(propertiesMap);
            ex1.setAdvertiserNameData("Delphine");
            ex1.setIntroTextData("Enjoy Los Angeles' premiere French re...");

            StorefrontExpression sf = new StorefrontExpression("12345");
            sf.setStorefrontName("Delphine");
            sf.setAddress1("6250 Hollywood Blvd Ste 200");
            sf.setCity("Hollywood");
            sf.setState("CA");
            sf.setZip("90028");
            sf.setCountryCode("US");
            sf.setPhone("8883927445");
            // Coordinates are compared as strings, written exactly as the flow is expected to emit
            // them, without a decimal point.
            sf.setLongitude("-118325587");
            sf.setLatitude("34101628");
            ex1.addStorefrontNodeExpression(sf);

            // A null result means the mapping resource names a category the lookup doesn't know;
            // fail throws before buildImageNodes could use the null.
            IImageCategoryService.ImageCategory ic = IImageCategoryService.ImageCategory.getImageCategoryByName(mp.getCategory(), null);
            if(ic == null) {
                fail("Invalid category [" + mp.getCategory() + "] found in configuration mapping file.");
            }
            buildImageNodes(ex1, ic);

            // Must come after the setters and buildImageNodes, because addMessage copies ex1's
            // expressions when it is called.
            rme.addMessage(ex1);

            runTestCase("pan/citygrid/input/citygrid-response.xml", propertiesMap, rme);
        }
    }

    @Test
    public void testCityGridScenarioTruncatedZip() throws Exception {
        List<MappingPair> mappings = getTestMappings();
        for (MappingPair mp : mappings) {
           Map<String, Object> propertiesMap = new HashMap<String, Object>();
            propertiesMap.put("storefrontId", "12345");
            propertiesMap.put("sourceLatitude", "42.358958");
            propertiesMap.put("sourceLongitude", "-71.056716");
            propertiesMap.put("isKilometers", "true");
            propertiesMap.put("fakePaniCreativeId", "666");
            propertiesMap.put("affiliateName", "YoYo");
            propertiesMap.put("partnerNameTag", "YoYoYo");
            propertiesMap.put("lpaVersion", "2.6");
            propertiesMap.put("lpaCreativeId", "555");
            propertiesMap.put("defaultUserAction", "LANDINGPAGE");
            propertiesMap.put("advertiserSource", "CityGrid-" + mp.getKeyword());
            propertiesMap.put("citygridCategory", mp.getKeyword());
            System.out.println("------------------- " + mp.getKeyword() + "-----------------------");

            RootMessagesExpression rme = new RootMessagesExpression();
            rme.addExpression("[count(message)=1]");

            MessageNodeExpression ex1 = new MessageNodeExpression(propertiesMap);
            ex1.setAdvertiserNameData("Delphine");
            ex1.setIntroTextData("Enjoy Los Angeles' premiere French re...");

            StorefrontExpression sf = new StorefrontExpression("12345");
            sf.setStorefrontName("Delphine");
            sf.setAddress1("6250 Hollywood Blvd Ste 200");
            sf.setCity("Hollywood");
            sf.setState("CA");
            // Expects "00928" here, where the other test expects "90028"; every other expectation
            // is the same.
            sf.setZip("00928");
            sf.setCountryCode("US");
            sf.setPhone("8883927445");
            sf.setLongitude("-118325587");
            sf.setLatitude("34101628");
            ex1.addStorefrontNodeExpression(sf);

            IImageCategoryService.ImageCategory ic = IImageCategoryService.ImageCategory.getImageCategoryByName(mp.getCategory(), null);
            if(ic == null) {
                fail("Invalid category [" + mp.getCategory() + "] found in configuration mapping file.");
            }
            buildImageNodes(ex1, ic);

            rme.addMessage(ex1);

            runTestCase("pan/citygrid/input/citygrid-response-truncated-zip.xml", propertiesMap, rme);
        }
    }
}
