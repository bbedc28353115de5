package com.velvorix.nmg.pani.image.nodebuilder.impl;

import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;

/**
 * Proximity Banner UrlImageElement. The branch of this
 * URL CDATA section is "url" under the "image" element and sibling of the "type" element:
 * <pre>
<NMGPAN>
    <Channels>
        <Channel>
            <Name>sampleChannel</Name>
    	    <Items>
    	        <Item>
    			    <Subject>e-mail subject</Subject>
<b><image>
	<url><![CDATA[http://images.example:8080/nmgpan/images/proximity/localImageFiles/165.jpeg]]></url>
	<type><![CDATA[5]]></type>
</image></b>
    	        </Item>
    	    </Items>
    	</Channel>
    </Channels>
</NMGPAN>
</pre>
 *
 */
public class ProximityBannerUrlImageElement extends UrlImageElement {
	private IImageUrlFormatter url;

	/**
	 * The formatter is kept as given and read only at build time, so its string is taken from its
	 * state at that moment.
	 */
	public ProximityBannerUrlImageElement(ImageSizeTypes imageSizeType,
			IImageUrlFormatter url, boolean removeHttpPrefix) {
		super(imageSizeType, removeHttpPrefix);
		this.url = url;
	}

	@Override
	protected String getUrlString() {
		return url.getAsString();
	}

}
