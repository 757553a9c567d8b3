/*
 * Queues each request on a single-thread executor, so requests are sent one at a time in the order
 * they were queued. send builds the URL from the app id and the GET params, adds the POST params
 * as form fields and posts them. A 200 answer goes to the action's delegate as uploadFinished, and
 * anything else goes as uploadFailed. The delegate is looked up when the request is sent, not when
 * it is queued.
 */
package ru.pelraro.mrgservice;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests to the service's host, one after another in the background, and hands each
 * answer to the delegate registered in MRGService for the request's "action" GET param.
 * The dictionary given to the delegate holds "params" → "GET"/"POST" and "SENDING_PARAMS".
 */
public class MRGSTransferManager {

    private static final String TAG = "MRGSTransferManager";
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public interface MRGSTransferManagerDelegate {
        void uploadFinished(String result, MRGSMap dictionary);

        void uploadFailed(MRGSMap dictionary, String error, MRGSMap sendingParams);
    }

    public static void addToSendingBuffer(final MRGSRequest request) {
        // The request is built on the caller's thread; only the resulting map goes to the sender
        // thread.
        final MRGSMap dictionary = request.build();
        sender.execute(new Runnable() {
            @Override
            public void run() {
                send(dictionary);
            }
        });
    }

    private static void send(MRGSMap dictionary) {
        MRGSMap get = (MRGSMap) dictionary.getFromPath("params", "GET");
        MRGSMap post = (MRGSMap) dictionary.getFromPath("params", "POST");
        MRGSMap sendingParams = (MRGSMap) dictionary.valueForKey("SENDING_PARAMS");
        String action = (String) get.valueForKey("action");
        // Null when no delegate is registered for the action; the request is still sent, and its
        // result is only logged.
        MRGSTransferManagerDelegate delegate = MRGService.instance().getTransferManagerDelegate(action);
        String error;
        try {
            if (MRGSDevice.instance().getReachability() <= 0) {
                throw new Exception("No internet connection");
            }
            MRGService service = MRGService.instance();
            // appId is put first, so a GET param named appId overwrites it.
            MRGSMap query = new MRGSMap().addObject("appId", service.getAppId());
            query.putAll(get);
            MRGSRestClient client = new MRGSRestClient(MRGService.getMRGSHost().getApi() + "?" + MRGS.formatForHTTP(query, null));
            for (Map.Entry<Object, Object> entry : post.entrySet()) {
                Object value = entry.getValue();
                if (value != null) {
                    // Null values are skipped; a nested map is sent as its JSON text, and any
                    // other value is sent as its toString.
                    client.AddParam(entry.getKey().toString(), value instanceof Map ? MRGSJson.stringWithMap((Map) value) : value.toString());
                }
            }
            client.Execute(MRGSRestClient.RequestMethod.POST);
            // Only 200 counts as success. Any other code, e.g. 500, falls through to uploadFailed
            // with that code and the client's error message.
            if (client.getResponseCode() == 200) {
                MRGSLog.v(TAG + " " + action + " sent");
                if (delegate != null) {
                    delegate.uploadFinished(client.getResponse(), dictionary);
                }
                return;
            }
            error = "code: " + client.getResponseCode() + ", " + client.getErrorMessage();
        } catch (Throwable e) {
            error = e.toString();
        }
        MRGSLog.error(TAG + " " + action + " failed: " + error);
        if (delegate != null) {
            delegate.uploadFailed(dictionary, error, sendingParams);
        }
    }
}
