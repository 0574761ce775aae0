/*
 * Shows the images of one album in a grid, with the album id and name taken from the launching
 * intent. imagesList is filled from the images database and shared with the grid adapter. The add
 * and delete helpers change the database row and the list together, then refresh the adapter.
 * Loading the list and deleting an image each flip a boolean preference flag.
 */
package demo.galmoori.wallpapereditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.adapter.ImagesInAlbumGridViewAdapter;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.db.MyAlbumDBManager;
import demo.galmoori.wallpapereditor.db.MyImagesDBManager;
import demo.galmoori.wallpapereditor.listitem.ItemForAlbumImageGridView;
import demo.galmoori.wallpapereditor.util.Utils;

import java.util.ArrayList;

public class ImagesInAlbumActivity extends Activity {

	public static final int COUNT_VIEWPAGE = 1;
	
	GridView imagesInAlbumGridView;	
	public ArrayList<ItemForAlbumImageGridView> imagesList;	
	MyImagesDBManager myImagesDBManager;
	ImagesInAlbumGridViewAdapter adpater;
	
	TextView informationForAddImage_TextView;
	ImageView arrowForIndicatingAddImageButton_ImageView;
	
	ImageView settingImageTransition_ImageView;
	
	int currentAlbumId;	
	String currentAlbumName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_images_in_album);
		
		Intent receivedIntent = getIntent();
		// An intent without album_id falls back to album 0.
		currentAlbumId = receivedIntent.getIntExtra("album_id", 0);
		currentAlbumName = receivedIntent.getStringExtra("album_name");
		
		myImagesDBManager = new MyImagesDBManager(getApplicationContext());
		
		// The list must be filled before initViews hands it to the adapter.
		makeWallPaperImageGridArrayList();
		initViews();
	}
	
	@Override
	protected void onStart() {
		FlurryAgent.onStartSession(this, Cons.FLURRY_KEY);
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	public void makeWallPaperImageGridArrayList() {		
		imagesList = new ArrayList<ItemForAlbumImageGridView>();		
		myImagesDBManager.addWallpaperImagesFromDBToArrayList(currentAlbumId, imagesList);
		sendMessageToWallpaperServiceByChangePreferences();
	}
	
	// toggles the flag so the wallpaper service notices changed image files
	public void sendMessageToWallpaperServiceByChangePreferences() {
		
		SharedPreferences pref = getSharedPreferences("LiveWallPaperEditorPref",Context.MODE_PRIVATE);
		boolean checkFlag = pref.getBoolean("didChangeWallpaperImageFiles", false);
		SharedPreferences.Editor edit = pref.edit();
		
		// Each call inverts the stored value: false becomes true, and a second call restores
		// false. A missing key counts as false, so the first call writes true.
		if(checkFlag) {
			edit.putBoolean("didChangeWallpaperImageFiles", false);
		} else {
			edit.putBoolean("didChangeWallpaperImageFiles", true);
		}
		
		edit.commit();
	}

	public void addOneImageToListAndDB(String pathToAdd) {
		
		// The database row is written first, then the item goes to index 0 so the newest image
		// shows first; the adapter must already exist from initViews.
		myImagesDBManager.insertOneImageInDB(currentAlbumId, pathToAdd);
		imagesList.add(0, new ItemForAlbumImageGridView(pathToAdd));
		adpater.notifyDataSetChanged();		
	}
	
	public void deleteOneImageFromListAndDB(String pathToDelete) {
		
		myImagesDBManager.deleteOneImageInDB(currentAlbumId, pathToDelete);
		
		int listSize = imagesList.size();
		for (int i = 0; i < listSize; i++) {
			// Stops at the first match, so if one path appears twice only the earliest list entry
			// is removed.
			if (imagesList.get(i).imagePath.contentEquals(pathToDelete)) {
				imagesList.remove(i);
				break;
			}
		}
		adpater.notifyDataSetChanged();		
	}
	
	public void initViews() {
		// The adapter gets the same imagesList instance, so later adds and deletes appear after
		// notifyDataSetChanged.
		adpater = new ImagesInAlbumGridViewAdapter(this, R.layout.item_for_imagesinalbum, imagesList);
		imagesInAlbumGridView = (GridView) findViewById(R.id.imagesInAlbumGridView);
		imagesInAlbumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
			}
		});
		imagesInAlbumGridView.setAdapter(adpater);
	}	
	
	public void mOnClick(View v) {
		
		switch (v.getId()) {
	
		case R.id.goToHomeFromImagesInAlbumActivity_ImageView:
			Utils.goToHomeActivity(getApplicationContext());
			break;
		}
	}
	
	public void deleteOneImageByPath(String pathToDelete) {

		// After the delete the flag is flipped, a toast confirms, and
		// setIsShareAlbumOfOneItem_FalseByAlbumId is called for the current album.
		deleteOneImageFromListAndDB(pathToDelete);
		sendMessageToWallpaperServiceByChangePreferences();
		
		Toast.makeText(getApplicationContext(), getString(R.string.completeDeleteSelectedImage), 
				Toast.LENGTH_SHORT).show();
		
		MyAlbumDBManager tmpDBManager = new MyAlbumDBManager(getApplicationContext());
		tmpDBManager.setIsShareAlbumOfOneItem_FalseByAlbumId(currentAlbumId);
	}
}
