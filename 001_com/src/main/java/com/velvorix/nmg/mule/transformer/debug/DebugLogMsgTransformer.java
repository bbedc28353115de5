/*
 * Logs the whole Mule message's string form at info level and returns its payload unchanged.
 */
package com.velvorix.nmg.mule.transformer.debug;

import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageTransformer;

public class DebugLogMsgTransformer extends AbstractMessageTransformer {
	private static final Logger logger = Logger.getLogger(DebugLogMsgTransformer.class);

	public DebugLogMsgTransformer() {
		// Runs once per transformer instance, at debug level only.
		logger.debug("Cstr of DebugPrintMessage called");
	}

	public Object transformMessage(MuleMessage msg, String outputEncoding)
			throws TransformerException {
		Object src = msg.getPayload();
		logger.info(msg.toString());

		return src;
	}
}
