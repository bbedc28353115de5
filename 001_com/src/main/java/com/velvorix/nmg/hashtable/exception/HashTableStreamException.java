/*
 * Checked exception for a failure while writing one field to a stream; both constructors build a
 * message naming the field and its HashDataType, one wrapping a cause and one appending details.
 */
package com.velvorix.nmg.hashtable.exception;

import com.velvorix.nmg.hashtable.IHashDataType;

public class HashTableStreamException extends Exception {

	private static final long serialVersionUID = 666l;

	/**
	 * dataType must be non-null, since its toString goes into the message.
	 */
	public HashTableStreamException(IHashDataType.HashDataType dataType,String fieldName, Throwable t ) {
		super ( "Unable to write to stream due to error processing field ["+fieldName+"] which has the folloowing data type: " +dataType.toString(),t);
	}
	public HashTableStreamException(IHashDataType.HashDataType dataType,String fieldName, String errorMessage ) {
		super ( 
				"Unable to write to stream due to error processing field ["+
				fieldName+"] which has the folloowing data type: "
				+dataType.toString() 
				+"." 
				+"  Details: "
				+errorMessage);
	}
	
}
