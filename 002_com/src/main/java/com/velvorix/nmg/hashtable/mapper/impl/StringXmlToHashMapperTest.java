/*
 * Checks StringXmlToHashMapper with the shared helper assertions, using the field "actionurl" and
 * a value containing '%' and '!' characters. Unlike the fixed-width integer and long mappers, a
 * string entry carries a four-byte count before its characters. The expected size and byte stream
 * both include that count. The helper builds the mapper and a mocked parser through the overrides
 * below.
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
 * StringXmlToHashMapperTest: Integration/Unit test for the
 *  StringXmlToHashMapper class
 */
public class StringXmlToHashMapperTest extends XmlToHashMapperHelper {

    /**
     * XML field used to exercise the test.
     */
    private final static IIndexName XML_FIELD = 
        new IndexName("actionurl", "actionurl");

    /**
     * XML value used to exercise this test.
     */
    private final static String XML_VALUE = 
        "http://10.4.5.6:8080/bangbang?getImage=1234AFB4%%!";

    /**
     * Default constructor
     */
    public StringXmlToHashMapperTest() {
        super();
    }

    @Test
    public void testConstructor() throws Exception {
        assertConstructor(
            XML_FIELD, IMessageVersions.MessageVersionsType.VERSION_2_4, 
                Mockito.mock(IXmlToHashMapper.class), false);
    }

    /**
     * Tests an string mapper to see if the 
     *  mapFromXmlToHash worked properly
     *
     * @throws Exception Problem encountered
     */
    @Test
    public void testMapFromXmlToHash() throws Exception {
        String utfName = URLEncoder.encode(XML_FIELD.getIndexedName(), "UTF-8");
        // For "actionurl" (9 characters after URL encoding) the size is 1 + 9 + 1 + 4 plus one
        // byte for each character of the value.
        int size = 
            HEADER_LENGTH_FIELD_SIZE + 
            utfName.length() +
            DATATYPE_LENGTH_FIELD_SIZE +
            COUNT_SIZE +
            XML_VALUE.length();
        // The whole value, however long, maps to a single element.
        assertMapFromXmlToHash(
            createMapperInstance(
                XML_FIELD, IMessageVersions.MessageVersionsType.VERSION_2_4,
                    Mockito.mock(IXmlToHashMapper.class)),
                        XML_VALUE, 1 /*expected element count*/, size);
    }

    @Test
    public void testStreamInjection() throws Exception {
        // Create expected byte stream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String utfName = URLEncoder.encode(XML_FIELD.getIndexedName(), "UTF-8");
        // Only the field name is URL-encoded; the value goes into the expected stream exactly as
        // given.
        String adjustedXml = XML_VALUE;
        baos.write(new byte[] {
                (byte) utfName.length()        
        });
        baos.write(utfName.getBytes());
        baos.write(IHashDataType.HashDataType.HASH_STRING.encode());
        // The count is the value's character count, written little-endian in four bytes. It equals
        // the number of bytes written next because every character in XML_VALUE is ASCII.
        EndianUtils.writeSwappedInteger(baos, adjustedXml.length());
        // getBytes uses the platform default charset, which gives one byte for each of these ASCII
        // characters.
        baos.write(adjustedXml.getBytes());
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
        return Mockito.mock(IXmlEntryParser.class);
    }

    @Override
    protected IXmlToHashMapper createMapperInstance(IIndexName xmlElementName,
            IMessageVersions.MessageVersionsType mvt,
            IXmlToHashMapper parent) throws Exception {
        return new StringXmlToHashMapper(xmlElementName, mvt, parent);
    }
}
