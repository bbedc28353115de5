package com.velvorix.nmg.pani.cache.impl;

import com.velvorix.nmg.pani.cache.ICacheRefreshClient;
import com.velvorix.nmg.pani.cache.ICacheRefreshService;
import com.velvorix.nmg.pani.cache.IDBProvider;
import com.velvorix.nmg.pani.cache.IMccMncLookupCache;
import com.velvorix.nmg.pani.cache.MccMncCacheMissException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.SimpleJdbcOperations;

public class MSSqlMccMncLookupCache implements IMccMncLookupCache, ICacheRefreshClient
{
	/**
	 * Stores MCC and MNC as three-digit zero-padded strings, e.g. 35 becomes "035".
	 */
	private static class MccMnc implements IMccMnc
	{
		private String mcc;
		private String mnc;

		public MccMnc(Integer mcc, Integer mnc)
		{
			// A null Integer would be formatted as "null" rather than a number, since %03d applies
			// no zero padding to null.
			this.mcc = String.format("%03d", mcc);
			this.mnc = String.format("%03d", mnc);
		}

		@Override
		public String getMCC()
		{
			return mcc;
		}

		@Override
		public String getMNC()
		{
			return mnc;
		}

		@Override
		public String toString()
		{
			return "MCC [" + mcc + "], MNC [" + mnc + "]";
		}
	}

	/**
	 * Map key built from operator name and country code; equals and hashCode treat null fields as
	 * equal to null so lookups with null values still match.
	 */
	private static class OperatorAndCountry
	{
		private String operatorName;
		private String alpha3Country;

		/**
		 * The second argument is stored as the alpha-3 country code whatever the parameter is
		 * called.
		 */
		public OperatorAndCountry(String operatorName, String alpha2Country)
		{
			this.operatorName = operatorName;
			this.alpha3Country = alpha2Country;
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + ((alpha3Country == null) ? 0 : alpha3Country.hashCode());
			result = prime * result + ((operatorName == null) ? 0 : operatorName.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			OperatorAndCountry other = (OperatorAndCountry)obj;
			if (alpha3Country == null)
			{
				if (other.alpha3Country != null)
					return false;
			}
			else if (!alpha3Country.equals(other.alpha3Country))
				return false;
			if (operatorName == null)
			{
				if (other.operatorName != null)
					return false;
			}
			else if (!operatorName.equals(other.operatorName))
				return false;
			return true;
		}

		@Override
		public String toString()
		{
			return "Operator Name [" + operatorName + "], Alpha 3 Country Code [" + alpha3Country + "]";
		}
	}

	private static Logger log = Logger.getLogger(MSSqlMccMncLookupCache.class);

	/**
	 * The union adds operator aliases as extra names pointing to the same MCC/MNC rows, so a
	 * lookup works by either the main name or an alias. Rows with no Alpha3 code are excluded.
	 */
	public static final String QUERY =
		"select netop.NetworkOperatorName, country.Alpha3, hni.MCC, hni.MNC " +
		"from dbo.NetworkOperator netop, dbo.Country country, dbo.HomeNetworkIdentifier hni " +
		"where netop.NetworkOperatorID = hni.NetworkOperatorID and country.CountryID = hni.CountryID and country.Alpha3 is not null " +
		"union " +
		"select netop.NetworkOperatorAlias as NetworkOperatorName, country.Alpha3, hni.MCC, hni.MNC " +
		"from dbo.NetworkOperatorAliases netop, dbo.Country country, dbo.HomeNetworkIdentifier hni " +
		"where netop.OperatorID = hni.NetworkOperatorID and country.CountryID = hni.CountryID and country.Alpha3 is not null ";

	//The key holds the "operator name" and the "three letter country code".  The value is the actual mapped MCC/ MNC.
	private AtomicReference<Map<OperatorAndCountry, IMccMnc>> mccMncByOpNameAndAlpha3CountryCodeMap = new AtomicReference<Map<OperatorAndCountry,IMccMnc>>(new HashMap<OperatorAndCountry, IMccMnc>());

	private IDBProvider dbProvider;

	public MSSqlMccMncLookupCache(IDBProvider dbProvider, ICacheRefreshService refreshService)
	{
		this.dbProvider = dbProvider;
		// Subscribes during construction and does not load; data appears only after the service
		// calls refresh.
		refreshService.subscribe(this);
	}

