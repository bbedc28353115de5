/*
 * Appends a shared counter to each child name to build an indexed name; only bumpCounter moves the
 * counter, so every child formatted between bumps shares one index.
 */
package com.velvorix.nmg.hashtable.mapper.impl.nameformatter;

import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IIndexNameFormatter;
import com.velvorix.nmg.hashtable.mapper.impl.IndexName;

import java.util.concurrent.atomic.AtomicInteger;

public class CallToActionChildIndexNameFormatter implements IIndexNameFormatter {
	
	private AtomicInteger counter = new AtomicInteger(0);

	@Override
	public IIndexName getFormattedIndexName(String childName) {
		StringBuilder sb = new StringBuilder(32);
		sb.append(childName);
		// With the counter at 2, child "label" becomes "label2".
		sb.append(counter.get());
		
		return new IndexName(childName, sb.toString());
	}

	@Override
	public void bumpCounter() {
		counter.incrementAndGet();
	}
	
}
