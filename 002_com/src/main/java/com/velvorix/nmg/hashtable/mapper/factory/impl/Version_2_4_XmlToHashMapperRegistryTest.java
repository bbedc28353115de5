/*
 * Gives XmlToHashMapperRegistryTestHelper the 2.4 registry and its expected entries. The injector
 * is built once from the 2.4 entry module and the shared version and element-name modules. The
 * expected list is the VERSION_2_4 common fields plus five version-specific entries. Among these,
 * campaignid is the one that changes: it uses CampaignIdXmlToHashMapper with MAPPED_CAMPAIGN_ID,
 * where the default and 2.2 lists use LongXmlToHashMapper with MAPPED_LONG.
 */
package com.velvorix.nmg.hashtable.mapper.factory.impl;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.ioc.binders.ElementNameToMapperTypeModule;
import com.velvorix.nmg.hashtable.ioc.binders.HashTableXMLMapperEntry_v_2_4_Module;
import com.velvorix.nmg.hashtable.ioc.binders.MessageVersionsModule;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedXmlToHashMapperRegistry;
import com.velvorix.nmg.hashtable.mapper.impl.CampaignIdXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.DefaultUserActionXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.StringXmlToHashMapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;

public class Version_2_4_XmlToHashMapperRegistryTest extends XmlToHashMapperRegistryTestHelper {

	private static Injector injector;
	
	/**
	 * Runs once for the class. The injector stays in a static field and is reused by getRegistry
	 * in every test.
	 */
	@BeforeClass
	public static void setupOnce() throws Exception {
		
		List<Module> modules = new ArrayList<>();
		modules.add(new MessageVersionsModule());
		modules.add(new ElementNameToMapperTypeModule());
		modules.add(new HashTableXMLMapperEntry_v_2_4_Module());
				
		injector = Guice.createInjector(modules); 
	}

	@Override
	protected List<VersionClass> getVersionList() {
		
		List<VersionClass> versionList = new ArrayList<>();
		
		// Common fields are tagged VERSION_2_4 so that they are looked up in this version's
		// registry. The entries that follow apply only to 2.4.
		loadCommonFields( versionList, IMessageVersions.MessageVersionsType.VERSION_2_4 );
		
		//Particular to v2.4
		versionList.add( new XmlToHashMapperRegistryTestHelper.VersionClass( "campaignid", CampaignIdXmlToHashMapper.class, IXmlToHashMapper.XmlToHashMapperType.MAPPED_CAMPAIGN_ID, IMessageVersions.MessageVersionsType.VERSION_2_4, getMockedMessageMapper() ) );
		
		// trackurl, DefaultUserAction, UserAction and distance repeat the 2.2 entries with the
		// version changed to VERSION_2_4. Only campaignid differs between the two lists.
		versionList.add( new XmlToHashMapperRegistryTestHelper.VersionClass( "trackurl", StringXmlToHashMapper.class, IXmlToHashMapper.XmlToHashMapperType.MAPPED_STRING, IMessageVersions.MessageVersionsType.VERSION_2_4, getMockedImageMapper() ) );

		versionList.add( new XmlToHashMapperRegistryTestHelper.VersionClass( "DefaultUserAction", DefaultUserActionXmlToHashMapper.class, IXmlToHashMapper.XmlToHashMapperType.MAPPED_DEFAULT_ACTION, IMessageVersions.MessageVersionsType.VERSION_2_4, getMockedMessageMapper() ) );

		versionList.add( new XmlToHashMapperRegistryTestHelper.VersionClass( "UserAction", StringXmlToHashMapper.class, IXmlToHashMapper.XmlToHashMapperType.MAPPED_STRING, IMessageVersions.MessageVersionsType.VERSION_2_4, getMockedMessageMapper() ) );

		// distance is the only entry paired with the storefront mock.
		versionList.add( new XmlToHashMapperRegistryTestHelper.VersionClass( "distance", StringXmlToHashMapper.class, IXmlToHashMapper.XmlToHashMapperType.MAPPED_STRING, IMessageVersions.MessageVersionsType.VERSION_2_4, getMockedStorefrontMapper() ) );
		 
		return versionList;
	}

	@Override
	protected IVersionedXmlToHashMapperRegistry getRegistry() {
		
		// The concrete 2.4 registry is requested directly from Guice, bypassing the version
		// factory. Lookup by version is covered by VersionedXmlToHashMapperRegistryFactoryTest.
		return injector.getInstance( Version_2_4_XmlToHashMapperRegistry.class);
	}

}
