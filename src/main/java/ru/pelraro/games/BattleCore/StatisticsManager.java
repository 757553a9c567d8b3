/*
 * Bridges the game's native code to the MRGS SDK for user login, billing, metrics, push
 * notifications and advertising showcases. The static entry points move SDK work to the UI thread
 * where needed, and results reach native code through the native methods at the end, usually
 * posted to the GL thread. initMRGS registers an instance as the SDK's server-data and billing
 * delegate, so product-list and purchase callbacks arrive at its methods. The two static
 * advertising handles are shared state. The load methods and openFullscreen create them, and
 * openFullscreen, openMoreGames, showAdmanOffers and onPause use them.
 */
package ru.pelraro.games.BattleCore;

import android.util.Log;

import com.my.target.c.a.a_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

import ru.pelraro.games.BattleCore.messages.AuthorizationMessage;
import ru.pelraro.games.BattleCore.messages.PurchaseCompleteMessage;
import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;
import ru.pelraro.games.BattleCore.modules.FBTrackingModule;
import ru.pelraro.mrgservice.MRGSAdvertising;
import ru.pelraro.mrgservice.MRGSBilling;
import ru.pelraro.mrgservice.MRGSBillingDelegate;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMetrics;
import ru.pelraro.mrgservice.MRGSMyComSupportDialog;
import ru.pelraro.mrgservice.MRGSPurchaseItem;
import ru.pelraro.mrgservice.MRGSPushNotificationHandler;
import ru.pelraro.mrgservice.MRGSPushNotifications;
import ru.pelraro.mrgservice.MRGSServerData;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.MRGService;

public class StatisticsManager implements MRGSServerData.MRGSServerDataDelegate, MRGSBillingDelegate {

    /**
     * Error codes passed as errorId to sendGameErrorMetric; the billing and purchase ones are used
     * by purchaseFail below.
     */
    public static int LOAD_LIBRARY_EXCEPTION = 510;
    public static int BILLING_ERROR_MRGS = 500;
    public static int BILLING_ERROR_GOOGLE = 501;
    public static int GET_GOOGLE_TOKEN_IO_EXCEPTION = 600;
    public static int GET_GOOGLE_TOKEN_AUTH_EXCEPTION = 601;
    public static int GENERAL_NATIVE_CRASH = 1424;
    public static int PURCHASE_FAILED_ITEM_ZERO = 1425;
    public static final int MAX_VALID_NOTIFICATION_ID_REACHED = 1400;
    public static final int MAX_NOTIFICATION_ID_REACHED = 1401;
    private static int MRGS_LOG_BILLING_ERROR = 123;
    private static int MRGS_LOG_GET_GOOGLE_TOKEN = 124;
    /**
     * Metric id under which every sendGameErrorMetric call is recorded.
     */
    private static final int STATISTICS_METRIC_ID_GAME_ERROR = 204;
    private static String TAG = StatisticsManager.class.getSimpleName();

    // Префиксы, по которым можно обнаружить, с чьей стороны произошла ошибка
    private static String BILLING_ERROR_MRGS_PREFIX = "[MRGS]";
    /**
     * Matched with startsWith against the purchaseFail error text to tell which side produced the
     * failure. Text with neither prefix sends no source metric.
     */
    private static String BILLING_ERROR_GOOGLE_PREFIX = "[Billing]";

    // Adman
    static MRGSAdvertising admanShowcase;
    /**
     * Written by loadAdmanShowcase, loadAdmanOfferwallIfNeccessary and openFullscreen; null until
     * created, which every reader except openFullscreen checks.
     */
    static MRGSAdvertising admanOfferwall;

