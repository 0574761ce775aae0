/*
 * Shows albums as rows: normal albums get a numbered name and a large thumbnail, while
 * DODOL_APP_PROMOTION items get a fixed layout with no data bound. getView inflates or recycles
 * the row, then setLargeThumbnails reads the image database on a background thread and posts the
 * bitmap through mainActivity to the UI thread. The static sLock makes database reads and decoding
 * in these methods run one at a time across all instances. The small-thumbnail helpers query the
 * same database and fill four caller-supplied image views.
 */
package demo.galmoori.wallpapereditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.activity.MyAlbumsPageManager;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.db.MyImagesDBManager;
import demo.galmoori.wallpapereditor.listitem.ItemForAlbumImageGridView;
import demo.galmoori.wallpapereditor.listitem.ItemForAlbumListView;
import demo.galmoori.wallpapereditor.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;

public class AlbumListViewAdapter extends BaseAdapter {

	/**
	 * Types 0 and 1 give a count of 2, which getViewTypeCount reports.
	 */
	private static final int LAYOUT_TYPE_NORMAL = 0x00;
	private static final int LAYOUT_TYPE_DODOL_PROMOTION = LAYOUT_TYPE_NORMAL + 1;
	private static final int COUNTOFLAYOUT = LAYOUT_TYPE_DODOL_PROMOTION + 1;

	/**
	 * Static, so it is shared by every adapter instance.
	 */
	private static final Object sLock = new Object();
	private static final Object sLockForLargeThumbnail = new Object();

	ArrayList<ItemForAlbumListView> mAlbumList;
	Context context;
	Activity mainActivity;

	LayoutInflater inflater;
	int layout;
	MyAlbumsPageManager albumManager;

	MyImagesDBManager myImagesDBManager;

	/**
	 * A field rather than a local: getView reassigns it for each normal row and reads it later in
	 * the same call.
	 */
	HolderForMyAlbumList holder = null;

	public AlbumListViewAdapter(Context context, int layout,
			ArrayList<ItemForAlbumListView> albumList,
			MyAlbumsPageManager albumManager, Activity mainActivity) {

		super();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAlbumList = albumList;
		this.layout = layout;
		this.albumManager = albumManager;
		this.mainActivity = mainActivity;
		myImagesDBManager = new MyImagesDBManager(context);
	}

	@Override
	public int getCount() {
		return mAlbumList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAlbumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return COUNTOFLAYOUT;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = LAYOUT_TYPE_NORMAL;
		// The type follows the item's kindOfAlbum, so ListView recycles promotion rows only into
		// promotion rows.
		if (mAlbumList.get(position).kindOfAlbum != ItemForAlbumListView.DODOL_APP_PROMOTION) {
			viewType = LAYOUT_TYPE_NORMAL;
		} else {
			viewType = LAYOUT_TYPE_DODOL_PROMOTION;
		}
		return viewType;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new HolderForMyAlbumList();

			switch (getItemViewType(position)) {
			case LAYOUT_TYPE_NORMAL:
				convertView = inflater.inflate(layout, null);
				holder.largeThumbnail = (ImageView) convertView
						.findViewById(R.id.albumThumbnail_ImageView);
				holder.albumNameTextView = (TextView) convertView
						.findViewById(R.id.albumName);
				convertView.setTag(holder);
				break;

			case LAYOUT_TYPE_DODOL_PROMOTION:
				// No holder is attached here, because nothing in this row is bound.
				convertView = inflater.inflate(R.layout.dodol_apps, null);
				break;
			}
		} else {
			// Only normal rows carry a holder tag; a recycled promotion view is returned as is.
			switch (getItemViewType(position)) {
			case LAYOUT_TYPE_NORMAL:
				holder = (HolderForMyAlbumList) convertView.getTag();
				break;
			}
		}

		switch (getItemViewType(position)) {
		case LAYOUT_TYPE_NORMAL:
			// Example: position 2 with an empty name shows the album string plus " 3"; with name
			// Trip it shows that plus " 3 : Trip".
			if (mAlbumList.get(position).albumName.contentEquals("")) {
				holder.albumNameTextView.setText(context
						.getString(R.string.album) + " " + (position + 1));
			} else {
				holder.albumNameTextView.setText(context
						.getString(R.string.album)
						+ " "
						+ (position + 1)
						+ " : " + mAlbumList.get(position).albumName);
			}
			// Index 0 means the album's first image is used as the large thumbnail.
			setLargeThumbnails(holder.largeThumbnail,
					mAlbumList.get(position), 0);

			break;

		case LAYOUT_TYPE_DODOL_PROMOTION:

			break;

		}

