/*
 * Tests how the transformer handles a mocked Mule message whose inbound properties carry request
 * parameters. It may rewrite an INFO type through the remapper, records error and JLAP routing
 * flags as session properties, and logs one supplemental INFO line. Each test builds the inbound
 * property names, stubs a value for each name, sets a mocked ILogActionInfoRemapper, and calls
 * transform once. It then captures the arguments of setProperty and setSessionProperty with
 * ArgumentCaptors and checks them in call order. Log events are gathered through the inherited
 * LogTest helpers, and some tests build a second LogTest on another class to watch that class's
 * events too.
 */
package com.nokia.lc.adview.transformers;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.velvorix.nmg.LogTest;
import com.nokia.lc.adview.components.logger.LogActionLogger;
import com.nokia.lc.adview.configuration.ILogActionInfoRemapper;
import com.nokia.lc.adview.configuration.LogActionMapping;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mule.api.MuleMessage;
import org.mule.api.transport.PropertyScope;

/**
 * Extends LogTest so that gatherAndCheckLoggingEvents, called without a receiver, checks events
 * for the logger name passed to the super constructor, not for the class loggers used by the local
 * LogTest instances.
 */
public class LogActionLoggerTransformerTest extends LogTest {

    /**
     * Inbound property names carry the REQUEST_PARAMETER_ prefix; the expected log messages show
     * them with the prefix dropped, for example REQUEST_PARAMETER_cid appears as cid=888.
     */
    private static final String REQ_PARAM_TYPE = "REQUEST_PARAMETER_type";
    private static final String REQ_PARAM_SID = "REQUEST_PARAMETER_sid";
    private static final String REQ_PARAM_CID = "REQUEST_PARAMETER_cid";
    private static final String REQ_PARAM_DETAIL = "REQUEST_PARAMETER_detail";

    /**
     * This name has no REQUEST_PARAMETER_ prefix, and no expected log message contains junk or
     * junk_value, so the tests pin down that such properties are left out of the supplemental
     * line.
     */
    private static final String PARAM_JUNK = "junk";
    private static final String REQ_PARAM_TYPE_VALUE_INFO = "INFO";
    private static final String REQ_PARAM_TYPE_VALUE_IMPRESSION = "IMPRESSION";
    /**
     * The value of the detail property, not a property name; the remapper mocks are keyed by this
     * value, so getLogActionMapping is stubbed for "listshown".
     */
    private static final String REQ_PARAM_DETAIL_VALUE = "listshown";
    private static final String PARAM_JUNK_VALUE = "junk_value";
    /**
     * Arbitrary values that the tests expect to appear verbatim in the log message, which lets the
     * message assertions catch a swapped cid and sid.
     */
    private static final String REQ_PARAM_SID_VALUE = "666";
    private static final String REQ_PARAM_CID_VALUE = "888";

    /**
     * The logger name given here is the one whose events the inherited gatherAndCheckLoggingEvents
     * calls inspect in every test.
     */
    public LogActionLoggerTransformerTest() {
        super("adview.logaction.supplemental");
    }

    /**
     * Runs the base setup before each test so that each test starts with no previously captured
     * events.
     */
    @Before
    public void setup() {
        this.setupBefore();
    }
    
    /**
     * Runs the base teardown after each test so that captured events and logger changes do not
     * leak into the next test.
     */
    @After
    public void tearDown() {
        this.tearDownAfter();
    }

