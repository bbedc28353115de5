/*
 * Checks ImageUrlBase, a URL builder that takes a server context URL or URL string, drops a
 * trailing question mark, then grows through buildFile path segments and addQueryParam parameters
 * before being read back with getAsString or getAsUrl. Each test creates its own builder, so no
 * builder state carries between tests. The only shared state is a mocked log4j appender that setup
 * attaches to ImageUrlBase's logger and tearDown removes, which lets tests count and inspect the
 * warnings and errors the builder logs. Tests cover null inputs, value truncation, charset
 * overrides and the false or exception results on failure.
 */
package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;

import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;

public class ImageUrlBaseTest {

	private final static String TEST_SERVER_CONTEXT = "http://10.4.5.6:80";
	/**
	 * The trailing question mark shows that the constructors strip it: both this and the next
	 * constant must yield the same getAsString result.
	 */
	private final static String TEST_URL_STRING = "http://10.4.5.6:80/test/some.aspx?";
	private final static String TEST_URL_STRING_LESS_QUESTION_MARK = "http://10.4.5.6:80/test/some.aspx";
	/**
	 * Eighteen characters long, so a truncation limit of 8 keeps only the first eight, "somename".
	 */
	private final static String NAME = "somenamefulllength";
	private final static String PARAM_ABC = "abc";
	private final static String PARAM_ABC_VALUE = "123";
	private final static String PARAM_XYZ = "xyz";
	private final static String PARAM_XYZ_VALUE = "666";
	private final static String PARAM_NAME = "name";
	private final static String PARAM_ANOTHERNAME = "anothername";

	/**
	 * Holds spaces, a comma, an ampersand and slashes, all of which URL encoding must escape; the
	 * encoded constant below is the exact expected output under UTF-16 and is compared verbatim.
	 */
	private final static String UTF16_TEST_VALUE_UNENCODED = "Sliggy sliggy, & some crazy //. formating";
	private final static String UTF16_TEST_VALUE_ENCODED =
		"Sliggy+sliggy%FE%FF%00%2C+%FE%FF%00%26+some+crazy+%FE%FF%00%2F%00%2F.+formating";

	/**
	 * A Mockito mock of AppenderSkeleton, so every doAppend call the logger makes is recorded for
	 * verification instead of written anywhere.
	 */
	private Appender mockAppender;

	@Before
	public void setup() {
		// Create mock appender and setup logging
		mockAppender = Mockito.mock(AppenderSkeleton.class);
		// The appender goes on the logger named after ImageUrlBase, so only events logged through
		// that logger reach the mock.
		final Logger root = Logger.getLogger(ImageUrlBase.class);
		root.addAppender(mockAppender);
		// INFO lets the WARN and ERROR events that the tests inspect pass through to the appender.
		root.setLevel(Level.INFO);
	}

	@After
	public void tearDown() {
		// Reset logging
		final Logger root = Logger.getLogger(ImageUrlBase.class);
		// log4j loggers are global, so without this removal each earlier test's mock would stay
		// attached and keep receiving events from later tests.
		root.removeAppender(mockAppender);
	}

	/**
	 * The URL constructor must give the same string whether or not the input ends in a question
	 * mark.
	 */
	@Test
	public void testUrlConstructor() throws Exception {

		URL url = new URL(TEST_URL_STRING);
		IImageUrlFormatter urlFormatterBase = new ImageUrlBase(url);

		Assert.assertEquals(TEST_URL_STRING_LESS_QUESTION_MARK, urlFormatterBase.getAsString());

		url = new URL(TEST_URL_STRING_LESS_QUESTION_MARK);
		urlFormatterBase = new ImageUrlBase(url);

		Assert.assertEquals(TEST_URL_STRING_LESS_QUESTION_MARK, urlFormatterBase.getAsString());
	}

	@Test
	public void testUrlConstructorThrowsExceptionOnNull() throws Exception {
		try {
			// The variable is typed so that the URL overload is chosen; a bare null would be
			// ambiguous between the URL and String constructors.
			URL url = null;
			new ImageUrlBase(url);
			// Assert.fail throws AssertionError, which is not an Exception, so the catch below
			// cannot swallow a constructor that did not throw.
			Assert.fail("Expected exception but did not receive one for a null context URL.");
		}
		catch (Exception ex) {
			Assert.assertEquals("Server Context URL is null.  This must be populated with a valid URL.", ex.getMessage());
		}
	}

	@Test
	public void testUrlStringConstructorThrowsExceptionOnNull() throws Exception {
		try {
			// Typed as String to select the String overload rather than the URL one.
			String urlString = null;
			new ImageUrlBase(urlString);
			Assert.fail("Expected exception but did not receive one for a null context url string.");
		}
		catch (Exception ex) {
			Assert.assertEquals("Server Context URL string is null.  This must be populated with a valid URL string.", ex.getMessage());
		}
	}

