package com.velvorix.nmg.pani.cache;

/**
 * Cache refresh clients are expected to deal with errors that are thrown when refreshing a cache.  In other words, the client remains in control of whether or not the cache value is switched.  Ideally 
 * a cache should attempt to refresh a list of values and repository connections and only replace the value if the refresh was a complete success.
 */
public interface ICacheRefreshClient
{
	/**
	 * Refresh internal data.
	 * 
	 * @throws Exception If any errors are encountered.  They should be handled by the client, but thrown on to allow the owners of the refresh service 
	 * to be reasonably up to date on the state of the client's attempts.
	 */
	public void refresh() throws Exception;
	
	/**
	 * Get the key associated to this refresh client.  This key should be strongly considered the refresh client's equal or hashcode if it is to be 
	 * used by methods that deal with keys such as {@link ICacheRefreshService#refreshClientByName(String)}.
	 * 
	 * @return The "key" for this client.
	 */
	public String getKey();
}
