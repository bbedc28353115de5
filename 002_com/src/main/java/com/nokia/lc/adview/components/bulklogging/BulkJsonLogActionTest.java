/*
 * Unit tests for BulkJsonLogAction.onCall, built entirely from Mockito mocks: each test builds a
 * two-item JSON array payload, stubs an ILogActionInfoRemapper that returns one LogActionMapping
 * per detail name, and runs onCall against a mocked MuleEventContext whose message returns that
 * payload. Afterwards the tests verify which outbound and session properties were set on the
 * message, whether sendEvent was invoked, and the exact text of the log events read back through
 * the LogTest base class. The two tests differ only in whether the markerclick mapping can be
 * mapped, which turns the remote send and the remap fields in its log line on or off.
 */
package com.nokia.lc.adview.components.bulklogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.velvorix.nmg.LogTest;
import com.nokia.lc.adview.configuration.ILogActionInfoRemapper;
import com.nokia.lc.adview.configuration.LogActionMapping;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mule.api.MuleContext;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;

/**
 * LogTest supplies the setup and teardown hooks and the gatherAndCheckLoggingEvents helper used
 * below; the methods of this class delegate to it around every test.
 */
public class BulkJsonLogActionTest extends LogTest
{

    public BulkJsonLogActionTest()
    {
        // The logger name handed to LogTest; the log assertions in both tests read their events
        // through the base class configured with this name.
        super("adview.logaction.supplemental");
    }

    /**
     * JUnit runs this before each test; it only delegates to the base class, and the events
     * checked at the end of each test depend on that setup having run first.
     */
    @Before
    public void setup() 
    {
        super.setupBefore();
    }

    /**
     * JUnit runs this after each test, pairing the base class teardown with setupBefore so every
     * test starts from the same state.
     */
    @After
    public void tearDown() 
    {
        super.tearDownAfter();
    }

    /**
     * Endpoint address given to the constructor; in the mappable test sendEvent is stubbed for any
     * string, so this value is never matched or asserted.
     */
    private static final String VM_LPA_ADAPTER = "vm://vm.lpaAdapter2?connector=vmConn";

    /**
     * Detail names that key the stubbed remapper lookups; they equal the detail values of the two
     * payload items, which is what ties each item to its mapping mock.
     */
    private static String DETAIL_NAME_MARKER_SHOWN = "markershown";

    private static String DETAIL_NAME_MARKER_CLICK = "markerclick";

    private static String TYPE_NAME_INFO = "INFO";

    /**
     * Mapped action returned by the mappable mock in the second test; it shows up as remap.type in
     * the second log line while the logged type stays INFO.
     */
    private static String TYPE_NAME_IMPRESSION = "IMPRESSION";

    /**
     * Stubbed reply payload for the remote send in the second test: an XML response carrying an
     * enduserid element.
     */
    private static String LPA_RESPONSE_GOOD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ilapresponse>" +
    					                      "<enduserid><![CDATA[666]]></enduserid></ilapresponse>";

    private static String LPA_RESPONSE_BAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ilapresponse>" +
    		                                 "<errmsg><![CDATA[Yo, an error occured]]></errmsg></ilapresponse>";

    /**
     * Session property keys, expected in this order: pub, then app, then os.
     */
    private static String LOGACTION_PARAMETER_PUB = "LOGACTION_PARAMETER_pub";

    private static String LOGACTION_PARAMETER_APP = "LOGACTION_PARAMETER_app";

    private static String LOGACTION_PARAMETER_OS = "LOGACTION_PARAMETER_os";

