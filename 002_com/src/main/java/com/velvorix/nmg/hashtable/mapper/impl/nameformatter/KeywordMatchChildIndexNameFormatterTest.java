/*
 * Checks that the keyword match formatter puts "keywordmatch" and the current counter in front of
 * the base name. After one bump "keyword" becomes "keywordmatch1keyword", and after two it becomes
 * "keywordmatch2keyword".
 */
package com.velvorix.nmg.hashtable.mapper.impl.nameformatter;

import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IIndexNameFormatter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class KeywordMatchChildIndexNameFormatterTest
  {
    private static final String KEYWORD = "keyword";

    /**
     * The counter sits between the fixed prefix and the base name, not at the end.
     */
    private static final String KEYWORD1 = "keywordmatch1" + KEYWORD;

    private static final String KEYWORD2 = "keywordmatch2" + KEYWORD;

    @Test
    public void testFormatting() throws Exception
      {
        IIndexNameFormatter formatter = new KeywordMatchChildIndexNameFormatter();

        formatter.bumpCounter();

        IIndexName name;

        name = formatter.getFormattedIndexName(KEYWORD);
        assertEquals(KEYWORD, name.getBaseName());
        assertEquals(KEYWORD1, name.getIndexedName());

        // Only this second bump moves the number to 2; the base name stays the same.
        formatter.bumpCounter();

        name = formatter.getFormattedIndexName(KEYWORD);
        assertEquals(KEYWORD, name.getBaseName());
        assertEquals(KEYWORD2, name.getIndexedName());
      }
  }
