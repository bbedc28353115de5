/*
 * Tests that an int-array renderer reports HASH_INTARRAY with the right size, and that it writes a
 * 4-byte little-endian element count followed by each int as four little-endian bytes. The
 * expected stream is rebuilt with EndianUtils and checked by assertRender.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.IHashDataType;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.junit.Test;

public class IntegerArrayHashDataTypeRendererTest extends HashDataTypeTestHelper {
    private static final String FIELD_NAME = "fieldName";
    /**
     * Seven elements mixing small values, 0xff, a large positive int and zero, so both low and
     * high bytes of the encoding are exercised.
     */
    private static final int DATA[] = new int[] { 2,1,1,2,0xff,1234567890,0 };

    @Test
    public void verifyConstructor() throws Exception {
        IntegerArrayHashDataTypeRenderer bhdt = new IntegerArrayHashDataTypeRenderer(FIELD_NAME, DATA);

        // One byte, the nine-byte name, one byte, the 4-byte count and 4 bytes per element: 1 + 9
        // + 1 + 4 + 7 × 4 = 43.
        assertConstructor(FIELD_NAME, IHashDataType.HashDataType.HASH_INTARRAY, 1 + FIELD_NAME.length() + 1 + 4 + (DATA.length * 4), bhdt);
    }

    @Test
    public void verifyInjectStream() throws Exception {
        IntegerArrayHashDataTypeRenderer bhdt = new IntegerArrayHashDataTypeRenderer(FIELD_NAME, DATA);

        byte[] encodedFieldName = FIELD_NAME.getBytes("UTF-8");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bhdt.injectStream(baos);
        byte[] result = baos.toByteArray();

        // Value = 4 byte number of elements in the data array + int representation of every number in that array
        byte[] valueLengthField = new byte[4];
        // The prefix holds the element count rather than a byte count: 7 here, while the values
        // themselves take 28 bytes.
        int valueLength = DATA.length;  // Number of elements
        EndianUtils.writeSwappedInteger(valueLengthField, 0, valueLength);

        ByteArrayOutputStream flippedData = new ByteArrayOutputStream();
        // Elements are written in array order, so the renderer must keep the input order for the
        // comparison to pass.
        for(int data: DATA) {
            EndianUtils.writeSwappedInteger(flippedData, data);
        }

        assertRender(encodedFieldName, bhdt.getHashDataType(), valueLengthField, flippedData.toByteArray() ,result);
    }

    // ----------------------------------------------
    // Helpers
    // ----------------------------------------------
    @Override
    BaseHashDataTypeRenderer getNewInstanceForBoundsChecking(String fieldName) throws Exception {
        // Bounds checks reuse the same seven-element DATA under whatever field name the helper
        // supplies.
        return new IntegerArrayHashDataTypeRenderer(fieldName, DATA);
    }
}
