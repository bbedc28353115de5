/*
 * Checks LocalImageFileName, which forms names shaped partner-main-size.extension, either from a
 * category, size type and MIME type or from free-text main name and extension with a size type.
 * The construction tests loop over every enum value, so any constant whose accessor breaks the
 * format fails here. The remaining tests pin the IllegalArgumentException message for each null or
 * empty argument, and each message names the offending parameter in brackets.
 */
package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.category.IImageCategoryService.ImageCategory;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.urlformatter.IImageFileName;

import org.junit.Assert;
import org.junit.Test;

public class LocalImageFileNameTest {

	private final static String PARTNER_NAME = "pahtnuh";
	private final static String MAIN_NAME = "main";
	private final static String EXTENSION = "jpeg";

	@Test
	public void testPrimaryConstructor() throws Exception {
		StringBuilder expectedValue = null;
		IImageFileName fileName = null;

		// Every category, size and MIME combination is tried; getCategoryName, intValue and
		// getMimeTypeName supply the three variable parts of the expected name.
		for (ImageCategory ic : ImageCategory.values()) {
			for (ImageSizeTypes size : ImageSizeTypes.values()) {
				for (ImageMimeTypes mime : ImageMimeTypes.values()) {
					// A fresh builder per combination keeps earlier names from leaking into the
					// expected value; 64 is only its starting capacity.
					expectedValue = new StringBuilder(64);
					expectedValue.append(PARTNER_NAME);
					expectedValue.append("-");
					expectedValue.append(ic.getCategoryName());
					expectedValue.append("-");
					expectedValue.append(size.intValue());
					expectedValue.append(".");
					expectedValue.append(mime.getMimeTypeName());

					fileName = new LocalImageFileName(PARTNER_NAME, ic, size, mime);

					Assert.assertEquals(expectedValue.toString(), fileName.getImageFileName());
				}
			}
		}
	}

	@Test
	public void testAlternateConstructor() throws Exception {
		StringBuilder expectedValue = null;
		IImageFileName fileName = null;

		// The alternate constructor takes a free-text main name and extension, so only the size
		// type needs to be varied.
		for (ImageSizeTypes size : ImageSizeTypes.values()) {
			expectedValue = new StringBuilder(64);
			expectedValue.append(PARTNER_NAME);
			expectedValue.append("-");
			expectedValue.append(MAIN_NAME);
			expectedValue.append("-");
			expectedValue.append(size.intValue());
			expectedValue.append(".");
			expectedValue.append(EXTENSION);

			fileName = new LocalImageFileName(PARTNER_NAME, MAIN_NAME, size, EXTENSION);

			Assert.assertEquals(expectedValue.toString(), fileName.getImageFileName());
		}
	}

	/**
	 * Both constructors reject the partner name with the same message, and null and empty are each
	 * checked separately.
	 */
	@Test
	public void testEmptyOrNullPartnerNameThrowsException() throws Exception {

		try {
			new LocalImageFileName(null, ImageCategory.ACTIVITIES, ImageSizeTypes.LARGE_COUPON_IMAGE, ImageMimeTypes.JPG);
			// Assert.fail's AssertionError is not an Exception, so it escapes both catches; the
			// second catch turns any other exception type into a failure.
			Assert.fail("Constructor should have throw exception on null partner name");
		}
		catch (IllegalArgumentException iae) {
			Assert.assertEquals("Argument [partnerName] cannot be empty or null.", iae.getMessage());
		}
		catch (Exception ex) {
			Assert.fail("Expected IllegalArgumentException but did not get one");
		}

		try {
			new LocalImageFileName("", ImageCategory.ACTIVITIES, ImageSizeTypes.LARGE_COUPON_IMAGE, ImageMimeTypes.JPG);
			Assert.fail("Constructor should have throw exception on empty partner name");
		}
		catch (IllegalArgumentException iae) {
			Assert.assertEquals("Argument [partnerName] cannot be empty or null.", iae.getMessage());
		}
		catch (Exception ex) {
			Assert.fail("Expected IllegalArgumentException but did not get one");
		}

		try {
			new LocalImageFileName(null, MAIN_NAME, ImageSizeTypes.LARGE_COUPON_IMAGE, EXTENSION);
			Assert.fail("Constructor should have throw exception on null partner name");
		}
		catch (IllegalArgumentException iae) {
			Assert.assertEquals("Argument [partnerName] cannot be empty or null.", iae.getMessage());
		}
		catch (Exception ex) {
			Assert.fail("Expected IllegalArgumentException but did not get one");
		}

		try {
			new LocalImageFileName("", MAIN_NAME, ImageSizeTypes.LARGE_COUPON_IMAGE, EXTENSION);
			Assert.fail("Constructor should have throw exception on empty partner name");
		}
		catch (IllegalArgumentException iae) {
			Assert.assertEquals("Argument [partnerName] cannot be empty or null.", iae.getMessage());
		}
		catch (Exception ex) {
			Assert.fail("Expected IllegalArgumentException but did not get one");
		}
	}

