/*
 * Checks that a BinaryImageElement subclass renders its CDATA content under the data tag. A
 * minimal subclass returns a base64 string read from a test image. Build writes into a fresh root
 * element. assertValues from ImageBaseHelper then receives the tag name data, that same string and
 * SMALL_INTRO_ICON.
 */
package com.velvorix.nmg.pani.image.nodebuilder.impl;

import com.velvorix.nmg.pani.image.ImageBaseHelper;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.nodebuilder.IImageNodeBuilder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tests {@link BinaryImageElement} implementation.
 */
public class BinaryImageElementTest extends ImageBaseHelper {
	/**
	 * Fixes the size type at SMALL_INTRO_ICON and returns, unchanged, the string it was given as
	 * the CDATA body.
	 */
	private static final class ConcreteBinaryImageElement extends BinaryImageElement {
		private String base64String;

		private ConcreteBinaryImageElement(String base64String) {
			super(ImageSizeTypes.SMALL_INTRO_ICON);
			this.base64String = base64String;
		}

		@Override
		protected String getCDATASectionForTagName() {
			return base64String;
		}
	}

	@Test
	public void testNodeRendering() throws Exception {
		String base64String = getImageAsBase64String("./resources/nmg-activities-1.jpg");
		IImageNodeBuilder nodeBuilder = new ConcreteBinaryImageElement(base64String);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("root");
		nodeBuilder.build(doc, root);
		assertValues(root, "data", base64String, ImageSizeTypes.SMALL_INTRO_ICON);
	}
}
