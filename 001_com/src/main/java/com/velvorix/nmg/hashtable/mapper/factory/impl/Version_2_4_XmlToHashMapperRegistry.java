/*
 * Guice singleton registry for message version 2.4. It hands VERSION_2_4, the shared element-name
 * table and the factory map bound under @Version_2_4_Reference to
 * BaseVersionedXmlToHashMapperRegistry. It differs from the 2.2 registry only in that version
 * constant and the qualifier choosing the factory map.
 */
package com.velvorix.nmg.hashtable.mapper.factory.impl;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvorix.nmg.hashtable.IMessageVersions.MessageVersionsType;
import com.velvorix.nmg.hashtable.annotations.Version_2_4_Reference;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper.XmlToHashMapperType;
import com.velvorix.nmg.hashtable.mapper.factory.IHashTableXMLMapperEntryFactory;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedElementNameToMapperTypeMap;

import java.util.Map;

@Singleton
public class Version_2_4_XmlToHashMapperRegistry extends BaseVersionedXmlToHashMapperRegistry {

	@Inject
	public Version_2_4_XmlToHashMapperRegistry (
			IVersionedElementNameToMapperTypeMap versionedElementNameToMapperTypeMap,
			@Version_2_4_Reference Map< XmlToHashMapperType, IHashTableXMLMapperEntryFactory > hashTableXMLMapperEntryFactoryMap ) {
		// For VERSION_2_4 the shown element-name table matches the 2.2 one except that campaignid
		// maps to MAPPED_CAMPAIGN_ID instead of MAPPED_LONG.
		super( MessageVersionsType.VERSION_2_4, versionedElementNameToMapperTypeMap, hashTableXMLMapperEntryFactoryMap );
	}
}
