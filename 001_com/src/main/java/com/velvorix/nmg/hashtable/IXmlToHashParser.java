package com.velvorix.nmg.hashtable;

import java.io.InputStream;

/**
 * Turns XML into hash data tables that can be written to a stream.
 */
public interface IXmlToHashParser extends IXmlEntryParser {

	/**
	 * Convert an xml structure into a set of data tables.  This method
	 * will locate the element name specified from within the message and inject
	 * the data tables into the returned set.
	 * @param xmlContent
	 * @param wrapperTag
	 */
	public IHashStreamInjector hashify (String xmlContent, String wrapperTag) throws Exception;
	
	/**
	 * Convert an xml structure into a set of data tables.  This method
	 * will locate the element name specified from within the message and inject
	 * the data tables into the returned set.
	 * @param xmlContent
	 * @param wrapperTag
	 */
	public IHashStreamInjector hashify (InputStream xmlContent, String wrapperTag) throws Exception;

	
}
