/*
 * Lazy singleton that owns one NMGStore; if the store cannot initialise, every storeTrace call
 * silently does nothing.
 */
package com.velvorix.nmg.logging.db;

import org.apache.log4j.Logger;

public class NMGStoreService {

	private static Logger log = Logger.getLogger(NMGStoreService.class);
	/**
	 * Only the constructor changes this flag, and only to false, once the store reports that it
	 * failed to initialise.
	 */
	private static boolean provideLogging = true;
	private static NMGStore store = null;

	private NMGStoreService() {
		store = new NMGStore();
		if(!store.isInitialized()) {
			provideLogging = false;
		}
	}

	/**
	 * The holder class is initialised on the first getInstance call, and the JVM runs that
	 * initialisation once and thread-safely.
	 */
	private static class Holder {
		private static final NMGStoreService INSTANCE = new NMGStoreService();
	}

	/**
	 * @return a singleton instance of the <code>NMGStoreService</code>
	 */
	public static NMGStoreService getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * Adds a trace to the database
	 */
	public void storeTrace(long checkinId, long geoCheckinId, String transactionId, String geoTransactionId, String creatives) {
		if (provideLogging) {
			store.storeTrace(checkinId, geoCheckinId, transactionId, geoTransactionId, creatives);
			// Exceptions from the store propagate and skip this log line.
			log.debug("Successfully writing to database checkinId, " + checkinId);
		}
	}
}
