/*
 * Renders a single int as four bytes after the common header; the string constructor parses its
 * text with Integer.parseInt, which throws on non-numeric input.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.exception.HashTableStreamException;

import java.io.IOException;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class IntegerHashDataTypeRenderer extends BaseHashDataTypeRenderer {
	
	/**
	 * Also used by the int-array renderer to size each element.
	 */
	public static final int INTEGER_FIELD_SIZE = 4;
	private int value;

	public IntegerHashDataTypeRenderer(String name, int value) throws Exception {
		super(HashDataType.HASH_INTEGER, name, INTEGER_FIELD_SIZE);

		this.value = value;
	}
	
	public IntegerHashDataTypeRenderer(String name, String value) throws Exception {
		this(name, Integer.parseInt(value));
	}
	
	@Override
	protected void writeData(ByteArrayOutputStream os) throws HashTableStreamException {

		try {
			// Written least significant byte first.
			EndianUtils.writeSwappedInteger(os, value);
		} catch (IOException ioex) {
			throw new HashTableStreamException(getHashDataType(), getFieldName(), ioex);
		}
	}
}
