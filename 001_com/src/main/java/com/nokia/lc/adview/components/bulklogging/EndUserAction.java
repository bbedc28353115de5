/*
 * Bean pairing the end-user fields for one pub with the actions collected for it;
 * EndUserActionMapper fills it and Jackson's XmlMapper serializes it through these getters.
 */
package com.nokia.lc.adview.components.bulklogging;

import java.util.ArrayList;
import java.util.List;

public class EndUserAction {
	private String affiliatenametag;
	private String deviceserialnum;
	private String securityseed;
	private String securitytoken;
	private List<Action> action;

	public EndUserAction()
	{
		// The list starts empty rather than null so callers can add to getAction() directly;
		// setAction can still replace it.
		action = new ArrayList<Action>();
	}
	public String getAffiliatenametag() {
		return affiliatenametag;
	}
	public void setAffiliatenametag(String affiliatenametag) {
		this.affiliatenametag = affiliatenametag;
	}
	public String getDeviceserialnum() {
		return deviceserialnum;
	}
	public void setDeviceserialnum(String deviceserialnum) {
		this.deviceserialnum = deviceserialnum;
	}
	public String getSecurityseed() {
		return securityseed;
	}
	public void setSecurityseed(String securityseed) {
		this.securityseed = securityseed;
	}
	public String getSecuritytoken() {
		return securitytoken;
	}
	public void setSecuritytoken(String securitytoken) {
		this.securitytoken = securitytoken;
	}
	public List<Action> getAction() {
		return action;
	}
	public void setAction(List<Action> action) {
		this.action = action;
	}

}
