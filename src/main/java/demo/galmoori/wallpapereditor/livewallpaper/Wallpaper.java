package demo.galmoori.wallpapereditor.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import demo.galmoori.wallpapereditor.cons.Cons;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Wallpaper implements Parcelable {

   /**
    * Transient, so the JSON written by saveWallpaper leaves it out; loadBitmap rebuilds it.
    */
   transient Bitmap bitmap;
   private String uri;
   private transient Context context;
   /**
    * Zero until a bitmap has been decoded.
    */
   int width;
   int height;

   public Wallpaper() {
   }

   /**
    * Decodes the drawable resource at once and leaves uri null, so after recycle this wallpaper
    * cannot reload.
    */
   public Wallpaper(Context context, int id) {
      bitmap = BitmapFactory.decodeResource(context.getResources(), id);
      this.width = bitmap.getWidth();
      this.height = bitmap.getHeight();
   }

   public Wallpaper(String uri) {
      this.uri = uri;
   }

   public Wallpaper(Context context, String uri) {
      this.context = context;
      this.uri = uri;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // Only the uri is written, so the receiving side starts with no bitmap and zero size.
      dest.writeString(uri);
   }

   public static final Parcelable.Creator<Wallpaper> CREATOR = new Parcelable.Creator<Wallpaper>() {
      @Override
      public Wallpaper createFromParcel(Parcel in) {
         return new Wallpaper(in);
      }

      @Override
      public Wallpaper[] newArray(int size) {
         return new Wallpaper[size];
      }
   };

   public Wallpaper(Parcel p) {
      uri = p.readString();
   }

   public void loadBitmap() {
      // Does nothing if a bitmap is already held or if uri is null or empty. A failed decode
      // leaves bitmap null and width and height unchanged.
      if (bitmap == null && !TextUtils.isEmpty(uri)) {
         Cons.log("loadurui " + uri);
         File file = new File(uri);
         Cons.log("loaduruis " + file.length() + file.getParentFile());
         if (uri.contains("asset://"))
            bitmap = loadDataFromAsset(context, uri.replace("asset://", ""));
         else
            bitmap = BitmapFactory.decodeFile(uri, null);
         
         if (bitmap != null) {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
         }
      }
   }

   public Bitmap getBitmap() {
      if (bitmap == null)
         loadBitmap();
      return bitmap;
   }

   public void recycle() {
      if (bitmap != null)
         bitmap.recycle();
      bitmap = null;
   }

   public int getWidth() {
      return width;
   }

   public int getHeight() {
      return height;
   }

   public String getUri() {
      return uri;
   }

   /**
    * Returns null when the asset cannot be opened.
    */
   public static Bitmap loadDataFromAsset(Context context, String name) {
      Bitmap bitmap = null;
      InputStream is;
      try {
         is = context.getAssets().open(name);
         bitmap = BitmapFactory.decodeStream(is);
         is.close();
      } catch (IOException e) {
         e.printStackTrace();
         bitmap = null;
      }

      return bitmap;
   }

}
