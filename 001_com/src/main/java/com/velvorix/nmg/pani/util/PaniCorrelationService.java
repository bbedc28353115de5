package com.velvorix.nmg.pani.util;

import java.util.List;

/**
 * Base class for services that process log entries of a given log type.
 */
public abstract class PaniCorrelationService {

	/**
	 * Entry point for callers; delegates to <code>doService</code>.
	 */
	public final void service(String serviceType, List<Object>itemList) {
		// Final so every caller goes through this one entry point; subclasses supply the work in
		// doService.
		this.doService(serviceType, itemList);
	}

	/**
	 * A subclass must implement this method as its "service" method.
	 */
	protected abstract void doService(String serviceType,  List<Object>itemList);

}
