/*
 * Tests the name lookup of the ImageCategory enum: each lowercase category name must resolve to
 * its constant, and an unknown name must yield whatever default the caller passes, null included.
 */
package com.velvorix.nmg.pani.image.category;

import com.velvorix.nmg.pani.image.category.IImageCategoryService.ImageCategory;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ImageCategoryServiceTest
{
    @Test
    public void testGetImageCategoryByName() throws Exception
    {
        // Passing null as the default means a failed lookup would show up as a null mismatch
        // rather than as a wrong constant.
        assertEquals(ImageCategory.ACTIVITIES, ImageCategory.getImageCategoryByName("activities", null));
        assertEquals(ImageCategory.ATTRACTIONS, ImageCategory.getImageCategoryByName("attractions", null));
        assertEquals(ImageCategory.DINING, ImageCategory.getImageCategoryByName("dining", null));
        assertEquals(ImageCategory.EVENTS, ImageCategory.getImageCategoryByName("events", null));
        assertEquals(ImageCategory.FITNESS, ImageCategory.getImageCategoryByName("fitness", null));
        assertEquals(ImageCategory.GENERIC, ImageCategory.getImageCategoryByName("generic", null));
        assertEquals(ImageCategory.GROCERY, ImageCategory.getImageCategoryByName("grocery", null));
        assertEquals(ImageCategory.HEALTHBEAUTY, ImageCategory.getImageCategoryByName("healthbeauty", null));
        assertEquals(ImageCategory.SERVICES, ImageCategory.getImageCategoryByName("services", null));
        assertEquals(ImageCategory.SHOPPING, ImageCategory.getImageCategoryByName("shopping", null));
        assertEquals(ImageCategory.TRAVEL, ImageCategory.getImageCategoryByName("travel", null));
        // Pins the constant count at 11, so adding a category without a matching lookup assertion
        // above breaks this test.
        assertEquals(11, ImageCategory.values().length);
    }

    @Test
    public void testDefaultsForGetImageByCategoryName() throws Exception
    {
        assertEquals(ImageCategory.ACTIVITIES, ImageCategory.getImageCategoryByName("abucnhoftrash", ImageCategory.ACTIVITIES));
        // No exception is expected for an unknown name; the default, here null, comes back
        // unchanged.
        assertNull(ImageCategory.getImageCategoryByName("abucnhoftrash", null));
    }
}
