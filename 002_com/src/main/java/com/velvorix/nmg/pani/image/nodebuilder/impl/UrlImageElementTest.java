package com.velvorix.nmg.pani.image.nodebuilder.impl;

import com.velvorix.nmg.pani.image.ImageBaseHelper;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.nodebuilder.IImageNodeBuilder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tests {@link UrlImageElement} implementation.
 */
public class UrlImageElementTest extends ImageBaseHelper {
	private static final String ORIG_URL = "http://images.internal.example:9000/nmg/gwimg/nmg-dining-101.png";
	private static final String ORIG_URL_STRIPPED = "images.internal.example:9000/nmg/gwimg/nmg-dining-101.png";

	/**
	 * The constructor flag goes straight to the superclass, and it is the one thing the two tests
	 * vary.
	 */
	private static final class ConcreteUrlImageElement extends UrlImageElement {
		public ConcreteUrlImageElement(boolean stripHttp) {
			super(ImageSizeTypes.SMALL_BANNER, stripHttp);
		}

		@Override
		protected String getUrlString() {
			return ORIG_URL;
		}
	}

	/**
	 * Tests rendering of {@link UrlImageElement}.
	 * 
	 * @throws Exception
	 *             on failure cause.
	 */
	@Test
	public void testNodeRenderingWithHTTPStripped() throws Exception {
		// Passing true expects the stripped form.
		IImageNodeBuilder imageNodeBuilder = new ConcreteUrlImageElement(true);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("root");
		imageNodeBuilder.build(doc, root);
		assertValues(root, "url", ORIG_URL_STRIPPED, ImageSizeTypes.SMALL_BANNER);
	}

	/**
	 * Tests rendering of {@link UrlImageElement}.
	 * 
	 * @throws Exception
	 *             on failure cause.
	 */
	@Test
	public void testNodeRenderingWithHTTPNotStripped() throws Exception {
		// Passing false expects the URL exactly as getUrlString returns it.
		IImageNodeBuilder imageNodeBuilder = new ConcreteUrlImageElement(false);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("root");
		imageNodeBuilder.build(doc, root);
		assertValues(root, "url", ORIG_URL, ImageSizeTypes.SMALL_BANNER);
	}
}
