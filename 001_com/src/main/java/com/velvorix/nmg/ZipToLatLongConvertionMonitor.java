/*
 * Collects timing statistics for processed requests and exposes them over JMX. addItem adds one
 * request's duration to running totals, and adds failed requests to separate failed totals as
 * well. The managed getters report the counts and averages. A fair semaphore with
 * Integer.MAX_VALUE permits coordinates these calls: each addItem takes one permit, so many
 * addItem calls can run together. The averages and reset take every permit, so they wait until no
 * addItem is in progress and keep new ones out until they finish.
 */
package com.velvorix.nmg;

import java.text.DecimalFormat;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName="nmg:bean=ZipToLatLongStatisticsService")
public class ZipToLatLongConvertionMonitor {

	private AtomicLong   totalProcessTime;
	private AtomicInteger totalRequests;
	private AtomicInteger failedRequests;
	private AtomicLong   totalFailedProcessTime;
	
	private Semaphore perms;
	private Logger logger = Logger.getLogger(ZipToLatLongConvertionMonitor.class);
	
	/**
	 * DecimalFormat pattern for both averages; it must be set before either average is read,
	 * because the format is built from it before the try block.
	 */
	private String  averageTextFormat;
	
	public ZipToLatLongConvertionMonitor () {
		totalProcessTime = new AtomicLong(0);
		totalRequests = new AtomicInteger(0);
		failedRequests = new AtomicInteger(0);
		totalFailedProcessTime = new AtomicLong(0);
		// Fairness makes single-permit callers queue behind a waiting all-permit request instead
		// of starving it.
		perms = new Semaphore(Integer.MAX_VALUE,true);
		
	}

	public String getAverageTextFormat() {
		return averageTextFormat;
	}

	public void setAverageTextFormat(String averageTextFormat) {
		this.averageTextFormat = averageTextFormat;
	}
	
	public void addItem ( long  duration, boolean isFailed  ) {
		
		boolean acquired = false;
		try  {
			// If acquire is interrupted the exception is logged and no permit is released.
			perms.acquire();
			acquired = true;
			totalProcessTime.addAndGet(duration);
			totalRequests.addAndGet(1);
			
			// A failed request counts in both the overall and the failed totals.
			if ( isFailed ) {
				failedRequests.addAndGet(1); 
				totalFailedProcessTime.addAndGet(duration);
			}
		} catch  (Exception e ) {
			logger.error(e.getMessage(),e);
		} finally {
			if ( acquired ) {
				perms.release();
			}
		}
	}
	
	@ManagedAttribute(description="Get the average processing time for all requests")
	public String  getAverageProcessingTime () {
		DecimalFormat dfmt = new DecimalFormat(averageTextFormat);
		double at = 0d;
		boolean acquired = false;
		try { 
			perms.acquire(Integer.MAX_VALUE);
			acquired = true;
			int tr = totalRequests.get();
			if ( tr > 0 ) {
				long  tt = totalProcessTime.get();
				// Divides the summed durations by the count times 100000, computed as a long; for
				// example, totals of 600000 over 2 requests give 3.0. With no requests, or if the
				// acquire is interrupted, 0 is formatted.
				at = (double) tt / (double)(tr*100000l);
			}
		} catch (Exception e ) {
			logger.error(e.getMessage(),e);
		} finally {
			if ( acquired ) {
				perms.release(Integer.MAX_VALUE);
			}
		}
		return dfmt.format(at);
	}

	@ManagedAttribute(description="Get the average processing time for failed requests")
	public String  getAverageFailedProcessingTime () {
		DecimalFormat dfmt = new DecimalFormat(averageTextFormat);
		double at = 0d;
		boolean acquired = false;
		try { 
			perms.acquire(Integer.MAX_VALUE);
			acquired = true;
			int tr = failedRequests.get();
			if ( tr > 0 ) {
				long  tt = totalFailedProcessTime.get();
				at = (double) tt / (double)(tr*100000l);
			}
		} catch (Exception e ) {
			logger.error(e.getMessage(),e);
		} finally {
			if ( acquired ) {
				perms.release(Integer.MAX_VALUE);
			}
		}
		return dfmt.format(at);
	}

	
	@ManagedAttribute(description="Get the total number of requests")
	public int  getNumberOfRequests () {
		// Read without the semaphore, so the count may change during or right after this call.
		return totalRequests.get();
	}

	@ManagedAttribute(description="Get the total number of failed requests")
	public int  getNumberOfFailedRequests () {
		return failedRequests.get();
	}

	@ManagedOperation(description="Reset all the minitored item values to 0 again")
	public void reset () {
		boolean acquired = false;
		try {
			perms.acquire(Integer.MAX_VALUE);
			acquired = true;
			// New counter objects are swapped in while all permits are held, so no addItem can be
			// writing to the old ones.
			totalProcessTime = new AtomicLong(0);
			totalRequests = new AtomicInteger(0);
			failedRequests = new AtomicInteger(0);
			totalFailedProcessTime = new AtomicLong(0);
		} catch (Exception e ) {
			logger.error(e.getMessage(),e);
		} finally {
			if ( acquired ) {
				perms.release(Integer.MAX_VALUE);
			}
		} 
	}

}
