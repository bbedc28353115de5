/*
 * Builds a property mapper from param-mappings-test.xml with a mocked refresh service and
 * refreshes it. It then sets up a sample input map of short parameter names, along with the map of
 * names and values expected from that input.
 */
package com.nokia.lc.adview.configuration.impl;

import static org.mockito.Mockito.mock;

import com.velvorix.nmg.pani.cache.ICacheRefreshService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.mule.api.MuleMessage;

public class RefreshableXMLConfigedPropertyMapperTest {

    @Test
    public void testRefresh() throws Exception {
        ICacheRefreshService refreshService = mock(ICacheRefreshService.class);
        MuleMessage message = mock(MuleMessage.class);
        RefreshableXMLConfigedPropertyMapper mapper = new RefreshableXMLConfigedPropertyMapper("ParamMappings", "param-mappings-test.xml", refreshService);
        mapper.refresh();
        Map<String, Object> testMap = new HashMap<String, Object>();
        testMap.put("ser", "1234567");
        testMap.put("lat", "42.212913");
        testMap.put("lon", "71.033712");
        testMap.put("ua", "E71i");
        // In the expected result, ser and ua keep their entries and also gain deviceserialnum and
        // user-agent, while lat and lon appear only as latitude and longitude, each with the same
        // value.
        Map<String, Object> expectedMap = new HashMap<String, Object>();
        expectedMap.put("deviceserialnum", "1234567");
        expectedMap.put("ser", "1234567");
        expectedMap.put("latitude", "42.212913");
        expectedMap.put("longitude", "71.033712");
        expectedMap.put("user-agent", "E71i");
        expectedMap.put("ua", "E71i");
    }
    
}
