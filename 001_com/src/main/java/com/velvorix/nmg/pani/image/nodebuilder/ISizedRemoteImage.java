/*
 * Declares two methods that take the same partner name, category, source name, PaniImage, size
 * type and MIME type, and return the image as a String: one Base64, one a URL.
 */
package com.velvorix.nmg.pani.image.nodebuilder;

import com.velvorix.nmg.pani.PaniImage;
import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;

public interface ISizedRemoteImage {
    public String getAsBase64String(String pdcName, IImageCategoryService.ImageCategory cat, String sourceName, PaniImage image, ImageSizeTypes ist, ImageMimeTypes mt) throws Exception;
    /**
     * Takes the same arguments as getAsBase64String, so a caller can pick either form of output.
     */
    public String getAsUrlString(String pdcName, IImageCategoryService.ImageCategory cat, String sourceName, PaniImage image, ImageSizeTypes ist, ImageMimeTypes mt) throws Exception;
}
