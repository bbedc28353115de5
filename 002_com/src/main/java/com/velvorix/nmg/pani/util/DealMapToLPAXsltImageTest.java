/*
 * Runs an XSLT stylesheet over a sample deal XML file, writes the result to disk, then reads it
 * back and counts its image elements. The stylesheet is compiled once from its file and given
 * indentation plus a mainImageSizeList parameter. The transform output is buffered in memory
 * before being copied to the output path. XMLHelper then reads that file, so the file must be
 * fully written and closed before the XPath query runs.
 */
package com.velvorix.nmg.pani.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import junit.framework.Assert;

import org.junit.Test;
import org.w3c.dom.NodeList;

public class DealMapToLPAXsltImageTest {
	
	@Test
	public void testImageProcess() {
		String xslPath = "c:\\projects\\PANI\\mule-testing\\resources\\xsl\\DealMapDealToLpaMessage.xsl";
		String xmlPath = "c:\\projects\\testfiles\\XMLFile4.xml"; // put the local name
		String outputPath = "c:\\projects\\testfiles\\trans_dealmap.xml";
		ArrayList<Integer> iconSizeList = new ArrayList<Integer>();
		iconSizeList.add(1);
		iconSizeList.add(3);
		ArrayList<Integer> mainImgSizeList = new ArrayList<Integer>();
		mainImgSizeList.add(201);
		mainImgSizeList.add(202);
		mainImgSizeList.add(203);
		mainImgSizeList.add(204);
		TransformerFactory xformFactory	= TransformerFactory.newInstance();	
		try{
			Source xslSource = new StreamSource(new File(xslPath));
			Transformer transformer = xformFactory.newTransformer(xslSource);
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The list is passed as a Java object parameter, so the stylesheet receives it as a
			// single value rather than as a string.
			transformer.setParameter("mainImageSizeList", mainImgSizeList);
			// The buffer starts at 2048 bytes and grows as needed, so the whole transform result
			// is held in memory before any file is opened.
			ByteArrayOutputStream bos = new ByteArrayOutputStream( 2048 );
			Result tgt = new StreamResult(bos);
			Source xmlSource = new StreamSource(new File(xmlPath));
			transformer.transform(xmlSource, tgt);
			
			FileOutputStream fo = new FileOutputStream(outputPath);
			try {
				fo.write(bos.toByteArray());
				fo.flush();
			} finally {
				// Closing in finally releases the file handle even if the write fails, before
				// XMLHelper opens the same path.
				fo.close();
			}
			
			File transXmlFile = new File(outputPath);
			XMLHelper xmlHelper = XMLHelper.newInstance(transXmlFile);
			NodeList imgNodes = xmlHelper.getNodeList("//image");
			// The XPath //image matches image elements at any depth of the transformed document.
			Assert.assertEquals(4, imgNodes.getLength());
		} catch(Exception e) {
			// Any checked or runtime exception, such as a missing file or a stylesheet error,
			// becomes a test failure carrying its message.
			e.printStackTrace();
			Assert.fail(e.toString());
		}
	}

}
