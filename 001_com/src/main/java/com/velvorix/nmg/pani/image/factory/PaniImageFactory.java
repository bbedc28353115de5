package com.velvorix.nmg.pani.image.factory;

import com.velvorix.nmg.pani.PaniImage;
import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.enums.ImageType;
import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * PaniImageFactory is an object responsible for obtaining images used by PANI.
 * 
 */
public class PaniImageFactory implements IPaniImageFactory {
	private static final Logger log = Logger.getLogger(PaniImageFactory.class);

	/**
	 * ImageByCategoryLookup is a class used to simply contain PaniImages by size type.
	 * 
	 */
	private static class ImageByCategoryLookup extends HashMap<ImageSizeTypes, PaniImage[]> {
		/**
		 * Fixed value, so serialized instances stay compatible as long as it is left unchanged.
		 */
		private static final long serialVersionUID = 666L;

		public ImageByCategoryLookup() {
			
		}
		
		/**
		 * Adds an image size to the lookup.  Does nothing if image, size or mime type is null.
		 * @param ist Image Size
		 * @param img Pani image to add.
		 * @param mime Mime type of the image.
		 */
		public void put(ImageSizeTypes ist, PaniImage img, ImageMimeTypes mime) {
			// Any null argument makes this a silent no-op, so a bad entry is dropped rather than
			// stored.
			if (img != null && ist != null && mime != null) {
				PaniImage[] images = this.get(ist);
				if (images == null) {
					// One slot per mime type, indexed by ordinal. Reordering or adding
					// ImageMimeTypes constants shifts which slot a type lands in.
					images = new PaniImage[ImageMimeTypes.values().length];
					this.put(ist, images);
				}
				// A later file with the same size and mime type overwrites the earlier one, so the
				// last file listed wins.
				images[mime.ordinal()] = img;
			}
		}
	}
	
	/** 
	 * imagesByCategoryLookup Reference to a set of image size types by category used internally by this class.  
	 * The ordinal of the category maps directly to the index of the array; categories without any loaded 
	 * images have a null entry. 
	 */
	private ImageByCategoryLookup[] imagesByCategoryLookup;
	
	/**
	 * imageDirectory URL location of the local file system where images shall exist.
	 */
	private URL imageDirectory;
	
	/**
	 * partnerTimeout Timeout value for this particular partner on reading images.
	 */
	private int partnerTimeout;
	
	/**
	 * Instantiate a new object of PaniImageFactory.
	 * @param imageDirectory URL file path where images exist.
	 * @param partnerTimeout Timeout value set for this particular partner.
	 * @throws URISyntaxException Syntax of the URI was not valid for image directory path.
	 */
	public PaniImageFactory(URL imageDirectory, int partnerTimeout) throws URISyntaxException {
		this.imageDirectory = imageDirectory;
		this.partnerTimeout = partnerTimeout;
		this.loadImages();
	}
	
	@Override
	public PaniImage getImage(IImageCategoryService.ImageCategory category, ImageSizeTypes imgSize, ImageMimeTypes graphType) throws Exception {
		// The category ordinal indexes the array built in loadImages. Null means no local file was
		// loaded for that category.
		ImageByCategoryLookup lookup = this.imagesByCategoryLookup[category.ordinal()];
		if (lookup == null) {
			throw new Exception("Category " + category.getCategoryName() + " does not have any mappings for PANI images.");
		}
		PaniImage[] images = lookup.get(imgSize);
		if (images == null) {
			throw new Exception("Category " + category.getCategoryName()
				+ " does not have any mappings for image size type " + imgSize.toString());
		}
		// The size may have images for other mime types only, so this slot can still be empty.
		if (images[graphType.ordinal()] == null) {
			throw new Exception("Category " + category.getCategoryName()
				+ " does not have any mappings for image size type " + imgSize.toString() + " having a mime type of " +
				graphType.getMimeTypeName());
		}
		return images[graphType.ordinal()];
	}
	
