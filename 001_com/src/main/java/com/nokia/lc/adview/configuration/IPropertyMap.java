package com.nokia.lc.adview.configuration;

import java.util.List;

/**
 * Represents a property to property map definition.
 */
public interface IPropertyMap
{
    public static enum PropertyAction {
        KEEP,
        DISCARD;
        
        /**
         * A null or blank action gives the default. An unknown name throws
         * IllegalArgumentException from valueOf, so the default is not returned in that case.
         */
        public static PropertyAction parse(String action, PropertyAction defaultAction) {
            if (action == null || action.trim().isEmpty()) return defaultAction;
            PropertyAction pa = PropertyAction.valueOf(action.toUpperCase());
            if (pa == null) {
                return defaultAction;
            }
            return pa;
        }
    };
    
    /**
     * FROM property.
     * @return the from property.
     */
    public IProperty getFromProperty();
    
    /**
     * Retrieve the desired instructions to handle the from property.
     * 
     * @return desired action for the from property 
     */
    public PropertyAction getFromPropertyAction();
    
    /**
     * Apply all defined conversion (rules) to the value.  A copy of the property value will be
     * modified and returned.  The original value will not be altered.
     * 
     * @param propertyValue the original value to apply rules to.
     * @param suggestedScope the scope the property value came from and will be applied to.
     * @return new property value.
     */
    public Object applyRules(Object propertyValue, Scope suggestedScope);
    
    /**
     * Property destination(s) for the FROM property.
     * 
     * @return property destination(s) for the FROM property.
     */
    public List<IProperty> getToProperties();
}
