/*
 * JPA entity for one geo check-in trace row, keyed by the geo check-in id and holding a geo
 * transaction id and a creatives string. Hashing uses only the id, but equality compares all three
 * fields. So equal objects always hash alike, while two objects with the same id and different
 * creatives are unequal yet share a hash code.
 */
package com.velvorix.nmg.logging.db;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class CheckinAdGeoTrace {
	@Id
	@Column(name = "GeoCheckinID")
	private Long geoCheckinId = null;

	/**
	 * The column is declared 64 characters wide, unlike the 36 used for the plain check-in
	 * transaction id.
	 */
	@Column(name = "GeoTransactionID", length = 64)
	private String geoTransactionId;

	@Column(name = "Creatives")
	private String creatives;

	public Long getGeoCheckinId() {
		return geoCheckinId;
	}

	public void setGeoCheckinId(Long geoCheckinId) {
		this.geoCheckinId = geoCheckinId;
	}

	public String getGeoTransactionId() {
		return geoTransactionId;
	}

	public void setGeoTransactionId(String geoTransactionId) {
		this.geoTransactionId = geoTransactionId;
	}

	public String getCreatives() {
		return creatives;
	}

	public void setCreatives(String creatives) {
		this.creatives = creatives;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Worked example: id 5 gives 31 * 1 + 5 = 36, and a null id gives 31.
		result = prime * result
				+ ((geoCheckinId == null) ? 0 : geoCheckinId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes exactly, rather than using instanceof, means an instance of a subclass
		// never equals an instance of this class.
		if (getClass() != obj.getClass())
			return false;
		CheckinAdGeoTrace other = (CheckinAdGeoTrace) obj;
		if (geoCheckinId == null) {
			if (other.geoCheckinId != null)
				return false;
		} else if (!geoCheckinId.equals(other.geoCheckinId))
			return false;
		if (geoTransactionId == null) {
			if (other.geoTransactionId != null)
				return false;
		} else if (!geoTransactionId.equals(other.geoTransactionId))
			return false;
		if (creatives == null) {
			if (other.creatives != null)
				return false;
		} else if (!creatives.equals(other.creatives))
			return false;
		return true;
	}

}
