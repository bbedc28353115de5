/*
 * When the class logger has debug enabled, writes the payload class, the payload as text, inbound
 * and outbound attachment names and non-null properties of the four message scopes; otherwise it
 * only fetches the payload. The payload is always returned unchanged.
 */
package com.velvorix.nmg.mule.transformer.debug;

import java.io.InputStream;
import java.util.Set;

import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageTransformer;

public class DebugToConsoleTransformer extends AbstractMessageTransformer {
	private static final Logger logger = Logger.getLogger(DebugToConsoleTransformer.class);

	public Object transformMessage(MuleMessage msg, String outputEncoding)
			throws TransformerException {
		// Both guards keep the log calls and the string building out of the path when debug is
		// off.
		if (logger.isDebugEnabled()) {
			logger.debug("Transform");
		}
		Object src = msg.getPayload();

		if (logger.isDebugEnabled()) {
			Class<?> classType = src.getClass();
			logger.debug("Type of payload: " + classType.getName());
			try {
				// Stream payloads are not converted to text, so their content is not read here.
				if (!(src instanceof InputStream)) {
					logger.debug("Payload: " + msg.getPayloadAsString());
				}
			} catch (Exception e) {
				// A failed text conversion aborts the transform as a TransformerException carrying
				// the cause.
				throw new TransformerException(this, e);
			}
	
			// log attachments and message properties
			Set<String> attachmentNames = msg.getInboundAttachmentNames();
			logger.debug("Inbound Attachment Names:");
			for (String s : attachmentNames) {
				logger.debug(":" + s);
			}
			logger.debug("\n");
	
			attachmentNames = msg.getOutboundAttachmentNames();
			logger.debug("Outbound Attachment Names:");
			for (String s : attachmentNames) {
				logger.debug(":" + s);
			}
			logger.debug("\n");
	
			Set<String> propertyNames;
			Object property;
			propertyNames = msg.getInboundPropertyNames();
			logger.debug("Inbound Property Names:");
			for (String p : propertyNames) {
				property = msg.getInboundProperty(p);
				// Unlike the other debug transformer, properties with null values are left out
				// entirely.
				if (property != null)
					logger.debug(":" + p + "=" + property.toString());
			}
			logger.debug("\n");
	
			propertyNames = msg.getOutboundPropertyNames();
			logger.debug("Outbound Property Names:");
			for (String p : propertyNames) {
				property = msg.getOutboundProperty(p);
				if (property != null)
					logger.debug(":" + p + "=" + property.toString());
			}
	
			propertyNames = msg.getSessionPropertyNames();
			logger.debug("Session Property Names:");
			for (String p : propertyNames) {
				property = msg.getSessionProperty(p);
				if (property != null)
					logger.debug(":" + p + "=" + property.toString());
			}
	
			propertyNames = msg.getInvocationPropertyNames();
			logger.debug("Invocation Property Names:");
			for (String p : propertyNames) {
				property = msg.getInvocationProperty(p);
				if (property != null)
					logger.debug(":" + p + "=" + property.toString());
			}
			logger.debug("\n");
		}
		// The original payload object is returned even when nothing was logged.
		return src;
	}
}
