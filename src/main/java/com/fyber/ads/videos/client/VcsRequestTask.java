/*
 * Sends a VCS request with the client's context and, when closeAfterVcs is set, finishes closing
 * the client once send returns. Without a context nothing is sent and only a debug line is logged.
 */
package com.fyber.ads.videos.client;

import com.fyber.requesters.VcsRequester;
import com.fyber.utils.FyberLogger;

final class VcsRequestTask implements Runnable {
	final RewardedVideoClient client;
	final VcsRequester requester;

	VcsRequestTask(RewardedVideoClient owner, VcsRequester requester) {
		this.client = owner;
		this.requester = requester;
	}

	@Override
	public final void run() {
		if (null != client.context) {
			this.requester.send(client.context);
			if (client.closeAfterVcs) {
				client.finishClosing();
			}
		} else {
			FyberLogger.debug("RewardedVideoClient", "There's no context available to perform a VCS request");
		}
	}
}
