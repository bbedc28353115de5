package com.velvorix.nmg.hashtable.ioc.binders;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.multibindings.MapBinder;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.annotations.Version_Default_Reference;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedXmlToHashMapperRegistry;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedXmlToHashMapperRegistryFactory;
import com.velvorix.nmg.hashtable.mapper.factory.impl.DefaultXmlToHashMapperRegistry;
import com.velvorix.nmg.hashtable.mapper.factory.impl.Version_2_2_XmlToHashMapperRegistry;
import com.velvorix.nmg.hashtable.mapper.factory.impl.Version_2_4_XmlToHashMapperRegistry;
import com.velvorix.nmg.hashtable.mapper.factory.impl.VersionedXmlToHashMapperRegistryFactory;

/**
 * This module configures Guice dependency injection to be used in conjunction
 * with {@link VersionedXmlToHashMapperRegistryFactory} creation.
 * 
 * 
 *         This implementation uses {@link MapBinder} to register the various
 *         version implementations of {@link IVersionedXmlToHashMapperRegistry}
 *         to concrete types, including {@link DefaultXmlToHashMapperRegistry}
 *         ({@link IMessageVersions.MessageVersionsType#VERSION_1_1}),
 *         {@link Version_2_2_XmlToHashMapperRegistry}
 *         ({@link IMessageVersions.MessageVersionsType#VERSION_2_2}), and
 *         {@link Version_2_4_XmlToHashMapperRegistry}
 *         ({@link IMessageVersions.MessageVersionsType#VERSION_2_4})
 * 
 */
public class VersionedXmlToHashMapperRegistryFactoryModule extends AbstractModule {

    
    
    /**
     * Because a {@link VersionedXmlToHashMapperRegistryFactory} is responsible
     * for combining multiple registry implementations and properly
     * differentiating between multiple versions and their fall-back resolution
     * behavior
     * <ol>
     * <li> Bind {@link DefaultXmlToHashMapperRegistry} to
     * <code>IVersionedXmlToHashMapperRegistry</code> with annotation
     * {@link Version_Default_Reference}.</li>
     * <li> Use <code>MapBinder</code> and bind the <code>enum</code>
     * {@link IMessageVersions.MessageVersionsType} to implementations of
     * <code>IVersionedXmlToHashMapperRegistry</code> in a
     * <code>Map<MessageVersionsType, IVersionedXmlToHashMapperRegistry></code>
     * that can be injected into a {@link VersionedXmlToHashMapperRegistryFactory}</li>
     * <li> Finally, bind a <code>@Singleton</code> for
     * {@link VersionedXmlToHashMapperRegistryFactory}.</li>
     * </ol>
     */
    public void configure() {
        
        // This seems heavy-handed but this binds DefaultXmlToHashMapperRegistry
        // to [IVersionedXmlToHashMapperRegistry]<@[Version_Default_Reference]>
        bind(IVersionedXmlToHashMapperRegistry.class).annotatedWith(
                Version_Default_Reference.class).to(
                DefaultXmlToHashMapperRegistry.class);

        // This map binding and wiring should permit dynamic instantiation of
        // IVersionedXmlToHashMapperRegistry instances based on version
        MapBinder<IMessageVersions.MessageVersionsType, IVersionedXmlToHashMapperRegistry> mapBinder = MapBinder
                .newMapBinder(
                        binder(),
                        IMessageVersions.MessageVersionsType.class,
                        IVersionedXmlToHashMapperRegistry.class);
        
        // Bind concrete registry for version 1.1
        mapBinder.addBinding(IMessageVersions.MessageVersionsType.VERSION_1_1).to(
                DefaultXmlToHashMapperRegistry.class).in(Scopes.SINGLETON);

        // Bind concrete registry for version 2.2
        mapBinder.addBinding(IMessageVersions.MessageVersionsType.VERSION_2_2).to(
                Version_2_2_XmlToHashMapperRegistry.class).in(Scopes.SINGLETON);

        // Bind concrete registry for version 2.4
        mapBinder.addBinding(IMessageVersions.MessageVersionsType.VERSION_2_4).to(
                Version_2_4_XmlToHashMapperRegistry.class).in(Scopes.SINGLETON);

        // Bind registry factory to known concrete implementation and make sure
        // that it is a singleton per injector, leave Hashmap<MessageVersionTypes, IVersionedXmlToHashMapperRegistry>
        // unbound (wire by type)...these bindings do not need to (and should not
        // be) publicly available  
        bind(IVersionedXmlToHashMapperRegistryFactory.class).to(
                VersionedXmlToHashMapperRegistryFactory.class).in(Scopes.SINGLETON);
    }
}
