package demo.galmoori.wallpapereditor.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's dialogs; keeps the Context the dialog was made with, because Dialog's own
 * getContext() returns a theme wrapper around it.
 */
public class BaseDialog extends Dialog {

	private final Context activityContext;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		activityContext = context;
	}

	protected Context getActivityContext() {
		return activityContext;
	}
}
