/*
 * Posts the contents of a request file to a locally running HTTP endpoint and asserts a 200
 * status, printing the working directory, status code and response body along the way.
 */
package com.garrilio.velvorix.nmg.pani;

import java.io.File;
import java.io.FileInputStream;

import junit.framework.Assert;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.junit.Test;

public class EndUserActionPostTest {

	@Test
	public void testEndUserActionPostWithXML() {
		try {
			HttpClient httpclient = new HttpClient();
			String url = "http://localhost:8079/lpa/api1.aspx?ver=2.4";
			PostMethod post = new PostMethod("http://localhost:8079/lpa/api1.aspx?ver=2.4");
			System.out.println(System.getProperty("user.dir"));
			// The path is built from the working directory, so the file is found only when the
			// test runs from the directory that holds the com folder.
			File xmlfile = new File(System.getProperty("user.dir") +"/com/garrilio/testfiles/test.req");
			post.setRequestHeader("content-type","application/x-www-form-urlencoded");
			// The length passed here is the file's size, which the entity reports as the request's
			// content length.
			post.setRequestEntity(new InputStreamRequestEntity(new FileInputStream(xmlfile),xmlfile.length()));
			
			int result = httpclient.executeMethod(post);
			
			System.out.println("Response status code " + result);
			System.out.println("Response body ");
			System.out.println(post.getResponseBodyAsString());

			Assert.assertEquals(200, result);
			
		} catch (Exception e) {
			e.printStackTrace();
			org.junit.Assert.fail(e.getMessage());
		}
	}
}
