/*
 * A single check applied to a produced message, which reports a mismatch by throwing
 * AssertionError.
 */
package com.velvorix.nmg.hashtable.testdrivers;

public interface IHashCompare {
	void assertMessageEqualsCompareMessage(byte[] actualMessage) throws AssertionError;
}
