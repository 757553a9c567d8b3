package com.fyber.mediation.unityads.interstitial;

/*package*/
class FinishStateSwitchMap {
}
