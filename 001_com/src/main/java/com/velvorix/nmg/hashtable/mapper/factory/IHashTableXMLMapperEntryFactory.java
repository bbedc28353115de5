package com.velvorix.nmg.hashtable.mapper.factory;

import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;

/**
 * The purpose of this factory interface is to map name strings to incoming byte
 * streams, parse the incoming XML, construct a hash table and populate the HTTP
 * request object with the encoded hash array structure.
 * <p>
 * This interface describes the contract that should be used for mechanisms that
 * provide back the correct <code>IXMlToHashMapper<?></code> instances that
 * match a given <code>String</code> name value from the XML stream found in the
 * incoming HTTP XML processor. There should be a distinctly matching mapper per
 * given string name since names cannot repeat during a descent of a given
 * message (per {@link IMessageVersions.MessageVersionsType}) recursive descent through the input
 * XML stream.
 * </p>
 * By design, this allows static representations of a given <code>String</code>
 * name to inject values into a growing structure of a
 * {@link DefaultPreRegisteredHashBuilder}<code>.mergeHashBuilder</code> (see
 * {@link IHashStreamInjector#inject(DefaultPreRegisteredHashBuilder)}).
 * Implementing this interface implies that an {@link IHashStreamInjector} with
 * an appropriate {@link IXmlToHashMapper} value can be obtained using a string
 * such as <code>{@code <name>name_to_map</name>}</code>.
 * 
 * 
 */
public interface IHashTableXMLMapperEntryFactory {
    /**
     * The purpose of this method is to provide a specific
     * {@link IXmlToHashMapper} value
     * 
     * @param xmlEntryName
     *            XML Schema entry name that can be used in conjunction with the calling parser as well
     *            as associated message {@link Schema} version as a name in the
     *            {@link IXmlEntryParser} to refer to in the event of a duplicate associated
     *            mapper already being created in the sequence of mappers in the
     *            {@link XMLEntryParser} list.
     * @param version
     *            {@link Schema} represented by <code>xmlEntryName</code> and
     *            context
     * @param parent
     *            parent of the mapper being created
     * @return {@link IXmlToHashMapper} based on the <code>xmlEntryName</code>
     *         found given a set of static entries
     */
    IXmlToHashMapper create(IIndexName xmlEntryName,
            IMessageVersions.MessageVersionsType version,
            IXmlToHashMapper parent);
}
