/*
 * Settings screen that picks how the live wallpaper switches images: by time, by background off,
 * by touch or by button. Four ImageViews act as one radio group by swapping between two preloaded
 * bitmaps, while currentHowToImageChange holds the choice. That choice starts from the saved
 * preference and changes with each option tap. Confirming writes the choice back to the same
 * preference; when a wallpaper list came with the intent, it also broadcasts that list to the
 * wallpaper service and saves it. A receiver registered for the screen's lifetime lets another
 * component close it with a broadcast.
 */
package demo.galmoori.wallpapereditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.dialog_basic.RegisterWallpaperDialog;
import demo.galmoori.wallpapereditor.livewallpaper.DodolWallpaperService;
import demo.galmoori.wallpapereditor.livewallpaper.Wallpaper;
import demo.galmoori.wallpapereditor.util.Utils;

import java.util.ArrayList;

public class ImageTransitionSettingWindow extends Activity{

	 ImageView byTimeImageTransitionOptionRadioButton_ImageView;
	 ImageView byBackgroundOffImageTransitionOptionRadioButton_ImageView;
	 ImageView byTouchImageTransitionOptionRadioButton_ImageView;
	 ImageView byButtonTransitionOptionRadioButton_ImageView;
	 
	 TextView byTimeImageTransitionOption_TextView;
	 TextView byBackgroundOffImageTransitionOption_TextView;
	 TextView byTouchImageTransitionOption_TextView;
	 TextView byButtonImageTransitionOption_TextView;
	 
	 /**
	  * Decoded once in onCreate and reused for every radio update, so switching options never
	  * decodes again.
	  */
	 Bitmap selectBitmapImage;
	 Bitmap notSelectBitmapImage;
	 
	 Resources resources;
	 ArrayList<Wallpaper> imgList;
	
