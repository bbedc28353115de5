package com.velvorix.nmg.hashtable.ioc.spring;

import org.apache.log4j.Logger;
import org.mule.api.MuleException;
import org.mule.api.agent.Agent;
import org.mule.api.lifecycle.InitialisationException;

/**
 * Simple agent to keep track of the delegate {@link Injector}
 * 
 * Mule Agents are strictly for real-time monitoring and monitor
 * modification. For now,
 * this agent that wraps a Guice injection context, is only manipulated for
 * lifecycle control apart of implementing {@link Agent} and Mule Bean
 * lifecycle.
 */
public class HashTableModulesAgent implements Agent {

    private static Logger log = Logger.getLogger(HashTableModulesAgent.class);

    /**
     * Must be set through setInjectorWrapper before dispose, which dereferences it without a
     * check.
     */
    private IGuiceInjectorWrapper injectorWrapper;

    public HashTableModulesAgent() {
    }

    public void setInjectorWrapper(IGuiceInjectorWrapper injectorWrapper) {
        this.injectorWrapper = injectorWrapper;
    }

    public IGuiceInjectorWrapper getInjectorWrapper() {
        return injectorWrapper;
    }

    /**
     * The injector is built by the wrapper's constructor, so no lifecycle step here creates
     * anything.
     */
    @Override
    public void initialise() throws InitialisationException {
        // no-op
    }

    @Override
    public void start() throws MuleException {
        // no-op
    }

    @Override
    public void stop() throws MuleException {
        // no-op
    }

    /**
     * The only lifecycle step with an effect; it releases the injector held by the wrapper.
     */
    @Override
    public void dispose() {
        log.info("Disposing reference to Guice injector");
        injectorWrapper.cleanup();
    }

    @Override
    public void setName(String arg0) {
        // no-op
    }

    @Override
    public String getName() {
        return "HashTableModulesAgent";
    }

    @Override
    public String getDescription() {
        return "HashTableModulesAgent - Mule Agent that manages lifecycle of Guice modules";
    }
}
