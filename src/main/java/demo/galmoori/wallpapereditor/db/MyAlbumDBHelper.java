/*
 * Opens the "myalbum.db" SQLite file with one myalbum table of album rows. The table is created on
 * first use and dropped and recreated on any version change, losing its rows.
 */
package demo.galmoori.wallpapereditor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyAlbumDBHelper extends SQLiteOpenHelper {

	private static final String db_name = "myalbum.db";
	
	public MyAlbumDBHelper(Context context) {
		super(context, db_name, null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite gives BOOLEAN columns numeric affinity, so the wallpaper and share flags are
		// stored as integers.
		db.execSQL("CREATE TABLE myalbum ( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_albumid INTEGER, "
				+ " _issharealbum BOOLEAN, "
				+ "_albumname TEXT, "
				+ "_iswallpaper BOOLEAN, "
				+ " _sharecode TEXT, "
				+ "_kindofalbum INTEGER"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS myalbum");
		onCreate(db);
	}

}
