/*
 * Describes one destination of a property mask: a target prefix, a target scope, and optional
 * remap_property and static_property children. PropertyMapping uses the two child collections to
 * choose its mode. When both are empty it renames every property under the source prefix.
 * Otherwise it writes only the listed remaps and the static values, each with this target's prefix
 * added.
 */
package com.nokia.lc.adview.configuration;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.SubnodeConfiguration;

public class PropertyMaskTarget {

	public static final String ELEMENT_PROPERTY_MASK_TARGET = "property_mask_target";
	
	public static final String ATTRIBUTE_PROPERTY_MASK_TARGET_PATTERN = "[@pattern]";
	public static final String ATTRIBUTE_PROPERTY_MASK_TARGET_SCOPE   = "[@scope]";
	
	private Map<String,RemapProperty> remapPropertyMap;
	private List<StaticProperty> staticPropertyList;
	private String pattern;
	private Scope scope;
	
	public PropertyMaskTarget(SubnodeConfiguration propertyMaskTarget) throws ConfigurationException {
		// The pattern is required. It is added in front of every name this target writes.
		pattern = propertyMaskTarget.getString(ATTRIBUTE_PROPERTY_MASK_TARGET_PATTERN);
		if (pattern == null || pattern.isEmpty()) {
			throw new ConfigurationException("Missing required attribute [pattern] under element ["	+ ELEMENT_PROPERTY_MASK_TARGET + "].  Please correct and reload configuration.");
		}
		
		// A scope that is present but unknown is reported with the same "missing" message as an
		// absent one.
		try {
			this.scope = Scope.parse(propertyMaskTarget.getString(ATTRIBUTE_PROPERTY_MASK_TARGET_SCOPE));								
		} catch(ParseException pe) {
			throw new ConfigurationException("Missing required attribute [scope] under element [" + PropertyMaskTarget.ELEMENT_PROPERTY_MASK_TARGET + "].  Please correct and reload configuration.");
		}		
		
		this.remapPropertyMap = new HashMap<String,RemapProperty>();
		List<SubnodeConfiguration> remapProperties = propertyMaskTarget.configurationsAt(RemapProperty.ELEMENT_REMAP_PROPERTY);
		if (remapProperties != null && remapProperties.size() > 0) {		
			for (SubnodeConfiguration remapProperty: remapProperties) {
				RemapProperty rp = new RemapProperty(remapProperty);
				// Keyed by prior name, so two remap_property elements with the same from value
				// leave only the last.
				this.remapPropertyMap.put(rp.getPriorName(), rp);
			}
		}
		
		// A list, so static properties keep configuration order and duplicates. The later one wins
		// when PropertyMapping writes them into its map.
		this.staticPropertyList = new ArrayList<StaticProperty>();		
		List<SubnodeConfiguration> staticProperties = propertyMaskTarget.configurationsAt(StaticProperty.ELEMENT_STATIC_PROPERTY);
		if (staticProperties != null && staticProperties.size() > 0) {		
			for (SubnodeConfiguration staticProperty: staticProperties) {
				StaticProperty sp = new StaticProperty(staticProperty);
				this.staticPropertyList.add(sp);
			}			
		}
	}
	
	public String getMaskPrefix() {
		return pattern;
	}
	
	public Scope getScope() {
		return scope;
	}
	
	/**
	 * Never null; it is empty when no remap_property children exist.
	 */
	public Map<String,RemapProperty> getRemapProperties() {
		return remapPropertyMap;
	}
	
	public List<StaticProperty> getStaticProperties() {
		return staticPropertyList;
	}
}
