/*
 * Holds the value-replacement rules for one scope, read from a configuration node whose name gives
 * the scope. For scope ALL the node's own value becomes a replacement for every input. For other
 * scopes each child's value and replace-with attributes form a lookup table. convert returns the
 * replacement, the table match, or the input unchanged.
 */
package com.nokia.lc.adview.configuration;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.tree.DefaultConfigurationNode;

public class Conversions {

    private static final String NEWLINE = System.getProperty("line.separator");
    private Map<String, String> valueConversions;
    private String staticValue = null;
    private Scope ruleScope;
    
    public Conversions(DefaultConfigurationNode config) {
        try
        {
            // On a ParseException the constructor returns early, leaving ruleScope, staticValue
            // and the table null.
            ruleScope = Scope.parseRulesScope(config.getName());
        } catch (ParseException pe)
        {
            // Unrecognized scope name; no conversions are set up
            return;
        }
        
        if (ruleScope == Scope.ALL)
        {
            staticValue = config.getValue().toString();
            valueConversions = new HashMap<String, String>();
        } else
        {
            List<DefaultConfigurationNode> chillinz = config.getChildren();
            valueConversions = new HashMap<String, String>();
            for (DefaultConfigurationNode chillz : chillinz)
            {
                // Only the first attribute of each name is read; if several children repeat a
                // value, the last replace-with wins.
                String from = ((DefaultConfigurationNode) chillz.getAttributes("value").get(0)).getValue().toString();
                String to = ((DefaultConfigurationNode) chillz.getAttributes("replace-with").get(0)).getValue().toString();
                valueConversions.put(from, to);
            }
        }
    }
    
    public String convert(String oldValue) {
        
        // A non-empty static value replaces every input. An empty one falls through to the table,
        // which is left empty for scope ALL.
        if (staticValue != null && !staticValue.isEmpty())
        {
            return staticValue;
        }
        
        // Example: with a child value="a" replace-with="b", convert("a") gives "b" and
        // convert("c") gives "c".
        String newValue = valueConversions.get(oldValue);
        if (newValue == null) return oldValue;
        return newValue;  
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Shows only the static replacement when one is set, else one line per table entry in
        // HashMap order.
        if (staticValue != null && !staticValue.isEmpty())
        {
            sb.append("Static replacement [" + staticValue + "].");
        } else
        {
            for (Map.Entry<String, String> entries : valueConversions.entrySet())
            {
                sb.append("When value = [" + entries.getKey() + "], then convert to [" + entries.getValue() + "].");
                sb.append(NEWLINE);
            }
        }
        return sb.toString();
    }
    
    public Scope getRulesScope() {
        return ruleScope;
    }
}
