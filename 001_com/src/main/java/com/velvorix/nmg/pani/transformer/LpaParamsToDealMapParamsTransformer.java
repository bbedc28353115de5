/*
 * Turns the request's parameter map into DealMap query parameters: a combined location string, an
 * optional distance, the API key, an optional source query built from the adNetwork value, and a
 * page size. The key is held in a static field, so all instances share it.
 */
package com.velvorix.nmg.pani.transformer;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageTransformer;

public class LpaParamsToDealMapParamsTransformer extends
		AbstractMessageTransformer {

	private static String DealMapIdx;
	private static String distanceValue;

	private static final Logger logger = Logger
			.getLogger(LpaParamsToDealMapParamsTransformer.class);

	/*
	 * Builds the DealMap source query from the dash-separated adNetwork
	 * parameter: the second token is the affiliate network, the third the
	 * source id. Returns null if the value cannot be parsed.
	 */
	private String reduceDealMapAdNetwork(Map<String, String> lpaMap) {
		String returnValue = null;
		try {
			String adNetworkRaw = null;
			String affiliateName = null;
			String sourceID = null;
			adNetworkRaw = lpaMap.get("adNetwork");
			// Tokenize the string and get the value
			String[] words = adNetworkRaw.split("-");
			affiliateName = words[1];
			sourceID = words[2];
			sourceID = URLEncoder.encode(sourceID, "UTF-8");

			returnValue = "source:\"" + sourceID + "\"";
		} catch (Exception e) {
			// unparseable value, return null
		}
		return returnValue;
	}

	public Object transformMessage(MuleMessage message, String outputEncoding)
			throws TransformerException, TransformerException {
		Map<String, String> lpaParamMap;
		Map<String, String> dealMapParams = new HashMap<String, String>();
		try {

			lpaParamMap = (Map<String, String>) message.getPayload(Map.class);
			logger
					.debug("In LpaParamsToDealMapParamsTransformer.transformMessage().  The LPA param map is "
							+ lpaParamMap.toString());

			// DealMap Ad Network
			String adNetwork = null;
			adNetwork = reduceDealMapAdNetwork(lpaParamMap);

			float latitude = Float.valueOf(lpaParamMap.get("latitude"))
					.floatValue();
			float longitude = Float.valueOf(lpaParamMap.get("longitude"))
					.floatValue();

			// Float.toString already writes the minus for a negative longitude, so only a plus is
			// added: 40.7 and -74.0 give "40.7-74.0", while 40.7 and 12.5 give "40.7+12.5".
			String longSignal = (longitude < 0) ? "" : "+";
			dealMapParams.put("l", Float.toString(latitude) + longSignal
					+ Float.toString(longitude));

			// The distance is passed on as given, with no default and no range check.
			if (lpaParamMap.get("searchdistance") != null) {
				dealMapParams
						.put("d", lpaParamMap.get("searchdistance") + "");
			}

			dealMapParams.put("key", getDealMapIdx());

			if (adNetwork != null) {
				dealMapParams.put("q", adNetwork);
			}

			// ps defaults to 1 when requestNumber is absent.
			dealMapParams.put("ps", lpaParamMap.get("requestNumber") != null ? lpaParamMap
					.get("requestNumber") : "1");
		} catch (ClassCastException cce) {
			/*
			 * Do nothing for now
			 */
		}
		// After a ClassCastException this returns the parameters added before it, possibly an
		// empty map; other exceptions, such as unparsable coordinates, are not caught.
		return dealMapParams;
	}

	public void setDealMapIdx(String idx) {
		this.DealMapIdx = idx;
	}

	public String getDealMapIdx() {
		return this.DealMapIdx;
	}

	public void setDistanceValue(String distanceValue) {
		this.distanceValue = distanceValue;
	}

	public String getDistanceValue() {
		return distanceValue;
	}
}
