/*
 * Checks that the ILAP response formatter numbers repeated calls for the same base name without
 * any bumpCounter call. The first "message" becomes "message1" and the second becomes "message2",
 * while the base name comes back unchanged each time.
 */
package com.velvorix.nmg.hashtable.mapper.impl.nameformatter;

import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IIndexNameFormatter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ILAPResponseChildIndexNameFormatterTest
  {
    private static final String MESSAGE = "message";

    private static final String MESSAGE1 = MESSAGE + "1";

    private static final String MESSAGE2 = MESSAGE + "2";

    @Test
    public void testFormatting() throws Exception
      {
        IIndexNameFormatter formatter = new ILAPResponseChildIndexNameFormatter();

        // NOTE: We never call bumpCounter() here.

        IIndexName name;
        
        name = formatter.getFormattedIndexName(MESSAGE);
        assertEquals(MESSAGE, name.getBaseName());
        assertEquals(MESSAGE1, name.getIndexedName());
        
        // The input is the same as in the previous call, yet the suffix rises, so formatting
        // itself advanced the count here.
        name = formatter.getFormattedIndexName(MESSAGE);
        assertEquals(MESSAGE, name.getBaseName());
        assertEquals(MESSAGE2, name.getIndexedName());
      }
  }
