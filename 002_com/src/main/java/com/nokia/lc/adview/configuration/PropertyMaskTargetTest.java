/*
 * Unit tests for PropertyMaskTarget constructed from a mocked configuration element. The element
 * mock answers the "[@pattern]" and "[@scope]" attributes and returns lists of child mocks for
 * "remap_property" and "static_property". Each remap_property carries from/to attributes and its
 * own "remap_value" children, and each static_property carries a name and a value. The tests check
 * the parsed prefix, the scope, the remap map keyed by source field name and the static property
 * list. They also check that empty child lists yield empty collections, and that a null pattern or
 * scope makes the constructor throw ConfigurationException with a message naming the attribute.
 */
package com.nokia.lc.adview.configuration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.SubnodeConfiguration;
import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

public class PropertyMaskTargetTest {

    /**
     * from/to pairs for the three remap_value children attached to the rtype remap property.
     */
    private static final String FROM_VALUE_ONE = "point";
    private static final String TO_VALUE_ONE = "endusercheckin";

    private static final String FROM_VALUE_TWO = "area";
    private static final String TO_VALUE_TWO = "enduserareacheckin";

    private static final String FROM_VALUE_THREE = "place";
    private static final String TO_VALUE_THREE = "enduserplaceidcheckin";

    /**
     * from/to names for the two remap_property elements; getRemapProperties is expected to be
     * keyed by the from name.
     */
    private static final String FROM_PROPERTY_RTYPE = "rtype";
    private static final String TO_PROPERTY_RTYPE = "a";

    private static final String FROM_PROPERTY_APP = "app";
    private static final String TO_PROPERTY_APP = "partnername";

    /**
     * name/value pairs for the two static_property elements.
     */
    private static final String STATIC_PROP_VERSION = "ver";
    private static final String STATIC_PROP_VERSION_VALUE = "2.4";

    private static final String STATIC_PROP_ICONSIZES = "iconsizes";
    private static final String STATIC_PROP_ICONSIZES_VALUE = "ALL";

    private static final String NOT_REMAPPED_VALUE = "noChange";

    private static final String PATTERN = "REQUEST_PARAMETER_";
    /**
     * The lowercase attribute text "inbound" must yield Scope.INBOUND.
     */
    private static final String SCOPE = "inbound";
    private static final String BAD_SCOPE = "bad";

    @Test
    public void testConstructionWithGoodValuesInStaticAndRemapProperties() throws Exception {

        // Mock the remap_value elements
        SubnodeConfiguration remapvalue1 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapvalue1.getString("[@from]")).thenReturn(FROM_VALUE_ONE);
        Mockito.when(remapvalue1.getString("[@to]")).thenReturn(TO_VALUE_ONE);

