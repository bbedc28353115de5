/*
 * Tests the ImageMimeTypes enum, which has exactly two constants, PNG with id 1 and JPG with id 2.
 * It covers lookups by numeric id, by id given as text, by type name and by file name extension.
 * The id and text lookups fall back to a caller-supplied default. The name lookup uses the default
 * when one is given and otherwise throws ParseException. The extension lookup takes no default and
 * is expected to throw ParseException for a missing, empty or unknown extension. Each constant
 * also carries a name, a URL field format and an HTTP content type.
 */
package com.velvorix.nmg.pani.image.enums;

import java.text.ParseException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class ImageMimeTypesTest
{
    /**
     * File names for the extension lookup: jpg and jpeg must both map to JPG, an unknown extension
     * must fail, and a name without a dot has no extension at all.
     */
    public static final String JPG_EXTENSION = "testfile.jpg";
    public static final String JPEG_EXTENSION = "testfile.jpeg";
    public static final String PNG_EXTENSION = "testfile.png";
    public static final String INVALID_EXTENSION = "testfile.bad";
    public static final String NO_EXTENSION = "testfile";
    /**
     * Type names accepted by getMimeTypeByName; JUNK equals the extension of INVALID_EXTENSION,
     * which lets the invalid-extension test expect the same message as a bad name lookup.
     */
    public static final String JPG_NAME = "jpg";
    public static final String JPEG_NAME = "jpeg";
    public static final String PNG_NAME = "png";
    public static final String JUNK = "bad";


    @Test
    public void testGetMimeTypeName() throws Exception
    {
        assertEquals(JPG_NAME, ImageMimeTypes.JPG.getMimeTypeName());
        assertEquals(PNG_NAME, ImageMimeTypes.PNG.getMimeTypeName());
    }

    @Test
    public void testValueOf() throws Exception
    {
        assertEquals(ImageMimeTypes.PNG, ImageMimeTypes.valueOf("PNG"));
        assertEquals(ImageMimeTypes.JPG, ImageMimeTypes.valueOf("JPG"));
    }

    @Test
    public void testIntValue() throws Exception
    {
        // PNG is 1 and JPG is 2; getMimeTypeById below maps these same numbers back to the
        // constants.
        assertEquals(2, ImageMimeTypes.JPG.intValue());
        assertEquals(1, ImageMimeTypes.PNG.intValue());
    }

    @Test
    public void testGetMimeTypeById() throws Exception
    {
        assertEquals(ImageMimeTypes.PNG, ImageMimeTypes.getMimeTypeById(1, null));
        assertEquals(ImageMimeTypes.JPG, ImageMimeTypes.getMimeTypeById(2, null));
    }

    @Test
    public void testGetMimeTypeByIdDefaultsOnBadInput() throws Exception
    {
        // Ids with no matching constant return the supplied default instead of throwing.
        assertEquals(ImageMimeTypes.PNG, ImageMimeTypes.getMimeTypeById(666, ImageMimeTypes.PNG));
        assertEquals(ImageMimeTypes.JPG, ImageMimeTypes.getMimeTypeById(777, ImageMimeTypes.JPG));
    }

    @Test
    public void testGetMimeTypeByString() throws Exception
    {
        assertEquals(ImageMimeTypes.PNG, ImageMimeTypes.getMimeTypeByString("1", null));
        assertEquals(ImageMimeTypes.JPG, ImageMimeTypes.getMimeTypeByString("2", null));
    }

    @Test
    public void testGetMimeTypeByStringDefaultsOnBadInput() throws Exception
    {
        // Both a non-numeric string and a number with no matching id fall back to the default, so
        // parse failures and unknown ids are treated alike.
        assertEquals(ImageMimeTypes.PNG, ImageMimeTypes.getMimeTypeByString("abc", ImageMimeTypes.PNG));
        assertEquals(ImageMimeTypes.JPG, ImageMimeTypes.getMimeTypeByString("666", ImageMimeTypes.JPG));
    }

    @Test
    public void testValues() throws Exception
    {
        assertEquals(2, ImageMimeTypes.values().length);
    }

    @Test
    public void testGetMimeTypeByFileExtension() throws Exception
    {
        assertEquals(ImageMimeTypes.JPG, ImageMimeTypes.getMimeTypeByFileExtension(JPG_EXTENSION));
        // jpeg is an alias for the JPG constant, whose own name is jpg.
        assertEquals(ImageMimeTypes.JPG, ImageMimeTypes.getMimeTypeByFileExtension(JPEG_EXTENSION));
        assertEquals(ImageMimeTypes.PNG, ImageMimeTypes.getMimeTypeByFileExtension(PNG_EXTENSION));
    }

    @Test
    public void testGetMimeTypeByFileExtensionThrowsExceptionOnWrongExtension() throws Exception
    {
        try
        {
            ImageMimeTypes.getMimeTypeByFileExtension(INVALID_EXTENSION);
            fail("Expected ParseException but did not receive one using an invalid filename extension.");
        }
        catch (ParseException ex)
        {
            // The expected text is the same one getMimeTypeByName gives for bad with no default,
            // and it names only the extension, not the whole file name.
            assertEquals("Unable to parse mime type by name [" + JUNK + "] and no default is provided.",
                         ex.getMessage());
        }
    }

    @Test
    public void testGetMimeTypeByFileExtensionThrowsExceptionOnNoExtension() throws Exception
    {
        try
        {
            ImageMimeTypes.getMimeTypeByFileExtension(NO_EXTENSION);
            fail("Expected ParseException but did not receive one using filename with no extension.");
        }
        catch (ParseException ex)
        {
            // Here the message quotes the whole file name, since there is no extension to show.
            assertEquals("Cannot parse name for valid image mime type extension because no extension exists [" +
                         NO_EXTENSION + "].", ex.getMessage());
        }
    }

    @Test
    public void testGetMimeTypeByFileExtensionThrowsExceptionOnEmptyOrNullFileName() throws Exception
    {
        try
        {
            ImageMimeTypes.getMimeTypeByFileExtension(null);
            fail("Expected ParseException but did not receive one using a null filename.");
        }
        catch (ParseException ex)
        {
            // null and the empty string share one message, so callers cannot tell them apart from
            // the exception.
            assertEquals("Cannot parse name for valid image mime type extension because it is not populated.",
                         ex.getMessage());
        }

        try
        {
            ImageMimeTypes.getMimeTypeByFileExtension("");
            fail("Expected ParseException but did not receive one using an empty filename.");
        }
        catch (ParseException ex)
        {
            assertEquals("Cannot parse name for valid image mime type extension because it is not populated.",
                         ex.getMessage());
        }
    }

    @Test
    public void testGetMimeTypeByName() throws Exception
    {
        assertEquals(ImageMimeTypes.JPG, ImageMimeTypes.getMimeTypeByName(JPG_NAME, null));
        assertEquals(ImageMimeTypes.JPG, ImageMimeTypes.getMimeTypeByName(JPEG_NAME, null));
        assertEquals(ImageMimeTypes.PNG, ImageMimeTypes.getMimeTypeByName(PNG_NAME, null));
        assertEquals(ImageMimeTypes.PNG, ImageMimeTypes.getMimeTypeByName(JUNK, ImageMimeTypes.PNG));
        assertEquals(ImageMimeTypes.JPG, ImageMimeTypes.getMimeTypeByName(JUNK, ImageMimeTypes.JPG));
        // A null or empty name is not an error when a default is supplied; the default is
        // returned.
        assertEquals(ImageMimeTypes.JPG, ImageMimeTypes.getMimeTypeByName(null, ImageMimeTypes.JPG));
        assertEquals(ImageMimeTypes.JPG, ImageMimeTypes.getMimeTypeByName("", ImageMimeTypes.JPG));
    }

    @Test
    public void testGetMimeTypeByNameThrowsExceptionOnEmptyOrNullAndNoDefault() throws Exception
    {
        try
        {
            ImageMimeTypes.getMimeTypeByName(null, null);
            fail("Expected ParseException but did not receive one using null type name and null default.");
        }
        catch (ParseException pe)
        {
            // Without a default the empty-name case throws with its own message, distinct from the
            // unknown-name message tested next.
            assertEquals("Unable to parse mime type by name because name is null or empty and no default is provided.",
                         pe.getMessage());
        }

        try
        {
            ImageMimeTypes.getMimeTypeByName("", null);
            fail("Expected ParseException but did not receive one using null type name and null default.");
        }
        catch (ParseException pe)
        {
            assertEquals("Unable to parse mime type by name because name is null or empty and no default is provided.",
                         pe.getMessage());
        }
    }

    @Test
    public void testGetMimeTypeByNameThrowsExceptionOnBadTypeNameAndNullDefault() throws Exception
    {
        try
        {
            ImageMimeTypes.getMimeTypeByName(JUNK, null);
            fail("Expected ParseException but did not receive one using bad type name and null default.");
        }
        catch (ParseException pe)
        {
            assertEquals("Unable to parse mime type by name [bad] and no default is provided.", pe.getMessage());
        }
    }

    @Test
    public void testGetUrlFieldFormat() throws Exception
    {
        // URL field formats are capitalised words and differ from the type names, so JPG gives
        // Jpeg rather than Jpg.
        assertEquals("Png", ImageMimeTypes.PNG.getUrlFieldFormat());
        assertEquals("Jpeg", ImageMimeTypes.JPG.getUrlFieldFormat());
    }

    @Test
    public void testGetContentType() throws Exception
    {
        // Content types use the standard image MIME names, with jpeg for JPG.
        assertEquals("image/png", ImageMimeTypes.PNG.getContentType());
        assertEquals("image/jpeg", ImageMimeTypes.JPG.getContentType());
    }
}
