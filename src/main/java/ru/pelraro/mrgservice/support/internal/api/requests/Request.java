/*
 * Base for support API calls that go directly through MRGSRestClient. enqueue does all its work on
 * a background thread. It checks reachability, appends the GET map to the URL, adds POST entries
 * and provider headers, executes the call, and accepts only 2xx codes. Subclasses supply
 * parseData. Its result, or any throwable from these steps, reaches the callback on the UI thread
 * through onSuccess or onFailure.
 */
package ru.pelraro.mrgservice.support.internal.api.requests;

import java.util.Map;
import java.util.Set;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSRestClient;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.support.internal.api.Callback;
import ru.pelraro.mrgservice.support.internal.api.HeaderProvider;
import ru.pelraro.mrgservice.support.internal.api.Response;
import ru.pelraro.mrgservice.support.internal.utils.Provider;

public abstract class Request<T> {

    private final Provider<Map<String, String>> headerProvider;
    private final String url;
    private final MRGSRestClient.RequestMethod requestMethod;

    /**
     * Subclasses fill these maps in their constructors. POST entries need String keys and values,
     * because enqueue casts them, and any other type ends in onFailure with a ClassCastException.
     */
    protected final MRGSMap getParams = new MRGSMap();
    protected final MRGSMap postParams = new MRGSMap();

    /**
     * Headers come from a new HeaderProvider whose map is fetched on each enqueue, not at
     * construction.
     */
    public Request(String url, MRGSRestClient.RequestMethod requestMethod) {
        this(
                url,
                requestMethod,
                new HeaderProvider()
        );
    }

    private Request(String url, MRGSRestClient.RequestMethod requestMethod, Provider<Map<String, String>> headerProvider) {
        this.url = url;
        this.requestMethod = requestMethod;
        this.headerProvider = headerProvider;
    }

    private void checkNetworkConnection() throws Exception {
        // A reachability of zero or less counts as offline and fails the request before any
        // connection is attempted.
        if (MRGSDevice.instance().getReachability() <= 0) {
            throw new Exception("No internet connection");
        }
    }

    /**
     * Both delivery helpers post to the UI thread and skip a null callback, so a request can be
     * fired without listening.
     */
    private void onFailure(final Throwable throwable, final Callback<T> callback) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }
        });
    }

    private void onSuccess(final Response<T> response, final Callback<T> callback) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });
    }

    /**
     * Receives the raw body on the background thread. Anything it throws is caught in enqueue and
     * reported through onFailure.
     */
    abstract T parseData(String data);

    public void enqueue(final Callback<T> callback) {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    checkNetworkConnection();

                    // The '?' is always appended, whatever the GET map holds.
                    String get = MRGS.formatForHTTP(getParams, null);
                    MRGSRestClient client = new MRGSRestClient(url + "?" + get);

                    if (!postParams.isEmpty()) {
                        Set<Map.Entry<Object, Object>> params = postParams.entrySet();
                        for (Map.Entry<Object, Object> entry : params) {
                            client.AddParam((String) entry.getKey(), (String) entry.getValue());
                        }
                    }

                    Map<String, String> headers = headerProvider.get();
                    if (headers != null && !headers.isEmpty()) {
                        for (String name : headers.keySet()) {
                            client.AddHeader(name, headers.get(name));
                        }
                    }

                    client.Execute(requestMethod);
                    int code = client.getResponseCode();
                    // Example: 204 passes, while 304 or 404 throws here and is reported through
                    // onFailure with the code and the client's error message.
                    boolean success = code >= 200 && code < 300;

                    if (!success) {
                        throw new IllegalArgumentException("code: " + code + ", errorMessage: " + client.getErrorMessage());
                    }

                    String data = client.getResponse();
                    Response<T> response = Response.success(code, parseData(data));

                    onSuccess(response, callback);
                } catch (Throwable throwable) {
                    onFailure(throwable, callback);
                }
            }
        });
    }
}
