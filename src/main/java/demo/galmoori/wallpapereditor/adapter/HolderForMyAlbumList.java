/*
 * Caches an album row's child views; getView assigns albumNameTextView and largeThumbnail for
 * normal rows.
 */
package demo.galmoori.wallpapereditor.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class HolderForMyAlbumList {

	// For Normal Layout
	public TextView albumNameTextView;
	public ImageView largeThumbnail;

	// For DODOL PROMOTION
	public ImageView dodolporomotion_ImageView;
	public TextView dodolporomotion_appName;
	public TextView dodolporomotion_appContent;

}
