package com.velvorix.nmg.pani.image.urlformatter;

import java.io.Serializable;
import java.net.URL;

/**
 * Generalizes the image url creation.  Returned URLs from this class should be in a format that is usable
 * by an outside party.  Any images should be renderable from the URL.
 */
public interface IImageUrlFormatter extends Serializable {

	/** Standard for encoding the url for the web service. */
	public static final String URLENCODING = "UTF-8";
	
	/**
	 * Returns the URL representation of the object.
	 * @return
	 * @throws Exception Thrown if the string representation of the object cannot be converted to a URL.
	 */
	public URL getAsUrl() throws Exception;
	
	/**
	 * Returns the string representation of the object.  
	 * @return
	 */
	public String getAsString();
	
	/**
	 * Returns the string representation of the object.
	 * @param encoding
	 * @return
	 * @throws Exception Thrown if there is a problem encoding the string.
	 */
	public String getAsString(String encoding) throws Exception;
	
}
