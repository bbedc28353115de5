package com.velvorix.nmg.postalcode;

public class XMLFormatPostalCodeConversionTest extends PostalCodeConversionTest {

    /**
     * Runs the inherited postal code conversion tests against the XML-format Mule configuration.
     */
    @Override
    protected String getConfigResources() {
        return "test/test-postalcode-conversion-mule-xml.xml";
    }

}
