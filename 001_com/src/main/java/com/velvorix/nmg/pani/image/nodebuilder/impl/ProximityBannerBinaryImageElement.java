package com.velvorix.nmg.pani.image.nodebuilder.impl;

import com.velvorix.nmg.pani.PaniImage;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.factory.IPaniImageFactory;
import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;

/**
 * The BinaryImageElement for the proximity banner. The branch of this
 * binary CDATA section is "data" under the "image" element and sibling of the "type" element:
 * <pre>
<NMGPAN>
    <Channels>
        <Channel>
            <Name>sampleChannel</Name>
    	    <Items>
    	        <Item>
    			    <Subject>e-mail subject</Subject>
<b><image>
    <data> <![CDATA[BASE 64 ENCODED IMAGE]]> </data>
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
public class ProximityBannerBinaryImageElement extends BinaryImageElement {
	private PaniImage image;

	/**
	 * The image is fetched from the URL in the constructor, so a failed download throws here and
	 * no builder is returned.
	 */
	public ProximityBannerBinaryImageElement(ImageSizeTypes imageSizeType,
			IImageUrlFormatter url, IPaniImageFactory paniImageFactory) throws Exception {
		super(imageSizeType);
		// create a PaniObject directly from the IImageUrlFormatter string
		image = paniImageFactory.getImage(PaniImage.CREATION_MODE.URL, url.getAsString());
	}

	@Override
	protected String getCDATASectionForTagName() {
		return image.getImageAsBase64String();
	}

}
