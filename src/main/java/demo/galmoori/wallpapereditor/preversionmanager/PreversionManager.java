/*
 * Gathers the ".img" files kept under preversionFolderLocation on external storage and copies each
 * into Cons.PREV_VERSION_FOLDER_PATH under a ".jpg" name. getPathsCopiedImages then lists
 * everything in that target folder. A caller can check existPreversionImages before copying.
 * adjustDeviceSize tells whether an image file roughly matches the screen size.
 */
package demo.galmoori.wallpapereditor.preversionmanager;

import android.graphics.BitmapFactory;
import android.os.Environment;

import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.util.BitmapUtils;
import demo.galmoori.wallpapereditor.util.LayoutUtils;
import demo.galmoori.wallpapereditor.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PreversionManager {

	/**
	 * Ends with a slash, so file names are appended directly; paths in the target folder get their
	 * "/" added explicitly instead.
	 */
	public static final String preversionFolderLocation = new StringBuilder(
			Environment.getExternalStorageDirectory().getPath())
			.append("/dodol/wp-maker/").toString();

	public static ArrayList<String> getPreversionImagePaths() {

		File file = new File(preversionFolderLocation);

		// list() returns null when the folder is missing, so the folder must exist before this is
		// called.
		String path[] = file.list();

		ArrayList<String> imagPathArrayList = new ArrayList<String>();

		for (int i = 0, size = path.length; i < size; i++) {
			if (path[i].endsWith(".img")) {
				imagPathArrayList.add(new StringBuilder(
						preversionFolderLocation).append(path[i]).toString());
			}
		}

		return imagPathArrayList;

	}

	public static String getJPGMimeTypeFileName(String fileName) {

		// Removes every ".img" occurrence, not only the suffix; "a.img" becomes "a.jpg".
		fileName = fileName.replace(".img", "");

		return new StringBuilder(fileName).append(".jpg").toString();
	}

	public static boolean existPreversionImages() {

		File fileCheck = new File(preversionFolderLocation);

		// Any entry counts, not only ".img" files.
		return (fileCheck.exists() && fileCheck.list().length > 0);
	}

	public static void copyPreversionImagesToCurrentversionFolder() {

		File fileCheck = new File(preversionFolderLocation);

		if (!fileCheck.exists())
			return;

		ArrayList<String> imagPathArrayList = new ArrayList<String>();

		imagPathArrayList = getPreversionImagePaths();

		for (int i = 0, size = imagPathArrayList.size(); i < size; i++) {

			File prevFile = new File(imagPathArrayList.get(i));

			if (prevFile.exists()) {

				String newFileName = getJPGMimeTypeFileName(prevFile.getName());

				String newPath = new StringBuilder(
						Cons.PREV_VERSION_FOLDER_PATH).append("/")
						.append(newFileName).toString();

				File newFile = new File(newPath);

				try {
					// createNewFile just returns false if the file already exists, and the copy
					// still runs. A failure on one file is printed and the loop moves on to the
					// next.
					newFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					Utils.copyFile(prevFile, newFile);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

	}

	public static ArrayList<String> getPathsCopiedImages() {

		ArrayList<String> pathsList = new ArrayList<String>();

		String folderPath = Cons.PREV_VERSION_FOLDER_PATH;

		File file = new File(folderPath);

		// Like getPreversionImagePaths, this needs the target folder to exist, and every entry is
		// listed regardless of extension.
		String path[] = file.list();

		for (int i = 0, size = path.length; i < size; i++) {

			pathsList.add(new StringBuilder(folderPath).append("/")
					.append(path[i]).toString());
		}

		return pathsList;
	}

	// true when the image is within 100px of the screen size in both dimensions
	public static boolean adjustDeviceSize(String path) {

		if (!(new File(path).exists()))
			return false;

		boolean result = false;

		int H = LayoutUtils.getScreenHeight();

		int W = LayoutUtils.getScreenWidth();

		BitmapFactory.Options op = BitmapUtils.getBitmapOption(path, new BitmapFactory.Options());

		int BMW = op.outWidth;
		int BMH = op.outHeight;

		// The difference must be strictly under 100 on both axes. On a 1080x1920 screen, a
		// 1000x1850 image gives 80 and 70, so the result is true; a 1200-wide image gives 120, so
		// it is false.
		if (Math.abs(H - BMH) < 100 && Math.abs(W - BMW) < 100) {
			result = true;
		}

		return result;

	}

}
