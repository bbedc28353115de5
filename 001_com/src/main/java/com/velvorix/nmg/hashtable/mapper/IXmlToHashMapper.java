package com.velvorix.nmg.hashtable.mapper;

import com.velvorix.nmg.hashtable.IHashStreamInjector;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.IXmlEntryParser;

/**
 * Interface describes a mapper concept. A mapper associates the elements that
 * are found in the stream coming from the server ad the messages stream coming
 * back from the client app. Mappers should be configured and have their logic
 * associated with a particular version.
 * </p>
 * <p>
 * Mappers are registered in an XmlToHashMapperRegistry.
 * 
 * </p>
 * <p>
 * Base error detection for whether a map is good or not should be taken into
 * account but when in doubt, record the useful log info and move on, assuming
 * that it is the default, base mapper used for top level elements.
 * </p>
 * 
 * 
 */
public interface IXmlToHashMapper extends IHashStreamInjector {

    /**
     * The fully qualified field name under which the {@link IHashStreamInjector}
     * and all XML Stream entries return. This is unique for from a set of
     * parsed XML input streams and against the general field name space.
     * 
     * @return {@link IIndexName} where the
     *         {@code <field_name>dimension.3</field_name>} describes the
     *         fully-qualified enumeration of {@code <name>dimension.3</name>}
     *         where <code>dimension.3</code> refers to field entry numbered
     *         <code>3</code> under {@code <dimension>} field. and the actual
     *         index within the mapper stream is returned.
     *         <p>
     */
    public IIndexName getFieldName();

    /**
     * Sets the fully-qualified field name associated with this mapper and
     * resets the indexed name. This does <em>not</em> dereference the mapper
     * into which the field is set but sets the fully qualified name to the
     * desired exchange/registry field name value. This operation effectively
     * moves the tracked field to the new namespace, however all mappers should
     * be registered using thread-safe structures to issue in same-thread
     * registration but must be future-proofed for atomic swapping calls from
     * multiple threads to set the mappers as needed. this call removes and puts
     * members into their correct locations in the mapping structure.
     * 
     * @param fieldName
     * @throws Exception
     *             thrown on error resetting the field name
     */
    public void setFieldName(IIndexName fieldName) throws Exception;

    /**
     * Gets the version associated with this mapper.
     * 
     * @return {@link IMessageVersions.MessageVersionsType} to which this mapper is associated.
     */
    public IMessageVersions.MessageVersionsType getVersion();

    /**
     * Get the {@link XmlToHashMapperType} for this mapper.
     * 
     * @return {@link XmlToHashMapperType} {@link Enum} value denoting the type
     *         of the mapper.
     */
    public XmlToHashMapperType getMapperType();

    /**
     * This mapper should have a parent entry, provide whether it does and get
     * its parent object.
     * 
     * @return does this mapper have a parent?
     */
    public boolean hasParent();

    /**
     * Grab the parent mapper or return <code>null</code>.
     * 
     * @return parent mapper or <code>null</code> if no parental mapper exists
     *         for this mapper, i.e., it is a root entry for the associated enum
     *         group.
     */
    public IXmlToHashMapper getParent();

    /**
     * Return a boolean flag that identifies whether the given
     * {@link IXmlToHashMapper} has nested members or not.
     * 
     * @return <code>true</code> if this is a nested entry,
     *         <code>false otherwise</code>.
     */
    public boolean isNested();

    /**
     * Perform the mapping of the XML stream into the resultant Hash structure
     * by invoking this method on the parser provided
     * 
     * @param parser
     *            the parser to continue evaluating, this can contain a nested
     *            parser to continue evaluating.
     * @param invokerName
     *            the name the caller uses to create a mapped instance, this
     *            allows the caller to simply pass their context down the call
     *            chain to be properly encoded in the key to allow unique
     *            mapping resolution based on the caller's name as well as the
     *            mapped name
     * @throws Exception
     *             if the mapping does not succeed properly
     */
    public void mapFromXmlToHash(IXmlEntryParser parser, final String invokerName)
            throws Exception;

    /**
     * Inject another mapper into this mapper
     * 
     * @param injector
     *            mapper that will be injected into the current {@link IXmlToHashMapper}
     *            object
     * @throws Exception
     *             if the mapper cannot be injected into this structure
     */
    public void add(IHashStreamInjector injector) throws Exception;

    /**
     * The internal managed type of this mapper. Once assigned the value should
     * not be reassigned. The values for mappers should be context sensitive per
     * class of mapper, but should try to maintain a constant set of values for
     * each specific transactional context. For instance, in recursive mappers,
     * the top-level object could be declared <code>1</code> then any enclosed
     * objects could be <code>1.1</code>, <code>1.2</code>, etc. as long as
     * there is resolvability, maintain constant values per entry context.
     */
    public static enum XmlToHashMapperType {
        // do not re-order these defaults
        /** Value Denoting this Mapper does nothing */
        MAPPED_NOOP(0, "no op mapper"),
        /** Values represents types found under flags element. */
        MAPPED_BOOLEAN(1, "boolean mapper"),
        /** Individual numeric values */
        MAPPED_INTEGER(2, "integer mapper"),
        /** Individual numeric values */
        MAPPED_LONG(3, "long mapper"),

        /** Individual string values */
        MAPPED_STRING(4, "string mapper"),
        /** Byte array representations */
        MAPPED_BYTEARRAY(5, "byte[] mapper"),

        /** Array of integer values */
        MAPPED_INTARRAY(6, "integer array mapper"),
        /** Array of long values */
        MAPPED_LONGARRAY(7, "long array mapper"),

