package com.velvorix.nmg.hashtable.impl;

import com.google.inject.Inject;
import com.velvorix.nmg.hashtable.IHashStreamInjector;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.IXmlEntryParser;
import com.velvorix.nmg.hashtable.IXmlToHashParser;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IIndexNameFormatter;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedXmlToHashMapperRegistry;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedXmlToHashMapperRegistryFactory;
import com.velvorix.nmg.hashtable.mapper.impl.DefaultUserActionXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.ErrorMessageXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.ILAPResponseXMLToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.IndexName;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.log4j.Logger;

/**
 * Reads an ad server XML response into a tree of mappers, one instance per parse. It also acts as
 * the root mapper, so most mapper methods are stubs and only add() keeps state.
 */
public class AdServerResponseXmlReader implements IXmlToHashParser, IXmlToHashMapper {

	// Log4j logger
	private static final Logger log = Logger.getLogger(AdServerResponseXmlReader.class);

	private XMLInputFactory xmlInputFactory;
	private XMLStreamReader xmlStreamReader;
	private IVersionedXmlToHashMapperRegistryFactory registryFactory;
	private int depth;
	private IMessageVersions.MessageVersionsType versionNumber;
	private IVersionedXmlToHashMapperRegistry versionedXmlToHashMapperRegistry;
	private DefaultUserActionXmlToHashMapper defaultUserAction;
	private String defaultUserActionValue;

	@Inject
	private Map<String, IIndexNameFormatter> indexNameFormatterMap;

	public AdServerResponseXmlReader(XMLInputFactory xmlInputFactory,
			IVersionedXmlToHashMapperRegistryFactory registryFactory,
			Map<String, IIndexNameFormatter> indexNameFormatterMap) {

		this.xmlInputFactory = xmlInputFactory;
		// Coalescing merges adjacent text and CDATA into one CHARACTERS event, so each field value
		// reaches its mapper in a single call.
		this.xmlInputFactory.setProperty("javax.xml.stream.isCoalescing", true);
		// Do not resolve external entities from incoming documents
		this.xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		this.registryFactory = registryFactory;
		this.indexNameFormatterMap = indexNameFormatterMap;

		defaultUserAction = null;

		reset();
	}

	/**
	 * Clears per-parse state. The registry and the captured default user action are not cleared,
	 * so they can carry over from an earlier parse.
	 */
	public void reset() {
		xmlStreamReader = null;
		depth = 0;
		versionNumber = null;
	}

	@Override
	public IHashStreamInjector hashify(String fileName, String version) throws Exception {
		File f = new File(fileName);
		// The stream is handed to hashify(InputStream, String) and closed here once it returns.
		InputStream is = new FileInputStream(f);
		try {
			return hashify(is, version);
		} finally {
			try {
				if (this.xmlStreamReader != null) {
					this.xmlStreamReader.close();
				}
			} finally {
				is.close();
			}
		}
	}

	/**
	 * Consumes events until the element that was open on entry closes. The depth held at entry is
	 * the point where this call returns.
	 */
	@Override
	public void parseEntry(IXmlToHashMapper parentMapper) throws Exception {
		int currentDepth = depth;
		int event;

		IXmlToHashMapper nextMapper = null;
        IIndexNameFormatter nameFormatter = null;
        

		// nextMapper keeps the last started element, so text events go to the element opened most
		// recently at this level.
		while (xmlStreamReader.hasNext()) {
			event = xmlStreamReader.next();

			switch (event) {
			case XMLEvent.START_ELEMENT: {
				depth += 1;

				String xmlFieldName = xmlStreamReader.getLocalName();

				// Bump the element count at this level...the only purpose this serves is to get the count
				// of elements at the root level and its children.
				nameFormatter = this.indexNameFormatterMap.get(xmlFieldName);
				if (nameFormatter != null) {
	            	nameFormatter.bumpCounter();
				}
				
				// Now get the name formatter for the parent mapper...we need to decide whether its children appears once
				// or many times.
				nameFormatter = this.indexNameFormatterMap.get(parentMapper.getFieldName().getBaseName());

				// WARNING: To handle how the DefaultUserAction field is mapped, we need to handle it seperately.  Here we
				//          are passing "this" as the parentMapper, which isn't in line with how mappers get parentmapper
				//          references.  This is to handle how this element is mapped.  DefaultUserAction looks just like
				//          any old field name when mapping it in the interim, so we need to handle it differently.
				if (xmlFieldName.equals("DefaultUserAction")) {
					nextMapper = this.versionedXmlToHashMapperRegistry.getMapper(
							this.versionNumber, xmlFieldName, this, nameFormatter);
				} else {
					nextMapper = this.versionedXmlToHashMapperRegistry.getMapper(
							this.versionNumber, xmlFieldName, parentMapper, nameFormatter);
				}
				
				// Nested mappers recurse into parseEntry, which returns when their element closes
				// and brings depth back to this level.
				if (nextMapper.isNested()) {
					nextMapper.mapFromXmlToHash(this, null);
				}
				
				break;
			}
			case XMLEvent.END_ELEMENT:
				depth -= 1;

				// When depth falls below the value held at entry, the element that was open on
				// entry has closed, so control goes back to the caller's loop.
				if (currentDepth > this.depth) {
					return;
				}
				break;
			case XMLEvent.CHARACTERS:
			case XMLEvent.CDATA: {
				String text = xmlStreamReader.getText();
				// Whitespace-only text between elements is skipped, so indentation never becomes a
				// value.
				if ((nextMapper != null) && !(xmlStreamReader.isWhiteSpace())) {
					nextMapper.mapFromXmlToHash(this, text);

					// what is the UserAction value if this is a DefaultUserAction element?
					if (nextMapper.getParent().getMapperType() == XmlToHashMapperType.MAPPED_DEFAULT_ACTION) {
						if (nextMapper.getFieldName().getBaseName().equals("UserAction")) {
							this.defaultUserActionValue = text;
						}
					}
					if (nextMapper.getParent().getMapperType() == XmlToHashMapperType.MAPPED_CALL_TO_ACTION) {
						// An empty value never matches, so CallToAction entries with no text do
						// not pick up the default action.
						if ((text != null) && (!text.isEmpty()) && (text.equals(this.defaultUserActionValue))) {
							// We have DefaultUserAction value and have a call to action with the same value...add the DefaultUserActon mapper
							// to the CallToAction mapper.
							this.defaultUserAction.setFieldName(nameFormatter.getFormattedIndexName(this.defaultUserAction.getFieldName().getBaseName()));
							nextMapper.getParent().add(this.defaultUserAction);
						}
					}
				}
				break;
			}
			}
		}
	}

