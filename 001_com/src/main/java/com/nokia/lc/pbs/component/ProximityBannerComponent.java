package com.nokia.lc.pbs.component;

import com.nokia.lc.framework.util.imageio.ImageFormat;
import com.nokia.lc.framework.util.imageio.ImageIOHandler;
import com.nokia.lc.framework.util.imageio.ImageIOHandlerFactory;
import com.nokia.lc.infrastructure.config.ConfigResource;
import com.nokia.lc.proximityBanner.HyperLocalCreativeElementSettings;
import com.nokia.lc.proximityBanner.HyperLocalImageRenderer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mule.api.MuleEventContext;
import org.mule.api.lifecycle.Callable;

public class ProximityBannerComponent implements Callable
{
  private static final Logger log = Logger.getLogger(ProximityBannerComponent.class);

  //Query string parameter names
  public static final String QUERY_PARAM_ICON_IMAGE_URL             = "iconimageurl";
  public static final String QUERY_PARAM_ADVERTISER_NAME            = "advertisername";
  public static final String QUERY_PARAM_CLOSEST_STOREFRONT_NAME    = "closeststorefrontname";
  public static final String QUERY_PARAM_DISTANCE_TEXT              = "distancetext";
  public static final String QUERY_PARAM_DISTANCE_UNIT_TEXT         = "distanceunittext";
  public static final String QUERY_PARAM_ARRIVAL_TEXT               = "arrivaltext";
  public static final String QUERY_PARAM_GRAPHICS_FORMAT            = "graphicsformat";
  public static final String QUERY_PARAM_SOURCE_ATTRIBUTION         = "sourceattributionname";
  public static final String QUERY_PARAM_SUPPRESS_STOREFRONTS       = "suppressstorefronts";
  public static final String QUERY_PARAM_HAS_COUPON_CODE            = "hascouponcode";
  public static final String QUERY_PARAM_ELEMENT_CODE               = "elementcode";
  
  private ConfigResource configResource;
  private String imageDirBase;
  
  /**
   * Answers config lookups straight from the map given at construction, so a key absent from the
   * map yields null; loadConfig has no effect.
   */
  private static class ProximityBannerConfigResource implements ConfigResource {  // TODO pbs move this class to side file
    
    private Map<String,String> renderingSettings;

    public ProximityBannerConfigResource(Map<String, String> renderingSettings) {
      this.renderingSettings = renderingSettings;
    }

    @Override
    public String getConfig(String key) {
      return this.renderingSettings.get(key);
    }

    @Override
    public void loadConfig(String configName) {
      // nothing to do here
    }
  }
  
  public ProximityBannerComponent(String imageDirBase, Map<String, String> renderingSettings) {
    this.imageDirBase = "file://" + imageDirBase;
    this.configResource = new ProximityBannerConfigResource(renderingSettings);
  }

  /**
   * Path.startsWith compares whole path elements, so /srv/imgx is not inside /srv/img. Hosts are
   * compared through String.valueOf, so a null host on either side compares as "null".
   */
  private boolean isInsideImageDir(URL url) throws Exception {
    URL base = new URL(this.imageDirBase);
    // Plus signs are escaped to %2B first because URLDecoder would otherwise turn a literal '+' in
    // a file name into a space; normalize then collapses "..", so /srv/img/../etc/x becomes
    // /srv/etc/x and fails the prefix check.
    Path basePath = Paths.get(URLDecoder.decode(base.getPath().replace("+", "%2B"), "UTF-8")).normalize();
    Path target = Paths.get(URLDecoder.decode(url.getPath().replace("+", "%2B"), "UTF-8")).normalize();
    return String.valueOf(base.getHost()).equals(String.valueOf(url.getHost())) && target.startsWith(basePath);
  }

