/*
 * Turns the inbound request properties of a Mule message into a plain map of request parameters:
 * each inbound property whose name starts with REQUEST_PARAMETER_ is copied with that prefix cut
 * off, and all other properties are dropped.
 */
package com.velvorix.nmg.mule.transformer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageTransformer;
import org.mule.transformer.types.DataTypeFactory;

public class HttpMessageParamsToParamMap extends AbstractMessageTransformer {

	public HttpMessageParamsToParamMap()
	{
		
		registerSourceType(DataTypeFactory.OBJECT);
		setReturnDataType(DataTypeFactory.OBJECT);
		
	}
	
	@Override
	public Object transformMessage(MuleMessage message, String outputEncoding) 
	throws TransformerException 
	{
		
		Map <String, Object> paramMap = new HashMap <String, Object>();
		
		try
		{			
			Set <String> propertyNames = message.getInboundPropertyNames();
			for (String propertyName: propertyNames)
			{
				if (propertyName.startsWith("REQUEST_PARAMETER_"))
				{
					// this must be a parameter from the request
					String name = propertyName.substring("REQUEST_PARAMETER_".length());
					Object value = message.getInboundProperty(propertyName);
					// For example REQUEST_PARAMETER_lat with value 40.7 becomes key lat with 40.7;
					// the value object is stored as it is, not converted to text.
					paramMap.put(name, value);
				}
			}
			
			return (paramMap);
		}
		catch (Exception e)
		{
			throw new TransformerException(this, e);
		}
	}
}
