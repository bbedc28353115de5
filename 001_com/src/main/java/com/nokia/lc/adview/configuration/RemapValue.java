/*
 * Holds one from/to pair from a remap_value element, which RemapProperty uses to translate a
 * property value. Both attributes are required; construction throws ConfigurationException when
 * either is absent.
 */
package com.nokia.lc.adview.configuration;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.SubnodeConfiguration;

public class RemapValue {

	public static final String ELEMENT_REMAP_VALUE        = "remap_value";
	public static final String ATTRIBUTE_REMAP_VALUE_FROM = "[@from]";
	public static final String ATTRIBUTE_REMAP_VALUE_TO   = "[@to]";
	
	private String from;
	private String to;	

	public RemapValue(SubnodeConfiguration remapValue) throws ConfigurationException {		
		
		to = remapValue.getString(ATTRIBUTE_REMAP_VALUE_TO);
		from = remapValue.getString(ATTRIBUTE_REMAP_VALUE_FROM);
		
		// Only an absent attribute fails here; an empty string is accepted as a valid value.
		if (this.to == null) {
			throw new ConfigurationException("Missing required attribute [to] under element ["	+ ELEMENT_REMAP_VALUE + "].  Please correct and reload configuration.");
		}

		if (this.from == null) {
			throw new ConfigurationException("Missing required attribute [from] under element [" + ELEMENT_REMAP_VALUE + "].  Please correct and reload configuration.");
		}
	}

	public String getTo() {
		return to;
	}

	public String getFrom() {
		return from;
	}
	

}
