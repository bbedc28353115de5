/*
 * Mule transformer that reads a location-service response from the message payload, finds the
 * first result meeting matchLevel, and stores its coordinates on the message as the session
 * properties "latitude" and "longitude", the names PostalCodeRequestProcessor reads from its VM
 * reply. The parser is fixed in init from returnFormat and inputType, so configuration must be set
 * before init runs. The JSON and XML parsers share one search rule: take each Result in order,
 * score it by its PostalCode match quality or else its Country one, skip scores below matchLevel,
 * and use the first survivor. The same message is returned even when nothing is found, with
 * neither property set.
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
import org.mule.transformer.AbstractMessageTransformer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LBSPResponseTransformer extends AbstractMessageTransformer {
	private Logger logger;
	/** default the query type to zipcode */
	private String inputType = "zipcode";
	private String returnFormat;
	private double matchLevel;
	private String lbspNamspaceNS2;
	private String lbspNamespaceXSI;
	/**
	 * Stays null when makeParser accepts neither the format nor the input type.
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
		logger = Logger.getLogger(this.getClass());
        parserFactory  = new ParserFactory();
        // Must run after the setters; the XML parser also snapshots both namespace strings at this
        // point.
        converter = parserFactory.makeParser(returnFormat, inputType);
	}
	
	@Override
	public Object transformMessage(MuleMessage muleMessage, String outputEncoding) throws TransformerException {

        try {
            String payload = muleMessage.getPayloadAsString();
            
            double[] loc = converter.getlatLongValue(payload);
            // Both properties are written together or not at all, so a reader sees either the full
            // pair or neither.
            if(loc != null){
                muleMessage.setSessionProperty("latitude", new Double(loc[0]));
            	muleMessage.setSessionProperty("longitude", new Double(loc[1]));            	
            }
            // Logs the session property names, letting a debug trace confirm that latitude and
            // longitude were set.
            logger.debug(muleMessage.getSessionPropertyNames());
        }
        catch (Exception e) {
            logger.error("failed to get lat/long value", e);
        }
        return muleMessage;
    }
	
	private class ZipcodeJSONResponseParser implements LatLongParser{
		
		@SuppressWarnings("unchecked")
		@Override
		public double[] getlatLongValue(String lbspResponse) {
			if(lbspResponse == null || lbspResponse.isEmpty()){
				return null;
			}

			try{
				// Flattens Result entries from all View entries into one ordered list.
				List<Object> resultObjList = JsonPath.read(lbspResponse, "$.Response.View[*].Result[*]");
				if(resultObjList == null || resultObjList.size() == 0){
					return null;
				}
				for(Object jso : resultObjList){
					// Country quality is read only when PostalCode reads as null; any read that
					// throws aborts the whole loop through the outer catch.
					Object mqObj = JsonPath.read(jso, "$.MatchQuality.PostalCode");
					if(mqObj == null){
						mqObj = JsonPath.read(jso, "$.MatchQuality.Country");
					}
					if(mqObj == null){
						continue;
					}
					// Numeric JSON values arrive as Double or Integer; other values go through
					// their text, scoring 0 if that text is not a number.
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
					// A score equal to matchLevel is kept; for example, matchLevel 0.9 keeps 0.9
					// and 1 but skips 0.85.
					if(mq < matchLevel){
						continue;
					}
					Object latObj = JsonPath.read(jso, "$.Location.DisplayPosition.Latitude");
					Object lonObj = JsonPath.read(jso, "$.Location.DisplayPosition.Longitude");
					double[] loc = new double[2];
					// A latitude or longitude that is not a Double throws here, and the method
					// then returns null.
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
		 * ns2 and xsi prefixes for the XPath context, filled from the enclosing fields in the
		 * constructor.
		 */
		private Map<String, String> namespaceMap = new HashMap<String, String>();
		
		public ZipcodeXMLResponseParser(){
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
				// A response XMLHelper does not report as valid yields null without logging.
				if(!xmlHelper.isValid()){
					return null;

				}
				xmlHelper.setNameSpaceContext(namespaceMap);
				NodeList resultList = xmlHelper.getNodeList("/ns2:Search/Response/View/Result");
				if(resultList == null || resultList.getLength() == 0){
					return null;
				}
				// Scores each Result the same way as the JSON branch, but reads text content
				// instead of typed values.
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
					// An unreadable coordinate pair skips only this result; the loop continues
					// with the next one.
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
		 * Only the input type "zipcode" is supported for either format, compared ignoring case;
		 * anything else gives null.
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
