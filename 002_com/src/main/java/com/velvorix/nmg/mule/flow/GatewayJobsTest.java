/*
 * Runs the gateway's message flows end to end as a Mule functional test, loading
 * mule-test-pani.xml and sending requests over the in-VM connector. Query strings become parameter
 * maps through ConvertQueryStringToMap. The helpers send and sendTo assert that a reply came back
 * without an exception payload before returning it. The tests cover checkin replies in XML and
 * hash-table form, registration and map proxying, single and bulk log actions, partner ads and
 * their cache, image rendering, JMX beans, database and file traces, the image-detail store and
 * silo routing. Several tests reuse ids taken from an earlier reply within the same test.
 */
package com.velvorix.nmg.mule.flow;

import com.velvorix.nmg.mule.component.API2Flow;
import com.velvorix.nmg.mule.transformer.ConvertQueryStringToMap;
import com.velvorix.nmg.pani.PaniService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.sql.DataSource;

import net.spy.memcached.MemcachedClientIF;

import org.apache.commons.io.FileUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

import static org.mockito.Matchers.any;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Test;
import org.mule.DefaultMuleMessage;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;
import org.mule.management.stats.FlowConstructStatistics;
import org.mule.module.client.MuleClient;
import org.mule.tck.FunctionalTestCase;

/**
 * The gateway's jobs through its own config, against the ad-server and partner
 * stand-ins and memcached that .ci/run starts.
 */
public class GatewayJobsTest extends FunctionalTestCase {

	@Override
	protected String getConfigResources() {
		// Every test runs against this one config, so each bean looked up by name below, such as
		// dataSource, api2Flow or siloFlow, must be defined there.
		return "mule-test-pani.xml";
	}

	private MuleMessage send(String queryString) throws Exception {
		// The converter fills this map with the query's parameters, and the map itself then
		// becomes the payload sent to the adserver queue.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		new ConvertQueryStringToMap().convertQueryStringToMap(queryString, paramMap);
		MuleMessage result = new MuleClient(muleContext).send("vm://vm.adserver?connector=vmConn", paramMap, null);
		assertNotNull(result);
		// An exception payload means the flow itself failed. A reply whose body carries an error
		// message still passes this check, which the error tests rely on.
		assertNull(result.getExceptionPayload());
		return result;
	}

	private MuleMessage sendTo(String path, Object payload, Map<String, Object> properties) throws Exception {
		// Unlike send, the caller chooses the VM path and can pass parameters as message
		// properties while the payload carries the body.
		MuleMessage result = new MuleClient(muleContext).send("vm://" + path + "?connector=vmConn", payload, properties);
		assertNotNull(result);
		assertNull(result.getExceptionPayload());
		return result;
	}

	/**
	 * Builds the message properties that sendTo passes on, from a query string.
	 */
	private Map<String, Object> params(String queryString) throws Exception {
		Map<String, Object> properties = new HashMap<String, Object>();
		new ConvertQueryStringToMap().convertQueryStringToMap(queryString, properties);
		return properties;
	}

	@Test
	public void testCheckinXmlAndHashtable() throws Exception {
		// These coordinates are in millionths of a degree, so 33841390 means 33.841390 degrees.
		String xml = send("?a=endusercheckin&enduserid=3411551&longitude=-84241670&latitude=33841390&ver=2.4").getPayloadAsString();
		assertTrue(xml, xml.contains("<campaignid>") && xml.contains("Advertiser 1"));

		// The same checkin with responsetype=hashtable returns bytes instead of XML.
		byte[] hash = send("?a=endusercheckin&enduserid=3411551&longitude=-84241670&latitude=33841390&ver=2.4&responsetype=hashtable")
				.getPayloadAsBytes();
		// The first three bytes are checked as the format marker. The whole reply is then read as
		// ISO-8859-1, so that each byte maps to one char and key names can be searched for.
		assertEquals("iLa", new String(hash, 0, 3, "US-ASCII"));
		assertTrue(new String(hash, "ISO-8859-1").contains("campaignid"));
	}

	@Test
	public void testCheckinWithoutLatitudeGivesError() throws Exception {
		// Latitude is left out on purpose; the XML reply reports this as an errmsg element rather
		// than failing the flow.
		String xml = send("?a=endusercheckin&enduserid=3411551&longitude=-84241670&ver=2.4").getPayloadAsString();
		assertTrue(xml, xml.contains("<errmsg>"));
		// The hashtable form carries the ad server's own text, which has no reference id.
		byte[] hash = send("?a=endusercheckin&enduserid=3411551&longitude=-84241670&ver=2.4&responsetype=hashtable").getPayloadAsBytes();
		// endsWith checks that the ad server's text ends the hashtable reply, with nothing
		// appended after it.
		assertTrue(new String(hash, "ISO-8859-1").endsWith("Missing latitude or longitude"));
	}

