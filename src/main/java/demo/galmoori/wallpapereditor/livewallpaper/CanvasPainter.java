/*
 * Draws a live wallpaper onto a surface: the current bitmap, scrolled horizontally by the launcher
 * offset, with semi-transparent refresh and setting buttons, or a centered message when there is
 * no bitmap. The engine forwards surface, offset and touch callbacks here, and each surface or
 * offset change redraws. The wallpaper list comes from loadWallpaperList, which the constructor
 * calls; subclasses must supply it because the base version throws. Width and height are static
 * and shared by all instances, and the button rectangles are recomputed from them on every draw.
 */
package demo.galmoori.wallpapereditor.livewallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import demo.galmoori.wallpapereditor.R;

import java.util.ArrayList;

public class CanvasPainter {
    /**
     * Set by onSurfaceChanged, so they stay zero until the first surface change.
     */
    protected static int height, width;
    private int currentWallpaperPosition = 0;
    private Wallpaper wallpaper;
    private ArrayList<Wallpaper> wallpaperList;
    private DodolWallpaperService service;
    private SurfaceHolder holder;
    private float xOffset;
    private Bitmap refreshBitmap, settingBitmap;
    /**
     * Static, so the touch subclass reads the rectangles from the last draw; refreshRect is null
     * until something has been drawn.
     */
    public static Rect refreshRect, settingRect;
    private Paint paint;
    private DodolWallpaperService.CanvasEngine canvasEngine;
    private SharedPreferences pref;

    public CanvasPainter(DodolWallpaperService service, DodolWallpaperService.CanvasEngine canvasEngine, SurfaceHolder surfaceHolder) {
        this.service = service;
        this.holder = surfaceHolder;
        this.canvasEngine = canvasEngine;
        //#1 set image from data
        loadWallpaperList();
        // These fields and pref are assigned after loadWallpaperList has already run, so an
        // override must not use them.
        refreshBitmap = Wallpaper.loadDataFromAsset(getContext(), "btn_change_n.png");
        settingBitmap = Wallpaper.loadDataFromAsset(getContext(), "btn_setting_n.png");
        paint = new Paint();
        // An alpha of 100 out of 255 makes the button icons about 39% opaque.
        paint.setAlpha(100);
        pref = DodolWallpaperService.getPref(getContext());
    }

    /**
     *
     * @return whether it's preview mode or real wallpaper
     */
    public boolean isPreview() {
        return canvasEngine.isPreview();
    }

    private void loadRefreshImagePosition() {
        // Values are in pixels; for example, size 50, x 20 and y 30 on a width of 720 give refresh
        // (20,30)-(70,80) and a mirrored setting rectangle (650,30)-(700,80).
        int refreshButtonSize = (int) service.getResources().getDimension(R.dimen.update_button_on_bitmap_size);
        int refreshX = (int) service.getResources().getDimension(R.dimen.update_button_on_bitmap_location_x);
        int refreshY = (int) service.getResources().getDimension(R.dimen.update_button_on_bitmap_location_y);
        refreshRect = new Rect(refreshX, refreshY, refreshX + refreshButtonSize, refreshY + refreshButtonSize);
        settingRect = new Rect(width - refreshX - refreshButtonSize, refreshY, width - refreshX, refreshY + refreshButtonSize);
    }

    /**
     * Reports the bitmap's own size, not the size of the drawn rectangle.
     */
    public int[] getRefreshButtonSize() {
        return new int[]{refreshBitmap.getWidth(), refreshBitmap.getHeight()};
    }

    public void drawSingleWallpaper(Wallpaper wallpaper) {
        loadRefreshImagePosition();
        // A null argument redraws the previous wallpaper, so this.wallpaper must already be
        // non-null.
        if (wallpaper != null) this.wallpaper = wallpaper;
        Canvas canvas = holder.lockCanvas();
        // lockCanvas returns null when the surface is not ready, and the frame is then skipped.
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);

