package com.velvorix.nmg.pani.errorhandler;

import com.velvorix.nmg.pani.util.XmlPaniStatisticsService;

import java.net.SocketTimeoutException;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.log4j.Logger;
import org.mule.api.MuleEvent;
import org.mule.api.exception.RollbackSourceCallback;
import org.mule.api.routing.ResponseTimeoutException;
import org.mule.exception.DefaultMessagingExceptionStrategy;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Handler that counts and logs timeout exceptions per adapter endpoint
 * before delegating to the default strategy.
 **/
public class PANIServiceExceptionStrategy extends DefaultMessagingExceptionStrategy implements ApplicationContextAware {
	// Instantiate logging for this class
	private final Logger logger = Logger.getLogger(PANIServiceExceptionStrategy.class);

	@Override
    protected void doHandleException(Exception ex, MuleEvent muleEvent, RollbackSourceCallback rollbackMethod)
    {
        // Counts the timeout before the default strategy runs, so the statistic is recorded even
        // if the default handling throws.
        defaultHandler(ex, muleEvent);
        super.doHandleException(ex, muleEvent, rollbackMethod);
    }

    @Override
    public MuleEvent handleException(Exception ex, MuleEvent me)
    {
        defaultHandler(ex, me);
        return super.handleException(ex, me);
    }

    @Override
    public MuleEvent handleException(Exception ex, MuleEvent me, RollbackSourceCallback rsc)
    {
        defaultHandler(ex, me);
        return super.handleException(ex, me, rsc);
    }

    private void defaultHandler(Exception ex, MuleEvent me) {
        // Non-timeout exceptions skip the counters entirely and go straight to the default
        // strategy.
        if (!isTimeoutException(ex)) return;
        if (paniStatService == null) {
            // Looked up lazily on the first timeout and then cached; requires
            // setApplicationContext to have run first.
            paniStatService = (XmlPaniStatisticsService) ctx.getBean("xmlPaniStat");
        }
        if (paniStatService != null) {
            // A message without a MULE_ENDPOINT inbound property gives null here, which
            // matches none of the endpoints below.
            String endpoint = (String)me.getMessage().getInboundProperty("MULE_ENDPOINT");
            // Both api1 endpoints share one counter; an endpoint outside these three is not
            // counted.
            if ("vm://vm.lpaAdapter".equals(endpoint) || "vm://vm.defaultLpaAdapter".equals(endpoint)) {
                paniStatService.incCounter(XmlPaniStatisticsService.Counter.API1_TIMEOUT_FAIL);
                logger.error("Timeout exception: failed to obtain response from ad server api1.", ex);
            }
            if ("vm://vm.paniAdapter".equals(endpoint)) {
                paniStatService.incCounter(XmlPaniStatisticsService.Counter.PANI_TIMEOUT_FAIL);
                logger.error("Timeout exception: failed to obtain response from PAN.", ex);
            }
            if ("vm://vm.lpaAdapter2".equals(endpoint)) {
                paniStatService.incCounter(XmlPaniStatisticsService.Counter.API2_TIMEOUT_FAIL);
                logger.error("Timeout exception: failed to obtain response from ad server api2.", ex);
            }
        }
    }

	/**
	 * Determine if an exception is a socket, connect or response timeout.
	 * This is done recursively to all linked exceptions.
	 */
	private boolean isTimeoutException(Throwable t) {
		if (t instanceof SocketTimeoutException ||
            t instanceof ConnectTimeoutException ||
            t instanceof ResponseTimeoutException) {
			return true;
		}
		// Recursive call to check all linked exceptions.
		if (t.getCause() != null && !t.getCause().equals(t)) {
			return isTimeoutException(t.getCause());
		}
		return false;
	}
	
	/**
	 * Stores the application context used to look up the statistics service.
	 */
	public void setApplicationContext(ApplicationContext appContext)
			throws BeansException {
        // Stores the application context used later to look up the statistics bean.
        ctx = appContext;
	}

	private ApplicationContext ctx = null;

	private XmlPaniStatisticsService paniStatService;

}
