package com.nokia.lc.adview.configuration;

/**
 * Provides access to a defined property remapper
 *
 */
public interface IPropertyRemapperProvider
{
	
	/**
	 * Retrieve a defined remapper by name.
	 * 
	 * @param remapperName name of remapper to retrieve.
	 * @return a property remapper with the specified name.
	 */
	public IPropertyRemapper getPropertyRemapper(String remapperName);

}
