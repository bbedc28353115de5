/*
 * Checks that ImageCacheKey builds the expected key text whether the id comes as a Long or as a
 * String, for two size types.
 */
package com.velvorix.nmg.pani.image.cache;

import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ImageCacheKeyTest
{
    /**
     * Each expected key is a letter, the id 666, an underscore and a number; the letters match
     * ImageType's BANNER and COUPON cache keys.
     */
    private static final String BANNER_CACHE_KEY = "b666_102";
    private static final String COUPON_CACHE_KEY = "c666_301";

    @Test
    public void testLongConstructor() throws Exception
    {
        ICacheKey cacheKey = new ImageCacheKey(new Long(666), ImageSizeTypes.MID_BANNER);

        assertEquals(BANNER_CACHE_KEY, cacheKey.getKey());
    }

    @Test
    public void testStringConstructor() throws Exception
    {
        ICacheKey cacheKey = new ImageCacheKey("666", ImageSizeTypes.SMALL_COUPON_IMAGE);

        assertEquals(COUPON_CACHE_KEY, cacheKey.getKey());
    }

}
