/*
 * Tests MSSqlMccMncLookupCache against a mocked IDBProvider whose SimpleJdbcOperations returns
 * prepared rows for one exact SQL string. Each test builds a cache, calls refresh() to load the
 * rows, then looks up MCC/MNC pairs by operator name and three-letter country code. The tests
 * cover a hit versus a MccMncCacheMissException, zero-padded MNC strings, and a refresh failure
 * that must throw and log one ERROR event. The LogTest base class handles log capture around each
 * test.
 */
package com.velvorix.nmg.pani.cache.impl;

import com.velvorix.nmg.LogTest;
import com.velvorix.nmg.pani.cache.ICacheRefreshService;
import com.velvorix.nmg.pani.cache.IDBProvider;
import com.velvorix.nmg.pani.cache.IMccMncLookupCache;
import com.velvorix.nmg.pani.cache.MccMncCacheMissException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;
import org.springframework.jdbc.core.simple.SimpleJdbcOperations;

public class MccMncLookupCacheTest extends LogTest {

    /**
     * "USA" is the country code stored in every loaded row; "DE" appears in no row, so any lookup
     * using it misses.
     */
    private static final String US = "USA";
    private static final String VERIZON = "Verizon";
    private static final String DE = "DE";
    private static final String SPRINT = "Sprint";

    public MccMncLookupCacheTest() {
        // The cache class is handed to LogTest; the refresh-failure test below relies on LogTest
        // to collect log events from it.
        super(MSSqlMccMncLookupCache.class);
    }

    @Before
    public void setup() {
        // The LogTest setup and teardown wrap every test, so log capture starts and ends with each
        // one.
        super.setupBefore();
    }

    @After
    public void tearDown() {
        super.tearDownAfter();
    }

    @Test
    public void ensureUnknownMappingThrowsException() throws Exception {
        SimpleJdbcOperations jdbc = Mockito.mock(SimpleJdbcOperations.class);
        List<Map<String, Object>> queryList = new ArrayList<Map<String, Object>>();
        queryList.add(loadMap(VERIZON, US, 310, 4));
        queryList.add(loadMap(SPRINT, US, 310, 10));
        // The stub matches only this exact query text. If the cache's SQL changes by even one
        // character, Mockito returns its default empty list, refresh loads nothing, and every
        // lookup misses.
        Mockito.when(jdbc.queryForList("select netop.NetworkOperatorName, country.Alpha3, hni.MCC, hni.MNC from dbo.NetworkOperator netop, dbo.Country country, dbo.HomeNetworkIdentifier hni where netop.NetworkOperatorID = hni.NetworkOperatorID and country.CountryID = hni.CountryID and country.Alpha3 is not null union select netop.NetworkOperatorAlias as NetworkOperatorName, country.Alpha3, hni.MCC, hni.MNC from dbo.NetworkOperatorAliases netop, dbo.Country country, dbo.HomeNetworkIdentifier hni where netop.OperatorID = hni.NetworkOperatorID and country.CountryID = hni.CountryID and country.Alpha3 is not null ")).thenReturn(queryList);
        IDBProvider dbProvider = Mockito.mock(IDBProvider.class);
        Mockito.when(dbProvider.provide()).thenReturn(jdbc);
        ICacheRefreshService refreshService = Mockito.mock(ICacheRefreshService.class);
        // The refresh service mock only satisfies the constructor; no test stubs or verifies it.
        MSSqlMccMncLookupCache cache = new MSSqlMccMncLookupCache(dbProvider, refreshService);
        // The lookups below depend on the rows loaded by this explicit refresh.
        cache.refresh();
        try {
            cache.getMccMncByOperatorNameAnd3DigitCountryCode(VERIZON, US);
        } catch (MccMncCacheMissException cacheException) {
            Assert.fail("Should not have received an exception.  Details " + cacheException.getMessage());
        }

        try {
            // Sprint was loaded only with "USA", so the pair Sprint/"DE" is a miss. The exception
            // must report the operator name and the country code that were looked up.
            cache.getMccMncByOperatorNameAnd3DigitCountryCode(SPRINT, DE);
            // This line runs only if no exception was thrown, and then it fails the test.
            Assert.fail("Should have received an exception but did not get one.");
        } catch (MccMncCacheMissException cacheException) {
            Assert.assertEquals(SPRINT, cacheException.getOperatorName());
            Assert.assertEquals(DE, cacheException.getAlphaTwoCountryCode());
        }
    }

