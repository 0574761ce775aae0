package demo.galmoori.wallpapereditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.util.BitmapUtils;
import demo.galmoori.wallpapereditor.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class TabMakeActivity extends Activity {

	// My Views
	View newView;

	private File croppedImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View newView = LayoutInflater.from(this).inflate(
				R.layout.view03_making, null);
		// Initialize my Manager
		AddWallpaperPageManager mgr = new AddWallpaperPageManager(this);
		mgr.setViews(newView);
		setContentView(newView);
	}

	@Override
	protected void onResume() {
		super.onResume();
        FlurryAgent.logEvent("User Touched an Make Tab");
	}


	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Cons.FLURRY_KEY);
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result is replaced with an empty Intent, so the getData and getBooleanExtra calls
		// below cannot throw; getData then gives null and that case is skipped.
		if (data == null) {
			data = new Intent();
		}

		if (resultCode == Activity.RESULT_OK || resultCode == Cons.RESULT_CODE_CROPCANCEL) {
			switch (resultCode == Cons.RESULT_CODE_CROPCANCEL ? resultCode : requestCode) {
			// The gallery pick sends the returned uri to the crop screen. A null uri starts nothing.
			case Cons.REQUEST_CODE_GALLERY:
				// 받아지는 uri는 외부 uri입니다.
				Uri uri = data.getData();
				if (uri != null) {
					startCropActivity(uri);
				}
				break;
			case Cons.RESULT_CODE_CROPCANCEL:
				// The crop screen's cancel removes the file last made as a crop target.
				deleteCroppedImage();
				break;

			// The direct pick skips cropping: the image is resized and saved on a background thread, then
			// registered.
			case Cons.REQUEST_CODE_DIRECT_REGIST:
				Uri uriImg = data.getData();
				if (uriImg != null) {
					SaveImageDirectlyAsyncTask saveAsyncTask = new SaveImageDirectlyAsyncTask(
							uriImg);
					saveAsyncTask.execute();
				}
				break;
			
			
			}// end switch
		} // end if

		else if (resultCode == Activity.RESULT_CANCELED) {
			switch (requestCode) {
			// 이미지를 받지 못했을 때 알림.
			case Cons.REQUEST_CODE_DOWNLOAD_IMAGE:
				// The extra defaults to false, so the toast shows only when the result explicitly
				// sets it to true.
				boolean didnt_get_image = data.getBooleanExtra(
						"didnt_get_image", false);
				if (didnt_get_image) {
					Toast.makeText(getApplicationContext(), "Fail to get Image",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	// 선택한 이미지의 경로로 ImageCropActivity를 실행. 이미지를 크롭할 수 있다.
	public void startCropActivity(Uri uri) {

		// Uri에서 실제 파일 경로를 가져오는 부분.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, filePathColumn, null,
				null, null);
		// Only the first row's DATA column is read, as a filesystem path for ImageCropActivity. A uri
		// the media store doesn't know gives no row (or no cursor), and nothing is cropped.
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) cursor.close();
			Toast.makeText(getApplicationContext(), "Fail to get Image", Toast.LENGTH_SHORT).show();
			return;
		}

		// #Intent 만들기
		Intent cropIntent = new Intent();
		cropIntent.setClass(this, ImageCropActivity.class);

		String img_path;
		try {
			img_path = cursor.getString(0);
		} finally {
			cursor.close();
		}
		cropIntent.putExtra("imagePathFromGallery", img_path);

		// 크롭된 이미지가 저장될 Path.
		croppedImage = Utils.createEmptyImageFileAt(Cons.CROP_FOLDER_PATH);
		cropIntent.putExtra("imagePathAfterCrop",
				croppedImage.getPath());
		Log.i("결과", croppedImage.getPath());

		startActivityForResult(cropIntent, Cons.REQUEST_CODE_CROP);
	}

	public void deleteCroppedImage() {
		// Does nothing if no crop was started or the file is already gone.
		if (croppedImage != null && croppedImage.exists()) {
			croppedImage.delete();
		}
	}

	/**
	 * RegisterWallpaperActivity로의 start 시켜주는 매서드.
	 */
	public void startRegisterWallpaperActivity(Uri imgUri) {

		// A one-element list, because RegisterWallpaperActivity reads the image paths as a list
		// extra.
		ArrayList<String> pathsList = new ArrayList<String>();
		pathsList
				.add(Utils.getRealPathFromURI(getApplicationContext(), imgUri));

		Intent intent = new Intent(getApplicationContext(),
				RegisterWallpaperActivity.class);
		intent.putStringArrayListExtra(
				"imgList_toRegister", pathsList);
		startActivity(intent);
	}

	/**
	 * Crop 작업 없이 바로 저장해줌.
	 * 
	 */
	// Async Task로 바로 정해진 사이즈 이미지로 만들어줌.
	public class SaveImageDirectlyAsyncTask extends AsyncTask<Void, Void, Uri> {

		private ProgressDialog progress;

		private Uri uriImg;

		public SaveImageDirectlyAsyncTask(Uri uriImg) {
			this.uriImg = uriImg;
		}

		@Override
		protected void onPreExecute() {
			// The fourth argument makes the dialog indeterminate. It stays up until onPostExecute
			// dismisses it.
			progress = ProgressDialog.show(TabMakeActivity.this, "",
					getString(R.string.progress_wait), true);
			progress.show();
		}

		@Override
		protected Uri doInBackground(Void... params) {
			// Uri가 return되면 등록 액티비티로 넘어감.
			// Uri -> Wallpaper & 저장.

			String img_path = Utils.getRealPathFromURI(
					getApplicationContext(), uriImg);
			File newImgFile = Utils
					.createEmptyImageFileAt(Cons.CROP_FOLDER_PATH);
			BitmapUtils.remakeImageAdjustDevice_andSave(
					getApplicationContext(), img_path, newImgFile.getPath());
			return Uri.fromFile(newImgFile);
		}

		@Override
		protected void onPostExecute(Uri result) {
			// Runs on the UI thread once the file is written.
			startRegisterWallpaperActivity(result);
			progress.dismiss();
		}
	}

}
