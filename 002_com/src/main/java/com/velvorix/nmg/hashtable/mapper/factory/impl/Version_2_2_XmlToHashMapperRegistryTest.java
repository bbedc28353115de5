/*
 * Gives the shared registry test logic in XmlToHashMapperRegistryTestHelper the 2.2 registry and
 * the entries it is expected to hold. A Guice injector is built once from three modules, and
 * getRegistry asks it for Version_2_2_XmlToHashMapperRegistry. getVersionList builds the expected
 * list: the common fields for VERSION_2_2, plus five entries for this version. Each entry pairs an
 * element name with a mapper class, a mapper type, the version and a mocked mapper.
 */
package com.velvorix.nmg.hashtable.mapper.factory.impl;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.ioc.binders.ElementNameToMapperTypeModule;
import com.velvorix.nmg.hashtable.ioc.binders.HashTableXMLMapperEntry_v_2_2_Module;
import com.velvorix.nmg.hashtable.ioc.binders.MessageVersionsModule;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedXmlToHashMapperRegistry;
import com.velvorix.nmg.hashtable.mapper.impl.DefaultUserActionXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.LongXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.StringXmlToHashMapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;

public class Version_2_2_XmlToHashMapperRegistryTest extends XmlToHashMapperRegistryTestHelper {

	private static Injector injector;

	/**
	 * Built once and shared by all tests. Unlike the default test, IndexNameFormatterModule is not
	 * added here, so the 2.2 registry must be constructible from these three modules alone.
	 */
	@BeforeClass
	public static void setupOnce() throws Exception {
		
		List<Module> modules = new ArrayList<>();
		modules.add(new MessageVersionsModule());
		modules.add(new ElementNameToMapperTypeModule());
		modules.add(new HashTableXMLMapperEntry_v_2_2_Module());
				
		injector = Guice.createInjector(modules); 
	}

	@Override
	protected List<VersionClass> getVersionList() {

		List<VersionClass> versionClassList = new ArrayList<>();
				
		// Common fields are loaded with VERSION_2_2 so they are checked against this version
		// rather than the default one. The version-specific entries are then appended after them.
		loadCommonFields( versionClassList, IMessageVersions.MessageVersionsType.VERSION_2_2 );
		
		versionClassList.add( new XmlToHashMapperRegistryTestHelper.VersionClass( "campaignid", LongXmlToHashMapper.class, IXmlToHashMapper.XmlToHashMapperType.MAPPED_LONG, IMessageVersions.MessageVersionsType.VERSION_2_2, getMockedMessageMapper() ) );
		
		// trackurl and distance are paired with the image and storefront mocks, while campaignid,
		// DefaultUserAction and UserAction use the message mock.
		versionClassList.add( new XmlToHashMapperRegistryTestHelper.VersionClass( "trackurl", StringXmlToHashMapper.class, IXmlToHashMapper.XmlToHashMapperType.MAPPED_STRING, IMessageVersions.MessageVersionsType.VERSION_2_2, getMockedImageMapper() ) );

		// DefaultUserAction is the only entry in this list typed MAPPED_DEFAULT_ACTION with its
		// own mapper class. UserAction, below, is a plain MAPPED_STRING.
		versionClassList.add( new XmlToHashMapperRegistryTestHelper.VersionClass( "DefaultUserAction", DefaultUserActionXmlToHashMapper.class, IXmlToHashMapper.XmlToHashMapperType.MAPPED_DEFAULT_ACTION, IMessageVersions.MessageVersionsType.VERSION_2_2, getMockedMessageMapper() ) );

		versionClassList.add( new XmlToHashMapperRegistryTestHelper.VersionClass( "UserAction", StringXmlToHashMapper.class, IXmlToHashMapper.XmlToHashMapperType.MAPPED_STRING, IMessageVersions.MessageVersionsType.VERSION_2_2,  getMockedMessageMapper() ) );

		versionClassList.add( new XmlToHashMapperRegistryTestHelper.VersionClass( "distance", StringXmlToHashMapper.class, IXmlToHashMapper.XmlToHashMapperType.MAPPED_STRING, IMessageVersions.MessageVersionsType.VERSION_2_2, getMockedStorefrontMapper() ) );
		
		return versionClassList;
	}

	@Override
	protected IVersionedXmlToHashMapperRegistry getRegistry() {
		
		// The concrete class is requested directly, not through the factory. This test therefore
		// checks the registry's contents and not the version lookup.
		return injector.getInstance( Version_2_2_XmlToHashMapperRegistry.class );
	}

}
