package com.velvorix.nmg.pani.image.nodebuilder.impl;

import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;

/**
 * Image source written as a URL in a "url" element.
 */
public abstract class UrlImageElement extends ImageElement {
	private final static String URL_TAG_NAME = "url";
	private final static String HTTP_PREFIX_STRING = "http://";
	private boolean removeHttpPrefix;

	public UrlImageElement(ImageSizeTypes imageSizeType, boolean removeHttpPrefix)  {
		super(URL_TAG_NAME, imageSizeType);
		this.removeHttpPrefix = removeHttpPrefix;
	}

	protected abstract String getUrlString();

	@Override
	protected String getCDATASectionForTagName() {
		String url = getUrlString();
		if (removeHttpPrefix && url.toLowerCase().startsWith(HTTP_PREFIX_STRING)) {
			url = url.substring(HTTP_PREFIX_STRING.length());
		}
		return url;
	}

}