    /**
     * Happy path: a mapping exists and can be mapped, so the type is rewritten to IMPRESSION, no
     * error is flagged and JLAP routing is on.
     */
    @Test
    public void testTransformWithInfoTypeMappedToJLAP() throws Exception {
        // Type of INFO, detail present + remap -> changes the type to the remap type,
        // sets the log action error based on jlap, and does not log an error message

        ILogActionInfoRemapper infoRemapper = mock(ILogActionInfoRemapper.class);
        // The mapping mock reports canBeMapped true and a mapped action of IMPRESSION, the value
        // the transformer is expected to write back as the type.
        LogActionMapping lam = mock(LogActionMapping.class);
        when(lam.canBeMapped()).thenReturn(true);
        when(lam.detailName()).thenReturn(REQ_PARAM_DETAIL_VALUE);
        when(lam.mappedAction()).thenReturn(REQ_PARAM_TYPE_VALUE_IMPRESSION);
        when(infoRemapper.getLogActionMapping(REQ_PARAM_DETAIL_VALUE)).thenReturn(lam);
        
        // A LinkedHashSet keeps the insertion order cid, sid, type, detail, junk. The expected
        // message lists the fields in that same order, so the property iteration order matters to
        // the assertion.
        Set<String> inboundPropertyNames = new LinkedHashSet<String>();
        inboundPropertyNames.add(REQ_PARAM_CID);
        inboundPropertyNames.add(REQ_PARAM_SID);
        inboundPropertyNames.add(REQ_PARAM_TYPE);
        inboundPropertyNames.add(REQ_PARAM_DETAIL);
        inboundPropertyNames.add(PARAM_JUNK);
        // Getters on the mock that are not stubbed return null, so only the five stubbed names
        // yield values.
        MuleMessage mm = mock(MuleMessage.class);
        when(mm.getInboundPropertyNames()).thenReturn(inboundPropertyNames);
        when(mm.getInboundProperty(REQ_PARAM_TYPE)).thenReturn(REQ_PARAM_TYPE_VALUE_INFO);
        when(mm.getInboundProperty(REQ_PARAM_DETAIL)).thenReturn(REQ_PARAM_DETAIL_VALUE);
        when(mm.getInboundProperty(REQ_PARAM_SID)).thenReturn(REQ_PARAM_SID_VALUE);
        when(mm.getInboundProperty(REQ_PARAM_CID)).thenReturn(REQ_PARAM_CID_VALUE);
        when(mm.getInboundProperty(PARAM_JUNK)).thenReturn(PARAM_JUNK_VALUE);
        LogActionLoggerTransformer transformer = new LogActionLoggerTransformer();
        transformer.setLogActionRemapper(infoRemapper);
        // transform is called with an encoding string; the tests observe only its side effects on
        // the mock and the log output, not its return value.
        transformer.transform(mm, "UTF-8");
        
        ArgumentCaptor<String> setPropertyParam1Captor = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<Object> setPropertyParam2Captor = ArgumentCaptor.forClass(Object.class);
        ArgumentCaptor<PropertyScope> setPropertyParam3Captor = ArgumentCaptor.forClass(PropertyScope.class);
        // Exactly one setProperty call is expected: the type key rewritten to IMPRESSION in
        // INBOUND scope. Any extra property write would fail this times(1) check.
        verify(mm, times(1)).setProperty(setPropertyParam1Captor.capture(), setPropertyParam2Captor.capture(), setPropertyParam3Captor.capture());
        
        assertEquals(REQ_PARAM_TYPE, setPropertyParam1Captor.getValue());
        assertEquals(REQ_PARAM_TYPE_VALUE_IMPRESSION, setPropertyParam2Captor.getValue());
        assertEquals(PropertyScope.INBOUND, setPropertyParam3Captor.getValue()); 
        
        ArgumentCaptor<String> setSessionPropertyParam1Captor = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<Object> setSessionPropertyParam2Captor = ArgumentCaptor.forClass(Object.class);
        // Captured values are indexed in call order, so error must be set before jlap; reordering
        // those calls in the transformer would break the index-based assertions below.
        verify(mm, times(2)).setSessionProperty(setSessionPropertyParam1Captor.capture(), setSessionPropertyParam2Captor.capture());    
        
        assertEquals("adview.logaction.error", setSessionPropertyParam1Captor.getAllValues().get(0));
        assertEquals("false", setSessionPropertyParam2Captor.getAllValues().get(0));
        assertEquals("adview.logaction.jlap", setSessionPropertyParam1Captor.getAllValues().get(1));
        assertEquals("true", setSessionPropertyParam2Captor.getAllValues().get(1));
        
        // The supplemental line records the original type INFO and adds remap.generated=true and
        // remap.type=IMPRESSION, so the log keeps the incoming value while the message property
        // carries the new one.
        List<LoggingEvent> events = gatherAndCheckLoggingEvents(1);
        assertEquals(Level.INFO, events.get(0).getLevel());
        assertEquals("cid="+REQ_PARAM_CID_VALUE+",sid="+REQ_PARAM_SID_VALUE+",type="+REQ_PARAM_TYPE_VALUE_INFO+",detail="+REQ_PARAM_DETAIL_VALUE+
                ",remap.generated="+"true"+",remap.type="+REQ_PARAM_TYPE_VALUE_IMPRESSION, events.get(0).getMessage());
    }

