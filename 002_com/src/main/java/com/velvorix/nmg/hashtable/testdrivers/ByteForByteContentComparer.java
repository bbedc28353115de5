/*
 * Compares an actual byte message with an expected one byte by byte through JUnit assertions, and
 * every failure message carries hex dumps of both arrays. The constructor keeps the expected array
 * and the interface method delegates to the static check. Other comparers use the dump helpers for
 * console output.
 */
package com.velvorix.nmg.hashtable.testdrivers;

import org.apache.commons.io.HexDump;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.junit.Assert;

public class ByteForByteContentComparer  implements IHashCompare {

	private byte[] expectedMessage;
	
	public ByteForByteContentComparer(byte[] expectedMessage) {
		this.expectedMessage = expectedMessage;
	}
	
	
	@Override
	public void assertMessageEqualsCompareMessage(byte[] actualMessage) throws AssertionError {
		
		assertBytesAreEqual(expectedMessage, actualMessage);
	}
	
	
	/**
	 * Indexes up to actual.length are compared first and then the lengths, so a longer expected
	 * array fails the length check and a shorter one fails with an index exception.
	 */
	public static void assertBytesAreEqual(byte[] expected, byte[] actual) throws AssertionError {

		// Both dumps are built before any assertion, so every failure message holds the full
		// expected and actual contents, whatever the failing offset.
		StringBuilder sb = new StringBuilder();
		
		sb.append("Expected byte stream:\n");
		sb.append(getByteArrayAsStringFormattedDump(expected));
		sb.append("\nActual byte stream:\n");
		sb.append(getByteArrayAsStringFormattedDump(actual));
		String output = sb.toString();
		
		for (int index=0; index<actual.length; index++) {
			Assert.assertEquals("Content of byte stream is not what was expected in offset[" + Integer.toString(index) + "].\n" + output,
					expected[index],
					actual[index]);
		}
		Assert.assertEquals("Length of byte stream is not what was expected.\n" + output,
				expected.length,
				actual.length);
	}

	
	public static void showByteArrayAsHexDump(byte[] data) {
		System.out.println(getByteArrayAsStringFormattedDump(data));
	}
	
	public static String getByteArrayAsStringFormattedDump(byte[] data) {
		try {
			ByteArrayOutputStream printStream = new ByteArrayOutputStream(); 
			HexDump.dump(data, 0, printStream, 0);
			return printStream.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "[no content]";
		}
	}
}