	@Override
	public IHashStreamInjector hashify(InputStream stream, String version)
			throws Exception {
		
		this.reset();
		IHashStreamInjector streamInjector = null;
		// Reset first, so depth and the version belong only to this document. The registry is then
		// chosen by the decoded version.
		this.versionNumber = IMessageVersions.MessageVersionsType.decode(version);
		this.versionedXmlToHashMapperRegistry = this.registryFactory.getRegistry(this.versionNumber);

		this.xmlStreamReader = this.xmlInputFactory.createXMLStreamReader(stream);

		try {
			while (this.xmlStreamReader.hasNext()) {
				// Only a root named ilapresponse is mapped. The first other start element stops
				// the scan, and null is returned if no mapper was built.
				if (this.xmlStreamReader.next() == XMLEvent.START_ELEMENT) {
					if ("ilapresponse".equals(this.xmlStreamReader.getLocalName())) {
						// getFieldName() always returns null here, so this is the formatter mapped
						// under the null key, if the map holds one.
						IIndexNameFormatter nameFormatter = this.indexNameFormatterMap.get(this.getFieldName());
						IXmlToHashMapper ilapResponse = this.versionedXmlToHashMapperRegistry.getMapper(this.versionNumber,
								this.xmlStreamReader.getLocalName(), this, nameFormatter);
						if (this.xmlStreamReader.hasText()) {
							ilapResponse.mapFromXmlToHash(this, this.xmlStreamReader.getText());
						} else {
							ilapResponse.mapFromXmlToHash(this, null);
						}
						streamInjector = ilapResponse;
					} else {
						break;
					}
				}
			}
		} catch (Exception ex) {
			log.error("Could not parse XML message.  Details = ", ex);
			IIndexName name = new IndexName("ilapresponse", "ilapresponse");
			ILAPResponseXMLToHashMapper ilapResponse = 
					new ILAPResponseXMLToHashMapper(name, this.versionNumber, this);
			name = new IndexName("errmsg", "errmsg");
			IXmlToHashMapper error = new ErrorMessageXmlToHashMapper(name, this.versionNumber, ilapResponse);
			error.mapFromXmlToHash(this, "Unable to convert XML to hash.  See logs.  ReferenceID: 2112");
			ilapResponse.setError();
			streamInjector = ilapResponse;
		}

		return streamInjector;
	}

	@Override
	public void injectStream(ByteArrayOutputStream stream) throws Exception {
		// Stub
	}

	@Override
	public int getRenderedByteSize() throws Exception {
		// Stub
		return 0;
	}

	@Override
	public int getElementCount() throws Exception {
		// Stub
		return 0;
	}

	@Override
	public IIndexName getFieldName() {
		// Stub
		return null;
	}

	@Override
	public IMessageVersions.MessageVersionsType getVersion() {
		// Stub
		return null;
	}

	@Override
	public XmlToHashMapperType getMapperType() {
		// Stub
		return null;
	}

	@Override
	public boolean hasParent() {
		// Stub
		return false;
	}

	@Override
	public IXmlToHashMapper getParent() {
		// Stub
		return null;
	}

	@Override
	public boolean isNested() {
		// Stub
		return false;
	}

	@Override
	public void mapFromXmlToHash(IXmlEntryParser parser, String content)
			throws Exception {
		// Stub
	}

	/**
	 * Only a DefaultUserActionXmlToHashMapper is kept, and a later one replaces an earlier one.
	 * Every other injector is dropped.
	 */
	@Override
	public void add(IHashStreamInjector streamInjector) throws Exception {
		if (streamInjector instanceof DefaultUserActionXmlToHashMapper) {
			this.defaultUserAction = (DefaultUserActionXmlToHashMapper) streamInjector;
		}
	}

	@Override
	public void setFieldName(IIndexName indexName) throws Exception {
		// Stub
	}

}
