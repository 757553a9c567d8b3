/*
 * Drives Fyber offer-wall and rewarded-video ads. init starts the SDK once, registers this object
 * for activity results and schedules an ad request. requestAdsDelayed clears both callbacks'
 * cached intents. After 15 seconds it requests an offer wall and, if native code asks for one, a
 * rewarded video. The two callback objects store the returned intents and report availability back
 * here, and this class forwards it to native code on the GL thread. Showing an ad uses up the
 * cached intent, and an offer wall closing with RESULT_OK triggers an immediate new offer-wall
 * request.
 */
package ru.pelraro.games.BattleCore.modules.fyber;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.utils.FyberLogger;

import org.cocos2dx.lib.Cocos2dxActivity;

import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.messages.IMessage;
import ru.pelraro.games.BattleCore.messages.IMessageReceiver;
import ru.pelraro.games.BattleCore.messages.OnActivityResultMessage;
import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;

public class FyberHelper implements IMessageReceiver
{
	private FyberOfferWallCallback offerWall = new FyberOfferWallCallback();
	private FyberRewardedVideoCallback rewardedVideo = new FyberRewardedVideoCallback();

	/**
	 * Blocks repeated init, and keeps requestAdsDelayed from doing anything until the SDK has
	 * started.
	 */
	private volatile boolean inited = false;

	private void requestOfferWall() {
		Log.d(BattleCoreActivity.TAG, "FyberHelper request offerwall");
		// The outcome comes back through offerWall's callback methods, not as a return value here.
		OfferWallRequester.create(offerWall).request(Cocos2dxActivity.getContext());
		Log.d(BattleCoreActivity.TAG, "FyberHelper request offerwall completed");
	}

	private void requestRewardedVideo() {
		Log.d(BattleCoreActivity.TAG, "FyberHelper request rewarded video");
		RewardedVideoRequester.create(rewardedVideo).request(Cocos2dxActivity.getContext());
		Log.d(BattleCoreActivity.TAG, "FyberHelper request rewarded video completed");
	}

	public boolean handleMessage(IMessage message)
	{
		if (message.getType().equals(OnActivityResultMessage.MESSAGE_TYPE))
		{
			OnActivityResultMessage activityMessage = (OnActivityResultMessage)message;
			int requestCode = activityMessage.getRequestCode();
			int resultCode = activityMessage.getResultCode();
			// When the offer-wall activity closes with RESULT_OK, the used intent is reported as
			// unavailable and a fresh offer wall is requested at once, without the 15-second
			// delay.
			if (resultCode == Activity.RESULT_OK && requestCode == FyberOfferWallCallback.OFFERWALL_REQUEST_CODE)
			{
				Log.d(BattleCoreActivity.TAG, "FyberHelper OfferWall closed");
				offerWallAvailability(false);
				requestOfferWall();
			}
			// The video result is only logged. Nothing is re-requested here, so the next video
			// waits for a later requestAdsDelayed, for example from onStart.
			if (resultCode == Activity.RESULT_OK && requestCode == FyberRewardedVideoCallback.REWARDED_VIDEO_REQUEST_CODE) {
				String engagementResult = activityMessage.getData().getStringExtra("ENGAGEMENT_STATUS");
				if( "CLOSE_FINISHED".equals(engagementResult)){
					Log.d(BattleCoreActivity.TAG, "FyberHelper RewardedVideo viewed");
				} else {
					Log.d(BattleCoreActivity.TAG, "FyberHelper RewardedVideo aborted : " + engagementResult);
				}
			}
		}
		return false;
	}

	public void init(String appId, String securityToken, String userId)
	{
		// Only appId and securityToken are checked for null, and a second call after a successful
		// init does nothing.
		if (inited || appId == null || securityToken == null)
			return;

		// Only IllegalArgumentException is caught. In that case inited stays false and the
		// receiver is not registered, so a later init call can try again.
		try {
			Log.d(BattleCoreActivity.TAG, "FyberHelper inite started");
			FyberLogger.enableLogging(true);

			Fyber fyber = Fyber.with(appId, BattleCoreActivity.getActivity());
			fyber.withSecurityToken(securityToken);
			fyber.withUserId(userId);
			fyber.start();

			// Registration happens only after start succeeds, so activity results are seen only
			// once init has completed.
			SharedMessageDispatcher.getInstance().addReceiver(this);

			// Must be set before requestAdsDelayed is called, because that method returns early
			// while inited is false.
			inited = true;
			Log.d(BattleCoreActivity.TAG, "FyberHelper inited successfully");
			requestAdsDelayed();
		} catch (IllegalArgumentException e) {
			Log.d(BattleCoreActivity.TAG, "FyberHelper not inited : " + e.getMessage());
		}
	}

	public void offerWallAvailability(final boolean available)
	{
		// Hands the native callback to the game's GL thread instead of running it on the caller's
		// thread.
		BattleCoreActivity.getActivity().runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				offerWallAvailabilityChanged(available);
			}
		});
	}

	public void onStart()
	{
		Log.d(BattleCoreActivity.TAG, "FyberHelper onStart");
		// Does nothing before init, or while a delayed request is already pending.
		requestAdsDelayed();
	}

	/**
	 * Запрашиваем новые офер вол с задержкой.
	 */
	private volatile Handler handler = null;

	public void requestAdsDelayed() {
		if (!inited) {
			return;
		}
		// A pending request makes this call a no-op, so repeated calls within the 15-second window
		// collapse into one request.
		if (handler != null) {
			return;
		}
		Log.d(BattleCoreActivity.TAG, "FyberHelper requestAdsDelayed");
		// The cached intents are cleared at once, so show calls made before the delayed request
		// returns launch nothing.
		offerWall.resetAvailable();
		rewardedVideo.resetAvailable();
		// new Handler() binds to the Looper of the calling thread, so this method must run on a
		// thread that has one.
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Cleared when the delay fires, so requestAdsDelayed can schedule again from this
				// point on.
				handler = null;
				BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BattleCoreActivity.getActivity().getFyberHelper().requestOfferWall();
						// The offer wall is always requested, while native code decides whether a
						// video is wanted.
						if (FyberHelper.needRequestVideo()) {
							BattleCoreActivity.getActivity().getFyberHelper().requestRewardedVideo();
						}
					}
				});

			}
		}, 15000);
	}

	public void showOfferWall()
	{
		Log.d(BattleCoreActivity.TAG, "FyberHelper showOfferWall");
		// Does nothing unless an offer-wall intent is cached when the UI-thread task runs.
		offerWall.showOfferWall();
	}

	public void showRewardedVideo() {
		Log.d(BattleCoreActivity.TAG, "FyberHelper showRewardedVideo");
		rewardedVideo.showVideo();
	}

	public void videoAvailability(final boolean available)
	{
		BattleCoreActivity.getActivity().runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on the GL thread, the same as offerWallAvailabilityChanged.
				videoAvailabilityChanged(available);
			}
		});
	}

	private static native void offerWallAvailabilityChanged(boolean available);
	private static native void videoAvailabilityChanged(boolean available);
	public static native boolean needRequestVideo();
}
