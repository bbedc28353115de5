/*
 * Builds trees of mocked SubnodeConfiguration nodes and stubs only the attribute lookups (such as
 * "[@pattern]" and "[@scope]") and the child lookups (configurationsAt) that PropertyMask is
 * expected to make. Each test then constructs a PropertyMask from the root node. The first test
 * checks the parsed result: the action exceptions, the mask targets keyed by pattern plus scope
 * name, and the mask's own prefix and scope. The other three tests check that a bad scope, a
 * missing pattern, or more than one action_exceptions element each makes the constructor throw a
 * ConfigurationException whose message names the attribute or element involved.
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
 * 
 * Test for {@link PropertyMask}
 * 
 */
public class PropertyMaskTest {

    /**
     * FIELD_ONE and FIELD_TWO are listed under keep entries in the first test.
     */
    private static final String FIELD_ONE = "fieldOne";

    private static final String FIELD_TWO = "fieldTwo";

    /**
     * FIELD_THREE appears under no keep entry, so looking it up shows which action a field without
     * an exception receives.
     */
    private static final String FIELD_THREE = "fieldThree";

    /**
     * From/to pairs for the remap_value children of the first target's rtype remap.
     */
    private static final String FROM_VALUE_ONE = "point";

    private static final String TO_VALUE_ONE = "endusercheckin";

    private static final String FROM_VALUE_TWO = "area";

    private static final String TO_VALUE_TWO = "enduserareacheckin";

    private static final String FROM_VALUE_THREE = "place";

    private static final String TO_VALUE_THREE = "enduserplaceidcheckin";

    private static final String FROM_PROPERTY_RTYPE = "rtype";

    private static final String TO_PROPERTY_RTYPE = "a";

    private static final String FROM_PROPERTY_APP = "app";

    private static final String TO_PROPERTY_APP = "partnername";

    /**
     * Name/value pairs for the static_property children of the first target.
     */
    private static final String STATIC_PROP_VERSION = "ver";

    private static final String STATIC_PROP_VERSION_VALUE = "2.4";

    private static final String STATIC_PROP_ICONSIZES = "iconsizes";

    private static final String STATIC_PROP_ICONSIZES_VALUE = "ALL";

    private static final String NOT_REMAPPED_VALUE = "noChange";

    /**
     * Serves as both the mask's own pattern and the first target's pattern. The first target's map
     * key is therefore this prefix followed by the scope name.
     */
    private static final String PATTERN = "REQUEST_PARAMETER_";

    /**
     * This value is lowercase, while the mask itself is given Scope.INBOUND.name(). The first test
     * still expects this target to be keyed and scoped as INBOUND.
     */
    private static final String SCOPE = "inbound";

    private static final String PATTERN_2 = "GETLIST_PARAMETER_";

    /**
     * This lowercase value is expected to parse to Scope.SESSION, as asserted for the second
     * target.
     */
    private static final String SCOPE_2 = "session";

    /**
     * Matches no Scope constant, so scope parsing is expected to reject it with a
     * ConfigurationException.
     */
    private static final String BAD_SCOPE = "bad";

    /**
     * Builds a full mask. It has a DISCARD default action and one action_exceptions element that
     * keeps two fields. It also has two targets: the first with remap and static properties, the
     * second with none.
     */
    @Test
    public void testConstruction() throws Exception {

        // set up mocked configuration nodes...
        SubnodeConfiguration actionExceptionKeepFieldOne = Mockito
                .mock(SubnodeConfiguration.class);
        // Each keep entry carries only a name attribute. Commons Configuration addresses
        // attributes with the "[@...]" key form.
        Mockito.when(actionExceptionKeepFieldOne.getString("[@name]")).thenReturn(FIELD_ONE);

        SubnodeConfiguration actionExceptionKeepFieldTwo = Mockito
                .mock(SubnodeConfiguration.class);
        Mockito.when(actionExceptionKeepFieldTwo.getString("[@name]")).thenReturn(FIELD_TWO);

        // Order here is the order the mock returns the keep entries in; both are asserted
        // independently, so order does not matter to the result.
        List<SubnodeConfiguration> exceptions = new ArrayList<SubnodeConfiguration>();
        exceptions.add(actionExceptionKeepFieldOne);
        exceptions.add(actionExceptionKeepFieldTwo);

        SubnodeConfiguration exceptionsElement = Mockito.mock(SubnodeConfiguration.class);
        // The child element name for keep entries is derived from the enum and lowercased.
        // Renaming KEEP therefore changes the element name that is looked up.
        Mockito.when(exceptionsElement.configurationsAt(IPropertyMap.PropertyAction.KEEP.toString().toLowerCase()))
                .thenReturn(exceptions);

        SubnodeConfiguration remapvalue1 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapvalue1.getString("[@from]")).thenReturn(FROM_VALUE_ONE);
        Mockito.when(remapvalue1.getString("[@to]")).thenReturn(TO_VALUE_ONE);

