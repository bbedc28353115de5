/*
 * Keeps a registry of cache clients, keyed by each client's key, and records the outcome of every
 * refresh. subscribe registers a client and refreshes it once straight away. refreshClients
 * refreshes every entry, and refreshClientByName refreshes one. Each entry wraps its client with
 * the time of the last attempt, a status and the last exception. Refreshes lock the entry, so
 * concurrent refreshes of one client run one after another. showClientList returns copies, so
 * later refreshes do not change a list that has already been handed out.
 */
package com.velvorix.nmg.pani.cache.refresh;

import com.velvorix.nmg.pani.cache.ICacheRefreshClient;
import com.velvorix.nmg.pani.cache.ICacheRefreshService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class CacheRefreshService implements ICacheRefreshService {
	private static Logger log = Logger.getLogger(CacheRefreshService.class);
	
	private static class CacheMember implements ICacheRefreshService.IClientRefreshStatus {
		private ICacheRefreshClient client;
		private Calendar lastRefreshAttempt;
		private ICacheRefreshService.IClientRefreshStatus.RefreshStatus status;
		private Exception lastError;
		
		public CacheMember(ICacheRefreshClient client) {
			this.client = client;
			lastError = null;
			// A new member starts as SUCCESS with no error, so getErrorDetail returns an empty
			// string before the first refresh.
			status = ICacheRefreshService.IClientRefreshStatus.RefreshStatus.SUCCESS;
		}

	    @Override
		public String getKey() {
	    	return client.getKey();
	    }

	    @Override
		public Calendar getLastUpdateAttempt() {
	    	return lastRefreshAttempt;
	    }

	    @Override
		public ICacheRefreshService.IClientRefreshStatus.RefreshStatus getStatus() {
	    	return status;
	    }

	    @Override
		public String getErrorDetail() {
	    	// In the SUCCESS state lastError has been cleared, so the check returns early instead
	    	// of reading it.
	    	if(ICacheRefreshService.IClientRefreshStatus.RefreshStatus.SUCCESS.equals(status)) {
	    		return "";
	    	}
	    	
	    	return lastError.getMessage();
	    }
	    
	    /**
	     * The copy shares the client and the exception object, but gets its own Calendar.
	     */
	    public ICacheRefreshService.IClientRefreshStatus clone() {
	    	CacheMember cm = new CacheMember(client);
	    	cm.lastError = lastError;
	    	cm.lastRefreshAttempt = (Calendar)lastRefreshAttempt.clone();
	    	cm.status = status;
	    	
	    	return cm;
	    }
		
		public synchronized void refreshMemberCache() {
			try {
				log.info("Refreshing cache for " + client.getKey());
				client.refresh();
				lastError = null;
				status = ICacheRefreshService.IClientRefreshStatus.RefreshStatus.SUCCESS;
				log.info("Succesfully refreshed cache for " + client.getKey());
			} catch (Exception ex) {
				lastError = ex;
				status = ICacheRefreshService.IClientRefreshStatus.RefreshStatus.FAIL;
				log.info("Failed on refresh of cache for " + client.getKey());
			}
			
			// The timestamp is set after success or failure alike, so it marks when the attempt
			// finished.
			lastRefreshAttempt = Calendar.getInstance();
		}
	}
	
	/**
	 * The concurrent map lets subscribe and unsubscribe run while other threads iterate over the
	 * values.
	 */
	private Map<String, CacheMember> cacheMembers = new ConcurrentHashMap<String, CacheMember>();
	
	@Override
	public boolean unsubscribe(String clientKey) {
		log.info("Attempting to remove cache refresh client " + clientKey); 
		
		// remove returns null for an unknown key, which becomes the false result.
		CacheMember member = cacheMembers.remove(clientKey);
		if(member == null) {
			log.info("No cache refresh client named " + clientKey + ".  No client removed from service.");
		} else {
			log.info("Cache refresh client named " + clientKey + " removed from control of cache refresh service.");
		}
		
		return member != null;
	}
	
	@Override
	public boolean subscribe(ICacheRefreshClient client) {
		log.info("Attempting to add cache refresh client " + client.getKey()); 
		
		CacheMember cm = new CacheMember(client);
		// A duplicate key leaves the existing entry in place and skips the refresh, yet the method
		// still returns true.
		if(!cacheMembers.containsKey(client.getKey())) {
			cacheMembers.put(client.getKey(), cm);
			log.info("Cache refresh client named " + client.getKey() + " add to control of cache refresh service.");
			
			// The put comes before the first refresh, so the entry is already listed while that
			// refresh runs.
			cm.refreshMemberCache();
		}
		
		return true;
	}
	
	@Override
	public void refreshClients() {
		refreshAll();
	}
	
	/**
	 * This locks the whole service, so two full passes never interleave; a single-name refresh
	 * takes only the member's lock.
	 */
	private synchronized void refreshAll() {
		log.info("Refreshing all cache refresh clients.");
		for(CacheMember member : cacheMembers.values()) {
			member.refreshMemberCache();
		}
		log.info("Completed refreshing all cache refresh clients.");
	}
	
	@Override
	public boolean refreshClientByName(String clientKey) {
		CacheMember rc = cacheMembers.get(clientKey);
		if(rc != null) {
			rc.refreshMemberCache();
		}
		
		return rc != null;
	}
	
	@Override
	public List<ICacheRefreshService.IClientRefreshStatus> showClientList() {
		List<ICacheRefreshService.IClientRefreshStatus> clientList = new ArrayList<ICacheRefreshService.IClientRefreshStatus>();
		for(CacheMember cm : cacheMembers.values()) {
			// Each entry is cloned, so the caller sees values that stay fixed.
			clientList.add(cm.clone());
		}
		
		return clientList;
	}

}
