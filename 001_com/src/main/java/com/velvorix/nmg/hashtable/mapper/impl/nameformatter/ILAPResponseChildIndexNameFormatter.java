/*
 * Indexes only children named "message", using a counter that starts at 1 and advances on each
 * such call; every other child keeps its own name as the formatted name, and bumpCounter does
 * nothing.
 */
package com.velvorix.nmg.hashtable.mapper.impl.nameformatter;

import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IIndexNameFormatter;
import com.velvorix.nmg.hashtable.mapper.impl.IndexName;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class allows for a name transform on the Message element for array reference.
 *
 */
public class ILAPResponseChildIndexNameFormatter implements IIndexNameFormatter {
	
	/**
	 * Starting at 1 makes the first message "message1" and the next "message2".
	 */
	private AtomicInteger counter = new AtomicInteger(1);
	
	private static final String MESSAGE = "message";

	@Override
	public IIndexName getFormattedIndexName(String childName) {
		IIndexName indexName = null;
		
		if (MESSAGE.equals(childName)) {
			StringBuilder sb = new StringBuilder(32);
			sb.append(childName);
			sb.append(counter.get());
			
			// Advances after reading, so the name carries the value from before the increment.
			counter.incrementAndGet();
			indexName = new IndexName(childName, sb.toString());
		} else {
			indexName = new IndexName(childName, childName);
		}	
			 
		return indexName;
	}

	@Override
	public void bumpCounter() {
		
	}
	
}
