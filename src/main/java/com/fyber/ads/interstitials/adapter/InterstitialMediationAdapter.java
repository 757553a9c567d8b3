package com.fyber.ads.interstitials.adapter;

import android.app.Activity;
import android.content.Context;

import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.ads.interstitials.state.InterstitialAdCallback;
import com.fyber.exceptions.AdapterException;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.ProviderRequestAdapter;
import com.fyber.mediation.ProviderRequestListener;
import com.fyber.mediation.provider.ProviderRequest;
import com.fyber.utils.FyberLogger;

/**
 * Base for interstitial mediation adapters: request outcomes go to the request listener, while
 * show, close and error events go to the interstitial callback.
 */
public abstract class InterstitialMediationAdapter<V extends MediationAdapter> extends ProviderRequestAdapter<Boolean, AdapterException> {

    protected V provider;
    private InterstitialAdCallback listener;

    public InterstitialMediationAdapter(V provider) {
        this.provider = provider;
    }

    /**
     * Closes with the given code and a null close reason.
     */
    protected void close(String code) {
        closeWithReason(code, null);
    }

    /**
     * Reports a failure with the given code and message to the request listener
     *
     * @param code    The error code
     * @param message The error description
     */
    protected void fail(String code, String message) {
        // Reads the field once into a local so the null check and the call use the same listener.
        ProviderRequestListener<Boolean, AdapterException> requestListener = this.requestListener;
        if (null != requestListener) {
            requestListener.onFailure(new AdapterException(code, message));
        } else {
            FyberLogger.warn("InterstitialMediationAdapter", "No provider request listener");
        }
    }

    /**
     * Sends a message to the request listener as an error
     *
     * @param message The error description
     */
    protected void failWithMessage(String message) {
        // The message doubles as the error code.
        this.fail(message, message);
    }

    /**
     * Forwards a cancellation to the interstitial callback, if any
     */
    public void cancel(){
        // Unlike the close methods, cancelling keeps the callback, so later events can still reach
        // it.
        InterstitialAdCallback listener = this.listener;

        if(null != listener)
            listener.onAdCancelled();
    }

    /**
     * Closes the ad without a code or a reason
     */
    protected void closeWithoutReason() {
        // Both the code and the reason passed on are null.
        close(null);
    }

    /**
     * Call this to notify the interstitial has been shown
     */
    protected void notifyShown() {
        InterstitialAdCallback listener = this.listener;

        if (null != listener)
            listener.onAdShown();
    }

    /**
     * Sends a success message to the request listener
     */
    protected void notifySuccess() {
        ProviderRequestListener<Boolean, AdapterException> requestListener = this.requestListener;
        // The success value is always true and is reported with the current request.
        if (null != requestListener)
            requestListener.onSuccess(true, request);
        else
            FyberLogger.warn("InterstitialMediationAdapter", "No provider request listener");
    }

    /**
     * Reports to the request listener that no content is available
     */
    protected void notifyNoResult() {
        ProviderRequestListener<Boolean, AdapterException> requestListener = this.requestListener;
        if (null != requestListener)
            requestListener.onNoResult();
        else
            FyberLogger.warn("InterstitialMediationAdapter", "No provider request listener");
    }

    /**
     * Passes the code and the close reason to the interstitial callback and releases it
     *
     * @param code
     * @param reason The reason the ad was closed
     */
    protected void closeWithReason(String code, InterstitialAdCloseReason reason) {
        // The callback is released only after it has been told, so a second close becomes a no-op.
        InterstitialAdCallback listener = this.listener;
        if(null != listener) {
            listener.onAdClosed(code, reason);
            this.listener = null;
        }
    }

    /**
     * Reports an error with the given code and a null message, then releases the callback.
     */
    public void closeWithError(String errorCode){
        closeWithMessage(errorCode, null);
    }

    /**
     * Passes the code and the message to the interstitial callback, then releases it
     *
     * @param code
     * @param message
     */
    protected void closeWithMessage(String code, String message) {
        InterstitialAdCallback listener = this.listener;
        if(null != listener)
            listener.onAdError(code, message);

        // Cleared even when no callback was set, unlike closeWithReason.
        this.listener = null;
    }

    /**
     * Starts processing the request
     *
     * @param context the Context that will be used in the following steps
     * @param request the provider arguments
     */
    @Override
    public void start(Context context, ProviderRequest request) {
        // The request must be stored before loadAd, because subclasses and notifySuccess read it.
        this.request = request;
        loadAd(context);
    }

    /**
     * Shows the loaded ad; show, close and error events go to the given callback.
     */
    public boolean show(Activity activity, InterstitialAdCallback callback) {
        this.listener = callback;
        return show(activity);
    }

    protected abstract boolean show(Activity activity);

    /**
     * Provides an extension point for the requests. Subclasses should
     * perform the needed actions to perform the request correctly
     *
     * @param context The context that might be used to process the request
     */
    protected abstract void loadAd(Context context);
}
