/*
 * Requests the server data for each load call and passes the answer's two maps to the delegate on
 * the UI thread. load registers this object as the transfer manager's delegate for its action
 * before queuing the request, so the answer is routed back here. A failed request is only logged.
 */
package ru.pelraro.mrgservice;

/**
 * Loads the app's server data and promo banners at start and hands them to the delegate given
 * to MRGService.service, on the UI thread.
 */
public class MRGSServerData implements MRGSTransferManager.MRGSTransferManagerDelegate {

    private static final String ACTION = "getServerData";
    private static final MRGSServerData instance = new MRGSServerData();

    private volatile MRGSServerDataDelegate delegate;

    public interface MRGSServerDataDelegate {
        void loadServerDataDidFinished(MRGSMap serverData);

        void loadPromoBannersDidFinished(MRGSMap promoBanners);
    }

    static MRGSServerData instance() {
        return instance;
    }

    void load(MRGSServerDataDelegate delegate) {
        this.delegate = delegate;
        MRGService.instance().registerTransferManagerDelegate(ACTION, this);
        MRGSTransferManager.addToSendingBuffer(new MRGSRequest(ACTION));
    }

    @Override
    public void uploadFinished(String result, MRGSMap dictionary) {
        final MRGSMap answer = MRGSJson.mapWithString(result);
        // The delegate is read once, so a later load that swaps the delegate cannot change the
        // target between the check and the posted run.
        final MRGSServerDataDelegate target = delegate;
        if (answer == null || target == null) {
            return;
        }
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing key gives an empty map, so every parsed answer reaches the delegate as
                // two calls, server data first.
                target.loadServerDataDidFinished((MRGSMap) answer.get("serverData", new MRGSMap()));
                target.loadPromoBannersDidFinished((MRGSMap) answer.get("promoBanners", new MRGSMap()));
            }
        });
    }

    @Override
    public void uploadFailed(MRGSMap dictionary, String error, MRGSMap sendingParams) {
        MRGSLog.error("MRGSServerData " + error);
    }
}
