/*
 * Caches a grid cell's image view so recycled cells skip the findViewById lookup.
 */
package demo.galmoori.wallpapereditor.adapter;

import android.widget.ImageView;

class MyVerticalImagesViewHolder {
	ImageView myImage_ImageView;
}
