/*
 * Shows the user's saved images in a grid, newest first, loading files asynchronously with
 * Universal Image Loader. The constructor sorts the caller's list in place with
 * AddTimeDESCCompare, and getView sorts it again before each bind, so items added to the shared
 * list still appear by add time. Child views are cached in a MyVerticalImagesViewHolder tag and
 * sized once, when inflated.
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
import demo.galmoori.wallpapereditor.listitem.ItemMyImages;
import demo.galmoori.wallpapereditor.util.LayoutUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyImagesGridViewAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<ItemMyImages> imagesList;

	// universal-imageLoader
	DisplayImageOptions options;
	ImageLoaderConfiguration config;
	ImageLoader imageLoader;

	public MyImagesGridViewAdapter(Context context,
			ArrayList<ItemMyImages> imagesList) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imagesList = imagesList;

		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_wallpaperimage)
				.showImageForEmptyUri(R.drawable.default_wallpaperimage)
				.showImageOnFail(R.drawable.default_wallpaperimage)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		
		// Sorts the caller's list object itself, so the caller sees the new order too.
		Collections.sort(imagesList, new AddTimeDESCCompare());
	}

	@Override
	public int getCount() {
		return imagesList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the image item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Re-sorting on every bind keeps positions matching add-time order even if the shared list
		// changed since construction; an already sorted list keeps its order.
		Collections.sort(imagesList, new AddTimeDESCCompare());
		MyVerticalImagesViewHolder holder;

		// No view to recycle: inflate a new one.
		if (convertView == null) {
			holder = new MyVerticalImagesViewHolder();

			convertView = inflater.inflate(R.layout.item_subview01_gridview,
					null);
			holder.myImage_ImageView = (ImageView) convertView
					.findViewById(R.id.myImage_ImageView);
			// Sizing happens only at inflate time; recycled views keep the size they were given.
			resizeImageView_AdjustDisplaySize(holder.myImage_ImageView);
			convertView.setTag(holder);

		} else {
			holder = (MyVerticalImagesViewHolder) convertView.getTag();
		}

		Uri uri = Uri.fromFile(new File(imagesList.get(position).path));

		imageLoader.displayImage(uri.toString(), holder.myImage_ImageView,
				options);

		return convertView;
	}

	/**
	 * Same sizing as the album grid. Example: a 720 by 1280 screen gives width 720 / 3 - 10 = 230
	 * and height 230 * 1280 / 720, truncated to 408.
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
