/*
 * Lists the image categories, each tagged with a one-letter cache key returned by getCacheKey.
 */
package com.velvorix.nmg.pani.image.enums;

public enum ImageType {
	
	ICON("i"),
	BANNER("b"),
	PROXIMITY_BANNER("p"),
	MAIN("m"),
	COUPON("c");
	
	private String cacheKey;
	
	private ImageType(String cacheKey) {
		this.cacheKey = cacheKey;
	}
	
	public String getCacheKey() {
		return cacheKey;
	}
}
