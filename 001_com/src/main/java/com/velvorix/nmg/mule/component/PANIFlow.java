package com.velvorix.nmg.mule.component;

import com.velvorix.nmg.pani.PaniImage;
import com.velvorix.nmg.pani.PaniService;
import com.velvorix.nmg.pani.Partner;
import com.velvorix.nmg.pani.image.cache.ICacheKey;
import com.velvorix.nmg.pani.image.cache.IObjectStorage;
import com.velvorix.nmg.pani.image.cache.ImageCacheItem;
import com.velvorix.nmg.pani.image.cache.ImageCacheKey;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.logging.PaniErrorLoggingService;
import com.velvorix.nmg.pani.logging.PaniPerfLoggingService;
import com.velvorix.nmg.pani.reponse.enums.IlapResponseCode;
import com.velvorix.nmg.pani.util.CorrelationLoggingService;
import com.velvorix.nmg.pani.util.IPaniImageNodeCreator;
import com.velvorix.nmg.pani.util.PaniRequestTimings;
import com.velvorix.nmg.pani.util.PaniStatisticsService;
import com.velvorix.nmg.pani.util.PaniTempObjectStorageUtil;
import com.velvorix.nmg.pani.util.PaniUtils;
import com.velvorix.nmg.pani.util.Utilities;
import com.velvorix.nmg.pani.util.XMLHelper;
import com.velvorix.nmg.pani.util.XmlPaniStatisticsService;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.spy.memcached.MemcachedClientIF;

