package com.velvorix.nmg.hashtable.mapper;

/**
 * Defines the base attributes for a mapper that has a set of rules that bind it
 * to a specific version where it should be
 * {@link IHashStreamInjector#createFrom(java.io.DataInput)} should be injected
 * into the overall output hash XML reconstruction stream.
 * <p>
 * 
 */
public interface IVersionedXmlToHashMapper {

    /**
     * Create a new instance <em>always</em>, no singleton semantics here
     * 
     * @param xmlEntryName
     *            xml entry name to use as {@link IHashStreamInjector}
     *            identifier
     * @param valueType
     *            string name used to identify specific XML {@link Schema} type
     *            used in the message stream
     * @param parent
     *            parent of the entry that will be created
     * @return new {@link IXmlToHashMapper} instance that will be created
     */
    public IXmlToHashMapper create(String xmlEntryName, String valueType,
            IXmlToHashMapper parent);

    /**
     * Return the numeric value representation of the version that is supported
     * by this mapper. This value should be representative of the same major,
     * minor, etc breakdown of the {@link IMessageVersions} standard and should
     * adhere to the existing schema version_major.version_minor. When declaring
     * support for future versions, simply identify, register a mapper at the
     * corresponding version, and activate new message version logic.
     * 
     * @return the supported version
     */
    public String getSupportedVersion();

}
