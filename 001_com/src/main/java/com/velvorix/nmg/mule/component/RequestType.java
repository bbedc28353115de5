/*
 * Maps a request name to a request type by case-insensitive match, falling back to passthrough.
 */
package com.velvorix.nmg.mule.component;

public enum RequestType {

	enduserplaceidcheckin("enduserplaceidcheckin"),
	endusercheckin("endusercheckin"),
	enduseractions("enduseractions"),
  enduserareacheckin("enduserareacheckin"),
  endusergetcampaigndata("endusergetcampaigndata"),
  getmap("getmap"),
  getroute("getroute"),
  enduserregistration("enduserregistration"),
	passthrough("");
	
	private String requestStr;
	private RequestType(String requestStr) {
		this.requestStr = requestStr;
	}
	
	/**
	 * Checks constants in declaration order. For example, "GetMap" returns getmap, while null or
	 * an unknown name returns passthrough, because equalsIgnoreCase is false for both.
	 */
	public static RequestType convertRequest(String requestStr) {
		for(RequestType reqType : RequestType.values()) {
			if(reqType.getRequestStr().equalsIgnoreCase(requestStr)) {
				return reqType;
			}
		}
		return passthrough;
	}

	public String getRequestStr() {
		return requestStr;
	}

	
}
