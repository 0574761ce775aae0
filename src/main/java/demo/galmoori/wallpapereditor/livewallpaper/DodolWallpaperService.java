/*
 * Runs the live wallpaper. Each engine picks a painter from the saved rotation type and forwards
 * every lifecycle, surface, offset and touch callback to it. A NEW_WALLPAPER broadcast saves the
 * list, query and rotation type to package-named shared preferences, replaces the painter and
 * redraws. Engines created later therefore start with the same rotation type.
 */
package demo.galmoori.wallpapereditor.livewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.util.Utils;

import java.util.ArrayList;

public class DodolWallpaperService extends WallpaperService {

   /**
    * Both actions are registered by each engine, but onReceive acts only on
    * ACTION_TYPE_NEW_WALLPAPER; ACTION_TYPE_CHANGED matches no branch.
    */
   public static final String ACTION_TYPE_NEW_WALLPAPER = "demo.galmoori.wallpapereditor.ACTION.new_wallpaper";
   public static final String ACTION_TYPE_CHANGED = "demo.galmoori.wallpapereditor.ACTION.change_update_type";
   /**
    * Stored under wallpaper_rotation_type and sent as the rotation_type extra; createPainter maps
    * each value to a painter class and treats unknown values like ROTATION_BUTTON.
    */
   public static final int ROTATION_BUTTON = 0;
   public static final int ROTATION_TOUCH = 1;
   public static final int ROTATION_VISIBILITY = 2;
   public static final int ROTATION_TIME = 3;

   /**
    * The same preferences file is read by getRotationType and written by saveWallpaper.
    */
   public static SharedPreferences getPref(Context context) {
      return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // A Service's onCreate runs on the main thread, so this lowers that thread's scheduling
      // priority.
      Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
      // The session lasts for the service's lifetime and is ended in onDestroy.
      FlurryAgent.onStartSession(this, Cons.FLURRY_KEY);
   };

   @Override
   public void onDestroy() {
      super.onDestroy();
      FlurryAgent.onEndSession(this);
   }

   @Override
   public Engine onCreateEngine() {
      return new CanvasEngine();
   }

   /**
    * One engine per wallpaper instance, so the preview and the installed wallpaper each have their
    * own. Each engine owns one painter at a time and a receiver registered in onCreate and
    * unregistered in onDestroy.
    */
   public class CanvasEngine extends Engine {

      /**
       * Set in onCreate before the receiver is registered and replaced whole on each NEW_WALLPAPER
       * broadcast.
       */
      private CanvasPainter canvasPainter;

      public CanvasEngine() {
         super();
      }

      private BroadcastReceiver receiver = new BroadcastReceiver() {

         @Override
         public void onReceive(Context context, Intent intent) {
            Cons.log(this, "CanvasEngine registerReceiver");
            if (intent.getAction().equals(ACTION_TYPE_NEW_WALLPAPER)) {
               // Wallpapers arrive through Parcel, so each one carries only its uri and decodes
               // its bitmap later.
               ArrayList<Wallpaper> list = intent.getExtras().getParcelableArrayList("wallpaper_list");
               String wallpaperQuery = intent.getExtras().getString("wallpaper_query");
               int rotationType = intent.getExtras().getInt("rotation_type", ROTATION_BUTTON);

               // Saved before the painter is rebuilt, so any engine created afterwards reads this
               // rotation type in onCreate.
               saveWallpaper(context, list, wallpaperQuery, rotationType);

               // The old painter is torn down first; for a time painter this removes its pending
               // timer message before the replacement exists.
               canvasPainter.onDestroy();
               canvasPainter = createPainter(rotationType);
               canvasPainter.setWallpaper(list);
               // The new painter gets no onVisibilityChanged call here, so a time painter's timer
               // starts only at the next visibility change.
               canvasPainter.draw();

               // The first-use event is logged only outside preview and only when
               // Utils.isFirstRegistOfWallpaper returns true.
               if (!isPreview()) {
                  if (Utils.isFirstRegistOfWallpaper(getApplicationContext()))
                     FlurryAgent.logEvent("[First Use Live Wallpaper Service!]");
               }

            }

         }

      };

