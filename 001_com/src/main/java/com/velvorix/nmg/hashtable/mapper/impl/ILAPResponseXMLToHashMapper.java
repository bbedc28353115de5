/*
 * Root mapper for a response message. After parsing it either marks the response as an error, when
 * the only child is an ErrorMessageXmlToHashMapper, or appends a messagecount integer. On
 * rendering it writes a header in front of the children: four tag bytes, with 'd' as the fourth
 * byte for errors and 0 otherwise, then an int length in swapped byte order. Only the non-error
 * form also writes a swapped element count. getRenderedByteSize has to agree with what
 * injectStream writes, so both branch on hasError.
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
import com.velvorix.nmg.hashtable.renderers.IntegerHashDataTypeRenderer;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class ILAPResponseXMLToHashMapper implements IXmlToHashMapper {
	public static final String MESSAGE_COUNT_FIELDNAME="messagecount";
	/**
	 * Counts the four tag bytes plus the four-byte length field; the element-count int written
	 * only when there is no error is added separately.
	 */
	public static final int HEADER_BYTE_SIZE = 8;
	private IHashStreamInjectorList injectorList;
	private IIndexName fieldName;
	private IMessageVersions.MessageVersionsType version;
	private IXmlToHashMapper parent;
	private boolean hasError;
	
	@Inject
	public ILAPResponseXMLToHashMapper(@Assisted IIndexName fieldName, 
			@Assisted IMessageVersions.MessageVersionsType version, 
			@Assisted IXmlToHashMapper parent) {
		this.fieldName = fieldName;
		this.version = version;
		this.parent = parent;
		this.injectorList = new HashStreamInjectorList();
		// Stays false until mapFromXmlToHash finds a lone error child or a caller uses setError.
		this.hasError = false;
	}
	
	@Override
	public void injectStream(ByteArrayOutputStream stream) throws java.lang.Exception {
		byte[] header = new byte[4];
		header[0] = 'i';
		header[1] = 'L';
		header[2] = 'a';
		
		// The error header has no element-count field, so its length covers only the child bytes.
		if (this.hasError) {
			header[3] = 'd';
			stream.write(header);
			// here is where you need to produce the second field in the header of the message, which specifies total byte size of all renderers.
			EndianUtils.writeSwappedInteger(stream, this.injectorList.getRenderedByteSize());
		} else {
			header[3] = 0;
			stream.write(header);
			// here is where you need to produce the second field in the header of the message, which specifies total byte size of all renderers.
			EndianUtils.writeSwappedInteger(stream, this.injectorList.getRenderedByteSize() + 4);
			EndianUtils.writeSwappedInteger(stream, this.injectorList.getElementCount());
		}
		
		injectorList.injectStream(stream);
	}
	
	@Override
	public int getRenderedByteSize() throws java.lang.Exception {
		// Must match injectStream byte for byte. An error response whose children total 12 bytes
		// reports 8 + 12 = 20.
		return ILAPResponseXMLToHashMapper.HEADER_BYTE_SIZE + this.injectorList.getRenderedByteSize() + (this.hasError ? 0 : 4);
	}
	
	@Override
	public int getElementCount() throws java.lang.Exception {
		return this.injectorList.getElementCount();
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
		return XmlToHashMapperType.MAPPED_ILAP_RESPONSE;
	}
	
	@Override
	public boolean hasParent() {
		// Always false, even when a parent was supplied, so callers checking hasParent treat this
		// mapper as a root; getParent still returns the stored reference.
		return false;
	}
	
	@Override
	public IXmlToHashMapper getParent() {
		return this.parent;
	}
	
	@Override
	public boolean isNested() {
		return true;	
	}
	
	/**
	 * Forces the error header form without needing an error child.
	 */
	public void setError() {
		this.hasError = true;
	}

	@Override
	public void mapFromXmlToHash(IXmlEntryParser parser, String content) throws Exception {
		parser.parseEntry(this);
		
		// The hasNext check guards the next() call below; an error is recognised only when the
		// error mapper is the sole child.
		if (this.injectorList.getElementCount() == 1 && this.injectorList.iterator().hasNext()) {
			IHashStreamInjector injector = this.injectorList.iterator().next();
			if (injector instanceof ErrorMessageXmlToHashMapper) {
				this.hasError = true;
				// Returning here leaves out messagecount, which matches the error header having no
				// count field.
				return;
			}
		}
		
		// The count is read before messagecount itself is added, so it counts only the parsed
		// children; three message children give a messagecount of 3.
		IntegerHashDataTypeRenderer messageCount = new IntegerHashDataTypeRenderer(ILAPResponseXMLToHashMapper.MESSAGE_COUNT_FIELDNAME, this.getElementCount());
		this.add(messageCount);
	}

	@Override
	public void add(IHashStreamInjector streamInjector) throws Exception {
		this.injectorList.add(streamInjector);
	}

	@Override
	public void setFieldName(IIndexName indexName) throws Exception {
		this.fieldName = indexName;
	}
}
