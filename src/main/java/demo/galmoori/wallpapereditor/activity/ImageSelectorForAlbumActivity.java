/*
 * Lets the user build a local album from saved JPEG images. The grid lists each usable file from
 * two folders. Each tap appends that image's path to addList and adds a thumbnail to a horizontal
 * strip, and tapping a thumbnail takes it back out. addList is the shared state: the grid
 * listener, the thumbnail listeners and the OK handler all read or change it. On OK with at least
 * one path, the album and its image rows are written to the database first, then
 * RegisterWallpaperActivity is started with the same path list and this screen finishes.
 */
package demo.galmoori.wallpapereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.adapter.MyImagesGridViewAdapter;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.db.MyAlbumDBManager;
import demo.galmoori.wallpapereditor.db.MyImagesDBManager;
import demo.galmoori.wallpapereditor.listitem.ItemForAlbumListView;
import demo.galmoori.wallpapereditor.listitem.ItemMyImages;
import demo.galmoori.wallpapereditor.util.BitmapUtils;
import demo.galmoori.wallpapereditor.util.LayoutUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectorForAlbumActivity extends Activity {

	GridView imagesGridView;
	HorizontalScrollView imageSelector_addedImages_ScrollView;
	MyImagesGridViewAdapter adapter;
	
	ArrayList<ItemMyImages> imagesList;
	/**
	 * Selected paths in tap order. alreadyAddImage keeps duplicates out, and this order is the
	 * order the rows are inserted and the paths are passed on.
	 */
	ArrayList<String> addList;

	AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			// position indexes imagesList directly, which holds because updateImagesList builds
			// the adapter from this same list.
			ItemMyImages selectItem = imagesList.get(position);
			
			addOneImageToScrollView(selectItem);
		} 
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageselectorforalbum);

		// addList must exist before updateImagesList wires the grid listener, since any tap
		// reaches addList.
		addList = new ArrayList<String>();
		imagesGridView = (GridView) findViewById(R.id.imageSelector_imageList_GridView);
		imageSelector_addedImages_ScrollView = (HorizontalScrollView) findViewById(R.id.imageSelector_addedImages_ScrollView);
		
		updateImagesList();
	}
	
	@Override
	protected void onStart() {
		// The analytics session opens here and closes in onStop, so the two calls pair up for each
		// visible period.
		FlurryAgent.onStartSession(this, Cons.FLURRY_KEY);
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.imageSelector_cancel_TextView:
			finish();
			break;
		case R.id.imageSelector_ok_TextView:
			// An empty selection only shows a toast and leaves the screen open; nothing is stored.
			if (addList.size() == 0) {
				Toast.makeText(getApplicationContext(), getString(R.string.plaeseAddImage), Toast.LENGTH_SHORT).show();
			} else {
				// Database rows are written before the register screen starts, and finish() then
				// closes this picker.
				addAlbumToDB();
				startRegisterWallpaperActivity();
				FlurryAgent.logEvent("[Making Done!] Album By Local Images");
				finish();
			}
			break;
		}
	}
	
	public void startRegisterWallpaperActivity() {
		Intent intent = new Intent(getApplicationContext(),	RegisterWallpaperActivity.class);
		intent.putStringArrayListExtra("imgList_toRegister", addList);
		startActivity(intent);
	}

	public void addAlbumToDB() {
		
		MyImagesDBManager myImagesDBManager = new MyImagesDBManager(getApplicationContext());
		MyAlbumDBManager myAlbumDBManager = new MyAlbumDBManager(getApplicationContext());
		
		// One new id keys both the album row and every image row below, which links them.
		int albumIdToAdd = myAlbumDBManager.getNewAlbumIdNumber();
		// The album is stored with an empty name, a false flag and the local-album type.
		myAlbumDBManager.addOneAlbumAtDB(albumIdToAdd, "", false, ItemForAlbumListView.LOCAL_ALBUM);
		
		int size = addList.size();
		for (int i = 0; i < size; i++) {
			String imagePath = addList.get(i);
			myImagesDBManager.insertOneImageInDB(albumIdToAdd, imagePath);
		}
	}
	
	/**
	 * Linear scan with an exact string match; with addList ["/a.jpg"], "/a.jpg" returns true and
	 * "/A.jpg" returns false.
	 */
	public boolean alreadyAddImage(String pathToCheck) {
		boolean ret = false;
		int size = addList.size();
		for (int i = 0; i < size; i++) {
			if (addList.get(i).contentEquals(pathToCheck)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public void addOneImageToScrollView(ItemMyImages itemToAdd) {

		if (alreadyAddImage(itemToAdd.path)) {
			Toast.makeText(getApplicationContext(), "Already Added Image", Toast.LENGTH_SHORT).show();
		} else {

			addList.add(itemToAdd.path);
			final LinearLayout layout = (LinearLayout) findViewById(R.id.imageSelector_addedImages_LinearLayout);

			ImageView addedImage = new ImageView(getApplicationContext());
			addedImage.setTag(itemToAdd.path);
			
			addedImage.setClickable(true);
			addedImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int idOfView = v.getId();
					// The path stored as the view's tag names the entry to drop. Duplicates are
					// refused on add, so removing the first equal string removes this image's
					// single entry.
					String imagPath = (String) v.getTag();
					
					// tapping an added thumbnail removes it again
					addList.remove(imagPath);
					layout.removeView(v);
				}
			});
			
			// Each thumbnail has a fixed width and fills the strip's height.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.imageSelector_widthOfItemToAdd), LinearLayout.LayoutParams.MATCH_PARENT);			
			addedImage.setLayoutParams(lp);
			addedImage.setPadding(3,0,3,0);
			
			// The thumbnail is decoded at a seventh of the screen in each dimension. When decoding
			// returns null, the my_images drawable is shown instead, so the strip still gets a
			// slot.
			Bitmap tempBitmap = BitmapUtils.getThumbnailBitmap(getApplicationContext(), itemToAdd.path,
					LayoutUtils.getScreenWidth() /7, LayoutUtils.getScreenHeight() / 7, 7 );
			
			if (tempBitmap != null) {
				addedImage.setImageBitmap(tempBitmap);
			} else {
				addedImage.setImageResource(R.drawable.my_images);
			}
			
			layout.addView(addedImage);

			// Posted so the scroll runs after the new child has been laid out. Scrolling right
			// away would use the old width and leave the new thumbnail off screen.
			imageSelector_addedImages_ScrollView.post(new Runnable() {
				@Override
				public void run() {
					imageSelector_addedImages_ScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			});
		}
	}
	
	/**
	 * Rebuilds the list from disk and replaces the adapter, so the grid and imagesList stay the
	 * same list for the position lookup.
	 */
	public void updateImagesList() {
		imagesList = getAvailableImagesList();
		adapter = new MyImagesGridViewAdapter(this, imagesList);
		imagesGridView.setAdapter(adapter);

		imagesGridView.setOnItemClickListener(mOnClickListener);

	}
	
	public ArrayList<ItemMyImages> getAvailableImagesList() {
		
		ArrayList<String> imagePath = new ArrayList<String>();
		// Crop-folder files come first, then the older folder's, which sets the grid order; a
		// folder that is missing adds nothing.
		getImagesFromFolderToList(Cons.CROP_FOLDER_PATH, imagePath);
		getImagesFromFolderToList(Cons.PREV_VERSION_FOLDER_PATH, imagePath);
		int size = imagePath.size();
		
		ArrayList<ItemMyImages> retList = new ArrayList<ItemMyImages>();
		for(int i = 0; i < size; i ++) {
			BitmapFactory.Options bitmapOptions = BitmapUtils.getBitmapOption(imagePath.get(i), new BitmapFactory.Options());
			
			int wid = bitmapOptions.outWidth;
			int hei = bitmapOptions.outHeight;
			
			// Width greater than height marks an image horizontal: 800x600 is horizontal, while
			// 600x800 and a square 600x600 are vertical.
			if (wid > hei) {
				retList.add(new ItemMyImages(imagePath.get(i), ItemMyImages.HORIZONTAL_IMAGE, new File(imagePath.get(i)).lastModified()));
			} else {
				retList.add(new ItemMyImages(imagePath.get(i), ItemMyImages.VERTICAL_IMAGE, new File(imagePath.get(i)).lastModified()));
			}
		}

		return retList;
	}

	public void getImagesFromFolderToList(String folderPath,
			ArrayList<String> imagePathList) {
		File folderFile = new File(folderPath);
		String[] imgList = folderFile.list();
		// File.list returns null when the path is not a readable directory, so that folder is
		// skipped.
		if (imgList == null) {
			return;
		}

		int size = imgList.length;

		for (int i = 0; i < size; i++) {			
			String tmpPath = folderPath + "/" + imgList[i];
			if(isAvailableImage(tmpPath)) {
				imagePathList.add(tmpPath);
			}
		}
	}
	
	public boolean isAvailableImage(String path) {
		boolean ret = true;
		File file = new File(path);
		
		if(file.exists()) {
			// A zero-length file is deleted from disk and rejected, so listing also clears empty
			// leftovers.
			if (file.length() == 0) {
				(new File(path)).delete();
				ret = false;
			} else {
				// Otherwise only names ending in ".jpg", in any letter case, pass; "A.JPG" passes
				// and "a.png" does not.
				ret = file.getName().toLowerCase().endsWith(".jpg");
			}
		}
		
		return ret;
	}
}
