package com.velvorix.nmg.hashtable;

import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Something that can write itself to a byte stream and report its size and entry count.
 */
public interface IHashStreamInjector {
	/**
	 * Encode this object into the output stream
	 */
	public void injectStream(ByteArrayOutputStream os) throws Exception;
	/**
	 * Report how big the object will be when it is encoded
	 * into the stream
	 */
	public int getRenderedByteSize() throws Exception;
	/**
	 * Report the number of data entries within this HashDataTable and all 
	 * children contained therein 
	 */
	public int getElementCount() throws Exception;
	
}
