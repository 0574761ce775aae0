/*
 * Shows the wallpaper images tab by inflating its layout and handing it to a page manager that
 * owns the views. The manager's list is refreshed on every resume. The back key only leaves when
 * the manager says it is ready to quit.
 */
package demo.galmoori.wallpapereditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.flurry.android.FlurryAgent;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.cons.Cons;

public class TabWallpaperActivity extends Activity {

	// My Views
	View newView;
	private MyImagesPageManager mgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		newView = LayoutInflater.from(this).inflate(
				R.layout.view01_images, null);
		
		// Initialize my Manager
		mgr = new MyImagesPageManager(this);
		mgr.setViews(newView);
		setContentView(newView);
 
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This runs on every return to the front, not just at creation, so mgr must already be set
		// in onCreate.
		mgr.updateImagesList();
        FlurryAgent.logEvent("User Touched an Wallpaper(Images View) Tab");

	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Cons.FLURRY_KEY);
		
		
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		//현재화면이 기본 화면일 때만 뒤로가기 버튼을 허용한다.
		if(mgr.isReadyToQuit()) {
			// Reached only when isReadyToQuit is true; otherwise the back press is consumed and
			// nothing happens.
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Cons.log("alubmwekmewf d2 "+mgr.isReadyToQuit());
	}

}