	/**
	 * Get image from given url if available.  It will compare the requested size type 
	 * to that available in the specified image.  If enough size is available, then it 
	 * does not matter what the image size type of the image is, it just needs to have 
	 * as much as the requested size type to be able to scale down to that type.  If not 
	 * enough size is available, using the specified category, image size type and mime type, 
	 * a mapped default image size shall be obtained from me.  The timeout value specified when
	 * this object was instantiated will be used for getting the image.
	 * @param imgCategory Category of the image to obtain.
	 * @param imgSize Size of the image to obtain.
	 * @param mimeType Mime type of the image to obtain.
	 * @param partnerUrl Url of the partner to obtain the image from.  This parameter may be null.
	 * @return PaniImage object of image specified.
	 * @throws Exception General exception thrown.
	 */
	@Override
	public PaniImage getImage(IImageCategoryService.ImageCategory imgCategory, ImageSizeTypes imgSize, ImageMimeTypes mimeType, String partnerUrl) throws Exception {
		PaniImage retImg = null;
		// With no partner URL, only the locally cached default image is used.
		if (partnerUrl == null || partnerUrl.isEmpty()) {
			retImg = this.getImage(imgCategory, imgSize, mimeType);
		} else {
			retImg = new PaniImage(PaniImage.CREATION_MODE.URL, partnerUrl, this.partnerTimeout);
			BufferedImage img = retImg.getImage();
			// An unreadable or timed-out remote image falls back to the local default instead of
			// failing.
			if (img == null) {
				retImg = this.getImage(imgCategory, imgSize, mimeType);
			} else {
			    boolean useDftImg = false;
			    double definedRatio = imgSize.getAspectRatio();
			    int remoteImageWidth = retImg.getImage().getWidth();
			    int remoteImageHeight = retImg.getImage().getHeight();
    	        double remoteAspectRatio = 0.0;
    	        // Guards against division by zero. A height of 0 keeps the ratio at 0.0, and the
    	        // next check then picks the default.
    	        if (remoteImageHeight > 0) remoteAspectRatio = (double) remoteImageWidth / (double)remoteImageHeight;
    	        // The ratio may differ by up to 0.01. For example, 1.3333 against 1.34 is
    	        // accepted, but 1.3333 against 1.35 is not.
    	        if (remoteImageHeight == 0 || (Math.abs(definedRatio - remoteAspectRatio) > 0.01)) {
    	            useDftImg = true;
    	            log.warn("The width/height ratio for image from " + partnerUrl + " does not meet what is expected");
    	        } else {
			        // The image is only scaled down, never up. A remote image narrower than the
			        // requested width uses the default instead.
			        if (imgSize.width() > remoteImageWidth) {
			            useDftImg = true;
			        } 
    	        } 
			    if (useDftImg) {
			        retImg = this.getImage(imgCategory, imgSize, mimeType);
			    } else {
			        // Converts in place to the requested mime type and exact size.
			        retImg.convertTo(mimeType.getMimeTypeName(), imgSize.width(), imgSize.height()); 
			    }
			}
		}
		return retImg;
	}
	
	@Override
	public PaniImage getImage(PaniImage.CREATION_MODE mode, String source) throws Exception {
		return this.getImage(mode, source, this.partnerTimeout);
	}
	
