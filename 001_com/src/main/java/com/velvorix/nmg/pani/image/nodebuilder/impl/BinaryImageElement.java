/*
 * Fixes the child tag of the image element to "data" for subclasses that supply base 64 image
 * content.
 */
package com.velvorix.nmg.pani.image.nodebuilder.impl;

import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;

public abstract class BinaryImageElement extends ImageElement {
	private final static String BINARY_TAG_NAME = "data";
	public BinaryImageElement(ImageSizeTypes imageSizeType) {
		super(BINARY_TAG_NAME, imageSizeType);
	}

}
