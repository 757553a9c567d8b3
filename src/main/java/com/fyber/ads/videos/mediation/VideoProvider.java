package com.fyber.ads.videos.mediation;

import android.app.Activity;
import android.content.Context;

import com.fyber.ads.internal.AdEventListener;
import com.fyber.mediation.MediationAdapter;

import java.util.concurrent.Future;

/**
 * A network's rewarded video format.
 */
public interface VideoProvider<V extends MediationAdapter> {

	/**
	 * Asks the network for a video; the future answers whether one is ready to play.
	 */
	Future<Boolean> checkVideoAvailability(Context context);

	/**
	 * Plays the video got by the last check; its events go to the listener.
	 */
	void playVideo(Activity activity, AdEventListener<? super TPNVideoEvent> listener);
}
