/*
 * Holds a fixed name/value pair from a static_property element. PropertyMapping writes it under
 * the target prefix whether or not the message has any matching property. Both attributes are
 * required.
 */
package com.nokia.lc.adview.configuration;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.SubnodeConfiguration;

public class StaticProperty {

	public static final String ELEMENT_STATIC_PROPERTY          = "static_property";
	
	public static final String ATTRIBUTE_STATIC_PROPERTY_NAME  = "[@name]";
	public static final String ATTRIBUTE_STATIC_PROPERTY_VALUE = "[@value]";
	
	private String name;
	private String value;
	
	public StaticProperty(SubnodeConfiguration staticProperty) throws ConfigurationException {
		
		// Both values are read as Strings, so a static property is always written as a String
		// value.
		name = staticProperty.getString(ATTRIBUTE_STATIC_PROPERTY_NAME);
		value = staticProperty.getString(ATTRIBUTE_STATIC_PROPERTY_VALUE);
		
		// Only null is rejected, so an empty name or value is accepted.
		if (this.name == null) {
			throw new ConfigurationException("Missing required attribute [name] under element [" + ELEMENT_STATIC_PROPERTY + "].  Please correct and reload configuration.");
		}

		if (this.value == null) {
			throw new ConfigurationException("Missing required attribute [value] under element [" + ELEMENT_STATIC_PROPERTY + "].  Please correct and reload configuration.");
		}		
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getValue() {
		return this.value;
	}
	
}
