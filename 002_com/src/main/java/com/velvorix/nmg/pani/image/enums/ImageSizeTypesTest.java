/*
 * Checks the ImageSizeTypes enumeration: each constant's numeric id, support flag, display name,
 * image type and pixel size, lookups by id and by string, the mappings from banner to proximity
 * banner and from proximity banner to icon, grouping by image type, and parsing of comma-separated
 * id lists. Before each test a Mockito mock of a log4j appender is attached to the ImageSizeTypes
 * logger, and it is removed after the test, so tests can verify the exact count, order, level and
 * text of the events logged while parsing or mapping. A fresh mock is made for every test, so each
 * times(n) check counts only the events raised in that test. The display names pinned in
 * assertType also appear inside the expected warning and exception texts.
 */
package com.velvorix.nmg.pani.image.enums;

import static com.velvorix.nmg.pani.image.enums.ImageSizeTypes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

/**
 * Verifies the values and mapping methods of the image size type enumeration.
 */
public class ImageSizeTypesTest
{
    /**
     * Mock registered on the ImageSizeTypes logger in setup; the parse and mapping tests capture
     * the LoggingEvents passed to its doAppend to check which warnings were logged, in what order
     * and how many.
     */
    private Appender mockAppender;

    /**
     * Runs before every test, so each test starts with a new mock that has recorded no events and
     * with the logger at INFO. This also undoes the DEBUG level set inside
     * testMapBannerToProximityBySet.
     */
    @Before
    public void setup()
    {
        // AppenderSkeleton is abstract, and the mock stubs doAppend, so events are recorded for
        // verification and written nowhere.
        mockAppender = mock(AppenderSkeleton.class);
        final Logger logger = Logger.getLogger(ImageSizeTypes.class);
        // Log4j keeps one logger per name for the whole JVM, so the appender receives events
        // logged to this logger and to any logger below it in the name hierarchy.
        logger.addAppender(mockAppender);
        // At INFO, DEBUG events are dropped before they reach the appender while WARN events pass;
        // the times(n) counts in the parse tests rely on this level.
        logger.setLevel(Level.INFO);
    }

    /**
     * Takes this test's mock off the shared logger; without this, every earlier mock would stay
     * attached and keep receiving events from later tests.
     */
    @After
    public void tearDown()
    {
        final Logger logger = Logger.getLogger(ImageSizeTypes.class);
        logger.removeAppender(mockAppender);
    }

    /**
     * Each assertType test fixes one constant's numeric id, support flag, display name, image
     * type, width and height. Icons use ids 1 to 4 and square sizes 16, 24, 32 and 64.
     */
    @Test
    public void testSmallIntoIcon() throws Exception
    {
        assertType(SMALL_INTRO_ICON, 1, true, "Small Intro Icon", ImageType.ICON, 16, 16);
    }

    @Test
    public void testMidIntroIcon() throws Exception
    {
        assertType(MID_INTRO_ICON, 2, true, "Medium Intro Icon", ImageType.ICON, 24, 24);
    }

    @Test
    public void testLargeIntroIcon() throws Exception
    {
        assertType(LARGE_INTRO_ICON, 3, true, "Large Intro Icon", ImageType.ICON, 32, 32);
    }

    @Test
    public void testExtraLargeIntroIcon() throws Exception
    {
        assertType(X_LARGE_INTRO_ICON, 4, true, "X-Large Intro Icon", ImageType.ICON, 64, 64);
    }

    /**
     * Banners use ids 101 to 104 and keep the width at six times the height: 120x20, 168x28,
     * 216x36 and 300x50. This gives the 6.0 aspect ratio checked in testGetAspectRatio.
     */
    @Test
    public void testSmallBanner() throws Exception
    {
        assertType(SMALL_BANNER, 101, true, "Small Banner", ImageType.BANNER, 120, 20);
    }

    @Test
    public void testMidBanner() throws Exception
    {
        assertType(MID_BANNER, 102, true, "Medium Banner", ImageType.BANNER, 168, 28);
    }

    @Test
    public void testLargeBanner() throws Exception
    {
        assertType(LARGE_BANNER, 103, true, "Large Banner", ImageType.BANNER, 216, 36);
    }

    @Test
    public void testExtraLargeBanner() throws Exception
    {
        assertType(X_LARGE_BANNER, 104, true, "X-Large Banner", ImageType.BANNER, 300, 50);
    }

    /**
     * The small proximity banner is the only constant among these assertType checks with supported
     * set to false. parseImageSizeTypes rejects it with a warning, and it is left out of the
     * expected ALL result.
     */
    @Test
    public void testSmallHyperBanner() throws Exception
    {
        assertType(SMALL_HYPER_DYN_LOCAL_BANNER, 111, false, "Small Hyper-Dynamic Local Banner", ImageType.PROXIMITY_BANNER, 120, 20);
    }

    /**
     * Proximity ids 111 to 114 repeat the dimensions of banner ids 101 to 104;
     * mapBannerToProximity pairs 102 to 104 with 112 to 114.
     */
    @Test
    public void testMidHyperBanner() throws Exception
    {
        assertType(MID_HYPER_DYN_LOCAL_BANNER, 112, true, "Medium Hyper-Dynamic Local Banner", ImageType.PROXIMITY_BANNER, 168, 28);
    }

    @Test
    public void testLargeHyperBanner() throws Exception
    {
        assertType(LARGE_HYPER_DYN_LOCAL_BANNER, 113, true, "Large Hyper-Dynamic Local Banner", ImageType.PROXIMITY_BANNER, 216, 36);
    }

    @Test
    public void testExtraLargeHyperBanner() throws Exception
    {
        assertType(X_LARGE_HYPER_DYN_LOCAL_BANNER, 114, true, "X-Large Hyper-Dynamic Local Banner", ImageType.PROXIMITY_BANNER, 300, 50);
    }

    /**
     * 480x80 keeps the six-to-one ratio of the smaller banners.
     */
    @Test
    public void testDoubleExtraLargeHyperBanner() throws Exception
    {
        assertType(XX_LARGE_HYPER_DYN_LOCAL_BANNER, 115, true, "XX-Large Hyper-Dynamic Local Banner", ImageType.PROXIMITY_BANNER, 480, 80);
    }

    /**
     * 728x90 breaks the six-to-one pattern: 728/90 is about 8.09, which testGetAspectRatio checks
     * with a wide tolerance.
     */
    @Test
    public void testTripleExtraLargeHyperBanner() throws Exception
    {
        assertType(XXX_LARGE_HYPER_DYN_LOCAL_BANNER, 116, true, "XXX-Large Hyper-Dynamic Local Banner", ImageType.PROXIMITY_BANNER, 728, 90);
    }


