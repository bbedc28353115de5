package com.velvorix.nmg.hashtable.testdrivers;

import com.velvorix.nmg.hashtable.IHashDataType.HashDataType;

import org.junit.Assert;

/**
 * The value is kept as the exact text from the message, so "1.0" and "1.00" count as different.
 */
public final class HashDouble extends HashBase {
	private  String value;

	/**
	 * This is the custom constructor for HashDouble
	 * 
	 * @param key The key associated with this hash container
	 * @param value The double value to be contained by this hash container, presented as a string
	 */
	public HashDouble(String key, String value) {

		super(key, HashDataType.HASH_DOUBLE);
		this.value = value;
	}
	
	@Override
	public void assertContentsAreTheSame(IHashContainer hashContainer)
			throws AssertionError {
		
		Assert.assertTrue(hashContainer instanceof HashDouble);
		HashDouble ht = (HashDouble)hashContainer;
		Assert.assertEquals("Keys does not match.  Expected [" + this.key + "], actual [" + ht.key + "].", this.key, ht.key);
		Assert.assertEquals("Hash data types do not match.  Expected [" + this.hdt.toString() + "], actual [" + ht.hdt.toString() + "].", this.hdt, ht.hdt);
		// Values are compared as strings, not as numbers.
		Assert.assertEquals("Values for field [" + this.key + "] do not match.  Expected [" + this.value + "], actual [" + ht.value + "].", this.value, ht.value);
	}

	
	@Override
	public String displayContents() {
		return getKey() + " = " + this.value;
	}

}
