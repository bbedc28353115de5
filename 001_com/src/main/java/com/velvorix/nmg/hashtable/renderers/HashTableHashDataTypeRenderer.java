/*
 * Renders a nested field list as a hash-table value: a length prefix, the element count, then the
 * list's own streamed fields; a null list writes only a zero length.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.IHashStreamInjectorList;
import com.velvorix.nmg.hashtable.exception.HashTableStreamException;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class HashTableHashDataTypeRenderer extends BaseHashDataTypeRenderer {

	private IHashStreamInjectorList value;
	
	public HashTableHashDataTypeRenderer(String fieldName, IHashStreamInjectorList dataList) throws Exception {
		// The size adds a four-byte length prefix and, when a list is present, its rendered size
		// plus a four-byte count, so a 40-byte list gives 48.
		super(HashDataType.HASH_TABLE, fieldName, SIZEOF_VALUE_LENGTH_FIELD + ((dataList == null) ? 0 : (dataList.getRenderedByteSize() + SIZEOF_VALUE_LENGTH_FIELD)));
		
		this.value = dataList;
	}

	@Override
	protected void writeData(ByteArrayOutputStream os) throws HashTableStreamException {
		try {
			if (value == null) {
				EndianUtils.writeSwappedInteger(os, 0);
				return;
			}
			// This length covers the count and the nested bytes, not the prefix itself.
			EndianUtils.writeSwappedInteger(os, value.getRenderedByteSize() + SIZEOF_VALUE_LENGTH_FIELD);
			EndianUtils.writeSwappedInteger(os, value.getElementCount());
			
			value.injectStream(os);
		} catch (Exception ex) {
			throw new HashTableStreamException(getHashDataType(), getFieldName(), ex);
		}
	}
	
	@Override
	public int getElementCount() throws Exception {
		// The nested list's count replaces the base default of 1.
		return (value == null) ? 0 : value.getElementCount();
	}
}
