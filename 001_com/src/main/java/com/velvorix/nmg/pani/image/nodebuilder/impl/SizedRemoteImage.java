package com.velvorix.nmg.pani.image.nodebuilder.impl;

import com.velvorix.nmg.pani.PaniImage;
import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.enums.ImageType;
import com.velvorix.nmg.pani.image.factory.IPaniImageFactory;
import com.velvorix.nmg.pani.image.nodebuilder.ISizedRemoteImage;
import com.velvorix.nmg.pani.image.urlformatter.IImageFileName;
import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;
import com.velvorix.nmg.pani.image.urlformatter.IUrlManager;
import com.velvorix.nmg.pani.image.urlformatter.impl.DefaultImageUrl;
import com.velvorix.nmg.pani.image.urlformatter.impl.LocalImageFileName;
import com.velvorix.nmg.pani.image.urlformatter.impl.UrlParsedLocalImageFileName;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

/**
 * Responsible for scaling a remote image to a requested size, caching the scaled image
 * in a local file on the server and returning it either as base 64 encoded image data
 * or as a URL pointing to the cached file.
 * <p>
 * If the remote image is narrower than the requested size, the local default image
 * for the category is used instead.
 */
public class SizedRemoteImage implements ISizedRemoteImage {

	private IPaniImageFactory paniImageFactory;
	private IUrlManager urlManager;
	private String ENCODING = "UTF-8";

	public SizedRemoteImage(IPaniImageFactory paniImageFactory, IUrlManager urlManager) {
		this.paniImageFactory = paniImageFactory;
		this.urlManager = urlManager;
	}
	
	/**
	 * A remote image narrower than requested is swapped for the category default and not cached.
	 * Otherwise it is scaled down if wider, written to disk unless a file with that name already
	 * exists, and then encoded from memory. An existing cache file is never rewritten, even if the
	 * remote image has changed. Height is never checked: only width decides whether to scale.
	 */
	@Override
	public String getAsBase64String(String partnerName, IImageCategoryService.ImageCategory nmgCategoryName, String imgUrl,
			PaniImage remotePaniImage, ImageSizeTypes imageSize, ImageMimeTypes mimeType) 
					throws Exception {
		BufferedImage localImage = remotePaniImage.getImage();
		if (imageSize.width()>remotePaniImage.getImageWidth()) {
			// smaller image than expected from PAN so use our local default image
			localImage = paniImageFactory.getImage(
					nmgCategoryName, imageSize, mimeType).getImage();
		} else {
			// resize image from PAN and store on server disk as local file
			if (imageSize.width()<remotePaniImage.getImageWidth()) {
				// resize local image to smaller size from PAN size
				localImage = remotePaniImage.getScaledImage(imageSize.width(), imageSize.height());
			}
			// get the local file name (all proximity type images and sized standard type images are cached on disk)
			IImageUrlFormatter localImageFileUrlFormatter = 
					new DefaultImageUrl(urlManager.getContextDirectoryUrl(), 
							getLocalFileName(partnerName, nmgCategoryName, imgUrl, imageSize, mimeType));
			// The URL from the context directory must be a file URL, because File(URI) rejects
			// other schemes.
			File imgFile = new File (localImageFileUrlFormatter.getAsUrl().toURI());
			// store locally in the file system scaled image
			if (!imgFile.exists()) {
				// write locally
				FileOutputStream fo = null;
				try {
					fo = new FileOutputStream(imgFile);
					ImageIO.write(localImage, mimeType.getMimeTypeName(), fo);
				} finally {
					if (fo!=null) {
						try {
							fo.close();
						} catch (Exception e) {}
					}
				}
			} 
		}
		// Base64 output is ASCII, so decoding it as UTF-8 gives the same characters.
		String retVal = new String(Base64.encodeBase64(PaniImage.convertImageToByteArray(localImage, mimeType.getMimeTypeName())), ENCODING);
		return retVal;
	}

	/**
	 * Proximity banners are named by partner, category, size and mime type, so every banner of
	 * that kind shares one file. Other types are named from the source URL, so each remote image
	 * gets its own file.
	 */
	private IImageFileName getLocalFileName(String partnerName,
			IImageCategoryService.ImageCategory nmgCategoryName, String imgUrl, ImageSizeTypes imageSize,
			ImageMimeTypes mimeType) throws Exception {
		IImageFileName localFileName;
		if (imageSize.imageType().equals(ImageType.PROXIMITY_BANNER)) {
			localFileName = new LocalImageFileName(partnerName, nmgCategoryName, imageSize, mimeType);
		} else {
			localFileName = new UrlParsedLocalImageFileName(imgUrl, partnerName, imageSize);
		}
		return localFileName;
	}

	/**
	 * Must make the same too-small decision as getAsBase64String so that the URL points to a file
	 * that method writes. This method neither checks nor creates the file, so a cached URL can
	 * point to a file that does not exist yet.
	 */
	@Override
	public String getAsUrlString(String partnerName,
			IImageCategoryService.ImageCategory nmgCategoryName, String imgUrl, PaniImage remotePaniImage,
			ImageSizeTypes imageSize, ImageMimeTypes mimeType) throws Exception {
		IImageUrlFormatter imageUrl = null;
		// first check the source
		if (imageSize.width()>remotePaniImage.getImageWidth()) {
			// remote image is too small, so return the URL of the local default image
			imageUrl = new DefaultImageUrl(urlManager.getServerContextUrl(), 
					nmgCategoryName, imageSize, mimeType);
		} else {
			
			// get the local file name (all proximity type images and sized standard type images are cached on disk)
			IImageFileName localFileName = getLocalFileName(partnerName, nmgCategoryName, imgUrl, imageSize, mimeType);
			// return the URL of the cached file
			imageUrl = new DefaultImageUrl(urlManager.getServerContextUrl(), localFileName);
		}
		return imageUrl.getAsUrl().toExternalForm();
	}

}
