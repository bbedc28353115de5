/*
 * Mule callable with no state of its own. onCall relies on Mule to convert the payload to a Map
 * and on a synchronous send to get the reply it returns.
 */
package com.velvorix.nmg.mule.component;

import java.util.Map;

import org.apache.log4j.Logger;
import org.mule.DefaultMuleMessage;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleException;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;

/**
 * Forwards the request parameter map to the ad server endpoint and returns its response.
 */
public class InvokeAdServerManually implements Callable{
	
	private static final Logger logger = Logger.getLogger(InvokeAdServerManually.class);
	
	@Override
	public String onCall(MuleEventContext eventContext) throws MuleException,
			Exception {
		logger.debug("In InvokeAdServerManually.invokeAdServer()");
		// Asking for Map.class makes Mule transform the payload, and a payload it cannot convert
		// throws from here.
		Map<?, ?> paramMap = (Map<?, ?>) eventContext.getMessage().getPayload(
				Map.class);
		
		// The concatenation is built even when debug logging is off.
		logger.debug("In InvokeAdServerManually.invokeAdServer() with params" + paramMap.toString());
		MuleMessage outgoingMsg = new DefaultMuleMessage(paramMap, eventContext
				.getMuleContext());
		// sendEvent blocks until the endpoint replies, and its exceptions propagate to the caller.
		MuleMessage result = eventContext.sendEvent(outgoingMsg,
				"vm://vm.lpaAdapter");
		String response = result.getPayloadAsString();
		logger.debug("InvokeAdServerManuallyOutput:" + response);
		return response;
	}

}
