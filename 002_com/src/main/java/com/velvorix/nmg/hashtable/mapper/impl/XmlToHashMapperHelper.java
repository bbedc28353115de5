package com.velvorix.nmg.hashtable.mapper.impl;

import com.velvorix.nmg.hashtable.IHashStreamInjector;
import com.velvorix.nmg.hashtable.IHashStreamInjectorList;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.IXmlEntryParser;
import com.velvorix.nmg.hashtable.impl.HashStreamInjectorList;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.testdrivers.ByteForByteContentComparer;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.junit.Assert;

/**
 * XmlToHashMapperHelper: Definitions and helper methods for use with the
 *  different integration/unit test cases.
 */
public abstract class XmlToHashMapperHelper {
    
    /**
     * The size of the header length field
     */
    protected final static int HEADER_LENGTH_FIELD_SIZE = 1;

    /**
     * Data Type length size
     */
    protected final static int DATATYPE_LENGTH_FIELD_SIZE = 1;

    /**
     * Byte size
     */
    protected final static int BYTE_SIZE = 1;

    /**
     * Integer size
     */
    protected final static int INTEGER_SIZE = 4;

    /**
     * Long size
     */
    protected final static int LONG_SIZE = 8;

    /**
     * Count field size
     */
    protected final static int COUNT_SIZE = 4;

    /**
     * Creates a specific parser instance
     *
     * @throws Exception Problem encountered while creating XmlEntryParser 
     *  instance.
     */
    protected abstract IXmlEntryParser createParser() throws Exception;

    /**
     * Creates a specific xml to hash mapper instance
     *
     * @param xmlElementName XML element/parameter name
     * @param mvt Message version
     * @param parent XML to Hash mapper parent
     *
     * @throws Exception Problem encountered while creating an instance of the
     *  mapper.
     */
    protected abstract IXmlToHashMapper createMapperInstance(
        final IIndexName xmlElementName,
        final IMessageVersions.MessageVersionsType mvt, 
        final IXmlToHashMapper parent)
            throws Exception;

    /**
     * Default constructor
     */
    protected XmlToHashMapperHelper() {
        super();
    }

    /**
     * Asserts if the contents are consistent with mapFromXmlToHash
     * 
     * @param xmlToHashMapper Mapper subject
     * @param xmlData Xml data subject
     * @param expectedElementCount Expected element count
     * @param expectedRenderedByteSize Expected rendered byte count
     */
    protected void assertMapFromXmlToHash(
            IXmlToHashMapper xmlToHashMapper,
            String xmlData, int expectedElementCount,
            int expectedRenderedByteSize) throws Exception {
        
        // Create XML entry parser
        IXmlEntryParser parseFactory = createParser();
        // Check to see if this is working like it should 
        assertMapFromXmlToHash(parseFactory, xmlToHashMapper, xmlData, 
            expectedElementCount, expectedRenderedByteSize);
    }

    /**
     * Asserts mapFromXmlToHash
     *
     * @param parseFactory XmlEntryParser instance
     * @param xmlToHashMapper Mapper instance
     * @param actionurl XML value
     * @param expectedElementCount Expected XmlEntryParser count
     * @param expectedRenderedByteSize Expected bytes rendered
     */
    protected void assertMapFromXmlToHash(
        IXmlEntryParser parseFactory, 
        IXmlToHashMapper xmlToHashMapper,
            String actionurl, int expectedElementCount, 
                int expectedRenderedByteSize) throws Exception {
        
        // Create mapping here
        xmlToHashMapper.mapFromXmlToHash(parseFactory, actionurl);
        // Run test cases to see if mapping worked properly
        Assert.assertEquals(expectedElementCount, 
            xmlToHashMapper.getElementCount());
        // The rendered size is the byte total the mapper promises to write.
        // assertStreamInjectedProperly relies on it to check the stream length.
        Assert.assertEquals(expectedRenderedByteSize,
            xmlToHashMapper.getRenderedByteSize());
    }

