package com.velvorix.nmg.pani.cache.impl;

import com.velvorix.nmg.pani.cache.IAdvertiserCache;
import com.velvorix.nmg.pani.cache.ICacheRefreshClient;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

/**
 * This is the base class for any advertiser cache.  It just deals with the switching of maps and basic lookup operations.  However, 
 * all children should implement the {@link #loadAdvertiserAttributionMap()} for the actual loading the mapping values.  This class 
 * should remain in control of the refresh while leaving the children dealing with real classes.
 */
public abstract class BasicAdvertiserCache implements IAdvertiserCache, ICacheRefreshClient
{
	private static Logger log = Logger.getLogger(BasicAdvertiserCache.class);

	/**
	 * Held in an AtomicReference so a refresh can swap in a whole new map while readers keep using
	 * the one they already fetched.
	 */
	private AtomicReference<Map<String, String>> advertiserAttributionMap;

	/**
	 * A no-map constructor.  Map will be null.
	 */
	protected BasicAdvertiserCache()
	{
		this(null);
	}

	/**
	 * A map based constructor.  Allows us to seed the class with an initial map (if you want to do that sort of thing, i.e. populating a 
	 * hardcoded map via methods, perhaps preparing for the refresh?).  See {@link #loadAdvertiserAttributionMap()}
	 * 
	 * @param advertiserToAttributionMap Initial advertiser to attribution map.  May be null.
	 */
	protected BasicAdvertiserCache(Map<String, String> advertiserToAttributionMap)
	{
		this.advertiserAttributionMap = new AtomicReference<Map<String, String>>(advertiserToAttributionMap);
	}

	@Override
	public void refresh() throws Exception
	{
		try
		{
			log.info("Refresh has been initiated for Advertiser Cache.  Loading new values.");
			// The new map is fully loaded before the swap, so a failing load throws here and
			// leaves the current map in place.
			Map<String, String> newMap = loadAdvertiserAttributionMap();
			Map<String, String> oldMap = advertiserAttributionMap.get();

			//So long as we have not successfully changed values loop again.  This avoids out of sequence writes.
			while(!advertiserAttributionMap.compareAndSet(oldMap, newMap))
			{
				oldMap = advertiserAttributionMap.get();
			}
			log.info("Refresh has completed successfully.");
		}
		catch(Exception ex)
		{
			log.error("Refresh encountered errors.  Check data source to make sure it is configured properly.", ex);
			// Rethrown after logging so the refresh service still learns of the failure.
			throw ex;
		}
	}

	@Override
	public String getAttributionForAdvertiser(String advertiserName)
	{
		// A null map gives an empty string, but a map with no entry for the name gives null, so
		// callers see two different "no attribution" results.
		String attribution = "";
		//Grab the contents of the Atomic Reference.  The map is never modified 
		//after it has been set, so no sync is required.
		Map<String, String> advertiserMap = advertiserAttributionMap.get();

		if(advertiserMap != null)
		{
			attribution = advertiserMap.get(advertiserName);
		}
		return attribution;
	}

	/**
	 * This method will load a new Advertiser Attribution Mapping for use by this class.  Implementations only need to handle 
	 * actually loading the new values as the basic class handles the replacement.
	 * 
	 * @return New copy of Advertiser/ Attribution map.
	 * 
	 * @throws Exception If any errors are encountered.
	 */
	protected abstract Map<String, String> loadAdvertiserAttributionMap() throws Exception;
}
