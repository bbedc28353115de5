/*
 * Stand-in for the maker's image I/O library (not available): the image formats it writes.
 */
package com.nokia.lc.framework.util.imageio;

public enum ImageFormat
{
    PNG("png"), JPEG("jpeg");

    private final String formatName;

    ImageFormat(String formatName)
    {
        this.formatName = formatName;
    }

    /** The javax.imageio format name. */
    public String getFormatName()
    {
        return formatName;
    }
}
