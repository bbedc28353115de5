/*
 * Checks that Log400ErrorTransformer logs a message's session properties as one INFO line of
 * comma-joined key=value pairs, for both a getlist and a logaction request. Each test puts the
 * property names in a LinkedHashSet so their order is fixed. It stubs a Mockito MuleMessage to
 * return those names, their values and a MULE_ENDPOINT outbound property, then runs transform and
 * reads the captured logging events through LogTest. In the expected lines each key appears
 * without its GETLIST_PARAMETER_ or LOGACTION_PARAMETER_ prefix, and names lacking that prefix are
 * left out.
 */
package com.nokia.lc.adview.transformers;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.velvorix.nmg.LogTest;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mule.api.MuleMessage;

public class Log400ErrorTransformerTest extends LogTest {

    /**
     * These are session property names as the message holds them; the logged key is the part after
     * GETLIST_PARAMETER_, so GETLIST_PARAMETER_lon is logged as lon.
     */
    private static final String GETLIST_PARAM_LON = "GETLIST_PARAMETER_lon";
    private static final String GETLIST_PARAM_LAT = "GETLIST_PARAMETER_lat";
    private static final String GETLIST_PARAM_RTYPE = "GETLIST_PARAMETER_rtype";
    private static final String GETLIST_PARAM_PLON = "GETLIST_PARAMETER_plon";
    private static final String GETLIST_PARAM_PLAT = "GETLIST_PARAMETER_plat";
    private static final String GETLIST_PARAM_PUB = "GETLIST_PARAMETER_pub";
    private static final String GETLIST_PARAM_APP = "GETLIST_PARAMETER_app";
    private static final String GETLIST_PARAM_ID = "GETLIST_PARAMETER_id";
    private static final String GETLIST_PARAM_AREA = "GETLIST_PARAMETER_area";
    /**
     * This name has no GETLIST_PARAMETER_ prefix; it is in the name set and stubbed, yet the
     * expected getlist line leaves it out.
     */
    private static final String PARAM_JUNK = "junk";
    
    private static final String GETLIST_PARAM_LON_VALUE = "-87.67164903476059";
    private static final String GETLIST_PARAM_LAT_VALUE = "41.915682879152065";
    private static final String GETLIST_PARAM_RTYPE_VALUE = "area";
    /**
     * Four coordinates in one value, and the plat value is built the same way, so both put commas
     * inside a single pair of the logged line.
     */
    private static final String GETLIST_PARAM_PLON_VALUE = "-87.72675233681386,-87.61645990201876,-87.61645990201876,-87.72675233681386";
    private static final String GETLIST_PARAM_PLAT_VALUE = "41.9230274007563,41.9230274007563,41.908273635793954,41.908273635793954";
    private static final String GETLIST_PARAM_PUB_VALUE = "grouptest";
    private static final String GETLIST_PARAM_APP_VALUE = "nokiamaps";
    private static final String GETLIST_PARAM_ID_VALUE = "E7718968-F562-4E7D-B2DA-EBDD453D75B5";
    private static final String GETLIST_PARAM_AREA_VALUE = "poly";
    private static final String PARAM_JUNK_VALUE = "junk_value";
    
    
    /**
     * Logaction names use LOGACTION_PARAMETER_ instead, and the part after it, kept in its own
     * case, becomes the logged key.
     */
    private static final String LOGACTION_PARAM_LON = "LOGACTION_PARAMETER_lon";
    private static final String LOGACTION_PARAM_ID = "LOGACTION_PARAMETER_id";
    private static final String LOGACTION_PARAM_PUB = "LOGACTION_PARAMETER_pub";
    private static final String LOGACTION_PARAM_TYPE = "LOGACTION_PARAMETER_TYPE";
    private static final String LOGACTION_PARAM_SEED = "LOGACTION_PARAMETER_seed";
    /**
     * TIME is stubbed as a session property but never added to the name set, and the expected
     * logaction line has no TIME pair.
     */
    private static final String LOGACTION_PARAM_TIME = "LOGACTION_PARAMETER_TIME";
    private static final String LOGACTION_PARAM_A = "LOGACTION_PARAMETER_a";
    private static final String LOGACTION_PARAM_ACTIONCOUNT = "LOGACTION_PARAMETER_actioncount";
    private static final String LOGACTION_PARAM_CID = "LOGACTION_PARAMETER_cid";
    private static final String LOGACTION_PARAM_SPOT = "LOGACTION_PARAMETER_spot";
    private static final String LOGACTION_PARAM_LAT = "LOGACTION_PARAMETER_lat";
    
