package com.nokia.lc.adview.configuration.impl;

import com.velvorix.nmg.pani.cache.ICacheRefreshClient;
import com.velvorix.nmg.pani.cache.ICacheRefreshService;
import com.nokia.lc.adview.configuration.ILogActionInfoRemapper;
import com.nokia.lc.adview.configuration.LogActionMapping;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.configuration.SubnodeConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;

/**
 * Reads in the log action configuration from an XML file.  It reads in entry nodes from the XML file
 * and converts them to info mapping objects.  The info mapping contains the details and how it should
 * be represented in the log file (logged as, log details or not, etc...)
 */
public class RefreshableXMLConfigedLogActionMapper implements
        ICacheRefreshClient, ILogActionInfoRemapper {
    private static Logger log = Logger.getLogger( RefreshableXMLConfigedLogActionMapper.class );
    
    private String refreshName;
    
    private String fileName;

    private AtomicReference<Map<String, LogActionMapping>> lookups;

    /**
     * Constructor.
     * @param refreshName - the namespace to be refreshed.
     * @param fileName - the name of the file that has the required log action mappings.
     * @param refreshService - contains all refreshable objects within the system.
     */
    public RefreshableXMLConfigedLogActionMapper( final String refreshName,
            final String fileName, final ICacheRefreshService refreshService ) {
        this.refreshName = refreshName;
        this.fileName = fileName;
        // Starts empty; until the refresh service calls refresh(), lookups.get() is null and
        // getLogActionMapping throws a NullPointerException for any non-null name.
        lookups = new AtomicReference<Map<String, LogActionMapping>>( null );

        // Subscribing last means this object is fully set up before the service can call refresh()
        // on it.
        refreshService.subscribe( this );
    }

    /**
     * @param infoDetailName -  the log action subtype which will be matched to the name of the mapped action
     */
    public LogActionMapping getLogActionMapping( final String infoDetailName ) {
        // A null name skips the map lookup and is treated as unmapped, so it gets the same warning
        // and a null result.
        LogActionMapping lam = infoDetailName == null ? null : lookups.get().get( infoDetailName );
        
        // Callers get null for unknown subtypes and must handle it; the warning is logged on every
        // such call.
        if ( lam == null ) {
            log.warn( "Action subtype [" + infoDetailName + "] is not mapped for log action " +
            		"mapping.  Check the config file [" + fileName + "] and make sure a " +
            		"configurartion exists for the info log action.  Action will only be logged." );
        }
        return lam;
    }

    /**
     * Refreshes the log action configuration.
     */
    public void refresh() throws Exception {
        try {
            log.info( "Refresh has been initiated for " + refreshName + ".  Loading new values." );
            // The new map is built fully before it is published, so readers see either the whole
            // old map or the whole new one.
            final Map<String, LogActionMapping> newMap = loadMappings();

            // The loop keeps retrying until this refresh's map is stored; the last refresh to
            // finish wins, whatever the previous value was.
            Map<String, LogActionMapping> oldMap = lookups.get();
            // attempt to atomically replace the map 
            while ( !lookups.compareAndSet( oldMap, newMap ) ) {
                // the map has been replaced by another refresh before we could do it
                // update old map and let's try again
                oldMap = lookups.get();
            }

            log.info( "Refresh has completed successfully." );
        }
        catch ( Exception ex ) {
            // On failure the previous map stays in place, and the exception is rethrown so the
            // refresh service also sees it.
            log.error( "Refresh encountered errors.  Check config file [" + fileName + "] " +
            		"and make sure it exists and is setup properly.",  ex );
            throw ex;
        }
    }

    /** 
     * Reads the XML configuration file and builds the mapping map from the info object nodes.
     * Throws any exception encountered
     * Returns the new mapping map built from the file.
     */
    private Map<String, LogActionMapping> loadMappings() throws Exception {

        // A new map is built on each load and never changed after it is published.
        final Map<String, LogActionMapping> newMap = new ConcurrentHashMap<String, LogActionMapping>();
        final XMLConfiguration config;

        // load the map
        config = new XMLConfiguration( fileName );

        // mappings is a list of info objects.  info objects have will have action, detail action
        // and the configured action that the action and the detail action should map to.
        // therefore the nodes we are looking for are all the attributes of the info log action lines in the file.
        List<SubnodeConfiguration> mappingNodes = config.configurationsAt( "logaction" );
        LogActionMapping logActionMapping = null;
              
        for( SubnodeConfiguration mappingNode : mappingNodes )
        {
            logActionMapping = new LogActionMapping( mappingNode );
            // Entries are keyed by detailName(); if two entries share a detail name, the later one
            // in the file replaces the earlier one.
            newMap.put( logActionMapping.detailName(), logActionMapping );
        }

        return newMap;
    }

    /* (non-Javadoc)
     * @see com.velvorix.nmg.pani.cache.ICacheRefreshClient#getKey()
     */
    public String getKey() {
        
        return refreshName;
    }
}
