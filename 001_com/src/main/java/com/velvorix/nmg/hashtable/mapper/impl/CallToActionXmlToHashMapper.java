/*
 * Groups the entries parsed under one call-to-action element into a single injector list and hands
 * that list, not the mapper itself, to its parent. Child mappers call add during
 * parser.parseEntry(this), which fills the list. mapFromXmlToHash then passes the finished list
 * upward, and the rendering, sizing and counting methods all delegate to the same list. Because
 * the list exists from construction, those methods work even before mapping and report whatever
 * has been added so far.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.velvorix.nmg.hashtable.IHashStreamInjector;
import com.velvorix.nmg.hashtable.IHashStreamInjectorList;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.IXmlEntryParser;
import com.velvorix.nmg.hashtable.impl.HashStreamInjectorList;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class CallToActionXmlToHashMapper implements IXmlToHashMapper {
    private IIndexName fieldName;
    private IMessageVersions.MessageVersionsType version;
    private XmlToHashMapperType mapperType;
    private IXmlToHashMapper parent;
    
    private boolean isNested;
    
    private IHashStreamInjectorList injector;
    
    @Inject
    public CallToActionXmlToHashMapper(@Assisted IIndexName fieldName,
				    	               @Assisted IMessageVersions.MessageVersionsType version,
				    		           @Assisted IXmlToHashMapper parent) {
    	this.fieldName = fieldName;
    	this.version = version;
    	this.parent = parent;
    	mapperType = XmlToHashMapperType.MAPPED_CALL_TO_ACTION;
    	
    	// Fixed to nested whatever the constructor arguments are, since this mapper always
    	// collects child entries.
    	isNested = true;
    	
    	// Created eagerly, so add works at any time, and repeated mappings keep adding to the same
    	// list.
    	injector = new HashStreamInjectorList();
    }
    
	@Override
	public void injectStream(ByteArrayOutputStream stream) throws Exception {
		injector.injectStream(stream);
	}

	@Override
	public int getRenderedByteSize() throws Exception {
		return injector.getRenderedByteSize();
	}

	@Override
	public int getElementCount() throws Exception {
		return injector.getElementCount();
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
		return (this.parent != null);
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
	public void mapFromXmlToHash(IXmlEntryParser parser, String enclosedDoc) throws Exception {
		// parseEntry must run first so that the children have added their injectors before the
		// list is passed on.
		parser.parseEntry(this);
		
		if(hasParent()) {
			// The list object itself is passed, so the parent holds the same grouped children, and
			// any later add to this mapper also shows up in the parent's copy.
			this.getParent().add(injector);
		}
	}
    
    @Override
	public void add(IHashStreamInjector streamInjector) throws Exception {
		injector.add(streamInjector);
	}
	
	@Override
	public void setFieldName(IIndexName indexName) throws Exception {
		this.fieldName = indexName;
	}
}
