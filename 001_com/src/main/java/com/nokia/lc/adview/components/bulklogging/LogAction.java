/*
 * Holds fourteen string fields, each with a getter and setter that store and return the value
 * unchanged. This lets binding by property name fill exactly the fields present in one item and
 * leave every other field null. All values stay text, including the coordinates, the time and the
 * campaign and session ids, so any parsing or range check is left to the code that reads them.
 * Because nothing here has a default, a caller can't tell a field that was sent empty from one
 * that was left out.
 */
package com.nokia.lc.adview.components.bulklogging;

/**
 * One item of a bulk JSON log-action request, bound by name by Jackson; an unknown field is refused.
 */
public class LogAction {
	private String pub;
	private String app;
	private String os;
	private String spot;
	private String id;
	private String token;
	private String seed;
	/**
	 * Coordinates are kept as the sender wrote them, whether in decimal degrees or in another
	 * notation, since no field here is numeric.
	 */
	private String lat;
	private String lon;
	private String type;
	private String detail;
	private String cid;
	private String sid;
	private String time;

	public String getPub() {
		return pub;
	}
	public void setPub(String pub) {
		this.pub = pub;
	}
	public String getApp() {
		return app;
	}
	public void setApp(String app) {
		this.app = app;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public String getSpot() {
		return spot;
	}
	public void setSpot(String spot) {
		this.spot = spot;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getSeed() {
		return seed;
	}
	public void setSeed(String seed) {
		this.seed = seed;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