        SubnodeConfiguration remapvalue2 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapvalue2.getString("[@from]")).thenReturn(FROM_VALUE_TWO);
        Mockito.when(remapvalue2.getString("[@to]")).thenReturn(TO_VALUE_TWO);

        SubnodeConfiguration remapvalue3 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapvalue3.getString("[@from]")).thenReturn(FROM_VALUE_THREE);
        Mockito.when(remapvalue3.getString("[@to]")).thenReturn(TO_VALUE_THREE);

        List<SubnodeConfiguration> remapValues = new ArrayList<SubnodeConfiguration>();
        remapValues.add(remapvalue1);
        remapValues.add(remapvalue2);
        remapValues.add(remapvalue3);

        SubnodeConfiguration remapProperty1 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapProperty1.getString("[@from]")).thenReturn(FROM_PROPERTY_RTYPE);
        Mockito.when(remapProperty1.getString("[@to]")).thenReturn(TO_PROPERTY_RTYPE);
        // Only rtype has remap_value children.
        Mockito.when(remapProperty1.configurationsAt("remap_value")).thenReturn(remapValues);

        SubnodeConfiguration remapProperty2 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(remapProperty2.getString("[@from]")).thenReturn(FROM_PROPERTY_APP);
        Mockito.when(remapProperty2.getString("[@to]")).thenReturn(TO_PROPERTY_APP);
        // The app remap gets an empty child list, which checks that a remap with no value pairs is
        // accepted inside a target.
        Mockito.when(remapProperty2.configurationsAt("remap_value")).thenReturn(
                new ArrayList<SubnodeConfiguration>());

        List<SubnodeConfiguration> remapProperties = new ArrayList<SubnodeConfiguration>();
        remapProperties.add(remapProperty1);
        remapProperties.add(remapProperty2);

        SubnodeConfiguration staticProperty1 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(staticProperty1.getString("[@name]")).thenReturn(STATIC_PROP_VERSION);
        Mockito.when(staticProperty1.getString("[@value]")).thenReturn(STATIC_PROP_VERSION_VALUE);

        SubnodeConfiguration staticProperty2 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(staticProperty2.getString("[@name]")).thenReturn(STATIC_PROP_ICONSIZES);
        Mockito.when(staticProperty2.getString("[@value]")).thenReturn(STATIC_PROP_ICONSIZES_VALUE);

        List<SubnodeConfiguration> staticProperties = new ArrayList<SubnodeConfiguration>();
        staticProperties.add(staticProperty1);
        staticProperties.add(staticProperty2);

        // The first target stubs both remap_property and static_property children. The second
        // target stubs neither.
        SubnodeConfiguration propertyMaskTarget1 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(propertyMaskTarget1.configurationsAt("remap_property")).thenReturn(
                remapProperties);
        Mockito.when(propertyMaskTarget1.configurationsAt("static_property")).thenReturn(
                staticProperties);
        Mockito.when(propertyMaskTarget1.getString("[@pattern]")).thenReturn(PATTERN);
        Mockito.when(propertyMaskTarget1.getString("[@scope]")).thenReturn(SCOPE);

        // This node has no configurationsAt stubs. A List-returning method on a Mockito mock
        // answers with an empty list by default, which is why the second target's remap and static
        // properties are asserted empty below.
        SubnodeConfiguration propertyMaskTarget2 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(propertyMaskTarget2.getString("[@pattern]")).thenReturn(
                PATTERN_2);
        Mockito.when(propertyMaskTarget2.getString("[@scope]")).thenReturn(SCOPE_2);

        SubnodeConfiguration propertyMask = Mockito.mock(SubnodeConfiguration.class);
        List<SubnodeConfiguration> propertyMaskTargets = new ArrayList<SubnodeConfiguration>();
        List<SubnodeConfiguration> actionExceptions = new ArrayList<SubnodeConfiguration>();

        propertyMaskTargets.add(propertyMaskTarget1);
        propertyMaskTargets.add(propertyMaskTarget2);
        // Exactly one action_exceptions element is supplied; the last test shows that two are
        // rejected.
        actionExceptions.add(exceptionsElement);

        Mockito.when(propertyMask.configurationsAt("property_mask_target")).thenReturn(
                propertyMaskTargets);
        Mockito.when(propertyMask.configurationsAt("action_exceptions")).thenReturn(actionExceptions);
        // The default action is the lowercased enum text, written the same way as the keep element
        // name.
        Mockito.when(propertyMask.getString("[@action]")).thenReturn(
                IPropertyMap.PropertyAction.DISCARD.toString().toLowerCase());
        Mockito.when(propertyMask.getString("[@pattern]")).thenReturn(PATTERN);
        // The mask's own scope is given in upper case, while both targets use lowercase scope
        // values.
        Mockito.when(propertyMask.getString("[@scope]")).thenReturn(
                Scope.INBOUND.name());

        // create a new property mask object
        PropertyMask pm = new PropertyMask(propertyMask);

        // test action exceptions...
        Assert.assertNotNull(pm.getActionExceptions());
        // Listed fields resolve to the KEEP action taken from the element name they were found
        // under.
        Assert.assertEquals(IPropertyMap.PropertyAction.KEEP,
                pm.getActionExceptions().getActionExceptionByName(FIELD_ONE));
        Assert.assertEquals(IPropertyMap.PropertyAction.KEEP,
                pm.getActionExceptions().getActionExceptionByName(FIELD_TWO));
        // fieldThree matches no keep entry, so the lookup is expected to fall back to the mask's
        // DISCARD default rather than return null.
        Assert.assertEquals(IPropertyMap.PropertyAction.DISCARD,
                pm.getActionExceptions().getActionExceptionByName(FIELD_THREE));

        // test mask targets
        Assert.assertNotNull(pm.getMaskTargets());
        // Two targets with distinct pattern and scope pairs are expected to give two map entries.
        Assert.assertEquals(2, pm.getMaskTargets().size());
        // Keys join the pattern with the scope constant's name. For example, "REQUEST_PARAMETER_"
        // + "INBOUND" gives "REQUEST_PARAMETER_INBOUND", even though this target's scope attribute
        // was "inbound".
        Assert.assertNotNull(pm.getMaskTargets().get(PATTERN + Scope.INBOUND.name()));
        Assert.assertNotNull(pm.getMaskTargets().get(PATTERN_2 + Scope.SESSION.name()));

        // validate second mask target
        Assert.assertTrue(pm.getMaskTargets().get(PATTERN_2 + Scope.SESSION.name()).getRemapProperties().isEmpty());
        // The static property list of a target with no static_property children is expected to be
        // empty, not null.
        Assert.assertTrue(pm.getMaskTargets().get(PATTERN_2 + Scope.SESSION.name()).getStaticProperties().isEmpty());
        // A target carries its own scope and prefix, separate from the mask-level values asserted
        // at the end.
        Assert.assertEquals(Scope.SESSION, pm.getMaskTargets().get(PATTERN_2 + Scope.SESSION.name()).getScope());
        Assert.assertEquals(PATTERN_2, pm.getMaskTargets().get(PATTERN_2 + Scope.SESSION.name()).getMaskPrefix());

        // test pattern and scope
        Assert.assertEquals(PATTERN, pm.getMaskPrefix());
        // The mask-level pattern and scope are read from the root node's own attributes, not from
        // any target.
        Assert.assertEquals(Scope.INBOUND, pm.getScope());
    }

    /**
     * This tests exception thrown when an invalid value is used for the scope attribute
     * 
     */
    @Test
    public void testConstructionWithBadScopeInConfigThrowsException() throws Exception {

        // set up mocked configuration nodes...

        SubnodeConfiguration propertyMaskTarget1 = Mockito.mock(SubnodeConfiguration.class);
        // The target itself is valid, with a known pattern and the "session" scope.
        Mockito.when(propertyMaskTarget1.getString("[@pattern]")).thenReturn(
                PATTERN_2);
        Mockito.when(propertyMaskTarget1.getString("[@scope]")).thenReturn(SCOPE_2);

        SubnodeConfiguration propertyMask = Mockito.mock(SubnodeConfiguration.class);
        List<SubnodeConfiguration> propertyMaskTargets = new ArrayList<SubnodeConfiguration>();
        List<SubnodeConfiguration> actionExceptions = new ArrayList<SubnodeConfiguration>();

        propertyMaskTargets.add(propertyMaskTarget1);

        Mockito.when(propertyMask.configurationsAt("property_mask_target")).thenReturn(
                propertyMaskTargets);
        Mockito.when(propertyMask.configurationsAt("action_exceptions")).thenReturn(actionExceptions);
        // The action is passed without lowercasing here, and the test expects the scope error
        // rather than one about the action.
        Mockito.when(propertyMask.getString("[@action]")).thenReturn(
                IPropertyMap.PropertyAction.DISCARD.toString());
        Mockito.when(propertyMask.getString("[@pattern]")).thenReturn(PATTERN);
        // Only the mask-level scope is invalid, so the expected message points at the scope
        // attribute.
        Mockito.when(propertyMask.getString("[@scope]")).thenReturn(BAD_SCOPE);

        // Three outcomes are told apart: no exception fails the test, a ConfigurationException has
        // its message checked, and any other exception fails the test with its class name.
        try {
            // create a new property mask object
            new PropertyMask(propertyMask);

            // control should not reach here
            Assert.fail("Expected ConfigurationException but did not receive one");
        } catch (ConfigurationException ce) {
            // test the message
            Assert.assertTrue(ce.getMessage().contains("Invalid attribute [scope] under element"));
        } catch (Exception ex) {
            // Another exception type, such as one from an enum lookup, would fail here and name
            // that type.
            Assert.fail("Expected ConfigurationException but received " + ex.getClass().getSimpleName());
        }
    }

    /**
     * This tests exception thrown when the pattern attribute is missing
     * 
     */
    @Test
    public void testConstructionWithNoPatternInConfigThrowsException() throws Exception {

        // set up mocked configuration nodes...

        SubnodeConfiguration propertyMaskTarget1 = Mockito.mock(SubnodeConfiguration.class);
        // A valid target, so the missing mask-level pattern is the only gap in this configuration.
        Mockito.when(propertyMaskTarget1.getString("[@pattern]")).thenReturn(
                PATTERN_2);
        Mockito.when(propertyMaskTarget1.getString("[@scope]")).thenReturn(SCOPE_2);

        SubnodeConfiguration propertyMask = Mockito.mock(SubnodeConfiguration.class);
        List<SubnodeConfiguration> propertyMaskTargets = new ArrayList<SubnodeConfiguration>();
        List<SubnodeConfiguration> actionExceptions = new ArrayList<SubnodeConfiguration>();

        propertyMaskTargets.add(propertyMaskTarget1);

        Mockito.when(propertyMask.configurationsAt("property_mask_target")).thenReturn(
                propertyMaskTargets);
        Mockito.when(propertyMask.configurationsAt("action_exceptions")).thenReturn(actionExceptions);
        Mockito.when(propertyMask.getString("[@action]")).thenReturn(
                IPropertyMap.PropertyAction.DISCARD.toString());
        // getString returning null is how an absent attribute appears from Commons Configuration.
        // The scope here is valid and lowercase, so only the pattern check can fail.
        Mockito.when(propertyMask.getString("[@pattern]")).thenReturn(null);
        Mockito.when(propertyMask.getString("[@scope]")).thenReturn(SCOPE);
        // Same three-way outcome check as the bad-scope test, this time expecting the
        // missing-pattern message.
        try {
            // create a new property mask object
            new PropertyMask(propertyMask);

            // control should not reach here
            Assert.fail("Expected ConfigurationException but did not receive one");
        } catch (ConfigurationException ce) {
            // test the message
            Assert.assertTrue(ce.getMessage().contains("Missing required attribute [pattern] under element"));
        } catch (Exception ex) {
            // Reached if the null pattern led to some other exception type before the attribute
            // check reported it.
            Assert.fail("Expected ConfigurationException but received " + ex.getClass().getSimpleName());
        }
    }

    /**
     * This tests exception thrown when too many action_exception elements are in the configuration xml
     * 
     */
    @Test
    public void testConstructionWithTooManyActionExceptionElementsThrowsException() throws Exception {

        // set up mocked configuration nodes...
        SubnodeConfiguration actionExceptionKeepFieldOne = Mockito
                .mock(SubnodeConfiguration.class);
        // These keep entries are built as in the first test, but they are not what the expected
        // failure depends on.
        Mockito.when(actionExceptionKeepFieldOne.getString("[@name]")).thenReturn(FIELD_ONE);

        SubnodeConfiguration actionExceptionKeepFieldTwo = Mockito
                .mock(SubnodeConfiguration.class);
        Mockito.when(actionExceptionKeepFieldTwo.getString("[@name]")).thenReturn(FIELD_TWO);

        List<SubnodeConfiguration> exceptions = new ArrayList<SubnodeConfiguration>();
        exceptions.add(actionExceptionKeepFieldOne);
        exceptions.add(actionExceptionKeepFieldTwo);

        SubnodeConfiguration exceptionsElement = Mockito.mock(SubnodeConfiguration.class);
        // The same node is added twice below, giving two action_exceptions elements with identical
        // content.
        Mockito.when(exceptionsElement.configurationsAt(IPropertyMap.PropertyAction.KEEP.toString()))
                .thenReturn(exceptions);
        List<SubnodeConfiguration> actionExceptionsElements = new ArrayList<SubnodeConfiguration>();
        actionExceptionsElements.add(exceptionsElement);
        // It is the element count, not the contents, that the test expects to be rejected;
        // duplicates are enough to exceed the limit of one.
        actionExceptionsElements.add(exceptionsElement);

        SubnodeConfiguration propertyMaskTarget1 = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(propertyMaskTarget1.getString("[@pattern]")).thenReturn(
                PATTERN_2);
        Mockito.when(propertyMaskTarget1.getString("[@scope]")).thenReturn(SCOPE_2);

        SubnodeConfiguration propertyMask = Mockito.mock(SubnodeConfiguration.class);
        List<SubnodeConfiguration> propertyMaskTargets = new ArrayList<SubnodeConfiguration>();

        propertyMaskTargets.add(propertyMaskTarget1);

        Mockito.when(propertyMask.configurationsAt("property_mask_target")).thenReturn(
                propertyMaskTargets);
        // Two action_exceptions elements are returned for the root, while one target and valid
        // pattern and scope values are supplied.
        Mockito.when(propertyMask.configurationsAt("action_exceptions")).thenReturn(
                actionExceptionsElements);
        Mockito.when(propertyMask.getString("[@action]")).thenReturn(
                IPropertyMap.PropertyAction.DISCARD.toString());
        Mockito.when(propertyMask.getString("[@pattern]")).thenReturn(PATTERN);
        Mockito.when(propertyMask.getString("[@scope]")).thenReturn(SCOPE);

        // Same three-way outcome check, expecting the message about too many action_exceptions
        // elements.
        try {
            // create a new property mask object
            new PropertyMask(propertyMask);

            // control should not reach here
            Assert.fail("Expected ConfigurationException but did not receive one");
        } catch (ConfigurationException ce) {
            // test the message
            Assert.assertTrue(ce.getMessage().contains(
                    "Too many elements defined for [action_exceptions] under element"));
        } catch (Exception ex) {
            // Any exception other than ConfigurationException fails the test and is reported by
            // its simple class name.
            Assert.fail("Expected ConfigurationException but received " + ex.getClass().getSimpleName());
        }
    }

}
