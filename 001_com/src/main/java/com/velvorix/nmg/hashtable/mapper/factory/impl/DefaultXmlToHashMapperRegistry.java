/*
 * Fixes the default XML-to-hash mapper registry to reference version VERSION_1_1 and to the
 * factory map bound under Version_Default_Reference, as one Guice singleton; all lookup logic is
 * inherited.
 */
package com.velvorix.nmg.hashtable.mapper.factory.impl;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvorix.nmg.hashtable.IMessageVersions.MessageVersionsType;
import com.velvorix.nmg.hashtable.annotations.Version_Default_Reference;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper.XmlToHashMapperType;
import com.velvorix.nmg.hashtable.mapper.factory.IHashTableXMLMapperEntryFactory;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedElementNameToMapperTypeMap;

import java.util.Map;

@Singleton
public class DefaultXmlToHashMapperRegistry extends BaseVersionedXmlToHashMapperRegistry {

	@Inject
	public DefaultXmlToHashMapperRegistry(
			IVersionedElementNameToMapperTypeMap versionedElementNameToMapperTypeMap,
			@Version_Default_Reference 
			Map<XmlToHashMapperType, IHashTableXMLMapperEntryFactory> hashTableXMLMapperEntryFactoryMap) {
		// The base constructor narrows the element-name map to this version once, so every later
		// getMapper call resolves names only against that view.
		super(MessageVersionsType.VERSION_1_1, versionedElementNameToMapperTypeMap, hashTableXMLMapperEntryFactoryMap);
	}

}