    private static final String LOGACTION_PARAM_LON_VALUE = "-87.67164903476059";
    private static final String LOGACTION_PARAM_ID_VALUE = "23ajiure98";
    private static final String LOGACTION_PARAM_PUB_VALUE = "grouptest";
    private static final String LOGACTION_PARAM_TYPE_VALUE = "IMPRESSION";
    private static final String LOGACTION_PARAM_SEED_VALUE = "secseed";
    private static final String LOGACTION_PARAM_TIME_VALUE = "2012.06.25.16.42.23";
    private static final String LOGACTION_PARAM_A_VALUE = "enduseractions";
    private static final String LOGACTION_PARAM_ACTIONCOUNT_VALUE = "1";
    private static final String LOGACTION_PARAM_CID_VALUE = "00031D8AB79DB7BDEEA06845B202785BB6B2D4D8";
    private static final String LOGACTION_PARAM_SPOT_VALUE = "mapview";
    private static final String LOGACTION_PARAM_LAT_VALUE = "41.915682879152065";
    
    /**
     * MULE_ENDPOINT values; the getlist test pairs its value with GETLIST_PARAMETER_ names and the
     * logaction test pairs its value with LOGACTION_PARAMETER_ names.
     */
    private static final String OUTBOUND_PROPERTY_MULE_ENDPOINT_GETLIST = "getlist";
    private static final String OUTBOUND_PROPERTY_MULE_ENDPOINT_LOGACTION = "logaction";
    

    /**
     * Binds the base LogTest to this logger name, which setup and tearDown then hand to LogTest's
     * before and after steps.
     */
    public Log400ErrorTransformerTest() {
        super("adview.logaction.log400error");
    }

    /**
     * Runs LogTest's before step for the logger named in the constructor ahead of each test.
     */
    @Before
    public void setup() {
        super.setupBefore();
    }

    /**
     * Runs the matching after step once each test ends, whether it passed or failed.
     */
    @After
    public void tearDown() {
        super.tearDownAfter();
    }
    
    @Test
    public void testTransformWithGetView() throws Exception {
        // A second LogTest, bound to the transformer's class, is set up inside the test alongside
        // the one for the named logger from setup.
        LogTest lt = new LogTest(Log400ErrorTransformer.class);
        lt.setupBefore();
        Set<String> sessionPropertyNames = new LinkedHashSet<String>();
        sessionPropertyNames.add(GETLIST_PARAM_RTYPE);
        sessionPropertyNames.add(GETLIST_PARAM_ID);
        sessionPropertyNames.add(GETLIST_PARAM_APP);
        sessionPropertyNames.add(GETLIST_PARAM_PLAT);
        sessionPropertyNames.add(GETLIST_PARAM_PLON);
        sessionPropertyNames.add(GETLIST_PARAM_AREA);
        sessionPropertyNames.add(GETLIST_PARAM_LAT);
        sessionPropertyNames.add(GETLIST_PARAM_PUB);
        sessionPropertyNames.add(GETLIST_PARAM_LON);
        // PLON is added a second time. Since the names are a set it still appears only once,
        // matching the single plon entry in the expected message.
        sessionPropertyNames.add(GETLIST_PARAM_PLON);
        // junk goes last in the set, so leaving it out of the line does not shift any other pair.
        sessionPropertyNames.add(PARAM_JUNK);
        
        // The stubs answer only the listed names; the mock returns null for a session property
        // asked for by any other name.
        MuleMessage mm = mock(MuleMessage.class);
        when(mm.getOutboundProperty("MULE_ENDPOINT")).thenReturn(OUTBOUND_PROPERTY_MULE_ENDPOINT_GETLIST);
        // The same LinkedHashSet is returned on every call, so the names are read in insertion
        // order: rtype, id, app, plat, plon, area, lat, pub, lon, junk.
        when(mm.getSessionPropertyNames()).thenReturn(sessionPropertyNames);
        when(mm.getSessionProperty(GETLIST_PARAM_LON)).thenReturn(GETLIST_PARAM_LON_VALUE);
        when(mm.getSessionProperty(GETLIST_PARAM_LAT)).thenReturn(GETLIST_PARAM_LAT_VALUE);
        when(mm.getSessionProperty(GETLIST_PARAM_RTYPE)).thenReturn(GETLIST_PARAM_RTYPE_VALUE);
        when(mm.getSessionProperty(GETLIST_PARAM_PLON)).thenReturn(GETLIST_PARAM_PLON_VALUE);
        when(mm.getSessionProperty(GETLIST_PARAM_PLAT)).thenReturn(GETLIST_PARAM_PLAT_VALUE);
        when(mm.getSessionProperty(GETLIST_PARAM_PUB)).thenReturn(GETLIST_PARAM_PUB_VALUE);
        when(mm.getSessionProperty(GETLIST_PARAM_APP)).thenReturn(GETLIST_PARAM_APP_VALUE);
        when(mm.getSessionProperty(GETLIST_PARAM_ID)).thenReturn(GETLIST_PARAM_ID_VALUE);
        when(mm.getSessionProperty(GETLIST_PARAM_AREA)).thenReturn(GETLIST_PARAM_AREA_VALUE);
        when(mm.getSessionProperty(PARAM_JUNK)).thenReturn(PARAM_JUNK_VALUE);
        
        Log400ErrorTransformer transformer = new Log400ErrorTransformer();
        // The return value of transform is not checked; only what it logs is.
        transformer.transform(mm, "UTF-8");
        // Only the first captured event is checked, and its level and text are compared below.
        List<LoggingEvent> events = gatherAndCheckLoggingEvents(2); 
        assertEquals(Level.INFO, events.get(0).getLevel());
        // The pair order follows the iteration order of the property names, here the order they
        // were first added. Commas inside
        // plat and plon are not escaped and are joined the same way as the pairs.
        assertEquals("rtype=area,id=E7718968-F562-4E7D-B2DA-EBDD453D75B5,app=nokiamaps,plat=41.9230274007563,41.9230274007563,41.908273635793954,41.908273635793954,plon=-87.72675233681386,-87.61645990201876,-87.61645990201876,-87.72675233681386,area=poly,lat=41.915682879152065,pub=grouptest,lon=-87.67164903476059", 
                events.get(0).getMessage());
    }

