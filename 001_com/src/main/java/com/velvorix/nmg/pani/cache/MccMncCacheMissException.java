/*
 * Checked exception thrown when an operator name and country code pair has no MCC/MNC mapping; it
 * keeps both inputs for callers and puts them in its message.
 */
package com.velvorix.nmg.pani.cache;

public class MccMncCacheMissException extends Exception
{
	private static final long serialVersionUID = 367003591304057851L;
	private String operatorName;
	private String threeDigitCountryCode;
	
	public MccMncCacheMissException(String operatorName, String threeDigitCountryCode)
	{
		super("Cache miss.  Unable to map operator name [" + operatorName + "] and country code [" + threeDigitCountryCode + "] to a valid MCC and MNC.");
		this.operatorName = operatorName;
		this.threeDigitCountryCode = threeDigitCountryCode;
	}

	public String getOperatorName()
	{
		return operatorName;
	}

	/**
	 * Returns the country code passed as the constructor's second argument.
	 */
	public String getAlphaTwoCountryCode()
	{
		return threeDigitCountryCode;
	}
}
