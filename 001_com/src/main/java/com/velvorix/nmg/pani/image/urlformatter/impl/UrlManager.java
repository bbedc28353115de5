/*
 * Holds the server context URL and the two proximity banner service URLs it is given. From where
 * mule-pani.xml sits on the class path it also derives a context directory and a gwimg image
 * directory. All five values are fixed in the constructor and only read afterwards.
 */
package com.velvorix.nmg.pani.image.urlformatter.impl;

import com.velvorix.nmg.pani.image.urlformatter.IUrlManager;

import java.io.File;
import java.net.URL;

public class UrlManager implements IUrlManager
{
  private final URL serverContextUrl, proximityBannerServiceUrlInternal, proximityBannerServiceUrlExternal, imageDirectoryUrl,
                    contextDirectoryUrl;

  public UrlManager(String serverContextUrl, String proximityBannerServiceUrlInternal, String proximityBannerServiceUrlExternal) throws Exception
  {
    // Malformed strings fail here with the URL constructor's MalformedURLException, before any
    // directory lookup.
    this(new URL(serverContextUrl), new URL(proximityBannerServiceUrlInternal), new URL(proximityBannerServiceUrlExternal));
  }

  public UrlManager(URL serverContextUrl, URL proximityBannerServiceUrlInternal, URL proximityBannerServiceUrlExternal) throws Exception
  {
    super();
    //init all internal vars
    this.serverContextUrl = serverContextUrl;
    this.proximityBannerServiceUrlInternal = proximityBannerServiceUrlInternal;
    this.proximityBannerServiceUrlExternal = proximityBannerServiceUrlExternal;
    //resolve the directories relative to the location of mule-pani.xml
    {
      ClassLoader clsLoader = this.getClass().getClassLoader(); //current
      // Example: with the resource at /app/WEB-INF/classes/mule-pani.xml the folder is
      // /app/WEB-INF/classes, so the context directory resolves to file:/app/ and the image
      // directory to file:/app/gwimg.
      URL url = clsLoader.getResource("mule-pani.xml");
      try
      {
        File imgDirFile          = (new File(url.toURI())).getParentFile();
        this.contextDirectoryUrl = new URL(imgDirFile.toURI().toURL(), "../..");
        this.imageDirectoryUrl   = new URL(imgDirFile.toURI().toURL(), "../../gwimg");
      }
      catch (Exception e)
      {
        // A resource that is absent, or that is not a plain file such as an entry inside a jar,
        // fails in the block above and is rethrown wrapped here.
        throw new Exception("Unable to determine directory structures for images.", e);
      }
    }
  }

  public URL getInternalProximityBannerUrl()
  {
    return proximityBannerServiceUrlInternal;
  }

  public URL getExternalProximityBannerUrl()
  {
    return proximityBannerServiceUrlExternal;
  }

  public URL getServerContextUrl()
  {
    return serverContextUrl;
  }

  public URL getContextDirectoryUrl()
  {
    return contextDirectoryUrl;
  }

  public URL getImageDirectoryUrl()
  {
    return imageDirectoryUrl;
  }
}
