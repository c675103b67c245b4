// Stand-in for the ad client's CrossPromotion, an ad service that is not rebuilt here: it shows
// nothing.
package com.dexati.adclient;

import android.content.Context;
import android.widget.LinearLayout;

public class CrossPromotion {

	public static void show(Context context, LinearLayout container, int count, String[] keys,
			String[] titles, String[] packages, Integer[] images) {
	}
}
