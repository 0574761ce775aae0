/*
 * Takes a search term typed into an edit-text dialog, checks it and stores it as the last search.
 * On a worker thread it fetches one screen-sized image for the term and writes it to "<term>.jpg"
 * in the image folder. Back on the UI thread it wraps that file in a one-item wallpaper list,
 * broadcasts the list to the live wallpaper service and replaces the stored current wallpapers
 * with it. What follows depends on whether the service is already running: either a toast and a
 * jump home, or saving through the service and a register dialog.
 */
package demo.galmoori.wallpapereditor.dialog_edittext;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.activity.MyAlbumsPageManager;
import demo.galmoori.wallpapereditor.activity.TabMakeActivity;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.db.CurrentWallpaperDBManager;
import demo.galmoori.wallpapereditor.dialog_basic.RegisterWallpaperDialog;
import demo.galmoori.wallpapereditor.livewallpaper.DodolWallpaperService;
import demo.galmoori.wallpapereditor.livewallpaper.Wallpaper;
import demo.galmoori.wallpapereditor.naverimagedownloader.NaverImageDownloader;
import demo.galmoori.wallpapereditor.publisher.util.ImageUtil;
import demo.galmoori.wallpapereditor.util.LayoutUtils;
import demo.galmoori.wallpapereditor.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class getAlbumFromKeywordDialog extends BaseDialogIncludeEditText {
	
	/**
	 * Host activity that supplies strings, preferences, the UI thread and the broadcast context.
	 */
	TabMakeActivity mainActivity;
	MyAlbumsPageManager albumManager;

	public getAlbumFromKeywordDialog(TabMakeActivity mainActivity, MyAlbumsPageManager albumManager) {
		super(mainActivity);	
		this.mainActivity = mainActivity;
		this.albumManager = albumManager;

		setDialogTitle(mainActivity.getString(R.string.enterSearchTermTitle));
		setEditTextHint(mainActivity.getString(R.string.enterSearchTerm));
		setEditTextDescription(mainActivity.getString(R.string.enterSearchTerm_hint));
		
		// Opens the keyboard with the dialog and resizes the window so the keyboard does not cover
		// the edit text.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	@Override
	protected void onClickPositiveButton() {
		String inputText=getEditTextText();
		// Only an exactly empty string is refused; a term of blanks passes on.
		if(inputText.contentEquals("")){
			Toast.makeText(getActivityContext(), mainActivity.getString(R.string.mustEnterSearchTerm), Toast.LENGTH_SHORT).show();
		}else if(inputText.contains(File.separator)){
			// The term names the image file, and a file name can't hold a separator.
			Toast.makeText(getActivityContext(), "Fail : '" + File.separator + "' is not available!", Toast.LENGTH_SHORT).show();
		}else{

			FlurryAgent.logEvent("[User Make Album By Keyword]");
			// The term is saved before the album work starts, overwriting any earlier term.
			saveSearchingWord_intoPreference(inputText);
			addOneKeywordImageAlbumByName(inputText);

			// The dialog can close at once because the download runs on its own thread and
			// registration goes through the activity, not the dialog.
			dismiss();
		}
	}
	/**
	 * Keeps only the latest term under "searchingWord"; commit writes it synchronously before
	 * returning.
	 */
	public void saveSearchingWord_intoPreference(String searchingWord){
		SharedPreferences pref = mainActivity.getSharedPreferences("LiveWallPaperEditorPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("searchingWord", searchingWord);
		edit.commit();

	}
	public void addOneKeywordImageAlbumByName(final String albumNameToAdd){
		// Download and file write block, so they run off the UI thread; registration is posted
		// back only after the file is written, because it points at that file.
		new Thread(new Runnable() {
			@Override
			public void run() {
				makeOneImageForKeywordAlbum(
						mainActivity,
						mainActivity.getResources(),
						albumNameToAdd);
				
				mainActivity.runOnUiThread(new Runnable() {
					//Run on UI thread
					@Override
					public void run() {
						registerWallpaper(albumNameToAdd);
					}
				});
			}
		}).start();
	}
	protected void registerWallpaper(final String albumNameToAdd) {
		// Must match the path built in makeOneImageForKeywordAlbum, or the wallpaper would name a
		// different file.
		String filePath=Cons.NAVERIMAGE_FOLDER_PATH+"/"+albumNameToAdd+".jpg";
		
		//Save data in database without question
		if(Utils.alreadyApplyDodolWallpaperServiceInBackgound(mainActivity)){
			saveWallpapersInDB_and_notifyWallpaperService(filePath, albumNameToAdd);
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mainActivity, mainActivity.getString(R.string.registComplete), Toast.LENGTH_SHORT).show();
				}
			});
			Utils.goToHomeActivity(mainActivity);
		//Save wallpaper and ask about applying the live wallpaper
		}else{
			// The broadcast and database replacement run first, and their one-item list is then
			// handed to saveWallpaper with the same rotation type.
			DodolWallpaperService.saveWallpaper(mainActivity, 
					saveWallpapersInDB_and_notifyWallpaperService(filePath, albumNameToAdd), albumNameToAdd, DodolWallpaperService.ROTATION_BUTTON);
			Dialog customDialogSimpleBasic = new RegisterWallpaperDialog(mainActivity);
			customDialogSimpleBasic.show();
		}    
	}
	/**
	 * Returns the list as soon as the broadcast is sent; the database write finishes later on its
	 * own thread.
	 */
	public ArrayList<Wallpaper> saveWallpapersInDB_and_notifyWallpaperService(String filePath, String albumNameToAdd){
		final ArrayList<Wallpaper> wallpaper = new ArrayList<Wallpaper>();
		wallpaper.add(new Wallpaper(filePath));

		Intent intent = new Intent(DodolWallpaperService.ACTION_TYPE_NEW_WALLPAPER);
		intent.putExtra("wallpaper_list", wallpaper);
		intent.putExtra("rotation_type", DodolWallpaperService.ROTATION_BUTTON);
		intent.putExtra("wallpaper_query", albumNameToAdd);
		mainActivity.sendBroadcast(intent);


		new Thread(new Runnable() {
			@Override
			public void run() {
				CurrentWallpaperDBManager myWallpaperDBManager = new CurrentWallpaperDBManager(mainActivity);
				// Deleting first leaves this single wallpaper as the whole current set.
				myWallpaperDBManager.deleteAllWallpapers();
				myWallpaperDBManager.addWallpapers(wallpaper);
			}
		}).start();

		return wallpaper;

	}
	/**
	 * Blocks until the downloader returns, so callers run it on a worker thread as
	 * addOneKeywordImageAlbumByName does. An IOException on creating the file is only printed, and
	 * saving is still attempted.
	 */
	public static void makeOneImageForKeywordAlbum(Context context, Resources resources, String albumName) {
		File newImageFile = new File(Cons.NAVERIMAGE_FOLDER_PATH+"/"+ albumName + ".jpg");
		try {
			if(!newImageFile.exists()){
				newImageFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		NaverImageDownloader naverImageDownloader = new NaverImageDownloader();
		naverImageDownloader.setQuery(albumName);
		Bitmap bitmapOfImage = naverImageDownloader.getBitmapFromNaver(LayoutUtils.getScreenWidth() , LayoutUtils.getScreenHeight());
		//If data is wrong and bitmap is not found (getting image fail) -> set no image instead of the image.
		if(bitmapOfImage == null){
			// A failed download falls back to a bundled placeholder image, so something is still
			// saved under the term's name.
			bitmapOfImage = BitmapFactory.decodeResource(resources, R.drawable.noimage_from_naver);
		}
		ImageUtil.saveImageFile(context, bitmapOfImage, newImageFile.getPath());
	}



}
