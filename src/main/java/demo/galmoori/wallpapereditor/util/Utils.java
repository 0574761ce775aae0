package demo.galmoori.wallpapereditor.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import demo.galmoori.wallpapereditor.activity.MonitoredActivity;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.livewallpaper.DodolWallpaperService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * App-wide helpers: image folders and files, Uri paths, sizes, home screen, live wallpaper state
 * and background jobs with a progress dialog.
 */
public class Utils {

	private static final String PREF_NAME = "LiveWallPaperEditorPref";
	private static final String PREF_KEY_WALLPAPER_REGISTERED = "wallpaper_registered";

	/** Creates the app's image folders named in Cons, when missing. */
	public static void prepareImageFolders() {
		String[] folders = { Cons.PROGRAM_FOLDER_PATH, Cons.CROP_FOLDER_PATH,
				Cons.TEMPIMAGE_FOLDER_PATH, Cons.NAVERIMAGE_FOLDER_PATH,
				Cons.PREV_VERSION_FOLDER_PATH };
		for (String folder : folders) {
			new File(folder).mkdirs();
		}
	}

	/** Deletes the files in the temp folder; the folder itself stays. */
	public static void deletePromotionImages() {
		File[] files = new File(Cons.TEMPIMAGE_FOLDER_PATH).listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isFile())
				file.delete();
		}
	}

	/** Creates a new empty .jpg file with a unique name in the folder and returns it. */
	public static File createEmptyImageFileAt(String folderPath) {
		File folder = new File(folderPath);
		folder.mkdirs();
		long name = System.currentTimeMillis();
		while (true) {
			File file = new File(folder, name + ".jpg");
			try {
				if (file.createNewFile())
					return file;
			} catch (IOException e) {
				throw new IllegalStateException("cannot create " + file.getPath(), e);
			}
			name++;
		}
	}

	/**
	 * The file path behind a Uri: a file Uri's own path, or the _data column that a content Uri's
	 * provider (MediaStore) gives for it; null when there is none.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		if (contentUri == null)
			return null;
		String scheme = contentUri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme))
			return contentUri.getPath();

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
		if (cursor == null)
			return null;
		try {
			int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column < 0 || !cursor.moveToFirst())
				return null;
			return cursor.getString(column);
		} finally {
			cursor.close();
		}
	}

	public static Uri getImageUri(String path) {
		return Uri.fromFile(new File(path));
	}

	/** A size in bytes as text, e.g. 1572864 gives "1.5 MB". */
	public static String getFileSize_byString(long size) {
		if (size < 1024)
			return size + " B";
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = -1;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("0.#").format(value) + " " + units[unit];
	}

	/**
	 * Registers a receiver that other apps' broadcasts don't reach; from API 33 that is said with
	 * RECEIVER_NOT_EXPORTED.
	 */
	public static void registerReceiverNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}

	/** Shows the home screen. */
	public static void goToHomeActivity(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** True when this app's DodolWallpaperService is the live wallpaper in use. */
	public static boolean alreadyApplyDodolWallpaperServiceInBackgound(Context context) {
		WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
		return info != null
				&& context.getPackageName().equals(info.getPackageName())
				&& DodolWallpaperService.class.getName().equals(info.getServiceName());
	}

	/** True on the first call only; later calls give false. */
	public static boolean isFirstRegistOfWallpaper(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (pref.getBoolean(PREF_KEY_WALLPAPER_REGISTERED, false))
			return false;
		pref.edit().putBoolean(PREF_KEY_WALLPAPER_REGISTERED, true).commit();
		return true;
	}

	/** True when the text has a Korean (Hangul) letter. */
	public static boolean containsHangul(String text) {
		if (text == null)
			return false;
		for (int i = 0; i < text.length(); i++) {
			if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HANGUL)
				return true;
		}
		return false;
	}

	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Shows a toast when external storage cannot be written. */
	public static void showStorageAvailableStateToast(Activity activity) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(activity, "External storage is not available for saving images.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs job on a new thread while a progress dialog shows. The dialog is dismissed on the
	 * handler's thread when the job ends, or when the activity is destroyed first.
	 */
	public static void startBackgroundJob(MonitoredActivity activity, String title,
			String message, Runnable job, Handler handler) {
		ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
		new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
	}

	private static class BackgroundJob implements MonitoredActivity.LifeCycleListener, Runnable {

		private final MonitoredActivity mActivity;
		private final ProgressDialog mDialog;
		private final Runnable mJob;
		private final Handler mHandler;

		private final Runnable mCleanupRunner = new Runnable() {
			public void run() {
				mActivity.removeLifeCycleListener(BackgroundJob.this);
				if (mDialog.getWindow() != null && mDialog.isShowing())
					mDialog.dismiss();
			}
		};

		public BackgroundJob(MonitoredActivity activity, Runnable job,
				ProgressDialog dialog, Handler handler) {
			mActivity = activity;
			mDialog = dialog;
			mJob = job;
			mHandler = handler;
			mActivity.addLifeCycleListener(this);
		}

		public void run() {
			try {
				mJob.run();
			} finally {
				mHandler.post(mCleanupRunner);
			}
		}

		@Override
		public void onActivityCreated(MonitoredActivity activity) {
		}

		@Override
		public void onActivityDestroyed(MonitoredActivity activity) {
			// The activity is gone before the job ended: close the dialog now, not later.
			mCleanupRunner.run();
			mHandler.removeCallbacks(mCleanupRunner);
		}

		@Override
		public void onActivityStarted(MonitoredActivity activity) {
			mDialog.show();
		}

		@Override
		public void onActivityStopped(MonitoredActivity activity) {
			mDialog.hide();
		}
	}
}
