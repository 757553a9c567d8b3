package com.fyber.ads.videos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fyber.ads.videos.client.RewardedVideoClient;
import com.fyber.ads.videos.client.RewardedVideoState;

/**
 * Shows the rewarded-video client's page and video; returns RESULT_OK with the ENGAGEMENT_STATUS
 * extra (a RewardedVideoState.Result name). Without offers to show it returns ERROR at once.
 */
public class RewardedVideoActivity extends Activity {

	public static final String ENGAGEMENT_STATUS = "ENGAGEMENT_STATUS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fails when the client holds no offers to show. The activity then finishes at once with
		// ERROR.
		if (!RewardedVideoClient.INSTANCE.showVideo(this)) {
			setResult(RewardedVideoState.Result.ERROR);
			finish();
		}
	}

	public final void setResult(RewardedVideoState.Result result) {
		// Always RESULT_OK; the outcome travels only in the ENGAGEMENT_STATUS extra.
		setResult(RESULT_OK, new Intent().putExtra(ENGAGEMENT_STATUS, result.name()));
	}

	@Override
	public void onBackPressed() {
		// Back goes to the client as message 522 rather than finishing the activity.
		RewardedVideoClient.INSTANCE.onBackPressed();
	}
}
