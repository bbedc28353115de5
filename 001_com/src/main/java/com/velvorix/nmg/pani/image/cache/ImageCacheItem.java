/*
 * Holds one request's image data as a serializable bean. It keeps URL strings for the icon,
 * banner, main and coupon images, a set of requested sizes for each, partner and advertiser
 * details, source and destination coordinates as text, and the arrival text. Fields start as empty
 * strings or empty sets, except mainSizes and imageReturnType, which start null. Every setter
 * ignores a null argument, so a filled field can be replaced but never cleared back to null.
 * Setters keep the caller's set itself rather than a copy.
 */
package com.velvorix.nmg.pani.image.cache;

import com.velvorix.nmg.pani.image.enums.ImageElementFormat;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 *         This bean class is used for caching.
 */
public class ImageCacheItem
		implements
			Serializable {

	/**
	 * Fixed so the serialized form keeps one version id; without it Java derives the id from the
	 * class shape, and instances written before a field change would fail to read back.
	 */
	private static final long serialVersionUID = 1L;

	// Private variables.
	private String iconUrl = "";
	/**
	 * Defaults to an empty set so callers can iterate or call contains without a null check; the
	 * banner, proximity banner and coupon sets follow the same rule.
	 */
	private Set<ImageSizeTypes> iconSizes = new HashSet<>();
	private String bannerUrl = "";
	private Set<ImageSizeTypes> bannerSizes = new HashSet<>();
	private Set<ImageSizeTypes> proxBannerSizes = new HashSet<>();
	private String mainUrl = "";
	/**
	 * Unlike the other size sets this one has no initializer, so getMainSizes returns null until
	 * setMainSizes receives a non-null set.
	 */
	private Set<ImageSizeTypes> mainSizes;
	private String couponUrl = "";
	private Set<ImageSizeTypes> couponSizes = new HashSet<>();
	private String partnerName = "";
	private String partnerCategory = "";
	/**
	 * Stays null until setImageReturnType gets a value, so readers must handle null on items where
	 * it was never set.
	 */
	private ImageElementFormat imageReturnType = null;
	/**
	 * Coordinates are stored as the text given, with no parsing or range check; the empty string
	 * means not set.
	 */
	private String sourceLatitude = "";
	private String sourceLongitude = "";
	private String advertiserSourceName = "";
	private String destLatitude = "";
	private String destLongitude = "";
	private String advertiserName = "";
	/**
	 * Held as a String, so whatever text the caller supplies is stored unchanged.
	 */
	private String isKiloMeter = "";
	private String arrivalText = "";

	// Getters & Setters
	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		if (iconUrl != null) {
			this.iconUrl = iconUrl;
		}

	}

	/**
	 * Returns the live set, not a copy, so adding to it changes what this item holds.
	 */
	public Set<ImageSizeTypes> getIconSizes() {
		return iconSizes;
	}

	/**
	 * Stores the given set by reference, so later changes the caller makes show up here; a null
	 * argument leaves the previous set in place.
	 */
	public void setIconSizes(Set<ImageSizeTypes> iconSizes) {
		if (iconSizes != null) {
			this.iconSizes = iconSizes;
		}
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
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

	public String getMainUrl() {
		return mainUrl;
	}

	public void setMainUrl(String mainUrl) {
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

	public String getCouponUrl() {
		return couponUrl;
	}

	public void setCouponUrl(String couponUrl) {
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

	public String getPartnerCategory() {
		return partnerCategory;
	}

	public void setPartnerCategory(String partnerCategory) {
		if (partnerCategory != null) {
			this.partnerCategory = partnerCategory;
		}
	}

	public String getAdvertiserSourceName() {
		return advertiserSourceName;
	}

	/**
	 * As with the other setters, null keeps the previous name, so only an empty string can blank
	 * it.
	 */
	public void setAdvertiserSourceName(String name) {
		if (name != null) {
			advertiserSourceName = name;
		}
	}

	public String getSourceLatitude() {
		return sourceLatitude;
	}

	public void setSourceLatitude(String sourceLatitude) {
		if (sourceLatitude != null) {
			this.sourceLatitude = sourceLatitude;
		}
	}

	public String getSourceLongitude() {
		return sourceLongitude;
	}

	public void setSourceLongitude(String sourceLongitude) {
		if (sourceLongitude != null) {
			this.sourceLongitude = sourceLongitude;
		}
	}

	public String getDestLatitude() {
		return destLatitude;
	}

	public void setDestLatitude(String destLatitude) {
		if (destLatitude != null) {
			this.destLatitude = destLatitude;
		}
	}

	public String getDestLongitude() {
		return destLongitude;
	}

	public void setDestLongitude(String destLongitude) {
		if (destLongitude != null) {
			this.destLongitude = destLongitude;
		}
	}

	public String getIsKiloMeter() {
		return isKiloMeter;
	}

	public void setIsKiloMeter(String isKiloMeter) {
		if (isKiloMeter != null) {
			this.isKiloMeter = isKiloMeter;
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
}
