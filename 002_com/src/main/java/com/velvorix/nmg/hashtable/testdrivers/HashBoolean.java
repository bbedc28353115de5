/*
 * Leaf node for a boolean parameter. Comparison checks, in order, that the other node is also a
 * boolean node, then its key, data type and value, and fails on the first difference.
 */
package com.velvorix.nmg.hashtable.testdrivers;

import com.velvorix.nmg.hashtable.IHashDataType.HashDataType;

import org.junit.Assert;

public final class HashBoolean extends HashBase {
	private boolean value;
	
	
	public HashBoolean(String key, boolean value) {
		super(key, HashDataType.HASH_BOOLEAN);
		this.value = value;
	}

	@Override
	public void assertContentsAreTheSame(IHashContainer hashContainer)	throws AssertionError {

		// Checking the type first means the cast below cannot throw, because a mismatch fails this
		// assertion instead.
		Assert.assertTrue(hashContainer instanceof HashBoolean);
		HashBoolean ht = (HashBoolean)hashContainer;
		Assert.assertEquals("Keys does not match.  Expected [" + this.key + "], actual [" + ht.key + "].", this.key, ht.key);
		Assert.assertEquals("Hash data types do not match.  Expected [" + this.hdt.toString() + "], actual [" + ht.hdt.toString() + "].", this.hdt, ht.hdt);
		// Boxing sends the values to the Object overload, which compares them with equals.
		Assert.assertEquals("Values for field [" + this.key + "] do not match.  Expected [" + this.value + "], actual [" + ht.value + "].", Boolean.valueOf(this.value), Boolean.valueOf(ht.value));
	}

	
	@Override
	public String displayContents() {
		return getKey() + " = " + Boolean.toString(value);
	}

}
