/*
 * Holds the running figures of one request type as plain longs with getters and setters. Every
 * figure starts at zero except the shortest duration, which starts at Long.MAX_VALUE so that the
 * first duration recorded, of any size, replaces it.
 */
package com.velvorix.nmg.pani.util;

/**
 * Count, total, shortest and longest duration of one request type; PaniStatisticsService guards it.
 */
public class PaniStatistics {
	private long count;
	private long totalDuration;
	/**
	 * Reading this before any duration is recorded yields Long.MAX_VALUE, not zero.
	 */
	private long shortestDuration = Long.MAX_VALUE;
	private long longestDuration;

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(long totalDuration) {
		this.totalDuration = totalDuration;
	}

	public long getShortestDuration() {
		return shortestDuration;
	}

	public void setShortestDuration(long shortestDuration) {
		this.shortestDuration = shortestDuration;
	}

	public long getLongestDuration() {
		return longestDuration;
	}

	public void setLongestDuration(long longestDuration) {
		this.longestDuration = longestDuration;
	}
}
