package com.velvorix.nmg.pani.cache;

/**
 * This cache provides a mechanism for looking up "attribution text" for the advertiser name that is used in the ad response.
 */
public interface IAdvertiserCache
{
	/**
	 * Get an advertiser to attribution mapping.
	 * 
	 * @param advertiserName Name of the advertiser.  This should basically be the client identifier you used to make the request.
	 * @return The attribution text OR null if no attribution mapping exists for the advertiser value.
	 */
	public String getAttributionForAdvertiser(String advertiserName);
}