	@Test
	public void testUrlStringConstructor() throws Exception {
		// The String constructor must match the URL constructor's output for both inputs.
		IImageUrlFormatter urlFormatterBase = new ImageUrlBase(TEST_URL_STRING);

		Assert.assertEquals(TEST_URL_STRING_LESS_QUESTION_MARK, urlFormatterBase.getAsString());

		urlFormatterBase = new ImageUrlBase(TEST_URL_STRING_LESS_QUESTION_MARK);

		Assert.assertEquals(TEST_URL_STRING_LESS_QUESTION_MARK, urlFormatterBase.getAsString());
	}

	/**
	 * One builder receives every addQueryParam overload in turn while the expected string grows
	 * alongside it, so each assertion also checks that earlier parameters stay in place, the first
	 * one follows "?" and later ones follow "&".
	 */
	@Test
	public void testAddQueryParamsAllOverloads() throws Exception {
		ImageUrlBase urlFormatterBase = new ImageUrlBase(TEST_URL_STRING);

		// With TRUE 3rd param
		StringBuilder expectedResult = new StringBuilder(TEST_URL_STRING_LESS_QUESTION_MARK);
		expectedResult.append("?");
		expectedResult.append(PARAM_ABC);
		expectedResult.append("=");
		expectedResult.append(PARAM_ABC_VALUE);

		// Only letters and digits are involved here, so the expected text is the same with or
		// without any encoding step.
		Assert.assertTrue(urlFormatterBase.addQueryParam(PARAM_ABC, PARAM_ABC_VALUE, true));
		Assert.assertEquals(expectedResult.toString(), urlFormatterBase.getAsString());

		expectedResult.append("&");
		expectedResult.append(PARAM_XYZ);
		expectedResult.append("=");
		expectedResult.append(PARAM_XYZ_VALUE);

		// No 3rd param
		Assert.assertTrue(urlFormatterBase.addQueryParam(PARAM_XYZ, PARAM_XYZ_VALUE));
		Assert.assertEquals(expectedResult.toString(), urlFormatterBase.getAsString());

		expectedResult.append("&");
		expectedResult.append(PARAM_NAME);
		expectedResult.append("=");
		expectedResult.append(NAME.substring(0, 8));

		// Test truncation
		Assert.assertTrue(urlFormatterBase.addQueryParam(PARAM_NAME, NAME, 8));
		Assert.assertEquals(expectedResult.toString(), urlFormatterBase.getAsString());

		// Also test logging works correctly
		// There should be only one logging event in the list
		ArgumentCaptor<LoggingEvent> loggingEventCaptor = ArgumentCaptor.forClass(LoggingEvent.class);
		// times(1) over everything done so far shows that the untruncated adds logged nothing and
		// the truncation logged exactly once.
		Mockito.verify(mockAppender, Mockito.times(1)).doAppend(loggingEventCaptor.capture());
		List<LoggingEvent> loggingEvents = loggingEventCaptor.getAllValues();

		// The message states the parameter name, the limit, and the old and new values.
		Assert.assertEquals(
				"Truncating name field with value [" + NAME + "] to 8 because field is too long.  Old [" + NAME + "], new [" + NAME.substring(0, 8) + "]",
				loggingEvents.get(0).getRenderedMessage());

		Assert.assertEquals(Level.WARN, loggingEvents.get(0).getLevel());

		// A length of 0 leaves the value untouched
		expectedResult.append("&");
		expectedResult.append(PARAM_ANOTHERNAME);
		expectedResult.append("=");
		expectedResult.append(NAME);

		// Four-argument overload with the boolean false; the appender check above ran before this
		// call, so any event logged here is not counted.
		Assert.assertTrue(urlFormatterBase.addQueryParam(PARAM_ANOTHERNAME, NAME, 0, false));
		Assert.assertEquals(expectedResult.toString(), urlFormatterBase.getAsString());
	}

	@Test
	public void testOverridingDefaultURF8Encoding() throws Exception {
		ImageUrlBase urlFormatterBase = new ImageUrlBase(TEST_URL_STRING);
		// The charset is changed on this instance before any parameter is added, so the value
		// below is encoded with UTF-16 rather than the default.
		urlFormatterBase.overrideEncodingValue("UTF-16");

		// With TRUE 3rd param
		StringBuilder expectedResult = new StringBuilder(TEST_URL_STRING_LESS_QUESTION_MARK);
		expectedResult.append("?");
		expectedResult.append(PARAM_ABC);
		expectedResult.append("=");
		expectedResult.append(UTF16_TEST_VALUE_ENCODED);

		Assert.assertTrue(urlFormatterBase.addQueryParam(PARAM_ABC, UTF16_TEST_VALUE_UNENCODED, true));
		Assert.assertEquals(expectedResult.toString(), urlFormatterBase.getAsString());
	}

