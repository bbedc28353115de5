/*
 * Tests that a hash-table renderer reports HASH_TABLE with the expected byte size, and that it
 * writes its nested data as a little-endian length prefix, then a 4-byte element count, then the
 * list's own rendered bytes. A static GROUP is built once before any test runs. It holds renderers
 * of every scalar and array type plus one nested table. Both tests and the bounds-checking factory
 * read the same GROUP. The expected bytes are rebuilt separately with EndianUtils, and
 * assertRender from the helper compares them against the renderer's single output stream.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.IHashDataType;
import com.velvorix.nmg.hashtable.IHashStreamInjectorList;
import com.velvorix.nmg.hashtable.impl.HashStreamInjectorList;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;

public class HashTableHashDataTypeRendererTest extends HashDataTypeTestHelper {

    /**
     * Filled only by setupOnce and then read by every test, so each expected size or byte sequence
     * here depends on this exact contents.
     */
    private static IHashStreamInjectorList GROUP;
    private static final String FIELD_NAME = "fieldName";

    @BeforeClass
    public static void setupOnce() throws Exception {
        GROUP = new HashStreamInjectorList();
        GROUP.add(new BooleanHashDataTypeRenderer("booleanField", true));
        GROUP.add(new IntegerHashDataTypeRenderer("integerField", 2112));
        GROUP.add(new LongHashDataTypeRenderer("longField", 2112211221122112211L));
        GROUP.add(new StringHashDataTypeRenderer("stringField", "sprinkle a little junk 1111122222 ()@ in the string! #$%^&*bangbang"));
        GROUP.add(new ByteArrayHashDataTypeRenderer("byteArrayField", new byte[] { 10, 2 }));
        GROUP.add(new IntegerArrayHashDataTypeRenderer("integerArrayField", new int[] { 66, 77, 888 }));
        GROUP.add(new LongArrayHashDataTypeRenderer("longArrayField", new long[] { 4000L, 1234567890123456L }));

        GROUP.add(new DoubleHashDataTypeRenderer("doubleField", -71.546321));

        IHashStreamInjectorList embeddedHash1 = new HashStreamInjectorList();
        embeddedHash1.add(new DoubleHashDataTypeRenderer("lat",-72.336325));
        embeddedHash1.add(new DoubleHashDataTypeRenderer("long",40.123456));

        IHashStreamInjectorList embeddedHash2 = new HashStreamInjectorList();

        // Both string renderers go into embeddedHash1, not embeddedHash2, so the nested list ends
        // up holding one four-entry list and one empty list.
        embeddedHash1.add( new StringHashDataTypeRenderer("getting","close") );
        embeddedHash1.add( new StringHashDataTypeRenderer("toThe","end of data") );

        IHashStreamInjectorList hdtgl = new HashStreamInjectorList();
        hdtgl.add(embeddedHash1);
        hdtgl.add(embeddedHash2);

        // The nested table is the ninth and last entry added to GROUP, so GROUP's rendered size
        // includes a table inside a table.
        GROUP.add(new HashTableHashDataTypeRenderer("hash1",hdtgl));
    }

    // ----------------------------------------------
    // Functional Tests
    // ----------------------------------------------
    @Test
    public void verifyConstructor() throws Exception {
        IHashStreamInjectorList hdtgl = new HashStreamInjectorList();
        // The renderer under test gets a one-element list whose only entry is GROUP itself.
        hdtgl.add(GROUP);
        HashTableHashDataTypeRenderer bhdt = new HashTableHashDataTypeRenderer(FIELD_NAME,hdtgl);

        // Expected size is one byte, the name's bytes, one more byte, a 4-byte length prefix, a
        // 4-byte element count and GROUP's rendered size. "fieldName" is nine ASCII characters, so
        // the fixed part is 1 + 9 + 1 + 4 + 4 = 19 bytes plus the group.
        assertConstructor(FIELD_NAME, IHashDataType.HashDataType.HASH_TABLE, 1 + FIELD_NAME.length() + 1 + 4 + 4 + GROUP.getRenderedByteSize(), bhdt);
    }

    @Test
    public void verifyInjectStream() throws Exception {
        // Here GROUP is passed directly rather than wrapped in another list as in
        // verifyConstructor.
        HashTableHashDataTypeRenderer bhdt = new HashTableHashDataTypeRenderer(FIELD_NAME, GROUP);

        byte[] encodedFieldName = FIELD_NAME.getBytes("UTF-8");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bhdt.injectStream(baos);
        byte[] result = baos.toByteArray();

        // Value = 4 byte length of value + serialize data
        byte[] valueLengthField = new byte[4];
        // The prefix counts the 4-byte element count as well as the group's bytes, hence the + 4;
        // writeSwappedInteger stores it low byte first.
        EndianUtils.writeSwappedInteger(valueLengthField, 0, GROUP.getRenderedByteSize() + 4);

        ByteArrayOutputStream renderedDataForTest = new ByteArrayOutputStream(GROUP.getRenderedByteSize() + 4);
        // The element count is written ahead of the group's bytes, the order the renderer's value
        // section is expected to follow.
        EndianUtils.writeSwappedInteger(renderedDataForTest,GROUP.getElementCount());
        GROUP.injectStream(renderedDataForTest);
        byte[] ba = renderedDataForTest.toByteArray();

        assertRender(encodedFieldName, bhdt.getHashDataType(), valueLengthField, ba ,result);
    }

    // ----------------------------------------------
    // Helpers
    // ----------------------------------------------
    @Override
    BaseHashDataTypeRenderer getNewInstanceForBoundsChecking(String fieldName) throws Exception {
        IHashStreamInjectorList hdtgl = new HashStreamInjectorList();
        hdtgl.add(GROUP);
        // Gives the bounds checks a table renderer with GROUP wrapped in a one-element list, the
        // same shape as verifyConstructor, under the name the helper supplies.
        return new HashTableHashDataTypeRenderer(fieldName, hdtgl);
    }
}
