/*
 * Maps each message version to the reference version whose handling it shares, grouping the listed
 * versions into three families led by 1.1, 2.2 and 2.4. The table is filled once in the
 * constructor and only read afterwards, and as a Guice singleton one instance serves every caller.
 */
package com.velvorix.nmg.hashtable.impl;

import com.google.inject.Singleton;
import com.velvorix.nmg.hashtable.IMessageVersions;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

@Singleton
public class MessageVersions implements IMessageVersions {
	
	// Log4j logger
	private static final Logger log = Logger.getLogger(MessageVersions.class);

	private Map<MessageVersionsType, MessageVersionsType> referenceVersionMap;
	
	public MessageVersions() {
		referenceVersionMap = new HashMap<MessageVersionsType, MessageVersionsType>(MessageVersionsType.values().length);
		// Each reference version maps to itself, so asking for 1.1, 2.2 or 2.4 returns the same
		// value.
		referenceVersionMap.put(MessageVersionsType.VERSION_1_1, MessageVersionsType.VERSION_1_1);
		referenceVersionMap.put(MessageVersionsType.VERSION_1_2, MessageVersionsType.VERSION_1_1);
		referenceVersionMap.put(MessageVersionsType.VERSION_2_0, MessageVersionsType.VERSION_1_1);
		referenceVersionMap.put(MessageVersionsType.VERSION_2_1, MessageVersionsType.VERSION_1_1);
		referenceVersionMap.put(MessageVersionsType.VERSION_2_2, MessageVersionsType.VERSION_2_2);
		referenceVersionMap.put(MessageVersionsType.VERSION_2_3, MessageVersionsType.VERSION_2_2);
		referenceVersionMap.put(MessageVersionsType.VERSION_2_4, MessageVersionsType.VERSION_2_4);
		referenceVersionMap.put(MessageVersionsType.VERSION_2_5, MessageVersionsType.VERSION_2_4);
		referenceVersionMap.put(MessageVersionsType.VERSION_2_6, MessageVersionsType.VERSION_2_4);
		referenceVersionMap.put(MessageVersionsType.VERSION_2_7, MessageVersionsType.VERSION_2_4);
		referenceVersionMap.put(MessageVersionsType.VERSION_2_8, MessageVersionsType.VERSION_2_4);
		referenceVersionMap.put(MessageVersionsType.VERSION_2_9, MessageVersionsType.VERSION_2_4);
	}

	@Override
	public MessageVersionsType getReferenceVersion(MessageVersionsType currentVersion) {
		// A version listed here resolves directly, e.g. VERSION_2_6 gives VERSION_2_4 and
		// VERSION_2_3 gives VERSION_2_2.
		MessageVersionsType mvt = referenceVersionMap.get(currentVersion);
		// Any enum constant left out of the table falls back to VERSION_2_4 instead of returning
		// null.
		if( mvt == null ) {
			mvt = MessageVersionsType.VERSION_2_4;
		}

		// The guard skips building the message string when debug logging is off.
		if (log.isDebugEnabled()) {
			log.debug("Mapping version [" + currentVersion.toString() + "] to reference message version [" + mvt.toString() + "].");
		}

		return mvt;
	}

	
}
