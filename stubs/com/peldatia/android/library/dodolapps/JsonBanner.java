// Stand-in for the maker's library class com.peldatia.android.library.dodolapps.JsonBanner:
// a notice as parsed from JSON (for example with Gson: {"title": ..., "description": ...}).
package com.peldatia.android.library.dodolapps;

public class JsonBanner {

	private String title;
	private String description;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
