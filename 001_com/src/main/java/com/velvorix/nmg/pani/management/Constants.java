package com.velvorix.nmg.pani.management;

/**
 * This class stores all of the PANI related constant values.
 */
public final class Constants {

	// A private constructor used to enforce this class is a utility class
	private Constants() {
	}

	/** An empty LPA response document */
	public static final String LPA_EMPTY_URL = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?><ilapresponse />";

	/** LPA URL Property */
	public static final String LPA_URL = "LPA_URL";

	/** Dealmap URL Property */
	public static final String DEALMAP_URL = "DEALMAP_URL";

	/** PANI HTTP Header: x-lpa-pani - the value is either be "NMS" (Nimble) or "The Dealmap" (Spinach) depending on response returned from LPM **/
	public static final String PANI_HEADER = "x-lpa-pani";
	
	/** PANI HTTP Header: x-lpa-enduserid holds the LPA end user id unique to the device */
	public static final String ENDUSERID_HEADER = "x-lpa-enduserid";
	
	/** PANI HTTP Header: x-lpa-affiliatenametag - The affiliate name tag used by PANI when connecting to an end point */
	public static final String AFFILIATE_NAMETAG_HEADER = "x-lpa-affiliatenametag";
	
	/** PANI HTTP Header: x-lpa-partnername - The partner name used for lpm config lookup */
	public static final String PARTNER_NAME_HEADER = "x-lpa-partnername";
	
	/** Value used to replace %| in campaign ids when the campaign ids contain the concatenation separator */
	public static final String CONCATENATION_CHARACTER = "%7C";
	
	/** PANI HTTP Header: x-lpa-checkinid - The id to identify the checkin used for differientiating requests to the end server */
	public static final String CHECKINID_HEADER = "x-lpa-checkinid";
	
	/** PANI HTTP Header: x-lpa-exceptionresult - Used to notify the client the exception class that has occurred */
	public static final String EXCEPTION_HEADER = "x-lpa-exceptionresult";
	
	/** PANI generated GeoCheckInId*/
	public static final String GEOCHECKINID_HEADER = "x-lpa-geocheckinid";
	
	/** PANI HTTP Header for Transaction Id */
	public static final String TRANSACTIONID_HEADER = "x-lpa-transactionid";
	
	/** PANI HTTP Header for Geo transaction Id */
	public static final String GEOTRANSACTIONID_HEADER = "x-lpa-geotransactionid";
	
	
	/** PANI HTTP Header: x-lpa-haspani - Does the response have PANI information (true or false) */
	public static final String HASPANI_HEADER = "x-lpa-haspani";
	
	/** Used for The Dealmap PANI response **/
	public static final String PANI_HEADER_DEALMAP = "The Dealmap";
	
	/** Used for NMS PANI response **/
	public static final String PANI_HEADER_NMS = "NMS";
	
	/** PANI Transformation Property. Used to determine if the PANI response has been processed by the transformer */
	public static final String PANI_HEADER_PARSED = "x-lpa-pani-parsed";

	/** Http Request URL including query string as a string **/
	public static final String HTTP_REQUEST_URL = "HTTP_REQUEST_URL";
	
	/** QUERY_STRING - original query string passed by the client */
	public static final String QUERY_STRING = "query-string";

	/** QUERY_STRING_PARAMS - An Array of request parameters */
	public static final String QUERY_STRING_PARAMS = "query-string-params";
	
	/** XML - holds the MuleMessage payload in raw XML String format  **/
	public static final String XML = "XML";
	
	/** DOM - holds the MuleMessage payload in Document format, if available  **/
	public static final String DOM = "DOM";
	
	/** XPATH_LIST - A collection of XPATH queries to be performed against the XML or DOM object */
	public static final String XPATH_LIST = "XPATH_LIST";
	
	/** XPATH_RESULT_LIST - The results from the XPATH_LIST applied to the XML or DOM object */
	public static final String XPATH_RESULT_LIST = "XPATH_RESULT_LIST";
	
	/** LPA_RESPONSE - holds the full LPA response, if available */
	public static final String LPA_RESPONSE = "LPA_RESPONSE";

	/** PANI_CAMPAIGN_ID - holds the campaignid of a given PANI request **/
	public static final String PANI_CAMPAIGN_ID = "PANI_CAMPAIGN_ID";
	
