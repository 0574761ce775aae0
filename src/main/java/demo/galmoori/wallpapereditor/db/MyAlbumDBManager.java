package demo.galmoori.wallpapereditor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import demo.galmoori.wallpapereditor.listitem.ItemForAlbumListView;

import java.util.ArrayList;

/**
 * Each method opens the database and closes the helper before returning.
 */
public class MyAlbumDBManager {

	MyAlbumDBHelper myAlbumDBHelper;
	
	public MyAlbumDBManager(Context context) {
		myAlbumDBHelper = new MyAlbumDBHelper(context);
	}
	
	//	앨범의 개수를 반환한다.
	public int getNumberOfMyAlbum()
	{
		SQLiteDatabase db = myAlbumDBHelper.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT _albumname FROM myalbum", null);
		
		// Counts every row, including album kinds that setAlbumItemsIntoArrayList leaves out.
		int number_of_album = cursor.getCount();
		
		cursor.close();
		myAlbumDBHelper.close();
		return number_of_album;
	}
	
	//	새 앨범 아이디 번호(가장 큰 앨범 아이디 번호 + 1)를 반환한다.
	//	만약 앨범이 존재하지 않는다면, '0'을 반환한다.
	public int getNewAlbumIdNumber()
	{
		SQLiteDatabase db = myAlbumDBHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT _albumid FROM myalbum", null);
		
		int number_of_rows = cursor.getCount();
		int new_album_id_num = 0;
		
		if(number_of_rows != 0)	//	앨범의 개수가 하나라도 존재하면
		{
			// Ids are copied and sorted ascending so the last one is the largest; for ids 2, 7, 4
			// the sort gives 2, 4, 7 and the new id is 8.
			int[] arr_of_album_id = new int[number_of_rows];
			
			//	모든 앨범의 아이디 번호를 저장한다.
			int count = 0;
			while(cursor.moveToNext()){
				arr_of_album_id[count] = cursor.getInt(0);
				count++;
			}

			//	모든 앨범의 아이디 번호 중 가장 큰 수를 구한다.
			bubbleSort(arr_of_album_id);
			
			//	가장 큰 수에 1을 더한다.
			new_album_id_num = arr_of_album_id[arr_of_album_id.length-1] + 1;

			cursor.close();
			myAlbumDBHelper.close();
			
			return new_album_id_num;
		}
		else	//	앨범이 전혀 없다면
		{

			cursor.close();
			myAlbumDBHelper.close();
			// With no albums the first id handed out is 0.
			return 0;
		}
	}
	
	//	앨범의 정보들을 DB로부터 가져와 리스트에 추가한다.(앨범아이디, 앨범이름, 월페이퍼 설정여부, 앨범종류, 공유여부, 공유코드)
    public void setAlbumItemsIntoArrayList(ArrayList<ItemForAlbumListView> arr) 
    {
		SQLiteDatabase db = myAlbumDBHelper.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT _albumid, _albumname, _iswallpaper, _kindofalbum, _issharealbum, _sharecode FROM myalbum", null);
		
		int number_of_rows = cursor.getCount();
		if(number_of_rows != 0)	//	앨범의 개수가 하나라도 존재하면
		{
			while(cursor.moveToNext()){
				// Only kinds 0 and 3 are listed; rows of other kinds stay in the table but never
				// reach the list.
				if(cursor.getInt(3) == 0 || cursor.getInt(3) == 3)	//	kind_of_album이 0이거나 3인 것만
				{
					arr.add(new ItemForAlbumListView(
							cursor.getInt(0),		//	INT album_id
							cursor.getString(1),	//	TEXT album_name
							cursor.getInt(2) > 0,	//	BOOLEAN be_wallpaper
							cursor.getInt(3), 		//	INT kind_of_album
							cursor.getInt(4) > 0,	//	BOOLEAN be_share_album
							cursor.getString(5)		//	TEXT share_code
							));
				}
			}
		}
			
		cursor.close();
		myAlbumDBHelper.close();
    }
		
    //	해당 앨범아이디 번호의 앨범의 공유코드를 입력한다.
	public void writeShareCode_ByAlbumId(int album_id, String share_code)
	{
		SQLiteDatabase db = myAlbumDBHelper.getWritableDatabase();
		// Updates every row with this _albumid; no row changes if none matches.
		db.execSQL("UPDATE myalbum SET _sharecode = ? WHERE _albumid = " 
				+ album_id
				+ ";", new Object[] { share_code });
		db.close();
		myAlbumDBHelper.close();
	}
	
	
    //	해당 앨범아이디 번호의 앨범의 공유코드를 반환한다.
	public String getShareCode_ByAlbumId(int album_id)
	{
		SQLiteDatabase db = myAlbumDBHelper.getReadableDatabase();
		
		// Stays empty when no row matches; if several rows share the id, the last one read wins. A
		// row whose share code was never written gives null, not an empty string.
		String returnCode = "";
		
		Cursor cursor = db.rawQuery("SELECT _sharecode FROM myalbum WHERE _albumid = "+album_id, null);
		
		while(cursor.moveToNext()){
    		returnCode = cursor.getString(0);
    	}
		
		cursor.close();
		myAlbumDBHelper.close();
		
		return returnCode;
	}
    
    //	특정 앨범을 월페이퍼로 설정하기 위해서는 다른 앨범의 월페이퍼 설정을 초기화하는 한편 해당 앨범의 설정을 시작한다.
    public void setIsWallpaperOfOneItem_TrueByAlbumId(int album_id) 
    {
        SQLiteDatabase db = myAlbumDBHelper.getWritableDatabase();
        // Clearing runs before setting, so afterwards only rows with this album id hold 1. Cleared
        // rows get -1, which still reads as false because readers test for values above 0.
        db.execSQL("UPDATE myalbum SET _iswallpaper = -1 WHERE _iswallpaper = 1;");
        db.execSQL("UPDATE myalbum SET _iswallpaper = 1 WHERE _albumid = " + album_id + ";");
        myAlbumDBHelper.close();
        db.close();
    }
    
