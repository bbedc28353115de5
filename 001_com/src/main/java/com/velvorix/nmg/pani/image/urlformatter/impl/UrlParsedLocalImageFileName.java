package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.urlformatter.IImageFileName;

import java.text.ParseException;

/**
 * Parses an image url into a local image file name.
 * The file name is taken after the last '/' (or after a trailing '?'),
 * the part before the first '.' is the main name and the part after it the mime type.
 */
public class UrlParsedLocalImageFileName implements IImageFileName
{
  private IImageFileName  imageFileName;
  private String          partnerName, mainName, url;
  private ImageSizeTypes  imageSize;
  private ImageMimeTypes  mimeType;
  
  public UrlParsedLocalImageFileName(String url, String partnerName, ImageSizeTypes imageSize) throws Exception
  {
    if(url == null || url.isEmpty())
      throw new IllegalArgumentException("Argument [url] cannot be empty or null.");
    if(partnerName == null || partnerName.isEmpty())
      throw new IllegalArgumentException("Argument [partnerName] cannot be empty or null.");
    if(imageSize == null)
      throw new IllegalArgumentException("Argument [imageSize] cannot be null.");
    
    this.url         = url;

    this.partnerName = partnerName;
    this.imageSize        = imageSize;
    
    // With no '/' the index is -1, so the whole url becomes the file name.
    int indexSlash = url.lastIndexOf("/");
    int indexQuestion = url.lastIndexOf("?");
    String fileName = null;
    // A '?' after the last '/' means the name is the query text, e.g. "a/img?logo.png" gives
    // "logo.png".
    if(indexQuestion > indexSlash && indexQuestion > 0)
    {
      fileName = url.substring(indexQuestion + 1);
    }
    else
    {
      fileName = url.substring(indexSlash + 1);
    }
    

    // A name without '.' leaves one piece, so reading pieces[1] throws
    // ArrayIndexOutOfBoundsException, not the IllegalArgumentException below.
    String[]  pieces = fileName.split("\\."); //regex for "."
    try
    {
      this.mainName       = pieces[0];
      // Only a ParseException from the type lookup is turned into the "not supported" message.
      this.mimeType       = ImageMimeTypes.getMimeTypeByName(pieces[1], null);
      
      this.imageFileName  = new LocalImageFileName(partnerName, mainName, imageSize, pieces[1]);
    }
    catch(ParseException ex)
    {
      throw new IllegalArgumentException("[" + fileName + "] is not supported. Only JPG or PNG mime type images are supported at this time.", ex);
    }
  
  }
  
  public ImageMimeTypes getMimeType()
  {
    return mimeType;
  }
  
  public ImageSizeTypes getSizeType()
  {
    return imageSize;
  }
  
  public String getPartnerName()
  {
    return partnerName;
  }
  
  public String getUrlString()
  {
    return url;
  }
  
  public void adjustImageFileName(ImageSizeTypes imageSize)
  {
    // Keeps partner, main name and type and swaps only the size; the size getter still returns the
    // size given at construction.
    imageFileName = new LocalImageFileName(partnerName, mainName, imageSize, mimeType.getMimeTypeName()); //just re-init all over again with the new size
  }
  
  /**
   * Returns the local image file name for the current size.
   */
  public String getImageFileName()
  {
    return imageFileName.getImageFileName();
  }
}