	/** XPATH_NAMESPACE_CONTEXT - DOMXPathExpressionFactory for creating a DOMXPath Expression */
	public static final String XPATH_NAMESPACE_CONTEXT = "XPATH_NAMESPACE_CONTEXT";
	
	/** QUERY_STRING_DISABLE_PANI is used to supress PANI processing */
	public static final String QUERY_STRING_DISABLE_PANI = "disablepani";

	/** QUERY_STRING_DISABLE_PANI_VALUE_TRUE is used to supress PANI processing */
	public static final String QUERY_STRING_DISABLE_PANI_VALUE_TRUE = "True";

	/** QUERY_STRING_DISABLE_PANI_VALUE_FALSE is used to supress PANI processing */
	public static final String QUERY_STRING_DISABLE_PANI_VALUE_FALSE = "False";
	
	/** QUERY_STRING_IMAGE_TYPE used to determine if the return response image should be binary or base64*/
	public static final String QUERY_STRING_IMAGE_TYPE = "imagetype";

	/** QUERY_STRING_IMAGE_TYPE_VALUE_BINARY used to determine if the return response image should be binary or base64*/
	public static final String QUERY_STRING_IMAGE_TYPE_VALUE_BINARY = "BINARY";
	
	/** QUERY_STRING_RESPONSE_TYPE specifies the exepcted response type of the endpoint */
	public static final String QUERY_STRING_RESPONSE_TYPE = "responsetype";
	
	/** QUERY_STRING_RESPONSE_TYPE_VALUE_HASHTABLE - requests the response as a hashtable */
	public static final String QUERY_STRING_RESPONSE_TYPE_VALUE_HASHTABLE = "hashtable";
	
	/**
	 * QUERY_STRING_RESPONSE_TYPE_VALUE_XML is the "responsetype" value that asks for the response
	 * as XML, the counterpart of the hashtable value above. The value is lower case, so a
	 * comparison that is case sensitive will not match "XML".
	 */
	public static final String QUERY_STRING_RESPONSE_TYPE_VALUE_XML = "xml";
	
	/** QUERY_STRING_A - the name of the servlet used to invoke PANI */
	public static final String QUERY_STRING_A = "a";

	/** QUERY_STRING_A_VALUE_ENDUSERCHECKIN - indicates that the servlet invoked is "endusercheckin" */
	public static final String QUERY_STRING_A_VALUE_ENDUSERCHECKIN = "endusercheckin";

	/** QUERY_STRING_A_VALUE_ENDUSERACTIONS - indicates that the servlet invoked is "enduseractions" */
	public static final String QUERY_STRING_A_VALUE_ENDUSERACTIONS = "enduseractions";

	/** QUERY_STRING_A_VALUE_ENDUSERGETCAMPAINDATA - indicates that the servlet invoked is "endusergetcampaigndata" */
	public static final String QUERY_STRING_A_VALUE_ENDUSERGETCAMPAINDATA = "endusergetcampaigndata";

	/** QUERY_STRING_A_VALUE_ENDUSERAREACHECKIN - indicates that the servlet invoked is "enduserareacheckin" */
	public static final String QUERY_STRING_A_VALUE_ENDUSERAREACHECKIN = "enduserareacheckin";

	/** QUERY_STRING_A_VALUE_ENDUSERPLACEIDCHECKIN - indicates that the servlet invoked is "enduserplaceidcheckin" */
	public static final String QUERY_STRING_A_VALUE_ENDUSERPLACEIDCHECKIN = "enduserplaceidcheckin";

	/** QUERY_STRING_A_VALUE_GETMAP - indicates that the servlet invoked is "getmap" */
	public static final String QUERY_STRING_A_VALUE_GETMAP = "getmap";

	/** QUERY_STRING_A_VALUE_GETROUTE - indicates that the servlet invoked is "getroute" */
	public static final String QUERY_STRING_A_VALUE_GETROUTE = "getroute";

	/**
	 * QUERY_STRING_A_VALUE_ENDUSERREGISTRATION - indicates that the servlet
	 * invoked is "enduserregistration"
	 */
	public static final String QUERY_STRING_A_VALUE_ENDUSERREGISTRATION = "enduserregistration";

	/** QUERY_STRING_CID - used as the default value for the X-CampaignId Header value **/
	public static final String QUERY_STRING_CID = "cid";

	/** QUERY_STRING_CAMPAIGN_ID - Query String parameter value containing the campaing id(s). This can be a single campaign id, 
	 * or multiple campaign ids separated by the concatenation operator value (%7C or &#124;) */
	public static final String QUERY_STRING_CAMPAIGN_ID = "campaignid";

