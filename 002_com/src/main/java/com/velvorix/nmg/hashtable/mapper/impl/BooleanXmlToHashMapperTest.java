/*
 * Checks that BooleanXmlToHashMapper, built through the shared helper base class with a local
 * TestParent as its parent, reports its construction settings, counts one element for the input
 * "0" and writes the expected bytes for it. The size test and the stream test describe the same
 * layout from two sides: a one-byte name length, the URL-encoded name, the boolean type tag and
 * one value byte.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.velvorix.nmg.hashtable.IHashDataType;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.IXmlEntryParser;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;

import java.net.URLEncoder;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.junit.Test;
import org.mockito.Mockito;

/**
 * Unit tests
 */
public class BooleanXmlToHashMapperTest extends XmlToHashMapperHelper
{
  private static final IIndexName NO_STORE_FRONT = new IndexName( "mostroefront", "nostorefront" );

  @Test
  public void testConstructor() throws Exception
  {
    final TestParent tp = new TestParent();

    assertConstructor( NO_STORE_FRONT, IMessageVersions.MessageVersionsType.VERSION_2_4, tp, false );
  }
  @Test
  public void testMapFromXmlToHash() throws Exception {
    String utfName = URLEncoder.encode(NO_STORE_FRONT.getIndexedName(), "UTF-8");
    // One length byte, the name, one tag byte and one value byte; the 12-character name gives 1 +
    // 12 + 1 + 1 = 15.
    int size = 1 + utfName.length() + 1 + 1;
    assertMapFromXmlToHash(createMapperInstance(NO_STORE_FRONT, IMessageVersions.MessageVersionsType.VERSION_2_4, new TestParent()), "0", 1, size);
  }
  @Test
  public void testStreamInjection() throws Exception {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    String utfName = URLEncoder.encode(NO_STORE_FRONT.getIndexedName(), "UTF-8");

    // The name length goes out as a single byte, so the cast truncates any length above 255.
    outputStream.write(new byte[] {
      (byte) utfName.length()
    });
    outputStream.write(utfName.getBytes());

    outputStream.write(IHashDataType.HashDataType.HASH_BOOLEAN.encode());
    // The input "0" is expected to render as a single zero byte after the tag.
    outputStream.write(new byte[] { 0 });

    byte[] expectedBytes = outputStream.toByteArray();
    assertStreamInjectedProperly(createMapperInstance(NO_STORE_FRONT, IMessageVersions.MessageVersionsType.VERSION_2_4, new TestParent()), "0", expectedBytes);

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
    return new BooleanXmlToHashMapper(xmlElementName, mvt, parent);
  }
}
