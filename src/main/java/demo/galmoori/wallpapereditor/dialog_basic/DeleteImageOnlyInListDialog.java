/*
 * Confirms removing one image, identified by path, from a given album. On OK it has the albums
 * page manager remove it, then sends a broadcast carrying updateAlbumList=true so that receivers
 * registered for that action can refresh their album lists, and closes.
 */
package demo.galmoori.wallpapereditor.dialog_basic;

import android.content.Context;
import android.content.Intent;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.activity.MyAlbumsPageManager;

public class DeleteImageOnlyInListDialog extends BaseDialogSimpleBasic {

	private String mPathToDelete;
	/**
	 * Kept because sending the broadcast on OK needs a Context.
	 */
	Context context;
	MyAlbumsPageManager myAlbumsPageManager;
	private int albumId;

	public DeleteImageOnlyInListDialog(Context context, String pathToDelete,
			MyAlbumsPageManager myAlbumsPageManager, int albumId) {
		super(context);
		this.context = context;
		this.albumId = albumId;

		mPathToDelete = pathToDelete;

		setDialogTitle(context
				.getString(R.string.deleteImageOnlyAtListDialogTitle));
		setDialogMessage(context
				.getString(R.string.deleteImageOnlyAtListDialogDeleteQuestion));

		this.myAlbumsPageManager = myAlbumsPageManager;
	}

	@Override
	public void onClickPositiveButton() {
		myAlbumsPageManager.deleteOneImageByPath(mPathToDelete, albumId);
		
		// The intent carries only an action and one extra, so it reaches receivers registered for
		// that action.
		Intent intentBroadCast = new Intent();
		intentBroadCast.setAction("com.peldatia.android.livewallpapereditor.albumupdate");
		intentBroadCast.putExtra("updateAlbumList", true);
		context.sendBroadcast(intentBroadCast);

		dismiss();
	}
}
