/*
 * Stand-in for the maker's configuration library (not available): a source of named settings.
 */
package com.nokia.lc.infrastructure.config;

public interface ConfigResource
{
    String getConfig(String key);

    void loadConfig(String configName);
}
