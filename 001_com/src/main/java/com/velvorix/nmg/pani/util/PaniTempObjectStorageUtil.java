package com.velvorix.nmg.pani.util;

import com.velvorix.nmg.pani.image.cache.IObjectStorage;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Each thread gets its own key/value map, created lazily on the first store(). Callers own the
 * cleanup and should call remove() when a thread is done, because the map otherwise stays attached
 * to that thread.
 */
public final class PaniTempObjectStorageUtil implements IObjectStorage{

	private Logger logger=null;
	private ThreadLocal<Map<KEYS, Object>> myLocalStorage = new ThreadLocal<Map<KEYS, Object>>();
	
	//constructor
	public PaniTempObjectStorageUtil(){
		logger = Logger.getLogger(PaniTempObjectStorageUtil.class);
		logger.debug("PaniTempObjectStorageUtil initialized");
	}
	
	/* We follow the get and Set Pattern
	 * When object.get() throws an NullPointerException when the map at the current thread is 
	 * not initialized,but returns null when the key does not exist in the given map.
	 * */
	
	@Override
	public Object retrieve(KEYS storageKey){
		
		
		if (storageKey == null){
			
			return null;//we intentionally return null
			
		}
		
		Object rValue = null;
		
		try{
			
			// get() returns null when this thread has never stored anything. The resulting
			// NullPointerException is swallowed, so a missing map and a missing key both read as
			// null.
			rValue = this.myLocalStorage.get().get(storageKey);
			
		}catch(Exception ex){
			
			rValue = null;//we intentionally dont throw the exception
			
		}
		
		return rValue;
	}//retrieve
	
	@Override
	public void store(KEYS storageKey, Object value){

		// Null values are never stored, so a null from retrieve() always means the entry is
		// absent.
		if (storageKey == null || value == null){
			
			return;//we intentionally do not set the value or throw exception
			
		}
		//Check if localstorage has been initialized here
		if(this.myLocalStorage.get() == null){
			this.myLocalStorage.set(new HashMap<KEYS, Object>());
		}
		this.myLocalStorage.get().put(storageKey, value);
		
	}//store
	
	@Override
	public void remove(KEYS storageKey){
		
		if (storageKey == null){
			
			return;//we intentionally do not throw an exception
			
		}
		
		//we need to make sure that we are not doing :
		/*
		 * myLocalStorage.remove(storageKey)//without doing a get()/initialization
		 * 
		 * */
		try{
			
			// Removing a key before anything has been stored hits a null map. That is absorbed
			// silently, the same way retrieve() handles it.
			this.myLocalStorage.get().remove(storageKey);
			
		}catch(Exception ex){
			
			///intentional
			
		}
		
	}//remove
	
	@Override
	public void remove(){
		
		/*
		 * Clears the whole storage map of the current thread
		 * */
		
		this.myLocalStorage.remove();
		
	}//remove()
	
}