	/**
	 * Only the alternate constructor takes a main name, so only it is checked for null and empty.
	 */
	@Test
	public void testEmptyOrNullMainNameThrowsException() throws Exception {

		try {
			new LocalImageFileName(PARTNER_NAME, null, ImageSizeTypes.LARGE_COUPON_IMAGE, EXTENSION);
			Assert.fail("Constructor should have throw exception on null main name");
		}
		catch (IllegalArgumentException iae) {
			Assert.assertEquals("Argument [mainName] cannot be empty or null.", iae.getMessage());
		}
		catch (Exception ex) {
			Assert.fail("Expected IllegalArgumentException but did not get one");
		}

		try {
			new LocalImageFileName(PARTNER_NAME, "", ImageSizeTypes.LARGE_COUPON_IMAGE, EXTENSION);
			Assert.fail("Constructor should have throw exception on empty main name");
		}
		catch (IllegalArgumentException iae) {
			Assert.assertEquals("Argument [mainName] cannot be empty or null.", iae.getMessage());
		}
		catch (Exception ex) {
			Assert.fail("Expected IllegalArgumentException but did not get one");
		}
	}

	/**
	 * The extension string is also rejected when empty, not just when null.
	 */
	@Test
	public void testEmptyOrNullExtensionThrowsException() throws Exception {

		try {
			new LocalImageFileName(PARTNER_NAME, MAIN_NAME, ImageSizeTypes.LARGE_COUPON_IMAGE, null);
			Assert.fail("Constructor should have throw exception on null extension");
		}
		catch (IllegalArgumentException iae) {
			Assert.assertEquals("Argument [extension] cannot be empty or null.", iae.getMessage());
		}
		catch (Exception ex) {
			Assert.fail("Expected IllegalArgumentException but did not get one");
		}

		try {
			new LocalImageFileName(PARTNER_NAME, MAIN_NAME, ImageSizeTypes.LARGE_COUPON_IMAGE, "");
			Assert.fail("Constructor should have throw exception on empty extension");
		}
		catch (IllegalArgumentException iae) {
			Assert.assertEquals("Argument [extension] cannot be empty or null.", iae.getMessage());
		}
		catch (Exception ex) {
			Assert.fail("Expected IllegalArgumentException but did not get one");
		}
	}

	/**
	 * The message says only "cannot be null", without "empty", because the size is an enum value;
	 * both constructors use it.
	 */
	@Test
	public void testNullImageSizeTypeThrowsException() throws Exception {

		try {
			new LocalImageFileName(PARTNER_NAME, ImageCategory.ACTIVITIES, null, ImageMimeTypes.JPG);
			Assert.fail("Constructor should have throw exception on null image size type");
		}
		catch (IllegalArgumentException iae) {
			Assert.assertEquals("Argument [imageSize] cannot be null.", iae.getMessage());
		}
		catch (Exception ex) {
			Assert.fail("Expected IllegalArgumentException but did not get one");
		}

		try {
			new LocalImageFileName(PARTNER_NAME, MAIN_NAME, null, EXTENSION);
			Assert.fail("Constructor should have throw exception on null image size type");
		}
		catch (IllegalArgumentException iae) {
			Assert.assertEquals("Argument [imageSize] cannot be null.", iae.getMessage());
		}
		catch (Exception ex) {
			Assert.fail("Expected IllegalArgumentException but did not get one");
		}
	}

	/**
	 * Only the enum constructor takes a MIME type.
	 */
	@Test
	public void testNullImageMimeTypeThrowsException() throws Exception {

		try {
			new LocalImageFileName(PARTNER_NAME, ImageCategory.ACTIVITIES, ImageSizeTypes.LARGE_BANNER, null);
			Assert.fail("Constructor should have throw exception on null image mime type");
		}
		catch (IllegalArgumentException iae) {
			Assert.assertEquals("Argument [mimeType] cannot be null.", iae.getMessage());
		}
		catch (Exception ex) {
			Assert.fail("Expected IllegalArgumentException but did not get one");
		}
	}

	/**
	 * The category argument is reported under the name categoryName in the message.
	 */
	@Test
	public void testNullImageCategoryThrowsException() throws Exception {

		try {
			new LocalImageFileName(PARTNER_NAME, null, ImageSizeTypes.LARGE_BANNER, ImageMimeTypes.JPG);
			Assert.fail("Constructor should have throw exception on null image category");
		}
		catch (IllegalArgumentException iae) {
			Assert.assertEquals("Argument [categoryName] cannot be null.", iae.getMessage());
		}
		catch (Exception ex) {
			Assert.fail("Expected IllegalArgumentException but did not get one");
		}
	}

}
