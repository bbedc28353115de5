package com.nokia.lc.adview.configuration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.SubnodeConfiguration;

import com.nokia.lc.adview.configuration.IPropertyMap.PropertyAction;

/**
 * Represents an action-exception node in the property-mask xml.
 * 
 */
public class ActionExceptions {
    
    public static final String ELEMENT_ACTION_EXCEPTIONS = "action_exceptions";
    public static final String ATTRIBUTE_ACTION_EXCEPTIONS_NAME = "[@name]";
    
    private PropertyAction defaultAction;
    private Map<String, PropertyAction> exceptionsByName;

    /**
     * Constructor for when no action-exceptions node is specified.
     * 
     * @param defaultAction represents the default action (keep or discard).
     */
    public ActionExceptions(PropertyAction defaultAction) {
        this(null, defaultAction);
    }
    
    /**
     * Constructor for when an action-exceptions node is specified.
     * 
     * @param actionException represents an action-exception node.
     * @param defaultAction represents the default action (keep or discard).
     */
    public ActionExceptions(SubnodeConfiguration actionException, PropertyAction defaultAction) {
        
        this.defaultAction = defaultAction;
        this.exceptionsByName = new HashMap<String, PropertyAction>();
        
        if (actionException != null) {
            
            // Only the children named after the opposite of the default action are read. With a
            // KEEP default, only "discard" children become exceptions, and the reverse for
            // DISCARD.
            PropertyAction exceptionAction = defaultAction.equals(PropertyAction.KEEP)? PropertyAction.DISCARD : PropertyAction.KEEP;
            
            List<SubnodeConfiguration> exceptions = actionException.configurationsAt(exceptionAction.toString().toLowerCase());
            
            for (SubnodeConfiguration exception: exceptions) {
                // If the same name appears twice, the last entry wins. Every stored value is the
                // same opposite action.
                this.exceptionsByName.put(exception.getString(ActionExceptions.ATTRIBUTE_ACTION_EXCEPTIONS_NAME), exceptionAction);
            }
        }
    }
    
    /**
     * Get the action exception by name specified.
     * 
     * @param name property name to search for.
     * @return Special action for the name specified, defaults to default action if not found.
     */
    public PropertyAction getActionExceptionByName(String name) {
        // A name not listed, or a null name, falls back to the default action.
        PropertyAction pa = this.exceptionsByName.get(name);
        return pa != null ? pa : defaultAction;
    }
}
