// Stand-in for the maker's library class
// com.peldatia.android.library.dodolapps.v2.JsonDodolAppsListItemV2: one promoted app.
package com.peldatia.android.library.dodolapps.v2;

public class JsonDodolAppsListItemV2 {

	public String title;
	public String description;
}
