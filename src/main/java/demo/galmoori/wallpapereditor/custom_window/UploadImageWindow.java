/*
 * Shows upload progress while UploadImageService uploads images to the album whose id the starting
 * intent carries. The screen registers a receiver for one broadcast action, then starts the
 * service. Broadcasts flagged "uploadstart" set the totals, "uploadimage" adds one file to the
 * running counts and shows it, and "uploadcomplete" closes the screen. The receiver is
 * unregistered in onDestroy.
 */
package demo.galmoori.wallpapereditor.custom_window;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.service.UploadImageService;
import demo.galmoori.wallpapereditor.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class UploadImageWindow extends Activity {
	Resources resources ;

	TextView uploadingAmount_TextView ;
	TextView uploadingSize_TextView ;
	TextView uploadingFileName_TextView ;

	ImageView uploadingImage_ImageView ;

	ArrayList<String> mImageList ;
	/**
	 * Counts from 0 and grows with each "uploadimage" broadcast; the totals come from the single
	 * "uploadstart" broadcast.
	 */
	int albumId_toShare ;
	int amountOfUploadimages ;
	long sizeOfUploadimages ;
	int totalAmountOfUploadimages ;
	long totalSizeOfUploadimages ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_uploading_window);
		resources = getResources();
		init();
		// Views are found before the receiver is registered, because its callbacks update them.
		// The receiver is registered before the service starts so an early start broadcast is not
		// missed.
		registerBroadCastReceiver();
		startUploadService();
	}

	public void init() {
		uploadingImage_ImageView = (ImageView) findViewById(R.id.uploadingImage_ImageView);
		uploadingAmount_TextView = (TextView) findViewById(R.id.uploadingAmount_TextView);
		uploadingSize_TextView = (TextView) findViewById(R.id.uploadingSize_TextView);
		uploadingFileName_TextView = (TextView) findViewById(R.id.uploadingFileName_TextView);
	}

	public void mOnClick(View v){
		switch(v.getId()){
		case R.id.closeUploadWindow_Button:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. That registration also happens when getAlbumId
		// finishes the screen early, so this unregister is still matched.
		unregisterReceiver(uploadImageBroadcastReceiver);
	}

	// 서비스가 시작되었다가 꺼졌다가 하는 데이터를 알려주는 방송
	BroadcastReceiver uploadImageBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("결과","브로드캐스트 잘 날렸음"+intent.getExtras().getBoolean("uploadstart",false)+
					intent.getExtras().getBoolean("uploadcomplete",false)+
					intent.getExtras().getBoolean("uploadimage",false));

			// The flags are checked in order start, complete, image, so an intent is handled only
			// by the first flag that is true.
			if(intent.getExtras().getBoolean("uploadstart",false)){
				totalAmountOfUploadimages = intent.getExtras().getInt("amountofimage",0); // 이미지 갯수
				totalSizeOfUploadimages = intent.getExtras().getLong("sizeofimage",0); // 이미지 용량
			}else if(intent.getExtras().getBoolean("uploadcomplete",false)){
				Toast.makeText(getApplicationContext(), "Upload Done", Toast.LENGTH_SHORT).show();
				// The close button and this completion path both finish the screen. Neither stops
				// the service here.
				finish();
			}else if(intent.getExtras().getBoolean("uploadimage",false)){
				String imagePath = intent.getExtras().getString("imagepath");
				// Example: after a start broadcast with 3 images, the second image broadcast shows
				// "2 / 3".
				amountOfUploadimages = amountOfUploadimages + 1;
				// The size is read from the file on disk; File.length() gives 0 for a missing
				// file.
				sizeOfUploadimages = sizeOfUploadimages + new File(imagePath).length();
				showUploadImageFileName(new File(imagePath).getName());
				showUploadImageSize();
				showUploadImageAmount();
				showUploadImageAtImageView(imagePath);
			}
		}
	};

	//리시버 등록
	public void registerBroadCastReceiver(){
		IntentFilter uploadImageIntentFilter = new IntentFilter();
		uploadImageIntentFilter.addAction("com.peldatia.android.livewallpapereditor.uploadimage");
		// Not exported: other apps' broadcasts don't reach it.
		Utils.registerReceiverNotExported(this, uploadImageBroadcastReceiver, uploadImageIntentFilter);
	}

	//업로드 시작 서비스 구동
	public void startUploadService(){
		// -1 means the intent carried no album id.
		albumId_toShare = getAlbumId();
		// No album: getAlbumId has shown the error and finished the window.
		if (albumId_toShare == -1) return;
		Intent imageUploadIntent = new Intent(getApplicationContext(),UploadImageService.class);
		imageUploadIntent.putExtra("albumId",albumId_toShare);
		startService(imageUploadIntent);
	}

	//앨범아이디를 이전 액티비티로 부터 얻어옴
	public int getAlbumId(){
		int albumId = getIntent().getIntExtra("albumId",-1);
		// getIntExtra returns the default -1 when the extra is absent. The screen is then
		// finished, but -1 is still returned to the caller.
		if(albumId == -1){
			Toast.makeText(getApplicationContext(), "Wrong Album",		Toast.LENGTH_SHORT).show();
			finish();
		}
		return albumId;
	}

	//텍스트뷰에 파일 이름 업데이트
	public void showUploadImageFileName(String fileName){
		uploadingFileName_TextView.setText(fileName);
	}
	//텍스트뷰에 업로드 중인 이미지 갯수~ 업데이트
	public void showUploadImageAmount(){
		uploadingAmount_TextView.setText(amountOfUploadimages+" / "+totalAmountOfUploadimages);
	}
	//텍스트뷰에 업로드 중인 이미지 용량~ 업데이트
	public void showUploadImageSize(){
		// Both the running size and the total are formatted by Utils.getFileSize_byString.
		uploadingSize_TextView.setText(Utils.getFileSize_byString(sizeOfUploadimages)+" / "+
				Utils.getFileSize_byString(totalSizeOfUploadimages));
	}
	//이미지 뷰에 업로드 하고자 선택한 이미지 업데이트
	public void showUploadImageAtImageView(String path){
		File file = new File(path);
		Bitmap bit = null ;
		// If the file is gone, a bundled placeholder drawable is shown instead.
		if(file.exists()){
			bit = BitmapFactory.decodeFile(path);
		}else{
			bit = BitmapFactory.decodeResource(getResources(), R.drawable.noimage_from_naver);
		}
		uploadingImage_ImageView.setImageBitmap(bit);
	}

}
