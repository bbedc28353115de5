package com.velvorix.nmg.pani.transport;

/**
 * 
 * A general transport exception returned by the transport class.
 */
public class HttpTransportException extends Exception {

	private static final long serialVersionUID = 1L;
	/*
	 * Constructors
	 */

	public HttpTransportException(Throwable t) {
		// Wraps the underlying cause so callers can inspect it through getCause().
		super(t);
	}

	public HttpTransportException(String string) {
		super(string);
	}
}
