package com.nokia.lc.adview.configuration;

import java.text.ParseException;

import org.mule.api.transport.PropertyScope;

/** 
 * Property scopes of a Mule message, each paired with a display name and a rules scope name.
*/
public enum Scope {

	/**
	 * Session scope.
	 */
	SESSION(PropertyScope.SESSION,"session scope", "session-rules"),
	
	/**
	 * Inbound scope.
	 */	
	INBOUND(PropertyScope.INBOUND, "inbound scope", "inbound-rules"),
	
	/**
	 * Outbound scope.
	 */	
	OUTBOUND(PropertyScope.OUTBOUND, "outbound scope", "outbound-rules"),
	
	/**
	 * Invocation scope.
	 */	
	INVOCATION(PropertyScope.INVOCATION, "invocation scope", "invocation-rules"),
	
	/**
	 * Used by static rules; has no Mule property scope.
	 */
	ALL(null, "all scopes", "static-rules");
	
	/**
	 * Null only for ALL.
	 */
	private PropertyScope propertyScope;
	private String displayName;
	private String rulesScopeName;
	
	Scope(PropertyScope propertyScope, String displayName, String rulesScopeName) {
		this.propertyScope = propertyScope;
		this.displayName = displayName;
		this.rulesScopeName = rulesScopeName;
	}
	
	/**
	 * Parse the incoming string into a Scope.
	 * 
	 * @param scope the candidate name for a Scope name  
	 * @throws ParseException thrown if unable to parse scope
	 */	
	public static Scope parse(String scope) throws ParseException {		
		// Blank input is rejected before valueOf, which would otherwise fail on the empty string.
		if (scope == null || scope.trim().isEmpty()) {
			throw new ParseException("Cannot parse scope because it is null or empty.", 0);
		}
		try {
			// Matching ignores case by upper-casing first, so "session" and "Session" both give
			// SESSION; surrounding spaces are not trimmed and cause a failure.
			Scope sc = Scope.valueOf(scope.toUpperCase());
			return sc; 
		} catch (IllegalArgumentException iae) {
			throw new ParseException("Cannot parse scope because parsed string " + scope + " does not map to any known scopes.", 0);
		}
	}
	
	/**
	 * Parse the incoming string into a Scope based on its rules scope name.
	 * 
	 * @param rulesScope the candidate rules scope name
	 * @throws ParseException thrown if unable to parse scope
	 */	
	public static Scope parseRulesScope(String rulesScope) throws ParseException {		
		
		if (rulesScope == null || rulesScope.trim().isEmpty()) {
			throw new ParseException("Cannot parse rules scope because it is null or empty.", 0);
		}		
		// Unlike parse, this match is exact and case-sensitive against the rules scope name, e.g.
		// "session-rules".
		for (Scope sc: Scope.values()) {
			if (sc.rulesScopeName.equals(rulesScope)) {
				return sc;
			}
		}
		throw new ParseException("Cannot parse rules scope because parsed string " + rulesScope + " does not map to any known scopes.", 0);
	}
	
	public PropertyScope getPropertyScope() {
		return this.propertyScope;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}

}
