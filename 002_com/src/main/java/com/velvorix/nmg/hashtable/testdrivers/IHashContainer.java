/*
 * A node of a parsed message tree, either a typed leaf or a table of children, that can display
 * itself and assert equality with another node.
 */
package com.velvorix.nmg.hashtable.testdrivers;

import com.velvorix.nmg.hashtable.IHashDataType.HashDataType;

public interface IHashContainer {
	public String getKey();
	public HashDataType getHashdataType();
	public String displayContents();
	public void assertContentsAreTheSame(IHashContainer hashContainer) throws AssertionError;
}
