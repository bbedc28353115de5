/*
 * Collects hash stream injectors in insertion order and writes them one after another into one
 * shared byte stream, keeping running totals of rendered bytes and elements. The totals change
 * only inside add, so they hold each injector's sizes as read at the time it was added.
 */
package com.velvorix.nmg.hashtable.impl;

import com.velvorix.nmg.hashtable.IHashStreamInjector;
import com.velvorix.nmg.hashtable.IHashStreamInjectorList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class HashStreamInjectorList implements IHashStreamInjectorList {

	private List<IHashStreamInjector> injectorList = new ArrayList<IHashStreamInjector>();
	private int renderedByteSize = 0;
	private int elementCount = 0;
	
	@Override
	public void injectStream(ByteArrayOutputStream stream) throws Exception {
		for (IHashStreamInjector injector : this.injectorList) {
			injector.injectStream(stream);
		}
	} 
	
	@Override
	public int getRenderedByteSize() {
		return renderedByteSize;
	}
	
	@Override
	public int getElementCount() {
		return elementCount;
	}
	
	@Override
	public void add(IHashStreamInjector injector, boolean useInjectorsCounts) throws Exception {
		this.injectorList.add(injector);
		this.renderedByteSize+= injector.getRenderedByteSize();
		if( useInjectorsCounts ) {
			this.elementCount += injector.getElementCount();
		} else {
			this.elementCount++;
		}
	}

	@Override
	public void add(IHashStreamInjector injector) throws Exception {
		this.add(injector, false);
	}

	@Override
	public Iterator<IHashStreamInjector> iterator() {
		return this.injectorList.iterator();
	}
	
}
