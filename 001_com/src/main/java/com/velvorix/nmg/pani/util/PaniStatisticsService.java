/*
 * Keeps a per-request-type count, total, shortest and longest duration, fed by collectStats and
 * read back by getPaniStatistics as one formatted line per type. One fair read-write lock guards
 * all records, so reads run together while an update or reset runs alone.
 */
package com.velvorix.nmg.pani.util;

import com.velvorix.nmg.mule.component.RequestType;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PaniStatisticsService {
	private Map<RequestType, PaniStatistics> paniStats;
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
	private Lock readLock = lock.readLock();
	private Lock writeLock = lock.writeLock();

	public PaniStatisticsService() {
		paniStats = new HashMap<RequestType, PaniStatistics>();
		for (RequestType requestType : RequestType.values()) {
			paniStats.put(requestType, new PaniStatistics());
		}
	}

	public String[] getPaniStatistics() {
		// Lines are placed by enum ordinal, and the read lock is taken per type, so lines may
		// reflect different moments.
		final String[] returnObject = new String[RequestType.values().length];
		for (RequestType requestType : RequestType.values()) {
			StringBuilder sb = new StringBuilder();
			PaniStatistics paniStat = paniStats.get(requestType);
			long averageDuration = 0L;
			try {
				readLock.lock();
				if (paniStat.getCount() > 0) {
					// For example, total 10 over count 4 gives 2.5, shown as 3; a count of 0
					// leaves it at 0.
					averageDuration = Math.round((double) paniStat
							.getTotalDuration() / paniStat.getCount());
				}
				final Formatter formatter = new Formatter(sb, Locale.US);
				formatter.format(
						"%2$d(count)   %3$d(average)   %4$d(min)   %5$d(max)   %1$s",
						requestType.toString(),
						paniStat.getCount(),
						averageDuration,
						paniStat.getShortestDuration(),
						paniStat.getLongestDuration());
				returnObject[requestType.ordinal()] = sb.toString();

			} finally {
				readLock.unlock();
			}
		}
		return returnObject;
	}

	public void collectStats(RequestType requestType, long timeUsed) {
		try {
			writeLock.lock();
			PaniStatistics paniStat = paniStats.get(requestType);
			// Samples 5 then 3 give count 2, total 8, max 5 and min 3.
			paniStat.setCount(paniStat.getCount() + 1);
			paniStat.setTotalDuration(paniStat.getTotalDuration() + timeUsed);
			if (paniStat.getLongestDuration() < timeUsed) {
				paniStat.setLongestDuration(timeUsed);
			}
			if (paniStat.getShortestDuration() > timeUsed) {
				paniStat.setShortestDuration(timeUsed);
			}
		} finally {
			writeLock.unlock();
		}
	}

	public void reset() {
		try {
			writeLock.lock();
			for (RequestType requestType : RequestType.values()) {
				PaniStatistics paniStat = paniStats.get(requestType);
				paniStat.setCount(0);
				paniStat.setTotalDuration(0L);
				paniStat.setLongestDuration(0L);
				// Long.MAX_VALUE lets the first sample become the minimum; until then it is what
				// min shows.
				paniStat.setShortestDuration(Long.MAX_VALUE);
			}
		} finally {
			writeLock.unlock();
		}
	}
}
