package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

/**
 * Used to create image URLs for consumers of images provides by the REST services.
 */
public class ImageUrlBase implements IImageUrlFormatter {
	
	/** Needed for serialization. */
	private static final long serialVersionUID = -285044664427196385L;
	
	/** Default storage size for the bytes used to store the url string building object. */
	private final static int DEFAULT_STORAGE_SIZE = 256;
	
	/** Log used to log activity. */
	private static final Logger log = Logger.getLogger(ImageUrlBase.class);

    /** String value of the object. */
    private StringBuilder urlString;
    
    /** The encoding used with building the URL.  Default is 'UTF-8'. */
    private String encoding;

    
	/**
	 * Constructs a URL for an NMG icon file.
	 * @param serverContext The URL that will be used to host the image.  Cannot be null.
	 * @throws Exception
	 */
	public ImageUrlBase(URL serverContext) throws Exception {
		// Fails early so that no half-built URL object exists.
		if (serverContext == null) {
			throw new Exception("Server Context URL is null.  This must be populated with a valid URL.");
		}
		
		initServerContext(serverContext.toExternalForm());
	}
	
	
	/**
	 * Create an instance of image URL with specified server context.
	 * @param serverContext String representing the server context for the images.  This must be in a valid URL format.  
	 * Cannot be null.
	 * @throws Exception
	 */
	public ImageUrlBase(String serverContext) throws Exception {
		if (serverContext == null) {
			throw new Exception("Server Context URL string is null.  This must be populated with a valid URL string.");
		}
		
		initServerContext(serverContext);
	}
	
	/**
	 * Initializes the external URL string representation.
	 * @param serverContext URL of server context path.  A trailing '?' is dropped.
	 */
	private void initServerContext(String serverContext) {
		// Query values use UTF-8 unless overrideEncodingValue changes it.
		this.encoding = IImageUrlFormatter.URLENCODING;
		
		this.urlString = new StringBuilder(DEFAULT_STORAGE_SIZE);
		
		if (serverContext.endsWith("?")) {
			this.urlString.append(serverContext.substring(0, serverContext.lastIndexOf("?")));
		}
		else {
			this.urlString.append(serverContext);
		}
	}
	
	/**
	 * Adds file information to the URL.  It does not URL encode the string.
	 * @param fileInfo An individual part of a file path or the file name.
	 */
	public void buildFile(String fileInfo) {
		// Always adds a separator. A context that already ends in "/" would therefore get a double
		// slash.
		this.urlString.append("/");
		this.urlString.append(fileInfo);
	}
	
	/**
	 * Adds a parameter to the URL.  Parameter value is URL encoded.
	 * @param param Parameter key name.
	 * @param value Parameter value.  If null, then the parameter is not added.
	 * @param maxSize maximum number of characters for field.  field will be truncated at string if 
	 * field value will be longer than this size.
	 * @return true if successfully added the field to the URL string.  False otherwise.
	 */
	public boolean addQueryParam(String param, String value, int maxSize) {
		return addQueryParam(param, value, maxSize, false);
	}
	/**
	 * Allows the user to specify how query parameters are encoded.  By default UTF-8 is used.
	 * @param encoding
	 */
	public void overrideEncodingValue(String encoding) {
		// Null or empty values are ignored so the current encoding stays in place.
		if ((encoding != null) && (encoding.isEmpty() == false)) {
			this.encoding = encoding;
		}
	}

	/**
	 * Adds a parameter to the URL.  Parameter value is URL encoded.
	 * @param param Parameter key name.
	 * @param value Parameter value.  If null, then the parameter is not added.
	 * @param maxSize maximum number of characters for field.  field will be truncated at string if 
	 * field value will be longer than this size.
	 * @param isFirstOne true if this is the first parameter to add to the URL string.  False otherwise.
	 * @return true if successfully added the field to the URL string.  False otherwise.
	 */
	public boolean addQueryParam(String param, String value, int maxSize, boolean isFirstOne) {
		// A null value or name skips the parameter and leaves the URL unchanged. An empty value is
		// still added as "name=".
		if (value == null) {
			return false;
		}
		
		if (param == null) {
			return false;
		}
		
		String newValue = value;
		// A maxSize of 0 or less means no limit. With a limit of 24, a 30-character value keeps
		// its first 24 characters.
		if ((maxSize > 0) && (newValue.length() > maxSize)) {
			newValue = value.substring(0, maxSize);
			
			log.warn("Truncating " + param + " field with value [" + value+ "] to " + Integer.toString(maxSize) + " because field is too long.  Old [" + value + "], new [" + newValue + "]");
		}
		
		String encodedValue = null;
		try {
			// Only the value is encoded; the parameter name is appended as given.
			encodedValue = URLEncoder.encode(newValue, this.encoding);
		} catch (UnsupportedEncodingException uee) {
			log.error("Unable to encode param [" + param + "] with value [" + newValue + "] to " + this.encoding + " format.", uee);
			return false;
		}
		
		// The caller must mark exactly one parameter as first. If it does not, the query starts
		// with "&" or contains a second "?".
		if (isFirstOne) {
			this.urlString.append("?");
		}
		else {
			this.urlString.append("&");
		}
		
		this.urlString.append(param);
		this.urlString.append("=");
		this.urlString.append(encodedValue);

		return true;
	}
	
	/**
	 * Adds a parameter to the URL.  Parameter value is URL encoded.
	 * @param param Parameter key name.
	 * @param value Parameter value.  If null, then the parameter is not added.
	 * @return true if successfully added the field to the URL string.  False otherwise.
	 */
	public boolean addQueryParam(String param, String value) {
		return addQueryParam(param, value, false);
	}
	
	/**
	 * Adds a parameter to the URL.  Parameter value is URL encoded.
	 * @param param Parameter key name.
	 * @param value Parameter value.  If null, then the parameter is not added.
	 * @param isFirstOne true if this is the first parameter to add to the URL string.  False otherwise.
	 * @return true if successfully added the field to the URL string.  False otherwise.
	 */
	public boolean addQueryParam(String param, String value, boolean isFirstOne) {
		return addQueryParam(param, value, 0, isFirstOne);
	}

	
	/**
	 * Returns the URL representation of the object.
	 * @return
	 * @throws Exception Thrown if the string representation of the object cannot be converted to a URL.
	 */
	public URL getAsUrl() throws Exception {
		// Builds a new URL on each call and throws MalformedURLException if the built string is
		// invalid.
		return new URL(this.urlString.toString());
	}
	
	/**
	 * @return Returns the string representation of the object.
	 */
	public String getAsString() {
		return this.urlString.toString();
	}

	/**
	 * Returns the string representation of the object.
	 * @param encoding
	 * @return
	 * @throws Exception Thrown if there is a problem encoding the string.
	 */
	public String getAsString(String encoding) throws Exception {
		try {
			// Encodes the whole built URL, so the result is meant for embedding as a parameter
			// value.
			String encodedUrl = URLEncoder.encode(this.urlString.toString(), encoding);
			return encodedUrl;
		}
		catch (Exception ex) {
			throw new Exception("Unable to encode url [" + this.urlString.toString() + "].", ex);
		}
	}


}