   /**
    * Both mappings report canBeMapped false, so onCall must log each item unchanged, set no
    * outbound property and send nothing.
    */
   @Test public void testOnCallWithNoMappableInfoItems() throws Exception 
    {
        // Two INFO items that differ in detail, lat, lon, cid and time; neither carries an os key.
        String messagePayload = "[" 
        						+ "{\"pub\": \"NOKIA\"," 
        						+ "\"app\": \"nokiamaps_wp7\"," 
        						+ "\"seed\": \"secseed\"," 
        						+ "\"lat\": \"2312424\"," 
        						+ "\"lon\": \"874203\"," 
        						+ "\"type\": \"INFO\"," 
        						+ "\"detail\": \"markershown\"," 
        						+ "\"spot\": \"detail_page\"," 
        						+ "\"id\": \"23ajiure98\"," 
        						+ "\"token\": \"sectoken\"," 
        						+ "\"cid\": \"23908270129382555\"," 
        						+ "\"sid\": \"aslkfj0000\"," 
        						+ "\"time\": \"2012.02.24.10.42.23\"}," 
        						+ "{\"pub\": \"NOKIA\"," 
        						+ "\"app\": \"nokiamaps_wp7\"," 
        						+ "\"seed\": \"secseed\"," 
        						+ "\"lat\": \"2312421\"," 
        						+ "\"lon\": \"774203\"," 
        						+ "\"type\": \"INFO\"," 
        						+ "\"detail\": \"markerclick\"," 
        						+ "\"spot\": \"detail_page\"," 
        						+ "\"id\": \"23ajiure98\"," 
        						+ "\"token\": \"sectoken\"," 
        						+ "\"cid\": \"23908270129382666\"," 
        						+ "\"sid\": \"aslkfj0000\"," 
        						+ "\"time\": \"2012.02.24.10.42.24\"}" 
        						+ "]";
        
        // Unstubbed lookups on this mock return null, so only the two detail names stubbed below
        // yield mappings.
        ILogActionInfoRemapper infoRemapper = mock(ILogActionInfoRemapper.class);

        // An unmappable entry with a null mappedAction; this matches remap.type=null in the
        // expected log lines.
        LogActionMapping lam1 = mock(LogActionMapping.class);
        when(lam1.canBeMapped()).thenReturn(false);
        when(lam1.detailName()).thenReturn(DETAIL_NAME_MARKER_SHOWN);
        when(lam1.mappedAction()).thenReturn(null);

        LogActionMapping lam2 = mock(LogActionMapping.class);
        when(lam2.canBeMapped()).thenReturn(false);
        when(lam2.detailName()).thenReturn(DETAIL_NAME_MARKER_CLICK);
        when(lam2.mappedAction()).thenReturn(null);

        when(infoRemapper.getLogActionMapping(DETAIL_NAME_MARKER_SHOWN)).thenReturn(lam1);
        when(infoRemapper.getLogActionMapping(DETAIL_NAME_MARKER_CLICK)).thenReturn(lam2);

        // Constructed directly from the mock remapper and the endpoint string, so no Mule
        // configuration is involved.
        BulkJsonLogAction bjla = new BulkJsonLogAction(infoRemapper, VM_LPA_ADAPTER);

        // Only getPayloadAsString is stubbed on the incoming message; any other payload accessor
        // on this mock would return null.
        MuleMessage mm = mock(MuleMessage.class);
        when(mm.getPayloadAsString()).thenReturn(messagePayload);

        // The context only has to hand the message to onCall here; sendEvent stays unstubbed
        // because no call to it is expected.
        MuleEventContext eventContext = mock(MuleEventContext.class);
        when(eventContext.getMessage()).thenReturn(mm);

        bjla.onCall(eventContext);

        // With times(0) these captors act only as argument matchers and capture nothing; the check
        // is that setOutboundProperty was never called on the message.
        ArgumentCaptor<String> setOutboundPropertyParam1Captor = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<Object> setOutboundPropertyParam2Captor = ArgumentCaptor.forClass(Object.class);
        verify(mm, times(0)).setOutboundProperty(setOutboundPropertyParam1Captor.capture(),
                           setOutboundPropertyParam2Captor.capture());        
        
        ArgumentCaptor<String> setSessionPropertyParam1Captor = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<Object> setSessionPropertyParam2Captor = ArgumentCaptor.forClass(Object.class);
        // Three session properties for a two-item payload, so they are set once per onCall and not
        // once per item.
        verify(mm, times(3)).setSessionProperty(setSessionPropertyParam1Captor.capture(),
                            setSessionPropertyParam2Captor.capture());
        
        // getAllValues preserves call order, so these asserts pin down both the keys and the order
        // in which they are set.
        assertEquals(LOGACTION_PARAMETER_PUB, setSessionPropertyParam1Captor.getAllValues().get(0));
        assertEquals(LOGACTION_PARAMETER_APP, setSessionPropertyParam1Captor.getAllValues().get(1));
        assertEquals(LOGACTION_PARAMETER_OS, setSessionPropertyParam1Captor.getAllValues().get(2));
        assertEquals("NOKIA", setSessionPropertyParam2Captor.getAllValues().get(0));
        assertEquals("nokiamaps_wp7", setSessionPropertyParam2Captor.getAllValues().get(1));
        // The os session value is null; no item in the payload has an os key.
        assertNull(setSessionPropertyParam2Captor.getAllValues().get(2));
   

        ArgumentCaptor<MuleMessage> sendEventParam1Captor = ArgumentCaptor.forClass(MuleMessage.class);
        ArgumentCaptor<String> sendEventParam2Captor = ArgumentCaptor.forClass(String.class);
        // No item is mappable, so no message may be sent to the endpoint.
        verify(eventContext, times(0)).sendEvent(sendEventParam1Captor.capture(), 
                                  sendEventParam2Captor.capture());
        
        // Two log events are read back through the base class, one per payload item, in payload
        // order.
        List<LoggingEvent> events = gatherAndCheckLoggingEvents(2);
        assertEquals(Level.INFO, events.get(0).getLevel());
        // Expected line format: type first, then the remaining fields sorted by key (app, cid,
        // detail, id, lat, lon, pub, seed, sid, spot, time, token) regardless of their JSON order,
        // then remap.generated and remap.type; any change to field order or separators breaks this
        // exact string match.
        assertEquals("type=INFO,app=nokiamaps_wp7,cid=23908270129382555,detail=markershown,id=23ajiure98,lat=2312424,lon=874203,pub=NOKIA,seed=secseed,sid=aslkfj0000,spot=detail_page,time=2012.02.24.10.42.23,token=sectoken,remap.generated=false,remap.type=null",
            events.get(0).getMessage());
        assertEquals(Level.INFO, events.get(1).getLevel());
        assertEquals("type=INFO,app=nokiamaps_wp7,cid=23908270129382666,detail=markerclick,id=23ajiure98,lat=2312421,lon=774203,pub=NOKIA,seed=secseed,sid=aslkfj0000,spot=detail_page,time=2012.02.24.10.42.24,token=sectoken,remap.generated=false,remap.type=null", 
                    events.get(1).getMessage());
    }  

