/*
 * The ad formats; the coordinator checks adapter integration per format.
 */
package com.fyber.ads;

public enum AdFormat {
	REWARDED_VIDEO, INTERSTITIAL
}
