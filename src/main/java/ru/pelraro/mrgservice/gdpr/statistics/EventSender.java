/*
 * Sends one GDPR event to the GDPR host on a background thread and reports the outcome on the UI
 * thread. sendEvent builds the request from the event's three maps: GET params become the query
 * string, POST params become body params and header params become request headers. The callback
 * gets true only for a 200 response. No reachability, any other code or any thrown error all
 * report false.
 */
package ru.pelraro.mrgservice.gdpr.statistics;

import android.util.Log;

import java.util.Map;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSRestClient;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.gdpr.statistics.events.Event;
import ru.pelraro.mrgservice.utils.optional.Consumer;

final class EventSender {

    private static final String TAG = "MRGSGDPR.EventSender";

    private void onServerResponse(final boolean isSent, final Consumer<Boolean> callback) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.accept(isSent);
                }
            }
        });
    }

    void sendEvent(final Event event, final Consumer<Boolean> callback) {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                boolean isSent = false;
                // With no reachability the request is skipped and false is still reported, so the
                // caller can store the event for a later try.
                if (MRGSDevice.instance().getReachability() > 0) {
                    try {
                        String get = MRGS.formatForHTTP(event.getGetParams(), null);
                        String url = MRGService.getMRGSHost().getGDPR() + "?" + get;
                        MRGSRestClient client = new MRGSRestClient(url);
                        for (Map.Entry<Object, Object> entry : event.getPostParams().entrySet()) {
                            // Keys and values are cast to String, so a non-String POST or header
                            // value throws here and the event counts as unsent.
                            client.AddParam((String) entry.getKey(), (String) entry.getValue());
                        }
                        for (Map.Entry<Object, Object> entry : event.getHeaderParams().entrySet()) {
                            client.AddHeader((String) entry.getKey(), (String) entry.getValue());
                        }
                        client.Execute(MRGSRestClient.RequestMethod.POST);
                        if (client.getResponseCode() == 200) {
                            isSent = true;
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, "Could not send event, cause: " + e);
                    }
                }
                onServerResponse(isSent, callback);
            }
        });
    }
}
