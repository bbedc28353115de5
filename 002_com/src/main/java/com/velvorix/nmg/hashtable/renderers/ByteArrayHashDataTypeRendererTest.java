/*
 * Tests the byte-array renderer, whose rendered form is a name-length byte, the name, the type
 * byte, a 4-byte value length and the raw bytes. One test builds the renderer from a Base64 string
 * and expects the size of the decoded bytes, so the string constructor decodes the string before
 * the size is counted.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.IHashDataType.HashDataType;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.junit.Test;

public class ByteArrayHashDataTypeRendererTest extends HashDataTypeTestHelper
  {
    private static final String FIELD_NAME = "fieldName";

    /**
     * Mixes negative and zero bytes; the render check expects them copied exactly as they are.
     */
    private static final byte[] DATA = new byte[] { 2, 1, 1, 2, -1, 0 };

    @Test
    public void verifyConstructor() throws Exception
      {
        ByteArrayHashDataTypeRenderer bhdt = new ByteArrayHashDataTypeRenderer(
            FIELD_NAME, DATA);
        // For these six bytes the size is 1 + 9 + 1 + 4 + 6 = 21.
        assertConstructor(FIELD_NAME, HashDataType.HASH_BYTEARRAY,
                1 + FIELD_NAME.length() + 1 + 4 + DATA.length, bhdt);
      }

    @Test
    public void verifyBase64EncodedString() throws Exception
      {
        String data = "R0lGODlhDwAPAKECAAAAzMzM/////wAAACwAAAAADwAPAAACIISPeQHsrZ5ModrLlN48CXF8m2iQ3YmmKqVlRtW4MLwWACH+H09wdGltaXplZCBieSBVbGVhZCBTbWFydFNhdmVyIQAAOw==";
        // The string is decoded here only to get the expected byte count; the renderer receives
        // the string itself.
        byte[] image = DatatypeConverter.parseBase64Binary(data);
        
        ByteArrayHashDataTypeRenderer bhdt = new ByteArrayHashDataTypeRenderer(
            FIELD_NAME, data);
        assertConstructor(FIELD_NAME, HashDataType.HASH_BYTEARRAY,
                1 + FIELD_NAME.length() + 1 + 4 + image.length, bhdt);
      }

    @Test
    public void verifyInjectStream() throws Exception
      {
        ByteArrayHashDataTypeRenderer bhdt = new ByteArrayHashDataTypeRenderer(
            FIELD_NAME, DATA);
        byte[] encodedFieldName = FIELD_NAME.getBytes(ENCODING);

        // Act
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bhdt.injectStream(baos);

        // Verify
        byte[] result = baos.toByteArray();

        // The expected length field is the payload size written into 4 bytes in little-endian
        // order by EndianUtils, so 6 becomes 06 00 00 00.
        byte[] valueLengthField = new byte[4];
        int valueLength = DATA.length;
        EndianUtils.writeSwappedInteger(valueLengthField, 0, valueLength);

        // The length indicator must come between the type byte and the raw data.
        assertRender(encodedFieldName, bhdt.getHashDataType(),
                valueLengthField, DATA, result);
      }

    @Override
    BaseHashDataTypeRenderer getNewInstanceForBoundsChecking(String fieldName)
        throws Exception
      {
        return new ByteArrayHashDataTypeRenderer(fieldName, DATA);
      }
  }
