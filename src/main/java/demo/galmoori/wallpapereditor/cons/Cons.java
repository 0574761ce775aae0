/*
 * Holds app-wide constants: intent extra keys, request and result codes, the image-transition
 * codes and the tab labels and icons, plus two logging helpers. The storage folders all hang off
 * one root under external storage.
 */
package demo.galmoori.wallpapereditor.cons;

import android.os.Environment;
import android.util.Log;

import demo.galmoori.wallpapereditor.R;

public class Cons {
	public Cons() {}

    /**
     * Logs at verbose level under the tag "devlog".
     */
    public static void log (String msg) {
        Log.v("devlog", msg);
    }

    /**
     * Uses the tag "livew" and prefixes the caller's simple class name, so a null obj throws
     * before anything is logged.
     */
    public static void log (Object obj, String msg) {
        Log.v("livew", obj.getClass().getSimpleName() + "| " + msg);
    }

	/**
	 * Not final and never assigned here, so it stays null until some other code sets it.
	 */
	public static String PHOTO_URL;

    public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

	public static final String CROP_MODE = "cropMode";
	public final static int CROP_MODE_VERTICAL = 501;
	public final static int CROP_MODE_HORIZONTAL = 502;

	public static final String IMAGEPATH_AFTER_CROP = "imagePathAfterCrop";
	public static final String IMAGEPATH_FROM_GALLERY = "imagePathFromGallery";
	/**
	 * Computed once, when the class is loaded; every folder path below is built from this root.
	 */
	public final static String PROGRAM_FOLDER_PATH = Environment.getExternalStorageDirectory().getPath() + "/DodolLiveImageMaker";
	public static final String CROP_FOLDER_PATH = PROGRAM_FOLDER_PATH + "/Crop";
	public static final String TEMPIMAGE_FOLDER_PATH = PROGRAM_FOLDER_PATH + "/temp";
	public static final String NAVERIMAGE_FOLDER_PATH = PROGRAM_FOLDER_PATH + "/NaverImageTemp";	
	public final static String PREV_VERSION_FOLDER_PATH = PROGRAM_FOLDER_PATH + "/Version01";	


	/**
	 * Request codes must differ from one another so onActivityResult can tell which request
	 * returned.
	 */
	public final static int REQUEST_CODE_GALLERY = 50;
	public final static int REQUEST_CODE_CROP = 51;
	public final static int REQUEST_CODE_DIRECT_REGIST = 52;
	public final static int REQUEST_CODE_DOWNLOAD_IMAGE = 53;

	/**
	 * 100 differs from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so a cancelled crop can be
	 * told apart from both.
	 */
	public final static int RESULT_CODE_CROPCANCEL = 100;

	/** 이미지 변경방법 셋팅과 관련된 변수들 입니당**/	
	public final static int BY_TIME_IMAGETRANSITION = 0;
	/**
	 * ImageTransitionSettingWindow declares its own copies of these same values; the two sets must
	 * keep the same numbers.
	 */
	public final static int BY_TOUCH_IMAGETRANSITION = 1;
	public final static int BY_BACKGROUNDTURNOFF_IMAGETRANSITION = 2;
	public final static int BY_KEYWORD_IMAGETRANSITION = 3;

	// Tap 페이지 이름 : 순서 바뀌면 안됨
	public static final String[] CONTENT = { "내 배경", "내 앨범", "배경 만들기" };

	// Tap 아이콘 : 순서 바뀌면 안됨
	public static final int[] ICONS = { R.drawable.my_images, R.drawable.my_albums, R.drawable.make_wallpaper };

}
