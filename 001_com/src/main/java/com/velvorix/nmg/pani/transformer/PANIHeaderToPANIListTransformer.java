/*
 * When the inbound property x-lpa-exceptionresult is present with any value, replaces the payload
 * with an empty ilapresponse XML document. Otherwise it copies inbound properties into session
 * scope; the payload is returned in both cases.
 */
package com.velvorix.nmg.pani.transformer;

import java.util.Set;

import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;
import org.mule.transformer.AbstractMessageTransformer;

public class PANIHeaderToPANIListTransformer extends AbstractMessageTransformer {

	private static final Logger logger = Logger
			.getLogger(PANIHeaderToPANIListTransformer.class);

	public Object transformMessage(MuleMessage message, String outputEncoding) {

		logger.debug("PANIHeaderToPANIList.transformMessage()");

		String exceptionTag = (String) message
				.getInboundProperty("x-lpa-exceptionresult");

		if (exceptionTag != null) {
			message.setPayload(
					"<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>"
							+ "<ilapresponse />");
		} else {
			//Iterate through the input properties and set those to session
			Set<String> propertyNames = message.getInboundPropertyNames();
			for (String propertyName : propertyNames) {
				// Do not map "dnc" prefixed properties.
				// We only map properties that are not blank.
				if (!propertyName.startsWith("dnc")) {
					Object propertyValue = message
							.getInboundProperty(propertyName);
					if (propertyValue != null) {
						if (!(propertyValue instanceof String)
								|| !((String) propertyValue).isEmpty()) {
							message.setSessionProperty(propertyName,
									propertyValue);
						}
					}
				}
			}
		}

		return message.getPayload();
	}

}
