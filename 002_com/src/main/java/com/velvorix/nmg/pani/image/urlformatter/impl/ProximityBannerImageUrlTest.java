/*
 * Checks that ProximityBannerImageUrl turns a server URL plus banner inputs into a fixed-order,
 * form-encoded query string, and that its constructors reject bad input with exact messages. Each
 * test mocks IDistance to report "3.6" miles and mocks an IImageUrlFormatter whose getAsUrl
 * returns an icon URL, then compares getAsString against literal expected URLs. Optional
 * storefront and attribution values are exercised through four constructor overloads. A mock log4j
 * appender is attached to the ImageUrlBase logger before each test and detached after it, so tests
 * share no appender state.
 */
package com.velvorix.nmg.pani.image.urlformatter.impl;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.enums.ImageType;
import com.velvorix.nmg.pani.image.urlformatter.IDistance;
import com.velvorix.nmg.pani.image.urlformatter.IDistance.UnitOfMeasurement;
import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;

import java.net.URL;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ProximityBannerImageUrlTest {
	/**
	 * Expected URL with both optional fields present: sourceattributionname sits right after
	 * advertisername, and closeststorefrontname sits right before distancetext. Text values are
	 * form-encoded, so spaces become "+", the comma %2C, the question mark %3F and slashes %2F.
	 */
	private static final String EXPECTED_URL_PHO_STOREFRONT_ATTR = "http://10.49.53.133/proximitybanner/image.aspx?advertisername=Pho+Pasteur&sourceattributionname=Ads+By+Acme+Media"
			+ "&closeststorefrontname=Pho+Pasteur+Boston&distancetext=3.6&distanceunittext=mi&arrivaltext=Yo+ho%2C+you+want+duh+pho%3F&graphicsformat=Png&"
			+ "suppressstorefronts=0&hascouponcode=0&elementcode=113&iconimageurl=%2Fnmg%2Fgwimg%2Fnmg-dining-2.png";
	/**
	 * With neither storefront nor attribution given, both keys are left out of the query entirely
	 * rather than sent with empty values.
	 */
	private static final String EXPECTED_URL_PHO_NO_STOREFRONT_NO_ATTR = "http://10.49.53.133/proximitybanner/image.aspx?advertisername=Pho+Pasteur"
			+ "&distancetext=3.6&distanceunittext=mi&arrivaltext=Yo+ho%2C+you+want+duh+pho%3F&graphicsformat=Png&"
			+ "suppressstorefronts=0&hascouponcode=0&elementcode=113&iconimageurl=%2Fnmg%2Fgwimg%2Fnmg-dining-2.png";
	/**
	 * Storefront present, attribution absent: only sourceattributionname is dropped, and every
	 * other key keeps its position.
	 */
	private static final String EXPECTED_URL_PHO_STOREFRONT_NO_ATTR = "http://10.49.53.133/proximitybanner/image.aspx?advertisername=Pho+Pasteur"
			+ "&closeststorefrontname=Pho+Pasteur+Boston&distancetext=3.6&distanceunittext=mi&arrivaltext=Yo+ho%2C+you+want+duh+pho%3F&graphicsformat=Png&"
			+ "suppressstorefronts=0&hascouponcode=0&elementcode=113&iconimageurl=%2Fnmg%2Fgwimg%2Fnmg-dining-2.png";
	/**
	 * Attribution present, storefront absent: only closeststorefrontname is dropped.
	 */
	private static final String EXPECTED_URL_PHO_NO_STOREFRONT_ATTR = "http://10.49.53.133/proximitybanner/image.aspx?advertisername=Pho+Pasteur&sourceattributionname=Ads+By+Acme+Media"
			+ "&distancetext=3.6&distanceunittext=mi&arrivaltext=Yo+ho%2C+you+want+duh+pho%3F&graphicsformat=Png&"
			+ "suppressstorefronts=0&hascouponcode=0&elementcode=113&iconimageurl=%2Fnmg%2Fgwimg%2Fnmg-dining-2.png";
	/**
	 * Raw inputs are plain text; the expected URLs hold their encoded forms, for example "Pho
	 * Pasteur" becomes Pho+Pasteur.
	 */
	private static final String ADVERTISER = "Pho Pasteur";
	private static final String CLOSEST_STOREFRONT_NAME = "Pho Pasteur Boston";
	private static final String ARRIVAL_TEXT = "Yo ho, you want duh pho?";
	private static final String ATTRIBUTION_TEXT = "Ads By Acme Media";
	/**
	 * Prefix and suffix surround the elementcode value, so a test can splice in each size's
	 * intValue and check that only that field changes.
	 */
	private static final String EXPECTED_URL_PHO_IMAGE_SIZE_PRE = "http://10.49.53.133/proximitybanner/image.aspx?advertisername=Pho+Pasteur&distancetext=3.6"
			+ "&distanceunittext=mi&arrivaltext=Yo+ho%2C+you+want+duh+pho%3F&graphicsformat=Png&suppressstorefronts=0&hascouponcode=0&elementcode=";
	/**
	 * The iconimageurl value holds only the encoded path of the icon URL,
	 * "/nmg/gwimg/nmg-dining-2.png", with no scheme, host or port.
	 */
	private static final String EXPECTED_URL_PHO_IMAGE_SIZE_POST = "&iconimageurl=%2Fnmg%2Fgwimg%2Fnmg-dining-2.png";
	/**
	 * Split around the graphicsformat value so that each mime type's getUrlFieldFormat result can
	 * be inserted between the two halves.
	 */
	private static final String EXPECTED_URL_PHO_GRAPHICS_FORMAT_PRE = "http://10.49.53.133/proximitybanner/image.aspx?advertisername=Pho+Pasteur&distancetext=3.6"
			+ "&distanceunittext=mi&arrivaltext=Yo+ho%2C+you+want+duh+pho%3F&graphicsformat=";
	private static final String EXPECTED_URL_PHO_GRAPHICS_FORMAT_POST = "&suppressstorefronts=0&hascouponcode=0&elementcode=113&iconimageurl=%2Fnmg%2Fgwimg%2Fnmg-dining-2.png";

	/**
	 * Appender attached to the ImageUrlBase logger for the duration of one test.
	 */
	private Appender mockAppender;

	@Before
	public void setup() {
		// Create an appender from mockito.
		mockAppender = mock(AppenderSkeleton.class);
		// Logger.getLogger returns the same named instance on each call, which lets tearDown
		// remove exactly the appender added here.
		Logger logger = Logger.getLogger(ImageUrlBase.class);
		logger.addAppender(mockAppender);
		logger.setLevel(Level.INFO); // Ensure the logger is at info level to
										// allow feedback on any logging calls.
	}

	@After
	public void tearDown() {
		Logger logger = Logger.getLogger(ImageUrlBase.class);
		// Without this removal, each test would add another appender to the shared static logger,
		// and they would pile up across the run.
		logger.removeAppender(mockAppender);
	}

	@Test
	public void testUrlCreationFlavors() throws Exception {
		// Create a mockup icon URL formatter.
		final URL iconUrl = new URL("http://10.49.48.195:9000/nmg/gwimg/nmg-dining-2.png");
		final URL proximityServerUrl = new URL("http://10.49.53.133/proximitybanner/image.aspx");
		IDistance distance = mock(IDistance.class);
		when(distance.getFormattedDistance()).thenReturn("3.6");
		// MILES is expected to appear in the query as distanceunittext=mi.
		when(distance.getUnitOfMeasurement()).thenReturn(UnitOfMeasurement.MILES);

		// Setup the icon image URL formatter.
		IImageUrlFormatter iconUrlFormatter = mock(IImageUrlFormatter.class);
		when(iconUrlFormatter.getAsUrl()).thenReturn(iconUrl);

		IImageUrlFormatter proximityImageUrlFormatter = new ProximityBannerImageUrl(proximityServerUrl, ADVERTISER, distance, ARRIVAL_TEXT,
				ImageSizeTypes.LARGE_HYPER_DYN_LOCAL_BANNER, iconUrlFormatter, ImageMimeTypes.PNG);
		// With no storefront and no attribution, the query starts advertisername, distancetext,
		// and so on.
		String actualUrl = proximityImageUrlFormatter.getAsString();
		assertEquals(EXPECTED_URL_PHO_NO_STOREFRONT_NO_ATTR, actualUrl);

		// Create a banner without an attribution.
		proximityImageUrlFormatter = new ProximityBannerImageUrl(proximityServerUrl, ADVERTISER, CLOSEST_STOREFRONT_NAME, distance, ARRIVAL_TEXT,
				ImageSizeTypes.LARGE_HYPER_DYN_LOCAL_BANNER, iconUrlFormatter, ImageMimeTypes.PNG);
		actualUrl = proximityImageUrlFormatter.getAsString();
		assertEquals(EXPECTED_URL_PHO_STOREFRONT_NO_ATTR, actualUrl);

		// Create with an attribution and storefronts.
		proximityImageUrlFormatter = new ProximityBannerImageUrl(proximityServerUrl, ADVERTISER, CLOSEST_STOREFRONT_NAME, distance,
				ARRIVAL_TEXT, ImageSizeTypes.LARGE_HYPER_DYN_LOCAL_BANNER, iconUrlFormatter, ImageMimeTypes.PNG, ATTRIBUTION_TEXT);
		actualUrl = proximityImageUrlFormatter.getAsString();
		assertEquals(EXPECTED_URL_PHO_STOREFRONT_ATTR, actualUrl);

		// Create with an attribution but no storefronts.
		proximityImageUrlFormatter = new ProximityBannerImageUrl(proximityServerUrl, ADVERTISER, distance, ARRIVAL_TEXT,
				ImageSizeTypes.LARGE_HYPER_DYN_LOCAL_BANNER, iconUrlFormatter, ImageMimeTypes.PNG, ATTRIBUTION_TEXT);
		actualUrl = proximityImageUrlFormatter.getAsString();
		assertEquals(EXPECTED_URL_PHO_NO_STOREFRONT_ATTR, actualUrl);
	}

	@Test
	public void testFlavorsOfProximitySizes() throws Exception {
		// Create a mockup icon URL formatter.
		final URL iconUrl = new URL("http://10.49.48.195:9000/nmg/gwimg/nmg-dining-2.png");
		final URL proximityServerUrl = new URL("http://10.49.53.133/proximitybanner/image.aspx");
		IDistance distance = mock(IDistance.class);
		when(distance.getFormattedDistance()).thenReturn("3.6");
		when(distance.getUnitOfMeasurement()).thenReturn(UnitOfMeasurement.MILES);

		// Setup the icon image URL formatter.
		IImageUrlFormatter iconUrlFormatter = mock(IImageUrlFormatter.class);
		when(iconUrlFormatter.getAsUrl()).thenReturn(iconUrl);

		IImageUrlFormatter proximityImageUrlFormatter = null;
		StringBuilder sb = null;
		// Verify all sizes changed accordingly.
		for (ImageSizeTypes size : ImageSizeTypes.PROXIMITY_BANNER_SIZES) {
			proximityImageUrlFormatter = new ProximityBannerImageUrl(proximityServerUrl, ADVERTISER, distance, ARRIVAL_TEXT, size, iconUrlFormatter,
					ImageMimeTypes.PNG);
			// A fresh builder each pass keeps the expected string from one size from leaking into
			// the next.
			sb = new StringBuilder(256);
			sb.append(EXPECTED_URL_PHO_IMAGE_SIZE_PRE);
			sb.append(size.intValue());
			sb.append(EXPECTED_URL_PHO_IMAGE_SIZE_POST);
			assertEquals(sb.toString(), proximityImageUrlFormatter.getAsString());
		}
	}

	@Test
	public void testFlavorsOfGraphicFormats() throws Exception {
		// Create a mockup icon URL formatter.
		final URL iconUrl = new URL("http://10.49.48.195:9000/nmg/gwimg/nmg-dining-2.png");
		final URL proximityServerUrl = new URL("http://10.49.53.133/proximitybanner/image.aspx");
		IDistance distance = mock(IDistance.class);
		when(distance.getFormattedDistance()).thenReturn("3.6");
		when(distance.getUnitOfMeasurement()).thenReturn(UnitOfMeasurement.MILES);

		// Setup the icon image URL formatter.
		IImageUrlFormatter iconUrlFormatter = mock(IImageUrlFormatter.class);
		when(iconUrlFormatter.getAsUrl()).thenReturn(iconUrl);

		IImageUrlFormatter proximityImageUrlFormatter = null;
		StringBuilder sb = null;
		// Verify all graphics formats changed accordingly.
		for (ImageMimeTypes mimeType : ImageMimeTypes.values()) {
			proximityImageUrlFormatter = new ProximityBannerImageUrl(proximityServerUrl, ADVERTISER, distance, ARRIVAL_TEXT,
					ImageSizeTypes.LARGE_HYPER_DYN_LOCAL_BANNER, iconUrlFormatter, mimeType);
			sb = new StringBuilder(256);
			sb.append(EXPECTED_URL_PHO_GRAPHICS_FORMAT_PRE);
			sb.append(mimeType.getUrlFieldFormat());
			sb.append(EXPECTED_URL_PHO_GRAPHICS_FORMAT_POST);
			assertEquals(sb.toString(), proximityImageUrlFormatter.getAsString());
		}
	}

	@Test
	public void testExceptionThrownOnNullUrl() throws Exception {
		// Create a mockup icon URL formatter.
		final URL iconUrl = new URL("http://10.49.48.195:9000/nmg/gwimg/nmg-dining-2.png");
		IDistance distance = mock(IDistance.class);
		when(distance.getFormattedDistance()).thenReturn("3.6");
		when(distance.getUnitOfMeasurement()).thenReturn(UnitOfMeasurement.MILES);

		// Setup the icon image URL formatter.
		IImageUrlFormatter iconUrlFormatter = mock(IImageUrlFormatter.class);
		when(iconUrlFormatter.getAsUrl()).thenReturn(iconUrl);

		// Assert.fail throws an AssertionError, which is not an Exception, so the catch below does
		// not swallow a missing rejection.
		try {
			new ProximityBannerImageUrl(null, ADVERTISER, CLOSEST_STOREFRONT_NAME, distance, ARRIVAL_TEXT, ImageSizeTypes.LARGE_HYPER_DYN_LOCAL_BANNER,
					iconUrlFormatter, ImageMimeTypes.PNG);
			Assert.fail("Expected exception but did not receive one for a null context URL.");
		} catch (Exception ex) {
			assertEquals("Server Context URL is null.  This must be populated with a valid URL.", ex.getMessage());
		}
	}

	@Test
	public void testExceptionThrownOnNullIconUrl() throws Exception {
		// Create a mockup icon URL formatter.
		final URL iconUrl = new URL("http://10.49.48.195:9000/nmg/gwimg/nmg-dining-2.png");
		final URL proximityServerUrl = new URL("http://10.49.53.133/proximitybanner/image.aspx");
		IDistance distance = mock(IDistance.class);
		when(distance.getFormattedDistance()).thenReturn("3.6");
		when(distance.getUnitOfMeasurement()).thenReturn(UnitOfMeasurement.MILES);

		// Setup the icon image URL formatter.
		IImageUrlFormatter iconUrlFormatter = mock(IImageUrlFormatter.class);
		when(iconUrlFormatter.getAsUrl()).thenReturn(iconUrl);

		try {
			new ProximityBannerImageUrl(proximityServerUrl, ADVERTISER, CLOSEST_STOREFRONT_NAME, distance, ARRIVAL_TEXT,
					ImageSizeTypes.LARGE_HYPER_DYN_LOCAL_BANNER, null, ImageMimeTypes.PNG);
			Assert.fail("Expected exception but did not receive one for a null icon URL.");
		} catch (Exception ex) {
			assertEquals("An icon must be provided with the proximity banner.", ex.getMessage());
		}
	}
	
	@Test
	public void testOtherNonProximityImagesSizesOrNullThrowsException() throws Exception {
		// Create a mockup icon URL formatter.
		final URL iconUrl = new URL("http://10.49.48.195:9000/nmg/gwimg/nmg-dining-2.png");
		final URL proximityServerUrl = new URL("http://10.49.53.133/proximitybanner/image.aspx");
		IDistance distance = mock(IDistance.class);
		when(distance.getFormattedDistance()).thenReturn("3.6");
		when(distance.getUnitOfMeasurement()).thenReturn(UnitOfMeasurement.MILES);

		// Setup the icon image URL formatter.
		IImageUrlFormatter iconUrlFormatter = mock(IImageUrlFormatter.class);
		when(iconUrlFormatter.getAsUrl()).thenReturn(iconUrl);

		for(ImageSizeTypes size : ImageSizeTypes.values()){
			// Proximity sizes are skipped here because the constructor accepts them.
			if(!size.imageType().equals(ImageType.PROXIMITY_BANNER)){
				try {
					new ProximityBannerImageUrl(proximityServerUrl, ADVERTISER, distance, ARRIVAL_TEXT, size, iconUrlFormatter, ImageMimeTypes.PNG);
					Assert.fail("Expected exception but did not receive one for invalid image size type.");
				} catch (Exception ex) {
					assertEquals("Image size type is not populated or contains an invalid type [" + size.toString() + "].  Ensure that only proximity banner sizes are used.",
							ex.getMessage());
				}
			}
		}
		
		// A null size uses the same message, with the literal text NULL in the brackets.
		try {
			new ProximityBannerImageUrl(proximityServerUrl, ADVERTISER, distance, ARRIVAL_TEXT, null, iconUrlFormatter, ImageMimeTypes.PNG);
			Assert.fail("Expected exception but did not receive one for null image size type.");
		} catch (Exception ex) {
			assertEquals("Image size type is not populated or contains an invalid type [NULL].  Ensure that only proximity banner sizes are used.",
					ex.getMessage());
		}
	}

	@Test
	public void testExceptionThrownOnNullImageMimeType() throws Exception {
		// Create a mockup icon URL formatter.
		final URL iconUrl = new URL("http://10.49.48.195:9000/nmg/gwimg/nmg-dining-2.png");
		final URL proximityServerUrl = new URL("http://10.49.53.133/proximitybanner/image.aspx");
		IDistance distance = mock(IDistance.class);
		when(distance.getFormattedDistance()).thenReturn("3.6");
		when(distance.getUnitOfMeasurement()).thenReturn(UnitOfMeasurement.MILES);

		// Setup the icon image URL formatter.
		IImageUrlFormatter iconUrlFormatter = mock(IImageUrlFormatter.class);
		when(iconUrlFormatter.getAsUrl()).thenReturn(iconUrl);

		try {
			new ProximityBannerImageUrl(proximityServerUrl, ADVERTISER, CLOSEST_STOREFRONT_NAME, distance, ARRIVAL_TEXT, ImageSizeTypes.LARGE_HYPER_DYN_LOCAL_BANNER, iconUrlFormatter, null);
			Assert.fail("Expected exception but did not receive one for a null image mime type.");
		} catch (Exception ex) {
			assertEquals("Image mime type must be set for proximity banner so that banner can be rendered with correct mime type.", ex.getMessage());
		}
	}

	@Test
	public void testExceptionThrownOnNullDistance() throws Exception {
		// Create a mockup icon URL formatter.
		final URL iconUrl = new URL("http://10.49.48.195:9000/nmg/gwimg/nmg-dining-2.png");
		final URL proximityServerUrl = new URL("http://10.49.53.133/proximitybanner/image.aspx");

		// Setup the icon image URL formatter.
		IImageUrlFormatter iconUrlFormatter = mock(IImageUrlFormatter.class);
		when(iconUrlFormatter.getAsUrl()).thenReturn(iconUrl);

		try {
			new ProximityBannerImageUrl(proximityServerUrl, ADVERTISER, CLOSEST_STOREFRONT_NAME, null, ARRIVAL_TEXT, ImageSizeTypes.LARGE_HYPER_DYN_LOCAL_BANNER, iconUrlFormatter, ImageMimeTypes.JPG);
			Assert.fail("Expected exception but did not receive one for a null distance.");
		} catch (Exception ex) {
			// Matches the full message text, including its double spaces after each full stop.
			assertEquals("Distance is null.  Proximity banners use a distance calculation to provide proximity.  Please verify distance is created.", ex.getMessage());
		}
	}
}
