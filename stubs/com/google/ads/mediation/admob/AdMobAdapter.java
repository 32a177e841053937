package com.google.ads.mediation.admob;

/**
 * Stand-in for the ads SDK's AdMob adapter (an ad service, not rebuilt here): only the class that
 * keys the network extras of an ad request.
 */
public class AdMobAdapter {
}
