/*
 * Tests that a single-long renderer reports HASH_LONG with a fixed size, and that it writes its
 * value as eight little-endian bytes with no length prefix.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.IHashDataType;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.junit.Test;

public class LongHashDataTypeRendererTest extends HashDataTypeTestHelper {
    private static final String FIELD_NAME = "fieldName";
    /**
     * Larger than an int can hold, so the upper four bytes of the encoding are not all zero and a
     * 4-byte write would fail the comparison.
     */
    private static final long DATA = 12345678909876L;

    @Test
    public void verifyConstructor() throws Exception {
        LongHashDataTypeRenderer bhdt = new LongHashDataTypeRenderer(FIELD_NAME, DATA);

        // Name length plus 8 value bytes plus two single bytes: 9 + 8 + 1 + 1 = 19 for
        // "fieldName".
        assertConstructor(FIELD_NAME, IHashDataType.HashDataType.HASH_LONG, FIELD_NAME.length() + 8 + 1 + 1, bhdt);
    }

    @Test
    public void verifyInjectStream() throws Exception {
        LongHashDataTypeRenderer bhdt = new LongHashDataTypeRenderer(FIELD_NAME, DATA);

        byte[] encodedFieldName = FIELD_NAME.getBytes("UTF-8");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bhdt.injectStream(baos);
        byte[] result = baos.toByteArray();

        // Value = 8 byte long
        byte[] expectedValueContents = new byte[8];
        // writeSwappedLong fills the 8-byte buffer low byte first.
        EndianUtils.writeSwappedLong(expectedValueContents, 0, DATA);

        // Null length argument because a fixed-width long has no prefix before its value.
        assertRender(encodedFieldName, bhdt.getHashDataType(), null, expectedValueContents, result);
    }

    // ----------------------------------------------
    // Helpers
    // ----------------------------------------------
    @Override
    BaseHashDataTypeRenderer getNewInstanceForBoundsChecking(String fieldName) throws Exception {
        // Bounds checks reuse the same DATA with the helper's field name.
        return new LongHashDataTypeRenderer(fieldName, DATA);
    }
}
