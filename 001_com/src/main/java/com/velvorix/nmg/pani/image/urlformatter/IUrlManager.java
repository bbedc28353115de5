/*
 * Declares five no-argument getters, each returning a java.net.URL, and declares no checked
 * exceptions.
 */
package com.velvorix.nmg.pani.image.urlformatter;

import java.net.URL;

public interface IUrlManager {
	
	public URL getInternalProximityBannerUrl();
	
	public URL getExternalProximityBannerUrl();
	
	public URL getServerContextUrl();
	
	public URL getContextDirectoryUrl();
	
	public URL getImageDirectoryUrl();
	
}
