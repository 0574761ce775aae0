/*
 * Drives the album tab: it loads the album list from MyAlbumDBManager into a ListView, opens a
 * grid preview of one album's images, and handles the preview's back, share, delete and apply
 * buttons. setViews must run first, because it builds the lists, adapters and DB managers that
 * every other method reads. selectedPosition, set when a preview opens, is the shared state
 * telling the preview buttons which album in albumList they act on. A broadcast receiver
 * registered in setViews updates share state or reloads the list, and
 * unregisterUploadAlbumBroadcastReceiver must be called to pair with it.
 */
package demo.galmoori.wallpapereditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.adapter.AlbumListViewAdapter;
import demo.galmoori.wallpapereditor.adapter.ImagesInAlbumGridViewAdapter;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.custom_window.ShareAlbumWindow;
import demo.galmoori.wallpapereditor.db.CurrentWallpaperDBManager;
import demo.galmoori.wallpapereditor.db.MyAlbumDBManager;
import demo.galmoori.wallpapereditor.db.MyImagesDBManager;
import demo.galmoori.wallpapereditor.dialog_basic.BaseDialogSimpleBasic;
import demo.galmoori.wallpapereditor.dialog_basic.DeleteAlbumDialog;
import demo.galmoori.wallpapereditor.dialog_basic.RegisterWallpaperDialog;
import demo.galmoori.wallpapereditor.dialog_basic.ShareAlbumDialog;
import demo.galmoori.wallpapereditor.listitem.ItemForAlbumImageGridView;
import demo.galmoori.wallpapereditor.listitem.ItemForAlbumListView;
import demo.galmoori.wallpapereditor.livewallpaper.DodolWallpaperService;
import demo.galmoori.wallpapereditor.livewallpaper.Wallpaper;
import demo.galmoori.wallpapereditor.service.CopyPreversionImagesService;
import demo.galmoori.wallpapereditor.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MyAlbumsPageManager {
	
	Activity mainActivity;
	TextView infoWhenNoAlbum_TextView;
	MyAlbumDBManager myAlubmDBManager;
	
	/**
	 * Points at this same instance, so the click listeners and callDeleteConfirmDialog can reach
	 * the manager without qualifying this.
	 */
	MyAlbumsPageManager albumManager;
	ArrayList<Wallpaper> wallpaperListForRegist;
	boolean shouldCallTransitionActivity = false;

	// for Wallpaper
	CurrentWallpaperDBManager myWallpaperDBManager;

	ListView albumListView;
	ArrayList<ItemForAlbumListView> albumList;
	AlbumListViewAdapter adapter;

	MyImagesDBManager myImagesDBManager;
	private GridView imagesInAlbumGridView;
	protected ArrayList<ItemForAlbumImageGridView> imagesList; 

	private View preview;

	ImageView arrowForIndicatingAddAlbumButton_ImageView;
	TextView informationForAddAlbum_TextView;

	int howToImageChangeAtLiveWallpaper;

	public MyAlbumsPageManager(Activity activity) {
		mainActivity = activity;
		albumManager = this;
	}

	/**
	 * Creates albumList before the adapter so the adapter wraps the list that later reloads clear
	 * and refill. The list is filled from the DB before the empty-state text is updated, so that
	 * text reflects the real album count.
	 */
	public void setViews(View view) {
		albumList = new ArrayList<ItemForAlbumListView>();
		adapter = new AlbumListViewAdapter(mainActivity, R.layout.item_subview02_listview, albumList, this, mainActivity);

		myImagesDBManager = new MyImagesDBManager(mainActivity);
		myAlubmDBManager = new MyAlbumDBManager(mainActivity);
		myWallpaperDBManager = new CurrentWallpaperDBManager(mainActivity);

		myAlubmDBManager.setAlbumItemsIntoArrayList(albumList);
		albumListView = (ListView) view.findViewById(R.id.albumListView);
		albumListView.setAdapter(adapter);
		albumListView.setOnItemClickListener(mItemClickListener);

		imagesInAlbumGridView = (GridView) view.findViewById(R.id.imagesInAlbumGridView);
		preview = view.findViewById(R.id.preview_LinearLayout);
		setListenerToButtons(preview);
		
		infoWhenNoAlbum_TextView = (TextView)view.findViewById(R.id.infoWhenNoAlbum_TextView);
		updateInfo_thatShownWhenNoAlbum();
		
		// From here on, broadcasts can change albumList, so the receiver must be unregistered when
		// the owning screen goes away.
		registerUploadAlbumBroadcastReceiver();
		
		addPreverionAlbum();
	}

	/**
	 * Empty list shows the hint; one or more albums hides it, including a list holding only the
	 * promotion entry.
	 */
	public void updateInfo_thatShownWhenNoAlbum(){
		if (albumList.size() == 0) {
			infoWhenNoAlbum_TextView.setVisibility(View.VISIBLE);
		}else{
			infoWhenNoAlbum_TextView.setVisibility(View.GONE);
		}
	}
	
	public void setListenerToButtons(View v) {
		// 앨범 뒤로 가기
		v.findViewById(R.id.album_goList_TextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isReadyToQuit();
			}
		});
		// 앨범공유
		v.findViewById(R.id.album_share_TextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses selectedPosition, which holds the album whose preview is open, because
				// these buttons are only reachable through showAlbumPreview.
				callShareAlbumDialog(albumList.get(selectedPosition).albumId);
			}
		});
		// 앨범삭제
		v.findViewById(R.id.album_delete_TextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callDeleteConfirmDialog();
			}
		});
		// 앨범적용하기
		v.findViewById(R.id.album_apply_TextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the stored transition mode (0 when never set), then rebuilds imagesList
				// from the DB and broadcasts it before deciding what screen follows.
				boolean shouldOpenImageTransitionActivity = true;
				final SharedPreferences mPrefs = mainActivity.getSharedPreferences("LiveWallPaperEditorPref", Context.MODE_PRIVATE);
				int rotation = mPrefs.getInt("howToImageChange", 0);

				wallpaperListForRegist = saveWallpapersInDB_and_notifyWallpaperService(rotation);

				// An album with 2 or more images goes to the transition settings screen; with
				// exactly 1 image there is nothing to rotate, so it finishes directly.
				if (imagesList.size() > 1) {
					shouldOpenImageTransitionActivity = true;
				} else {
					shouldOpenImageTransitionActivity = false;
				}
				DodolWallpaperService.saveWallpaper(mainActivity, wallpaperListForRegist, null, rotation);

				// With 1 image: when the wallpaper service already runs, a toast is shown and the
				// user returns home; otherwise RegisterWallpaperDialog is shown so the user can
				// set the live wallpaper.
				if (Utils.alreadyApplyDodolWallpaperServiceInBackgound(mainActivity.getApplicationContext())) {
					if (shouldOpenImageTransitionActivity) {
						startImageTransitionSettingActivity();
					} else {
						Toast.makeText(mainActivity, mainActivity.getString(R.string.registComplete), Toast.LENGTH_SHORT).show();
						Utils.goToHomeActivity(mainActivity);
					}
					FlurryAgent.logEvent("[Done Live Wallpaper Register] at Album Tab"); 
				} else {
					if (shouldOpenImageTransitionActivity) {
						startImageTransitionSettingActivity();
					} else {
						Dialog customDialogSimpleBasic = new RegisterWallpaperDialog(mainActivity);
						customDialogSimpleBasic.show();
						FlurryAgent.logEvent("[Go to Regist Live Wallpaper] at Album Tab"); 
					}
				}
			}
		});

	}

	/**
	 * Does nothing until the apply button has filled wallpaperListForRegist, so a call before any
	 * apply starts no activity.
	 */
	public void startImageTransitionSettingActivity() {
		// 모양/전환 설정창 실행
		if (wallpaperListForRegist != null) {
			Intent intent = new Intent(mainActivity, ImageTransitionSettingWindow.class);
			intent.putParcelableArrayListExtra("wallpaperList", wallpaperListForRegist);			
			mainActivity.startActivity(intent);
		}
	}

	Object mWallpaperObject = new Object();

	/**
	 * Rebuilds imagesList from the DB for the selected album, wraps each image path in a
	 * Wallpaper, broadcasts the list with the rotation type, then replaces the stored wallpapers.
	 * The list is returned at once, possibly before the DB write has finished.
	 */
	public ArrayList<Wallpaper> saveWallpapersInDB_and_notifyWallpaperService(int rotationType) {
		String imagePath;
		imagesList = null;

		imagesList = new ArrayList<ItemForAlbumImageGridView>();
		myImagesDBManager.addWallpaperImagesFromDBToArrayList(albumList.get(selectedPosition).albumId, imagesList);
		ArrayList<Wallpaper> wallpaper = new ArrayList<Wallpaper>();
		for (int i = 0; i < imagesList.size(); i++) {
			imagePath = imagesList.get(i).imagePath;
			wallpaper.add(new Wallpaper(imagePath));
		}

		// 새 월페이퍼 리스트와 전환 방식을 브로드캐스트로 알린다.
		Intent intent = new Intent(DodolWallpaperService.ACTION_TYPE_NEW_WALLPAPER);
		intent.putExtra("wallpaper_list", wallpaper);
		intent.putExtra("rotation_type", rotationType);
		mainActivity.sendBroadcast(intent);

		// wallpaper 리스트를 DB에 저장한다.
		final ArrayList<Wallpaper> wallpaper_final = wallpaper;
		// The delete-then-add pair runs off the UI thread and under mWallpaperObject, so two quick
		// applies cannot interleave and leave a mix of both albums in the table.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (mWallpaperObject) {
					myWallpaperDBManager.deleteAllWallpapers();
					myWallpaperDBManager.addWallpapers(wallpaper_final);
				}
			}
		});
		t.start();
		return wallpaper;
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The promotion entry has no images in the DB, so clicks on it are ignored instead of
			// opening an empty preview.
			if (albumList.get(position).kindOfAlbum != ItemForAlbumListView.DODOL_APP_PROMOTION) {
				showAlbumPreview(position);
			}
		}
	};

	/**
	 * Hands the album id together with its list index to the dialog, so deleteOneAlbum can remove
	 * the DB rows and the list row in one call.
	 */
	public void callDeleteConfirmDialog() {
		Integer seletedAlbumArrayIndex = selectedPosition;
		int albumId = albumList.get(seletedAlbumArrayIndex).albumId;
		albumManager.callDeleteAlbumDialog(albumId, seletedAlbumArrayIndex);
	}

	/**
	 * An album not yet shared goes through ShareAlbumDialog; an already shared one skips straight
	 * to the window showing its stored share code.
	 */
	public void callShareAlbumDialog(int albumId) {
		if(albumList.get(selectedPosition).isShareAlbum == false){
			BaseDialogSimpleBasic dialog = new ShareAlbumDialog(mainActivity, albumId);
			dialog.show();
		}else{
			startShareAlbumWindow();
		}
	}
	
	public void startShareAlbumWindow() {
		MyAlbumDBManager dbManager = new MyAlbumDBManager(mainActivity);
		String uploadresult = dbManager.getShareCode_ByAlbumId(albumList.get(selectedPosition).albumId);		
		Intent intent = new Intent(mainActivity, ShareAlbumWindow.class);
		intent.putExtra("uploadresult", uploadresult);
		mainActivity.startActivity(intent);
	}

	/**
	 * Runs the copy service only once per install: the flag defaults to true, and commit writes
	 * false synchronously right after the service is started.
	 */
	public void addPreverionAlbum(){
		SharedPreferences pref = mainActivity.getSharedPreferences("LiveWallPaperEditorPref", Context.MODE_PRIVATE);
		boolean isFirstCall = pref.getBoolean("preversionAlbumCall", true); // 디폴트 값은 true
		if(isFirstCall){
			Intent intent = new Intent(mainActivity, CopyPreversionImagesService.class);
			mainActivity.startService(intent);
			
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("preversionAlbumCall", false);
			edit.commit();
		}
	}
	
	/**
	 * Two kinds of message: a publish result that stores the share code in the DB and the
	 * in-memory item, or any other message, which reloads the whole list.
	 */
	BroadcastReceiver uploadAlbumBroadcastReceiver = new BroadcastReceiver() {	

		@Override
		public void onReceive(Context context, Intent intent) {
			// getXxxExtra reads an intent without extras as the defaults below.
			if (intent.getBooleanExtra("publishcomplete", false)) {
				int input_albumid = intent.getIntExtra("albumid", 0);
				
				String shareCode = intent.getStringExtra("shareCode");
				myAlubmDBManager.writeShareCode_ByAlbumId(input_albumid, shareCode);
				myAlubmDBManager.setIsShareAlbumOfOneItem_TrueByAlbumId(input_albumid);

				int index = findAlbumIndexBy(input_albumid);
				// When the album is not in the current list, the DB is still updated and only the
				// on-screen refresh is skipped.
				if (index >= 0) {
					albumList.get(index).isShareAlbum = true;
					albumList.get(index).shareCode = shareCode;
					adapter.notifyDataSetChanged();
				}
			} else {
				// Defaults to true, so a message carrying neither flag still reloads the list;
				// only an explicit false suppresses it.
				boolean isUpdateAlbum = intent.getBooleanExtra("updateAlbumList", true);
				if (isUpdateAlbum) {
					updateAlbumListView(); 
				}
			}
		}
	};

	public void registerUploadAlbumBroadcastReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.peldatia.android.livewallpapereditor.albumupdate");
		// Not exported: other apps' broadcasts don't reach the album DB.
		Utils.registerReceiverNotExported(mainActivity, uploadAlbumBroadcastReceiver, filter);
	}
	
	/**
	 * Must follow a call to registerUploadAlbumBroadcastReceiver, since unregistering a receiver
	 * that was never registered throws.
	 */
	public void unregisterUploadAlbumBroadcastReceiver(){
		mainActivity.unregisterReceiver(uploadAlbumBroadcastReceiver);
	}
	
	/**
	 * Index into albumList of the album shown in the preview; it stays valid only while albumList
	 * is not reordered or shrunk underneath it.
	 */
	int selectedPosition;
	Object albumListLock = new Object();

	/**
	 * Swaps the album list for the grid, then disables share and apply for an empty album, so
	 * neither can act on zero images.
	 */
	public void showAlbumPreview(int position) {
		imagesList = new ArrayList<ItemForAlbumImageGridView>();
		myImagesDBManager.addWallpaperImagesFromDBToArrayList(albumList.get(position).albumId, imagesList);
		ImagesInAlbumGridViewAdapter adpaterGrid = new ImagesInAlbumGridViewAdapter(mainActivity, R.layout.item_for_imagesinalbum, imagesList);
		imagesInAlbumGridView.setAdapter(adpaterGrid);
		preview.setVisibility(View.VISIBLE);
		albumListView.setVisibility(View.GONE);
		selectedPosition = position;
		
		if(imagesList.isEmpty()){
			preview.findViewById(R.id.album_share_TextView).setEnabled(false);
			preview.findViewById(R.id.album_apply_TextView).setEnabled(false);
		}else{
			preview.findViewById(R.id.album_share_TextView).setEnabled(true);
			preview.findViewById(R.id.album_apply_TextView).setEnabled(true);
		}
	}

	/**
	 * Adds at most one promotion entry: an existing one returns early. With 3 albums it becomes
	 * the 4th row; with 2 or fewer nothing is added, but the adapter is still notified.
	 */
	public void addDodolAppPromotionToArrayList() {
		synchronized (albumListLock) {
			for (int i = 0; i < albumList.size(); i++) {
				if (albumList.get(i).kindOfAlbum == ItemForAlbumListView.DODOL_APP_PROMOTION) {
					return;
				}
			}
			if (albumList.size() > 2) {
				albumList.add(new ItemForAlbumListView(-1, "dodol App Promotion", false, ItemForAlbumListView.DODOL_APP_PROMOTION, false, ""));
			}
			adapter.notifyDataSetChanged();
		}
	}

	Object albumObject = new Object();

	/**
	 * Clears and refills albumList in place instead of replacing it, because the adapter holds
	 * this same list object.
	 */
	public void updateAlbumListView() {
		synchronized (albumObject) {
			albumList.clear();
			myAlubmDBManager.setAlbumItemsIntoArrayList(albumList);
			adapter.notifyDataSetChanged();
			updateInfo_thatShownWhenNoAlbum();
		}
	}

	/**
	 * Overwrites the stored keyword; changeKeywordImageAtNaverImageFolder reads the old value from
	 * this key, so it must run before this method.
	 */
	public void changeKeywordForKeywordAlbum(String input_keyword){
		SharedPreferences pref = mainActivity.getSharedPreferences("LiveWallPaperEditorPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("ImageKeyword", input_keyword);
		edit.commit();

	}

	/**
	 * With a stored keyword "sea" and input "sky", sea.jpg is deleted and an empty sky.jpg is
	 * created in the Cons folder; with no stored keyword, the default "noName" is used as the old
	 * name.
	 */
	public void changeKeywordImageAtNaverImageFolder(String input_keyword){
		// 이전 키워드 이미지 파일을 NaverImage 폴더에서 지우고, 입력받은 키워드 이미지 파일이 없으면 만든다.

		SharedPreferences pref = mainActivity.getSharedPreferences("LiveWallPaperEditorPref", Context.MODE_PRIVATE);
		String oldKeyword = pref.getString("ImageKeyword", "noName");
		File beforefile = new File(Cons.NAVERIMAGE_FOLDER_PATH+"/"+oldKeyword+".jpg");
		Log.i("결과", beforefile.getPath());
		if (beforefile.exists() == true) {
			beforefile.delete();
		}

		File newfile = new File(Cons.NAVERIMAGE_FOLDER_PATH+"/"+ input_keyword+".jpg");					
		if (newfile.exists() == false) {
			try {
				newfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	public void callDeleteAlbumDialog(int albumId, int position) {
		Dialog customDialog = new DeleteAlbumDialog(mainActivity, albumId, position, this);
		customDialog.show();
	}

	/**
	 * Deletes the album row and its image rows, then removes the list row at position. Position
	 * must still match albumId, and isReadyToQuit returns the view to the list, because the
	 * preview showed the album just removed.
	 */
	public void deleteOneAlbum(int albumId, int position) {
		myAlubmDBManager.deleteOneAlbumAtDB(albumId);
		myImagesDBManager.deleteAllImagesInOneAlbumAtDB(albumId);
		albumList.remove(position);
		adapter.notifyDataSetChanged();
		isReadyToQuit();
		updateInfo_thatShownWhenNoAlbum();
	}

	/** The album's index in the list, or -1 when the list doesn't hold it. */
	public int findAlbumIndexBy(int targetAlbumId) {
		// For album ids [5, 9, 12], target 9 stops the loop at index 1; target 7 runs to the end
		// and leaves -1.
		int indexInArrayList = -1;
		int size = albumList.size();
		for (int i = 0; i < size; i++) {
			if (albumList.get(i).albumId == targetAlbumId) {
				indexInArrayList = i;
				break;
			}
		}
		return indexInArrayList;
	}

	/**
	 * Any change to an album's images clears its shared flag in the DB, so the next share request
	 * goes through ShareAlbumDialog again.
	 */
	public void deleteOneImageByPath(String targetPath, int albumId) {
		deleteOneImageFromListAndDB(targetPath, albumId);
		Toast.makeText(mainActivity, mainActivity.getString(R.string.completeDeleteSelectedImage), Toast.LENGTH_SHORT).show();

		MyAlbumDBManager dbManager = new MyAlbumDBManager(mainActivity);
		dbManager.setIsShareAlbumOfOneItem_FalseByAlbumId(albumId);

	}

	/**
	 * Removes only the first list entry whose path matches, then refreshes whatever adapter the
	 * grid currently holds.
	 */
	public void deleteOneImageFromListAndDB(String targetPath, int albumIdOfTarget) {
		myImagesDBManager.deleteOneImageInDB(albumIdOfTarget, targetPath);
		int size = imagesList.size();
		for (int j = 0; j < size; j++) {
			if (imagesList.get(j).imagePath.contentEquals(targetPath)) {
				imagesList.remove(j);
				break;
			}
		}
		((BaseAdapter) imagesInAlbumGridView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Acts as the back handler: true means the list is already shown and the caller may leave;
	 * otherwise it closes the preview, shows the list and returns false.
	 */
	public boolean isReadyToQuit() {
		if (albumListView.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			albumListView.setVisibility(View.VISIBLE);
			preview.setVisibility(View.GONE);
		}
		return false;
	}
}
