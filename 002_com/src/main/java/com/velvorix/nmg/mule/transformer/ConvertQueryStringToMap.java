package com.velvorix.nmg.mule.transformer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Test helper: fills a parameter map from a query string such as "?a=endusercheckin&ver=2.1", the
 * way the HTTP endpoint hands request parameters to the gateway flow.
 */
public class ConvertQueryStringToMap {

	public void convertQueryStringToMap(String queryString, Map<String, Object> paramMap) throws UnsupportedEncodingException {
		// A leading "?" is optional, so "?a=1" and "a=1" fill the map the same way.
		String query = queryString.startsWith("?") ? queryString.substring(1) : queryString;
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			// A pair without '=' gets an empty value, and a repeated name keeps its last value:
			// "?a&b=1&b=2" gives a="" and b="2".
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			paramMap.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}
}
