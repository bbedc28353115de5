/*
 * Does the same fan-out as FakePANIFlow, but to the third and fourth fake service endpoints. It
 * then reads the merge endpoint's reply as one string payload instead of walking a collection.
 * Both asynchronous copies and the merge request share the inbound message's unique id as
 * correlation id, and the copies are numbered 1 and 2 of a group of 2.
 */
package com.velvorix.nmg.mule.component;

import java.util.Map;

import org.apache.log4j.Logger;
import org.mule.DefaultMuleMessage;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleException;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;

public class FakePANIFlow2 implements Callable {

	/**
	 * The logger is created for FakePANIFlow's class, so this class's debug output appears under
	 * that category.
	 */
	private static final Logger logger = Logger
			.getLogger(FakePANIFlow.class);

	public Object onCall(MuleEventContext eventContext) throws MuleException,
	Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("In FakePANIFlow2.PANIFlow.onCall()");
		}
		MuleMessage message = eventContext.getMessage();

		return getResponse(message,eventContext);
	}

	@SuppressWarnings("unchecked")
	private String getResponse(MuleMessage message,MuleEventContext eventContext) throws Exception {

		Map<String, Object> paramMap = (Map<String, Object>) message
				.getPayload(Map.class);
		String correlationId = message.getUniqueId();

		DefaultMuleMessage outgoingMsgThree = new DefaultMuleMessage(
				paramMap, eventContext.getMuleContext());
		outgoingMsgThree.setCorrelationId(correlationId);
		// Sequences 1 and 2 with group size 2 mark the group as complete once both replies have
		// arrived.
		outgoingMsgThree.setCorrelationSequence(1);
		outgoingMsgThree.setCorrelationGroupSize(2);
		outgoingMsgThree.resetAccessControl();
		eventContext.sendEventAsync(outgoingMsgThree,
				"vm://vm.fakeservicethree", 500);

		DefaultMuleMessage outgoingMsgFour = new DefaultMuleMessage(
				paramMap, eventContext.getMuleContext());
		outgoingMsgFour.setCorrelationId(correlationId);
		outgoingMsgFour.setCorrelationSequence(2);
		outgoingMsgFour.setCorrelationGroupSize(2);
		outgoingMsgFour.resetAccessControl();
		eventContext.sendEventAsync(outgoingMsgFour,
				"vm://vm.fakeservicefour", 500);

		DefaultMuleMessage mergedMsg = new DefaultMuleMessage(paramMap,
				eventContext.getMuleContext());
		mergedMsg.setCorrelationId(correlationId);

		//Call the merged response location and return the String payload
		MuleMessage mergedResponse = eventContext.sendEvent(mergedMsg, "vm://vm.mergedresponse");
		// Unlike FakePANIFlow, there is no check for a message collection; the reply payload is
		// read directly as a string.
		String responseStr = mergedResponse.getPayloadAsString(); 
		return responseStr;
	}

}
