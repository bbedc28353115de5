/*
 * Renders a nested field list with the same layout as the hash-table renderer, a length prefix,
 * the element count and the list's fields, but tags it with the byte-array data type.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.IHashStreamInjectorList;
import com.velvorix.nmg.hashtable.exception.HashTableStreamException;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class SerializedByteHashDataTypeRenderer extends BaseHashDataTypeRenderer {

	/**
	 * May be null, in which case only a zero length is written.
	 */
	IHashStreamInjectorList value;

	public SerializedByteHashDataTypeRenderer(String fieldName, IHashStreamInjectorList value)
			throws Exception {
		// A 40-byte list declares 4 + 40 + 4 = 48 value bytes; a null list declares only 4.
		super(HashDataType.HASH_BYTEARRAY, fieldName, SIZEOF_VALUE_LENGTH_FIELD
				+ ((value == null) ? 0 : (value.getRenderedByteSize() + SIZEOF_VALUE_LENGTH_FIELD)));

		this.value = value;
	}

	@Override
	protected void writeData(ByteArrayOutputStream os) throws HashTableStreamException {
		try {
			if (value == null) {
				EndianUtils.writeSwappedInteger(os, 0);
				return;
			}
			EndianUtils.writeSwappedInteger(os, value.getRenderedByteSize()
					+ SIZEOF_VALUE_LENGTH_FIELD);
			EndianUtils.writeSwappedInteger(os, value.getElementCount());

			value.injectStream(os);
		} catch (Exception ex) {
			throw new HashTableStreamException(getHashDataType(), getFieldName(), ex);
		}
	}

	@Override
	public int getElementCount() throws Exception {
		// Returns the nested count, or 0 with no list.
		return (value == null) ? 0 : value.getElementCount();
	}
}
