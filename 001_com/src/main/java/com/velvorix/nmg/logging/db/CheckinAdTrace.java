/*
 * JPA entity for one check-in trace row, keyed by the check-in id and holding a transaction id and
 * a creatives string. Its hashing and equality follow the geo variant: the hash comes from the id
 * alone, and equality checks the id, the transaction id and the creatives.
 */
package com.velvorix.nmg.logging.db;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class CheckinAdTrace {

	@Id
	@Column(name = "CheckinID")
	private Long checkinId = null;

	/**
	 * Declared 36 characters wide; a longer value depends on the database's handling at insert.
	 */
	@Column(name = "TransactionID", length = 36)
	private String transactionId;

	@Column(name = "Creatives")
	private String creatives;

	public Long getCheckinId() {
		return checkinId;
	}

	public void setCheckinId(Long checkinId) {
		this.checkinId = checkinId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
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
		// Worked example: id 7 gives 31 + 7 = 38, and a null id gives 31.
		result = prime * result + ((checkinId == null) ? 0 : checkinId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CheckinAdTrace other = (CheckinAdTrace) obj;
		// Each field is compared null-safely, so two nulls count as equal and a null never equals
		// a non-null.
		if (checkinId == null) {
			if (other.checkinId != null)
				return false;
		} else if (!checkinId.equals(other.checkinId))
			return false;
		if (transactionId == null) {
			if (other.transactionId != null)
				return false;
		} else if (!transactionId.equals(other.transactionId))
			return false;
		if (creatives == null) {
			if (other.creatives != null)
				return false;
		} else if (!creatives.equals(other.creatives))
			return false;
		return true;
	}
}
