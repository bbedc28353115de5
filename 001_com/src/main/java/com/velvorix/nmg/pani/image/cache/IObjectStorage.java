package com.velvorix.nmg.pani.image.cache;

/**
 * Interface for a keyed object cache.
 * 
 */
public interface IObjectStorage
{
	/**
	 * Fixed set of slots the storage is keyed by; each constant names one cached value.
	 */
	public enum KEYS
	{
		/**
		 * Reordering or renaming constants changes ordinal and name, so any persisted or shared
		 * use of these keys must be kept in step.
		 */
		IMAGE, PARTNER, CAMPAIGN_ID, DIST_UNIT, ICON_SIZES, MAIN_SIZES, BANNER_SIZES, COUPON_SIZES, GRAPHIC_FORMAT, IMAGE_RETURN_MODE, ICON_URL, MAIN_URL, BANNER_URL, COUPON_URL, CHECKIN_AREA_POLY_LATLIST, CHECKIN_AREA_POLY_LONGLIST, CHECKIN_AREA_CURRENT_POLYGON, TIMEOUT
	}

	/**
	 * Returns the Object given the corresponding key
	 * 
	 * @param key
	 * @return Object cache object
	 */
	public Object retrieve(KEYS key);

	/**
	 * Stores the cache object
	 *
	 * @param key
	 * @param obj Object to be stored
	 *
	 */
	public void store(KEYS key, Object obj);

	/**
	 * Removes the cache object
	 *
	 * @param key
	 *
	 */
	public void remove(KEYS key);

	/**
	 * Removes all the cache objects
	 *
	 */
	public void remove();
}
