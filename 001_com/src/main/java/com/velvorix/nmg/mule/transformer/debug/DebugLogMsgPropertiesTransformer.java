/*
 * Logs a Mule message's payload class, inbound attachment names and the properties of the
 * invocation, inbound, outbound and session scopes at info level, then returns the payload
 * unchanged. The one StringBuilder built in transformMessage is passed to each logPropertyNames
 * call and is never cleared, so each of the four log entries repeats all text written before it.
 */
package com.velvorix.nmg.mule.transformer.debug;

import java.util.Set;

import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.api.transport.PropertyScope;
import org.mule.transformer.AbstractMessageTransformer;

public class DebugLogMsgPropertiesTransformer extends AbstractMessageTransformer {
	private static final Logger logger = Logger.getLogger(DebugLogMsgPropertiesTransformer.class);

	/**
	 * Appends a heading plus one ":name=value" line per property of the scope to the shared
	 * buffer, then logs the whole buffer so far.
	 */
	private void logPropertyNames(MuleMessage msg, PropertyScope scope, StringBuilder sb) {
		Set<String> propertyNames = msg.getPropertyNames(scope);
		// log message properties of the given scope

		Object property;
		sb.append("*******" + scope.getScopeName().toUpperCase() + " property names + values:*******\n");
		for (String p : propertyNames) {
			property = msg.getProperty(p, scope);
			if (property != null) {
				sb.append(":" + p + "=" + property.toString() + "\n");
			} else {
				// Null values are written as the text "null" rather than being skipped.
				sb.append(":" + p + "=null\n");
			}
		}
		sb.append("\n");
		logger.info(sb.toString());
	}

	/**
	 * Logs payload type, attachment names and message properties of all scopes
	 */
	public Object transformMessage(MuleMessage msg, String outputEncoding)
			throws TransformerException {
		Object src = msg.getPayload();
		Class<?> classType = src.getClass();
		StringBuilder sb = new StringBuilder();
		sb.append("Type of payload: " + classType.getName() + "\n");

		sb.append(" Attachment Names:\n");
		Set<String> attachmentNames = msg.getInboundAttachmentNames();
		for (String s : attachmentNames) {
			sb.append(":" + s + "\n");
		}

		// The call order fixes the order of sections in the log, and each call logs everything
		// appended so far.
		logPropertyNames(msg, PropertyScope.INVOCATION, sb);
		logPropertyNames(msg, PropertyScope.INBOUND, sb);
		logPropertyNames(msg, PropertyScope.OUTBOUND, sb);
		logPropertyNames(msg, PropertyScope.SESSION, sb);

		// The payload object itself is returned, so the message passes through unchanged.
		return src;
	}
}
