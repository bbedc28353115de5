package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;

import java.net.URL;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

/**
 * Creates a URL that points to an external image source.  This class should be used with great caution.
 * NMG does not host or guarantee the availability of the URL.
 */
public class ExternalImageUrlFormatter implements IImageUrlFormatter {

	private static Logger log = Logger.getLogger(ExternalImageUrlFormatter.class);

	/** Needed for serialization. */
	private static final long serialVersionUID = -224029155461517244L;
	
	/**
	 * Creates an instance of the external URL image formatter with the string URL.
	 * @param url String in valid URL format for image.
	 * @return
	 */
	public static IImageUrlFormatter createInstance(String url) {
		// Returns null instead of throwing, so callers must check the result for null.
		if ((url == null) || (url.isEmpty())) {
			if (log.isDebugEnabled()) {
				log.debug("URL string is null or empty.  Returning null formatter.");
			}
			return null;
		}
		
		try {
			return new ExternalImageUrlFormatter(url);
		}
		catch (Exception ex) {
			// Any parse failure is logged and swallowed, and the caller gets null.
			log.error("URL string [" + url + "] is not in valid URL format.  Please verify proper URL string is being passed.  Returning null formatter.");

			return null;
		}
	}
	
	
	/** URL for the external image. */
	private URL url;


	/**
	 * Create the external URL image.
	 * @param url String in valid URL format for image.
	 * @throws Exception Occurs when the URL string is not a valid URL format.
	 */
	public ExternalImageUrlFormatter(String url) throws Exception {
		// Throws MalformedURLException for text that is not a valid URL.
		this.url = new URL(url);
	}
	
	@Override
	public URL getAsUrl() throws Exception {
		return this.url;
	}

	@Override
	public String getAsString() {
		return this.url.toExternalForm();
	}

	@Override
	public String getAsString(String encoding) throws Exception {
		try {
			// Encodes the whole URL, including its ":" and "/", so the result is meant to be used
			// as a parameter value and not as a link.
			String encodedUrl = URLEncoder.encode(this.url.toExternalForm(), encoding);
			return encodedUrl;
		}
		catch (Exception ex) {
			throw new Exception("Unable to encode url [" + this.url.toExternalForm() + "] using [" + encoding + "] encoding string.", ex);
		}
	}

}
