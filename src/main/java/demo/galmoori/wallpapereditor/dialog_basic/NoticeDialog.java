/*
 * Shows a title and HTML-formatted content with only an OK button, which just closes the dialog.
 * It also provides a method that prompts the user with a toast and opens the system live wallpaper
 * chooser.
 */
package demo.galmoori.wallpapereditor.dialog_basic;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import demo.galmoori.wallpapereditor.R;

public class NoticeDialog extends BaseDialogSimpleBasic {

	Context context;

	public NoticeDialog(Context context, String title, String content) {
		super(context);

		this.context = context;

		setDialogTitle(title);
		// Bypasses setDialogMessage so the content is rendered from HTML markup instead of shown
		// as plain text.
		forSimpleBasicDialog_Info.setText(Html.fromHtml(content));
		// Hiding Cancel leaves OK as the only button.
		findViewById(R.id.forSimpleBasicDialog_cancel_TextView).setVisibility(
				View.GONE);
	}

	@Override
	public void onClickPositiveButton() {
		dismiss();
	}

	public void callLiveWallpaperRegisterWindow() {
		Toast.makeText(context,
				context.getString(R.string.pleaseSelectDodolWallpaper),
				Toast.LENGTH_LONG).show();
		Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		context.startActivity(Intent.createChooser(intent, "Select Wallpaper"));	
	}

}
