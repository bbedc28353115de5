/*
 * Maps one XML value to a boolean hash entry by giving its non-nested base class the
 * MAPPED_BOOLEAN type and a factory for BooleanHashDataTypeRenderer; the three constructor
 * arguments come from an assisted-injection factory call.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.velvorix.nmg.hashtable.IHashDataType;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.renderers.BooleanHashDataTypeRenderer;

public class BooleanXmlToHashMapper extends NonNestedXmlToHashTableMapper {

	@Inject
	public BooleanXmlToHashMapper(@Assisted IIndexName fieldName, 
								  @Assisted IMessageVersions.MessageVersionsType version, 
								  @Assisted IXmlToHashMapper parent) {
		super(fieldName, version, XmlToHashMapperType.MAPPED_BOOLEAN, parent);
	}

	@Override
	protected IHashDataType createHashDataTypeInstance(String indexedFieldName, String xmlValue) throws Exception {
		return new BooleanHashDataTypeRenderer(indexedFieldName, xmlValue);
	}
}
