// Stand-in for the maker's library class com.peldatia.android.library.dodolapps.DodolAppsNotice
// (fetches the maker's notice and hands it to a listener). There is no notice server here: update()
// hands the listener the notice given to setNotice, and nothing when none was given.
package com.peldatia.android.library.dodolapps;

import android.content.Context;

public class DodolAppsNotice {

	public interface DodolAppsNoticeListener {
		void onNoticeReady(JsonBanner notice);
	}

	// Static because the app creates and updates its instance in one go inside onCreate.
	private static JsonBanner publishedNotice;

	private final DodolAppsNoticeListener listener;

	public DodolAppsNotice(Context context, DodolAppsNoticeListener listener) {
		this.listener = listener;
	}

	/** Sets the notice that later update() calls hand out; null means there is none. */
	public static void setNotice(JsonBanner notice) {
		publishedNotice = notice;
	}

	public void update() {
		JsonBanner notice = publishedNotice;
		if (notice != null && listener != null) {
			listener.onNoticeReady(notice);
		}
	}
}
