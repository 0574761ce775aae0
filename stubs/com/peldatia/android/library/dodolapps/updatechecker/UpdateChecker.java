// Stand-in for the maker's library class
// com.peldatia.android.library.dodolapps.updatechecker.UpdateChecker. There is no store to ask,
// so the check never finds an update and shows nothing.
package com.peldatia.android.library.dodolapps.updatechecker;

import android.content.Context;
import android.util.Log;

public class UpdateChecker {

	private final Context context;

	public UpdateChecker(Context context) {
		this.context = context;
	}

	public void checkUpdate() {
		Log.d("UpdateChecker", "no update for " + context.getPackageName());
	}
}
