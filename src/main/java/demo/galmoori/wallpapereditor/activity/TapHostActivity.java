/*
 * Hosts three tabs (wallpaper images, album and make), each backed by its own activity, and runs
 * start-up work around them in a fixed order. onCreate requests the window feature and sets the
 * layout, then prepares image folders and deletes promotion images before building the tabs. It
 * then shows a notice, runs an update check, registers the exit receiver and builds the promotion
 * banner. The exit receiver lives from onCreate to onDestroy; a broadcast with a true exit flag
 * sends the user to the home activity. The one menu item sends logs, and a public method opens the
 * image transition settings with a wallpaper list.
 */
package demo.galmoori.wallpapereditor.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.peldatia.android.library.dodolapps.DodolAppsNotice;
import com.peldatia.android.library.dodolapps.JsonBanner;
import com.peldatia.android.library.dodolapps.updatechecker.UpdateChecker;
import com.peldatia.android.library.dodolapps.v2.DodolAppsV2;
import com.peldatia.android.library.dodolapps.v2.JsonDodolAppsListItemV2;
import com.flurry.android.FlurryAgent;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.dialog_basic.NoticeDialog;
import demo.galmoori.wallpapereditor.livewallpaper.Wallpaper;
import demo.galmoori.wallpapereditor.loghelper.LogHelper;
import demo.galmoori.wallpapereditor.util.Utils;

import java.util.ArrayList;

/**
 * Tap Activity Host.
 * 
 * 
 */
