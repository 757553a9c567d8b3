/*
 * Queries the Google and the Huawei advertising-id clients one after the other on a background
 * thread. It builds one OpenUDID from both results and posts it to the callback on the main
 * thread. A failing lookup yields null for that store only, so the callback is called once
 * whichever services are present.
 */
package ru.pelraro.mrgservice.gdpr;

import android.content.Context;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.internal.identifier.AdvertisingIdClient;
import ru.pelraro.mrgservice.internal.identifier.google.GoogleAdvertisingIdClient;
import ru.pelraro.mrgservice.internal.identifier.huawei.HuaweiAdvertisingIdClient;

/**
 * Looks up the OpenUDIDs in the background (each store's lookup may block or fail on its own)
 * and hands them to the callback on the UI thread.
 */
public class OpenUDIDHelper {

    public interface CallbackOpenUDID {
        void result(OpenUDID openUDID);
    }

    public static void getOpenUDID(final CallbackOpenUDID callback) {
        // The context is read on the caller's thread; it is null if MRGService has not set it yet.
        final Context context = MRGService.getAppContext();
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                final OpenUDID openUDID = new OpenUDID(
                        idOf(new GoogleAdvertisingIdClient(), context),
                        idOf(new HuaweiAdvertisingIdClient(), context));
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.result(openUDID);
                    }
                });
            }
        });
    }

    private static String idOf(AdvertisingIdClient client, Context context) {
        try {
            // Catches Throwable, so a store library absent at run time, a service error or a null
            // info becomes null and is logged.
            return client.getAdvertisingIdInfo(context).getId();
        } catch (Throwable e) {
            MRGSLog.vp("OpenUDIDHelper " + client.getClass().getSimpleName() + " failed: " + e);
            return null;
        }
    }
}
