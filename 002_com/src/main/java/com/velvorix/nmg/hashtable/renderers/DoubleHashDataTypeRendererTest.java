/*
 * Tests the double renderer, which the declared type in verifyInjectStream shows to be a kind of
 * string renderer. The number is stored as the UTF-8 text of Double.toString, preceded by a 4-byte
 * little-endian length. The tests check the constructor size and the rendered bytes, and the
 * inherited assertBounds checks field-name bounds.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.IHashDataType.HashDataType;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.junit.Test;

public class DoubleHashDataTypeRendererTest extends HashDataTypeTestHelper
  {
    private static final String FIELD_NAME = "fieldName";

    private static final double DATA = -71.35643;

    @Test
    public void verifyConstructor() throws Exception
      {
        DoubleHashDataTypeRenderer bhdt = new DoubleHashDataTypeRenderer(
            FIELD_NAME, DATA);
        // For -71.35643 the text "-71.35643" has 9 bytes, giving 1 + 9 + 1 + 4 + 9 = 24.
        assertConstructor(FIELD_NAME, HashDataType.HASH_DOUBLE, 1
                + FIELD_NAME.length() + 1 + 4
                + Double.toString(DATA).getBytes("UTF-8").length, bhdt);
      }

    @Test
    public void verifyInjectStream() throws Exception
      {
        // Held through the string renderer type, so rendering goes through the same text path as a
        // plain string.
        StringHashDataTypeRenderer bhdt = new DoubleHashDataTypeRenderer(
            FIELD_NAME, DATA);
        byte[] encodedFieldName = FIELD_NAME.getBytes(ENCODING);

        // The expected payload is the decimal text, not the 8-byte binary form of the double.
        byte[] encodedFieldValue = Double.toString(DATA).getBytes(ENCODING);

        // Act
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bhdt.injectStream(baos);

        // Verify
        byte[] result = baos.toByteArray();

        // The length field counts the text bytes, here 9, in little-endian order.
        byte[] valueLengthField = new byte[4];
        int valueLength = encodedFieldValue.length;
        EndianUtils.writeSwappedInteger(valueLengthField, 0, valueLength);

        assertRender(encodedFieldName, bhdt.getHashDataType(),
                valueLengthField, encodedFieldValue, result);
      }

    @Override
    BaseHashDataTypeRenderer getNewInstanceForBoundsChecking(String fieldName)
        throws Exception
      {
        return new DoubleHashDataTypeRenderer(fieldName, DATA);
      }
  }
