package com.velvorix.nmg.pani.errorhandler;

import java.net.SocketTimeoutException;
import java.util.Set;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.log4j.Logger;
import org.mule.api.MuleEvent;
import org.mule.api.MuleMessage;
import org.mule.api.exception.MessagingExceptionHandler;
import org.mule.api.exception.RollbackSourceCallback;
import org.mule.api.routing.ResponseTimeoutException;
import org.mule.message.DefaultExceptionPayload;

/**
 * Generic error handler that logs timeout and other failures.
 * This class also dumps error information for debug purposes.
 **/
public class PANIExceptionHandler implements MessagingExceptionHandler {
	// Instantiate logging for this class
	private static final Logger logger = Logger.getLogger(PANIExceptionHandler.class);

    /**
     * Main error handler code.
     */
	public MuleEvent handleException(Exception e, MuleEvent muleEvent) {
		// We just log timeout errors generically
		if (isTimeoutException(e)) {
            // Timeout is detected anywhere in the cause chain, not only on the top-level
            // exception.
            logger.error("Timeout exception: failed to obtain response from The Dealmap.", e);
		}
		else {
            logger.error("Failed to obtain response from The Dealmap", e);
		}

		// Logs the message before the payload is cleared below, so the original payload is still
		// available.
		logDebugErrorInfo(muleEvent);
		// Replaces the payload with an empty string and attaches the exception, so downstream sees
		// an empty body plus the error.
		muleEvent.getMessage().setPayload("");
        muleEvent.getMessage().setExceptionPayload(new DefaultExceptionPayload(e));
		return muleEvent;
	}

    /**
     * Determine if an exception is a socket, connect or response timeout.
     * This is done recursively to all linked exceptions.
     */
	private boolean isTimeoutException(Throwable t) {
		if (t instanceof SocketTimeoutException ||
            t instanceof ConnectTimeoutException ||
            t instanceof ResponseTimeoutException) {
			return true;
		}
		// Recursive call to check all linked exceptions.
		if (t.getCause() != null && !t.getCause().equals(t)) {
			return isTimeoutException(t.getCause());
		}
		return false;
	}
	
	/**
	 * Dump all values from the MuleEvent for debug purposes
	 */
	private void logDebugErrorInfo(MuleEvent muleEvent) {
		 //log helpful content of MuleEvent in case of exeption
	     MuleMessage message = muleEvent.getMessage();
	     // Any failure while dumping debug data is logged and swallowed so it cannot mask the
	     // original error.
	     try {
	            if (message != null) {
	            	// Only inbound property names are collected; the outbound and session passes
	            	// below look up those same names.
	            	Set<String> propertyNames = message.getInboundPropertyNames();
	            	logger.debug("Property Inbound Names:");
	            	for(String p:propertyNames) {
		            	Object property = message.getInboundProperty(p);
		            	if (property != null) {

		            		logger.debug(":"	+ p + "=" + property.toString());
		            	}
	            	}
	               	logger.debug("\n");
	            	logger.debug("Property Outbound Names:");
	            	for(String p:propertyNames) {
		            	Object property = message.getOutboundProperty(p);
		            	if (property != null) {

		            		logger.debug(":"	+ p + "=" + property.toString());
		            	}
	            	}
	               	logger.debug("\n");
	            	logger.debug("Property Session Names:");
	            	for(String p:propertyNames) {
		            	Object property = message.getSessionProperty(p);
		            	if (property != null) {

		            		logger.debug(":"	+ p + "=" + property.toString());
		            	}
	            	}
	               	logger.debug("\n");
	                // getPayloadAsString may convert the payload, which is why it sits inside the
	                // try.
	                logger.debug("Payload: " + message.getPayloadAsString());
	            }
	    } catch (Exception ex) {
	            logger.error(ex);
	    }
	}

    /**
     * Right now just default to standard handleException()
     */
	public MuleEvent handleException(Exception ex, MuleEvent me, RollbackSourceCallback rsc) {
		// The rollback callback is ignored; handling is identical to the two-argument form.
		return handleException(ex, me);
	}
		
	
}
