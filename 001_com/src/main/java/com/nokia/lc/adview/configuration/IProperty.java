package com.nokia.lc.adview.configuration;

/**
 * Provides the functionality to describe a property managed by the ad view components.
 *
 */
public interface IProperty {

    /**
     * Retrieve scope of the property.
     * 
     * @return scope of the property.
     */
    public Scope getScope();

    /**
     * Retrieve property name description.
     * 
     * @return property name description.
     */
    public String getPropertyName();
}
