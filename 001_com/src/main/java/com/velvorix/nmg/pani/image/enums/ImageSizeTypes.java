/*
 * Catalogues image sizes, each with a numeric id, a supported flag, a display name, an ImageType
 * category and pixel width and height. Ids or numeric strings are converted back to constants
 * through a switch that must match the declared ids. Per-category arrays answer "ALL" requests.
 * parseImageSizeTypes turns a comma-delimited id list into a set filtered by category and support,
 * logging and skipping bad tokens. Mapping methods convert plain banners to proximity banners and
 * proximity banners to the icon size that goes with them.
 */
package com.velvorix.nmg.pani.image.enums;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public enum ImageSizeTypes {
	
	// Icons
	SMALL_INTRO_ICON(1, true, "Small Intro Icon", ImageType.ICON, 16, 16),
	MID_INTRO_ICON(2, true, "Medium Intro Icon", ImageType.ICON, 24, 24),
	LARGE_INTRO_ICON(3, true, "Large Intro Icon", ImageType.ICON, 32, 32),
	X_LARGE_INTRO_ICON(4, true, "X-Large Intro Icon", ImageType.ICON, 64, 64),
	/**
	 * Same 64 x 64 dimensions as X_LARGE_INTRO_ICON; only the id and display name tell them apart.
	 */
	LARGE_MED_INTRO_ICON(5, true, "Large-Medium Intro Icon", ImageType.ICON, 64, 64),

	// Banners
	SMALL_BANNER(101, true, "Small Banner", ImageType.BANNER, 120, 20),				// 120 x 20	
	MID_BANNER(102, true, "Medium Banner", ImageType.BANNER, 168, 28),					// 168 x 28
	LARGE_BANNER(103, true, "Large Banner", ImageType.BANNER, 216, 36),					// 216 x 36
	X_LARGE_BANNER(104, true, "X-Large Banner", ImageType.BANNER, 300, 50),				// 300 x 50
	
	// Proximity Banners
	REGULAR_HYPER_DYN_LOCAL_BANNER(105, true, "Regular Hyper-Dynamic Local Banner", ImageType.PROXIMITY_BANNER, 300, 50),	// 300 x 50
	/**
	 * This is the only constant flagged unsupported, so "ALL" requests leave it out and mapping
	 * SMALL_BANNER to a proximity banner fails.
	 */
	SMALL_HYPER_DYN_LOCAL_BANNER(111, false, "Small Hyper-Dynamic Local Banner", ImageType.PROXIMITY_BANNER, 120, 20),			// 120 x 20	
	MID_HYPER_DYN_LOCAL_BANNER(112, true, "Medium Hyper-Dynamic Local Banner", ImageType.PROXIMITY_BANNER, 168, 28),			// 168 x 28
	LARGE_HYPER_DYN_LOCAL_BANNER(113, true, "Large Hyper-Dynamic Local Banner", ImageType.PROXIMITY_BANNER, 216, 36),			// 216 x 36
	X_LARGE_HYPER_DYN_LOCAL_BANNER(114, true, "X-Large Hyper-Dynamic Local Banner", ImageType.PROXIMITY_BANNER, 300, 50),		// 300 x 50
	XX_LARGE_HYPER_DYN_LOCAL_BANNER(115, true, "XX-Large Hyper-Dynamic Local Banner", ImageType.PROXIMITY_BANNER, 480, 80),		// 480 x 80
	XXX_LARGE_HYPER_DYN_LOCAL_BANNER(116, true, "XXX-Large Hyper-Dynamic Local Banner", ImageType.PROXIMITY_BANNER, 728, 90),		// 728 x 90
	STANDARD_HYPER_DYN_LOCAL_BANNER(117, true, "Standard Hyper-Dynamic Local Banner", ImageType.PROXIMITY_BANNER, 728, 90),		// 728 x 90
	/**
	 * The three 728 x 90 proximity banners differ only by id and name, but the icon mapping gives
	 * STANDARD and IAB the Large-Medium icon while XXX_LARGE gets the X-Large icon.
	 */
	IAB_HYPER_DYN_LOCAL_BANNER(118, true, "IAB Hyper-Dynamic Local Banner", ImageType.PROXIMITY_BANNER, 728, 90),				// 728 x 90
	
	// Main Images
	SMALL_MAIN_IMAGE(201, true, "Small Main Image", ImageType.MAIN, 120, 120),
	MID_MAIN_IMAGE(202, true, "Medium Main Image", ImageType.MAIN, 168, 168),
	LARGE_MAIN_IMAGE(203, true, "Large Main Image", ImageType.MAIN, 216, 216),
	X_LARGE_MAIN_IMAGE(204, true, "X-Large Main Image", ImageType.MAIN, 300, 300),
	
	// Coupon Images
	SMALL_COUPON_IMAGE(301, true, "Small Coupon Image", ImageType.COUPON, 120, 120),
	MID_COUPON_IMAGE(302, true, "Medium Coupon Image", ImageType.COUPON, 168, 168),
	LARGE_COUPON_IMAGE(303, true, "Large Coupon Image", ImageType.COUPON, 216, 216),
	X_LARGE_COUPON_IMAGE(304, true, "X-Large Coupon Image", ImageType.COUPON, 300, 300),
	
	// IAB UAP sizes
	IABUAP_MEDIUM_RECTANGLE(500, true, "IABUAP Medium Rectangle", ImageType.MAIN, 300, 300),	// 300 x 300
	IABUAP_RECTANGLE(501, true, "IABUAP Rectangle", ImageType.MAIN, 168, 168);			// 168 x 168
	
	public static final ImageSizeTypes [] ICON_SIZES = { SMALL_INTRO_ICON, MID_INTRO_ICON, LARGE_INTRO_ICON, X_LARGE_INTRO_ICON, LARGE_MED_INTRO_ICON };
	public static final ImageSizeTypes [] BANNER_SIZES = { SMALL_BANNER, MID_BANNER, LARGE_BANNER, X_LARGE_BANNER };
	/**
	 * REGULAR is listed after XXX_LARGE here, so iteration order differs from declaration order.
	 */
	public static final ImageSizeTypes [] HYPER_BANNER_SIZES = { SMALL_HYPER_DYN_LOCAL_BANNER, MID_HYPER_DYN_LOCAL_BANNER, LARGE_HYPER_DYN_LOCAL_BANNER, X_LARGE_HYPER_DYN_LOCAL_BANNER, XX_LARGE_HYPER_DYN_LOCAL_BANNER, XXX_LARGE_HYPER_DYN_LOCAL_BANNER, REGULAR_HYPER_DYN_LOCAL_BANNER, STANDARD_HYPER_DYN_LOCAL_BANNER, IAB_HYPER_DYN_LOCAL_BANNER };
	/**
	 * Refers to the same array object as HYPER_BANNER_SIZES, so a change made through either name
	 * is seen through both.
	 */
	public static final ImageSizeTypes [] PROXIMITY_BANNER_SIZES = HYPER_BANNER_SIZES;
	/**
	 * Combines plain and proximity banners in declaration order; getAllImageSizeTypesByImageType
	 * never returns this array.
	 */
	public static final ImageSizeTypes [] ALL_BANNER_SIZES = { SMALL_BANNER, MID_BANNER, LARGE_BANNER, X_LARGE_BANNER, REGULAR_HYPER_DYN_LOCAL_BANNER, SMALL_HYPER_DYN_LOCAL_BANNER, MID_HYPER_DYN_LOCAL_BANNER, LARGE_HYPER_DYN_LOCAL_BANNER, X_LARGE_HYPER_DYN_LOCAL_BANNER, XX_LARGE_HYPER_DYN_LOCAL_BANNER, XXX_LARGE_HYPER_DYN_LOCAL_BANNER, STANDARD_HYPER_DYN_LOCAL_BANNER, IAB_HYPER_DYN_LOCAL_BANNER };
	public static final ImageSizeTypes [] MAIN_SIZES = { SMALL_MAIN_IMAGE, MID_MAIN_IMAGE, LARGE_MAIN_IMAGE, X_LARGE_MAIN_IMAGE, IABUAP_MEDIUM_RECTANGLE, IABUAP_RECTANGLE };
	public static final ImageSizeTypes [] COUPON_SIZES = { SMALL_COUPON_IMAGE, MID_COUPON_IMAGE, LARGE_COUPON_IMAGE, X_LARGE_COUPON_IMAGE };

	/**
	 * Receives the warnings from parseImageSizeTypes and the debug messages from the set form of
	 * mapBannerToProximity.
	 */
	private static final Logger log = Logger.getLogger(ImageSizeTypes.class);
	
	  private int numericValue;
	  private boolean supported;
	  private String displayName;
	  private ImageType imageType;
	  private int width;
	  private int height;
	  
	  /**
	   * The category argument is stored in the imageType field that the filters and mappings
	   * compare against.
	   */
	  ImageSizeTypes(int numericValue, boolean supported, String displayName, ImageType imageCategory, int width, int height) {
	    this.numericValue = numericValue;
	    this.supported = supported;
	    this.displayName = displayName;
	    this.imageType = imageCategory;
	    this.width = width;
	    this.height = height;
	  }
	  
	  public int intValue() {
	    return numericValue;
	  }
	  
	  public boolean isSupported() {
		    return supported;
		  }
	  
	  /**
	   * The display name is what appears in the log and exception messages built below.
	   */
	  public String toString() {
		    return displayName;
		  }
	  
	  public ImageType imageType() {
		  return imageType;
	  }
	  
	  public int width() {
		  return width;
	  }
	  
	  public int height() {
		  return height;
	  }
	  
	  /**
	   * Converting to double first avoids integer division: SMALL_BANNER gives 120 / 20 = 6.0, and
	   * every icon gives 1.0.
	   */
	  public double getAspectRatio() {
		  double w = width;
		  double h = height;
		  return w / h;
	  }
	  
	  /**
	   * Each case must repeat a constant's declared id; an unlisted value such as 106 falls
	   * through to the generic Exception.
	   */
	  public static ImageSizeTypes getImageSizeTypeById(int typeValue) throws Exception {
		  
	    switch(typeValue) {
	      case 1: return SMALL_INTRO_ICON;
	      case 2: return MID_INTRO_ICON;
	      case 3: return LARGE_INTRO_ICON;
	      case 4: return X_LARGE_INTRO_ICON;
	      case 5: return LARGE_MED_INTRO_ICON;
	      case 101: return SMALL_BANNER;
	      case 102: return MID_BANNER;
	      case 103: return LARGE_BANNER;
	      case 104: return X_LARGE_BANNER;
	      case 105: return REGULAR_HYPER_DYN_LOCAL_BANNER;
	      case 111: return SMALL_HYPER_DYN_LOCAL_BANNER;
	      case 112: return MID_HYPER_DYN_LOCAL_BANNER;
	      case 113: return LARGE_HYPER_DYN_LOCAL_BANNER;
	      case 114: return X_LARGE_HYPER_DYN_LOCAL_BANNER;
	      case 115: return XX_LARGE_HYPER_DYN_LOCAL_BANNER;
	      case 116: return XXX_LARGE_HYPER_DYN_LOCAL_BANNER;
	      case 117: return STANDARD_HYPER_DYN_LOCAL_BANNER;
	      case 118: return IAB_HYPER_DYN_LOCAL_BANNER;
	      case 201: return SMALL_MAIN_IMAGE;
	      case 202: return MID_MAIN_IMAGE;
	      case 203: return LARGE_MAIN_IMAGE;
	      case 204: return X_LARGE_MAIN_IMAGE;
	      case 301: return SMALL_COUPON_IMAGE;
	      case 302: return MID_COUPON_IMAGE;
	      case 303: return LARGE_COUPON_IMAGE;
	      case 304: return X_LARGE_COUPON_IMAGE;
	      case 500: return IABUAP_MEDIUM_RECTANGLE;
	      case 501: return IABUAP_RECTANGLE;
	      default: break;
	    }
	    
	    throw new Exception("Unable to convert numeric value [" + Integer.toString(typeValue) + "] to an associated enumeration.");
	  }	  
	  
	  /**
	   * Integer.parseInt accepts "102" (MID_BANNER) but rejects " 102" or null with
	   * NumberFormatException, which is rethrown as a plain Exception. An unknown id still throws,
	   * from getImageSizeTypeById.
	   */
	  public static ImageSizeTypes getImageSizeTypeByString(String typeValue) throws Exception {
		  
		  ImageSizeTypes result = null;
		  
		  try {
			  int intValue = Integer.parseInt(typeValue);
			  result = getImageSizeTypeById(intValue);
		  }
		  catch (NumberFormatException nfe) {
			  // Was unable to parse the String into an integer so throw an exception naming the unparsed value
			  throw new Exception("Unable to convert value [" + typeValue + "] to an associated enumeration.");
		  }
		  
		  return result;
	  }
	  
	  public static ImageSizeTypes[] getAllImageSizeTypesByImageType(ImageType imageType) {
		  ImageSizeTypes [] imageSizeTypes = null;
		
		  // PROXIMITY_BANNER has no case and is handled by the default. A null imageType throws
		  // NullPointerException at the switch. The shared static arrays are returned, not copies.
		  switch(imageType) {
		  	case BANNER: imageSizeTypes = BANNER_SIZES; break;
		  	case COUPON: imageSizeTypes = COUPON_SIZES; break;
		  	case ICON: imageSizeTypes = ICON_SIZES; break;
		  	case MAIN: imageSizeTypes = MAIN_SIZES; break;
		  	default: imageSizeTypes = PROXIMITY_BANNER_SIZES; break;
		  }
		  
		  return imageSizeTypes;
	  }
	  
	  public static Set<ImageSizeTypes> parseImageSizeTypes(String desiredImages, ImageType imageType) {
		  
		  // Check for NULL and empty string before we split it or invoke more methods on it
		  Set<ImageSizeTypes> imageSizeTypeSet = null;
		  
		  // Null or empty input yields an empty mutable set instead of null.
		  if(desiredImages == null || desiredImages.isEmpty()) {
			  // Simply return an empty set
			  imageSizeTypeSet = new HashSet<ImageSizeTypes>();
		  }
		  else {
			  
			  // Matching ignores case, so "all" also works. For PROXIMITY_BANNER the unsupported
			  // id 111 is dropped, leaving 8 of the 9 sizes.
			  if("ALL".equalsIgnoreCase(desiredImages)) {
				  // Return all of the supported image size types for the requested image type
				  ImageSizeTypes [] all = getAllImageSizeTypesByImageType(imageType);
				  imageSizeTypeSet = new HashSet<ImageSizeTypes>(all.length);
				  for(ImageSizeTypes ist : all) {
					  if(ist.isSupported()) {
						  imageSizeTypeSet.add(ist);
					  }
				  }
			  }
			  else {
			  
				  // Begin parsing the comma delimited desired images string, wrapping everything in a try{} to ensure the
				  // parsing of the other values a non-numeric value may have generated 
				  // Split the comma delimited list into it's tokens
				  String [] resultingImages = desiredImages.split(",");			  
				  
				  // Creating a set of the size types requested, it will be the same size as the the split tokens before
				  // meaning it'll initially be over provisioned at this point
				  imageSizeTypeSet = new HashSet<ImageSizeTypes>(resultingImages.length);
				  
				  // Parse up each numeric size type
				  for(String imageSize : resultingImages) {
					  // Tokens are not trimmed before parsing, so "101, 102" parses 101 but fails
					  // on " 102" and only logs it. The trim affects the log text only. Repeated
					  // ids collapse in the set.
					  try {
						 
						  // Throws an Exception if no enumerated value can be resolved
						  ImageSizeTypes imageSizeType = ImageSizeTypes.getImageSizeTypeById(Integer.parseInt(imageSize));
						  
						  // Silently skip plain banners requested as proximity banners and vice versa
						  if(imageSizeType.imageType == ImageType.BANNER && imageType == ImageType.PROXIMITY_BANNER) {
							  // The skip is silent, so asking for "101" as PROXIMITY_BANNER
							  // returns an empty set with no warning, unlike other category
							  // mismatches.
							  continue;
						  }
						  else if(imageSizeType.imageType == ImageType.PROXIMITY_BANNER && imageType == ImageType.BANNER) {
							  // The reverse case: proximity ids requested as BANNER are also
							  // dropped without a log line.
							  continue;
						  }
						  
						  // Next check if this is an image size that is currently supported (this enumeration includes sizes
						  // that are not supported).  Also we need to ensure
						  // this image size type is the same as what was requested above
						  if(imageSizeType.supported && imageSizeType.imageType.equals(imageType)) {
							  // Both the supported flag and an exact category match are required.
							  // For example, "201,301" requested as MAIN keeps only
							  // SMALL_MAIN_IMAGE.
							  imageSizeTypeSet.add(imageSizeType);
						  }
						  else {
							  // Reached for unsupported sizes and for category mismatches such as
							  // an icon id in a COUPON request.
							  log.warn("Image size type " + imageSizeType.toString() + " associated with numeric value [" +
								  imageSize.trim() + "] is not supported or invalid for image type " + imageType.toString() + ".  Will continue parsing remaining values.");
						  }
					  }
					  catch (NumberFormatException nfe) {
						  log.warn("Unable to parse the non numeric value [" + imageSize.trim() + "] from the desired images string [" +
							  desiredImages + "].  Will continue parsing remaining values.");
					  }
					  catch (Exception ex) {
						  // Catches the lookup failure for unknown ids such as 999, whose message
						  // already names the value.
						  log.warn(ex.getMessage() + "  Will continue parsing remaining values.");
					  }
				  }
			  }
		  }
		  
		  // The result is never null, even when every token was rejected.
		  return imageSizeTypeSet;		  
	  }
	  
	  /**
	   * A null argument throws NullPointerException when its category is read. For example,
	   * XX_LARGE maps to X_LARGE_INTRO_ICON (64 x 64).
	   */
	  public static ImageSizeTypes getIconSizeForProximityBanner(ImageSizeTypes proximityBannerSize) throws Exception {
		  
		  ImageSizeTypes iconSize = null;
		  
		  // All nine proximity constants have a case, so only non-proximity arguments leave
		  // iconSize null and reach the exception.
		  if(proximityBannerSize.imageType.equals(ImageType.PROXIMITY_BANNER)) {
			  switch(proximityBannerSize) {
			  case SMALL_HYPER_DYN_LOCAL_BANNER: iconSize = ImageSizeTypes.SMALL_INTRO_ICON; break;
			  case MID_HYPER_DYN_LOCAL_BANNER: iconSize = ImageSizeTypes.MID_INTRO_ICON; break;
			  case LARGE_HYPER_DYN_LOCAL_BANNER: iconSize = ImageSizeTypes.LARGE_INTRO_ICON; break;
			  case X_LARGE_HYPER_DYN_LOCAL_BANNER: iconSize = ImageSizeTypes.LARGE_INTRO_ICON; break;
			  case XX_LARGE_HYPER_DYN_LOCAL_BANNER: iconSize = ImageSizeTypes.X_LARGE_INTRO_ICON; break;
			  case XXX_LARGE_HYPER_DYN_LOCAL_BANNER: iconSize = ImageSizeTypes.X_LARGE_INTRO_ICON; break;
			  case REGULAR_HYPER_DYN_LOCAL_BANNER: iconSize = ImageSizeTypes.LARGE_INTRO_ICON; break;
			  case STANDARD_HYPER_DYN_LOCAL_BANNER: iconSize = ImageSizeTypes.LARGE_MED_INTRO_ICON; break;
			  case IAB_HYPER_DYN_LOCAL_BANNER: iconSize = ImageSizeTypes.LARGE_MED_INTRO_ICON; break;			  
			  }
		  }
		  
		  if(iconSize == null) {
			  throw new Exception("Only proximity banner sizes are supported for mapping to an icon size.");
		  }
		  
		  return iconSize;
	  }
	  
	  public static ImageSizeTypes mapBannerToProximity(ImageSizeTypes imageSize) throws Exception {
		  
		  ImageSizeTypes mappedSizeType = null;
		  
		  // Proximity sizes are returned unchanged without checking the supported flag, so
		  // SMALL_HYPER_DYN_LOCAL_BANNER passes through here.
		  if(imageSize.imageType.equals(ImageType.PROXIMITY_BANNER)) {
			  return imageSize;
		  }
		  else {
			  switch(imageSize) {
			  case SMALL_BANNER: mappedSizeType = ImageSizeTypes.SMALL_HYPER_DYN_LOCAL_BANNER; break;
			  case MID_BANNER: mappedSizeType = ImageSizeTypes.MID_HYPER_DYN_LOCAL_BANNER; break;
			  case LARGE_BANNER: mappedSizeType = ImageSizeTypes.LARGE_HYPER_DYN_LOCAL_BANNER; break;
			  case X_LARGE_BANNER: mappedSizeType = ImageSizeTypes.X_LARGE_HYPER_DYN_LOCAL_BANNER; break;
			  }
		  }
		  
		  // Icon, main and coupon sizes have no case and end here.
		  if(mappedSizeType == null) {
			  throw new Exception(imageSize.toString() + " has no mapping to proximity banner at this time.");
		  }
		  // SMALL_BANNER maps to the unsupported id 111, so it throws here rather than returning
		  // that constant.
		  if(!mappedSizeType.isSupported()) {
			  throw new Exception(imageSize.toString() + " is not supported for mapping to proximity banner at this time.");
		  }
		  
		  return mappedSizeType;
	  }
	  
	  /**
	   * Sizes that fail to map are dropped and only logged at debug level. For example,
	   * {SMALL_BANNER, MID_BANNER, SMALL_MAIN_IMAGE} becomes {MID_HYPER_DYN_LOCAL_BANNER}.
	   */
	  public static Set<ImageSizeTypes> mapBannerToProximity(Set<ImageSizeTypes> banners) {
		  Set<ImageSizeTypes> outSizes = new HashSet<ImageSizeTypes>();
		  ImageSizeTypes ist = null;
		  for (ImageSizeTypes size : banners) {
			  try {
				ist = mapBannerToProximity(size);
				outSizes.add(ist);
			  } catch (Exception ex) {
				if(log.isDebugEnabled())
					log.debug("Exception ignored for list: " + ex.getMessage());
			  }
		  }
		  return outSizes;
	  }
}
