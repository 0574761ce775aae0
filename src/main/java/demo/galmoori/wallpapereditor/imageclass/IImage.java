package demo.galmoori.wallpapereditor.imageclass;

import android.graphics.Bitmap;

/**
 * One image of an {@link IImageList}.
 */
public interface IImage {

	/**
	 * Returns the full image, decoded so that its shorter side is at most minSideLength (-1 for no
	 * limit) and its pixel count at most maxNumberOfPixels.
	 */
	Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels);
}
