// Stand-in for the maker's library class com.peldatia.android.library.dodolapps.v2.DodolAppsV2
// (the maker's promotion ad). There is no ad server here: update() hands the listener the ad given
// to setAd, and nothing when none was given; a click on the view the listener made is reported
// back to it.
package com.peldatia.android.library.dodolapps.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class DodolAppsV2 {

	public interface OnDodolAdReadyListener {
		View onDodolAdReady(Bitmap icon, JsonDodolAppsListItemV2 data);

		void onDodolAdClick(View v);
	}

	// Static because the app creates and updates its instance in one go inside onCreate.
	private static Bitmap adIcon;
	private static JsonDodolAppsListItemV2 adData;

	private OnDodolAdReadyListener listener;

	public DodolAppsV2(Context context) {
	}

	/** Sets the ad that later update() calls hand out; null data means there is none. */
	public static void setAd(Bitmap icon, JsonDodolAppsListItemV2 data) {
		adIcon = icon;
		adData = data;
	}

	public void setOnDodolAdReadyListener(OnDodolAdReadyListener listener) {
		this.listener = listener;
	}

	public void update() {
		final OnDodolAdReadyListener l = listener;
		JsonDodolAppsListItemV2 data = adData;
		if (l == null || data == null) {
			return;
		}
		View view = l.onDodolAdReady(adIcon, data);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					l.onDodolAdClick(v);
				}
			});
		}
	}
}