	@Test
	public void testRegistrationAndProxiedMap() throws Exception {
		String xml = send("?a=enduserregistration&ver=2.4").getPayloadAsString();
		assertTrue(xml, xml.contains("<enduserid>"));
		// The map image comes back as raw bytes; in a PNG file, the three bytes after the leading
		// 0x89 spell "PNG".
		MuleMessage map = send("?a=getmap&latitude=33841390&longitude=-84241670&ver=2.4");
		assertEquals("PNG", new String(map.getPayloadAsBytes(), 1, 3, "US-ASCII"));
		assertEquals("image/png", map.getInboundProperty("Content-Type"));
	}

	@Test
	public void testEndUserActions() throws Exception {
		// This cid does not start with 8, the digit firstPanCampaignId uses to pick PAN ids, so it
		// isn't treated as one and the reply carries end-user id 42.
		String xml = send("?a=enduseractions&enduserid=42&cid=000003e91&typ=IMPRESSION&ver=2.4").getPayloadAsString();
		assertTrue(xml, xml.contains("<enduserid><![CDATA[42]]>"));
		// A PAN campaign id whose checkin is not cached is refused, not forwarded.
		xml = send("?a=enduseractions&enduserid=42&cid=80000000123&typ=USERSAVE&ver=2.4").getPayloadAsString();
		assertTrue(xml, xml.contains("Missing or Invalid PANI Campaign ID"));
	}

	@Test
	public void testCheckinTraceReachesFilesAndTables() throws Exception {
		MuleMessage result = send("?a=endusercheckin&enduserid=77&longitude=-84241670&latitude=33841390&ver=2.4");
		assertTrue(result.getPayloadAsString().contains("<campaignid>"));
		// The trace tables are read through the config's dataSource bean.
		JdbcTemplate db = new JdbcTemplate((DataSource) muleContext.getRegistry().lookupObject("dataSource"));
		String sql = "select count(*) from CheckinAdGeoTrace where GeoTransactionID like 'geo-tx-%'";
		// Polls up to 50 times, 100 ms apart (about five seconds in all), because the geo trace
		// row may appear only after the reply has returned.
		for (int i = 0; i < 50 && db.queryForInt(sql) == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, db.queryForInt(sql));
		assertEquals(1, db.queryForInt("select count(*) from CheckinAdTrace where TransactionID like 'tx-%'"));
		// The same trace is expected in this log file as well; the path is relative to the working
		// directory.
		String geoTrace = FileUtils.readFileToString(new File("logs/checkin-ad-geo-trace.log"));
		assertTrue(geoTrace, geoTrace.contains("geo-tx-"));
	}

	@Test
	public void testCacheRefreshOverJmx() throws Exception {
		// Uses the platform MBean server, where the config's JMX-exported beans are expected to be
		// registered.
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("nmg:bean=cacheRefreshJMXBean");
		// The operation takes one String, so its signature names only java.lang.String.
		String[] signature = { String.class.getName() };
		// A known cache name returns TRUE, and an unknown one returns FALSE instead of raising an
		// exception.
		assertEquals(Boolean.TRUE, server.invoke(name, "refreshCacheByName", new Object[] { "MSSqlAdvertiserCache" }, signature));
		assertEquals(Boolean.FALSE, server.invoke(name, "refreshCacheByName", new Object[] { "NoSuchCache" }, signature));
		String[] registrants = (String[]) server.getAttribute(name, "RegistrantDetails");
		// Four registrants are expected, so registering one more or one fewer in the config
		// changes this count.
		assertEquals(4, registrants.length);
		assertNotNull(server.getAttribute(new ObjectName("nmg:bean=ZipToLatLongStatisticsService"), "AverageProcessingTime"));
	}

	private String firstPanCampaignId(String xml) {
		// Matches the first campaignid whose value starts with 8, with or without a CDATA wrapper.
		// For example, "<campaignid><![CDATA[80000000123" yields "80000000123".
		Matcher m = Pattern.compile("<campaignid>(?:<!\\[CDATA\\[)?(8[0-9]+)").matcher(xml);
		// When no such id is present, the test fails with the whole XML as its message.
		assertTrue(xml, m.find());
		return m.group(1);
	}

