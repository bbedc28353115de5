/*
 * Checks that UrlParsedLocalImageFileName builds a local image file name from an image URL, a
 * partner name and an image size type. The tests cover the name it yields for a normal URL and for
 * a URL whose file part follows a '?'. They also check that a bmp extension is rejected and that a
 * null or empty argument throws IllegalArgumentException with a fixed message.
 */
package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.urlformatter.IImageFileName;

import org.junit.Assert;
import org.junit.Test;

public class UrlParsedLocalImageFileNameTest {
	
	private static final String PARTNER_NAME 			= "pahtnuh";
	/**
	 * Its last path segment, large.jpg, supplies the base name and extension that the expected
	 * result reuses.
	 */
	private static final String URL_STRING 				= "https://images-cdn.example/ugassets/deal/images/0/b/92a03c93/large.jpg";
	/**
	 * This URL has no path, so the file name can only come from the text after '?'; its test
	 * expects the same result as the full-path URL.
	 */
	private static final String URL_STRING_WITH_QUESTION 	= "https://images-cdn.example?large.jpg";
	/**
	 * Same path as URL_STRING but with a bmp extension, which the constructor must reject.
	 */
	private static final String URL_STRING_BMP_EXTENSION= "https://images-cdn.example/ugassets/deal/images/0/b/92a03c93/large.bmp";
	
	/**
	 * The expected name is the partner, a hyphen, the base name from the URL, a hyphen, the suffix
	 * pinned here for LARGE_BANNER, then the URL's extension; for URL_STRING that gives
	 * pahtnuh-large-103.jpg.
	 */
	private static final String EXPECTED_RESULT 		= PARTNER_NAME + "-large-103.jpg";
	
	@Test
	public void testConstructor() throws Exception {
		IImageFileName fileName = new UrlParsedLocalImageFileName(URL_STRING, PARTNER_NAME, ImageSizeTypes.LARGE_BANNER);
		Assert.assertEquals(EXPECTED_RESULT, fileName.getImageFileName());
	}
	
	@Test
	public void ensureInvalidExtensionThrowsException() throws Exception {
		// Assert.fail throws AssertionError, an Error rather than an Exception, so it passes
		// through both catch clauses and fails the test; the second catch turns any other
		// exception type into a failure.
		try {
			new UrlParsedLocalImageFileName(URL_STRING_BMP_EXTENSION, PARTNER_NAME, ImageSizeTypes.LARGE_BANNER);
			Assert.fail("Constructor should have throw exception on invalid file name extension in url");
		} catch (IllegalArgumentException ex) {
			// The message quotes the URL's last segment in brackets.
			Assert.assertEquals("[large.bmp] is not supported. Only JPG or PNG mime type images are supported at this time.", ex.getMessage());
		} catch (Exception ex) {
			Assert.fail("Expected IllegalArgumentException but did not get one");
		}
	}
	
	@Test
	public void ensureQuestionMarkStrippedFromFilenameOnQueryParam() throws Exception {
		IImageFileName fileName = new UrlParsedLocalImageFileName(URL_STRING_WITH_QUESTION, PARTNER_NAME, ImageSizeTypes.LARGE_BANNER);
		Assert.assertEquals(EXPECTED_RESULT, fileName.getImageFileName());
	}
	
	@Test
	public void testNullImageSizeTypeThrowsException() throws Exception {
		try {
			// The URL and partner are valid here, so only the imageSize check can fire.
			new UrlParsedLocalImageFileName(URL_STRING, PARTNER_NAME, null);
			Assert.fail("Constructor should have throw exception on null image size type");
		} catch (IllegalArgumentException iae) {
			Assert.assertEquals("Argument [imageSize] cannot be null.", iae.getMessage());
		} catch (Exception ex) {
			Assert.fail ("Expected IllegalArgumentException but did not get one");
		}		
	}
	
	/**
	 * Null and empty partner names must both give the same message, so each case gets its own try
	 * block; in one block the first throw would skip the second case.
	 */
	@Test
	public void testEmptyOrNullPartnerNameThrowsException() throws Exception {
		try {
			new UrlParsedLocalImageFileName(URL_STRING, null, ImageSizeTypes.LARGE_BANNER);
			Assert.fail("Constructor should have throw exception on null partner name");
		} catch (IllegalArgumentException iae) {
			Assert.assertEquals("Argument [partnerName] cannot be empty or null.", iae.getMessage());
		} catch (Exception ex) {
			Assert.fail ("Expected IllegalArgumentException but did not get one");
		}
		
		try {
			new UrlParsedLocalImageFileName(URL_STRING, "", ImageSizeTypes.LARGE_BANNER);
			Assert.fail("Constructor should have throw exception on empty partner name");
		} catch (IllegalArgumentException iae) {
			Assert.assertEquals("Argument [partnerName] cannot be empty or null.", iae.getMessage());
		} catch (Exception ex) {
			Assert.fail ("Expected IllegalArgumentException but did not get one");
		}
	}
	
	@Test
	public void testEmptyOrNullUrlStringThrowsException() throws Exception {
		// Like the partner test, the null and empty URL cases run in separate blocks and expect
		// one shared message.
		try {
			new UrlParsedLocalImageFileName(null, PARTNER_NAME, ImageSizeTypes.LARGE_BANNER);
			Assert.fail("Constructor should have throw exception on null url");
		} catch (IllegalArgumentException iae) {
			Assert.assertEquals("Argument [url] cannot be empty or null.", iae.getMessage());
		} catch (Exception ex) {
			Assert.fail ("Expected IllegalArgumentException but did not get one");
		}
		
		try {
			new UrlParsedLocalImageFileName("", PARTNER_NAME, ImageSizeTypes.LARGE_BANNER);
			Assert.fail("Constructor should have throw exception on empty url");
		} catch (IllegalArgumentException iae) {
			Assert.assertEquals("Argument [url] cannot be empty or null.", iae.getMessage());
		} catch (Exception ex) {
			Assert.fail ("Expected IllegalArgumentException but did not get one");
		}
	}
}
