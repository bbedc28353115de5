/*
 * Leaf mapper for text fields. The non-nested base calls createHashDataTypeInstance with the
 * indexed field name and the element text, and this class wraps them in a
 * StringHashDataTypeRenderer.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.velvorix.nmg.hashtable.IHashDataType;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.renderers.StringHashDataTypeRenderer;

public class StringXmlToHashMapper extends NonNestedXmlToHashTableMapper {
	@Inject
	public StringXmlToHashMapper(@Assisted IIndexName fieldName, 
			@Assisted IMessageVersions.MessageVersionsType version, 
			@Assisted IXmlToHashMapper parent) {
		super(fieldName, version, XmlToHashMapperType.MAPPED_STRING, parent);
	}

	@Override
	protected IHashDataType createHashDataTypeInstance(String xmlFieldName,
			String xmlContent) throws Exception {
		// Receives an empty string, never null, for an element with no content, because the base
		// replaces null before calling here.
		return new StringHashDataTypeRenderer(xmlFieldName, xmlContent);
	}
}
