/*
 * Wraps a single child injector for a default user action. During parser.parseEntry(this) the
 * child calls add, which stores that injector. mapFromXmlToHash then hands this mapper itself to
 * the parent. Rendering, sizing and element counting all delegate to the stored injector, so they
 * can be used only after add has run. Renaming through setFieldName also renames the stored
 * injector.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.velvorix.nmg.hashtable.IHashStreamInjector;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.IXmlEntryParser;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.renderers.BaseHashDataTypeRenderer;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class DefaultUserActionXmlToHashMapper implements IXmlToHashMapper {
	private IIndexName fieldName;
    private IMessageVersions.MessageVersionsType version;
    private XmlToHashMapperType mapperType;
    private IXmlToHashMapper parent;
    
    private boolean isNested;
    
    private IHashStreamInjector injector;
    
    @Inject
    public DefaultUserActionXmlToHashMapper(@Assisted IIndexName fieldName,
				    	               @Assisted IMessageVersions.MessageVersionsType version,
				    		           @Assisted IXmlToHashMapper parent) {
    	this.fieldName = fieldName;
    	this.version = version;
    	this.parent = parent;
    	mapperType = XmlToHashMapperType.MAPPED_DEFAULT_ACTION;
    	
    	isNested = true;
    	
    	// Stays null until a child calls add.
    	injector = null;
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
		parser.parseEntry(this);
		
		if(hasParent()) {
			// Unlike the call-to-action mapper, this passes itself upward, so a later setFieldName
			// on it still reaches the stored injector's name.
			this.getParent().add(this);
		}
	}
    
    @Override
	public void add(IHashStreamInjector streamInjector) throws Exception {
		// Only the last injector added is kept; each add replaces the previous one.
		injector = streamInjector;
	}
	
	@Override
	public void setFieldName(IIndexName indexName) throws Exception {
		this.fieldName = indexName;
		
		// Before any injector has arrived, only the stored name changes. Otherwise the injector's
		// field name is reset to the new indexed name. The cast throws ClassCastException if the
		// injector is not a BaseHashDataTypeRenderer.
		if(injector != null) {
			BaseHashDataTypeRenderer userAction = (BaseHashDataTypeRenderer) injector;
			userAction.resetFieldName(fieldName.getIndexedName());
		}
	}
}
