/*
 * Gives one access point to the advertiser and MCC/MNC lookup caches.
 */
package com.velvorix.nmg.pani.cache;

public interface ICacheRegistry
{
	public IAdvertiserCache getAdvertiserCache();
	public IMccMncLookupCache getMccMncLookupCache();
}
