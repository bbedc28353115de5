/*
 * Plain holder for one partner's settings, filled by PaniService from its properties file.
 */
package com.velvorix.nmg.pani;

public class Partner {

	private String name;
	private String headerName;
	private String address;
	/**
	 * Null unless a request factor was configured.
	 */
	private Double requestFactor;
	/**
	 * Set only when a non-empty mock address is configured, otherwise null.
	 */
	private String mockAddress;
	private boolean adRotation;
		
	public Partner(String partnerName) {
		name = partnerName;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHeaderName() {
		return headerName;
	}
	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}	
	public Double getRequestFactor() {
		return requestFactor;
	}
	public void setRequestFactor(Double requestFactor) {
		this.requestFactor = requestFactor;
	}
	
	public void setMockAddress(String mockAddress) {
		this.mockAddress = mockAddress;
	}
	
	public String getMockAddress() {
		return mockAddress;
	}

	public boolean isAdRotation() {
		return adRotation;
	}

	public void setAdRotation(boolean adRotation) {
		this.adRotation = adRotation;
	}
}
