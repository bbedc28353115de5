/*
 * Checks that the storefront formatter builds each indexed name from "storefront", the current
 * counter and the base name, for both the id field and the name field. Both fields formatted after
 * the same bumpCounter call carry the same number. So one storefront's id and name pair up as
 * storefront1storefrontid and storefront1name.
 */
package com.velvorix.nmg.hashtable.mapper.impl.nameformatter;

import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IIndexNameFormatter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StoreFrontChildIndexNameFormatterTest
  {
    private static final String STOREFRONTID = "storefrontid";

    /**
     * The base name is appended whole, so the word storefront appears twice in this expected
     * value.
     */
    private static final String STOREFRONTID1 = "storefront1" + STOREFRONTID;

    private static final String STOREFRONTID2 = "storefront2" + STOREFRONTID;

    private static final String NAME = "name";

    private static final String NAME1 = "storefront1" + NAME;

    private static final String NAME2 = "storefront2" + NAME;

    @Test
    public void testFormatting() throws Exception
      {
        IIndexNameFormatter formatter = new StoreFrontChildIndexNameFormatter();

        // The first bump sets the number used by both fields of the first storefront.
        formatter.bumpCounter();

        IIndexName name;
        
        name = formatter.getFormattedIndexName(STOREFRONTID);
        assertEquals(STOREFRONTID, name.getBaseName());
        assertEquals(STOREFRONTID1, name.getIndexedName());
        
        name = formatter.getFormattedIndexName(NAME);
        assertEquals(NAME, name.getBaseName());
        assertEquals(NAME1, name.getIndexedName());
        
        // After this bump, both fields switch to the 2 prefix together.
        formatter.bumpCounter();
        
        name = formatter.getFormattedIndexName(STOREFRONTID);
        assertEquals(STOREFRONTID, name.getBaseName());
        assertEquals(STOREFRONTID2, name.getIndexedName());
        
        name = formatter.getFormattedIndexName(NAME);
        assertEquals(NAME, name.getBaseName());
        assertEquals(NAME2, name.getIndexedName());        
      }
  }
