// Stand-in for the ad client's AdManager, an ad service that is not rebuilt here: no ad is ever
// ready, so nothing is shown.
package com.dexati.adclient;

import android.app.Activity;
import android.content.Context;

public class AdManager {

	public static void init(Context context) {
	}

	public static boolean isInterstitialReady(Context context) {
		return false;
	}

	public static boolean isExitAdReady(Context context) {
		return false;
	}

	public static void showInterstitial() {
	}

	public static void showExitAd(Activity activity) {
	}
}