  private boolean isPublicHost(URL url) throws Exception {
    // A host that cannot be resolved throws UnknownHostException, which onCall's catch turns into
    // the text reply. One local, loopback, link-local, site-local or multicast address is enough
    // to reject the host.
    for (InetAddress addr : InetAddress.getAllByName(url.getHost())) {
      if (addr.isAnyLocalAddress() || addr.isLoopbackAddress() || addr.isLinkLocalAddress()
          || addr.isSiteLocalAddress() || addr.isMulticastAddress()) {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public Object onCall(MuleEventContext eventContext) throws Exception
  {
    // elementCode is required: a missing value reaches Integer.parseInt as null, which throws
    // NumberFormatException just like non-numeric text, and that exception is logged and rethrown,
    // ending the call.
    int elementCode=0; 
    int suppressStorefronts=0;
    boolean hasCouponCode=false;
    String qryStrValue = null; // used in catch block
    
    try {
      qryStrValue = (String)eventContext.getMessage().getInboundProperty(QUERY_PARAM_ELEMENT_CODE); 
      elementCode = Integer.parseInt(qryStrValue);
    } catch (NumberFormatException e) {
      log.error("Error parsing query parameter [" + QUERY_PARAM_ELEMENT_CODE + "].  Value was [" + qryStrValue + "]");
      throw e;
    }

    // A bad or missing suppressStorefronts value is only logged, so rendering continues with the
    // default 0.
    try {
      qryStrValue = (String)eventContext.getMessage().getInboundProperty(QUERY_PARAM_SUPPRESS_STOREFRONTS);
      suppressStorefronts = Integer.parseInt((String)eventContext.getMessage().getInboundProperty(QUERY_PARAM_SUPPRESS_STOREFRONTS));
    } catch (NumberFormatException e) {
      log.error("Error parsing query parameter [" + QUERY_PARAM_SUPPRESS_STOREFRONTS + "].  Value was [" + qryStrValue + "]");
    }

    // Boolean.parseBoolean returns true only for "true" in any case; any other value, including
    // null, gives false.
    try {
      qryStrValue = (String)eventContext.getMessage().getInboundProperty(QUERY_PARAM_HAS_COUPON_CODE);
      hasCouponCode = Boolean.parseBoolean((String)eventContext.getMessage().getInboundProperty(QUERY_PARAM_HAS_COUPON_CODE));
    } catch (NumberFormatException e) {
      log.error("Error parsing query parameter [" + QUERY_PARAM_HAS_COUPON_CODE + "].  Value was [" + qryStrValue + "]");
    }

    HyperLocalCreativeElementSettings hyperLocalSettings = new HyperLocalCreativeElementSettings(elementCode, null);
    String advertiserName = (String)eventContext.getMessage().getInboundProperty(QUERY_PARAM_ADVERTISER_NAME);
    String closestStorefrontName = (String)eventContext.getMessage().getInboundProperty(QUERY_PARAM_CLOSEST_STOREFRONT_NAME);
    String distanceText = (String)eventContext.getMessage().getInboundProperty(QUERY_PARAM_DISTANCE_TEXT);
    String distanceUnitText = (String)eventContext.getMessage().getInboundProperty(QUERY_PARAM_DISTANCE_UNIT_TEXT);
    String iconImageUrl = (String)eventContext.getMessage().getInboundProperty(QUERY_PARAM_ICON_IMAGE_URL);
    String arrivalText = (String)eventContext.getMessage().getInboundProperty(QUERY_PARAM_ARRIVAL_TEXT);
    String graphicsFormat = (String)eventContext.getMessage().getInboundProperty(QUERY_PARAM_GRAPHICS_FORMAT);
    String sourceAttributionName = (String)eventContext.getMessage().getInboundProperty(QUERY_PARAM_SOURCE_ATTRIBUTION);
    Image Icon = null;
    
    ImageIOHandler handler = ImageIOHandlerFactory.getImageIOHandler();

    String icon = null;
    boolean remoteIcon = false;
    
    if(iconImageUrl.toLowerCase().contains("http://") ){
      icon = iconImageUrl;
      remoteIcon = true;
    } else {
      icon = this.imageDirBase + iconImageUrl;
    }
    
    try {
      URL url = new URL(icon);
      boolean permitted = remoteIcon ? "http".equalsIgnoreCase(url.getProtocol()) && isPublicHost(url) : isInsideImageDir(url);
      if (!permitted) {
        throw new IllegalArgumentException("Icon location not permitted: " + icon);
      }
      Icon = handler.readImage(url);
    } catch(Exception ex)
    {
      // Any failure in parsing, the permission check or reading returns this plain text in place
      // of image bytes.
      log.error(ex);
      return "Unable to process the request.";
    }
    
    BufferedImage bi = HyperLocalImageRenderer.DrawBanner(
        hyperLocalSettings, 
        Icon, 
        advertiserName, 
        suppressStorefronts, 
        closestStorefrontName, 
        distanceText,
        distanceUnitText, 
        hasCouponCode, 
        arrivalText, 
        graphicsFormat, 
        sourceAttributionName, 
        this.configResource);

    byte[] response;
    
    // Only "png" in any case selects PNG; every other format value falls back to JPEG.
    if ("png".equals(graphicsFormat.toLowerCase())) { // TODO pbs use enum
      response = handler.writeImage(bi, ImageFormat.PNG);
      eventContext.getMessage().setOutboundProperty("Content-Type", "image/png"); // TODO pbs need spec for this
    }
    else {
      response = handler.writeImage(bi, ImageFormat.JPEG);
      eventContext.getMessage().setOutboundProperty("Content-Type", "image/jpeg"); // TODO pbs need spec for this
    }
    // The length comes from the encoded array, so it matches the bytes returned.
    eventContext.getMessage().setOutboundProperty("Content-Length", response.length);

    return response;
  }
  
}
