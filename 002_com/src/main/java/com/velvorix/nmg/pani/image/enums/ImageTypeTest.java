/*
 * Checks the one-letter cache key of each ImageType constant and that valueOf resolves each
 * constant's name.
 */
package com.velvorix.nmg.pani.image.enums;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ImageTypeTest
{
    @Test
    public void testGetCacheKey() throws Exception
    {
        // Keys are distinct single letters; b and c are the first characters of the keys
        // ImageCacheKeyTest expects for a mid banner and a small coupon image.
        assertEquals("i", ImageType.ICON.getCacheKey());
        assertEquals("b", ImageType.BANNER.getCacheKey());
        assertEquals("p", ImageType.PROXIMITY_BANNER.getCacheKey());
        assertEquals("m", ImageType.MAIN.getCacheKey());
        assertEquals("c", ImageType.COUPON.getCacheKey());
    }

    @Test
    public void testValueOf() throws Exception
    {
        assertEquals(ImageType.ICON, ImageType.valueOf("ICON"));
        assertEquals(ImageType.BANNER, ImageType.valueOf("BANNER"));
        assertEquals(ImageType.PROXIMITY_BANNER, ImageType.valueOf("PROXIMITY_BANNER"));
        assertEquals(ImageType.MAIN, ImageType.valueOf("MAIN"));
        assertEquals(ImageType.COUPON, ImageType.valueOf("COUPON"));
    }
}
