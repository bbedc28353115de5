/*
 * Applies the DealMapDealToLpaMessage stylesheet from the classpath to a deal map XML file, with
 * the stylesheet parameter campaignId set to 657. It collects the serialized result in a
 * StringWriter and prints it. There are no assertions, so the test fails only when the input file
 * is missing or when compiling or running the stylesheet throws.
 */
package com.velvorix.nmg.mule.transformer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mule.util.IOUtils;

public class TestXSLTDealMapDealToLPAMessage {

    public TestXSLTDealMapDealToLPAMessage() {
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
    public void testTransform() throws TransformerConfigurationException, TransformerException, IOException {
        //Read file from the classpath for transforming.
        String xmlToBeTransformedFile = "test/dealmap/dealmap-deal-jack-oyster-albany-ny.xml";
        InputStream xmlToBeTransformedIS = IOUtils.getResourceAsStream(xmlToBeTransformedFile, TestXSLTDealMapDealToLPAMessage.class);
        if (xmlToBeTransformedIS == null) {
            throw new IOException("InputStream null for:" + xmlToBeTransformedFile);
        }
        // The stream is not read here; the transformer parses it during transform().
        StreamSource xmlToBeTransformedSource = new StreamSource(xmlToBeTransformedIS);

        //Read the XSL transformer file from classpath.
        String xsltForTransform = "xsl/DealMapDealToLpaMessage.xsl";
        InputStream transformerIS = IOUtils.getResourceAsStream(xsltForTransform, TestXSLTDealMapDealToLPAMessage.class);
        StreamSource transformerSource = new StreamSource(transformerIS);

        TransformerFactory transFact = TransformerFactory.newInstance();
        // The stylesheet is compiled at this point, so XSL syntax errors come out as
        // TransformerConfigurationException before any input is read.
        Transformer trans = transFact.newTransformer(transformerSource);

        StringWriter writer = new StringWriter();
        // StreamResult serializes the output tree into the in-memory writer, which is printed
        // below.
        Result output = new StreamResult(writer);
        // Binds an Integer to the stylesheet's top-level parameter named campaignId. It is set
        // before transform() so that this run can see it.
        trans.setParameter("campaignId", 657);
        trans.transform(xmlToBeTransformedSource, output);

        System.out.println("Result: " + "\n" + writer);
        writer.close();
    }
}
