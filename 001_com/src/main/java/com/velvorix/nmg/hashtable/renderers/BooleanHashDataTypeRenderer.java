/*
 * Renders a boolean field as a one-byte value after the common header, from either a boolean or
 * text parsed by Boolean.parseBoolean.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.exception.HashTableStreamException;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class BooleanHashDataTypeRenderer extends BaseHashDataTypeRenderer {
	private boolean value;
	
	public static final int BOOLEAN_FIELD_SIZE = 1;

	public BooleanHashDataTypeRenderer(String name, String value) throws Exception {
		// Boolean.parseBoolean returns true only for "true" in any case; null or any other text
		// gives false.
		this(name, Boolean.parseBoolean(value));
	}
	
	public BooleanHashDataTypeRenderer(String name, boolean value) throws Exception {
		super(HashDataType.HASH_BOOLEAN, name, BOOLEAN_FIELD_SIZE);

		this.value = value;
	}

	@Override
	protected void writeData(ByteArrayOutputStream os) throws HashTableStreamException {
		// One byte: 1 for true, 0 for false.
		os.write((byte) (value ? 0x01 : 0x00));
	}
}
