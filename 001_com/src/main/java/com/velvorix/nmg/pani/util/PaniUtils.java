/*
 * Gathers helpers for request handling. It builds 64-bit unique ids from a machine id, the clock
 * and a counter, and reads campaign and action values from LPA parameter maps. It splits campaign
 * ids by protocol version to test the PAN bit, and rewrites URLs and strings. It converts
 * nanosecond differences and tests a location against a geofence held in temp storage. The machine
 * id, temp storage and advertiser cache come in through setters and must be set before the methods
 * that use them.
 */
package com.velvorix.nmg.pani.util;

import com.velvorix.nmg.pani.cache.IAdvertiserCache;
import com.velvorix.nmg.pani.image.cache.IObjectStorage;

import java.awt.Polygon;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class PaniUtils {

	/**
	 * Only its low 10 bits reach getUniqueIdentifier, so ids from different machines differ only
	 * if those bits differ.
	 */
	private long uniqueMachineId;
	private IObjectStorage tempStorageUtil;
	private AtomicInteger uniqueIDCounter = new AtomicInteger();
	private AtomicInteger cacheTimeout = new AtomicInteger();
	private IAdvertiserCache cache;
	private Logger logger=Logger.getLogger(PaniUtils.class);

	public long getUniqueMachineId() {
		return uniqueMachineId;
	}
	public void setUniqueMachineId(long uniqueMachineId) {
		this.uniqueMachineId = uniqueMachineId;
	}

	public IObjectStorage getTempStorageUtil() {
		return tempStorageUtil;
	}
	public void setTempStorageUtil(IObjectStorage tempStorageUtil) {
		this.tempStorageUtil = tempStorageUtil;
	}
	
	public IAdvertiserCache getCache() {
		return cache;
	}

	public void setCache(IAdvertiserCache cache) {
		this.cache = cache;
	}


	public String getAttributionText(String advertiserSourceName){
		
		return this.cache.getAttributionForAdvertiser(advertiserSourceName);
		
	}
	
	public int getCacheTimeout() {
		// Adds the offset to the current epoch second, rounded from milliseconds; for example,
		// 1,000,600 ms gives 1001, plus an offset of 300 for 1301.
		int ts = cacheTimeout.get();
		ts += (int)Math.round(System.currentTimeMillis()/1000.0);
		return ts;
	}
	
	public String getWebUrl(String affiliateName, String partnerName, String url)
	{
		// The parameters start with '&', so url is expected to already carry a query string; names
		// are added without encoding.
		String result = url + "&affiliatenametag="+affiliateName+"&partnername="+partnerName;
		return result;
	}
	
	public void setCacheTimeout(int cacheTimeout) {
		int ts=0;
		if(cacheTimeout>0){
			ts = cacheTimeout;
		}
		this.cacheTimeout.set(ts);
	}

public long getUniqueIdentifier(){

	

	// Machine id fills bits 52 to 61, time bits 10 to 51 and the counter bits 0 to 9, with bit 63
	// clear so each id is positive. The counter cycles through 0 to 1023, so ids for one machine
	// id stay distinct only while at most 1024 are made in one millisecond. For example, counter
	// 1025 contributes 1.
	long millis = System.currentTimeMillis();

	   //the top two bits hold the value 01 (bit 62 set), followed by 10 bits of machine id,
	   //42 bits of the current time and 10 bits of a running counter
	   long twoBits = 0x03L; 
	   long tenBits = 0x03FFL;
	   long fortyTwoBits = 0x03FFFFFFFFFFL;

	   //we take 10 bits from machine id.
	   //a machine id should be a 10 bit number

	   int uniqueIDCounterInt = uniqueIDCounter.incrementAndGet();

	   //we combine to form the identifier
	   long uniqueId = (0x01L & twoBits) << 62 | ( uniqueMachineId & tenBits) << 52 |
			   (millis & fortyTwoBits) << 10 | 
			   (uniqueIDCounterInt) & tenBits;

	   return uniqueId;
   }

   @SuppressWarnings("rawtypes")
   public String getRequestId(Map pLpaParamMap)
   {
	   // Returns the value of the first key, in the map's iteration order, that contains "cid" or
	   // "campaignid", so a key like "xcid" matches too. Keys must be Strings and the matching
	   // value a String, or the casts fail.
	   if(pLpaParamMap == null || pLpaParamMap.size() == 0)
	   {
		   return "";
	   }
	   Iterator<Map.Entry<String, Object>> iter = pLpaParamMap.entrySet().iterator();
	   while (iter.hasNext()) 
	   {
	        Map.Entry<String, Object> entry = iter.next();
	        String key = entry.getKey();
	        if((key.contains("cid")) || (key.contains("campaignid")) )
			{
	        	return (String) entry.getValue();
			}
	   }
	   return ""; 
   }
   
   /**
*Reads the typ param value from LPA request param map and returns the user action type
    * @param pLpaParamMap - map of LPA request params.
    * @return String user action type read from map
   */
   @SuppressWarnings("rawtypes")
   public  String getUserActionType(Map pLpaParamMap)
   {
	   if(pLpaParamMap == null || pLpaParamMap.size() == 0)
	   {
		   return "";
	   }
	   Iterator<Map.Entry<String, Object>> iter = pLpaParamMap.entrySet().iterator();
	   while (iter.hasNext()) 
	   {
	        Map.Entry<String, Object> entry = iter.next();
	        String key = entry.getKey();
	        if(key.contains("typ"))
			{
	        	return (String) entry.getValue();
			}
	   }
	   return ""; 
  }
  
 public String convertByteArrayToBase64String(byte[] bytes){

     if(bytes == null){

           return null;

     }
     		try{

                 return new String(Base64.encodeBase64(bytes),"UTF-8");

           }catch(Exception ex){
        	   
        	   logger.error(ex);

                 return null;
           }

 }//convertByteArrayToBase64String

 
 public Object[] parseCampaignId(String campaignId, String ver){

     // Returns {Long id, String rest} or null. The "80000000" prefix wins regardless of version,
     // giving 0x80000000 and the text after it.
     if (campaignId==null || campaignId.isEmpty()) return null;
     Object[] ids = new Object[2];

     if(campaignId.startsWith("80000000")){

           ids[0] = Long.valueOf(Long.parseLong("80000000", 16));

           ids[1] = campaignId.substring(8);

           return ids;

     }
     
     try{

           if(isVersionEqualOrHigher("2.4", ver)){

                 // For version 2.4 or above, a longer id splits into 8 hex digits and the rest, so
                 // "0000001Aabc" gives 26 and "abc". A shorter id is read as decimal and kept
                 // whole.
                 if(campaignId.length() > 8){

                        String cidStr = campaignId.substring(0, 8);

                        long cid = Long.parseLong(cidStr, 16);

                        ids[0] = Long.valueOf(cid);

                        String reqIdStr = campaignId.substring(8);

                        ids[1] = reqIdStr;

                 }else{

                        ids[0] = Long.parseLong(campaignId);

                        ids[1] = campaignId;

                 }

           }else{

                 // Older versions read the id as decimal and keep its upper bits: "8589934593"
                 // (2^33+1) shifted right 32 gives 2.
                 BigInteger campId = new BigInteger(campaignId);

                 ids[0] = Long.valueOf(campId.shiftRight(32).longValue());

                 ids[1] = campaignId;

           }

           return ids;

     }catch(Exception ex){
    	 
    	 // Any parse failure, including a non-numeric or null ver, ends here and returns null.
    	 logger.error(ex);
    	 
           return null;

     }

}//parseCampaignId

 
 public boolean isPAN(String pRequestID, String ver){

     Object[] ids = this.parseCampaignId(pRequestID, ver);
     if(ids == null) return false;
     return this.isPAN(((Long)ids[0]).longValue());

}//isPAN

 
 public boolean isPAN(long reqId){

     // Tests bit 31, so 0x80000000 is PAN and 26 is not; the "80000000" prefix case always passes.
     return ((0x80000000L & reqId) > 0)? true : false;
}//isPAN



 public boolean isVersionEqualOrHigher(String baseVersion, String compareVersion){

     String[] bVerEles = baseVersion.split("\\.");

     String[] cVerEles = compareVersion.split("\\.");

     // Only segments both versions have are compared, and numerically: "2.4" against "2.10" is
     // true since 4 < 10. "2.4" against "2" or "2.4.1" is also true because all shared parts
     // match. A non-numeric segment throws NumberFormatException.
     int cl = (bVerEles.length <= cVerEles.length)? bVerEles.length : cVerEles.length;

     for(int i = 0; i < cl; i++){

           int bSubVer = Integer.parseInt(bVerEles[i]);

           int cSubVer = Integer.parseInt(cVerEles[i]);

           if(bSubVer < cSubVer) return true;

           if(bSubVer > cSubVer) return false;

     }

     return true;

}
/**
* Method to remove HTML data from String variables
* 
* @param source
* HTML formatted source
* @return String
*/

public String RemoveHTMLTags(String source) {

	String val = "";

	// The lazy pattern drops each shortest "<...>" span, so "<b>Hi</b>" becomes "Hi". A tag split
	// across lines stays, since '.' does not match a line break.
	if (source != null)
		val = source.replaceAll("\\<.*?>", "");

	return val;

}

/**
* Method to append the alphanumeric and affiliate key to the
* &aff_sub=23908_1234 etc...
*/
public String appendKeyAndAffiliate(String key, String affil)
{
//&sa= 23908_1234 etc...
	String val = key +  "_" + affil;
	String outputStr = "&sa=" + val;
	
	outputStr += "&aff_sub=" + val;
	outputStr += "&aff_sub2=" + val;

	return outputStr;

}

/**
* Method to append the alphanumeric and affiliate key to the tap and / or
* pull URL
* 
*/

public String alterTransactionURL(String origUrl, String key, String affil) {
//23908_1234
String newVal = origUrl.replace(key, key + "_" + affil);

return newVal;

}

public String getFileNameFromUrl(String url) {
	if (url == null || url.isEmpty()) return "";

	try{
		// Takes the text after the last '/', or the whole url if there is none, and cuts at the
		// last '?', so ".../a/img.PNG?x=1" gives "img.PNG". The extension check ignores case, but
		// the returned name keeps its case.
		String fileName = url.substring(url.lastIndexOf("/") + 1);

		int qindex = fileName.lastIndexOf("?");
		if(qindex > 0) {
			fileName = fileName.substring(0, qindex);
		}
		String lname = fileName.toLowerCase();
		if(lname.endsWith(".png") || lname.endsWith(".jpg") || lname.endsWith(".jpeg")) {
			return fileName;
		}
		logger.warn(fileName + " is not supported. Only JPG or PNG iamges are supported at this time");
		return "";
	}catch(Exception e){
		logger.error("Could not find file name in url " + url, e);
	}
	return "";
}

public  static String getCreativesField(String header){

    if(header == null || header.isEmpty()) return "";

    StringBuilder stb = new StringBuilder();

    String[] headers = header.split(",");

    for(String h : headers){

           // Each comma-separated entry is trimmed, empty ones are skipped, and only the text
           // before its first ':' is kept, so " a:1, b ,,c:2" gives "a,b,c".
           if(h == null || (h = h.trim()).isEmpty()) continue;

           String creative = h;

           int cindex = h.indexOf(":");

           if(cindex >= 0){

                 creative = creative.substring(0, cindex);

           }

           creative = creative.trim();

           stb.append(creative + ',');

    }//for

    if(stb.length() > 0){

           stb.deleteCharAt(stb.length()-1);

    }

    return stb.toString();

}//getCreativesField


public long getSystemNanoTime(){
	
	long curTime=System.nanoTime();
	
	return curTime;
	
}

public long getTimeIntervalInMilliseconds(long sysStartTimeInNaono,long sysEndTimeInNano)
{
	  // Divides as a double and rounds, so 2,500,000 ns gives 2.5 and then 3, whereas
	  // calculatePerf in PaniRequestTimings truncates to 2.
	  long  time =Math.round((sysEndTimeInNano-sysStartTimeInNaono)/1000000.00);
	  return time;
}

public long getTimeIntervalInMicroseconds(long sysStartTimeInNaono,long sysEndTimeInNano)
{
	  long  time =Math.round((sysEndTimeInNano-sysStartTimeInNaono)/1000.00);
	  return time;
}

// map some full country names to their two-letter codes; other values are returned unchanged
public String getCountyCodeLookup(String country){
	if(country.equalsIgnoreCase("United States"))
		country = "US";
	else if(country.equalsIgnoreCase("Canada"))
		country = "CA";
	else if(country.equalsIgnoreCase("United Kingdom"))
		country="UK";
	return 	country;
}
public long getTimeIntervalInNanoseconds(long sysStartTimeInNaono,long sysEndTimeInNano){
	long  time =sysEndTimeInNano-sysStartTimeInNaono;
	return time;
}

// get the string till the max size and append "..." to the end of string.
public static String getElipse(String value,int maxSize)
{
	// A cut result is exactly maxSize long, so "abcdefgh" with 6 gives "abc..."; a maxSize below 3
	// makes substring throw.
	if(value.length() > maxSize)
	{
		StringBuilder newValue=new StringBuilder();
		newValue.append(value.substring(0,maxSize-3));
		newValue.append("...");
		return  newValue.toString();
	}
	else
	{
		return value;
	}
	
	
}

public static String leadingZeros(String value,int maxSize)
{
	// The width is fixed at five and maxSize only decides whether to pad, so "42" with 3 gives
	// "00042" and "-7" gives "-0007".
	if(value.length() < maxSize)
	{
		try{
			Integer i=Integer.valueOf(value);
			
			value=String.format("%05d",i.intValue());
		}
		catch(Exception ex)
		{
			// non-numeric values are returned unchanged
		}
	
	}
	return value;
}

//determine if the current location (xpos, ypos) is within the geofence
	public boolean isInCurrentGeoFence(String latStr, String longStr) {
		int[] latList = (int[]) tempStorageUtil.retrieve(IObjectStorage.KEYS.CHECKIN_AREA_POLY_LATLIST);
		int[] longList = (int[]) tempStorageUtil.retrieve(IObjectStorage.KEYS.CHECKIN_AREA_POLY_LONGLIST);
		if (latList == null || longList == null) {
			return true;
		}
		int curLocX = Utilities.convertLatitudeLongitude(latStr);
		int curLocY = Utilities.convertLatitudeLongitude(longStr);
		// Integer.MAX_VALUE from the conversion marks an unreadable coordinate and rejects the
		// location.
		if (curLocX == Integer.MAX_VALUE || curLocY == Integer.MAX_VALUE) {
			return false;
		}

		Polygon area = (Polygon) tempStorageUtil.retrieve(IObjectStorage.KEYS.CHECKIN_AREA_CURRENT_POLYGON);
		// The polygon is built once, with latitude as x and longitude as y, and cached in storage.
		// Later calls reuse it and ignore changed lists until that key is removed. Both arrays
		// must hold at least latList.length points.
		if (area == null) {
			area = new Polygon(latList, longList, latList.length);
			tempStorageUtil.store(IObjectStorage.KEYS.CHECKIN_AREA_CURRENT_POLYGON, area);
		}
		boolean inGeoFence = area.contains(curLocX, curLocY);
		return inGeoFence;
	}
}
