package demo.galmoori.wallpapereditor.naverimagedownloader;

import android.graphics.Bitmap;

import demo.galmoori.wallpapereditor.util.BitmapUtils;

/**
 * Blocking form of NaverImageDownloaderAsyncTask, for callers already off the UI thread.
 */
public class NaverImageDownloader {

	private String query;

	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * Searches for the query, downloads one of the found images and returns it scaled to cover
	 * width x height (centre-cropped); null when nothing could be had.
	 */
	public Bitmap getBitmapFromNaver(int width, int height) {
		// The task's own search-pick-download step, run here on the caller's thread.
		Bitmap bitmap = new NaverImageDownloaderAsyncTask(null, query).doInBackground();
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		Bitmap fitted = BitmapUtils.scaleCenterCrop(bitmap, height, width);
		if (fitted != bitmap) {
			bitmap.recycle();
		}
		return fitted;
	}
}
