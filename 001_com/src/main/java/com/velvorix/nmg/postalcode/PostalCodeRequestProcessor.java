/*
 * Mule component that fills in latitude and longitude for a request carrying a postal code but no
 * coordinates. onCall reads the payload as a map, names the request type from the originating
 * endpoint, and asks getPostalcodeEntriesFromPayload whether a lookup is needed. If so, it splits
 * the "zip:country" value, sends it to the LBSP retrieval flow over VM and waits for the reply,
 * then writes the returned session coordinates into the payload under keys chosen by request type.
 * Elapsed time and a failure flag go to the statistics monitor. The reply is a new message
 * carrying the payload and the original properties, or an XML error string.
 */
package com.velvorix.nmg.postalcode;

import com.velvorix.nmg.ZipToLatLongConvertionMonitor;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.mule.DefaultMuleMessage;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;
import org.springframework.beans.factory.annotation.Autowired;

public class PostalCodeRequestProcessor implements Callable {
	/**
	 * Default country used when the postal code value carries none.
	 */
	private String countryCode;
	private int timeout;
	private String errorResp = "<ilapresponse><errmsg><![CDATA[@@ERRMSG@@]]></errmsg></ilapresponse>";
    @Autowired
    private ZipToLatLongConvertionMonitor zipToLatLongStatisticsService;
	private Logger logger;
	
