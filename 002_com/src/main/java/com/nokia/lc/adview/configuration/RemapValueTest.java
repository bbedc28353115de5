package com.nokia.lc.adview.configuration;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.SubnodeConfiguration;
import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

/**
 * This class contains test cases for {@link RemapValue}
 * 
 * 
 */
public class RemapValueTest {

    private static final String FROM_VALUE = "fromValue";

    private static final String TO_VALUE = "toValue";

    /**
     * A remap value keeps its from and to attributes exactly as read from the configuration node.
     */
    @Test
    public void testConstructionWithGoodValues() throws Exception {

        // set up mocked configuration node
        SubnodeConfiguration remapvalue = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapvalue.getString("[@from]")).thenReturn(FROM_VALUE);
        Mockito.when(remapvalue.getString("[@to]")).thenReturn(TO_VALUE);

        // construct a remap value based on the xml configuration
        RemapValue rv = new RemapValue(remapvalue);

        // now check the properties of the object
        Assert.assertEquals(FROM_VALUE, rv.getFrom());
        Assert.assertEquals(TO_VALUE, rv.getTo());
    }

    /**
     * Tests the behavior of the class when the to value is not present.
     * 
     */
    @Test
    public void testConstructionWithBadValuesTo() throws Exception {

        // A missing to attribute comes back as null from getString. Construction must fail with a
        // ConfigurationException that names [to].
        SubnodeConfiguration remapvalue = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapvalue.getString("[@from]")).thenReturn(FROM_VALUE);
        Mockito.when(remapvalue.getString("[@to]")).thenReturn(null);

        try {
            new RemapValue(remapvalue);

            // control should not reach here. fail the test...
            Assert.fail("ConfigurationException should have been thrown but wasn't.");
        } catch (ConfigurationException ce) {
            // test the message
            Assert.assertTrue(ce.getMessage().contains("Missing required attribute [to] under element"));
        } catch (Exception ex) {
            Assert.fail("Expected ConfigurationException but received " + ex.getClass().getSimpleName());
        }
    }

    /**
     * Tests the behavior of the class when the from value is not present.
     * 
     */
    @Test
    public void testConstructionWithBadValuesFrom() throws Exception {
        // Mirrors the missing-to test. The to attribute is valid, so the failure must come from
        // the from check and name [from].
        SubnodeConfiguration remapvalue = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapvalue.getString("[@from]")).thenReturn(null);
        Mockito.when(remapvalue.getString("[@to]")).thenReturn(TO_VALUE);

        try {
            new RemapValue(remapvalue);

            // control should not reach here. fail the test...
            Assert.fail("ConfigurationException should have been thrown but wasn't.");
        } catch (ConfigurationException ce) {
            // test the message
            Assert.assertTrue(ce.getMessage().contains("Missing required attribute [from] under element"));
        } catch (Exception ex) {
            Assert.fail("Expected ConfigurationException but received " + ex.getClass().getSimpleName());
        }
    }
}
