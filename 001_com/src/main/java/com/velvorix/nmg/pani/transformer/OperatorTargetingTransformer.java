/*
 * Fills in the SIM MCC and MNC request parameters from an operator name and country code when the
 * request lacks them, using a lookup cache, then drops the name and code from the outgoing map.
 * transformMessage works on a copy of the inbound map, and this code never modifies the payload
 * map itself. The cache must be set through setCache before any lookup runs. A cache miss is
 * logged, and the request continues without SIM values.
 */
package com.velvorix.nmg.pani.transformer;

import com.velvorix.nmg.pani.cache.IMccMncLookupCache;
import com.velvorix.nmg.pani.cache.MccMncCacheMissException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractMessageTransformer;
import org.mule.transformer.types.SimpleDataType;

public class OperatorTargetingTransformer extends AbstractMessageTransformer {
	private static final Logger logger = Logger.getLogger(OperatorTargetingTransformer.class);

	public static final String SIM_MCC_PARAM = "smcc";
	public static final String SIM_MNC_PARAM = "smnc";
	public static final String OPERATOR_NAME_PARAM = "operatorDisplayName";
	public static final String COUNTRY_CODE_PARAM = "countryCode";

	/**
	 * Source of MCC/MNC pairs; it stays null until setCache is called.
	 */
	private IMccMncLookupCache cache;

	public OperatorTargetingTransformer() {
		this.setReturnDataType(new SimpleDataType<Map<String, Object>>(Map.class));
		this.registerSourceType(new SimpleDataType<Map<String, Object>>(Map.class));
	}

	public Object transformMessage(MuleMessage muleMessage, String encoding)
			throws TransformerException {

		Map<String, Object> paramMap = new HashMap<String, Object>();

		Map<String, Object> inboundMap = (Map<String, Object>)muleMessage.getPayload(Map.class);
		paramMap.putAll(inboundMap);

		Object simMcc = paramMap.get(SIM_MCC_PARAM);
		Object simMnc = paramMap.get(SIM_MNC_PARAM);

		Object operatorDisplayName = paramMap.get(OPERATOR_NAME_PARAM);
		Object countryCode = paramMap.get(COUNTRY_CODE_PARAM);

		// log every inbound parameter at debug level
		if(logger.isDebugEnabled())
		{
			for (Map.Entry<String, Object> entry : paramMap.entrySet())
			{
				// Null and empty-string values are printed as NULL.
				logger.debug("Param Map value: " + entry.getKey() + " - " + 
						(entry.getValue() == null || "".equals(entry.getValue()) ? "NULL" : entry.getValue()));
			}
		}

		// operator targeting exists if both operator name and country code exist
		if(operatorDisplayName != null && countryCode != null)
		{
			// use SIM parameters over operator name
			if(simMcc != null && simMnc != null)
			{
				if(logger.isDebugEnabled())
				{
					logger.debug("SIM MCC [" + simMcc + "] and SIM MNC [" + simMnc + "] already exist in the inbound parameters list.  Will NOT map operator name and country code since these params already exist and are probably more accurate.");
				}
			}
			else
			{
				try
				{
					// The lookup runs only when both the name and the country code are present and
					// at least one of smcc or smnc is missing; if only one SIM value was supplied,
					// both are overwritten from the cache.
					IMccMncLookupCache.IMccMnc mccMnc = cache.getMccMncByOperatorNameAnd3DigitCountryCode(operatorDisplayName.toString(), countryCode.toString());
					// A null result is turned into a miss exception, so it reaches the logging
					// catch block below without setting any SIM values.
					if(mccMnc == null)
					{
						// no entry available
						throw new MccMncCacheMissException(operatorDisplayName.toString(), countryCode.toString());
					}
					paramMap.put(SIM_MCC_PARAM, mccMnc.getMCC());
					paramMap.put(SIM_MNC_PARAM, mccMnc.getMNC());
				}
				catch (MccMncCacheMissException cacheMiss)
				{
					// this is a noop error - we still pass the request out, but are unable to provide the operator targeting
					logger.error(cacheMiss.getMessage());
				}
			}
		}

		// remove params that are not needed out of the mule payload
		paramMap.remove(OPERATOR_NAME_PARAM);
		// The name and code are removed whether or not a lookup ran or succeeded.
		paramMap.remove(COUNTRY_CODE_PARAM);

		return paramMap;
	}


	public void setCache(IMccMncLookupCache cache) {
		this.cache = cache;
	}

	public IMccMncLookupCache getCache() {
		return cache;
	}

}
