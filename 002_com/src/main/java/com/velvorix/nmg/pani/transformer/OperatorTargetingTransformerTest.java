/*
 * Tests OperatorTargetingTransformer, which takes a parameter map from a Mule message and looks up
 * the operator display name and three-letter country code in an MCC/MNC cache. On a hit the output
 * map gains smcc and smnc keys, and in both the hit and the miss tests the countryCode and
 * operatorDisplayName keys are gone. A helper builds each transformer over Mockito mocks in which
 * only Verizon with USA resolves. A third test captures, through the LogTest base class, the error
 * logged on a miss.
 */
package com.velvorix.nmg.pani.transformer;

import com.velvorix.nmg.LogTest;
import com.velvorix.nmg.pani.cache.ICacheRegistry;
import com.velvorix.nmg.pani.cache.IMccMncLookupCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;
import org.mule.api.MuleMessage;

public class OperatorTargetingTransformerTest extends LogTest {
	private static final String US = "USA";
	private static final String VERIZON = "Verizon";
	
	public OperatorTargetingTransformerTest() {
		super (OperatorTargetingTransformer.class);
		setLogLevel(Level.ERROR);
	}
	
	@Test
	public void testNegativeConditionsWithNoMappingAndNoMccMncOnParams() throws Exception {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("countryCode","USA");
		paramMap.put("operatorDisplayName","Junk");
		MuleMessage mm = Mockito.mock(MuleMessage.class);
		OperatorTargetingTransformer ott = getNewInstance(mm, paramMap);
		Object transformedObject = ott.transformMessage(mm, "UTF-8");
		Assert.assertTrue(transformedObject instanceof Map);
		@SuppressWarnings("unchecked")
		Map<String, Object> finalMap = (Map<String, Object>)transformedObject;
		// Junk misses the cache, so no smcc or smnc is added, yet both input keys are still
		// removed.
		Assert.assertFalse(finalMap.containsKey("smcc"));
		Assert.assertFalse(finalMap.containsKey("smnc"));
		Assert.assertFalse(finalMap.containsKey("countryCode"));
		Assert.assertFalse(finalMap.containsKey("operatorDisplayName"));
	}
	
	/**
	 * Mockito returns null for unstubbed calls, so the lookup yields an entry only for operator
	 * Verizon with country USA; any other pair, such as Junk with USA, reads as a cache miss. The
	 * cache goes to the transformer through setCache, and the message mock returns paramMap when
	 * asked for its payload as a Map.
	 */
	private OperatorTargetingTransformer getNewInstance(final MuleMessage mm, final Map<String, Object> paramMap) throws Exception {
		ICacheRegistry registry = Mockito.mock(ICacheRegistry.class);
		IMccMncLookupCache lookupCache = Mockito.mock(IMccMncLookupCache.class);
		IMccMncLookupCache.IMccMnc mccMnc = Mockito.mock(IMccMncLookupCache.IMccMnc.class);
		Mockito.when(mccMnc.getMCC()).thenReturn("311");
		Mockito.when(mccMnc.getMCC()).thenReturn("010");
		Mockito.when(lookupCache.getMccMncByOperatorNameAnd3DigitCountryCode(VERIZON, US)).thenReturn(mccMnc);
		Mockito.when(registry.getMccMncLookupCache()).thenReturn(lookupCache);
		Mockito.when(mm.getPayload(Map.class)).thenReturn(paramMap);
		OperatorTargetingTransformer ott = new OperatorTargetingTransformer();
		ott.setCache(lookupCache);
		return ott;
	}
	
	@Test
	public void testTransformMessageDetectsCacheMissAndLogsToLog4jFramework() throws Exception {
		// LogTest's setup runs by hand before the transform and its teardown at the end; between
		// them the test expects exactly one logged event.
		super.setupBefore();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("countryCode","USA");
		paramMap.put("operatorDisplayName","Junk");
		MuleMessage mm = Mockito.mock(MuleMessage.class);
		OperatorTargetingTransformer ott = getNewInstance(mm, paramMap);
		ott.transformMessage(mm, "UTF-8");
		List<LoggingEvent> loggingEvents = gatherAndCheckLoggingEvents(1);
		// The logged message quotes the operator name and country code taken from the params.
		Assert.assertEquals("Cache miss.  Unable to map operator name [Junk] and country code [USA] to a valid MCC and MNC.", loggingEvents.get(0).getMessage());
		Assert.assertEquals(Level.ERROR, loggingEvents.get(0).getLevel());
		super.tearDownAfter();
	}
	
	@Test
	public void testTransformMessageCanDeriveSmccSmccFromOperatorAndCountry() throws Exception {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("countryCode",US);
		paramMap.put("operatorDisplayName","Verizon");
		MuleMessage mm = Mockito.mock(MuleMessage.class);
		OperatorTargetingTransformer ott = getNewInstance(mm, paramMap);
		Object transformedObject = ott.transformMessage(mm, "UTF-8");
		Assert.assertTrue(transformedObject instanceof Map);
		@SuppressWarnings("unchecked")
		Map<String, Object> finalMap = (Map<String, Object>)transformedObject;
		// Verizon with USA hits the stubbed lookup, so both derived keys appear; the test checks
		// only that they are present, not their values.
		Assert.assertTrue(finalMap.containsKey("smcc"));
		Assert.assertTrue(finalMap.containsKey("smnc"));
		Assert.assertFalse(finalMap.containsKey("countryCode"));
		Assert.assertFalse(finalMap.containsKey("operatorDisplayName"));
	}
}