    /**
     * Asserts constructor
     *
     * @param xmlElementName XML element name
     * @param mvt Messaging version
     * @param parent XML to has mapper parent
     * @param isNested Is Nested
     */
    protected void assertConstructor(final IIndexName xmlElementName,
        final IMessageVersions.MessageVersionsType mvt,
            final IXmlToHashMapper parent,
                final boolean isNested) throws Exception {
        
        // The mapper comes from the subclass factory, so each concrete test checks its own mapper
        // type.
        IXmlToHashMapper mapper = createMapperInstance(xmlElementName, mvt, 
            parent);
        // The field name and version must be passed through unchanged from the constructor
        // arguments.
        Assert.assertEquals(xmlElementName, mapper.getFieldName());
        Assert.assertEquals(mvt, mapper.getVersion());
        // A non-null parent must be reported through both hasParent and getParent. A null parent
        // must be reported as absent by both.
        if (parent != null) {
            Assert.assertTrue(mapper.hasParent());
            Assert.assertNotNull(mapper.getParent());
        }
        else {
            Assert.assertFalse(mapper.hasParent());
            Assert.assertNull(mapper.getParent());
        }
        // isNested is compared with the caller's expectation. Scalar mappers pass false.
        Assert.assertEquals(isNested, mapper.isNested());
    }

    /**
     * Asserts if the injected stream is as expected
     *
     * @param xmlToHashMapper Mapper subject
     * @param expectedByteStream Expected byte stream
     */
    protected void assertStreamInjectedProperly(
        IXmlToHashMapper xmlToHashMapper,
            String xmlData,
                byte[] expectedByteStream) throws Exception {
        
        // Create XML entry parser
        IXmlEntryParser parseFactory = createParser();
        // Perform mapping stage
        xmlToHashMapper.mapFromXmlToHash(parseFactory, xmlData);
        // Mapping must run before injection, because injectStream writes what mapFromXmlToHash
        // produced.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Perform injection stage
        xmlToHashMapper.injectStream(baos);
        byte[] actualContents = baos.toByteArray();
        // Any failed assertion below leads to both streams being printed before the error is
        // rethrown.
        try {
            // Compare two streams 
            Assert.assertEquals("Length of output stream is not what is " +
                        "expected.", xmlToHashMapper.getRenderedByteSize(), 
                        actualContents.length);
            // The loop runs over the actual bytes, offset by offset, so the failure message names
            // the first offset that differs.
            for (int offset = 0; offset < actualContents.length; offset++) {
                Assert.assertEquals("Output stream contents is not what was " +
                    "expected in offset[" + Integer.toString(offset) + "].", 
                    expectedByteStream[offset], actualContents[offset]);
            }
        } catch (AssertionError ae) {
            // Hex dumps of both streams make a mismatch readable in the test output.
            System.out.println("Expected byte stream:");
            ByteForByteContentComparer.showByteArrayAsHexDump(
                expectedByteStream);
            System.out.println("Actual byte stream:");
            ByteForByteContentComparer.showByteArrayAsHexDump(
                actualContents);
            // The error is rethrown so the test still fails after the dump.
            throw ae;
        }
    }

    /**
     * TestParent: Test parent class
     */
    protected static class TestParent implements IXmlToHashMapper {

        /**
         * Reference to the has stream injector list
         */
        private IHashStreamInjectorList list = new HashStreamInjectorList();

        /**
         * Create a new object reference
         */
        public TestParent() {
            // A minimal parent with no field name, version or type. Only its size and count come
            // from the injectors added to it.
            super();
        }

        /**
         * Injection writes nothing, so a parent adds no bytes of its own to a stream.
         */
        @Override
        public void injectStream(ByteArrayOutputStream baos)
            throws Exception {
        }

        @Override
        public int getRenderedByteSize() throws Exception {
            // The size is the sum that the injector list reports for the injectors added through
            // add.
            return list.getRenderedByteSize();
        }

        @Override
        public int getElementCount() throws Exception {
            return list.getElementCount();
        }

        @Override
        public IIndexName getFieldName() {
            return null;
        }

        @Override
        public IMessageVersions.MessageVersionsType getVersion() {
            return null;
        }

        @Override
        public IXmlToHashMapper.XmlToHashMapperType getMapperType() {
            return null;
        }

        @Override
        public boolean hasParent() {
            // A TestParent is always the root: it never has a parent of its own and is never
            // nested.
            return false;
        }

        @Override
        public IXmlToHashMapper getParent() {
            return null;
        }

        @Override
        public boolean isNested() {
            return false;
        }

        @Override
        public void mapFromXmlToHash(IXmlEntryParser parser, String content) 
                throws Exception {
        }

        /**
         * Adds a stream injector to the list
         * @param injector Stream injector to add
         */
        public void add(IHashStreamInjector injector) throws Exception {
            // Each injector added here contributes to getRenderedByteSize and getElementCount.
            list.add(injector);
        }

		public void setFieldName(IIndexName fieldName) {
			
		}
    }
}
