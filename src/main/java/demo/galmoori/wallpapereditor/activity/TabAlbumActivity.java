/*
 * Hosts the album tab. It inflates the page layout and hands it to MyAlbumsPageManager, which
 * refreshes the list on each resume, decides whether back may close the tab, and drops its upload
 * receiver when the activity is destroyed.
 */
package demo.galmoori.wallpapereditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.cons.Cons;

public class TabAlbumActivity extends Activity {

	private MyAlbumsPageManager mgr;
	 View newView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        newView = LayoutInflater.from(this).inflate(R.layout.view02_albums, null);
        
        // The manager binds its views before the layout becomes the content view.
        mgr = new MyAlbumsPageManager(this);
        mgr.setViews(newView);
        setContentView(newView);
    }
    
    @Override
    protected void onDestroy() {
    	mgr.unregisterUploadAlbumBroadcastReceiver();
    	super.onDestroy();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	mgr.updateAlbumListView();
    	FlurryAgent.logEvent("User Touched an Album Tab");
    }
    
    @Override
    public void onBackPressed() {
    	// Back closes the activity only when the manager reports it is ready.
    	if(mgr.isReadyToQuit())
    		super.onBackPressed();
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
	protected void onPause() {
		super.onPause();
		Cons.log("alubmwekmewf d1 " + mgr.isReadyToQuit());
		FlurryAgent.onEndSession(this);
	}

    /**
     * These two buttons only show a toast.
     */
    public void mOnClick(View v){
    	switch (v.getId()) {

    	case R.id.image_delete_TextView:
    		Toast.makeText(getApplicationContext(), "delete", Toast.LENGTH_SHORT).show();
    		break;
    		
    	case R.id.album_share_TextView:
    		Toast.makeText(getApplicationContext(), "share", Toast.LENGTH_SHORT).show();
    		break;
    	}
    }
}