    @Test
    public void ensureRefreshHandlesException() throws Exception {
        IDBProvider dbProvider = Mockito.mock(IDBProvider.class);
        // With no JDBC operations returned, refresh cannot query. The test expects refresh to
        // throw and to log exactly one ERROR message about the data source.
        Mockito.when(dbProvider.provide()).thenReturn(null);
        ICacheRefreshService refreshService = Mockito.mock(ICacheRefreshService.class);
        MSSqlMccMncLookupCache cache = new MSSqlMccMncLookupCache(dbProvider, refreshService);

        // Sets the captured log level to ERROR so that the test counts error-level events.
        setLogLevel(Level.ERROR);
        try {
            cache.refresh();
            // Assert.fail throws AssertionError, which is not an Exception, so the catch below
            // does not swallow it and the test fails when refresh succeeds.
            Assert.fail("Expected an exception to be thrown but did not receive one.");
        } catch (Exception ex) {
            // Passes 1 to LogTest as the expected number of captured events, then checks that
            // event's message and level.
            List<LoggingEvent> loggingEvents = gatherAndCheckLoggingEvents(1);
            Assert.assertEquals("Refresh encountered errors.  Check data source to make sure it is configured properly.", loggingEvents.get(0).getMessage());
            Assert.assertEquals(Level.ERROR, loggingEvents.get(0).getLevel());
        }
    }

    @Test
    public void verifyMappingsComeBackAsExpected() throws Exception {
        SimpleJdbcOperations jdbc = Mockito.mock(SimpleJdbcOperations.class);
        List<Map<String, Object>> queryList = new ArrayList<Map<String, Object>>();
        queryList.add(loadMap(VERIZON, US, 310, 4));
        queryList.add(loadMap(SPRINT, US, 310, 10));
        Mockito.when(jdbc.queryForList("select netop.NetworkOperatorName, country.Alpha3, hni.MCC, hni.MNC from dbo.NetworkOperator netop, dbo.Country country, dbo.HomeNetworkIdentifier hni where netop.NetworkOperatorID = hni.NetworkOperatorID and country.CountryID = hni.CountryID and country.Alpha3 is not null union select netop.NetworkOperatorAlias as NetworkOperatorName, country.Alpha3, hni.MCC, hni.MNC from dbo.NetworkOperatorAliases netop, dbo.Country country, dbo.HomeNetworkIdentifier hni where netop.OperatorID = hni.NetworkOperatorID and country.CountryID = hni.CountryID and country.Alpha3 is not null ")).thenReturn(queryList);
        IDBProvider dbProvider = Mockito.mock(IDBProvider.class);
        Mockito.when(dbProvider.provide()).thenReturn(jdbc);
        ICacheRefreshService refreshService = Mockito.mock(ICacheRefreshService.class);
        MSSqlMccMncLookupCache cache = new MSSqlMccMncLookupCache(dbProvider, refreshService);
        cache.refresh();

        IMccMncLookupCache.IMccMnc mccMnc = cache.getMccMncByOperatorNameAnd3DigitCountryCode(VERIZON, US);
        Assert.assertEquals("310", mccMnc.getMCC());
        // The row held the Integer 4, and the lookup returns "004"; Sprint's 10 becomes "010"
        // below. The cache therefore pads MNC to three digits, while MCC 310 comes back unchanged
        // as "310".
        Assert.assertEquals("004", mccMnc.getMNC());
        
        mccMnc = cache.getMccMncByOperatorNameAnd3DigitCountryCode(SPRINT, US);
        Assert.assertEquals("310", mccMnc.getMCC());
        Assert.assertEquals("010", mccMnc.getMNC());
    }

    /**
     * Builds one fake result row keyed by the column names in the select list
     * (NetworkOperatorName, Alpha3, MCC, MNC), with MCC and MNC stored as Integers rather than
     * strings.
     */
    private Map<String, Object> loadMap(String operatorName, String country, int mcc, int mnc) {
        Map<String, Object> operatorQueryMap = new HashMap<String, Object>();
        operatorQueryMap.put("NetworkOperatorName", operatorName);
        operatorQueryMap.put("Alpha3", country);
        operatorQueryMap.put("MCC", new Integer(mcc));
        operatorQueryMap.put("MNC", new Integer(mnc));
        return operatorQueryMap;
    }
}
