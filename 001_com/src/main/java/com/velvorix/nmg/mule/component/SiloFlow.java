package com.velvorix.nmg.mule.component;

import com.velvorix.nmg.pani.silo.enums.SiloType;
import com.velvorix.nmg.pani.util.Utilities;

import java.text.ParseException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mule.DefaultMuleMessage;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleException;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;

/**
 * Mule callable that decides whether a request is served by this silo or forwarded to the other
 * one, based on the request's longitude, then sends it on and copies selected response headers
 * back.
 */
public class SiloFlow implements Callable {
	private static final Logger logger =
        Logger.getLogger(SiloFlow.class);
	
	private String errorResp = "<ilapresponse><errmsg><![CDATA[Empty mule payload]]></errmsg></ilapresponse>";
	
	SiloType silo;
	String naSiloLocation;
	String euSiloLocation;
	
	public String getSilo()
	{
		return(silo.getSiloAlias());
	}
	/**
	 * Throws ParseException for an unknown alias; silo must be set before onCall, which
	 * dereferences it without a null check.
	 */
	public void setSilo (String s) throws ParseException
	{
		this.silo = SiloType.parseSilo(s);
	}
	
	public String getNaSiloLocation()
	{
		return naSiloLocation;
	}
	public void setNaSiloLocation (String naSiloLocation)
	{
		this.naSiloLocation = naSiloLocation;
	}
	public String getEuSiloLocation()
	{
		return euSiloLocation;
	}
	public void setEuSiloLocation (String euSiloLocation)
	{
		this.euSiloLocation = euSiloLocation;
	}
	/**
	 * Latitude is accepted but ignored. Example: longitude -29.9 gives the EU silo, exactly -30
	 * gives the NA silo.
	 */
	private SiloType getIntendedSilo (double latitude, double longitude)
	{
		SiloType intendedSilo;
		
		// Only the longitude decides: east of 30 degrees west goes to the EU silo,
		// everything else to the NA silo
		
		if (longitude > -30)
		{
			intendedSilo = SiloType.SILO_EUROPEAN_UNION;
		}
		else 
		{
			intendedSilo = SiloType.SILO_NORTH_AMERICA;
		}
		
		return(intendedSilo);
	}
	@Override
	public Object onCall(MuleEventContext eventContext) 
	throws MuleException, Exception
	{
		if (logger.isDebugEnabled()){
			logger.debug("In SILOFlow.onCall(); this silo is " + silo.getSiloAlias() + ", NA silo location is "
					+ getNaSiloLocation() + ", EU silo location is " + getEuSiloLocation());
		}
		
		// Get the input params destined for latitude and longitude
		// preserve the parameters and attach to the outgoing message
		
		MuleMessage origMessage = eventContext.getMessage();		
		
		@SuppressWarnings ("unchecked")
		Map <String, Object> lpaParamMap = null;
		
		try
		{
			// attempt to read the payload as a map
			lpaParamMap = (Map <String, Object>)origMessage.getPayload(Map.class);
		}
		catch (Exception e) 
		{
			// the payload is not a parameter map: return it as is,
			// or an error response if it is empty
			String resp = origMessage.getPayloadAsString();
			if (resp != null && !resp.isEmpty()) {
				return resp;
			}
			return errorResp;
		}
		// Keys are lowercased first so the matching below can compare exact lowercase names such
		// as "lat" and "lon".
		lpaParamMap = PANIFlow.convertParamKeysToLowerCase(lpaParamMap);

		String latitude = null, longitude = null;
		boolean hasLat = false, hasLon = false;
		// Map iteration order decides which of several candidate keys wins, e.g. "lat" versus
		// "lat2"; only the first non-blank one is kept.
		for (Map.Entry<String, Object> entry: lpaParamMap.entrySet()) {
			// If we have both latitude and longitude we can quit the loop
			if (hasLat && hasLon) {
				break;
			}
			String key = entry.getKey();
			Object value = entry.getValue();
			// Null or blank values are skipped so a later key of the same kind can still supply
			// the coordinate.
			if(value == null) {
				continue;
			}
			String vs = value.toString().trim();
			if(vs.isEmpty()) {
				continue;
			}
			// The pattern takes lat1, lat12 and so on but not lat0 or lat01, since the first digit
			// must be 1 to 9.
			if (!hasLat && (key.equals("latitude") || key.equals("lat") || key.matches("lat[1-9][0-9]*"))) {
				latitude = vs;
				hasLat = true;
				continue;
			}
			if (!hasLon && (key.equals("longitude") || key.equals("lon") || key.matches("lon[1-9][0-9]*"))) {
				longitude = vs;
				hasLon = true;
				continue;
			}
		}

		if (logger.isDebugEnabled())	
		{
			logger.debug("Latitude is " + ((latitude == null) ? "[empty]" : latitude) 
					+ ", Longitude is " + ((longitude == null) ? "[empty]" : longitude));
		}
		
		// Without both coordinates the request stays on the running silo.
		SiloType intendedSilo = silo;
		
		// If coordinates are available, get the intended Silo
		// to compare with the running silo.
		if (hasLat && hasLon) {
			// Only longitude influences the result; latitude is parsed and passed but not used by
			// getIntendedSilo.
			intendedSilo = getIntendedSilo(Utilities.convertLatLongToDouble(latitude),Utilities.convertLatLongToDouble(longitude));
		}
		
		// If this silo can route requests, check that it is the correct
		// destination for the request's coordinates.
		
		String destination = "";
		// A silo that cannot be routed always handles the request locally, whatever the
		// coordinates say.
		if (silo.siloCanBeRouted() && !intendedSilo.equals(silo))
			
		{
			// silo needs to be re-routed
			switch (intendedSilo) {
			
				case SILO_EUROPEAN_UNION:
					destination = getEuSiloLocation();
					break;
					
				case SILO_NORTH_AMERICA:
					destination = getNaSiloLocation();
					break;
				
				default:
				    throw new Exception("Unrecognized silo " + intendedSilo.getSiloAlias());
				
			}
			
			// append the request path to hit the same endpoint
			// on the re-routed silo
			
			destination += eventContext.getMessage().getInboundProperty("http.request.path") + 
			"?connector=httpConn";
		}
		else {
			
			// Local handling maps each servlet endpoint name to its in-VM queue; the comparison is
			// case-sensitive.
			String muleOriginatingEndpoint = (String)eventContext.getMessage().getInboundProperty("MULE_ORIGINATING_ENDPOINT");
			
			if (logger.isDebugEnabled()){
				logger.debug("Mule Originating Endpoint is " + muleOriginatingEndpoint);
			}
			
			if ("endpoint.servlet.checkin".equals(muleOriginatingEndpoint)) {
				destination = "vm://vm.checkin?connector=vmConn";
			}
			
			if ("endpoint.servlet.jsoncheckin".equals(muleOriginatingEndpoint)) {
				destination = "vm://vm.jsoncheckin?connector=vmConn";
			}
			
			if ("endpoint.servlet.dealfinder".equals(muleOriginatingEndpoint)) {
				destination = "vm://vm.dealfinder?connector=vmConn";
			}
			
			if ("endpoint.servlet.getAdWallet".equals(muleOriginatingEndpoint)) {
				destination = "vm://vm.adwallet?connector=vmConn";
			}
			
			if ("endpoint.servlet.getPage".equals(muleOriginatingEndpoint)) {
				destination = "vm://vm.getpage?connector=vmConn";
			}
			
			if ("endpoint.servlet.reportAction".equals(muleOriginatingEndpoint)) {
				destination = "vm://vm.reportAction?connector=vmConn";
			}
			
			if ("endpoint.servlet.getDirections".equals(muleOriginatingEndpoint)) {
				destination = "vm://vm.route?connector=vmConn";
			}

			if ("endpoint.servlet.getWebsite".equals(muleOriginatingEndpoint)) {
				destination = "vm://vm.website?connector=vmConn";
			}
			
			// An unlisted originating endpoint leaves destination empty and fails the call here.
			if (destination.isEmpty()) {
				throw new Exception("Invalid mule originating endpoint " + muleOriginatingEndpoint);
			}
			
		}
		
		if (logger.isDebugEnabled()){
			logger.debug("Silo destination is " + destination);
		}				
		
		// A new message is built from the original so its properties travel along while the
		// payload is replaced.
		MuleMessage outgoingMsg = new DefaultMuleMessage(eventContext.getMessage(), 
				eventContext.getMuleContext());
		
		//Now set the Map that has the lowercased keys, retaining the latitude and longitude
		//parameters from the incoming payload.  
		outgoingMsg.setPayload(lpaParamMap);
		
		// Set the user agent from incoming message property to the outbound property.
		outgoingMsg.setOutboundProperty("user-agent",eventContext.getMessage().getInboundProperty("user-agent"));
		// Synchronous send; the response payload becomes this component's return value.
		MuleMessage adServerResponseMsg = eventContext.sendEvent(outgoingMsg, destination);

		// Add any WAPI response errors to the outbound property
		
		if (adServerResponseMsg.getInboundProperty("wapi.error") != null) {
			eventContext.getMessage().setOutboundProperty("wapi.error", adServerResponseMsg.getInboundProperty("wapi.error"));	
		}
        
		// Similarly add the response header "Access-Control-Allow-Origin"
		if (adServerResponseMsg.getInboundProperty("Access-Control-Allow-Origin") != null) {
			eventContext.getMessage().setOutboundProperty("Access-Control-Allow-Origin", adServerResponseMsg.getInboundProperty("Access-Control-Allow-Origin"));	
		}
        
		// Copied even when absent, so Content-Type may be set to null.
		eventContext.getMessage().setOutboundProperty("Content-Type", adServerResponseMsg.getInboundProperty("Content-Type"));
        
		return adServerResponseMsg.getPayload();
	}	
}
