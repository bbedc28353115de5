/*
 * Lazily creates one shared HttpClient backed by a pooled, thread-safe connection manager, so
 * concurrent callers reuse connections; callers get it through getInstance and then getHttpClient.
 */
package com.velvorix.nmg.pani.management;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * Holds a single HttpClient backed by a thread safe connection manager.
 */
public class HttpClientSingleton 
{
	private static HttpClientSingleton instance = null;
	private ThreadSafeClientConnManager cm = null;
	private HttpClient httpClient = null;
	
	private HttpClientSingleton()
	{
		cm = new ThreadSafeClientConnManager();
		this.httpClient = new DefaultHttpClient(cm);
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot each build a separate client and
	 * connection pool.
	 */
	public static synchronized HttpClientSingleton getInstance() 
	{
		if (null == instance)
		{
			instance = new HttpClientSingleton();
		}
		return instance;
	}
	
	public HttpClient getHttpClient()
	{
		return httpClient;
	}
}
