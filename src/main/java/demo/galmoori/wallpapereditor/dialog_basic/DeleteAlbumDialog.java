/*
 * Asks the user to confirm deleting one album and, on OK, has the albums page manager delete it by
 * id and list position, then closes.
 */
package demo.galmoori.wallpapereditor.dialog_basic;

import android.content.Context;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.activity.MyAlbumsPageManager;

public class DeleteAlbumDialog extends BaseDialogSimpleBasic {

	private int mAlbumIdToDelete, mPositionToDelete;
	MyAlbumsPageManager albumManager;

	public DeleteAlbumDialog(Context context, int albumIdToDelete,
			int positionToDelete, MyAlbumsPageManager albumManager) {
		super(context);
		this.albumManager = albumManager;
		mAlbumIdToDelete = albumIdToDelete;
		mPositionToDelete = positionToDelete;
		setDialogTitle(context.getString(R.string.deleteAlbumDialogTitle));
		setDialogMessage(context.getString(R.string.deleteAlbumDialogDeleteQuestion));
		
	}

	@Override
	public void onClickPositiveButton() {
		
		// Both values are passed on exactly as received in the constructor, and the dialog closes
		// only after the manager call returns.
		albumManager.deleteOneAlbum(mAlbumIdToDelete, mPositionToDelete);
		dismiss();
	}
}
