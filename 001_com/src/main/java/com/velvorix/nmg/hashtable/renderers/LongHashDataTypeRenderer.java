/*
 * Renders a single long as eight bytes, least significant first, after the common header; the
 * string constructor uses Long.parseLong, which throws NumberFormatException on bad text.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.exception.HashTableStreamException;

import java.io.IOException;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class LongHashDataTypeRenderer extends BaseHashDataTypeRenderer {

	/**
	 * Also sizes each element in the long-array renderer.
	 */
	public static final int LONG_FIELD_SIZE = 8;

	private long value;

	public LongHashDataTypeRenderer(String fieldName, long value) throws Exception {
		super(HashDataType.HASH_LONG, fieldName, LONG_FIELD_SIZE);

		this.value = value;
	}
	
	public LongHashDataTypeRenderer(String name, String value) throws Exception {
		this(name, Long.parseLong(value));
	}

	@Override
	protected void writeData(ByteArrayOutputStream os) throws HashTableStreamException {
		try {
			// Swapped order puts the least significant byte first.
			EndianUtils.writeSwappedLong(os, value);
		} catch (IOException ioex) {
			throw new HashTableStreamException(getHashDataType(), getFieldName(), ioex);
		}
	}
}
