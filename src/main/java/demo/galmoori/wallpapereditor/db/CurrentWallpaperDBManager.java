/*
 * Keeps the image paths of the current wallpaper in the currentwallpaper table through one helper.
 * Each method opens the database, does one read or write, then closes the helper, so no connection
 * stays open between calls and no call order is needed.
 */
package demo.galmoori.wallpapereditor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import demo.galmoori.wallpapereditor.livewallpaper.Wallpaper;

import java.util.ArrayList;

public class CurrentWallpaperDBManager {

	
	Context context;
	
	CurrentWallpaperDBHelper currentWallpaperDBHelper;
	
	public CurrentWallpaperDBManager(Context context) {
		this.context = context;
		currentWallpaperDBHelper = new CurrentWallpaperDBHelper(context);
	}
	
	
	//	현재 설정된 월페이퍼를 가져온다.
	public ArrayList<Wallpaper> getWallpapers()
	{
		ArrayList<Wallpaper> wallpaperList = new ArrayList<Wallpaper>();
		
		SQLiteDatabase db;
		db = currentWallpaperDBHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT _imagepath FROM currentwallpaper", null);

		// Each row becomes one Wallpaper built from its path, and an empty table gives an empty
		// list.
		while(cursor.moveToNext()){
			wallpaperList.add(new Wallpaper(cursor.getString(0)));
		}
		cursor.close();
		// Closing the helper closes its shared database, so the next call opens it again.
		currentWallpaperDBHelper.close();
		return wallpaperList;
	}
	
    public void addWallpapers(ArrayList<Wallpaper> arr)
    {
		SQLiteDatabase db = currentWallpaperDBHelper.getWritableDatabase();
		int count = arr.size();
		
		try {
			// All inserts share one transaction. If an SQLException escapes the loop, it is
			// swallowed and none of this call's rows are kept, because setTransactionSuccessful
			// was never reached.
			db.beginTransaction(); //decrease DB access number<-faster
			for(int i=0;i<count;i++)
			{
				ContentValues values = new ContentValues();
				values.put("_imagepath", arr.get(i).getUri());
				db.insert("currentwallpaper", null, values);
			}
			db.setTransactionSuccessful(); 
		} catch(SQLException e) {
		} finally {
			db.endTransaction(); // DB commit
		}
		currentWallpaperDBHelper.close();
    }
    
    public void addOneWallpaper(Wallpaper one_wallpaper) {
    	SQLiteDatabase db;
    	db = currentWallpaperDBHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		values.put("_imagepath", one_wallpaper.getUri());
		
		// Unlike addWallpapers, this insert runs outside a transaction and does not check whether
		// a row with the same path already exists.
		db.insert("currentwallpaper", null, values);
		currentWallpaperDBHelper.close();
	}

    
    
    
  //	설정된 월페이퍼 목록을 모두 삭제
    public void deleteAllWallpapers() 
    {
        SQLiteDatabase db = currentWallpaperDBHelper.getWritableDatabase();
        // A null where clause deletes every row, but AUTOINCREMENT does not reset, so later _id
        // values keep counting up.
        db.delete("currentwallpaper", null, null);
        currentWallpaperDBHelper.close();
	}

    
    
}
