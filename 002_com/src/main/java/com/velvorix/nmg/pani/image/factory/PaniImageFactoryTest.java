package com.velvorix.nmg.pani.image.factory;

import com.velvorix.nmg.pani.PaniImage;
import com.velvorix.nmg.pani.image.ImageBaseHelper;
import com.velvorix.nmg.pani.image.category.IImageCategoryService.ImageCategory;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;

import java.net.URL;

import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;

/**
 * Tests {@link PaniImageFactory} implementation.
 */
public class PaniImageFactoryTest extends ImageBaseHelper {

	/**
	 * Five seconds, used by every test that expects the image fetch to finish normally.
	 */
	private static final int PARTNER_TIMEOUT = 5000;
	/**
	 * Deliberately far too short for any network round trip, so an external fetch is expected to
	 * time out.
	 */
	private static final int FIVE_MS_TIMEOUT = 5;

	/**
	 * Unit test verifying images can be read in from cache properly.
	 * 
	 * @throws Exception
	 *             on failure cause.
	 */
	@Test
	public void testCreateFromCachedImages() throws Exception {
		// Every factory here is rooted at this resources directory next to the test class; the
		// category mappings and image files it asserts on are read from there.
		URL url = PaniImageFactoryTest.class.getResource("./resources");
		IPaniImageFactory factory = new PaniImageFactory(url, PARTNER_TIMEOUT);
		PaniImage paniImage = factory.getImage(ImageCategory.EVENTS, ImageSizeTypes.SMALL_INTRO_ICON, ImageMimeTypes.JPG);
		Assert.assertNotNull(paniImage);
		// Make sure what is read in is compared as being the same.
		String base64Image = paniImage.getImageAsBase64String();
		// The expected bytes come from the first events image, so the factory must pick that file
		// for this category, size and mime type.
		String compareBase64Image = getImageAsBase64String("./resources/nmg-events-1.jpg");
		Assert.assertNotNull(base64Image);
		Assert.assertEquals(compareBase64Image, base64Image);
	}

	/**
	 * Unit test verifying exception is thrown correctly when no images in properties file exist.
	 * 
	 * @throws Exception
	 *             on failure cause
	 */
	@Test
	public void testCreateThrowsExceptionNoImagesForCategory() throws Exception {
		URL url = PaniImageFactoryTest.class.getResource("./resources");
		IPaniImageFactory factory = new PaniImageFactory(url, PARTNER_TIMEOUT);
		try {
			factory.getImage(ImageCategory.HEALTHBEAUTY, ImageSizeTypes.SMALL_INTRO_ICON, ImageMimeTypes.JPG);
			Assert.fail("Method getImage(ImageCategory,ImageSizeTypes,ImageMimeTypes) should have thrown exception but did not.");
		} catch (Exception ex) {
			// The message is compared exactly, so any rewording in the factory breaks this test.
			Assert.assertEquals("Category " + ImageCategory.HEALTHBEAUTY.getCategoryName() + " does not have any mappings for PANI images.", ex.getMessage());
		}
	}

	/**
	 * Unit test verifying exception is thrown correctly when image size for category does not exist.
	 * 
	 * @throws Exception
	 *             on failure cause
	 */
	@Test
	public void testCreateThrowsExceptionNoImagesForCategoryAndSize() throws Exception {
		URL url = PaniImageFactoryTest.class.getResource("./resources");
		IPaniImageFactory factory = new PaniImageFactory(url, PARTNER_TIMEOUT);
		try {
			factory.getImage(ImageCategory.ATTRACTIONS, ImageSizeTypes.SMALL_INTRO_ICON, ImageMimeTypes.JPG);
			Assert.fail("Method getImage(ImageCategory,ImageSizeTypes,ImageMimeTypes) should have thrown exception but did not.");
		} catch (Exception ex) {
			// A category that has mappings but none for this size fails with this second message,
			// distinct from the no-mappings case.
			Assert.assertEquals(
					"Category " + ImageCategory.ATTRACTIONS.getCategoryName() + " does not have any mappings for image size type " + ImageSizeTypes.SMALL_INTRO_ICON.toString(),
					ex.getMessage());
		}
	}

	/**
	 * Unit test verifying exception is thrown correctly when image size for category and mime type does not exist.
	 * 
	 * @throws Exception
	 *             on failure cause
	 */
	@Test
	public void testCreateThrowsExceptionNoImagesForCategoryAndSizeAndMimeType() throws Exception {
		URL url = PaniImageFactoryTest.class.getResource("./resources");
		IPaniImageFactory factory = new PaniImageFactory(url, PARTNER_TIMEOUT);
		try {
			factory.getImage(ImageCategory.ATTRACTIONS, ImageSizeTypes.MID_INTRO_ICON, ImageMimeTypes.PNG);
			Assert.fail("Method getImage(ImageCategory,ImageSizeTypes,ImageMimeTypes) should have thrown exception but did not.");
		} catch (Exception ex) {
			// The third level of lookup: category and size both exist, but not with this mime
			// type.
			Assert.assertEquals(
					"Category " + ImageCategory.ATTRACTIONS.getCategoryName() + " does not have any mappings for image size type " + ImageSizeTypes.MID_INTRO_ICON.toString()
							+ " having a mime type of " + ImageMimeTypes.PNG.getMimeTypeName(), ex.getMessage());
		}
	}

