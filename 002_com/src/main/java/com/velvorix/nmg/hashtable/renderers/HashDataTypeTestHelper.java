/*
 * Shared base for the renderer tests. Subclasses call assertConstructor and assertRender from
 * their own tests and supply getNewInstanceForBoundsChecking, so the inherited assertBounds test
 * runs once for each subclass. assertRender walks the rendered bytes in order: name-size byte,
 * name, type byte, optional length indicator, then value. On any mismatch it prints hex dumps of
 * the expected and actual bytes through formatForOutput, then rethrows.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.IHashDataType;
import com.velvorix.nmg.hashtable.IHashDataType.HashDataType;
import com.velvorix.nmg.hashtable.testdrivers.ByteForByteContentComparer;

import java.net.URLEncoder;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang.StringUtils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public abstract class HashDataTypeTestHelper
  {
    /**
     * 256 bytes is one more than the 255 a single size byte allows, so construction with this name
     * must fail.
     */
    private static final String TOO_LARGE_FIELD_NAME = StringUtils.repeat(
            "z", 256);

    /**
     * The charset used both to URL-encode field names and, in subclasses, to turn expected strings
     * into bytes.
     */
    protected static final String ENCODING = "UTF-8";

    /**
     * Subclasses return a fresh renderer with the given field name and any valid value.
     * assertBounds passes null and oversized names, so this method must not reject the name
     * itself.
     */
    abstract BaseHashDataTypeRenderer getNewInstanceForBoundsChecking(
            String fieldName) throws Exception;

    public void assertConstructor(String initializationFieldName,
            HashDataType expectedDataType, int expectedRenderSize,
            IHashDataType dataType) throws Exception
      {
        // The renderer is expected to hold its field name URL-encoded; a name made only of
        // letters, like "fieldName", comes through encoding unchanged.
        String encodedFieldName = URLEncoder.encode(initializationFieldName,
                ENCODING);

        assertEquals("Field name is incorrect or not properly encoded.",
                encodedFieldName, dataType.getFieldName());
        assertEquals(expectedDataType, dataType.getHashDataType());
        // The size reported before any rendering must equal the number of bytes injectStream
        // writes.
        assertEquals(expectedRenderSize, dataType.getRenderedByteSize());
      }

    /**
     * expectedPayloadLengthIndicator is null for types that have no length field, such as boolean.
     */
    public void assertRender(byte[] expectedFieldName,
            HashDataType expectedDataType,
            byte[] expectedPayloadLengthIndicator, byte[] expectedDataPayload,
            byte[] actualContents) throws Exception
      {
        try
          {
            // The cast keeps only the low 8 bits, so a 200-byte name compares as the signed byte
            // -56, which is also how the size byte reads back from the byte array.
            byte expectedFieldNameSizeFieldContents = (byte) expectedFieldName.length;
            byte[] expectedFieldNameContents = expectedFieldName;
            byte expectedDataTypeIndicatorContents = expectedDataType.encode();
            int sizeofValueLengthIndicator = (expectedPayloadLengthIndicator == null) ? 0
                    : expectedPayloadLengthIndicator.length;
            int sizeofValueData = expectedDataPayload.length;
            // The total is checked first, so the indexed comparisons below cannot run past the end
            // of actualContents; for example 1 + 9 + 1 + 4 + 6 = 21 in the byte-array test.
            int expectedSize = 1 + expectedFieldName.length + 1
                    + sizeofValueLengthIndicator + sizeofValueData;

            assertEquals("Length of payload is not what is expected.",
                    expectedSize, actualContents.length);

            // offset points at the last byte already checked, and each later comparison
            // pre-increments it.
            int offset = 0;

            assertEquals("Field name size"
                    + " content is not what was expected in offset["
                    + offset + "].", expectedFieldNameSizeFieldContents,
                    actualContents[offset]);

            for (int count = 0; count < expectedFieldName.length; count++)
              {
                // offset equals count here before the increment, so name byte i is compared with
                // actualContents[i + 1], just after the size byte.
                assertEquals("Field name contents is not what was expected in offset["
                        + offset + "].", expectedFieldNameContents[offset],
                        actualContents[++offset]);
              }

            // After the name loop offset sits on the last name byte, so ++offset reaches the type
            // byte.
            assertEquals("Field data type"
                    + " indicator content is not what was expected in offset["
                    + offset + "].", expectedDataTypeIndicatorContents,
                    actualContents[++offset]);

            // Skipped for a null indicator, for which sizeofValueLengthIndicator was set to 0.
            if (sizeofValueLengthIndicator > 0)
              {
                for (int count = 0; count < sizeofValueLengthIndicator; count++)
                  {
                    assertEquals("Value length indicator is not what was expected in offset["
                            + offset + "].",
                            expectedPayloadLengthIndicator[count],
                            actualContents[++offset]);
                  }
              }

            // The value bytes follow the length indicator, or the type byte when there is none,
            // and run to the end of the array.
            for (int count = 0; count < expectedDataPayload.length; count++)
              {
                assertEquals("Value contents is not what was expected in offset["
                        + offset + "].",
                        expectedDataPayload[count],
                        actualContents[++offset]);
              }
          }
        catch (AssertionError ae)
          {
            // The dumps are printed only on failure, and the same AssertionError is then rethrown
            // so the test still fails.
            formatForOutput(expectedFieldName, expectedDataType,
                    expectedPayloadLengthIndicator, expectedDataPayload,
                    actualContents);
            throw ae;
          }
      }

    /**
     * Rebuilds the expected bytes in render order, writing the length indicator only when it is
     * non-null, so the two dumps can be lined up against each other.
     */
    private void formatForOutput(byte[] expectedFieldName,
            HashDataType expectedDataType,
            byte[] expectedPayloadLengthIndicator, byte[] expectedDataPayload,
            byte[] actualContents) throws Exception
      {
        ByteArrayOutputStream fullExpectedPayload = new ByteArrayOutputStream();

        fullExpectedPayload.write(new byte[] { (byte) expectedFieldName.length });
        fullExpectedPayload.write(expectedFieldName);
        fullExpectedPayload.write(expectedDataType.encode());
        if (expectedPayloadLengthIndicator != null)
          {
            fullExpectedPayload.write(expectedPayloadLengthIndicator);
          }
        fullExpectedPayload.write(expectedDataPayload);

        System.out.println("Expected Hex Dump: ");
        ByteForByteContentComparer.showByteArrayAsHexDump(fullExpectedPayload.toByteArray());

        System.out.println("Actual Hex Dump: ");
        ByteForByteContentComparer.showByteArrayAsHexDump(actualContents);
      }

    /**
     * Declared as a test in the abstract base, so JUnit runs it in every concrete subclass against
     * that subclass's renderer.
     */
    @Test
    public void assertBounds() throws Exception
      {
        // Verify Field Name Size.
        try
          {
            getNewInstanceForBoundsChecking(TOO_LARGE_FIELD_NAME);
            // fail throws an AssertionError, which is an Error and so is not caught by the catch
            // clauses below.
            fail("Constructor should have thrown an InvalidArgumentException but did not.");
          }
        catch (IllegalArgumentException iae)
          {
            assertTrue("getMessage detail of exception did not contain 'can be no larger than 255 bytes'.",
                    iae.getMessage().contains("can be no larger than 255 bytes."));
          }
        catch (Exception ex)
          {
            // Any other exception type is the wrong failure and fails the test.
            fail("Constructor should have thrown an InvalidArgumentException but did not.");
          }

        // Verify Field Name is Null.
        try
          {
            // A null field name must be rejected at construction with its own message.
            getNewInstanceForBoundsChecking(null);
            fail("Constructor should have thrown an InvalidArgumentException but did not.");
          }
        catch (IllegalArgumentException iae)
          {
            assertTrue("getMessage detail of exception did not contain 'Field name cannot be null for'.",
                    iae.getMessage().contains("Field name cannot be null for"));
          }
        catch (Exception ex)
          {
            fail("Constructor should have thrown an InvalidArgumentException but did not.");
          }

        // Verify that ByteArrayOutputStream cannot be null.
        try
          {
            // A valid name here lets construction succeed, so only the null stream is under test.
            BaseHashDataTypeRenderer dataType = getNewInstanceForBoundsChecking("myDataField");
            dataType.injectStream(null);
            fail("injectStream() should have thrown an InvalidArgumentException but did not.");
          }
        catch (IllegalArgumentException ex)
          {
            assertTrue("getMessage detail of exception did not contain 'ByteArrayOutputStream cannot be null.'.",
                    ex.getMessage().contains("ByteArrayOutputStream cannot be null."));
          }
        catch (Exception ex)
          {
            fail("injectStream() should have thrown an InvalidArgumentException but did not.");
          }
      }
  }
