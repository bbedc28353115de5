/*
 * Container node for a group of parameters, keeping its children in insertion order. Comparison
 * ignores order: children are matched by key and each pair is compared by its own node rules,
 * recursing through nested tables, while display renders the tree as nested braces.
 */
package com.velvorix.nmg.hashtable.testdrivers;

import com.velvorix.nmg.hashtable.IHashDataType.HashDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

public final class HashTable extends HashBase {
	private List<IHashContainer> chillinz = new ArrayList<IHashContainer>();
	
	
	public HashTable(String key) {
		super(key, HashDataType.HASH_TABLE);

	}

	@Override
	public void assertContentsAreTheSame(IHashContainer hashContainer) throws AssertionError {

		Assert.assertTrue(hashContainer instanceof HashTable);
		HashTable ht = (HashTable)hashContainer;
		Assert.assertEquals("Keys does not match.  Expected [" + this.key + "], actual [" + ht.key + "].", this.key, ht.key);
		Assert.assertEquals("Hash data types do not match.  Expected [" + this.hdt.toString() + "], actual [" + ht.hdt.toString() + "].", this.hdt, ht.hdt);
		Assert.assertEquals("Number of child elements do not match.  Expected [" + this.chillinz.size() + "], actual [" + ht.chillinz.size() + "].", this.chillinz.size(), ht.chillinz.size());
		IHashContainer hc;
		
		Map<String, IHashContainer> expectedMap = new HashMap<String, IHashContainer>();

		for (IHashContainer chillin : this.chillinz) {
			hc = null;
			hc = expectedMap.get(chillin.getKey());
			
			// Keys must be unique on the expected side, and a repeated key fails at once.
			if (hc == null)
				expectedMap.put(chillin.getKey(), chillin);
			else
				Assert.fail("Found a duplicate entry in the child elements [" + chillin.getKey() + "].  There should be nothing but unique keys.");
			
		}

		IHashContainer expected;
		
		for (IHashContainer actual : ht.chillinz) {
			expected = null;
			expected = expectedMap.get(actual.getKey());
			
			if (expected == null)
				Assert.fail("Entry for field [" + actual.getKey() + "] not found in expected child list.");
			else {
				expected.assertContentsAreTheSame(actual);
				// Each matched key is removed, so a key repeated on the actual side fails as not
				// found the second time. Example: expected {a, b} against actual {b, a} passes,
				// while actual {a, a} fails on the second a.
				expectedMap.remove(actual.getKey());
			}
		}

		Assert.assertTrue(expectedMap.isEmpty());		
	}

	
	public void add(IHashContainer chillin) {
		this.chillinz.add(chillin);
	}
	
	
	@Override
	public String displayContents() {
		// Produces "key = {child1, child2}" with ", " only between children, and an empty table
		// gives "key = {}".
		StringBuilder sb = new StringBuilder();
		
		sb.append(getKey());
		sb.append(" = {");
		boolean firstTime = true;
		
		for (IHashContainer schillin : this.chillinz) {
			
			if (firstTime)
				firstTime = false;
			else
				sb.append(", ");
			
			sb.append(schillin.displayContents());
		}
		
		sb.append("}");

		return sb.toString();
	}

}
