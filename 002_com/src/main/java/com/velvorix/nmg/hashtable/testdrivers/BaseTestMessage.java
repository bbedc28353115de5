/*
 * Holds the fixed parts of one test case: an id, a version string, the XML input as a stream and
 * the expected output bytes. Subclasses supply the comparer. Every constructor chains down to the
 * four-argument one, the only constructor that assigns fields, and the protected setters let
 * subclasses replace the input or the expected bytes after construction.
 */
package com.velvorix.nmg.hashtable.testdrivers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public abstract class BaseTestMessage implements ITestMessage {
	private static final String ENCODING = "UTF-8";
	private String testMessageId;
	private InputStream inputStreamXml;
	private byte[] compareArrayByte;
	private String versionNumber;
	
	protected BaseTestMessage(String testMessageId, String versionNumber) throws Exception {
		// The cast selects the String overload, because a bare null would match both the String
		// and the InputStream constructors.
		this(testMessageId, versionNumber, (String) null, null);
	}

	
	protected BaseTestMessage(String testMessageId,
										String versionNumber,
										byte[] compareHashMessage) throws Exception {

		this(testMessageId, versionNumber, (String)null, compareHashMessage);
		
	}

	
	protected BaseTestMessage(String testMessageId,
										String versionNumber,
										String inputXmlMessage,
										byte[] compareHashMessage) throws Exception  {
	
		// A non-null XML string is encoded as UTF-8 and wrapped in an in-memory stream, while a
		// null string gives a null stream.
		this(testMessageId, versionNumber, (inputXmlMessage == null ? null : new ByteArrayInputStream(inputXmlMessage.toString().getBytes(ENCODING))), compareHashMessage);

	}


	protected BaseTestMessage(String testMessageId,
								String versionNumber,
								InputStream inputStreamXml,
								byte[] compareArrayByte) throws Exception {

		this.testMessageId = testMessageId;
		this.inputStreamXml = inputStreamXml;
		this.compareArrayByte = compareArrayByte;
		this.versionNumber = versionNumber;
		
	}
	
	
	protected void setXmlInputMessage(String inputMessage) throws Exception {
		this.inputStreamXml = new ByteArrayInputStream(inputMessage.getBytes(ENCODING));
	}
	
	
	protected void setByteArrayCompareMessage(byte[] compareMessage) throws Exception {
		this.compareArrayByte = compareMessage;
	}

	
	@Override
	public String getTestMessageId() {
		return this.testMessageId;
	}

	@Override
	public InputStream getXmlInputMessage() {
		// Each call returns the same stream object, so bytes read by one caller are no longer
		// there for the next.
		return this.inputStreamXml;
	}


	@Override
	public byte[] getByteArrayCompareMessage() {
		return this.compareArrayByte;
	}

	
	@Override
	public String getVersionNumber() {
		return this.versionNumber;
	}
}
