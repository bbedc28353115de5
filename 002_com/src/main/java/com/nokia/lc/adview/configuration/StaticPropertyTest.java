/*
 * Checks that StaticProperty takes its name and value from the [@name] and [@value] attributes of
 * a configuration node. It uses Mockito mocks of SubnodeConfiguration that answer only those two
 * getString keys. One case supplies both and expects the getters to return them unchanged. The
 * other two make one attribute null and expect a ConfigurationException whose message names the
 * missing attribute.
 */
package com.nokia.lc.adview.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.SubnodeConfiguration;
import org.junit.Test;

public class StaticPropertyTest {

    /**
     * Sample attribute strings; the good-value test checks that the getters hand back these exact
     * values.
     */
    private static final String STATIC_NAME = "ver";
    private static final String STATIC_VALUE = "2.4";

    @Test 
    public void testConstructionWithGoodValues() throws Exception {
        SubnodeConfiguration staticProperty = mock(SubnodeConfiguration.class);
        // Stubs match the key string exactly, so the mock returns null for any other attribute
        // expression.
        when(staticProperty.getString("[@name]")).thenReturn(STATIC_NAME);
        when(staticProperty.getString("[@value]")).thenReturn(STATIC_VALUE);
        StaticProperty sp = new StaticProperty(staticProperty);
        assertEquals(STATIC_NAME, sp.getName());
        assertEquals(STATIC_VALUE, sp.getValue());
    }
    
    @Test 
    public void testConstructionWithBadValue() throws Exception {
        SubnodeConfiguration staticProperty = mock(SubnodeConfiguration.class);
        when(staticProperty.getString("[@name]")).thenReturn(STATIC_NAME);
        when(staticProperty.getString("[@value]")).thenReturn(null);
        try {
            new StaticProperty(staticProperty);
            // fail throws an AssertionError, which is not an Exception, so neither catch below
            // swallows it when construction succeeds.
            fail("ConfigurationException should have been thrown but wasn't.");
        } catch (ConfigurationException ce) {
            // Only the start of the message is matched with contains, so the text that follows it,
            // naming the element, may vary.
            assertTrue(ce.getMessage().contains("Missing required attribute [value] under element"));
        } catch (Exception ex) {
            fail("Expected ConfigurationException but received " + ex.getClass().getSimpleName());
        }
    }
    
    /*
     * This is a bit interesting.  getString("[@name]") returning null but getString("[@value]") 
     * returning not null would suggest somethind is a little off with out SubnodeConfiguration
     * and we should throw a ConfigurationException when we have a null name.
     */
    @Test 
    public void testConstructionWithBadValuesFrom() throws Exception {
        SubnodeConfiguration staticProperty = mock(SubnodeConfiguration.class);
        // The mirror of the case above, with the name missing and the value present, so the
        // message must name [name] rather than [value].
        when(staticProperty.getString("[@name]")).thenReturn(null);
        when(staticProperty.getString("[@value]")).thenReturn(STATIC_VALUE);
        try {
            new StaticProperty(staticProperty);
            fail("ConfigurationException should have been thrown but wasn't.");
        } catch (ConfigurationException ce) {
            assertTrue(ce.getMessage().contains("Missing required attribute [name] under element"));
        } catch (Exception ex) {
            fail("Expected ConfigurationException but received " + ex.getClass().getSimpleName());
        }
    }
    
}
