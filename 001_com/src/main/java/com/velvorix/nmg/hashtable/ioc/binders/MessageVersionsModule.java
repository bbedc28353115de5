/*
 * Binds the message-versions interface to MessageVersions as a singleton, so each injector shares
 * one instance.
 */
package com.velvorix.nmg.hashtable.ioc.binders;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.impl.MessageVersions;

public class MessageVersionsModule extends AbstractModule {

	@Override
	protected void configure()
	{
		bind(IMessageVersions.class).to(MessageVersions.class).in(Scopes.SINGLETON);
	}

}
