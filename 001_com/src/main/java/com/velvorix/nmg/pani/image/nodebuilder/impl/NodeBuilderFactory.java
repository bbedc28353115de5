/*
 * Chooses the image node builder for a request. The element format selects between a binary
 * builder, which embeds base 64 image data, and a URL builder, which writes a link. The image
 * factory feeds the binary builders, while the URL manager and the shared removeHttpPrefix flag
 * feed the URL builders. Building a builder can throw, because binary builders load their image
 * when they are created.
 */
package com.velvorix.nmg.pani.image.nodebuilder.impl;

import com.velvorix.nmg.pani.PaniImage;
import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageElementFormat;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.factory.IPaniImageFactory;
import com.velvorix.nmg.pani.image.nodebuilder.IImageNodeBuilder;
import com.velvorix.nmg.pani.image.nodebuilder.INodeBuilderFactory;
import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;
import com.velvorix.nmg.pani.image.urlformatter.IUrlManager;

public class NodeBuilderFactory implements INodeBuilderFactory {
	private IPaniImageFactory paniImageFactory;
	private IUrlManager urlManager;
	private boolean removeHttpPrefix;

	public NodeBuilderFactory(IPaniImageFactory paniImageFactory,
			IUrlManager urlManager, boolean removeHttpPrefix) {
		this.paniImageFactory = paniImageFactory;
		this.urlManager = urlManager;
		this.removeHttpPrefix = removeHttpPrefix;
	}

	@Override
	public IImageNodeBuilder getProximityBannerBuilder(
			ImageSizeTypes imageSizeType, IImageUrlFormatter url,
			ImageElementFormat elementFormat) throws Exception {
		// Any format other than BINARY falls through to the URL builder, and a null elementFormat
		// throws NullPointerException here.
		if (elementFormat.equals(ImageElementFormat.BINARY)) {
			return new ProximityBannerBinaryImageElement(imageSizeType, url, paniImageFactory); 
		} else {
			return new ProximityBannerUrlImageElement(imageSizeType, url, removeHttpPrefix);
		}
	}

	/**
	 * Always returns null, so callers must check the result before calling build on it.
	 */
	@Override
	public IImageNodeBuilder getStandardBuilder(ImageSizeTypes imageSizeType,
			PaniImage image, ImageElementFormat elementFormat) throws Exception {
		// no builder for standard images
		return null;
	}

	@Override
	public IImageNodeBuilder getDefaultBuilder(ImageSizeTypes imageSizeType,
			IImageCategoryService.ImageCategory category, ImageMimeTypes mimeType,
			ImageElementFormat elementFormat) throws Exception {
		if (elementFormat.equals(ImageElementFormat.BINARY)) {
			return new DefaultBinaryImageElement(imageSizeType, category, mimeType, paniImageFactory);
		} else {
			return new DefaultUrlImageElement(imageSizeType, category, mimeType, urlManager, removeHttpPrefix);
		}
	}

}
