package com.velvorix.nmg.pani.image.nodebuilder;

import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * IImageNodeBuilder is an interface responsible for building image nodes in XML.  
 * It gets based on a specified image size type.
 */
public interface IImageNodeBuilder {
	/**
	 * Re-map size type to specified parameter.  May not implement this if not needed.
	 * @param st Size type to modify to.
	 */
	public void remapImageSizeType(ImageSizeTypes st);
	
	/**
	 * Obtain the image size type of this builder.
	 * @return Image size type.
	 */
	public ImageSizeTypes getImageSizeType();
	/**
	 * Build into an XML node off of the data established to build.
	 * @param doc Document the node is to be placed within.
	 * @param posxml Parent node parent to append this node under.
	 */
	public void build(Document doc, Element posxml);
}
