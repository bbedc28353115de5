/*
 * Mule component that snapshots the current request into a memcached cache and then passes the
 * payload on unchanged. onCall gathers every message property in the configured scope whose name
 * starts with the configured prefix, wraps them with the payload in a RequestDataHolder, and
 * stores it under the namespace joined directly to the transaction id read from an outbound
 * property. Failures in this path are logged rather than thrown, so the flow continues even when
 * nothing was stored.
 */
package com.nokia.lc.adview.components;

import com.nokia.lc.adview.RequestDataHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.spy.memcached.MemcachedClientIF;

import org.apache.log4j.Logger;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;
import org.mule.api.transport.PropertyScope;

public class RequestCacheProxy implements Callable
{
    private static final Logger log = Logger.getLogger(RequestCacheProxy.class);
	
    private MemcachedClientIF memCachedClient;
    private String keyNameSpace;
    private PropertyScope propertyScope;
    private String propertyPrefix;
    private int timeToLiveSeconds;

    public RequestCacheProxy(MemcachedClientIF memCachedClient,
                             String keyNamespace,
                             String propertyScope,
                             String propertyPrefix,
                             int timeToLiveSeconds) throws Exception
    {
        this.memCachedClient = memCachedClient;
        this.keyNameSpace = keyNamespace;
        // The scope is resolved from its name once at construction, so each call reuses the same
        // scope object.
        this.propertyScope = PropertyScope.get(propertyScope);
        this.propertyPrefix = propertyPrefix;
        this.timeToLiveSeconds = timeToLiveSeconds;
    }

    private String getTransactionId(MuleEventContext eventContext)
    {
        // If the property is absent and null comes back, the key built in onCall ends in the text
        // "null".
        return (String)eventContext.getMessage().getOutboundProperty("ilap.response.transactionid");
    }

    public Object onCall(MuleEventContext eventContext) throws Exception
    {
        MuleMessage msg = eventContext.getMessage();
        Object payload = eventContext.getMessage().getPayload();
        String transactionId = getTransactionId(eventContext);

        try
        {
            Map<String, Object> propertyMap = new HashMap<String, Object>();
            Set<String> propertyNames = msg.getPropertyNames(propertyScope);
            for(String propertyName : propertyNames)
            {
                if (propertyName.startsWith(propertyPrefix))
                {
                    Object propertyValue = msg.getProperty(propertyName, propertyScope);
                    propertyMap.put(propertyName, propertyValue);
                }
            }
            RequestDataHolder rdh = new RequestDataHolder(propertyMap, payload);

            // No separator is added: namespace "req:" and id "42" give the key "req:42".
            StringBuilder key = new StringBuilder(64);
            key.append(keyNameSpace);
            key.append(transactionId);

            if (log.isDebugEnabled())
            {
            	log.debug("Adding data holder to cache for key [" + key.toString() + "].  Values:" + rdh.toString());
            }
            // The spymemcached set call is asynchronous and its returned future is not waited on,
            // so the catch below only sees errors raised while queuing the store.
            memCachedClient.set(key.toString(), timeToLiveSeconds, rdh);
        }
        catch (Exception ex)
        {
            log.error("Unable to set request context in cache for transaction id [" + transactionId + "].", ex);
        }
        // The original payload is returned whether or not caching succeeded, so the next step sees
        // the message content unchanged.
        return payload;
    }
}
