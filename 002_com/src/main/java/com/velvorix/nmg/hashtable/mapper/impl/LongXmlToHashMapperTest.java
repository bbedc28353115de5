/*
 * Applies the same three helper-driven checks to LongXmlToHashMapper, using the field "creativeid"
 * and a value too large for an int, so the full eight-byte value encoding is exercised.
 * XmlToHashMapperHelper creates the mapper and parser through the overrides at the end of the
 * class. Each test therefore supplies only its expected element count, rendered size or byte
 * stream.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.velvorix.nmg.hashtable.IHashDataType;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.IXmlEntryParser;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;

import java.net.URLEncoder;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.junit.Test;
import org.mockito.Mockito;

/**
 * LongXmlToHashMapperTest: Integration/Unit test for the
 *  LongXmlToHashMapper class
 */
public class LongXmlToHashMapperTest extends XmlToHashMapperHelper {

    /**
     * XML field used to exercise the test.
     */
    private final static IIndexName XML_FIELD = 
        new IndexName("creativeid", "creativeid");

    /**
     * XML value used to exercise this test.
     */
    private final static String XML_VALUE = "2112211221122112";

    /**
     * Default constructor
     */
    public LongXmlToHashMapperTest() {
        super();
    }

    @Test
    public void testConstructor() throws Exception {
        assertConstructor(
            XML_FIELD, IMessageVersions.MessageVersionsType.VERSION_2_4, 
                Mockito.mock(IXmlToHashMapper.class), false);
    }

    /**
     * Tests an long mapper to see if the 
     *  mapFromXmlToHash worked properly
     *
     * @throws Exception Problem encountered
     */
    @Test
    public void testMapFromXmlToHash() throws Exception {
        String utfName = URLEncoder.encode(XML_FIELD.getIndexedName(), "UTF-8");
        // URL encoding leaves "creativeid" at 10 characters, so the expected size is 1 + 10 + 1 +
        // 8 = 20 bytes.
        int size = 
            HEADER_LENGTH_FIELD_SIZE + 
            utfName.length() +
            DATATYPE_LENGTH_FIELD_SIZE + LONG_SIZE;
        // One scalar value maps to exactly one element.
        assertMapFromXmlToHash(
            createMapperInstance(
                XML_FIELD, IMessageVersions.MessageVersionsType.VERSION_2_4, 
                    Mockito.mock(IXmlToHashMapper.class)), XML_VALUE, 
                        1 /*expectedElementCount*/, size);
    }

    @Test
    public void testStreamInjection() throws Exception {
        // Create expected byte stream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The name is URL-encoded as UTF-8 here so that its length and bytes line up with the
        // expected name header.
        String utfName = URLEncoder.encode(XML_FIELD.getIndexedName(), "UTF-8");
        baos.write(new byte[] {
                (byte) utfName.length()        
        });
        baos.write(utfName.getBytes());
        baos.write(IHashDataType.HashDataType.HASH_LONG.encode());
        // Long.parseLong is required because 2112211221122112 exceeds the int range;
        // writeSwappedLong then emits all eight bytes, lowest byte first.
        EndianUtils.writeSwappedLong(baos, Long.parseLong(XML_VALUE));
        byte[] expectedBytes = baos.toByteArray();
        // Exercise the test
        assertStreamInjectedProperly(
            createMapperInstance(XML_FIELD, 
                IMessageVersions.MessageVersionsType.VERSION_2_4, 
                    Mockito.mock(IXmlToHashMapper.class)), XML_VALUE,
                        expectedBytes);
    }

    @Override
    protected IXmlEntryParser createParser() throws Exception{
        // Returns a mock with no stubbing, so the mapping and injection checks do not depend on
        // any real parser behaviour.
        return Mockito.mock(IXmlEntryParser.class);
    }

    @Override
    protected IXmlToHashMapper createMapperInstance(
            IIndexName xmlElementName,
            IMessageVersions.MessageVersionsType mvt, IXmlToHashMapper parent)
        throws Exception {
        // The helper calls this for every test, so each test gets a fresh mapper.
        return new LongXmlToHashMapper(xmlElementName, mvt, parent);
    }
}
