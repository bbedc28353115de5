/*
 * Builds a test case from two files: the XML file is opened as a stream during construction and
 * the expected-bytes file is read whole into memory, so a missing file makes the constructor
 * throw.
 */
package com.velvorix.nmg.hashtable.testdrivers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

public abstract class FileDrivenTestMessage extends BaseTestMessage {

	public FileDrivenTestMessage(String testMessageId,
									String version,
									File xmlfileHandle,
									File byteArrayFileHandle) throws Exception {

		super(testMessageId,
				version,
				new FileInputStream(xmlfileHandle),
				Files.readAllBytes(byteArrayFileHandle.toPath()));
	}
}
