/*
 * UI task that adds the client's web view to the rewarded video activity as an extra content view,
 * filling the parent in both width and height.
 */
package com.fyber.ads.videos.client;

import android.widget.FrameLayout;

import com.fyber.ads.videos.RewardedVideoActivity;
import com.fyber.utils.UiTask;

final class ContentViewAttacher extends UiTask {
	final RewardedVideoActivity activity;
	final RewardedVideoClient client;

	ContentViewAttacher(RewardedVideoClient owner, RewardedVideoActivity activity) {
		client = owner;
		this.activity = activity;
	}

	@Override
	public final void execute() {
		activity.addContentView(client.webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
}