            if (this.wallpaper.getBitmap() == null){
                //draw text
                drawTextInfo(canvas);
            } else {
                // xOffset runs from 0 to 1; a 1440-wide bitmap on a 720-wide screen at 0.5 shifts
                // the image left by 360 pixels.
                int offset = (int) ((this.wallpaper.getWidth() - width) * xOffset);
                canvas.drawBitmap(this.wallpaper.getBitmap(), -offset, 0, null);
                // && binds tighter than ||, so refresh shows when rotation is button-driven with
                // more than one wallpaper, or whenever a keyword query is stored.
                if (pref.getInt("wallpaper_rotation_type", DodolWallpaperService.ROTATION_BUTTON) == DodolWallpaperService.ROTATION_BUTTON && wallpaperList.size() > 1 || !TextUtils.isEmpty(pref.getString("wallpaper_query", null))) {
                    canvas.drawBitmap(refreshBitmap, null, refreshRect, paint);
                }
                canvas.drawBitmap(settingBitmap, null, settingRect, paint);
            }
            // Posting releases the canvas and must follow every successful lockCanvas.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * When wallpaper bitmap is null, draw message which is proper for current situation
     * @param canvas
     */
    private void drawTextInfo(Canvas canvas) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(30);
        textPaint.setColor(Color.WHITE);
        String text;
        if(isPreview()) {
            text = getContext().getString(R.string.preview_hint);
        } else {
            text = getContext().getString(R.string.no_wallpaper);
        }
        // Text wraps at 90% of the surface width; for example, 720 gives 648.
        StaticLayout layout = new StaticLayout(text, textPaint, width * 9/10, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        canvas.translate(width/2, height/2);
        layout.draw(canvas);
    }

    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Static fields, so every painter sees the latest surface size.
        CanvasPainter.width = width;
        CanvasPainter.height = height;
        draw();
    }

    public void onOffsetsChanged(float xOffset, float yOffset,
                                 float xOffsetStep, float yOffsetStep,
                                 int xPixelOffset, int yPixelOffset) {
        // Only the horizontal offset is kept; vertical scrolling is ignored.
        this.xOffset = xOffset;
        draw();
    }

    public void onDestroy() {
        if (wallpaper != null)
            wallpaper.recycle();
        if (wallpaperList != null) {
            for (Wallpaper wallpaper : wallpaperList)
                wallpaper.recycle();
        }
    }

    public DodolWallpaperService getContext() {
        return service;
    }

    public int getCurrentWallpaperPosition() {
        return currentWallpaperPosition;
    }

    public int getNextWallpaperPosition() {
        // Wraps to 0 after the last entry, so with 3 wallpapers position 2 goes to 0; the new
        // entry's bitmap is loaded before returning.
        currentWallpaperPosition++;
        if (currentWallpaperPosition >= wallpaperList.size())
            currentWallpaperPosition = 0;
        Wallpaper wallpaper = wallpaperList.get(currentWallpaperPosition);
        wallpaper.loadBitmap();
        return currentWallpaperPosition;
    }

    public void setWallpaper(ArrayList<Wallpaper> list) {
        wallpaperList = list;
        currentWallpaperPosition = 0;
        // The list must be non-empty; only entry 0 is loaded now, and the others load when
        // getNextWallpaperPosition reaches them.
        wallpaperList.get(0).loadBitmap();
    }

    public boolean hasWallpaper() {
        // True only when the first entry has a loaded bitmap.
        return wallpaperList.size() != 0 && wallpaperList.get(0).getBitmap() != null;
    }

    public void onSurfaceCreated(SurfaceHolder holder) {
        holder.setType(android.view.SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        draw();
    }

    public void draw() {
        // drawSingleWallpaper keeps the passed entry as the current wallpaper.
        drawSingleWallpaper(wallpaperList.get(currentWallpaperPosition));
    }

    public void drawNextWallpaper() {
        getNextWallpaperPosition();
        draw();
    }

    public void loadWallpaperList() {
        // The base version always throws, so a subclass must override it and fill the list through
        // setWallpaper.
        throw new NullPointerException("NO wallpaper data");
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onSurfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * The base painter never consumes touches; subclasses override this.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
