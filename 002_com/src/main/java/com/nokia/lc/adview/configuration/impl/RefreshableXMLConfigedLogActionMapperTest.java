/*
 * Loads log action mappings from logaction-mappings-test.xml through refresh() and checks lookups
 * by action name. The refresh service is a Mockito mock, so refresh() is called directly before
 * any lookup. The action example maps to IMPRESSION. Each of markershown, markerclick, listshown
 * and listclick returns a mapping that reports it cannot be mapped and has a null mapped action.
 */
package com.nokia.lc.adview.configuration.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import com.velvorix.nmg.pani.cache.ICacheRefreshService;
import com.nokia.lc.adview.configuration.LogActionMapping;

import org.junit.Test;

public class RefreshableXMLConfigedLogActionMapperTest {

    private static final String IMPRESSION = "IMPRESSION";
    private static final String EXAMPLE = "example";
    private static final String MARKERSHOWN = "markershown";
    private static final String MARKERCLICK = "markerclick";
    private static final String LISTSHOWN = "listshown";
    private static final String LISTCLICK = "listclick";
    
    @Test
    public void testRefresh() throws Exception {
        ICacheRefreshService refreshService = mock(ICacheRefreshService.class);
        RefreshableXMLConfigedLogActionMapper mapper = new RefreshableXMLConfigedLogActionMapper("LogActionMappings", "logaction-mappings-test.xml", refreshService);
        // Lookups follow this explicit refresh, since the mock service drives none on its own.
        mapper.refresh();
        LogActionMapping lam = null;
        
        lam = mapper.getLogActionMapping(EXAMPLE);
        assertNotNull(lam);
        assertTrue(lam.canBeMapped());
        assertEquals(IMPRESSION, lam.mappedAction());
        
        // Unmapped actions still get a non-null LogActionMapping, so callers must check
        // canBeMapped rather than test for null.
        lam = mapper.getLogActionMapping(MARKERSHOWN);
        assertNotNull(lam);
        assertFalse(lam.canBeMapped());
        assertNull(lam.mappedAction());
        
        lam = mapper.getLogActionMapping(MARKERCLICK);
        assertNotNull(lam);
        assertFalse(lam.canBeMapped());
        assertNull(lam.mappedAction());
        
        lam = mapper.getLogActionMapping(LISTSHOWN);
        assertNotNull(lam);
        assertFalse(lam.canBeMapped());
        assertNull(lam.mappedAction());
        
        lam = mapper.getLogActionMapping(LISTCLICK);
        assertNotNull(lam);
        assertFalse(lam.canBeMapped());
        assertNull(lam.mappedAction());
    }
    
}
