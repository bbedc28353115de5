/*
 * Base for mappers whose element holds child elements. It lets the parser walk the entry so
 * children arrive through add, then asks the subclass to turn the indexed field name and the
 * collected list into one data type. It stores that value and passes it, not the mapper itself, to
 * the parent.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.velvorix.nmg.hashtable.IHashDataType;
import com.velvorix.nmg.hashtable.IHashStreamInjector;
import com.velvorix.nmg.hashtable.IHashStreamInjectorList;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.IXmlEntryParser;
import com.velvorix.nmg.hashtable.impl.HashStreamInjectorList;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;

public abstract class NestedXmlToHashTableMapper extends BasicXmlToHashTableMapper {	
	private IHashStreamInjectorList injectorList;
	
	protected NestedXmlToHashTableMapper(IIndexName fieldName, IMessageVersions.MessageVersionsType version, 
			XmlToHashMapperType mapperType,
			IXmlToHashMapper parent) {
		
		super(fieldName, version, mapperType, parent, true);
		this.injectorList = new HashStreamInjectorList();
	}
	
	/**
	 * Subclasses may append further injectors to the list they receive before wrapping it.
	 */
	protected abstract IHashDataType createHashDataTypeInstance(String xmlFieldName, IHashStreamInjectorList injectors) throws Exception;
	
	@Override
	public void mapFromXmlToHash(IXmlEntryParser parser, String content) throws Exception {
		parser.parseEntry(this);
		
		// Runs after parseEntry so the list holds every child; the stored data type is exactly
		// what the parent receives next.
		setHashDataType(createHashDataTypeInstance(getFieldName().getIndexedName(), this.injectorList));
		
		// Without a parent the value is only kept here, for a caller to read through
		// getHashDataType.
		if (hasParent()) {
			getParent().add(getHashDataType());
		}
	}
	
	@Override
	public void add(IHashStreamInjector streamInjector) throws Exception {
		this.injectorList.add(streamInjector);
	}
	
	/**
	 * Returns the internal stream injector list.
	 * To be used with caution, as this is internal to implementation and not exposed publically through the interface
	 * @return the internal IHashStreamInjectorList
	 */
	protected IHashStreamInjectorList getInjectorList() {
		return this.injectorList;
	}
}
