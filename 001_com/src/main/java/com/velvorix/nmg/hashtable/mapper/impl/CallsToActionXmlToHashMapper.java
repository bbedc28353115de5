package com.velvorix.nmg.hashtable.mapper.impl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.velvorix.nmg.hashtable.IHashDataType;
import com.velvorix.nmg.hashtable.IHashStreamInjector;
import com.velvorix.nmg.hashtable.IHashStreamInjectorList;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.IXmlEntryParser;
import com.velvorix.nmg.hashtable.impl.HashStreamInjectorList;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.renderers.HashTableHashDataTypeRenderer;
import com.velvorix.nmg.hashtable.renderers.IntegerHashDataTypeRenderer;

/**
 * Wraps every call to action in one hash table entry that starts with a count field.
 */
public class CallsToActionXmlToHashMapper extends NestedXmlToHashTableMapper {
	public static final String ACTION_COUNT_FIELD = "actioncount";
	
	@Inject
	public CallsToActionXmlToHashMapper(@Assisted IIndexName fieldName, 
		                                @Assisted IMessageVersions.MessageVersionsType version, 
		                                @Assisted IXmlToHashMapper parent) {
		super(fieldName, version, XmlToHashMapperType.MAPPED_CALLS_TO_ACTION, parent);
	}

	@Override
	protected IHashDataType createHashDataTypeInstance(String indexedFieldName,
													   IHashStreamInjectorList injectorList) throws Exception {
		return new HashTableHashDataTypeRenderer(indexedFieldName, injectorList);
	}
	
	@Override
	public void mapFromXmlToHash(IXmlEntryParser parser, String enclosedDoc) throws Exception {
		parser.parseEntry(this);
		
		/*
		 * Calls to action are a nested object list, which require slightly different processing.  
		 * When the <callstoaction> XML tag is processed, it is expected that the immediate children
		 * will be <calltoaction> XML tags.  At this point in processing we are provided a list
		 * of hash stream injectors. Each injector is a container with all of the data for a 
		 * single calltoaction.  The processing that must be done is to use these produce a new 
		 * list of injectors that will be used for the final product.  
		 * This new list will include:
		 * 1. An integer rendered hash injector, containing the number of calltoaction tags for this message.  The field name should be actioncount
		 * 2. The injectors of all of the calltoactions, flattened out of their injector lists.
		 */
		IHashStreamInjectorList tempList = new HashStreamInjectorList();
		IHashStreamInjectorList actionList = new HashStreamInjectorList();
		// The count is the number of top-level entries before flattening, so one list per
		// calltoaction gives one count per action, not one per field. For example, three actions
		// with four fields each give an actioncount of 3 and 12 flattened entries.
		IHashStreamInjector countInjector = new IntegerHashDataTypeRenderer(ACTION_COUNT_FIELD, getInjectorList().getElementCount());
		
		// The count goes in first, so it comes before all action fields in the rendered table.
		actionList.add(countInjector);
		
		for(IHashStreamInjector injector : getInjectorList()) {
			// Only list injectors are flattened, one level deep; any other injector is copied
			// across unchanged, in its original order.
			if(injector instanceof HashStreamInjectorList) {
				IHashStreamInjectorList list = (IHashStreamInjectorList) injector;
				for(IHashStreamInjector childInjector : list) {
					tempList.add(childInjector);
				}
			} else {
				tempList.add(injector);
			}
		}
		
		for(IHashStreamInjector injector : tempList) {
			actionList.add(injector);
		}
		
		setHashDataType(createHashDataTypeInstance(getFieldName().getIndexedName(), actionList));

		if(hasParent()) {
			this.getParent().add(this.getHashDataType());
		}
	}
}
