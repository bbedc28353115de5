/*
 * Stand-in for the maker's image I/O library (not available): hands out the javax.imageio handler.
 */
package com.nokia.lc.framework.util.imageio;

public class ImageIOHandlerFactory
{
    private static final ImageIOHandler HANDLER = new ImageIOHandler();

    public static ImageIOHandler getImageIOHandler()
    {
        return HANDLER;
    }
}
