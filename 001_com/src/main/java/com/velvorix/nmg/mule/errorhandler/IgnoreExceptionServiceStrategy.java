/*
 * Exception strategy that only logs: each handler override writes the exception at error level and
 * does nothing else, so a failure is recorded but not rethrown, rolled back or turned into an
 * error response.
 */
package com.velvorix.nmg.mule.errorhandler;

import org.apache.log4j.Logger;
import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.exception.RollbackSourceCallback;
import org.mule.exception.AbstractMessagingExceptionStrategy;

public class IgnoreExceptionServiceStrategy extends AbstractMessagingExceptionStrategy {

	private static final Logger logger = Logger.getLogger(IgnoreExceptionServiceStrategy.class);
	
	public IgnoreExceptionServiceStrategy(MuleContext muleContext) {
		super(muleContext);
	}

	@Override
	protected void doHandleException(Exception ex, MuleEvent event,
			RollbackSourceCallback rollbackMethod) {
		logger.error("Ignoring Exception:", ex);
	}

	@Override
	public MuleEvent handleException(Exception ex, MuleEvent event) 
	{
		logger.error("Ignoring Exception:", ex);
		// The same event is handed back unchanged, so processing goes on as though nothing failed.
		return event;
	}

	@Override
	public MuleEvent handleException(Exception ex, MuleEvent event,
			RollbackSourceCallback rollbackMethod) {
		logger.error("Ignoring Exception:", ex);
		return event;
	}

}
