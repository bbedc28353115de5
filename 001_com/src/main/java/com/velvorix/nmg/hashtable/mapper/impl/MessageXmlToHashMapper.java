/*
 * Builds a message entry by routing its children. Storefront, image and keyword-match mappers go
 * into three separate lists with running counts, and every other child goes into the nested base's
 * list. When the base asks for the rendered value, each non-empty group is appended after the
 * ordinary children as a count integer followed by the group list. The whole list then becomes one
 * SerializedByteHashDataTypeRenderer under the message's name. Groups always come in the same
 * order: images, then storefronts, then keyword matches.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.velvorix.nmg.hashtable.IHashDataType;
import com.velvorix.nmg.hashtable.IHashStreamInjector;
import com.velvorix.nmg.hashtable.IHashStreamInjectorList;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.impl.HashStreamInjectorList;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.renderers.IntegerHashDataTypeRenderer;
import com.velvorix.nmg.hashtable.renderers.SerializedByteHashDataTypeRenderer;

public class MessageXmlToHashMapper extends NestedXmlToHashTableMapper {
	/**
	 * Each count rises once for each child routed into the matching list, and a zero count decides
	 * that the group is left out entirely.
	 */
	private int storefrontCount = 0;
	private int keywordCount = 0;
	private int imageCount = 0;
	private IHashStreamInjectorList storeFronts = new HashStreamInjectorList();
	private IHashStreamInjectorList images = new HashStreamInjectorList();
	private IHashStreamInjectorList keywordMatches = new HashStreamInjectorList();
	
	public static final String STOREFRONT_COUNT_FIELD = "storefrontcount";
	public static final String IMAGE_COUNT_FIELD = "imagecount";
	public static final String KEYWORD_MATCH_COUNT_FIELD = "keywordmatchcount";

	@Inject
	public MessageXmlToHashMapper(@Assisted IIndexName fieldName, 
			@Assisted IMessageVersions.MessageVersionsType version, 
			@Assisted IXmlToHashMapper parent) {
		super(fieldName, version, XmlToHashMapperType.MAPPED_MESSAGE, parent);
	}

	@Override
	public void add(IHashStreamInjector streamInjector) throws Exception {
		if (streamInjector instanceof StorefrontXmlToHashMapper) {
			this.storefrontCount++;
			this.storeFronts.add(streamInjector, true);
		} else if (streamInjector instanceof ImageXmlToHashMapper) {
			this.imageCount++;
			this.images.add(streamInjector, true);
		} else if (streamInjector instanceof KeywordMatchXmlToHashMapper) {
			this.keywordCount++;
			this.keywordMatches.add(streamInjector, true);
		} else {
			// Leaf values and any other children go to the base list, so they render ahead of
			// every group.
			super.add(streamInjector);
		}
	}

	@Override
	protected IHashDataType createHashDataTypeInstance(String xmlFieldName,
			IHashStreamInjectorList injectors) throws Exception {
		
		// An empty group writes neither its count nor its list. Example: two images and no
		// storefronts or keyword matches add imagecount 2 and the images list, and nothing else.
		if (this.imageCount > 0) {
			IHashStreamInjector countInjector = new IntegerHashDataTypeRenderer(IMAGE_COUNT_FIELD, this.imageCount);
			injectors.add(countInjector);
			injectors.add(this.images, true);
		}
		
		if (this.storefrontCount > 0) {
			IHashStreamInjector countInjector = new IntegerHashDataTypeRenderer(STOREFRONT_COUNT_FIELD, this.storefrontCount);
			injectors.add(countInjector);
			injectors.add(this.storeFronts, true);
		}
		
		if (this.keywordCount > 0) {
			IHashStreamInjector countInjector = new IntegerHashDataTypeRenderer(KEYWORD_MATCH_COUNT_FIELD, this.keywordCount);
			injectors.add(countInjector);
			injectors.add(this.keywordMatches, true);
		}

		// Called by the base only after parsing, so all three counts are final by the time they
		// are written.
		return new SerializedByteHashDataTypeRenderer(xmlFieldName, injectors);
	}
}
