/*
 * Sends 500 sequential check-in GET requests to a locally running ad server. It times each
 * request, counts 200 and 500 statuses, and prints the line that follows every line containing
 * WEBURL. The counts are printed but not asserted, so the test fails only when an exception
 * escapes.
 */
package com.garrilio.velvorix.nmg.pani;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.Assert;
import org.junit.Test;

public class EndUserActionTest {

	@Test
	public void testRimEndUserCheckin() {
		try {
			long start = 0;
			long stop = 0;
			int two_hundreds = 0;
			int five_hundreds = 0;
			for (int n = 0; n < 500; n++) {
				HttpClient httpclient = new HttpClient();
				String url = "http://localhost:8080/nmg/adserver?a=endusercheckin&ver=2.0&affiliatenametag=DTI_NMS_AND_DEALMAP&deviceserialnum=5fbca8fd85eef490d60aa3addec74936&latitude=42447822&longitude=-71117901&maxads=3&maxstorefronts=2&localepref=en-us&graphicsFormat=1&responseType=xml&imagetype=binary&securityseed=12345&securitytoken=12+26+161+4+175+150+214+63+230+155+190+57+12+35+122+197+104+133+61+169&iconsizes=2&imagesizes=204&couponsizes=304";
				GetMethod method = new GetMethod(url);
				// Timing covers the request and the status checks; stop is taken before the body
				// is read, so reading the body is not included.
				start = System.currentTimeMillis();
				int result = httpclient.executeMethod(method); 
				if (result == 200){
					two_hundreds++;
				}
				if (result == 500){
					five_hundreds++;
				}
				stop = System.currentTimeMillis();
				System.out.println(n + " Response status code " + result + " Time in ms: " + (stop - start));
				
				InputStream is = method.getResponseBodyAsStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String output = "";
				while ((output = br.readLine()) != null) {
					if (output.contains("WEBURL")) {
						// This readLine consumes the line after the marker in order to print it,
						// so that line is not itself scanned for WEBURL.
						System.out.println(br.readLine());
					}
				}
				br.close();
			}
			// Statuses other than 200 and 500 are counted in neither total.
			System.out.println("There were " + two_hundreds + " 200's and " + five_hundreds + " 500's");
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail(e.getMessage());
		}
	}

}
