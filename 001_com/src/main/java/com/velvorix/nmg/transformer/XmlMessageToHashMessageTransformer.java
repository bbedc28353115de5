/*
 * Mule transformer that, when the outbound property InvokeXmlToHash equals "true", converts an XML
 * payload into the binary hash format produced by an IXmlToHashParser from the Guice injector;
 * otherwise the payload passes through untouched. The parser needs the request version, taken from
 * the inbound REQUEST_PARAMETER_ver property or, failing that, from the ver entry of the original
 * payload when that was a map. The converted bytes become the new payload and the content headers
 * are set to match.
 */
package com.velvorix.nmg.transformer;

import com.velvorix.nmg.hashtable.IHashStreamInjector;
import com.velvorix.nmg.hashtable.IXmlToHashParser;
import com.velvorix.nmg.hashtable.ioc.spring.IGuiceInjectorWrapper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageTransformer;

public class XmlMessageToHashMessageTransformer extends AbstractMessageTransformer { 

    public static final String XML_TO_HASH_INVOCATION_PROPERTY = "InvokeXmlToHash";
    public static final String XML_TO_HASH_INVOCATION_TRUE = "true";
    public static final String XML_TO_HASH_INVOCATION_FALSE = "false";
    
	/**
	 * Must be set before a message with the property set to "true" arrives, since transformMessage
	 * uses it without a check.
	 */
	private IGuiceInjectorWrapper injectorWrapper;
	
	public void setInjectorWrapper(IGuiceInjectorWrapper injectorWrapper)
	{
		this.injectorWrapper = injectorWrapper;
	}
	
	public IGuiceInjectorWrapper getInjectorWrapper()
	{
		return this.injectorWrapper;
	}
	
	@Override  
	public Object transformMessage(MuleMessage message, String encoding) throws TransformerException 
	{
        Object invocationProperty = message.getOutboundProperty(XML_TO_HASH_INVOCATION_PROPERTY);
        // Constant-first equals means an absent property or any other value, including "false",
        // takes the pass-through branch.
        if ( XML_TO_HASH_INVOCATION_TRUE.equals(invocationProperty) )
        {
    		IXmlToHashParser parser = this.injectorWrapper.getGuiceInjector().getInstance(IXmlToHashParser.class);
    		
    		try
    		{
    			InputStream is = new ByteArrayInputStream(message.getPayloadAsBytes());
    			Object version = message.getInboundProperty("REQUEST_PARAMETER_ver");
    			
    			// If the version was not found in the message properties, try to get it out of the original payload.
    			if (version == null)
    			{
    				Object payload = message.getOriginalPayload();
    				if (payload instanceof Map<?, ?>)
    				{
    					@SuppressWarnings("unchecked")
						Map<Object, Object> queryStringMap = (Map<Object, Object>)payload;
    					version = queryStringMap.get("ver");
    				}
    			}
    			IHashStreamInjector streamInjector = parser.hashify(is, version.toString());
    			
    	        ByteArrayOutputStream output = new ByteArrayOutputStream();
    	        streamInjector.injectStream(output);

    	        byte[] hashResponse = output.toByteArray();
    	        
                message.setOutboundProperty("Content-Type", "application/octet-stream");
                // Content-Length is the exact byte count of the hash output, e.g. 512 bytes gives
                // "512".
                message.setOutboundProperty("Content-Length", Integer.toString(hashResponse.length));
                return hashResponse;
    		}
    		catch (Exception e)
    		{
    			// Any exception from reading the payload, looking up the version, parsing or
    			// writing is wrapped in a TransformerException tied to this transformer.
    			throw new TransformerException(this, e);
    		}
        }
        else
        {
        	return message.getPayload();
        }
	}
}
