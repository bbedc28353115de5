package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.IHashDataType;
import com.velvorix.nmg.hashtable.exception.HashTableStreamException;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.log4j.Logger;

/**
 * Each rendered field is a header of a 1-byte name length, the name bytes and a 1-byte type code,
 * followed by type-specific data written by a subclass.
 */
public abstract class BaseHashDataTypeRenderer implements IHashDataType {

	private static final Logger log = Logger.getLogger(BaseHashDataTypeRenderer.class);
	
	public static final int SIZEOF_HEADER_FIELDNAME_LENGTH_FIELD = 1;
	public static final int SIZEOF_DATATYPE_INDICATOR_SIZE = 1;
	public static final int SIZEOF_VALUE_LENGTH_FIELD = 4;
	public static final String SPECD_ENCODING = "UTF-8";
	
	public static final int ELEMENT_COUNT = 1;

	private HashDataType dataType;

	protected String fieldName;

	private int renderedByteSize;

	/**
	 * Constructor providing information about the field and the estimated size of the data.
	 * 
	 * @param dataType
	 * @param fieldName
	 * @param renderedByteSize
	 * @throws Exception
	 */
	protected BaseHashDataTypeRenderer(HashDataType dataType, String fieldName, int renderedByteSize)
			throws Exception {

		if (log.isDebugEnabled()) {
			log.debug("Creating hash data type renderer for field name [" + fieldName + "] of type ["
					+ dataType.toString() + "] with a rendered byte size = "
					+ Integer.toString(renderedByteSize));
		}

		if (fieldName == null)
			throw new IllegalArgumentException("Field name cannot be null for : " + dataType.toString());

		this.dataType = dataType;
		this.fieldName = fieldName;

		// The check runs on the data size alone, before the header bytes are added.
		if (renderedByteSize < dataType.getMinRenderSize())
			throw new IllegalArgumentException("Rendered byte size on field [" + fieldName
					+ "] is unrealistic for : " + dataType.toString());

		// The length prefix is a single byte, so longer names cannot be represented; the check
		// counts characters, not encoded bytes.
		if (fieldName.length() > 255)
			throw new IllegalArgumentException("Field [" + fieldName
					+ "] can be no larger than 255 bytes.");

		// Total size includes the header, e.g. name "id" with a 4-byte value gives 1 + 2 + 1 + 4 =
		// 8.
		this.renderedByteSize = SIZEOF_HEADER_FIELDNAME_LENGTH_FIELD + fieldName.length()
				+ SIZEOF_DATATYPE_INDICATOR_SIZE + renderedByteSize;

	}

	/* (non-Javadoc)
	 * @see com.velvorix.nmg.hashtable.IHashDataType#getHashDataType()
	 */
	@Override
	public HashDataType getHashDataType() {
		return dataType;
	}

	/**
	 * Replace the name of the field in the hashtable, adjusting the rendered size.
	 * 
	 * @param newFieldName
	 * @throws Exception
	 */
	public void resetFieldName(String newFieldName) throws Exception {

		if (newFieldName == null)
			throw new IllegalArgumentException("Field name cannot be null for : " + dataType.toString());

		// Deduct the adjustment...
		renderedByteSize -= fieldName.length();
		fieldName = newFieldName;
		renderedByteSize += fieldName.length();

		// The check runs after the field has already been replaced, so on failure the object keeps
		// the oversized name and its adjusted size.
		if (fieldName.length() > 255)
			throw new IllegalArgumentException("Field [" + newFieldName
					+ "] can be no larger than 255 bytes.");
	}

	/* (non-Javadoc)
	 * @see com.velvorix.nmg.hashtable.IHashDataType#getFieldName()
	 */
	@Override
	public String getFieldName() {
		return fieldName;
	}

	/* (non-Javadoc)
	 * @see com.velvorix.nmg.hashtable.IHashDataType#getRenderedByteSize()
	 */
	@Override
	public int getRenderedByteSize() throws Exception {
		return renderedByteSize;
	}

	/**
	 * Introducing element count (default 1).
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public int getElementCount() throws Exception {
		return ELEMENT_COUNT;
	}

	/**
	 * Drop the header into the output stream.
	 * 
	 * @param os
	 * @throws HashTableStreamException
	 */
	private void writeHeader(ByteArrayOutputStream os) throws HashTableStreamException {

		try {
			// The cast keeps the low 8 bits; names up to 255 fit, read back as an unsigned byte.
			byte length = (byte) fieldName.length();

			if (log.isDebugEnabled()) {
				log.debug("Writing header for field [" + fieldName + "], data type ["
						+ dataType.toString() + "], for a total header byte size of "
						+ Integer.toString(fieldName.length()
								+ BaseHashDataTypeRenderer.SIZEOF_HEADER_FIELDNAME_LENGTH_FIELD
								+ BaseHashDataTypeRenderer.SIZEOF_DATATYPE_INDICATOR_SIZE));
			}
			os.write(length);
			// Uses the platform default charset rather than SPECD_ENCODING, so non-ASCII names may
			// differ from the counted size.
			os.write(fieldName.getBytes());
			os.write(dataType.encode());
		} catch (Exception e) {
			throw new HashTableStreamException(dataType, fieldName, e);
		}
	}

	/**
	 * Base of the derived class's calls to write its data into the output stream.
	 * 
	 * @param os
	 * @throws HashTableStreamException
	 */
	protected abstract void writeData(ByteArrayOutputStream os) throws HashTableStreamException;

	/**
	 * Drop the contents of the type class into the output stream.
	 * 
	 * @param os
	 * @throws Exception
	 */
	@Override
	public void injectStream(ByteArrayOutputStream os) throws Exception {

		if (os == null) {
			throw new IllegalArgumentException("ByteArrayOutputStream cannot be null.");
		}

		// Header must precede data; readers expect name and type before the value bytes.
		writeHeader(os);

		writeData(os);
	}

}
