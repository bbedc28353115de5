package com.nokia.lc.adview.configuration;

/**
 * Provides the functionality to retrieve logaction mapping information (log.action api keys).
 *
 */
public interface ILogActionInfoRemapper
{

    /**
     * Get the associated log mapping for the detail name specified.
     * 
     * @param detailPropertyName the log.action api REQUEST_PARAMETER_detail key.
     * @return the log action mapping.
     */
    LogActionMapping getLogActionMapping(String detailPropertyName);

}
