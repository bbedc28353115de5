package com.velvorix.nmg.pani.image.factory;

import com.velvorix.nmg.pani.PaniImage;
import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.enums.ImageType;
import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;

import java.util.Map;

/**
 * IPaniImageFactory is an interface responsible for reading new PaniImage 
 * objects in various ways.  The factory shall exist as a local source for 
 * default PaniImages found locally or a Partner URL.
 */
public interface IPaniImageFactory {
	/**
	 * getImage obtains a PaniImage off the local file system.
	 * @param category Category to read.
	 * @param imgSize Size of image to read.
	 * @param format Mime type of the image to read.
	 * @return PaniImage returned.
	 * @throws Exception General exception thrown.
	 */
	public PaniImage getImage(IImageCategoryService.ImageCategory category, ImageSizeTypes imgSize, ImageMimeTypes format) throws Exception;
	/**
	 * Delegates to the three-argument form using the partner timeout the factory was built with.
	 * Throws rather than returning null when no mode, no source, or no readable image is given.
	 */
	public PaniImage getImage(PaniImage.CREATION_MODE mode, String source) throws Exception;
	/** 
	 * Obtain a PaniImage according to a timeout.  
	 * @param mode Creation mode of the image.
	 * @param source Source of the image.
	 * @param timeout Timeout value used when reading the image.
	 * @return PaniImage created.
	 * @throws Exception General exception thrown.
	 */
	public PaniImage getImage(PaniImage.CREATION_MODE mode, String source, int timeout) throws Exception;
	/**
	 * The formatter's URL is turned into its external string form and read with the factory's
	 * partner timeout. Same failure rules as the string-source forms.
	 */
	public PaniImage getImage(PaniImage.CREATION_MODE mode, IImageUrlFormatter source) throws Exception;
	/**
	 * Same as the formatter form above, but with the caller's timeout in place of the partner
	 * timeout.
	 */
	public PaniImage getImage(PaniImage.CREATION_MODE mode, IImageUrlFormatter source, int timeout) throws Exception;
	/**
	 * Get image from given url if available.  It will compare the requested size type 
	 * to that available in the specified image.  If enough size is available, then it 
	 * does not matter what the image size type of the image is, it just needs to have 
	 * as much as the requested size type to be able to scale down to that type.  If not 
	 * enough size is available, using the specified category, image size type and mime type, 
	 * a mapped default image size shall be obtained from me.  The timeout value specified when
	 * this object was instantiated will be used for getting the image.
	 * @param category Category of the image.
	 * @param imgSize Size type for the image.
	 * @param mimeType Mime type for the specified image.
	 * @param fileNamePath Path to the image URL.
	 * @return PaniImage repository image created.
	 * @throws Exception Exception thrown upon read of image.
	 */
 
	public PaniImage getImage(IImageCategoryService.ImageCategory category, ImageSizeTypes imgSize, ImageMimeTypes mimeType, String fileNamePath) throws Exception;
	/**
	 * Get a complete map of images from a particular remote source by scaling them.  If the source of these images contain enough
	 * pixel width and height to have all of the possible image size types scaleable, then all of the images from the source shall 
	 * be re-sized.  If the source lacks a scalable dimension, it shall not be added to the map returned.  An empty map 
	 * returned indicates the scale operations failed.
	 * @param sourceUrl Source to read of the remote image.
	 * @param pdcName Name of the partner.
	 * @param imgType Type of image to obtain.
	 * @param mimeType MIME type of the image to obtain.
	 * @return Map having scaled image map.
	 * @throws Exception General exception thrown.
	 */
	public Map<ImageSizeTypes, PaniImage> getRemoteImageMap(String sourceUrl, String pdcName, ImageType imgType, ImageMimeTypes mimeType) throws Exception;
	
	 
	
}
