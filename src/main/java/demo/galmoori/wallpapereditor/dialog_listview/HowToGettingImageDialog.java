/*
 * Two-choice dialog, picking an image from local storage or from a search. The labels come from
 * string resources, and a click is matched by label to a hook before the base class closes the
 * dialog.
 */
package demo.galmoori.wallpapereditor.dialog_listview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import demo.galmoori.wallpapereditor.R;

public class HowToGettingImageDialog extends BaseDialogIncludeListView {

	/**
	 * Static, but reset from resources on every construction, so they hold the labels of the
	 * latest dialog's context.
	 */
	public static String GETIMAGE_AT_LOCAL;
	public static String GETIMAGE_AT_INTERNET;
	Context context;
	public HowToGettingImageDialog(Context context) {
		super(context);
		this.context=context;
		GETIMAGE_AT_LOCAL = context.getString(R.string.getImageFromLocalImage);
		GETIMAGE_AT_INTERNET = context.getString(R.string.getImageBySearchingImage);

		setDialogTitle(context.getString(R.string.getImageTitle));		
		getArrayListForCustomDialogListView().add(GETIMAGE_AT_LOCAL);
		getArrayListForCustomDialogListView().add(GETIMAGE_AT_INTERNET);
		getAdapter().notifyDataSetChanged();


	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Matches by label text, not position, so the order of entries can change.
		if(getArrayListForCustomDialogListView().get(position).contentEquals(GETIMAGE_AT_LOCAL)){
			callGalleryActivityToPickUpPicture();
		}else if(getArrayListForCustomDialogListView().get(position).contentEquals(GETIMAGE_AT_INTERNET)){
			callNaverImageDownloaderActivity();
		}
		// Closes the dialog after the hook has run.
		super.onItemClick(parent, view, position, id);
	}
	/**
	 * Hooks for the two choices; they do nothing here, so a subclass overrides them to act.
	 */
	public void callGalleryActivityToPickUpPicture(){}
	public void callNaverImageDownloaderActivity(){}
}
