package com.velvorix.nmg.pani.image.nodebuilder.impl;

import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.nodebuilder.IImageNodeBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents the parent image element that can be added to another element like an item.
 * The contents of the XML element are defined in the following DTD for the image element:
 * 
 * <!ELEMENT image (url|data, type)>
 * 
 *
 */
public abstract class ImageElement implements IImageNodeBuilder {
	public final static String IMAGE_ELEMENT_NAME = "image";
	public final static String TYPE_ELEMENT_NAME = "type";
	// tagName is "url" or "data"
	private String tagName;
	private ImageSizeTypes imageSizeType;
	
	/**
	 * The tag name picks the source element, "url" or "data"; the subclasses fix it, so it never
	 * changes after construction.
	 */
	public ImageElement(String tagName, ImageSizeTypes imageSizeType) {
		this.tagName = tagName;
		this.imageSizeType = imageSizeType;
	}

	// replaces the size type written to the type element; null keeps the current one
	@Override
	public void remapImageSizeType(ImageSizeTypes newImageSizeType) {
		if (newImageSizeType!=null) {
			imageSizeType = newImageSizeType;
		}
	}

	@Override
	public ImageSizeTypes getImageSizeType() {
		return imageSizeType;
	}
	
	/**
	 * Must not return null, because its result becomes the text of a CDATA section.
	 */
	protected abstract String getCDATASectionForTagName();
	
	/**
	 * Order matters for the DTD (url|data, type): the source element is appended before the type
	 * element. The image element is attached to root before it is filled, so a failure part way
	 * through leaves a partly built image element in the document.
	 */
	@Override
	public void build(org.w3c.dom.Document document, org.w3c.dom.Element root) {
		// create the image element
		Element element = document.createElement(IMAGE_ELEMENT_NAME);
		root.appendChild(element);

		// append image source (UrlImageElement or BinaryImageElement) and nested CDATA section
		Element elementForTag = document.createElement(tagName);
		element.appendChild(elementForTag);
		elementForTag.appendChild(document.createCDATASection(getCDATASectionForTagName()));
		
		// add the type element 
		Element typeElement = document.createElement(TYPE_ELEMENT_NAME);
		element.appendChild(typeElement);
		// Writes the numeric code of the current size type, which may already have been remapped,
		// e.g. 5 for the proximity banner shown in the examples.
		typeElement.appendChild(document.createCDATASection(Integer.toString(imageSizeType.intValue())));
	}
}