        SubnodeConfiguration remapvalue2 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapvalue2.getString("[@from]")).thenReturn(FROM_VALUE_TWO);
        Mockito.when(remapvalue2.getString("[@to]")).thenReturn(TO_VALUE_TWO);

        SubnodeConfiguration remapvalue3 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapvalue3.getString("[@from]")).thenReturn(FROM_VALUE_THREE);
        Mockito.when(remapvalue3.getString("[@to]")).thenReturn(TO_VALUE_THREE);

        // Mock the remap_property element with remap_values (List<SubnodeConfiguration>)
        List<SubnodeConfiguration> remapValues = new ArrayList<SubnodeConfiguration>();
        remapValues.add(remapvalue1);
        remapValues.add(remapvalue2);
        remapValues.add(remapvalue3);

        SubnodeConfiguration remapProperty1 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapProperty1.getString("[@from]")).thenReturn(FROM_PROPERTY_RTYPE);
        Mockito.when(remapProperty1.getString("[@to]")).thenReturn(TO_PROPERTY_RTYPE);
        // rtype gets three value remaps, while app gets an empty list, so a remap_property with no
        // remap_value children must still be accepted.
        Mockito.when(remapProperty1.configurationsAt("remap_value")).thenReturn(remapValues);

        SubnodeConfiguration remapProperty2 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapProperty2.getString("[@from]")).thenReturn(FROM_PROPERTY_APP);
        Mockito.when(remapProperty2.getString("[@to]")).thenReturn(TO_PROPERTY_APP);
        Mockito.when(remapProperty2.configurationsAt("remap_value")).thenReturn(new ArrayList<SubnodeConfiguration>());

        List<SubnodeConfiguration> remapProperties = new ArrayList<SubnodeConfiguration>();
        remapProperties.add(remapProperty1);
        remapProperties.add(remapProperty2);

        // Mock the static_property element
        SubnodeConfiguration staticProperty1 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(staticProperty1.getString("[@name]")).thenReturn(STATIC_PROP_VERSION);
        Mockito.when(staticProperty1.getString("[@value]")).thenReturn(STATIC_PROP_VERSION_VALUE);

        SubnodeConfiguration staticProperty2 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(staticProperty2.getString("[@name]")).thenReturn(STATIC_PROP_ICONSIZES);
        Mockito.when(staticProperty2.getString("[@value]")).thenReturn(STATIC_PROP_ICONSIZES_VALUE);

        List<SubnodeConfiguration> staticProperties = new ArrayList<SubnodeConfiguration>();
        staticProperties.add(staticProperty1);
        staticProperties.add(staticProperty2);

        // Mock the property mask target element
        SubnodeConfiguration propertyMaskTarget = Mockito.mock(SubnodeConfiguration.class);
        // The constructor looks children up by these element names; any other key on this mock
        // returns an empty list.
        Mockito.when(propertyMaskTarget.configurationsAt("remap_property")).thenReturn(remapProperties);
        Mockito.when(propertyMaskTarget.configurationsAt("static_property")).thenReturn(staticProperties);
        Mockito.when(propertyMaskTarget.getString("[@pattern]")).thenReturn(PATTERN);
        Mockito.when(propertyMaskTarget.getString("[@scope]")).thenReturn(SCOPE);

        // PropertyMaskTarget object under test
        PropertyMaskTarget pmt = new PropertyMaskTarget(propertyMaskTarget);

        // Verifies that pattern was set properly
        Assert.assertEquals(PATTERN, pmt.getMaskPrefix());

        // Verifies that scope was set properly
        Assert.assertEquals(Scope.INBOUND, pmt.getScope());

        // Verify we got 2 remap properties back
        Assert.assertEquals(2, pmt.getRemapProperties().size());

        // these are key field names
        Assert.assertNotNull(pmt.getRemapProperties().get(FROM_PROPERTY_RTYPE));
        Assert.assertNotNull(pmt.getRemapProperties().get(FROM_PROPERTY_APP));

        // Verify we got 2 static properties back
        Assert.assertEquals(2, pmt.getStaticProperties().size());

        // verify these are the static properties
        final String expectedStatics = STATIC_PROP_ICONSIZES + "_" + STATIC_PROP_VERSION;
        Assert.assertTrue(expectedStatics.contains(pmt.getStaticProperties().get(0).getName()));
        Assert.assertTrue(expectedStatics.contains(pmt.getStaticProperties().get(1).getName()));
    }

    @Test
    public void testConstructionWithGoodValuesNoVerboseProperties() throws Exception {

        // Mock the property mask target element
        SubnodeConfiguration propertyMaskTarget = Mockito.mock(SubnodeConfiguration.class);
        // Empty child lists model an element with no remap or static children, so only pattern and
        // scope are required to build the object.
        Mockito.when(propertyMaskTarget.configurationsAt("remap_property")).thenReturn(new ArrayList<SubnodeConfiguration>());
        Mockito.when(propertyMaskTarget.configurationsAt("static_property")).thenReturn(new ArrayList<SubnodeConfiguration>());
        Mockito.when(propertyMaskTarget.getString("[@pattern]")).thenReturn(PATTERN);
        Mockito.when(propertyMaskTarget.getString("[@scope]")).thenReturn(SCOPE);

        // PropertyMaskTarget object under test
        PropertyMaskTarget pmt = new PropertyMaskTarget(propertyMaskTarget);

        // Verifies that pattern was set properly
        Assert.assertEquals(PATTERN, pmt.getMaskPrefix());

        // Verifies that scope was set properly
        Assert.assertEquals(Scope.INBOUND, pmt.getScope());

        // Verifies that no remap properties created
        Assert.assertTrue(pmt.getRemapProperties().isEmpty());

        // Verifies that no static properties created
        Assert.assertTrue(pmt.getStaticProperties().isEmpty());
    }

    @Test
    public void testConstructionMissingPatternAttribute() throws Exception {

        // Mock the property mask target element
        SubnodeConfiguration propertyMaskTarget = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(propertyMaskTarget.configurationsAt("remap_property")).thenReturn(new ArrayList<SubnodeConfiguration>());
        Mockito.when(propertyMaskTarget.configurationsAt("static_property")).thenReturn(new ArrayList<SubnodeConfiguration>());
        // A null return models an absent pattern attribute.
        Mockito.when(propertyMaskTarget.getString("[@pattern]")).thenReturn(null);
        Mockito.when(propertyMaskTarget.getString("[@scope]")).thenReturn(SCOPE);

        // PropertyMaskTarget object under test
        try {
            new PropertyMaskTarget(propertyMaskTarget);

            // we shouldn't be here
            Assert.fail("ConfigurationException should have been thrown but wasn't.");

        } catch (ConfigurationException ce) {
            // Only the leading part of the message is checked, so whatever follows "under element"
            // may vary.
            Assert.assertTrue(ce.getMessage().contains("Missing required attribute [pattern] under element"));
        }
    }

    @Test
    public void testConstructionMissingScopeAttribute() throws Exception {

        // Mock the property mask target element
        SubnodeConfiguration propertyMaskTarget = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(propertyMaskTarget.configurationsAt("remap_property")).thenReturn(new ArrayList<SubnodeConfiguration>());
        Mockito.when(propertyMaskTarget.configurationsAt("static_property")).thenReturn(new ArrayList<SubnodeConfiguration>());
        Mockito.when(propertyMaskTarget.getString("[@pattern]")).thenReturn(PATTERN);
        // Pattern is valid here, so the exception can come only from the missing scope attribute.
        Mockito.when(propertyMaskTarget.getString("[@scope]")).thenReturn(null);

        // PropertyMaskTarget object under test
        try {
            new PropertyMaskTarget(propertyMaskTarget);

            // we shouldn't be here
            Assert.fail("ConfigurationException should have been thrown but wasn't.");

        } catch (ConfigurationException ce) {
            // As above, the message must name [scope], which tells apart which attribute check
            // fired.
            Assert.assertTrue(ce.getMessage().contains("Missing required attribute [scope] under element"));
        }
    }
}
