/*
 * Unit tests checking that ActionExceptions, built from a configuration element and a default
 * PropertyAction, maps each listed field name to the opposite action and any other name to the
 * default. Each test mocks child elements whose "[@name]" attribute gives a field name. It returns
 * them from configurationsAt under the lowercased action name ("keep" or "discard"), then queries
 * getActionExceptionByName for the two listed fields and one unlisted field.
 */
package com.nokia.lc.adview.configuration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.SubnodeConfiguration;
import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

import com.nokia.lc.adview.configuration.IPropertyMap.PropertyAction;

public class ActionExceptionsTest {

    /**
     * FIELD_ONE and FIELD_TWO are registered as exceptions in each test, while FIELD_THREE never
     * is, so it exercises the fallback to the constructor's default action.
     */
    private String FIELD_ONE = "fieldOne";
    private String FIELD_TWO = "fieldTwo";
    private String FIELD_THREE = "fieldThree";

    @Test
    public void testActionExceptionsConstructionUnamppedFieldsDefaultsAsDiscard() throws Exception {

        // Mock the action exceptions
        SubnodeConfiguration actionExceptionKeepFieldOne = Mockito.mock(SubnodeConfiguration.class);
        // The constructor is expected to read each exception's field name from the "[@name]"
        // attribute; other keys on this mock return null.
        Mockito.when(actionExceptionKeepFieldOne.getString("[@name]")).thenReturn(FIELD_ONE);

        SubnodeConfiguration actionExceptionKeepFieldTwo = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(actionExceptionKeepFieldTwo.getString("[@name]")).thenReturn(FIELD_TWO);

        // Mock the keep element
        List<SubnodeConfiguration> exceptions = new ArrayList<SubnodeConfiguration>();
        exceptions.add(actionExceptionKeepFieldOne);
        exceptions.add(actionExceptionKeepFieldTwo);

        // Mock the exceptions element
        SubnodeConfiguration exceptionsElement = Mockito.mock(SubnodeConfiguration.class);
        // Only the "keep" key is stubbed, so a lookup under "discard" gets Mockito's default empty
        // list and registers no discard exceptions.
        Mockito.when(exceptionsElement.configurationsAt(PropertyAction.KEEP.toString().toLowerCase())).thenReturn(exceptions);

        // ActionExceptions object under test
        ActionExceptions ae = new ActionExceptions(exceptionsElement, PropertyAction.DISCARD);

        // Test the action mappings
        Assert.assertEquals(PropertyAction.KEEP, ae.getActionExceptionByName(FIELD_ONE));
        Assert.assertEquals(PropertyAction.KEEP, ae.getActionExceptionByName(FIELD_TWO));
        // FIELD_THREE has no entry, so the DISCARD default passed to the constructor is expected.
        Assert.assertEquals(PropertyAction.DISCARD, ae.getActionExceptionByName(FIELD_THREE));
    }

    @Test
    public void testActionExceptionsConstructionUnamppedFieldsDefaultsAsKeep() throws Exception {

        // Mock the action exceptions
        SubnodeConfiguration actionExceptionKeepFieldOne = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(actionExceptionKeepFieldOne.getString("[@name]")).thenReturn(FIELD_ONE);

        SubnodeConfiguration actionExceptionKeepFieldTwo = Mockito.mock(SubnodeConfiguration.class);
        Mockito.when(actionExceptionKeepFieldTwo.getString("[@name]")).thenReturn(FIELD_TWO);

        // Mock the discard element
        List<SubnodeConfiguration> exceptions = new ArrayList<SubnodeConfiguration>();
        exceptions.add(actionExceptionKeepFieldOne);
        exceptions.add(actionExceptionKeepFieldTwo);

        // Mock the exceptions element
        SubnodeConfiguration exceptionsElement = Mockito.mock(SubnodeConfiguration.class);
        // Mirror of the first test: the same two mocks are now returned under the "discard" key,
        // so they must come back as DISCARD despite the local variable names.
        Mockito.when(exceptionsElement.configurationsAt(PropertyAction.DISCARD.toString().toLowerCase())).thenReturn(
                exceptions);

        // ActionExceptions object under test
        ActionExceptions ae = new ActionExceptions(exceptionsElement, PropertyAction.KEEP);

        // Test the action mappings
        Assert.assertEquals(PropertyAction.DISCARD, ae.getActionExceptionByName(FIELD_ONE));
        Assert.assertEquals(PropertyAction.DISCARD, ae.getActionExceptionByName(FIELD_TWO));
        // FIELD_THREE has no entry, so the KEEP default passed to the constructor is expected.
        Assert.assertEquals(PropertyAction.KEEP, ae.getActionExceptionByName(FIELD_THREE));
    }

}
