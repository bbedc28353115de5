/*
 * Builds, once at construction, a table for each message version that maps XML element names to
 * mapper types, and answers lookups by version. The constructor fills the shared versionMapper
 * through three loaders. The first creates defaultMapper and registers it under VERSION_1_1, and
 * the other two register separate maps for VERSION_2_2 and VERSION_2_4. getMapByReferenceVersion
 * reads versionMapper and falls back to defaultMapper for any version without its own entry.
 */
package com.velvorix.nmg.hashtable.mapper.factory.impl;

import com.google.inject.Singleton;
import com.velvorix.nmg.hashtable.IMessageVersions.MessageVersionsType;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper.XmlToHashMapperType;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedElementNameToMapperTypeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Guice creates one instance per injector, so the three tables are built once and every caller of
 * that injector reads the same maps.
 */
@Singleton
public class HardcodedVersionedElementNameToMapperTypeMap implements IVersionedElementNameToMapperTypeMap {

	// Maintain a map of hashtable mappers for each reference version
	// The key is the mapper reference version
	// The value is the mapping from element names to mapper types
	private Map< MessageVersionsType, Map< String, XmlToHashMapperType > > versionMapper =
			new HashMap< MessageVersionsType, Map< String,XmlToHashMapperType > >();
	
	/**
	 * This is the same instance stored under VERSION_1_1 in versionMapper, and it is also returned
	 * for any version with no entry. A change to it therefore affects both kinds of lookup.
	 */
	private Map< String, XmlToHashMapperType > defaultMapper;


	/**
	 * All loading happens here, before any lookup can run. versionMapper is already set by its
	 * field initializer, so the loaders can put into it. defaultMapper stays null until
	 * loadDefaultMappings runs, which is why it must be called here.
	 */
	public HardcodedVersionedElementNameToMapperTypeMap() {
		loadDefaultMappings();
		load_v_2_2_Mappings();
		load_v_2_4_Mappings();
	}


