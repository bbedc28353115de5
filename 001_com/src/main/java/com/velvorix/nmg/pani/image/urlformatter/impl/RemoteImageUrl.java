package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;

import java.net.URL;

/**
 * Creates a URL for a partner hosted file.
 */
public class RemoteImageUrl extends ImageUrl {
	
	/** Needed for serialization. */
	private static final long serialVersionUID = -7126652022815809329L;

	
	/**
	 * This constructor is used to serve partner icons, using the name of the partner and the location of their images.
	 * @param serverContext The URL that will be used to host the image.
	 * @param imageDirectory The directory from the web server below the server path that will contain the images.
	 * @param partnerName The short name of the partner who's images will be hosted.
	 * @param imageCategory The category of icon that this image represents.
	 * @param imageSizeType The size and type of image.
	 * @param imageMimeType The MIME type of image.
	 * @throws Exception
	 */
	public RemoteImageUrl(URL serverContext, String imageDirectory, String partnerName, IImageCategoryService.ImageCategory imageCategory, ImageSizeTypes imageSizeType, ImageMimeTypes imageMimeType) throws Exception {
		// The partner name and image directory come from the caller, which lets partner images be
		// served from their own location.
		super(serverContext, imageDirectory, partnerName, imageCategory, imageSizeType, imageMimeType);
	}


}