	@Test
	public void testPartnerAdsReplaceFlightsAndServeFromCache() throws Exception {
		// Two partner flights are named while maxads allows two ads; imagesizes and bannersizes
		// pick the element codes of the image and the banner.
		String xml = send("?a=endusercheckin&enduserid=5&latitude=42358958&longitude=-71056716&ver=2.4&maxads=2"
				+ "&pani=citygrid-food,DealMap&imagesizes=201&bannersizes=114").getPayloadAsString();
		// Both slots go to the first flight's partner ads; the DealMap placeholder is dropped.
		assertTrue(xml, xml.contains("Citygrid Store 2") && !xml.contains("Dealmap Store") && !xml.contains("<creativeid>7001"));
		// The category image at size 201 and the proximity banner both appear as URLs in the
		// reply.
		assertTrue(xml, xml.contains("gwimg/nmg-dining-201.png") && xml.contains("proximitybanner/image.aspx"));
		String pan = firstPanCampaignId(xml);

		// Asking again with only the PAN id and no coordinates has to be answered from the cache
		// left by the first checkin.
		String cached = send("?a=endusercheckin&enduserid=5&ver=2.4&campaignid=" + pan).getPayloadAsString();
		assertTrue(cached, cached.contains(pan) && cached.contains("Citygrid Store 1"));
		// A rebuild from the cache keeps the partner's attribution on the proximity banner.
		String dealMap = send("?a=endusercheckin&enduserid=5&latitude=42358958&longitude=-71056716&ver=2.4&maxads=1"
				+ "&pani=DealMap&bannersizes=114").getPayloadAsString();
		String rebuilt = send("?a=endusercheckin&enduserid=5&ver=2.4&bannersizes=114&campaignid=" + firstPanCampaignId(dealMap))
				.getPayloadAsString();
		// The attribution name is URL-encoded in the banner link, with each space written as '+'.
		assertTrue(rebuilt, rebuilt.contains("sourceattributionname=Deals+by+DealMap"));

		// An action on a PAN id is mapped back to the flight's campaign and forwarded.
		String action = send("?a=enduseractions&enduserid=5&typ=USERSAVE&ver=2.4&cid=" + pan).getPayloadAsString();
		assertTrue(action, action.contains("<enduserid><![CDATA[5]]>"));

		// The PAN ad's image, here the category's default image, in PNG and JPEG.
		BufferedImage png = ImageIO.read(send("?a=endusergetcampaigndata&typecode=201&graphicsformats=1&ver=2.4&campaignid=" + pan)
				.getPayload(java.io.InputStream.class));
		// The PNG format (graphicsformats=1) is decoded by ImageIO, and element 201 is expected to
		// be 120 pixels wide.
		assertEquals(120, png.getWidth());
		byte[] jpg = send("?a=endusergetcampaigndata&typecode=201&graphicsformats=2&ver=2.4&campaignid=" + pan).getPayloadAsBytes();
		// 0xFF 0xD8 is the start-of-image marker every JPEG file begins with, so graphicsformats=2
		// yields JPEG.
		assertEquals((byte) 0xFF, jpg[0]);
		assertEquals((byte) 0xD8, jpg[1]);
	}

	@Test
	public void testPartnerNamesMustMatchAdvertiserSourcesWhole() throws Exception {
		// testValidPani checks each listed name against the advertiser sources in the database.
		SimpleJdbcTemplate jdbc = new SimpleJdbcTemplate((DataSource) muleContext.getRegistry().lookupObject("dataSource"));
		new PaniService("nmg-partners.properties", "DealMap, citygrid").testValidPani(jdbc);
		try {
			// A name that is only the prefix of a partner name must not pass, so names are
			// compared whole.
			new PaniService("nmg-partners.properties", "Deal").testValidPani(jdbc);
			fail("A part of a partner name passed");
		} catch (Exception expected) {
			assertEquals("Not all partners are supported", expected.getMessage());
		}
	}

