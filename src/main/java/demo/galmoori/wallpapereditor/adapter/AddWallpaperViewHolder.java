/*
 * Caches a row's child views: kind_TextView for heading rows, the other three for content rows.
 */
package demo.galmoori.wallpapereditor.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class AddWallpaperViewHolder {

	TextView kind_TextView;

	ImageView howto_ImageView;
	TextView howtoTitle_TextView;
	TextView howtoContent_TextView;

}
