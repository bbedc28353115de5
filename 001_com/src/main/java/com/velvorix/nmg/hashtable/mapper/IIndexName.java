package com.velvorix.nmg.hashtable.mapper;

/**
 * Simple interface defines attributes of a 'name' element found in an XML
 * stream. Each {@link IIndexName} object contains a specific base name as well
 * as an actual indexed name which is based on where the <code>name</code> is
 * found in the XML stream relative to all other name elements that may be
 * considered closer to root. The indexed name is produced by an
 * {@link IIndexNameFormatter} implementation from a
 * {@link IIndexNameMapper#getNextIndex()} and a <code>base name</code>.
 */
public interface IIndexName {
    /**
     * The element name before any index is applied.
     */
    public String getBaseName();

    /**
     * The base name combined with its index by an IIndexNameFormatter.
     */
    public String getIndexedName();
}
