package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.urlformatter.IImageFileName;

/**
 * Generalizes the image file name.  This class is used so that consumers of imaged
 * views use the same file naming conventions for common uses.  Having applications submit
 * their own icon file naming conventions introduces the possibility of file naming mismatches.
 */
public class LocalImageFileName implements IImageFileName {
	
	/**
	 * Starting capacity only; longer names still fit.
	 */
	private final static int AVERAGE_FILENAME_SIZE = 128;
	
	private StringBuilder fileName;
	
	/**
	 * Create a new file name using a pattern of partnerShortName-categoryName-imageSize.mimeTypeName for the file name. 
	 * @param partnerName Short name of the partner who's imaged is being serviced.
	 * @param categoryName Preset image category for these images.  Must map to category service values supplied.
	 * @param imageSize Supplied image size and image type.
	 * @param mimeType Type of iamge.
	 */
	public LocalImageFileName(String partnerName, IImageCategoryService.ImageCategory categoryName, ImageSizeTypes imageSize, ImageMimeTypes mimeType) {
		// All parts are checked before anything is built, so a bad argument never leaves a partial
		// name.
		if ((partnerName == null) || (partnerName.isEmpty())) {
			throw new IllegalArgumentException("Argument [partnerName] cannot be empty or null.");
		}
		if (categoryName == null) {
			throw new IllegalArgumentException("Argument [categoryName] cannot be null.");
		}
		if (imageSize == null) {
			throw new IllegalArgumentException("Argument [imageSize] cannot be null.");
		}
		if (mimeType == null) {
			throw new IllegalArgumentException("Argument [mimeType] cannot be null.");
		}
		
		this.fileName = new StringBuilder(AVERAGE_FILENAME_SIZE);
		
		// The result has the pattern partner-category-size.type, for example acme-food-32.png when
		// the size value is 32.
		this.fileName.append(partnerName);
		this.fileName.append('-');
		this.fileName.append(categoryName.getCategoryName());
		this.fileName.append('-');
		this.fileName.append(imageSize.intValue());
		this.fileName.append('.');
		this.fileName.append(mimeType.getMimeTypeName());
	}
	
	/**
	 * Create a new file name using a pattern of partnerShortName-mainName-imageSize.extension for the file name.
	 * @param partnerName Short name of the partner who's imaged is being serviced.
	 * @param mainName Main value that describes the contents of the file.  This should be the RASTIR values or any of the
	 * NMG defined categories.
	 * @param imageSize Supplied image size and image type.
	 * @param extension File extension that must match the actual file's encoding type.
	 */
	public LocalImageFileName(String partnerName, String mainName, ImageSizeTypes imageSize, String extension) {
		// Same checks and layout as the other constructor, but with free-text name and extension
		// in place of category and MIME type.
		if ((partnerName == null) || (partnerName.isEmpty())) {
			throw new IllegalArgumentException("Argument [partnerName] cannot be empty or null.");
		}
		if ((mainName == null) || (mainName.isEmpty())) {
			throw new IllegalArgumentException("Argument [mainName] cannot be empty or null.");
		}
		if (imageSize == null) {
			throw new IllegalArgumentException("Argument [imageSize] cannot be null.");
		}
		if ((extension == null) || (extension.isEmpty())) {
			throw new IllegalArgumentException("Argument [extension] cannot be empty or null.");
		}
		
		this.fileName = new StringBuilder(AVERAGE_FILENAME_SIZE);
		
		// For example partner "acme", name "cafe", size 48 and extension "gif" give
		// acme-cafe-48.gif.
		this.fileName.append(partnerName);
		this.fileName.append('-');
		this.fileName.append(mainName);
		this.fileName.append('-');
		this.fileName.append(imageSize.intValue());
		this.fileName.append('.');
		this.fileName.append(extension);
	}
	
	/* (non-Javadoc)
	 * @see com.velvorix.nmg.pani.image.urlformatter.IImageFileName#getImageFileName()
	 */
	@Override
	public String getImageFileName() {
		return this.fileName.toString();
	}
	
}
