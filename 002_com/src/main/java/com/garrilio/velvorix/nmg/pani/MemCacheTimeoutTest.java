/*
 * Checks that a check-in against a locally running ad server leaves campaign entries in a local
 * memcached instance, and that those entries are gone after a 15-second wait. Each round reads the
 * campaign id from the XML response line by line, asserts that the keys built from it exist,
 * sleeps, then asserts they are null. The images test also collects the type codes from the
 * response and checks one image key per code, with the key's prefix taken from getImagePrefix.
 */
package com.garrilio.velvorix.nmg.pani;

import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import junit.framework.Assert;

import net.spy.memcached.MemcachedClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;

public class MemCacheTimeoutTest {

	@Test
	public void testMemCacheTimeout() {
		try {
			MemcachedClient c = new MemcachedClient(new InetSocketAddress[]{new InetSocketAddress("localhost", 11211)});
			DefaultHttpClient httpclient = new DefaultHttpClient();
			String url = "http://localhost:8080/nmg/adserver?a=endusercheckin&affiliatenametag=TEST&deviceserialnum=yrtirhvzwkzq&longitude=-96847000&latitude=41456822&localepref=en-us&responsetype=xml&keywords=tc_endusercheckin_pan&disablepani=false&ver=2.3";
			// There are two rounds, so the second request has to fill the cache again after the
			// first round's entries expired.
			for (int i=0; i<2; i++) {
				HttpGet httpget = new HttpGet(url);
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String output = "";
				String campaignid = "";
				while ((output = br.readLine()) != null) {
					if (output.contains("campaignid")) {
						// The id runs from the opening tag's length to the closing tag, so the
						// line must start exactly with <campaignid>; for
						// "<campaignid>42</campaignid>" the cut goes from index 12 to 14 and gives
						// "42".
						campaignid = output.substring("<campaignid>".length(), output.indexOf("</campaignid>"));
						break;
					}
				}
				br.close();
				Assert.assertNotNull(c.get(campaignid+"_checkin"));
				Assert.assertNotNull(c.get("d"+campaignid));
				Assert.assertNotNull(c.get("p"+campaignid));
				// The sleep must outlast the server's expiry for these keys, or the null checks
				// below fail.
				Thread.sleep(15000);
				Assert.assertNull(c.get(campaignid+"_checkin"));
				Assert.assertNull(c.get("d"+campaignid));
				Assert.assertNull(c.get("p"+campaignid));
			}
		} catch(Exception e) {
			// Only exceptions such as network or memcached errors reach here; failed assertions
			// are errors rather than exceptions, so they propagate directly.
			org.junit.Assert.fail(e.getMessage());
		}
	}
	@Test
	public void testMemCacheImagesTimeout() {
		try {
			// The list is created once outside the loop, so in the second round it still holds the
			// first round's codes.
			ArrayList<String> sizecodes = new ArrayList<String>();
			MemcachedClient c = new MemcachedClient(new InetSocketAddress[]{new InetSocketAddress("localhost", 11211)});
			DefaultHttpClient httpclient = new DefaultHttpClient();
			String url = "http://localhost:8080/nmg/adserver?a=endusercheckin&affiliatenametag=TEST&deviceserialnum=yrtirhvzwkzq&longitude=-96847000&latitude=41456822&localepref=en-us&responsetype=xml&keywords=tc_endusercheckin_pan_images&disablepani=false&ver=2.3&imagesizes=ALL&imagetype=URL&bannersizes=ALL";
			for (int i=0; i<2; i++) {
				HttpGet httpget = new HttpGet(url);
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String output = "";
				String campaignid = "";
				while ((output = br.readLine()) != null) {
					// There is no break here, so the whole body is scanned and a later campaignid
					// line overwrites an earlier one.
					if (output.contains("campaignid")) {
						campaignid = output.substring("<campaignid>".length(), output.indexOf("</campaignid>"));
					} else if (output.contains("<type>")) {
						sizecodes.add(output.substring("<type>".length(), output.indexOf("</type>")));
					}
				}
				br.close();
				Assert.assertNotNull(c.get(campaignid+"_checkin"));
				Assert.assertNotNull(c.get("d"+campaignid));
				Assert.assertNotNull(c.get("p"+campaignid));
				for (String sizecode : sizecodes) {
					Assert.assertNotNull(c.get(getImagePrefix(sizecode) + campaignid+"_"+sizecode));
				}
				Thread.sleep(15000);
				Assert.assertNull(c.get(campaignid+"_checkin"));
				Assert.assertNull(c.get("d"+campaignid));
				Assert.assertNull(c.get("p"+campaignid));
				for (String sizecode : sizecodes) {
					Assert.assertNull(c.get("b"+campaignid+"_"+sizecode));
				}
			}
		} catch(Exception e) {
			org.junit.Assert.fail(e.getMessage());
		}
	}
	/**
	 * Parses the size code as an integer, finds its ImageSizeTypes entry and returns that image
	 * type's cache key. Any exception, such as a non-numeric code, gives an empty prefix, so the
	 * key becomes just the id, an underscore and the code.
	 */
	String getImagePrefix(String sizecode) {
		try {
			ImageSizeTypes ist = ImageSizeTypes.getImageSizeTypeById(Integer.parseInt(sizecode));
			return ist.imageType().getCacheKey();
		} catch(Exception ex) {
			return "";
		}

	}
}
