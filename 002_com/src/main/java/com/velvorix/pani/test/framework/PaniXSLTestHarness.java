/*
 * Sends a partner XML response, read from a classpath resource, through a Mule VM flow and checks
 * the flow's XML reply against XPath expressions. The constructor stores three resource paths, and
 * getConfigResources hands the first to FunctionalTestCase, which builds the muleContext that
 * runTestCase later uses. getTestMappings turns a mapping resource into keyword/category pairs
 * that subclasses loop over. buildImageNodes adds the expected image entries to a message
 * expression. runTestCase then evaluates every expected expression, collects all failures and
 * fails once with the full list and the formatted output.
 */
package com.velvorix.pani.test.framework;

import com.velvorix.nmg.pani.image.category.IImageCategoryService;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.mule.api.MuleMessage;
import org.mule.module.client.MuleClient;
import org.mule.tck.FunctionalTestCase;
import org.mule.transport.NullPayload;
import org.mule.util.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PaniXSLTestHarness extends FunctionalTestCase {

    /**
     * Returned by getConfigResources, so the Mule configuration is loaded from this resource.
     */
    private String muleTestXml;
    private String vmFlowToCall;
    /**
     * Classpath resource read by getTestMappings.
     */
    private String categoryMappingFile;

    /**
     * One keyword-to-category entry from the mapping resource; the fields are set only in the
     * constructor.
     */
    protected static class MappingPair {
        private String keyword;
        private String category;

        public MappingPair(String keyWord, String category) {
            this.keyword= keyWord;
            this.category = category;
        }
        public String getKeyword() {
            return keyword;
        }
        public String getCategory() {
            return category;
        }
    }

    public PaniXSLTestHarness(String muleTestXml, String vmFlowToCall, String categoryMappingFile) {
        this.muleTestXml = muleTestXml;
        this.vmFlowToCall = vmFlowToCall;
        this.categoryMappingFile = categoryMappingFile;
    }

    /**
     * FunctionalTestCase reads this to start the Mule context, so subclasses must pass the config
     * path through the constructor before any test runs.
     */
    @Override
    protected String getConfigResources() {
        return muleTestXml;
    }

    /**
     * Flattens the mapping document into one pair per partner-keyword element, paired with the
     * name attribute of the enclosing nmg-category, in document order. A keyword listed under two
     * categories yields two pairs, and a document with no categories yields an empty list, so
     * callers' loops run zero times.
     */
    protected List<MappingPair> getTestMappings() throws Exception {
        List<MappingPair> mappingList = new ArrayList<MappingPair>();
        InputStream xmlToBeTransformedIS = IOUtils.getResourceAsStream(categoryMappingFile,
                PaniXSLTestHarness.class);
        // A missing resource gives a null stream; throwing here names the path instead of failing
        // later inside IOUtils.toString.
        if (xmlToBeTransformedIS == null) {
             throw new IOException("InputStream null for:" + categoryMappingFile);
        }
        String mappingsXml = IOUtils.toString(xmlToBeTransformedIS);

        XPath xpath = XPathFactory.newInstance().newXPath();
        StringReader sr = new StringReader(mappingsXml);
        InputSource responseInputSource = new InputSource(sr);
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        Document doc = f.newDocumentBuilder().parse(responseInputSource);

        // getElementsByTagName matches descendants at any depth, not just direct children of the
        // root.
        NodeList categories = doc.getElementsByTagName("nmg-category");
        for (int i = 0; i < categories.getLength(); i++) {
            Element category = (Element)categories.item(i);
            String catName = category.getAttribute("name");
            // This search also descends, so keywords in an nmg-category nested inside this one are
            // paired with this category as well.
            NodeList keywords = category.getElementsByTagName("partner-keyword");
            for (int j = 0; j < keywords.getLength(); j++) {
                Element keyword = (Element)keywords.item(j);
                // Text content is taken as-is, including any surrounding whitespace.
                String keywordName = keyword.getTextContent();
                mappingList.add(new MappingPair(keywordName, catName));
            }
        }

        return mappingList;
    }

    /**
     * Adds thirteen expected images named "nmg-<category name>-<n>.png": ids 1 to 4 and 101
     * through setStandardImageDetails, and ids 102 to 104 and 112 to 116 through
     * setProximityBannerDertails with a file name and a second id. For a category named "dining",
     * id 1 expects "nmg-dining-1.png".
     */
    public void buildImageNodes(MessageNodeExpression mne, IImageCategoryService.ImageCategory category) {
      
        ImageExpression imageExpression = new ImageExpression("1");
        imageExpression.setStandardImageDetails("nmg-" + category.getCategoryName() + "-1.png");
        mne.addImageExpression(imageExpression);

        ImageExpression imageExpression1 = new ImageExpression("2");
        imageExpression1.setStandardImageDetails("nmg-" + category.getCategoryName() + "-2.png");
        mne.addImageExpression(imageExpression1);

        ImageExpression imageExpression2 = new ImageExpression("3");
        imageExpression2.setStandardImageDetails("nmg-" + category.getCategoryName() + "-3.png");
        mne.addImageExpression(imageExpression2);

        ImageExpression imageExpression3 = new ImageExpression("4");
        imageExpression3.setStandardImageDetails("nmg-" + category.getCategoryName() + "-4.png");
        mne.addImageExpression(imageExpression3);

        ImageExpression imageExpression4 = new ImageExpression("101");
        imageExpression4.setStandardImageDetails("nmg-" + category.getCategoryName() + "-101.png");
        mne.addImageExpression(imageExpression4);

        ImageExpression imageExpression5 = new ImageExpression("102");
        // Ids 102 to 104 reuse the -2 and -3 files and pass "112" to "114" as the second argument,
        // the same values that ids 112 to 114 pass below.
        imageExpression5.setProximityBannerDertails("nmg-" + category.getCategoryName() + "-2.png", "112");
        mne.addImageExpression(imageExpression5);

        ImageExpression imageExpression6 = new ImageExpression("103");
        imageExpression6.setProximityBannerDertails("nmg-" + category.getCategoryName() + "-3.png", "113");
        mne.addImageExpression(imageExpression6);

        ImageExpression imageExpression7 = new ImageExpression("104");
        imageExpression7.setProximityBannerDertails("nmg-" + category.getCategoryName() + "-3.png", "114");
        mne.addImageExpression(imageExpression7);

        ImageExpression imageExpression8 = new ImageExpression("112");
        imageExpression8.setProximityBannerDertails("nmg-" + category.getCategoryName() + "-2.png", "112");
        mne.addImageExpression(imageExpression8);

        ImageExpression imageExpression9 = new ImageExpression("113");
        imageExpression9.setProximityBannerDertails("nmg-" + category.getCategoryName() + "-3.png", "113");
        mne.addImageExpression(imageExpression9);

        ImageExpression imageExpression10 = new ImageExpression("114");
        imageExpression10.setProximityBannerDertails("nmg-" + category.getCategoryName() + "-3.png", "114");
        mne.addImageExpression(imageExpression10);

        ImageExpression imageExpression11 = new ImageExpression("115");
        imageExpression11.setProximityBannerDertails("nmg-" + category.getCategoryName() + "-4.png", "115");
        mne.addImageExpression(imageExpression11);

        ImageExpression imageExpression12 = new ImageExpression("116");
        imageExpression12.setProximityBannerDertails("nmg-" + category.getCategoryName() + "-4.png", "116");
        mne.addImageExpression(imageExpression12);
    }
    
    protected void runTestCase(String externalPanResponseXml, Map<String, Object> propertiesMap, INodeExpression nodeExpression) throws AssertionError, Exception {
        // Bound to the muleContext started from getConfigResources, so this only works inside a
        // running test.
        MuleClient client = new MuleClient(muleContext);
        
        InputStream xmlToBeTransformedIS = IOUtils.getResourceAsStream(externalPanResponseXml,
                PaniXSLTestHarness.class);
        if (xmlToBeTransformedIS == null) {
             throw new IOException("InputStream null for:" + externalPanResponseXml);
        }
        final String finalPanResponse = IOUtils.toString(xmlToBeTransformedIS);
        System.out.println("Proccesing PAN response into LPA format:" + finalPanResponse);
              
        // Synchronous call; propertiesMap goes along with the payload as message properties.
        MuleMessage result = client.send(this.vmFlowToCall, finalPanResponse, propertiesMap);
        
        // The three checks require a reply, no exception payload, and a payload that isn't Mule's
        // NullPayload, which is what an empty reply carries.
        assertNotNull(result);
        assertNull(result.getExceptionPayload());
        assertFalse(result.getPayload() instanceof NullPayload);
                     
        // Checks that the payload can be converted to a DOM Document before it is re-parsed below.
        Document lpaMessageDom = result.getPayload(Document.class);
        
        assertNotNull(lpaMessageDom);
                
        // The payload is re-parsed from its string form into a new document, and all XPath checks
        // run against that document.
        String response = result.getPayloadAsString();
        XPath xpath = XPathFactory.newInstance().newXPath();
        StringReader sr = new StringReader(response);
        InputSource responseInputSource = new InputSource(sr);
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        Document doc = f.newDocumentBuilder().parse(responseInputSource);
        
        // The indented copy is only for the console and the failure message; the checks use doc,
        // not this string.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StreamResult prettyResult = new StreamResult(new StringWriter());
        DOMSource source = new DOMSource(doc);
        transformer.transform(source, prettyResult);
        
        String xmlString = prettyResult.getWriter().toString();
        System.out.println("XPATH Validating Test Case Output:\n" + xmlString);
                
        List<String> failedExpressions = new ArrayList<String>();
        List<String> xpathExpressions = nodeExpression.getListOfExpressions();
        for (String xpathExpression : xpathExpressions) {
            // The node name prefixes each suffix: "/messages" + "[count(message)=1]" gives
            // "/messages[count(message)=1]".
            String expression = nodeExpression.getNodeName() + xpathExpression;          
            
            Boolean exists = false;
            try {
                System.out.println("Checking xpath: " + expression);
                // A node-set converted to BOOLEAN is true only when it is non-empty, so a path
                // whose predicate matches no node counts as a failure.
                exists = (Boolean) xpath.evaluate(expression, doc, XPathConstants.BOOLEAN);
                if (!exists) {
                    failedExpressions.add(expression);
                }
                    
            } catch (XPathExpressionException ex) {
                // A malformed expression is recorded instead of ending the loop, so one run
                // reports every problem.
                failedExpressions.add(expression);
            }                           
        }
        
        // One fail call reports them all, for example "Out of 20 xpath expressions, 2 failed."
        // followed by the document and one failed expression per line.
        if(!failedExpressions.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Out of ");
            sb.append(xpathExpressions.size());
            sb.append(" xpath expressions, ");
            sb.append(failedExpressions.size());
            sb.append(" failed.  The following expressions has issues against the following document:");
            sb.append(xmlString);
            sb.append("\n");
            for (String exp : failedExpressions) {
                sb.append(exp);
                sb.append("\n");
            }
            
            fail(sb.toString());
        }        
    }
        
}
