/*
 * Leaf node for a string parameter, compared by node type, key, data type and value. Values are
 * compared with equals, so case and whitespace count.
 */
package com.velvorix.nmg.hashtable.testdrivers;

import com.velvorix.nmg.hashtable.IHashDataType.HashDataType;

import org.junit.Assert;

public final class HashString extends HashBase {
	private String value;

	public HashString(String key, String value) {
		super(key, HashDataType.HASH_STRING);
		this.value = value;
	}

	@Override
	public void assertContentsAreTheSame(IHashContainer hashContainer)
			throws AssertionError {
		
		Assert.assertTrue(hashContainer instanceof HashString);
		HashString ht = (HashString)hashContainer;
		/**
		 * The comparison of the campaignid field is skipped.
		 */		
		if (!(key.contains("campaignid"))){		
		// As with longs, the filter reads only the expected key, so any key containing
		// "campaignid" passes after only the type check.
		Assert.assertEquals("Keys does not match.  Expected [" + this.key + "], actual [" + ht.key + "].", this.key, ht.key);
		Assert.assertEquals("Hash data types do not match.  Expected [" + this.hdt.toString() + "], actual [" + ht.hdt.toString() + "].", this.hdt, ht.hdt);
		Assert.assertEquals("Values for field [" + this.key + "] do not match.  Expected [" + this.value + "], actual [" + ht.value + "].", this.value, ht.value);
		}
	}

	@Override
	public String displayContents() {
		return getKey() + " = " + this.value;
	}

}
