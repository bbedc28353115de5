/*
 * Parses one property_mask node into a source prefix, a source scope, a default action, action
 * exceptions and a set of targets. PropertyMapping matches the pattern against property names as a
 * plain string prefix with startsWith, not as an expression. Construction fails with
 * ConfigurationException on a missing or empty pattern, an unparseable scope, or more than one
 * action_exceptions child.
 */
package com.nokia.lc.adview.configuration;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.SubnodeConfiguration;

public class PropertyMask implements IPropertyMask {

	public static final String ATTRIBUTE_PROPERTY_MASK_ACTION  = "[@action]";
	public static final String ATTRIBUTE_PROPERTY_MASK_PATTERN = "[@pattern]";
	public static final String ATTRIBUTE_PROPERTY_MASK_SCOPE   = "[@scope]";
	public static final String MASK_ELEMENT_NAME               = "property_mask";

	private String pattern;
	/**
	 * Used as KEEP when the action attribute is absent, and handed to ActionExceptions either way.
	 */
	private IPropertyMap.PropertyAction defaultAction;
	private Scope scope;	
	private ActionExceptions actionExceptions;		
	private Map<String,PropertyMaskTarget> propertyMaskTargets;
	
	/***************************
	 * Public Methods
	 ***************************/
	
	public PropertyMask(SubnodeConfiguration propertyMask) throws ConfigurationException {
		
		// required attribute
		pattern = propertyMask.getString(ATTRIBUTE_PROPERTY_MASK_PATTERN);
		// Checked before anything else, so an empty pattern fails even when every other attribute
		// is valid.
		if (pattern == null || pattern.isEmpty()) {
			throw new ConfigurationException("Missing required attribute [pattern] under element [" + MASK_ELEMENT_NAME + "].  Please correct and reload configuration.");
		}

		// optional attribute - defaults to KEEP
		defaultAction = IPropertyMap.PropertyAction.parse(propertyMask.getString(ATTRIBUTE_PROPERTY_MASK_ACTION), IPropertyMap.PropertyAction.KEEP);	

		// required attribute
		try {
			// Scope.parse upper-cases the text before matching, so "inbound" and "INBOUND" both
			// parse. A null, blank or unknown value raises ParseException, which is rethrown as
			// ConfigurationException.
			scope = Scope.parse(propertyMask.getString(ATTRIBUTE_PROPERTY_MASK_SCOPE));
		} catch(ParseException pe) {
			throw new ConfigurationException("Invalid attribute [scope] under element [" + PropertyMask.MASK_ELEMENT_NAME + "].  Please correct and reload configuration.");
		}				
		
		// Process remapping targets
		propertyMaskTargets = new HashMap<String,PropertyMaskTarget>();

		// Process optional action exceptions
		List<SubnodeConfiguration> ae = propertyMask.configurationsAt("action_exceptions");	
		// With no action_exceptions child, the exceptions object is built from the default action
		// alone.
		if (ae == null || ae.isEmpty()) {
			actionExceptions = new ActionExceptions(defaultAction);
		}
		
		// At most one action_exceptions element is accepted; a second one fails construction.
		if (ae != null && ae.size() == 1) {
			SubnodeConfiguration actionException = ae.get(0);
			actionExceptions = new ActionExceptions(actionException, defaultAction);
		} else if (ae != null && ae.size() > 1) {
			throw new ConfigurationException("Too many elements defined for [action_exceptions] under element [" + MASK_ELEMENT_NAME + "].  Only one element allowed for this name.  Please correct and reload configuration.");
		}
		
		// optional mask targets
		List<SubnodeConfiguration> pmts = propertyMask.configurationsAt(PropertyMaskTarget.ELEMENT_PROPERTY_MASK_TARGET);	
		// With no targets the map stays empty, so in remap this mask copies and discards nothing.
		if (pmts == null || pmts.isEmpty()) {
			return;
		}
		
		for (SubnodeConfiguration pmt: pmts) {
			PropertyMaskTarget propertyMaskTarget = new PropertyMaskTarget(pmt);			
			// Key is target prefix plus scope name, such as "dst.OUTBOUND"; a repeated prefix and
			// scope keeps only the last target.
			String key = propertyMaskTarget.getMaskPrefix() + propertyMaskTarget.getScope().name();
			propertyMaskTargets.put(key, propertyMaskTarget);
		}		
	}

	@Override
	public String getMaskPrefix() {
		return pattern;
	}

	@Override
	public Scope getScope() {
		return scope;
	}

	@Override
	public ActionExceptions getActionExceptions() {
		return actionExceptions;
	}

	@Override
	public Map<String, PropertyMaskTarget> getMaskTargets() {
		return propertyMaskTargets;
	}
	
}
