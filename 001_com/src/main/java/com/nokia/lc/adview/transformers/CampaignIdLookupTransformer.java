/*
 * Restores a cached request context into a Mule message, keyed by a transaction id taken from the
 * campaign id property. transformMessage reads prefix + "cid" in the configured scope and forms
 * the memcached key from it. On a hit it copies the prefixed original request parameters the
 * message lacks and swaps in the cached payload. A miss or a general failure puts an error payload
 * in place, while a timeout leaves the payload unchanged, and the resulting response code is then
 * written as an outbound property.
 */
package com.nokia.lc.adview.transformers;

import com.velvorix.nmg.pani.reponse.enums.IlapResponseCode;
import com.nokia.lc.adview.RequestDataHolder;

import java.util.Map;
import java.util.Set;

import net.spy.memcached.MemcachedClientIF;
import net.spy.memcached.OperationTimeoutException;

import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.api.transport.PropertyScope;
import org.mule.transformer.AbstractMessageTransformer;

public class CampaignIdLookupTransformer extends AbstractMessageTransformer {

    private static final Logger  log                   = Logger.getLogger( CampaignIdLookupTransformer.class );
    /**
     * Becomes the payload on a cache miss and on every non-timeout exception.
     */
    private static String errorResponseNullPayload = "<ilapresponse><errmsg><![CDATA[Unable to retrieve context in cache for transaction id derived from cid.]]></errmsg></ilapresponse>";
    
    private MemcachedClientIF memCachedClient;
    private PropertyScope propertyScope;
    private String prefix;
    
    private String keyNameSpace; 
    
    public void setMemCachedClient( MemcachedClientIF client )
    {
        memCachedClient = client;
    }
    
    public MemcachedClientIF getMemCachedClient()
    {
        return memCachedClient;
    }

    /**
     * The scope given here is used to read the cid, list existing property names and write
     * restored properties.
     */
    public void setPropertyScope( String propertyScope )
    {
        this.propertyScope = PropertyScope.get( propertyScope );
    }
    
    private Object getFromCache( String key )
    {
        return getMemCachedClient().get( key );
    }
    
    public void setPrefix( String prefix )
    {
        this.prefix = prefix;
    }
        
    public void setKeyNameSpace( String keyNameSpace )
    {
        this.keyNameSpace = keyNameSpace;
    }

    
    public Object transformMessage( MuleMessage message, String outputEncoding ) throws TransformerException 
    {
        if( logger.isDebugEnabled() )
            logger.debug( "In CampaignIdLookupTransformer.transformMessage" );
  
        
        String campaignid = (String) message.getProperty( prefix + "cid", propertyScope );
        String transactionid = null;
        IlapResponseCode irc = IlapResponseCode.RESPONSE_SUCCESS;
        RequestDataHolder data ;
        
        // A null cid, or one shorter than eight characters, makes the substring call throw; the
        // general catch turns that into RESPONSE_ERROR with the error payload.
        try {
            
            //the campaign id is supposed to be an 8 char prefix followed by the
            //transaction id.
            transactionid = campaignid.substring( 8 );
            
            // Example: cid "ABCDEFGH12345" gives transaction id "12345" and key keyNameSpace +
            // "12345".
            String key = keyNameSpace + transactionid; 
            
            if( logger.isDebugEnabled() )
                logger.debug( "Querying cache for key [" + key + "]." );
            
            data = (RequestDataHolder) getFromCache( key );
            
            if ( data != null )
            {
                Map<String, Object> origReqParams = data.getOrigRequestParams();
                // Names are captured before the copy loop, so properties already on the message
                // are never overwritten by cached values.
                Set<String> propertyNames = message.getPropertyNames( propertyScope );
                
                for ( String propertyName : origReqParams.keySet() )
                {
                   if ( propertyName.startsWith( prefix ) && ( !propertyNames.contains( propertyName ) ) )
                   {
                    message.setProperty( propertyName, origReqParams.get( propertyName ), propertyScope );
                   }
                }
                
                message.setPayload( data.getPayload() );
    
                irc = IlapResponseCode.RESPONSE_SUCCESS;
            }
            else {
                log.error( "Unable to retrieve context in cache for transaction id [" + transactionid + "] derived from cid[" + campaignid + "]" );    
                irc = IlapResponseCode.RESPONSE_ERROR;
                message.setPayload( errorResponseNullPayload );
            }

        }
        catch( OperationTimeoutException ex )
        {
            log.error( "Call timed out", ex );
            // The payload is not replaced here, so the message's current payload is returned
            // alongside RESPONSE_NULL.
            irc = IlapResponseCode.RESPONSE_NULL;
        }
        catch( Exception ex )
        {
            log.error( "Unable to retrieve context in cache for transaction id [" + transactionid + "] derived from cid[" + campaignid + "]", ex );
            irc = IlapResponseCode.RESPONSE_ERROR;
            message.setPayload( errorResponseNullPayload );
        }

        // The code always goes to the OUTBOUND scope, whatever propertyScope was configured.
        irc.infuseProperty( message, PropertyScope.OUTBOUND );

        return message.getPayload();
    }   
}
