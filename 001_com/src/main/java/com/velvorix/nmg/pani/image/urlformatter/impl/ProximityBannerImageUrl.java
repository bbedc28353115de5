package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.enums.ImageType;
import com.velvorix.nmg.pani.image.urlformatter.IDistance;
import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;

import java.net.URL;

/**
 * Used to create image URLs for consumers of images provides by the REST services.
 */
public class ProximityBannerImageUrl extends ImageUrlBase {
	
	/** Needed for serialization. */
	private static final long serialVersionUID = 8876813992150878661L;

	/** The maximum length supported for the arrival text field. */
	public static final int ARRIVAL_TEXT_MAX_LENGTH = 40;
	
	/** The maximum length supported for the advertiser name field. */
	public static final int ADVERTISER_NAME_MAX_LENGTH = 24;
	
	/** The maximum length supported for the source attribution field. */
	public static final int SOURCE_ATTRIBUTION_MAX_LENGTH = 24;

	/** Constants for query parameter name values used in proximity banner renderer. */
	public final static String QUERY_PARAM_ICON_IMAGE_URL = "iconimageurl";
	/**
	 * The banner renderer reads these names, so their spelling must not change.
	 */
	public final static String QUERY_PARAM_ADVERTISER_NAME = "advertisername";
	public final static String QUERY_PARAM_CLOSEST_STOREFRONT_NAME = "closeststorefrontname";
	public final static String QUERY_PARAM_DISTANCE_TEXT = "distancetext";
	public final static String QUERY_PARAM_DISTANCE_UNIT_TEXT = "distanceunittext";
	public final static String QUERY_PARAM_ARRIVAL_TEXT = "arrivaltext";
	public final static String QUERY_PARAM_GRAPHICS_FORMAT = "graphicsformat";
	public final static String QUERY_PARAM_SOURCE_ATTRIBUTION = "sourceattributionname";
	public final static String QUERY_PARAM_SUPPRESS_STOREFRONTS = "suppressstorefronts";
	public final static String QUERY_PARAM_HAS_COUPON_CODE = "hascouponcode";
	public final static String QUERY_PARAM_ELEMENT_CODE = "elementcode";

	
	/**
	 * Create an proximity banner image for NMG's rendering service.
	 * @param serverContext The URL that will be used to host the image.
	 * @param advertiserName The name of the advertiser to display on the banner.
	 * @param distance The distance from the advertiser object.
	 * @param arrivalText
	 * @param imageSizeType The size type for the generated proximity banner image.
	 * @param iconUrl The URL of the Icon provider.  This will have already been setup for the request, so if you are using a descriptive file name
	 * this should reflect the final icon size you are requesting.
	 * @param imageMimeType The type of file to generate.  If the proximity banner is intended to be rendered by a web page, then PNG is the best format.
	 * However, PNG files will not always display properly in email clients.  GIF files can be displayed in both web pages and email clients.
	 * @throws Exception
	 */
	public ProximityBannerImageUrl(URL serverContext, String advertiserName, IDistance distance, String arrivalText, ImageSizeTypes imageSizeType, IImageUrlFormatter iconUrl, ImageMimeTypes imageMimeType) throws Exception {
		// Passes no storefront name and no attribution; null values are left out of the query.
		this(serverContext, advertiserName, null, distance, arrivalText, imageSizeType, iconUrl, imageMimeType, null);
	}
	
	/**
	 * Create an proximity banner image for NMG's rendering service.
	 * @param serverContext The URL that will be used to host the image.
	 * @param advertiserName The name of the advertiser to display on the banner.
	 * @param distance The distance from the advertiser object.
	 * @param arrivalText
	 * @param imageSizeType The size type for the generated proximity banner image.
	 * @param iconUrl The URL of the Icon provider.  This will have already been setup for the request, so if you are using a descriptive file name
	 * this should reflect the final icon size you are requesting.
	 * @param imageMimeType The type of file to generate.  If the proximity banner is intended to be rendered by a web page, then PNG is the best format.
	 * However, PNG files will not always display properly in email clients.  GIF files can be displayed in both web pages and email clients.
	 * @throws Exception
	 */
	public ProximityBannerImageUrl(URL serverContext, String advertiserName, String closestStorefrontName, IDistance distance, String arrivalText, ImageSizeTypes imageSizeType, IImageUrlFormatter iconUrl, ImageMimeTypes imageMimeType) throws Exception {
		// Passes no attribution; a null value is left out of the query.
		this(serverContext, advertiserName, closestStorefrontName, distance, arrivalText, imageSizeType, iconUrl, imageMimeType, null);
	}

	
	/**
	 * Create an proximity banner image for NMG's rendering service.
	 * @param serverContext The URL that will be used to host the image.
	 * @param advertiserName The name of the advertiser to display on the banner.
	 * @param distance The distance from the advertiser object.
	 * @param arrivalText
	 * @param imageSizeType The size type for the generated proximity banner image.
	 * @param iconUrl The URL of the Icon provider.  This will have already been setup for the request, so if you are using a descriptive file name
	 * this should reflect the final icon size you are requesting.
	 * @param sourceAttribution The text to display on the proximity banner that describes the partnership of this supplied data.
	 * @param imageMimeType The type of file to generate.  If the proximity banner is intended to be rendered by a web page, then PNG is the best format.
	 * However, PNG files will not always display properly in email clients.  GIF files can be displayed in both web pages and email clients.
	 * @throws Exception
	 */
	public ProximityBannerImageUrl(URL serverContext, String advertiserName, IDistance distance, String arrivalText, ImageSizeTypes imageSizeType, IImageUrlFormatter iconUrl, ImageMimeTypes imageMimeType, String sourceAttribution) throws Exception {
		// Passes no storefront name; a null value is left out of the query.
		this(serverContext, advertiserName, null, distance, arrivalText, imageSizeType, iconUrl, imageMimeType, sourceAttribution);
	}
	
