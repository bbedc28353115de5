package com.velvorix.nmg.pani.image.nodebuilder.impl;

import com.velvorix.nmg.pani.image.ImageBaseHelper;
import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.nodebuilder.IImageNodeBuilder;
import com.velvorix.nmg.pani.image.urlformatter.IUrlManager;

import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.mockito.Mockito;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tests {@link DefaultUrlImageElement} implementation.
 */
public class DefaultUrlImageElementTest extends ImageBaseHelper {
	/**
	 * For ACTIVITIES and JPG, the expected URL is the context URL followed by
	 * /gwimg/nmg-activities-1.jpg.
	 */
	private static final String ORIG_URL = "http://10.5.78.62:8080/nmg/gwimg/nmg-activities-1.jpg";
	private static final String ORIG_URL_STRIPPED = "10.5.78.62:8080/nmg/gwimg/nmg-activities-1.jpg";
	private static final String SERVER_CONTEXT_URL = "http://10.5.78.62:8080/nmg";

	/**
	 * Verifies that {@link DefaultUrlImageElement} renders properly and strips protocol.
	 * 
	 * @throws Exception
	 *             on failure cause.
	 */
	@Test
	public void testDefaultUrlImageElementRendersProperlyHttpStripped() throws Exception {
		IUrlManager urlManager = Mockito.mock(IUrlManager.class);
		// Only getServerContextUrl is stubbed; the expected values show the element builds its URL
		// from this context.
		Mockito.when(urlManager.getServerContextUrl()).thenReturn(new URL(SERVER_CONTEXT_URL));
		// The last argument, true, asks for the protocol prefix to be stripped from the rendered
		// URL.
		IImageNodeBuilder nodeBuilder = new DefaultUrlImageElement(ImageSizeTypes.SMALL_INTRO_ICON, IImageCategoryService.ImageCategory.ACTIVITIES, ImageMimeTypes.JPG, urlManager, true);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("root");
		nodeBuilder.build(doc, root);
		assertValues(root, "url", ORIG_URL_STRIPPED, ImageSizeTypes.SMALL_INTRO_ICON);
	}

	/**
	 * Verifies that {@link DefaultUrlImageElement} renders properly and keeps protocol.
	 * 
	 * @throws Exception
	 *             on failure cause.
	 */
	@Test
	public void testDefaultUrlImageElementRendersProperlyHttpNotStripped() throws Exception {
		IUrlManager urlManager = Mockito.mock(IUrlManager.class);
		Mockito.when(urlManager.getServerContextUrl()).thenReturn(new URL(SERVER_CONTEXT_URL));
		IImageNodeBuilder nodeBuilder = new DefaultUrlImageElement(ImageSizeTypes.SMALL_INTRO_ICON, IImageCategoryService.ImageCategory.ACTIVITIES, ImageMimeTypes.JPG, urlManager, false);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("root");
		nodeBuilder.build(doc, root);
		assertValues(root, "url", ORIG_URL, ImageSizeTypes.SMALL_INTRO_ICON);
	}
}
