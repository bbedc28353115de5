/*
 * Holds one remap_property rule: the prior property name, the new name, and an optional table of
 * value translations built from remap_value children. PropertyMapping adds its own prefixes around
 * both names.
 */
package com.nokia.lc.adview.configuration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.SubnodeConfiguration;

public class RemapProperty {

	public static final String ELEMENT_REMAP_PROPERTY           = "remap_property";
	
	public static final String ATTRIBUTE_REMAP_PROPERTY_FROM = "[@from]";
	public static final String ATTRIBUTE_REMAP_PROPERTY_TO   = "[@to]";
	
	private String from;
	private String to;	
	private Map<String,String> remapValueMap = new HashMap<String,String>();
	
	// Translates a FROM property name to a TO property name, optionally remapping values
	public RemapProperty(SubnodeConfiguration remapProperty) throws ConfigurationException {
		
		to = remapProperty.getString(ATTRIBUTE_REMAP_PROPERTY_TO);
		from = remapProperty.getString(ATTRIBUTE_REMAP_PROPERTY_FROM);
		
		// Both attributes must be present. An empty string passes, since only null is rejected.
		if (this.to == null) {
			throw new ConfigurationException("Missing required attribute [to] under element ["	+ ELEMENT_REMAP_PROPERTY + "].  Please correct and reload configuration.");
		}

		if (this.from == null) {
			throw new ConfigurationException("Missing required attribute [from] under element [" + ELEMENT_REMAP_PROPERTY + "].  Please correct and reload configuration.");
		}
		
		List<SubnodeConfiguration> remapValues = remapProperty.configurationsAt(RemapValue.ELEMENT_REMAP_VALUE);
		for (SubnodeConfiguration remapValue: remapValues) {
			RemapValue rv = new RemapValue(remapValue);
			// A repeated from value keeps only the last to value.
			this.remapValueMap.put(rv.getFrom(), rv.getTo());
		}
	}
	
	
	public String getPriorName() {
		return from;
	}
	
	public Object getRemappedValue(Object oldPropertyValue) {
		// The lookup uses the raw value as key, and keys are Strings, so only String values can
		// match. For a table {"A"->"B"}, "A" gives "B" while "C" or the Integer 5 are returned
		// unchanged.
		Object remapValue = remapValueMap.get(oldPropertyValue);
		if (remapValue == null) {
			return oldPropertyValue;
		}
		return remapValue;		
	}
	
	public String getRemappedName() {
		return to;
	}
}
