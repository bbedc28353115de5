/*
 * Leaf mapper for long fields. The non-nested base calls createHashDataTypeInstance with the
 * indexed field name and the element text, and this class wraps them in a
 * LongHashDataTypeRenderer.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.velvorix.nmg.hashtable.IHashDataType;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.renderers.LongHashDataTypeRenderer;

public class LongXmlToHashMapper extends NonNestedXmlToHashTableMapper {
	@Inject
	public LongXmlToHashMapper(@Assisted IIndexName fieldName, 
			@Assisted IMessageVersions.MessageVersionsType version, 
			@Assisted IXmlToHashMapper parent) {
		super(fieldName, version, XmlToHashMapperType.MAPPED_LONG, parent);
	}

	@Override
	protected IHashDataType createHashDataTypeInstance(String xmlFieldName,
			String xmlContent) throws Exception {
		// The text goes in as a string; the base has already replaced null with an empty string,
		// and turning the text into a number is left to the renderer.
		return new LongHashDataTypeRenderer(xmlFieldName, xmlContent);
	}
}
