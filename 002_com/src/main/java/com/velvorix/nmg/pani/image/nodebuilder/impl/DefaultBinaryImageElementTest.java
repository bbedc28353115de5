/*
 * Checks that DefaultBinaryImageElement gets its image from the factory it is given and renders it
 * as base64 data. A Mockito factory is stubbed to return a PaniImage built from a test JPG. The
 * element is built into a new root. The expected data value is that same image's base64 string,
 * with SMALL_INTRO_ICON as the size type.
 */
package com.velvorix.nmg.pani.image.nodebuilder.impl;

import com.velvorix.nmg.pani.PaniImage;
import com.velvorix.nmg.pani.image.ImageBaseHelper;
import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.factory.IPaniImageFactory;
import com.velvorix.nmg.pani.image.nodebuilder.IImageNodeBuilder;

import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.mockito.Mockito;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tests {@link DefaultBinaryImageElement}.
 */
public class DefaultBinaryImageElementTest extends ImageBaseHelper {
	/**
	 * Verifies {@link DefaultBinaryImageElement} renders properly.
	 * 
	 * @throws Exception
	 *             on failure cause.
	 */
	@Test
	public void testDefaultBinaryImageElementRendersProperly() throws Exception {
		IPaniImageFactory imageFactory = Mockito.mock(IPaniImageFactory.class);
		URL url = DefaultBinaryImageElementTest.class.getResource("./resources/nmg-activities-1.jpg");
		PaniImage image = new PaniImage(PaniImage.CREATION_MODE.URL, url.getFile());
		// The stub matches only ACTIVITIES, SMALL_INTRO_ICON and JPG, so the element must ask for
		// exactly the category, size and mime type passed to its constructor. Any other arguments
		// make the mock return null, Mockito's default for object results.
		Mockito.when(imageFactory.getImage(IImageCategoryService.ImageCategory.ACTIVITIES, ImageSizeTypes.SMALL_INTRO_ICON, ImageMimeTypes.JPG)).thenReturn(image);
		IImageNodeBuilder nodeBuilder = new DefaultBinaryImageElement(ImageSizeTypes.SMALL_INTRO_ICON, IImageCategoryService.ImageCategory.ACTIVITIES, ImageMimeTypes.JPG, imageFactory);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("root");
		nodeBuilder.build(doc, root);
		assertValues(root, "data", image.getImageAsBase64String(), ImageSizeTypes.SMALL_INTRO_ICON);
	}
}
