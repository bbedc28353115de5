/*
 * Mapper that takes part in the tree but produces nothing: it neither parses nor registers with
 * its parent, drops any child handed to it, and renders zero bytes and zero elements. A parent
 * that does include it sees no change in its size or element count.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.velvorix.nmg.hashtable.IHashStreamInjector;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.IXmlEntryParser;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class NoOpXmlToHashMapper implements IXmlToHashMapper {

	private IIndexName fieldName;
	private IMessageVersions.MessageVersionsType version;
	private IXmlToHashMapper parent;
	
	@Inject
	public NoOpXmlToHashMapper(@Assisted IIndexName fieldName, 
			@Assisted IMessageVersions.MessageVersionsType version, 
			@Assisted IXmlToHashMapper parent) {
		this.fieldName = fieldName;
		this.version = version;
		this.parent = parent;
	}
	
	@Override
	public void injectStream(ByteArrayOutputStream stream) throws Exception {
		// Do nothing... it's a no op class.
	}

	@Override
	public int getRenderedByteSize() throws Exception {
		// Zero leaves any enclosing size total unchanged.
		return 0;
	}

	@Override
	public int getElementCount() throws Exception {
		return 0;
	}

	@Override
	public IIndexName getFieldName() {
		return this.fieldName;
	}

	@Override
	public void setFieldName(IIndexName indexName) throws Exception {
		this.fieldName = indexName;
	}

	@Override
	public IMessageVersions.MessageVersionsType getVersion() {
		return this.version;
	}

	@Override
	public XmlToHashMapperType getMapperType() {
		return XmlToHashMapperType.MAPPED_NOOP;
	}

	@Override
	public boolean hasParent() {
		// Can report true although this mapper never adds itself to that parent.
		return this.parent != null;
	}

	@Override
	public IXmlToHashMapper getParent() {
		return this.parent;
	}

	@Override
	public boolean isNested() {
		// Reported as a leaf, although it also keeps no content.
		return false;
	}

	/**
	 * Neither parseEntry nor the parent's add is called, so the element and everything beneath it
	 * produce no entry.
	 */
	@Override
	public void mapFromXmlToHash(IXmlEntryParser parser, String content) throws Exception {

	}

	/**
	 * Children are discarded, which keeps the zero size and count correct.
	 */
	@Override
	public void add(IHashStreamInjector streamInjector) throws Exception {

	}
}
