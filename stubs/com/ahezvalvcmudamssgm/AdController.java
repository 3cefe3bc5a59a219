package com.ahezvalvcmudamssgm;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad SDK's AdController, which cannot be had here: it shows no ads and only
 * logs what the app asks of it.
 */
public class AdController {
	private final String sectionId;

	public AdController(Activity activity, String sectionId) {
		this.sectionId = sectionId;
	}

	public void loadAd() {
		Log.i("AdController", "load " + sectionId);
	}

	public void destroyAd() {
		Log.i("AdController", "destroy " + sectionId);
	}
}
