/*
 * Adds touch handling and a stored wallpaper list to the base painter. The list is read as JSON
 * from the service's preferences, with one default Wallpaper when nothing is stored. Releasing a
 * tap on the refresh area shows the next wallpaper, or, when a keyword query is stored, builds a
 * new image on a background thread and broadcasts it to the service. A tap on the setting area, or
 * on the screen center when there is no wallpaper, opens TapHostActivity. A shared ten-second lock
 * stops repeated taps from firing refresh and setting again.
 */
package demo.galmoori.wallpapereditor.livewallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import demo.galmoori.wallpapereditor.activity.TapHostActivity;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.dialog_edittext.getAlbumFromKeywordDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class CanvasPainterBasicTouchEvent extends CanvasPainter {
    /**
     * 10,000 ms; this is assigned after the superclass constructor, which is fine because it is
     * only read on touch.
     */
    private long TOUCHLOCK_DELAY = 10L * 1000L;
    /**
     * Must stay without an initializer: loadWallpaperList sets it while the superclass constructor
     * runs, and an initializer would run afterward and reset it to null.
     */
    private SharedPreferences pref;

    public CanvasPainterBasicTouchEvent(DodolWallpaperService service, DodolWallpaperService.CanvasEngine canvasEngine, SurfaceHolder surfaceHolder) {
        super(service, canvasEngine, surfaceHolder);
    }

    @Override
    public void loadWallpaperList() {
        pref = DodolWallpaperService.getPref(getContext());
        // Null means no list was ever saved.
        String jsonstring = pref.getString("wallpaper_list", null);
        Cons.log("wallpaperListFromPref " + jsonstring);
        ArrayList<Wallpaper> list;
        if (jsonstring == null) {
            //need to init
            list = new ArrayList<Wallpaper>();
            // One default entry guarantees that setWallpaper has an entry at index 0.
            list.add(new Wallpaper());
        } else {
            // Wrapping Arrays.asList in an ArrayList gives a list that can grow.
            Wallpaper[] array = new Gson().fromJson(jsonstring, Wallpaper[].class);
            list = new ArrayList<Wallpaper>(Arrays.asList(array));
        }
        setWallpaper(list);
    }

    /**
     * Time of the last accepted refresh or setting tap; 0 lets the next tap through immediately.
     */
    private long touchLock;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Cons.log(this, "onTouchEvent " + event.getAction() + " x " + event.getX() + " y " + event.getY());
        // refreshRect comes from the last draw and is null until one has happened.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The middle-third box: on a width of 720, x must be strictly between 240 and 480;
            // this applies only with no wallpaper and outside preview.
            if (!hasWallpaper() && !isPreview() && event.getX() < width * 2 / 3 && event.getX() > width * 1 / 3 && event.getY() < height * 2 / 3 && event.getY() > height * 1 / 3) {
                //open host activity when tapping the center without a wallpaper
                Intent intent = new Intent(getContext(), TapHostActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                return true;
            } else if (refreshRect.contains((int) event.getX(), (int) event.getY())) {
                onClickRefresh(event);
                return true;
            } else if (getSettingRect().contains((int) event.getX(), (int) event.getY())) {
                // The hit area is the one getSettingRect builds, not the settingRect that is
                // drawn.
                onClickSetting(event);
                return true;
            }
        }
        return false;
    }

    private void onClickSetting(MotionEvent event) {
        // Within 10 s of the last accepted tap the click is dropped; for example, with the lock
        // set at t, a tap at t + 9,999 ms is ignored.
        if (System.currentTimeMillis() - touchLock < TOUCHLOCK_DELAY) {
            Cons.log("onTouchEvent 1 " + (System.currentTimeMillis() - touchLock) + " " + touchLock);
        } else {
            Cons.log("onTouchEvent 2");
            touchLock = System.currentTimeMillis();
            Intent i = new Intent(getContext(), TapHostActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(i);
        }
    }

    private Rect rectSetting;

    private Rect getSettingRect() {
        // Made again when the surface's width has changed since.
        if (rectSetting == null || rectSetting.right != width) {
            // Copies refreshRect's size and mirrors its left margin: refresh (20,30)-(70,80) on
            // width 720 gives left 650, right 720, top 0, bottom 80, reaching the top and right
            // edges.
            rectSetting = new Rect(refreshRect);
            int settingWidth = rectSetting.width();
            rectSetting.left = width - settingWidth - rectSetting.left;
            rectSetting.right = width;
            rectSetting.top = 0;
        }
        return rectSetting;
    }

    private void onClickRefresh(MotionEvent event) {
        if (System.currentTimeMillis() - touchLock < TOUCHLOCK_DELAY) {
            Cons.log("onTouchEvent 1 " + (System.currentTimeMillis() - touchLock) + " " + touchLock);
        } else {
            Cons.log("onTouchEvent 2");
            touchLock = System.currentTimeMillis();
            //#1 get query
            final String query = pref.getString("wallpaper_query", null);
            // With no query, advance locally and release the lock at once.
            if (TextUtils.isEmpty(query)) {
                //normal image
                drawNextWallpaper();
                // Clearing the lock lets the next refresh tap through without waiting.
                touchLock = 0;
                Cons.log("onTouchEvent 3");
            } else {
                //keyword image
                Cons.log("onTouchEvent 4");
                // The download runs on its own thread; touchLock is cleared when the thread
                // finishes, which can reopen taps before ten seconds pass.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //#2 download image
                        getAlbumFromKeywordDialog.makeOneImageForKeywordAlbum(getContext(), getContext().getResources(), query);
                        //1 image for each wallpaper folder
                        Wallpaper wallpaper = new Wallpaper(Cons.NAVERIMAGE_FOLDER_PATH + "/" + query + ".jpg");
                        // A one-image list whose path is the query plus ".jpg" inside the keyword
                        // image folder.
                        ArrayList<Wallpaper> list = new ArrayList<Wallpaper>();
                        list.add(wallpaper);
                        Cons.log("vwsdpioj1 " + list.size());
                        Cons.log("vwsdpioj2" + list.get(0).getUri());
                        Cons.log("vwsdpioj3 " + list.get(0).getBitmap());
                        touchLock = 0;
                        Cons.log("onTouchEvent 5");
                        // The painter does not redraw here; the new list and query leave only
                        // through this broadcast.
                        Intent intent = new Intent(DodolWallpaperService.ACTION_TYPE_NEW_WALLPAPER);
                        intent.putExtra("wallpaper_list", list);
                        intent.putExtra("wallpaper_query", query);
                        getContext().sendBroadcast(intent);
                        FlurryAgent.logEvent("[Refresh Wallpaper!]");
                    }
                }).start();
            }
        }
    }
}
