/*
 * Sets up AdColony mediation from ad-server parameters and hands out its rewarded-video and
 * interstitial providers. start() checks the Android version, reads the app id, both zone-id
 * lists, the client options and the confirmation-dialog flag, and rejects the setup if no zone id
 * or no app id is given. It then posts an AdColonyConfigureTask to the main thread, which
 * configures the SDK through buildAppOptions() and creates the providers from the zone-id fields.
 * The provider getters therefore return null until that task has run.
 */
package com.fyber.mediation.adcolony;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.adcolony.sdk.AdColonyAppOptions;
import com.fyber.ads.banners.mediation.BannerProvider;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.annotations.AdapterDefinition;
import com.fyber.mediation.adcolony.interstitial.AdColonyInterstitialAdapter;
import com.fyber.mediation.adcolony.rewarded.AdColonyRewardedVideoAdapter;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A Mediation Adapter for AdColony.
 */
@AdapterDefinition(apiVersion = 5, name = "AdColony", version = "3.2.1-r2", sdkFeatures = {"banners", "blended"})
public class AdColonyAdapter extends MediationAdapter {
    /**
     * Used for logger.
     */
    private static final String TAG = "AdColonyAdapter";

    /**
     * The handler to run on main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Set by start() and read later on the main thread by AdColonyConfigureTask. getZoneIds()
    // always returns a list, so neither is null after start() gets this far.
    List<String> rewardedZoneIds;
    List<String> interstitialZoneIds;
    // Assigned only by AdColonyConfigureTask, and only when the matching zone list is non-empty.
    AdColonyInterstitialAdapter interstitialProvider;
    AdColonyRewardedVideoAdapter rewardedProvider;

    // clientOptions is read as text with ':' and ','. The part between the first ':' and the first
    // ',' goes to setAppVersion(). The part from the last ':' onward, including that colon, goes to
    // setOriginStore().
    AdColonyAppOptions buildAppOptions(String clientOptions) {
            AdColonyAppOptions options = new AdColonyAppOptions();
            // With null options neither the app version nor the origin store is set, but the
            // mediation network still is.
            if (clientOptions != null) {
                try {
                    // For "version:1.0,store:abc" the ':' is at 7 and the ',' at 11, so this gives
                    // "1.0".
                    String version = clientOptions.substring(clientOptions.indexOf(':') + 1, clientOptions.indexOf(','));
                    // If there is no ',' or it comes before the ':', substring throws and
                    // setAppVersion() is skipped. The other settings still apply.
                    options.setAppVersion(version);
                } catch (IndexOutOfBoundsException ignored) {

                }
                try {
                    // With no ':' at all lastIndexOf returns -1, substring throws, and the origin
                    // store is left unset. For "version:1.0,store:abc" this gives ":abc".
                    String store = clientOptions.substring(clientOptions.lastIndexOf(':'));
                    options.setOriginStore(store);
                } catch (Exception ignored) {

                }
            }
            options.setMediationNetwork(getTag());
            return options;
    }

    public boolean start(final Activity currentActivity, final Map<String, Object> adServerParameters) {
        // Returning here happens before any configuration is read, so the zone-id fields stay
        // unset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            FyberLogger.error(TAG, "AdColony requires Android Version 4.0.0\n" + "The mediation adapter will not be started");
            return false;
        }
        FyberLogger.info(TAG, "Starting AdColony adapter");

        String clientOptions;

        final String appId;
        appId = getConfiguration(adServerParameters, "app.id", String.class);
        interstitialZoneIds = getZoneIds(adServerParameters, "zone.ids.interstitial");
        rewardedZoneIds = getZoneIds(adServerParameters, "zone.ids.rewarded.video");
        clientOptions = getConfiguration(adServerParameters, "client.options", String.class);
        boolean withConfirmationDialog = getConfigurationOrDefault(adServerParameters, "with.confirmation.dialog", Boolean.FALSE, Boolean.class);
        // Rewarded zones come first, then interstitial ones. An id listed in both appears twice in
        // the list given to AdColony.
        List<String> zoneIds = new ArrayList<>();
        zoneIds.addAll(rewardedZoneIds);
        zoneIds.addAll(interstitialZoneIds);
        if (zoneIds.isEmpty()) {
            FyberLogger.error(TAG, "At least one Zone ID must be provided! Adapter won't start.");
            return false;
        }

        // The zone check runs first, so when both zones and app id are missing only the zone error
        // is logged.
        if (StringUtils.isNullOrEmpty(appId)) {
            FyberLogger.error(TAG, "App Id is not provided! Adapter won't start");
            return false;
        }

        // Configure AdColony SDK
        mainHandler.post(new AdColonyConfigureTask(this, currentActivity, clientOptions, appId, zoneIds, withConfirmationDialog));

        // True means the configure task was queued, not that AdColony is configured.
        return true;
    }

    // An array value is read first and empty entries are dropped. Otherwise a single string is
    // split on ',' with no trimming, so "a,,b" gives [a, "", b] while a trailing comma adds
    // nothing. Returns an empty list when the key yields neither form.
    private List<String> getZoneIds(Map<String, Object> map, String key) {
        List<String> zoneIds = new LinkedList<>();
        String[] ids = getConfiguration(map, key, String[].class);
        if (ids != null) {
            for (String zoneId : ids) {
                if (StringUtils.isNotNullNorEmpty(zoneId)) {
                    zoneIds.add(zoneId);
                }
            }
        } else {
            String stringId = getConfiguration(map, key, String.class);
            if (StringUtils.isNotNullNorEmpty(stringId)) {
                zoneIds = Arrays.asList(stringId.split(","));
            }
        }
        FyberLogger.info(getNetworkName(), "selected zone id: " + key + "; " + Arrays.toString(zoneIds.toArray()));

        return zoneIds;
    }

    // Rewarded Video & Interstitial ad formats
    @Override
    public AdColonyRewardedVideoAdapter getVideoProvider() {
        // Null before the configure task runs, or when no rewarded zone was given.
        return rewardedProvider;
    }

    @Override
    public AdColonyInterstitialAdapter getInterstitialProvider() {
        return interstitialProvider;
    }

    // Banners are not provided by this adapter
    @Override
    public BannerProvider<AdColonyAdapter> getBannerProvider() {
        return null;
    }

    @Override
    public String getNetworkName() {
        return "AdColony";
    }

    @Override
    public String getSdkVersion() {
        // Matches the version in the AdapterDefinition annotation.
        return "3.2.1-r2";
    }

}
