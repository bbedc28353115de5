/*
 * Builds a named set of property rewrite rules from one mapping configuration node and applies
 * them to a Mule message. The constructor reads the name attribute, then the property children as
 * verbose mappings, then the property_mask children as prefix masks. remap works in two phases. It
 * first collects, per scope, the names to remove and the name/value pairs to write, handling masks
 * before verbose mappings; it then removes every collected name and writes every collected pair.
 * Because all reads happen before any write, each rule sees the message as it arrived, not values
 * written by another rule.
 */
package com.nokia.lc.adview.configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.SubnodeConfiguration;
import org.apache.commons.configuration.tree.ConfigurationNode;
import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;

public class PropertyMapping implements IPropertyRemapper {

	private static Logger log = Logger.getLogger(PropertyMapping.class);

	public static final String TAG_NAME = "mapping";
	public static final String NAME_ATTRIBUTE = "name";

	/**
	 * Taken from the name attribute of the mapping node and returned by getRemapperName.
	 */
	private String mappingName;	
	
	/**
	 * Kept in configuration order; remap applies them in this order after all masks.
	 */
	private List<IPropertyMap> verbosePropertyList;
	/**
	 * Keyed by mask prefix plus scope name, so two masks with the same prefix and scope leave only
	 * the later one. HashMap iteration means masks are not applied in configuration order.
	 */
	private Map<String,IPropertyMask> propertyMasks;

	/***************************
	 * Public Methods
	 ***************************/
	
	// Constructor
	public PropertyMapping(SubnodeConfiguration mappingNode) throws Exception {
		
		HierarchicalConfiguration.Node node = mappingNode.getRoot();
		// Only attributes of the mapping node itself are read; when several name attributes exist,
		// only the first is used below.
		List<ConfigurationNode> config = node.getAttributes(NAME_ATTRIBUTE);
		
		// A mapping without a name fails construction outright, so no partially built remapper is
		// returned.
		if (config.isEmpty()) {
			throw new ConfigurationException("Missing requered attribute ["+NAME_ATTRIBUTE+"] under element ["	+ TAG_NAME + "].  Please correct and reload configuration.");
		}		
		
		mappingName = config.get(0).getValue().toString();

		// Parse verbose properties first
		List<SubnodeConfiguration> mapNodes = mappingNode.configurationsAt("property");
		IPropertyMap pm = null;
		this.verbosePropertyList = new ArrayList<IPropertyMap>();
		for (SubnodeConfiguration property: mapNodes) {
			pm = new PropertyMap(property);
			verbosePropertyList.add(pm);
		}
		
		// Parse property masks last
		this.propertyMasks = new HashMap<String,IPropertyMask>();
		List<SubnodeConfiguration> maskNodes = mappingNode.configurationsAt(PropertyMask.MASK_ELEMENT_NAME);
		for (SubnodeConfiguration propertyMask: maskNodes) {
			IPropertyMask mask = new PropertyMask(propertyMask);			
			// For example, prefix "src." with scope INBOUND gives the key "src.INBOUND".
			String key = mask.getMaskPrefix() + mask.getScope().name();
			this.propertyMasks.put(key, mask);
		}		
	}

