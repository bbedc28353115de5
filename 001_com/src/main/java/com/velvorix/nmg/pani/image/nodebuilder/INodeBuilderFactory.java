package com.velvorix.nmg.pani.image.nodebuilder;

import com.velvorix.nmg.pani.PaniImage;
import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageElementFormat;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;

/**
 * INodeBuilderFactory is a factory used to obtain image node builder objects based on their ImageSizeType.
 */
public interface INodeBuilderFactory {
	/**
	 * Get a proximity banner node builder by specified size type.
	 * @param ist Image Size Type to match.
	 * @param urlFormatter URL Formatter to use.
	 * @param elementFormat Image element formatting.
	 * @return Image Node Builder specified.
	 * @throws Exception Exception indicating resource specified does not exist.
	 */
	public IImageNodeBuilder getProximityBannerBuilder(ImageSizeTypes ist, IImageUrlFormatter urlFormatter, ImageElementFormat elementFormat) throws Exception;
	
	/**
	 * Get an image node builder by image size type.
	 * @param ist Image Size Type to match.
	 * @param image Image to build the node from.
	 * @param elementFormat Image element formatting.
	 * @return Image Node Builder specified.
	 * @throws Exception Exception indicating resource specified does not exist.
	 */
	public IImageNodeBuilder getStandardBuilder(ImageSizeTypes ist, PaniImage image, ImageElementFormat elementFormat) throws Exception;
	
    /**
     * Obtain a default image builder based on the specified image size type, category and MIME type.
     * @param ist Image Size Type to match.
     * @param category Category to match.
     * @param mimetype MIME type of the image to obtain.
     * @param af Image element formatting.
     * @return Image Node Builder specified.
     * @throws Exception Exception indicating resource specified does not exist.
     */
	public IImageNodeBuilder getDefaultBuilder(ImageSizeTypes ist, IImageCategoryService.ImageCategory category, ImageMimeTypes mimetype, ImageElementFormat af) throws Exception;
}
