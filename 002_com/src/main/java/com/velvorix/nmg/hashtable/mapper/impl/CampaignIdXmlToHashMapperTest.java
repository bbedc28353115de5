/*
 * Tests that CampaignIdXmlToHashMapper picks its stored type from the value. A 40-character hex
 * GUID is expected to be written as a length-prefixed string, while an all-digit value is expected
 * to be written as an eight-byte long. Each case has a size test and a byte-by-byte stream test
 * built from the same layout of one name-length byte, the URL-encoded name, a type tag and the
 * value.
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
public class CampaignIdXmlToHashMapperTest extends XmlToHashMapperHelper
{
  private static final IIndexName XML_FIELD = new IndexName("campaignid", "campaignid");
  /**
   * Contains letters, so it cannot be parsed as a long; this value drives the string path.
   */
  private static final String XML_VALUE_GUID = "00000D329B9CF2C446B47741B44BA66F7574CFDD";
  /**
   * Eighteen digits, within the range of a long, so this value can take the long path.
   */
  private static final String XML_VALUE_NUMBUH = "666555444333222111";

  @Test
	public void testConstructor() throws Exception
	{
	  final IXmlToHashMapper mockParent = Mockito.mock( IXmlToHashMapper.class );

	  assertConstructor(XML_FIELD, IMessageVersions.MessageVersionsType.VERSION_2_4, mockParent, false);
	}
	@Test
	public void testMapFromXmlToHashGUID() throws Exception {
		IXmlToHashMapper mockParent = Mockito.mock(IXmlToHashMapper.class);

		String utfName = URLEncoder.encode(XML_FIELD.getIndexedName(), "UTF-8");
		String utfValue = URLEncoder.encode(XML_VALUE_GUID, "UTF-8");
		// Name length byte, name, tag, four-byte string length and the text: 1 + 10 + 1 + 4 + 40 =
		// 56.
		int size = 1 + utfName.length() + 1 + 4 + utfValue.length();

		assertMapFromXmlToHash(createMapperInstance(XML_FIELD, IMessageVersions.MessageVersionsType.VERSION_2_4, mockParent),
				XML_VALUE_GUID, 1, size);
	}
	@Test
	public void testMapFromXmlToHashLong() throws Exception {
    IXmlToHashMapper mockParent = Mockito.mock( IXmlToHashMapper.class );

    String utfName = URLEncoder.encode(XML_FIELD.getIndexedName(), "UTF-8");
    // A long has no length prefix, only its eight bytes: 1 + 10 + 1 + 8 = 20.
    int size = 1 + utfName.length() + 1 + 8;

    assertMapFromXmlToHash(createMapperInstance(XML_FIELD, IMessageVersions.MessageVersionsType.VERSION_2_4, mockParent), XML_VALUE_NUMBUH, 1, size);
	}
	@Test
	public void testStreamInjectionAsGUID() throws Exception {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    String utfName = URLEncoder.encode(XML_FIELD.getIndexedName(), "UTF-8");
    String utfValue = URLEncoder.encode(XML_VALUE_GUID, "UTF-8");

    outputStream.write(new byte[] {
      (byte) utfName.length()
    });
    outputStream.write(utfName.getBytes());

    outputStream.write(IHashDataType.HashDataType.HASH_STRING.encode());
    // EndianUtils swapped writes put the length in little-endian byte order, the order the mapper
    // is expected to use.
    EndianUtils.writeSwappedInteger(outputStream, utfValue.length());
    outputStream.write(utfValue.getBytes());

    byte[] expectedBytes = outputStream.toByteArray();
    IXmlToHashMapper mockParent = Mockito.mock( IXmlToHashMapper.class );

    assertStreamInjectedProperly(createMapperInstance(XML_FIELD, IMessageVersions.MessageVersionsType.VERSION_2_4, mockParent), XML_VALUE_GUID, expectedBytes);
	}
	@Test
	public void testStreamInjectionAsLong() throws Exception {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    // Uses the base name rather than the indexed name; both are campaignid here, so the bytes
    // match either way.
    String utfName = URLEncoder.encode(XML_FIELD.getBaseName(), "UTF-8");

    outputStream.write(new byte[] {
      (byte) utfName.length()
    });
    outputStream.write(utfName.getBytes());

    outputStream.write(IHashDataType.HashDataType.HASH_LONG.encode());
    // The digits are parsed to a long and written as eight little-endian bytes.
    EndianUtils.writeSwappedLong(outputStream, Long.valueOf(XML_VALUE_NUMBUH).longValue());

    byte[] expectedBytes = outputStream.toByteArray();
    IXmlToHashMapper mockParent = Mockito.mock( IXmlToHashMapper.class );

    assertStreamInjectedProperly(createMapperInstance(XML_FIELD, IMessageVersions.MessageVersionsType.VERSION_2_4, mockParent), XML_VALUE_NUMBUH, expectedBytes);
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
    return new CampaignIdXmlToHashMapper(xmlElementName, mvt, parent);
  }
}
