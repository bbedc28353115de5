/*
 * Tests that a single-int renderer reports HASH_INTEGER with a fixed size, and that it writes its
 * value as four little-endian bytes with no length prefix ahead of them.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.IHashDataType;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.junit.Test;

public class IntegerHashDataTypeRendererTest extends HashDataTypeTestHelper {
    private static final String FIELD_NAME = "fieldName";
    private static final int DATA = 1234567890;

    @Test
    public void verifyConstructor() throws Exception {
        IntegerHashDataTypeRenderer bhdt = new IntegerHashDataTypeRenderer(FIELD_NAME, DATA);

        // Name length plus 4 value bytes plus two single bytes: 9 + 4 + 1 + 1 = 15 for
        // "fieldName".
        assertConstructor(FIELD_NAME, IHashDataType.HashDataType.HASH_INTEGER, FIELD_NAME.length() + 4 + 1 + 1, bhdt);
    }

    @Test
    public void verifyInjectStream() throws Exception {
        IntegerHashDataTypeRenderer bhdt = new IntegerHashDataTypeRenderer(FIELD_NAME, DATA);

        byte[] encodedFieldName = FIELD_NAME.getBytes("UTF-8");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bhdt.injectStream(baos);
        byte[] result = baos.toByteArray();

        // Value = 4 byte int
        byte[] expectedValueContents = new byte[4];
        // writeSwappedInteger stores 1234567890 low byte first in the 4-byte buffer, the byte
        // order the renderer must match.
        EndianUtils.writeSwappedInteger(expectedValueContents, 0, DATA);

        // The length argument is null because a fixed-width int carries no length prefix before
        // its value.
        assertRender(encodedFieldName, bhdt.getHashDataType(), null, expectedValueContents, result);
    }

    // ----------------------------------------------
    // Helpers
    // ----------------------------------------------
    @Override
    BaseHashDataTypeRenderer getNewInstanceForBoundsChecking(String fieldName) throws Exception {
        // Bounds checks reuse the same DATA value with the name supplied by the helper.
        return new IntegerHashDataTypeRenderer(fieldName, DATA);
    }
}