	/** QUERY_STRING_LATITUDE - Query String parameter value containing the place of interest latitude */
	public static final String QUERY_STRING_LATITUDE = "latitude";

	/** QUERY_STRING_LONGITUDE - Query String parameter value containing the place of interest longitude */
	public static final String QUERY_STRING_LONGITUDE = "longitude";

	/** QUERY_STRING_AREA_TYPE - Query String parameter used to denote the existance of a Poly in the query string */
	public static final String QUERY_STRING_AREA_TYPE = "areatype";

	/** QUERY_STRING_AREA_TYPE_VALUE_POLY - Query String parameter used to denote the "areatype" is of type polygon */
	public static final String QUERY_STRING_AREA_TYPE_VALUE_POLY = "poly";
	
	/**
	 * QUERY_STRING_AREA_TYPE_VALUE_CIRCLE is the "areatype" value for a circular area, the
	 * alternative to "poly" for the same parameter.
	 */
	public static final String QUERY_STRING_AREA_TYPE_VALUE_CIRCLE = "circle";

	/** QUERY_STRING_POLY_LONGITUDE - Query String parameter used to hold the longitude poly points */
	public static final String QUERY_STRING_POLY_LONGITUDE = "polylongitude";

	/** QUERY_STRING_POLY_LATITUDE - Query String parameter used to hold the latitude poly points */
	public static final String QUERY_STRING_POLY_LATITUDE = "polylatitude";

	/**
	 * QUERY_STRING_SEARCH_DISTANCE - Query String parameter value containing a
	 * representative search distance value
	 */
	public static final String QUERY_STRING_SEARCH_DISTANCE = "searchdistance";

	/** QUERY_STRING_DISTUNIT - Query String parameter used to denote the distance unit values */
	public static final String QUERY_STRING_DISTUNIT = "distunit";

	/** QUERY_STRING_MAXADS - Query String parameter used to denote the maximum number of ads to return */
	public static final String QUERY_STRING_MAXADS = "maxads";

	/** QUERY_STRING_REQUESTS - Query String parameter used to denote the number of ads to return */
	public static final String QUERY_STRING_REQUESTS = "requestNumber";

	/** QUERY_STRING_KEYWORDS - Query String parameter used to hold keywords */
	public static final String QUERY_STRING_KEYWORDS = "keywords";

	/** KEYWORDS - used to hold a list of keywords */
	public static final String KEYWORDS = "keywords";

	/** QUERY_STRING_TYP - A comma separated Query String parameter value containing the dealistings */
	public static final String QUERY_STRING_TYP = "typ";

	/** QUERY_STRING_AFFILIATE_NAME_TAG - Query String value passed in by the client to use for affiliateName */
	public static final String QUERY_STRING_AFFILIATE_NAME_TAG = "affiliateName";

	/** PARTNER_NAME - Query String Parameter for partner name */
	public static final String QUERY_STRING_PARTNER_NAME = "partnername";

	/**
	 * QUERY_STRING_USE_MOCK - Query String Parameter. Used to denote that dummy responses from the LPA should be returned 
	 * instead of hitting the actual LPA service */
	public static final String QUERY_STRING_USE_MOCK = "mockpans";

	/** TEN_MILLION constant */
	public static final long TEN_MILLION = 10000000;

	/** A property value used to set the memcached server address */
	public static final String PROPERTY_MEMCACHED_HOST = "memCachedHost";

	/** A proeprty value used to set the memcached server's port address */
	public static final String PROPERTY_MEMCACHED_PORT = "memCachedPort";
	
	/** A property value used to set the Partner connection Timeout */
	public static final String PROPERTY_PARTNER_CONNECTION_TIMEOUT = "partner.connection.timeout";
	
	/** A property value used to define the AdServer connection Timeout */
	public static final String PROPERTY_ADSERVER_CONNECTION_TIMEOUT = "adserver.connection.timeout";

	/** DEAL_MAP - Validation String value used for determining the PANI Dealmap end point **/
	public static final String DEAL_MAP = "dealMap";

	/** USER ACTION IMPRESSION */
	public static final String USER_ACTION_IMPRESSION = "IMPRESSION";

	/** USER ACTION LANDINGPAGE */
	public static final String USER_ACTION_LANDINGPAGE = "LANDINGPAGE";
	
