/*
 * Fans one map-payload request out to two VM endpoints asynchronously, then sends a third copy
 * synchronously to a merge endpoint and returns the joined string payloads of its reply
 * collection. All three outgoing messages share the inbound message's unique id as correlation id.
 * The two fanned-out copies carry sequences 1 and 2 in a group of size 2, which lets a correlation
 * aggregator tell when the group is complete. onCall only takes the message from the context and
 * passes it to getResponse.
 */
package com.velvorix.nmg.mule.component;

import java.util.Map;

import org.apache.log4j.Logger;
import org.mule.DefaultMuleMessage;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleException;
import org.mule.api.MuleMessage;
import org.mule.api.MuleMessageCollection;
import org.mule.api.lifecycle.Callable;

public class FakePANIFlow implements Callable {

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
		// Using the inbound message's unique id as correlation id gives each call its own group,
		// so replies to concurrent requests are not mixed.
		String correlationId = message.getUniqueId();

		//send call to FakeServiceOne
		DefaultMuleMessage outgoingMsgOne = new DefaultMuleMessage(
				paramMap, eventContext.getMuleContext());
		outgoingMsgOne.setCorrelationId(correlationId);
		outgoingMsgOne.setCorrelationSequence(1);
		outgoingMsgOne.setCorrelationGroupSize(2);
		outgoingMsgOne.resetAccessControl();
		// The 500 passed with the asynchronous send is its timeout in milliseconds.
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

		DefaultMuleMessage mergedMsg = new DefaultMuleMessage(paramMap,
				eventContext.getMuleContext());
		mergedMsg.setCorrelationId(correlationId);
		// This synchronous send blocks until the merge endpoint replies; the merge message has the
		// correlation id but no sequence number or group size.
		MuleMessage mergedResponse = eventContext.sendEvent(mergedMsg, "vm://vm.mergedresponse");

		MuleMessageCollection mergedCollection = null;
		String responseStr = null; 
		// If the reply is not a message collection, responseStr stays null and null is returned. A
		// collection with payloads "One" and "Two" gives "OneTwo".
		if (mergedResponse instanceof MuleMessageCollection) {
			mergedCollection = (MuleMessageCollection) mergedResponse;
			String response= new String("");
			MuleMessage[] messages = mergedCollection.getMessagesAsArray();
			for(MuleMessage msg: messages){
				response = response+ msg.getPayloadAsString();
			}
			responseStr = response;
		}
		return responseStr;
	}

}