    /**
     * A mapping exists but reports canBeMapped false: the type is not rewritten, error stays false
     * and JLAP routing is off.
     */
    @Test
    public void testTransformWithInfoTypeNotMappedToJLAP() throws Exception {
        // Type of INFO, detail present + remap, but not to jlap -> 
        // sets the log action error based on jlap, and does not log an error message
        
        ILogActionInfoRemapper infoRemapper = mock(ILogActionInfoRemapper.class);
        // mappedAction is stubbed to null to match a non-mappable entry; the expected log shows it
        // as remap.type=null.
        LogActionMapping lam = mock(LogActionMapping.class);
        when(lam.canBeMapped()).thenReturn(false);
        when(lam.detailName()).thenReturn(REQ_PARAM_DETAIL_VALUE);
        when(lam.mappedAction()).thenReturn(null);
        when(infoRemapper.getLogActionMapping(REQ_PARAM_DETAIL_VALUE)).thenReturn(lam);
        
        Set<String> inboundPropertyNames = new LinkedHashSet<String>();
        inboundPropertyNames.add(REQ_PARAM_CID);
        inboundPropertyNames.add(REQ_PARAM_SID);
        inboundPropertyNames.add(REQ_PARAM_TYPE);
        inboundPropertyNames.add(REQ_PARAM_DETAIL);
        inboundPropertyNames.add(PARAM_JUNK);
        MuleMessage mm = mock(MuleMessage.class);
        when(mm.getInboundPropertyNames()).thenReturn(inboundPropertyNames);
        when(mm.getInboundProperty(REQ_PARAM_TYPE)).thenReturn(REQ_PARAM_TYPE_VALUE_INFO);
        when(mm.getInboundProperty(REQ_PARAM_DETAIL)).thenReturn(REQ_PARAM_DETAIL_VALUE);
        when(mm.getInboundProperty(REQ_PARAM_SID)).thenReturn(REQ_PARAM_SID_VALUE);
        when(mm.getInboundProperty(REQ_PARAM_CID)).thenReturn(REQ_PARAM_CID_VALUE);
        when(mm.getInboundProperty(PARAM_JUNK)).thenReturn(PARAM_JUNK_VALUE);
        LogActionLoggerTransformer transformer = new LogActionLoggerTransformer();
        transformer.setLogActionRemapper(infoRemapper);
        transformer.transform(mm, "UTF-8");
        
        ArgumentCaptor<String> setSessionPropertyParam1Captor = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<Object> setSessionPropertyParam2Captor = ArgumentCaptor.forClass(Object.class);
        // Only the session properties are verified here; with a found but non-mappable entry, the
        // transformer does not set errormsg, so there are just two calls.
        verify(mm, times(2)).setSessionProperty(setSessionPropertyParam1Captor.capture(), setSessionPropertyParam2Captor.capture());
        
        assertEquals("adview.logaction.error", setSessionPropertyParam1Captor.getAllValues().get(0));
        assertEquals("false", setSessionPropertyParam2Captor.getAllValues().get(0));
        assertEquals("adview.logaction.jlap", setSessionPropertyParam1Captor.getAllValues().get(1));
        assertEquals("false", setSessionPropertyParam2Captor.getAllValues().get(1));
        
        List<LoggingEvent> events = gatherAndCheckLoggingEvents(1);
        assertEquals(Level.INFO, events.get(0).getLevel());
        // Concatenating the null reference yields the text "null", so the expected message ends
        // with remap.type=null.
        assertEquals("cid="+REQ_PARAM_CID_VALUE+",sid="+REQ_PARAM_SID_VALUE+",type="+REQ_PARAM_TYPE_VALUE_INFO+",detail="+REQ_PARAM_DETAIL_VALUE+
                ",remap.generated="+"false"+",remap.type="+null, events.get(0).getMessage());
    }

