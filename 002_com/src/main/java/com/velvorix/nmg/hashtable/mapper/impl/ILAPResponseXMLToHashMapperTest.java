/*
 * Tests ILAPResponseXMLToHashMapper as a top-level mapper with no parent. The constructor test
 * checks its reported settings and the twelve-byte size of an empty response. The rendering test
 * feeds it a stub parser that adds two message mappers, each holding a long and a string field. It
 * then builds the expected bytes by hand from separate renderers and compares both streams byte by
 * byte. The stub parser, ParseFactory, dispatches on the indexed name of the mapper passed to it,
 * so the same instance handles the response level and each message level.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.velvorix.nmg.hashtable.IHashDataType;
import com.velvorix.nmg.hashtable.IHashStreamInjectorList;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.IXmlEntryParser;
import com.velvorix.nmg.hashtable.impl.HashStreamInjectorList;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.renderers.IntegerHashDataTypeRenderer;
import com.velvorix.nmg.hashtable.renderers.LongHashDataTypeRenderer;
import com.velvorix.nmg.hashtable.renderers.SerializedByteHashDataTypeRenderer;
import com.velvorix.nmg.hashtable.renderers.StringHashDataTypeRenderer;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.junit.Assert;
import org.junit.Test;

/**
 * Unit tests
 */
public class ILAPResponseXMLToHashMapperTest {

	private static final class ParseFactory implements IXmlEntryParser {
		public ParseFactory() {
		}

		@Override
		public void parseEntry(final IXmlToHashMapper mapper) throws Exception {
			// The messages are created with this parser, which is what brings control back into
			// the two message branches below to fill each message.
			if (XML_FIELD_NAME.getIndexedName().equals(mapper.getFieldName().getIndexedName())) {
				IXmlToHashMapper field1 = new MessageXmlToHashMapper(XML_MESSAGE1_FIELD_NAME,
						IMessageVersions.MessageVersionsType.VERSION_2_4, mapper);
				field1.mapFromXmlToHash(this, LONG_VALUE);

				IXmlToHashMapper field2 = new MessageXmlToHashMapper(XML_MESSAGE2_FIELD_NAME,
						IMessageVersions.MessageVersionsType.VERSION_2_4, mapper);
				field2.mapFromXmlToHash(this, STRING_VALUE);
			}

			// Both messages share the base name message, so only the indexed names message1 and
			// message2 tell these branches apart.
			if (XML_MESSAGE1_FIELD_NAME.getIndexedName().equals(mapper.getFieldName().getIndexedName())) {
				// The long field is added before the string field, the same order
				// buildCompareMessage uses; the byte comparison depends on that order.
				IXmlToHashMapper field1 = new LongXmlToHashMapper(LONG_FIELD,
						IMessageVersions.MessageVersionsType.VERSION_2_4, mapper);
				field1.mapFromXmlToHash(this, LONG_VALUE);

				IXmlToHashMapper field2 = new StringXmlToHashMapper(STRING_FIELD,
						IMessageVersions.MessageVersionsType.VERSION_2_4, mapper);
				field2.mapFromXmlToHash(this, STRING_VALUE);
			}
			if (XML_MESSAGE2_FIELD_NAME.getIndexedName().equals(mapper.getFieldName().getIndexedName())) {
				IXmlToHashMapper field1 = new LongXmlToHashMapper(LONG_FIELD,
						IMessageVersions.MessageVersionsType.VERSION_2_4, mapper);
				field1.mapFromXmlToHash(this, LONG_VALUE);

				IXmlToHashMapper field2 = new StringXmlToHashMapper(STRING_FIELD,
						IMessageVersions.MessageVersionsType.VERSION_2_4, mapper);
				field2.mapFromXmlToHash(this, STRING_VALUE);
			}
		}
	}

	private static final IIndexName XML_FIELD_NAME = new IndexName("ilapresponse", "ilapresponse");

	private static final IIndexName STRING_FIELD = new IndexName("stringField", "stringField");
	private static final String STRING_VALUE = "http://10.4.5.6:8080/bangbang?getImage=1234AFB4%%!";
	private static final IIndexName LONG_FIELD = new IndexName("longField", "longField");
	private static final String LONG_VALUE = "2112";

	private static final IIndexName XML_MESSAGE1_FIELD_NAME = new IndexName("message", "message1");
	private static final IIndexName XML_MESSAGE2_FIELD_NAME = new IndexName("message", "message2");

