/*
 * Lets the user choose a crop region on a preview of a gallery image and writes that region as a
 * JPEG sized to the screen. onCreate reads the source path and the target URI from the extras and
 * loads a preview. startFaceDetection then rotates the preview by its EXIF angle, shows it, and
 * runs mRunFaceDetection on a background job; that runnable posts highlight rectangles back to the
 * UI thread through mHandler. On confirm, getCroppedRotatedImage reloads the source, scales the
 * on-screen crop rectangle onto it, maps it back through the rotation and draws it into a
 * mOutputWidth by mOutputHeight bitmap. saveOutput writes that bitmap, and its path goes to
 * RegisterWallpaperActivity. setCropSize must run before any crop is drawn, because the output
 * size comes from the app-wide crop mode.
 */
package demo.galmoori.wallpapereditor.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.application.ApplicationClass;
import demo.galmoori.wallpapereditor.imageclass.CropImageView;
import demo.galmoori.wallpapereditor.imageclass.HighlightView;
import demo.galmoori.wallpapereditor.imageclass.IImage;
import demo.galmoori.wallpapereditor.util.BitmapUtils;
import demo.galmoori.wallpapereditor.util.LayoutUtils;
import demo.galmoori.wallpapereditor.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class ImageCropActivity extends MonitoredActivity {

	/**
	 * Encoding used by saveOutput, which always compresses at quality 100.
	 */
	private final Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
	
	public static final int GAUSSIAN = 0;

	private static final String TAG = "ImageCropActivity";
	
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread; background jobs use it to touch the view.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Only when true does mRunFaceDetection call FaceDetector; otherwise the face count stays zero
	 * and makeDefault places a single highlight.
	 */
	protected boolean mDoFaceDetection = false;

	public boolean mWaitingToPick; // Whether we are waiting for the user to
									// pick a face.
	public boolean mSaving;

	/**
	 * Assigned only when the view ends up holding exactly one highlight, which then gets focus.
	 */
	public HighlightView highlightViewToCrop;

	/**
	 * Working bitmap: the preview at first, possibly rotated, then the reloaded source during
	 * cropping, which is recycled once drawn.
	 */
	private Bitmap mBitmap;

	/** The preview the crop view still shows after saving; recycled in onDestroy. */
	private Bitmap mPreviewBitmap;
	
	private CropImageView cropImageView;

	private IImage mImage;

	/**
	 * Passed to every HighlightView and returned as SHAPE_TYPE_KEY; this class never changes it
	 * from -1.
	 */
	private int cropShape = -1;

	private Uri mSavedResultUri = null;

	/**
	 * EXIF angle applied to the preview; getCroppedRotatedImage uses it to map the crop rectangle
	 * onto the unrotated reload.
	 */
	private int mRotateDegrees = 0;

	ApplicationClass applicationClass;

	private int mOutputHeight, mOutputWidth;

	private String imagePathFromGallery;
	
	/**
	 * Preview size after rotation, read by prepareBitmap and the face detector.
	 */
	private int mBitmapHeight, mBitmapWidth;

	private ContentResolver mContentResolver;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContentResolver = getContentResolver();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crop);
		buildUpUI();
		applicationClass = (ApplicationClass) getApplicationContext();
		setCropSize();
		Utils.showStorageAvailableStateToast(this);
		
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// get the paths of the result image and the source image
			mSavedResultUri = Utils.getImageUri(extras.getString("imagePathAfterCrop"));
			imagePathFromGallery = extras.getString("imagePathFromGallery");
			
			// Only a toast; loading still goes on, and the check below decides whether to finish.
			if(new File(imagePathFromGallery).exists()==false || new File(imagePathFromGallery).length()==0){
				Toast.makeText(getApplicationContext(), "Not appropriate Image", Toast.LENGTH_SHORT).show();
			}
			mBitmap = BitmapUtils.getDownFixelImageForPreview(getApplicationContext(), imagePathFromGallery);	
			// When the helper rejects the bitmap, the activity ends here, before any size is read
			// from it.
			if (BitmapUtils.isBitmapNullandTooSmall(getApplicationContext(), mBitmap)) {
					finish();
					return;
			}
		    
			mBitmapHeight = mBitmap.getHeight();
			mBitmapWidth = mBitmap.getWidth();
		}
		
		// Also runs when there are no extras; the preview is rotated by the EXIF angle before it
		// is shown.
		startFaceDetection(BitmapUtils.getExifOrientation(imagePathFromGallery));
	}

	@Override
	protected void onStart() {
		// START FLURRY SESSION
		FlurryAgent.onStartSession(this, Cons.FLURRY_KEY);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// END FLURRY SESSION
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	public void buildUpUI() {
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		cropImageView.setDrawingCacheEnabled(false);
	}

	@Override
	protected void onDestroy() {
		// This function is called before activity's death.
		// Leaking error will be occurred if anything is not handled.
		super.onDestroy();
		
		// References are dropped so the view and bitmaps can be collected after the activity ends.
		highlightViewToCrop = null;
		cropImageView = null;
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		if (mPreviewBitmap != null) {
			mPreviewBitmap.recycle();
		}
		mBitmap = null;
		mImage = null;

		System.gc();
	}

	/**
	 * Horizontal mode makes the output twice the screen width, so a 1080x1920 screen gives
	 * 2160x1920; vertical gives 1080x1920. Any other mode leaves the previous values, which are
	 * zero at first.
	 */
	public void setCropSize() {
		// Set Crop Size
		if (applicationClass.cropMode == Cons.CROP_MODE_HORIZONTAL) {
			mOutputWidth = LayoutUtils.getScreenWidth()*2;
			mOutputHeight = LayoutUtils.getScreenHeight();
			FlurryAgent.logEvent("[Crop Mode] Horizontal!");
		} else if (applicationClass.cropMode == Cons.CROP_MODE_VERTICAL) {
			mOutputWidth = LayoutUtils.getScreenWidth();
			mOutputHeight = LayoutUtils.getScreenHeight();
			FlurryAgent.logEvent("[Crop Mode] VERTICAL!");
		}
	}

	// Rotate Bitmap by default when enter this activity.
	// After rotating mBitmap, Crop Image Matrix of CropImageView is set.
	private void startFaceDetection(int degrees) {
		// Skips all work after finish, e.g. when onCreate rejected the bitmap.
		if (isFinishing()) {
			return;
		}

		// Rotation replaces mBitmap, so the cached size is read again; at 90 or 270 degrees width
		// and height swap.
		if (degrees != 0) {
			mRotateDegrees = degrees;
			mBitmap = BitmapUtils.getRotatedBitmap(mBitmap, degrees);
			mBitmapHeight = mBitmap.getHeight();
			mBitmapWidth = mBitmap.getWidth();
		}
		
		// Shown before the job so the view already has the image matrix that mRunFaceDetection
		// reads.
		cropImageView.setImageBitmapResetBase(mBitmap, true);

		Utils.startBackgroundJob(this, null, "Please wait…",
				new Runnable() {
					public void run() {
						// The latch holds the background thread until the UI thread has swapped
						// and centred the image, so detection reads the final matrix.
						final CountDownLatch latch = new CountDownLatch(1);
						// With mImage null, b is mBitmap itself and the swap below is skipped.
						final Bitmap b = (mImage != null) ? mImage
								.fullSizeBitmap(
										-1,
										1024 * 1024) : mBitmap;

						mHandler.post(new Runnable() {
							public void run() {

								if (b != mBitmap && b != null) {
									cropImageView.setImageBitmapResetBase(b,
											true);
									Log.d(TAG, "recycle2");
									mBitmap.recycle();
									mBitmap = b;
								}

								// Centres only while the view is unzoomed.
								if (cropImageView.getScale() == 1F) {
									cropImageView.center(true, true);
								}
								latch.countDown();
							}
						});
						try {
							latch.await();
						} catch (InterruptedException e) {
							// An interruption is rethrown unchecked and ends the job.
							throw new RuntimeException(e);
						}

						// Runs on the background thread; it posts its own view changes back
						// through mHandler.
						mRunFaceDetection.run(); // Setting Crop Rect On Image.
					}
				}, mHandler);
	}

	/**
	 * Called from the confirm job; returns RESULT_OK with the shape and closes the activity.
	 */
	private void saveCroppedImage() {
		Bitmap finalBitmap = getCroppedRotatedImage(mRotateDegrees);
		saveOutput(finalBitmap);
		finalBitmap.recycle();
		Intent result = new Intent();
		result.putExtra("SHAPE_TYPE_KEY", cropShape);
		setResult(RESULT_OK, result);
		FlurryAgent.logEvent("[Making Done!] Crop");
		finish();
	}

	/**
	 * The preview is kept, and the source is reloaded. The crop rectangle is scaled by reload size
	 * over preview width: at 0 degrees, preview width 800 and reload width 2000 give a rate of
	 * 2.5, so crop (100,40,500,400) becomes x 250, y 100, w 1000, h 900. At 90 or 270 degrees the
	 * reload stays unrotated, so its height matches the preview width. Other angles leave the rate
	 * 0 and match no case, so null is returned.
	 */
	public Bitmap getCroppedRotatedImage(int degrees) {
		float imageRate = 0;

		// store the rate of radio between original image and zoomed image
		// in case of that rotating is exist, ( degree(90,270) is different )
		// flip cropRectOnResizeImage.

		int mBitmapBeforeWidth = mBitmap.getWidth();
		// The crop view draws the preview until the activity ends, so it is kept for onDestroy to
		// recycle; imageRate needs its width.
		mPreviewBitmap = mBitmap;
		mBitmap = BitmapUtils.getDownFixelImage(getApplicationContext(),
				imagePathFromGallery);
		if (degrees == 0 || degrees == 180){
			int mBitmapAfterWidth = mBitmap.getWidth();
			imageRate = (float) mBitmapAfterWidth / (float) mBitmapBeforeWidth;
		} else if (degrees == 90 || degrees == 270) {
			int mBitmapAfterHeight = mBitmap.getHeight();
			imageRate = (float) mBitmapAfterHeight / (float) mBitmapBeforeWidth;
		}

		// create crop data with real image.
		Rect cropRectOnResizeImage = cropImageView.getFinalHighlightView()
				.getCropRect();
		
		int x_crop = 0;
		int y_crop = 0;
		int width_crop = 0;
		int height_crop = 0;
		// Casts truncate, so scaled edges round down.
		x_crop = (int) (cropRectOnResizeImage.left * imageRate);
		y_crop = (int) (cropRectOnResizeImage.top * imageRate);
		width_crop = (int) (cropRectOnResizeImage.width() * imageRate);
		height_crop = (int) (cropRectOnResizeImage.height() * imageRate);
		
		// total boundary is real size of bitmap, resize image is just for
		// output.
		// so we have to check this total boundary about final rect.

		if (degrees == 0 || degrees == 180) {
			if (mBitmap.getWidth() < (x_crop + width_crop)) {
				width_crop = mBitmap.getWidth() - x_crop - 1;
			}
			if (mBitmap.getHeight() < (y_crop + height_crop)) {
				height_crop = mBitmap.getHeight() - y_crop - 1;
			}
		}  else if (degrees == 90 || degrees == 270) {
			if (mBitmap.getHeight() < (x_crop + width_crop)) {
				width_crop = mBitmap.getHeight() - x_crop - 1;
			}
			if (mBitmap.getWidth() < (y_crop + height_crop)) {
				height_crop = mBitmap.getWidth() - y_crop - 1;
			}
		}
		
		// check rotation.
		Bitmap finalBitmap = null;
		// Each case scales the source region to fill the canvas. At 90 and 270 degrees the canvas
		// is output height by width, and the rotation afterwards makes it mOutputWidth by
		// mOutputHeight; each case recycles the reload.
		switch (degrees) {
		case 0:
			finalBitmap = Bitmap.createBitmap(mOutputWidth, mOutputHeight,
					Bitmap.Config.ARGB_8888);
			Rect srcRectNormal0 = new Rect(x_crop, y_crop, x_crop + width_crop,
					y_crop + height_crop);
			Rect dstRectNormal0 = new Rect(0, 0, mOutputWidth, mOutputHeight);
			Canvas canvasNormal0 = new Canvas(finalBitmap);
			canvasNormal0.drawBitmap(mBitmap, srcRectNormal0, dstRectNormal0, null);
			mBitmap.recycle();

			break;

		case 90:
			finalBitmap = Bitmap.createBitmap(mOutputHeight, mOutputWidth, Bitmap.Config.ARGB_8888);
			// Undoes a 90-degree turn: rotated x counts up from the reload's bottom, and rotated y
			// is the reload's x. With height 3000, x 250, w 1000, y 100 and h 900, the source is
			// (100,1750,1000,2750).
			Rect srcRect90 = new Rect(y_crop, mBitmap.getHeight()-(x_crop+width_crop), y_crop + height_crop, (mBitmap.getHeight()-(x_crop+width_crop))+width_crop);
			
			Rect dstRect90 = new Rect(0, 0, mOutputHeight, mOutputWidth);
			Canvas canvas90 = new Canvas(finalBitmap);
			
			canvas90.drawBitmap(mBitmap, srcRect90, dstRect90, null);
			mBitmap.recycle();

			finalBitmap = BitmapUtils.getRotatedBitmap(finalBitmap, 90);
			break;
			
		case 180:
			finalBitmap = Bitmap.createBitmap(mOutputWidth, mOutputHeight,
					Bitmap.Config.ARGB_8888);
			// Undoes a 180-degree turn by mirroring both axes; width 2000, x 250 and w 1000 give
			// left 750 and right 1750.
			Rect srcRect180 = new Rect((mBitmap.getWidth() - (x_crop+width_crop)), 
					(mBitmap.getHeight()-(y_crop + height_crop)), 
					mBitmap.getWidth() - x_crop, 
					mBitmap.getHeight() - y_crop);
			
			Rect dstRect180 = new Rect(0 , 0, mOutputWidth, mOutputHeight	);
			Canvas canvas180 = new Canvas(finalBitmap);
			canvas180.drawBitmap(mBitmap, srcRect180, dstRect180, null);
			mBitmap.recycle();

			finalBitmap = BitmapUtils.getRotatedBitmap(finalBitmap,
					degrees);
			break;
			
		case 270:
			finalBitmap = Bitmap.createBitmap(mOutputHeight, mOutputWidth, Bitmap.Config.ARGB_8888);
			// Undoes a 270-degree turn: rotated y counts in from the reload's right edge, and
			// rotated x is the reload's y.
			Rect srcRect270 = new Rect(mBitmap.getWidth()-(y_crop+height_crop), x_crop, mBitmap.getWidth() - y_crop, x_crop + width_crop);
			Rect dstRect270 = new Rect(0, 0, mOutputHeight, mOutputWidth);
			Canvas canvas270 = new Canvas(finalBitmap);
			
			canvas270.drawBitmap(mBitmap, srcRect270, dstRect270, null);
			mBitmap.recycle();

			finalBitmap = BitmapUtils.getRotatedBitmap(finalBitmap,
					degrees);
			break;
		}

		return finalBitmap;
	}
	
	// Places the crop highlight around detected faces, or a default one.
	Runnable mRunFaceDetection = new Runnable() {
		// Shared by prepareBitmap, run and handleFace; it holds the downscale factor first and its
		// inverse after run.
		float mScaleRate = 1;
		Matrix mCropImageMatrix;
		FaceDetector.Face[] mFaces = new FaceDetector.Face[1];
		int mNumberOfDetectedFaces;

		private Bitmap prepareBitmap() {
			// Previews wider than 256 pixels are scaled to width 256; a width of 1024 gives 0.25.
			if (ImageCropActivity.this.mBitmapWidth > 256) {
				mScaleRate = 256.0f / ImageCropActivity.this.mBitmapWidth;
			}
			Matrix matrix = new Matrix();
			matrix.setScale(mScaleRate, mScaleRate);
			return Bitmap.createBitmap(mBitmap, 0, 0,
					mBitmapWidth, mBitmapHeight, matrix, true);
		}

		public void run() {
			mCropImageMatrix = cropImageView.getImageMatrix();
			Bitmap faceBitmap = prepareBitmap();
			// Inverted so handleFace can scale detector coordinates back up; 0.25 becomes 4.
			mScaleRate = 1.0f / mScaleRate;
			if (faceBitmap != null && mDoFaceDetection) {
				// The detector takes the full preview size and finds at most mFaces.length faces,
				// here one.
				FaceDetector detector = new FaceDetector(mBitmapWidth,
						mBitmapHeight, mFaces.length);
				mNumberOfDetectedFaces = detector.findFaces(mBitmap, mFaces);
			}
			
			// createBitmap can return its source unchanged, so the preview itself is never
			// recycled here.
			if (faceBitmap != null && faceBitmap != mBitmap) {
				faceBitmap.recycle();
			}
			
			mHandler.post(new Runnable() {
				public void run() {
					// Set only when more than one face was found.
					mWaitingToPick = mNumberOfDetectedFaces > 1;
					if (mNumberOfDetectedFaces > 0) {
						for (int i = 0; i < mNumberOfDetectedFaces; i++) {
							FaceDetector.Face f = mFaces[i];
							handleFace(f);
						}
					} else {
						makeDefault();
					}

					cropImageView.invalidate();
					// Focus is given only when there is exactly one highlight.
					if (cropImageView.mHighlightViews.size() == 1) {
						highlightViewToCrop = cropImageView.mHighlightViews
								.get(0);
						highlightViewToCrop.setFocus(true);
					}

					if (mNumberOfDetectedFaces > 1) {
						Toast t = Toast.makeText(ImageCropActivity.this,
								"many faces... X)",
								Toast.LENGTH_SHORT);
						t.show();
					}
				}
			});
		}

		private void makeDefault() {
			HighlightView hv = new HighlightView(cropImageView);
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();

			Rect imageRect = new Rect(0, 0, width, height);
			
			// mOutputWidth and mOutputHeight are screen-size.
			// We have to make default ratio of cropRect with ratio of this screen-size.
			int cropWidth = 0;
			int cropHeight = 0;

			// Compares aspect ratios so the default crop has the output's shape and fills one
			// side. An 800x1200 image in vertical mode (1080x1920) keeps height 1200 and gets
			// width 675; in horizontal mode (2160x1920) it keeps width 800 and gets height 711.
			if((float)height/width > (float)mOutputHeight/mOutputWidth){ // Image is Longer than crop_rect ( upside and downside )
				cropWidth = width;
				cropHeight =  (int) (width * ((float)mOutputHeight/(float)mOutputWidth));
			}else{
				cropHeight = height;
				cropWidth = (int) (height * ((float)mOutputWidth/(float)mOutputHeight));
			}
			// ( 0, 0) is base of the crop size.
			RectF cropRect = new RectF(0, 0, cropWidth, cropHeight);
			hv.setup(mCropImageMatrix, imageRect, cropRect, cropShape);

			cropImageView.add(hv);
		}

		private void handleFace(FaceDetector.Face f) {
			PointF midPoint = new PointF();

			// Half-side of the square is twice the scaled eye distance: 20 pixels at scale 4 gives
			// 160, a square 320 wide.
			int r = ((int) (f.eyesDistance() * mScaleRate)) * 2;
			f.getMidPoint(midPoint);
			midPoint.x *= mScaleRate;
			midPoint.y *= mScaleRate;

			int midX = (int) midPoint.x;
			int midY = (int) midPoint.y;

			HighlightView hv = new HighlightView(cropImageView);

			final int width = mBitmap.getWidth();
			final int height = mBitmap.getHeight();

			Rect imageRect = new Rect(0, 0, width, height);
			RectF faceRect = new RectF(midX, midY, midX, midY);
			faceRect.inset(-r, -r);
			
			
			// The final rect consists of values above all zero. (Caution!)
			if (faceRect.left < 0) {
				faceRect.inset(-faceRect.left, -faceRect.left);
			}

			if (faceRect.top < 0) {
				faceRect.inset(-faceRect.top, -faceRect.top);
			}

			if (faceRect.right > imageRect.right) {
				faceRect.inset(faceRect.right - imageRect.right,
						faceRect.right - imageRect.right);
			}

			if (faceRect.bottom > imageRect.bottom) {
				faceRect.inset(faceRect.bottom - imageRect.bottom,
						faceRect.bottom - imageRect.bottom);
			}
			
			hv.setup(mCropImageMatrix, imageRect, faceRect, cropShape);
			cropImageView.add(hv);
		}
	};

	// Save Image after Cropping.
	private void saveOutput(Bitmap croppedImage) {
		// With a target URI, the image is written if the stream opened and RESULT_OK is set.
		// Without one, only a log line is written. An IOException is only logged.
		Log.d(TAG, "saveOutput" + croppedImage);
		OutputStream outputStream = null;
		try {
			if (mSavedResultUri != null) {
				outputStream = mContentResolver.openOutputStream(mSavedResultUri);
				if (outputStream != null) {
					croppedImage.compress(mOutputFormat, 100, outputStream);
				}
				Intent result = new Intent();
				result.putExtra("SHAPE_TYPE_KEY", cropShape);
				setResult(RESULT_OK, result);
			} else {
				Log.d(TAG, "mSaveUri is null");
			}
			croppedImage.recycle();
			BitmapUtils.closeSilently(outputStream);

		} catch (IOException ex) {
			Log.e("ERROR", "error", ex);
		}
	}
	
	public void onClickCencelCrop(View view){
		// The incoming intent is handed back unchanged.
		this.setResult(Cons.RESULT_CODE_CROPCANCEL, getIntent());
		finish();
	}
	
	/**
	 * Saving and the next activity both run inside the background job behind the progress dialog.
	 */
	public void onClickConfirm(View view){
		// Show Wating bar and then save cropped bitmap and then finish this activity.
		Utils.startBackgroundJob(ImageCropActivity.this, null, getString(R.string.saving_image),new Runnable() {
			public void run() {
				ImageCropActivity.this.saveCroppedImage();
				startRegisterWallpaperActivity();	
			}
			
		}, mHandler);
	}
	
	/**
	 * Stores the mode app-wide and recomputes the output size. Highlights are placed again with no
	 * extra rotation, because the preview is already upright.
	 */
	public void mOnClickSetCropSize(View view){
		
		switch(view.getId()){
		case R.id.cropVerticalSetButton :
			applicationClass.cropMode = Cons.CROP_MODE_VERTICAL;
			setCropSize();
			startFaceDetection(0);
			break;
		case R.id.cropHorizontalSetButton :
			applicationClass.cropMode = Cons.CROP_MODE_HORIZONTAL;
			setCropSize();
			startFaceDetection(0);
			break;
		}
	}
	
	
	/**
	 * Passes the saved image as a one-item path list, turning the result URI back into a file
	 * path.
	 */
	public void startRegisterWallpaperActivity() {
		ArrayList<String> pathsList = new ArrayList<String>();
		pathsList.add(Utils.getRealPathFromURI(getApplicationContext(),
				mSavedResultUri));

		Intent intent = new Intent(getApplicationContext(),
				RegisterWallpaperActivity.class);
		intent.putStringArrayListExtra(
				"imgList_toRegister",
				pathsList);
		startActivity(intent);
	}
}
