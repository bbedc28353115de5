/*
 * Holds the key and data type shared by every parsed node. The fields are protected so each
 * subclass can read them directly on the other instance it is compared against.
 */
package com.velvorix.nmg.hashtable.testdrivers;

import com.velvorix.nmg.hashtable.IHashDataType.HashDataType;

public abstract class HashBase implements IHashContainer {
	protected String key;
	protected HashDataType hdt;
	
	
	public HashBase(String key, HashDataType hdt) {
		this.key = key;
		this.hdt = hdt;
	}
	
	@Override
	public String getKey() {
		return this.key;
	}

	
	@Override
	public HashDataType getHashdataType() {
		return this.hdt;
	}
}
