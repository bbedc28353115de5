/*
 * Builds names from "storefront", the current counter and the child name, in that order; only
 * bumpCounter advances the counter, which starts at 0.
 */
package com.velvorix.nmg.hashtable.mapper.impl.nameformatter;

import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IIndexNameFormatter;
import com.velvorix.nmg.hashtable.mapper.impl.IndexName;

import java.util.concurrent.atomic.AtomicInteger;

public class StoreFrontChildIndexNameFormatter implements IIndexNameFormatter {
	
	private AtomicInteger counter = new AtomicInteger(0);
	
	private static final String STOREFRONT = "storefront";

	@Override
	public IIndexName getFormattedIndexName(String childName) {
		StringBuilder sb = new StringBuilder(64);
		sb.append(STOREFRONT);
		sb.append(counter.get());
		// With the counter at 3 and child "url", the name is "storefront3url", and the IndexName
		// keeps the plain child name alongside it.
		sb.append(childName);
		
		return new IndexName(childName, sb.toString());
	}

	@Override
	public void bumpCounter() {
		counter.incrementAndGet();
	}
	
}
