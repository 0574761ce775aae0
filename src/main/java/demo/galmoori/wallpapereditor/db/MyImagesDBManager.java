package demo.galmoori.wallpapereditor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import demo.galmoori.wallpapereditor.listitem.ItemForAlbumImageGridView;

import java.io.File;
import java.util.ArrayList;

public class MyImagesDBManager {

	Context context;
	MyImagesDBHelper myImagesDBHelper;
	
	public MyImagesDBManager(Context context) {
		this.context = context;
		myImagesDBHelper = new MyImagesDBHelper(context);
	}
	
	//	해당 앨범에 이미지를 추가한다.
	//	중복되는 사진을 넣을려고 하면 거부하고, false를 반환한다.
	public boolean insertOneImageInDB(int album_id, String imagePath) 
    {
    	SQLiteDatabase db = myImagesDBHelper.getWritableDatabase();
		ContentValues values;
		
		// The duplicate check is an exact string match within this album only; the same path may
		// still be stored under another album.
		Cursor cursor = db.rawQuery("SELECT _imagepath FROM mywallpaper WHERE _albumid = " + album_id + ";", null);
    	
		//	만약 중복된 값이 있다면 false를 반환한다.
    	while(cursor.moveToNext()){
    		if(cursor.getString(0).contentEquals(imagePath)){
    			cursor.close();
    			myImagesDBHelper.close();
    			return false;
    		}
    	}
		
    	//	중복된 값이 없다면 새로 삽입한다.
    	values = new ContentValues();
		values.put("_albumid", album_id);
		values.put("_imagepath", imagePath);
		db.insert("mywallpaper", null, values);
		
		cursor.close();
		myImagesDBHelper.close();
		return true;
	}

    
    //	해당 앨범에 들어있는 이미지들의 주소를 반환한다.
    public ArrayList<String> getImagePathByAlbumId(int album_id)
    {
    	ArrayList<String> return_string_arr = new ArrayList<String>();
    	
    	SQLiteDatabase db = myImagesDBHelper.getReadableDatabase();
		
    	Cursor cursor = db.rawQuery("SELECT _imagepath FROM mywallpaper WHERE _albumid = "+album_id+";", null);
    	
    	while(cursor.moveToNext()){
    		return_string_arr.add( cursor.getString(0) );
    	}
    	
    	cursor.close();
    	myImagesDBHelper.close();
    	
    	return return_string_arr;
    }
	
//  선택한 해당 이미지를 삭제한다.
    public void deleteOneImageInDB(int album_id, String imagepath) 
    {
    	// Quotes are doubled because the path is placed inside a quoted SQL literal; for example,
    	// it's becomes it''s.
    	imagepath = imagepath.replaceAll("'", "''");
		
        SQLiteDatabase db = myImagesDBHelper.getWritableDatabase();
    	
    	// Removes every row of this album with exactly this path.
    	db.execSQL("DELETE FROM mywallpaper WHERE _albumid = " + album_id + " AND _imagepath = '" + imagepath + "';");
		
		myImagesDBHelper.close();
	}
    
//    특정 앨범의 모든 사진의 DB목록을 삭제한다.
	public void deleteAllImagesInOneAlbumAtDB(int album_id) 
	{
		SQLiteDatabase db = myImagesDBHelper.getWritableDatabase();
		db.execSQL("DELETE FROM mywallpaper WHERE _albumid = " + album_id + ";");
		myImagesDBHelper.close();
	}
    
    /*---------------------------------------------------------\
    |	Find all the local path that is include in certain Album.
    |	- Input : album ID
    |	- Output : arraylist that has important information of the image
    |	- Path : [DB] -> [arraylist]
    \---------------------------------------------------------*/
    public void addWallpaperImagesFromDBToArrayList(int album_id, ArrayList<ItemForAlbumImageGridView> arr) 
    {
		// Opened writable because rows for missing files are deleted during the scan.
		SQLiteDatabase db = myImagesDBHelper.getWritableDatabase();
    	
    	String imagestring = "";
    	// Rows of all albums are read, and the album filter is applied in Java below.
    	Cursor cursor = db.rawQuery("SELECT _albumid, _imagepath FROM mywallpaper", null);	//	DB 의 모든 정보를 가져와서
    	
    	while(cursor.moveToNext())	//	Cursor에 저장한다.
    	{
     		if(cursor.getInt(0) == album_id)	//	앨범번호가 같은 것만 집어넣으면 된다.
    		{
    			imagestring = cursor.getString(1);
    			
    			// Any doubled quote in the stored path is collapsed to one before the file check.
    			File image_existence_check = new File(imagestring.replaceAll("''", "'"));
    			if( !image_existence_check.exists() )	//	만약 해당 주소에 이미지가 존재하지 않는다면 DB에서 해당 사진정보는 삭제하도록 한다.
    			{
    				// This delete matches the stored path in every album, not only album_id, and
    				// runs while the cursor is still open.
    				db.execSQL("DELETE FROM mywallpaper WHERE _imagepath = ?;",
    						new Object[] { imagestring });		//	데이터베이스 삭제
    			}
    			else								//	만약 해당 주소에 이미지가 존재한다면 Arraylist에 정보를 추가한다.
    			{
    				// Inserting at index 0 reverses the order, so the rows a, b, c give the list
    				// c, b, a ahead of any existing items.
    				arr.add(0, new ItemForAlbumImageGridView(imagestring.replaceAll("''", "'")));	//	arraylist에 이미지를 추가한다.
    			}
    		}
    	}
    	cursor.close();
    	myImagesDBHelper.close();
    }	
    
    
    //	모든 정보를 확인한다(로그목적)
    public void printAllDBItem()
    {
		SQLiteDatabase db = myImagesDBHelper.getReadableDatabase();
    	Cursor cursor = db.rawQuery("SELECT _albumid, _imagepath FROM mywallpaper", null);
		
    	while(cursor.moveToNext()){
    		// _albumid is read with getString, so it prints as text.
    		System.out.println("..........DB LOG : " + cursor.getString(0) + " / " + cursor.getString(1));
    	}
		cursor.close();
		myImagesDBHelper.close();
    }
	
	
}
