/*
 * Embeds a given image as base 64 data after scaling it to the size type's width and height, and
 * refuses images whose shape does not match. All the work happens in the constructor, so build
 * only reads the stored string.
 */
package com.velvorix.nmg.pani.image.nodebuilder.impl;

import com.velvorix.nmg.pani.PaniImage;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;

public class SizedBinaryImageElement extends BinaryImageElement {
	private String cdata;


	public SizedBinaryImageElement(ImageSizeTypes imageSizeType, PaniImage image) throws Exception {
		super(imageSizeType);
		
		// check imageSizeType to see if image supports it
		int remoteImageWidth = image.getImage().getWidth();
		int remoteImageHeight = image.getImage().getHeight();
		double remoteAspectRatio = 0;
		if (remoteImageHeight>0) {
			remoteAspectRatio = (double) remoteImageWidth / remoteImageHeight;
		}
		// A zero height, or a width-to-height ratio off by more than 0.01, rejects the image. For
		// example, a 600x400 source gives a ratio of 1.5, which passes against a size ratio of 1.5
		// but fails against 1.33.
		if (remoteImageHeight==0 || Math.abs(imageSizeType.getAspectRatio() - remoteAspectRatio) > 0.01) {
			throw new Exception("Cannot use image from PAN because size "+image.getImageWidth()+
					"x"+image.getImageHeight()+" does not match aspect ratio for "+imageSizeType.width()+"x"+imageSizeType.height());
		}

		// create a scaled PaniImage
		PaniImage sizedImage = image.createScaledImage(imageSizeType.width(), imageSizeType.height());
		
		// get base 64 encoded string
		cdata = sizedImage.getImageAsBase64String();
	}

	@Override
	protected String getCDATASectionForTagName() {
		return cdata;
	}

}
