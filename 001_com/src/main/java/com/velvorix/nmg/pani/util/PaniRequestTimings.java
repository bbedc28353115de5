/*
 * Holds start and end stamps for three timed spans of one request, plus its request type. A caller
 * sets them as the request moves on, then turns them into a map of durations with calculatePerf.
 * Each span stands alone, so a span with either end missing yields null rather than failing. reset
 * clears every field so the same object can be reused for the next request.
 */
package com.velvorix.nmg.pani.util;

import com.velvorix.nmg.mule.component.RequestType;

import java.util.HashMap;
import java.util.Map;

public class PaniRequestTimings {

	/**
	 * Null means "not recorded"; calculatePerf checks both ends of a pair before subtracting, so
	 * only a completed span gets a number.
	 */
	Long startTimeInPaniFlow = null;
	Long endTimeInPaniFlow = null;
	Long startTimeForLPAPhase = null;
	Long endTimeForLPAPhase = null;
	Long startTimeForPANPhase = null;
	Long endTimeForPANPhase = null;
	RequestType requestType = null;

	public void setStartTimeInPaniFlow(final Long pStartTimeInPaniFlow) {
		this.startTimeInPaniFlow = pStartTimeInPaniFlow;
	}

	public void setEndTimeInPaniFlow(final Long pEndTimeInPaniFlow) {
		this.endTimeInPaniFlow = pEndTimeInPaniFlow;
	}

	public void setStartTimeForLPAPhase(final Long pStartTimeForLPAPhase) {
		this.startTimeForLPAPhase = pStartTimeForLPAPhase;
	}

	public void setEndTimeForLPAPhase(final Long pEndTimeForLPAPhase) {
		this.endTimeForLPAPhase = pEndTimeForLPAPhase;
	}

	public void setStartTimeForPANPhase(final Long pStartTimeForPANPhase) {
		this.startTimeForPANPhase = pStartTimeForPANPhase;
	}

	public void setEndTimeForPANPhase(final Long pEndTimeForPANPhase) {
		this.endTimeForPANPhase = pEndTimeForPANPhase;
	}

	public Long getStartTimeInPaniFlow() {
		return this.startTimeInPaniFlow;
	}

	public Long getEndTimeInPaniFlow() {
		return this.endTimeInPaniFlow;
	}

	public Long getStartTimeForLPAPhase() {
		return this.startTimeForLPAPhase;
	}

	public Long getEndTimeForLPAPhase() {
		return this.endTimeForLPAPhase;
	}

	public Long getStartTimeForPANPhase() {
		return this.startTimeForPANPhase;
	}

	public Long getEndTimeForPANPhase() {
		return this.endTimeForPANPhase;
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public void setRequestType(final RequestType pRequestType) {
		this.requestType = pRequestType;
	}


	public void reset() {

		// Clearing requestType too matters, since calculatePerf would otherwise report the
		// previous request's type next to null durations.
		this.startTimeInPaniFlow = null;
		this.endTimeInPaniFlow = null;
		this.startTimeForLPAPhase = null;
		this.endTimeForLPAPhase = null;
		this.startTimeForPANPhase = null;
		this.endTimeForPANPhase = null;
		this.requestType = null;

	}

	public Map<String, String> calculatePerf() {
		// Every key is always put, with a null value for a missing part, so consumers see all four
		// keys. The division works on long values and truncates before Math.round: start 1,000,000
		// and end 3,700,000 give 2,700,000 / 1,000,000 = 2, reported as "2".
		Map<String, String> perfLoggingMap = new HashMap<String, String>();
		perfLoggingMap.put("REQUEST_TYPE", this.requestType != null ? this.requestType.toString() : null);
		perfLoggingMap.put("TIME_IN_PANI_FLOW", this.endTimeInPaniFlow != null && this.startTimeInPaniFlow != null? Integer.toString(Math.round((this.endTimeInPaniFlow - this.startTimeInPaniFlow) / 1000000)) : null);
		perfLoggingMap.put("TIME_FOR_LPA_PHASE", this.endTimeForLPAPhase != null && this.startTimeForLPAPhase != null? Integer.toString(Math.round((this.endTimeForLPAPhase - this.startTimeForLPAPhase) / 1000000)) : null);
		perfLoggingMap.put("TIME_FOR_PAN_PHASE", this.endTimeForPANPhase != null && this.startTimeForPANPhase != null? Integer.toString(Math.round((this.endTimeForPANPhase - this.startTimeForPANPhase) / 1000000)) : null);
		return perfLoggingMap;
	}

}
