/*
 * Shows a dialog-style screen for picking how the wallpaper image changes: by time, when the
 * screen turns off, or on touch. Three ImageView "radio buttons" are drawn from two shared
 * bitmaps, and clicks only update the held choice in currentHowToImageChange. The choice is
 * written to the "LiveWallPaperEditorPref" preferences under "ROTATION_TIME" only when the confirm
 * button is pressed. On start, the saved value is read back to select the matching option.
 */
package demo.galmoori.wallpapereditor.custom_window;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import demo.galmoori.wallpapereditor.R;

public class ImageTransitionSettingWindow extends Activity{
	ImageView byTimeImageTransitionOptionRadioButton_ImageView ;
	ImageView byBackgroundOffImageTransitionOptionRadioButton_ImageView ;
	ImageView byTouchImageTransitionOptionRadioButton_ImageView ;
	/**
	 * The pending choice. If the screen closes without confirm, the choice is dropped and the
	 * stored value stays as it was.
	 */
	int currentHowToImageChange = 0;

	TextView byTimeImageTransitionOption_TextView ;
	TextView byBackgroundOffImageTransitionOption_TextView ;
	TextView byTouchImageTransitionOption_TextView ;

	Resources resources ;
	/**
	 * Both bitmaps are decoded once in onCreate and shared by all three option views.
	 */
	Bitmap selectBitmapImage ;   // radio button 의 select 상태 image
	Bitmap notSelectBitmapImage ; // radio button 의 not select 상태 image

	public final static int BY_TIME_IMAGETRANSITION = 0;
	public final static int BY_TOUCH_IMAGETRANSITION = 1;
	public final static int BY_BACKGROUNDTURNOFF_IMAGETRANSITION = 2;
	public final static int BY_KEYWORD_IMAGETRANSITION = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_transition_setting_window);		

		resources = getResources();
		selectBitmapImage = BitmapFactory.decodeResource(resources, R.drawable.btn_radiobutton_select);
		notSelectBitmapImage = BitmapFactory.decodeResource(resources, R.drawable.btn_radiobutton_notselect);

		byTimeImageTransitionOptionRadioButton_ImageView = (ImageView) findViewById(R.id.byTimeImageTransitionOptionRadioButton_ImageView);
		byBackgroundOffImageTransitionOptionRadioButton_ImageView = (ImageView) findViewById(R.id.byBackgroundOffImageTransitionOptionRadioButton_ImageView);
		byTouchImageTransitionOptionRadioButton_ImageView = (ImageView) findViewById(R.id.byTouchImageTransitionOptionRadioButton_ImageView);

		byTimeImageTransitionOption_TextView = (TextView) findViewById(R.id.byTimeImageTransitionOption_TextView);
		byBackgroundOffImageTransitionOption_TextView = (TextView) findViewById(R.id.byBackgroundOffImageTransitionOption_TextView);
		byTouchImageTransitionOption_TextView = (TextView) findViewById(R.id.byTouchImageTransitionOption_TextView);
		// Must come after the findViewById calls, because it sets bitmaps on those views.
		setRadioButtonImageAtStartActivity();
	}

	/**
	 * One click handler for every option and the confirm button, chosen by view id. Example:
	 * tapping the touch option selects its radio image and holds 1; confirm then stores 1, logs
	 * the touch event and closes.
	 */
	public void onClickForImageOpt(View view){
		switch(view.getId()){

		case R.id.byTimeImageTransitionOption_TextView :   // 시간에 따라
			setRadioButtonImageByChosenItem(byTimeImageTransitionOptionRadioButton_ImageView);
			currentHowToImageChange = BY_TIME_IMAGETRANSITION;
			break;
		case R.id.byBackgroundOffImageTransitionOption_TextView:  // 스크린 오프될 때마다
			setRadioButtonImageByChosenItem(byBackgroundOffImageTransitionOptionRadioButton_ImageView);
			currentHowToImageChange = BY_BACKGROUNDTURNOFF_IMAGETRANSITION;
			break;

		case R.id.byTouchImageTransitionOption_TextView:   // 터치 액션에 따라 
			setRadioButtonImageByChosenItem(byTouchImageTransitionOptionRadioButton_ImageView);
			currentHowToImageChange = BY_TOUCH_IMAGETRANSITION;
			break;

		case R.id.confirmImageTransitionOption_Button:
			{
				//이미지 변경방법 변경시 설정값 수정해주기 
				SharedPreferences pref = getSharedPreferences("LiveWallPaperEditorPref", Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				// Stores the held code as is: 0 time, 1 touch, 2 screen off.
				edit.putInt("ROTATION_TIME", currentHowToImageChange); // 0 : 시간변경, 1 : 터치변경, 2 : 스크린 오프될때마다 변경 
				// commit writes synchronously, so the value is saved before finish() closes the
				// screen.
				edit.commit();
				// The keyword code (3) has no option on this screen, so no event is logged for it.
				if(currentHowToImageChange == BY_TIME_IMAGETRANSITION)
					FlurryAgent.logEvent("Image Transition BY_TIME_IMAGETRANSITION");		
				else if(currentHowToImageChange == BY_BACKGROUNDTURNOFF_IMAGETRANSITION)
					FlurryAgent.logEvent("Image Transition BY_BACKGROUNDTURNOFF");		
				else if(currentHowToImageChange == BY_TOUCH_IMAGETRANSITION)
					FlurryAgent.logEvent("Image Transition BY_TOUCH_IMAGETRANSITION");	
				finish();
				break;
			}

		// Clicks on other ids change nothing.
		default:
			break;
		}
	}



	//라디오버튼 누르면 이미지 바꿔주기
	public void setRadioButtonImageByChosenItem(ImageView chosenItem){
		// Clearing all three first leaves exactly one option shown as selected.
		byTimeImageTransitionOptionRadioButton_ImageView.setImageBitmap(notSelectBitmapImage);
		byBackgroundOffImageTransitionOptionRadioButton_ImageView.setImageBitmap(notSelectBitmapImage);
		byTouchImageTransitionOptionRadioButton_ImageView.setImageBitmap(notSelectBitmapImage);		
		chosenItem.setImageBitmap(selectBitmapImage);		
	}

	//액티비티 시작시 설정값 기존에 셋팅되어있는것 가져오기
	public void setRadioButtonImageAtStartActivity(){
		SharedPreferences pref = getSharedPreferences("LiveWallPaperEditorPref", Activity.MODE_PRIVATE);
		// The key the confirm button saves under; "howToImageChange" holds the other window's codes.
		currentHowToImageChange = pref.getInt("ROTATION_TIME", 0);
		// A stored 3, or any other unknown value, selects no option. currentHowToImageChange keeps
		// that value, so pressing confirm without a tap writes it back unchanged.
		if (currentHowToImageChange == BY_TIME_IMAGETRANSITION){
			setRadioButtonImageByChosenItem(byTimeImageTransitionOptionRadioButton_ImageView);
		}
		else if(currentHowToImageChange == BY_BACKGROUNDTURNOFF_IMAGETRANSITION){
			setRadioButtonImageByChosenItem(byBackgroundOffImageTransitionOptionRadioButton_ImageView);
		}
		else if(currentHowToImageChange == BY_TOUCH_IMAGETRANSITION){
			setRadioButtonImageByChosenItem(byTouchImageTransitionOptionRadioButton_ImageView);
		}
	}

}
