package com.nokia.lc.adview.components.imagestore;

import net.spy.memcached.MemcachedClientIF;

import org.apache.log4j.Logger;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;

/**
 * This component will query a memcached server for a vector value with a given key name space.
 * 
 */
public class RetrieveImagesComponent implements Callable {

    private static final Logger log = Logger.getLogger(RetrieveImagesComponent.class);

    private MemcachedClientIF memCachedClient;
    
    private static final String QUERY_STRING_KEY = "key";
    private static final String QUERY_STRING_KEYNAMESPACE = "keynamespace";
    
    /**
     * Constructor.
     * 
     * @param memCachedClient  Memcached client.
     * @throws Exception 
     */
    public RetrieveImagesComponent(MemcachedClientIF memCachedClient) throws Exception {
        this.memCachedClient = memCachedClient;
    }
    
    /**
     * Execute the component.
     * 
     * @param eventContext
     * @throws Exception
     */
    @Override
    public Object onCall(MuleEventContext eventContext) throws Exception {
        
        MuleMessage msg = eventContext.getMessage();
        
        msg.setOutboundProperty("Content-Type", "application/json");
        
        // The key and namespace come from inbound properties, and each must be a String or the
        // cast fails.
        String key = (String ) msg.getInboundProperty(QUERY_STRING_KEY);
        String keyNameSpace = (String) msg.getInboundProperty(QUERY_STRING_KEYNAMESPACE);
        
        StringBuilder queryString = new StringBuilder();
        
        // The namespace is optional. With it, a lookup of namespace "ads" and key "42" reads
        // "ads_42", the same key StoreImagesComponent writes. Without it, only "42" is read.
        if (keyNameSpace != null && !keyNameSpace.isEmpty()) {
            
            queryString.append(keyNameSpace);
            queryString.append("_"); // Use an underscore to separate tokens.
            
        }
        
         // With no key, no cache call is made and the result is null, the same as a cache miss.
         if (key  != null && !key.isEmpty()) {
             
             queryString.append(key);
             
             // This get blocks until memcached answers, and it can throw if the client times out.
             Object cachedValue = memCachedClient.get(queryString.toString());

             if (cachedValue != null)
             {
                 // Return this to the user.
                 return cachedValue;
             }
             
         }
         
         return null;
        
    }

}
