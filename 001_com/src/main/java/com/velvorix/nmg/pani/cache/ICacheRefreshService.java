package com.velvorix.nmg.pani.cache;

import java.util.Calendar;
import java.util.List;

/**
 * Instances of this interface provide a way to refresh various cache implementations.  Instead of allowing each cache implementation to 
 * invent it's own refresh mechanism, all cache implementations must subscribe to an {@link ICacheRefreshService} implementation.  This 
 * service instance may be responsible for refreshing the clients in any number of ways.
 */
public interface ICacheRefreshService
{
	/**
	 * Refresh all the clients that have subscribed to this service.  This is used to refresh the client caches.
	 */	
	public void refreshClients();
	
	/**
	 * Refresh the client with the supplied name.
	 * 
	 * @param clientName Name of the client to refresh.
	 * @return true if the client was found, false if it was not.
	 * 
	 */
	public boolean refreshClientByName(String clientName);
	
	/**
	 * Subscribe the supplied refresh client to the service.
	 * 
	 * @param client Client to subscribe.
	 * @return true if the client was subscribed.  False if it was not.  Definitions for success and failure are implementation specific.
	 */
	public boolean subscribe(ICacheRefreshClient client);
	
	/**
	 * Unsubscribe the given client by name from the service.
	 * 
	 * @param clientName Name of the client to pull.
	 * @return True if the client was found and unsubscribed.  False if it was not.
	 */
	public boolean unsubscribe(String clientName);
	
	/**
	 * Shows a list of registered clients identified by their key.
	 * 
	 * @return A list of the clients' status objects.
	 */
	public List<IClientRefreshStatus> showClientList();
	
	/**
	 * Status of the the given client.
	 */
	public interface IClientRefreshStatus
	{
		/**
		 * Get the key for the client (i.e. client name).
		 * 
		 * @return Key for client name association.
		 */
		public abstract String getKey();
		
		/**
		 * Get the last date/time the cache refresh was attempted. 
		 * 
		 * @return Get the last date/time refresh was attempted.
		 */
		public abstract Calendar getLastUpdateAttempt();
		
		/**
		 * Get the current status of the last refresh attempt.
		 * 
		 * @return The status of the last refresh attempt.  Null if no appempt has been made.
		 */
		public abstract RefreshStatus getStatus();
		
		/**
		 * Free-text detail for the last refresh attempt; its content and whether it is set on
		 * success are left to the implementation.
		 */
		public abstract String getErrorDetail();
		
		/**
		 * Outcome of a refresh attempt, each value paired with a fixed display string.
		 */
		public enum RefreshStatus
		{
			SUCCESS("Cache Refresh Successful"), 
			FAIL("Cache Refresh Failed");
			
			private String happyName;
			
			private RefreshStatus(String happyName)
			{
				this.happyName = happyName;
			}
			
			/**
			 * Returns the human-readable text given at construction, e.g. FAIL gives "Cache
			 * Refresh Failed".
			 */
			public String getDisplayStatus()
			{
				return happyName;
			}
		}
	}
}
