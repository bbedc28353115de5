/*
 * Pairs a string with a flag set at construction; only null sets it, so an empty string counts as
 * present.
 */
package com.nokia.lc.adview.configuration;

public class NullableString
{
    private String value;
    private boolean isNull;

    public NullableString(String value)
    {
        this.value = value;
        if (value == null)
        {
            isNull = true;
        }
    }

    public String getValue()
    {
        return value;
    }

    public boolean isNull()
    {
        return isNull;
    }
    
}
