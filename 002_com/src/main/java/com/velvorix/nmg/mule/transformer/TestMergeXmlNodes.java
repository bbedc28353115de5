/*
 * Parses an XML file from the classpath and copies its root element, with its whole subtree, into
 * a new DOM document under an "ilapresponse" root element. The test has no assertions, so it fails
 * only if the resource is missing or if parsing or importing throws.
 */
package com.velvorix.nmg.mule.transformer;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mule.util.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class TestMergeXmlNodes {

    public TestMergeXmlNodes() {
    }

    @BeforeClass
    public static void setUpClass() throws Exception {
    }

    @AfterClass
    public static void tearDownClass() throws Exception {
    }

    @Before
    public void setUp() {
    }

    @After
    public void tearDown() {
    }


    @Test
    public void testTransform() throws TransformerConfigurationException, TransformerException, IOException, ParserConfigurationException, SAXException {
        //Read file from the classpath for transforming.
        DocumentBuilderFactory docBuilderFact = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docBuilderFact.newDocumentBuilder();
        String xmlFile = "test/dealmaptransformedtolpa/bestwestern657toJacksOyster.xml";
        InputStream xmlIS = IOUtils.getResourceAsStream(xmlFile, TestMergeXmlNodes.class);
        // A null stream means the resource path did not resolve; throwing here names the missing
        // file instead of letting parse() fail on a null input.
        if (xmlIS == null) {
            throw new IOException("InputStream null for:" + xmlFile);
        }
        Document toBeMergedDoc = docBuilder.parse(xmlIS);
        
        Document mergedDoc = docBuilder.newDocument();
        Element mergedRoot = mergedDoc.createElement("ilapresponse");
        mergedDoc.appendChild(mergedRoot);
        
        Element bodyRootElement = toBeMergedDoc.getDocumentElement();
        // With deep set to true, importNode copies the element and all its descendants into a node
        // owned by mergedDoc. Appending the original node directly would raise a
        // WRONG_DOCUMENT_ERR DOMException, because it belongs to another document.
        Node nd = mergedDoc.importNode(bodyRootElement, true);
        mergedRoot.appendChild(nd);
    }
}
