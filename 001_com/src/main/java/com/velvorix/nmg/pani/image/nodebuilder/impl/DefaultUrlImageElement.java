/*
 * Writes the URL of the category's default image under the url tag. The URL is built when the
 * element is constructed, from the server context URL, category, size type and mime type.
 */
package com.velvorix.nmg.pani.image.nodebuilder.impl;

import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;
import com.velvorix.nmg.pani.image.urlformatter.IUrlManager;
import com.velvorix.nmg.pani.image.urlformatter.impl.DefaultImageUrl;

public class DefaultUrlImageElement extends UrlImageElement {

	IImageUrlFormatter defaultImageUrl;

	public DefaultUrlImageElement(ImageSizeTypes imageSizeType,
			IImageCategoryService.ImageCategory category, ImageMimeTypes mimeType,
			IUrlManager urlManager, boolean removeHttpPrefix) 
			throws Exception {
		super(imageSizeType, removeHttpPrefix);
		// The formatter is fixed at construction, so a later remapImageSizeType call changes only
		// the type element and not the size already baked into this URL.
		defaultImageUrl = new DefaultImageUrl(urlManager.getServerContextUrl(), category, imageSizeType, mimeType); 
	}

	@Override
	protected String getUrlString() {
		return defaultImageUrl.getAsString();
	}

}
