/*
 * Tests IntegerXmlToHashMapper through the shared assertions of XmlToHashMapperHelper, which call
 * back into the two overridden factory methods for the mapper and the parser. Every test builds a
 * mapper for the field "whudevuh" at VERSION_2_4 with a mocked parent. The tests check the stored
 * constructor values, the element count and rendered size after mapping, and the injected bytes
 * against a stream built by hand.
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
 * IntegerXmlToHashMapperTest: Integration/Unit test for the
 *  IntegerXmlToHashMapper class
 */
public class IntegerXmlToHashMapperTest extends XmlToHashMapperHelper {

    /**
     * XML field used to exercise the test.
     */
    private final static IIndexName XML_FIELD = 
        new IndexName("whudevuh", "whudevuh");

    /**
     * XML value used to exercise this test.
     */
    private final static String XML_VALUE = "2112";

    /**
     * Default constructor
     */
    public IntegerXmlToHashMapperTest() {
        super();
    }

    @Test
    public void testConstructor() throws Exception {
        // A non-null mocked parent makes the helper expect hasParent to be true and getParent to
        // be non-null, and false is the expected isNested value.
        assertConstructor(
            XML_FIELD, IMessageVersions.MessageVersionsType.VERSION_2_4, 
                Mockito.mock(IXmlToHashMapper.class), false);
    }

    /**
     * Tests an integer mapper to see if the 
     *  mapFromXmlToHash worked properly
     *
     * @throws Exception Problem encountered
     */
    @Test
    public void testMapFromXmlToHash() throws Exception {
        String utfName = URLEncoder.encode(XML_FIELD.getIndexedName(), "UTF-8");
        // Size is one name-length byte, the encoded name, one data-type byte and four value bytes;
        // URL encoding leaves "whudevuh" at 8 characters, so 1 + 8 + 1 + 4 = 14.
        int size = 
            HEADER_LENGTH_FIELD_SIZE + 
            utfName.length() +
            DATATYPE_LENGTH_FIELD_SIZE + INTEGER_SIZE;
        assertMapFromXmlToHash(
            createMapperInstance(XML_FIELD, IMessageVersions.MessageVersionsType.VERSION_2_4, Mockito.mock(IXmlToHashMapper.class)),
                XML_VALUE, 1 /* Element Count*/, size);
    }

    @Test
    public void testStreamInjection() throws Exception {
        // Create expected byte stream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String utfName = URLEncoder.encode(XML_FIELD.getIndexedName(), "UTF-8");
        // The cast keeps the low eight bits, so the length takes exactly HEADER_LENGTH_FIELD_SIZE
        // bytes.
        baos.write(new byte[] {
                (byte) utfName.length()        
        });
        baos.write(utfName.getBytes());
        baos.write(IHashDataType.HashDataType.HASH_INTEGER.encode());
        // writeSwappedInteger writes little-endian, so 2112 (0x840) becomes 0x40, 0x08, 0x00,
        // 0x00.
        EndianUtils.writeSwappedInteger(baos, Integer.parseInt(XML_VALUE));
        byte[] expectedBytes = baos.toByteArray();
        // Exercise the test
        assertStreamInjectedProperly(
            createMapperInstance(XML_FIELD, IMessageVersions.MessageVersionsType.VERSION_2_4, Mockito.mock(IXmlToHashMapper.class)),
            XML_VALUE, expectedBytes);
    }

    @Override
    protected IXmlEntryParser createParser() throws Exception{
        // An unstubbed Mockito mock, so any parser call the mapper makes returns Mockito's default
        // values.
        return Mockito.mock(IXmlEntryParser.class);
    }

    @Override
    protected IXmlToHashMapper createMapperInstance(
            IIndexName xmlElementName,
            IMessageVersions.MessageVersionsType mvt, IXmlToHashMapper parent)
                throws Exception {
        return new IntegerXmlToHashMapper(xmlElementName, mvt, parent);
    }
}
