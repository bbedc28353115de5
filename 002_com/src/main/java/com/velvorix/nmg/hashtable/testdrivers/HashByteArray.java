/*
 * Leaf node for a raw byte-array parameter, compared by length and then byte by byte, with both
 * arrays dumped to the console when the comparison fails.
 */
package com.velvorix.nmg.hashtable.testdrivers;

import com.velvorix.nmg.hashtable.IHashDataType.HashDataType;

import org.junit.Assert;

public final class HashByteArray extends HashBase {

	private byte[] value;
	
	public HashByteArray(String key, byte[] value) {
		super(key, HashDataType.HASH_BYTEARRAY);
		this.value = value;
	}

	@Override
	public void assertContentsAreTheSame(IHashContainer hashContainer) throws AssertionError {

		Assert.assertTrue(hashContainer instanceof HashByteArray);
		HashByteArray ht = (HashByteArray)hashContainer;
		Assert.assertEquals("Keys does not match.  Expected [" + this.key + "], actual [" + ht.key + "].", this.key, ht.key);
		Assert.assertEquals("Hash data types do not match.  Expected [" + this.hdt.toString() + "], actual [" + ht.hdt.toString() + "].", this.hdt, ht.hdt);

		try {
			// Length is checked before the loop, so a shorter actual array fails here and not with
			// an index exception inside the loop.
			Assert.assertEquals("Length of byte array is not what is expected.", this.value.length, ht.value.length);
	
			for (int offset=0; offset<this.value.length; offset++)	{
				Assert.assertEquals("Byte array contents is not what was expected in offset[" + Integer.toString(offset) + "].",
							this.value[offset],
							ht.value[offset]);
				}
		}
		catch(AssertionError ae) {
			// Dump both arrays before rethrowing
			System.out.println("Expected byte values:");
			ByteForByteContentComparer.showByteArrayAsHexDump(this.value);
			System.out.println("Actual byte values:");
			ByteForByteContentComparer.showByteArrayAsHexDump(ht.value);
			// Rethrowing the same error keeps the original failure message for the test runner.
			// Only AssertionError is caught, so other exceptions, such as one from a null array,
			// pass through without dumps.
			throw ae;
		}
	}

	
	@Override
	public String displayContents() {
		return getKey() + " = " + this.value.toString();
	}

}