	@Test
	public void testProximityBannerDrawsTheElementSize() throws Exception {
		// The banner component is called directly with a mocked message and event context; any
		// property not stubbed here returns null.
		MuleMessage request = mock(MuleMessage.class);
		when(request.getInboundProperty("elementcode")).thenReturn("114");
		when(request.getInboundProperty("iconimageurl")).thenReturn("/nmg/gwimg/nmg-generic-3.png");
		when(request.getInboundProperty("advertisername")).thenReturn("Store");
		when(request.getInboundProperty("graphicsformat")).thenReturn("Png");
		MuleEventContext eventContext = mock(MuleEventContext.class);
		when(eventContext.getMessage()).thenReturn(request);
		Callable banner = (Callable) muleContext.getRegistry().lookupObject("proximityBannerComponent");
		// On success, onCall returns the image as a byte array.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream((byte[]) banner.onCall(eventContext)));
		// Element code 114 is expected to draw a banner 300 by 50 pixels.
		assertEquals(300, image.getWidth());
		assertEquals(50, image.getHeight());
		// An icon outside the image folder is refused.
		when(request.getInboundProperty("iconimageurl")).thenReturn("/nmg/../../etc/passwd");
		// On refusal the same call returns a message string instead of bytes, so callers must
		// check the type before treating the result as an image.
		assertEquals("Unable to process the request.", banner.onCall(eventContext));
	}

	@Test
	public void testApi2ActionPostMapsPanCampaignIds() throws Exception {
		String pan = firstPanCampaignId(send("?a=endusercheckin&enduserid=6&latitude=42358958&longitude=-71056716&ver=2.4&maxads=1"
				+ "&pani=DealMap").getPayloadAsString());
		// The PAN id goes back to the campaign of the flight it was served for.
		assertTrue(((API2Flow) muleContext.getRegistry().lookupObject("api2Flow")).convertCid(pan, "2.4").startsWith("00001b58"));
		// The actions travel as an xmldata form parameter, and the cid inside it is the PAN id.
		String xmldata = "xmldata=<enduseractions><affiliatenametag>nokia</affiliatenametag><action><cid>" + pan
				+ "</cid><typ>IMPRESSION</typ></action></enduseractions>";
		String xml = sendTo("test.api2", xmldata, params("?ver=2.4")).getPayloadAsString();
		// The ad server was sent the flight's own campaign id.
		assertTrue(xml, xml.contains("<campaignid><![CDATA[00001b58"));
		byte[] hash = sendTo("test.api2", xmldata, params("?ver=2.4&REQUEST_PARAMETER_ver=2.4&responsetype=hashtable")).getPayloadAsBytes();
		assertEquals("iLa", new String(hash, 0, 3, "US-ASCII"));
	}

	@Test
	public void testBulkJsonLogActions() throws Exception {
		// Two actions arrive in one JSON array, and the second has a detail value that matches
		// nothing; the batch still answers with end-user id 0.
		String json = "[{\"pub\":\"NOKIA\",\"type\":\"INFO\",\"detail\":\"markerclick\",\"cid\":\"000003e91\",\"id\":\"dev\"},"
				+ "{\"pub\":\"NOKIA\",\"type\":\"INFO\",\"detail\":\"nosuchdetail\",\"cid\":\"000003e92\"}]";
		assertTrue(sendTo("test.bulklogaction", json, null).getPayloadAsString().contains("<enduserid><![CDATA[0]]>"));
		// The client is used directly here rather than sendTo, because this reply is expected to
		// carry an exception payload, which sendTo would reject.
		MuleMessage refused = new MuleClient(muleContext).send("vm://test.bulklogaction?connector=vmConn", "[{\"bogus\":\"1\"}]", null);
		assertNotNull(refused.getExceptionPayload());
	}

	@Test
	public void testAdViewRequestThenLogActionRestoresItsContext() throws Exception {
		// The coordinates here are in decimal degrees, and every parameter carries the
		// REQUEST_PARAMETER_ prefix.
		String xml = sendTo("test.getlist", "", params("?REQUEST_PARAMETER_rtype=point&REQUEST_PARAMETER_pub=nokia"
				+ "&REQUEST_PARAMETER_lat=42.358958&REQUEST_PARAMETER_lon=-71.056716&REQUEST_PARAMETER_max=1")).getPayloadAsString();
		// Takes the campaign id inside the CDATA section, which may contain only hex digits.
		Matcher m = Pattern.compile("<campaignid><!\\[CDATA\\[([0-9a-f]+)\\]\\]>").matcher(xml);
		assertTrue(xml, m.find());
		String cid = m.group(1);
		// The request's mapped parameters were cached under the reply's transaction id.
		Object cached = ((MemcachedClientIF) muleContext.getRegistry().lookupObject("memCachedClient")).get("adview_" + cid.substring(8));
		// The cached parameters are checked as text; the request sent lat, but
		// REQUEST_PARAMETER_latitude is expected in the cache.
		assertTrue(String.valueOf(cached), String.valueOf(cached).contains("REQUEST_PARAMETER_latitude"));
		String action = sendTo("test.logaction", "", params("?REQUEST_PARAMETER_type=IMPRESSION&REQUEST_PARAMETER_pub=nokia"
				+ "&REQUEST_PARAMETER_cid=" + cid)).getPayloadAsString();
		assertTrue(action, action.contains("<enduserid>"));
		// An INFO log action mapped with map="false" is only logged, never forwarded.
		FlowConstructStatistics forwarded = muleContext.getRegistry().lookupFlowConstruct("adviewAction").getStatistics();
		// The adviewAction flow's received-event count is read before and after the INFO action,
		// so an unchanged count shows that nothing was forwarded.
		long forwardedBefore = forwarded.getTotalEventsReceived();
		String logged = sendTo("test.logaction", "", params("?REQUEST_PARAMETER_type=INFO&REQUEST_PARAMETER_detail=markershown"
				+ "&REQUEST_PARAMETER_pub=nokia&REQUEST_PARAMETER_cid=" + cid)).getPayloadAsString();
		assertTrue(logged, logged.contains("<enduserid><![CDATA[0]]></enduserid>"));
		assertEquals(forwardedBefore, forwarded.getTotalEventsReceived());
		// Without coordinates the ad server's error comes back as it is.
		String failed = sendTo("test.getlist", "", params("?REQUEST_PARAMETER_rtype=point&REQUEST_PARAMETER_pub=nokia")).getPayloadAsString();
		assertTrue(failed, failed.contains("<errmsg>"));
	}

