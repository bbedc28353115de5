package com.velvorix.nmg.pani.util;

import java.util.concurrent.atomic.AtomicLongArray;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * This class is responsible for managing the collection and reporting of the
 * statistics relating to XML responses, and of the failure counters.
 */
@ManagedResource(objectName = "nmg:bean=xmlPaniStatisticsService")
public class XmlPaniStatisticsService extends PaniStatisticsService {

	public enum Counter {
		CHECKIN_DB_SUCCESS, CHECKIN_DB_FAIL, API1_TIMEOUT_FAIL, PANI_TIMEOUT_FAIL, API2_TIMEOUT_FAIL
	}

	/**
	 * There is one slot per Counter, indexed by ordinal. Adding a constant grows the array, and
	 * reordering the constants changes the order getCounters reports. The updates are atomic, so
	 * incCounter needs no lock.
	 */
	private final AtomicLongArray counters = new AtomicLongArray(Counter.values().length);

	public void incCounter(Counter counter) {
		counters.incrementAndGet(counter.ordinal());
	}

	/**
	 * Returns an array of strings statistics collection by PANI.
	 */
	@ManagedAttribute(description = "XML Pani Statistics")
	@Override
	public String[] getPaniStatistics() {
		// The override carries @ManagedAttribute for this bean's JMX view. The value itself is the
		// parent's.
		return super.getPaniStatistics();
	}

	/**
	 * Returns each counter as "value(NAME)", in the order of Counter.
	 */
	@ManagedAttribute(description = "XML Pani Counters")
	public String[] getCounters() {
		String[] result = new String[counters.length()];
		for (Counter counter : Counter.values()) {
			// For example, a count of 12 reads "12(CHECKIN_DB_SUCCESS)".
			result[counter.ordinal()] = counters.get(counter.ordinal()) + "(" + counter + ")";
		}
		return result;
	}

	/**
	 * Resets the statistics and the counters to their initial state, zero.
	 */
	@ManagedOperation
	@Override
	public void reset() {
		super.reset();
		// Slots are zeroed one at a time, so the array is not reset atomically. An increment that
		// runs during the reset may survive it.
		for (int i = 0; i < counters.length(); i++) {
			counters.set(i, 0L);
		}
	}
}
