package com.nokia.lc.adview.configuration.impl;

import com.velvorix.nmg.pani.cache.ICacheRefreshClient;
import com.velvorix.nmg.pani.cache.ICacheRefreshService;
import com.nokia.lc.adview.configuration.IPropertyRemapper;
import com.nokia.lc.adview.configuration.IPropertyRemapperProvider;
import com.nokia.lc.adview.configuration.PropertyMapping;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.configuration.SubnodeConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;

/**
 * This class is responsible for loading and storing the property remapping rules from an XML file.
 */
public class RefreshableXMLConfigedPropertyMapper implements ICacheRefreshClient, IPropertyRemapperProvider {
    private static Logger log = Logger.getLogger( RefreshableXMLConfigedPropertyMapper.class );
    
    /* unique name/key which will trigger refreshes */
    private String refreshName;
    
    /* the file we are going to load property mappings from */
    private String fileName;

    private AtomicReference<Map<String, IPropertyRemapper>> lookups;
    
    public RefreshableXMLConfigedPropertyMapper( final String refreshName,
            final String fileName, final ICacheRefreshService refreshService ) {
        this.refreshName = refreshName;
        this.fileName = fileName;
        // Null until the first refresh; getRemapper and getPropertyRemapper throw a
        // NullPointerException if they are called before then.
        lookups = new AtomicReference<Map<String, IPropertyRemapper>>( null );            

        // Registers last so refresh() can only run on a fully built object.
        refreshService.subscribe( this );
    }
    
    /**
     * Gets the remapper rules for the specified mapping scheme (rules that will be used to remap the properties)
     */
    public IPropertyRemapper getRemapper( final String remappingScheme ) {
        // A null scheme is passed straight to get(); the ConcurrentHashMap built by loadMappings
        // throws a NullPointerException on a null key.
        IPropertyRemapper remapper = lookups.get().get( remappingScheme );
        
        if ( remapper == null ) {
            log.warn( "Configuration [" + remappingScheme + "] is not mapped for property remapping.  Check the config file [" + fileName + "] " +
                    "and make sure a configurartion exists for the mapping scheme.  Properties will not be remapped." );
        }
        
        return remapper;
    }


    /* (non-Javadoc)
     * @see com.velvorix.nmg.pani.cache.ICacheRefreshClient#refresh()
     */
    public void refresh() throws Exception {
        try {
            log.info( "Refresh has been initiated for " + refreshName + ".  Loading new values." );
            // The replacement map is fully loaded before it is swapped in, so readers never see a
            // half-built map.
            final Map<String, IPropertyRemapper> newMap = loadMappings();

            // The loop retries until newMap is stored, so the refresh that finishes last decides
            // the contents.
            Map<String, IPropertyRemapper> oldMap = lookups.get();
            // attempt to atomically replace the map
            while ( !lookups.compareAndSet( oldMap, newMap ) ) {
                // the map has been replaced by another refresh before we could do it
                // update old map and let's try again
                oldMap = lookups.get();
            }
            log.info( "Refresh has completed successfully." );
        }
        catch ( Exception ex ) {
            // If loading fails, lookups keeps the previous map; the exception still goes back to
            // the caller.
            log.error( "Refresh encountered errors.  Check config file [" + fileName + "] " +
                    "and make sure it exists and is setup properly.",  ex );
            throw ex;
        }
    }
    
    private Map<String, IPropertyRemapper> loadMappings() throws Exception {
        final Map<String, IPropertyRemapper> newMap = new ConcurrentHashMap<String, IPropertyRemapper>();
        final XMLConfiguration config;
        
        // load the map
        config = new XMLConfiguration( fileName );
        
        List<SubnodeConfiguration> mappingNodes = config.configurationsAt( "mapping" );
        IPropertyRemapper remapper = null;
              
        for( SubnodeConfiguration mappingNode : mappingNodes ) {
            remapper = new PropertyMapping( mappingNode );
            // Keyed by getRemapperName(); when names repeat, the last mapping node in the file
            // wins.
            newMap.put( remapper.getRemapperName(), remapper );
        }

        return newMap;
    }

    
    public String getKey() {        
        return refreshName;
    }


    /**
     * Same lookup as getRemapper but without the warning; a miss just returns null.
     */
    public IPropertyRemapper getPropertyRemapper( String remappingName ) {
        return lookups.get().get( remappingName );
    }

}