	@Test
	public void testImageDetailsStoreAndRetrieve() throws Exception {
		// Storing with namespace, key, ttl and data answers with responseCode 0.
		assertEquals("{\"responseCode\":\"0\"}",
				sendTo("test.imagestore.store", "", params("?keynamespace=ads&key=c42&ttl=5&data={\"w\":300}")).getPayloadAsString());
		// Retrieval returns the stored data itself, not wrapped in a response code.
		assertEquals("{\"w\":300}", sendTo("test.imagestore.retrieve", "", params("?keynamespace=ads&key=c42")).getPayloadAsString());
		// Without a key, the store answers with responseCode 3.
		assertEquals("{\"responseCode\":\"3\"}", sendTo("test.imagestore.store", "", params("?keynamespace=ads&data=x")).getPayloadAsString());
	}

	@Test
	public void testSiloRoutingKeepsLocalAndForwardsOtherSilo() throws Exception {
		// siloFlow is called directly with a mocked event context, so each sendEvent is recorded
		// instead of being sent.
		Callable silo = (Callable) muleContext.getRegistry().lookupObject("siloFlow");
		Map<String, Object> inbound = new HashMap<String, Object>();
		// These properties give the servlet endpoint and the path the request arrived on; the
		// forwarding address checked below ends in that same path.
		inbound.put("MULE_ORIGINATING_ENDPOINT", "endpoint.servlet.checkin");
		inbound.put("http.request.path", "/nmg/wapi/checkin");
		MuleEventContext eventContext = mock(MuleEventContext.class);
		when(eventContext.getMuleContext()).thenReturn(muleContext);
		MuleMessage reply = mock(MuleMessage.class);
		// Every sendEvent returns the mocked reply, whatever the target.
		when(eventContext.sendEvent(any(MuleMessage.class), any(String.class))).thenReturn(reply);

		// Decimal-degree coordinates near 42.35, -71.06 count as local and are sent to the
		// vm.checkin queue.
		MuleMessage local = new DefaultMuleMessage(params("?a=endusercheckin&latitude=42.35&longitude=-71.06"), inbound, null, null, muleContext);
		when(eventContext.getMessage()).thenReturn(local);
		silo.onCall(eventContext);
		// verify without a count expects exactly one send to that address.
		verify(eventContext).sendEvent(any(MuleMessage.class), eq("vm://vm.checkin?connector=vmConn"));
		// European coordinates on this (NA) silo go to the EU silo's address.
		MuleMessage european = new DefaultMuleMessage(params("?a=endusercheckin&latitude=52.53&longitude=13.38"), inbound, null, null, muleContext);
		when(eventContext.getMessage()).thenReturn(european);
		silo.onCall(eventContext);
		verify(eventContext).sendEvent(any(MuleMessage.class), eq("http://127.0.0.1:8081/nmg/wapi/checkin?connector=httpConn"));

		// The local queue hands the request on to the gateway.
		String xml = sendTo("vm.checkin", params("?a=endusercheckin&enduserid=1&latitude=42358958&longitude=-71056716&ver=2.4"), null)
				.getPayloadAsString();
		assertTrue(xml, xml.contains("<campaignid>"));
	}
}
