/*
 * Leaf node for a 32-bit integer parameter, compared by node type, key, data type and value
 * through JUnit assertions.
 */
package com.velvorix.nmg.hashtable.testdrivers;

import com.velvorix.nmg.hashtable.IHashDataType.HashDataType;

import org.junit.Assert;

public final class HashInteger extends HashBase {
	/**
	 * The field is public, so any code holding a HashInteger can read or change the value
	 * directly.
	 */
	public int value;

	public HashInteger(String key, int value) {
		super(key, HashDataType.HASH_INTEGER);
		this.value = value;
	}

	@Override
	public void assertContentsAreTheSame(IHashContainer hashContainer)	throws AssertionError {

		Assert.assertTrue(hashContainer instanceof HashInteger);
		HashInteger ht = (HashInteger)hashContainer;
		Assert.assertEquals("Keys does not match.  Expected [" + this.key + "], actual [" + ht.key + "].", this.key, ht.key);
		Assert.assertEquals("Hash data types do not match.  Expected [" + this.hdt.toString() + "], actual [" + ht.hdt.toString() + "].", this.hdt, ht.hdt);
		// The int values widen to the long overload of assertEquals, which compares them as
		// numbers.
		Assert.assertEquals("Values for field [" + this.key + "] do not match.  Expected [" + this.value + "], actual [" + ht.value + "].", this.value, ht.value);
	}

	
	@Override
	public String displayContents() {
		return getKey() + " = " + Integer.toString(this.value);
	}

}
