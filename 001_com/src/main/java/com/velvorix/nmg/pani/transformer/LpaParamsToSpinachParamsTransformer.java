/*
 * Maps the request's parameter map onto Spinach deal query parameters: fixed partner and filter
 * values, the API key, the raw coordinates, an optional radius and a deal count. The key is kept
 * in a static field, so every instance shares the last value set.
 */
package com.velvorix.nmg.pani.transformer;

import com.velvorix.nmg.pani.util.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageTransformer;

public class LpaParamsToSpinachParamsTransformer extends
		AbstractMessageTransformer {

	private static final Logger logger = Logger
			.getLogger(LpaParamsToSpinachParamsTransformer.class);
	private static String SpinachApiKey;

	public Object transformMessage(MuleMessage message, String outputEncoding)
			throws TransformerException, TransformerException {
		Map<String, String> lpaParamMap = (Map<String, String>) message
				.getPayload(Map.class);
		logger
				.debug("In LpaParamsToDealMapParamsTransformer.transformMessage().  The LPA param map is "
						+ lpaParamMap.toString());

		Map<String, String> mobileSpinachParams = new HashMap<String, String>();
		// These fixed values are sent on every request; apart from partnerid they match those of
		// the Nimble transformer.
		mobileSpinachParams.put("partnerid", "39");
		mobileSpinachParams.put("oldestdate", "");
		mobileSpinachParams.put("state", "activated");
		mobileSpinachParams.put("dealtype", "2");
		mobileSpinachParams.put("format", "xml");
		mobileSpinachParams.put("strip", "false");

		// radius comes from searchdistance converted by Utilities.convertMileToKm, and is left out
		// when no distance is given.
		if (lpaParamMap.get("searchdistance") != null) {
			mobileSpinachParams
					.put(
							"radius",
							Utilities
									.convertMileToKm(lpaParamMap
											.get("searchdistance") + ""));
		}
		mobileSpinachParams.put("api_key", getSpinachApiKey());
		// Coordinates are copied as raw strings with no parsing, so a missing one is stored as
		// null.
		mobileSpinachParams.put("lat", lpaParamMap.get("latitude"));
		mobileSpinachParams.put("lng", lpaParamMap.get("longitude"));
		mobileSpinachParams
				.put(
						"max_deals",
						lpaParamMap.get("requestNumber") != null ? lpaParamMap
								.get("requestNumber") : "1");

		return mobileSpinachParams;
	}

	public void setSpinachApiKey(String spinachApiKey) {
		this.SpinachApiKey = spinachApiKey;
	}

	public String getSpinachApiKey() {
		return SpinachApiKey;
	}

}
