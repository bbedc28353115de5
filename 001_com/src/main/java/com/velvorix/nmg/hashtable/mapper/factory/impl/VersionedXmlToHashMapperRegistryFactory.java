/*
 * Picks the XML-to-hash mapper registry for a message version. The version is first translated to
 * its reference version through the injected IMessageVersions, then looked up in an injected map
 * keyed by reference version. A separately injected default registry is the fallback when the map
 * has no entry. The three collaborators are set once at construction and only read afterwards, so
 * getRegistry keeps no state between calls.
 */
package com.velvorix.nmg.hashtable.mapper.factory.impl;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.annotations.Version_Default_Reference;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedXmlToHashMapperRegistry;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedXmlToHashMapperRegistryFactory;

import java.util.Map;

import org.apache.log4j.Logger;

@Singleton
public class VersionedXmlToHashMapperRegistryFactory implements IVersionedXmlToHashMapperRegistryFactory {
	private static final Logger log = Logger.getLogger(VersionedXmlToHashMapperRegistryFactory.class);
	
	/**
	 * Keyed by reference version, not by the caller's version, so getRegistry must translate
	 * before it looks anything up.
	 */
	private Map<IMessageVersions.MessageVersionsType,IVersionedXmlToHashMapperRegistry> registryMap;
	/**
	 * Returned when the map lookup yields null, so a reference version with no mapping still gets
	 * a registry instead of null.
	 */
	private IVersionedXmlToHashMapperRegistry defaultXmlToHashMapperRegistry;
	private IMessageVersions messageVersions;
	
	@Inject
	public VersionedXmlToHashMapperRegistryFactory(Map<IMessageVersions.MessageVersionsType,IVersionedXmlToHashMapperRegistry> registryMap,
			                                       IMessageVersions messageVersions,
			                                       @Version_Default_Reference IVersionedXmlToHashMapperRegistry defaultXmlToHashMapperRegistry) {
		this.registryMap = registryMap;
		this.messageVersions = messageVersions;
		this.defaultXmlToHashMapperRegistry = defaultXmlToHashMapperRegistry;
	}

	@Override
	public IVersionedXmlToHashMapperRegistry getRegistry(IMessageVersions.MessageVersionsType currentVersion) {
		// The guard skips building the message string when debug logging is off; currentVersion is
		// dereferenced here and in the warning, so a null version fails only on those paths.
		if(log.isDebugEnabled()) {
			log.debug("Processing request to get Xml To Hash Mapper Registry for version [" + currentVersion.toString() + "]");
		}
		
		// Two-step lookup: the caller's version is mapped to a reference version, and only that
		// result indexes the registry map.
		IMessageVersions.MessageVersionsType referenceVersion = messageVersions.getReferenceVersion(currentVersion);
		IVersionedXmlToHashMapperRegistry xmlToHashMapperRegistry = this.registryMap.get(referenceVersion);
		// A miss is only warned about, not treated as an error, so an unmapped version is still
		// processed with the default registry.
		if(xmlToHashMapperRegistry == null) {
			log.warn("Could not locate a reference version to use for " + currentVersion.toString() + ".  Using configured default reference version.  Consider adding a mapping for this version to a reference version."); 
			xmlToHashMapperRegistry = defaultXmlToHashMapperRegistry;
		}
		
		return xmlToHashMapperRegistry;
	}
}
