package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.urlformatter.IImageFileName;

import java.net.URL;

/**
 * Creates a URL for a standard NMG hosted file.
 */
public class DefaultImageUrl extends ImageUrl {

	/** Needed for serialization. */
	private static final long serialVersionUID = 8778155518701943142L;
	
	/** Identifier for NMG hosted files. */
	private final static String NMG = "nmg";
	
	/**
	 * Directory under the server context that holds hosted images, giving paths like
	 * context/gwimg/file.
	 */
	private static final String DEFAULT_IMAGE_DIRECTORY = "gwimg";


	/**
	 * Common constructor for an image.
	 * @param serverContext The URL that will be used to host the image.
	 * @param imageCategory The category of icon that this image represents.
	 * @throws Exception
	 */
	public DefaultImageUrl(URL serverContext, IImageCategoryService.ImageCategory imageCategory, ImageSizeTypes imageSizeType, ImageMimeTypes imageMimeType) throws Exception {
		// Fixes the partner part of the file name to "nmg", so the file name reads
		// nmg-category-size.type.
		super(serverContext, DEFAULT_IMAGE_DIRECTORY, NMG, imageCategory, imageSizeType, imageMimeType);
	}
	
	/**
	 * Uses a ready-made file name under the default image directory and skips the generated naming
	 * pattern.
	 */
	public DefaultImageUrl(URL serverContext, IImageFileName fileName) throws Exception {
		super(serverContext, DEFAULT_IMAGE_DIRECTORY, fileName);
	}

}
