/*
 * Checks how the registry factory maps message versions to registry classes. Guice is set up once
 * with all three versioned entry modules and the factory module. One test requires repeated
 * lookups of the factory to return the very same instance. Another requires each version with a
 * registry of its own to get that class. The last requires every other version to fall back to the
 * registry of the nearest lower version that has one, down to the default registry.
 */
package com.velvorix.nmg.hashtable.mapper.factory.impl;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.ioc.binders.ElementNameToMapperTypeModule;
import com.velvorix.nmg.hashtable.ioc.binders.HashTableXMLMapperEntry_v_2_2_Module;
import com.velvorix.nmg.hashtable.ioc.binders.HashTableXMLMapperEntry_v_2_4_Module;
import com.velvorix.nmg.hashtable.ioc.binders.HashTableXMLMapperEntry_v_Default_Module;
import com.velvorix.nmg.hashtable.ioc.binders.MessageVersionsModule;
import com.velvorix.nmg.hashtable.ioc.binders.VersionedXmlToHashMapperRegistryFactoryModule;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedXmlToHashMapperRegistry;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedXmlToHashMapperRegistryFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class VersionedXmlToHashMapperRegistryFactoryTest {

	private static Injector injector;

	/**
	 * Every versioned entry module is bound here because the factory can hand out any of the three
	 * registries. A registry whose bindings were missing would fail when Guice tried to build it.
	 */
	@BeforeClass
	public static void setupOnce() throws Exception {
		
		List<Module> modules = new ArrayList<>();
				
		modules.add(new MessageVersionsModule());
		modules.add(new ElementNameToMapperTypeModule());
		modules.add(new HashTableXMLMapperEntry_v_Default_Module());
		modules.add(new HashTableXMLMapperEntry_v_2_2_Module());
		modules.add(new HashTableXMLMapperEntry_v_2_4_Module());
		modules.add(new VersionedXmlToHashMapperRegistryFactoryModule());
				
		injector = Guice.createInjector(modules); 
		
	}
	/**
	 * The first assertion checks the bound implementation class. The == comparison then requires
	 * Guice to return one shared factory instance. If the binding produced a new object per
	 * request, the test would fail.
	 */
	@Test
	public void testProviderServesDesiredClass() throws Exception {

		IVersionedXmlToHashMapperRegistryFactory parser = injector.getInstance(IVersionedXmlToHashMapperRegistryFactory.class);
		
		Assert.assertTrue( parser instanceof VersionedXmlToHashMapperRegistryFactory);
		
		IVersionedXmlToHashMapperRegistryFactory hopefullySameInstanceAsParser = injector.getInstance(IVersionedXmlToHashMapperRegistryFactory.class);
		
		Assert.assertTrue( hopefullySameInstanceAsParser == parser );
	}

	/**
	 * Only the three versions with their own registries are checked here: 1.1 gives the default,
	 * 2.2 gives 2.2, and 2.4 gives 2.4.
	 */
	@Test
	public void testDifferentVersionsGenerateDifferentClasses() throws Exception {
		
		IVersionedXmlToHashMapperRegistryFactory parser = injector.getInstance(IVersionedXmlToHashMapperRegistryFactory.class);
		
		IVersionedXmlToHashMapperRegistry parserImpl = parser.getRegistry( IMessageVersions.MessageVersionsType.VERSION_1_1 );
		
		Assert.assertTrue( parserImpl instanceof DefaultXmlToHashMapperRegistry);
		
		parserImpl = parser.getRegistry( IMessageVersions.MessageVersionsType.VERSION_2_2 );
		
		Assert.assertTrue( parserImpl instanceof Version_2_2_XmlToHashMapperRegistry);
		
		parserImpl = parser.getRegistry( IMessageVersions.MessageVersionsType.VERSION_2_4 );
		
		Assert.assertTrue( parserImpl instanceof Version_2_4_XmlToHashMapperRegistry);
		
	}
	
	/**
	 * Versions without their own registry must resolve downward. 1.2, 2.0 and 2.1 give the default
	 * registry, 2.3 gives the 2.2 registry, and 2.5 and 2.6 give the 2.4 registry. Adding a
	 * registry for any of these versions would change these expectations.
	 */
	@Test
	public void testNonMappedVersionsGenerateDefaultReferenceImplementation() throws Exception {
		
		IVersionedXmlToHashMapperRegistryFactory parser = injector.getInstance(IVersionedXmlToHashMapperRegistryFactory.class);
		
		IVersionedXmlToHashMapperRegistry parserImpl = parser.getRegistry( IMessageVersions.MessageVersionsType.VERSION_1_2 );
		
		Assert.assertTrue( parserImpl instanceof DefaultXmlToHashMapperRegistry );

		
		parserImpl = parser.getRegistry( IMessageVersions.MessageVersionsType.VERSION_2_0 );
		
		Assert.assertTrue( parserImpl instanceof DefaultXmlToHashMapperRegistry );
		
		parserImpl = parser.getRegistry( IMessageVersions.MessageVersionsType.VERSION_2_1 );
		
		Assert.assertTrue( parserImpl instanceof DefaultXmlToHashMapperRegistry );

		
		parserImpl = parser.getRegistry( IMessageVersions.MessageVersionsType.VERSION_2_2 );
		
		Assert.assertTrue( parserImpl instanceof Version_2_2_XmlToHashMapperRegistry);


		// 2.3 sits between 2.2 and 2.4. It must take the 2.2 registry, not the next higher one.
		parserImpl = parser.getRegistry( IMessageVersions.MessageVersionsType.VERSION_2_3 );
		
		Assert.assertTrue( parserImpl instanceof Version_2_2_XmlToHashMapperRegistry );

		
		parserImpl = parser.getRegistry( IMessageVersions.MessageVersionsType.VERSION_2_4 );
		
		Assert.assertTrue( parserImpl instanceof Version_2_4_XmlToHashMapperRegistry);


		// 2.5 and 2.6 lie above the highest version with its own registry. Both must still resolve
		// to the 2.4 registry rather than the default.
		parserImpl = parser.getRegistry( IMessageVersions.MessageVersionsType.VERSION_2_5 );
		
		Assert.assertTrue( parserImpl instanceof Version_2_4_XmlToHashMapperRegistry );


		parserImpl = parser.getRegistry( IMessageVersions.MessageVersionsType.VERSION_2_6 );
		
		Assert.assertTrue( parserImpl instanceof Version_2_4_XmlToHashMapperRegistry );
		
			
	}
	
}
