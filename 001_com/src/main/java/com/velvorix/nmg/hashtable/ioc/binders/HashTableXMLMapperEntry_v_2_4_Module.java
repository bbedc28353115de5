/*
 * Fills the version 2.4 table: a map from XML-to-hash mapper type to an assisted-injection factory
 * for one mapper class, qualified by the Version_2_4_Reference annotation. Consumers inject that
 * annotated map and use an element's mapper type to get a factory that builds the matching mapper.
 * It holds seventeen entries, the same sixteen types as the 2.2 table plus MAPPED_CAMPAIGN_ID,
 * which here gets its own CampaignIdXmlToHashMapper; the default table instead routes that type
 * through the long mapper.
 */
package com.velvorix.nmg.hashtable.ioc.binders;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryProvider;
import com.google.inject.multibindings.MapBinder;
import com.velvorix.nmg.hashtable.annotations.Version_2_4_Reference;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper.XmlToHashMapperType;
import com.velvorix.nmg.hashtable.mapper.factory.IHashTableXMLMapperEntryFactory;
import com.velvorix.nmg.hashtable.mapper.impl.BooleanXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.ByteArrayXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.CallToActionXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.CallsToActionXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.CampaignIdXmlToHashMapper;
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
public class HashTableXMLMapperEntry_v_2_4_Module extends AbstractModule {

	/**
	 * Called once while the injector is created; the map's contents are fixed after that.
	 */
	@Override
	protected void configure()
	{
		// Only the annotation separates this map from the 2.2 and default maps, which share its
		// key and value types; binding this module alongside another that uses
		// Version_2_4_Reference merges both into one map, and a key bound twice there makes
		// injector creation fail.
		MapBinder<XmlToHashMapperType, IHashTableXMLMapperEntryFactory> hashEntryMapperBinder =
			    MapBinder.newMapBinder(
			        binder(),
			        XmlToHashMapperType.class,
			        IHashTableXMLMapperEntryFactory.class,
			        Version_2_4_Reference.class
			    );
		
		// Every entry follows the same pattern: newFactory produces an implementation of the
		// factory interface whose methods construct the named mapper, feeding the factory
		// arguments to the mapper's assisted constructor parameters and injecting its other
		// dependencies. Adding a mapper type means adding one such entry; a type left out has no
		// entry in the injected map.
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
	
		// Unlike the default table, MAPPED_CAMPAIGN_ID uses a dedicated mapper here, and unlike
		// the 2.2 table it is present at all.
		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_CAMPAIGN_ID)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, CampaignIdXmlToHashMapper.class));
	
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

		// MAPPED_DEFAULT_ACTION appears here and in 2.2 but has no entry in the default table.
		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_DEFAULT_ACTION)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, DefaultUserActionXmlToHashMapper.class));

		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_NOOP)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, NoOpXmlToHashMapper.class));

		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_KEYWORD_MATCH)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, KeywordMatchXmlToHashMapper.class));

		hashEntryMapperBinder.addBinding(XmlToHashMapperType.MAPPED_IMAGE)
		.toProvider(FactoryProvider.newFactory(IHashTableXMLMapperEntryFactory.class, ImageXmlToHashMapper.class));
	
		
	}

}