	/**
	 * Unit test verifying timeouts in {@link PaniImageFactory} makes sense and works properly when external urls are supplied to it.
	 * 
	 * @throws Exception
	 *             on failure cause
	 */
	@Test
	public void verifyTimeoutFailsHttpCallForImageUrlToExternalUrl() throws Exception {
		URL localImageStoreUrl = PaniImageFactoryTest.class.getResource("./resources");
		// The short timeout applies only to the external URL; the local image store is still read
		// from disk.
		IPaniImageFactory factory = new PaniImageFactory(localImageStoreUrl, FIVE_MS_TIMEOUT);
		// Give the factory a 5ms timeout which should fail.
		PaniImage image = factory.getImage(ImageCategory.ACTIVITIES, ImageSizeTypes.X_LARGE_BANNER, ImageMimeTypes.JPG,
				"https://cdn.example/ugassets/deal/images/0/b/92a03c93/large.jpg");
		// A timed-out fetch still yields an image rather than an exception, so the factory is
		// expected to fall back.
		Assert.assertNotNull(image);
		// Only checks that asking for the URL after a failed fetch does not throw.
		image.getImgUrl();
	}

	/**
	 * Unit test verifying when image size exceeds the min of any category/mimetype size, use of external url in active modules goes as expected.
	 * 
	 * @throws Exception
	 *             on failure cause
	 */
	@Test
	@Ignore(value = "Not happy bamboo cant man up and push the -Djava.awt.headless=true to fix the X11 env exception when this runs on bamboo.")
	public void verifyImageResizesFromExternalUrlToDesiredSmallerSizeProperRatio() throws Exception {
		URL fileUrl2 = PaniImageFactoryTest.class.getResource("./resources/external/fat-punk-240x40.jpg");
		URL url = PaniImageFactoryTest.class.getResource("./resources");
		IPaniImageFactory factory = new PaniImageFactory(url, PARTNER_TIMEOUT);
		// Get overridden image.
		PaniImage image = factory.getImage(ImageCategory.ACTIVITIES, ImageSizeTypes.LARGE_BANNER, ImageMimeTypes.PNG, fileUrl2.getFile());
		Assert.assertNotNull(image);
		// The 240x40 source is expected to be resized to exactly the large banner dimensions.
		Assert.assertEquals(ImageSizeTypes.LARGE_BANNER.height(), image.getImage().getHeight());
		Assert.assertEquals(ImageSizeTypes.LARGE_BANNER.width(), image.getImage().getWidth());
	}

	/**
	 * Unit test verifying when image size exceeds the min of any category/mimetype size, use of external url in active modules goes as expected.
	 * 
	 * @throws Exception
	 *             on failure cause
	 */
	@Test
	public void verifyImageDoesNotResizeFromExternalUrlToLargeSizeProperRatioTakesDefault() throws Exception {
		// Same 240x40 source as the resize test, but asked for at the extra-large banner size.
		URL fileUrl2 = PaniImageFactoryTest.class.getResource("./resources/external/fat-punk-240x40.jpg");
		URL url = PaniImageFactoryTest.class.getResource("./resources");
		IPaniImageFactory factory = new PaniImageFactory(url, PARTNER_TIMEOUT);
		// Get default image.
		PaniImage defaultImage = factory.getImage(ImageCategory.ACTIVITIES, ImageSizeTypes.X_LARGE_BANNER, ImageMimeTypes.PNG);
		// Get overridden image.
		PaniImage image = factory.getImage(ImageCategory.ACTIVITIES, ImageSizeTypes.X_LARGE_BANNER, ImageMimeTypes.PNG, fileUrl2.getFile());
		Assert.assertNotNull(image);
		// Here the external image is expected to be rejected and the category default used
		// instead, so both images must match.
		Assert.assertEquals(defaultImage.getImage(), image.getImage());
	}

	/**
	 * Unit test verifying following works correctly with external url string input, resized, and as expected.
	 * 
	 * @throws Exception
	 *             on failure cause
	 */
	@Test
	public void testGetImageFromUrlString() throws Exception {
		// A 300x50 source; unlike the 240x40 one it is accepted for the extra-large banner.
		URL fileUrl = PaniImageFactoryTest.class.getResource("./resources/external/daves-300x50.jpg");
		URL url = PaniImageFactoryTest.class.getResource("./resources");
		IPaniImageFactory factory = new PaniImageFactory(url, PARTNER_TIMEOUT);
		// Get overridden image.
		PaniImage image = factory.getImage(ImageCategory.SERVICES, ImageSizeTypes.X_LARGE_BANNER, ImageMimeTypes.PNG, fileUrl.getFile());
		Assert.assertNotNull(image);
		// The result must match the extra-large banner size exactly, so the source is rescaled,
		// not just accepted as is.
		Assert.assertEquals(ImageSizeTypes.X_LARGE_BANNER.height(), image.getImage().getHeight());
		Assert.assertEquals(ImageSizeTypes.X_LARGE_BANNER.width(), image.getImage().getWidth());
	}
}
