/*
 * Renders an int array as a four-byte element count and then four bytes per value; the string
 * constructor parses comma-separated text first.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.exception.HashTableStreamException;

import java.io.IOException;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class IntegerArrayHashDataTypeRenderer extends BaseHashDataTypeRenderer {

	private int[] valueArray;

	public IntegerArrayHashDataTypeRenderer(String fieldName, String valueArray) throws Exception {
		this(fieldName, parseIntegerArray(valueArray));
	}
	
	public IntegerArrayHashDataTypeRenderer(String fieldName, int[] valueArray) throws Exception {
		// Three elements declare 4 + 3 × 4 = 16 value bytes.
		super(HashDataType.HASH_INTARRAY, fieldName, SIZEOF_VALUE_LENGTH_FIELD + valueArray.length
				* IntegerHashDataTypeRenderer.INTEGER_FIELD_SIZE);
		this.valueArray = valueArray;
	}
	
	public static int[] parseIntegerArray(String valueArray) {
		// Splits on commas without trimming, so text such as "1, 2" makes Integer.parseInt throw
		// NumberFormatException.
		String[] values = valueArray.split("\\,");
		
		int[] intValues = new int[values.length];
		
		for (int i = 0; i < values.length; i++) {
			intValues[i] = Integer.parseInt(values[i]);
		}
		
		return intValues;
	}

	@Override
	protected void writeData(ByteArrayOutputStream os) throws HashTableStreamException {

		try {
			// This prefix counts elements, not bytes.
			EndianUtils.writeSwappedInteger(os, valueArray.length);

			for (int data : valueArray) {
				EndianUtils.writeSwappedInteger(os, data);
			}
		} catch (IOException ioex) {
			throw new HashTableStreamException(getHashDataType(), getFieldName(), ioex);
		}
	}

}
