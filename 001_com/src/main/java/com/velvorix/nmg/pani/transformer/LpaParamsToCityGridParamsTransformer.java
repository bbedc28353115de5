/*
 * Turns the request's parameter map into the query parameters for a CityGrid search: coordinates,
 * a radius clamped to 1 to 25, publisher id, optional what and placement terms, a result count and
 * a URL-decoded mapping URL. The publisher id, fallback distance and mapping URL come from
 * setters, but they are static fields, so every instance shares the last values set.
 */
package com.velvorix.nmg.pani.transformer;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageTransformer;

public class LpaParamsToCityGridParamsTransformer extends
		AbstractMessageTransformer {

	private static String cityGridIdx;
	private static String cityGridDistanceValue;
	private static String citygridMappingURL;

	private static final Logger logger = Logger
			.getLogger(LpaParamsToCityGridParamsTransformer.class);

	public Object transformMessage(MuleMessage message, String outputEncoding)
			throws TransformerException, TransformerException {
		Map<String, String> lpaParamMap = (Map<String, String>) message
				.getPayload(Map.class);
		logger
				.debug("In LpaParamsToCityGridParamsTransformer.transformMessage().  The LPA param map is "
						+ lpaParamMap.toString());

		Map<String, String> cityGridParams = new HashMap<String, String>();

		// Parsing and then printing normalises the coordinate text, so "34" is sent as "34.0"; a
		// missing or non-numeric value throws out of the transformer.
		float latitude = Float.valueOf(lpaParamMap.get("latitude"))
				.floatValue();
		float longitude = Float.valueOf(lpaParamMap.get("longitude"))
				.floatValue();
		String category = lpaParamMap.get("citygridCategory");
		String placement = lpaParamMap.get("citygridPlacement");
		String keywords = lpaParamMap.get("keywords");

		String decodedMappingUrl = getCitygridMappingURL();

		cityGridParams.put("lat", Float.toString(latitude));
		cityGridParams.put("lon", Float.toString(longitude));
		// if searchdistance parameter is not supplied then use citygrid field
		// in property file.
		float radiusTst = 0.0f;
		if (lpaParamMap.get("searchdistance") != null) {
			radiusTst = Float
					.parseFloat(lpaParamMap.get("searchdistance") + "");
		} else {
			// The configured distance must be set: joining a null with "" gives the text null,
			// which parseFloat rejects.
			radiusTst = Float.parseFloat(getCityGridDistanceValue() + "");
		}

		// added the condition below to enforce that the radius range
		// must be between 1 and 25 (milage).
		radiusTst = Math.max(radiusTst, 1f);
		// Clamping example: 40 becomes 25.0, 0.5 becomes 1.0, and 10 stays 10.0 when written out
		// by Float.toString.
		radiusTst = Math.min(radiusTst, 25f);

		cityGridParams.put("radius", Float.toString(radiusTst));

		cityGridParams.put("publisher", getCityGridIdx());

		if (category != null && !category.isEmpty()) {
			// The literal category CityGrid, in any case, means a free-text search on the
			// keywords. Any other non-empty category is used as the search term itself, and no
			// what is sent when the category is absent or empty.
			if (category.equalsIgnoreCase("CityGrid")) {
				cityGridParams.put("what", keywords);
			} else {
				cityGridParams.put("what", category);
			}
		}

		if (placement != null && !placement.isEmpty()) {
			cityGridParams.put("placement", placement);
		}

		// max defaults to 1 when requestNumber is absent.
		cityGridParams.put("max",
				lpaParamMap.get("requestNumber") != null ? lpaParamMap
						.get("requestNumber") : "1");

		try {
			// Decode the Mapping URL using UTF-8.
			decodedMappingUrl = URLDecoder.decode(decodedMappingUrl, "UTF-8");
		} catch (Exception exp) {
			// If decoding fails, the error is logged and the configured URL is still sent
			// undecoded.
			logger
					.error("Exception while decoding mappingURL. In LpaParamsToCityGridParamsTransformer.transformMessage() "
							+ exp.getMessage());
		}
		cityGridParams.put("mappingUrl", decodedMappingUrl);

		return cityGridParams;
	}

	public void setCityGridIdx(String idx) {
		this.cityGridIdx = idx;
	}

	public String getCityGridIdx() {
		return this.cityGridIdx;
	}

	public void setCityGridDistanceValue(String cityGridDistanceValue) {
		this.cityGridDistanceValue = cityGridDistanceValue;
	}

	public String getCityGridDistanceValue() {
		return cityGridDistanceValue;
	}

	// citygridMappingURL
	public String getCitygridMappingURL() {
		return citygridMappingURL;
	}

	public void setCitygridMappingURL(String citygridMappingURL) {
		this.citygridMappingURL = citygridMappingURL;
	}
}