import org.apache.commons.collections.KeyValue;
import org.apache.commons.collections.keyvalue.DefaultKeyValue;
import org.apache.log4j.Logger;
import org.mule.DefaultMuleMessage;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleException;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;
import org.mule.api.transport.PropertyScope;
import org.mule.transport.NullPayload;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PANIFlow implements Callable
{

	private static final Logger logger = Logger.getLogger(PANIFlow.class);
	private static final Logger latencyLogger = Logger.getLogger("latency.pani.call");
	private static final Logger latencyMembaseLogger = Logger.getLogger("latency.membase.call");
	private static final Logger latencyEndpointLogger = Logger.getLogger("latency.endpoint.call");
	private static final Logger latencyCheckinLogger = Logger.getLogger("latency.checkinflow");

	private static String errorResponse = "<ilapresponse><errmsg><![CDATA[Missing or Invalid PANI Campaign ID ReferenceID : zbOwtg7bFkq-Sw_waOEmpA]]></errmsg></ilapresponse>";
	private static String errorResponseNullPayload = "<ilapresponse><errmsg><![CDATA[Our system is temporarily unavailable.]]></errmsg></ilapresponse>";


	private PaniTempObjectStorageUtil tempStorageUtil;
	private PaniUtils paniUtils;
	private MemcachedClientIF memCachedClient;
	private CorrelationLoggingService paniLoggingService;
	private PaniStatisticsService hashtablePaniStat;
	private XmlPaniStatisticsService xmlPaniStat;
	private IPaniImageNodeCreator imgUtil;
	private PaniService paniService;
	private PaniErrorLoggingService paniErrorService;
	private PaniPerfLoggingService paniPerfLoggingService;

	private java.text.DecimalFormat storefrontDistanceFormatter;
	private DocumentBuilder docBuilder;

	public PaniService getPaniService() {
		return paniService;
	}
	public void setPaniService(PaniService paniService) {
		this.paniService = paniService;
	}
	/**
	 * Sets the paniLoggingService
	 */
	public void setPaniLoggingService(
			CorrelationLoggingService paniLoggingService) {
		this.paniLoggingService = paniLoggingService;
	}

	public CorrelationLoggingService getPaniLoggingService() {
		return paniLoggingService;
	}
	/**
	 * Returns the paniUtils.
	 *
	 * @return PaniUtils
	 */
	public PaniUtils getPaniUtils() {
		return paniUtils;
	}

	/**
	 * Sets the paniUtils.
	 *
	 * @param paniUtils
	 *            The paniUtils to set
	 */
	public void setPaniUtils(PaniUtils paniUtils) {
		this.paniUtils = paniUtils;
	}


	public PaniTempObjectStorageUtil getTempStorageUtil() {
		return tempStorageUtil;
	}

	public void setTempStorageUtil(PaniTempObjectStorageUtil tempStorageUtil) {
		this.tempStorageUtil = tempStorageUtil;
	}
	/**
	 * Sets the memCachedClient.
	 *
	 * @param memCachedClient
	 *            The memCachedClient to set
	 */
	public void setMemCachedClient(MemcachedClientIF memCachedClient) {
		this.memCachedClient = memCachedClient;
	}

	/**
	 * Returns the memCachedClient.
	 *
	 * @return MemcachedClientIF
	 */
	public MemcachedClientIF getMemCachedClient() {
		return memCachedClient;
	}

	public IPaniImageNodeCreator getImgUtil() {
		return imgUtil;
	}

	public void setImgUtil(IPaniImageNodeCreator imgUtil) {
		this.imgUtil = imgUtil;
	}

	public PaniStatisticsService getHashtablePaniStat() {
		return hashtablePaniStat;
	}

	public void setHashtablePaniStat(PaniStatisticsService hashtablePaniStat) {
		this.hashtablePaniStat = hashtablePaniStat;
	}

	public XmlPaniStatisticsService getXmlPaniStat() {
		return xmlPaniStat;
	}

	public void setXmlPaniStat(XmlPaniStatisticsService xmlPaniStat) {
		this.xmlPaniStat = xmlPaniStat;
	}


	public PANIFlow() {
		try {
			DocumentBuilderFactory docBuilderFact = DocumentBuilderFactory.newInstance();
			docBuilder = docBuilderFact.newDocumentBuilder();
		} catch (Exception e) {
			logger.error("Failed to create DocumentBuilder instance", e);
			docBuilder = null;
		}
	}

	public PaniErrorLoggingService getPaniErrorService() {
		return paniErrorService;
	}

	public void setPaniErrorService(PaniErrorLoggingService paniErrorService) {
		this.paniErrorService = paniErrorService;
	}

	public PaniPerfLoggingService getPaniPerfLoggingService()
	{
		return paniPerfLoggingService;
	}

	public void setPaniPerfLoggingService(
			PaniPerfLoggingService pPaniPerfLoggingService)
	{
		paniPerfLoggingService = pPaniPerfLoggingService;
	}

	public java.text.DecimalFormat getStorefrontDistanceFormat() {
		return storefrontDistanceFormatter;
	}
	public void setStorefrontDistanceFormat(java.text.DecimalFormat df) {
		storefrontDistanceFormatter = df;
	}

	/**
	 * Returns a new map whose keys are lower-cased, so lookups elsewhere in this class can use
	 * lower-case names only. Keys that differ only by case collapse into one entry, and whichever
	 * the iterator reaches last wins. Every key and value must be a String, or the casts throw
	 * ClassCastException.
	 */
	public static Map convertParamKeysToLowerCase(Map pLpaParamMap)
	{
		Map newLpaParamMap = new HashMap();
		Iterator it = pLpaParamMap.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry pairs = (Map.Entry)it.next();
			newLpaParamMap.put(((String)pairs.getKey()).toLowerCase(), (String)pairs.getValue());
		}
		return newLpaParamMap;
	}

	/**
	 * Entry point for every request. It dispatches on the lower-cased "a" parameter, records the
	 * LPA and PAN phase timings, and feeds the elapsed time to the XML or hashtable statistics
	 * collector. Any exception thrown by a handler is logged through paniErrorService and turned
	 * into a null return value, so callers never see the exception.
	 */
	@Override
	public Object onCall(MuleEventContext eventContext)
			throws MuleException, Exception {
		Long startTimeInPaniFlow = null;
		Long endTimeInPaniFlow = null;
		PaniStatisticsService paniStatService = xmlPaniStat;
		// The timings object comes from a per-thread holder in the perf logging service. A thread
		// that has handled a request before gets its old object back, so it is reset here rather
		// than replaced. Without the reset, phase times from an earlier request would leak into
		// this one.
		PaniRequestTimings timings = paniPerfLoggingService.getSingleRequestTimings().get();

		if(null == timings)
		{
			timings = new PaniRequestTimings();
			paniPerfLoggingService.getSingleRequestTimings().set(timings);
		}
		else
		{
			timings.reset();
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("In PANIFlow.onCall()");
		}
		// Defaults to "false" on every call. Only branches that rewrite a hashtable request into
		// an XML request flip it to "true", which tells the later flow to convert the XML back
		// into a hash.
		eventContext.getMessage().setOutboundProperty("InvokeXmlToHash","false");

		long callTime = System.currentTimeMillis ();
		Object returnObject = null;

		// start the timer

		startTimeInPaniFlow = System.nanoTime();
		Map lpaParamMap = eventContext.getMessage().getPayload(Map.class);

		Map loggingMap = new HashMap();
		//Convert the String keys into lower case
		lpaParamMap = convertParamKeysToLowerCase(lpaParamMap);

		if (logger.isDebugEnabled())
		{
			logger.debug("In PANIFlow.onCall() with params" + lpaParamMap);
		}
		// A missing "a" parameter becomes "", and RequestType.convertRequest maps that to some
		// request type. An unknown type ends up in the default branch of the switch below.
		String request = (lpaParamMap.get("a") == null) ? "" : lpaParamMap
				.get("a").toString();

		RequestType requestType = RequestType.convertRequest(request);
		Object responseType = lpaParamMap.get("responsetype");
		boolean isHashtable = false;
		if (responseType != null)
		{
			// The comparison ignores case, so "HashTable" and "HASHTABLE" both select the
			// hashtable path and the hashtable statistics collector.
			isHashtable = "hashtable".equalsIgnoreCase(responseType.toString());
		}
		try {
			switch (requestType) {

			case enduserareacheckin: {
				String areaType = (String) lpaParamMap.get("areatype");
				// Polygon coordinates are stored only when there are at least three points and
				// both lists have the same length. One unparsable coordinate, signalled by
				// Integer.MAX_VALUE, discards the whole polygon. Either way the request still
				// falls through to the regular checkin.
				if("poly".equalsIgnoreCase(areaType)) {
					String latListStr = (String) lpaParamMap.get("polylatitude");
					String longListStr = (String) lpaParamMap.get("polylongitude");

					if(latListStr != null && latListStr.length() > 0 && longListStr != null && longListStr.length() > 0) {
						String[] latStrs = latListStr.split(",");
						String[] longStrs = longListStr.split(",");
						boolean valid = true;
						if(latStrs != null && longStrs != null && latStrs.length > 2 && latStrs.length == longStrs.length) {
							int latList[] = new int[latStrs.length];
							int longList[] = new int[latStrs.length];
							for(int i=0;i<latStrs.length;i++) {
								int lat = Utilities.convertLatitudeLongitude(latStrs[i]);
								int lon = Utilities.convertLatitudeLongitude(longStrs[i]);
								if(lat == Integer.MAX_VALUE || lon == Integer.MAX_VALUE) {
									valid = false;
									break;
								}

								latList[i] = lat;
								longList[i] = lon;
							}

							if(valid) {
								// The two arrays are stored under separate keys and are
								// index-aligned: latList[i] and longList[i] form one vertex.
								tempStorageUtil.store(IObjectStorage.KEYS.CHECKIN_AREA_POLY_LATLIST, latList);
								tempStorageUtil.store(IObjectStorage.KEYS.CHECKIN_AREA_POLY_LONGLIST, longList);
							}

						}
					}
				}
			}
			// falls through: an area checkin is then handled like a regular checkin
			case enduserplaceidcheckin:
			case endusercheckin: {
				// For a hashtable request the ad server is asked for XML ("responsetype" is forced
				// to "xml"), and InvokeXmlToHash=true makes the later flow convert the result. The
				// same rewrite is applied to registration and actions below.
				if(isHashtable){
					lpaParamMap.put("responsetype","xml");
					eventContext.getMessage().setOutboundProperty("InvokeXmlToHash","true");
					returnObject = endUserCheckin(eventContext, lpaParamMap, callTime, timings, requestType);
				}
				else{
					returnObject = endUserCheckin(eventContext, lpaParamMap, callTime, timings, requestType);
				}
				break;
			}

			case enduserregistration: {
				if (isHashtable) {
					lpaParamMap.put("responsetype","xml");
					eventContext.getMessage().setOutboundProperty("InvokeXmlToHash","true");
					returnObject = defaultRequest(eventContext, lpaParamMap, timings);
					break;
				} else {
					returnObject = defaultRequest(eventContext, lpaParamMap, timings);
					break;
				}
			}
			case enduseractions:
				returnObject = endUserActions(eventContext, lpaParamMap,
						isHashtable, timings);
				break;
			case endusergetcampaigndata:
				returnObject = endUserGetCampaignData(eventContext,
						lpaParamMap, timings);
				break;
			case getmap:
				returnObject = getMap(eventContext, lpaParamMap, timings);
				break;
			// Types without a handler of their own are proxied as-is. Hashtable responses are
			// returned as raw bytes with a Content-Length header; all others return the ad server
			// payload object unchanged.
			default:
				if (isHashtable) {
					returnObject = defaultRequestHash(eventContext, lpaParamMap, timings);
					break;
				} else {
					returnObject = defaultRequest(eventContext, lpaParamMap,timings);
					break;
				}
			}
		} catch (Exception e) {
			// Guarded by the catch block: loggingMap stays empty on success, so errors are the
			// only thing written to paniErrorService.
			loggingMap.put("REQUEST_TYPE", requestType.toString());
			loggingMap.put("ERROR_TYPE", e.getMessage());

			paniErrorService.logError(loggingMap);
			returnObject = null;

		} finally {
			timings.setRequestType(requestType);
			// startTimeInPaniFlow is set before the try block, so this branch always runs once the
			// try has been entered. The hashtable collector replaces the XML one only for
			// hashtable requests.
			if(startTimeInPaniFlow != null)
			{
				if (isHashtable)
				{
					paniStatService = hashtablePaniStat;
				}
				// stop the timer
				endTimeInPaniFlow = System.nanoTime();

				// Collect Statistics
				// Calculate the elapsed time and store it in the statistics
				// collector
				timings.setStartTimeInPaniFlow(startTimeInPaniFlow);
				timings.setEndTimeInPaniFlow(endTimeInPaniFlow);

				// The duration is in nanoseconds. For example, a start of 1,000,000 and an end of
				// 4,500,000 stores 3,500,000 (3.5 ms).
				Long duration = (endTimeInPaniFlow - startTimeInPaniFlow);
				paniStatService.collectStats(requestType, duration);
				if (logger.isDebugEnabled())
				{
					logger.debug("Time in pani flow:  " + duration + " nanoseconds");
				}

			}
			// Performance is logged whether the handler succeeded or failed, using whatever phase
			// times were recorded before any failure.
			paniPerfLoggingService.logPerf(timings.calculatePerf());
		}
		return returnObject;
	}

	/***
	 * This processes the checkin request when the campaignId is in the format of PAN... For these, always return PANI ads.
	 *
	 *
	 * @param campaignID The Campaign ID included in the request
	 * @param lpaParamMap The list of parameters that we have.
	 * @return The cached response wrapped in an ilapresponse document
	 * @throws MuleException
	 * @throws Exception
	 */
	private String endUserCheckinWithCampaignID(String campaignID, Map lpaParamMap) throws MuleException, Exception {
		if (logger.isDebugEnabled())
		{
			logger.debug("In PANIFlow.endUserCheckinWithCampaignID()");
		}

		String reqId = campaignID.substring(8);

		//retrieve the document
		String docCacheKey = "d" + reqId;
		Document doc = (Document) getFromCache(docCacheKey);
		// A missing cache entry (expired or never written) is answered with the fixed campaign-id
		// error document.
		if(doc == null) {
			return errorResponse;
		}

		// Lets the image node creator adjust the cached response for this request's parameters
		// before it is wrapped.
		imgUtil.updateCachedResponse(doc,reqId,lpaParamMap) ;

		//Create a new ilapresponse document
		Document ilapDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

		//Create the root node of the document
		Element root = ilapDoc.createElement("ilapresponse");
		ilapDoc.appendChild(root);


		//Get the document element for the original document
		Element origDocRoot =  doc.getDocumentElement();

		//import the checkin doc into the ilap response document
		root.appendChild(ilapDoc.importNode(origDocRoot, true));

		//Create the xml helper based on the new ilapresponse document.
		XMLHelper helper = XMLHelper.newInstance(ilapDoc);

		return helper.getContentAsString();

	}

	/***
	 * This is the workhorse method of calling the checkin endpoint. It basically acts as a proxy and forwards the request on.
	 * It does intercept the message and parses it if there are PANi campaigns present. If so, then the  list of ads will be replaced by the Pani ads, if any
	 *
	 * @param eventContext The context of the call, available from mule. This is what is actually used for forwarding the request
	 * @param lpaParamMap A map of the query parameters that are present in the query string.
	 * @param timings  This is the statistics for this request that we will search through
	 * @return The XML or the hashtable based on the request
	 * @throws MuleException
	 * @throws Exception
	 */

	private String endUserCheckin(MuleEventContext eventContext, Map lpaParamMap, long timeCalled, PaniRequestTimings timings, RequestType requestType) throws MuleException, Exception {
		long totalTime = System.nanoTime();

		try
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("In PANIFlow.endUserCheckin()");
			}
			MuleMessage message = eventContext.getMessage();
			String campaignID = (lpaParamMap.get("campaignid") == null) ? "" : lpaParamMap.get("campaignid").toString();

			if(!campaignID.isEmpty() && paniUtils.isPAN(campaignID, (String)lpaParamMap.get("ver"))) 	{
				eventContext.getMessage().setOutboundProperty("Content-Type", "text/xml");
				return endUserCheckinWithCampaignID(campaignID, lpaParamMap);
			}


			// Set on every forwarded checkin so the ad server receives disablepani=False.
			lpaParamMap.put("disablepani", "False");

			if (logger.isDebugEnabled())
			{
				logger.debug("In PANIFlow.endUserCheckin() calling ad server with params " + lpaParamMap);
			}
			timings.setStartTimeForLPAPhase(System.nanoTime());
			MuleMessage adServerResponseMsg = callMuleEndpointSync(eventContext,"vm://vm.lpaAdapter?connector=vmConnPANService", lpaParamMap);
			timings.setEndTimeForLPAPhase(System.nanoTime());


			// Both a missing reply and a NullPayload reply are answered with the "temporarily
			// unavailable" document, sent as application/xml.
			if(adServerResponseMsg == null || NullPayload.getInstance().equals(adServerResponseMsg.getPayload()))
			{
				// Set the mime type to XML since we're returning an xml document
				eventContext.getMessage().setOutboundProperty("Content-Type", "application/xml");

				logger.error("In PANIFlow.endUserCheckin() error obtain response from ad server");
				return errorResponseNullPayload;
			}

			// Boolean.parseBoolean is true only for "true" (ignoring case). A missing header reads
			// as false, and the response is passed through unchanged.
			Boolean hasPani = Boolean.parseBoolean((String)adServerResponseMsg.getSessionProperty("x-lpa-haspani"));
			if(hasPani){

				if (logger.isDebugEnabled())
				{
					logger.debug("In PANIFlow.endUserCheckin() ad server response contains pani flight");
				}

				//Update the ad servers doc with the PANI ads.
				Document doc = endUserCheckinDoc(eventContext, message, lpaParamMap, adServerResponseMsg, timeCalled, timings);

				//parse the returned document and based on the results, decide what to do.
				XMLHelper helper = XMLHelper.newInstance(doc);
				IlapResponseCode irc = IlapResponseCode.determineResponseCode(helper);
				irc.infuseProperty(message,PropertyScope.OUTBOUND);

				if(irc.equals(IlapResponseCode.RESPONSE_SUCCESS))
				{
					String tranId = (String)adServerResponseMsg.getSessionProperty("x-lpa-transactionid");
					// The transaction id is sent back with hyphens removed and letters
					// upper-cased; for example "ab-12-cd" becomes "AB12CD". A success response
					// without an x-lpa-transactionid header throws NullPointerException here.
					eventContext.getMessage().setOutboundProperty("ilap.response.transactionid", tranId.replaceAll("[\\-]",""). toUpperCase ());
				}

				// Set the mime type to XML since we're returning an xml document
				eventContext.getMessage().setOutboundProperty("Content-Type", "application/xml");

				//Return the document contents of the AD calls and pani results combined
				return helper.getContentAsString();
			} else{
				//Create xml helper and get the doc from it for the response
				String xmlDocString = adServerResponseMsg.getPayloadAsString();
				XMLHelper helper = XMLHelper.newInstance(xmlDocString);

				//parse the returned document and based on the results, decide what to do.
				IlapResponseCode irc = IlapResponseCode.determineResponseCode(helper);
				irc.infuseProperty(message,PropertyScope.OUTBOUND);

				if(irc.equals(IlapResponseCode.RESPONSE_SUCCESS))
				{
					try
					{
						String lpaCampId = null;
						if(requestType.equals(RequestType.enduserplaceidcheckin)){
							// For placeid checkins the id is the first attribute of the first
							// campaign element. For other checkins it is the text of
							// /ilapresponse/message/campaignid. In both cases the first 8
							// characters are stripped before it is used as the transaction id.
							lpaCampId = helper.getNodeList("/ilapresponse/placeidcampaignlist/placeidcampaign/campaign").item(0).getAttributes().item(0).getNodeValue();
						}
						else
							lpaCampId = helper.getNodeList("/ilapresponse/message/campaignid/text()").item(0).getNodeValue();

						eventContext.getMessage().setOutboundProperty("ilap.response.transactionid", lpaCampId.substring(8));
					}
					catch (Exception ex)
					{
						// A response lacking the expected node only loses the transaction id
						// header. The payload is still returned.
						logger.error(ex);
					}
				}

				// Set the mime type to XML since we're returning an xml document
				eventContext.getMessage().setOutboundProperty("Content-Type", "application/xml");

				return adServerResponseMsg.getPayloadAsString();

			}
		}
		finally
		{
			if (latencyCheckinLogger.isDebugEnabled())
			{
				latencyCheckinLogger.debug("Total time: " + Long.toString((System.nanoTime() - totalTime) / 1000000) + " while performing checkin");
			}
		}
	}






	/**
	 * Looks up the lower-cased attribute name and maps null to "", so callers can call String
	 * methods without null checks.
	 */
	private String getAttributeValue(Map paramMap, String attributeName) {
		String attributeValue = (String)paramMap.get(attributeName.toLowerCase());
		return (attributeValue != null) ? attributeValue : "";
	}

	/**
	 * Rewrites latitude, longitude and searchdistance from the area parameters. For "circle",
	 * point 0 is the centre and the distance to point 1 is the radius. For example, a centre at
	 * 41.0,-87.0 and a point at 41.1,-87.0 give a search distance of about 11 km. Any other area
	 * type is treated as a polygon. A circle needs at least two points in each list, or indexing
	 * [1] throws.
	 */
	private void populateAreaOfInterestParams(Map lpaParamMap) {
		String areaType = getAttributeValue(lpaParamMap, "areatype");
		String[] polyLongitude = getAttributeValue(lpaParamMap, "polylongitude").split(",");
		String[] polyLatitude = getAttributeValue(lpaParamMap, "polylatitude").split(",");
		if (areaType.equalsIgnoreCase("circle"))
		{
			String longStr = Utilities.convertLatLong(polyLongitude[0]);
			String latStr = Utilities.convertLatLong(polyLatitude[0]);
			lpaParamMap.put("longitude", longStr);
			lpaParamMap.put("latitude", latStr);
			lpaParamMap.put("searchdistance", storefrontDistanceFormatter.format(
					com.velvorix.nmg.pani.util.Utilities.getDistanceWithStringParams(latStr,
							longStr,Utilities.convertLatLong(polyLatitude[1]), Utilities.convertLatLong(polyLongitude[1]), "false")));
		}
		else { // POLY
			List longList = new ArrayList();
			List latList = new ArrayList();
			double polyLongitudeCtr = determinePolyCenter(polyLongitude, longList);
			double polyLatitudeCtr = determinePolyCenter(polyLatitude, latList);

			lpaParamMap.put("longitude", polyLongitudeCtr + "");
			lpaParamMap.put("latitude", polyLatitudeCtr + "");
			lpaParamMap.put("searchdistance", storefrontDistanceFormatter.format(determineSearchDistance(polyLongitudeCtr, polyLatitudeCtr, latList, longList)));

		}
	}

	/**
	 * Returns the largest distance from the centre to any vertex, or 0.0 when latList is empty.
	 * longList must be at least as long as latList, because the two are paired by index.
	 */
	private double determineSearchDistance(double polyLongitudeCtr, double polyLatitudeCtr, List<Double> latList, List<Double> longList) {
		double searchDistance = 0.0;
		int index = 0;
		for(double polyLatitude :latList) {
			double distance = Utilities.getDistanceInternal(polyLatitudeCtr,polyLongitudeCtr, polyLatitude, longList.get(index), false);
			if(distance > searchDistance) searchDistance = distance;
			index++;
		}
		return searchDistance;
	}

	/**
	 * Appends every parsed value to doubleList, in order, and returns their mean. For example,
	 * "41.0, 42.0,43.0" gives 42.0. Each value is trimmed first because the input comes from a
	 * comma split that may leave spaces.
	 */
	private double determinePolyCenter(String[] stringArray, List<Double> doubleList) {
		double latLongCtr = 0.0;
		for(String latLongStr : stringArray)
		{
			latLongStr = latLongStr.trim();
			double latLongDouble = Utilities.convertLatLongToDouble(latLongStr);
			doubleList.add(latLongDouble);
			latLongCtr += latLongDouble;
		}
		return latLongCtr / stringArray.length;
	}
    /**
     * Parses "id:name,id:name" into Long-keyed pairs in header order. For example,
     * "123:NMS,456:citygrid-food" gives [123→NMS, 456→citygrid-food]. A null header gives an empty
     * list. An entry without ":" or with a non-numeric id throws.
     */
    public List<KeyValue> parseHeader(String header)
    {
        List<KeyValue> headerList = new ArrayList<KeyValue>();
        if (header != null)
        {
            String[] h1 = header.split(",");

            for (String h2 : h1)
            {
                String[] h3 = h2.split(":");
                headerList.add(new DefaultKeyValue(Long.valueOf(h3[0]), h3[1]));
            }

        }
        return headerList;
    }
	/**
	 * This method integrates the search results from the ad server with the
	 * XML responses from PANI endpoint. Pani endpoints are called for each
	 * PANi flight; PANi campaignids are added to the cache when applicable.
	 *
	 * @param eventContext
	 *            The context of the calling method.
	 * @param originalMessage
	 *            The incoming message; its session properties receive the
	 *            checkin headers of the integrated response.
	 * @param lpaParamMap
	 *            This is a map of the parameters from the query string.
	 * @param adServerResponseMsg
	 *            This is a response from the Ad Server.
	 * @param timeCalled
	 *            Start time of call. Placed in cache with the request id
	 * @param timings
	 *            This is the statistics for this request that we will search
	 *            through
	 * @return A document that contains the integrated response of search result
	 *         and PANi ads.
	 * @throws MuleException
	 * @throws Exception
	 */

	private Document endUserCheckinDoc(MuleEventContext eventContext,MuleMessage originalMessage, Map lpaParamMap,MuleMessage adServerResponseMsg, long timeCalled,PaniRequestTimings timings) throws MuleException, Exception
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("In PANIFlow.endUserCheckinDoc()");
		}
		//Variable declaration
        String checkinIdHeaderProperty = (String)adServerResponseMsg.getSessionProperty("x-lpa-checkinid");
        String geoCheckinIdHeaderProperty = (String)adServerResponseMsg.getSessionProperty("x-lpa-geocheckinid");
        String transactionIdHeaderProperty = (String)adServerResponseMsg.getSessionProperty("x-lpa-transactionid");
        String geoTransactionIdHeaderProperty = (String)adServerResponseMsg.getSessionProperty("x-lpa-geotransactionid");
        String endUserIdHeaderProperty = (String)adServerResponseMsg.getSessionProperty("x-lpa-enduserid");
        String affiliateNameTagProperty = (String)originalMessage.getSessionProperty("x-lpa-affiliatenametag");
		String partnerNameTagProperty = (String)originalMessage.getSessionProperty("x-lpa-partnername");
		String hasPaniHeaderProperty = (String)adServerResponseMsg.getSessionProperty("x-lpa-haspani");
		String paniHeaderProperty = (String)adServerResponseMsg.getSessionProperty("x-lpa-pani");
		String partnerName = "UNKNOWN";
		String citygridCategory = "";

		//Pani call attribute
		String sourceLatitudeStr = getAttributeValue(lpaParamMap, "latitude");
		String sourceLongitudeStr = getAttributeValue(lpaParamMap, "longitude");
		String keywords = getAttributeValue(lpaParamMap, "keywords");
		// Empty coordinates become "0.0" so that the later session properties and partner calls
		// always get a value.
		sourceLatitudeStr = (sourceLatitudeStr != null && !sourceLatitudeStr.isEmpty() ) ? Utilities.convertLatLong(sourceLatitudeStr) : "0.0";
		sourceLongitudeStr = (sourceLongitudeStr != null && !sourceLongitudeStr.isEmpty() ) ? Utilities.convertLatLong(sourceLongitudeStr) : "0.0";

		String request = getAttributeValue(lpaParamMap, "a");
		RequestType requestType = RequestType.convertRequest(request);

		//Update the appropriate attributes to support polygon checkins
		if(requestType == RequestType.enduserareacheckin) {
			if (logger.isDebugEnabled())
			{
				logger.debug("In PANIFlow.endUserCheckinDoc() populate area of interest for enduserareacheckin");
			}
			populateAreaOfInterestParams(lpaParamMap); //using areaType
		}
		else {// place checkin or consumer checkin
		  lpaParamMap.put("latitude", sourceLatitudeStr);
		  lpaParamMap.put("longitude", sourceLongitudeStr);
		}

		if (affiliateNameTagProperty == null)
		{
			affiliateNameTagProperty = "";
		}

		//Parse the pani header value into a list
		if (hasPaniHeaderProperty != null && !hasPaniHeaderProperty.isEmpty() && Boolean.parseBoolean(hasPaniHeaderProperty))
		{
			List<KeyValue> paniHeaderParsed = parseHeader(paniHeaderProperty);
			adServerResponseMsg.setSessionProperty("x-lpa-pani-parsed",paniHeaderParsed);
		}

		//Grab the maxAds passed in the query parameters
		String distunitStr = getAttributeValue(lpaParamMap, "distunit");
		String maxAdsStr = getAttributeValue(lpaParamMap, "maxads");

		// maxAds defaults to 1. A non-numeric value throws NumberFormatException, which aborts the
		// whole checkin.
		int maxAds = (maxAdsStr != null && !maxAdsStr.isEmpty() ) ?  Integer.parseInt(maxAdsStr) : 1;
		// Only the unit "Km" (ignoring case) switches distances to kilometres. Anything else,
		// including a missing unit, means miles.
		Boolean isKilometers = (distunitStr != null && !distunitStr.isEmpty() ) ? distunitStr.equalsIgnoreCase("Km") : Boolean.FALSE;

		//set the default value
		String isKMStr = "false";
		if(isKilometers) {
			isKMStr="true";
		}

		List<KeyValue> paniHeader = null;
		paniHeader = (List<KeyValue>)adServerResponseMsg.getSessionProperty("x-lpa-pani-parsed");

		StringBuffer newPaniHeader = new StringBuffer();
		int adCounter = 0;
		Document doc = adServerResponseMsg.getPayload(Document.class);
		XMLHelper helper = XMLHelper.newInstance(doc);
		Element root = doc.getDocumentElement();
        String storeFrontId = "";
		int requestNumber = 1;
		// Seeded per request from the clock. The generator is used only by adSelected to rotate
		// which partner ads fill the remaining slots.
		Random rand = new Random(System.currentTimeMillis());

		timings.setStartTimeForPANPhase(System.nanoTime());

		// Processes the flights in header order, and maxAds caps the total across all of them.
		// Once the cap is reached, each remaining flight's placeholder message is removed. NMS
		// flights are kept as they are: they count toward the cap and go back into the header.
		// Every other flight's placeholder is replaced by up to (maxAds - adCounter) partner ads.
		for(KeyValue paniHeaderEntry : paniHeader)
		{
			Long campaignId = (Long)paniHeaderEntry.getKey();
			partnerName = (String)paniHeaderEntry.getValue();

			if(adCounter >= maxAds)
			{
				//Save to remove it.
				Node replaceNode =  helper.getNode("//ilapresponse/message[creativeid=" + campaignId +"]");
				//Remove the message node.
				root.removeChild(replaceNode);
				continue;
			}
			else if (partnerName.equalsIgnoreCase("NMS")){
				newPaniHeader.append(campaignId.toString()).append(',');
				adCounter++;
				continue;
			}

			Node replaceNode =  helper.getNode("//ilapresponse/message[creativeid=" + campaignId+"]");

			//Get the partner for this flight.
	         Partner partner = paniService.getPartner(partnerName);
	        if(partner != null)
	        {
	        	// Asks the partner for more (or fewer) results than slots remain so that rotation
	        	// has a pool to pick from. For example, with maxAds 5, adCounter 1 and a request
	        	// factor 1.5, round(4 × 1.5) = 6.
	        	requestNumber = (int)Math.round((maxAds - adCounter) * partner.getRequestFactor());
	        	lpaParamMap.put("requestNumber", requestNumber + "");
		        try
		        {
		        	String addressToUse = "";

					lpaParamMap.put("adNetwork", partnerName);
		        	tempStorageUtil.store(IObjectStorage.KEYS.PARTNER, partnerName);
		        	addressToUse = partner.getAddress();

		        	// A mockpans parameter that is empty, or that names this partner, redirects
		        	// the call to the partner's mock address, if one is configured.
		        	if(lpaParamMap.containsKey("mockpans")) //see if we have a mockpans parameter in the request.
		        	{
			        	String queryParam = (String)lpaParamMap.get("mockpans");
			        	if(queryParam == null || queryParam.length() == 0 ||
			        			(queryParam != null && ! queryParam.isEmpty() &&
			        			queryParam.contains(partner.getName())))
			        	{
			        		String tempAddr = partner.getMockAddress();
			        		if(tempAddr != null && ! tempAddr.isEmpty())
			        		{
			        			addressToUse  = tempAddr;
			        		}
			        	}
		        	}

		        	//Set the headers
		        	adServerResponseMsg.setProperty("paniEndpoint", addressToUse, PropertyScope.OUTBOUND);
					adServerResponseMsg.setProperty("partnerName", partner.getName(), PropertyScope.OUTBOUND);

					if(partner.getName().equals("citygrid"))
					{
						citygridCategory = reduceCityGridCategory(partnerName);
						// If citygridCategory is missing we should not expect ads from citygrid
						if(citygridCategory.isEmpty()) {
							// Jumps to the catch below. The flight gets no partner ads, and its
							// placeholder node is still removed after the try.
							throw new Exception("CityGrid category can't be empty.");
						}

						lpaParamMap.put("citygridCategory", citygridCategory);

						if (affiliateNameTagProperty == null)
						{
							affiliateNameTagProperty = "";
						}

						if (partnerNameTagProperty == null)
						{
							partnerNameTagProperty = "";
						}

						// The placement is sent only when at least one tag is present. "%7C" is
						// the URL-encoded "|" separator.
						if(!affiliateNameTagProperty.isEmpty() || !partnerNameTagProperty.isEmpty())
						lpaParamMap.put("citygridPlacement", affiliateNameTagProperty + "%7C"  + partnerNameTagProperty);
					}

		        	if (logger.isDebugEnabled())
					{
						logger.debug("In PANIFlow.endUserCheckinDoc() calling ad server with params " + lpaParamMap);
					}
					MuleMessage message = null;
					// Plain CityGrid flights without keywords are skipped: message stays null, and
					// the empty-response branch below logs an error.
					if(partnerName.equalsIgnoreCase("CityGrid") && citygridCategory.equalsIgnoreCase("CityGrid") && keywords.isEmpty())
					{
						if (logger.isDebugEnabled())
						{
							logger.debug("In PANIFlow.endUserCheckinDoc() partnerName: " + partnerName + " requires keywords in request. Continuing...");
						}
					}
					else
					{
						long totalTime = System.nanoTime();

						// make PANI call using the ad server response message
						message = callMuleEndpointSync(adServerResponseMsg,eventContext, "vm://vm.paniAdapter?connector=vmConnPAN", lpaParamMap);

						if (latencyLogger.isDebugEnabled())
						{
							latencyLogger.debug("Total time: " + Long.toString((System.nanoTime() - totalTime) / 1000000) + " while calling endpoint for partner [" + partnerName + "]");
						}
					}
					//Set the partner and affiliate name tag session properties.
					if(partnerName.contains("mobile-spinach")) {
						if(partnerNameTagProperty != null && !partnerNameTagProperty.isEmpty())  {
							adServerResponseMsg.setSessionProperty("x-lpa-partnername", partnerNameTagProperty);
							adServerResponseMsg.setSessionProperty("x-lpa-affiliatenametag", affiliateNameTagProperty);
						}
					} else if(partnerName.contains("Dealmap")) {
							if(partnerNameTagProperty == null)
							{
								partnerNameTagProperty  = "";
							}
							if(affiliateNameTagProperty != null && !affiliateNameTagProperty.isEmpty()) {
								adServerResponseMsg.setSessionProperty("x-lpa-affiliatenametag", affiliateNameTagProperty + "%7C"  + partnerNameTagProperty);
							}
					} else {
						if(affiliateNameTagProperty != null && !affiliateNameTagProperty.isEmpty())  {
						adServerResponseMsg.setSessionProperty("x-lpa-affiliatenametag", affiliateNameTagProperty);
						}
						if(partnerNameTagProperty != null && !partnerNameTagProperty.isEmpty()) {
							adServerResponseMsg.setSessionProperty("x-lpa-partnername", partnerNameTagProperty);
						}
					}


					Object  paniPayload = null;

					if(message != null) {
						paniPayload = message.getPayload();
					}

					//Hande the empty response
					if( paniPayload == null || NullPayload.getInstance().equals(paniPayload) || message.getPayloadAsString().isEmpty())
					{
						logger.error("In PANIFlow.endUserCheckinDoc() error obtain response from pani");
					}
					else
					{
						String paniResponse = message.getPayloadAsString();
						if(logger.isDebugEnabled())
						{
							logger.debug("In PANIFlow.endUserCheckinDoc() " + partner.getName() + " response:" + paniResponse);
						}
						//If Regular user action is not found default to landing page
						Node dftUserActionNode = helper.getNode("//DefaultUserAction");
						String dftUserAction = "";
						if(dftUserActionNode != null) {
							dftUserAction  = helper.getNode(dftUserActionNode,"./UserAction/text()").getTextContent();
						}
						if(dftUserAction ==null || dftUserAction.isEmpty()) {
							dftUserAction = "LANDINGPAGE";
						}
				  		message.setOutboundProperty("defaultUserAction", dftUserAction);

				  		// The placeholder message of this flight, matched by creativeid. Its
				  		// campaign id is later stored in cache under "p" + request id so that
				  		// actions can map a PAN id back to the LPA campaign.
				  		Node msgNode = helper.getNode("//message[creativeid='" + campaignId +"']");

				  		String lpaCampId = helper.getNodeList(msgNode,"./campaignid/text()").item(0).getNodeValue();
						//Set the creative id

						String lpaCreativeId = helper.getNode(msgNode,"./creativeid/text()").getTextContent();
						if(lpaCreativeId == null)
						{
							lpaCreativeId = "";
						}
						message.setOutboundProperty("lpaCreativeId", lpaCreativeId);
						// Fixed creative id passed to the transformer with every partner response.
						message.setOutboundProperty("fakePaniCreativeId", "80000000");

						String ver = (String) lpaParamMap.get("ver");
						message.setOutboundProperty("lpaVersion", ver);

						//Set up the storeFront id for the message node
						NodeList nodeList = helper.getNodeList(msgNode,"./storefront/storefrontid/text()");
						if(nodeList.getLength() > 0)
						{
							storeFrontId = nodeList.item(0).getNodeValue();
						}


                        //set the outbound properties
                        message.setOutboundProperty("partnerNameTag", partnerNameTagProperty);
                        message.setOutboundProperty("partnerName", partner.getName());
						message.setOutboundProperty("storefrontId", storeFrontId);
						message.setOutboundProperty("sourceLatitude", sourceLatitudeStr);
						message.setOutboundProperty("sourceLongitude", sourceLongitudeStr);
						message.setOutboundProperty("isKilometers", isKMStr);
						message.setOutboundProperty("advertiserSource", partnerName);
						if(partner.getName().equals("citygrid"))
						{
							if( partnerName.equalsIgnoreCase("CityGrid") )
								message.setOutboundProperty("citygridCategory", keywords);
							else
								message.setOutboundProperty("citygridCategory", citygridCategory);
						}
						String tmpAffiliateName =  (String)adServerResponseMsg.getSessionProperty("x-lpa-affiliatenametag");
						if(tmpAffiliateName == null)
							tmpAffiliateName = "";
						message.setOutboundProperty("affiliateName", tmpAffiliateName);

						String iconSizeListStr =  (String) lpaParamMap.get("iconsizes");
						if(iconSizeListStr == null) {
							iconSizeListStr = "";
						}
						tempStorageUtil.store(IObjectStorage.KEYS.ICON_SIZES, iconSizeListStr);

						String mainImageSizeListStr = (String) lpaParamMap.get("imagesizes");
						if(mainImageSizeListStr == null) {
							mainImageSizeListStr = "";
						}
						tempStorageUtil.store(IObjectStorage.KEYS.MAIN_SIZES, mainImageSizeListStr);

						String bannerImageSizeListStr = (String) lpaParamMap.get("bannersizes");
						if(bannerImageSizeListStr == null) {
							bannerImageSizeListStr = "";
						}
						tempStorageUtil.store(IObjectStorage.KEYS.BANNER_SIZES, bannerImageSizeListStr);

						String couponImageSizeListStr = (String) lpaParamMap.get("couponsizes");
						if(couponImageSizeListStr == null) {
							couponImageSizeListStr = "";
						}
						tempStorageUtil.store(IObjectStorage.KEYS.COUPON_SIZES, couponImageSizeListStr);


						// A missing or non-numeric graphicsFormats leaves the format at 1.
						Integer gfmt = 1;
						String gfStr = (String)lpaParamMap.get("graphicsformats");
						if(gfStr != null) {
							try {
								gfmt = Integer.parseInt(gfStr);
							}catch(Exception ex) {

							}
						}

						tempStorageUtil.store(IObjectStorage.KEYS.GRAPHIC_FORMAT, gfmt);

						String imgTypeStr = (String)lpaParamMap.get("imagetype");
						if(imgTypeStr == null) {
							imgTypeStr = "URL";
						}
						tempStorageUtil.store(IObjectStorage.KEYS.IMAGE_RETURN_MODE, imgTypeStr);


						if(logger.isDebugEnabled())
						{
							logger.debug("In PANIFlow.endUserCheckinDoc() calling pani transformer");
						}
						// Converts the partner's raw response into LPA message format. The message
						// object is reused, so the outbound properties set above travel with it.
						message =  callMuleEndpointSync(message,eventContext, "vm://vm.paniToLPAFormat?connector=vmConnTransformer", paniResponse);
		 				//Empty response Handling
						Object payload = message.getPayload();
		 				if (null == payload || NullPayload.getInstance().equals(payload) || message.getPayloadAsString().isEmpty())
		 				{
		 					logger.error("In PANIFlow.endUserCheckinDoc() error obtain response from pani transformer");
		 				}
		 				else
		 				{
		           			Document lpaMessageDoc = message.getPayload(Document.class);
		           			if(logger.isDebugEnabled())
		           			{
		           			    XMLHelper lpaHelper = XMLHelper.newInstance(lpaMessageDoc);
		           			    logger.debug(lpaHelper.getContentAsString());
		           			}
		           			//Add it to the  final response
                            NodeList lpaMessageNodeList = lpaMessageDoc.getDocumentElement().getChildNodes();

		           			XMLHelper messageHelper = XMLHelper.newInstance(lpaMessageDoc);
							NodeList requestIdNodeList = messageHelper.getNodeList("//messages/message/campaignid/text()");

							// numberLeft counts the candidates not yet considered. Together with
							// the remaining slots it drives the rotation draw in adSelected.
							int numberLeft = requestIdNodeList.getLength();
							for(int i = 0; i < requestIdNodeList.getLength(); i++)
							{
							    if(adCounter == maxAds)
							    {
							        break;
							    }
							    else if (adSelected(partner.isAdRotation(), rand, numberLeft, (maxAds - adCounter)))
							    {
									// Index i of the child-node list is paired with index i of the
									// campaign id list. This assumes the transformer output root
									// holds only message elements, with no whitespace text nodes.
									Node lpaMessageNode  = lpaMessageNodeList.item(i);
								    String campaignIdStr = requestIdNodeList.item(i).getNodeValue();
									String requestId = campaignIdStr.substring(8);

									if(logger.isDebugEnabled())
									{
										logger.debug("In PANIFlow.endUserCheckinDoc() campaign id=" + campaignIdStr + " - request id=" + requestId);
									}

									//Write the response to cache so that when an action is performed on a member of the response, we can use get its data.
									adCounter = writeResponseToCache(lpaCampId,requestId,docBuilder,lpaMessageNode,adCounter, timeCalled);
									//Update the header
									newPaniHeader.append(campaignId.toString()).append(',');

									//Rebuild the xml doc with the processed results.
									Node messageNode = doc.importNode(lpaMessageNode, true);
									// Each selected ad is inserted before the placeholder, so ads
									// keep the flight's position in the response once the
									// placeholder is removed.
									root.insertBefore(messageNode, replaceNode);
							    }
							    numberLeft--;
							}
		 				}
	        		}
				}
				catch(Exception e)
				{
					logger.error(e, e);
					// A failure for one partner affects only that flight: its placeholder is still
					// removed below. The finally block still clears the per-thread temp storage.
				}
		        finally{
		        	//Always remove th custom variable.
		        	tempStorageUtil.remove();

				}
	        }
	        //Remove the originating node.
	        root.removeChild(replaceNode);
		}
		timings.setEndTimeForPANPhase(System.nanoTime());

		// The checkin headers are copied onto the incoming message. x-lpa-pani is rebuilt to list
		// only the flights that actually contributed ads, with a trailing comma after each id.
		originalMessage.setSessionProperty("x-lpa-checkinid", checkinIdHeaderProperty);
		originalMessage.setSessionProperty("x-lpa-geocheckinid", geoCheckinIdHeaderProperty);
		originalMessage.setSessionProperty("x-lpa-transactionid", transactionIdHeaderProperty);
		originalMessage.setSessionProperty("x-lpa-geotransactionid", geoTransactionIdHeaderProperty);
		originalMessage.setSessionProperty("x-lpa-enduserid", endUserIdHeaderProperty);
		originalMessage.setSessionProperty("x-lpa-pani", newPaniHeader.toString());
		originalMessage.setSessionProperty("latitude", sourceLatitudeStr);
		originalMessage.setSessionProperty("longitude", sourceLongitudeStr);


		//Blank out the text nodes directly under the root
        for(int i = 0; i < root.getChildNodes().getLength(); i++)
        {
            Node docNode = root.getChildNodes().item(i);
            if(docNode.getNodeType() == Node.TEXT_NODE)
                docNode.setNodeValue("");
        }

		return doc;

	}
	/**
	 * This method extracts the CityGrid category from the partner header name.
	 */
	public static String reduceCityGridCategory(String cityGridHeaderName) {

		if(cityGridHeaderName.equalsIgnoreCase("CityGrid"))
		return "CityGrid";

		String[] words = cityGridHeaderName.split("-");
		String category = "";
		if(words.length >= 2)
		{
			category = words[1];
		}
		return category;
	}

	/**
	 * Decides whether an ad is picked; with rotation enabled the pick is random
	 * when more ads are left than needed.
	 */
	public boolean adSelected(boolean adRotation, Random rand, int numberLeft, int numberNeeded)
	{
		if(!adRotation || numberNeeded >= numberLeft)
		{
			return true;
		}
		else
		{
			//Make sure that we aren't just grabbing the first numberNeeded that we find
			int randNum = rand.nextInt(numberLeft);
			if(randNum < numberNeeded) return true;
			else return false;
		}
	}

	/**
	 * <p>
	 * Writes Cache for PANi advertisement.
	 * </p>
	 *
	 * @param campaignId
	 *            LPA campaign id to cache for the request
	 * @param requestId
	 *            Request id used to build the cache keys
	 * @param messageNode
	 *            Message node to be written
	 * @return The incremented ad counter
	 */

	private int writeResponseToCache(String campaignId, String requestId,  DocumentBuilder docBuilder, Node messageNode, int adCounter, long timeCalled)
	{
		//Create a document to put the nodes into
		Document newDoc = docBuilder.newDocument();

		//import the node into a new doc and add a root node
		Node rootNode = newDoc.importNode(messageNode, true);
		newDoc.appendChild(rootNode);

		setToCache(requestId + "_checkin", "" + timeCalled);
		setToCache("d" + requestId, newDoc);
		setToCache("p" + requestId, campaignId);
		setToCache(requestId + "_timeout", new Integer(paniUtils.getCacheTimeout()));

		adCounter++;

		return adCounter;
	}

	private Object getFromCache(String key) {
		return getMemCachedClient().get(key);
	}

	private Object setToCache(String key, Object value)
	{
		// The expiry passed to the client is paniUtils.getCacheTimeout(), the same value for every
		// key written through this method.
		return getMemCachedClient().set(key, paniUtils.getCacheTimeout(), value);
	}

	/**
	 * Handles an action on an ad. PAN ids are mapped back to the cached LPA campaign ids before
	 * forwarding. Duration since checkin is logged, or a cache miss is logged if the checkin time
	 * has expired. USERSAVE extends the cache lifetime to the ad's expiry date.
	 */
	private Object endUserActions(MuleEventContext eventContext, Map lpaParamMap,boolean isHashTable, PaniRequestTimings timings)
			throws MuleException, Exception {

		if (logger.isDebugEnabled())
		{
			logger.debug("In PANIFlow.endUserActions()");
		}

		// Extract campaign id
		String requestId = paniUtils.getRequestId(lpaParamMap);
		Object[] ids = paniUtils.parseCampaignId(requestId, (String)lpaParamMap.get("ver"));

		if(ids == null)	{
			return errorResponse;
		}
		long cid = (long)ids[0];
		String realReqIdStr = (String)ids[1];
		boolean found = convertCampaignIDinLpaParamMap(lpaParamMap);

		if(!found) {
				eventContext.getMessage().setOutboundProperty("Content-Type", "text/xml");
				return errorResponse;
		}

		String userAction = paniUtils.getUserActionType(lpaParamMap);
		// If this is a PAN campaign ID continue
		if (paniUtils.isPAN(cid)){
			// check to see if we can find the matched checkin call
			String callTimeStr  = (String) memCachedClient.get(realReqIdStr + "_checkin");
			if (callTimeStr == null){
				ArrayList<Object> itemList = new ArrayList<Object>();
				itemList.add(realReqIdStr);
				paniLoggingService.logEntry(realReqIdStr, "checkin_action_cache_miss", itemList);
			}
			else {
				// compute the amount of time passed
				long curTime = System.currentTimeMillis();
				long callTime = Long.parseLong(callTimeStr);
				// Milliseconds since the checkin, narrowed to int. For example, a checkin at 1,000
				// ms and an action at 61,000 ms logs 60,000.
				Integer duration = (int)(curTime - callTime);
				// log the details
				ArrayList<Object> itemList;
				itemList = new ArrayList<Object>();
				itemList.add(realReqIdStr);
				itemList.add(userAction);
				itemList.add(duration);

				paniLoggingService.logEntry("" + realReqIdStr, "checkin_action_duration", itemList);
			}
			// reset the cache, keep alive for action
			if (userAction.equalsIgnoreCase("USERSAVE")) {
				updateExpirationDate(realReqIdStr);
			}
		}

		// handle non-PAN checkin id & end-point
		try {
		if(isHashTable){

			if (logger.isDebugEnabled())
			{
				logger.debug("In PANIFlow.endUserActions() calling defaultRequest for Hash conversion");
			}
			lpaParamMap.put("responsetype", "xml");
			eventContext.getMessage().setOutboundProperty("InvokeXmlToHash", "true");
			return defaultRequest(eventContext, lpaParamMap, timings);


			}
			else{
				if (logger.isDebugEnabled())
				{
					logger.debug("In PANIFlow.endUserActions() calling defaultRequest");
				}
				return defaultRequest(eventContext, lpaParamMap, timings);
			}
		}
		finally
		{

			if (logger.isDebugEnabled())
			{
				logger.debug("In PANIFlow.endUserActions() returned.");
			}
		}



	}

	/**
	 * Rewrites in place every parameter whose name contains "cid" or "campaignid" and holds a PAN
	 * id, replacing it with the proxy campaign id cached under "p" + request id. Returns false on
	 * the first unparsable id or cache miss, which can leave earlier keys already rewritten. Empty
	 * values are skipped.
	 */
	private boolean convertCampaignIDinLpaParamMap(Map pLpaParamMap)
	{
		Iterator it = pLpaParamMap.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry pairs = (Map.Entry)it.next();
			String key = (String)pairs.getKey();
			if(!key.contains("cid") && !key.contains("campaignid"))
			{
				continue;
			}
			else
			{
				String reqId = (String)pairs.getValue();
				if (reqId != null && ! reqId.isEmpty())
				{
					Object[] ids = paniUtils.parseCampaignId(reqId, (String)pLpaParamMap.get("ver"));
					if(ids == null)	{
						return false;
					}
					long cid = (long)ids[0];
					String reqlReqId = (String)ids[1];
					if (paniUtils.isPAN(cid))
					{
						long totalTime = System.nanoTime();
						Object proxyCampaignId = memCachedClient.get("p"+ reqlReqId);
						if (latencyMembaseLogger.isDebugEnabled())
						{
							latencyMembaseLogger.debug("Total time: " + Long.toString((System.nanoTime() - totalTime) / 1000000) + " while calling membase for key [" + "p" + reqlReqId + "]");
						}
						if (proxyCampaignId == null)
						{
							return false;
						}
						pLpaParamMap.put(key,proxyCampaignId );
					}
				}
			}
		}
		return true;
	}
	/*
	 * Handles the request when it receives GetMap request. It converts
	 * PAN campaign ids to the cached proxy campaign ids.
	 */
	private Object getMap(MuleEventContext eventContext, Map lpaParamMap, PaniRequestTimings timings)
			throws MuleException, Exception {

		if (logger.isDebugEnabled())
		{
			logger.debug("In PANIFlow.getMap() ");
		}
		// The result is ignored here: an unmapped id is forwarded to the ad server unchanged.
		convertCampaignIDinLpaParamMap(lpaParamMap);
		if (logger.isDebugEnabled())
		{
			logger.debug("In PANIFlow.getMap() calling ad server with params" + lpaParamMap);
		}
		timings.setStartTimeForLPAPhase(System.nanoTime());
		MuleMessage adServerResponseMsg = callMuleEndpointSync(eventContext, "vm://vm.defaultLpaAdapter?connector=vmConn", lpaParamMap);
		timings.setEndTimeForLPAPhase(System.nanoTime());
		Object adServerResponse = adServerResponseMsg.getPayload();
		String contentType =  (String)adServerResponseMsg.getInboundProperty("Content-Type");
		eventContext.getMessage().setOutboundProperty("Content-Type", contentType);

		if (logger.isDebugEnabled())
		{
			logger.debug("In PANIFlow.getMap() invoked AdServer:" + adServerResponse);
		}
		return adServerResponse;
	}

	/*
	 * Handles the request when it receives endusergetcampaigndata from ILAP
	 * client
	 */
	private Object endUserGetCampaignData(MuleEventContext eventContext,
			Map lpaParamMap, PaniRequestTimings timings)
			throws MuleException, Exception {

		if (logger.isDebugEnabled())
		{
			logger.debug("In PANIFlow.endUserGetCampaignData() ");
		}

		Object adServerResponse = null;
		// if it is not a PANI - call ad-server and forward the response.
		if (!isPAN(lpaParamMap)) {
			if (logger.isDebugEnabled())
			{
				logger.debug("In PANIFlow.endUserGetCampaignData() calling ad server with params" + lpaParamMap);
			}
			timings.setStartTimeForLPAPhase(System.nanoTime());
			MuleMessage adServerResponseMsg = callMuleEndpointSync(eventContext, "vm://vm.defaultLpaAdapter?connector=vmConn", lpaParamMap);
			timings.setEndTimeForLPAPhase(System.nanoTime());
			adServerResponse = adServerResponseMsg.getPayload();
			String contentType =  (String)adServerResponseMsg.getInboundProperty("Content-Type");
			eventContext.getMessage().setOutboundProperty("Content-Type", contentType);
			if (logger.isDebugEnabled())
			{
				logger.debug("In PANIFlow.endUserGetCampaignData() invoked AdServer:" + adServerResponse);
			}

		}
		// if it is a PANI -> Look for the file first in cache.  If not found, load and set the response
		else {

			String reqId = (String)lpaParamMap.get("campaignid");
			Object[] ids = paniUtils.parseCampaignId(reqId, (String)lpaParamMap.get("ver"));
			if(ids == null)	{
				// Set the mime type to XML since we're returning an xml document
				eventContext.getMessage().setOutboundProperty("Content-Type", "text/xml");
				return errorResponse;
			}
			String realReqId = (String)ids[1];

			String  sizeType = (String)lpaParamMap.get("typecode");
			//Find the enum based on the code string
            ImageSizeTypes ist = ImageSizeTypes.getImageSizeTypeByString(sizeType);
			//look for existing cached image
            ICacheKey cacheKey  = new ImageCacheKey(realReqId, ist);
            try {
            	byte[] image = null;
            	try {
            		image = (byte[])getFromCache(cacheKey.getKey());
            	} catch(Exception e) {
            		logger.error(e.getMessage());
            	}
            	// An unknown or missing graphicsformats falls back to PNG.
            	ImageMimeTypes mimeType = ImageMimeTypes.getMimeTypeByString((String) lpaParamMap.get("graphicsformats"), ImageMimeTypes.PNG);
            	//Not found
				if(image == null) {
				   PaniImage paniImage = loadImage(realReqId, ist, mimeType);
				   if(paniImage != null) {
					   image = paniImage.getImgBits();
				   }
				}

				// Set the content type to the image mime type
				eventContext.getMessage().setOutboundProperty(
						"Content-Type", mimeType.getContentType());

				// If no image could be found or loaded, the ByteArrayInputStream constructor
				// throws. That is caught below and logged as a warning, and null is returned.
				adServerResponse = new ByteArrayInputStream(image);
            }catch(Exception e) {
				logger.warn("Failed to get image", e);
            }
		}
		return adServerResponse;
	}

	private boolean isPAN(Map pLpaParamMap) {
		String requestID = (String) pLpaParamMap.get("campaignid");
		return paniUtils.isPAN(requestID,  (String)pLpaParamMap.get("ver"));
	}

	/**
	 * This function calls the default request and returns the response based on the nature
	 * of the response (XML or HASH)
	 * @param eventContext The context of the event
	 * @param lpaParamMap  The parameter map that contains the request parameters
	 * @param timings The timings that we will store the performance of this entire call in.
	 * @return	The result of the call. Either XML or HASH. In all cases this is a payload
	 * 			that can be returned directly from the OnCall method
	 * @throws MuleException  Thrown for errors in the muleflow
	 * @throws Exception  Thrown for application errors
	 */
	private Object defaultRequest(MuleEventContext eventContext, Map lpaParamMap, PaniRequestTimings timings)
			throws MuleException, Exception {
		if (logger.isDebugEnabled())
		{
			logger.debug("In PANIFlow.defaultRequest() calling ad server with params" + lpaParamMap);
		}
		timings.setStartTimeForLPAPhase(System.nanoTime());
		MuleMessage adServerResponseMsg = callMuleEndpointSync(eventContext, "vm://vm.defaultLpaAdapter?connector=vmConn", lpaParamMap);
		timings.setEndTimeForLPAPhase(System.nanoTime());

		String contentType =  (String)adServerResponseMsg.getInboundProperty("Content-Type");
		if(contentType != null && ! contentType.isEmpty())
		{
			eventContext.getMessage().setOutboundProperty("Content-Type", contentType);

		}
		Object adServerResponse = adServerResponseMsg.getPayload();
		if (logger.isDebugEnabled()){
			logger.debug("In PANIFlow.defaultRequest() invoked AdServer:" + adServerResponse);
		}
		return adServerResponse;
	}


	private byte[] defaultRequestHash(MuleEventContext eventContext, Map lpaParamMap, PaniRequestTimings timings)throws MuleException, Exception
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("In PANIFlow.defaultRequestHash() calling ad server with params" + lpaParamMap);

		}
		timings.setStartTimeForLPAPhase(System.nanoTime());
		MuleMessage adServerResponseMsg = callMuleEndpointSync(eventContext, "vm://vm.defaultLpaAdapter?connector=vmConn", lpaParamMap);
		timings.setEndTimeForLPAPhase(System.nanoTime());

		String contentType =  (String)adServerResponseMsg.getInboundProperty("Content-Type");
		if(contentType != null && ! contentType.isEmpty())
		{
			eventContext.getMessage().setOutboundProperty("Content-Type", contentType);

		}

		byte[] b = adServerResponseMsg.getPayloadAsBytes();
		String contentLength = (String)adServerResponseMsg.getInboundProperty("Content-Length");
		if(contentLength != null && !contentLength.isEmpty()){
			eventContext.getMessage().setOutboundProperty("Content-Length", contentLength);
		}
		else{
			// When the ad server gave no Content-Length, the header is computed from the byte
			// length of the payload.
			eventContext.getMessage().setOutboundProperty("Content-Length", Integer.toString(b.length));
		}

		if (logger.isDebugEnabled()){
				logger.debug("In PANIFlow.defaultRequestHash() invoked AdServer:" + b);
		}
		return b;

	}


	/**
     *
     * Call the given mule endpoint will bi-directional behavior (unlike send())
     *
     * @param endpoint,
     *            The endpoint to call
     * @param payload,
     *            The payload to send
     * @return The result from the endpoint
     * @throws MuleException
     */
   private MuleMessage callMuleEndpointSync(MuleEventContext eventContext,
                   String endpoint, Object payload) throws MuleException
   {
           long totalTime = System.nanoTime();
           try
           {
						// A new message is built from the payload alone, so no properties from the
						// incoming event are carried over. The overload below reuses an existing
						// message and its properties instead.
						MuleMessage outgoingMsg= new DefaultMuleMessage(payload,
                		   eventContext.getMuleContext());

                   MuleMessage result = eventContext.sendEvent(outgoingMsg,endpoint);
                   return result;
           }
           catch (MuleException ex)
           {
                   logger.error(ex);
                   throw ex;
           }
           finally
           {
                   if (latencyEndpointLogger.isDebugEnabled())
                   {
                           latencyEndpointLogger.debug("Total time: " + Long.toString((System.nanoTime() - totalTime) / 1000000) + " while calling endpoint [" + endpoint + "]");
                   }
           }
   }

   private MuleMessage callMuleEndpointSync(MuleMessage outgoingMsg, MuleEventContext eventContext,
           String endpoint, Object payload) throws MuleException
    {
        long totalTime = System.nanoTime();
        try
        {
			outgoingMsg.setPayload(payload);
            MuleMessage result = eventContext.sendEvent(outgoingMsg, endpoint);
            return result;
        }
        catch (MuleException ex)
        {
            logger.error(ex);
            throw ex;
        }
        finally
        {
            if (latencyEndpointLogger.isDebugEnabled())
            {
                latencyEndpointLogger.debug("Total time: " + Long.toString((System.nanoTime() - totalTime) / 1000000) + " while calling endpoint [" + endpoint + "]");
            }
        }
    }


	/**
	 * <p>
	 * Updates expiration date of data within cache
	 * </p>
	 *
	 * @param reqId
	 *            Request id of the cached ad.
	 *
	 */

	private void updateExpirationDate(String reqId) throws Exception {
		String docReqId = "d" + reqId;
		Document doc = (Document) memCachedClient.get(docReqId);

		if (doc != null) {
			XMLHelper xmlHelper = XMLHelper.newInstance(doc);
			Date expDate = Utilities.getLPAFormatDate(xmlHelper.getNode(
					"//expirydate/text()").getTextContent());
			if (expDate != null) {
				int dateInSecs = (int) (expDate.getTime() / 1000);
				memCachedClient.set(docReqId, dateInSecs, doc);

				String timeCalledKey = reqId + "_checkin";
				Object timeCalled = memCachedClient.get(timeCalledKey);

				if (timeCalled != null) {
					memCachedClient.set(timeCalledKey, dateInSecs, timeCalled);
				}

				String campId = "p" + reqId;
				String campaignId = (String) memCachedClient.get(campId);
				if (campaignId != null) {
					memCachedClient.set(campId, dateInSecs, campaignId);
				}

				String advNameId = reqId + "_advertiserName";
				String advName = (String) memCachedClient.get(advNameId);
				if (advName != null) {
					memCachedClient.set(advNameId, dateInSecs, advName);
				}

				String closeStoreNameId = reqId + "_closeStorFrontName";
				String storeName = (String) memCachedClient.get(closeStoreNameId);
				if (storeName != null) {
					memCachedClient.set(closeStoreNameId, dateInSecs, storeName);
				}

                String categoryId = reqId + "_category";
                String nmgCatefory = (String) memCachedClient.get(categoryId);
                if (nmgCatefory != null) {
                    memCachedClient.set(categoryId, dateInSecs, nmgCatefory);
                }

                String arrivalTextId = reqId + "_arrivalText";
                String arrivalText = (String) memCachedClient.get(arrivalTextId);
                if (arrivalText != null) {
                    memCachedClient.set(arrivalTextId, dateInSecs, arrivalText);
                }

                String destLatitudeId = reqId + "_destLatitude";
                Double destLatitude = (Double) memCachedClient.get(destLatitudeId);
                if (destLatitude != null) {
                    memCachedClient.set(destLatitudeId, dateInSecs, destLatitude);
                }

                String destLongitudeId = reqId + "_destLongitude";
                Double destLongitude = (Double) memCachedClient.get(destLongitudeId);
                if (destLongitude != null) {
                    memCachedClient.set(destLongitudeId, dateInSecs, destLongitude);
                }

				String timeoutId = reqId + "_timeout";
				// Unlike the other keys, the timeout entry is overwritten with the expiry seconds
				// themselves rather than its previous value.
				memCachedClient.set(timeoutId, dateInSecs, new Integer(dateInSecs));

				// reset the expiration for the cached images
				List<String> imageKeyList = getPossibleCachedImageKeys(reqId);

				Map<String, Object> cachedImageMap = memCachedClient.getBulk(imageKeyList);

				if (cachedImageMap == null || cachedImageMap.size() == 0) {

					return;

				} else {
					Iterator<Map.Entry<String, Object>> iter = cachedImageMap
							.entrySet().iterator();

					while (iter.hasNext()) {
						Map.Entry<String, Object> entry = iter.next();
						memCachedClient.set(entry.getKey(), dateInSecs,
								entry.getValue());
					}
				}

			}

		} else {
			throw new Exception("Ad already timed out and cannot be saved");
		}
	}

	/**
	 * Lists the cache keys for every supported image size of one request. Used to extend image
	 * entries together with the ad.
	 */
	private List<String> getPossibleCachedImageKeys(String requestId) {
		ArrayList<String> keyList = new ArrayList<String>();
		for (ImageSizeTypes ist : ImageSizeTypes.values()) {
			if(ist.isSupported()) {
				ICacheKey cacheKey  = new ImageCacheKey(requestId, ist);
				keyList.add(cacheKey.getKey());
			}
		}
		return keyList;
	}

	/**
	 * <p>
	 * Loads an image using the request info cached for the request id.
	 * </p>
	 *
	 * @param requestId
	 *            Request id of the cached ad.
	 * @param typeCode
	 *            Size of image.
	 * @param gfmt
	 *            Image MIME type.
	 * @throws Exception Thrown when the cached request info is missing.
	 *
	 */
	private PaniImage loadImage(String requestId, ImageSizeTypes typeCode, ImageMimeTypes gfmt)
			throws Exception
	{
		boolean isProximityBannerImage = false;
		long totalTime = System.nanoTime();
		ImageCacheItem item = (ImageCacheItem)memCachedClient.get(requestId + "_reqinfo");

		if (latencyMembaseLogger.isDebugEnabled())
		{
			latencyMembaseLogger.debug("Total time: " + Long.toString((System.nanoTime() - totalTime) / 1000000) + " while calling membase for key [" + requestId + "_reqinfo" + "]");
		}

		if (item == null)
		{
			throw new Exception("Cache miss while trying to get cached data for request id key: " + requestId + "_reqinfo");
		}

		String imageUrl = "";
        String partnerName = item.getPartnerName();
        String partnerCategory = item.getPartnerCategory();
		// Banners become proximity banners when forced by configuration; their size type is mapped
		// to the proximity equivalent. Any type not listed here is also drawn as a proximity
		// banner, from the cached source and destination data instead of a partner URL.
		switch (typeCode.imageType()) {
			case ICON:
				imageUrl = item.getIconUrl();
				break;
			case BANNER:
				if(!imgUtil.isForceProximityBanners())
				{
					imageUrl = item.getBannerUrl();

				} else {
					isProximityBannerImage = true;
					typeCode = ImageSizeTypes.mapBannerToProximity(typeCode);
				}
				break;
			case MAIN:
				imageUrl = item.getMainUrl();
				break;
			case COUPON:
				imageUrl = item.getCouponUrl();
				break;
			default:
				isProximityBannerImage = true;
				break;
		}

        if (!isProximityBannerImage)
        {
			PaniImage savedImage = imgUtil.getImage (partnerName, partnerCategory, imageUrl, typeCode, gfmt);

            return savedImage;
        }
        else {

            String sourceLatitude = item.getSourceLatitude();
            String sourceLongitude = item.getSourceLongitude();
            String advertiserName = item.getAdvertiserName();
            String destLatitude = item.getDestLatitude();
            String destLongitude = item.getDestLongitude();
            String arrivaltext = item.getArrivalText();
            String isKiloMeter = item.getIsKiloMeter();
            String advertiserSourceName = item.getAdvertiserSourceName();
            return imgUtil.getProximityBannerImage(partnerName, partnerCategory, advertiserSourceName, sourceLatitude, sourceLongitude, destLatitude, destLongitude, advertiserName, isKiloMeter, arrivaltext, typeCode, gfmt);
        }
	}
}
