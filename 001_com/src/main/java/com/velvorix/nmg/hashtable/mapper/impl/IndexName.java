/*
 * Holds a base name and an indexed name, both fixed at construction with no setters; the mappers
 * shown name their rendered entries with getIndexedName.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.velvorix.nmg.hashtable.mapper.IIndexName;

public class IndexName implements IIndexName {
	private String baseName;
	private String indexedName;
	
	public IndexName(String baseName, String indexedName) {
		this.baseName = baseName;
		this.indexedName = indexedName;
	}
	
	@Override
	public String getBaseName() {
		return this.baseName;
	}

	@Override
	public String getIndexedName() {
		return this.indexedName;
	}

}