	/** USER ACTION MAP */
	public static final String USER_ACTION_MAP = "MAP";
	
	/** USER ACTION ROUTE */
	public static final String USER_ACTION_ROUTE = "ROUTE";
	
	/** USER ACTION ARRIVAL */
	public static final String USER_ACTION_ARRIVAL = "ARRIVAL";
	
	/** USER ACTION COUPONCODE */
	public static final String USER_ACTION_COUPONCODE = "COUPONCODE";
	
	/** USER ACTION USERSAVE */
	public static final String USER_ACTION_USERSAVE = "USERSAVE";

	/** USER ACTION PHONECALL */
	public static final String USER_ACTION_PHONECALL = "PHONECALL";

	/** USER ACTION WEBURL */
	public static final String USER_ACTION_WEBURL = "WEBURL";

	/** USER ACTION WAPURL */
	public static final String USER_ACTION_WAPURL = "WAPURL";

	/** USER ACTION SMS */
	public static final String USER_ACTION_SMS = "SMS";

	/** USER ACTION REDEEM */
	public static final String USER_ACTION_REDEEM = "REDEEM";

	/**
	 * XMLDATA - Identifies the query string parameter that stores the parameter value list.
	 **/
	public static final String XMLDATA = "xmldata=";
	
	/**
	 * WAPI_ERROR_HEADER - This is a header that is added to every outbbound
	 * call made to a Partner endpoint
	 **/
	public static final String WAPI_ERROR_HEADER = "wapi.error";
	
	/**
	 * ACCESS_CONTROL_ALLOW_ORIGIN_HEADER - Used to add cross-domain origin
	 * check HTTP header
	 **/
	public static final String ACCESS_CONTROL_ALLOW_ORIGIN_HEADER = "Access-Control-Allow-Origin";

	/** Transport Id for Mule's addressed HTTP endpoint*/
	public static final String INBOUND_PROPERTY_MULE_ORIGINATING_ENDPOINT = "MULE_ORIGINATING_ENDPOINT";

	/** Transport Id for Mule's addressed HTTP endpoint*/
	public static final String OUTBOUND_PROPERTY_MULE_ENDPOINT = "MULE_ENDPOINT";

	/** QUERY_STRING_LAT1 - Query String parameter used to bound the search area */
	public static final String QUERY_STRING_LAT1 = "lat1";

	
	/**
	 * QUERY_STRING_LON1 is the longitude partner of "lat1" in bounding the search area. Both names
	 * equal a prefix below followed by "1", so for example "lat" + "1" gives "lat1".
	 */
	public static final String QUERY_STRING_LON1 = "lon1";
	
	/** Query String parameter prefixes used for polygon latitude and longitude points */
	public static final String QUERY_STRING_LAT_PREFIX = "lat";
	/**
	 * These prefixes overlap the exact names "latitude" and "longitude" as well as "lat1" and
	 * "lon1", so a check that only uses startsWith on a prefix also matches those parameters.
	 */
	public static final String QUERY_STRING_LON_PREFIX = "lon";

	/** CONTENT_TYPE_HEADER - Mime type to be posted to LPM */
	public static final String CONTENT_TYPE_HEADER = "Content-Type";

	/** USER_AGENT_HEADER - User agent HTTP header name */
	public static final String USER_AGENT_HEADER = "user-agent";

	/** The paniRequestIdBit is used to determine if the request was a PANI specific request **/
	public static final long PANI_REQUESTID_BIT = 2147483648L; // Set to 2
																// billion

	public static final String DEFAULT_IMAGE_DIRECTORY = "gwimg";

	/** Maximum cache value that can be set against memcached/membase */
	public static final int MAX_MEMBASE_CACHE_SET_VALUE = 60 * 60 * 24;

	/** HEADER_DELIMINATOR - used when setting/retriving the pani prefix for a header*/
	public static final char HEADER_DELIMINATOR = ',';
	
	//////////////////////////////////////////////////////////////////////////////////////////
	
	// System Parameters ///////////////////////////////

	/** PROPERTY_PANI_NAMES - Properties prefix used to denote what pani objects to load */
	public static final String  PROPERTY_PANI_NAMES = "pani.names";
	
	/** A property value that must be prefixed to a pani name in order to generate the pani object name */
	public static final String  PROPERTY_PANI = "pani";
	
	/** A property value for which a property suffix that must be postfixed to a pani name in order to generate the pani object name */
	public static final String  PROPERTY_ADDRESS = ".address";

