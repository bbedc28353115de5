/*
 * Stores the text of an error-message entry, cut short before a reference-ID marker when one is
 * present, and renders it as raw bytes. mapFromXmlToHash does all the work without calling the
 * parser: it trims the content, keeps the result and passes this mapper to its parent. The mapper
 * type and the non-nested flag are fixed. Until mapping has run, the three rendering methods
 * throw.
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

public class ErrorMessageXmlToHashMapper implements IXmlToHashMapper {
	/**
	 * Only the first occurrence of this marker in the content decides where the text is cut.
	 */
	public static final String REFERENCE_ID_FOR_SUBSTRING = "ReferenceID";
	
	/**
	 * Null means the entry has not been mapped yet; the three rendering methods test for it.
	 */
	private String encodedValue;
	
	private IIndexName fieldName;
	private IMessageVersions.MessageVersionsType version;
	private IXmlToHashMapper parent;
	
	@Inject
	public ErrorMessageXmlToHashMapper(@Assisted IIndexName fieldName,
                                       @Assisted IMessageVersions.MessageVersionsType version,
                                       @Assisted IXmlToHashMapper parent) {
		this.fieldName = fieldName;
		this.version = version;
		this.parent = parent;
		this.encodedValue = null;
	}

	@Override
	public void injectStream(ByteArrayOutputStream stream) throws Exception {
		if(encodedValue == null) {
			throw new Exception("XML has not yet been parsed by the mapper.  Unable to inject stream.");
		}
		
		// Uses the platform default charset, matching the byte count from getRenderedByteSize.
		stream.write(encodedValue.getBytes());
	}

	@Override
	public int getRenderedByteSize() throws Exception {
		if(this.encodedValue == null) {
			throw new Exception("XML has not yet been parsed by the mapper.  Unable to provide a size.");
		} 
		
		// This is a byte count under the default charset, not a character count, so non-ASCII text
		// can report more than its length in characters.
		return this.encodedValue.getBytes().length;
	}

	@Override
	public int getElementCount() throws Exception {
		if(this.encodedValue == null) {
			throw new Exception("XML has not yet been parsed by the mapper.  Unable to establish proper element count.");
		}
		
		// Once mapped, the entry always counts as one element, even when the stored text is empty.
		return 1;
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
		return XmlToHashMapperType.MAPPED_ERROR_MESSAGE;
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
		return false;
	}

	@Override
	public void mapFromXmlToHash(IXmlEntryParser parser, String content) throws Exception {
		// Content without the marker is kept whole; a marker at index 0 leaves empty text.
		int index = content.indexOf(REFERENCE_ID_FOR_SUBSTRING);
		// The cut also drops the character just before the marker. For "Failed. ReferenceID 42"
		// the index is 8, and substring(0, 7) gives "Failed.". Math.max keeps the end index from
		// going negative when the marker starts the text.
		String strippedContent = index < 0 ? content : content.substring(0, Math.max(index - 1, 0));
		this.encodedValue = strippedContent;
		
		if(hasParent()) {
			// The parser is never called, so this entry has no children, and the parent receives
			// the mapper itself.
			parent.add(this);
		}
	}

	@Override
	public void add(IHashStreamInjector streamInjector) throws Exception {
		// Nothing to do here.
	}

	@Override
	public void setFieldName(IIndexName indexName) throws Exception {
		// Renaming needs nothing more, because the stored text is kept apart from the field name.
		this.fieldName = indexName;
	}
}
