package com.nokia.lc.adview.transformers;

import com.nokia.lc.adview.components.logger.LogActionLogger;
import com.nokia.lc.adview.configuration.ILogActionInfoRemapper;
import com.nokia.lc.adview.configuration.LogActionMapping;

import java.util.Set;

import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.api.transport.PropertyScope;
import org.mule.transformer.AbstractMessageTransformer;

/**
 * This class is used as a response transformer that will allow the log action to be logged, 
 * modify the action if needed, and let the log action flow continue.  The transformer uses
 * the mapper to determine what, if any, modifications need to be made to the log action,
 * then logs it, and then overrides the return property for the action so everything downstream
 * will treat it like it was made with the modified action.
 *
 */

public class LogActionLoggerTransformer extends AbstractMessageTransformer {
	private static Logger log = Logger.getLogger( LogActionLoggerTransformer.class );
	
	public static final String LOGACTION_JLAP = "adview.logaction.jlap"; 
	public static final String LOGACTION_ERROR = "adview.logaction.error";
	public static final String LOGACTION_ERRORMSG = "adview.logaction.errormsg";
	public static final String TYPE = "REQUEST_PARAMETER_type";
	
	private ILogActionInfoRemapper logActionRemapper;
	
	public void setLogActionRemapper( ILogActionInfoRemapper logActionRemapper ) {
		this.logActionRemapper = logActionRemapper;
	}
	
	public Object transformMessage(MuleMessage muleMessage, String encoding)
			throws TransformerException {
		Object src = muleMessage.getPayload();

		boolean logActionError = false;
		boolean logActionJlap = false;
		Object value = null;
		Set<String> propertyNames = muleMessage.getInboundPropertyNames();
		
		// we don't log info actions to JLAP
		// but we may not know if we are an info action yet, so lets check if we are
		try {
			// Without a type property both flags stay false, so the message is not sent to JLAP.
			if (propertyNames.contains(TYPE)) {
				value = muleMessage.getInboundProperty(TYPE);
				if ("INFO".equalsIgnoreCase((String)value)) {
					// lets check if we should modify the action
					// this could throw an exception, if it does we want to flag this as an
					// adview error for most cases.
					LogActionMapping lam = LogActionLogger.logLogAction(muleMessage, logActionRemapper);
					
					// if lam is null, we don't even want to log it to JLAP
					if (lam != null) {
						// if we can't map this, we will leave it as an INFO do not send to JLAP
						logActionJlap = lam.canBeMapped();
						// override whatever the type was to what it should be, it might be modified or not
						muleMessage.setProperty(TYPE, lam.mappedAction(), PropertyScope.INBOUND);
					}
				} else {
					// if it is not an INFO proceed to plumb message pipeline
					logActionJlap = true;
				}
			}
		} catch(Exception ex) {
			// An exception leaves logActionJlap with whatever value it had before the exception
			// was thrown.
			logActionError = true;
			// if we encounter an exception, we keep the exception message
			// in the session and flag the error
			muleMessage.setSessionProperty(LOGACTION_ERRORMSG, ex.getMessage());
		}
		// Both flags are always written to the session as "true" or "false", so later steps can
		// read them without checking for null.
		muleMessage.setSessionProperty(LOGACTION_ERROR,  ( logActionError ? "true" : "false" ) );
		muleMessage.setSessionProperty(LOGACTION_JLAP,  ( logActionJlap ? "true" : "false" ) );
		return src;
	}

}