	@Test
	public void testOverridingDefaultURF8EncodingWithBadValue() throws Exception {
		ImageUrlBase urlFormatterBase = new ImageUrlBase(TEST_URL_STRING);
		// A name that is not a charset: addQueryParam is expected to return false and log one
		// ERROR event rather than throw.
		urlFormatterBase.overrideEncodingValue("Red Team");

		// With TRUE 3rd param
		StringBuilder expectedResult = new StringBuilder(TEST_URL_STRING_LESS_QUESTION_MARK);
		expectedResult.append("?");
		expectedResult.append(PARAM_ABC);
		expectedResult.append("=");
		expectedResult.append(UTF16_TEST_VALUE_ENCODED);

		// Only the return value and the log are asserted; the builder's string after the failure
		// is not compared.
		Assert.assertFalse(urlFormatterBase.addQueryParam(PARAM_ABC, UTF16_TEST_VALUE_UNENCODED, true));

		// Also ensure the failure case logged correctly
		// There should be only one logging event in the list
		ArgumentCaptor<LoggingEvent> loggingEventCaptor = ArgumentCaptor.forClass(LoggingEvent.class);
		Mockito.verify(mockAppender, Mockito.times(1)).doAppend(loggingEventCaptor.capture());
		List<LoggingEvent> loggingEvents = loggingEventCaptor.getAllValues();

		// The error message repeats the unencoded value and the charset name as given.
		Assert.assertEquals(
				"Unable to encode param [" + PARAM_ABC + "] with value [" + UTF16_TEST_VALUE_UNENCODED + "] to Red Team format.",
				loggingEvents.get(0).getRenderedMessage());

		Assert.assertEquals(Level.ERROR, loggingEvents.get(0).getLevel());
	}

	@Test
	public void testNullParamOrNullValueReturnsFalseOnAddQueryParam() throws Exception {
		ImageUrlBase urlFormatterBase = new ImageUrlBase(TEST_URL_STRING);
		// A null value and a null name are each rejected with false; the third call shows that a
		// rejected call leaves the builder able to take parameters.
		Assert.assertFalse(urlFormatterBase.addQueryParam(PARAM_ABC, null));
		Assert.assertFalse(urlFormatterBase.addQueryParam(null, PARAM_ABC_VALUE));

		// Validate the base changed state can accept future query params after
		// returning false.
		Assert.assertTrue(urlFormatterBase.addQueryParam(PARAM_ABC, PARAM_ABC_VALUE));
	}

	@Test
	public void testBuildFile() throws Exception {
		URL url = new URL(TEST_SERVER_CONTEXT);
		ImageUrlBase urlFormatterBase = new ImageUrlBase(url);

		// Two segments added to the bare context rebuild the same path that the string constants
		// spell out.
		urlFormatterBase.buildFile("test");
		urlFormatterBase.buildFile("some.aspx");

		Assert.assertEquals(TEST_URL_STRING_LESS_QUESTION_MARK, urlFormatterBase.getAsString());
	}

	@Test
	public void testGetAsUrl() throws Exception {
		URL url = new URL(TEST_URL_STRING);
		IImageUrlFormatter urlFormatterBase = new ImageUrlBase(url);

		URL expectedUrl = new URL(TEST_URL_STRING_LESS_QUESTION_MARK);
		// getAsUrl also leaves out the trailing question mark.
		Assert.assertEquals(expectedUrl, urlFormatterBase.getAsUrl());
	}

	@Test
	public void testGetAsUrlStringEncoded() throws Exception {
		URL url = new URL(TEST_URL_STRING);
		IImageUrlFormatter urlFormatterBase = new ImageUrlBase(url);

		// With a charset argument, getAsString URL-encodes the whole URL, scheme and slashes
		// included, the same as URLEncoder.encode on the plain string.
		Assert.assertEquals(URLEncoder.encode(TEST_URL_STRING_LESS_QUESTION_MARK, "UTF-8"),
				urlFormatterBase.getAsString("UTF-8"));

		// Now use a bad encoding
		try {
			// Unlike addQueryParam, which returns false, getAsString throws on a bad charset, and
			// its message quotes the unencoded URL.
			urlFormatterBase.getAsString("Red Team");
			Assert.fail("Expected encoding exception but did not receive one.");
		}
		catch (Exception ex) {
			Assert.assertEquals("Unable to encode url [" + TEST_URL_STRING_LESS_QUESTION_MARK + "].", ex.getMessage());
		}
	}

}
