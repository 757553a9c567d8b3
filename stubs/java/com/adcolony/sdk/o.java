/*
 * Stand-in for an ad network's SDK (com.adcolony.sdk): a loaded ad. j() shows it once: opened (p.g), the
 * zone's reward to the reward listener when it has one, then closed (p.d); i() tells it was used.
 */
package com.adcolony.sdk;

public class o {

    private final p listener;
    private final int reward;
    private boolean shown;

    o(p listener, int reward) {
        this.listener = listener;
        this.reward = reward;
    }

    public boolean i() {
        return shown;
    }

    public boolean j() {
        if (shown) return false;
        shown = true;
        listener.g(this);
        if (reward > 0 && i.rewardListener != null) i.rewardListener.a(new s(reward));
        listener.d(this);
        return true;
    }
}
