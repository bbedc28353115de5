/*
 * Sends the inbound map payload asynchronously to the first two fake service endpoints, then
 * synchronously to the vm.mergedresponse2 endpoint, and returns that reply's payload as a string.
 * It differs from FakePANIFlow only in the merge endpoint and in reading the reply as a single
 * payload. The correlation id, sequences 1 and 2 and group size 2 are set the same way.
 */
package com.velvorix.nmg.mule.component;

import java.util.Map;

import org.apache.log4j.Logger;
import org.mule.DefaultMuleMessage;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleException;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;

public class FakePANIFlow3 implements Callable {

	/**
	 * Like FakePANIFlow2, this logs under FakePANIFlow's class category.
	 */
	private static final Logger logger = Logger
			.getLogger(FakePANIFlow.class);

	public Object onCall(MuleEventContext eventContext) throws MuleException,
			Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("In PANIFlow.onCall()");
		}
		MuleMessage message = eventContext.getMessage();

		return getResponse(message,eventContext);
	}

	@SuppressWarnings("unchecked")
	private String getResponse(MuleMessage message,MuleEventContext eventContext) throws Exception {

		Map<String, Object> paramMap = (Map<String, Object>) message
				.getPayload(Map.class);
		// The inbound unique id ties both asynchronous copies and the merge request into one
		// correlation group per call.
		String correlationId = message.getUniqueId();

		//send call to FakeServiceOne
		DefaultMuleMessage outgoingMsgOne = new DefaultMuleMessage(
				paramMap, eventContext.getMuleContext());
		outgoingMsgOne.setCorrelationId(correlationId);
		outgoingMsgOne.setCorrelationSequence(1);
		outgoingMsgOne.setCorrelationGroupSize(2);
		outgoingMsgOne.resetAccessControl();
		eventContext.sendEventAsync(outgoingMsgOne,
				"vm://vm.fakeserviceone", 500);

		//send call to FakeServiceTwo
		DefaultMuleMessage outgoingMsgTwo = new DefaultMuleMessage(
				paramMap, eventContext.getMuleContext());
		outgoingMsgTwo.setCorrelationId(correlationId);
		outgoingMsgTwo.setCorrelationSequence(2);
		outgoingMsgTwo.setCorrelationGroupSize(2);
		outgoingMsgTwo.resetAccessControl();
		eventContext.sendEventAsync(outgoingMsgTwo,
				"vm://vm.fakeservicetwo", 500);

		//Send merged request here
		DefaultMuleMessage mergedMsg = new DefaultMuleMessage(paramMap,
				eventContext.getMuleContext());
		mergedMsg.setCorrelationId(correlationId);

		//Call the merged response location and return the String payload
		MuleMessage mergedResponse = eventContext.sendEvent(mergedMsg, "vm://vm.mergedresponse2");
		String responseStr = mergedResponse.getPayloadAsString(); 
		return responseStr;
	}

}