    /**
     * Main images use ids 201 to 204 and coupons use 301 to 304. Both are square at 120, 168, 216
     * and 300, the same widths as the banners.
     */
    @Test
    public void testSmallMainImage() throws Exception
    {
        assertType(SMALL_MAIN_IMAGE, 201, true, "Small Main Image", ImageType.MAIN, 120, 120);
    }

    @Test
    public void testMidMainImage() throws Exception
    {
        assertType(MID_MAIN_IMAGE, 202, true, "Medium Main Image", ImageType.MAIN, 168, 168);
    }

    @Test
    public void testLargeMainImage() throws Exception
    {
        assertType(LARGE_MAIN_IMAGE, 203, true, "Large Main Image", ImageType.MAIN, 216, 216);
    }

    @Test
    public void testExtraLargeMainImage() throws Exception
    {
        assertType(X_LARGE_MAIN_IMAGE, 204, true, "X-Large Main Image", ImageType.MAIN, 300, 300);
    }

    @Test
    public void testSmallCouponImage() throws Exception
    {
        assertType(SMALL_COUPON_IMAGE, 301, true, "Small Coupon Image", ImageType.COUPON, 120, 120);
    }

    @Test
    public void testMidCouponImage() throws Exception
    {
        assertType(MID_COUPON_IMAGE, 302, true, "Medium Coupon Image", ImageType.COUPON, 168, 168);
    }

    @Test
    public void testLargeCouponImage() throws Exception
    {
        assertType(LARGE_COUPON_IMAGE, 303, true, "Large Coupon Image", ImageType.COUPON, 216, 216);
    }

    @Test
    public void testExtraLargeCouponImage() throws Exception
    {
        assertType(X_LARGE_COUPON_IMAGE, 304, true, "X-Large Coupon Image", ImageType.COUPON, 300, 300);
    }

    /**
     * Every id asserted in the assertType tests must map back to its constant. The ids are grouped
     * by image type in hundreds, with proximity banners at 111 to 116 inside the banner hundred.
     */
    @Test
    public void testGetImageSizeTypeById() throws Exception
    {
        assertEquals(SMALL_INTRO_ICON, getImageSizeTypeById(1));
        assertEquals(MID_INTRO_ICON, getImageSizeTypeById(2));
        assertEquals(LARGE_INTRO_ICON, getImageSizeTypeById(3));
        assertEquals(X_LARGE_INTRO_ICON, getImageSizeTypeById(4));
        assertEquals(SMALL_BANNER, getImageSizeTypeById(101));
        assertEquals(MID_BANNER, getImageSizeTypeById(102));
        assertEquals(LARGE_BANNER, getImageSizeTypeById(103));
        assertEquals(X_LARGE_BANNER, getImageSizeTypeById(104));
        assertEquals(SMALL_HYPER_DYN_LOCAL_BANNER, getImageSizeTypeById(111));
        assertEquals(MID_HYPER_DYN_LOCAL_BANNER, getImageSizeTypeById(112));
        assertEquals(LARGE_HYPER_DYN_LOCAL_BANNER, getImageSizeTypeById(113));
        assertEquals(X_LARGE_HYPER_DYN_LOCAL_BANNER, getImageSizeTypeById(114));
        assertEquals(XX_LARGE_HYPER_DYN_LOCAL_BANNER, getImageSizeTypeById(115));
        assertEquals(XXX_LARGE_HYPER_DYN_LOCAL_BANNER, getImageSizeTypeById(116));
        assertEquals(SMALL_MAIN_IMAGE, getImageSizeTypeById(201));
        assertEquals(MID_MAIN_IMAGE, getImageSizeTypeById(202));
        assertEquals(LARGE_MAIN_IMAGE, getImageSizeTypeById(203));
        assertEquals(X_LARGE_MAIN_IMAGE, getImageSizeTypeById(204));
        assertEquals(SMALL_COUPON_IMAGE, getImageSizeTypeById(301));
        assertEquals(MID_COUPON_IMAGE, getImageSizeTypeById(302));
        assertEquals(LARGE_COUPON_IMAGE, getImageSizeTypeById(303));
        assertEquals(X_LARGE_COUPON_IMAGE, getImageSizeTypeById(304));
    }

    /**
     * 666 is none of the ids used above, so the lookup must throw rather than return a value. Any
     * Exception subtype is accepted, but its message is pinned exactly.
     */
    @Test
    public void testGetImageSizeTypeByIdThrowsExceptionOnInvalidValue() throws Exception
    {
        try
        {
            getImageSizeTypeById(666);
            // Assert.fail throws AssertionError, which is an Error and not an Exception, so the
            // catch below does not swallow it and the test fails when no exception is thrown.
            Assert.fail("Expected exception for invalid value [" + Integer.toString(666) + "] but did not get one.");
        }
        catch (Exception ex)
        {
            assertEquals("Unable to convert numeric value [" + Integer.toString(666) + "] to an associated enumeration.", ex.getMessage());
        }
    }

