package com.nokia.lc.adview.transformers;

import com.nokia.lc.adview.configuration.IPropertyRemapper;
import com.nokia.lc.adview.configuration.IPropertyRemapperProvider;

import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageTransformer;

/**
 * This transformer is responsible for remapping properties according to the information found in the
 * property mapping xml file.  This transformer takes a name parameter that corresponds to the name of the mapping
 * node in the property mapping xml file.  The mapping node is all the rules required to remap properties for the 
 * flow that is refering to it.
 */
public class PropertyRemapTransformer extends AbstractMessageTransformer {
	private static final Logger logger = Logger.getLogger( PropertyRemapTransformer.class );

	private IPropertyRemapperProvider remapProvider;
	
	private String configMappingName;
	
	public void setRemapConfig(final IPropertyRemapperProvider remapProvider) {
		this.remapProvider = remapProvider;
	}
	
	public void setConfigMappingName( final String configMappingName ) {
		this.configMappingName = configMappingName;
	}
	
	public Object transformMessage(MuleMessage muleMessage, String encoding)
			throws TransformerException {		
        final Object src = muleMessage.getPayload();

		
		try {			
			// if no remapper is configured, log an error and
			// leave the message untouched
			final IPropertyRemapper remapper = remapProvider.getPropertyRemapper( configMappingName );
			if ( remapper == null ) {
				throw new Exception( "Cannot map properties." );
			}
			// Remapping changes the message in place; the payload returned is the one read before
			// the remap.
			remapper.remap(muleMessage);
		} catch (Exception ex) {
			// Errors are swallowed, so a missing or failing mapping never stops the flow.
			logger.error(ex);
		}

		return src;
	}
}
