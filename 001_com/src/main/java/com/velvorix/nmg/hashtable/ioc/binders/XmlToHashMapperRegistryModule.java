package com.velvorix.nmg.hashtable.ioc.binders;

import com.google.inject.AbstractModule;

/**
 * Module reserved for hashtable key behavior bindings; it currently binds
 * nothing.
 */
public class XmlToHashMapperRegistryModule extends AbstractModule {

    /**
     * Intentionally empty, so installing this module adds no bindings to the injector.
     */
    public void configure() {
    }
}
