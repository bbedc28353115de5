/*
 * Supplies a fixed advertiser attribution map: every refresh builds a fresh map with two entries,
 * which the base class then swaps in.
 */
package com.velvorix.nmg.pani.cache.impl;

import java.util.HashMap;
import java.util.Map;

public class HardCodedAdvertiserCache extends BasicAdvertiserCache
{
	/**
	 * Keys match case-sensitively, so lookups need these exact spellings.
	 */
	private static final String DEALMAP = "DealMap";
	private static final String MOBILESPINACH = "mobilespinach";
	
	@Override
	protected Map<String, String> loadAdvertiserAttributionMap()
	{
		Map<String, String> newMap = new HashMap<String, String>();
		newMap.put(DEALMAP, "The Deal Map");
		newMap.put(MOBILESPINACH, "Mobile Spinach");
		return newMap;
	}

	@Override
	public String getKey()
	{
		return this.getClass().getSimpleName();
	}
}
