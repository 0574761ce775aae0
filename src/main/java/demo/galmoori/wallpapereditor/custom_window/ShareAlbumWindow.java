package demo.galmoori.wallpapereditor.custom_window;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import demo.galmoori.wallpapereditor.R;

/**
 * Shows the share code of an uploaded album (Intent extra "uploadresult"); OK hands the code to
 * the system's share sheet, cancel closes.
 */
public class ShareAlbumWindow extends Activity {

	EditText shareCode_EditText ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_album_window);
		shareCode_EditText = (EditText) findViewById(R.id.shareCode_EditText);
		shareCode_EditText.setText(getIntent().getStringExtra("uploadresult"));
	}

	public void mOnClick(View v){
		switch(v.getId()){
		case R.id.shareOk_Button:
			shareCode(shareCode_EditText.getText().toString());
			finish();
			break;
		case R.id.shareCancel_Button:
			finish();
			break;
		}
	}

	// Offers the code as plain text to the apps that can send it.
	public void shareCode(String code){
		if(TextUtils.isEmpty(code)){
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, code);
		startActivity(Intent.createChooser(intent, getString(R.string.titleShareAlbumWindow_TextView)));
	}
}
