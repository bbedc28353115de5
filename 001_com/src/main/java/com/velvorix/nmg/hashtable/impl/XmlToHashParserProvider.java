/*
 * Guice provider that builds a new AdServerResponseXmlReader on every get call. Each reader shares
 * the one XMLInputFactory created with this provider, plus the injected registry factory and index
 * name formatter map.
 */
package com.velvorix.nmg.hashtable.impl;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.velvorix.nmg.hashtable.IXmlToHashParser;
import com.velvorix.nmg.hashtable.mapper.IIndexNameFormatter;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedXmlToHashMapperRegistryFactory;

import java.util.Map;

import javax.xml.stream.XMLInputFactory;

public class XmlToHashParserProvider implements Provider<IXmlToHashParser> {

	private XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
	private IVersionedXmlToHashMapperRegistryFactory registryFactory;
	private Map<String, IIndexNameFormatter> indexNameFormatterMap;
	
	@Inject
	public XmlToHashParserProvider(IVersionedXmlToHashMapperRegistryFactory registryFactory,
			Map<String, IIndexNameFormatter> indexNameFormatterMap) {
		this.registryFactory = registryFactory;
		this.indexNameFormatterMap = indexNameFormatterMap;
	}

	@Override
	public IXmlToHashParser get() {
		return new AdServerResponseXmlReader(this.xmlInputFactory,
				this.registryFactory, this.indexNameFormatterMap);
	}

}
