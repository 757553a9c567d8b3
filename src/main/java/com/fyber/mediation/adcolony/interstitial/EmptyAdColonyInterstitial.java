package com.fyber.mediation.adcolony.interstitial;

/*package*/ class EmptyAdColonyInterstitial {
}
