/*
 * Holds one request's cached image data as a serializable bean. Each image URL is kept as an
 * IImageUrlFormatter object rather than a string, alongside the per-image size sets, partner name,
 * category, return format, an IDistance, and the advertiser and arrival texts. The constructor
 * leaves the formatter, partner name, category, format and distance fields null, gives all five
 * size sets an empty HashSet, and starts the two texts empty. Every setter ignores null, so fields
 * can be replaced but not cleared.
 */
package com.velvorix.nmg.pani.image.cache;

import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageElementFormat;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.urlformatter.IDistance;
import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is used for caching image data.
 *
 * 
 */
public class ImageCacheObject implements Serializable {

	/**
	 * Serializing an instance also writes the formatter, category and distance objects it
	 * references, so those runtime objects must be serializable or writing throws
	 * NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;

	// Private variables.
	private IImageUrlFormatter iconUrl;
	private IImageUrlFormatter bannerUrl;
	private IImageUrlFormatter mainUrl;
	private IImageUrlFormatter couponUrl;
	private Set<ImageSizeTypes> iconSizes;
	private Set<ImageSizeTypes> bannerSizes;
	private Set<ImageSizeTypes> proxBannerSizes;
	private Set<ImageSizeTypes> mainSizes;
	private Set<ImageSizeTypes> couponSizes;
	private String partnerName;
	/**
	 * Written by setPartnerCategory and read by getCategory; no other member touches it.
	 */
	private IImageCategoryService.ImageCategory nmgCategory;
	private ImageElementFormat imageReturnType;
	private IDistance distance;
	private String advertiserName;
	private String arrivalText;

	/**
	 * With these defaults, code reading the size sets never sees null, while the URL getters,
	 * getPartnerName, getCategory, getImageReturnType and getDistance return null until set.
	 */
	public ImageCacheObject() {
		iconUrl = null;
		bannerUrl = null;
		mainUrl = null;
		couponUrl = null;
		iconSizes = new HashSet<>();
		bannerSizes = new HashSet<>();
		proxBannerSizes = new HashSet<>();
		mainSizes = new HashSet<>();
		couponSizes = new HashSet<>();
		partnerName = null;
		nmgCategory = null;
		imageReturnType = null;
		distance = null;
		// Unlike partnerName, these texts start empty, so callers can compare or append to them
		// without a null check.
		advertiserName = "";
		arrivalText = "";
	}

	public IImageUrlFormatter getIconUrl() {
		return iconUrl;
	}

	/**
	 * Keeps the given formatter instance, not a copy; null leaves any earlier formatter in place,
	 * so a URL cannot be removed once set.
	 */
	public void setIconUrl(IImageUrlFormatter iconUrl) {
		if (iconUrl != null) {
			this.iconUrl = iconUrl;
		}
	}

	/**
	 * Returns the live set, so changes made by the caller alter this cache object.
	 */
	public Set<ImageSizeTypes> getIconSizes() {
		return iconSizes;
	}

	public void setIconSizes(Set<ImageSizeTypes> iconSizes) {
		if (iconSizes != null) {
			this.iconSizes = iconSizes;
		}
	}

	public IImageUrlFormatter getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(IImageUrlFormatter bannerUrl) {
		if (bannerUrl != null) {
			this.bannerUrl = bannerUrl;
		}
	}

	public Set<ImageSizeTypes> getBannerSizes() {
		return bannerSizes;
	}

	public void setBannerSizes(Set<ImageSizeTypes> bannerSizes) {
		if (bannerSizes != null) {
			this.bannerSizes = bannerSizes;
		}
	}

	public Set<ImageSizeTypes> getProxBannerSizes() {
		return proxBannerSizes;
	}

	public void setProxBannerSizes(Set<ImageSizeTypes> proxBannerSizes) {
		if (proxBannerSizes != null) {
			this.proxBannerSizes = proxBannerSizes;
		}
	}

	public IImageUrlFormatter getMainUrl() {
		return mainUrl;
	}

	public void setMainUrl(IImageUrlFormatter mainUrl) {
		if (mainUrl != null) {
			this.mainUrl = mainUrl;
		}
	}

	public Set<ImageSizeTypes> getMainSizes() {
		return mainSizes;
	}

	public void setMainSizes(Set<ImageSizeTypes> mainSizes) {
		if (mainSizes != null) {
			this.mainSizes = mainSizes;
		}
	}

	public IImageUrlFormatter getCouponUrl() {
		return couponUrl;
	}

	public void setCouponUrl(IImageUrlFormatter couponUrl) {
		if (couponUrl != null) {
			this.couponUrl = couponUrl;
		}
	}

	public Set<ImageSizeTypes> getCouponSizes() {
		return couponSizes;
	}

	public void setCouponSizes(Set<ImageSizeTypes> couponSizes) {
		if (couponSizes != null) {
			this.couponSizes = couponSizes;
		}
	}

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		if (partnerName != null) {
			this.partnerName = partnerName;
		}
	}

	public IImageCategoryService.ImageCategory getCategory() {
		return nmgCategory;
	}

	public void setPartnerCategory(IImageCategoryService.ImageCategory partnerCategory) {
		if (partnerCategory != null) {
			this.nmgCategory = partnerCategory;
		}
	}

	public String getArrivalText() {
		return arrivalText;
	}

	public void setArrivalText(String arrivalText) {
		if (arrivalText != null) {
			this.arrivalText = arrivalText;
		}
	}

	public String getAdvertiserName() {
		return advertiserName;
	}

	public void setAdvertiserName(String advertiserName) {
		if (advertiserName != null) {
			this.advertiserName = advertiserName;
		}
	}

	public ImageElementFormat getImageReturnType() {
		return imageReturnType;
	}

	public void setImageReturnType(ImageElementFormat imageReturnType) {
		if (imageReturnType != null) {
			this.imageReturnType = imageReturnType;
		}
	}

	public void setDistance(IDistance distance) {

		// Null is ignored here as in the other setters, so getDistance returns null only if no
		// distance was ever stored.
		if (distance != null) {

			this.distance = distance;
		}
	}

	public IDistance getDistance() {

		return distance;
	}
}
