/*
 * Checks that the image formatter builds indexed names from "image", the current counter and the
 * base name. "data" is a special case: its indexed name is just "image" plus the counter. Names
 * formatted between two bumpCounter calls share one number, so the url and data of the same image
 * pair up as image1url and image1.
 */
package com.velvorix.nmg.hashtable.mapper.impl.nameformatter;

import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IIndexNameFormatter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ImageChildIndexNameFormatterTest
  {
    private static final String IMAGEURL = "url";

    private static final String IMAGE1URL = "image1" + IMAGEURL;

    private static final String IMAGE2URL = "image2" + IMAGEURL;

    private static final String IMAGEDATA = "data";

    /**
     * Unlike the url case, the base name "data" does not appear in the expected indexed name.
     */
    private static final String IMAGE1DATA = "image1";

    private static final String IMAGE2DATA = "image2";

    @Test
    public void testFormatting() throws Exception
      {
        IIndexNameFormatter formatter = new ImageChildIndexNameFormatter();

        // The first bump gives the number 1 to both names formatted after it.
        formatter.bumpCounter();

        IIndexName name;
        
        name = formatter.getFormattedIndexName(IMAGEURL);
        assertEquals(IMAGEURL, name.getBaseName());
        assertEquals(IMAGE1URL, name.getIndexedName());
        
        name = formatter.getFormattedIndexName(IMAGEDATA);
        assertEquals(IMAGEDATA, name.getBaseName());
        assertEquals(IMAGE1DATA, name.getIndexedName());
        
        // After the second bump both names switch to the 2 prefix together, e.g. "url" becomes
        // "image2url".
        formatter.bumpCounter();
        
        name = formatter.getFormattedIndexName(IMAGEURL);
        assertEquals(IMAGEURL, name.getBaseName());
        assertEquals(IMAGE2URL, name.getIndexedName());
        
        name = formatter.getFormattedIndexName(IMAGEDATA);
        assertEquals(IMAGEDATA, name.getBaseName());
        assertEquals(IMAGE2DATA, name.getIndexedName());
      }
  }
