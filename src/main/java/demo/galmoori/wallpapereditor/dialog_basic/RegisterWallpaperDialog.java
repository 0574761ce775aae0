/*
 * Asks the user to register the live wallpaper. On OK it broadcasts finish requests to two other
 * screens, shows a toast, opens the system live wallpaper chooser and then closes.
 */
package demo.galmoori.wallpapereditor.dialog_basic;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import demo.galmoori.wallpapereditor.R;

public class RegisterWallpaperDialog extends BaseDialogSimpleBasic {

	Context context;

	public RegisterWallpaperDialog(Context context) {

		super(context);

		this.context = context;

		setDialogTitle(context.getString(R.string.registerWallpaperDialogTitle));
		setDialogMessage(context.getString(R.string.registerWallpaperDialogContents));
	}

	@Override
	public void onClickPositiveButton() {

		// Each of the two broadcasts carries finish_activity=true under its own action, so only
		// receivers listening for that action react.
		Intent finishRegisterIntent = new Intent();
		finishRegisterIntent.setAction("demo.galmoori.wallpapereditor.registerwallpaperactivity");
		finishRegisterIntent.putExtra("finish_activity", true);
		context.sendBroadcast(finishRegisterIntent);

		Intent finishTransitionIntent = new Intent();
		finishTransitionIntent.setAction("demo.galmoori.wallpapereditor.imagetransitionactivity");
		finishTransitionIntent.putExtra("finish_activity", true);
		context.sendBroadcast(finishTransitionIntent);

		// call LiveWallpaperRegisterWindow
		callLiveWallpaperRegisterWindow();

		dismiss();
	}

	// call LiveWallpaperRegisterWindow
	public void callLiveWallpaperRegisterWindow() {

		// The toast tells the user which entry to pick before the chooser covers the screen.
		Toast.makeText(context,
				context.getString(R.string.pleaseSelectDodolWallpaper),
				Toast.LENGTH_LONG).show();

		Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		// createChooser wraps the intent so the system shows a picker titled Select Wallpaper.
		context.startActivity(Intent.createChooser(intent, "Select Wallpaper"));
	}
}
