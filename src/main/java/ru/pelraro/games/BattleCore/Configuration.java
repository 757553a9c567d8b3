package ru.pelraro.games.BattleCore;

import java.util.HashMap;

/**
 * The game's keys for the services it starts, and the USD prices of the products it sells (as in
 * the store's catalog; the game loads each as a consumable).
 */
public class Configuration {
    // MRGS
    public static final String MRGS_APP_ID = "1";
    public static final String MRGS_SECRET = "battlecore-secret";
    public static final boolean MRGS_PUSH_ENABLED = true;
    public static final String SUPPORT_APP_KEY = "battlecore-support";

    // Adman slots; a null slot is not loaded
    public static final Integer ADMAN_SHOWCASE_SLOT_ID = 1001;
    public static final Integer ADMAN_OFFERWALL_SLOT_ID = 1002;
    public static final Integer ADMAN_FULLSCREEN_SLOT_ID = 1003;
    public static final Integer ADMAN_INTERSTITIAL_SLOT_ID = 1004;

    // Fyber
    public static final String FYBER_APP_KEY = "1";
    public static final String FYBER_TOKEN = "battlecore-token";

    // Facebook
    public static final String FB_DEEP_LINK_URL = "battlecore://";

    /**
     * Keyed by SKU, with USD amounts as values: "gems_500" costs 3.99.
     */
    private static final HashMap<String, Double> skuToPrice = new HashMap<String, Double>();

    static {
        skuToPrice.put("gems_100", 0.99);
        skuToPrice.put("gems_500", 3.99);
        skuToPrice.put("no_ads", 1.99);
    }

    /**
     * Hands out the map itself, not a copy, so a put by any caller changes the prices every later
     * caller sees.
     */
    public static HashMap<String, Double> getSkuToPrice() {
        return skuToPrice;
    }
}
