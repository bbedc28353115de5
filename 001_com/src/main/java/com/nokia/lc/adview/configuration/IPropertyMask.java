package com.nokia.lc.adview.configuration;

import java.util.Map;

/**
 * Represents a property mask definition.  
 * Includes prefix override within the scoped namespace
 */
public interface IPropertyMask
{
    
    /**
     * Retrieve the property mask prefix.
     * 
     * @return property mask prefix.
     */
    public String getMaskPrefix();
    
    /**
     * Retrieve the property mask scope.
     * 
     * @return property mask scope.
     */
    public Scope getScope();
    
    /**
     * Retrieve the property mask action exceptions.
     * 
     * @return property mask action exceptions.
     */
    public ActionExceptions getActionExceptions();

    /**
     * Retrieve the property mask targets.
     * 
     * @return property mask targets.
     */
    public Map<String, PropertyMaskTarget> getMaskTargets();

}
