package com.nokia.lc.adview.transformers;

import java.util.Set;

import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageTransformer;

/**
 * This transformer will attempt to find all session parameters that start with GETLIST_PARAMETER_
 * (or LOGACTION_PARAMETER_ for log action endpoints) and build a log entry to capture
 * all the request parameters.
 * These values are pulled from the session params.
 * 
 * The transformer then lets the message flow on unchanged. 
 */

public class Log400ErrorTransformer extends AbstractMessageTransformer {
	private static Logger log = Logger.getLogger( Log400ErrorTransformer.class );
	
	public static final String LOG400ERROR_LOGGER = "adview.logaction.log400error";
	private static Logger log400Error = Logger.getLogger( Log400ErrorTransformer.LOG400ERROR_LOGGER );
	
	private static final String GETLIST_PARAMETER_PREFIX = "GETLIST_PARAMETER_"; 
	private static final String LOGACTION_PARAMETER_PREFIX = "LOGACTION_PARAMETER_";
    private static final String LOGACTION = "logaction";
    /**
     * This is an instance field that each call overwrites; if one transformer instance is shared
     * between threads, concurrent messages can see each other's value.
     */
    boolean isLogAction = false;

	public Object transformMessage(MuleMessage muleMessage, String encoding)
			throws TransformerException {
		Object src = muleMessage.getPayload();

		Set<String> propertyNames = null;
		propertyNames = muleMessage.getSessionPropertyNames();
				
		String muleEndpoint = (String)muleMessage.getOutboundProperty("MULE_ENDPOINT");
		
        // A missing MULE_ENDPOINT property throws a NullPointerException here, before anything is
        // logged.
        isLogAction = muleEndpoint.contains( Log400ErrorTransformer.LOGACTION );
		
		StringBuilder log400ErrorEntry = new StringBuilder();
		String value = null;
		boolean firstTime = true;
		for (String name : propertyNames ) {
			// Only the prefix for the current endpoint type counts; for example, a log action
			// endpoint ignores GETLIST_PARAMETER_ names.
			if (( !isLogAction && name.startsWith( Log400ErrorTransformer.GETLIST_PARAMETER_PREFIX )) || 
			    ( isLogAction && name.startsWith(Log400ErrorTransformer.LOGACTION_PARAMETER_PREFIX ) )) {
				value = (String)muleMessage.getSessionProperty(name);
				if (value != null && value instanceof String) {
					if (!firstTime)
						log400ErrorEntry.append(",");
					else
						firstTime = false;
					// The prefix is stripped, so "LOGACTION_PARAMETER_id" with value "5" is
					// written as "id=5". Entries are joined with commas.
					if(isLogAction)
						log400ErrorEntry.append(name.substring(Log400ErrorTransformer.LOGACTION_PARAMETER_PREFIX.length()));
					else
						log400ErrorEntry.append(name.substring(Log400ErrorTransformer.GETLIST_PARAMETER_PREFIX.length()));
					log400ErrorEntry.append("=");
					log400ErrorEntry.append(value);										
				}
			}
		}
		
		// Nothing is logged, not even the payload, unless at least one matching parameter was
		// found.
		if (log400ErrorEntry.length() > 0) {
			log400Error.info( log400ErrorEntry.toString() );
			
			try {
				log400Error.info( muleMessage.getPayloadAsString() );
			}
			catch( Exception e ) {
				// logging the payload is best effort only
			}
		}

		
		return src;
	}

}
