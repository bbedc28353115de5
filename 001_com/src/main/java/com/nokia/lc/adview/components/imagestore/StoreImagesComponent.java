/*
 * Stores a string value in memcached under a namespaced key built from the request's inbound
 * properties, and answers with a small JSON response code. onCall checks the namespace and then
 * the key, resolves a time to live in minutes from the request or the constructor default,
 * converts it to seconds, and only then checks for data before writing. Codes are 2 for a missing
 * namespace, 3 for a missing key, 1 for missing data and 0 once the write is issued.
 */
package com.nokia.lc.adview.components.imagestore;

import net.spy.memcached.MemcachedClientIF;

import org.apache.log4j.Logger;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;

/**
 * This component will insert image detail information into a memcached server.
 */
public class StoreImagesComponent implements Callable {

    private static final Logger log = Logger.getLogger(StoreImagesComponent.class);

    private MemcachedClientIF memCachedClient;
    /**
     * Fallback time to live in minutes, used when the ttl property is absent or not an integer.
     */
    private int timeToLiveMins;
    
    private static final String QUERY_STRING_KEYNAMESPACE = "keynamespace";
    private static final String QUERY_STRING_KEY = "key";
    private static final String QUERY_STRING_TTL = "ttl";
    private static final String QUERY_STRING_DATA = "data";
    
    private static final int SEC_IN_MIN = 60;
    
    /**
     * Constructor.
     * 
     * @param memCachedClient  Memcached client.
     * @param timeToLiveMins Default cache vector time to live, in minutes.
     * @throws Exception 
     */
    public StoreImagesComponent(MemcachedClientIF memCachedClient, int timeToLiveMins) throws Exception {
        this.memCachedClient = memCachedClient;
        this.timeToLiveMins = timeToLiveMins;
    }
    
    /**
     * Determine if the message property value specified is empty or null.
     * 
     * @param messageProperty the message property value to be tested.
     */
    public boolean isVacant(String messageProperty) {
        return (messageProperty == null || messageProperty.isEmpty());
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
        
        String keyNameSpace = "";
        String creativeId = "";
        String ttl = "";
        // Starts at the default so a missing or unparsable ttl leaves it in place; the value is
        // still in minutes at this point.
        Integer storageTimeToLive = new Integer(this.timeToLiveMins);
 
        keyNameSpace = (String ) msg.getInboundProperty(QUERY_STRING_KEYNAMESPACE);
        ttl = (String) msg.getInboundProperty(QUERY_STRING_TTL);
        creativeId = (String) msg.getInboundProperty(QUERY_STRING_KEY);
        
        // Namespace is checked before key, so a request missing both gets code 2.
        if (isVacant(keyNameSpace)) {
            log.error("Will not store data.  Missing request parameter [" + QUERY_STRING_KEYNAMESPACE + "]");
            return "{\"responseCode\":\"2\"}";
        } else if (isVacant(creativeId)) {
            log.error("Will not store data.  Missing request parameter [" + QUERY_STRING_KEY + "]");
            return "{\"responseCode\":\"3\"}";
        }
        
        if (!isVacant(ttl)) {
            try {
                // Any parse failure, such as "abc" or "1.5", is caught below and the default
                // stays.
                storageTimeToLive = Integer.parseInt(ttl);
            } catch (Exception ex) {
                log.warn("Unable to parse time to live parameter.  Using default storage value of :" + storageTimeToLive + " minutes.");
            }
        } else {
            log.warn("Unable to parse time to live parameter.  Using default storage value of :" + storageTimeToLive + " minutes.");
        }
        
        // Namespace "img" and key "42" give "img_42", the same form RetrieveImagesComponent builds
        // from these two properties.
        StringBuilder key = new StringBuilder(64);
        key.append(keyNameSpace);
        key.append("_"); // Use an underscore to separate tokens.
        key.append(creativeId);
        
        String data = (String) msg.getInboundProperty(QUERY_STRING_DATA);

        // memcached expiry is given here in seconds, so a ttl of 5 becomes 300.
        storageTimeToLive = new Integer(storageTimeToLive.intValue() * SEC_IN_MIN);

        if (!isVacant(data)) {
            
            if (log.isDebugEnabled()) {
                log.debug("Storing image detail for key [" + key.toString() + "], time to live seconds [" + storageTimeToLive + "], data [" + data + "]");
            }
            
            // The Future that set returns is not awaited, so code 0 reports that the write was
            // issued, not that it completed.
            memCachedClient.set(key.toString(), storageTimeToLive, data);
        } else {
            log.error("Will not store data.  Missing request parameter [" + QUERY_STRING_DATA + "]");
            return "{\"responseCode\":\"1\"}";
        }
       
        return "{\"responseCode\":\"0\"}";
        
    }

}
