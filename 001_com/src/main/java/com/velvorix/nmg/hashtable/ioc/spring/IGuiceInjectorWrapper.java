package com.velvorix.nmg.hashtable.ioc.spring;

import com.google.inject.Injector;

/**
 * Interface to create mechanism to contain/hold reference to an instance of
 * {@link Injector} built using Spring Injection
 */
public interface IGuiceInjectorWrapper {
    /**
     * Grab actual instance of {@link Injector} configured and created based on
     * configuration used for this particular instance
     * 
     * @return instance of {@link Injector}
     */
    public Injector getGuiceInjector();

    /**
     * Forces dereference of the internally maintained instance of
     * {@link Injector}.
     */
    public void cleanup();
}
