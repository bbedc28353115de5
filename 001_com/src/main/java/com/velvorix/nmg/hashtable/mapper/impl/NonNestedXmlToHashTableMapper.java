/*
 * Base for leaf mappers that turn one element's text into a single data type. The subclass builds
 * that value from the indexed field name and the content, then the value is stored and handed to
 * the parent. The parser argument is never used, so nothing beneath a leaf element is visited.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.velvorix.nmg.hashtable.IHashDataType;
import com.velvorix.nmg.hashtable.IHashStreamInjector;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.IXmlEntryParser;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;

public abstract class NonNestedXmlToHashTableMapper extends BasicXmlToHashTableMapper {
	protected NonNestedXmlToHashTableMapper(IIndexName fieldName, IMessageVersions.MessageVersionsType version, 
			XmlToHashMapperType mapperType,
			IXmlToHashMapper parent) {

		super(fieldName, version, mapperType, parent);
	}
	
	protected abstract IHashDataType createHashDataTypeInstance(String xmlFieldName, String xmlContent) throws Exception;
		
	@Override
	public void mapFromXmlToHash(IXmlEntryParser parser, String content) throws Exception {
		// Subclasses never receive null; a missing value renders as an empty string.
		if (content == null) {
			content = "";
		}
		
		// The value is built from getIndexedName, so it reflects any earlier setFieldName call.
		setHashDataType(createHashDataTypeInstance(getFieldName().getIndexedName(), content));
		
		if (hasParent()) {
			getParent().add(getHashDataType());
		}
	}
	
	@Override
	public void add(IHashStreamInjector streamInjector) {
		// Non-nested mappers have no children.
	}
}
