/*
 * Tests serialized-byte rendering of a mixed GROUP that matches the hash-table test except for two
 * string values. The stream test expects a little-endian prefix equal to the group size plus 4,
 * then a 4-byte element count, then the group's bytes. The size check is made on a
 * HashTableHashDataTypeRenderer over GROUP in a one-element list. The stream check is made on a
 * SerializedByteHashDataTypeRenderer given GROUP directly. Both read the static GROUP built once
 * in setupOnce.
 */
package com.velvorix.nmg.hashtable.renderers;

import com.velvorix.nmg.hashtable.IHashDataType;
import com.velvorix.nmg.hashtable.IHashStreamInjectorList;
import com.velvorix.nmg.hashtable.impl.HashStreamInjectorList;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;

public class SerializedByteHashDataTypeRendererTest extends HashDataTypeTestHelper {

    /**
     * Filled only by setupOnce and shared by both tests and the bounds-checking factory, so its
     * contents fix every expected size below.
     */
    private static IHashStreamInjectorList GROUP;
    /**
     * Twenty-three ASCII characters, so its UTF-8 byte count equals its character count.
     */
    private static final String FIELD_NAME = "fieldNameSerializedHash";

    @BeforeClass
    public static void setupOnce() throws Exception {
        GROUP = new HashStreamInjectorList();
        GROUP.add(new BooleanHashDataTypeRenderer("booleanField", true));
        GROUP.add(new IntegerHashDataTypeRenderer("integerField", 2112));
        GROUP.add(new LongHashDataTypeRenderer("longField",2112211221122112211L));
        GROUP.add(new StringHashDataTypeRenderer("stringField", "http://maps.example/getsome/code?^4436623*&$#!"));
        GROUP.add(new ByteArrayHashDataTypeRenderer("byteArrayField", new byte[] { 10, 2 }));
        GROUP.add(new IntegerArrayHashDataTypeRenderer("integerArrayField", new int[] { 66, 77, 888 }));
        GROUP.add(new LongArrayHashDataTypeRenderer("longArrayField", new long[] { 4000L, 1234567890123456L }));
        GROUP.add(new DoubleHashDataTypeRenderer("doubleField", -71.546321));

        IHashStreamInjectorList embeddedHash1 = new HashStreamInjectorList();
        embeddedHash1.add(new DoubleHashDataTypeRenderer("lat", -72.336325));
        embeddedHash1.add(new DoubleHashDataTypeRenderer("long", 40.123456));

        IHashStreamInjectorList embeddedHash2 = new HashStreamInjectorList();

        // Both strings go into embeddedHash1, leaving embeddedHash2 empty, so the nested table
        // holds one four-entry list and one empty list.
        embeddedHash1.add( new StringHashDataTypeRenderer("getting", "close") );
        embeddedHash1.add( new StringHashDataTypeRenderer("toThe", "end of data for hacked up hashtable type") );

        IHashStreamInjectorList hdtgl = new HashStreamInjectorList();
        hdtgl.add(embeddedHash1);
        hdtgl.add(embeddedHash2);

        // The nested table is GROUP's ninth and last entry.
        GROUP.add(new HashTableHashDataTypeRenderer("hash1",hdtgl));
    }

    // ----------------------------------------------
    // Functional Tests
    // ----------------------------------------------
    @Test
    public void verifyConstructor() throws Exception {
        IHashStreamInjectorList hdtgl = new HashStreamInjectorList();
        hdtgl.add(GROUP);

        // The size is checked on a hash-table renderer holding GROUP in a one-element list, not on
        // the serialized-byte renderer used below.
        HashTableHashDataTypeRenderer bhdt = new HashTableHashDataTypeRenderer(FIELD_NAME, hdtgl);

        // Fixed part is 1 + 23 + 1 + 4 + 4 = 33 bytes (two single bytes, the name, the length
        // prefix and the element count), plus GROUP's rendered size.
        assertConstructor(FIELD_NAME, IHashDataType.HashDataType.HASH_TABLE, 1 + FIELD_NAME.length() + 1 + 4 + 4 + GROUP.getRenderedByteSize(), bhdt);
    }

    @Test
    public void verifyInjectStream() throws Exception {
        // GROUP is passed directly, without an enclosing list.
        SerializedByteHashDataTypeRenderer bhdt = new SerializedByteHashDataTypeRenderer(FIELD_NAME, GROUP);

        byte[] encodedFieldName = FIELD_NAME.getBytes("UTF-8");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bhdt.injectStream(baos);
        byte[] result = baos.toByteArray();

        // Value = 4 byte length of value + 4 byte number of elements + serialize group
        byte[] valueLengthField = new byte[4];
        // The prefix covers the 4-byte element count plus the group's bytes, written low byte
        // first.
        EndianUtils.writeSwappedInteger(valueLengthField, 0, GROUP.getRenderedByteSize() + 4);

        ByteArrayOutputStream renderedDataForTest = new ByteArrayOutputStream(GROUP.getRenderedByteSize() + 4);
        // The element count is written before the group's bytes, the order the renderer's value
        // section must follow.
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
        // Bounds checks get a serialized-byte renderer over GROUP under the helper's field name.
        return new SerializedByteHashDataTypeRenderer(fieldName, GROUP);
    }
}
