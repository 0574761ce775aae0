/*
 * Holds the screen's DisplayMetrics in static fields, set once through init, and answers screen
 * size, density bucket and dp/pixel conversions from them. Every getter reads displayMetrics, so
 * init must run before any of them. Calls after the first are ignored, and density is cached
 * lazily on the first conversion.
 */
package demo.galmoori.wallpapereditor.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class LayoutUtils {
	private static DisplayMetrics displayMetrics;

	private static final String LDPI = "ldpi";
	private static final String MDPI = "mdpi";
	private static final String HDPI = "hdpi";
	private static final String XHDPI = "xhdpi";
	
	private static double density = 0;
	private static boolean isInited = false;
	
	/**
	 * The first init wins; later calls return without replacing the stored metrics.
	 */
	public static void init(Context context) {
		if (isInited)
			return;
		init(context.getResources().getDisplayMetrics());
		isInited = true;
	}
	
	public static void init(DisplayMetrics displayMetrics) {
		if (isInited)
			return;
		LayoutUtils.displayMetrics = displayMetrics;
		isInited = true;
	}

	/**
	 * Caches density once and truncates the product toward zero. Example: density 1.5 with 10.3 dp
	 * gives 15.45, returned as 15.
	 */
	public static int dpToPixel(double dpUnit) {
		if (density == 0)
			density = displayMetrics.density;
		return (int) (density * dpUnit);
	}

	public static int dpToPixel(WindowManager manager, double dpUnit) {
		if (density == 0)
			density = displayMetrics.density;
		return (int) (density * dpUnit);

	}

	/**
	 * Uses double division with no rounding. Example: 30 px at density 2.0 gives 15.0.
	 */
	public static double pixelToDp(WindowManager manager, int pixcel) {
		if (density == 0)
			density = displayMetrics.density;
		return pixcel / density;
	}

	public static int getScreenWidth() {
		return displayMetrics.widthPixels;
	}

	public static int getScreenHeight() {
		return displayMetrics.heightPixels;
	}

	public static int getDpi() {
		return displayMetrics.densityDpi;
	}
	
	public static int getHdpiDpi() {
		return DisplayMetrics.DENSITY_HIGH;
	}

	/**
	 * Buckets densityDpi by the platform thresholds. Example: 240 gives hdpi and 320 gives xhdpi.
	 * Values above xhigh, such as 480, return null, as do non-positive ones.
	 */
	public static String getDensityName() {
		String dpiName = null;
		int dpi = displayMetrics.densityDpi;

		if (dpi <= 0)
			return null;

		if (dpi <= DisplayMetrics.DENSITY_LOW)
			dpiName = LDPI;
		else if (dpi > DisplayMetrics.DENSITY_LOW && dpi <= DisplayMetrics.DENSITY_MEDIUM)
			dpiName = MDPI;
		else if (dpi > DisplayMetrics.DENSITY_MEDIUM && dpi <= DisplayMetrics.DENSITY_HIGH)
			dpiName = HDPI;
		else if (dpi > DisplayMetrics.DENSITY_HIGH && dpi <= DisplayMetrics.DENSITY_XHIGH)
			dpiName = XHDPI;

		return dpiName;
	}
}
