package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.urlformatter.IImageFileName;

import java.net.URL;

/**
 * Used to create NMG images for use in consumer applications.
 */
public class ImageUrl extends ImageUrlBase {
	
	/** Needed for serialization. */
	private static final long serialVersionUID = 4555242941841321229L;

	/**
	 * Create an image with a defined image file name.
	 * @param serverContext
	 * @param imageDirectory
	 * @param imageFileName
	 * @throws Exception
	 */
	public ImageUrl(URL serverContext, String imageDirectory, IImageFileName imageFileName) throws Exception {
		// The server context is written first, and every later path part is appended after it.
		super(serverContext);
		
		// Order matters: the directory goes before the file name, giving context/dir/file.
		buildFile(imageDirectory);
		buildFile(imageFileName.getImageFileName());
	}
	
	/**
	 * Constructs a URL for an NMG icon file.
	 * @param serverContext The URL that will be used to host the image.
	 * @param imageDirectory The directory from the web server below the server path that will contain the images.
	 * @param imageCategory The category of icon that this image represents.
	 * @throws Exception	
	 */
	public ImageUrl(URL serverContext, String imageDirectory, String partnerName, IImageCategoryService.ImageCategory imageCategory, ImageSizeTypes imageSizeType, ImageMimeTypes imageMimeType) throws Exception {
		// Builds the file name from its parts; LocalImageFileName throws IllegalArgumentException
		// for null or empty parts.
		this(serverContext, imageDirectory, new LocalImageFileName(partnerName, imageCategory, imageSizeType, imageMimeType));
	}

}