	public String getCountryCode() {
		return countryCode;
	}
	
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	public int getTimeout() {
		return timeout;
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	@PostConstruct
	public void init(){
        logger = Logger.getLogger(this.getClass());
        
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object onCall(MuleEventContext evtContext) throws Exception {
		// Start time in nanoseconds; each recorded duration is measured from here.
		long st = System.nanoTime();
		String wapiRequestTypeStr = "";
		MuleMessage origMessage = evtContext.getMessage();
		// Copies of the non-null inbound and outbound properties, reused for both the pass-through
		// and the enriched reply.
		Map<String, Object> ibpropMap = getInboundPropertiesmap(origMessage);
		Map<String, Object> obpropMap = getOutboundPropertiesmap(origMessage);
		Map<String, Object> payload = (Map<String, Object>) origMessage.getPayload(Map.class);
		//check whether postal code exists or not 
		String muleOriginatingEndpoint = (String)origMessage.getInboundProperty("MULE_ORIGINATING_ENDPOINT");
		if(logger.isDebugEnabled()) logger.debug("Mule Originating Endpoint is " + muleOriginatingEndpoint);
		
		// The request type decides which payload keys hold coordinates: "reportAction" uses
		// lat1/lon1, "getDirections" uses lat/lon, and any other endpoint, left as "", uses
		// latitude/longitude.
		if("endpoint.servlet.reportAction".equals(muleOriginatingEndpoint)){
			wapiRequestTypeStr = "reportAction";
		}
		if("endpoint.servlet.getDirections".equals(muleOriginatingEndpoint)){
			wapiRequestTypeStr = "getDirections";
		}

		Map<String, String> zipEntries = getPostalcodeEntriesFromPayload(payload, wapiRequestTypeStr);
		// Nothing to look up: the payload is passed on in a new message and no timing is recorded.
		if(zipEntries == null|| zipEntries.isEmpty()){
			//no postal code
			MuleMessage outgoingMsg = new DefaultMuleMessage(payload, ibpropMap, obpropMap, null, evtContext.getMuleContext());
			return outgoingMsg;
		}
		//now check the format of the content
		Iterator<Map.Entry<String, String>> iter = zipEntries.entrySet().iterator();
		// The entry map holds at most the single key "postalcode", so this loop runs at most once.
		while(iter.hasNext()){
			Map.Entry<String, String> entry = iter.next();			
			String zipValue = entry.getValue();
			String[] ss = parsePostalCodeParameter(zipValue);
			// Example: ":US" splits to a blank zip and lands here, recorded as a failure with its
			// duration.
			if(ss == null || (ss[0]).isEmpty()){
				//return error message
				long et = System.nanoTime();
				long duration = (et - st);
				zipToLatLongStatisticsService.addItem(duration, true);
				return createErrorResponse("Zipcode is null or empty"); 
			}
			try{
				MuleMessage msg = callLBSPService(ss[0], ss[1], evtContext);
				// The VM flow's reply must carry both session properties; a missing one gives an
				// error reply.
				Double lat = (Double)msg.getSessionProperty("latitude");
				Double lon = (Double)msg.getSessionProperty("longitude");
				if(lat == null || lon == null){
	                return createErrorResponse("Failed to get lat/lon value");					
				}
				// Writes coordinates as strings under the same keys
				// getPostalcodeEntriesFromPayload checks, so a later pass over this payload finds
				// them present and skips the lookup.
				if (wapiRequestTypeStr.equals("reportAction")) {
					String latKey = "lat1";
					String longKey = "lon1";
					payload.put(latKey, lat.toString());
					payload.put(longKey, lon.toString());					
				}
				else if (wapiRequestTypeStr.equals("getDirections")) {
					String latKey  = "lat";
					String longKey = "lon";
					payload.put(latKey, lat.toString());
					payload.put(longKey, lon.toString());					
				} else {
					payload.put("latitude", lat.toString());
					payload.put("longitude", lon.toString());					
				}
			}
			catch(Exception e){
				// Covers routing failures rethrown by callLBSPService as well as a session
				// property that is not a Double failing the cast.
				long et = System.nanoTime();
				long duration = (et - st);
				zipToLatLongStatisticsService.addItem(duration, true);
				logger.error("Failed to get lat/long value", e);
				return createErrorResponse("Failed to get lat/lon value");
			}
		}
		long et = System.nanoTime();
		long duration = (et - st);
		// Reached only when every entry was resolved; recorded with the failure flag false.
		zipToLatLongStatisticsService.addItem(duration, false);

		// Unlike the pass-through reply, this one also forwards user-agent as an outbound
		// property.
		MuleMessage outgoingMsg = new DefaultMuleMessage(payload, ibpropMap, obpropMap, null, evtContext.getMuleContext());
		Object userAgent = origMessage.getInboundProperty("user-agent");
		if(userAgent != null){
			//just pass the user-agent as outgoing property
			outgoingMsg.setOutboundProperty("user-agent", userAgent);
		}
		return outgoingMsg;
	}

	
	
	/**
	 * Builds a fresh message from the original payload with the zip and country as outbound
	 * properties, then waits on sendEvent for the flow's reply; failures are logged and rethrown
	 * so onCall can report them.
	 */
	private MuleMessage callLBSPService(String zip, String ctr, MuleEventContext evtContext) throws Exception {
		MuleMessage outgoingMsg = new DefaultMuleMessage(evtContext.getMessage().getOriginalPayload(), evtContext.getMuleContext());
		outgoingMsg.setOutboundProperty("zipcode", zip);
		outgoingMsg.setOutboundProperty("country-code", ctr);
		try{
			MuleMessage lbspMessage = 	evtContext.sendEvent(outgoingMsg, "vm://vm.lbspRetrievalFlow?connector=vmConn");
			
			return lbspMessage;
		}
		catch(Exception e){
			logger.error("Failed to route request to LBSP service", e);
			throw e;
		}

	}
	
	/**
	 * Returns a map with "postalcode" mapped to its value when that value is non-empty and the
	 * coordinate pair for the request type is incomplete, and an empty map otherwise. Keys are
	 * lowercased first and null values dropped, so "PostalCode" and "LAT1" still match; if two
	 * keys differ only by case, only one of them survives.
	 */
	public Map<String, String> getPostalcodeEntriesFromPayload(Map<String, Object> payload, String wapiRequestTypeStr){
		Map<String, String> resultMap = new HashMap<String, String>();
		if(payload == null || payload.isEmpty()){
			return resultMap;
		}
		Map<String, Object> lh = new HashMap<String, Object>();
		//first we need to convert keys to lower case
		Iterator<Map.Entry<String, Object>> iter = payload.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey().toLowerCase();
			Object value = entry.getValue();
			if(value == null){
				continue;
			}
			lh.put(key, value);
		}
		if(lh.isEmpty()){
			return resultMap;
		}
		iter = lh.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			if(key.equals("postalcode")){//check whether postalcode value is empty or not
				String vs = value.toString();
				if(vs.isEmpty()){
					continue;
				}
				//check whether the lat/longitude exists in the content or not
				Object latV     = lh.get("latitude");
				Object longV    = lh.get("longitude");
				if (wapiRequestTypeStr.equals("reportAction")) {
					latV  = lh.get("lat1");
					longV = lh.get("lon1");					
				}
				if (wapiRequestTypeStr.equals("getDirections")) {
					latV  = lh.get("lat");
					longV = lh.get("lon");					
				}
				String latS = latV == null ? "" : latV.toString();
				String longS = longV == null ? "" : longV.toString();				
				// The lookup is skipped only when both coordinates are present and non-empty; for
				// example, lat "40.7" with lon "" still triggers it.
				if(!(latS.isEmpty() || longS.isEmpty())){
					continue;
				}
				resultMap.put(key, vs);			
			}
		}
		return resultMap;
	}
	
