/*
 * Stand-in for the maker's image I/O library (not available): reads and writes images with
 * javax.imageio.
 */
package com.nokia.lc.framework.util.imageio;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class ImageIOHandler
{
    public BufferedImage readImage(URL url) throws IOException
    {
        BufferedImage image = ImageIO.read(url);
        if (image == null)
        {
            throw new IOException("Not a readable image: " + url);
        }
        return image;
    }

    public byte[] writeImage(BufferedImage image, ImageFormat format) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, format.getFormatName(), out))
        {
            throw new IOException("No writer for " + format);
        }
        return out.toByteArray();
    }
}
