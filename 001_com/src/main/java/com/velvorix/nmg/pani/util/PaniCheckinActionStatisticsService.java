/*
 * Gathers statistics on the time between a user checkin and a later action, fed by log entries
 * passed to doService, and exposes them as JMX attributes and operations.
 * "checkin_action_duration" entries update a count, a running total, a maximum and a minimum under
 * a fair read-write lock, while "checkin_action_cache_miss" entries bump an atomic counter with no
 * lock. The getters take the read lock, and reset clears the duration fields under the write lock
 * before zeroing the cache-miss counter outside it. setNewCacheTimeout forwards to paniUtils,
 * which must be injected first.
 */
package com.velvorix.nmg.pani.util;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * This class is responsible for managing the collection and reporting of the
 * statistics relating to user action duration after a user checkin.
 */
@ManagedResource(objectName = "nmg:bean=checkinActionStatisticsService")
public class PaniCheckinActionStatisticsService extends
        PaniCorrelationService {

    //variables to keep track of
    private int numberOfActions = 0;
    /**
     * Held as a long so that summing many int durations does not overflow.
     */
    private long totalDuration = 0;
    private int longestDuration = 0;
    /**
     * Integer.MAX_VALUE marks "no sample yet": the first recorded duration always replaces it, and
     * getMinDuration reports 0 while it remains.
     */
    private int shortestDuration = Integer.MAX_VALUE;

    /**
     * Updated without the read-write lock, so it needs its own atomic counter.
     */
    private AtomicInteger numberOfCacheMissActions = new AtomicInteger(0);

    /**
     * Passing true makes the lock fair, so waiting threads get it roughly in arrival order.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
    private Lock readLock = lock.readLock();
    private Lock writeLock = lock.writeLock();

    private PaniUtils paniUtils;

    public PaniUtils getPaniUtils() {
        return paniUtils;
    }

    public void setPaniUtils(PaniUtils paniUtils) {
        this.paniUtils = paniUtils;
    }

    @ManagedAttribute(description = "Average duration between a User Checkin and User Action")
    public int getAverageDuration() {
        int averageDuration = 0;

        try {
            readLock.lock();
            if(numberOfActions > 0) {
                // With no actions the average stays 0 rather than dividing by zero; for example, a
                // total of 7 over 2 actions gives 3.5, which rounds to 4.
                averageDuration = (int) Math.round((double) totalDuration / numberOfActions);
            }
            return averageDuration;
        } finally {
            readLock.unlock();
        }
    }

    @ManagedAttribute(description = "Max duration between a User Checkin and User Action")
    public int getMaxDuration() {
        try {
            readLock.lock();
            return longestDuration;
        } finally {
            readLock.unlock();
        }
    }

    @ManagedAttribute(description = "Min duration between a User Checkin and User Action")
    public int getMinDuration() {
        try {
            readLock.lock();
            if(shortestDuration == Integer.MAX_VALUE) {
                return 0;
            }
            return shortestDuration;
        } finally {
            readLock.unlock();
        }
    }

    @ManagedAttribute(description = "Total number of User Action")
    public int getTotalNumberOfUserActions() {
        try {
            readLock.lock();
            return numberOfActions;
        } finally {
            readLock.unlock();
        }
    }

    @ManagedAttribute(description = "Total number of user actions that got a cache-miss")
    public int getNumberOfCacheMissActions() {
        return numberOfCacheMissActions.get();
    }

    @ManagedOperation
    public void setNewCacheTimeout(String timeOutInSeconds) {
        // Only null and the exact text "0" are turned away; any other string goes to
        // Integer.parseInt, which throws NumberFormatException for non-numeric text.
        if(timeOutInSeconds == null || timeOutInSeconds.equals("0")) {
            return; //invalid time
        }
        int newTimeoutValue = Integer.parseInt(timeOutInSeconds);
        paniUtils.setCacheTimeout(newTimeoutValue);
    }

    @ManagedOperation
    public void reset() {
        try {

            writeLock.lock();
            numberOfActions = 0;
            totalDuration = 0;
            longestDuration = 0;
            shortestDuration = Integer.MAX_VALUE;

        } finally {
            writeLock.unlock();
        }
        // Cleared after the write lock is released, so a reader can briefly see the duration
        // fields reset while the cache-miss count is not.
        numberOfCacheMissActions.set(0);
    }

    @Override
    protected void doService(String serviceType, List<Object> itemList) {
        if (serviceType == null) {
            return;
        }

        //check if this is a log type that this service is interested in...
        if (serviceType.equals("checkin_action_duration")
                || serviceType.equals("checkin_action_cache_miss")) {

            if(serviceType.equals("checkin_action_duration")){
                //Do the crunching of statistics....
                doStatistics(itemList);
            }
            
            if (serviceType.equals("checkin_action_cache_miss")) {
                // count the cache miss
                numberOfCacheMissActions.addAndGet(1);
            }
            
        }
    }

    /**
     * Expects index 1 to hold the action type as a String and index 2 the duration as an Integer.
     */
    private void doStatistics(List<Object> itemList) {
        if ((itemList == null) || (itemList.size() == 0)) {
            return;
        }

        String actType = (String) itemList.get(1);

        if (actType == null || actType.length() == 0) {
            return;
        }

        // IMPRESSION actions are left out of all duration statistics.
        if(actType.equals("IMPRESSION")) {
            return;
        }

        Integer timeUsed = (Integer) itemList.get(2);
        if(timeUsed == null) {
            return;
        }

        try {
            writeLock.lock();
            numberOfActions++;
            totalDuration += timeUsed;
            // For example, durations of 120 and then 40 leave longest at 120, shortest at 40 and
            // total at 160.
            if(longestDuration < timeUsed) {
                longestDuration = timeUsed;
            }
            if(shortestDuration > timeUsed) {
                shortestDuration = timeUsed;
            }
        }finally{
            writeLock.unlock();
        }
    }
}
