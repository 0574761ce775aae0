/*
 * Asks for a numeric album code, checks it, and imports the matching published album in the
 * background. The import creates a local album row named after the code and fetches the publish
 * info. It then downloads each listed image into a new file, resizes it for the device, records it
 * against the new album and collects its path. When the fetch yields nothing, the row is removed.
 * Either way the spinner closes and RegisterWallpaperActivity opens with the collected paths.
 */
package demo.galmoori.wallpapereditor.dialog_edittext;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.activity.MyAlbumsPageManager;
import demo.galmoori.wallpapereditor.activity.RegisterWallpaperActivity;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.db.MyAlbumDBManager;
import demo.galmoori.wallpapereditor.db.MyImagesDBManager;
import demo.galmoori.wallpapereditor.listitem.ItemForAlbumListView;
import demo.galmoori.wallpapereditor.publisher.bean.PublishInfo;
import demo.galmoori.wallpapereditor.publisher.bo.PublishManager;
import demo.galmoori.wallpapereditor.publisher.util.ImageUtil;
import demo.galmoori.wallpapereditor.publisher.util.StringUtils;
import demo.galmoori.wallpapereditor.util.BitmapUtils;
import demo.galmoori.wallpapereditor.util.LayoutUtils;
import demo.galmoori.wallpapereditor.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class getAlbumFromCodeDialog extends BaseDialogIncludeEditText {

	/**
	 * Kept for strings, the DB managers, the progress dialog and starting activities.
	 */
	Context context;
	MyAlbumsPageManager albumManager;
	/**
	 * Set in the background to 80% of the screen width, truncated: a 1080-pixel width gives 864.
	 */
	int mMaxWidth;

	MyAlbumDBManager myAlubmDBManager;
	private MyImagesDBManager myImagesDBManager;
	/**
	 * Redeclared here, so it hides the base class field of the same name; the constructor points
	 * it at the same view.
	 */
	EditText forEditTextDialog_EditText;

	public getAlbumFromCodeDialog(Context context, String code,
			MyAlbumsPageManager albumManager) {
		super(context);
		this.context = context;
		this.albumManager = albumManager;
		myAlubmDBManager = new MyAlbumDBManager(context);
		myImagesDBManager = new MyImagesDBManager(context);

		setDialogTitle(context.getString(R.string.enterAlbumCodeTitle));
		setEditTextHint(context.getString(R.string.enterAlbumCode));
		setEditTextText("#" + code);
		setEditTextDescription(context.getString(R.string.enterAlbumCodeTitle_decription));
		
		forEditTextDialog_EditText = (EditText) findViewById(R.id.forEditTextDialog_EditText);
		// Requests a phone-style keypad for digit entry; setRawInputType leaves the key listener
		// unchanged, so other characters can still be typed and are checked on OK.
		forEditTextDialog_EditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
		
		// Places the cursor just after the prefilled # so typing goes after it.
		forEditTextDialog_EditText.setSelection(1);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);		
	}

	@Override
	protected void onClickPositiveButton() {
		String code = getEditTextText();
		// Every # is removed wherever it sits: "#1234" becomes "1234", and "#" alone becomes
		// empty.
		if(code.contains("#")){
			code = code.replace("#", "");
		}

		// On empty input the dialog stays open so the user can try again, while the non-numeric
		// branch closes it.
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(getActivityContext(),
					context.getString(R.string.mustEnterAlbumCode),
					Toast.LENGTH_SHORT).show();
		} else if (!code.matches("[0-9]+")) {
			Toast.makeText(getActivityContext(),
					"Fail : Only numbers are available!", Toast.LENGTH_SHORT)
					.show();
			dismiss();
		} else {

			// The import runs asynchronously, so the analytics event and dismiss below run at
			// once, not after it finishes.
			addOneAlbumFromCode(code);
			
			// send to Flurry
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Import Number - ", code+"");
			
			FlurryAgent.logEvent("[Import Album Number] : ", articleParams);
				
			dismiss();
		}
	}

	public void addOneAlbumFromCode(final String CODE) {

		myAlubmDBManager = new MyAlbumDBManager(context);

		new AsyncTask<Void, Integer, PublishInfo>() {

			private int mAlbumIdToAdd;
			private ProgressDialog dlg = new ProgressDialog(context);
			// Filled in doInBackground and read in onPostExecute; AsyncTask makes the background
			// writes visible on the UI thread.
			private ArrayList<String> pathsList = new ArrayList<String>();

			protected void onPreExecute() {
				dlg.setMax(100);
				dlg.setTitle("");
				// Non-cancelable, so the spinner stays until onPostExecute dismisses it.
				dlg.setCancelable(false);				
				dlg.setMessage(context.getString(R.string.image_import_message));
				dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dlg.show();

				super.onPreExecute();
			}

			@Override
			protected PublishInfo doInBackground(Void... params) {

				// #1. add new album
				mAlbumIdToAdd = myAlubmDBManager.getNewAlbumIdNumber();

				// The album row is written before the network fetch so that images can be linked
				// to its id; its name is the code with a leading #.
				myAlubmDBManager.addOneAlbumAtDB(mAlbumIdToAdd, "#" + CODE,
						false, ItemForAlbumListView.LOCAL_ALBUM);

				String code = PublishManager.getCodeUrl(CODE);

				PublishInfo result = PublishManager.importWallpaper(code);

				if (result != null) {

					Map<String, Object> imageUrlMap = result.getImageUrlMap();
					List<Object> list = new ArrayList<Object>(imageUrlMap
							.values());
					List<String> images = new ArrayList<String>();
					for (Object url : list) {
						images.add(url.toString());
						Log.v("addOneAlbumFromURL", url.toString());
					}

					//
					// #. 이미지를 디바이스 폰에 맞춰서 크기 조정
					//
					mMaxWidth = (int) (LayoutUtils.getScreenWidth() * 0.8);

					// #2. add images
					final String photoUrl = PublishManager.getPhotoUrl();

					for (int i = 0; i < images.size(); i++) {
						StringBuilder urlString = new StringBuilder("http://");
						if (StringUtils.isNotEmpty(photoUrl)) {
							urlString.append(photoUrl).append(images.get(i));

							// The same new path is the download target and both source and
							// destination of the resize, so the file is overwritten in place.
							String newPath = Utils
									.createEmptyImageFileAt(
											Cons.CROP_FOLDER_PATH)
									.getPath();
							ImageUtil.processingImageFromUrl(context,
									urlString.toString(), newPath);

							// remake image
							BitmapUtils
									.remakeImageAdjustDevice_andSave(getActivityContext(), newPath, newPath);

							myImagesDBManager.insertOneImageInDB(
									mAlbumIdToAdd, newPath);

							pathsList.add(newPath);
						}
					}
				} else {
					// Nothing to import (unknown code or no server): the new album goes again.
					myAlubmDBManager.deleteOneAlbumAtDB(mAlbumIdToAdd);
				}

				return result;
			}

			@Override
			protected void onPostExecute(PublishInfo result) {
				// Runs on the UI thread; the activity always starts, with an empty list when
				// nothing was imported.
				dlg.dismiss();

				// #3. showing related images page
				Intent intent = new Intent(context,
						RegisterWallpaperActivity.class);
				intent.putStringArrayListExtra(
						"imgList_toRegister", pathsList);
				context.startActivity(intent);
			}

		}.execute();

	}
}
