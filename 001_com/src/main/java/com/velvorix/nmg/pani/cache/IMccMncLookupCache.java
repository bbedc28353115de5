package com.velvorix.nmg.pani.cache;

/**
 * This cache provides a mechanism for looking up MCC/ MNC values based on their network operator name and alpha three letter country code. 
 * 
 */
public interface IMccMncLookupCache
{
	/**
	 * Get the MCC and MNC values based on operator and country code.
	 * @param	operatorName			Name of the network operator that identifies the operator in question.
	 * @param	threeDigitCountryCode	The alpha three code for the country in question (i.e. USA)
	 * @return	An object that contains the MCC and MNC information.
	 * @throws	MccMncCacheMissException If a value cannot be found.
	 */
	public IMccMnc getMccMncByOperatorNameAnd3DigitCountryCode(String operatorName, String threeDigitCountryCode) throws MccMncCacheMissException;
	
	/**
	 * Container for MCC and MNC information.
	 */
	public interface IMccMnc
	{
		/**
		 * Get the MCC value.
		 * 
		 * @return A three digit MCC formatted with leading zeros if necessary (35 = 035).
		 */
		public String getMCC();
		
		/**
		 * Get the MNC value.
		 * 
		 * @return A three digit MNC formatted with leading zeros if necessary (355 = 355).
		 */
		public String getMNC();
	}
}
