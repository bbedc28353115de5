/*
 * Builds names as "keywordmatch", then the current counter, then the child name; the counter
 * advances only on bumpCounter, so children formatted between bumps share one index.
 */
package com.velvorix.nmg.hashtable.mapper.impl.nameformatter;

import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IIndexNameFormatter;
import com.velvorix.nmg.hashtable.mapper.impl.IndexName;

import java.util.concurrent.atomic.AtomicInteger;

public class KeywordMatchChildIndexNameFormatter implements IIndexNameFormatter {
	
	private AtomicInteger counter = new AtomicInteger(0);
	
	private static final String KEYWORDMATCH = "keywordmatch";

	@Override
	public IIndexName getFormattedIndexName(String childName) {
		StringBuilder sb = new StringBuilder(64);
		sb.append(KEYWORDMATCH);
		sb.append(counter.get());
		// With the counter at 0 and child "text", the name is "keywordmatch0text".
		sb.append(childName);
		
		return new IndexName(childName, sb.toString());
	}

	@Override
	public void bumpCounter() {
		counter.incrementAndGet();
	}
	
}
