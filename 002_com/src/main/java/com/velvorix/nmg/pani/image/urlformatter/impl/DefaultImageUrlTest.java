/*
 * Checks that both ways of building a DefaultImageUrl yield the same address: the context URL,
 * then "/gwimg/", then the file name. One way takes a mocked file-name source, the other a
 * category, size and MIME type. Each test compares the plain string, the whole string run through
 * URLEncoder, and the java.net.URL form.
 */
package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.urlformatter.IImageFileName;
import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;

import java.net.URL;
import java.net.URLEncoder;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

public class DefaultImageUrlTest {

	@Test
	public void testConstructorWithIImageFileName() throws Exception {
		final String contextUrlString = "http://images.example:8080/nmg";
		final String fileName = "nmg-dining-101.png";
		
		final String expectedUrlString = contextUrlString + "/gwimg/" + fileName;
		final URL expectedURL = new URL(expectedUrlString);
		
		final URL contextUrl = new URL(contextUrlString);
		final IImageFileName imageFileName = Mockito.mock(IImageFileName.class);
		
		// Only the file name is stubbed, so everything after the context URL and "/gwimg/" must
		// come from this mock.
		Mockito.when(imageFileName.getImageFileName()).thenReturn(fileName);
		
		final IImageUrlFormatter imageUrl = new DefaultImageUrl(contextUrl, imageFileName);
		
		Assert.assertEquals(expectedUrlString, imageUrl.getAsString());
		// The whole URL is encoded, so "://" and "/" are escaped too, not just the file name.
		Assert.assertEquals(URLEncoder.encode(expectedUrlString,"UTF-8"), imageUrl.getAsString("UTF-8"));
		Assert.assertEquals(expectedURL, imageUrl.getAsUrl());
	}

	@Test
	public void testConstructorWithEnums() throws Exception {
		final String contextUrlString = "http://images.example:8080/nmg";
		final String fileName = "nmg-dining-101.png";
		
		final String expectedUrlString = contextUrlString + "/gwimg/" + fileName;
		final URL expectedURL = new URL(expectedUrlString);
		
		final URL contextUrl = new URL(contextUrlString);
		
		// DINING, SMALL_BANNER and PNG must resolve to the same "nmg-dining-101.png" name that the
		// first test mocked; the assertions are identical to prove it.
		final IImageUrlFormatter imageUrl = new DefaultImageUrl(contextUrl, 
					IImageCategoryService.ImageCategory.DINING, 
					ImageSizeTypes.SMALL_BANNER, 
					ImageMimeTypes.PNG);
		
		Assert.assertEquals(expectedUrlString, imageUrl.getAsString());
		Assert.assertEquals(URLEncoder.encode(expectedUrlString,"UTF-8"), imageUrl.getAsString("UTF-8"));
		Assert.assertEquals(expectedURL, imageUrl.getAsUrl());
	}

}