@SuppressWarnings("deprecation")
public class TapHostActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ActionBar에 Progressbar 나타나게 하기.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// The window feature is requested just above because features must be asked for before
		// content is set; in the other order the platform throws.
		setContentView(R.layout.tab_main);

		// This runs before setupTab, whose setCurrentTab(0) starts the first tab's activity.
		Utils.prepareImageFolders();
		Utils.deletePromotionImages();

		// Initial setup!
		setupTab();
		
        // 공지사항 설정
        new DodolAppsNotice(this, new DodolAppsNotice.DodolAppsNoticeListener() {
            // The notice is final so the click listener below can read its title and description
            // after this callback returns.
            @Override
            public void onNoticeReady(final JsonBanner notice) {
                TextView tv = (TextView) findViewById(R.id.notice);
                tv.setText(notice.getTitle());
                tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Each click builds and shows a new dialog from the same notice.
						NoticeDialog dialog = new NoticeDialog(TapHostActivity.this, notice.getTitle(), notice.getDescription());
						dialog.show();
						
					}
				});
            };
        }).update();
		// 업데이트 체커 등록
        UpdateChecker updateChecker = new UpdateChecker(this);
        updateChecker.checkUpdate();

		
		// This is paired with the unregister call in onDestroy. Unregistering a receiver that was
		// never registered throws, so the two must stay matched.
		registerMainBroadcastReceiver();
		
		makeDodolAppsPromotionBanner();
		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 메뉴 설정
		MenuItem item1 = menu.add(R.string.JAVA_LogHelper_send_email_to_developer);
		item1.setIcon(android.R.drawable.ic_menu_send);

		// Only one item is added, so onOptionsItemSelected does not check which item was chosen.
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is opened here and closed in onStop, before the super call there.
		FlurryAgent.onStartSession(this, Cons.FLURRY_KEY);
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	/**
	 * 메뉴 클릭 이벤트Listener ( Runs on UI thread )
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		String toAddress = "support@wallpapereditor.example";
		String logTag = "hel";

		// Any menu selection lands here; the helper gets this activity, the recipient and the tag,
		// and sends the log.
		LogHelper logHelper = new LogHelper(this, toAddress, logTag);
		logHelper.send();

		// Returning true marks the selection as handled.
		return true;
	}

	/**
	 * Activity Finish 이벤트 ( Runs on UI thread )
	 */
	@Override
	protected void onDestroy() {
		// Super call
		super.onDestroy();

		// Unregister Main Broadcast receiver
		unregisterMainBroadcastReceiver();
	}

	/**
	 * Set Tabs For HostActivity
	 * */
	private void setupTab() {
		// Host tab Instance
		TabHost tabHost = getTabHost();

		// #Add 3 Tab_Specs
		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(
						getResources().getString(R.string.tab_title_wallpaper),
						getResources().getDrawable(
								android.R.drawable.ic_menu_gallery))
				.setContent(new Intent(this, TabWallpaperActivity.class))); // 여기서 태그 'tab1'의
																			// 액티비티가 생성된다.
																			// 다른 리스너 클래스는 필요 없다.

		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator(
						getResources().getString(R.string.tab_title_album),
						getResources().getDrawable(
								android.R.drawable.ic_menu_set_as))
				.setContent(new Intent().setClass(this, TabAlbumActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator(
						getResources().getString(R.string.tab_title_make),
						getResources().getDrawable(
								android.R.drawable.ic_menu_crop))
				.setContent(new Intent().setClass(this, TabMakeActivity.class)));

		// Index 0 is "tab1", the wallpaper images tab, so it is shown first.
		tabHost.setCurrentTab(0); // 태그 값에대한 index 값으로 첫번째 탭activity를
									// 설정한다. 0은 첫탭이다.

		// 텍스트 색상 동적으로 바꾸는 부분.
		ColorStateList tabColor = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_selected }, new int[1] },
				new int[] { Color.BLACK, Color.rgb(255, 255, 255) });

		// 탭 사이즈설정
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			((RelativeLayout) tabHost.getTabWidget().getChildAt(i))
					.getChildAt(0).setLayoutParams(
							new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 50)); // 직접조절하는 탭 높이 설정.

			// Each tab's first child has just been given a fill-parent width and a fixed height of
			// 50 pixels. The cast assumes each indicator's root is a RelativeLayout.
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			// tabColor lists state_selected first, mapped to black; the second set holds a single
			// zero, which matches any state, mapped to white. Since the first matching set wins,
			// the selected title is black and the rest are white.
			tv.setTextColor(tabColor);

		}

	}

	/*************************************************************************/
	/************************ 브로드캐스트 ***************************/

	/**
	 * Broadcast receiver for finding out exit.
	 */
	BroadcastReceiver mainBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This prints on every broadcast received, before the extras are checked.
			System.out
					.println("자자자자자................................");

			Bundle bundle = intent.getExtras();
			// Only a bundle whose "exit" boolean is true acts. A missing bundle, a missing key or
			// false all do nothing.
			if (bundle != null && bundle.getBoolean("exit", false) == true) {
				Utils.goToHomeActivity(getApplicationContext());
			}
		}
	};

	/**
	 * exit을 받기위한 Broadcast Receiver 등록. 받으면 홈 Activity로
	 * 이동.
	 */
	public void registerMainBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this exact action reach the receiver; the receiver is registered as
		// not exported.
		filter.addAction("demo.galmoori.wallpapereditor.main");
		// Not exported: other apps' broadcasts don't reach it.
		Utils.registerReceiverNotExported(this, mainBroadcastReceiver, filter);
	}

	/**
	 * exit을 받기위한 Broadcast Receiver 해제.
	 */
	public void unregisterMainBroadcastReceiver() {
		// Called from onDestroy, after the super call, to undo the registration made in onCreate.
		unregisterReceiver(mainBroadcastReceiver);
	}
	/**************************************************************************/

	public void startImageTransitionSettingActivity(
			ArrayList<Wallpaper> wallpapers) {
		Intent intent = new Intent(this, ImageTransitionSettingWindow.class);
		// putParcelableArrayListExtra only accepts lists of Parcelable items, so Wallpaper objects
		// travel by parcel under the key "wallpaperList".
		intent.putParcelableArrayListExtra(
				"wallpaperList", wallpapers);
		startActivity(intent);
	}

	/**
	 * 도돌앱스 등록
	 */
	public void makeDodolAppsPromotionBanner() {
		// The banner container is final so the ready callback can add rows to it later.
		final LinearLayout banner = (LinearLayout) findViewById(R.id.dodolpromotion_emptyFrame_layout);

		DodolAppsV2 dodolApps = new DodolAppsV2(this);
		dodolApps.setOnDodolAdReadyListener(new DodolAppsV2.OnDodolAdReadyListener() {

			@Override
			public View onDodolAdReady(Bitmap icon, JsonDodolAppsListItemV2 data) {
				// Each ready callback inflates a new row, fills its icon, title and description,
				// and appends it to the container. Several callbacks therefore stack several rows.
				View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.dodol_apps, null);
				ImageView iconImg = (ImageView) view.findViewById(R.id.icon);
				TextView title = (TextView) view.findViewById(R.id.title);
				TextView description = (TextView) view
						.findViewById(R.id.description);

				iconImg.setImageBitmap(icon);
				title.setText(data.title);
				description.setText(data.description);

				banner.addView(view);

				return view;
			}

			@Override
			public void onDodolAdClick(View v) {
			    // A click only logs an analytics event; nothing here navigates.
			    FlurryAgent.logEvent("[Dodol AD Click!]");

			}
		});

		// The listener is set before update() is called, so any ad that update delivers has a
		// listener to reach.
		dodolApps.update();

	}

}
