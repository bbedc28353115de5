/*
 * Writes the category's default image as base 64 data inside the image element. The image is
 * fetched once from the image factory when the element is constructed.
 */
package com.velvorix.nmg.pani.image.nodebuilder.impl;

import com.velvorix.nmg.pani.PaniImage;
import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.factory.IPaniImageFactory;

public class DefaultBinaryImageElement extends BinaryImageElement {

	private PaniImage paniImage;

	public DefaultBinaryImageElement(ImageSizeTypes imageSizeType, 
			IImageCategoryService.ImageCategory category, ImageMimeTypes mimeType,
			IPaniImageFactory paniImageFactory) throws Exception {
		super(imageSizeType);
		// The lookup happens here, so a factory failure surfaces from the constructor and not from
		// build.
		paniImage = paniImageFactory.getImage(category, imageSizeType, mimeType);
	}

	@Override
	protected String getCDATASectionForTagName() {
		return paniImage.getImageAsBase64String();
	}

}
