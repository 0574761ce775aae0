/*
 * Lets the user search images by keyword and preview one: each search, or a fling on the preview,
 * starts a new downloader task that loads into the ImageView, and only the latest task is kept. On
 * confirm, a background job writes that task's bitmap as a JPEG to a new file in the crop folder
 * and resizes it for the device. It then returns the path as "selectedImage" and opens
 * RegisterWallpaperActivity with it. If nothing was loaded, the result is RESULT_CANCELED with
 * "didnt_get_image", while the back button returns RESULT_OK with no data.
 */
package demo.galmoori.wallpapereditor.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.naverimagedownloader.NaverImageDownloaderAsyncTask;
import demo.galmoori.wallpapereditor.util.BitmapUtils;
import demo.galmoori.wallpapereditor.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class DownloadImageActivity extends MonitoredActivity implements View.OnClickListener {

	private ImageView wallpaper;
	private EditText searchBox;

	/**
	 * Default query, used if a fling on the preview triggers updateImage before anything is typed.
	 */
	private String query = "wallpaper";
	
	private TextView forDownloadActivity_background_TextView;
	/**
	 * Main-thread handler, used for the delayed keyboard and passed to the save job.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Replaced by every search; only the most recent task's bitmap is saved on confirm or recycled
	 * in onDestroy.
	 */
	private NaverImageDownloaderAsyncTask asyncTask;
	/**
	 * Written by saveImage and read right after it to build the result intent.
	 */
	private String pathOfChosenImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_image);

		initSearchEditText();

		forDownloadActivity_background_TextView = (TextView) findViewById(R.id.forDownloadActivity_background_TextView);
		
		findViewById(R.id.forDownloadActivity_searchButton).setOnClickListener(this);
		findViewById(R.id.forDownloadActivity_goToBackImageView).setOnClickListener(this);

		wallpaper = (ImageView) findViewById(R.id.forDownloadActivity_gettingImage_ImageView);
		wallpaper.setImageResource(R.drawable.background);
		
		final GestureDetector  gdt = new GestureDetector(new GestureListener());
		// Touches on the preview are passed to the gesture detector, so a fling loads another
		// image for the current query.
		wallpaper.setOnTouchListener(
		         new View.OnTouchListener() {
		             public boolean onTouch(View v, MotionEvent event) {
		                   Log.v("pars","wallpaper setOnTouchListener");
		                   return gdt.onTouchEvent(event);
		            }
		         });
		
		// Runs 500 ms after onCreate; SHOW_IMPLICIT requests the keyboard for the search box
		// without forcing it open.
		mHandler.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        	InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        	mgr.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
	        }
	    }, 500);
	}
	
	@Override
    protected void onStart() {
    	// A session is opened in each onStart and closed in the matching onStop.
    	FlurryAgent.onStartSession(this, Cons.FLURRY_KEY);
        super.onStart();
    }

    @Override
    protected void onStop() {
    	FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the bitmap held by the latest task is recycled here.
        if (asyncTask != null && asyncTask.getBitmap() != null) asyncTask.getBitmap().recycle();
    }

	public void initSearchEditText() {
		searchBox = (EditText) findViewById(R.id.forDownloadActivity_searchEditText);
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override		// "onDone" 또는 "Enter" 버튼 눌렀을때 이부분 동작.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// An empty box shows a toast and keeps the keyboard open; returning true consumes
				// the editor action in both branches.
				if (searchBox.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), getString(R.string.pleaseEnterSearchTerm),
							Toast.LENGTH_SHORT).show();
				} else {
					query = searchBox.getText().toString();
					updateImage();
					searchBox.clearFocus();
					InputMethodManager imm_hide = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm_hide.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.forDownloadActivity_goToBackImageView:
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.forDownloadActivity_searchButton:
				// Unlike Enter, this button does not check for empty text: an empty box sets query
				// to "", so updateImage does nothing, and later flings do nothing until a new term
				// is entered.
				query = searchBox.getText().toString();
				updateImage();
				break;
			case R.id.forDownloadActivity_ok_button:
				// The save runs through Utils.startBackgroundJob with a saving message, and the
				// analytics event below is logged on every press, whichever branch the job takes.
				Utils.startBackgroundJob(this, null, getString(R.string.saving_image), new Runnable() {
					public void run() {
						// A null task means no search ever ran, a null bitmap that it found nothing.
						// The caller gets RESULT_CANCELED flagged with "didnt_get_image".
						if (asyncTask == null || asyncTask.getBitmap() == null) {
							Intent messegeIntent = new Intent();
							messegeIntent.putExtra("didnt_get_image", true);
							setResult(RESULT_CANCELED, messegeIntent);
							finish();
						} else {
							Bitmap bitmap = asyncTask.getBitmap();
							// Must run before the result intent is built, because saveImage is
							// what sets pathOfChosenImage.
							saveImage(bitmap);

							Intent messegeIntent = new Intent();
							messegeIntent.putExtra("selectedImage", pathOfChosenImage);
							setResult(RESULT_OK, messegeIntent);
							
							// put image to register wallpaper activity. after wallpaper activity will create. 
							startRegisterWallpaperActivity(pathOfChosenImage);
							
							finish();
						}
					}
				}, mHandler);
				FlurryAgent.logEvent("[Making Done!] Get a Image By Searching");
				break;
		}
	}

	private void saveImage(Bitmap bitmap) {
		ContentResolver mContentResolver = this.getContentResolver();
		Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
		
		// Each save creates a new empty file, so repeated saves never overwrite an earlier one.
		pathOfChosenImage = Utils.createEmptyImageFileAt(Cons.CROP_FOLDER_PATH).getPath(); // Get full path of a crop image.
		Uri mSaveUri = getImageUri(pathOfChosenImage);
		
		OutputStream outputStream = null;
		try {
			// If the Uri or the stream is null, nothing is written, yet the empty file stays and
			// the resize step below still runs on its path.
			if (mSaveUri != null) {
				outputStream = mContentResolver.openOutputStream(mSaveUri);
				if (outputStream != null) {
					// JPEG at quality 100, the highest quality setting for this format.
					bitmap.compress(mOutputFormat, 100, outputStream);
				}
			}
			// The image view shows the bitmap until the screen is gone; onDestroy recycles it.
			BitmapUtils.closeSilently(outputStream); // output 명시적으로 종료.

		} catch (IOException ex) {
			// The exception is only logged; the caller still reports RESULT_OK with this path.
			Log.e("ERROR", "error", ex);
		}

		String img_path = Utils.getRealPathFromURI(getApplicationContext(), mSaveUri);   // URI 경로를 받아오고, 받아온 URI경로를 절대경로 형식으로 변환한다.
		// Source and destination are the same path, so the adjusted image replaces the saved file
		// in place.
		BitmapUtils.remakeImageAdjustDevice_andSave(getApplicationContext(), img_path, img_path);
	}

	private Uri getImageUri(String path) {
		return Uri.fromFile(new File(path));
	}

	private void updateImage() {
		// Guards against an empty query, for example a fling right after an empty search-button
		// press.
		if (!TextUtils.isEmpty(query)) {
			asyncTask = new NaverImageDownloaderAsyncTask(wallpaper, query);
			asyncTask.execute();
		}
	}
	
	public void startRegisterWallpaperActivity(String imgPath){
		// The single path is wrapped in a one-item list under "imgList_toRegister" for
		// RegisterWallpaperActivity.
		ArrayList<String> pathsList = new ArrayList<String>();
		pathsList.add(imgPath);
		Intent intent = new Intent(getApplicationContext(), RegisterWallpaperActivity.class);
		intent.putStringArrayListExtra("imgList_toRegister", pathsList);
		startActivity(intent);
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
		   // Returning true from onDown is what lets GestureDetector go on to report the fling.
		   return true;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		   // Any fling in any direction or at any speed reloads using the current query.
		   updateImage();
		   return true;
		}
	 }
}
