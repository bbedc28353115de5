/*
 * Plain stand-in for the maker's proximity banner renderer library (not available): draws the icon
 * and the given texts on a blank image of the element's size.
 */
package com.nokia.lc.proximityBanner;

import com.nokia.lc.infrastructure.config.ConfigResource;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class HyperLocalImageRenderer
{
    public static BufferedImage DrawBanner(HyperLocalCreativeElementSettings settings, Image icon, String advertiserName,
            int suppressStorefronts, String closestStorefrontName, String distanceText, String distanceUnitText,
            boolean hasCouponCode, String arrivalText, String graphicsFormat, String sourceAttributionName, ConfigResource config)
    {
        int width = settings.getSize().width;
        int height = settings.getSize().height;
        BufferedImage banner = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = banner.createGraphics();
        try
        {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            int x = 2;
            if (icon != null)
            {
                g.drawImage(icon, 2, 2, height - 4, height - 4, null);
                x = height + 2;
            }
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, height / 3)));
            g.drawString(text(advertiserName), x, height / 2 - 1);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(7, height / 4)));
            String place = suppressStorefronts == 0 ? text(closestStorefrontName) + " " : "";
            g.drawString(place + text(distanceText) + " " + text(distanceUnitText) + " " + text(arrivalText), x, height - 3);
        }
        finally
        {
            g.dispose();
        }
        return banner;
    }

    private static String text(String value)
    {
        return value == null ? "" : value;
    }
}
