/*
 * Tests RemapProperty construction from a mocked remap_property node. Its from and to attributes
 * become the prior and remapped property names, and each remap_value child becomes a value mapping
 * applied by getRemappedValue. A value with no mapping is expected to come back unchanged,
 * including when there are no children. A missing from or to attribute must raise a
 * ConfigurationException that names that attribute.
 */
package com.nokia.lc.adview.configuration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.SubnodeConfiguration;
import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

/**
 * This class contains test cases for {@link RemapProperty}
 * 
 * 
 */
public class RemapPropertyTest {

    /**
     * From/to pairs for the two remap_value children in the first test.
     */
    private static final String FROM_VALUE_ONE = "fromValueOne";

    private static final String TO_VALUE_ONE = "toValueOne";

    private static final String FROM_VALUE_TWO = "fromValueTwo";

    private static final String TO_VALUE_TWO = "toValueTwo";

    /**
     * The property-level rename pair, read from the parent node's own from and to attributes.
     */
    private static final String FROM_PROPERTY = "fromProperty";

    private static final String TO_PROPERTY = "toProperty";

    /**
     * Matches no from value, so getRemappedValue is expected to return it as is.
     */
    private static final String NOT_REMAPPED_VALUE = "noChange";

    /**
     * Two value mappings under one property rename from fromProperty to toProperty.
     */
    @Test
    public void testConstructionWithGoodValues() throws Exception {

        // set up mocked configuration nodes
        SubnodeConfiguration remapvalue1 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapvalue1.getString("[@from]")).thenReturn(FROM_VALUE_ONE);
        Mockito.when(remapvalue1.getString("[@to]")).thenReturn(TO_VALUE_ONE);

        SubnodeConfiguration remapvalue2 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapvalue2.getString("[@from]")).thenReturn(FROM_VALUE_TWO);
        Mockito.when(remapvalue2.getString("[@to]")).thenReturn(TO_VALUE_TWO);

        List<SubnodeConfiguration> remapValues = new ArrayList<SubnodeConfiguration>();
        remapValues.add(remapvalue1);
        remapValues.add(remapvalue2);

        SubnodeConfiguration remapProperty = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapProperty.getString("[@from]")).thenReturn(FROM_PROPERTY);
        Mockito.when(remapProperty.getString("[@to]")).thenReturn(TO_PROPERTY);
        // Each child supplies one pair through the same "[@from]" and "[@to]" keys that the parent
        // uses for the property names.
        Mockito.when(remapProperty.configurationsAt("remap_value")).thenReturn(remapValues);

        // create the remap property object
        RemapProperty rp = new RemapProperty(remapProperty);

        // now check the properties of the object
        Assert.assertEquals(FROM_PROPERTY, rp.getPriorName());
        // The names come from the parent node only, not from its remap_value children.
        Assert.assertEquals(TO_PROPERTY, rp.getRemappedName());

        // test the remappings...
        Assert.assertEquals(TO_VALUE_ONE, rp.getRemappedValue(FROM_VALUE_ONE));
        Assert.assertEquals(TO_VALUE_TWO, rp.getRemappedValue(FROM_VALUE_TWO));
        // Input with no mapping falls through: "noChange" comes back unchanged rather than as
        // null.
        Assert.assertEquals(NOT_REMAPPED_VALUE, rp.getRemappedValue(NOT_REMAPPED_VALUE));
    }

    /**
     * Tests the behavior of the class when the from value is not present.
     * 
     */
    @Test
    public void testConstructionWithBadValuesFrom() throws Exception {
        SubnodeConfiguration remapProperty = Mockito.mock(SubnodeConfiguration.class);
        // getString returning null is how a missing attribute appears. The to attribute and an
        // empty child list are valid, so only the from check can fail.
        Mockito.when(remapProperty.getString("[@from]")).thenReturn(null);
        Mockito.when(remapProperty.getString("[@to]")).thenReturn(TO_PROPERTY);
        Mockito.when(remapProperty.configurationsAt("remap_value")).thenReturn(
                new ArrayList<SubnodeConfiguration>());

        // No exception fails the test, a ConfigurationException has its message checked, and any
        // other type fails the test with its class name.
        try {
            new RemapProperty(remapProperty);

            // control should not reach here. fail the test...
            Assert.fail("ConfigurationException should have been thrown but wasn't.");
        } catch (ConfigurationException ce) {
            // test the message
            Assert.assertTrue(ce.getMessage().contains("Missing required attribute [from] under element"));
        } catch (Exception ex) {
            Assert.fail("Expected ConfigurationException but received " + ex.getClass().getSimpleName());
        }
    }

    /**
     * Tests the behavior of the class when the to value is not present.
     * 
     */
    @Test
    public void testConstructionWithBadValuesTo() throws Exception {

        SubnodeConfiguration remapProperty = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapProperty.getString("[@from]")).thenReturn(FROM_PROPERTY);
        // Here from is present and to is missing, checking each required attribute on its own.
        Mockito.when(remapProperty.getString("[@to]")).thenReturn(null);
        Mockito.when(remapProperty.configurationsAt("remap_value")).thenReturn(
                new ArrayList<SubnodeConfiguration>());

        try {
            new RemapProperty(remapProperty);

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
     * Tests the behavior of the class when no remap values are added.
     * 
     */
    @Test
    public void testConstructionWithNoRemapValues() throws Exception {
        // An empty remap_value list is valid; construction must succeed and still record the
        // rename.
        SubnodeConfiguration remapProperty = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapProperty.getString("[@from]")).thenReturn(FROM_PROPERTY);
        Mockito.when(remapProperty.getString("[@to]")).thenReturn(TO_PROPERTY);
        Mockito.when(remapProperty.configurationsAt("remap_value")).thenReturn(
                new ArrayList<SubnodeConfiguration>());

        // create the remap property object
        RemapProperty rp = new RemapProperty(remapProperty);

        // now check the properties of the object
        Assert.assertEquals(FROM_PROPERTY, rp.getPriorName());
        // The rename applies even when no values are mapped.
        Assert.assertEquals(TO_PROPERTY, rp.getRemappedName());

        // test the remappings...
        Assert.assertEquals(NOT_REMAPPED_VALUE, rp.getRemappedValue(NOT_REMAPPED_VALUE));
    }
}
