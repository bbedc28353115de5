package com.velvorix.pani.test.framework;

import com.velvorix.nmg.pani.image.cache.IObjectStorage;

import org.mule.api.MuleEventContext;
import org.mule.api.lifecycle.Callable;

/**
 * Test helper for the partner tester configs: stores the image sizes, format (PNG) and mode (URL)
 * a checkin would ask for in
 * the per-thread storage that the image node creator reads, as PANIFlow does, and passes the
 * payload on.
 */
public class ImageSizesForTest implements Callable {

    private final IObjectStorage storage;
    private final String iconSizes;
    private final String bannerSizes;

    public ImageSizesForTest(IObjectStorage storage, String iconSizes, String bannerSizes) {
        this.storage = storage;
        this.iconSizes = iconSizes;
        this.bannerSizes = bannerSizes;
    }

    @Override
    public Object onCall(MuleEventContext eventContext) throws Exception {
        // These values are stored before the payload moves on, so the image node creator later in
        // the same thread reads them.
        storage.store(IObjectStorage.KEYS.ICON_SIZES, iconSizes);
        storage.store(IObjectStorage.KEYS.BANNER_SIZES, bannerSizes);
        storage.store(IObjectStorage.KEYS.GRAPHIC_FORMAT, 1);
        storage.store(IObjectStorage.KEYS.IMAGE_RETURN_MODE, "URL");
        // The payload goes on unchanged; storing the values is this component's only effect.
        return eventContext.getMessage().getPayload();
    }
}
