/*
 * Plain stand-in for the maker's proximity banner renderer library (not available): the banner
 * size chosen by the element code (the proximity banner size ids).
 */
package com.nokia.lc.proximityBanner;

import java.awt.Dimension;

public class HyperLocalCreativeElementSettings
{
    private final int elementCode;
    private final Dimension size;

    /** A null size takes the element code's own banner size. */
    public HyperLocalCreativeElementSettings(int elementCode, Dimension size)
    {
        this.elementCode = elementCode;
        this.size = size != null ? size : sizeOf(elementCode);
    }

    private static Dimension sizeOf(int elementCode)
    {
        switch (elementCode)
        {
            case 111: return new Dimension(120, 20);
            case 112: return new Dimension(168, 28);
            case 113: return new Dimension(216, 36);
            case 115: return new Dimension(480, 80);
            case 116: case 117: case 118: return new Dimension(728, 90);
            default: return new Dimension(300, 50);
        }
    }

    public int getElementCode()
    {
        return elementCode;
    }

    public Dimension getSize()
    {
        return size;
    }
}
