/*
 * Binds the XML-to-hash parser interface to a provider class, unscoped, so each injection asks the
 * provider again.
 */
package com.velvorix.nmg.hashtable.ioc.binders;

import com.google.inject.AbstractModule;
import com.velvorix.nmg.hashtable.IXmlToHashParser;
import com.velvorix.nmg.hashtable.impl.XmlToHashParserProvider;

public class AdServerResponseXmlModule extends AbstractModule{

	@Override
	public void configure()
	{
		bind(IXmlToHashParser.class).toProvider(XmlToHashParserProvider.class);
	}
}
