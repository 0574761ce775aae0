/*
 * Drives the "my images" page of TabWallpaperActivity. A background scan collects .jpg files from
 * two folders into a grid, and tapping a cell swaps the grid for a full preview. The preview's
 * buttons return to the grid, delete the file, or set it as the live wallpaper. The owner must
 * call the constructor, then setViews, then updateImagesList before any grid tap, because the
 * preview, delete and apply paths read the imagesList, adapter and clickedPath that those calls
 * set.
 */
package demo.galmoori.wallpapereditor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.adapter.MyImagesGridViewAdapter;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.db.CurrentWallpaperDBManager;
import demo.galmoori.wallpapereditor.dialog_basic.BaseDialogSimpleBasic;
import demo.galmoori.wallpapereditor.dialog_basic.DeleteImageDataDialog;
import demo.galmoori.wallpapereditor.dialog_basic.RegisterWallpaperDialog;
import demo.galmoori.wallpapereditor.listitem.ItemMyImages;
import demo.galmoori.wallpapereditor.livewallpaper.DodolWallpaperService;
import demo.galmoori.wallpapereditor.livewallpaper.Wallpaper;
import demo.galmoori.wallpapereditor.util.BitmapUtils;
import demo.galmoori.wallpapereditor.util.LayoutUtils;
import demo.galmoori.wallpapereditor.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class MyImagesPageManager {

	TabWallpaperActivity mainActivity;
	RelativeLayout imagesList_RelativeLayout;
	RelativeLayout imagePreview_RelativeLayout;
	ImageView preview_ImageView;
	GridView images_GridView;
	TextView infoWhenNoImage_TextView;
	ArrayList<ItemMyImages> imagesList;
	/**
	 * Grid positions index straight into imagesList, because the adapter is built over that same
	 * list object.
	 */
	AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
			showImagePreview(position);
		}
	};

	CurrentWallpaperDBManager myWallpaperDBManager;
	MyImagesGridViewAdapter adapter;
	/**
	 * Path of the image last opened in the preview; only showImagePreview sets it, and the delete
	 * and apply actions read it.
	 */
	public String clickedPath;
	/**
	 * Set when the registration dialog is shown; isReadyToQuit consumes it once on the next back
	 * press.
	 */
	public boolean callRegisterWallpaperWindow = false;
	/**
	 * Serializes the delete-then-add pairs of wallpaper DB writes started by this manager, so two
	 * quick applies cannot interleave their rows.
	 */
	Object mWallpaperObject = new Object();

	View.OnClickListener mOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.image_goList_TextView:
				goToList();
				break;

			case R.id.image_delete_TextView:
				callOneImageDeleteDialog();
				break;

			case R.id.image_apply_TextView:

				// When the live wallpaper service is already running, broadcasting the new list is
				// enough. Otherwise the list also goes to DodolWallpaperService.saveWallpaper and
				// the registration dialog is shown.
				if (Utils.alreadyApplyDodolWallpaperServiceInBackgound(mainActivity.getApplicationContext())) {
					applyToWallpaper();
					Toast.makeText(mainActivity,mainActivity.getString(R.string.registComplete),Toast.LENGTH_SHORT).show();
					Utils.goToHomeActivity(mainActivity);
					FlurryAgent.logEvent("[Done Live Wallpaper Register] at Wallpaper(Images) Tab");
				} else {
					DodolWallpaperService.saveWallpaper(mainActivity,applyToWallpaper(),null, 0);
					Dialog customDialogSimpleBasic = new RegisterWallpaperDialog(mainActivity);
					customDialogSimpleBasic.show();
					callRegisterWallpaperWindow = true;
					FlurryAgent.logEvent("[Go to Regist Live Wallpaper] at Wallpaper(Images) Tab");
				}
				break;
			}
		}
	};

	public MyImagesPageManager(TabWallpaperActivity context) {
		mainActivity = context;
		myWallpaperDBManager = new CurrentWallpaperDBManager(mainActivity);
	}

	public void setViews(View v) {
		imagesList_RelativeLayout = (RelativeLayout) v.findViewById(R.id.imagesList_RelativeLayout);
		imagePreview_RelativeLayout = (RelativeLayout) v.findViewById(R.id.imagePreview_RelativeLayout);
		imagePreview_RelativeLayout.setVisibility(View.GONE);

		preview_ImageView = (ImageView) v.findViewById(R.id.preview_ImageView);
		images_GridView = (GridView) v.findViewById(R.id.images_GridView);
		infoWhenNoImage_TextView = (TextView) v.findViewById(R.id.infoWhenNoImage_TextView);
		infoWhenNoImage_TextView.setVisibility(View.GONE);

		v.findViewById(R.id.image_goList_TextView).setOnClickListener(mOnClick);
		v.findViewById(R.id.image_delete_TextView).setOnClickListener(mOnClick);
		v.findViewById(R.id.image_apply_TextView).setOnClickListener(mOnClick);
	}

	public void showImagePreview(int positionAtGridView) {
		imagePreview_RelativeLayout.setVisibility(View.VISIBLE);
		imagesList_RelativeLayout.setVisibility(View.GONE);
		clickedPath = imagesList.get(positionAtGridView).path;
		Bitmap bitmap = getPreviewBitmap(clickedPath);
		preview_ImageView.setImageBitmap(bitmap);
	}

	public void callOneImageDeleteDialog() {
		BaseDialogSimpleBasic customDialogSimpleBasic = new DeleteImageDataDialog(mainActivity, clickedPath, this);
		customDialogSimpleBasic.show();
	}

	/**
	 * Builds a one-item list from clickedPath, broadcasts it to the wallpaper service, and
	 * replaces the stored current wallpapers on a worker thread. The caller gets the list back at
	 * once, before the DB write has finished.
	 */
	public ArrayList<Wallpaper> applyToWallpaper() {
		ArrayList<Wallpaper> wallpaper = new ArrayList<Wallpaper>();
		wallpaper.add(new Wallpaper(clickedPath));

		Intent i = new Intent(DodolWallpaperService.ACTION_TYPE_NEW_WALLPAPER);
		i.putExtra("wallpaper_list", wallpaper);

		mainActivity.sendBroadcast(i);
		final ArrayList<Wallpaper> wallpaper_final = wallpaper;
		Thread thread = new Thread(new Runnable() {// 스레드 시작
					public void run() {
						synchronized (mWallpaperObject) {
							myWallpaperDBManager.deleteAllWallpapers();
							myWallpaperDBManager.addWallpapers(wallpaper_final);
						}
					}
				});
		thread.start();
		return wallpaper;
	}

	public void deleteImage(String path) {

		File file = new File(clickedPath);
		if (file.exists()) {
			file.delete();
		}

		// Steps i back after each removal because the next entry shifts into index i, so every
		// entry with this path is removed. For [a,b,b], removing index 1 makes size 2 and i 0, so
		// i++ checks index 1 (the second b) next.
		int size = imagesList.size();
		for (int i = 0; i < size; i++) {
			if (imagesList.get(i).path.contentEquals(path)) {
				imagesList.remove(i);
				--size;
				--i;
			}
		}

		// Refreshes the grid and shows the empty-list hint if this was the last image.
		adapter.notifyDataSetChanged();
		updateInfo_thatShownWhenNoImage();
	}

	public void goToList() {
		imagePreview_RelativeLayout.setVisibility(View.GONE);
		imagesList_RelativeLayout.setVisibility(View.VISIBLE);
	}

	public Bitmap getPreviewBitmap(String path) {

		BitmapFactory.Options options = BitmapUtils.getBitmapOption(path,new BitmapFactory.Options());
		// A sample size of 2 decodes at half width and half height, a quarter of the pixels: a
		// 1080x1920 file comes out as 540x960.
		options.inSampleSize = 2;
		options.inDither = true;
		options.inPurgeable = true;
		return BitmapFactory.decodeFile(path, options);
	}

	public void updateInfo_thatShownWhenNoImage() {

		if (imagesList.size() == 0) {
			infoWhenNoImage_TextView.setVisibility(View.VISIBLE);
		} else {
			infoWhenNoImage_TextView.setVisibility(View.GONE);
		}
	}
	/**
	 * Each scan holds this lock for its whole run, so scans from repeated refreshes run one after
	 * another rather than together.
	 */
	Object updateObject = new Object();
	public void updateImagesList() {

		// A fresh list and adapter each time: the grid empties at once and refills as the scan
		// handles each file.
		imagesList = new ArrayList<ItemMyImages>();
		// Each scan fills the list it was started for, so a scan still running from an earlier
		// refresh doesn't add to this one.
		final ArrayList<ItemMyImages> list = imagesList;
		adapter = new MyImagesGridViewAdapter(mainActivity, imagesList);
		images_GridView.setAdapter(adapter);

		images_GridView.setOnItemClickListener(mOnClickListener);

		Thread thread = new Thread(new Runnable() {// 스레드 시작
					public void run() {

						// The closing runnable is posted after every per-file runnable posted from
						// this same thread, so it runs after all items are added and shows a last
						// batch smaller than 3.
						synchronized (updateObject) {
							setImagesToGridView(list);
							// update UI
							mainActivity.runOnUiThread(new Runnable() {

										public void run() {
											updateInfo_thatShownWhenNoImage();
											adapter.notifyDataSetChanged();
										}
									});
						}
					}
				});
		thread.start();
	}

	/**
	 * Runs on the scan thread. A file is scaled, center-cropped and written back over the same
	 * path when its height is not exactly the screen height or its width is less than the screen
	 * width. If either step yields null the file gets no grid entry. Additions are posted to the
	 * UI thread because the adapter reads the list there.
	 */
	public void setImagesToGridView(final ArrayList<ItemMyImages> list) {

		final ArrayList<String> imagesPath = new ArrayList<String>();

		getImagesFromFolderToList(Cons.CROP_FOLDER_PATH, imagesPath);
		getImagesFromFolderToList(Cons.PREV_VERSION_FOLDER_PATH, imagesPath);//이전 데이터는 새로운 규격등에 의해서 사용이 불가능할수 있음.

		final int screenHeight = LayoutUtils.getScreenHeight();
		final int screenWidth = LayoutUtils.getScreenWidth();

		int size = imagesPath.size();

		for (int i = 0; i < size; i++) {

			final BitmapFactory.Options options = BitmapUtils.getBitmapOption(imagesPath.get(i), new BitmapFactory.Options());

			if (options.outHeight != screenHeight || options.outWidth < screenWidth) {// 화면 높이와 안 맞는 사이즈라면 다시 때를 밀어준다.

				Bitmap bitmap = BitmapUtils.getDownFixelImage(mainActivity.getApplicationContext(), imagesPath.get(i));
				if (bitmap == null)
					continue;

				bitmap = BitmapUtils.getCenterCropBitmapAdjustDisplaySize(bitmap);
				if (bitmap == null)
					continue;

				File f = null;
				f = new File(imagesPath.get(i));
				if (f != null && f.exists())
					f.delete();

				BitmapUtils.saveBitmap(mainActivity, bitmap, imagesPath.get(i));
			}

			final int finalIndex = i;
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					synchronized (imagesListLock) {

						// Orientation uses the bounds read before any rewrite. With a 1080-wide,
						// 1920-high screen (ratio 1.78), a file 1080 wide and 1920 high gives 1.78
						// and is VERTICAL; a file 1920 wide and 1080 high gives 0.56 and is
						// HORIZONTAL.
						if (((float) options.outHeight / (float) options.outWidth) >= ((float) screenHeight / screenWidth))
							list.add(new ItemMyImages(
									imagesPath.get(finalIndex), ItemMyImages.VERTICAL_IMAGE,
									new File(imagesPath.get(finalIndex)).lastModified()));
						else
							list.add(new ItemMyImages(
									imagesPath.get(finalIndex), ItemMyImages.HORIZONTAL_IMAGE,
									new File(imagesPath.get(finalIndex)).lastModified()));

						// Partial refreshes while the scan runs; updateImagesList's closing notify
						// shows whatever is left over.
						if (list.size() % 3 == 0)
							adapter.notifyDataSetChanged();// 3개마다 한번씩 호출
					}
				}
			});

		}
	}
	/**
	 * Guards the per-file additions, which all run on the UI thread.
	 */
	Object imagesListLock = new Object();

	/**
	 * File.list() returns null when the folder is missing or is not a directory, and then the list
	 * is left unchanged. Names are appended in the order the file system returns them.
	 */
	public void getImagesFromFolderToList(String folderPath,ArrayList<String> list) {

		File f = new File(folderPath);
		String[] fileNames = f.list();

		if (fileNames != null) {
			int size = fileNames.length;

			for (int i = 0; i < size; i++) {
				String path = folderPath + "/" + fileNames[i];

				if (isAvailableImage(path))
					list.add(path);
			}
		}
	}

	/**
	 * Side effect: zero-length files are deleted here. The extension check ignores case, so .JPG
	 * passes.
	 */
	public boolean isAvailableImage(String path) {
		File f = new File(path);
		if (f.exists()) {
			if (f.length() == 0) {
				f.delete();
				return false;
			}
			if (!f.getName().toLowerCase().endsWith(".jpg")) {//jpg 이외의 확장자를 가진 이미지 파일(png,gif등..)를 사용하지 않도록 함.
				return false;
			}
		}
		return true;
	}

	/**
	 * Back-press handler that returns true to let the activity quit while the grid is showing. In
	 * the preview, the first back after the registration dialog only clears
	 * callRegisterWallpaperWindow and keeps the preview. Any other back returns to the grid. Both
	 * of those return false.
	 */
	public boolean isReadyToQuit() {
		if (imagesList_RelativeLayout.getVisibility() == View.VISIBLE)
			return true;
		else if (callRegisterWallpaperWindow) {
			callRegisterWallpaperWindow = false;
			return false;
		}

		imagesList_RelativeLayout.setVisibility(View.VISIBLE);
		imagePreview_RelativeLayout.setVisibility(View.GONE);
		return false;
	}
}
