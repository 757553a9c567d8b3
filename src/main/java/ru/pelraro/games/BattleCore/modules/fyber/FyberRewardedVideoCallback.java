/*
 * Caches the Intent that Fyber returns for a rewarded-video request and reports availability to
 * the activity's FyberHelper, which passes it to native code. Every request outcome updates the
 * cache and sends a notification. showVideo launches the cached intent on the UI thread with a
 * request code that FyberHelper.handleMessage matches to log the engagement status. It then clears
 * the cache, so each video intent is launched at most once.
 */
package ru.pelraro.games.BattleCore.modules.fyber;

import android.content.Intent;
import android.util.Log;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RequestCallback;

import ru.pelraro.games.BattleCore.BattleCoreActivity;

public class FyberRewardedVideoCallback implements RequestCallback
{
	/**
	 * FyberHelper compares activity results against this code, and it differs from the offer-wall
	 * code 2301.
	 */
	static final int REWARDED_VIDEO_REQUEST_CODE = 2302;
	/**
	 * A non-null value means a video can be shown; isAvailable depends on this alone.
	 */
	private Intent videoIntent = null;

	public boolean isAvailable()
	{
		return videoIntent != null;
	}

	@Override
	public void onAdAvailable(Intent intent)
	{
		Log.d(BattleCoreActivity.TAG, "FyberRewardedVideo available ads");
		videoIntent = intent;
		BattleCoreActivity.getActivity().getFyberHelper().videoAvailability(true);
	}

	@Override
	public void onAdNotAvailable(AdFormat ad)
	{
		Log.d(BattleCoreActivity.TAG, "FyberRewardedVideo no available ads");
		videoIntent = null;
		BattleCoreActivity.getActivity().getFyberHelper().videoAvailability(false);
	}

	@Override
	public void onRequestError(RequestError error)
	{
		Log.d(BattleCoreActivity.TAG, "FyberRewardedVideo request error : " + error.getDescription());
		videoIntent = null;
		BattleCoreActivity.getActivity().getFyberHelper().videoAvailability(false);
	}

	public void resetAvailable()
	{
		// Clears the cache without notifying native code, so availability stays as last reported
		// until the next request outcome.
		videoIntent = null;
	}

	public void showVideo() {
		BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked on the UI thread when the runnable runs, so a reset made in between
				// cancels the show.
				if (isAvailable()) {
					BattleCoreActivity.getActivity().startActivityForResult(videoIntent, REWARDED_VIDEO_REQUEST_CODE);
					// Clearing after the launch stops the same video intent from being started
					// twice.
					resetAvailable();
				}
			}
		});

	}
}
