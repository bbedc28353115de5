/*
 * Defines the two supported image formats, each with a numeric id, accepted file extensions, a
 * display format and an HTTP content type. It also provides lookups from an id, a numeric string,
 * an extension name or a file name. The numeric and string lookups fall back to a default the
 * caller supplies, while the name lookups throw ParseException when nothing matches and no default
 * exists.
 */
package com.velvorix.nmg.pani.image.enums;

import java.text.ParseException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum ImageMimeTypes
{
  PNG(1, "png", new String[]
  { "png" }, "Png", "image/png"), JPG(2, "jpg", new String[]
  { "jpg", "jpeg" }, "Jpeg", "image/jpeg");

  private int numericValue;
  private String mimeTypeName;
  private Set<String> extensionNames;
  private String urlFieldFormat;
  private String contentType;

  private ImageMimeTypes(int numericValue, String mimeTypeName, String[] extensionNames, String urlFieldFormat, String contentType)
  {
    this.numericValue = numericValue;
    this.mimeTypeName = mimeTypeName;
    this.extensionNames = new HashSet<String>();
    // Extensions are held in a set, so looking up a name is a lowercase membership test.
    Collections.addAll(this.extensionNames, extensionNames);
    this.urlFieldFormat = urlFieldFormat;
    this.contentType = contentType;
  }

  public String getMimeTypeName()
  {
    return mimeTypeName;
  }
  
  public int intValue()
  {
    return numericValue;
  }
  
  private Set<String> getExtensionNames()
  {
    return extensionNames;
  }

  public String getUrlFieldFormat()
  {
    return urlFieldFormat;
  }

  public String getContentType()
  {
    return contentType;
  }

  public static ImageMimeTypes getMimeTypeById(int numericMimeType, ImageMimeTypes defaultMimeType)
  {
    ImageMimeTypes imageMimeType;
    // Cases follow the numericValue given to each constant, so 2 gives JPG and any other number
    // gives the default.
    switch (numericMimeType)
    {
      case 1:
      {
        imageMimeType = PNG;
        break;
      }

      case 2:
      {
        imageMimeType = JPG;
        break;
      }

      default:
      {
        imageMimeType = defaultMimeType;
        break;
      }
    }
    return imageMimeType;
  }

  public static ImageMimeTypes getMimeTypeByString(String stringMimeTypeId, ImageMimeTypes defaultMimeType)
  {
    try
    {
      int indexValue = Integer.parseInt(stringMimeTypeId);
      return getMimeTypeById(indexValue, defaultMimeType);
    }
    catch (NumberFormatException nfe)
    {
      // Null or non-numeric text such as "png" also yields the default, since parseInt throws for
      // both.
      return defaultMimeType;
    }
  }

  public static ImageMimeTypes getMimeTypeByName(String typeName, ImageMimeTypes defaultMimeType) throws ParseException
  {
    if (null == typeName || typeName.isEmpty())
    {
      if (null == defaultMimeType)
      {
        throw new ParseException("Unable to parse mime type by name because name is null or empty and no default is provided.", 0);
      }
      return defaultMimeType;
    }
    for (ImageMimeTypes gt : ImageMimeTypes.values())
    {
      // Only the argument is lowercased, so extension sets must stay lowercase; "JPEG" matches JPG
      // through "jpeg".
      if (gt.getExtensionNames().contains(typeName.toLowerCase()))
      {
        return gt;
      }
    }
    if (null == defaultMimeType)
    {
      throw new ParseException("Unable to parse mime type by name [" + typeName + "] and no default is provided.", 0);
    }
    return defaultMimeType;
  }

  public static ImageMimeTypes getMimeTypeByFileExtension(String fileName) throws ParseException
  {
    if (null == fileName || fileName.isEmpty())
    {
      throw new ParseException("Cannot parse name for valid image mime type extension because it is not populated.", 0);
    }

    int index = fileName.lastIndexOf(".");
    // A dot at position zero is not taken as an extension, so ".png" is rejected, while
    // "photo.JPEG" gives "JPEG" and then JPG.
    if (index > 0)
    {
      index++;
      String typeName = fileName.substring(index);
      // A null default makes unknown or empty extensions, as in "photo.", throw instead of
      // returning null.
      ImageMimeTypes mimeType = ImageMimeTypes.getMimeTypeByName(typeName, null);
      return mimeType;
    }
    throw new ParseException("Cannot parse name for valid image mime type extension because no extension exists [" + fileName + "].", 0);
  }
}
