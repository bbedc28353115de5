/*
 * Checks that ImageUrl joins the context URL, an image directory and a file name with slashes,
 * whether the file name comes from an IImageFileName or is built from partner name, category, size
 * type and MIME type.
 */
package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.category.IImageCategoryService.ImageCategory;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.urlformatter.IImageFileName;
import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;

import java.net.URL;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

public class ImageUrlTest {

	private final static String IMAGE_DIRECTORY = "gwimg";
	private final static String SERVER_CONTEXT = "http://10.20.30.40:666";
	private final static String PARTNER_NAME = "nmg";

	/**
	 * Both tests expect this exact string, so the enum arguments in the second test must produce
	 * the same "dining-104.png" ending.
	 */
	private final static String EXPECTED_URL = SERVER_CONTEXT + "/" + IMAGE_DIRECTORY + "/" + PARTNER_NAME + "-dining-104.png";

	@Test
	public void testImageUrl_FilenameConstruction() throws Exception {
		URL url = new URL(SERVER_CONTEXT);
		// Mocking the file name keeps this test dependent only on how ImageUrl joins its parts.
		IImageFileName imageFileName = Mockito.mock(IImageFileName.class);
		Mockito.when(imageFileName.getImageFileName())
			.thenReturn(PARTNER_NAME + "-dining-104.png");

		IImageUrlFormatter imageUrl = new ImageUrl(url, IMAGE_DIRECTORY, imageFileName);

		Assert.assertEquals(EXPECTED_URL, imageUrl.getAsString());
	}

	@Test
	public void testImageUrl_EnumConstruction() throws Exception {
		URL url = new URL(SERVER_CONTEXT);

		IImageUrlFormatter imageUrl = new ImageUrl(url, IMAGE_DIRECTORY, PARTNER_NAME,
			ImageCategory.DINING, ImageSizeTypes.X_LARGE_BANNER, ImageMimeTypes.PNG);

		Assert.assertEquals(EXPECTED_URL, imageUrl.getAsString());
	}

}
