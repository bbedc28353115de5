/*
 * Builds a test case from in-memory values, with the XML given as a string. The three-argument
 * constructor takes no XML at all, which leaves the input stream null.
 */
package com.velvorix.nmg.hashtable.testdrivers;

public abstract class StaticTestMessage extends BaseTestMessage {

	public StaticTestMessage(String testMessageId,
								String versionNumber,
								byte[] compareHashMessage) throws Exception {
		
		super(testMessageId, versionNumber, compareHashMessage);
	}
	
	
	public StaticTestMessage(String testMessageId,
								String versionNumber,
								String compareXml,
								byte[] compareHashMessage) throws Exception {
		
		super(testMessageId, versionNumber, compareXml, compareHashMessage);
	}

}
