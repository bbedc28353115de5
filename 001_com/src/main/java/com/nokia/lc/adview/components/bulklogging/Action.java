/*
 * A plain holder of six strings, each with a getter that returns exactly what its setter last
 * stored. No value is checked, trimmed or converted, so any field never set stays null and any
 * text a caller sets comes back unchanged.
 */
package com.nokia.lc.adview.components.bulklogging;

/**
 * One action of an EndUserAction; XmlMapper writes each field as an element of that name.
 */
public class Action {
	private String typ;
	private String cid;
	private String tim;
	private String lat;
	private String lon;
	private String sid;

	public String getTyp() {
		return typ;
	}
	public void setTyp(String typ) {
		this.typ = typ;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getTim() {
		return tim;
	}
	public void setTim(String tim) {
		this.tim = tim;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLon() {
		return lon;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
}
