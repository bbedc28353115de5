package com.velvorix.nmg.hashtable.mapper;

/**
 * To support recursive-descent parsing, we chose to utilize an indexing scheme
 * that tracked where in the XML stream a given {@code <name> ... </name>}
 * appeared.
 * 
 * 
 */
public interface IIndexNameFormatter {
    /**
     * Advances the formatter's index so the next formatted name gets a new position.
     */
    public void bumpCounter(); 
    public IIndexName getFormattedIndexName(String xmlStreamName);
}
