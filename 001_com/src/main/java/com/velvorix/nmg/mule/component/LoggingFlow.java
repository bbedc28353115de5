/*
 * Fans one logging map out to every configured file logger and then to every database trace
 * writer, in list order.
 */
package com.velvorix.nmg.mule.component;

import com.velvorix.nmg.logging.db.TraceDao;
import com.velvorix.nmg.pani.logging.PaniLogger;
import com.velvorix.nmg.pani.silo.enums.SiloType;

import java.util.List;
import java.util.Map;

import org.mule.api.MuleEventContext;
import org.mule.api.lifecycle.Callable;

public class LoggingFlow implements Callable {

	private List<PaniLogger> paniLoggers;
	private List<TraceDao> dbLoggers;
	private SiloType silo;

	/**
	 * An invalid silo name makes parseSilo throw, which leaves the previous value in place.
	 */
	public void setSilo(String siloName) throws Exception {
		silo = SiloType.parseSilo(siloName);
	}

	/**
	 * Requires setSilo to have succeeded first, since silo is dereferenced directly.
	 */
	public String getSilo() {
		return silo.getSiloAlias();
	}

	public List<PaniLogger> getPaniLoggers() {
		return paniLoggers;
	}

	public void setPaniLoggers(List<PaniLogger> paniLoggers) {
		this.paniLoggers = paniLoggers;
	}

	public List<TraceDao> getDbLoggers() {
		return dbLoggers;
	}

	public void setDbLoggers(List<TraceDao> dbLoggers) {
		this.dbLoggers = dbLoggers;
	}

	@Override
	public Object onCall(MuleEventContext eventContext) throws Exception {

		Map loggingMap = eventContext.getMessage().getPayload(Map.class);
		// One try covers both loops, so the first exception stops all remaining loggers, including
		// every database writer, and is printed rather than rethrown.
		try {
			for (PaniLogger logger : paniLoggers) {
				logger.logEntry(loggingMap);
			}

			for (TraceDao logger : dbLoggers) {
				logger.saveTrace(loggingMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null, so the flow gets no reply payload from this component.
		return null;
	}
}
