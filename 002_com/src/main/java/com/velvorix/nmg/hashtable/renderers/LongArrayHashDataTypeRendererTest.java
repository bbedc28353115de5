/*
 * Tests that a long-array renderer reports HASH_LONGARRAY with the right size, and that it writes
 * a 4-byte little-endian element count followed by each long as eight little-endian bytes.
 * Expected bytes are built separately with EndianUtils and compared through assertRender.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.IHashDataType;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.junit.Test;

public class LongArrayHashDataTypeRendererTest extends HashDataTypeTestHelper {
    private static final String FIELD_NAME = "fieldName";
    /**
     * Seven elements; 12345678901234567L needs more than 32 bits, so the upper half of at least
     * one encoded long is non-zero.
     */
    private static final long DATA[] = new long[] { 2,1,1,2,0xff,12345678901234567L,0 };

    @Test
    public void verifyConstructor() throws Exception {
        LongArrayHashDataTypeRenderer bhdt = new LongArrayHashDataTypeRenderer(FIELD_NAME, DATA);

        // One byte, the nine-byte name, one byte, the 4-byte count and 8 bytes per element: 1 + 9
        // + 1 + 4 + 7 × 8 = 71.
        assertConstructor(FIELD_NAME, IHashDataType.HashDataType.HASH_LONGARRAY, 1 + FIELD_NAME.length() + 1 + 4 + (DATA.length * 8), bhdt);
    }

    @Test
    public void verifyInjectStream() throws Exception {
        LongArrayHashDataTypeRenderer bhdt = new LongArrayHashDataTypeRenderer(FIELD_NAME, DATA);

        byte[] encodedFieldName = FIELD_NAME.getBytes("UTF-8");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bhdt.injectStream(baos);
        byte[] result = baos.toByteArray();

        // Value = 4 byte number of elements in the data array + long representation of every number in that array
        byte[] valueLengthField = new byte[4];
        // The prefix is the element count, 7, not the 56 bytes of values, and it stays 4 bytes
        // wide even though each element takes 8.
        int valueLength = DATA.length;  // Number of elements
        EndianUtils.writeSwappedInteger(valueLengthField, 0, valueLength);

        ByteArrayOutputStream flippedData = new ByteArrayOutputStream();
        // writeSwappedLong puts each long low byte first, eight bytes per element, in array order.
        for(long data: DATA) {
            EndianUtils.writeSwappedLong(flippedData, data);
        }

        assertRender(encodedFieldName, bhdt.getHashDataType(), valueLengthField, flippedData.toByteArray() ,result);
    }

    // ----------------------------------------------
    // Helpers
    // ----------------------------------------------
    @Override
    BaseHashDataTypeRenderer getNewInstanceForBoundsChecking(String fieldName) throws Exception {
        // Bounds checks reuse the same seven-element DATA with the helper's field name.
        return new LongArrayHashDataTypeRenderer(fieldName, DATA);
    }
}
