/*
 * Opens the "currentwallpaper.db" SQLite file, which holds one table of image path rows. The table
 * is created on first use and recreated empty on any version change.
 */
package demo.galmoori.wallpapereditor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CurrentWallpaperDBHelper extends SQLiteOpenHelper {

	private static final String db_name = "currentwallpaper.db";
	
	public CurrentWallpaperDBHelper(Context context) {
		// Version 5; raising this number runs onUpgrade, which discards all stored rows.
		super(context, db_name, null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE currentwallpaper ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _imagepath TEXT );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS currentwallpaper");
		onCreate(db);
	}

}
