/*
 * Builds an unannotated map from lowercase element name to the index name formatter for that
 * element's children, for injection as Map<String, IIndexNameFormatter>. Keys match exactly and
 * case-sensitively as ordinary map keys, so a name not among these five has no formatter.
 */
package com.velvorix.nmg.hashtable.ioc.binders;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;
import com.velvorix.nmg.hashtable.mapper.IIndexNameFormatter;
import com.velvorix.nmg.hashtable.mapper.impl.nameformatter.CallToActionChildIndexNameFormatter;
import com.velvorix.nmg.hashtable.mapper.impl.nameformatter.ILAPResponseChildIndexNameFormatter;
import com.velvorix.nmg.hashtable.mapper.impl.nameformatter.ImageChildIndexNameFormatter;
import com.velvorix.nmg.hashtable.mapper.impl.nameformatter.KeywordMatchChildIndexNameFormatter;
import com.velvorix.nmg.hashtable.mapper.impl.nameformatter.StoreFrontChildIndexNameFormatter;

public class IndexNameFormatterModule extends AbstractModule{

	@Override
	public void configure()
	{
		
		MapBinder<String, IIndexNameFormatter> nameFormatterMapBinder =
			    MapBinder.newMapBinder(binder(), String.class, IIndexNameFormatter.class);
		
		// Bindings are unscoped, so each time the map is injected Guice creates new formatter
		// instances.
		nameFormatterMapBinder.addBinding("ilapresponse").to(ILAPResponseChildIndexNameFormatter.class);
		nameFormatterMapBinder.addBinding("image").to(ImageChildIndexNameFormatter.class);
		nameFormatterMapBinder.addBinding("calltoaction").to(CallToActionChildIndexNameFormatter.class);
		nameFormatterMapBinder.addBinding("keywordmatch").to(KeywordMatchChildIndexNameFormatter.class);
		nameFormatterMapBinder.addBinding("storefront").to(StoreFrontChildIndexNameFormatter.class);
		
	}
}