    /**
     * Replaces the current SDK user with the given numeric id. The change is announced through the
     * shared dispatcher both as a type string and as an AuthorizationMessage. The method then
     * starts loading the ad showcases and the Fyber helper for that user. The two try blocks are
     * separate, so a failure while switching the user still lets the loading run.
     */
    public static void authorize(final int id){
        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    MRGSUsers.instance().logoutCurrentUser();
                    // The int is turned into its decimal string, e.g. 42 becomes "42", the same
                    // form later given to the Fyber helper.
                    MRGSUsers.instance().setUserId(id + "");
                    SharedMessageDispatcher.getInstance().dispatch("CoreMessageType.USER_REGISTERED");
                    SharedMessageDispatcher.getInstance().dispatchCustomMessage(new AuthorizationMessage(id));
                }catch (RuntimeException e){
                    Log.d(StatisticsManager.class.getName(), e.getLocalizedMessage() == null ? "null" : e.getLocalizedMessage());
                }

                try {
                    // Each loader catches its own exceptions inside its runnable, so this catch
                    // only sees errors raised while scheduling them.
                    loadAdmanShowcase();
                    loadAdmanOfferwallIfNeccessary();
                    loadSupersonic(id + "");
                    loadFyber(id + "");
                } catch (Exception e) {
                    Log.e(StatisticsManager.class.getName(), e.getMessage() == null ? "null" : e.getMessage());
                }
            }
        });
    }


    public static void buy(String productID)
    {
        MRGSBilling.instance().buyItem(productID);
    }

    /**
     * Expects product ids joined by ';', e.g. "a;b" becomes [a, b]. Since split drops trailing
     * empty strings, "a;b;" also gives two ids, while an empty string gives one empty id. Results
     * arrive later in loadProductsDidFinished.
     */
    public static void getProductsInfo(String products) {
        final ArrayList<String> skus = new ArrayList<String>(Arrays.asList(products.split(";")));
        MRGSBilling.instance().getProductsInfo(skus);
    }

    public static boolean isBillingAvailable() {
        return MRGSBilling.instance().isBillingAvailable(Cocos2dxActivity.getContext());
    }

    /**
     * Skipped entirely when no offerwall slot id is configured. Otherwise it builds a second
     * advertising instance on the offerwall slot, sharing the fullscreen and interstitial slots
     * with the showcase. Native code is then told whether any ads loaded.
     */
    private static void loadAdmanOfferwallIfNeccessary() {
        if (Configuration.ADMAN_OFFERWALL_SLOT_ID == null) return;

        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    admanOfferwall = MRGSAdvertising.createInstance(BattleCoreActivity.getActivity(),
                            Configuration.ADMAN_OFFERWALL_SLOT_ID,
                            Configuration.ADMAN_FULLSCREEN_SLOT_ID,
                            Configuration.ADMAN_INTERSTITIAL_SLOT_ID);

                    admanOfferwall.loadShowcase(new MRGSAdvertising.LoadDelegate() {
                        @Override
                        public void onLoadComplete(MRGSAdvertising.AdvertisingType type, boolean hasLoadedAds, List<a_2> availableAds) {
                            // Only the load result is passed on, to native code on the GL thread;
                            // the other delegate events are ignored.
                            BattleCoreActivity.getActivity().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        enableAdmanOfferwall(hasLoadedAds);
                                    } catch (Exception e) {
                                        Log.e(StatisticsManager.class.getName(), e.getMessage() == null ? "null" : e.getMessage());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onNoAd(MRGSAdvertising.AdvertisingType type) {
                        }

                        @Override
                        public void onVideoComplete(MRGSAdvertising.AdvertisingType type) {
                        }

                        @Override
                        public void onViewComplete(MRGSAdvertising.AdvertisingType type) {
                        }

                    });

                } catch (Exception e) {
                    Log.e(StatisticsManager.class.getName(), e.getMessage() == null ? "null" : e.getMessage());
                }
            }
        });
    }

    /**
     * Works like the offerwall loader but uses the showcase slot and has no configuration check.
     * Each call replaces any existing admanShowcase handle.
     */
    private static void loadAdmanShowcase() {
        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    admanShowcase = MRGSAdvertising.createInstance(BattleCoreActivity.getActivity(),
                            Configuration.ADMAN_SHOWCASE_SLOT_ID,
                            Configuration.ADMAN_FULLSCREEN_SLOT_ID,
                            Configuration.ADMAN_INTERSTITIAL_SLOT_ID);
                    admanShowcase.loadShowcase(new MRGSAdvertising.LoadDelegate() {
                        @Override
                        public void onLoadComplete(MRGSAdvertising.AdvertisingType type, boolean hasLoadedAds, List<a_2> availableAds) {
                            // The load result goes to native code through enableAdmanShowcase on
                            // the GL thread; an exception there is only logged.
                            BattleCoreActivity.getActivity().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        enableAdmanShowcase(hasLoadedAds);
                                    } catch (Exception e) {
                                        Log.e(StatisticsManager.class.getName(), e.getMessage() == null ? "null" : e.getMessage());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onNoAd(MRGSAdvertising.AdvertisingType type) {
                        }

                        @Override
                        public void onVideoComplete(MRGSAdvertising.AdvertisingType type) {
                        }

                        @Override
                        public void onViewComplete(MRGSAdvertising.AdvertisingType type) {
                        }
                    });

                } catch (Exception e) {
                    Log.e(StatisticsManager.class.getName(), e.getMessage() == null ? "null" : e.getMessage());
                }
            }
        });
    }

    private static void loadSupersonic(final String userId) {
    }

    /**
     * Initialises the activity's Fyber helper on the UI thread with the configured key and token
     * for this user id; failures are only logged.
     */
    private static void loadFyber(final String userId) {
        // Load Fyber
        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BattleCoreActivity.getActivity().getFyberHelper().init(Configuration.FYBER_APP_KEY, Configuration.FYBER_TOKEN, userId);
                } catch (Exception e) {
                    Log.e(StatisticsManager.class.getName(), e.getMessage() == null ? "null" : e.getMessage());
                }
            }
        });
    }

    /**
     * Always logs at error level under the activity's tag, whatever the message is about; null is
     * printed as "null".
     */
    public static void logMessage(String message) {
        Log.e(BattleCoreActivity.TAG, message == null ? "null" : message);
    }

    /**
     * Creates the showcase handle on demand if no loader has done so yet, then loads a fullscreen
     * ad. The ad opens only if the handle still exists when loading finishes and native code
     * reports the player is on the default location; otherwise the loaded ad is not opened. Once
     * viewing completes, the fullscreen ad is released.
     */
    public static void openFullscreen() {
        if (admanShowcase == null) {
            StatisticsManager.admanShowcase = MRGSAdvertising.createInstance(BattleCoreActivity.getActivity(),
                    Configuration.ADMAN_SHOWCASE_SLOT_ID,
                    Configuration.ADMAN_FULLSCREEN_SLOT_ID,
                    Configuration.ADMAN_INTERSTITIAL_SLOT_ID);
        }

        admanShowcase.loadFullscreen(new MRGSAdvertising.LoadDelegate() {
            @Override
            public void onLoadComplete(MRGSAdvertising.AdvertisingType type, boolean hasLoadedAds, List<a_2> availableAds) {
                if (admanShowcase == null) return;
                if (!JniBridge.isPlayerOnDefaultLocation()) return;

                admanShowcase.openFullscreen();
            }

            @Override
            public void onNoAd(MRGSAdvertising.AdvertisingType type) {
            }

            @Override
            public void onVideoComplete(MRGSAdvertising.AdvertisingType type) {
            }

            @Override
            public void onViewComplete(MRGSAdvertising.AdvertisingType type) {
                if (admanShowcase != null)
                    admanShowcase.releaseFullscreen();
            }
        });
    }

    /**
     * Opens the showcase only if a handle has already been created; otherwise nothing happens.
     */
    public static void openMoreGames() {
        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (admanShowcase != null) {
                        admanShowcase.openShowcase();
                    }
                } catch (Exception e) {
                    Log.e(StatisticsManager.class.getName(), e.getMessage() == null ? "null" : e.getMessage());
                }
            }
        });
    }

    /**
     * Shows the SDK support dialog fullscreen. Its permission-rationale texts come from
     * Localization, while the error texts are fixed English strings.
     */
    public static void openSupport() {
        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGSMyComSupportDialog mrgsMyComSupportDialog = new MRGSMyComSupportDialog(BattleCoreActivity.getActivity(), Configuration.SUPPORT_APP_KEY);
                mrgsMyComSupportDialog.setRequestRationalDialogParams(
                        Localization.tr("LID Android permissions header")
                        , Localization.tr("LID Android permissions get files")
                        , android.R.style.Theme_Material_Light_Dialog_Alert
                );
                mrgsMyComSupportDialog.setErrorMessage("Could not load page");
                mrgsMyComSupportDialog.setErrorTitle("Connection error");
                mrgsMyComSupportDialog.setErrorButton("Ok");
                mrgsMyComSupportDialog.setFullscreen(true);
                mrgsMyComSupportDialog.show();
            }
        });
    }

    /**
     * Records errorId as the last argument of metric STATISTICS_METRIC_ID_GAME_ERROR with value 1
     * and version 1. For example, an error text with the MRGS prefix sends (204, 1, 1, 500).
     */
    public static void sendGameErrorMetric(int errorId) {
        sendMetric(STATISTICS_METRIC_ID_GAME_ERROR, 1, 1, errorId);
    }

    /**
     * SDK exceptions are caught and logged with all four arguments, so a failed metric never
     * reaches the caller.
     */
    public static void sendMetric(int metricId, int value, int version, int userExID) {
        try {
            MRGSMetrics.addMetric(metricId, value, version, userExID);
        } catch (Exception e) {
            Log.d(StatisticsManager.class.getName(), e.getLocalizedMessage() + " metricId: " + metricId + " value: " + value + " level: " + version + " objectId: " + userExID);
        }
    }

    /**
     * Forwards reason and playerID to the SDK's markUserAsCheater; errors are only logged.
     */
    public static void sendPlayerStatistics(int reason, int playerID) {
        try {
            MRGSUsers.instance().markUserAsCheater(reason, playerID);
        } catch (Exception e) {
            Log.e(StatisticsManager.class.getName(), e.getMessage() == null ? "null" : e.getMessage());
        }
    }

    /**
     * Opens the offerwall only if its handle exists, which needs a configured offerwall slot and a
     * prior authorize.
     */
    public static void showAdmanOffers() {
        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (admanOfferwall != null) {
                        admanOfferwall.openShowcase();
                    }
                } catch (Exception e) {
                    Log.e(StatisticsManager.class.getName(), e.getMessage() == null ? "null" : e.getMessage());
                }
            }
        });
    }

    // ------------------ Methods ------------------

    public static void showTapjoyOffers() {
    }

    /**
     * Инициализация MRGS: сервис, биллинг и пуш-уведомления
     */
    public void initMRGS(BattleCoreActivity activity) {
        try {
            MRGService.service(activity, this, Configuration.MRGS_APP_ID, Configuration.MRGS_SECRET);
            // Registering this instance as billing delegate routes product and purchase callbacks
            // to the delegate methods below.
            MRGSBilling.instance().setDelegate(this);
            // When push is enabled, the handlers only log clicks and received notifications;
            // nothing is passed to native code.
            if (Configuration.MRGS_PUSH_ENABLED) {
                MRGSPushNotifications.getInstance().initPushNotifications(
                        new MRGSPushNotificationHandler.MRGSPushNotificationDelegate() {
                            @Override
                            public void clickOnNotification(int uid, String title, String body, boolean closed) {
                                Log.d(TAG, "clickOnNotification " + uid + " " + title + " " + body + " " + closed);
                            }

                            @Override
                            public void receivedNotification(int uid, String title, String body, boolean closed) {
                                Log.d(TAG, "receivedNotification " + uid + " " + title + " " + body + " " + closed);
                            }
                        });
            }
        } catch (RuntimeException e) {
            Log.d(StatisticsManager.class.getName(), e.getLocalizedMessage() == null ? "null" : e.getLocalizedMessage());
        }
    }

    /**
     * Use this method only if you need only metric
     */
    public void initOnlyMrgsMetric(BattleCoreActivity activity) {
        try {
            // Unlike initMRGS, this sets no billing delegate and starts no push notifications.
            MRGService.service(activity, this, Configuration.MRGS_APP_ID, Configuration.MRGS_SECRET);
        } catch (Exception e) {
            Log.d(StatisticsManager.class.getName(), e.getMessage() == null ? "null" : e.getMessage());
        }
    }

    @Override
    public void loadProductsDidFinished(MRGSBilling mrgsBilling, ArrayList<MRGSPurchaseItem> mrgsPurchaseItems) {
        if (mrgsPurchaseItems == null || mrgsPurchaseItems.isEmpty()) {
            return;
        }
        final StringBuilder products = new StringBuilder();
        // The first flag keeps a separator off the front of the string; the separator between sku
        // and price is written for every item.
        boolean first = true;
        for (MRGSPurchaseItem item : mrgsPurchaseItems) {
            if (first) {
                first = false;
            } else {
                products.append(';');
            }
            products.append(item.sku);
            products.append(';');
            products.append(item.price);
        }
        // Send products to native code
        BattleCoreActivity.getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                updateProducts(products.toString());
            }
        });
    }

    @Override
    public void loadPromoBannersDidFinished(MRGSMap mrgsMap) {

    }

    @Override
    public void loadServerDataDidFinished(MRGSMap mrgsMap) {

    }

    public void logout() {
        MRGSUsers.instance().logoutCurrentUser();
    }

    /**
     * Closes any open fullscreen ad on pause; the offerwall handle is not touched.
     */
    public void onPause() {
        try {
            if (admanShowcase != null) {
                admanShowcase.closeFullscreen();
            }
        } catch (RuntimeException e) {
            Log.d(StatisticsManager.class.getName(), e.getMessage() == null ? "null" : e.getMessage());
        }
    }

    @Override
    public void purchaseComplete(MRGSBilling mrgsBilling, MRGSPurchaseItem mrgsPurchaseItem, String verifAnswer) {

        if (verifAnswer != null && !verifAnswer.equals("OK")) {
            return;
        }

        SharedMessageDispatcher.getInstance().dispatchCustomMessage(new PurchaseCompleteMessage(mrgsPurchaseItem));
        setFastExchange();
        // Facebook
        FBTrackingModule.logPurchase(mrgsPurchaseItem.sku);
    }

    @Override
    public void purchaseFail(MRGSBilling mrgsBilling, MRGSPurchaseItem mrgsPurchaseItem, String error) {
        // Определяем, с чьей стороны ошибка - Google или наша.
        if (error.startsWith(BILLING_ERROR_MRGS_PREFIX))
            sendGameErrorMetric(BILLING_ERROR_MRGS);
        else if (error.startsWith(BILLING_ERROR_GOOGLE_PREFIX))
            sendGameErrorMetric(BILLING_ERROR_GOOGLE);

        if (mrgsPurchaseItem != null) {
            onPurchaseFail(mrgsPurchaseItem.sku);
        } else {
            sendGameErrorMetric(PURCHASE_FAILED_ITEM_ZERO);
        }
    }

    @Override
    public void purchaseIsPending(MRGSBilling mrgsBilling, MRGSPurchaseItem mrgsPurchaseItem) {
        // Pending purchases are only logged; native code is not told about them.
        Log.w(TAG, "purchaseIsPending " + (mrgsPurchaseItem != null ? mrgsPurchaseItem.sku : ""));
    }

    //---------------------------------Native methods----------------------------------------------

    public static native void hasNoFullscreenAds();

    /**
     * Implemented in native code; receives whether the showcase load produced ads.
     */
    public static native void enableAdmanShowcase(boolean available);

    public static native void enableAdmanOfferwall(boolean available);

    public static native void setFastExchange();

    /**
     * Receives the failed item's sku.
     */
    public static native void onPurchaseFail(String message);

    /**
     * Receives the ';'-joined sku and price string built in loadProductsDidFinished.
     */
    public static native void updateProducts(String products);


}
