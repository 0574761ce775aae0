/*
 * Confirms a set of images as the live wallpaper. Paths arrive in the "imgList_toRegister" extra
 * with an optional "wallpaper_query" keyword; the first image is shown large and the rest as
 * thumbnails in a horizontal strip. Depending on whether the service is already running, the apply
 * button sends the list to the wallpaper service and the current-wallpaper DB, opens
 * ImageTransitionSettingWindow for two or more images, or both. A receiver on a private action
 * lets other screens close this one.
 */
package demo.galmoori.wallpapereditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.db.CurrentWallpaperDBManager;
import demo.galmoori.wallpapereditor.dialog_basic.RegisterWallpaperDialog;
import demo.galmoori.wallpapereditor.livewallpaper.DodolWallpaperService;
import demo.galmoori.wallpapereditor.livewallpaper.Wallpaper;
import demo.galmoori.wallpapereditor.util.BitmapUtils;
import demo.galmoori.wallpapereditor.util.LayoutUtils;
import demo.galmoori.wallpapereditor.util.Utils;

import java.util.ArrayList;

public class RegisterWallpaperActivity extends Activity {

	/**
	 * Non-empty after onCreate, since the activity finishes otherwise, so later methods can read
	 * index 0.
	 */
	ArrayList<String> imgList;
	boolean isAlbum;
	HorizontalScrollView registerWallpaper_previewImages_ScrollView;
	ImageView registerWallpaper_preview;
	private String keyword;
	/**
	 * Per-instance lock for the DB rewrite in saveWallpapersInDB_and_notifyWallpaperService.
	 */
	Object mWallpaperObject = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registerwallpaper);
		// Registered before the empty-list check. Finishing early still reaches onDestroy, which
		// unregisters it, so the pair stays balanced.
		registerBroadcastReceiver();

		Intent intent = getIntent();
	    imgList = intent.getStringArrayListExtra("imgList_toRegister");
	    keyword = intent.getStringExtra("wallpaper_query");

		if (imgList == null || imgList.size() == 0) {
			Toast.makeText(getApplicationContext(), "Import Error",Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		setPreviewImage();
	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();

			// Finishes only when the sender sets finish_activity to true; other broadcasts on this
			// action are ignored.
			if (bundle.getBoolean("finish_activity", false)) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBroadcastReceiver();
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

	public void setRemainPreviewImages() {

		int size = imgList.size();

		for (int i = 1; i < size; i++) {// 1번째 항목부터 프리뷰 되어야하는 이미지들
			addOneImageToScrollView(imgList.get(i));
		}
	}

	public void setPreviewImage() {

		registerWallpaper_preview = (ImageView)findViewById(R.id.registerWallpaper_preview);
		registerWallpaper_previewImages_ScrollView = (HorizontalScrollView)findViewById(R.id.registerWallpaper_previewImages_ScrollView);

		// Decoded against half the screen size to limit the large preview's memory; a null result
		// falls back to the default image.
		Bitmap b = BitmapUtils.getAutoSampledBitmap(getApplicationContext(),imgList.get(0), 
				LayoutUtils.getScreenWidth() / 2,
				LayoutUtils.getScreenHeight() / 2);

		if (b != null) {
			registerWallpaper_preview.setImageBitmap(b);
		} else {
			registerWallpaper_preview.setImageResource(R.drawable.default_wallpaperimage);
		}

		if (imgList.size() > 1) {
			setRemainPreviewImages();
		} else {
			// INVISIBLE rather than GONE keeps the strip's space in the layout.
			registerWallpaper_previewImages_ScrollView.setVisibility(View.INVISIBLE);
		}
	}

	public void mOnClick(View v) {
		switch (v.getId()) {

		case R.id.registerWallpaper_cencelButton:
			finish();
			break;

		case R.id.registerWallpaper_applyDirectlyButton:
			// Example: three images with the service running are broadcast and written to the DB,
			// the transition window opens, and this activity finishes. One image with the service
			// not yet running is passed to saveWallpaper with the keyword and ROTATION_BUTTON, the
			// registration dialog is shown, and this activity stays open.
			boolean openTransitionSetting = true;
			if(imgList.size() <= 1){//배경화면이 두 개 이상의 경우 상황에 따라서 이미지 전환 옵션이 아니라 곧바로 적용시켜야 하기 때문에.
				openTransitionSetting = false;
			}
			
			// This list only feeds the transition window; the service and DB get their own list
			// from saveWallpapersInDB_and_notifyWallpaperService.
			ArrayList<Wallpaper> wallpaper = new ArrayList<Wallpaper>();

			for (int i = 0; i < imgList.size(); i++) {
				wallpaper.add(new Wallpaper(imgList.get(i)));
			}

			if (Utils.alreadyApplyDodolWallpaperServiceInBackgound(getApplicationContext())) {// 라이브 월페이퍼 복귀 버튼을 누른 상태라면, 곧바로 서비스에 앱 전환 Intent 날리고 Dialog나 사용한다는 메세지 띄움

				saveWallpapersInDB_and_notifyWallpaperService();

				if(openTransitionSetting){//두개 이상의 이미지가 옵션인경우 이미지 전환 설정 옵션으로 액티비티를 이동한다.
					Intent intent = new Intent(RegisterWallpaperActivity.this,ImageTransitionSettingWindow.class);
					intent.putParcelableArrayListExtra("wallpaperList", wallpaper);
					startActivity(intent);	
				}
				else{//단일 이미지인경우 이미지 전환 옵션 없다. 설정 끝났다 메세지나 띄워주자. 
					Toast.makeText(RegisterWallpaperActivity.this,getString(R.string.registComplete),Toast.LENGTH_SHORT).show();
					Utils.goToHomeActivity(getApplicationContext());
				}

				FlurryAgent.logEvent("[Done Live Wallpaper Register] at Register Window");
				finish();
			} else {// 서비스 자체를 최초 실행하는 경우라면 인텐트 날리고 dialog 띄워야함.

				// On first run with several images nothing is broadcast or saved here; the list is
				// handed to ImageTransitionSettingWindow.
				if (openTransitionSetting) {//두개 이상의 이미지가 옵션인경우 이미지 전환 설정 옵션으로 액티비티를 이동한다.
					Intent intent = new Intent(RegisterWallpaperActivity.this,ImageTransitionSettingWindow.class);
					intent.putParcelableArrayListExtra("wallpaperList", wallpaper);
					startActivity(intent);									
				}
				else{
					DodolWallpaperService.saveWallpaper(RegisterWallpaperActivity.this, saveWallpapersInDB_and_notifyWallpaperService(), keyword, DodolWallpaperService.ROTATION_BUTTON);
					Dialog customDialogSimpleBasic = new RegisterWallpaperDialog(RegisterWallpaperActivity.this);		
					customDialogSimpleBasic.show();
				}
			
				FlurryAgent.logEvent("[Go to Regist Live Wallpaper] at Register Window");
			}
			break;
		}
	}

	//imgList에 있는 imgPath들에 대하여 Wallpaper를 생성하고, 
	public ArrayList<Wallpaper> saveWallpapersInDB_and_notifyWallpaperService(){
		// The broadcast is sent before the DB thread starts, and the method returns right after
		// starting it, so the DB may still hold the old rows when the caller continues.
		final ArrayList<Wallpaper> wallpaper_final = new ArrayList<Wallpaper>();

		for (int i = 0; i < imgList.size(); i++) {
			wallpaper_final.add(new Wallpaper(imgList.get(i)));
		}
		Intent intent = new Intent(DodolWallpaperService.ACTION_TYPE_NEW_WALLPAPER);
		intent.putExtra("wallpaper_list",wallpaper_final);
		intent.putExtra("wallpaper_query",keyword);
		
		sendBroadcast(intent);

		Thread thread = new Thread(new Runnable() {// 스레드 시작
					public void run() {
						synchronized (mWallpaperObject) {
							// DB관련 코드
							//항상 처음부터 다시 load 하기 때문에 기존 DB에 있는 데이터는 모두 삭제해준다. 그렇지 않으면 모든 정보가 계속 Database에 누적된다.
							CurrentWallpaperDBManager myWallpaperDBManager = new CurrentWallpaperDBManager(getApplicationContext());
							myWallpaperDBManager.deleteAllWallpapers();
							myWallpaperDBManager.addWallpapers(wallpaper_final);
						}
					}
				});
		thread.start();
		

		return wallpaper_final;
	}
	

	/**
	 * Each thumbnail is decoded at one seventh of the screen size; a null decode shows the
	 * my_images drawable instead.
	 */
	public void addOneImageToScrollView(String imgPath) {

		LinearLayout scrollViewImageHolder = (LinearLayout) findViewById(R.id.registerWallpaper_previewImages_LinearLayout);

		ImageView image = new ImageView(getApplicationContext());
		image.setLayoutParams(new LinearLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.imageSelector_widthOfItemToAdd),LinearLayout.LayoutParams.FILL_PARENT));
		image.setPadding(3, 6, 3, 6);

		Bitmap b = BitmapUtils.getThumbnailBitmap(getApplicationContext(),imgPath,
				LayoutUtils.getScreenWidth() / 7,LayoutUtils.getScreenHeight() / 7, 7);
		if (b != null) {
			image.setImageBitmap(b);
		} else {
			image.setImageResource(R.drawable.my_images);
		}

		scrollViewImageHolder.addView(image);

		// Posted so the scroll runs after the new child has been laid out; each call leaves the
		// strip scrolled to its right end.
		registerWallpaper_previewImages_ScrollView.post(new Runnable() {
			public void run() {
				registerWallpaper_previewImages_ScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	public void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("demo.galmoori.wallpapereditor.registerwallpaperactivity");
		// Not exported: other apps' broadcasts don't reach it.
		Utils.registerReceiverNotExported(this, mBroadcastReceiver, intentFilter);
	}

	public void unregisterBroadcastReceiver() {
		// Pairs with registerBroadcastReceiver in onCreate; Android throws when unregistering a
		// receiver that was never registered.
		unregisterReceiver(mBroadcastReceiver);
	}

}
