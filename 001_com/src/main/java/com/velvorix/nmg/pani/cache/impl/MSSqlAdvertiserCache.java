package com.velvorix.nmg.pani.cache.impl;

import com.velvorix.nmg.pani.cache.ICacheRefreshService;
import com.velvorix.nmg.pani.cache.IDBProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MSSqlAdvertiserCache extends BasicAdvertiserCache
{
	private static Logger log = Logger.getLogger(MSSqlAdvertiserCache.class);

	/**
	 * ISNULL falls back to the single default attribution from SystemSettings when an advertiser
	 * row has none.
	 */
	private static final String queryStr = "select Name, ISNULL(Attribution,(select defaultSourceAttribution from dbo.SystemSettings)) as Attribution from dbo.AdvertiserSource";

	private IDBProvider dbProvider;

	public MSSqlAdvertiserCache(IDBProvider dbProvider, ICacheRefreshService refreshService) throws Exception
	{
		this.dbProvider = dbProvider;
		// Subscribes during construction, so the service can reach this instance before
		// construction has finished. No load happens here; the map stays null until the first
		// refresh.
		refreshService.subscribe(this);
	}

	@Override
	public String getKey()
	{
		return this.getClass().getSimpleName();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Map<String, String> loadAdvertiserAttributionMap() throws Exception
	{
		Map<String, String> advertiserAttributionMap = new HashMap<String, String>();
		List<Map<String, Object>> attributionMap = dbProvider.provide().queryForList(queryStr, new Object[] {});
		String name = null;
		String attribution = null;

		//The Map object returned above simulates an ordered row from a SQL database.  Fields can be accesssed by name (the column name or the alias of the AS clause).
		//If the attribution value is undefined in the advertiser record, the default attribution will be used.
		for(Map<String, Object> fields : attributionMap)
		{
			name = (String)fields.get("Name");
			attribution = (String)fields.get("Attribution");

			// Rows whose attribution is still null or empty after the default are skipped, so
			// lookups for those names return null. A repeated name keeps the last row read.
			if(attribution != null && !attribution.isEmpty())
			{
				if(log.isDebugEnabled())
				{
					log.debug("Adding attribution to cache for advertiser source [" + name + "] with a value of [" + attribution + "].");
				}
				advertiserAttributionMap.put(name, attribution);
			}
		}

		return advertiserAttributionMap;
	}
}
