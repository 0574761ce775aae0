/*
 * Confirms deleting one image file by path and, on OK, asks the images page manager to delete it
 * and return to its list before closing.
 */
package demo.galmoori.wallpapereditor.dialog_basic;

import android.content.Context;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.activity.MyImagesPageManager;

public class DeleteImageDataDialog extends BaseDialogSimpleBasic {

	private String mPathToDelete;

	MyImagesPageManager myImagesPageManager;

	public DeleteImageDataDialog(Context context, String pathToDelete,
			MyImagesPageManager myImagesPageManager) {
		super(context);

		mPathToDelete = pathToDelete;

		setDialogTitle(context.getString(R.string.deleteImageDialogTitle));
		setDialogMessage(context.getString(R.string.deleteImageDialogDeleteQuestion));

		this.myImagesPageManager = myImagesPageManager;
	}

	@Override
	public void onClickPositiveButton() {
		// Deletion is requested before navigating back to the list.
		myImagesPageManager.deleteImage(mPathToDelete);
		myImagesPageManager.goToList();
		dismiss();
	}
}