	@Override
	public PaniImage getImage(PaniImage.CREATION_MODE mode, String source, int timeout) throws Exception {
		if (mode == null) {
			throw new Exception("Creation mode must be set to generate a Pani Image.");
		} 
		if (source == null || source.isEmpty()) {
			throw new Exception("URL must be set to generate a Pani Image.");
		}
		// PaniImage is built with the given timeout, and failure shows up as a null image rather
		// than an exception.
		PaniImage ret = new PaniImage(mode, source, timeout);
		if (ret.getImage() == null) {
			throw new Exception("Unable to form an image with create mode " + mode.name() + " and url " + source + "." +
				"  it is possible that the request to the url timed out.  Check settings and verify manually.");
		}
		return ret;
	}
	
	
	/**
	 * Initialize the data into some internal objects to support a sub-set of possible locations per category found in a local file DB.
	 * @throws URISyntaxException Syntax of the URI was not valid for image directory path.
	 */
	private void loadImages() throws URISyntaxException {
		// Rebuilt on each call, so only files present in the directory at that moment are cached.
		imagesByCategoryLookup = new ImageByCategoryLookup[IImageCategoryService.ImageCategory.values().length];
		try {
			File imgDirFile = new File(this.imageDirectory.toURI());
			// listFiles returns null if the path is not a readable directory, and the loop would
			// then throw.
			File[] files = imgDirFile.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					continue; // Irrelevant for processing here
				}
				String fileName = file.getName();
				// Expected name pattern is nmg-<category>-<size>.<ext>. The parts indexed below
				// assume this form.
				if (!fileName.startsWith("nmg-")) {
					log.warn("All PANI Images in the local cache need to start with 'nmg-'.  File name " + file.getName() + " will not be added to local cache.");
					continue;
				}
				
				ImageMimeTypes imageMimetype;
				try {
					imageMimetype = ImageMimeTypes.getMimeTypeByFileExtension(fileName);
				} catch (ParseException pe) {
					log.warn("All PANI Images in the local cache need to have a valid file extension such as 'jpg / jpeg / png'.  File name " + file.getName() + " will not be added to local cache.");
					continue;
				}

				String[] parts = fileName.split("-");
				// A name with fewer than three dash-separated parts makes parts[1] or parts[2]
				// throw an index exception. This is not caught here, so it aborts the whole load.
				IImageCategoryService.ImageCategory imageCategory = IImageCategoryService.ImageCategory.getImageCategoryByName(parts[1], null);
				if (imageCategory == null) {
					log.warn("Invalid category detected [" + parts[1] + "].  Ensure category is defined for PANI.");
					continue;
				}
				String[] sizeExtension = parts[2].split("\\.");
				ImageSizeTypes imageSize;
				try {
					imageSize = ImageSizeTypes.getImageSizeTypeByString(sizeExtension[0]);
				} catch (Exception ex) {
					log.warn("Invalid image size type detected [" + sizeExtension[0] + "].  Check file name spelling for the file name " +
							 file.getName() + " to make sure it conforms with the PANI naming convention.");
					continue;
				}
				// Local files use URL creation mode with the file path, and no timeout is passed.
				PaniImage image = new PaniImage(PaniImage.CREATION_MODE.URL, file.getPath());
				if (image.getImage() == null) {
					log.warn("Unable to create Pani Image from file name " + file.getName() + ".  Ensure the proper contents exists in the file.");
					continue;
				}
				ImageByCategoryLookup lookup = imagesByCategoryLookup[imageCategory.ordinal()];
				if (lookup == null) {
					lookup = new ImageByCategoryLookup();
					imagesByCategoryLookup[imageCategory.ordinal()] = lookup;
				}
				if (log.isDebugEnabled()) {
					log.debug("Adding file " + file.getName() + " to image cache for category " + imageCategory.getCategoryName() + ".  Total number of entries is now " +
							  Integer.toString(lookup.size()));
				}
				lookup.put(imageSize, image, imageMimetype);
			}
		} catch (URISyntaxException ue) {
			log.error("Invalid file location URL", ue);
			throw ue;
		}
	}

	@Override
	public PaniImage getImage(PaniImage.CREATION_MODE mode, IImageUrlFormatter source) throws Exception {
		return this.getImage(mode, source.getAsUrl().toExternalForm());
	}

	@Override
	public PaniImage getImage(PaniImage.CREATION_MODE mode, IImageUrlFormatter source, int timeout) throws Exception {
		return this.getImage(mode, source.getAsUrl().toExternalForm(), timeout);
	}
	
	@Override
	public Map<ImageSizeTypes, PaniImage> getRemoteImageMap(String sourceUrl, String pdcName, ImageType imgType, ImageMimeTypes mimeType) throws Exception {
		HashMap<ImageSizeTypes, PaniImage> imageMap = new HashMap<>();
		PaniImage image = this.getImage(PaniImage.CREATION_MODE.URL, sourceUrl);
		ImageSizeTypes[] imageSizes = ImageSizeTypes.getAllImageSizeTypesByImageType(imgType);
		for (ImageSizeTypes ist : imageSizes) {
			// Aspect ratios are compared with exact double equality, unlike the 0.01 tolerance
			// used in getImage. So only a size whose ratio matches exactly is produced.
			if (image.getAspectRatio() == ist.getAspectRatio() &&
				image.getImageHeight() >= ist.height() &&
				image.getImageWidth() >= ist.width()) {
				try {
					PaniImage sizedPanImage = image.createScaledImage(ist.width(), ist.height());
					imageMap.put(ist, sizedPanImage);
				} catch (Exception ex) {
					log.error("Unable to create scaled image.", ex);
				}
			}
		}
		return imageMap;
	}
}
