/*
 * Renders a raw byte array as a four-byte length followed by the bytes; the string constructor
 * first Base64-decodes its text into that array.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.exception.HashTableStreamException;

import java.io.IOException;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.mule.util.Base64;

public class ByteArrayHashDataTypeRenderer extends BaseHashDataTypeRenderer {
	
	private byte[] valueArray;

	public ByteArrayHashDataTypeRenderer(String fieldName, String valueArray) throws Exception {
		this(fieldName, Base64.decode(valueArray));
	}
	
	public ByteArrayHashDataTypeRenderer(String fieldName, byte[] valueArray) throws Exception {
		// The size passed up is the four-byte length field plus the payload, so a 10-byte array
		// declares 14 value bytes.
		super(HashDataType.HASH_BYTEARRAY, fieldName, SIZEOF_VALUE_LENGTH_FIELD + valueArray.length);

		this.valueArray = valueArray;
	}

	@Override
	protected void writeData(ByteArrayOutputStream os) throws HashTableStreamException {
		try {
			// writeSwappedInteger writes the length least significant byte first.
			EndianUtils.writeSwappedInteger(os, valueArray.length);
			os.write(valueArray);
		} catch (IOException ioex) {
			throw new HashTableStreamException(getHashDataType(), getFieldName(), ioex);
		}
	}
}
