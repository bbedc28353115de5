package com.velvorix.nmg.pani.image.cache;

import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;

/**
 * The key is of the following format: Image Type Cache Key + Request Id + _ + Size Value
 */
public class ImageCacheKey
		implements
			ICacheKey {

	/**
	 * Built once in the constructor; getKey renders it fresh each call.
	 */
	private StringBuilder cacheKey;

	/**
	 * requestId must not be null, or toString throws.
	 */
	public ImageCacheKey(Long requestId, ImageSizeTypes imageSize) {
		this(requestId.toString(), imageSize);
	}

	/**
	 * Example: a type cache key "IMG", request "42" and size value 3 give "IMG42_3". Neither
	 * argument may be null.
	 */
	public ImageCacheKey(String requestId, ImageSizeTypes imageSize) {
		cacheKey = new StringBuilder(48);
		cacheKey.append(imageSize.imageType().getCacheKey());
		cacheKey.append(requestId);
		cacheKey.append("_");
		cacheKey.append(imageSize.intValue());
	}

	@Override
	public String getKey() {
		return cacheKey.toString();
	}

}
