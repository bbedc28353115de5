/*
 * Holds one image as raw encoded bytes (imgBits) plus the decoded BufferedImage, built from a URL,
 * a local file path or a base64 string. Loading always follows the same path: clear the state,
 * fill imgBits by download, file read or base64 decode, then createImage decodes the bytes into
 * image. The public constructors log and swallow every failure, so callers must check getImage()
 * for null. Scaling and format conversion work on image and, in convertTo and the private
 * constructor, re-encode imgBits to match.
 */
package com.velvorix.nmg.pani;

import com.velvorix.nmg.pani.management.HttpClientSingleton;
import com.velvorix.nmg.pani.transport.HttpTransportException;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class PaniImage {
	/**
	 * Tells the public constructor whether its data string is a location or base64 image content.
	 */
	public enum CREATION_MODE {
		URL, STRING
	};
	
	/**
	 * Returns null when any argument is null or the type is empty, and also when the encode
	 * throws, after logging the error.
	 */
	public static byte[] convertImageToByteArray(BufferedImage image, String imgType) {
		if (image == null || imgType == null || imgType.isEmpty()) return null;
		
		byte[] imageInByte;
		ByteArrayOutputStream bo = null;
		try {
			// 100 KB is only the starting capacity; the stream grows as needed.
			bo = new ByteArrayOutputStream(100 * 1024);
			ImageIO.write(image, imgType, bo);
			imageInByte = bo.toByteArray();
		} catch (Exception e) {
			logger.error(e);
			imageInByte = null;
		} finally {
			if (bo != null) try { bo.close(); } catch (Exception e) {}
		}
		
		return imageInByte;
	}

	private static Logger logger = Logger.getLogger(PaniImage.class);
	/**
	 * Named logger category used only for the creation timing entry.
	 */
	private static final Logger latencyImageLogger = Logger.getLogger("latency.image.call");

	private String imgUrl;
	private byte[] imgBits;
	private BufferedImage image;
	private CREATION_MODE creationMode;
	private int connectionTimeout;

	{
		imgUrl = "";
		imgBits = null;
		image = null;
		creationMode = null;
		connectionTimeout = 0;
	}

	/**
	 * Used by createScaledImage: keeps the given image as is, but stores its bytes encoded as
	 * JPEG, leaving imgUrl empty.
	 */
	private PaniImage(BufferedImage image, CREATION_MODE creationMode, int connectionTimeout) throws Exception {
		this.image = image;

		ByteArrayOutputStream baos;
		baos = new ByteArrayOutputStream();
		BufferedImage jpgImage = image;
		// An image with alpha is first drawn onto an opaque RGB copy, and that copy is what gets
		// encoded.
		if (image.getColorModel().hasAlpha()) {
			jpgImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D jg = jpgImage.createGraphics();
			jg.drawImage(image, 0, 0, null);
			jg.dispose();
		}
		ImageIO.write(jpgImage, "jpg", baos);
		baos.flush();
		byte[] imageInByte = baos.toByteArray();
		baos.close();
		
		this.imgBits = imageInByte;
		this.creationMode = creationMode;
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * A timeout of 0 means no timeout is set on the HTTP client.
	 */
	public PaniImage(CREATION_MODE creationMode, String data) {
		this(creationMode,data,0);
	}

	public PaniImage(CREATION_MODE creationMode, String data, int timeout) {
		// With null or empty data or a null mode the object stays empty and creationMode stays
		// null.
		if (data == null || data.isEmpty() || creationMode == null) return;

		connectionTimeout = timeout;
		this.creationMode = creationMode;
		long totalTime = System.nanoTime();
		try {
			if (this.creationMode == CREATION_MODE.URL) {
				createImageFromUrl(data);
			}
			else if (this.creationMode == CREATION_MODE.STRING) {
				createImageFromBse64String(data);
			}
		} catch (Exception e) {
			// Failures are only logged; image and imgBits may then be null.
			logger.error("Failed to create PaniImage object.", e);
		} finally {
			if (latencyImageLogger.isDebugEnabled()) {
				String val = null;
				if (this.creationMode == CREATION_MODE.URL) {
					val = data;
				} else {
					val = "file system stored image";
				}
				// Nanoseconds divided by 1,000,000 give milliseconds, e.g. 25,000,000 ns is logged
				// as 25.
				latencyImageLogger.debug("Total time: " + Long.toString((System.nanoTime() - totalTime) / 1000000) + " while creating pani image for [" + val + "]");
			}
		}
	}

	/**
	 * Leaves creationMode and connectionTimeout unchanged.
	 */
	public void clear() {
		imgUrl = "";
		imgBits = null;
		image = null;
	}
	
	public String getImgUrl() {
		return imgUrl;
	}

	public byte[] getImgBits() {
		return imgBits;
	}
	
	public BufferedImage getImage() {
		return image;
	}
	
	/**
	 * Any failure is logged and yields an empty string.
	 */
	public String getImageAsBase64String() {
		try {
			return new String(Base64.encodeBase64(imgBits), "UTF-8");
		} catch (Exception e) {
			logger.error("Cannot convert image to Base64 string.", e);
		}

		return "";
	}

	public int getImageWidth() {
		if (image != null) return image.getWidth();
		return 0;
	}

	public int getImageHeight() {
		if (image != null) return image.getHeight();
		return 0;
	}

	/**
	 * Width divided by height, e.g. 800x600 gives about 1.333; 0 when there is no decoded image.
	 */
	public double getAspectRatio() {
		if (image != null) {
			return (double) image.getWidth() / (double) image.getHeight();
		}

		return 0;
	}

	public void createImageFromUrl(String url) throws Exception {
		clear();
		imgUrl = url;

		if (logger.isDebugEnabled()) {
			logger.debug("Creating image from " + url);
		}

		String lurl = imgUrl.toLowerCase();
		if (lurl.startsWith("http://") || lurl.startsWith("https://"))
			downloadImage();
		else
			downloadImageFromLocal();

		createImage();
	}
	
	public void createImageFromBse64String(String imgBitsAsBase64Str) throws Exception {
		clear();
		if (imgBitsAsBase64Str == null || imgBitsAsBase64Str.isEmpty()) return;

		// Decoding replaces imgBits entirely before it is decoded into an image.
		imgBits = Base64.decodeBase64(imgBitsAsBase64Str.getBytes());

		createImage();
	}

	/**
	 * Checks width, then height, then the decoded image, throwing on the first failure; the
	 * original image is not changed.
	 */
	public BufferedImage getScaledImage(int width, int height) throws Exception {
		if (width <= 0) {
			throw new IllegalArgumentException(
					"Width cannot be less than or equal to 0");
		}

		if (height <= 0) {
			throw new IllegalArgumentException(
					"Height cannot be less than or equal to 0");
		}

		if (image == null) {
			throw new Exception("Image state is invalid.");
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Resize this image to width: " + width + ", height: "
					+ height);
		}

		int imgType = image.getType();
		if (imgType == BufferedImage.TYPE_CUSTOM) {
			// BufferedImage cannot be constructed with TYPE_CUSTOM, so such images map to ARGB or
			// RGB according to their alpha channel.
			imgType = image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		}
		BufferedImage bufImg = new BufferedImage(width, height, imgType);
		Graphics2D g = (Graphics2D) bufImg.getGraphics();
		// Stretches to exactly width by height, so the aspect ratio is not kept.
		g.drawImage(image, 0, 0, width, height, null);

		if (logger.isDebugEnabled()) {
			logger.debug("Resize operation successful");
		}

		return bufImg;
	}

	public PaniImage createScaledImage(int width, int height) throws Exception {
		BufferedImage bi = getScaledImage(width, height);
		// The copy carries the same mode and timeout, with its bytes encoded as JPEG.
		return new PaniImage(bi, creationMode, connectionTimeout);
	}

	/**
	 * Requires a decoded image. Rescales and replaces image only when the size differs, then
	 * re-encodes imgBits in fmtName.
	 */
	public void convertTo(String fmtName, int width, int height)
			throws Exception {
		BufferedImage bufImg = image;
		byte[] imageInByte;
		if (image.getWidth() != width || image.getHeight() != height) {
			bufImg = getScaledImage(width, height);
			image = bufImg;
		}

		ByteArrayOutputStream bo = null;
		try {
			bo = new ByteArrayOutputStream(100 * 1024);
			ImageIO.write(image, fmtName, bo);
			imageInByte = bo.toByteArray();
			imgBits = imageInByte;
		} finally {
			try {
				bo.close();
			} catch (Exception e) {}
		}
	}

	/**
	 * Fetches imgUrl through the shared client; any failure is logged and rethrown as
	 * HttpTransportException.
	 */
	private void downloadImage() throws HttpTransportException {
		try {
			HttpClient httpClient = HttpClientSingleton.getInstance().getHttpClient();
			if (connectionTimeout>0) {
				// apply the timeout to the shared client's parameters
				HttpParams params = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
			    HttpConnectionParams.setSoTimeout(params, connectionTimeout);
			}
				
			logger.debug("Download image from " + imgUrl);
			
			HttpGet httpget = new HttpGet(imgUrl);
			HttpContext	context = new BasicHttpContext();
			HttpResponse response = httpClient.execute(httpget, context);
			InputStream in = response.getEntity().getContent();
			readImageBytes(in);
			
		} catch (Exception e) {
			logger.error("Failed download image or image invalid.", e);
			throw new HttpTransportException(e);
		}
	}

	/**
	 * Failures to open or read the file are logged, not thrown.
	 */
	private void downloadImageFromLocal() {
		InputStream in = null;
		try {
			in = new FileInputStream(imgUrl);
			readImageBytes(in);
		} catch (Exception e) {
			logger.error("Failed to read image from " + imgUrl, e);
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception e1) {
				}
		}
	}
	
	/**
	 * Copies the stream in 100 KB chunks until read returns -1 (or 0), then replaces imgBits with
	 * the collected bytes.
	 */
	private void readImageBytes(InputStream in) throws Exception {
		byte[] buf = new byte[100 * 1024];
		int c = 0;
		ByteArrayOutputStream bo = null;
		try {
			bo = new ByteArrayOutputStream(100 * 1024);
			while ((c = in.read(buf, 0, 100 * 1024)) > 0) {
				bo.write(buf, 0, c);
			}
			imgBits = bo.toByteArray();
		} finally {
			if (bo != null)
				try {
					bo.close();
				} catch (Exception e) {}
		}
	}
	
	/**
	 * ImageIO.read returns null when no reader recognises the bytes, so image can end up null
	 * without an exception. Thrown errors null the image and are rethrown.
	 */
	private void createImage() throws Exception {
		if (imgBits == null) return;

		try {
			ByteArrayInputStream in = null;
			try {
				in = new ByteArrayInputStream(imgBits);
				this.image = ImageIO.read(in);
			} finally {
				if (in != null) try { in.close(); } catch (Exception e) {}
			}
		} catch (Exception e) {
			this.image = null;
			logger.error("Cannot create image from source.", e);
			throw e;
		}
	}
}