    /**
     * The remapper returns null for the detail value: a configuration gap, which sets an error
     * message, flags error=true and turns JLAP off.
     */
    @Test
    public void testTransformWithInfoTypeNotConfigured() throws Exception {
        // Type of INFO, detail present but nothing maps. Remap is called
        // but will not change type. Sets the log action error based on jlap, and logs an error message
        LogTest lt = new LogTest(LogActionLogger.class);
        
        // try/finally guarantees the extra LogTest is torn down even when an assertion fails, so
        // its logger state does not affect later tests.
        try {
            lt.setupBefore();
            
            ILogActionInfoRemapper infoRemapper = mock(ILogActionInfoRemapper.class);
            // Returning null models a detail value with no configured entry, which differs from a
            // mapping whose canBeMapped is false.
            when(infoRemapper.getLogActionMapping(REQ_PARAM_DETAIL_VALUE)).thenReturn(null);
            
            Set<String> inboundPropertyNames = new LinkedHashSet<String>();
            inboundPropertyNames.add(REQ_PARAM_CID);
            inboundPropertyNames.add(REQ_PARAM_SID);
            inboundPropertyNames.add(REQ_PARAM_TYPE);
            inboundPropertyNames.add(REQ_PARAM_DETAIL);
            inboundPropertyNames.add(PARAM_JUNK);
            MuleMessage mm = mock(MuleMessage.class);
            when(mm.getInboundPropertyNames()).thenReturn(inboundPropertyNames);
            when(mm.getInboundProperty(REQ_PARAM_TYPE)).thenReturn(REQ_PARAM_TYPE_VALUE_INFO);
            when(mm.getInboundProperty(REQ_PARAM_DETAIL)).thenReturn(REQ_PARAM_DETAIL_VALUE);
            when(mm.getInboundProperty(REQ_PARAM_SID)).thenReturn(REQ_PARAM_SID_VALUE);
            when(mm.getInboundProperty(REQ_PARAM_CID)).thenReturn(REQ_PARAM_CID_VALUE);
            when(mm.getInboundProperty(PARAM_JUNK)).thenReturn(PARAM_JUNK_VALUE);
            LogActionLoggerTransformer transformer = new LogActionLoggerTransformer();
            transformer.setLogActionRemapper(infoRemapper);
            transformer.transform(mm, "UTF-8");
            
            ArgumentCaptor<String> setSessionPropertyParam1Captor = ArgumentCaptor.forClass(String.class);
            ArgumentCaptor<Object> setSessionPropertyParam2Captor = ArgumentCaptor.forClass(Object.class);
            // Three session writes are expected in order: errormsg, then error=true, then
            // jlap=false. The error message comes first, before the flags.
            verify(mm, times(3)).setSessionProperty(setSessionPropertyParam1Captor.capture(), setSessionPropertyParam2Captor.capture());
            
            assertEquals("adview.logaction.errormsg", setSessionPropertyParam1Captor.getAllValues().get(0));
            // This message names the detail value that lacked a mapping (detail=listshown) and
            // points to configuration, unlike the no-detail case below, which points to the
            // request.
            assertEquals("Expected a mapping for detail=listshown, but did not find one.  Will log but will not route to JLAP.  Check configurations and add entry for the detail.",
                    setSessionPropertyParam2Captor.getAllValues().get(0));
            assertEquals("adview.logaction.error", setSessionPropertyParam1Captor.getAllValues().get(1));
            assertEquals("true", setSessionPropertyParam2Captor.getAllValues().get(1));
            assertEquals("adview.logaction.jlap", setSessionPropertyParam1Captor.getAllValues().get(2));
            assertEquals("false", setSessionPropertyParam2Captor.getAllValues().get(2));            
            
            // The supplemental INFO line is still written, with the same shape as the non-mappable
            // case, even though an error was flagged.
            List<LoggingEvent> events = gatherAndCheckLoggingEvents(1);
            assertEquals(Level.INFO, events.get(0).getLevel());
            assertEquals("cid="+REQ_PARAM_CID_VALUE+",sid="+REQ_PARAM_SID_VALUE+",type="+REQ_PARAM_TYPE_VALUE_INFO+",detail="+REQ_PARAM_DETAIL_VALUE+
                    ",remap.generated="+"false"+",remap.type="+null, events.get(0).getMessage());
            
        } finally {
            lt.tearDownAfter();
        }
    }
    