        /** Double mapping */
        MAPPED_DOUBLE(8, "double mapper"),

        /** Different top-level group set */
        MAPPED_ILAP_RESPONSE(9, "ilapresponse mapper"),

        // ##################### Defines for MessageVersions_1_1
        /** general message ilap advanced encoding */
        MAPPED_MESSAGE(10, "message mapper"),
        /**
         * general message ilap advanced encoding, primarily intended for
         * {@link IMessageVersions.MessageVersionsType#VERSION_1_1}
         */
        MAPPED_ERROR_MESSAGE(11, "error message mapper"),
        /** calls to action */
        MAPPED_CALLS_TO_ACTION(12, "calls to action mapper"),
        /**
         * represents actions area of ilap advanced encoding, primarily intended
         * for {@link IMessageVersions.MessageVersionsType#VERSION_1_1}
         */
        MAPPED_CALL_TO_ACTION(13, "call to action mapper"),
        /**
         * allows service to identify which campaign(ad) should be shown with a
         * given interaction resulting from the creative being displayed.
         */
        MAPPED_CAMPAIGN_ID(14, "campaign id mapper"),

        // ##################### Message Version_22 extensions
        /**
         * Extended from {@link IMessageVersions.MessageVersionsType#VERSION_1_1} to include
         * storefront support
         */
        MAPPED_STOREFRONT(15, "storefront mapper"),

        // ##################### Message Version_2_4
        /** part of ad-serving remained configuration such as URL to go to */
        MAPPED_DEFAULT_ACTION(16, "default action mapper"),
        /** sponsored link, so paid keyword */
        MAPPED_KEYWORD_MATCH(17, "keword match mapper"),
        /** image */
        MAPPED_IMAGE(18, "image mapper");

        /** enumerated value assigned to {@link Enum} */
        private int mapperTypeIndicator = -1;
        /** human usable name for this particular enum value */
        private String happyName = "mapper";

        /**
         * Construction of this enum requires that an enum definition be
         * supplied as well as a human readable string associated with this
         * enum.
         * 
         * @param typeVal
         *            base enumerated type value
         * @param happyName
         *            simple, common name that can be used by developers and
         *            programmers to wrap around
         */
        XmlToHashMapperType(final int typeVal, final String happyName) {
            // This indicator is what getMappedTypeIndicator reports. Constants keep this order
            // because the defaults note says not to re-order them.
            this.mapperTypeIndicator = typeVal;
            // Used only for display; it plays no part in decoding.
            this.happyName = happyName;
        }

        /**
         * Retrieve the integral type that is mapped
         * 
         * @return integral type value
         */
        public int getMappedTypeIndicator() {
            // Returns the number given in the constant's declaration, for example 2 for
            // MAPPED_INTEGER.
            return this.mapperTypeIndicator;
        }

        /**
         * Retrieve the string representing the 'obvious' name associated with
         * this enumerated type.
         * 
         * @return string simple name associated with this enum.
         */
        public String getHappyName() {
            // Returns the readable label, for example "image mapper" for MAPPED_IMAGE.
            return this.happyName;
        }

        /**
         * Decode an enumerated value into the particular enum instance.
         * 
         * @param value
         *            enumerated integral value
         * @return {@link Enum} instance that the passed in <code>value</code>
         *         decodes to.
         * @throws Exception
         *             if the value does not match a defined enum
         */
        public static XmlToHashMapperType decode(final int value)
                throws Exception {
            // Each case maps one integer in 0 to 18 to the constant constructed with that indicator,
            // so decode(getMappedTypeIndicator()) gives the constant back; a new constant needs its
            // own case here as well. For example, decode(18) returns MAPPED_IMAGE.
            switch (value) {
            case 0:
                return XmlToHashMapperType.MAPPED_NOOP;
            case 1:
                return XmlToHashMapperType.MAPPED_BOOLEAN;
            case 2:
                return XmlToHashMapperType.MAPPED_INTEGER;
            case 3:
                return XmlToHashMapperType.MAPPED_LONG;
            case 4:
                return XmlToHashMapperType.MAPPED_STRING;
            case 5:
                return XmlToHashMapperType.MAPPED_BYTEARRAY;
            case 6:
                return XmlToHashMapperType.MAPPED_INTARRAY;
            case 7:
                return XmlToHashMapperType.MAPPED_LONGARRAY;
            case 8:
                return XmlToHashMapperType.MAPPED_DOUBLE;
            case 9:
                return XmlToHashMapperType.MAPPED_ILAP_RESPONSE;
            case 10:
                return XmlToHashMapperType.MAPPED_MESSAGE;
            case 11:
                return XmlToHashMapperType.MAPPED_ERROR_MESSAGE;
            case 12:
                return XmlToHashMapperType.MAPPED_CALLS_TO_ACTION;
            case 13:
                return XmlToHashMapperType.MAPPED_CALL_TO_ACTION;
            case 14:
                return XmlToHashMapperType.MAPPED_CAMPAIGN_ID;
            case 15:
                return XmlToHashMapperType.MAPPED_STOREFRONT;
            case 16:
                return XmlToHashMapperType.MAPPED_DEFAULT_ACTION;
            case 17:
                return XmlToHashMapperType.MAPPED_KEYWORD_MATCH;
            case 18:
                return XmlToHashMapperType.MAPPED_IMAGE;
            default:
                // Any value outside 0 to 18, negatives included, ends here. The message carries
                // the value and the enum name, so a caller can report the bad input.
                throw new Exception("Given value ["
                        + Integer.toString(value) + "] "
                        + "could not be mapped to enum ["
                        + XmlToHashMapperType.class.getSimpleName() + "].");
            }
        }
    }
}
