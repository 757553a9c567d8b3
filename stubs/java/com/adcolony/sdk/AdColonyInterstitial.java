/*
 * Stand-in for an ad network's SDK (com.adcolony.sdk): a loaded ad. show() shows it once: opened (onOpened), the
 * zone's reward to the reward listener when it has one, then closed (onClosed); isExpired() tells it was used.
 */
package com.adcolony.sdk;

public class AdColonyInterstitial {

    private final AdColonyInterstitialListener listener;
    private final int reward;
    private boolean shown;

    AdColonyInterstitial(AdColonyInterstitialListener listener, int reward) {
        this.listener = listener;
        this.reward = reward;
    }

    public boolean isExpired() {
        return shown;
    }

    public boolean show() {
        if (shown) return false;
        shown = true;
        listener.onOpened(this);
        if (reward > 0 && AdColony.rewardListener != null) AdColony.rewardListener.onReward(new AdColonyReward(reward));
        listener.onClosed(this);
        return true;
    }
}
