package com.velvorix.nmg.pani.reponse.enums;

import com.velvorix.nmg.pani.util.XMLHelper;

import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;
import org.mule.api.transport.PropertyScope;

/**
 * IlapResponseCode enum
 * 
 * This enum is responsible for storing the determined ilap response code based on 
 * a series of xpath queries applied against the Ilap xml response.  One particular caveat 
 * is these xpath queries should be ordered in highest to least priority. <p>
 * 
 * Once the response code enum has been determined, it can be infused into a given mule message's property scope.
 * 
 * @see XMLHelper
 */
public enum IlapResponseCode {

	/**
	 * RESPONSE_SUCCESS: indicates a successful ILAP response.
	 */
	RESPONSE_SUCCESS(0, "Success Response",
			new String[] {
					"/ilapresponse/message/campaignid",
					"/ilapresponse/placeidcampaignlist/placeidcampaign/campaign"

					}),

	/**
	 * RESPONSE_ERROR: indicates an error within the successful returned ILAP
	 * response.
	 */
	RESPONSE_ERROR(1,
			"Error Response",
			new String[] { "/ilapresponse/errmsg" }),

	/**
	 * RESPONSE_NO_ADS: indicates that there were no Ads found in the response.
	 * Note, this should be the third most important
	 */
	RESPONSE_NO_ADS(2, "No Ads In Response",
			new String[] { "/ilapresponse[not(text())]" }),
	/**
	 * RESPONSE_NULL this is an empty response or something exceptional has
	 * occurred.
	 */
	RESPONSE_NULL(3, "Null Response", new String[] {});

	/**
	 * The RESPONSE_CODE_PROPERTY holds the ilap.response.code property name
	 */
	public static final String RESPONSE_CODE_PROPERTY = "ilap.response.code";

	/** Logger */
	private static final Logger log = Logger.getLogger(IlapResponseCode.class);

	/** errorCode: the associated error code of the ILAP Response errorcode */
	private Integer errorCode;
	
	/** A description of the ILAP Response errorcode */
	private String description;
	
	/**
	 * xpathExpression: A collection of xpath expressions that are used to
	 * determine that the expected ILAP Response node has been reached.
	 */
	private String[] xpathExpression;

	
	/**
	 * private constructor used to initialize this enum
	 * @param errorCode the error code integer
	 * @param description a description of the error code
	 * @param xpathExpression An array of xpath expressions of which any one must match in order for a given response to be of this error code type
	 **/
	private IlapResponseCode(int errorCode, String description, String[] xpathExpression)
	{
		// The errorCode is the value written to and read back from the message property, so each
		// constant needs a distinct code for extractResponseCode to round trip.
		this.errorCode = errorCode;
		this.description = description;
		// The array is stored as given. An empty array, as RESPONSE_NULL has, means the constant
		// can never be chosen by determineResponseCode and is only reached as the fallback.
		this.xpathExpression = xpathExpression;
	}

	/**
	 * determineResponseCode
	 * 
	 * This method is responsible for determining the response code of a given
	 * ilap response which has already been loaded into an xml helper object.
	 * 
	 * @param helper
	 *            the ilap response xml helper
	 * @return the IlapResponseCode determined based on the provided ilap
	 *         response xml helper
	 */
	public static IlapResponseCode determineResponseCode(XMLHelper helper) 
	{
		// A null helper skips the matching entirely and falls through to RESPONSE_NULL.
		if (helper != null) 
		{
			// Iterate over Ilap Response code enums in order to compute the
			// response code
			for (IlapResponseCode responseCode : values()) 
			{
				// Constants with no expressions are skipped here, so RESPONSE_NULL is never
				// matched this way.
				if (responseCode.xpathExpression != null
						&& responseCode.xpathExpression.length > 0) 
				{
					// Any one expression matching is enough: the expressions of one constant are
					// alternatives, tried in array order.
					for (String expr : responseCode.xpathExpression) 
					{
						int count = helper.getNodeCount(expr);
						// A count of zero means that expression found no node, and the search goes
						// on to the next expression or constant.
						if (count > 0) 
						{
							return responseCode;
						}
					}
				}
			}
		}

		// Default to null, if none of the above pass, or if helper is null
		return RESPONSE_NULL;
	}
	
	/**
	 * infuseProperty
	 * 
	 * This method is responsible for taking the current IlapResponse and applying it
	 * to the given mule message as a property of the provided property scope.  
	 * 
	 * @param message
	 *            the mule message to infuse the property into
	 * @param scope
	 *            the property scope to attach this property into
	 */
	public void infuseProperty(MuleMessage message, PropertyScope scope)
	{
		// The code is stored as its decimal string, for example "2" for RESPONSE_NO_ADS, which is
		// the form extractResponseCode parses back.
		message.setProperty(RESPONSE_CODE_PROPERTY, this.errorCode.toString(), scope);
	}
	
	
	/**
	 * extractResponseCode 
	 * 
	 * This method is responsible for extracting the response code of the given
	 * mule message if one has been attached to the message object already.
	 * 
	 * 
	 * @param message
	 *            The mule message to look for the response code
	 * @param scope the property scope in the message object to look for the Ilap Response code
	 * 
	 * @return the IlapResponseCode determined based on the Errorcode in the given
	 *         MuleMessage
	 */
	public static IlapResponseCode extractResponseCode(MuleMessage message, PropertyScope scope)
	{
		try
		{
			// A missing property makes toString throw, and a value that is not a number makes
			// parseInt throw. Both end up in the catch and give RESPONSE_NULL.
			Integer propertyValue = Integer.parseInt(message.getProperty(RESPONSE_CODE_PROPERTY, scope).toString());
			
			for (IlapResponseCode responseCode : values()) 
			{
				// Equality is by Integer value, so any code not held by a constant, such as 7,
				// leaves the loop and returns RESPONSE_NULL without logging.
				if(responseCode.errorCode.equals(propertyValue))
				{
					return responseCode;
				}
			}
		}
		catch (Exception ex) 
		{
			// The failure is only logged and never rethrown, so callers always receive a constant
			// and never an exception from this method.
			log.error("Unable to parse "+RESPONSE_CODE_PROPERTY+" from proerty scope : " + scope.getScopeName(), ex);
		}
		
		// We also default to Null here in the case we are unable determine the response code
		return RESPONSE_NULL; 
	}

}