	/**
	 * Splits "zip:country": "10001:US" gives {"10001", "US"}, while "10001" or "10001:" gives
	 * {"10001", countryCode}, because the missing second part throws and is caught. The zip is
	 * URL-encoded as UTF-8 with + turned into %20, so "SW1A 1AA" becomes "SW1A%201AA".
	 */
	private String[] parsePostalCodeParameter(String param){
		if(param == null || param.isEmpty()){
			return null;
		}
		String[] ts = new String[2];
		String[] ss = param.split(":");
		String zip = "";
		String ctr = countryCode;
		try{
			if(ss[0] == null) ss[0] = "";
			zip = URLEncoder.encode(ss[0], "UTF-8");
			zip = zip.replaceAll("\\+", "%20");
		}catch(Exception e){
			
		}
		try{
			if(ss[1] == null) ss[1] = "";
			if(ss[1].isEmpty()){
				ss[1] = countryCode;
			}
			ctr = ss[1];
		}catch(Exception e){
			
		}
		ts[0] = zip;
		ts[1] = ctr;
		
		return ts;
	}
	
	/**
	 * A null or empty message yields "" rather than the filled template.
	 */
	private String createErrorResponse(String errMsg){
		if(errMsg == null || errMsg.isEmpty()){
			return "";
		}
		errMsg = errorResp.replace("@@ERRMSG@@", errMsg);
		return errMsg;
	}
	/**
	 * A null message or one with no property names gives a fresh empty map; null-valued properties
	 * are left out.
	 */
	private  Map<String, Object> getInboundPropertiesmap(MuleMessage origMessage) {
		if (origMessage == null) {
			return new HashMap<String, Object>();
		}
		Set<String> propNames = origMessage.getInboundPropertyNames();
		if (propNames == null || propNames.isEmpty()) {
			return new HashMap<String, Object>();
		}
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		for (String propName : propNames) {
			Object value = origMessage.getInboundProperty(propName);
			if (value != null) {
				resultMap.put(propName, value);
			}
		}
		return resultMap;
	}
	
	/**
	 * Same copy rule as for inbound properties, applied to the outbound ones.
	 */
	private  Map<String, Object> getOutboundPropertiesmap(MuleMessage origMessage) {
		if (origMessage == null) {
			return new HashMap<String, Object>();
		}
		Set<String> propNames = origMessage.getOutboundPropertyNames();
		if (propNames == null || propNames.isEmpty()) {
			return new HashMap<String, Object>();
		}
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		for (String propName : propNames) {
			Object value = origMessage.getOutboundProperty(propName);
			if (value != null) {
				resultMap.put(propName, value);
			}
		}
		return resultMap;
	}	
	
}
