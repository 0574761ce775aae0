/*
 * Decodes image files into bitmaps at reduced resolution, fits them to the screen and writes them
 * out as JPEG. Most decoders first call getBitmapOption to read only the image bounds, then set an
 * inSampleSize and decode again with the same options object. The inSampleSize comes from screen
 * size, requested size or file length. Screen dimensions come from LayoutUtils, so
 * LayoutUtils.init must run before any method that reads them. remakeImageAdjustDevice_andSave
 * chains decoding, getCenterCropBitmapAdjustDisplaySize and saveBitmap, and falls back to the
 * fail_imageload drawable when decoding fails.
 */
package demo.galmoori.wallpapereditor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import demo.galmoori.wallpapereditor.R;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {
	/**
	 * Bytes in one mebibyte (1024 * 1024), used by the file-length thresholds in
	 * getSampleSizeByFileSize.
	 */
	public static long MB = 1048576L;
 
	/**
	 * Returns true and shows a long toast when the bitmap is null or either side is under 50
	 * pixels. It returns false only for a non-null bitmap of at least 50x50.
	 */
	public static boolean isBitmapNullandTooSmall(Context context,
			Bitmap bitmap) {
		boolean isNullOrTooSmall = true;
		if (bitmap == null) {
			Toast.makeText(context, "bitmap is null", Toast.LENGTH_LONG).show();
		} else if (bitmap.getWidth() < 50 || bitmap.getHeight() < 50) {
			Toast.makeText(context, "too small!", Toast.LENGTH_LONG).show();
		} else {
			isNullOrTooSmall = false;
		}
		return isNullOrTooSmall;
	}

	/**
	 * Passes the file's own dimensions as the requested size, so for a readable file
	 * calculateInSampleSize yields 1. The image then decodes at full resolution unless memory
	 * failures push the sample size up.
	 */
	public static Bitmap getDownFixelImage(Context context, String imgPath) {
		int imgWidth, imgHeight;

		BitmapFactory.Options bfo = getBitmapOption(imgPath,
				new BitmapFactory.Options());
		imgWidth = bfo.outWidth;
		imgHeight = bfo.outHeight;

		return getAutoSampledBitmap(context, imgPath, imgWidth, imgHeight);
	}

	public static int getSampleSizeForPreview(Context context, String imgPath) {
		int imgWidth, imgHeight, reqWidth, reqHeight;
		int sizeH, sizeW;
		int sampleSize;
		BitmapFactory.Options bfo = getBitmapOption(imgPath,
				new BitmapFactory.Options());
		imgHeight = bfo.outHeight;
		imgWidth = bfo.outWidth;
      
        reqHeight = LayoutUtils.getScreenHeight();
		reqWidth = LayoutUtils.getScreenWidth();
	
		// Ceil rounds up, so the sampled image is not larger than the screen on either side.
		// Example: a 4000x3000 image on a 1080x1920 screen gives sizeW ceil(3.70)=4 and sizeH
		// ceil(1.56)=2, so the result is 4.
		sizeW = (int) Math.ceil((float) imgWidth / reqWidth);
		sizeH = (int) Math.ceil((float) imgHeight / reqHeight);
		sampleSize = Math.max(sizeW, sizeH);

		return sampleSize;
	}

	public static Bitmap getDownFixelImageForPreview(Context context,
			String imgPath) {
		Bitmap bitmap = null;

		BitmapFactory.Options bfo = getBitmapOption(imgPath,
				new BitmapFactory.Options());
		// getSampleSizeForPreview reads the bounds again on its own; bfo here only carries the
		// decode settings.
		int sampleSize = getSampleSizeForPreview(context, imgPath);

		// RGB_565 stores 2 bytes per pixel instead of 4, halving preview memory at the cost of
		// alpha and colour depth.
		bfo.inPreferredConfig = Bitmap.Config.RGB_565;
		bfo.inSampleSize = sampleSize;
		bfo.inPurgeable = true;
		bitmap = BitmapFactory.decodeFile(imgPath, bfo);

		return bitmap;
	}

	/**
	 * Picks the sample size from the byte length on disk, not from pixel dimensions. A nonexistent
	 * file has length 0 and gets 1. Example: a 6 MB file is below 8 MB but at least 5 MB, so it
	 * gets 4.
	 */
	public static int getSampleSizeByFileSize(String filePath) {
		int sampleSize = 1;
		File input = new File(filePath);
		long inputSize = input.length();

		if (inputSize >= (32 * MB)) {
			sampleSize = 9;
		} else if (inputSize >= (24 * MB)) {
			sampleSize = 8;
		} else if (inputSize >= (18 * MB)) {
			sampleSize = 7;
		} else if (inputSize >= (12 * MB)) {
			sampleSize = 6;
		} else if (inputSize >= (8 * MB)) {
			sampleSize = 5;
		} else if (inputSize >= (5 * MB)) {
			sampleSize = 4;
		} else if (inputSize >= (4 * MB)) {
			sampleSize = 3;
		} else if (inputSize >= 1570000) {
			sampleSize = 2;
		} else {
			sampleSize = 1;
		}

		return sampleSize;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;
		// Integer division truncates, so an image smaller than the request gives 0. Example: a
		// 3000x2000 image with a 1000x1000 request gives max(3, 2) = 3.
		int inSampleSize = Math.max(width / reqWidth, height / reqHeight);
		return inSampleSize;
	}

	public static Bitmap getAutoSampledBitmap(Context context, String filePath,
			int width, int height) {
		Bitmap bitmap = null;
		BitmapFactory.Options bfo = getBitmapOption(filePath,
				new BitmapFactory.Options());
		bfo.inSampleSize = calculateInSampleSize(bfo, width, height);
		bfo.outWidth = width;
		bfo.outHeight = height;
		bfo.inDither = true;
		bfo.inPurgeable = true;

		boolean tryResize = true;
		int tryCount = 0;
		// Allows up to four decode attempts. Each RuntimeException or OutOfMemoryError raises
		// inSampleSize by one; the fourth failure (tryCount 3) substitutes fail_imageload. A
		// decode that returns null without throwing ends the loop with null.
		while (tryCount < 4 && tryResize) {
			tryResize = false;
			try {
				bitmap = BitmapFactory.decodeFile(filePath, bfo);
			} catch (RuntimeException e) {
				if (tryCount == 3) {
					bitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.fail_imageload);
					break;
				}
				bfo.inSampleSize++;
				tryResize = true;
				tryCount++;
			} catch (OutOfMemoryError e) {
				if (tryCount == 3) {
					bitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.fail_imageload);
					break;
				}
				bfo.inSampleSize++;
				tryResize = true;
				tryCount++;
			}
		}
		return bitmap;
	}

	/**
	 * Decodes once with the caller's sample size; there is no retry, so a decode error reaches the
	 * caller.
	 */
	public static Bitmap getThumbnailBitmap(Context context, String filePath,
			int width, int height, int sampleSize) {
		Bitmap bitmap;
		BitmapFactory.Options bfo = getBitmapOption(filePath,
				new BitmapFactory.Options());
		bfo.inSampleSize = sampleSize;
		bfo.outWidth = width;
		bfo.outHeight = height;
		bfo.inPurgeable = true;

		bitmap = BitmapFactory.decodeFile(filePath, bfo);
		return bitmap;
	}

	/**
	 * Runs a bounds-only decode to fill bfo's outWidth and outHeight, then clears
	 * inJustDecodeBounds so the same object can do a real decode. If the decode throws, the error
	 * is logged and the flag stays set.
	 */
	public static BitmapFactory.Options getBitmapOption(String filePath,
			BitmapFactory.Options bfo) {
		bfo.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(filePath, bfo);
			bfo.inJustDecodeBounds = false;
		} catch (Exception e) {
			Log.e("ERROR", "error", e);
		}
		return bfo;
	}

	/**
	 * Any exception from close is swallowed. A null argument raises NullPointerException inside
	 * the try, which is swallowed too, so saveBitmap can pass a null stream.
	 */
	public static void closeSilently(Closeable c) {
		try {
			c.close();
		} catch (Exception t) {
		}
	}

	public static Bitmap getCenterCropBitmapAdjustDisplaySize(Bitmap srcBmp) {
		Bitmap dstBmp;

		int dstHeight = LayoutUtils.getScreenHeight();
		int dstWidth = LayoutUtils.getScreenWidth();
		int srcWidth = srcBmp.getWidth();
		int srcHeight= srcBmp.getHeight();

		// Handles a source larger than the screen on both sides. The source itself is never
		// recycled here; only intermediate bitmaps are.
		if (dstHeight < srcHeight && dstWidth < srcWidth) {
			boolean isVertical = ((float) srcHeight / srcWidth > (float) dstHeight
					/ dstWidth);

			// The source is relatively taller than the screen, so it is scaled to screen width and
			// its vertical middle is cut out. Example: 1500x4000 on 1080x1920 scales by 0.72 to
			// 1080x2880, crops at y = 1440 - 960 = 480, and yields 1080x1920.
			if (isVertical) {
				float scale = (float) dstWidth / srcWidth;
				int resizedHeight = (int) (srcHeight * scale);
				Bitmap resizedBmp = getResizedBitmap(srcBmp, resizedHeight,
						dstWidth);

				int y = (resizedBmp.getHeight() / 2) - (dstHeight / 2);
				dstBmp = Bitmap.createBitmap(resizedBmp, 0, y, dstWidth,
						dstHeight);

				resizedBmp.recycle();
			} else {
				// Scales to screen height and keeps the extra width uncropped. Example: 3000x4000
				// on 1080x1920 scales by 0.48 to 1440x1920.
				float scale = (float) dstHeight / srcHeight;
				int resizedWidth = (int) (srcWidth * scale);
				dstBmp = getResizedBitmap(srcBmp, dstHeight, resizedWidth);
			}
		} else {
			boolean isVertical = ((float) srcHeight / srcWidth > (float) dstHeight
					/ dstWidth);

			// The source is smaller than the screen on at least one side and relatively taller
			// than the screen. It cuts a full-width band with the screen's aspect ratio from the
			// vertical centre, then stretches that band to exactly the screen size.
			if (isVertical) {
				int croppedWidth = srcWidth;
				float scale = (float) dstHeight / dstWidth;
				int croppedHeight = (int) (croppedWidth * scale);

				int y = (srcHeight / 2) - (croppedHeight / 2);

				Bitmap croppedBmp = Bitmap.createBitmap(srcBmp, 0, y,
						croppedWidth, croppedHeight);

				dstBmp = getResizedBitmap(croppedBmp, dstHeight, dstWidth);
				croppedBmp.recycle();
			} else {
				// Like the large-source wide case, the output is screen height tall with width
				// following the source aspect ratio, so it may be wider or narrower than the
				// screen.
				float scale = (float) dstHeight / srcHeight;
				int resizedWidth = (int) (srcWidth * scale);
				dstBmp = getResizedBitmap(srcBmp, dstHeight, resizedWidth);
			}
		}
		return dstBmp;
	}

	/**
	 * Takes height before width. Each axis is scaled independently, so the aspect ratio changes
	 * when the two ratios differ; filtering is off.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// RECREATE THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}
	
	/**
	 * Uses the larger scale so the image covers the whole target and the overflow falls outside
	 * the canvas. Example: 200x100 into 100x100 gives xScale 0.5, yScale 1, scale 1, and draws at
	 * left -50.
	 */
	public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
	    int sourceWidth = source.getWidth();
	    int sourceHeight = source.getHeight();
	 
	    // Compute the scaling factors to fit the new height and width, respectively.
	    // To cover the final image, the final scaling will be the bigger 
	    // of these two.
	    float xScale = (float) newWidth / sourceWidth;
	    float yScale = (float) newHeight / sourceHeight;
	    float scale = Math.max(xScale, yScale);
	 
	    // Now get the size of the source bitmap when scaled
	    float scaledWidth = scale * sourceWidth;
	    float scaledHeight = scale * sourceHeight;
	    // Let's find out the upper left coordinates if the scaled bitmap
	    // should be centered in the new size give by the parameters
	    float left = (newWidth - scaledWidth) / 2;
	    float top = (newHeight- scaledHeight) / 2;
	 
	    // The target rectangle for the new, scaled version of the source bitmap will now
	    // be
	    RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
	 
	    // Finally, we create a new bitmap of the specified size and draw our new,
	    // scaled bitmap onto it.
	    Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
	    Canvas canvas = new Canvas(dest);
	    canvas.drawBitmap(source, null, targetRect, null);
	 
	    return dest;
	}
	
	
	/**
	 * Decodes with a sample size chosen by file size and retries once with one step more. A second
	 * failure, or a file that decodes to nothing, substitutes fail_imageload. The result is then
	 * cropped to the screen and written as JPEG.
	 */
	public static void remakeImageAdjustDevice_andSave(Context context,
			String imagePath, String targetPath) {
		Bitmap originBmp;
		BitmapFactory.Options bfo = getBitmapOption(imagePath,
				new BitmapFactory.Options());
		// Here the sample size comes from file length rather than pixel size, unlike the other
		// decoders.
		bfo.inSampleSize = BitmapUtils.getSampleSizeByFileSize(imagePath);
		bfo.inDither = true;
		bfo.inPurgeable = true;
		originBmp = null;
		boolean againResize = false;
		try {
			originBmp = BitmapFactory.decodeFile(imagePath, bfo);
		} catch (RuntimeException e) {
			bfo.inSampleSize++;
			againResize = true;
		} catch (OutOfMemoryError e) {
			bfo.inSampleSize++;
			againResize = true;
		}

		if (againResize) {
			try {
				originBmp = BitmapFactory.decodeFile(imagePath, bfo);
			} catch (RuntimeException e) {
				originBmp = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.fail_imageload);
			} catch (OutOfMemoryError e) {
				originBmp = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.fail_imageload);
			}
		}
		// A missing, empty or non-image file decodes to null without throwing.
		if (originBmp == null) {
			originBmp = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.fail_imageload);
		}
		Bitmap result = getCenterCropBitmapAdjustDisplaySize(originBmp);
		// saveBitmap recycles result after writing, so it must not be used afterwards.
		saveBitmap(context, result, targetPath);
	}

	/**
	 * Replaces any existing file with an empty one, then writes the bitmap as JPEG at quality 100
	 * through a ContentResolver stream on the file Uri.
	 */
	public static void saveBitmap(Context context, Bitmap bitmap, String path) {
		File myFile = new File(path);
		OutputStream os = null;
		
		if (myFile.exists()) {
			myFile.delete();
		}
		
		try {
			myFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	
		ContentResolver mContentResolver = context.getContentResolver();
		
		try {
			if (path != null) {
				os = mContentResolver.openOutputStream(Uri.fromFile(new File(path)));
				if (os != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				}
			}
			// Recycles the caller's bitmap, but only on this path; an IOException from opening the
			// stream skips both recycle and close.
			bitmap.recycle();
			BitmapUtils.closeSilently(os);
		} catch (IOException ex) {
			Log.e("ERROR", "error", ex);
		}
	}
	
	/**
	 * Maps the EXIF orientation tag to clockwise degrees 90, 180 or 270. A missing tag, an
	 * unreadable file or any other orientation value, including the mirrored ones, gives 0.
	 */
	public static synchronized int getExifOrientation(String filepath) {
		int degree = 0;
		ExifInterface exif = null;

		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
			Log.e("getExifOrientation()", "cannot read exif");
		}

		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					-1);

			if (orientation != -1) {
				// We only recognize a subset of orientation tag values.
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;

				}
			}
		}

		return degree;
	}

	
	/**
	 * Rotates about the centre with filtering and returns the new bitmap. On OutOfMemoryError it
	 * returns the input unchanged. The input is not recycled, so the caller owns both bitmaps.
	 */
	public static Bitmap getRotatedBitmap(Bitmap bitmap, int degrees) {
		Matrix m = new Matrix();
		m.setRotate(degrees, (float) bitmap.getWidth() / 2,
				(float) bitmap.getHeight() / 2);
		try {
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
			if (bitmap != rotated) {
				bitmap = rotated;
			}
		} catch (OutOfMemoryError ex) {
			Log.i("OutOfMemorry", ".........Rotate Err");
		}
		return bitmap;
	}
}