	@Test
	public void testConstructor() throws Exception {
		IXmlToHashMapper mapper = new ILAPResponseXMLToHashMapper(XML_FIELD_NAME,
				IMessageVersions.MessageVersionsType.VERSION_2_4, null);

		Assert.assertEquals(XML_FIELD_NAME, mapper.getFieldName());
		Assert.assertEquals(IMessageVersions.MessageVersionsType.VERSION_2_4, mapper.getVersion());
		Assert.assertTrue(mapper.isNested());
		Assert.assertFalse(mapper.hasParent());
		Assert.assertNull(mapper.getParent());
		Assert.assertEquals(IXmlToHashMapper.XmlToHashMapperType.MAPPED_ILAP_RESPONSE, mapper.getMapperType());
		// No parser has run yet, so nothing has been counted.
		Assert.assertEquals(0L, mapper.getElementCount());

		// An empty response still renders twelve bytes: the four-byte marker, a four-byte total
		// size and a four-byte element count.
		long expectedSize = 12L;
		Assert.assertEquals(expectedSize, mapper.getRenderedByteSize());
	}

	@Test
	public void testRendering() throws Exception {
		IXmlEntryParser pf = new ParseFactory();
		IXmlToHashMapper mapper = new ILAPResponseXMLToHashMapper(XML_FIELD_NAME,
				IMessageVersions.MessageVersionsType.VERSION_2_4, null);

		mapper.mapFromXmlToHash(pf, null);

		// Three elements: the two messages plus the message count entry that appears at the end of
		// the expected stream.
		Assert.assertEquals(3L, mapper.getElementCount());

		ByteArrayOutputStream compareStream = new ByteArrayOutputStream();

		// Write the hash header out direct to the stream declared for testing
		byte[] header = new byte[] { 'i', 'L', 'a', 0 };
		compareStream.write(header);

		IHashDataType message1 = buildCompareMessage(XML_MESSAGE1_FIELD_NAME);
		IHashDataType message2 = buildCompareMessage(XML_MESSAGE2_FIELD_NAME);
		// The mapper is expected to append a messagecount entry holding 2 after the messages.
		IntegerHashDataTypeRenderer messageCount = new IntegerHashDataTypeRenderer("messagecount", 2);

		int totalBytes = message1.getRenderedByteSize();
		totalBytes += message2.getRenderedByteSize();
		// The total written after the marker covers the three rendered elements plus four further
		// bytes.
		totalBytes += messageCount.getRenderedByteSize() + 4;
		// Written in little-endian order, like the element count that follows it.
		EndianUtils.writeSwappedInteger(compareStream, totalBytes);
		// 3 elements
		EndianUtils.writeSwappedInteger(compareStream, 3);

		// The order here has to match the order the mapper emits: message1, message2, then the
		// count.
		message1.injectStream(compareStream);
		message2.injectStream(compareStream);
		messageCount.injectStream(compareStream);

		// Render the mapper into a separate stream
		ByteArrayOutputStream actualStream = new ByteArrayOutputStream();
		mapper.injectStream(actualStream);

		// Extract the data for easy indexing.
		byte[] compareValues = compareStream.toByteArray();
		byte[] actualValues = actualStream.toByteArray();

		// Assert the arrays are the same size.
		try {
			Assert.assertEquals(
					"Length of output stream is not what is expected.", compareValues.length,
					actualValues.length);

			// Comparing each offset reports the first differing byte position, which the length
			// check alone would not show.
			for (int i = 0; i < compareValues.length; i++) {
				Assert.assertTrue("Output stream contents is not what was expected in offset["
						+ Integer.toString(i) + "].", compareValues[i] == actualValues[i]);
			}
		}
		catch (AssertionError ae) {
			System.out.println("Expected Hex Dump: ");
			System.out.println("Actual Hex Dump: ");
			throw ae;
		}
	}

	/**
	 * Builds the expected bytes for one message without using the mapper: a serialized-byte
	 * renderer named after the message's indexed name, wrapping a long renderer and a string
	 * renderer with the same values the parser supplies.
	 */
	private IHashDataType buildCompareMessage(final IIndexName xmlMessageFieldName) throws Exception {
		IHashStreamInjectorList injectorList = new HashStreamInjectorList();

		injectorList.add(new LongHashDataTypeRenderer(LONG_FIELD.getIndexedName(), LONG_VALUE));
		injectorList.add(new StringHashDataTypeRenderer(STRING_FIELD.getIndexedName(), STRING_VALUE));
		SerializedByteHashDataTypeRenderer sbhd = new SerializedByteHashDataTypeRenderer(xmlMessageFieldName.getIndexedName(), injectorList);
		return sbhd;
	}
}