      private CanvasPainter createPainter(int rotationType) {
         // Typed as CanvasPainterBasicTouchEvent, so every variant must be that class or a
         // subclass. For example, 3 gives a CanvasPainterRotationTime and 7 falls to default.
         CanvasPainterBasicTouchEvent painter;

         switch (rotationType) {
         case ROTATION_BUTTON:
            painter = new CanvasPainterBasicTouchEvent(DodolWallpaperService.this, this, getSurfaceHolder());
            break;
         case ROTATION_TIME:
            painter = new CanvasPainterRotationTime(DodolWallpaperService.this, this, getSurfaceHolder());
            break;
         case ROTATION_TOUCH:
            painter = new CanvasPainterRotationFling(DodolWallpaperService.this, this, getSurfaceHolder());
            break;
         case ROTATION_VISIBILITY:
            painter = new CanvasPainterRotationVisibility(DodolWallpaperService.this, this, getSurfaceHolder());
            break;
         default:
            painter = new CanvasPainterBasicTouchEvent(DodolWallpaperService.this, this, getSurfaceHolder());
            break;
         }
         return painter;
      }

      @Override
      public void onCreate(SurfaceHolder surfaceHolder) {
         super.onCreate(surfaceHolder);
         // Without this the wallpaper window is not touchable and onTouchEvent is never called.
         setTouchEventsEnabled(true);
         Cons.log("CanvasEngine onCreate " + getRotationType());
         // Uses the last saved rotation type, or ROTATION_BUTTON if none has been saved yet.
         canvasPainter = createPainter(getRotationType());

         IntentFilter filter = new IntentFilter();
         filter.addAction(ACTION_TYPE_CHANGED);
         filter.addAction(ACTION_TYPE_NEW_WALLPAPER);
         // Registered only after canvasPainter exists, so onReceive can always call
         // canvasPainter.onDestroy().
         Utils.registerReceiverNotExported(DodolWallpaperService.this, receiver, filter);

      }

      @Override
      public void onDestroy() {
         // Unregistered before the painter is destroyed, so no broadcast can create a new painter
         // during teardown.
         unregisterReceiver(receiver);
         Cons.log("CanvasEngine onDestroy");
         super.onDestroy();
         canvasPainter.onDestroy();
      }

      @Override
      public void onVisibilityChanged(boolean visible) {
         canvasPainter.onVisibilityChanged(visible);
         Cons.log("CanvasEngine onVisibilityChanged visible = " + visible);
      }

      @Override
      public void onSurfaceCreated(SurfaceHolder holder) {
         super.onSurfaceCreated(holder);
         canvasPainter.onSurfaceCreated(holder);
         Cons.log("CanvasEngine onSurfaceCreated");
      }

      @Override
      public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
         super.onSurfaceChanged(holder, format, width, height);
         canvasPainter.onSurfaceChanged(holder, format, width, height);
         Cons.log("CanvasEngine onSurfaceChanged");
      }

      @Override
      public void onSurfaceDestroyed(SurfaceHolder holder) {
         super.onSurfaceDestroyed(holder);
         canvasPainter.onSurfaceDestroyed(holder);
         Cons.log("CanvasEngine onSurfaceDestroyed");
      }

      @Override
      public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
            int xPixelOffset, int yPixelOffset) {
         canvasPainter.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
         Cons.log("CanvasEngine onOffsetsChanged " + xOffset + " xstep " + xOffsetStep);
      }

      @Override
      public void onTouchEvent(MotionEvent event) {
         Cons.log("CanvasEngine onTouchEvent");
         canvasPainter.onTouchEvent(event);
      }

   }

   /**
    * Returns what saveWallpaper last stored, or ROTATION_BUTTON when the key is absent.
    */
   public int getRotationType() {
      return getPref(this).getInt("wallpaper_rotation_type", ROTATION_BUTTON);
   }

   public static void saveWallpaper(Context context, ArrayList<Wallpaper> list, String wallpaperQuery,
         int rotationType) {
      SharedPreferences.Editor editor = getPref(context).edit();
      Gson gson = new Gson();
      // Gson skips transient fields, so each Wallpaper is written as its uri, width and height
      // only.
      editor.putString("wallpaper_list", gson.toJson(list));
      editor.putString("wallpaper_query", wallpaperQuery);
      editor.putInt("wallpaper_rotation_type", rotationType);
      // commit writes synchronously, so the values are stored before onReceive goes on to replace
      // the painter.
      editor.commit();
   }

}
