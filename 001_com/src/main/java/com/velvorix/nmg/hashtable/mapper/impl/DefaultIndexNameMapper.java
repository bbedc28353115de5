/*
 * Keeps a separate running counter for each name. Repeated calls to getNextIndex with the same
 * name return 1, 2, 3 and so on, and a name never seen reads as 0.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.velvorix.nmg.hashtable.mapper.IIndexNameMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultIndexNameMapper implements IIndexNameMapper {
	private Map<String,AtomicInteger> indexMap;

	public DefaultIndexNameMapper() {
		indexMap = new HashMap<String,AtomicInteger>();
	}
	
	@Override
	public int getCurrentIndex(String name) {
		// A null name has no counter; both methods return 0 for it without creating an entry.
		if(name == null) {
			return 0;
		}
		
		AtomicInteger indexNumber = indexMap.get(name);
		if(indexNumber == null) {
			return 0;
		}
		
		return indexNumber.get();
	}

	@Override
	public int getNextIndex(String name) {
		if(name == null) {
			return 0;
		}
		
		AtomicInteger indexNumber = indexMap.get(name);

		if(indexNumber == null) {
			// Starting the counter at 0 makes the first getNextIndex return 1, after which
			// getCurrentIndex also returns 1 for that name.
			indexNumber = new AtomicInteger(0);
			indexMap.put(name, indexNumber);
		}
		
		return indexNumber.incrementAndGet();
	}
}
