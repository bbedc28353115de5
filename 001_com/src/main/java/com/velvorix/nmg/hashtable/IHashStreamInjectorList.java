package com.velvorix.nmg.hashtable;

import java.util.Iterator;

/**
 * An IHashStreamInjector that holds a list of injectors
 * and supports adding to it.
 *
 */
public interface IHashStreamInjectorList extends IHashStreamInjector, Iterable<IHashStreamInjector> {

	/**
	 * Inject a stream write method into this list
	 * @param action
	 */
	public void add (IHashStreamInjector action )  throws Exception;
	
	/**
	 * Inject a stream write method into this list
	 * @param action
	 * @param prepend 
	 */
	public void add (IHashStreamInjector action,boolean prepend) throws Exception;
	
	
	/**
	 * Get an iterator over the contained injectors.
	 */
	public Iterator<IHashStreamInjector> iterator();
}
