package com.velvorix.nmg.mule.transformer;

import org.apache.log4j.Logger;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractTransformer;
import org.mule.transformer.types.DataTypeFactory;

/**
 * A transformer that does nothing.  Can be used in endpoints if transformation is not needed and to avoid unnecessary
 * error messages.
 */
public final class PassThroughTransformer extends AbstractTransformer
{
	private static final Logger logger = Logger.getLogger(PassThroughTransformer.class);

	public PassThroughTransformer()
	{
		super();
		// Registering OBJECT as the source type lets any payload reach this transformer, and the
		// payload is returned unchanged.
		registerSourceType(DataTypeFactory.OBJECT);
		setReturnDataType(DataTypeFactory.OBJECT);
	}

	public Object doTransform(Object src, String encoding) throws TransformerException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Pass through transformer invoked.  No action will be taken.");
		}
		return src;
	}

	/**
	 * Returning true lets null payloads through instead of having them rejected before
	 * doTransform.
	 */
	public boolean isAcceptNull()
	{
		return true;
	}
}
