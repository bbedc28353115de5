/*
 * Runs the inherited postal code conversion tests against the JSON-format Mule configuration.
 */
package com.velvorix.nmg.postalcode;

public class JSONFormatPostalCodeConversionTest extends PostalCodeConversionTest {

    @Override
    protected String getConfigResources() {
        return "test/test-postalcode-conversion-mule-json.xml";
    }

}
