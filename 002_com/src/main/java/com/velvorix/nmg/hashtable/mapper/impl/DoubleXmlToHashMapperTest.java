/*
 * Tests DoubleXmlToHashMapper against a negative latitude value. The expected bytes show that the
 * number is kept as its URL-encoded text, prefixed by a four-byte little-endian length and tagged
 * with the double type, rather than as eight binary bytes. The size test and the stream test
 * describe that same layout.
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
 * Unit tests
 */
public class DoubleXmlToHashMapperTest extends XmlToHashMapperHelper
{
  private static final IIndexName XML_LAT_FIELD = new IndexName("lat", "lat");
  private static final String XML_LAT_VALUE = "-71.123456";

  @Test
  public void testConstructor() throws Exception
  {
    final IXmlToHashMapper mockParent = Mockito.mock(IXmlToHashMapper.class);

    assertConstructor(XML_LAT_FIELD, IMessageVersions.MessageVersionsType.VERSION_2_4, mockParent, false);
  }
  @Test
  public void testMapFromXmlToHash() throws Exception {
    IXmlToHashMapper mockParent = Mockito.mock( IXmlToHashMapper.class );

    String utfName = URLEncoder.encode(XML_LAT_FIELD.getIndexedName(), "UTF-8");
    String utfValue = URLEncoder.encode(XML_LAT_VALUE, "UTF-8");
    // URL encoding leaves the minus sign, the dot and the digits unchanged, so this is 1 + 3 + 1 +
    // 4 + 10 = 19.
    int size = 1 + utfName.length() + 1 + 4 + utfValue.length();

    assertMapFromXmlToHash(createMapperInstance(XML_LAT_FIELD, IMessageVersions.MessageVersionsType.VERSION_2_4, mockParent), XML_LAT_VALUE, 1, size);
  }
  @Test
  public void testStreamInjection() throws Exception {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    String utfName = URLEncoder.encode(XML_LAT_FIELD.getIndexedName(), "UTF-8");
    String utfValue = URLEncoder.encode(XML_LAT_VALUE, "UTF-8");

    outputStream.write(new byte[] {
      (byte) utfName.length()
    });
    outputStream.write(utfName.getBytes());

    // The double tag marks the type, but the value that follows is written like a string.
    outputStream.write(IHashDataType.HashDataType.HASH_DOUBLE.encode());
    // Little-endian four-byte length of the encoded text, here 10.
    EndianUtils.writeSwappedInteger(outputStream, utfValue.length());
    outputStream.write(utfValue.getBytes());

    byte[] expectedBytes = outputStream.toByteArray();
    IXmlToHashMapper mockParent = Mockito.mock( IXmlToHashMapper.class );

    assertStreamInjectedProperly(createMapperInstance(XML_LAT_FIELD, IMessageVersions.MessageVersionsType.VERSION_2_4, mockParent), XML_LAT_VALUE, expectedBytes);
  }

  @Override
  protected IXmlEntryParser createParser() throws Exception
  {
    return Mockito.mock( IXmlEntryParser.class );
  }

  @Override
  protected IXmlToHashMapper createMapperInstance(final IIndexName xmlElementName, final IMessageVersions.MessageVersionsType mvt,
      final IXmlToHashMapper parent) throws Exception
  {
    return new DoubleXmlToHashMapper(xmlElementName, mvt, parent);
  }
}
