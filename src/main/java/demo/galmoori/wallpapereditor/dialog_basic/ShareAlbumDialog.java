/*
 * Confirms sharing an album by showing how many images it holds and their combined file size, then
 * on OK opens the UploadImageWindow screen with the album id. The image paths are read from the
 * database once in the constructor and kept in imagePathList, which both the count and the size
 * read.
 */
package demo.galmoori.wallpapereditor.dialog_basic;

import android.content.Context;
import android.content.Intent;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.custom_window.UploadImageWindow;
import demo.galmoori.wallpapereditor.db.MyImagesDBManager;
import demo.galmoori.wallpapereditor.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class ShareAlbumDialog extends BaseDialogSimpleBasic {

	Context context;
	private ArrayList<String> imagePathList;
	int albumId;

	public ShareAlbumDialog(Context context, int albumId) {
		super(context);
		this.context = context;
		this.albumId = albumId;

		// get image list
		imagePathList = getImageList();

		setDialogTitle(context
				.getString(R.string.titleShareAlbumWindow_TextView));
		setDialogMessage(String.format(
				context.getString(R.string.shareAlbumMessage),
				getHowManyImageShare() + "", getTotalImageSizeShare()));
	}

	@Override
	public void onClickPositiveButton() {
		Intent intent = new Intent(context, UploadImageWindow.class);
		intent.putExtra("albumId", albumId);
		context.startActivity(intent);
		dismiss();
	}

	public ArrayList<String> getImageList() {

		MyImagesDBManager myImagesDBManager = new MyImagesDBManager(context);
		return myImagesDBManager.getImagePathByAlbumId(albumId);
	}

	public int getHowManyImageShare() {
		return imagePathList.size();
	}

	public String getTotalImageSizeShare() {
		long totalImageSize = 0;
		// Sums file lengths in bytes, and File.length returns 0 for a missing file, so such paths
		// add nothing; for example, files of 1000 and 2500 bytes give 3500, which Utils then
		// formats.
		for (int i = 0, size = imagePathList.size(); i < size; i++) {
			totalImageSize = totalImageSize
					+ new File(imagePathList.get(i)).length();
		}
		return Utils.getFileSize_byString(totalImageSize);
	}
}
