/*
 * Shows an album's images in a grid, loading each file asynchronously through Universal Image
 * Loader. The constructor builds display options with one placeholder for loading, empty and
 * failed states and initializes the ImageLoader singleton. getView sizes each cell to a third of
 * the screen width and hands the file URI to the loader.
 */
package demo.galmoori.wallpapereditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.listitem.ItemForAlbumImageGridView;
import demo.galmoori.wallpapereditor.util.LayoutUtils;

import java.io.File;
import java.util.ArrayList;

public class ImagesInAlbumGridViewAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<ItemForAlbumImageGridView> imagesList;
	int layout;

	private static final Object sLock = new Object();

	// universal-imageLoader
	DisplayImageOptions options;
	ImageLoaderConfiguration config;
	ImageLoader imageLoader;

	public ImagesInAlbumGridViewAdapter(Context context, int layout,
			ArrayList<ItemForAlbumImageGridView> imagesList) {

		super();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imagesList = imagesList;
		this.layout = layout;

		// IN_SAMPLE_INT decodes at a reduced integer sample size, and RGB_565 uses two bytes per
		// pixel instead of four for ARGB_8888, cutting bitmap memory.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_wallpaperimage)
				.showImageForEmptyUri(R.drawable.default_wallpaperimage)
				.showImageOnFail(R.drawable.default_wallpaperimage)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	@Override
	public int getCount() {
		return imagesList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the image path string, not the list item.
		return imagesList.get(position).imagePath;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView myCropImageGrid_ImageView;
		// There is no holder here, so the image view is looked up and resized on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(layout, null);
		}

		myCropImageGrid_ImageView = (ImageView) convertView
				.findViewById(R.id.myCropImageGrid_ImageView);
		resizeImageView_AdjustDisplaySize(myCropImageGrid_ImageView);

		// Resetting to the placeholder keeps a recycled cell from showing its previous image while
		// the new one loads.
		myCropImageGrid_ImageView
				.setImageResource(R.drawable.default_wallpaperimage);

		myCropImageGrid_ImageView.setTag(position);

		Uri uri = Uri.fromFile(new File(imagesList.get(position).imagePath));

		imageLoader.displayImage(uri.toString(), myCropImageGrid_ImageView,
				options);

		return convertView;
	}

	/**
	 * Cells keep the screen's aspect ratio. Example: a 1080 by 1920 screen gives width 1080 / 3 -
	 * 10 = 350 and height 350 * 1920 / 1080, truncated to 622. The parent must be a RelativeLayout
	 * to accept these params.
	 */
	public void resizeImageView_AdjustDisplaySize(ImageView imageView) {

		final int cellMargin = 10;

		int displayHeight = LayoutUtils.getScreenHeight();
		int displayWidth = LayoutUtils.getScreenWidth();

		int setWidth = (displayWidth / 3) - cellMargin;
		int setHeight = (int) (setWidth * ((float) displayHeight / (float) displayWidth));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(setWidth, setHeight);

		imageView.setLayoutParams(params);
	}
}
