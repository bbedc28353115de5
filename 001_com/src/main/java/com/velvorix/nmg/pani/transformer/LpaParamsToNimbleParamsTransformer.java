/*
 * Maps the request's parameter map onto Nimble deal query parameters: a fixed set of partner and
 * filter values, the API key, the raw latitude and longitude strings, an optional radius and an
 * offer count. The key lives in a static field, so all instances share the last value set.
 */
package com.velvorix.nmg.pani.transformer;

import com.velvorix.nmg.pani.util.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageTransformer;

public class LpaParamsToNimbleParamsTransformer extends
		AbstractMessageTransformer {

	private static final Logger logger = Logger
			.getLogger(LpaParamsToNimbleParamsTransformer.class);
	private static String NimbleApiKey;

	public Object transformMessage(MuleMessage message, String outputEncoding)
			throws TransformerException, TransformerException {

		Map<String, String> lpaParamMap = (Map<String, String>) message
				.getPayload(Map.class);
		logger
				.debug("In LpaParamsToNimbleParamsTransformer.transformMessage().  The LPA param map is "
						+ lpaParamMap.toString());

		Map<String, String> nimbleParams = new HashMap<String, String>();

		// These six values are the same on every request, whatever the input.
		nimbleParams.put("partnerid", "139");
		nimbleParams.put("oldestdate", "");
		nimbleParams.put("state", "activated");
		nimbleParams.put("dealtype", "2");
		nimbleParams.put("format", "xml");
		nimbleParams.put("strip", "false");

		// The radius is sent only when searchdistance is present, after the mile value is passed
		// through Utilities.convertMileToKm; otherwise no radius key is added.
		if (lpaParamMap.get("searchdistance") != null) {
			nimbleParams
					.put(
							"radius",
							Utilities
									.convertMileToKm(lpaParamMap
											.get("searchdistance")
											+ ""));
		}

		nimbleParams.put("partnerKey", getNimbleApiKey());

		nimbleParams.put("la", lpaParamMap.get("latitude"));
		nimbleParams.put("lo", lpaParamMap.get("longitude"));
		// numoffers defaults to 1 when requestNumber is absent.
		nimbleParams
				.put(
						"numoffers",
						lpaParamMap.get("requestNumber") != null ? lpaParamMap
								.get("requestNumber") : "1");

		return nimbleParams;
	}

	public void setNimbleApiKey(String nimbleApiKey) {
		this.NimbleApiKey = nimbleApiKey;
	}

	public String getNimbleApiKey() {
		return NimbleApiKey;
	}

}