    /**
     * A non-INFO type with no detail: the remapper is not consulted for a mapping, there is no
     * error, and JLAP routing is on.
     */
    @Test
    public void testTransformWithStandardActionType() throws Exception {
        // Not INFO, without detail. Sets the log action error based on jlap
        // and does not log an error message
        LogTest lt = new LogTest(LogActionLoggerTransformer.class);
        
        try {
            lt.setupBefore();
            
            // No stubs are set, so any call on this mock would return null; the outcome here does
            // not depend on a mapping.
            ILogActionInfoRemapper infoRemapper = mock(ILogActionInfoRemapper.class);
            
            Set<String> inboundPropertyNames = new LinkedHashSet<String>();
            inboundPropertyNames.add(REQ_PARAM_CID);
            inboundPropertyNames.add(REQ_PARAM_SID);
            inboundPropertyNames.add(REQ_PARAM_TYPE);
            inboundPropertyNames.add(PARAM_JUNK);
            MuleMessage mm = mock(MuleMessage.class);
            when(mm.getInboundPropertyNames()).thenReturn(inboundPropertyNames);
            when(mm.getInboundProperty(REQ_PARAM_TYPE)).thenReturn(REQ_PARAM_TYPE_VALUE_IMPRESSION);
            when(mm.getInboundProperty(REQ_PARAM_SID)).thenReturn(REQ_PARAM_SID_VALUE);
            when(mm.getInboundProperty(REQ_PARAM_CID)).thenReturn(REQ_PARAM_CID_VALUE);
            when(mm.getInboundProperty(PARAM_JUNK)).thenReturn(PARAM_JUNK_VALUE);
            LogActionLoggerTransformer transformer = new LogActionLoggerTransformer();
            transformer.setLogActionRemapper(infoRemapper);
            transformer.transform(mm, "UTF-8");
            
            ArgumentCaptor<String> setSessionPropertyParam1Captor = ArgumentCaptor.forClass(String.class);
            ArgumentCaptor<Object> setSessionPropertyParam2Captor = ArgumentCaptor.forClass(Object.class);
            // For IMPRESSION the flags are error=false and jlap=true, the same as for a
            // successfully remapped INFO.
            verify(mm, times(2)).setSessionProperty(setSessionPropertyParam1Captor.capture(), setSessionPropertyParam2Captor.capture());
            
            assertEquals("adview.logaction.error", setSessionPropertyParam1Captor.getAllValues().get(0));
            assertEquals("false", setSessionPropertyParam2Captor.getAllValues().get(0));
            assertEquals("adview.logaction.jlap", setSessionPropertyParam1Captor.getAllValues().get(1));
            assertEquals("true", setSessionPropertyParam2Captor.getAllValues().get(1));
            
            // Zero supplemental events: the supplemental line is only expected for type INFO in
            // these tests.
            List<LoggingEvent> events = gatherAndCheckLoggingEvents(0); 
            assertEquals(0, events.size());
            
            // No events appear on the transformer class logger either, so a standard action
            // produces no warning or error log.
            List<LoggingEvent> classEvents = lt.gatherAndCheckLoggingEvents(0);
            assertEquals(0, classEvents.size());
            
        } finally {
            lt.tearDownAfter();
        }
    }
    
