package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;

import java.net.URL;

/**
 * Creates a URL for a standard NMG hosted file.
 */
public class ProximityBannerIconUrl extends DefaultImageUrl {

	/** Needed for serialization. */
	private static final long serialVersionUID = 3171473131246854092L;

	/**
	 * Default constructor for a proximity banner icon for the requested size.
	 * @param serverContext The URL that will be used to host the image.
	 * @param imageCategory The category of icon that this image represents.
	 * @param imageSizeType The size of the proximity banner icon.
	 * @param imageMimeType The file format for the icon.
	 * @throws Exception
	 */
	public ProximityBannerIconUrl(URL serverContext, IImageCategoryService.ImageCategory imageCategory, ImageSizeTypes imageSizeType, ImageMimeTypes imageMimeType) throws Exception {
		// The requested banner size is replaced by the matching icon size before the file name is
		// built, so the icon fits the banner.
		super(serverContext, imageCategory, ImageSizeTypes.getIconSizeForProximityBanner(imageSizeType), imageMimeType);
	}

}
