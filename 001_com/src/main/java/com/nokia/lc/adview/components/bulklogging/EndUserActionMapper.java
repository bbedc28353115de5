/*
 * Collects mapped log actions and turns them into one XML request per distinct pub value.
 * addLogAction stamps the new action type onto each accepted action, renderXML groups them by pub
 * into EndUserAction beans and serializes each with Jackson's XmlMapper, and canBeRenderedToXML
 * tells the caller whether anything is queued.
 */
package com.nokia.lc.adview.components.bulklogging;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class EndUserActionMapper {
	private static final Logger logger = Logger.getLogger(EndUserActionMapper.class);

	private List<LogAction> logActions = new ArrayList<LogAction>();

	public void addLogAction(LogAction la, String newAction) {
		// Actions without a pub are dropped because grouping keys on it; setType changes the
		// caller's own object.
		if (la.getPub() != null) {
			la.setType(newAction);
			logActions.add(la);
		}
	}

	public boolean canBeRenderedToXML() {
		return !logActions.isEmpty();
	}

	public List<String> renderXML() throws Exception {
		Map<String, EndUserAction> endUserActionsByPub = new HashMap<String, EndUserAction>();

		for (LogAction la : logActions) {
			EndUserAction eua = endUserActionsByPub.get(la.getPub());
			if (eua == null) {
				eua = new EndUserAction();
				eua.setAffiliatenametag(la.getPub());
				endUserActionsByPub.put(la.getPub(), eua);
			}
			// The first non-null id, seed and token seen for a pub are kept; later differing
			// values for the same pub are ignored.
			if (la.getId() != null && eua.getDeviceserialnum() == null) {
				eua.setDeviceserialnum(la.getId());
			}
			if ( la.getSeed() != null && eua.getSecurityseed() == null) {
				eua.setSecurityseed(la.getSeed());
			}
			if ( la.getToken() != null && eua.getSecuritytoken() == null) {
				eua.setSecuritytoken(la.getToken());
			}
			Action action = new Action();
			if (la.getCid() != null) {
				action.setCid(la.getCid());
			}
			if (la.getLat() != null ) {
				action.setLat(la.getLat());
			}
			if (la.getLon() != null ) {
				action.setLon(la.getLon());
			}
			if (la.getSid() != null ) {
				action.setSid(la.getSid());
			}
			if (la.getTime() != null ) {
				action.setTim(la.getTime());
			}
			if (la.getType() != null) {
				action.setTyp(la.getType());
			}

			eua.getAction().add(action);
		}

		List<String> xmlRequests = new ArrayList<String>();
	    XmlMapper xmlmapper = new XmlMapper();

	    // HashMap iteration means the requests come out in no fixed order across pubs.
	    for (Map.Entry<String, EndUserAction> entry : endUserActionsByPub.entrySet()) {
	        String xml = xmlmapper.writeValueAsString(entry.getValue());
	        // The replacements rename the root element and collapse the doubled wrapper Jackson
	        // writes around list items, so <action><action>... becomes <action>...
	        xml = xml.replace("EndUserAction", "enduseractions");
	        xml = xml.replace("<action><action>", "<action>");
	        xml = xml.replace("</action></action>", "</action>");
	        xmlRequests.add(xml);
	    }

		return xmlRequests;
	}
}
