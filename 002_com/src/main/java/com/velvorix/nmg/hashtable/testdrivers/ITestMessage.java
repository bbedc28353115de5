/*
 * One test case: its id, version, XML input, expected output bytes and the comparer used on the
 * output.
 */
package com.velvorix.nmg.hashtable.testdrivers;

import java.io.InputStream;

public interface ITestMessage {
	String getTestMessageId();
	String getVersionNumber();
	InputStream getXmlInputMessage();
	byte[] getByteArrayCompareMessage();
	IHashCompare getHashComparer();
}