    /**
     * Same payload as above, but the markerclick mapping can be mapped to IMPRESSION, so exactly
     * one item should trigger a send and a remapped log line.
     */
    @Test public void testOnCallWithOneMappableInfoItem() throws Exception 
    {
        String messagePayload = "[" 
                                + "{\"pub\": \"NOKIA\"," 
                                + "\"app\": \"nokiamaps_wp7\"," 
                                + "\"seed\": \"secseed\"," 
                                + "\"lat\": \"2312424\"," 
                                + "\"lon\": \"874203\"," 
                                + "\"type\": \"INFO\"," 
                                + "\"detail\": \"markershown\"," 
                                + "\"spot\": \"detail_page\"," 
                                + "\"id\": \"23ajiure98\"," 
                                + "\"token\": \"sectoken\"," 
                                + "\"cid\": \"23908270129382555\"," 
                                + "\"sid\": \"aslkfj0000\"," 
                                + "\"time\": \"2012.02.24.10.42.23\"}," 
                                + "{\"pub\": \"NOKIA\"," 
                                + "\"app\": \"nokiamaps_wp7\"," 
                                + "\"seed\": \"secseed\"," 
                                + "\"lat\": \"2312421\"," 
                                + "\"lon\": \"774203\"," 
                                + "\"type\": \"INFO\"," 
                                + "\"detail\": \"markerclick\"," 
                                + "\"spot\": \"detail_page\"," 
                                + "\"id\": \"23ajiure98\"," 
                                + "\"token\": \"sectoken\"," 
                                + "\"cid\": \"23908270129382666\"," 
                                + "\"sid\": \"aslkfj0000\"," 
                                + "\"time\": \"2012.02.24.10.42.24\"}" 
                                + "]";
        
        ILogActionInfoRemapper infoRemapper = mock(ILogActionInfoRemapper.class);

        LogActionMapping lam1 = mock(LogActionMapping.class);
        when(lam1.canBeMapped()).thenReturn(false);
        when(lam1.detailName()).thenReturn(DETAIL_NAME_MARKER_SHOWN);
        when(lam1.mappedAction()).thenReturn(null);

        // Only this mapping is mappable; its mappedAction supplies the remap type for the second
        // item.
        LogActionMapping lam2 = mock(LogActionMapping.class);
        when(lam2.canBeMapped()).thenReturn(true);
        when(lam2.detailName()).thenReturn(DETAIL_NAME_MARKER_CLICK);
        when(lam2.mappedAction()).thenReturn(TYPE_NAME_IMPRESSION);

        when(infoRemapper.getLogActionMapping(DETAIL_NAME_MARKER_SHOWN)).thenReturn(lam1);
        when(infoRemapper.getLogActionMapping(DETAIL_NAME_MARKER_CLICK)).thenReturn(lam2);

        // Same construction as the first test, so the mapping stubs are the only input that
        // changes.
        BulkJsonLogAction bjla = new BulkJsonLogAction(infoRemapper, VM_LPA_ADAPTER);
        
        // Reply returned from sendEvent; getPayload and getPayloadAsString return the same XML, so
        // either accessor yields it.
        MuleMessage responseMessage = mock(MuleMessage.class);
        when(responseMessage.getPayload()).thenReturn(LPA_RESPONSE_GOOD);
        when(responseMessage.getPayloadAsString()).thenReturn(LPA_RESPONSE_GOOD);

        MuleMessage mm = mock(MuleMessage.class);
        when(mm.getPayloadAsString()).thenReturn(messagePayload);

        MuleEventContext eventContext = mock(MuleEventContext.class);
        // getMuleContext returns this mock instead of the null an unstubbed mock would give; no
        // calls on it are verified.
        MuleContext mc = mock(MuleContext.class);
        when(eventContext.getMessage()).thenReturn(mm);
        when(eventContext.getMuleContext()).thenReturn(mc);
        // Any message sent to any endpoint gets the stubbed reply, so the endpoint string is not
        // matched.
        when(eventContext.sendEvent(any(MuleMessage.class), any(String.class))).thenReturn(responseMessage);

        bjla.onCall(eventContext);

        ArgumentCaptor<String> setOutboundPropertyParam1Captor = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<Object> setOutboundPropertyParam2Captor = ArgumentCaptor.forClass(Object.class);
        // Exactly one setOutboundProperty call on the incoming message, for a payload with a
        // single mappable item.
        verify(mm, times(1)).setOutboundProperty(setOutboundPropertyParam1Captor.capture(),
                           setOutboundPropertyParam2Captor.capture());        
        // The property is InvokeXmlToHash, and its value is the string false rather than a
        // Boolean.
        assertEquals("InvokeXmlToHash", setOutboundPropertyParam1Captor.getValue());
        assertEquals("false", setOutboundPropertyParam2Captor.getValue());
        
        ArgumentCaptor<String> setSessionPropertyParam1Captor = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<Object> setSessionPropertyParam2Captor = ArgumentCaptor.forClass(Object.class);
        // The mapping leaves the session properties unchanged: still three calls, with pub, app
        // and a null os.
        verify(mm, times(3)).setSessionProperty(setSessionPropertyParam1Captor.capture(),
                            setSessionPropertyParam2Captor.capture());
        
        assertEquals(LOGACTION_PARAMETER_PUB, setSessionPropertyParam1Captor.getAllValues().get(0));
        assertEquals(LOGACTION_PARAMETER_APP, setSessionPropertyParam1Captor.getAllValues().get(1));
        assertEquals(LOGACTION_PARAMETER_OS, setSessionPropertyParam1Captor.getAllValues().get(2));
        assertEquals("NOKIA", setSessionPropertyParam2Captor.getAllValues().get(0));
        assertEquals("nokiamaps_wp7", setSessionPropertyParam2Captor.getAllValues().get(1));
        assertNull(setSessionPropertyParam2Captor.getAllValues().get(2));
        
        ArgumentCaptor<MuleMessage> sendEventParam1Captor = ArgumentCaptor.forClass(MuleMessage.class);
        ArgumentCaptor<String> sendEventParam2Captor = ArgumentCaptor.forClass(String.class);
        // Exactly one send, matching the single mappable item; its arguments are captured but not
        // inspected.
        verify(eventContext, times(1)).sendEvent(sendEventParam1Captor.capture(),
                                  sendEventParam2Captor.capture());
        

        List<LoggingEvent> events = gatherAndCheckLoggingEvents(2);
        assertEquals(Level.INFO, events.get(0).getLevel());
        assertEquals("type=INFO,app=nokiamaps_wp7,cid=23908270129382555,detail=markershown,id=23ajiure98,lat=2312424,lon=874203,pub=NOKIA,seed=secseed,sid=aslkfj0000,spot=detail_page,time=2012.02.24.10.42.23,token=sectoken,remap.generated=false,remap.type=null",
            events.get(0).getMessage());
        assertEquals(Level.INFO, events.get(1).getLevel());
        // The mapped item keeps type=INFO in its log line; only remap.generated=true and
        // remap.type=IMPRESSION differ, while the first line is identical to the one in the
        // unmapped test.
        assertEquals("type=INFO,app=nokiamaps_wp7,cid=23908270129382666,detail=markerclick,id=23ajiure98,lat=2312421,lon=774203,pub=NOKIA,seed=secseed,sid=aslkfj0000,spot=detail_page,time=2012.02.24.10.42.24,token=sectoken,remap.generated=true,remap.type=IMPRESSION", 
                    events.get(1).getMessage());
    }
}