		return convertView;
	}

	public void setVisibilityVisibleSmallThumbnail(
			ImageView[] smallThumbnailArray) {
		int size = smallThumbnailArray.length;
		for (int i = 0; i < size; i++) {
			smallThumbnailArray[i].setVisibility(View.VISIBLE);
		}
	}

	public void setVisibilityGoneSmallThumbnail(ImageView[] smallThumbnailArray) {
		int size = smallThumbnailArray.length;
		for (int i = 0; i < size; i++) {
			smallThumbnailArray[i].setVisibility(View.GONE);
		}
	}

	/**
	 * Counts by loading the album's full image list into a temporary list under sLock.
	 */
	public int getNumberOfImagesInAlbum(int albumPosition) {

		synchronized (sLock) {
			ArrayList<ItemForAlbumImageGridView> list = new ArrayList<ItemForAlbumImageGridView>();
			myImagesDBManager.addWallpaperImagesFromDBToArrayList(
					mAlbumList.get(albumPosition).albumId, list);
			return list.size();
		}
	}

	/**
	 * Slots 0 to 2 show images at indices 1 to 3, skipping index 0, which the large thumbnail
	 * shows, and slot 3 gets the more-images drawable when the album has over four images.
	 * Example: with three images, slots 0 and 1 show images 1 and 2, slot 2 gets the no-image
	 * bitmap, and slot 3 is left untouched.
	 */
	public void setSmallThumbnails(int albumPosition,
			ImageView[] smallThumbnailArray) {
		synchronized (sLock) {
			ArrayList<ItemForAlbumImageGridView> imagesList = new ArrayList<ItemForAlbumImageGridView>();
			myImagesDBManager.addWallpaperImagesFromDBToArrayList(
					mAlbumList.get(albumPosition).albumId, imagesList);

			int sizeOfImagesInAlbum = imagesList.size();

			for (int i = 1; i <= 4; i++) {
				switch (i) {
				case 1:
					boolean isExistImage = 1 < sizeOfImagesInAlbum ? true : false;
					setOneSmallThumbnail(smallThumbnailArray[0], isExistImage,
							imagesList, 1);
					break;
				case 2:
					isExistImage = 2 < sizeOfImagesInAlbum ? true : false;
					setOneSmallThumbnail(smallThumbnailArray[1], isExistImage,
							imagesList, 2);
					break;
				case 3:
					isExistImage = 3 < sizeOfImagesInAlbum ? true : false;
					setOneSmallThumbnail(smallThumbnailArray[2], isExistImage,
							imagesList, 3);
					break;
				case 4:
					if (sizeOfImagesInAlbum > 4) {
						smallThumbnailArray[3]
								.setImageResource(R.drawable.moreimage_for_thumbnail);
					}
					break;
				}
			}
		}
	}

	/**
	 * The decode runs on the UI thread when the posted runnable executes, holding sLock there too.
	 * Called from the UI thread, runOnUiThread runs it at once, and the nested lock is reentered
	 * by the same thread.
	 */
	public void setOneSmallThumbnail(final ImageView smallThumbnail,
			final boolean existImage,
			final ArrayList<ItemForAlbumImageGridView> imagesList,
			final int imageIndex) {

		synchronized (sLock) {

			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					synchronized (sLock) {
						if (existImage == false) {
							Bitmap defaultBitmap = BitmapFactory
									.decodeResource(
											context.getResources(),
											R.drawable.no_image_for_thumbnail);
							smallThumbnail.setImageBitmap(defaultBitmap);

						} else {
							Bitmap bitmap = BitmapUtils.getThumbnailBitmap(
									context,
									imagesList.get(imageIndex).imagePath, 40,
									40, 10);
							smallThumbnail.setImageBitmap(bitmap);
						}
					}
				}
			});
		}
	}

	public void setLargeThumbnails(final ImageView thumbnail,
			final ItemForAlbumListView albumItem, final int imagePosition) {
		// A recycled row gets another album; the tag tells a late thread its row has moved on.
		thumbnail.setTag(albumItem);
		// One new thread per call; since each holds sLock for the whole read and decode,
		// thumbnails load one after another.
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (sLock) {
					Bitmap bitmap = null;

					String albumName = albumItem.albumName;
					int albumIdOfAlbum = albumItem.albumId;

					ArrayList<ItemForAlbumImageGridView> imagesList = new ArrayList<ItemForAlbumImageGridView>();
					myImagesDBManager.addWallpaperImagesFromDBToArrayList(
							albumIdOfAlbum, imagesList);
					if (albumItem.kindOfAlbum == ItemForAlbumListView.KEYWORD_NAVERIMAGE_ALBUM) {
						// A keyword album uses a file named after the album in the download folder. For
						// example, album Trip maps to that folder plus "/Trip.jpg".
						String imagePath = Cons.NAVERIMAGE_FOLDER_PATH + "/" + albumName + ".jpg";

						File checkFile = new File(imagePath);

						// A missing or zero-length file falls back to the thumbnail_image
						// placeholder; only a non-empty file is decoded at 80 by 80.
						if (checkFile.exists()) {
							if (checkFile.length() == 0) {
								bitmap = BitmapFactory.decodeResource(
										context.getResources(),
										R.drawable.thumbnail_image);
							} else {
								bitmap = BitmapUtils.getThumbnailBitmap(context,
										imagePath, 80, 80, 6);
							}
						}
						else
						{
							 bitmap = BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.thumbnail_image);
						}
					} else if (imagesList.isEmpty()) {
						// An album with no images gets the placeholder.
						bitmap = BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.thumbnail_image);
					} else {
						// imagePosition must be below the list size; getView passes 0, which the
						// isEmpty check above covers.
						bitmap = BitmapUtils.getThumbnailBitmap(context,
								imagesList.get(imagePosition).imagePath, 80,
								80, 6);
					}
					// Copied into a final local so the UI-thread runnable can capture it.
					final Bitmap bitmap_temp = bitmap;

					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (thumbnail.getTag() == albumItem)
								thumbnail.setImageBitmap(bitmap_temp);
						}
					});

				}
			}
		}).start();
	}
}