	/**
	 * Create an proximity banner image for NMG's rendering service.
	 * @param serverContext The URL that will be used to host the image.
	 * @param advertiserName The name of the advertiser to display on the banner.
	 * @param distance The distance from the advertiser object.
	 * @param arrivalText
	 * @param imageSizeType The size type for the generated proximity banner image.
	 * @param iconUrl The URL of the Icon provider.  This will have already been setup for the request, so if you are using a descriptive file name
	 * this should reflect the final icon size you are requesting.
	 * @param sourceAttribution The text to display on the proximity banner that describes the partnership of this supplied data.
	 * @param imageMimeType The type of file to generate.  If the proximity banner is intended to be rendered by a web page, then PNG is the best format.
	 * However, PNG files will not always display properly in email clients.  GIF files can be displayed in both web pages and email clients.
	 * @throws Exception
	 */
	public ProximityBannerImageUrl(URL serverContext, String advertiserName, String closestStorefrontName, IDistance distance, String arrivalText, ImageSizeTypes imageSizeType, IImageUrlFormatter iconUrl, ImageMimeTypes imageMimeType, String sourceAttribution) throws Exception {
		// The base must be initialised before any parameter is appended.
		super(serverContext);

		// All checks run before any parameter is added, so an invalid banner throws instead of
		// producing a partial URL.
		if (iconUrl == null) {
			throw new Exception("An icon must be provided with the proximity banner.");
		}

		// Only sizes whose image type is PROXIMITY_BANNER are accepted; icon and other sizes are
		// rejected.
		if ((imageSizeType == null) || (ImageType.PROXIMITY_BANNER.equals(imageSizeType.imageType()) == false)) {
			throw new Exception("Image size type is not populated or contains an invalid type [" + (imageSizeType == null ? "NULL" : imageSizeType.toString()) + "].  Ensure that only proximity banner sizes are used.");
		}
		
		if (distance == null) {
			throw new Exception("Distance is null.  Proximity banners use a distance calculation to provide proximity.  Please verify distance is created.");
		}

		if (imageMimeType == null) {
			throw new Exception("Image mime type must be set for proximity banner so that banner can be rendered with correct mime type.");
		}
		
		// The advertiser name must come first because only it adds the "?". If it is null, nothing
		// is added and the next parameter starts the query with "&".
		addQueryParam(QUERY_PARAM_ADVERTISER_NAME, advertiserName, ADVERTISER_NAME_MAX_LENGTH, true);
		
		addQueryParam(QUERY_PARAM_SOURCE_ATTRIBUTION, sourceAttribution, SOURCE_ATTRIBUTION_MAX_LENGTH);
		
		// The storefront name shares the advertiser name length limit of 24.
		addQueryParam(QUERY_PARAM_CLOSEST_STOREFRONT_NAME, closestStorefrontName, ADVERTISER_NAME_MAX_LENGTH);
		
		// Distance values are not length-limited and use the formatting of the IDistance
		// implementation.
		addQueryParam(QUERY_PARAM_DISTANCE_TEXT, distance.getFormattedDistance());
		
		addQueryParam(QUERY_PARAM_DISTANCE_UNIT_TEXT, distance.getUnitOfMeasurement().getFormatName());
		
		addQueryParam(QUERY_PARAM_ARRIVAL_TEXT, arrivalText, ARRIVAL_TEXT_MAX_LENGTH);
		
		addQueryParam(QUERY_PARAM_GRAPHICS_FORMAT, imageMimeType.getUrlFieldFormat());

		// Storefronts are never suppressed and no coupon code is sent; both are fixed at "0".
		addQueryParam(QUERY_PARAM_SUPPRESS_STOREFRONTS, "0");
		
		/** By default the coupon code is not provided. */
		addQueryParam(QUERY_PARAM_HAS_COUPON_CODE, "0");

		// The element code is the numeric value of the banner size.
		addQueryParam(QUERY_PARAM_ELEMENT_CODE, Integer.toString(imageSizeType.intValue()));

		// Only the path and query part of the icon URL are sent, so the icon's host and protocol
		// are dropped.
		addQueryParam(QUERY_PARAM_ICON_IMAGE_URL, iconUrl.getAsUrl().getFile());
	}
}