    /**
     * Walks every constant and picks the expected outcome from its image type: banners map to the
     * proximity banner of the same size, proximity banners map to themselves, and every other type
     * throws.
     */
    @Test
    public void testMapBannerToProximity() throws Exception
    {
        for (final ImageSizeTypes size : ImageSizeTypes.values())
        {
            // The outer switch is on the image type and the inner one on the constant itself. The
            // break after the inner switch stops a banner from falling through into the
            // PROXIMITY_BANNER case.
            switch (size.imageType())
            {
                case BANNER:

                    // SMALL_BANNER is the only banner expected to throw. Banner constants other
                    // than these four land in default and are not checked.
                    switch (size)
                    {
                        case SMALL_BANNER:
                            try
                            {
                                ImageSizeTypes.mapBannerToProximity(ImageSizeTypes.SMALL_BANNER);
                                fail("Expected exception due to unsupported banner mapping for small proximity banner but did not receive it.");
                            }
                            catch (Exception ex)
                            {
                                // toString gives the display name, so the expected text is "Small
                                // Banner is not supported for mapping to proximity banner at this
                                // time."
                                assertEquals(ImageSizeTypes.SMALL_BANNER.toString() + " is not supported for mapping to proximity banner at this time.", ex.getMessage());
                            }

                            // Without this break the small banner would fall into the MID_BANNER
                            // case and call mapBannerToProximity again outside any try, where the
                            // exception would fail the test.
                            break;
                        case MID_BANNER:
                            // The size stays the same across families: MID_BANNER at 168x28 with
                            // id 102 becomes MID_HYPER_DYN_LOCAL_BANNER at 168x28 with id 112.
                            assertEquals(MID_HYPER_DYN_LOCAL_BANNER, mapBannerToProximity(size));
                            break;
                        case LARGE_BANNER:
                            assertEquals(LARGE_HYPER_DYN_LOCAL_BANNER, mapBannerToProximity(size));
                            break;
                        case X_LARGE_BANNER:
                            assertEquals(X_LARGE_HYPER_DYN_LOCAL_BANNER, mapBannerToProximity(size));
                            break;
                        default:
                            break;
                    }

                    break;
                case PROXIMITY_BANNER:
                    // A proximity banner is returned unchanged, and this includes the unsupported
                    // small one.
                    assertTrue(size.equals(mapBannerToProximity(size)));
                    break;
                // Icons, main images and coupons take this branch. For LARGE_MAIN_IMAGE the
                // expected text is "Large Main Image has no mapping to proximity banner at this
                // time.", a different message from the one for the small banner.
                default:
                    try
                    {
                        mapBannerToProximity(size);
                        Assert.fail("Expected exception due to unmapped size type but did not receive it.");
                    }
                    catch (Exception ex)
                    {
                        assertEquals(size.toString() + " has no mapping to proximity banner at this time.", ex.getMessage());
                    }

                    break;
            }
        }
    }

    /**
     * In each pair the icon side is no larger than the banner height: heights 20, 28, 36, 50, 80
     * and 90 map to icons of 16, 24, 32, 32, 64 and 64.
     */
    @Test
    public void testGetIconSizeForProximityBanner() throws Exception
    {
        assertEquals(SMALL_INTRO_ICON, getIconSizeForProximityBanner(SMALL_HYPER_DYN_LOCAL_BANNER));
        assertEquals(MID_INTRO_ICON, getIconSizeForProximityBanner(MID_HYPER_DYN_LOCAL_BANNER));
        assertEquals(LARGE_INTRO_ICON, getIconSizeForProximityBanner(LARGE_HYPER_DYN_LOCAL_BANNER));
        assertEquals(LARGE_INTRO_ICON, getIconSizeForProximityBanner(X_LARGE_HYPER_DYN_LOCAL_BANNER));
        assertEquals(X_LARGE_INTRO_ICON, getIconSizeForProximityBanner(XX_LARGE_HYPER_DYN_LOCAL_BANNER));
        assertEquals(X_LARGE_INTRO_ICON, getIconSizeForProximityBanner(XXX_LARGE_HYPER_DYN_LOCAL_BANNER));

        // Any non-proximity input must throw, and LARGE_MAIN_IMAGE is used here as the example of
        // the other image types.
        try
        {
            getIconSizeForProximityBanner(LARGE_MAIN_IMAGE);
            Assert.fail("getIconSizeForProximityBanner Should have thrown an exception but did not.");
        }
        catch (Exception ex)
        {
            assertEquals("Only proximity banner sizes are supported for mapping to an icon size.", ex.getMessage());
        }
    }

    /**
     * Builds the expected grouping from values() and imageType(), counting unsupported sizes too,
     * then compares it with getAllImageSizeTypesByImageType for every ImageType.
     */
    @Test
    public void testGetAllImageSizeTypesByImageType() throws Exception
    {
        final Map<ImageType, Set<ImageSizeTypes>> lookupMap = new HashMap<>();

        for (final ImageSizeTypes imageSizeType : ImageSizeTypes.values())
        {
            // Creates one set per image type the first time that type is met, then reuses it for
            // later constants of the same type.
            Set<ImageSizeTypes> imageSet = lookupMap.get(imageSizeType.imageType());
            if (imageSet == null)
            {
                imageSet = new HashSet<>();
                lookupMap.put(imageSizeType.imageType(), imageSet);
            }

            imageSet.add(imageSizeType);
        }

        // There should be a one to one correlation between the items found in the lookup map and the image size types.
        // We will verify this by looping over the details in the returned sets anyway.
        for (final ImageType imageType : ImageType.values())
        {
            // Every ImageType must have a returned array and a set in lookupMap, because neither
            // is checked for null before use.
            final ImageSizeTypes imageSizeTypes[] = ImageSizeTypes.getAllImageSizeTypesByImageType(imageType);
            final Set<ImageSizeTypes> imageSet = lookupMap.get(imageType);
            // With equal lengths, finding and removing each element below means the array has no
            // extras and no duplicates: a repeated entry fails contains after its first removal.
            assertEquals(imageSet.size(), imageSizeTypes.length);

            for (final ImageSizeTypes ist : imageSizeTypes)
            {
                assertTrue(imageSet.contains(ist));
                imageSet.remove(ist);
            }

            assertTrue(imageSet.isEmpty());
            // Removing the key lets the final check catch constants whose imageType is not among
            // ImageType.values(), such as null, since no pass of this loop would visit that key.
            lookupMap.remove(imageType);
        }

        assertTrue("Not all values were matched for get images by image type.", lookupMap.isEmpty());
    }

    /**
     * Runs the same comparison for parseImageSizeTypes with the ALL keyword, except that only
     * supported sizes are expected. This leaves SMALL_HYPER_DYN_LOCAL_BANNER out of the proximity
     * set.
     */
    @Test
    public void testParseImageSizeTypesWithStringALL() throws Exception
    {
        final Map<ImageType, Set<ImageSizeTypes>> lookupMap = new HashMap<>();

        for (final ImageSizeTypes imageSizeType : ImageSizeTypes.values())
        {
            // We do not handle unsupported sizes
            if (imageSizeType.isSupported())
            {
                // Unsupported sizes are skipped here, so the expected sets hold only the sizes the
                // ALL parse below is compared against.
                Set<ImageSizeTypes> imageSet = lookupMap.get(imageSizeType.imageType());
                if (imageSet == null)
                {
                    imageSet = new HashSet<>();
                    lookupMap.put(imageSizeType.imageType(), imageSet);
                }

                imageSet.add(imageSizeType);
            }
        }

        for (final ImageType imageType : ImageType.values())
        {
            // The result is a Set, so order is not checked. Each image type needs at least one
            // supported size, or lookupMap.get returns null on the next line.
            final Set<ImageSizeTypes> imageSizeTypes = ImageSizeTypes.parseImageSizeTypes("ALL", imageType);
            final Set<ImageSizeTypes> imageSet = lookupMap.get(imageType);
            assertEquals(imageSet.size(), imageSizeTypes.size());

            for (final ImageSizeTypes ist : imageSizeTypes)
            {
                assertTrue(imageSet.contains(ist));
                imageSet.remove(ist);
            }

            assertTrue(imageSet.isEmpty());
            lookupMap.remove(imageType);
        }

        assertTrue("Not all values were matched for parse image size types.", lookupMap.isEmpty());
    }

