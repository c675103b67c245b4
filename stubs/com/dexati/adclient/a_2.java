// Stand-in for the ad client's a_2 (the ad shown after a save), an ad service that is not rebuilt
// here: it is never ready and shows nothing.
package com.dexati.adclient;

import android.content.Context;

public class a_2 {

	public static boolean b(Context context) {
		return false;
	}

	public static void a() {
	}
}
