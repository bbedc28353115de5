/*
 * Extracts a latitude/longitude pair from a location-service response carried in a Mule message
 * payload. init picks one parser from returnFormat ("xml" or "json") and inputType, so every
 * setter must run before it; getlatLonValue then reads the payload as a string and hands it to
 * that parser. Both parsers walk the response's Result entries in order, read each entry's match
 * quality from PostalCode or else Country, skip entries scoring below matchLevel, and return the
 * first remaining entry's coordinates as {latitude, longitude}. The parsers are inner classes, so
 * they read matchLevel and logger from the enclosing instance at call time.
 */
package com.velvorix.nmg.postalcode;

import com.jayway.jsonpath.JsonPath;
import com.velvorix.nmg.pani.util.XMLHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;
import org.mule.api.transformer.TransformerException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LBSPResponseProcessor{
	private Logger logger;
	/** default the query type to zipcode */
	private String inputType = "zipcode";
	private String returnFormat;
	/**
	 * Minimum match quality a result must reach; left unset it is 0.0, so any result whose score
	 * parses to zero or more passes.
	 */
	private double matchLevel;
	private String lbspNamspaceNS2;
	private String lbspNamespaceXSI;
	/**
	 * Chosen once in init and stays null when no parser matches the configuration.
	 */
	private LatLongParser converter;
	private ParserFactory parserFactory;
	

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getLbspNamspaceNS2() {
		return lbspNamspaceNS2;
	}

	public void setLbspNamspaceNS2(String lbspNamspaceNS2) {
		this.lbspNamspaceNS2 = lbspNamspaceNS2;
	}

	public String getLbspNamespaceXSI() {
		return lbspNamespaceXSI;
	}

	public void setLbspNamespaceXSI(String lbspNamespaceXSI) {
		this.lbspNamespaceXSI = lbspNamespaceXSI;
	}

	public double getMatchLevel() {
		return matchLevel;
	}

	public void setMatchLevel(double matchLevel) {
		this.matchLevel = matchLevel;
	}

	public String getReturnFormat() {
		return returnFormat;
	}

	public void setReturnFormat(String returnFormat) {
		this.returnFormat = returnFormat;
	}
	
	@PostConstruct
	public void init(){
		logger = Logger.getLogger(getClass());
        parserFactory  = new ParserFactory();
        // makeParser returns null unless returnFormat is xml or json and inputType is zipcode,
        // ignoring case; the XML parser also copies both namespace fields here, so changing them
        // after init has no effect.
        converter = parserFactory.makeParser(returnFormat, inputType);
	}
	
	/**
	 * Returns {latitude, longitude} or null; any exception raised while reading or parsing is
	 * logged and turned into null, so callers must check the result rather than catch.
	 */
	public double[] getlatLonValue(MuleMessage muleMessage) throws TransformerException {

        try {
            String payload = muleMessage.getPayloadAsString();
            
            double[] loc = converter.getlatLongValue(payload);

            return loc;
        }
        catch (Exception e) {
            logger.error("failed to get lat/long value", e);
        }
        
        return null;
        
    }
	
	private class ZipcodeJSONResponseParser implements LatLongParser{
		
		@SuppressWarnings("unchecked")
		@Override
		public double[] getlatLongValue(String lbspResponse) {
			if(lbspResponse == null || lbspResponse.isEmpty()){
				return null;
			}

			try{
				// Collects every Result under every View into one list, so results are tried view
				// by view in document order.
				List<Object> resultObjList = JsonPath.read(lbspResponse, "$.Response.View[*].Result[*]");
				if(resultObjList == null || resultObjList.size() == 0){
					return null;
				}
				for(Object jso : resultObjList){
					// PostalCode quality wins and Country is read only when PostalCode is null. An
					// exception from any read in this loop jumps to the outer catch and ends the
					// search with null rather than moving to the next result.
					Object mqObj = JsonPath.read(jso, "$.MatchQuality.PostalCode");
					if(mqObj == null){
						mqObj = JsonPath.read(jso, "$.MatchQuality.Country");
					}
					if(mqObj == null){
						continue;
					}
					// Quality may arrive as Double, Integer or another type; anything else is
					// parsed from its text, and text that is not a number scores 0.
					double mq = 0;
					if(mqObj instanceof Double){
						mq = (Double)mqObj;
					}
					else if(mqObj instanceof Integer){
						mq = ((Integer)mqObj).doubleValue();
					}
					else{
						try{
							mq = Double.parseDouble(mqObj.toString());
						}catch(Exception e){
							mq = 0;
						}
					}
					// Example: with matchLevel 0.8, a result scoring 1 is used and one scoring 0.5
					// is skipped for the next.
					if(mq < matchLevel){
						continue;
					}
					Object latObj = JsonPath.read(jso, "$.Location.DisplayPosition.Latitude");
					Object lonObj = JsonPath.read(jso, "$.Location.DisplayPosition.Longitude");
					double[] loc = new double[2];
					// Coordinates must come back as Double; any other type throws a
					// ClassCastException, which the outer catch logs.
					loc[0] = (Double)latObj;
					loc[1] = (Double)lonObj;
					return loc;
				}		
			}
			catch(Exception e){
				logger.error("Failed to get lat/long value", e);
			}
			return null;
		}
	}
	
	private class ZipcodeXMLResponseParser implements LatLongParser{
		/**
		 * Prefix-to-URI map for the XPath queries; of the two, only ns2 appears in the paths
		 * below, on the root Search element.
		 */
		private Map<String, String> namespaceMap = new HashMap<String, String>();
		
		public ZipcodeXMLResponseParser(){
			// Reads the outer namespace fields when the parser is built, which happens in init.
			namespaceMap.put("ns2", lbspNamspaceNS2);
			namespaceMap.put("xsi", lbspNamespaceXSI);
		}
		@Override
		public double[] getlatLongValue(String lbspResponse) {
			if(lbspResponse == null || lbspResponse.isEmpty()){
				return null;
			}

			try{
				XMLHelper xmlHelper = XMLHelper.newInstance(lbspResponse);
				if(!xmlHelper.isValid()){
					return null;

				}
				xmlHelper.setNameSpaceContext(namespaceMap);
				// Absolute path to every Result; the later lookups are relative to each Result
				// element.
				NodeList resultList = xmlHelper.getNodeList("/ns2:Search/Response/View/Result");
				if(resultList == null || resultList.getLength() == 0){
					return null;
				}
				for(int i=0; i< resultList.getLength(); i++){
					Element resEle =  (Element)resultList.item(i);
					Element mqEle = (Element)xmlHelper.getNode(resEle, "MatchQuality/PostalCode");
					if(mqEle == null){
						mqEle = (Element)xmlHelper.getNode(resEle, "MatchQuality/Country");
					}
					if(mqEle == null){
						continue;
					}
					double mq = 0;
					// Text that does not parse as a number scores 0, which still passes when
					// matchLevel is 0.
					try{
						mq = Double.parseDouble(mqEle.getTextContent());
					}catch(Exception e){
						mq = 0;
					}
					if(mq < matchLevel){
						continue;
					}
					Element latEle = (Element)xmlHelper.getNode(resEle, "Location/DisplayPosition/Latitude");
					Element lonEle = (Element)xmlHelper.getNode(resEle, "Location/DisplayPosition/Longitude");					
					// A result whose coordinates cannot be read or parsed is skipped here and the
					// loop tries the next result, whereas the JSON parser gives up on the first
					// such failure.
					try{					
						double[] loc = new double[2];
						loc[0] = Double.parseDouble(latEle.getTextContent());
						loc[1] = Double.parseDouble(lonEle.getTextContent());
						return loc;
					}catch(Exception ee){
						
					}
				}		
			}
			catch(Exception e){
				logger.error("Failed to get lat/long value", e);
			}
			return null;
		}
	}
	

	private interface LatLongParser{
		double[] getlatLongValue(String lbspResponse);
	}
	
	private class ParserFactory{
		/**
		 * Matches format and input type ignoring case; "zipcode" is the only input type either
		 * branch accepts, and any other combination yields null.
		 */
		public LatLongParser makeParser(String format, String inputType){
			if("xml".equalsIgnoreCase(format)){
				if("zipcode".equalsIgnoreCase(inputType)){
					return new ZipcodeXMLResponseParser();
				}			
			}else if("json".equalsIgnoreCase(format)){
				if("zipcode".equalsIgnoreCase(inputType)){
					return new ZipcodeJSONResponseParser();
				}			
			}
			return null;
		}
	}
	
}
