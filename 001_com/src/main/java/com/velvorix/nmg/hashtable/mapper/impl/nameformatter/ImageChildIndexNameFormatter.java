/*
 * Builds names from "image" plus the current counter, with the child name appended for every child
 * except "data"; the counter advances only through bumpCounter, so all children formatted between
 * bumps share one index.
 */
package com.velvorix.nmg.hashtable.mapper.impl.nameformatter;

import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IIndexNameFormatter;
import com.velvorix.nmg.hashtable.mapper.impl.IndexName;

import java.util.concurrent.atomic.AtomicInteger;

public class ImageChildIndexNameFormatter implements IIndexNameFormatter {
	
	private AtomicInteger counter = new AtomicInteger(0);
	
	private static final String IMAGE = "image";
	private static final String DATA = "data";

	@Override
	public IIndexName getFormattedIndexName(String childName) {
		StringBuilder sb = new StringBuilder(32);
		sb.append(IMAGE);
		// With the counter at 1, child "data" gives "image1" and child "width" gives
		// "image1width".
		sb.append(counter.get());
		
		if (!DATA.equals(childName)) {
			/**
			 * The data child takes the bare indexed image name; other children get their name appended
			 */
			sb.append(childName);
		} 
		
		return new IndexName(childName, sb.toString());
	}

	@Override
	public void bumpCounter() {
		counter.incrementAndGet();
	}
	
}
