/*
 * Checks ExternalImageUrlFormatter, which wraps an already complete image URL string.
 * createInstance should return a formatter for a valid URL and null otherwise, logging one message
 * for each failure. An empty string is logged at DEBUG and a malformed URL at ERROR. The getter
 * tests use the constructor directly, and the plain string, the encoded string and the URL must
 * all match the input. A mock appender on the class's logger captures the log events so that their
 * text and level can be asserted.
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

/**
 * ExternalImageUrlFormatter Unit Test
 */
public class ExternalImageUrlFormatterTest {

	private final static String CONTENT_URL = "http://www.dealmap.com/images/xj4512dga.jpg";

	private Appender mockAppender;

	@Before
	public void setup() {
		// A mocked AppenderSkeleton lets each log call be counted and captured. The level is reset
		// to INFO before every test, so a DEBUG level left behind by a failed test cannot carry
		// over.
		mockAppender = Mockito.mock(AppenderSkeleton.class);
		Logger logger = Logger.getLogger(ExternalImageUrlFormatter.class);
		logger.addAppender(mockAppender);
		logger.setLevel(Level.INFO);
	}

	@After
	public void tearDown() {
		Logger logger = Logger.getLogger(ExternalImageUrlFormatter.class);
		// The logger is shared across the JVM, so removing the appender keeps one test's events
		// out of the counts checked by the next.
		logger.removeAppender(mockAppender);
	}

	@Test
	public void ensureCreateInstanceProvidesNewInstance1() throws Exception {
		IImageUrlFormatter formatter = ExternalImageUrlFormatter
				.createInstance(CONTENT_URL);
		Assert.assertNotNull(formatter);
	}

	@Test
	public void ensureCreateInstanceProvidesNullOnNullOrEmptyData()
			throws Exception {
		// Enable DEBUG so the debug message gets captured by the mock appender.
		Logger logger = Logger.getLogger(ExternalImageUrlFormatter.class);
		// The empty-input message is logged at DEBUG, so at INFO it would be filtered out and the
		// times(1) check would fail.
		logger.setLevel(Level.DEBUG);

		IImageUrlFormatter formatter = ExternalImageUrlFormatter
				.createInstance("");
		Assert.assertNull(formatter);
		ArgumentCaptor<LoggingEvent> loggingEventCaptor = ArgumentCaptor
				.forClass(LoggingEvent.class);
		Mockito.verify(mockAppender, Mockito.times(1)).doAppend(loggingEventCaptor.capture());
		List<LoggingEvent> loggingEvents = loggingEventCaptor.getAllValues();
		Assert.assertEquals("URL string is null or empty.  Returning null formatter.",
				loggingEvents.get(0).getRenderedMessage());
		Assert.assertEquals(Level.DEBUG, loggingEvents.get(0).getLevel());
		logger.setLevel(Level.INFO);
	}

	@Test
	public void ensureCreateInstanceProvidesNullOnBadUrl() throws Exception {
		IImageUrlFormatter formatter = ExternalImageUrlFormatter
				.createInstance("&bow.%wow$wow!");
		Assert.assertNull(formatter);
		ArgumentCaptor<LoggingEvent> loggingEventCaptor = ArgumentCaptor
				.forClass(LoggingEvent.class);
		// No level change is needed here, because the malformed-URL message is at ERROR, which
		// INFO already lets through.
		Mockito.verify(mockAppender, Mockito.times(1)).doAppend(loggingEventCaptor.capture());
		List<LoggingEvent> loggingEvents = loggingEventCaptor.getAllValues();
		Assert.assertEquals("URL string [&bow.%wow$wow!] is not in valid URL format.  "
				+ "Please verify proper URL string is being passed.  Returning null formatter.",
				loggingEvents.get(0).getRenderedMessage());
		Assert.assertEquals(Level.ERROR, loggingEvents.get(0).getLevel());
	}

	@Test
	public void testGetAsUrl() throws Exception {
		IImageUrlFormatter formatter = new ExternalImageUrlFormatter(CONTENT_URL);
		URL expectedUrl = new URL(CONTENT_URL);
		// java.net.URL equality compares the parsed parts, so the formatter must produce a URL
		// built from exactly this string.
		Assert.assertEquals(expectedUrl, formatter.getAsUrl());
	}

	@Test
	public void testGetAsString() throws Exception {
		IImageUrlFormatter formatter = new ExternalImageUrlFormatter(CONTENT_URL);
		Assert.assertEquals(CONTENT_URL, formatter.getAsString());
	}

	@Test
	public void testGetAsStringEncoded() throws Exception {
		IImageUrlFormatter formatter = new ExternalImageUrlFormatter(CONTENT_URL);
		// The whole URL is encoded, including "://" and every "/", matching URLEncoder's own
		// output.
		Assert.assertEquals(URLEncoder.encode(CONTENT_URL, "UTF-8"),
				formatter.getAsString("UTF-8"));
		try {
			// The JVM does not recognise "Red Team" as an encoding name. The call must throw, and
			// the message must name both the URL and the rejected encoding.
			formatter.getAsString("Red Team");
			// Reaching this line means no exception was thrown, which fails the test.
			Assert.fail("Expected an exception for a bad encoding but did not receive one.");
		} catch (Exception ex) {
			Assert.assertEquals(
					"Unable to encode url ["
							+ CONTENT_URL
							+ "] using [Red Team] encoding string.",
					ex.getMessage());
		}
	}

}
