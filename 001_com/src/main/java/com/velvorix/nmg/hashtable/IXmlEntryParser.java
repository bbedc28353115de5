/*
 * Declares one operation that parses an entry through a supplied IXmlToHashMapper.
 */
package com.velvorix.nmg.hashtable;

import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;

public interface IXmlEntryParser {
	
	public void parseEntry (IXmlToHashMapper mapper) throws Exception;
	
	
}
