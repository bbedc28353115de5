package com.nokia.lc.adview.configuration;

import org.mule.api.MuleMessage;

/**
 * Provides the functionality to remap muleMessage properties via property-map.xml definition.
 * 
 */
public interface IPropertyRemapper
{
    
    /**
     * Retrieve the remapper name.
     * 
     * @return remapper name.
     */
    String getRemapperName();
    
    /**
     * Remaps the properties on the associated Mule Message based on configuration.
     * 
     * @param muleMessage current mule message context.
     * @return updated mule message with remapped properties.
     */
    MuleMessage remap(MuleMessage muleMessage) throws Exception;

}
