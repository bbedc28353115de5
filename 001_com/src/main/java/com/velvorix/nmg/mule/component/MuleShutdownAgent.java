/*
 * Mule agent whose only real work is shutting down the injected memcached client when Mule
 * disposes agents; the other lifecycle methods do nothing.
 */
package com.velvorix.nmg.mule.component;

import net.spy.memcached.MemcachedClientClusterAware;

import org.mule.api.MuleException;
import org.mule.api.agent.Agent;
import org.mule.api.lifecycle.InitialisationException;

public class MuleShutdownAgent implements Agent {

    private MemcachedClientClusterAware memCachedClient;

    public MemcachedClientClusterAware getMemCachedClient() {
        return memCachedClient;
    }

    public void setMemCachedClient(MemcachedClientClusterAware memCachedClient) {
        this.memCachedClient = memCachedClient;
    }

    public String getName() {
        return null;
    }

    public void setName(String name) {
    }

    public String getDescription() {
        return "MuleShutdownAgent - Mule Agent that shuts down Memcached client";
    }

    public void initialise() throws InitialisationException {
    }

    public void start() throws MuleException {
    }

    public void stop() throws MuleException {
    }
    
    @Override
    public void dispose() {
	// The client must be injected before dispose. Shutdown happens at dispose rather than stop, so
	// the client stays usable while Mule is stopping.
	memCachedClient.shutdown();

    }


}
