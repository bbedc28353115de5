/*
 * Tests the boolean renderer against the shared checks in HashDataTypeTestHelper. Its constructor
 * must report the URL-encoded field name, the boolean type and the rendered size. injectStream
 * must write a name-length byte, the name, the type byte and a single value byte, with no length
 * indicator. The class also runs the helper's inherited assertBounds test through
 * getNewInstanceForBoundsChecking.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.IHashDataType.HashDataType;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.junit.Test;

public class BooleanHashDataTypeRendererTest extends HashDataTypeTestHelper
  {
    private static final String FIELD_NAME = "fieldName";

    private static final boolean TRUE_DAT_YO = true;

    private static final boolean FALSE_DAT_YO = false;

    @Test
    public void verifyConstructor() throws Exception
      {
        BooleanHashDataTypeRenderer bhdt = new BooleanHashDataTypeRenderer(
            FIELD_NAME, TRUE_DAT_YO);
        // The size is the name-length byte, the name bytes, the type byte and one value byte: 1 +
        // 9 + 1 + 1 = 12 for "fieldName". The char count equals the byte count here only because
        // the name is ASCII.
        assertConstructor(FIELD_NAME, HashDataType.HASH_BOOLEAN,
                1 + FIELD_NAME.length() + 1 + 1, bhdt);
      }

    @Test
    public void verifyInjectStreamWithBooleanTrueData() throws Exception
      {
        BooleanHashDataTypeRenderer bhdt = new BooleanHashDataTypeRenderer(
            FIELD_NAME, TRUE_DAT_YO);
        byte[] encodedFieldName = FIELD_NAME.getBytes(ENCODING);

        // Act
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bhdt.injectStream(baos);

        // Verify
        byte[] result = baos.toByteArray();

        // True is expected as the single byte 1.
        byte[] expectedValueContents = new byte[] { 1 };

        // The null length indicator tells assertRender that the boolean value has no length field
        // before it.
        assertRender(encodedFieldName, bhdt.getHashDataType(), null,
                expectedValueContents, result);
      }

    @Test
    public void verifyInjectStreamWithBooleanFalseData() throws Exception
      {
        BooleanHashDataTypeRenderer bhdt = new BooleanHashDataTypeRenderer(
            FIELD_NAME, FALSE_DAT_YO);
        byte[] encodedFieldName = FIELD_NAME.getBytes(ENCODING);

        // Act
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bhdt.injectStream(baos);

        // Verify
        byte[] result = baos.toByteArray();

        // False is expected as the single byte 0.
        byte[] expectedValueContents = new byte[] { 0 };

        assertRender(encodedFieldName, bhdt.getHashDataType(), null,
                expectedValueContents, result);
      }

    /**
     * Builds a renderer for assertBounds with the given field name, which may be null or
     * oversized; the value plays no part in those checks.
     */
    @Override
    BaseHashDataTypeRenderer getNewInstanceForBoundsChecking(String fieldName)
        throws Exception
      {
        return new BooleanHashDataTypeRenderer(fieldName, TRUE_DAT_YO);
      }
  }
