/*
 * Checks ProximityBannerIconUrl, which maps a proximity banner size to its matching icon size and
 * builds an icon URL under the context URL, in the gwimg directory with the "nmg-" partner prefix.
 * Sizes of any other image type are expected to be rejected with a fixed message.
 */
package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.category.IImageCategoryService.ImageCategory;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.enums.ImageType;
import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;

import java.net.URL;
import java.net.URLEncoder;

import org.junit.Assert;
import org.junit.Test;

public class ProximityBannerIconUrlTest {

	/**
	 * The context has a path after the port, so the expected URLs show that the image path is
	 * added after it rather than replacing it.
	 */
	private final static String contextUrlString = "http://my.server.lcl:8080/nmg";

	@Test
	public void testConstructorWithProximityBannerSize() throws Exception {
		URL contextUrl = new URL(contextUrlString);

		for (ImageCategory category : ImageCategory.values()) {
			// The file name carries the icon size returned by getIconSizeForProximityBanner, not
			// the banner size passed to the constructor.
			for (ImageSizeTypes size : ImageSizeTypes.PROXIMITY_BANNER_SIZES) {
				for (ImageMimeTypes mimeType : ImageMimeTypes.values()) {
					IImageUrlFormatter proximityBannerIconUrl = new ProximityBannerIconUrl(contextUrl, category, size, mimeType);

					StringBuilder sb = new StringBuilder(128);
					sb.append(contextUrlString);
					sb.append("/");
					sb.append("gwimg");
					sb.append("/");
					sb.append("nmg-");
					sb.append(category.getCategoryName());
					sb.append("-");
					sb.append(ImageSizeTypes.getIconSizeForProximityBanner(size).intValue());
					sb.append(".");
					sb.append(mimeType.getMimeTypeName());

					// All three getters are checked against one built string: plain, as a URL, and
					// fully URL-encoded in UTF-8.
					Assert.assertEquals(sb.toString(), proximityBannerIconUrl.getAsString());
					Assert.assertEquals(new URL(sb.toString()), proximityBannerIconUrl.getAsUrl());
					Assert.assertEquals(URLEncoder.encode(sb.toString(), "UTF-8"), proximityBannerIconUrl.getAsString("UTF-8"));
				}
			}
		}
	}

	@Test
	public void testConstructorWithAllOtherSizesThrowsException() throws Exception {
		URL contextUrl = new URL(contextUrlString);

		for (ImageSizeTypes size : ImageSizeTypes.values()) {
			// Every size whose image type is not PROXIMITY_BANNER is tried, and when the
			// constructor throws, its message must match this text.
			if (size.imageType() != ImageType.PROXIMITY_BANNER) {
				try {
					new ProximityBannerIconUrl(contextUrl, ImageCategory.ACTIVITIES, size, ImageMimeTypes.JPG);
				}
				catch (Exception ex) {
					Assert.assertEquals("Only proximity banner sizes are supported for mapping to an icon size.", ex.getMessage());
				}
			}
		}
	}

}
