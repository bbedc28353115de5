package com.nokia.lc.adview.configuration;

import org.apache.commons.configuration.SubnodeConfiguration;
import org.apache.log4j.Logger;

/**
 * Represents the mapping of a log action Sub Type to its corresponding Log.Action API name.
 * 
 */

public class LogActionMapping
{
	
	private static Logger log = Logger.getLogger(LogActionMapping.class);
	
	private String detailName;
	private boolean canBeMapped;
	private String mappedAction;
	
	/**
	 * Constructor.
	 * Reads the detail name, whether a mapping exists, and the mapped value from the node.
	 * @param mappingNode configuration node holding the detail, map and mapvalue attributes.
	 */
	public LogActionMapping(SubnodeConfiguration mappingNode) 
	{
		// getBoolean throws if the map attribute is missing, so every mapping node must set it.
		detailName = mappingNode.getString("[@detail]");
		
		canBeMapped = mappingNode.getBoolean("[@map]");
		
		mappedAction = mappingNode.getString("[@mapvalue]");

		if(log.isDebugEnabled())
		{
			log.debug("Adding in new log action subtype remapping config for detail ="+detailName+", can be mapped = "+canBeMapped+", and the mapped value = " + mappedAction+".");
		}
	} //ctor

	/**
	 * @return the detailName
	 */
	public String detailName()
	{
		return detailName;
	}

	/**
	 * @return whether a mapping exists
	 */
	public boolean canBeMapped()
	{
		return canBeMapped;
	}
	
	/**
	 * @return the mappedAction
	 */
	public String mappedAction()
	{
		return mappedAction;
	}
	
}