	 /**
	  * Default before the preference is read; setRadioButtonImageByPreference replaces it during
	  * onCreate.
	  */
	 int currentHowToImageChange = DodolWallpaperService.ROTATION_BUTTON;
	 Object mWallpaperObject = new Object();
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_transition_setting_window);
		
		resources = this.getResources();
		// The bitmaps must be loaded before setRadioButtonImageByPreference runs, and that call
		// also needs all four ImageViews to be found first.
		selectBitmapImage = BitmapFactory.decodeResource(resources, R.drawable.btn_radiobutton_select);
		notSelectBitmapImage = BitmapFactory.decodeResource(resources, R.drawable.btn_radiobutton_notselect);
		
		byTimeImageTransitionOptionRadioButton_ImageView =(ImageView)findViewById(R.id.byTimeImageTransitionOptionRadioButton_ImageView);
		byBackgroundOffImageTransitionOptionRadioButton_ImageView = (ImageView)findViewById(R.id.byBackgroundOffImageTransitionOptionRadioButton_ImageView);
		byTouchImageTransitionOptionRadioButton_ImageView = (ImageView)findViewById(R.id.byTouchImageTransitionOptionRadioButton_ImageView);
		byButtonTransitionOptionRadioButton_ImageView = (ImageView)findViewById(R.id.byButtonTransitionOptionRadioButton_ImageView);
		
		byTimeImageTransitionOption_TextView = (TextView)findViewById(R.id.byTimeImageTransitionOption_TextView);
		byBackgroundOffImageTransitionOption_TextView = (TextView)findViewById(R.id.byBackgroundOffImageTransitionOption_TextView);
		byTouchImageTransitionOption_TextView = (TextView)findViewById(R.id.byTouchImageTransitionOption_TextView);
		byButtonImageTransitionOption_TextView = (TextView)findViewById(R.id.byButtonImageTransitionOption_TextView);
		
		setRadioButtonImageByPreference();
		
		Intent intent = getIntent();
		if(intent != null) {			
			// Stays null when the extra is absent; the confirm branch then only saves the
			// preference.
			imgList = intent.getParcelableArrayListExtra("wallpaperList");
		}
		// Registered in onCreate and unregistered in onDestroy, so the registration spans the
		// whole activity lifetime.
		registerBroadcastReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBroadcastReceiver();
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
	
	public void onClickForImageOpt(View v){
		
		switch(v.getId()){
		
		// Each option row updates the radio images and the pending type but saves nothing; only
		// the confirm button persists the choice.
		case R.id.byTimeImageTransitionOption_TextView:
			setRadioButtonImageByChosenItem(byTimeImageTransitionOptionRadioButton_ImageView);
			currentHowToImageChange = DodolWallpaperService.ROTATION_TIME;
			break;
			
		case R.id.byBackgroundOffImageTransitionOption_TextView:
			setRadioButtonImageByChosenItem(byBackgroundOffImageTransitionOptionRadioButton_ImageView);
			currentHowToImageChange = DodolWallpaperService.ROTATION_VISIBILITY;
			break;
			
		case R.id.byTouchImageTransitionOption_TextView:
			setRadioButtonImageByChosenItem(byTouchImageTransitionOptionRadioButton_ImageView);
			currentHowToImageChange = DodolWallpaperService.ROTATION_TOUCH;
			break;
			
		case R.id.byButtonImageTransitionOption_TextView:
			setRadioButtonImageByChosenItem(byButtonTransitionOptionRadioButton_ImageView);
			currentHowToImageChange = DodolWallpaperService.ROTATION_BUTTON;
			break;
			
		case R.id.confirmImageTransitionOption_Button:
			
			SharedPreferences pref = getSharedPreferences("LiveWallPaperEditorPref",Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt("howToImageChange",currentHowToImageChange);
			// commit writes synchronously, so the value is stored before the broadcast and the
			// service-state check below.
			edit.commit();
			
			if(imgList != null) {
				// The service is told first through a broadcast, then the list and type are stored
				// through saveWallpaper.
				notifyWallpaperService(currentHowToImageChange);				
				DodolWallpaperService.saveWallpaper(
						getApplicationContext(), imgList, null, currentHowToImageChange);
			}
			
			if (currentHowToImageChange == DodolWallpaperService.ROTATION_TIME) {				
				FlurryAgent.logEvent("Image Transition BY_ROTATION_TIME");
			} else if (currentHowToImageChange == DodolWallpaperService.ROTATION_VISIBILITY) {	
				FlurryAgent.logEvent("Image Transition BY_ROTATION_VISIBILITY");
			} else if (currentHowToImageChange == DodolWallpaperService.ROTATION_TOUCH) {
				FlurryAgent.logEvent("Image Transition BY_ROTATION_TOUCH");
			} else if (currentHowToImageChange == DodolWallpaperService.ROTATION_BUTTON) {
				FlurryAgent.logEvent("Image Transition BY_ROTATION_BUTTON");
			}
			
			// When Utils reports the wallpaper service as already applied, the user gets a
			// confirmation, is sent home and this screen closes. Otherwise RegisterWallpaperDialog
			// is shown and the screen stays open.
			if (Utils.alreadyApplyDodolWallpaperServiceInBackgound(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), getString(R.string.registComplete), 
				Toast.LENGTH_SHORT).show();
				
				Utils.goToHomeActivity(this);
				FlurryAgent.logEvent("[Go to Regist Live Wallpaper] at Album Tab");
				finish();
			} else {
				Dialog customDialogSimpleBasic = new RegisterWallpaperDialog(this);
				customDialogSimpleBasic.show();
			}
			break;
			
		default:
			break;
		}
	}
	
	public void setRadioButtonImageByChosenItem(ImageView chosenItem) {
		// Resets all four to the unselected bitmap first, then marks only the chosen one, so
		// exactly one shows as selected.
		byTimeImageTransitionOptionRadioButton_ImageView.setImageBitmap(notSelectBitmapImage);
		byBackgroundOffImageTransitionOptionRadioButton_ImageView.setImageBitmap(notSelectBitmapImage);
		byTouchImageTransitionOptionRadioButton_ImageView.setImageBitmap(notSelectBitmapImage);
		byButtonTransitionOptionRadioButton_ImageView.setImageBitmap(notSelectBitmapImage);
		
		chosenItem.setImageBitmap(selectBitmapImage);
	}
	
	public void setRadioButtonImageByPreference() {
		
		SharedPreferences pref = getSharedPreferences("LiveWallPaperEditorPref",Context.MODE_PRIVATE);
		// A missing key reads as the by-button type.
		currentHowToImageChange = pref.getInt("howToImageChange", DodolWallpaperService.ROTATION_BUTTON);
		
		// A stored value that equals none of the four types leaves every radio image as the layout
		// shows it.
		if(currentHowToImageChange == DodolWallpaperService.ROTATION_TIME){
			setRadioButtonImageByChosenItem(byTimeImageTransitionOptionRadioButton_ImageView);
			
		} else if(currentHowToImageChange == DodolWallpaperService.ROTATION_VISIBILITY){
			setRadioButtonImageByChosenItem(byBackgroundOffImageTransitionOptionRadioButton_ImageView);
			
		} else if(currentHowToImageChange == DodolWallpaperService.ROTATION_TOUCH){
			setRadioButtonImageByChosenItem(byTouchImageTransitionOptionRadioButton_ImageView);
			
		} else if(currentHowToImageChange == DodolWallpaperService.ROTATION_BUTTON){
			setRadioButtonImageByChosenItem(byButtonTransitionOptionRadioButton_ImageView);
		}
	}
	
	public void notifyWallpaperService(int rotationType) {
		// The list and the type travel as extras on an action defined by the service class.
		Intent intent = new Intent(DodolWallpaperService.ACTION_TYPE_NEW_WALLPAPER);
		intent.putExtra("wallpaper_list", imgList);
		intent.putExtra("rotation_type", rotationType);
		
		sendBroadcast(intent);
	}
	
	public void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action that reaches the receiver can close the screen through
		// the finish_activity extra.
		filter.addAction("demo.galmoori.wallpapereditor.imagetransitionactivity");
		// Not exported: other apps' broadcasts don't reach it.
		Utils.registerReceiverNotExported(this, mBroadcastReceiver, filter);
	}
	public void unregisterBroadcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	}
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			// Closes only when the extra is true; a missing key reads as false and leaves the
			// screen open.
			if (extras.getBoolean("finish_activity", false)) {
				finish();
			}
		}
	};
}
