/*
 * Exposes the cache refresh service over JMX. One read-only attribute lists every registered
 * client, showing its key, display status and last refresh attempt time. Two operations start a
 * refresh, either of all clients or of one client named by its key. Every call is passed straight
 * to the service given to the constructor.
 */
package com.velvorix.nmg.pani.cache.refresh;

import com.velvorix.nmg.pani.cache.ICacheRefreshService;

import java.text.SimpleDateFormat;
import java.util.List;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "nmg:bean=cacheRefreshJMXBean")
public class CacheRefreshJmxBean {
	/**
	 * The quoted '+' and '.' are literal characters, so the seconds appear after a plus sign that
	 * follows the minutes.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'+'ss'.'SSS");
	private ICacheRefreshService cacheRefreshService;
	
	public CacheRefreshJmxBean(ICacheRefreshService cacheRefreshService) {
		this.cacheRefreshService = cacheRefreshService;
	}
	
	@ManagedAttribute(description = "Cache refresh registrant statistics")
	public String[] getRegistrantDetails() {
		List<ICacheRefreshService.IClientRefreshStatus> clientList = cacheRefreshService.showClientList();
		// The array has one slot per client, filled in the order the service's list returns them.
		String[] returnVal = new String[clientList.size()];
		int index = 0;
		for(ICacheRefreshService.IClientRefreshStatus status : clientList) {
			StringBuilder sb = new StringBuilder();
			sb.append("Client: ");
			sb.append(status.getKey());
			sb.append(" - status: ");
			sb.append(status.getStatus().getDisplayStatus());
			sb.append(" last refresh attempt at ");
			// getTime turns the Calendar into a Date, because SimpleDateFormat formats Dates.
			sb.append(SDF.format(status.getLastUpdateAttempt().getTime()));
			returnVal[index] = sb.toString();
			
			index++;
		}
		
		return returnVal;
	}
	
	@ManagedOperation(description = "Refresh all caches")
	public boolean refreshCache() {
		cacheRefreshService.refreshClients();
		// The service method returns nothing, so this always reports true; a client that fails to
		// refresh is not reflected in the result.
		return true;
	}
	
	@ManagedOperation(description = "Refresh cache by name")
	public boolean refreshCacheByName(String cacheName) {
		// This returns false when no client is registered under that key.
		return cacheRefreshService.refreshClientByName(cacheName);
	}
}
