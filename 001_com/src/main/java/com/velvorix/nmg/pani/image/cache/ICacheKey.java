package com.velvorix.nmg.pani.image.cache;

/**
 * Implemented by cache keys that render themselves as a single string used for lookup.
 */
public interface ICacheKey {
	/**
	 * gets the cache key
	 *
	 * @return key the cache key.
	 */
	public String getKey();
}
