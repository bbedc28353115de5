/*
 * Builds one remapping rule from a configuration subtree with three optional parts. A from element
 * names the source property and its keep or discard action, a values element holds per-scope
 * Conversions, and a to element lists destination properties. The constructor parses these and
 * logs each destination; callers then read the parsed pieces through the getters and pass values
 * through applyRules. A rule without from has a null source and is logged as a static rule.
 */
package com.nokia.lc.adview.configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.SubnodeConfiguration;
import org.apache.commons.configuration.tree.DefaultConfigurationNode;
import org.apache.log4j.Logger;

public class PropertyMap implements IPropertyMap
{
    
    private static final String NEWLINE = System.getProperty("line.separator");
    private static Logger log = Logger.getLogger(PropertyMap.class);
    
    public static final String TO_KEY = "to";
    public static final String FROM_KEY = "from";
    public static final String CONVERSIONS_KEY = "values";
    public static final String ACTION_KEY = "[@action]";
    
    private IProperty fromProperty;
    /**
     * Null when there is no from element; KEEP once one exists and has no usable action attribute.
     */
    private PropertyAction action;
    /**
     * Keyed by scope; a later node with the same scope replaces an earlier one. It is always
     * non-null after construction, possibly empty.
     */
    private Map<Scope, Conversions> conversionsMap;
    /**
     * The initializer keeps the list empty rather than null when the config has no to element.
     */
    private List<IProperty> toProperties = new ArrayList<IProperty>();
    
    /**
     * The order matters. parseFrom and parseRules must run first, so the logging loop can read
     * fromProperty and conversionsMap. If there is no "to" element, toProperties stays empty and
     * this loop is skipped.
     */
    public PropertyMap(SubnodeConfiguration config) throws ConfigurationException {
        parseFrom(config);
        parseRules(config);
        parseTo(config);
        
        Conversions conv = null;
        
        for (IProperty prop : toProperties)
        {
            // Looks up only the destination's own scope, with no ALL fallback, so such a
            // destination is logged without conversion text.
            conv = conversionsMap.get(prop.getScope());
            if (conv == null)
            {
                if (fromProperty != null)
                {
                    log.info(NEWLINE + NEWLINE + "Creating remap rule: " + fromProperty.getScope().name() + ":" + fromProperty.getPropertyName() + " to " + prop.getScope().name() + ":" + prop.getPropertyName());
                }
            } else
            {
            	if(fromProperty == null)
            	{
            		log.info(NEWLINE + NEWLINE + "Creating static remap rule: " + prop.getScope().name() + ":" + prop.getPropertyName() + NEWLINE + conv.toString());
            	}
            	else
            	{
                log.info(NEWLINE + NEWLINE + "Creating remap rule: " + fromProperty.getScope().name() + ":" + fromProperty.getPropertyName() + " to " + prop.getScope().name() + ":" + prop.getPropertyName() + NEWLINE + conv.toString());
            	}
            }
        }
    }
    
    private void parseRules(SubnodeConfiguration config) throws ConfigurationException {
        List<DefaultConfigurationNode> scopeNodes;
        conversionsMap = new HashMap<Scope, Conversions>();
        
        // configurationsAt returns an empty list when the key is absent, which makes this early
        // return the case where the element is omitted.
        if (config.configurationsAt(CONVERSIONS_KEY).isEmpty()) {
            // Nothing to parse out
            return;
        }

        SubnodeConfiguration subRules = config.configurationAt(CONVERSIONS_KEY);
        scopeNodes = subRules.getRoot().getChildren();
        Conversions conversions;
        
        // Each child of values is one scope node named after its scope: either an ALL node
        // carrying a static value or a scope node with value and replace-with children.
        for (DefaultConfigurationNode defNode: scopeNodes)
        {
            conversions = new Conversions(defNode);
            conversionsMap.put(conversions.getRulesScope(), conversions);
        }
    }

    private void parseFrom(SubnodeConfiguration config) throws ConfigurationException {
        if (config.configurationsAt(FROM_KEY).isEmpty()) {
            // Nothing to parse out
            return;
        }

        SubnodeConfiguration from = config.configurationAt(FROM_KEY);
        
        action = PropertyAction.KEEP;

        // Keys of the from subtree include its action attribute as [@action]; every other key is
        // read as the source property, so with several the last one wins.
        for (Iterator<Object> it = from.getKeys(); it.hasNext();)
        {
            Object x = it.next();
            String val = x.toString();
            
            if (ACTION_KEY.equals(val))
            {
                // A blank action attribute falls back to KEEP.
                action = PropertyAction.parse(from.getString(val), PropertyAction.KEEP);
            } else
            {
                fromProperty = new Property(from.configurationAt(val));
            }
        }
    }
    
    private void parseTo(SubnodeConfiguration config) throws ConfigurationException {
        if (config.configurationsAt(TO_KEY).isEmpty()) {
            // Nothing to parse out
            return;
        }

        SubnodeConfiguration to = config.configurationAt(TO_KEY);
        
        toProperties = new ArrayList<IProperty>();
        
        Property toProperty = null;

        // Each distinct key becomes one destination, in key order; configurationAt needs the key
        // to select exactly one node.
        for (Iterator<Object> it = to.getKeys(); it.hasNext();)
        {
            Object x = it.next();
            String val = x.toString();
            
            toProperty = new Property(to.configurationAt(val));
            
            toProperties.add(toProperty);
        }
    }
    
    /* (non-Javadoc)
     * @see com.nokia.lc.adview.configuration.IPropertyMap#getFromProperty()
     */
    @Override
    public IProperty getFromProperty() {
        return fromProperty;
    }
    
    /* (non-Javadoc)
     * @see com.nokia.lc.adview.configuration.IPropertyMap#getFromPropertyAction()
     */
    @Override
    public PropertyAction getFromPropertyAction() {
        return action;
    }
    
    /* (non-Javadoc)
     * @see com.nokia.lc.adview.configuration.IPropertyMap#applyRules(java.lang.Object, com.nokia.lc.adview.configuration.Scope)
     */
    @Override
    public Object applyRules(Object propertyValue, Scope scope)
    {
        Object newValue = propertyValue;
        String convertedValue;
        
        // With no conversions at all the value is returned as given, whatever its type.
        if (!conversionsMap.isEmpty())
        {
            Conversions conversions = conversionsMap.get(scope);
            if (conversions == null)
            {
                // Nothing specific for this scope, so let's check for the universal.
                conversions = conversionsMap.get(Scope.ALL);
                // convert(null) yields the ALL node's static replacement when it is non-empty, and
                // otherwise null, since the ALL table is empty. Only static ALL rules act here,
                // and they replace values of any type: static "x" turns 5 into "x".
                if (conversions != null)
                {
                    // We have universal rules, so let's run through them.
                    // Static rules are optimized at the Conversions level.
                    convertedValue = conversions.convert(null);
                    if (convertedValue != null) newValue= convertedValue;
                }
            } else
            {
                // For a matching scope only String values are converted; other types pass through
                // unchanged.
                if (propertyValue instanceof String)
                {
                    // Convert key exchange for this scope, if no match, value should be unchanged.
                    String key = (String) propertyValue;
                    convertedValue = conversions.convert(key);
                    if (convertedValue != null) newValue = convertedValue;
                }
            }
        }

        return newValue;
    }
    
    /* (non-Javadoc)
     * @see com.nokia.lc.adview.configuration.IPropertyMap#getToProperties()
     */
    @Override
    public List<IProperty> getToProperties() {
        return toProperties;
    }
}