    @Test
    public void testTransformWithLogAction() throws Exception {
        LogTest lt = new LogTest(Log400ErrorTransformer.class);
        lt.setupBefore();
        // The insertion order here is actioncount, a, pub, lon, cid, TYPE, lat, spot, seed, id,
        // which is also the order of the expected logaction line.
        Set<String> sessionPropertyNames = new LinkedHashSet<String>();
        sessionPropertyNames.add(LOGACTION_PARAM_ACTIONCOUNT);
        sessionPropertyNames.add(LOGACTION_PARAM_A);
        sessionPropertyNames.add(LOGACTION_PARAM_PUB);
        sessionPropertyNames.add(LOGACTION_PARAM_LON);
        sessionPropertyNames.add(LOGACTION_PARAM_CID);
        sessionPropertyNames.add(LOGACTION_PARAM_TYPE);
        sessionPropertyNames.add(LOGACTION_PARAM_LAT);
        sessionPropertyNames.add(LOGACTION_PARAM_SPOT);
        sessionPropertyNames.add(LOGACTION_PARAM_SEED);
        sessionPropertyNames.add(LOGACTION_PARAM_ID);
        
        MuleMessage mm = mock(MuleMessage.class);
        // With the endpoint set to logaction, every name in this set carries the
        // LOGACTION_PARAMETER_ prefix, so each one yields a pair in the expected line.
        when(mm.getOutboundProperty("MULE_ENDPOINT")).thenReturn(OUTBOUND_PROPERTY_MULE_ENDPOINT_LOGACTION);
        when(mm.getSessionPropertyNames()).thenReturn(sessionPropertyNames);
        when(mm.getSessionProperty(LOGACTION_PARAM_LON)).thenReturn(LOGACTION_PARAM_LON_VALUE);
        when(mm.getSessionProperty(LOGACTION_PARAM_ID)).thenReturn(LOGACTION_PARAM_ID_VALUE);
        when(mm.getSessionProperty(LOGACTION_PARAM_PUB)).thenReturn(LOGACTION_PARAM_PUB_VALUE);
        when(mm.getSessionProperty(LOGACTION_PARAM_TYPE)).thenReturn(LOGACTION_PARAM_TYPE_VALUE);
        when(mm.getSessionProperty(LOGACTION_PARAM_SEED)).thenReturn(LOGACTION_PARAM_SEED_VALUE);
        when(mm.getSessionProperty(LOGACTION_PARAM_TIME)).thenReturn(LOGACTION_PARAM_TIME_VALUE);
        when(mm.getSessionProperty(LOGACTION_PARAM_A)).thenReturn(LOGACTION_PARAM_A_VALUE);
        when(mm.getSessionProperty(LOGACTION_PARAM_ACTIONCOUNT)).thenReturn(LOGACTION_PARAM_ACTIONCOUNT_VALUE);
        when(mm.getSessionProperty(LOGACTION_PARAM_CID)).thenReturn(LOGACTION_PARAM_CID_VALUE);
        when(mm.getSessionProperty(LOGACTION_PARAM_SPOT)).thenReturn(LOGACTION_PARAM_SPOT_VALUE);
        when(mm.getSessionProperty(LOGACTION_PARAM_LAT)).thenReturn(LOGACTION_PARAM_LAT_VALUE);
     
        Log400ErrorTransformer transformer = new Log400ErrorTransformer();
        transformer.transform(mm, "UTF-8");
        List<LoggingEvent> events = gatherAndCheckLoggingEvents(2); 
        // Both tests expect the joined pairs at INFO level.
        assertEquals(Level.INFO, events.get(0).getLevel());
        // Again the order comes from the names' iteration order; a key's case is kept as given, as with
        // "TYPE".
        assertEquals("actioncount=1,a=enduseractions,pub=grouptest,lon=-87.67164903476059,cid=00031D8AB79DB7BDEEA06845B202785BB6B2D4D8,TYPE=IMPRESSION,lat=41.915682879152065,spot=mapview,seed=secseed,id=23ajiure98", 
                events.get(0).getMessage());
    }
    
}
