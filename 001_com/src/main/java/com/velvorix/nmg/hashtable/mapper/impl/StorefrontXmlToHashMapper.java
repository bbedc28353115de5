/*
 * Headerless nested mapper tagged MAPPED_STOREFRONT. MessageXmlToHashMapper.add checks for this
 * class to count the element into its storefront group and the storefrontcount field.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;

public class StorefrontXmlToHashMapper extends HeaderlessNestedXmlToHashMapper {
	@Inject
	public StorefrontXmlToHashMapper(@Assisted IIndexName fieldName, 
			@Assisted IMessageVersions.MessageVersionsType version, 
			@Assisted IXmlToHashMapper parent) {
		super(fieldName, version, XmlToHashMapperType.MAPPED_STOREFRONT, parent);
	}
}
