/*
 * Carries a request's captured parameter map together with its payload as one serializable value,
 * and renders both as a multi-line text block for logging; both are kept by reference as passed.
 */
package com.nokia.lc.adview;

import java.io.Serializable;
import java.util.Map;

public class RequestDataHolder implements Serializable 
{
    private static final String NEWLINE = System.getProperty("line.separator");
    
    private static final long serialVersionUID = 1792300808748908082L;

    /**
     * Serializing this holder also requires every map value and the payload to be serializable,
     * which the declared Object type does not check.
     */
    private Map<String, Object> origRequestParams;
    private Object payload;

    public RequestDataHolder(Map<String, Object> origRequestParams, Object payload)
    {
        this.origRequestParams = origRequestParams;
        this.payload = payload;
    }

    public Map<String, Object> getOrigRequestParams()
    {
        return origRequestParams;
    }

    public Object getPayload()
    {
        return payload;
    }
    
    public String toString()
    {
    	StringBuilder sb = new StringBuilder(1024);
    	sb.append(NEWLINE);
    	sb.append("Params:");
    	sb.append(NEWLINE);
    	// Needs a non-null map; entries print in the map's own iteration order, so a HashMap gives
    	// no fixed order.
    	for(Map.Entry<String, Object> entry : origRequestParams.entrySet())
    	{
    		sb.append(entry.getKey());
    		sb.append(" = ");
    		// Null values and empty-string values print the same marker, so the two cases cannot
    		// be told apart in the output.
    		if (entry.getValue() == null || entry.getValue().toString().isEmpty())
    		{
    			sb.append("NULL or EMPTY");
    		}
    		else
    		{
        		sb.append(entry.getValue().toString());
    		}
    		sb.append(NEWLINE);
    	}
    	sb.append("Payload: ");
    	sb.append(NEWLINE);
    	if (payload == null)
    	{
    		sb.append("NULL");
    	}
    	else
    	{
        	sb.append(payload.toString());
    	}
    	sb.append(NEWLINE);
    	String result = sb.toString();
    	return result;
    }
}
