package ru.pelraro.mrgservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import ru.pelraro.mrgservice.gdpr.OpenUDID;
import ru.pelraro.mrgservice.gdpr.OpenUDIDHelper;
import ru.pelraro.mrgservice.internal.identifier.MRGSAdvertisingIdClient;

/**
 * What the library knows of the device: network reachability, the advertising id, the system,
 * and the OpenUDID.
 */
public class MRGSDevice {

    private static final String TAG = "MRGSDevice";
    private static final MRGSDevice instance = new MRGSDevice();

    /**
     * Written by the background read and read from any thread. It stays null until that read
     * succeeds.
     */
    private volatile String advertisingId;

    public interface CallbackOpenUDID {
        void result(String openUDID);
    }

    public static MRGSDevice instance() {
        return instance;
    }

    /**
     * 0: no network, 1: wifi, 2: any other network.
     */
    public int getReachability() {
        // Without an app context, the device counts as offline.
        Context context = MRGService.getAppContext();
        if (context == null) {
            return 0;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Example: a connected mobile network gives 2, and a connected wifi gives 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * Asks the advertising id client (set up by MRGService from the options) in the background.
     */
    void readAdvertisingId() {
        // The context is taken now, on the calling thread, and only used later in the background.
        final Context context = MRGService.getAppContext();
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    advertisingId = MRGSAdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Throwable e) {
                    // Any failure leaves the previous id in place and is only logged.
                    MRGSLog.error(TAG + " could not get the advertising id: " + e);
                }
            }
        });
    }

    public boolean isAdvertisingIdSet() {
        // False until the background read has finished, so early callers see no id.
        return advertisingId != null && !advertisingId.isEmpty();
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getSystemName() {
        return "Android";
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The callback gets the Google OpenUDID, or the Huawei one when there is no Google one.
     */
    public void getOpenUDID(final CallbackOpenUDID callback) {
        OpenUDIDHelper.getOpenUDID(new OpenUDIDHelper.CallbackOpenUDID() {
            @Override
            public void result(OpenUDID openUDID) {
                // The Google id wins whenever it is non-null.
                callback.result(openUDID.googleOpenUDID != null ? openUDID.googleOpenUDID : openUDID.huaweiOpenUDID);
            }
        });
    }
}
