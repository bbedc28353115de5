/*
 * Builds the "image" XML elements of an ad response: icon, main, coupon, banner and
 * proximity-banner images at requested sizes, as binary data or as URLs. createImageElements reads
 * request settings from object storage, builds a fresh root element and stores an ImageCacheItem
 * in memcached under "<id>_reqinfo". updateCachedResponse later reads that item back, removes the
 * "image" children of an existing document and rebuilds them with new sizes, format, mime type or
 * source coordinates. Both paths go through buildNodes, which first collects node builders and
 * then has each insert itself with build(doc, root), so the order of the build calls decides
 * element order.
 */
package com.velvorix.nmg.pani.util;

import com.velvorix.nmg.pani.PaniImage;
import com.velvorix.nmg.pani.cache.IAdvertiserCache;
import com.velvorix.nmg.pani.image.cache.IObjectStorage;
import com.velvorix.nmg.pani.image.cache.ImageCacheItem;
import com.velvorix.nmg.pani.image.category.IImageCategoryService;
import com.velvorix.nmg.pani.image.enums.ImageElementFormat;
import com.velvorix.nmg.pani.image.enums.ImageMimeTypes;
import com.velvorix.nmg.pani.image.enums.ImageSizeTypes;
import com.velvorix.nmg.pani.image.enums.ImageType;
import com.velvorix.nmg.pani.image.factory.IPaniImageFactory;
import com.velvorix.nmg.pani.image.factory.PaniImageFactory;
import com.velvorix.nmg.pani.image.nodebuilder.IImageNodeBuilder;
import com.velvorix.nmg.pani.image.nodebuilder.impl.DefaultBinaryImageElement;
import com.velvorix.nmg.pani.image.nodebuilder.impl.DefaultUrlImageElement;
import com.velvorix.nmg.pani.image.nodebuilder.impl.ProximityBannerBinaryImageElement;
import com.velvorix.nmg.pani.image.nodebuilder.impl.ProximityBannerUrlImageElement;
import com.velvorix.nmg.pani.image.nodebuilder.impl.SizedBinaryImageElement;
import com.velvorix.nmg.pani.image.urlformatter.IDistance;
import com.velvorix.nmg.pani.image.urlformatter.IImageUrlFormatter;
import com.velvorix.nmg.pani.image.urlformatter.IUrlManager;
import com.velvorix.nmg.pani.image.urlformatter.impl.DistanceNoDecimalBeginningAtTen;
import com.velvorix.nmg.pani.image.urlformatter.impl.ProximityBannerIconUrl;
import com.velvorix.nmg.pani.image.urlformatter.impl.ProximityBannerImageUrl;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import net.spy.memcached.MemcachedClientIF;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PaniImageNodeCreator implements IPaniImageNodeCreator
{
	private static Logger log = Logger.getLogger(PaniImageNodeCreator.class);
	/**
	 * Separate named logger for memcached call timings, so timing output can be switched on apart
	 * from the class logger; it is only written at debug level.
	 */
	private static final Logger latencyMembaseLogger = Logger.getLogger("latency.membase.call");

	/**
	 * Created in the constructor rather than injected; used to fetch remote images and as the
	 * rendering source for default and proximity binary elements.
	 */
	private IPaniImageFactory paniImageFactory;
	/**
	 * Per-request key-value store: read for partner, image mode, graphic format and size strings,
	 * and written with the cache timeout.
	 */
	private IObjectStorage objectStorage;
	private PaniUtils paniUtils;
	private IImageCategoryService imageCategoryService;
	private MemcachedClientIF memCachedClient;
	private IUrlManager urlManager;
	/**
	 * One instance shared by every distance object built here and returned as-is by getDistFormat.
	 */
	private DecimalFormat decimalFormatter;
	/**
	 * Supplies the attribution text per advertiser source name for proximity banners.
	 */
	private IAdvertiserCache cache;
	/**
	 * Passed to every URL-format element builder.
	 */
	private boolean removeHttpPrefix;
	/**
	 * When true, createNodes uses category default images for icon, main, coupon and banner even
	 * when a URL is given.
	 */
	private boolean useDefaultImage;
	/**
	 * Chooses the branch in buildNodes where a banner size with a proximity counterpart is emitted
	 * as a proximity banner instead.
	 */
	private boolean forceProximityBanner;
	/**
	 * Used only by createImageElements when arrivalText is null or empty; updateCachedResponse
	 * takes whatever text was cached.
	 */
	private String defaultArrivalText;

	/**
	 * partnerTimeout is not kept; it only configures the image factory, along with urlManager's
	 * image directory URL.
	 */
	public PaniImageNodeCreator(IObjectStorage objectStorage, PaniUtils paniUtils, IImageCategoryService imageCategoryService,
	        MemcachedClientIF memCachedClient, IUrlManager urlManager, DecimalFormat decimalFormatter, IAdvertiserCache cache, boolean removeHttpPrefix,
	        boolean useDefaultImage, boolean forceProximityBanner, int partnerTimeout, String defaultArrivalText) throws Exception
	{
		this.objectStorage = objectStorage;
		this.paniUtils = paniUtils;
		this.imageCategoryService = imageCategoryService;
		this.memCachedClient = memCachedClient;
		this.urlManager = urlManager;
		this.decimalFormatter = decimalFormatter;
		this.removeHttpPrefix = removeHttpPrefix;
		this.useDefaultImage = useDefaultImage;
		this.forceProximityBanner = forceProximityBanner;

		// Reads urlManager through the parameter, so a null urlManager fails construction here.
		paniImageFactory = new PaniImageFactory(urlManager.getImageDirectoryUrl(), partnerTimeout);
		this.cache = cache;
		this.defaultArrivalText = defaultArrivalText;
	}

	/**
	 * @return the root of the nodes, or null on failure
	 */
	@Override
	public Node createImageElements(String campIdString, String partnerName, String partnerCategoryKeywords, String iconUrl, String bannerUrl, String mainUrl,
	        String couponUrl, String advertiserName, String sourceLatitude, String sourceLongitude, String destLatitude, String destLongitude,
	        String isKilometers, String arrivalText)
	{
		try
		{
			// The request id is the text from index 8 to the end, parsed as a long:
			// "ABCDEFGH0012345" gives 12345, so leading zeros are dropped from the cache key.
			// Input shorter than 8 characters or with non-digits after index 8 throws, and the
			// catch below returns null.
			Long requestId = Long.parseLong(campIdString.substring(8));
			// Every value from object storage is cast; a value of another type throws
			// ClassCastException and the method returns null.
			String advertiserSourceName = (String) objectStorage.retrieve(IObjectStorage.KEYS.PARTNER);
			String imgMode = (String) objectStorage.retrieve(IObjectStorage.KEYS.IMAGE_RETURN_MODE);
			// Unrecognised or missing mode and format values fall back to the supplied defaults,
			// URL and PNG.
			ImageElementFormat elementFormat = ImageElementFormat.getImageElementFormatByName(imgMode, ImageElementFormat.URL);
			Integer gfmt = (Integer) objectStorage.retrieve(IObjectStorage.KEYS.GRAPHIC_FORMAT);
			ImageMimeTypes mimeType = ImageMimeTypes.getMimeTypeById(gfmt, ImageMimeTypes.PNG);

			// The same timeout is put into object storage for later readers and is used below as
			// the memcached expiry.
			Integer cacheTimeout = paniUtils.getCacheTimeout();
			objectStorage.store(IObjectStorage.KEYS.TIMEOUT, cacheTimeout);

			// need to set up the object we will cache
			ImageCacheItem cacheItem = new ImageCacheItem();
			cacheItem.setIconUrl(iconUrl);
			cacheItem.setBannerUrl(bannerUrl);
			cacheItem.setCouponUrl(couponUrl);
			cacheItem.setMainUrl(mainUrl);
			cacheItem.setPartnerName(partnerName);
			cacheItem.setPartnerCategory(partnerCategoryKeywords);
			cacheItem.setSourceLatitude(sourceLatitude);
			cacheItem.setSourceLongitude(sourceLongitude);
			cacheItem.setAdvertiserName(advertiserName);
			cacheItem.setDestLatitude(destLatitude);
			cacheItem.setDestLongitude(destLongitude);
			// The default is applied before caching, so a later rebuild uses the default text too.
			if (arrivalText == null || arrivalText.isEmpty())
			{
				arrivalText = defaultArrivalText;
			}
			cacheItem.setArrivalText(arrivalText);
			cacheItem.setIsKiloMeter(isKilometers);
			cacheItem.setAdvertiserSourceName(advertiserSourceName);
			cacheItem.setImageReturnType(elementFormat);
			// Each size string is parsed against its own image type; the banner string is parsed
			// twice below, giving both the banner and the proximity-banner sets.
			String iconStr = (String) objectStorage.retrieve(IObjectStorage.KEYS.ICON_SIZES);
			Set<ImageSizeTypes> iconSizes = ImageSizeTypes.parseImageSizeTypes(iconStr, ImageType.ICON);
			String mainStr = (String) objectStorage.retrieve(IObjectStorage.KEYS.MAIN_SIZES);
			Set<ImageSizeTypes> mainSizes = ImageSizeTypes.parseImageSizeTypes(mainStr, ImageType.MAIN);
			String couponStr = (String) objectStorage.retrieve(IObjectStorage.KEYS.COUPON_SIZES);
			Set<ImageSizeTypes> couponSizes = ImageSizeTypes.parseImageSizeTypes(couponStr, ImageType.COUPON);
			String bannerStr = (String) objectStorage.retrieve(IObjectStorage.KEYS.BANNER_SIZES);
			Set<ImageSizeTypes> bannerSizes = ImageSizeTypes.parseImageSizeTypes(bannerStr, ImageType.BANNER);
			// proximity banner sizes are derived from the banner size string
			Set<ImageSizeTypes> proxBannerSizes = ImageSizeTypes.parseImageSizeTypes(bannerStr, ImageType.PROXIMITY_BANNER);

			IDistance.UnitOfMeasurement um = IDistance.UnitOfMeasurement.MILES;
			// Boolean.parseBoolean is true only for "true" in any case; null, "1" or "yes" leave
			// miles.
			if (Boolean.parseBoolean(isKilometers))
				um = IDistance.UnitOfMeasurement.KILOMETERS;

			IDistance distance = new DistanceNoDecimalBeginningAtTen(sourceLatitude, sourceLongitude, destLatitude, destLongitude, um, decimalFormatter);
			IImageCategoryService.ImageCategory nmgCatName = imageCategoryService.getNMGCategory(partnerName, partnerCategoryKeywords);
			// root is not appended to doc; the builders attach children under it, and the detached
			// root is what the caller receives.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("root");
			// Nodes are built before caching, so a failure while building skips the memcached
			// write and returns null.
			buildNodes(iconUrl, bannerUrl, mainUrl, couponUrl, advertiserName, arrivalText, advertiserSourceName, elementFormat, mimeType, iconSizes,
			        mainSizes, couponSizes, bannerSizes, proxBannerSizes, distance, nmgCatName, doc, root);

			// cache the request info so the response can be rebuilt later
			long todTST = System.nanoTime();

			// The key must match the one updateCachedResponse reads: request id 12345 gives
			// "12345_reqinfo". The item expires after cacheTimeout.
			memCachedClient.set(requestId.longValue() + "_reqinfo", cacheTimeout, cacheItem);
			// Elapsed nanoseconds divided by 1,000,000 gives whole milliseconds, truncated; for
			// example 2,700,000 ns logs as 2.
			if (latencyMembaseLogger.isDebugEnabled())
				latencyMembaseLogger.debug("Total time: " + Long.toString((System.nanoTime() - todTST) / 1000000) + " while setting membase for key ["
				        + requestId.longValue() + "_reqinfo" + "]");
			return root;
		}
		catch (Exception ex)
		{
			// Every failure in the try block, from id parsing to the DOM builder, ends here and
			// yields null.
			return null;
		}
	}

	/**
	 * Icon, main and coupon builders always come first. The rest depends on forceProximityBanner:
	 * banners with a proximity counterpart are replaced, or all banners and then all proximity
	 * banners are appended.
	 */
	private void buildNodes(String iconUrl, String bannerUrl, String mainUrl, String couponUrl, String advertiserName, String arrivalText,
	        String advertiserSourceName, ImageElementFormat elementFormat, ImageMimeTypes mimeType, Set<ImageSizeTypes> iconSizes, Set<ImageSizeTypes> mainSizes,
	        Set<ImageSizeTypes> couponSizes, Set<ImageSizeTypes> bannerSizes, Set<ImageSizeTypes> proxBannerSizes, IDistance distance,
	        IImageCategoryService.ImageCategory nmgCatName, Document doc, Element root)
	{
		// build a list of the nodes, then worry about how to insert
		List<IImageNodeBuilder> nodes = new ArrayList<IImageNodeBuilder>();

		nodes.addAll(createNodes(iconSizes, iconUrl, elementFormat, mimeType, nmgCatName));
		nodes.addAll(createNodes(mainSizes, mainUrl, elementFormat, mimeType, nmgCatName));
		nodes.addAll(createNodes(couponSizes, couponUrl, elementFormat, mimeType, nmgCatName));

		if (forceProximityBanner)
		{
			// maps each proximity banner size to the banner size it replaces
			Map<ImageSizeTypes, ImageSizeTypes> bannerToProxMapping = new HashMap<ImageSizeTypes, ImageSizeTypes>();
			// The map is keyed by proximity size with the banner size as value. A banner with no
			// proximity mapping throws, is skipped, and stays a regular banner. If two banners map
			// to the same proximity size, the later one overwrites the earlier.
			for (ImageSizeTypes banner : bannerSizes)
			{
				try
				{
					ImageSizeTypes prox = ImageSizeTypes.mapBannerToProximity(banner);
					bannerToProxMapping.put(prox, banner);
				}
				catch (Exception ex)
				{
					continue;
				}
			}

			// create the proximity marker nodes
			List<IImageNodeBuilder> proxNodes = createProximityBannerNodes(proxBannerSizes, elementFormat, mimeType, nmgCatName, advertiserSourceName,
			        advertiserName, arrivalText, distance);
			// put the icon, main and coupon nodes into the doc
			for (IImageNodeBuilder builder : nodes)
			{
				// In this branch, icon, main and coupon elements are inserted before any proximity
				// or banner element.
				builder.build(doc, root);
			}
			// now put the proximity marker nodes into the doc, as well as their corresponding banners
			Set<ImageSizeTypes> remainingBannersToProcess = new HashSet<ImageSizeTypes>();
			// Starts as every requested banner size; each banner replaced by a proximity banner is
			// removed, so only unmapped banners remain.
			remainingBannersToProcess.addAll(bannerSizes);
			for (IImageNodeBuilder builder : proxNodes)
			{
				// put the proximity marker into the doc
				builder.build(doc, root);
				// is the marker associated with a banner
				ImageSizeTypes remapper = bannerToProxMapping.remove(builder.getImageSizeType());
				if (remapper != null)
				{
					if (log.isDebugEnabled())
					{
						log.debug("Mapping banner size " + remapper.toString() + " to proximity banner " + builder.getImageSizeType().toString());
					}

					// there is a banner associated with this marker.
					// build the marker again at the banner size instead of building the regular banner
					builder.remapImageSizeType(remapper);
					builder.build(doc, root);
					remainingBannersToProcess.remove(remapper);
				}
			}

			// banners that were not associated with a marker still need to be created
			List<IImageNodeBuilder> remainingBannerNodes = createNodes(remainingBannersToProcess, bannerUrl, elementFormat, mimeType, nmgCatName);
			for (IImageNodeBuilder builder : remainingBannerNodes)
			{
				builder.build(doc, root);
			}
		}
		else
		{
			// Without forcing, every banner size and every proximity size gets its own element,
			// banners first.
			nodes.addAll(createNodes(bannerSizes, bannerUrl, elementFormat, mimeType, nmgCatName));
			nodes.addAll(createProximityBannerNodes(proxBannerSizes, elementFormat, mimeType, nmgCatName, advertiserSourceName, advertiserName, arrivalText,
			        distance));
			// put the nodes into the doc
			for (IImageNodeBuilder builder : nodes)
			{
				builder.build(doc, root);
			}
		}
	}

	/**
	 * Returns one builder per size whose construction succeeded; failures are logged and skipped,
	 * so the list can be shorter than imageSizes. The attribution is looked up once per call.
	 */
	public List<IImageNodeBuilder> createProximityBannerNodes(Set<ImageSizeTypes> imageSizes, ImageElementFormat elementFormat, ImageMimeTypes mimeType,
	        IImageCategoryService.ImageCategory nmgCatName, String advertiserSourceName, String advertiserName, String arrivalText, IDistance distance)
	{
		List<IImageNodeBuilder> nodes = new ArrayList<IImageNodeBuilder>();
		String attribution = cache.getAttributionForAdvertiser(advertiserSourceName);
		for (ImageSizeTypes ist : imageSizes)
		{
			// Binary elements render from the internal proximity-banner URL through the image
			// factory; other formats emit the external URL with removeHttpPrefix applied.
			if (elementFormat == ImageElementFormat.BINARY)
			{
				try
				{
					// The embedded icon URL is built from the server context URL, category, size
					// and mime type, then passed into the banner URL formatter.
					ProximityBannerIconUrl iconUrl = new ProximityBannerIconUrl(urlManager.getServerContextUrl(), nmgCatName, ist, mimeType);
					IImageUrlFormatter url = new ProximityBannerImageUrl(urlManager.getInternalProximityBannerUrl(), advertiserName, distance, arrivalText, ist,
					        iconUrl, mimeType, attribution);
					nodes.add(new ProximityBannerBinaryImageElement(ist, url, paniImageFactory));
				}
				catch (Exception ex)
				{
					log.error(ex);
				}
			}
			else
			{
				try
				{
					ProximityBannerIconUrl iconUrl = new ProximityBannerIconUrl(urlManager.getServerContextUrl(), nmgCatName, ist, mimeType);
					IImageUrlFormatter url = new ProximityBannerImageUrl(urlManager.getExternalProximityBannerUrl(), advertiserName, distance, arrivalText, ist,
					        iconUrl, mimeType, attribution);
					nodes.add(new ProximityBannerUrlImageElement(ist, url, removeHttpPrefix));
				}
				catch (Exception ex)
				{
					log.error(ex);
				}
			}
		}
		return nodes;
	}

	/**
	 * Returns builders for the given sizes from a remote image or from category default images;
	 * failed sizes are logged and left out, so the list may be empty.
	 */
	private List<IImageNodeBuilder> createNodes(Set<ImageSizeTypes> imageSizes, String url, ImageElementFormat elementFormat, ImageMimeTypes mimeType,
	        IImageCategoryService.ImageCategory nmgCatName)
	{
		List<IImageNodeBuilder> nodes = new ArrayList<IImageNodeBuilder>();
		if (!useDefaultImages(url))
		{
			PaniImage remoteImage = null;
			try
			{
				// The remote image is fetched once for all sizes. If this fetch throws, the outer
				// catch logs it and no builder is added for any size, defaults included.
				remoteImage = paniImageFactory.getImage(PaniImage.CREATION_MODE.URL, url);
				for (ImageSizeTypes ist : imageSizes)
				{
					if (elementFormat == ImageElementFormat.BINARY)
					{
						try
						{
							// For each size that fails with the remote image, a default binary
							// image of the same size is tried; if that also fails, the size is
							// left out.
							nodes.add(new SizedBinaryImageElement(ist, remoteImage));
						}
						catch (Exception ex)
						{
							// use default code
							log.warn(ex.getMessage() + "  Attempting to backfill with default image.");
							try
							{
								nodes.add(new DefaultBinaryImageElement(ist, nmgCatName, mimeType, paniImageFactory));
							}
							catch (Exception ex1)
							{
								log.warn("Could not backfill with default image.", ex1);
							}
						}
					}
					else
					{
						try
						{
							nodes.add(new DefaultUrlImageElement(ist, nmgCatName, mimeType, urlManager, removeHttpPrefix));
						}
						catch (Exception ex)
						{
							log.error(ex);
						}
					}
				}
			}
			catch (Exception ex)
			{
				log.error("Cannot access remote image to build nodes.  Will not create.");
			}
		}
		else
		{
			// Default path: each size becomes a default element in the requested format, with no
			// remote fetch.
			for (ImageSizeTypes ist : imageSizes)
			{
				if (elementFormat == ImageElementFormat.BINARY)
				{
					try
					{
						nodes.add(new DefaultBinaryImageElement(ist, nmgCatName, mimeType, paniImageFactory));
					}
					catch (Exception ex)
					{
						log.error(ex);
					}
				}
				else
				{
					try
					{
						nodes.add(new DefaultUrlImageElement(ist, nmgCatName, mimeType, urlManager, removeHttpPrefix));
					}
					catch (Exception ex)
					{
						log.error(ex);
					}
				}
			}
		}
		return nodes;
	}

	/**
	 * checks flag and if url is empty
	 */
	private boolean useDefaultImages(String url)
	{
		//flag for always using default images
		if (useDefaultImage) {
			return true;
		}
		// Only a non-null, non-empty URL avoids defaults, and only when the flag is off; a
		// whitespace-only URL such as " " counts as non-empty and is fetched.
		if(url != null && !url.isEmpty()) {
			return false;
		}
	    //if flag for default images is false and url is empty use default images.
		return true;
	}

	/**
	 * Rebuilds the image elements of an existing response document from the cached request item,
	 * letting paramMap override image type, source coordinates, mime type and all size lists.
	 * Exceptions propagate to the caller.
	 */
	@Override
	public void updateCachedResponse(Document origDoc, String requestId, Map<String, String> paramMap) throws Exception
	{
		// An empty parameter map is rejected like a null one, so at least one entry is required
		// even though each value is optional.
		if (origDoc == null || paramMap == null || paramMap.size() == 0 || requestId == null || requestId.isEmpty())
		{
			throw new IllegalArgumentException("Parameters for updateCachedResponse cannot be null or emtpy.");
		}

		long todTST = System.nanoTime();
		// requestId must be the numeric form stored by createImageElements, such as "12345" for a
		// campaign suffix "0012345".
		ImageCacheItem item = (ImageCacheItem) memCachedClient.get(requestId + "_reqinfo");
		if (latencyMembaseLogger.isDebugEnabled())
			latencyMembaseLogger.debug("Total time: " + Long.toString((System.nanoTime() - todTST) / 1000000) + " while calling membase for key ["
			        + requestId + "_reqinfo" + "]");

		// A miss, whether the item expired after the cache timeout or was never written, throws
		// before the document is touched.
		if (item == null)
		{
			throw new Exception("Cache miss on data for request ID [" + requestId + "].  Will not update the cached response with new data.");
		}
		String advertiserSourceName = item.getAdvertiserSourceName();
		String newImgMode = StringUtils.stripToEmpty(paramMap.get("imagetype"));
		// A blank or unrecognised "imagetype" falls back to the format cached with the request.
		ImageElementFormat elementFormat = ImageElementFormat.getImageElementFormatByName(newImgMode, item.getImageReturnType());
		String sourceLatitude = item.getSourceLatitude();
		String newSourceLatitude = StringUtils.stripToEmpty(paramMap.get("latitude"));
		// Source coordinates are overridden only when the stripped parameter is non-blank;
		// destination coordinates always come from the cache.
		if (!newSourceLatitude.isEmpty())
			sourceLatitude = newSourceLatitude;
		String sourceLongitude = item.getSourceLongitude();
		String newSourcelongitude = StringUtils.stripToEmpty(paramMap.get("longitude"));
		if (!newSourcelongitude.isEmpty())
			sourceLongitude = newSourcelongitude;
		String destLatitude = item.getDestLatitude();
		String destLongitude = item.getDestLongitude();
		String iconUrl = item.getIconUrl();
		String bannerUrl = item.getBannerUrl();
		String mainUrl = item.getMainUrl();
		String couponUrl = item.getCouponUrl();
		String gfmtStr = StringUtils.stripToEmpty(paramMap.get("graphicsformats"));
		// The mime type is not cached, so without "graphicsformats" the rebuild uses the PNG
		// default.
		ImageMimeTypes mimeType = ImageMimeTypes.getMimeTypeByString(gfmtStr, ImageMimeTypes.PNG);
		String advName = item.getAdvertiserName();
		String isKilometers = item.getIsKiloMeter();
		String arrivalText = item.getArrivalText();
		String partnerCategory = item.getPartnerCategory();
		String partnerName = item.getPartnerName();
		IImageCategoryService.ImageCategory imageCategory = imageCategoryService.getNMGCategory(partnerName, partnerCategory);

		// Sizes come only from paramMap; a missing key becomes "" after stripping and is parsed as
		// the empty string.
		String iconStr = StringUtils.stripToEmpty(paramMap.get("iconsizes"));
		Set<ImageSizeTypes> newIconSizes = ImageSizeTypes.parseImageSizeTypes(iconStr, ImageType.ICON);
		String mainStr = StringUtils.stripToEmpty(paramMap.get("imagesizes"));
		Set<ImageSizeTypes> newMainSizes = ImageSizeTypes.parseImageSizeTypes(mainStr, ImageType.MAIN);
		String couponStr = StringUtils.stripToEmpty(paramMap.get("couponsizes"));
		Set<ImageSizeTypes> newCouponSizes = ImageSizeTypes.parseImageSizeTypes(couponStr, ImageType.COUPON);
		String bannerStr = StringUtils.stripToEmpty(paramMap.get("bannersizes"));
		Set<ImageSizeTypes> newBannerSizes = ImageSizeTypes.parseImageSizeTypes(bannerStr, ImageType.BANNER);
		// proximity banner sizes are derived from the banner size string
		Set<ImageSizeTypes> newProxBannerSizes = ImageSizeTypes.parseImageSizeTypes(bannerStr, ImageType.PROXIMITY_BANNER);

		IDistance.UnitOfMeasurement um = IDistance.UnitOfMeasurement.MILES;
		if (Boolean.parseBoolean(isKilometers))
			um = IDistance.UnitOfMeasurement.KILOMETERS;

		IDistance distance = new DistanceNoDecimalBeginningAtTen(sourceLatitude, sourceLongitude, destLatitude, destLongitude, um, decimalFormatter);

		XMLHelper xmlHelper = XMLHelper.newInstance(origDoc);
		// Unlike createImageElements, root here belongs to the document, so rebuilt nodes land in
		// origDoc itself.
		Element root = origDoc.getDocumentElement();

		// remove all previously generated image nodes
		NodeList imgNodes = xmlHelper.getNodeList(root, "image");
		int numNodes = imgNodes.getLength();
		for (int i = 0; i < numNodes; i++)
		{
			root.removeChild(imgNodes.item(i));
		}

		// now recreate all the image nodes
		buildNodes(iconUrl, bannerUrl, mainUrl, couponUrl, advName, arrivalText, advertiserSourceName, elementFormat, mimeType, newIconSizes, newMainSizes,
		        newCouponSizes, newBannerSizes, newProxBannerSizes, distance, imageCategory, origDoc, root);
	}

	/**
	 * Renders a single proximity banner directly, using the same category, distance and
	 * attribution rules as createProximityBannerNodes. It always uses the external
	 * proximity-banner URL, fetched through the factory in URL mode, and exceptions propagate.
	 */
	@Override
	public PaniImage getProximityBannerImage(String partnerName, String partnerCategory, String advertiserSourceName, String sourceLatitude,
	        String sourceLongitude, String destLatitude, String destLongitude, String advertiserName, String isKiloMeter, String arrivalText,
	        ImageSizeTypes typeCode, ImageMimeTypes gfmt) throws Exception
	{
		IImageCategoryService.ImageCategory imageCategory = imageCategoryService.getNMGCategory(partnerName, partnerCategory);
		IDistance.UnitOfMeasurement um = IDistance.UnitOfMeasurement.MILES;
		if (Boolean.parseBoolean(isKiloMeter))
			um = IDistance.UnitOfMeasurement.KILOMETERS;
		IDistance distance = new DistanceNoDecimalBeginningAtTen(sourceLatitude, sourceLongitude, destLatitude, destLongitude, um, decimalFormatter);
		String attribution = cache.getAttributionForAdvertiser(advertiserSourceName);
		
		ProximityBannerIconUrl iconUrl = new ProximityBannerIconUrl(urlManager.getServerContextUrl(), imageCategory, typeCode, gfmt);
		IImageUrlFormatter url = new ProximityBannerImageUrl(urlManager.getExternalProximityBannerUrl(), advertiserName, distance, arrivalText, typeCode, iconUrl, gfmt, attribution);
		return paniImageFactory.getImage(PaniImage.CREATION_MODE.URL, url);
	}

	@Override
	public DecimalFormat getDistFormat()
	{
		// Returns the shared formatter instance held by this creator.
		return decimalFormatter;
	}

	@Override
	public boolean isForceProximityBanners()
	{
		return forceProximityBanner;
	}

	/**
	 * Resolves the category from partner name and keywords, then lets the factory produce the
	 * image for that category, size, mime type and URL.
	 */
	@Override
	public PaniImage getImage(String partnerName, String partnerCategory, String imageUrl, ImageSizeTypes sizeType, ImageMimeTypes mimeType) throws Exception {
		IImageCategoryService.ImageCategory imageCategory = imageCategoryService.getNMGCategory(partnerName, partnerCategory);
		return paniImageFactory.getImage(imageCategory, sizeType, mimeType, imageUrl);
	}

}
