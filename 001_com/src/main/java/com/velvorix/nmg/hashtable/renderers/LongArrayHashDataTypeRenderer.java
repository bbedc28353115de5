/*
 * Renders a long array as a four-byte element count followed by eight bytes per value; text input
 * is split on commas and parsed with Long.parseLong first.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.exception.HashTableStreamException;

import java.io.IOException;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class LongArrayHashDataTypeRenderer extends BaseHashDataTypeRenderer {

	private long[] valueArray;

	public LongArrayHashDataTypeRenderer(String fieldName, String valueArray) throws Exception {
		this(fieldName, parseLongArray(valueArray));
	}
	
	public static long[] parseLongArray(String valueArray) {
		// No trimming is done, so spaces around the numbers cause NumberFormatException.
		String[] values = valueArray.split("\\,");
		
		long[] longValues = new long[values.length];
		
		for (int i = 0; i < values.length; i++) {
			longValues[i] = Long.parseLong(values[i]);
		}
		
		return longValues;
	}
	
	public LongArrayHashDataTypeRenderer(String fieldName, long[] valueArray) throws Exception {
		// Two elements declare 4 + 2 × 8 = 20 value bytes.
		super(HashDataType.HASH_LONGARRAY, fieldName, SIZEOF_VALUE_LENGTH_FIELD + valueArray.length
				* LongHashDataTypeRenderer.LONG_FIELD_SIZE);
		this.valueArray = valueArray;
	
	}

	@Override
	protected void writeData(ByteArrayOutputStream os) throws HashTableStreamException {

		try {
			// The count prefix stays four bytes even though each value takes eight.
			EndianUtils.writeSwappedInteger(os, valueArray.length);

			for (long data : valueArray) {
				EndianUtils.writeSwappedLong(os, data);
			}
		} catch (IOException ioex) {
			throw new HashTableStreamException(getHashDataType(), getFieldName(), ioex);
		}
	}

}
