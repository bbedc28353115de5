/*
 * Maps a campaign identifier to a long hash entry when its text parses as a number, and otherwise
 * to a string entry, so non-numeric identifiers are still kept.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.velvorix.nmg.hashtable.IHashDataType;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.renderers.LongHashDataTypeRenderer;
import com.velvorix.nmg.hashtable.renderers.StringHashDataTypeRenderer;

public class CampaignIdXmlToHashMapper extends NonNestedXmlToHashTableMapper {

	@Inject
	public CampaignIdXmlToHashMapper(@Assisted IIndexName fieldName, 
			                         @Assisted IMessageVersions.MessageVersionsType version,
			                         @Assisted IXmlToHashMapper parent) {
		super(fieldName, version, XmlToHashMapperType.MAPPED_CAMPAIGN_ID, parent);
	}

	@Override
	protected IHashDataType createHashDataTypeInstance(String indexedFieldName, String xmlValue) throws Exception {
		IHashDataType hdt;
		try {
			// If the long renderer's constructor throws NumberFormatException, the string renderer
			// is used instead. For example, "12345" gives a long entry, while "ABC-7" falls
			// through to a string entry. Any other exception from the constructor is not caught
			// and reaches the caller.
			hdt = new LongHashDataTypeRenderer(indexedFieldName, xmlValue);
		} catch(NumberFormatException nfe) {
			hdt = new StringHashDataTypeRenderer(indexedFieldName, xmlValue);
		}
		
		return hdt;
	}
}
