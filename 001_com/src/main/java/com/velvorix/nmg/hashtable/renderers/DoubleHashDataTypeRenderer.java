/*
 * Renders a double as its Double.toString text in UTF-8, reusing the string layout of a length
 * prefix and bytes but tagged with the double data type.
 */
package com.velvorix.nmg.hashtable.renderers;

public class DoubleHashDataTypeRenderer extends StringHashDataTypeRenderer {
	
	public DoubleHashDataTypeRenderer(String fieldName, String value) throws Exception {
		this(fieldName, Double.parseDouble(value));
	}

	public DoubleHashDataTypeRenderer(String fieldName, double value) throws Exception {
		super(HashDataType.HASH_DOUBLE, fieldName, Double.toString(value).getBytes(SPECD_ENCODING));
	}

}
