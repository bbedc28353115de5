package com.velvorix.nmg.hashtable.mapper.factory;

import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;

import java.util.Map;

/**
 * 
 * 
 *         An interface designed to wrap a {@link Map} instance that provides
 *         element-by-element
 *         {@link IXmlToHashMapper.XmlToHashMapperType#getMappedTypeIndicator() type mapping} based
 *         on a specific base version. The interface is defined to support
 *         versioned mapping and all versions supported map can be found against
 *         a matching or nearby previous version (if a version has no type
 *         declaration for a given element, the nearest defined type up to that
 *         point for its version or behaviorally similar version should be found
 *         and used as the declared type).
 * 
 */
public interface IVersionedElementNameToMapperTypeMap {

    /**
     * Supplies a {@link Map} that contains &lt;ElementName, MappedTypeValue&gt;
     * pairs that are compatible with the supplied version such that the returned map's
     * declared behavior matches what is supported in the current version. Further,
     * the map returned should be 
     * related to the {@link IXmlToHashMapper}
     * registry responsible for mapping element names to {@link IXmlToHashMapper}
     * implementations for this version. 
     * 
     * @param version
     *            version to use for look-up
     * @return matching map between element name and the 
     *         {@link IXmlToHashMapper.XmlToHashMapperType} for this
     *         version of the interface.
     */
    public Map<String, IXmlToHashMapper.XmlToHashMapperType> getMapByReferenceVersion(
            IMessageVersions.MessageVersionsType version);

}