	@Override
	public Map< String, XmlToHashMapperType > getMapByReferenceVersion(
			MessageVersionsType referenceVersionNumbuh) {
		// HashMap.get returns null when the version has no entry, and a null argument gives the
		// same result. Example: VERSION_2_2 finds its own table, while any other version value
		// without an entry drops to defaultMapper, where 2.2 keys such as trackurl are absent.
		Map< String, XmlToHashMapperType > versionedMap = versionMapper.get( referenceVersionNumbuh );
		if ( versionedMap == null ) {
			versionedMap = defaultMapper;
		}
		// The stored map itself is returned, not a copy. A caller that changes it changes the
		// table seen by every later lookup of that version.
		return versionedMap;
	}

	
	/**
	 * The default mappings
	 * 
	 */
	private void loadDefaultMappings() {
		// Keys are matched by exact text, and HashMap lookups are case-sensitive. An element name
		// spelled with different capitals finds no entry here.
		defaultMapper = new HashMap< String, XmlToHashMapperType >();

		// Some elements get a dedicated type (ilapresponse, message, callstoaction, calltoaction,
		// storefront, image, keywordmatch). The rest get plain value types such as MAPPED_STRING,
		// MAPPED_LONG, MAPPED_INTEGER, MAPPED_BOOLEAN or MAPPED_BYTEARRAY.
		defaultMapper.put( "ilapresponse", XmlToHashMapperType.MAPPED_ILAP_RESPONSE );
		defaultMapper.put( "message", XmlToHashMapperType.MAPPED_MESSAGE );
		defaultMapper.put( "campaignid", XmlToHashMapperType.MAPPED_LONG );
		defaultMapper.put( "creativeid", XmlToHashMapperType.MAPPED_LONG );
		defaultMapper.put( "advertisername", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "introtext", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "introaudio", XmlToHashMapperType.MAPPED_BYTEARRAY );
		defaultMapper.put( "introaudiotype", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "mainmessagetext", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "mainmessagephonetics", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "mainaudio", XmlToHashMapperType.MAPPED_BYTEARRAY );
		defaultMapper.put( "mainaudiotype", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "couponcode", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "callstoaction", XmlToHashMapperType.MAPPED_CALLS_TO_ACTION );
		defaultMapper.put( "calltoaction", XmlToHashMapperType.MAPPED_CALL_TO_ACTION );
		defaultMapper.put( "action", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "data", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "countrycode", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "language", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "nostorefront", XmlToHashMapperType.MAPPED_BOOLEAN );
		defaultMapper.put( "storefront", XmlToHashMapperType.MAPPED_STOREFRONT );
		defaultMapper.put( "storefrontid", XmlToHashMapperType.MAPPED_LONG );
		defaultMapper.put( "nametag", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "name", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "addr1", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "addr2", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "addrcity", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "addrstate", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "addrzip", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "phone", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "longitude", XmlToHashMapperType.MAPPED_INTEGER );
		defaultMapper.put( "latitude", XmlToHashMapperType.MAPPED_INTEGER );
		defaultMapper.put( "countrycode", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "url", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "placeid", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "expirydate", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "htmltemplateid", XmlToHashMapperType.MAPPED_NOOP );
		defaultMapper.put( "errmsg", XmlToHashMapperType.MAPPED_ERROR_MESSAGE );
		defaultMapper.put( "image", XmlToHashMapperType.MAPPED_IMAGE );
		defaultMapper.put( "url", XmlToHashMapperType.MAPPED_STRING );
		// The dot is part of the literal key. Nothing in this class splits on it, so a caller must
		// build exactly the text "image.data" to find this entry.
		defaultMapper.put( "image.data", XmlToHashMapperType.MAPPED_BYTEARRAY );
		defaultMapper.put( "type", XmlToHashMapperType.MAPPED_INTEGER );
		defaultMapper.put( "keywordmatch", XmlToHashMapperType.MAPPED_KEYWORD_MATCH );
		defaultMapper.put( "keyword", XmlToHashMapperType.MAPPED_STRING );
		defaultMapper.put( "match", XmlToHashMapperType.MAPPED_INTEGER );
		defaultMapper.put( "enduserid", XmlToHashMapperType.MAPPED_LONG );

		// Registering the same object under VERSION_1_1 means an explicit 1.1 lookup and the
		// fallback for unlisted versions return the identical map.
		versionMapper.put( MessageVersionsType.VERSION_1_1 , defaultMapper );
	}
	
	
	/**
	 * Holds every entry of the default table with the same types, plus trackurl,
	 * DefaultUserAction, UserAction and distance. It is a separate map, so edits to defaultMapper
	 * do not reach it.
	 */
	private void load_v_2_2_Mappings() {
		Map< String, XmlToHashMapperType > v_2_2_mappings = new HashMap< String, XmlToHashMapperType >();

		v_2_2_mappings.put( "ilapresponse", XmlToHashMapperType.MAPPED_ILAP_RESPONSE );
		v_2_2_mappings.put( "message", XmlToHashMapperType.MAPPED_MESSAGE );
		v_2_2_mappings.put( "campaignid", XmlToHashMapperType.MAPPED_LONG );
		v_2_2_mappings.put( "creativeid", XmlToHashMapperType.MAPPED_LONG );
		v_2_2_mappings.put( "advertisername", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "introtext", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "introaudio", XmlToHashMapperType.MAPPED_BYTEARRAY );
		v_2_2_mappings.put( "introaudiotype", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "mainmessagetext", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "mainmessagephonetics", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "mainaudio", XmlToHashMapperType.MAPPED_BYTEARRAY );
		v_2_2_mappings.put( "mainaudiotype", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "couponcode", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "callstoaction", XmlToHashMapperType.MAPPED_CALLS_TO_ACTION );
		v_2_2_mappings.put( "calltoaction", XmlToHashMapperType.MAPPED_CALL_TO_ACTION );
		v_2_2_mappings.put( "action", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "data", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "countrycode", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "language", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "nostorefront", XmlToHashMapperType.MAPPED_BOOLEAN );
		v_2_2_mappings.put( "storefront", XmlToHashMapperType.MAPPED_STOREFRONT );
		v_2_2_mappings.put( "storefrontid", XmlToHashMapperType.MAPPED_LONG );
		v_2_2_mappings.put( "nametag", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "name", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "addr1", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "addr2", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "addrcity", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "addrstate", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "addrzip", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "phone", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "longitude", XmlToHashMapperType.MAPPED_INTEGER );
		v_2_2_mappings.put( "latitude", XmlToHashMapperType.MAPPED_INTEGER );
		v_2_2_mappings.put( "countrycode", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "url", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "placeid", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "expirydate", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "htmltemplateid", XmlToHashMapperType.MAPPED_NOOP );
		v_2_2_mappings.put( "errmsg", XmlToHashMapperType.MAPPED_ERROR_MESSAGE );
		v_2_2_mappings.put( "trackurl", XmlToHashMapperType.MAPPED_STRING );
		// These two keys are mixed-case, unlike the rest. Because lookups are case-sensitive, the
		// element name must use exactly these capitals.
		v_2_2_mappings.put( "DefaultUserAction", XmlToHashMapperType.MAPPED_DEFAULT_ACTION );
		v_2_2_mappings.put( "UserAction", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "distance", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "image", XmlToHashMapperType.MAPPED_IMAGE );
		v_2_2_mappings.put( "url", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "image.data", XmlToHashMapperType.MAPPED_BYTEARRAY );
		v_2_2_mappings.put( "type", XmlToHashMapperType.MAPPED_INTEGER );
		v_2_2_mappings.put( "keywordmatch", XmlToHashMapperType.MAPPED_KEYWORD_MATCH );
		v_2_2_mappings.put( "keyword", XmlToHashMapperType.MAPPED_STRING );
		v_2_2_mappings.put( "match", XmlToHashMapperType.MAPPED_INTEGER );
		v_2_2_mappings.put( "enduserid", XmlToHashMapperType.MAPPED_LONG );

		// After this put, getMapByReferenceVersion(VERSION_2_2) returns this map instead of the
		// default one.
		versionMapper.put( MessageVersionsType.VERSION_2_2 , v_2_2_mappings );
	}
	
	
	/**
	 * Same keys and types as the 2.2 table except campaignid. Here
	 * getMapByReferenceVersion(VERSION_2_4).get("campaignid") gives MAPPED_CAMPAIGN_ID, while the
	 * same lookup for VERSION_2_2 gives MAPPED_LONG.
	 */
	private void load_v_2_4_Mappings() {
		Map< String, XmlToHashMapperType > v_2_4_mappings = new HashMap< String, XmlToHashMapperType >();

		v_2_4_mappings.put( "ilapresponse", XmlToHashMapperType.MAPPED_ILAP_RESPONSE );
		v_2_4_mappings.put( "message", XmlToHashMapperType.MAPPED_MESSAGE );
		// This is the only entry whose type differs from the 2.2 table.
		v_2_4_mappings.put( "campaignid", XmlToHashMapperType.MAPPED_CAMPAIGN_ID );
		v_2_4_mappings.put( "creativeid", XmlToHashMapperType.MAPPED_LONG );
		v_2_4_mappings.put( "advertisername", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "introtext", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "introaudio", XmlToHashMapperType.MAPPED_BYTEARRAY );
		v_2_4_mappings.put( "introaudiotype", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "mainmessagetext", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "mainmessagephonetics", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "mainaudio", XmlToHashMapperType.MAPPED_BYTEARRAY );
		v_2_4_mappings.put( "mainaudiotype", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "couponcode", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "callstoaction", XmlToHashMapperType.MAPPED_CALLS_TO_ACTION );
		v_2_4_mappings.put( "calltoaction", XmlToHashMapperType.MAPPED_CALL_TO_ACTION );
		v_2_4_mappings.put( "action", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "data", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "countrycode", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "language", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "nostorefront", XmlToHashMapperType.MAPPED_BOOLEAN );
		v_2_4_mappings.put( "storefront", XmlToHashMapperType.MAPPED_STOREFRONT );
		v_2_4_mappings.put( "storefrontid", XmlToHashMapperType.MAPPED_LONG );
		v_2_4_mappings.put( "nametag", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "name", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "addr1", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "addr2", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "addrcity", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "addrstate", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "addrzip", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "phone", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "longitude", XmlToHashMapperType.MAPPED_INTEGER );
		v_2_4_mappings.put( "latitude", XmlToHashMapperType.MAPPED_INTEGER );
		v_2_4_mappings.put( "countrycode", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "url", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "placeid", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "expirydate", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "htmltemplateid", XmlToHashMapperType.MAPPED_NOOP );
		v_2_4_mappings.put( "errmsg", XmlToHashMapperType.MAPPED_ERROR_MESSAGE );
		v_2_4_mappings.put( "trackurl", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "DefaultUserAction", XmlToHashMapperType.MAPPED_DEFAULT_ACTION );
		v_2_4_mappings.put( "UserAction", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "distance", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "image", XmlToHashMapperType.MAPPED_IMAGE );
		v_2_4_mappings.put( "url", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "image.data", XmlToHashMapperType.MAPPED_BYTEARRAY );
		v_2_4_mappings.put( "type", XmlToHashMapperType.MAPPED_INTEGER );
		v_2_4_mappings.put( "keywordmatch", XmlToHashMapperType.MAPPED_KEYWORD_MATCH );
		v_2_4_mappings.put( "keyword", XmlToHashMapperType.MAPPED_STRING );
		v_2_4_mappings.put( "match", XmlToHashMapperType.MAPPED_INTEGER );
		v_2_4_mappings.put( "enduserid", XmlToHashMapperType.MAPPED_LONG );

		// Each loader builds and registers its own map, so a change to one version's entries
		// leaves the other versions unchanged.
		versionMapper.put( MessageVersionsType.VERSION_2_4 , v_2_4_mappings );
	}
}
