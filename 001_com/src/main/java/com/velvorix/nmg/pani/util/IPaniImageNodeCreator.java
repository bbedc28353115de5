/*
 * Declares the operations of an image-node builder. It turns one ad's campaign, partner, image
 * URLs and coordinates into a DOM node, takes a response document with a request id and a
 * parameter map, and fetches a proximity banner or an image at a chosen size type and MIME type.
 * Coordinates and the kilometre flag arrive as strings, so each implementation has to parse them.
 * Three of the methods may throw any Exception.
 */
package com.velvorix.nmg.pani.util;

import com.velvorix.nmg.pani.PaniImage;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;

import java.text.DecimalFormat;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Builds the image nodes of partner ads and the images they point at.
 */
public interface IPaniImageNodeCreator
{
	Node createImageElements(String campIdString, String partnerName, String partnerCategoryKeywords, String iconUrl, String bannerUrl, String mainUrl,
	        String couponUrl, String advertiserName, String sourceLatitude, String sourceLongitude, String destLatitude, String destLongitude,
	        String isKilometers, String arrivalText);

	void updateCachedResponse(Document origDoc, String requestId, Map<String, String> paramMap) throws Exception;

	PaniImage getProximityBannerImage(String partnerName, String partnerCategory, String advertiserSourceName, String sourceLatitude,
	        String sourceLongitude, String destLatitude, String destLongitude, String advertiserName, String isKiloMeter, String arrivalText,
	        ImageSizeTypes typeCode, ImageMimeTypes gfmt) throws Exception;

	DecimalFormat getDistFormat();

	boolean isForceProximityBanners();

	PaniImage getImage(String partnerName, String partnerCategory, String imageUrl, ImageSizeTypes sizeType, ImageMimeTypes mimeType) throws Exception;
}
