/*
 * Caches the Intent that Fyber returns for an offer-wall request and reports availability to the
 * activity's FyberHelper. Every request outcome updates the cache and sends a notification.
 * showOfferWall launches the cached intent on the UI thread with a request code that
 * FyberHelper.handleMessage matches when the activity returns. It then clears the cache, so each
 * intent is launched at most once.
 */
package ru.pelraro.games.BattleCore.modules.fyber;

import android.content.Intent;
import android.util.Log;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RequestCallback;

import ru.pelraro.games.BattleCore.BattleCoreActivity;

public class FyberOfferWallCallback implements RequestCallback
{
	/**
	 * FyberHelper compares activity results against this code to tell an offer-wall result from a
	 * rewarded-video result (2302).
	 */
	static final int OFFERWALL_REQUEST_CODE = 2301;
	/**
	 * A non-null value means an offer wall can be shown; isAvailable depends on this alone.
	 */
	private Intent ofwIntent = null;

	public boolean isAvailable()
	{
		return ofwIntent != null;
	}

	@Override
	public void onAdAvailable(Intent intent)
	{
		Log.d(BattleCoreActivity.TAG, "FyberOfferWall available ads");
		ofwIntent = intent;
		BattleCoreActivity.getActivity().getFyberHelper().offerWallAvailability(true);
	}

	@Override
	public void onAdNotAvailable(AdFormat ad)
	{
		Log.d(BattleCoreActivity.TAG, "FyberOfferWall no available ads");
		ofwIntent = null;
		BattleCoreActivity.getActivity().getFyberHelper().offerWallAvailability(false);
	}

	@Override
	public void onRequestError(RequestError error)
	{
		Log.d(BattleCoreActivity.TAG, "FyberOfferWall request error : " + error.getDescription());
		ofwIntent = null;
		BattleCoreActivity.getActivity().getFyberHelper().offerWallAvailability(false);
	}

	public void resetAvailable()
	{
		// Clears the cache without notifying native code, unlike the three callbacks above.
		ofwIntent = null;
	}

	public void showOfferWall()
	{
		BattleCoreActivity.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Availability is checked when the runnable runs on the UI thread, not when
				// showOfferWall is called.
				if (isAvailable())
				{
					BattleCoreActivity.getActivity().startActivityForResult(ofwIntent, OFFERWALL_REQUEST_CODE);
					// Clearing after the launch stops the same intent from being started twice.
					resetAvailable();
				}
			}
		});
	}
}
