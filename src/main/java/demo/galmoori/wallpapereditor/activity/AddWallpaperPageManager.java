/*
 * Builds the add-wallpaper menu: setViews fills a ListView from an adapter and sends each tapped
 * row, by position, to one of six actions. Gallery picks and the image-search screen are started
 * for a result through the hosting TabMakeActivity, so their results come back to that activity
 * and not to this class. The keyword and shared-code dialogs both receive the one
 * MyAlbumsPageManager created in the constructor. Each handled tap is also logged as an analytics
 * event.
 */
package demo.galmoori.wallpapereditor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.adapter.AddWallpaperListViewAdapter;
import demo.galmoori.wallpapereditor.application.ApplicationClass;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.dialog_edittext.getAlbumFromCodeDialog;
import demo.galmoori.wallpapereditor.dialog_edittext.getAlbumFromKeywordDialog;
import demo.galmoori.wallpapereditor.util.Utils;

public class AddWallpaperPageManager {
	TabMakeActivity mainActivity;
	ApplicationClass applicationClass;
	/**
	 * Null until callNaverImageDownloaderActivity runs, then the path of an empty image file in
	 * the crop folder, replaced on each call.
	 */
	public String imagePathAfterCrop = null;
	public ListView addWallpaper_ListView;
	MyAlbumsPageManager albumManager;
	
	/**
	 * Positions are row indexes, so the mapping depends on the order in which
	 * AddWallpaperListViewAdapter lists its rows; a position outside 0 to 5 matches no case and
	 * does nothing.
	 */
	AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	switch (position) {
	    		case 0 :
	    			// Crop mode is stored on the shared application object before the picker
	    			// opens, so it is already set when the gallery result reaches the host
	    			// activity.
	    			applicationClass.cropMode = Cons.CROP_MODE_VERTICAL;	
	    			callGalleryForCropActivity();
	    			FlurryAgent.logEvent("[Making] User touched a Crop Button");
	    			break;
	    		case 1 :
	    			callGalleryForDirectRegistActivity();
	    			FlurryAgent.logEvent("[Making] User Direct Regist Button");
	    			break;
	    		case 2 :
	    			// The album-from-local-images screen is started without a request code, so no
	    			// result comes back for it.
	    			Intent intent = new Intent(mainActivity, ImageSelectorForAlbumActivity.class);
	    			mainActivity.startActivity(intent);
	    			FlurryAgent.logEvent("[Making] User touched a Make Album By Local Images Button");
	    			break;
	    		case 3 :
	    			callNaverImageDownloaderActivity();
	    			FlurryAgent.logEvent("[Making] User touched a Getting Image By Searching Button");
	    			break;
	    		case 4 :
	    			callInputKeywordDialog();
	    			FlurryAgent.logEvent("[Making] User touched a Make Album By Searching Button");
	    			break;
	    		case 5 :
	    			callGetAlbumFromUrlDialog();
	    			FlurryAgent.logEvent("[Making] User touched a Make Album By Shared Album Button");
	    			break;
    		 }
        }
    };
    
    public AddWallpaperPageManager(TabMakeActivity mainActivity) {
    	this.mainActivity = mainActivity;
    	// The cast only works if the app's Application class is ApplicationClass; otherwise it
    	// throws ClassCastException during construction.
    	applicationClass = (ApplicationClass) mainActivity.getApplicationContext();
    	albumManager = new MyAlbumsPageManager(mainActivity);
    }

	/**
	 * Must be called before any tap can arrive, with a view that contains addWallpaperListView;
	 * otherwise setAdapter throws a NullPointerException.
	 */
	public void setViews(View view) {
		addWallpaper_ListView = (ListView) view.findViewById(R.id.addWallpaperListView);
		addWallpaper_ListView.setAdapter(new AddWallpaperListViewAdapter(mainActivity));
		addWallpaper_ListView.setOnItemClickListener(mClickListener);	
	}

	public void callNaverImageDownloaderActivity() {
        imagePathAfterCrop = Utils.createEmptyImageFileAt(Cons.CROP_FOLDER_PATH).getPath(); // Get full path of a crop image.
    	
		Intent intent = new Intent(mainActivity, DownloadImageActivity.class);
		// The request codes must stay distinct so the returned results can be told
		// apart.
		mainActivity.startActivityForResult(intent, Cons.REQUEST_CODE_DOWNLOAD_IMAGE);
	}

	public void callGalleryForCropActivity() {
		Intent intentForGallery = new Intent(Intent.ACTION_PICK);
		intentForGallery.setType("image/*");
		intentForGallery.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		mainActivity.startActivityForResult(intentForGallery, Cons.REQUEST_CODE_GALLERY);
	}
	
	public void callGalleryForDirectRegistActivity() {
		// Builds the same picker as callGalleryForCropActivity; only the request code differs, and
		// that code is how the host activity tells the two results apart.
		Intent intentForGallery = new Intent(Intent.ACTION_PICK);
		intentForGallery.setType("image/*");
		intentForGallery.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		mainActivity.startActivityForResult(intentForGallery, Cons.REQUEST_CODE_DIRECT_REGIST);
	}
	
	public void callGetAlbumFromUrlDialog() {
		Dialog customDialog = new getAlbumFromCodeDialog(mainActivity, "", albumManager);
		customDialog.show();
	}
	
	public void callInputKeywordDialog(){
		Dialog customDialogIncludeEditText = new getAlbumFromKeywordDialog(mainActivity, albumManager);
		customDialogIncludeEditText.show();
	}
}
