/*
 * Feeds a list of six fixed rows, each showing an icon, a title and a body text taken from string
 * resources. getView inflates a row layout on first use and caches its child views in an
 * AddWallpaperViewHolder stored as the view's tag. It then fills the row by position through
 * setContents and setContent. Recycled views come back with the holder already in their tag, so
 * view lookups run once per inflated view.
 */
package demo.galmoori.wallpapereditor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import demo.galmoori.wallpapereditor.R;

public class AddWallpaperListViewAdapter extends BaseAdapter {

	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1
	 * so ListView can pick a recycle pool.
	 */
	public static final int KIND = 0;
	public static final int CONTENT = 1;

	Context context;
	LayoutInflater inflater;

	public AddWallpaperListViewAdapter(Context context) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Fixed at six to match cases 0 to 5 in setContents; a larger count would give rows that
		// setContents leaves unfilled.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than a data object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types let ListView keep heading and content views in separate recycle pools, so a
		// recycled view always has the layout its type expects.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position reports CONTENT, so each row uses the content layout and is filled by
		// setContents.
		return CONTENT;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		AddWallpaperViewHolder holder;

		// A null convertView means nothing to recycle: the layout is chosen by view type, and the
		// holder is attached as the tag for later reuse.
		if (convertView == null) {
			holder = new AddWallpaperViewHolder();
			switch (getItemViewType(position)) {
			case KIND:
				convertView = inflater.inflate(
						R.layout.listview_addwallpaper_kind, null);
				holder.kind_TextView = (TextView) convertView
						.findViewById(R.id.kind_TextView);
				break;
			case CONTENT:
				convertView = inflater.inflate(
						R.layout.listview_addwallpaper_content, null);
				holder.howto_ImageView = (ImageView) convertView
						.findViewById(R.id.howto_ImageView);

				holder.howtoTitle_TextView = (TextView) convertView
						.findViewById(R.id.howtoTitle_TextView);
				holder.howtoContent_TextView = (TextView) convertView
						.findViewById(R.id.howtoContent_TextView);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (AddWallpaperViewHolder) convertView.getTag();
		}

		// Runs for new and recycled views alike, because a recycled view still shows the data of
		// the row it last held.
		switch (getItemViewType(position)) {
		case KIND:
			setKind(holder, position);
			break;
		case CONTENT:
			setContents(holder, position);
			break;
		}
		return convertView;
	}

	/**
	 * Sets heading text for positions 0 and 3 only; other positions keep whatever text the view
	 * had. The holder must come from the heading layout, or kind_TextView is null.
	 */
	public void setKind(AddWallpaperViewHolder holder, int position) {

		switch (position) {
		case 0:
			Log.i("결과", holder + " " + holder.kind_TextView);
			holder.kind_TextView.setText("내 배경 이미지 만들기");
			break;
		case 3:
			holder.kind_TextView.setText("내 배경 앨범 만들기");
			break;
		}
	}

	/**
	 * Maps positions 0 to 5 to a title, body text and icon; any other position leaves the holder
	 * unchanged.
	 */
	public void setContents(AddWallpaperViewHolder holder, int position) {

		switch (position) {
		case 0:
			setContent(holder,
					context.getString(R.string.howToMakeWallpaper_01_crop_title),
					context.getString(R.string.howToMakeWallpaper_01_crop_content),
					R.drawable.icon_landscape);
			break;
		case 1:
			setContent(
					holder,
					context.getString(R.string.howToMakeWallpaper_02_directRegist_title),
					context.getString(R.string.howToMakeWallpaper_02_directRegist_content),
					R.drawable.icon_whole);
			break;
		case 2:
			setContent(holder,
					context.getString(R.string.howToMakeWallpaper_03_localAlbum_title),
					context.getString(R.string.howToMakeWallpaper_03_localAlbum_content),
					R.drawable.icon_multi);
			break;
		case 3:
			setContent(holder,
					context.getString(R.string.howToMakeWallpaper_04_searchImage_title),
					context.getString(R.string.howToMakeWallpaper_04_searchImage_content),
					R.drawable.ico_searchimage);
			break;
		case 4:
			setContent(holder,
					context.getString(R.string.howToMakeWallpaper_05_searchAlbum_title),
					context.getString(R.string.howToMakeWallpaper_05_searchAlbum_content),
					R.drawable.ico_searchalbum);
			break;
		case 5:
			setContent(holder,
					context.getString(R.string.howToMakeWallpaper_06_shareAlbum_title),
					context.getString(R.string.howToMakeWallpaper_06_shareAlbum_content),
					R.drawable.ico_sharealbum);
			break;

		}
	}

	/**
	 * The holder must come from the content layout, since only that branch assigns these three
	 * views.
	 */
	public void setContent(AddWallpaperViewHolder holder, String title,
			String content, int resource) {
		holder.howto_ImageView.setImageResource(resource);
		holder.howtoTitle_TextView.setText(title);
		holder.howtoContent_TextView.setText(content);
	}
}
