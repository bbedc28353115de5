package com.velvorix.nmg.pani.image.enums;

/**
 * Note that this is a distinction between no url (but an actual binary image nonetheless),
 *   versus an URL reference to an HTTP-based (local or remote) image
 */
public enum ImageElementFormat {
	URL("url"), 		// image has a URL reference that can be read via HTTP
	BINARY("data"), 	// image already exists as binary object
	;
	
	private String tagName;
	private ImageElementFormat(String tagName) {
		this.tagName = tagName;
	}
	
	@Override
	public String toString(){
		// Returns the constant name ("URL", "BINARY"), not the tag name.
		return name();
	}
	
	/**
	 * Tag name is the element name, e.g. "data" for BINARY.
	 */
	public String tagName() {
		return tagName;
	}
	
  /**
   * Matches against the constant name ignoring case, not the tag name; "data" returns the default.
   */
  public static ImageElementFormat getImageElementFormatByName(String formatString, ImageElementFormat defaultElementFormat)
  {
    if (null != formatString)
    {
      ImageElementFormat[] list = ImageElementFormat.values();
      for (ImageElementFormat format : list)
      {
        if (format.toString().equalsIgnoreCase(formatString))
        {
          return format;
        }
      }
    }
    return defaultElementFormat;
  }
	
}