    /**
     * Aspect ratio is width divided by height. 120/20 gives 6.0 for every banner and for proximity
     * sizes up to 480/80, and square images give 1.0; all of these are compared with zero
     * tolerance.
     */
    @Test
    public void testGetAspectRatio()
    {
        final double ONE = 1.0d;
        final double SIX = 6.0d;
        final double EIGHT = 8.08d;

        assertEquals(SIX, ImageSizeTypes.SMALL_BANNER.getAspectRatio(), 0d);
        assertEquals(ONE, ImageSizeTypes.SMALL_COUPON_IMAGE.getAspectRatio(), 0d);
        assertEquals(SIX, ImageSizeTypes.SMALL_HYPER_DYN_LOCAL_BANNER.getAspectRatio(), 0d);
        assertEquals(ONE, ImageSizeTypes.SMALL_INTRO_ICON.getAspectRatio(), 0d);
        assertEquals(ONE, ImageSizeTypes.SMALL_MAIN_IMAGE.getAspectRatio(), 0d);
        assertEquals(SIX, ImageSizeTypes.MID_BANNER.getAspectRatio(), 0d);
        assertEquals(ONE, ImageSizeTypes.MID_COUPON_IMAGE.getAspectRatio(), 0d);
        assertEquals(SIX, ImageSizeTypes.MID_HYPER_DYN_LOCAL_BANNER.getAspectRatio(), 0d);
        assertEquals(ONE, ImageSizeTypes.MID_INTRO_ICON.getAspectRatio(), 0d);
        assertEquals(ONE, ImageSizeTypes.MID_MAIN_IMAGE.getAspectRatio(), 0d);
        assertEquals(SIX, ImageSizeTypes.LARGE_BANNER.getAspectRatio(), 0d);
        assertEquals(ONE, ImageSizeTypes.LARGE_COUPON_IMAGE.getAspectRatio(), 0d);
        assertEquals(SIX, ImageSizeTypes.LARGE_HYPER_DYN_LOCAL_BANNER.getAspectRatio(), 0d);
        assertEquals(ONE, ImageSizeTypes.LARGE_INTRO_ICON.getAspectRatio(), 0d);
        assertEquals(ONE, ImageSizeTypes.LARGE_MAIN_IMAGE.getAspectRatio(), 0d);
        assertEquals(SIX, ImageSizeTypes.X_LARGE_BANNER.getAspectRatio(), 0d);
        assertEquals(ONE, ImageSizeTypes.X_LARGE_COUPON_IMAGE.getAspectRatio(), 0d);
        assertEquals(SIX, ImageSizeTypes.X_LARGE_HYPER_DYN_LOCAL_BANNER.getAspectRatio(), 0d);
        assertEquals(ONE, ImageSizeTypes.X_LARGE_INTRO_ICON.getAspectRatio(), 0d);
        assertEquals(ONE, ImageSizeTypes.X_LARGE_MAIN_IMAGE.getAspectRatio(), 0d);
        assertEquals(SIX, ImageSizeTypes.XX_LARGE_HYPER_DYN_LOCAL_BANNER.getAspectRatio(), 0d);
        // 728/90 is about 8.089; with a tolerance of 2, any result from 6.08 to 10.08 passes.
        assertEquals(EIGHT, ImageSizeTypes.XXX_LARGE_HYPER_DYN_LOCAL_BANNER.getAspectRatio(), 2d);
    }

    /**
     * Numeric and non-numeric strings fail with different messages. "666" gives the same text as
     * getImageSizeTypeById(666), while "ABC" reports the raw value.
     */
    @Test
    public void testGetImageSizeTypeByStringThrowsException() throws Exception
    {
        // Unknown numeric and non numeric strings should both cause an exception to be thrown.

        try
        {
            ImageSizeTypes.getImageSizeTypeByString("666");
            Assert.fail("Expected Exception but did not receive one using bad string.");
        }
        catch (Exception ex)
        {
            assertEquals("Unable to convert numeric value [666] to an associated enumeration.", ex.getMessage());
        }

        try
        {
            ImageSizeTypes.getImageSizeTypeByString("ABC");
            Assert.fail("Expected Exception but did not receive one using bad string.");
        }
        catch (Exception ex)
        {
            assertEquals("Unable to convert value [ABC] to an associated enumeration.", ex.getMessage());
        }
    }

