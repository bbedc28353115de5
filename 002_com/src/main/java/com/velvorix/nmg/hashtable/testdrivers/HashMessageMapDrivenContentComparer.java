/*
 * Compares messages by structure instead of raw bytes. Each message loses its first 8 bytes, and
 * the rest is parsed into a tree of typed, keyed nodes under a table named "ilapresponse". The
 * expected tree is built once in the constructor, and each actual message is parsed the same way
 * and compared with HashTable.assertContentsAreTheSame, so parameter order does not matter.
 * Parsing prints offsets and decoded values to standard output.
 */
package com.velvorix.nmg.hashtable.testdrivers;

import com.velvorix.nmg.hashtable.IHashDataType.HashDataType;

import java.io.UnsupportedEncodingException;

import org.apache.commons.io.EndianUtils;

public class HashMessageMapDrivenContentComparer implements IHashCompare {

	private HashTable messageDetail;
	private byte[] header;

	public HashMessageMapDrivenContentComparer(byte[] hashMessage) throws UnsupportedEncodingException {
		System.out.println("Expected:");
		ByteForByteContentComparer.showByteArrayAsHexDump(hashMessage);
		// The first 8 bytes are set aside and take no part in the comparison. A message shorter
		// than 8 bytes makes the copy throw.
		this.header = new byte[8];
		System.arraycopy(hashMessage, 0, this.header, 0, this.header.length);
		byte[] remainder = new byte[hashMessage.length - this.header.length];
		System.arraycopy(hashMessage, this.header.length, remainder, 0, remainder.length);
		this.messageDetail = new HashTable(new String("ilapresponse"));
		parse(this.messageDetail, remainder);
	}

	/**
	 * Reads a little-endian 4-byte parameter count and then, for each parameter, a signed 1-byte
	 * name length, the name bytes, a 1-byte type code and a value laid out by type. Input shorter
	 * than 4 bytes leaves the table empty.
	 */
	private void parse(HashTable hashtable, byte[] hashMessage) {
		if ((hashMessage == null) || (hashMessage.length < 4))
			return;

		int nameLength = 0;
		String paramName = null;
		int len = 0;
		int index = 0;
		// EndianUtils reads the little-endian form, so bytes 02 00 00 00 give a count of 2.
		int paramCount = EndianUtils.readSwappedInteger(hashMessage, index);

		ByteForByteContentComparer.showByteArrayAsHexDump(hashMessage);
		System.out.println("Byte array size = " + hashMessage.length);
		System.out.println("Param count = " + paramCount);

		index += 4;

		while (paramCount-- > 0) {
			System.out.println("Offset in byte array for param name length field = " + index);
			// Length of param name (1 signed byte)
			nameLength = hashMessage[index++];
			System.out.println("Name length = " + nameLength);

			System.out.println("Offset in byte array for param name = " + index);
			// Param name (not null terminated)
			paramName = new String(hashMessage, index, nameLength);
			System.out.println("Param name = " + paramName);
			index += nameLength;

			System.out.println("Offset in byte array for data type field = " + index);
			// Param type (1 signed byte)
			HashDataType hdt = HashDataType.decode(hashMessage[index++]);
			System.out.println("Param data type = " + hdt.toString());

			System.out.println("Offset in byte array for param data = " + index);
			IHashContainer container;

			switch (hdt) {
				case HASH_BOOLEAN:
					// Param value (1 signed byte)
					container = new HashBoolean(paramName, (hashMessage[index++] != 0));
					System.out.println(container.displayContents());
					hashtable.add(container);
					break;

				case HASH_INTEGER:
					container = new HashInteger(paramName, EndianUtils.readSwappedInteger(hashMessage, index));
					System.out.println(container.displayContents());
					index += 4;
					hashtable.add(container);
					break;

				case HASH_LONG:
					container = new HashLong(paramName, EndianUtils.readSwappedLong(hashMessage, index));
					System.out.println(container.displayContents());
					index += 8;
					hashtable.add(container);
					break;

				case HASH_STRING:
					// Length of param value (4 bytes)
					len = EndianUtils.readSwappedInteger(hashMessage, index);
					index += 4;

					// Param value (not null terminated)
					container = new HashString(paramName, new String(hashMessage, index, len));
					System.out.println(container.displayContents());
					index += len;
					hashtable.add(container);
					
					/**
					 * A "placeID" value is followed by an extra 4-byte int, which is skipped here.
					 */
					if ( paramName.contains("placeID") )  {
						// Skipping these bytes keeps the index on the next parameter's name-length
						// byte.
						index += 4;
					}
					break;

				case HASH_BYTEARRAY:
					// Length of param value (4 bytes)
					len = EndianUtils.readSwappedInteger(hashMessage, index);
					index += 4;

					byte[] byteArray = new byte[len];

					// Param value (not null terminated)
					System.arraycopy(hashMessage, index, byteArray, 0, len);
					index += len;

					// Byte arrays named "message" hold a nested hash table and are parsed recursively
					if (paramName.contains("message")) {
						HashTable hashContainer = new HashTable(paramName);
						// The nested table is printed before it is parsed, so its console line
						// shows empty braces.
						System.out.println(hashContainer.displayContents());
						parse(hashContainer, byteArray);
						hashtable.add(hashContainer);
					} else {
						// All other byte arrays are kept as plain byte arrays
						container = new HashByteArray(paramName, byteArray);
						System.out.println(container.displayContents());
						hashtable.add(container);
					}
					break;

				case HASH_DOUBLE:
					// Length of param value (4 bytes)
					len = EndianUtils.readSwappedInteger(hashMessage, index);
					index += 4;

					// Param value (not null terminated)
					container = new HashDouble(paramName, new String(hashMessage, index, len));
					System.out.println(container.displayContents());
					index += len;
					hashtable.add(container);
					break;

				case HASH_TABLE:
					// Length of param value (4 bytes)
					len = EndianUtils.readSwappedInteger(hashMessage, index);
					index += 4;

					byte[] hashArray = new byte[len];

					// Param value (not null terminated)
					System.arraycopy(hashMessage, index, hashArray, 0, len);
					index += len;
					
					HashTable hashContainer = new HashTable(paramName);
					System.out.println(hashContainer.displayContents());
					// The nested table is parsed from its own copied slice, so its count applies
					// only inside that slice and the outer index resumes right after it.
					parse(hashContainer, hashArray);
					hashtable.add(hashContainer);
					break;

				default:
					// An unknown type consumes no value bytes, so the next parameter is read from
					// the byte right after the type code.
					break;
			}
		}
	}

	@Override
	public void assertMessageEqualsCompareMessage(byte[] actualMessage) throws AssertionError {
		System.out.println("Actual:");
		ByteForByteContentComparer.showByteArrayAsHexDump(actualMessage);
		byte[] hdr = new byte[8];
		System.arraycopy(actualMessage, 0, hdr, 0, hdr.length);
		byte[] remainder = new byte[actualMessage.length - hdr.length];
		System.arraycopy(actualMessage, hdr.length, remainder, 0, remainder.length);
		HashTable ht = new HashTable(new String("ilapresponse"));
		parse(ht, remainder);
		// The expected tree is the receiver, so an extra actual child fails as not found and a
		// missing one fails the child-count check.
		this.messageDetail.assertContentsAreTheSame(ht);
	}
}
