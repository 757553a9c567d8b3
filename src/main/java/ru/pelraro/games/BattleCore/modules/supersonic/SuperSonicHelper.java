/*
 * Exposes a rewarded-video and offer-wall interface in which init and the lifecycle methods do
 * nothing, the show methods only log, and isVideoAvailable logs and always returns false, so no
 * video is ever offered.
 */
package ru.pelraro.games.BattleCore.modules.supersonic;

import android.util.Log;

import ru.pelraro.games.BattleCore.BattleCoreActivity;

public final class SuperSonicHelper {
	String user = null;
	public static native void videoViewed();
	public static native void videoAvailabilityChanged(boolean isAvailable);


	public void init(final String key, final String user) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void showRewardedVideo() {
		Log.d(BattleCoreActivity.TAG,"SuperSonic showRewardedVideo");
	}

	public void showOfferWall() {
		Log.d(BattleCoreActivity.TAG,"SuperSonic showOfferWall");
	}

	public boolean isVideoAvailable() {
		Log.d(BattleCoreActivity.TAG,"SuperSonic isVideoAvailable");
		return false;
	}
}