	@Override
	public void refresh() throws Exception
	{
		try
		{
			log.info("Refresh has been initiated for Mcc Mnc By Operator and Country Cache.  Loading new values.");
			// The whole map is built before the swap; if loading throws, the previous map stays in
			// use.
			Map<OperatorAndCountry, IMccMnc> newMap = loadMccMncMappings(dbProvider.provide());
			Map<OperatorAndCountry, IMccMnc> oldMap = mccMncByOpNameAndAlpha3CountryCodeMap.get();

			//So long as we have not successfully changed values loop again.  This avoids out of sequence writes.
			while(!mccMncByOpNameAndAlpha3CountryCodeMap.compareAndSet(oldMap, newMap))
			{
				oldMap = mccMncByOpNameAndAlpha3CountryCodeMap.get();
			}
			log.info("Refresh has completed successfully.");
		}
		catch(Exception ex)
		{
			log.error("Refresh encountered errors.  Check data source to make sure it is configured properly.", ex);
			throw ex;
		}
	}

	/**
	 * Loads the network MCC to MNC mappings based on the given operator name and country.
	 * 
	 * 
	 * @param jdbcHandle SimpleJdbcOperations object that provides access to the database holding the MCC/ MNC mapping.
	 */
	@SuppressWarnings("unchecked")
	private Map<OperatorAndCountry, IMccMnc> loadMccMncMappings(SimpleJdbcOperations jdbcHandle) throws Exception
	{
		Map<OperatorAndCountry, IMccMnc> operatorMapping = new HashMap<OperatorAndCountry, IMccMnc>();

		//Execute the query and retrieve the data that has been mapped.
		List<Map<String, Object>> valuesMap = jdbcHandle.queryForList(QUERY, new Object[]{});
		String operator = null;
		String country = null;
		Integer mcc = null;
		Integer mnc = null;
		for(Map<String, Object> fields : valuesMap)
		{
			//From each individual record get the network operator name, 3 letter country, mcc, and mnc.
			operator = (String) fields.get("NetworkOperatorName");
			country = (String) fields.get("Alpha3");
			// Casts assume the driver returns these columns as Integer; another numeric type would
			// fail with ClassCastException and abort the whole refresh.
			mcc = (Integer) fields.get("MCC");
			mnc = (Integer) fields.get("MNC");

			OperatorAndCountry oc = new OperatorAndCountry(operator, country);
			MccMnc mccMnc = new MccMnc(mcc, mnc);


			//In theory we should never have a network/ network country pair listed more than once.  We should only find multiple MCC/ MNC pairs as legacy values that 
			//no longer appear during initial device provisioning that are still active on phones.
			IMccMnc currentValue = operatorMapping.get(oc);
			// First row wins for a duplicate key. Since the union query has no ORDER BY, which
			// duplicate is kept depends on the row order the database returns.
			if(currentValue == null)
			{
				//We do not have a value associated with this operator/ country pair, add the value to the map.
				operatorMapping.put(oc, mccMnc);
				if(log.isDebugEnabled())
				{
					log.debug("Adding key " + oc.toString() + " with a value of " + mccMnc.toString() + ".");
				}
			}
			else
			{
				//We already have a value associated to this key.  We need to use the first value found and leave it be.  Last in wins is not 
				//something we want here.
				log.warn("Mapping already exists for " + oc.toString() + ".  Will use " + currentValue.toString() + " as the default MCC and MNC and the values " + mccMnc + " will not be used.");
			}
		}

		return operatorMapping;
	}

	@Override
	public String getKey()
	{
		// Uses this class's simple name, so subclasses would report the same key.
		return MSSqlMccMncLookupCache.class.getSimpleName();
	}

	@Override
	public IMccMnc getMccMncByOperatorNameAnd3DigitCountryCode(String operatorName, String alpha3Country) throws MccMncCacheMissException
	{
		Map<OperatorAndCountry, IMccMnc> operatorMapping = mccMncByOpNameAndAlpha3CountryCodeMap.get();
		if(operatorMapping == null)
		{
			// A null map is treated the same as a missing entry so callers only handle one
			// exception.
			throw new MccMncCacheMissException(operatorName, alpha3Country);
		}
		else
		{
			OperatorAndCountry oc = new OperatorAndCountry(operatorName, alpha3Country);

			// Matching is exact and case-sensitive on both operator name and country code, as
			// String.equals is used.
			IMccMnc mccMnc = operatorMapping.get(oc);

			if(mccMnc == null)
			{
				throw new MccMncCacheMissException(operatorName, alpha3Country);
			}
			else
			{
				return mccMnc;
			}
		}
	}
}
