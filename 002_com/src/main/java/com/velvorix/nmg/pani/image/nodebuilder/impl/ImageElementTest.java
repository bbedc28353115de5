/*
 * Checks the XML that ImageElement.build writes and how its size type can be remapped between
 * builds. A private subclass supplies a fixed URL as CDATA content and SMALL_BANNER as its
 * starting size. The tests expect build to add one image element to the root, holding a url
 * element and a type element, each with a single CDATA child. The type text is the size type's
 * intValue as a decimal string. The builder keeps its size type across calls, so later builds
 * reflect remapImageSizeType.
 */
package com.velvorix.nmg.pani.image.nodebuilder.impl;

import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.nodebuilder.IImageNodeBuilder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tests {@link ImageElement} implementation.
 */
public class ImageElementTest {
	/**
	 * Passes url as the data tag name, so the CDATA value is expected under a url element.
	 */
	private static final class ConcreteImageElement extends ImageElement {
		public ConcreteImageElement() {
			super(TAG_DATA, ImageSizeTypes.SMALL_BANNER);
		}

		@Override
		protected String getCDATASectionForTagName() {
			return CDATA_URL_COMPARE;
		}
	}

	private static final String CDATA_URL_COMPARE = "http://10.49.48.195:9000/nmg/gwimg/nmg-dining-101.png";
	/**
	 * Tag names the tests look up; TAG_DATA is also the name handed to the superclass constructor.
	 */
	private static final String TAG_DATA = "url";
	private static final String TAG_TYPE = "type";
	private static final String TAG_IMAGE = "image";

	/**
	 * getImageSizeType is expected to return the size passed to the superclass constructor.
	 */
	@Test
	public void verifyContructorIsSettingImageSizeTypeCorrectly() throws Exception {
		IImageNodeBuilder imageNodeBuilder = new ConcreteImageElement();
		Assert.assertEquals(ImageSizeTypes.SMALL_BANNER, imageNodeBuilder.getImageSizeType());
	}

	@Test
	public void testBuildMethod() throws Exception {
		IImageNodeBuilder imageNodeBuilder = new ConcreteImageElement();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("root");
		imageNodeBuilder.build(doc, root);
		Assert.assertTrue(root.hasChildNodes());
		Assert.assertEquals(1, root.getChildNodes().getLength());
		Assert.assertEquals(TAG_IMAGE, root.getChildNodes().item(0).getNodeName());
		Assert.assertNotNull(root.getElementsByTagName(TAG_DATA));
		Assert.assertNotNull(root.getElementsByTagName(TAG_TYPE));
		// getElementsByTagName searches all descendants, so this finds the url element nested
		// inside image.
		NodeList nl = root.getElementsByTagName(TAG_DATA).item(0).getChildNodes();
		Assert.assertEquals(1, nl.getLength());
		Node cdataNode = nl.item(0);
		Assert.assertEquals(CDATASection.CDATA_SECTION_NODE, cdataNode.getNodeType());
		Assert.assertEquals(CDATA_URL_COMPARE, cdataNode.getNodeValue());
		Assert.assertEquals(CDATASection.CDATA_SECTION_NODE, nl.item(0).getNodeType());
		nl = root.getElementsByTagName(TAG_TYPE).item(0).getChildNodes();
		Assert.assertEquals(1, nl.getLength());
		cdataNode = nl.item(0);
		Assert.assertEquals(CDATASection.CDATA_SECTION_NODE, cdataNode.getNodeType());
		// The expected text is Integer.toString of the size type's intValue, not the enum name.
		Assert.assertEquals(Integer.toString(ImageSizeTypes.SMALL_BANNER.intValue()), cdataNode.getNodeValue());
	}

	@Test
	public void testImageSizeTypeGeneratesNewElementDataOnBuild() throws Exception {
		IImageNodeBuilder imageNodeBuilder = new ConcreteImageElement();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("root");
		imageNodeBuilder.build(doc, root);
		NodeList nl = root.getElementsByTagName(TAG_TYPE).item(0).getChildNodes();
		Assert.assertEquals(1, nl.getLength());
		Node cdataNode = nl.item(0);
		Assert.assertEquals(CDATASection.CDATA_SECTION_NODE, cdataNode.getNodeType());
		Assert.assertEquals(Integer.toString(ImageSizeTypes.SMALL_BANNER.intValue()), cdataNode.getNodeValue());
		// Now change the image size type and ask if makes new meta-data based on created image.
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// A fresh document and root for each build keep exactly one type element, so item(0) reads
		// the latest output.
		root = doc.createElement("root");
		// Remapping changes what the next build writes into the type element.
		imageNodeBuilder.remapImageSizeType(ImageSizeTypes.LARGE_BANNER);
		imageNodeBuilder.build(doc, root);
		nl = root.getElementsByTagName(TAG_TYPE).item(0).getChildNodes();
		Assert.assertEquals(1, nl.getLength());
		cdataNode = nl.item(0);
		Assert.assertEquals(CDATASection.CDATA_SECTION_NODE, cdataNode.getNodeType());
		Assert.assertEquals(Integer.toString(ImageSizeTypes.LARGE_BANNER.intValue()), cdataNode.getNodeValue());
		// If null is used, the previously mapped size type is kept.
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		root = doc.createElement("root");
		// A null remap is expected to leave LARGE_BANNER in place rather than clear the size type.
		imageNodeBuilder.remapImageSizeType(null);
		imageNodeBuilder.build(doc, root);
		nl = root.getElementsByTagName(TAG_TYPE).item(0).getChildNodes();
		Assert.assertEquals(1, nl.getLength());
		cdataNode = nl.item(0);
		Assert.assertEquals(CDATASection.CDATA_SECTION_NODE, cdataNode.getNodeType());
		// Since usage of null for image size is used and last usage was a large banner, string representation compared is large banner.
		Assert.assertEquals(Integer.toString(ImageSizeTypes.LARGE_BANNER.intValue()), cdataNode.getNodeValue());
	}
}
