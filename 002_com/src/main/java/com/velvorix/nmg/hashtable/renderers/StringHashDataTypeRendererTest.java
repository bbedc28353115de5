/*
 * Tests that a string renderer reports HASH_STRING with a size of name plus value plus fixed
 * overhead, including for an empty value. It also checks that the renderer writes a 4-byte
 * little-endian byte-length prefix followed by the UTF-8 bytes of the value.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.IHashDataType;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.junit.Test;

public class StringHashDataTypeRendererTest extends HashDataTypeTestHelper {
    private static final String FIELD_NAME = "fieldName";
    private static final String DATA = "bR549t%$#34@@Whooop's!";
    /**
     * An empty value, to confirm the size still includes the 4-byte prefix when there are no value
     * bytes.
     */
    private static final String MT_DATA = "";

    @Test
    public void verifyConstructor() throws Exception {
        StringHashDataTypeRenderer bhdt = new StringHashDataTypeRenderer(FIELD_NAME, DATA);

        // DATA.length() counts characters, which matches the UTF-8 byte count only because DATA is
        // all ASCII: 1 + 9 + 1 + 4 + 22 = 37.
        assertConstructor(FIELD_NAME, IHashDataType.HashDataType.HASH_STRING, 1 + FIELD_NAME.length() + 1 + 4 + DATA.length(), bhdt);
    }

    @Test
    public void verifyConstructorOnEmptyData() throws Exception {
        StringHashDataTypeRenderer bhdt = new StringHashDataTypeRenderer(FIELD_NAME, MT_DATA);

        // With no value bytes the size is just the overhead: 1 + 9 + 1 + 4 = 15.
        assertConstructor(FIELD_NAME, IHashDataType.HashDataType.HASH_STRING, 1 + FIELD_NAME.length() + 1 + 4 + MT_DATA.length(), bhdt);
    }


    @Test
    public void verifyInjectStream() throws Exception {
        StringHashDataTypeRenderer bhdt = new StringHashDataTypeRenderer(FIELD_NAME, DATA);

        byte[] encodedFieldName = FIELD_NAME.getBytes("UTF-8");
        byte[] fieldValue = DATA.getBytes("UTF-8");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bhdt.injectStream(baos);
        byte[] result = baos.toByteArray();

        // Value = 4 byte length of value + value
        byte[] valueLengthField = new byte[4];
        // The prefix is taken from the encoded bytes rather than the character count, so it stays
        // correct if DATA ever holds multi-byte characters.
        int valueLength = fieldValue.length;  // Number of bytes
        EndianUtils.writeSwappedInteger(valueLengthField, 0, valueLength);

        assertRender(encodedFieldName, bhdt.getHashDataType(), valueLengthField, fieldValue ,result);
    }

    // ----------------------------------------------
    // Helpers
    // ----------------------------------------------
    @Override
    BaseHashDataTypeRenderer getNewInstanceForBoundsChecking(String fieldName) throws Exception {
        // Bounds checks reuse the same DATA with the helper's field name.
        return new StringHashDataTypeRenderer(fieldName, DATA);
    }
}