    /**
     * Every id, written as a decimal string, must resolve to the same constant that
     * getImageSizeTypeById returns for it.
     */
    @Test
    public void testGetImageSizeTypeByString() throws Exception
    {
        ImageSizeTypes imageSize = ImageSizeTypes.getImageSizeTypeByString("1");
        assertEquals(ImageSizeTypes.SMALL_INTRO_ICON, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("2");
        assertEquals(ImageSizeTypes.MID_INTRO_ICON, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("3");
        assertEquals(ImageSizeTypes.LARGE_INTRO_ICON, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("4");
        assertEquals(ImageSizeTypes.X_LARGE_INTRO_ICON, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("101");
        assertEquals(ImageSizeTypes.SMALL_BANNER, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("102");
        assertEquals(ImageSizeTypes.MID_BANNER, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("103");
        assertEquals(ImageSizeTypes.LARGE_BANNER, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("104");
        assertEquals(ImageSizeTypes.X_LARGE_BANNER, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("201");
        assertEquals(ImageSizeTypes.SMALL_MAIN_IMAGE, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("202");
        assertEquals(ImageSizeTypes.MID_MAIN_IMAGE, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("203");
        assertEquals(ImageSizeTypes.LARGE_MAIN_IMAGE, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("204");
        assertEquals(ImageSizeTypes.X_LARGE_MAIN_IMAGE, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("301");
        assertEquals(ImageSizeTypes.SMALL_COUPON_IMAGE, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("302");
        assertEquals(ImageSizeTypes.MID_COUPON_IMAGE, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("303");
        assertEquals(ImageSizeTypes.LARGE_COUPON_IMAGE, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("304");
        assertEquals(ImageSizeTypes.X_LARGE_COUPON_IMAGE, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("111");
        assertEquals(ImageSizeTypes.SMALL_HYPER_DYN_LOCAL_BANNER, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("112");
        assertEquals(ImageSizeTypes.MID_HYPER_DYN_LOCAL_BANNER, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("113");
        assertEquals(ImageSizeTypes.LARGE_HYPER_DYN_LOCAL_BANNER, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("114");
        assertEquals(ImageSizeTypes.X_LARGE_HYPER_DYN_LOCAL_BANNER, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("115");
        assertEquals(ImageSizeTypes.XX_LARGE_HYPER_DYN_LOCAL_BANNER, imageSize);

        imageSize = ImageSizeTypes.getImageSizeTypeByString("116");
        assertEquals(ImageSizeTypes.XXX_LARGE_HYPER_DYN_LOCAL_BANNER, imageSize);
    }

    /**
     * Runs four parses against one appender, so the five WARN events checked at the end are all
     * the events from the whole test. This means the full, subset and null parses must log
     * nothing.
     */
    @Test
    public void testParseImageSizeTypesWithRandomSamplesIcon() throws Exception
    {
        // The subset list is unordered and has three distinct ids, so the result size is 3. The
        // garbage list mixes the icon ids 2 and 4 with an unknown id, ids of other types and a
        // non-numeric token.
        final String allIcons = "1,2,3,4";
        final String randomIcons = "2,4,1";
        final String randomIconsWithSomeGarbage = "2,16,103,201,4,304,whacojacko";

        //
        // Test that an Icon parsing returns only the Icons
        //

        // First grab them all
        Set<ImageSizeTypes> imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(allIcons, ImageType.ICON);
        assertNotNull(imageSizeTypes);
        assertEquals(4, imageSizeTypes.size());
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.SMALL_INTRO_ICON));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.MID_INTRO_ICON));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.LARGE_INTRO_ICON));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.X_LARGE_INTRO_ICON));

        // Now Grab a subset
        imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(randomIcons, ImageType.ICON);
        assertNotNull(imageSizeTypes);
        assertEquals(3, imageSizeTypes.size());
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.SMALL_INTRO_ICON));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.MID_INTRO_ICON));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.X_LARGE_INTRO_ICON));

        // Now grab a subset mixed with invalid values.  These are logged as parse warnings and do not throw.
        imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(randomIconsWithSomeGarbage, ImageType.ICON);
        assertNotNull(imageSizeTypes);
        // Of 2,16,103,201,4,304,whacojacko only 2 and 4 are icons, so two sizes remain and each of
        // the other five tokens logs one warning.
        assertEquals(2, imageSizeTypes.size());
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.MID_INTRO_ICON));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.X_LARGE_INTRO_ICON));

        // finally grab none
        imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(null, ImageType.ICON);
        assertNotNull(imageSizeTypes);
        assertEquals(0, imageSizeTypes.size());

        final ArgumentCaptor<LoggingEvent> loggingEventCaptor = ArgumentCaptor.forClass(LoggingEvent.class);
        // times(5) checks the exact count, and the captor keeps the events in call order, so
        // indexes 0 to 4 follow the token order of the garbage string.
        verify(mockAppender, times(5)).doAppend(loggingEventCaptor.capture());

        final List<LoggingEvent> loggingEvents = loggingEventCaptor.getAllValues();
        // Unknown numeric ids, ids of another image type and non-numeric tokens each have their
        // own message; the non-numeric message also echoes the whole input string.
        assertEquals("Unable to convert numeric value [16] to an associated enumeration.  Will continue parsing remaining values.", loggingEvents.get(0).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(0).getLevel());
        assertEquals("Image size type Large Banner associated with numeric value [103] is not supported or invalid for image type ICON.  Will continue parsing remaining values.", loggingEvents.get(1).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(1).getLevel());
        assertEquals("Image size type Small Main Image associated with numeric value [201] is not supported or invalid for image type ICON.  Will continue parsing remaining values.", loggingEvents.get(2).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(2).getLevel());
        assertEquals("Image size type X-Large Coupon Image associated with numeric value [304] is not supported or invalid for image type ICON.  Will continue parsing remaining values.", loggingEvents.get(3).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(3).getLevel());
        assertEquals("Unable to parse the non numeric value [whacojacko] from the desired images string [2,16,103,201,4,304,whacojacko].  Will continue parsing remaining values.", loggingEvents.get(4).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(4).getLevel());
    }

    /**
     * Uses the same pattern for BANNER, but this garbage list starts with the proximity id 112.
     */
    @Test
    public void testParseImageSizeTypesWithRandomSamplesBanner() throws Exception
    {
        final String allIcons = "101,102,103,104";
        final String randomIcons = "102,104,101";
        final String randomIconsWithSomeGarbage = "112,2,16,103,201,4,304,whacojacko";

        //
        // Test that an banner parsing returns only the banners
        //

        // First grab them all
        Set<ImageSizeTypes> imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(allIcons, ImageType.BANNER);
        assertNotNull(imageSizeTypes);
        assertEquals(4, imageSizeTypes.size());
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.SMALL_BANNER));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.MID_BANNER));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.LARGE_BANNER));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.X_LARGE_BANNER));

        // Now Grab a subset
        imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(randomIcons, ImageType.BANNER);
        assertNotNull(imageSizeTypes);
        assertEquals(3, imageSizeTypes.size());
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.SMALL_BANNER));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.MID_BANNER));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.X_LARGE_BANNER));

        // Now grab a subset mixed with invalid values.  These are logged as parse warnings and do not throw.
        imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(randomIconsWithSomeGarbage, ImageType.BANNER);
        assertNotNull(imageSizeTypes);
        // Only 103 is a banner among 112,2,16,103,201,4,304,whacojacko, so one size is returned.
        assertEquals(1, imageSizeTypes.size());
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.LARGE_BANNER));

        // finally grab none
        imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(null, ImageType.BANNER);
        assertNotNull(imageSizeTypes);
        assertEquals(0, imageSizeTypes.size());

        final ArgumentCaptor<LoggingEvent> loggingEventCaptor = ArgumentCaptor.forClass(LoggingEvent.class);
        // The six warnings cover 2, 16, 201, 4, 304 and whacojacko; none is expected for 112 or
        // 103.
        verify(mockAppender, times(6)).doAppend(loggingEventCaptor.capture());

        final List<LoggingEvent> loggingEvents = loggingEventCaptor.getAllValues();
        assertEquals("Image size type Medium Intro Icon associated with numeric value [2] is not supported or invalid for image type BANNER.  Will continue parsing remaining values.", loggingEvents.get(0).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(0).getLevel());
        assertEquals("Unable to convert numeric value [16] to an associated enumeration.  Will continue parsing remaining values.", loggingEvents.get(1).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(1).getLevel());
        assertEquals("Image size type Small Main Image associated with numeric value [201] is not supported or invalid for image type BANNER.  Will continue parsing remaining values.", loggingEvents.get(2).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(2).getLevel());
        assertEquals("Image size type X-Large Intro Icon associated with numeric value [4] is not supported or invalid for image type BANNER.  Will continue parsing remaining values.", loggingEvents.get(3).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(3).getLevel());
        assertEquals("Image size type X-Large Coupon Image associated with numeric value [304] is not supported or invalid for image type BANNER.  Will continue parsing remaining values.", loggingEvents.get(4).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(4).getLevel());
        assertEquals("Unable to parse the non numeric value [whacojacko] from the desired images string [112,2,16,103,201,4,304,whacojacko].  Will continue parsing remaining values.", loggingEvents.get(5).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(5).getLevel());
    }

    /**
     * For PROXIMITY_BANNER the full list holds six ids, but id 111 is unsupported. So the full
     * parse returns five sizes and logs the first of the six warnings.
     */
    @Test
    public void testParseImageSizeTypesWithRandomSamplesProximity() throws Exception
    {
        final String allIcons = "111,112,113,114,115,116";
        final String randomIcons = "112,114,113";
        final String randomIconsWithSomeGarbage = "116,16,103,201,4,304,114,whacojacko";

        //
        // Test that an proximity banner parsing returns only the proximity banners
        //

        // First grab them all
        Set<ImageSizeTypes> imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(allIcons, ImageType.PROXIMITY_BANNER);
        assertNotNull(imageSizeTypes);
        assertEquals(5, imageSizeTypes.size());
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.MID_HYPER_DYN_LOCAL_BANNER));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.LARGE_HYPER_DYN_LOCAL_BANNER));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.X_LARGE_HYPER_DYN_LOCAL_BANNER));

        // Now Grab a subset
        imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(randomIcons, ImageType.PROXIMITY_BANNER);
        assertNotNull(imageSizeTypes);
        assertEquals(3, imageSizeTypes.size());
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.MID_HYPER_DYN_LOCAL_BANNER));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.LARGE_HYPER_DYN_LOCAL_BANNER));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.X_LARGE_HYPER_DYN_LOCAL_BANNER));

        // Now grab a subset mixed with invalid values.  These are logged as parse warnings and do not throw.
        imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(randomIconsWithSomeGarbage, ImageType.PROXIMITY_BANNER);
        assertNotNull(imageSizeTypes);
        // 116 and 114 are the two proximity ids in the garbage list, so two sizes are returned.
        assertEquals(2, imageSizeTypes.size());
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.X_LARGE_HYPER_DYN_LOCAL_BANNER));

        // finally grab none
        imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(null, ImageType.PROXIMITY_BANNER);
        assertNotNull(imageSizeTypes);
        assertEquals(0, imageSizeTypes.size());

        final ArgumentCaptor<LoggingEvent> loggingEventCaptor = ArgumentCaptor.forClass(LoggingEvent.class);
        // One warning comes from the full parse for 111, then five from the garbage list for 16,
        // 201, 4, 304 and whacojacko; no event is expected for 103.
        verify(mockAppender, times(6)).doAppend(loggingEventCaptor.capture());

        final List<LoggingEvent> loggingEvents = loggingEventCaptor.getAllValues();
        assertEquals("Image size type Small Hyper-Dynamic Local Banner associated with numeric value [111] is not supported or invalid for image type PROXIMITY_BANNER.  Will continue parsing remaining values.", loggingEvents.get(0).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(0).getLevel());
        assertEquals("Unable to convert numeric value [16] to an associated enumeration.  Will continue parsing remaining values.", loggingEvents.get(1).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(1).getLevel());
        assertEquals("Image size type Small Main Image associated with numeric value [201] is not supported or invalid for image type PROXIMITY_BANNER.  Will continue parsing remaining values.", loggingEvents.get(2).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(2).getLevel());
        assertEquals("Image size type X-Large Intro Icon associated with numeric value [4] is not supported or invalid for image type PROXIMITY_BANNER.  Will continue parsing remaining values.", loggingEvents.get(3).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(3).getLevel());
        assertEquals("Image size type X-Large Coupon Image associated with numeric value [304] is not supported or invalid for image type PROXIMITY_BANNER.  Will continue parsing remaining values.", loggingEvents.get(4).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(4).getLevel());
        assertEquals("Unable to parse the non numeric value [whacojacko] from the desired images string [116,16,103,201,4,304,114,whacojacko].  Will continue parsing remaining values.", loggingEvents.get(5).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(5).getLevel());
    }

    /**
     * Uses the same pattern for MAIN: from 2,16,103,201,4,304,whacojacko only 201 is kept, and
     * each of the other six tokens logs a warning.
     */
    @Test
    public void testParseImageSizeTypesWithRandomSamplesMain() throws Exception
    {
        final String allIcons = "201,202,203,204";
        final String randomIcons = "202,204,201";
        final String randomIconsWithSomeGarbage = "2,16,103,201,4,304,whacojacko";

        //
        // Test that an main image parsing returns only the main images
        //

        // First grab them all
        Set<ImageSizeTypes> imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(allIcons, ImageType.MAIN);
        assertNotNull(imageSizeTypes);
        assertEquals(4, imageSizeTypes.size());
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.SMALL_MAIN_IMAGE));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.MID_MAIN_IMAGE));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.LARGE_MAIN_IMAGE));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.X_LARGE_MAIN_IMAGE));

        // Now Grab a subset
        imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(randomIcons, ImageType.MAIN);
        assertNotNull(imageSizeTypes);
        assertEquals(3, imageSizeTypes.size());
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.SMALL_MAIN_IMAGE));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.MID_MAIN_IMAGE));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.X_LARGE_MAIN_IMAGE));

        // Now grab a subset mixed with invalid values.  These are logged as parse warnings and do not throw.
        imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(randomIconsWithSomeGarbage, ImageType.MAIN);
        assertNotNull(imageSizeTypes);
        assertEquals(1, imageSizeTypes.size());
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.SMALL_MAIN_IMAGE));

        // finally grab none
        imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(null, ImageType.MAIN);
        assertNotNull(imageSizeTypes);
        assertEquals(0, imageSizeTypes.size());

        final ArgumentCaptor<LoggingEvent> loggingEventCaptor = ArgumentCaptor.forClass(LoggingEvent.class);
        verify(mockAppender, times(6)).doAppend(loggingEventCaptor.capture());

        final List<LoggingEvent> loggingEvents = loggingEventCaptor.getAllValues();
        assertEquals("Image size type Medium Intro Icon associated with numeric value [2] is not supported or invalid for image type MAIN.  Will continue parsing remaining values.", loggingEvents.get(0).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(0).getLevel());
        assertEquals("Unable to convert numeric value [16] to an associated enumeration.  Will continue parsing remaining values.", loggingEvents.get(1).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(1).getLevel());
        assertEquals("Image size type Large Banner associated with numeric value [103] is not supported or invalid for image type MAIN.  Will continue parsing remaining values.", loggingEvents.get(2).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(2).getLevel());
        assertEquals("Image size type X-Large Intro Icon associated with numeric value [4] is not supported or invalid for image type MAIN.  Will continue parsing remaining values.", loggingEvents.get(3).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(3).getLevel());
        assertEquals("Image size type X-Large Coupon Image associated with numeric value [304] is not supported or invalid for image type MAIN.  Will continue parsing remaining values.", loggingEvents.get(4).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(4).getLevel());
        assertEquals("Unable to parse the non numeric value [whacojacko] from the desired images string [2,16,103,201,4,304,whacojacko].  Will continue parsing remaining values.", loggingEvents.get(5).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(5).getLevel());
    }

    /**
     * Uses the same pattern for COUPON: only 304 is kept from the same garbage list, and 201 now
     * draws a wrong-type warning.
     */
    @Test
    public void testParseImageSizeTypesWithRandomSamplesCoupon() throws Exception
    {
        final String allIcons = "301,302,303,304";
        final String randomIcons = "302,304,301";
        final String randomIconsWithSomeGarbage = "2,16,103,201,4,304,whacojacko";

        //
        // Test that an coupon image parsing returns only the coupon images
        //

        // First grab them all
        Set<ImageSizeTypes> imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(allIcons, ImageType.COUPON);
        assertNotNull(imageSizeTypes);
        assertEquals(4, imageSizeTypes.size());
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.SMALL_COUPON_IMAGE));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.MID_COUPON_IMAGE));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.LARGE_COUPON_IMAGE));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.X_LARGE_COUPON_IMAGE));

        // Now Grab a subset
        imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(randomIcons, ImageType.COUPON);
        assertNotNull(imageSizeTypes);
        assertEquals(3, imageSizeTypes.size());
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.SMALL_COUPON_IMAGE));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.MID_COUPON_IMAGE));
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.X_LARGE_COUPON_IMAGE));

        // Now grab a subset mixed with invalid values.  These are logged as parse warnings and do not throw.
        imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(randomIconsWithSomeGarbage, ImageType.COUPON);
        assertNotNull(imageSizeTypes);
        assertEquals(1, imageSizeTypes.size());
        assertTrue(imageSizeTypes.contains(ImageSizeTypes.X_LARGE_COUPON_IMAGE));

        // finally grab none
        imageSizeTypes = ImageSizeTypes.parseImageSizeTypes(null, ImageType.COUPON);
        assertNotNull(imageSizeTypes);
        assertEquals(0, imageSizeTypes.size());

        final ArgumentCaptor<LoggingEvent> loggingEventCaptor = ArgumentCaptor.forClass(LoggingEvent.class);
        verify(mockAppender, times(6)).doAppend(loggingEventCaptor.capture());

        final List<LoggingEvent> loggingEvents = loggingEventCaptor.getAllValues();
        assertEquals("Image size type Medium Intro Icon associated with numeric value [2] is not supported or invalid for image type COUPON.  Will continue parsing remaining values.", loggingEvents.get(0).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(0).getLevel());
        assertEquals("Unable to convert numeric value [16] to an associated enumeration.  Will continue parsing remaining values.", loggingEvents.get(1).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(1).getLevel());
        assertEquals("Image size type Large Banner associated with numeric value [103] is not supported or invalid for image type COUPON.  Will continue parsing remaining values.", loggingEvents.get(2).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(2).getLevel());
        assertEquals("Image size type Small Main Image associated with numeric value [201] is not supported or invalid for image type COUPON.  Will continue parsing remaining values.", loggingEvents.get(3).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(3).getLevel());
        assertEquals("Image size type X-Large Intro Icon associated with numeric value [4] is not supported or invalid for image type COUPON.  Will continue parsing remaining values.", loggingEvents.get(4).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(4).getLevel());
        assertEquals("Unable to parse the non numeric value [whacojacko] from the desired images string [2,16,103,201,4,304,whacojacko].  Will continue parsing remaining values.", loggingEvents.get(5).getRenderedMessage());
        assertEquals(Level.WARN, loggingEvents.get(5).getLevel());
    }

    /**
     * Shared check for the per-constant tests. happyName is compared with toString, which is the
     * text later embedded in the warning and exception messages.
     */
    private void assertType(final ImageSizeTypes imageSizeType,
                            final int size,
                            final boolean supported,
                            final String happyName,
                            final ImageType imageType,
                            final int width,
                            final int height) throws AssertionError
    {
        // intValue is the numeric id that getImageSizeTypeById, getImageSizeTypeByString and the
        // parse strings resolve.
        assertEquals(size, imageSizeType.intValue());
        // Both sides are boxed, so the support flag is compared as Boolean objects.
        assertEquals(Boolean.valueOf(supported), Boolean.valueOf(imageSizeType.isSupported()));
        assertEquals(happyName, imageSizeType.toString());
        assertEquals(imageType, imageSizeType.imageType());
        assertEquals(width, imageSizeType.width());
        assertEquals(height, imageSizeType.height());
    }

    /**
     * Applies the Set overload of mapBannerToProximity to each group built from the static arrays.
     * Only banners and proximity banners give results: 3 from 4 banners, because the small one has
     * no mapping, and 9 from the 9 proximity entries.
     */
    @Test
    public void testMapBannerToProximityBySet() throws Exception
    {
        final Set<ImageSizeTypes> icons = new HashSet<>();
        Collections.addAll(icons, ImageSizeTypes.ICON_SIZES);

        final Set<ImageSizeTypes> banner = new HashSet<>();
        Collections.addAll(banner, ImageSizeTypes.BANNER_SIZES);

        final Set<ImageSizeTypes> proximity = new HashSet<>();
        Collections.addAll(proximity, ImageSizeTypes.PROXIMITY_BANNER_SIZES);

        final Set<ImageSizeTypes> main = new HashSet<>();
        Collections.addAll(main, ImageSizeTypes.MAIN_SIZES);

        final Set<ImageSizeTypes> coupon = new HashSet<>();
        Collections.addAll(coupon, ImageSizeTypes.COUPON_SIZES);

        final Logger logger = Logger.getLogger(ImageSizeTypes.class);
        // DEBUG lets lower-level events reach the mock, so the count below includes them; setup
        // resets the level to INFO before the next test.
        logger.setLevel(Level.DEBUG);

        final ArgumentCaptor<LoggingEvent> loggingEventCaptor = ArgumentCaptor.forClass(LoggingEvent.class);
        // Unlike the single-value overload, the Set overload returns an empty result for icons,
        // main images and coupons rather than throwing.
        assertTrue(ImageSizeTypes.mapBannerToProximity(icons).isEmpty());
        assertEquals(3, ImageSizeTypes.mapBannerToProximity(banner).size());
        assertEquals(9, ImageSizeTypes.mapBannerToProximity(proximity).size());
        assertTrue(ImageSizeTypes.mapBannerToProximity(main).isEmpty());
        assertTrue(ImageSizeTypes.mapBannerToProximity(coupon).isEmpty());

        // 16 equals the number of entries with no proximity mapping: 5 icons, 1 small banner, 6
        // main sizes and 4 coupon sizes.
        verify(mockAppender, times(16)).doAppend(loggingEventCaptor.capture());
        logger.setLevel(Level.INFO);
    }

    @Test
    public void testValueOf() throws Exception
    {
        assertEquals(SMALL_BANNER, ImageSizeTypes.valueOf("SMALL_BANNER"));
        assertEquals(SMALL_COUPON_IMAGE, ImageSizeTypes.valueOf("SMALL_COUPON_IMAGE"));
        assertEquals(SMALL_HYPER_DYN_LOCAL_BANNER, ImageSizeTypes.valueOf("SMALL_HYPER_DYN_LOCAL_BANNER"));
        assertEquals(SMALL_INTRO_ICON, ImageSizeTypes.valueOf("SMALL_INTRO_ICON"));
        assertEquals(SMALL_MAIN_IMAGE, ImageSizeTypes.valueOf("SMALL_MAIN_IMAGE"));
        assertEquals(MID_BANNER, ImageSizeTypes.valueOf("MID_BANNER"));
        assertEquals(MID_COUPON_IMAGE, ImageSizeTypes.valueOf("MID_COUPON_IMAGE"));
        assertEquals(MID_HYPER_DYN_LOCAL_BANNER, ImageSizeTypes.valueOf("MID_HYPER_DYN_LOCAL_BANNER"));
        assertEquals(MID_INTRO_ICON, ImageSizeTypes.valueOf("MID_INTRO_ICON"));
        assertEquals(MID_MAIN_IMAGE, ImageSizeTypes.valueOf("MID_MAIN_IMAGE"));
        assertEquals(LARGE_BANNER, ImageSizeTypes.valueOf("LARGE_BANNER"));
        assertEquals(LARGE_COUPON_IMAGE, ImageSizeTypes.valueOf("LARGE_COUPON_IMAGE"));
        assertEquals(LARGE_HYPER_DYN_LOCAL_BANNER, ImageSizeTypes.valueOf("LARGE_HYPER_DYN_LOCAL_BANNER"));
        assertEquals(LARGE_INTRO_ICON, ImageSizeTypes.valueOf("LARGE_INTRO_ICON"));
        assertEquals(LARGE_MAIN_IMAGE, ImageSizeTypes.valueOf("LARGE_MAIN_IMAGE"));
        assertEquals(X_LARGE_BANNER, ImageSizeTypes.valueOf("X_LARGE_BANNER"));
        assertEquals(X_LARGE_COUPON_IMAGE, ImageSizeTypes.valueOf("X_LARGE_COUPON_IMAGE"));
        assertEquals(X_LARGE_HYPER_DYN_LOCAL_BANNER, ImageSizeTypes.valueOf("X_LARGE_HYPER_DYN_LOCAL_BANNER"));
        assertEquals(X_LARGE_INTRO_ICON, ImageSizeTypes.valueOf("X_LARGE_INTRO_ICON"));
        assertEquals(X_LARGE_MAIN_IMAGE, ImageSizeTypes.valueOf("X_LARGE_MAIN_IMAGE"));
        assertEquals(XX_LARGE_HYPER_DYN_LOCAL_BANNER, ImageSizeTypes.valueOf("XX_LARGE_HYPER_DYN_LOCAL_BANNER"));
        assertEquals(XXX_LARGE_HYPER_DYN_LOCAL_BANNER, ImageSizeTypes.valueOf("XXX_LARGE_HYPER_DYN_LOCAL_BANNER"));

        // The generic Enum.valueOf form; it has no assertion, so it passes unless the name is
        // rejected with an exception.
        ImageSizeTypes.valueOf(ImageSizeTypes.class, "XX_LARGE_HYPER_DYN_LOCAL_BANNER");
    }

    /**
     * Pins the constant count at 28, so adding or removing a constant means updating this test.
     */
    @Test
    public void testSpecificNumberOfEnumDefs() throws Exception
    {
        // Nothing less nothing more
        assertEquals(28, ImageSizeTypes.values().length);
    }

    /**
     * testMapBannerToProximityBySet builds its sets from these arrays, so its expected result
     * sizes and its 16 logged events depend on these lengths.
     */
    @Test
    public void ensureStaticArraysReturnExpectedData() throws Exception
    {
        assertEquals(4, ImageSizeTypes.BANNER_SIZES.length);
        assertEquals(9, ImageSizeTypes.PROXIMITY_BANNER_SIZES.length);
        assertEquals(9, ImageSizeTypes.HYPER_BANNER_SIZES.length);
        assertEquals(5, ImageSizeTypes.ICON_SIZES.length);
        assertEquals(4, ImageSizeTypes.COUPON_SIZES.length);
        assertEquals(6, ImageSizeTypes.MAIN_SIZES.length);
    }
}
