/*
 * Fills a map, keyed by XML-to-hash mapper type and qualified by the version 2.2 annotation, with
 * assisted-injection factories that each construct one mapper class. Code that injects that
 * annotated map can pick the factory for an element's mapper type and build a mapper from it. The
 * 2.4 and default modules fill maps of the same key and value types under their own annotations,
 * so the three tables stay separate and can differ entry by entry. This table has sixteen entries
 * and none for MAPPED_CAMPAIGN_ID, so that type finds no factory under this version.
 */
package com.velvorix.nmg.hashtable.ioc.binders;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryProvider;
import com.google.inject.multibindings.MapBinder;
import com.velvorix.nmg.hashtable.annotations.Version_2_2_Reference;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper.XmlToHashMapperType;
import com.velvorix.nmg.hashtable.mapper.factory.IHashTableXMLMapperEntryFactory;
import com.velvorix.nmg.hashtable.mapper.impl.BooleanXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.ByteArrayXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.CallToActionXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.CallsToActionXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.DefaultUserActionXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.DoubleXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.ErrorMessageXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.ILAPResponseXMLToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.ImageXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.IntegerXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.KeywordMatchXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.LongXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.MessageXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.NoOpXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.StorefrontXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.StringXmlToHashMapper;

/**
 * So we have multiple different versions of the XML structure matched to different
 * xml mappers, basically we want multiple ways to build a HashTableXMLMapperEntry according
 * to the XML mapper version that you are using.
 */
public class HashTableXMLMapperEntry_v_2_2_Module extends AbstractModule {

	/**
	 * Runs once while the injector is being created; the map it contributes is fixed from then on.
	 */
	@Override
	protected void configure()
	{
		// The annotation is part of the map's binding key, so consumers must inject
		// Map<XmlToHashMapperType, IHashTableXMLMapperEntryFactory> annotated with
		// Version_2_2_Reference to see these entries; any other module calling newMapBinder with
		// the same types and annotation adds to this same map, and a key bound twice makes
		// injector creation fail.
		MapBinder<XmlToHashMapperType, IHashTableXMLMapperEntryFactory> hashEntryMapperBinder =
			    MapBinder.newMapBinder(
			        binder(),
			        XmlToHashMapperType.class,
			        IHashTableXMLMapperEntryFactory.class,
			        Version_2_2_Reference.class);
		
		// Each newFactory call yields an implementation of the factory interface whose methods
		// build the named mapper class, passing the factory-method arguments into the mapper's
		// assisted constructor parameters and injecting the rest. Changing the factory interface's
		// method signatures therefore requires matching constructor changes in every mapper listed
		// here.
		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_BOOLEAN)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, BooleanXmlToHashMapper.class));
		
		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_INTEGER)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, IntegerXmlToHashMapper.class));
	
		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_LONG)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, LongXmlToHashMapper.class));
	
		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_DOUBLE)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, DoubleXmlToHashMapper.class));
	
		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_STRING)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, StringXmlToHashMapper.class));
	
		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_ILAP_RESPONSE)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, ILAPResponseXMLToHashMapper.class));
	
		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_MESSAGE)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, MessageXmlToHashMapper.class));
	
		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_ERROR_MESSAGE)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, ErrorMessageXmlToHashMapper.class));
	
		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_BYTEARRAY)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, ByteArrayXmlToHashMapper.class));
	
		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_STOREFRONT)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, StorefrontXmlToHashMapper.class));
		
		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_CALLS_TO_ACTION)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, CallsToActionXmlToHashMapper.class));
	
		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_CALL_TO_ACTION)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, CallToActionXmlToHashMapper.class));

		// MAPPED_DEFAULT_ACTION is bound in this version and in 2.4 but not in the default module.
		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_DEFAULT_ACTION)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, DefaultUserActionXmlToHashMapper.class));

		// MAPPED_NOOP gets a real factory entry like any other type, so it resolves rather than
		// being absent from the map.
		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_NOOP)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, NoOpXmlToHashMapper.class));

		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_KEYWORD_MATCH)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, KeywordMatchXmlToHashMapper.class));

		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_IMAGE)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, ImageXmlToHashMapper.class));
	
		
	}

}
