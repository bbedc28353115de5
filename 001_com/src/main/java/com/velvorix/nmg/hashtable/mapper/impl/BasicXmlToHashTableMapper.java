/*
 * Shared base for mappers that turn one XML entry into a hash data type. It holds the field name,
 * version, mapper type, parent and nesting flag given at construction. It delegates rendering to
 * an IHashDataType that subclasses install through setHashDataType once they have parsed their
 * XML. Until then injectStream, getRenderedByteSize and getElementCount throw, so a mapper must be
 * mapped before it is rendered or sized.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.velvorix.nmg.hashtable.IHashDataType;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;

import org.apache.commons.io.output.ByteArrayOutputStream;

public abstract class BasicXmlToHashTableMapper implements IXmlToHashMapper {
	private IIndexName fieldName;
	private IMessageVersions.MessageVersionsType version;
	private XmlToHashMapperType mapperType;
	private IXmlToHashMapper parent;
	
	/**
	 * Only the five-argument constructor can set this to true; the four-argument one always passes
	 * false.
	 */
	private boolean isNested;
	
	private IHashDataType hashDataType;
		
	protected BasicXmlToHashTableMapper(IIndexName fieldName, IMessageVersions.MessageVersionsType version, XmlToHashMapperType mapperType, IXmlToHashMapper parent) {
		this(fieldName, version, mapperType, parent, false);
	}
	
	protected BasicXmlToHashTableMapper(IIndexName fieldName, IMessageVersions.MessageVersionsType version, XmlToHashMapperType mapperType, IXmlToHashMapper parent, boolean isNested) {
		this.fieldName = fieldName;
		this.version = version;
		this.mapperType = mapperType;
		this.parent = parent;
		this.isNested = isNested;
		
		// Starts null on purpose: the three rendering methods test for null to detect a mapper
		// whose XML has not been parsed yet.
		this.hashDataType = null;
	}
	
	protected IHashDataType getHashDataType() {
		return this.hashDataType;
	}
	
	protected void setHashDataType(IHashDataType hashDataType) {
		this.hashDataType = hashDataType;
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
		// A null parent marks the top of the mapper tree, and mappers test this before pushing
		// their result upward.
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
	public void injectStream(ByteArrayOutputStream stream) throws Exception {
		// Each delegating method guards the same way, turning the unparsed state into a checked
		// Exception with its own message rather than a NullPointerException.
		if(hashDataType == null) {
			throw new Exception("XML has not yet been parsed by the hash data type.  Unable to inject stream.");
		}
		
		this.hashDataType.injectStream(stream);
	}

	@Override
	public int getRenderedByteSize() throws Exception {
		if(hashDataType == null) {
			throw new Exception("XML has not yet been parsed by the hash data type.  Unable to provide a size.");
		}
		
		return this.hashDataType.getRenderedByteSize();
	}
	
	@Override
	public int getElementCount() throws Exception {
		if(hashDataType == null) {
			throw new Exception("XML has not yet been parsed by the hash data type.  Unable to establish proper element count.");
		}
		
		return hashDataType.getElementCount();
	}
	
	@Override
	public void setFieldName(IIndexName indexName) throws Exception {
		this.fieldName = indexName;
	}
}
