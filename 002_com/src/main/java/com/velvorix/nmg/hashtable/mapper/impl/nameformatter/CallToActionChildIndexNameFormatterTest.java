/*
 * Checks that the call-to-action formatter appends the current counter to whatever base name it
 * gets and returns the base name unchanged. The counter moves only when bumpCounter is called, so
 * every name formatted between two bumps carries the same number.
 */
package com.velvorix.nmg.hashtable.mapper.impl.nameformatter;

import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IIndexNameFormatter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CallToActionChildIndexNameFormatterTest
  {
    private static final String URL = "trackurl";

    private static final String URL1 = URL + "1";

    private static final String URL2 = URL + "2";

    private static final String ACTION = "action";

    private static final String ACTION1 = ACTION + "1";

    @Test
    public void testFormatting() throws Exception
      {
        IIndexNameFormatter formatter = new CallToActionChildIndexNameFormatter();
        
        // One bump before any formatting makes the first group of names end in 1, e.g. "trackurl"
        // becomes "trackurl1" and "action" becomes "action1".
        formatter.bumpCounter();
        
        IIndexName name;
        
        name = formatter.getFormattedIndexName(URL);
        assertEquals(URL, name.getBaseName());
        assertEquals(URL1, name.getIndexedName());

        name = formatter.getFormattedIndexName(ACTION);
        assertEquals(ACTION, name.getBaseName());
        assertEquals(ACTION1, name.getIndexedName());
        
        // The second bump moves the suffix to 2 for the names formatted after it.
        formatter.bumpCounter();
        
        name = formatter.getFormattedIndexName(URL);
        assertEquals(URL, name.getBaseName());
        assertEquals(URL2, name.getIndexedName());
      }
  }
