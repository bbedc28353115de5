/*
 * Reads one property reference from a configuration subtree: the root node's name is its scope and
 * the root node's value is its property name.
 */
package com.nokia.lc.adview.configuration;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.SubnodeConfiguration;

public class Property implements IProperty {

    private Scope scope;
    private String propertyName;
    
    public Property(SubnodeConfiguration config) throws ConfigurationException {
        String scopeName = config.getRoot().getName();
        propertyName = (String) config.getRoot().getValue();
        
        // Any parse failure is rethrown as ConfigurationException carrying only the original
        // message, so callers handle one checked type.
        try {
            scope = Scope.parse(scopeName);
        } catch (Exception ex) {
            throw new ConfigurationException(ex.getMessage());
        }
    }
    
    /* (non-Javadoc)
     * @see com.nokia.lc.adview.configuration.IProperty#getScope()
     */
    @Override
    public Scope getScope() {
        return scope;
    }
    
    /* (non-Javadoc)
     * @see com.nokia.lc.adview.configuration.IProperty#getPropertyName()
     */
    @Override
    public String getPropertyName() {
        return propertyName;
    }
}
