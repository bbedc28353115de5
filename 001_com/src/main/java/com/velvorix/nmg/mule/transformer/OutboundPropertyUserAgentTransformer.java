package com.velvorix.nmg.mule.transformer;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageTransformer;

/**
 * Adds a "pseudo" header dd-user-agent to the outbound message holding the user agent
 * in a URL-encoded format. The user agent is taken from either the REQUEST_PARAMETER_user-agent
 * parameter or the inbound 'user-agent' property; by default the parameter is favored and,
 * if it is not available, the header is used.
 * This is a tolerant transformer, failure to encode the user agent has no impact on the transformation.
 */
public class OutboundPropertyUserAgentTransformer extends AbstractMessageTransformer {

    private static final Logger logger = Logger.getLogger(OutboundPropertyUserAgentTransformer.class);
	private static final String UA = "user-agent";
	private static final String DD_UA = "dd-user-agent";
	private boolean favorUserAgentParamOverHeader = true;
	
	
	public void setFavorUserAgentParamOverHeader(boolean favorUserAgentParamOverHeader) {
		this.favorUserAgentParamOverHeader = favorUserAgentParamOverHeader;		
	}
	
	public boolean getFavorUserAgentParamOverHeader() {
		return this.favorUserAgentParamOverHeader;
	}
	
	@Override
	public Object transformMessage(MuleMessage message, String encoding)
			 throws TransformerException {
		
		String headerUserAgent = (String)message.getInboundProperty(UA);
		String paramUserAgent  = (String)message.getInboundProperty("REQUEST_PARAMETER_"+UA);
		String userAgent       = null;
		if (this.favorUserAgentParamOverHeader) {
			// An empty parameter falls back to the header, but the fallback itself may be null or
			// empty.
			userAgent = (paramUserAgent !=null && !paramUserAgent.isEmpty()) ? paramUserAgent : headerUserAgent;
		} else {
			userAgent = (headerUserAgent != null && !headerUserAgent.isEmpty()) ? headerUserAgent : paramUserAgent;
		}
		
		
		//without a user agent no outbound property is set
		if (userAgent != null) {			
				
			/**
			 * URL encode the value unless it is already encoded,
			 * which avoids double encoding.
			 */
		    try {
				// A value is treated as already encoded when decoding would change it. Example: "a
				// b" decodes to itself and becomes "a+b"; "a%20b" is left as is.
				if (userAgent.equals(URLDecoder.decode(userAgent, "UTF-8"))) {
					String newUserAgent = URLEncoder.encode(userAgent, "UTF-8");
                    if (logger.isDebugEnabled()){
                    	logger.debug("URL Encoding existing user-agent string [" + userAgent + "] to an encoded format [" + newUserAgent + "].");
                    }
					userAgent = newUserAgent;
				}			
							
			}
			catch(Exception ex) {
			   //do nothing...if this fails we continue on
				
			} finally {
			   //allow a transform to always succeed...This will add the user agent in the dd-user-agent	
			   message.setOutboundProperty(DD_UA,userAgent);
			}
		}
		return message;		
		
	}
	
}
