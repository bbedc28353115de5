/*
 * Supplies the expected mapper entries and the registry under test to
 * XmlToHashMapperRegistryTestHelper, which reads them through the overridden getVersionList and
 * getRegistry. The registry comes from a Guice injector built once for the class. Every expected
 * entry is tagged VERSION_1_1.
 */
package com.velvorix.nmg.hashtable.mapper.factory.impl;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.ioc.binders.ElementNameToMapperTypeModule;
import com.velvorix.nmg.hashtable.ioc.binders.HashTableXMLMapperEntry_v_Default_Module;
import com.velvorix.nmg.hashtable.ioc.binders.IndexNameFormatterModule;
import com.velvorix.nmg.hashtable.ioc.binders.MessageVersionsModule;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedXmlToHashMapperRegistry;
import com.velvorix.nmg.hashtable.mapper.impl.LongXmlToHashMapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;

public class DefaultXmlToHashMapperRegistryTest extends XmlToHashMapperRegistryTestHelper {

	private static Injector injector;
	
	/**
	 * Runs once before any test in the class. The static injector it fills is shared by every
	 * test. Guice merges the four modules' bindings at creation and fails if two of them bind the
	 * same key.
	 */
	@BeforeClass
	public static void setupOnce() throws Exception {
		
		List<Module> modules = new ArrayList<>();
		modules.add(new MessageVersionsModule());
		modules.add(new ElementNameToMapperTypeModule());
		modules.add(new HashTableXMLMapperEntry_v_Default_Module());
		modules.add(new IndexNameFormatterModule());
				
		injector = Guice.createInjector(modules); 
	}
	@Override
	protected List<VersionClass> getVersionList() {
		
		List<VersionClass> versionClassList = new ArrayList<>();
		
		// The helper's common fields go in first under VERSION_1_1. The only entry added here is
		// campaignid, mapped as MAPPED_LONG by LongXmlToHashMapper; the 2.4 registry maps it
		// differently.
		loadCommonFields( versionClassList, IMessageVersions.MessageVersionsType.VERSION_1_1 );
		
		versionClassList.add( new XmlToHashMapperRegistryTestHelper.VersionClass( "campaignid", LongXmlToHashMapper.class, IXmlToHashMapper.XmlToHashMapperType.MAPPED_LONG, IMessageVersions.MessageVersionsType.VERSION_1_1, getMockedMessageMapper() ) );
		
		return versionClassList;
	}

	@Override
	protected IVersionedXmlToHashMapperRegistry getRegistry() {
		
		// Guice builds the registry on demand. If any of its dependencies is not bound by the
		// modules in setupOnce, this call throws instead of returning.
		return injector.getInstance( DefaultXmlToHashMapperRegistry.class );
	}

}