    /**
     * Type INFO with no detail property at all: error=true, jlap=false, and an error message about
     * the request rather than the configuration.
     */
    @Test
    public void testTransformWithInfoTypeButNoDetailPresent() throws Exception {
        // Type of INFO, detail not present so nothing maps.
        // Sets the log action error based on jlap, and logs an error message
        
        LogTest lt = new LogTest(LogActionLogger.class);
        
        try {
            lt.setupBefore();
            
            ILogActionInfoRemapper infoRemapper = mock(ILogActionInfoRemapper.class);
            when(infoRemapper.getLogActionMapping(REQ_PARAM_DETAIL_VALUE)).thenReturn(null);
            
            // The detail name is left out of the set and getInboundProperty is not stubbed for it,
            // so the transformer sees no detail.
            Set<String> inboundPropertyNames = new LinkedHashSet<String>();
            inboundPropertyNames.add(REQ_PARAM_CID);
            inboundPropertyNames.add(REQ_PARAM_SID);
            inboundPropertyNames.add(REQ_PARAM_TYPE);
            inboundPropertyNames.add(PARAM_JUNK);
            MuleMessage mm = mock(MuleMessage.class);
            when(mm.getInboundPropertyNames()).thenReturn(inboundPropertyNames);
            when(mm.getInboundProperty(REQ_PARAM_TYPE)).thenReturn(REQ_PARAM_TYPE_VALUE_INFO);
            when(mm.getInboundProperty(REQ_PARAM_SID)).thenReturn(REQ_PARAM_SID_VALUE);
            when(mm.getInboundProperty(REQ_PARAM_CID)).thenReturn(REQ_PARAM_CID_VALUE);
            when(mm.getInboundProperty(PARAM_JUNK)).thenReturn(PARAM_JUNK_VALUE);
            LogActionLoggerTransformer transformer = new LogActionLoggerTransformer();
            transformer.setLogActionRemapper(infoRemapper);
            transformer.transform(mm, "UTF-8");
            
            ArgumentCaptor<String> setSessionPropertyParam1Captor = ArgumentCaptor.forClass(String.class);
            ArgumentCaptor<Object> setSessionPropertyParam2Captor = ArgumentCaptor.forClass(Object.class);
            verify(mm, times(3)).setSessionProperty(setSessionPropertyParam1Captor.capture(), setSessionPropertyParam2Captor.capture());
            
            assertEquals("adview.logaction.errormsg", setSessionPropertyParam1Captor.getAllValues().get(0));
            // This message asks for the request to carry detail with type=INFO; it is the text
            // chosen when the detail itself is absent.
            assertEquals("Expected a mapping for detail param due to type=INFO, but did not find one.  Will log but will not route to JLAP.  Check request and ensure detail is being passed with type=INFO.",
                    setSessionPropertyParam2Captor.getAllValues().get(0));            
            assertEquals("adview.logaction.error", setSessionPropertyParam1Captor.getAllValues().get(1));
            assertEquals("true", setSessionPropertyParam2Captor.getAllValues().get(1));
            assertEquals("adview.logaction.jlap", setSessionPropertyParam1Captor.getAllValues().get(2));
            assertEquals("false", setSessionPropertyParam2Captor.getAllValues().get(2)); 
            // getValue returns the last captured value, so this repeats the index-2 check and
            // confirms that jlap=false is the final session write.
            assertEquals("adview.logaction.jlap", setSessionPropertyParam1Captor.getValue());
            assertEquals("false", setSessionPropertyParam2Captor.getValue());
            
            List<LoggingEvent> events = gatherAndCheckLoggingEvents(1);
            assertEquals(Level.INFO, events.get(0).getLevel());
            // With no detail, the message has no detail= segment and jumps from type=INFO straight
            // to the remap fields.
            assertEquals("cid="+REQ_PARAM_CID_VALUE+",sid="+REQ_PARAM_SID_VALUE+",type="+REQ_PARAM_TYPE_VALUE_INFO+
                    ",remap.generated="+"false"+",remap.type="+null, events.get(0).getMessage());
            
        } finally {
            lt.tearDownAfter();
        }
    }
}
