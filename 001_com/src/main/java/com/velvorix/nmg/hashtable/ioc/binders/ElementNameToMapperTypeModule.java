/*
 * Registers the hard-coded versioned element-name-to-mapper-type table as its interface's
 * implementation, in singleton scope so one injector shares one instance.
 */
package com.velvorix.nmg.hashtable.ioc.binders;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedElementNameToMapperTypeMap;
import com.velvorix.nmg.hashtable.mapper.factory.impl.HardcodedVersionedElementNameToMapperTypeMap;

public class ElementNameToMapperTypeModule extends AbstractModule {

	@Override
	public void configure()
	{
		bind(IVersionedElementNameToMapperTypeMap.class).to(HardcodedVersionedElementNameToMapperTypeMap.class).in(Scopes.SINGLETON);
	}

}