    //	모든 앨범이 월페이퍼 설정을 취소한다.
    public void setIsWallpaperOfAllAlbum_False() 
    {
    	SQLiteDatabase db = myAlbumDBHelper.getWritableDatabase();
    	// Only rows holding 1 change; rows at 0 or -1 already read as false.
    	db.execSQL("UPDATE myalbum SET _iswallpaper = -1 WHERE _iswallpaper = 1;");
    	myAlbumDBHelper.close();
    	db.close();
    }
    
    //	해당 앨범을 공유앨범으로 전환한다.
    public void setIsShareAlbumOfOneItem_TrueByAlbumId(int album_id) 
    {
        SQLiteDatabase db = myAlbumDBHelper.getWritableDatabase();
        db.execSQL("UPDATE myalbum SET _issharealbum = 1 WHERE _albumid = " + album_id + ";");
        myAlbumDBHelper.close();
        db.close();
    }
    
    //	해당 앨범을 비공유 앨범으로 전환한다.
    public void setIsShareAlbumOfOneItem_FalseByAlbumId(int album_id) 
    {
        SQLiteDatabase db = myAlbumDBHelper.getWritableDatabase();
        // -1 marks a non-shared album; readers treat any value up to 0 as false.
        db.execSQL("UPDATE myalbum SET _issharealbum = -1 WHERE _albumid = " + album_id + ";");
        myAlbumDBHelper.close();
        db.close();
    }
    
    //	현재 월페이퍼 설정되어 있는 앨범의 아이디를 반환한다.
    public int getWallpaperAlbumId() 
    {
		// -1 means no album is set as wallpaper; if several rows qualify, the last row read is
		// returned.
		int return_value = -1;
		
		SQLiteDatabase db = myAlbumDBHelper.getReadableDatabase();
    	Cursor cursor = db.rawQuery("SELECT _albumid FROM myalbum WHERE _iswallpaper > 0", null);
		
    	int count_rows = cursor.getCount();
    	
    	if(count_rows != 0)
    	{
        	while(cursor.moveToNext()){
        		return_value = cursor.getInt(0);
        	}
        	cursor.close();
            myAlbumDBHelper.close();
            return return_value;
    	}
    	else
    	{
        	cursor.close();
            myAlbumDBHelper.close();
            return return_value;
    	}
    }
    
  //	앨범의 이름을 수정한다.
    public void renameAlbumNameByAlbumId(int album_id, String rename) 
    {
        SQLiteDatabase db = myAlbumDBHelper.getWritableDatabase();
        db.execSQL("UPDATE myalbum SET _albumname = ? WHERE _albumid = " + album_id + ";", new Object[] { rename });
        myAlbumDBHelper.close();
	}
    
//	하나의 앨범을 DB에서 삭제한다.	
    public void deleteOneAlbumAtDB(int album_id)
    {
        SQLiteDatabase db = myAlbumDBHelper.getWritableDatabase();
        db.execSQL("DELETE FROM myalbum WHERE _albumid = " + album_id + ";");
		myAlbumDBHelper.close();
		db.close();
    }
 
    //	DB에 하나의 앨범을 추가한다.
    public void addOneAlbumAtDB(int album_id, String album_name, boolean be_wallpaper, int kind_of_album)
    {    	
		SQLiteDatabase db = myAlbumDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Duplicate _albumid values are not rejected here; getNewAlbumIdNumber yields one above
		// the current largest.
		values.put("_albumid", album_id);
		values.put("_albumname", album_name);
		// The boolean is stored as 1 or 0. _issharealbum and _sharecode stay NULL, and getInt
		// returns 0 for NULL, so a new album reads as not shared.
		values.put("_iswallpaper", be_wallpaper);
		values.put("_kindofalbum", kind_of_album);
		db.insert("myalbum", null, values);
		db.close();
		myAlbumDBHelper.close();
    }
    
//	모든 아이템의 정보(로그목적)
    public void printAllDBItem()
    {
    	// Log output only; the four fields are printed with no separator between them.
    	System.out.println("..........DB LOG : DB 정보를 출력합니다.");
    	SQLiteDatabase db = myAlbumDBHelper.getReadableDatabase();
    	Cursor cursor = db.rawQuery("SELECT _albumid, _albumname, _iswallpaper, _sharecode FROM myalbum", null);
		
    	while(cursor.moveToNext()){
    		System.out.println(
    				"..........DB LOG : "
    				+cursor.getInt(0)			//INT album_id
    				+cursor.getString(1)		//TEXT album_name
    				+(cursor.getInt(2) > 0)		//BOOLEAN be_wallpaper
    				+cursor.getString(3));		//TEXT share_code
    	}	
		cursor.close();
		myAlbumDBHelper.close();
    }
    
    //	버블정렬 알고리즘
	public static void bubbleSort(int[] s)
	{
	    // Sorts in place, ascending. A null array returns unchanged, and arrays of length 0 or 1
	    // need no swaps.
	    int i, j, tmp=0;
	    if( s == null ) return;
	    else {
	        int n = s.length;
	        // Each pass for j moves the largest value of s[0..j] into s[j], so s[j..n-1] ends up
	        // sorted.
	        for( j=n-1;j>=0;j--){

	            for(i=1;i<=j;i++){
	                if( s[i-1] > s[i] )
	                {
	                    tmp = s[i-1];
	                    s[i-1] = s[i];
	                    s[i] = tmp;
	                }
	            }   
	        }
	    }
	}	
    
}
