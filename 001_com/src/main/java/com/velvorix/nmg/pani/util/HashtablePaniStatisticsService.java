package com.velvorix.nmg.pani.util;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * This class is responsible for managing the collection and reporting of the
 * statistics relating to Hashtable.
 */
@ManagedResource(objectName = "nmg:bean=hashtablePaniStatisticsService")
public class HashtablePaniStatisticsService extends PaniStatisticsService {

	/**
	 * Returns an array of strings statistics collection by PANI.
	 */
	@ManagedAttribute(description = "Hashtable Pani Statistics")
	@Override
	public String[] getPaniStatistics() {
		// Delegates unchanged; the override only carries the JMX annotation.
		return super.getPaniStatistics();
	}
	
	/**
	 * Resets the statistics collected by PANI to their initial state, zero.
	 */
	@ManagedOperation
	@Override
	public void reset() {
		// Delegates unchanged so the reset can be invoked over JMX.
		super.reset();
	}
}
