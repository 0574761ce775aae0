/*
 * Opens the "mywallpaper.db" SQLite file, whose mywallpaper table links image paths to album ids.
 * It is created on first use and dropped and rebuilt empty on any version change.
 */
package demo.galmoori.wallpapereditor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyImagesDBHelper extends SQLiteOpenHelper {

	private static final String db_name = "mywallpaper.db";
	
	public MyImagesDBHelper(Context context) {
		super(context, db_name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Nothing in this schema makes a path unique within an album.
		db.execSQL("CREATE TABLE mywallpaper ( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_albumid INTEGER, "
				+ " _imagepath TEXT " + 
				");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS mywallpaper");
		onCreate(db);
	}

}
