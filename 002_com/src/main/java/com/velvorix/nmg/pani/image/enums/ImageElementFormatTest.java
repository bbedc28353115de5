/*
 * Tests the ImageElementFormat enum's string forms, its lenient lookup by name and the XML tag
 * name each constant carries.
 */
package com.velvorix.nmg.pani.image.enums;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ImageElementFormatTest
{
    private static final String BINARY = "BINARY";
    private static final String URL = "URL";

    @Test
    public void testToString() throws Exception
    {
        // toString must give the exact constant name, the same text valueOf accepts below.
        assertEquals(BINARY, ImageElementFormat.BINARY.toString());
        assertEquals(URL, ImageElementFormat.URL.toString());
    }

    @Test
    public void testGetImageElementFormatByName() throws Exception
    {
        assertEquals(ImageElementFormat.BINARY, ImageElementFormat.getImageElementFormatByName(BINARY, null));
        assertEquals(ImageElementFormat.URL, ImageElementFormat.getImageElementFormatByName(URL, null));
        // Unknown names do not throw; the lookup returns the supplied default, so null with a null
        // default and URL with URL.
        assertNull(ImageElementFormat.getImageElementFormatByName("junk", null));
        assertEquals(ImageElementFormat.URL, ImageElementFormat.getImageElementFormatByName("junk", ImageElementFormat.URL));
    }

    @Test
    public void testTagNames() throws Exception
    {
        // These tag names equal TAG_URL and TAG_DATA in ImageBaseHelper, which image tests pass to
        // assertValues.
        assertEquals("url", ImageElementFormat.URL.tagName());
        assertEquals("data", ImageElementFormat.BINARY.tagName());
    }

    @Test
    public void testValueOf() throws Exception
    {
        assertEquals(ImageElementFormat.URL, ImageElementFormat.valueOf(URL));
        assertEquals(ImageElementFormat.BINARY, ImageElementFormat.valueOf(BINARY));
    }
}
