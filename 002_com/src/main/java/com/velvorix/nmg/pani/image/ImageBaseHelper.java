/*
 * Shared JUnit helpers for image tests that keep no state beyond constants. Subclasses pass an XML
 * response's root element to assertValues, which requires a single image child whose content
 * element and type element each hold exactly one CDATA section. getImageAsBase64String turns a
 * classpath image into Base64 text that a data element can be compared against.
 */
package com.velvorix.nmg.pani.image;

import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;
import org.junit.Ignore;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * @implNote Have no clue why this is getting picked up by bamboo.  It is a base class.  
 * Will annotate with ignore for now.
 */
@Ignore("Have no clue why this is getting picked up by bamboo.  It is a base class.  Will annotate with ignore for now.")
public abstract class ImageBaseHelper
{
    /**
     * Used both as the output stream's starting capacity and as the most bytes asked for in each
     * read.
     */
    private static final int BUFFER_SIZE = 4096;
    /**
     * Protected so subclasses can pass them as the tagName to assertValues; they equal the tag
     * names ImageElementFormat gives for URL and BINARY.
     */
    protected static final String TAG_URL = "url";
    protected static final String TAG_DATA = "data";
    private static final String TAG_TYPE = "type";
    private static final String TAG_IMAGE = "image";

    protected ImageBaseHelper()
    {
    }

    protected void assertValues(Element root,
                                String tagName,
                                String compareValue,
                                ImageSizeTypes sizeType)
    {
        assertTrue(root.hasChildNodes());
        assertEquals(1, root.getChildNodes().getLength());
        assertEquals(TAG_IMAGE, root.getChildNodes().item(0).getNodeName());
        assertNotNull(root.getElementsByTagName(tagName));
        assertNotNull(root.getElementsByTagName(TAG_TYPE));

        // getElementsByTagName searches all descendants, so the content element may sit inside the
        // image element; only the first match is checked.
        NodeList nl = root.getElementsByTagName(tagName).item(0).getChildNodes();
        assertEquals(1, nl.getLength());
        Node cdataNode = nl.item(0);
        assertEquals(Node.CDATA_SECTION_NODE, cdataNode.getNodeType());
        assertEquals(compareValue, cdataNode.getNodeValue());
        assertEquals(Node.CDATA_SECTION_NODE, nl.item(0).getNodeType());

        nl = root.getElementsByTagName(TAG_TYPE).item(0).getChildNodes();
        assertEquals(1, nl.getLength());
        cdataNode = nl.item(0);
        assertEquals(Node.CDATA_SECTION_NODE, cdataNode.getNodeType());
        // The type text must be the decimal form of the size type's intValue, so an intValue of 5
        // must appear as the CDATA text 5.
        assertEquals(Integer.toString(sizeType.intValue()), cdataNode.getNodeValue());
    }

    protected String getImageAsBase64String(String fileName) throws Exception
    {
        byte[] imageBytes = null;

        // Resolved through the runtime subclass, so a name without a leading slash is looked up in
        // that subclass's package.
        InputStream in = this.getClass().getResourceAsStream(fileName);
        ByteArrayOutputStream bo = null;

        try
        {
            byte[] buf = new byte[4096];
            bo = new ByteArrayOutputStream(BUFFER_SIZE);
            int c = 0;

            // read returns -1 at end of stream, which ends the loop; each pass copies only the c
            // bytes actually read.
            while ((c = in.read(buf, 0, BUFFER_SIZE)) > 0)
            {
                bo.write(buf, 0, c);
            }

            imageBytes = bo.toByteArray();

            // Base64 output is plain ASCII, so decoding it as UTF-8 yields the same characters.
            return new String(Base64.encodeBase64(imageBytes), "UTF-8");
        }
        finally
        {
            // Close failures are swallowed so they cannot replace the returned string or an
            // exception thrown while reading.
            if (bo != null)
            {
                try
                {
                    bo.close();
                }
                catch (Exception ignore)
                {
                }
            }

            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception ignore)
                {
                }
            }
        }
    }
}
