/*
 * Maps one XML value to a byte-array hash entry by giving its non-nested base class the
 * MAPPED_BYTEARRAY type and a factory for ByteArrayHashDataTypeRenderer; the constructor arguments
 * come from an assisted-injection factory call.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.velvorix.nmg.hashtable.IHashDataType;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.renderers.ByteArrayHashDataTypeRenderer;

public class ByteArrayXmlToHashMapper extends NonNestedXmlToHashTableMapper {

	@Inject
	public ByteArrayXmlToHashMapper(@Assisted IIndexName fieldName, 
				                    @Assisted IMessageVersions.MessageVersionsType version, 
				                    @Assisted IXmlToHashMapper parent) {
		super(fieldName, version, XmlToHashMapperType.MAPPED_BYTEARRAY, parent);
	}

	@Override
	protected IHashDataType createHashDataTypeInstance(String indexedFieldName, String xmlValue) throws Exception {
		return new ByteArrayHashDataTypeRenderer(indexedFieldName, xmlValue);
	}
}
