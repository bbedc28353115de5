package com.velvorix.nmg.mule.flow;

import com.velvorix.nmg.mule.transformer.ConvertQueryStringToMap;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.springframework.jdbc.core.JdbcTemplate;

import org.junit.Test;
import org.mule.api.MuleMessage;
import org.mule.module.client.MuleClient;
import org.mule.tck.FunctionalTestCase;

/**
 * Jobs 1, 3, 12 and 14 through the gateway's own config, against the ad-server stand-in and memcached
 * that .ci/run starts.
 */
public class GatewayJobsTest extends FunctionalTestCase {

	@Override
	protected String getConfigResources() {
		return "mule-test-pani.xml";
	}

	private MuleMessage send(String queryString) throws Exception {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		new ConvertQueryStringToMap().convertQueryStringToMap(queryString, paramMap);
		MuleMessage result = new MuleClient(muleContext).send("vm://vm.adserver?connector=vmConn", paramMap, null);
		assertNotNull(result);
		assertNull(result.getExceptionPayload());
		return result;
	}

	@Test
	public void testCheckinXmlAndHashtable() throws Exception {
		String xml = send("?a=endusercheckin&enduserid=3411551&longitude=-84241670&latitude=33841390&ver=2.4").getPayloadAsString();
		assertTrue(xml, xml.contains("<campaignid>") && xml.contains("Advertiser 1"));

		byte[] hash = send("?a=endusercheckin&enduserid=3411551&longitude=-84241670&latitude=33841390&ver=2.4&responsetype=hashtable")
				.getPayloadAsBytes();
		assertEquals("iLa", new String(hash, 0, 3, "US-ASCII"));
		assertTrue(new String(hash, "ISO-8859-1").contains("campaignid"));
	}

	@Test
	public void testCheckinWithoutLatitudeGivesError() throws Exception {
		String xml = send("?a=endusercheckin&enduserid=3411551&longitude=-84241670&ver=2.4").getPayloadAsString();
		assertTrue(xml, xml.contains("<errmsg>"));
	}

	@Test
	public void testRegistrationAndProxiedMap() throws Exception {
		String xml = send("?a=enduserregistration&ver=2.4").getPayloadAsString();
		assertTrue(xml, xml.contains("<enduserid>"));
		byte[] map = send("?a=getmap&latitude=33841390&longitude=-84241670&ver=2.4").getPayloadAsBytes();
		assertEquals("PNG", new String(map, 1, 3, "US-ASCII"));
	}

	@Test
	public void testEndUserActions() throws Exception {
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
		JdbcTemplate db = new JdbcTemplate((DataSource) muleContext.getRegistry().lookupObject("dataSource"));
		String sql = "select count(*) from CheckinAdGeoTrace where GeoTransactionID like 'geo-tx-%'";
		for (int i = 0; i < 50 && db.queryForInt(sql) == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, db.queryForInt(sql));
		assertEquals(1, db.queryForInt("select count(*) from CheckinAdTrace where TransactionID like 'tx-%'"));
		String geoTrace = FileUtils.readFileToString(new File("logs/checkin-ad-geo-trace.log"));
		assertTrue(geoTrace, geoTrace.contains("geo-tx-"));
	}

	@Test
	public void testCacheRefreshOverJmx() throws Exception {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("nmg:bean=cacheRefreshJMXBean");
		String[] signature = { String.class.getName() };
		assertEquals(Boolean.TRUE, server.invoke(name, "refreshCacheByName", new Object[] { "MSSqlAdvertiserCache" }, signature));
		assertEquals(Boolean.FALSE, server.invoke(name, "refreshCacheByName", new Object[] { "NoSuchCache" }, signature));
		String[] registrants = (String[]) server.getAttribute(name, "RegistrantDetails");
		assertEquals(2, registrants.length);
	}
}
