package com.velvorix.nmg.hashtable.mapper.factory;

import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.mapper.IIndexNameFormatter;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;

/**
 * Defines a versioned (or {@link Schema} name based) reference to a map of
 * xml-name to XmlToHashMapperInstances.
 * 
 *
 */
public interface IVersionedXmlToHashMapperRegistry {

	/**
	 * retrieve a mapper referred to by <code>elementName</code> in the
	 * version specified by version.
	 * 
	 * @param version the message version to look the mapper up for
	 * @param xmlNameToMap the xml element name to get an {@link IXmlToHashMapper}
	 * for
	 * @param parent an {@link IXmlToHashMapper} that represents the parent of
	 * this new mapper being created
	 * @param indexNameFormatter the index name formatter used to create a 
	 * {@link IIndexName} objects for sub-entries
	 * 
	 * @return the instance of the {@link IXmlToHashMapper} requested if it exists/can be created or <code>null</code> 
	 * if one does not exist.
	 */
    public IXmlToHashMapper getMapper(IMessageVersions.MessageVersionsType version, 
	        final String xmlNameToMap,
	        IXmlToHashMapper parent,
	        IIndexNameFormatter indexNameFormatter) throws Exception;

	/**
	 * This is the reference version for this {@link IVersionedXmlToHashMapperRegistry}.
	 * Think of the reference version as the fallback version.
	 * @return The reference version for this registry
	 */
    public IMessageVersions.MessageVersionsType getReferenceVersion();
    
    /**
     * Convenience method to return a formatted string containing the complete list of 
     * known {@link IXmlToHashMapper} instances, sorted by their 
     * base name and in YAML 1.2 map format. 
     * @return a string which can be easily emitted for logging that contains all of the 
     * {@link IXmlToHashMapper} instances contained in this registry.
     */
    public String displayCapabilities();
}
