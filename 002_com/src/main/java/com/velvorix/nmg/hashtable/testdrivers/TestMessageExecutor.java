/*
 * Runs every test case from the factory through the parser and checks the result. The XML and
 * version go to hashify, the returned injector writes its bytes into an in-memory stream, and the
 * test case's own comparer checks those bytes.
 */
package com.velvorix.nmg.hashtable.testdrivers;

import com.google.inject.Inject;
import com.velvorix.nmg.hashtable.IHashStreamInjector;
import com.velvorix.nmg.hashtable.IXmlToHashParser;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class TestMessageExecutor {

	private ITestMessageFactory	testMessageFactory;
	private IXmlToHashParser parser;
	
	@Inject
	public TestMessageExecutor(ITestMessageFactory testMessageFactory,
												IXmlToHashParser parser) {
		this.testMessageFactory = testMessageFactory;
		this.parser = parser;
	}

	public void executeSuiteAgainstParser() throws Exception {
		// get all the test messages
		// parse
		// compare
		
		IHashStreamInjector streamInjector;
		ByteArrayOutputStream outputStream;
		byte[] hashFormat;

		// The first failing case throws out of the loop, so later cases do not run.
		for (ITestMessage testMessage : this.testMessageFactory.getAllTestMessagesForRun()) {
		
			streamInjector = parser.hashify(testMessage.getXmlInputMessage(), testMessage.getVersionNumber());
			outputStream = new ByteArrayOutputStream();
			streamInjector.injectStream(outputStream);
			hashFormat = outputStream.toByteArray();
			testMessage.getHashComparer().assertMessageEqualsCompareMessage(hashFormat);
		}
	}
	
}
