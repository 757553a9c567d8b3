package ru.pelraro.mrgservice.advertising;

import com.my.target.c.a.a_2;

/**
 * A campaign shown by MRGSAdvertising: the ad network's banner seen by its id and content type.
 */
public class MRGSAdvertisingCampaign {

    public enum ContentType {
        STATIC,
        VIDEO
    }

    private final a_2 banner;

    public MRGSAdvertisingCampaign(a_2 banner) {
        this.banner = banner;
    }

    public String getId() {
        return banner.id;
    }

    public ContentType getType() {
        // Only the exact lowercase "video" gives VIDEO. Any other value, null included, gives
        // STATIC.
        return "video".equals(banner.type) ? ContentType.VIDEO : ContentType.STATIC;
    }
}
