/*
 * Merges the replies of one correlation group into a single event whose payload joins every
 * reply's payload as a string, in the order the group's array returns them. aggregateEvents is the
 * framework hook; it hands off to combineEvents and wraps any failure in an AggregationException.
 */
package com.velvorix.nmg.mule.component;

import org.mule.DefaultMuleEvent;
import org.mule.DefaultMuleMessage;
import org.mule.api.MuleEvent;
import org.mule.api.MuleMessage;
import org.mule.routing.AbstractCorrelationAggregator;
import org.mule.routing.AggregationException;
import org.mule.routing.EventGroup;

public class FakePANICustomAggregator extends AbstractCorrelationAggregator {


	@Override
	protected MuleEvent aggregateEvents(EventGroup events)
			throws AggregationException {
		try{
			return combineEvents(events);
		}catch (Exception e) {
			e.printStackTrace();
			throw new AggregationException(events, this, e);
		}
	}

	public MuleEvent combineEvents(EventGroup events)
			throws Exception {
		MuleEvent responseEvent = null;
		MuleMessage respMessage = null;
		String finalMsg = "";
		MuleEvent collectionEvent = events.getMessageCollectionEvent();

		// Only a group with at least one event and a known expected size (-1 means unknown) is
		// merged; otherwise the reply carries an empty-string payload. For example, replies "A"
		// and "B" give "AB".
		if (events.size() >= 1 && events.expectedSize() != -1) {
			for (MuleEvent event : events.toArray()) { 
				MuleMessage muleMsg = event.getMessage();
				String msg = muleMsg.getPayloadAsString();
				finalMsg = finalMsg + msg;
			}
			respMessage = new DefaultMuleMessage(finalMsg, collectionEvent.getMuleContext());
			// The new event is derived from the group's collection event, so it keeps that event's
			// context while carrying the merged message.
			responseEvent = new DefaultMuleEvent(respMessage, collectionEvent);			
			return responseEvent;
		} 
		respMessage = new DefaultMuleMessage("", collectionEvent.getMuleContext());
		responseEvent = new DefaultMuleEvent(respMessage, collectionEvent);
		return responseEvent;
	}

}
