/*
 * Collects the child stream injectors of one element into its own list while the entry parser
 * walks that element, then hands itself to its parent so the parent can render it later. It writes
 * no header of its own. injectStream, getRenderedByteSize and getElementCount all delegate to the
 * list, so its output is the children's bytes with no prefix. Subclasses only fix the mapper type
 * passed to the protected constructor, and MessageXmlToHashMapper tells them apart by class.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.velvorix.nmg.hashtable.IHashStreamInjector;
import com.velvorix.nmg.hashtable.IHashStreamInjectorList;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.IXmlEntryParser;
import com.velvorix.nmg.hashtable.impl.HashStreamInjectorList;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class HeaderlessNestedXmlToHashMapper implements IXmlToHashMapper {
	private IHashStreamInjectorList injectorList;
	private IIndexName fieldName;
	private IMessageVersions.MessageVersionsType version;
	private XmlToHashMapperType mapperType;
	private IXmlToHashMapper parent;
	private boolean isNested;
	
	protected HeaderlessNestedXmlToHashMapper(IIndexName fieldName, 
			IMessageVersions.MessageVersionsType version, 
			XmlToHashMapperType mapperType, 
			IXmlToHashMapper parent) {
		this.fieldName = fieldName;
		this.version = version;
		this.mapperType = mapperType;
		this.parent = parent;
		// Fixed at true for this whole family, whatever parent is given; isNested reports this
		// value unchanged.
		this.isNested = true;
		this.injectorList = new HashStreamInjectorList();
	}
	
	@Override
	public IIndexName getFieldName() {
		return this.fieldName;
	}
	
	@Override
	public IMessageVersions.MessageVersionsType getVersion() {
		return this.version;
	}
	
	@Override
	public XmlToHashMapperType getMapperType() {
		return this.mapperType;
	}
	
	@Override
	public boolean hasParent() {
		return this.parent != null;
	}
	
	@Override
	public IXmlToHashMapper getParent() {
		return this.parent;
	}
	
	@Override
	public boolean isNested() {
		return this.isNested;
	}
	
	@Override
	public void mapFromXmlToHash(IXmlEntryParser parser, String content) throws Exception {
		// Parsing runs first, so any children the parser adds through add are already in the list
		// when the parent receives this mapper.
		parser.parseEntry(this);
		
		// A root mapper with a null parent is parsed but registered nowhere.
		if (hasParent()) {
			// The mapper itself is passed up, not a rendered value, so the parent can sort it by
			// its concrete subclass.
			getParent().add(this);
		}
	}
	
	@Override
	public void injectStream(ByteArrayOutputStream stream) throws Exception {
		this.injectorList.injectStream(stream);
	}

	@Override
	public int getRenderedByteSize() throws Exception {
		return this.injectorList.getRenderedByteSize();
	}
	
	@Override
	public int getElementCount() throws Exception {
		return this.injectorList.getElementCount();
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

	@Override
	public void setFieldName(IIndexName indexName) throws Exception {
		this.fieldName = indexName;
	}
}
