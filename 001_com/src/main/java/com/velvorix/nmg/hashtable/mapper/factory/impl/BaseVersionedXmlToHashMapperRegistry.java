package com.velvorix.nmg.hashtable.mapper.factory.impl;

import com.velvorix.nmg.hashtable.IMessageVersions.MessageVersionsType;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IIndexNameFormatter;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper.XmlToHashMapperType;
import com.velvorix.nmg.hashtable.mapper.factory.IHashTableXMLMapperEntryFactory;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedElementNameToMapperTypeMap;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedXmlToHashMapperRegistry;
import com.velvorix.nmg.hashtable.mapper.impl.IndexName;

import java.util.Map;

import org.apache.log4j.Logger;

public class BaseVersionedXmlToHashMapperRegistry implements
		IVersionedXmlToHashMapperRegistry {

	private static final Logger log = Logger
			.getLogger(BaseVersionedXmlToHashMapperRegistry.class);

	private Map<String, XmlToHashMapperType> versionedElementNameToMapperTypeMap;
	private Map<XmlToHashMapperType, IHashTableXMLMapperEntryFactory> hashTableXMLMapperEntryFactoryMap;
	private MessageVersionsType referenceVersion;

	/**
	 * During creation of this registry a reference version and two maps(IVersionedElementNameToMapperTypeMap, & IHashTableXMLMapperEntryFactory)
	 * are supplied.  
	 * 
	 * The IHashTableXMLMapperEntryFactory instances need to be in agreement with the
	 * XmlToHashMapperType they say they handle, but this is not verified here.
	 * 
	 * A request to obtain a Mapper class for a supplied fieldname is a two step process.
	 * 
	 * First the fieldName to XmlToHashMapperType is acquired via the versionedElementNameToMapperTypeMap.
	 * 
	 * Second a factory for the XmlToHashMapperType is acquired from the factory map.  It is invoked to 
	 * return the desired Mapper.
	 * 
	 * 
	 * @param referenceVersion
	 * @param versionedElementNameToMapperTypeMap
	 * @param hashTableXMLMapperEntryFactoryMap
	 */
	protected BaseVersionedXmlToHashMapperRegistry(
			MessageVersionsType referenceVersion,
			IVersionedElementNameToMapperTypeMap versionedElementNameToMapperTypeMap,
			Map<XmlToHashMapperType, IHashTableXMLMapperEntryFactory> hashTableXMLMapperEntryFactoryMap) {
		super();
		this.referenceVersion = referenceVersion;
		// Only the element-name map for the reference version is kept, so every lookup in
		// getMapper uses that version's names whatever currentVersion is passed in.
		this.versionedElementNameToMapperTypeMap = versionedElementNameToMapperTypeMap.getMapByReferenceVersion(referenceVersion);
		this.hashTableXMLMapperEntryFactoryMap = hashTableXMLMapperEntryFactoryMap;
	}


	public IXmlToHashMapper getMapper(MessageVersionsType currentVersion, String xmlName, IXmlToHashMapper parent,
			IIndexNameFormatter nameFormatter) throws Exception {
		
		/*
		 * Special case: a data element under an image parent is looked up as image.data
		 */
		String remappedXmlName = xmlName;
		// Both the element name and the parent's base name must match, so a "data" element under
		// any other parent, or with no parent, is looked up by its own name.
		if (xmlName != null && "data".equals(xmlName) && parent != null && "image".equals(parent.getFieldName().getBaseName())){
			remappedXmlName = "image.data";
		}
		
		XmlToHashMapperType mapperType = versionedElementNameToMapperTypeMap.get(remappedXmlName);
		
		/*
		 * If an XML name has no type defined for it, consider it an element that will be ignored as a no-op
		 */
		if (mapperType == null) {
			// An unknown name falls back to MAPPED_NOOP, so an exception only occurs when no
			// factory is bound for the resulting type, including MAPPED_NOOP itself.
			mapperType = XmlToHashMapperType.MAPPED_NOOP;
			if (log.isDebugEnabled()) {
				log.debug("XML To Hash mapper type not configured for XML Element [" + remappedXmlName + "].  Ignoring in conversion.");
			}
		}
		
		
		IHashTableXMLMapperEntryFactory factory = hashTableXMLMapperEntryFactoryMap.get(mapperType);
		if (factory != null) {
			IIndexName indexName = null;
			if (nameFormatter != null) {
				// The formatter receives the original xmlName, not the remapped one, so
				// "image.data" affects only the type lookup and never the index name.
				indexName = nameFormatter.getFormattedIndexName(xmlName);
				if (log.isDebugEnabled()) {
					log.debug("Remapping field name [" + xmlName + "] to [" + indexName.getIndexedName() + "]");
				}
			} else {
				// Without a formatter, the index name uses xmlName for both parts, so it stays
				// null when xmlName is null.
				indexName = new IndexName(xmlName, xmlName);
			}
			return factory.create(indexName, currentVersion, parent);
		} else {
			// The message names the map's runtime class and the reference version to show which
			// binding lacks this mapper type.
			throw new Exception("No factory class is configured to handle " + mapperType.getHappyName() + " mappings for XML Element [" + remappedXmlName + 
					"].  Make sure binding for the mapper is in the binder module for " + hashTableXMLMapperEntryFactoryMap.getClass().getSimpleName() + 
					" for reference version " + referenceVersion.toString());
		}
	}


	public MessageVersionsType getReferenceVersion() {
		return this.referenceVersion;
	}
	
	
	
	public String displayCapabilities() {
		return null;
	}

}