	/** A suffix to be added to the pani name to denote a mock PANI partner address */
	public static final String	MOCK_ADDRESS = ".mock.address";
	
	/** The pani header name that will eventually be used to denote the partner of the response (i.e. NMS or Dealmap */
	public static final String  PROPERTY_HEADER_NAME = ".header.name";
	
	/** A property value for which a property suffix that must be postfixed to a pani name in order to generate the percentage to call the specified pani */
	public static final String  PROPERTY_REQUEST_FACTOR = ".request.factor";
	
	/** A property value for which a property suffix that must be postfixed to a pani name in order to lookup the demand for a particular campaign */
	public static final String  PROPERTY_ADROTATION = ".adrotation";
	
	/** This is the default value for PartnerAdId when the request is made from PANI*/
	public static final String PANI_PARAM_SPINACH_PARTNERID = "39";
	
	/** This is the default value for Deal Type. If it is not present it defaults to Local Personalized*/
	public static final String PANI_PARAM_SPINACH_DEALTYPE = "2";
	
	/** This is the default value for PartnerAdId when the request is made from PANI*/
	public static final String PANI_PARAM_NIMBLE_PARTNERID = "139";
	
	/** This is the default value for Deal Type. If it is not present it defaults to Local Personalized*/
	public static final String PANI_PARAM_NIMBLE_DEALTYPE = "2";
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	// Statistics Keys /////////////////////////////
	
	/** Used to retrieve the pojo containing response data */
	public static final String REQUEST_TYPE = "REQUEST_TYPE";
	
	/** Used to retrieve the pojo containing error data */
	public static final String ERROR_TYPE = "ERROR_TYPE";
	
	/** The total time in the Pani flow for a given request that has an ad associated with it */
	public static final String TIME_IN_PANI_FLOW = "TIME_IN_PANI_FLOW"; 
	
	/** The total time for the LPA Phase for a given request that has an ad associated with it */
	public static final String TIME_FOR_LPA_PHASE = "TIME_FOR_LPA_PHASE"; 
	
	/** The total time for the PAN Phase for a given request that has an ad associated with it */
	public static final String TIME_FOR_PAN_PHASE = "TIME_FOR_PAN_PHASE"; 

	/*-----------------------------------------------------
	 * Query Parameter Keys
	 -----------------------------------------------------*/
	
	public static final String MULE_REQUEST_PARAMETER_PREFIX = "REQUEST_PARAMETER_";

	/** LBSP_RETURN_FORMAT - Sent to LBSP to determine what format the return value should be in */
	public static final String LBSP_RETURN_FORMAT = "lbsp-return-format";

	/** LBSP_SERVER_URL - Used to determine what LBSP instance we should be hitting */
	public static final String LBSP_SERVER_URL = "lbsp-server-url";
	
	/** ZIP CODE */
	public static final String ZIP_CODE = "zipcode";
	
	/** COUNTRY CODE */
	public static final String COUNTRY_CODE = "country-code";
	
	/** POSTAL CODE */
	public static final String POSTAL_CODE = "postalcode";
	
	/**
	 * REQ_PARAM_POSTALCODE_PREFIX Used to determine if we have been provided a
	 * postal code at runtime time. This is NOT the System parameter postal code.
	 * This is truly only used if there is any postal code provided by the end
	 * client at runtime that is used along with lat/lon to do an lbsp call.
	 **/
	public static final String REQ_PARAM_POSTALCODE_PREFIX = "postalcode";


	//////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * HEADER_DNC_PREFIX Used to determine the FactualDNCAdRequest header tag
	 * prefix. This prefix will be used as an iterator and sequentially appended
	 * with an int value. The host will add the necessary headers to the outbound
	 * parameters - ie. Factual will add: dnc0-Name, dnc0-Value, dnc1-Name,
	 * dnc1-Value, etc...
	 **/
	public static final String HEADER_DNC_PREFIX = "dnc";

	/** PANI client parameter for passing citygrid category **/
	public static final String CITYGRID_CATEGORY = "citygridCategory";

	/** PANI client parameter for passing citygrid placement **/
	public static final String CITYGRID_PLACEMENT = "citygridPlacement";

	/** PANI parameter value for CityGrid **/
	public static final String CITYGRID_NAME = "CityGrid";

	/** The advertiser source parameter */
	public static final String ADVERTISER_SOURCE = "advertiserSource";

}
