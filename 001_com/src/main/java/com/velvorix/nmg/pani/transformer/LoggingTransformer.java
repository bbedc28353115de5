/*
 * Copies a request's tracking ids and coordinates out of the Mule session into a new map message
 * and publishes it to a VM logging endpoint, while the flow's own payload passes through
 * unchanged. transformMessage does nothing when the session has no checkin id. Otherwise it
 * removes each value it copies from the session, then sends the map with dispatchEvent or
 * sendEventAsync depending on useAsyncDbCall. Send failures are logged rather than thrown, so
 * logging never stops the flow.
 */
package com.velvorix.nmg.pani.transformer;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mule.DefaultMuleMessage;
import org.mule.RequestContext;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleException;
import org.mule.api.MuleMessage;
import org.mule.api.transport.PropertyScope;
import org.mule.transformer.AbstractMessageTransformer;

public class LoggingTransformer extends AbstractMessageTransformer
{
	private static final Logger logger = Logger.getLogger(LoggingTransformer.class);
	private static final Logger latencyLogger = Logger.getLogger("latency.transformer.dbcall");
	private static final String ENDPOINT = "vm://vm.gatewaylogging?connector=vmConnDBLogging";
	
	/**
	 * Chooses the send call below: true uses dispatchEvent, false (the default) uses
	 * sendEventAsync with a 1000 ms timeout.
	 */
	private boolean useAsyncDbCall = false;
	
	public void setUseAsyncDbCall(boolean useAsyncDbCall) {
		this.useAsyncDbCall = useAsyncDbCall;
	}
	
	public boolean getUseAsyncDbCall() {
		return useAsyncDbCall;
	}
	
	@SuppressWarnings("unchecked")
	public Object transformMessage(MuleMessage message, String outputEncoding)
	{
		// build the logging map
		Map<String, String> loggingMap = new HashMap<String, String>();
		String checkin = (String) message.getSessionProperty("x-lpa-checkinid");
		// Without a checkin id nothing is logged, and the session keys stay in place for later
		// steps.
		if(checkin == null || checkin.isEmpty())
		{
			return message.getPayload();
		}

		Object header = message.getSessionProperty("x-lpa-pani");
		loggingMap.put("x-lpa-pani", header != null ? header.toString() : "");

		// Unlike x-lpa-pani, the remaining ids are read with no null check, so they must be in the
		// session whenever a checkin id is.
		loggingMap.put("x-lpa-checkinid", message.getSessionProperty("x-lpa-checkinid")
				.toString());

		loggingMap.put("x-lpa-geocheckinid", message.getSessionProperty("x-lpa-geocheckinid")
				.toString());

		loggingMap.put("x-lpa-transactionid", message.getSessionProperty("x-lpa-transactionid")
				.toString());

		loggingMap.put("x-lpa-geotransactionid", message.getSessionProperty("x-lpa-geotransactionid")
				.toString());

		loggingMap.put("x-lpa-enduserid", message.getSessionProperty("x-lpa-enduserid")
				.toString());

		// The copied keys are cleared from the session, so a second call on the same session finds
		// no checkin id and returns early.
		message.removeProperty("x-lpa-pani", PropertyScope.SESSION);
		message.removeProperty("x-lpa-checkinid", PropertyScope.SESSION);
		message.removeProperty("x-lpa-geocheckinid", PropertyScope.SESSION);
		message.removeProperty("x-lpa-transactionid", PropertyScope.SESSION);
		message.removeProperty("x-lpa-geotransactionid", PropertyScope.SESSION);
		message.removeProperty("x-lpa-enduserid", PropertyScope.SESSION);

		// A map payload from the original request is the source of coordinates; with any other
		// original payload (none, or the query string of a servlet request) they come from the
		// session instead.
		if (message.getOriginalPayload() instanceof Map)
		{
			Map<String, String> origPayload = (Map<String, String>) message.getOriginalPayload();
			loggingMap.put("latitude", origPayload.get("latitude"));
			loggingMap.put("longitude", origPayload.get("longitude"));
		}
		else
		{
			loggingMap.put("latitude", (String) message.getSessionProperty("latitude"));
			loggingMap.put("longitude", (String) message.getSessionProperty("longitude"));
		}
		// Both coordinates are cleared from the session whichever branch supplied them.
		message.removeProperty("latitude", PropertyScope.SESSION);
		message.removeProperty("longitude", PropertyScope.SESSION);

		MuleMessage newMessage = new DefaultMuleMessage(loggingMap,
				message.getMuleContext());
		
		// Holds the start time in nanoseconds; the debug line divides the elapsed time by
		// 1,000,000 using integer division, so 2,700,000 ns is logged as 2.
		long totalTime = System.nanoTime();
		// publish the object using the Mule context
		try
		{
			if(useAsyncDbCall) {
				MuleEventContext eventCtx = RequestContext.getEventContext();
				eventCtx.dispatchEvent(newMessage, ENDPOINT);
			} else {
				MuleEventContext eventCtx = RequestContext.getEventContext();
				eventCtx.sendEventAsync(newMessage, ENDPOINT, 1000);
			}
		}
		catch (MuleException ex)
		{
			logger.error("Unable to send message to endpoint [" + ENDPOINT + "].", ex);			
		}
		finally {
			if(latencyLogger.isDebugEnabled()) {
				latencyLogger.debug("Total time: "+Long.toString((System.nanoTime()-totalTime)/1000000L)+" while calling endpoint [" + ENDPOINT + "]");
			}
		}

		return message.getPayload();
	}

}
