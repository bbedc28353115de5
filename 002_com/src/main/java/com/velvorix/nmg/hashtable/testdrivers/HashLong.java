/*
 * Leaf node for a 64-bit integer parameter, compared by node type, key, data type and value.
 */
package com.velvorix.nmg.hashtable.testdrivers;

import com.velvorix.nmg.hashtable.IHashDataType.HashDataType;

import org.junit.Assert;

public final class HashLong extends HashBase {
	public long value;

	public HashLong(String key, long value) {
		super(key, HashDataType.HASH_LONG);
		this.value = value;
	}

	@Override
	public void assertContentsAreTheSame(IHashContainer hashContainer)	throws AssertionError {

		// The type check runs before the key filter, so even a skipped field must be a long node
		// on both sides.
		Assert.assertTrue(hashContainer instanceof HashLong);
		HashLong ht = (HashLong)hashContainer;
		/**
		 * The comparison of the campaignid field is skipped.
		 */
		if (!(key.contains("campaignid"))) {
			
		// The filter tests only this node's key, the expected side, and any key merely containing
		// the text, such as "x_campaignid", skips all three checks including the key comparison.
		Assert.assertEquals("Keys does not match.  Expected [" + this.key + "], actual [" + ht.key + "].", this.key, ht.key);
		Assert.assertEquals("Hash data types do not match.  Expected [" + this.hdt.toString() + "], actual [" + ht.hdt.toString() + "].", this.hdt, ht.hdt);
		Assert.assertEquals("Values for field [" + this.key + "] do not match.  Expected [" + this.value + "], actual [" + ht.value + "].", this.value, ht.value);
		}		
	}

	@Override
	public String displayContents() {
		return getKey() + " = " + Long.toString(this.value);
	}

}