	@Override
	public MuleMessage remap(MuleMessage message) throws Exception {		
		
		// holding structures to hold processed properties
		Map<Scope,Set<String>> discardValues = new HashMap<Scope,Set<String>>();
		Map<Scope,Map<String,Object>> addValues = new HashMap<Scope,Map<String,Object>>();
				
		// handle property masks and remaps first
		for (IPropertyMask entry: propertyMasks.values()) {
			
			Scope fromScope = entry.getScope();
			ActionExceptions fromActionExceptions = entry.getActionExceptions();
			String fromPrefix = entry.getMaskPrefix();	
		
			// Get set of values to be discard (if any) declared for source scope set
			Set<String> discardKeys = discardValues.get(fromScope);
			// The set is created even when nothing is discarded, so a later verbose mapping on
			// this scope can find it and cancel a discard.
			if (discardKeys == null) {
				discardKeys = new HashSet<String>();
				discardValues.put(fromScope, discardKeys);
			}
			
			// Get Property Names
			Set<String> propNames = message.getPropertyNames(fromScope.getPropertyScope());
						
			// loop through each target and apply property masks
			String newPropertyName = null;
			Object newValue = null;
			String unmaskedPropertyName = null;
			// Each target writes into its own scope's pending map, so one source prefix can feed
			// several scopes.
			for (PropertyMaskTarget pmt: entry.getMaskTargets().values()) {
				
				// get the target scope's temp map
				Map<String,Object> tempMap = addValues.get(pmt.getScope());				
				if (tempMap == null) {
					tempMap = new HashMap<String,Object>();
					addValues.put(pmt.getScope(), tempMap);
				}
							
				// A target with neither remap nor static children copies every source property
				// that starts with the prefix.
				if (pmt.getRemapProperties().isEmpty() && pmt.getStaticProperties().isEmpty()) {
					
					// just a simple rename
					for (String propName: propNames) {
						if (propName.startsWith(fromPrefix)) {
							
							// Get old property value
							newValue = message.getProperty(propName, fromScope.getPropertyScope());
							// For example, with source prefix "src." and target prefix "dst.",
							// "src.id" is stripped to "id" and written as "dst.id".
							unmaskedPropertyName = propName.substring(fromPrefix.length());
							
							// Set the new value
							newPropertyName = pmt.getMaskPrefix() + unmaskedPropertyName;
							tempMap.put(newPropertyName, newValue);
							
							// check for discard
							if (IPropertyMap.PropertyAction.DISCARD == fromActionExceptions.getActionExceptionByName(unmaskedPropertyName)) {
								discardKeys.add(propName);
							}
						}
					}					
					
				} else {
					
					// With remap or static children, only the listed prior names are copied. Other
					// properties under the prefix are left alone.
					Object oldPropertyValue = null;
					
					// process remap properties
					for (RemapProperty rp: pmt.getRemapProperties().values()) {						

						// get the old property
						oldPropertyValue = message.getProperty(fromPrefix + rp.getPriorName(), fromScope.getPropertyScope());
						
						// A missing source writes nothing to the target and schedules no discard
						// for it.
						if (oldPropertyValue == null) {
							if (log.isDebugEnabled()) {
								log.debug("No property exists in " + fromScope.getDisplayName() + ", property [" + fromPrefix + rp.getPriorName() + "].");
							}						
							continue;
						}
						
						// Set the new value
						newPropertyName = pmt.getMaskPrefix() + rp.getRemappedName();
						// Translated through the remap_value table when the value matches an
						// entry, otherwise copied unchanged.
						newValue = rp.getRemappedValue(oldPropertyValue);						
						tempMap.put(newPropertyName, newValue);					
						
						// check for discard
						if (IPropertyMap.PropertyAction.DISCARD == fromActionExceptions.getActionExceptionByName(rp.getPriorName())) {
							discardKeys.add(fromPrefix + rp.getPriorName());
						}
					}
					
					// process static properties
					for (StaticProperty sp: pmt.getStaticProperties()) {
						
						// Set the new value
						newPropertyName = pmt.getMaskPrefix() + sp.getName();
						// Static values are written whether or not any source property exists.
						// Since they go in after the remaps, one with the same name replaces the
						// remapped value.
						tempMap.put(newPropertyName, sp.getValue());						
					}
				}
			}
		}
		
		// loop through verbose property mappings if any
		for (IPropertyMap remapping: verbosePropertyList) {

			// get the value from the "from property"
			Object value    = null;
			Object newValue = null;
			// Without a from property, value stays null and null is passed to applyRules for each
			// target.
			if (remapping.getFromProperty() != null) {
								
				value = getValueFromProperty(message, remapping);
				
				// A mapping whose source is absent is skipped entirely, including its targets.
				if (value == null) {		
					if (log.isDebugEnabled()) {
						log.debug("No property exists in " + remapping.getFromProperty().getScope().getDisplayName() + ", property [" + remapping.getFromProperty().getPropertyName() + "].");						
					}
					continue;
				}
				
				// Get set of values to be discard (if any) declared for source scope set
				Set<String> discardKeys = discardValues.get(remapping.getFromProperty().getScope());

				// DISCARD schedules the source for removal. Any other action removes the name from
				// the scope's discard set, which undoes a discard a mask scheduled for that
				// property.
				if(remapping.getFromPropertyAction() == IPropertyMap.PropertyAction.DISCARD) {
					discardKeys = discardValues.get(remapping.getFromProperty().getScope());
					if (discardKeys == null) {
						discardKeys = new HashSet<String>();
						discardValues.put(remapping.getFromProperty().getScope(), discardKeys);
					}
					discardKeys.add(remapping.getFromProperty().getPropertyName());
				} else if (discardKeys != null) {
					discardKeys.remove(remapping.getFromProperty().getPropertyName());
				}				
			} 
			
			// apply this value to all properties that are deemed targets of the property remapping.
			for (IProperty to : remapping.getToProperties()) {
				
				// Rules are applied once per target, so the same source value can come out
				// differently in each target scope.
				newValue = remapping.applyRules(value, to.getScope());
				
				// get the target scope's temp map
				Map<String,Object> tempMap = addValues.get(to.getScope());				
				// This shares the map the masks filled, so a verbose mapping writing the same name
				// and scope replaces the mask's value.
				if (tempMap == null) {
					tempMap = new HashMap<String,Object>();
					addValues.put(to.getScope(), tempMap);
				}
				
				// Set the new value
				tempMap.put(to.getPropertyName(), newValue);
			}
		}

		// Do removes and discards
		for (Map.Entry<Scope, Set<String>> entry: discardValues.entrySet()) {
			// Removals run before additions, so a property both discarded and re-added under the
			// same name ends up holding the new value.
			for (String discard: entry.getValue()) {
				if (log.isDebugEnabled()) {
					log.debug("Discarding " + entry.getKey().getDisplayName() + " property [" + discard + "].");
				}
				message.removeProperty(discard, entry.getKey().getPropertyScope());
			}
		}		
		
		// Do setValue()s
		for (Map.Entry<Scope, Map<String,Object>> entry: addValues.entrySet()) {
			for (Map.Entry<String, Object> addValue: entry.getValue().entrySet()) {		
				if (log.isDebugEnabled()) {
					// toString is called on each pending value when debug logging is on.
					log.debug("Adding " + entry.getKey().getDisplayName() + " property [" + addValue.getKey() + "], value = [" + addValue.getValue().toString() + "]" );
				}
				
				setValueOnProperty(message, addValue.getKey(), addValue.getValue(), entry.getKey());
			}
		}		
		
		// The message passed in is changed in place and returned as the same instance.
		return message;
	}

	private void setValueOnProperty(MuleMessage message, String propertyName, Object newValue, Scope scope) throws Exception {
		message.setProperty(propertyName, newValue, scope.getPropertyScope());
	}

	private Object getValueFromProperty(MuleMessage message, IPropertyMap remapping) throws Exception {
		// Reads from the Mule property scope paired with the from property's Scope.
		return message.getProperty(remapping.getFromProperty().getPropertyName(),remapping.getFromProperty().getScope().getPropertyScope());
	}

	@Override
	public String getRemapperName() {
		// The name attribute read in the constructor.
		return mappingName;
	}

}
