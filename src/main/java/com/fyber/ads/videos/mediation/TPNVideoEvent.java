package com.fyber.ads.videos.mediation;

/**
 * What a mediated network's rewarded video reports while it plays.
 */
public enum TPNVideoEvent {
	Started,
	/**
	 * Rewarded before Closed makes the client report a finished video.
	 */
	Rewarded,
	Closed,
	Failed
}
