/*
 * Renders text as a four-byte byte length followed by its UTF-8 bytes; subclasses reuse this
 * layout through the protected constructor with their own data type.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.exception.HashTableStreamException;

import java.io.IOException;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class StringHashDataTypeRenderer extends BaseHashDataTypeRenderer {

	private byte[] valueAsBytes;

	public StringHashDataTypeRenderer(String fieldName, String value) throws Exception {
		// A null value is rendered as an empty string rather than throwing.
		this(HashDataType.HASH_STRING, fieldName, (value == null) ? "".getBytes(SPECD_ENCODING) : value
				.getBytes(SPECD_ENCODING));
	}

	protected StringHashDataTypeRenderer(HashDataType hashDataType, String fieldName,
			byte[] valueAsBytes) throws Exception {
		// The size uses the encoded byte count, not the character count, so "é" counts as 2 bytes.
		super(hashDataType, fieldName, SIZEOF_VALUE_LENGTH_FIELD + (valueAsBytes.length));

		this.valueAsBytes = valueAsBytes;
	}

	@Override
	protected void writeData(ByteArrayOutputStream os) throws HashTableStreamException {

		try {
			EndianUtils.writeSwappedInteger(os, valueAsBytes.length);

			os.write(valueAsBytes);
		} catch (IOException ioex) {
			throw new HashTableStreamException(getHashDataType(), getFieldName(), ioex);
		}
	}
}
