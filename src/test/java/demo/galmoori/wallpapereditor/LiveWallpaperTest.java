/*
 * Drives DodolWallpaperService the way the wallpaper system does and checks what it draws by
 * reading pixels. attach builds a Host whose surface draws into a bitmap, and it must run before
 * any broadcast the test expects the engine to act on. images writes PNGs whose two halves carry
 * known colors. sendNewWallpaper broadcasts a list and runs the main looper. shown then names the
 * image by the color at one fixed pixel. seconds moves the looper clock for timed rotation. The
 * service's preferences outlive a Host, so an engine attached later in a test starts from what
 * earlier broadcasts or saveWallpaper stored.
 */
package demo.galmoori.wallpapereditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.os.SystemClock;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.android.internal.view.BaseSurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import demo.galmoori.wallpapereditor.activity.TapHostActivity;
import demo.galmoori.wallpapereditor.livewallpaper.DodolWallpaperService;
import demo.galmoori.wallpapereditor.livewallpaper.Wallpaper;

/**
 * Job 7: the live wallpaper. The tests play the wallpaper system: they bind the service and attach
 * an engine through IWallpaperService (taking the app's engine from the wrapper's hidden mEngine),
 * give the engine's own holder a surface that draws on a bitmap (the window manager's part, which
 * Robolectric's window session does not give), report surface, visibility and offsets as the
 * engine's updateSurface and reportVisibility do, and send touches through
 * IWallpaperEngine.dispatchPointer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LiveWallpaperTest {
    /**
     * The qualifiers give a 360x640dp screen at mdpi, where one dp is one pixel, so W and H are
     * the surface size in pixels; every image is 2*W wide so that it can scroll.
     */
    static final int W = 360, H = 640;
    /**
     * Image i is painted LEFT[i] on its left half and RIGHT[i] on its right; all eight colors
     * differ, so one pixel tells both which image and which half is on screen, and images() can
     * make at most four images.
     */
    static final int[] LEFT = { Color.RED, Color.GREEN, Color.BLUE, Color.GRAY },
            RIGHT = { Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.WHITE };
    final Application app = RuntimeEnvironment.getApplication();

    /** One attached engine as the system holds it. */
    static class Host {
        /**
         * The engine binder handed to attachEngine; touches go through it, while surface,
         * visibility and offset calls go straight to engine.
         */
        IWallpaperEngine binder;
        DodolWallpaperService.CanvasEngine engine;
        /**
         * Bitmap the surface's lockCanvas wraps, so it holds the last frame the engine drew, at
         * the surface's size.
         */
        Bitmap screen;
        BaseSurfaceHolder holder;

        int pixel(int x, int y) { return screen.getPixel(x, y); }

        /** Any pixel of r other than the background. */
        boolean marked(Rect r, int background) {
            for (int x = r.left; x < r.right; x++)
                for (int y = r.top; y < r.bottom; y++)
                    if (screen.getPixel(x, y) != background) return true;
            return false;
        }

        /**
         * Calls onVisibilityChanged directly rather than through reportVisibility, so the engine
         * is told about every call, even one that repeats the current state.
         */
        void visible(boolean visible) { engine.onVisibilityChanged(visible); }

        void tap(int x, int y) throws Exception {
            // Down and up share downTime t and the same point, 50 ms apart, so the pair reads as a
            // tap rather than a drag.
            long t = SystemClock.uptimeMillis();
            touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            touch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }

        void fling() throws Exception {
            // A right-to-left swipe: down at x 300, moves to 240, 180 and 120 at 10 ms steps, up
            // at x 60 after 40 ms, which is 240 px in 40 ms along y 500.
            long t = SystemClock.uptimeMillis();
            touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 500, 0));
            for (int i = 1; i <= 3; i++)
                touch(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 - 60 * i, 500, 0));
            touch(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, 500, 0));
        }

        void touch(MotionEvent event) throws Exception {
            binder.dispatchPointer(event);
            // Runs whatever the dispatch queued on the main looper, so the engine has handled the
            // event and redrawn before the caller reads the screen.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Binds the service, attaches an engine of the given surface size and shows it. */
    Host attach(boolean preview, int width, int height) throws Exception {
        DodolWallpaperService service = Robolectric.setupService(DodolWallpaperService.class);
        // onBind with the wallpaper service action returns the service's IWallpaperService binder;
        // asInterface turns it into a callable interface.
        IWallpaperService wallpaperService = IWallpaperService.Stub.asInterface(
                service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
        Host host = new Host();
        // Only attachEngine matters: it stores the engine binder in host. The other callbacks do
        // nothing, and setWallpaper hands out no file.
        wallpaperService.attach(new IWallpaperConnection.Stub() {
            @Override public void attachEngine(IWallpaperEngine engine, int displayId) { host.binder = engine; }
            @Override public void engineShown(IWallpaperEngine engine) {}
            @Override public android.os.ParcelFileDescriptor setWallpaper(String name) { return null; }
            @Override public void onWallpaperColorsChanged(android.app.WallpaperColors colors, int displayId) {}
            @Override public void onLocalWallpaperColorsChanged(android.graphics.RectF area, android.app.WallpaperColors colors, int displayId) {}
        }, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, width, height, new Rect(),
                Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
        // attachEngine runs from a message on the main looper, so host.binder is still null until
        // the looper is idled.
        ShadowLooper.idleMainLooper();
        // The binder is the platform's wrapper; the app's CanvasEngine sits in its mEngine field.
        host.engine = ReflectionHelpers.getField(host.binder, "mEngine");
        host.screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        host.holder = (BaseSurfaceHolder) host.engine.getSurfaceHolder();
        // Each lockCanvas returns a new Canvas over host.screen, so every frame lands in that
        // bitmap; unlockCanvasAndPost has nothing to post.
        host.holder.mSurface = new Surface() {
            @Override public Canvas lockCanvas(Rect dirty) { return new Canvas(host.screen); }
            @Override public void unlockCanvasAndPost(Canvas canvas) {}
        };
        // The frame size is set before the callbacks so the holder reports width x height when the
        // engine asks during onSurfaceChanged.
        host.holder.setSurfaceFrameSize(width, height);
        // Created, then changed, then visible: the order the system reports them, which leaves the
        // engine with a sized surface before it is told to draw.
        host.engine.onSurfaceCreated(host.holder);
        host.engine.onSurfaceChanged(host.holder, PixelFormat.RGBX_8888, width, height);
        host.visible(true);
        return host;
    }

    /** Image i: twice the screen wide, LEFT[i] on its left half and RIGHT[i] on its right half. */
    ArrayList<Wallpaper> images(int count) throws Exception {
        // Each bitmap is erased to RIGHT[i], then its first W columns are painted LEFT[i]; for i =
        // 1 that is green on x 0..359 and cyan on x 360..719.
        ArrayList<Wallpaper> list = new ArrayList<Wallpaper>();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(2 * W, H, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(RIGHT[i]);
            new Canvas(bitmap).drawRect(0, 0, W, H, paint(LEFT[i]));
            // PNG at quality 100 is lossless, so the exact-color comparisons in shown() hold. The
            // file names repeat, so a later call overwrites the files of an earlier one.
            File file = new File(app.getCacheDir(), "wallpaper" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            list.add(new Wallpaper(file.getPath()));
        }
        return list;
    }

    static android.graphics.Paint paint(int color) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(color);
        return paint;
    }

    /**
     * The broadcast the app's screens send: with "rotation_type" as ImageTransitionSettingWindow
     * does, without it as MyImagesPageManager does.
     */
    void sendNewWallpaper(ArrayList<Wallpaper> list, Integer rotationType) {
        // The engine acts only on this action; with rotationType null the extra is left out, as
        // the comment says of MyImagesPageManager.
        Intent intent = new Intent("demo.galmoori.wallpapereditor.ACTION.new_wallpaper");
        intent.putExtra("wallpaper_list", list);
        if (rotationType != null)
            intent.putExtra("rotation_type", rotationType);
        app.sendBroadcast(intent);
        // The broadcast is delivered on the main looper, so idling it lets the receiver store the
        // list and redraw before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    Rect refreshRect() {
        // getDimension returns pixels, cut to int here; at mdpi they equal the dp values in the
        // resources.
        int size = (int) app.getResources().getDimension(R.dimen.update_button_on_bitmap_size);
        int x = (int) app.getResources().getDimension(R.dimen.update_button_on_bitmap_location_x);
        int y = (int) app.getResources().getDimension(R.dimen.update_button_on_bitmap_location_y);
        return new Rect(x, y, x + size, y + size);
    }

    Rect settingRect(int width) {
        Rect r = refreshRect();
        // Mirrors refreshRect across the vertical centre of a surface of the given width: if
        // refresh spanned x 10 to 50, at width 360 this spans x 310 to 350.
        return new Rect(width - r.right, r.top, width - r.left, r.bottom);
    }

    /** Index of the image on screen (shown unscrolled). */
    int shown(Host host) {
        // Samples (180, 630): horizontally centred, 10 px above the bottom edge. Unscrolled, that
        // point shows the image's LEFT color. A scrolled view (a RIGHT color), the black
        // background or any other color gives -1. The point is fixed, so it is only meaningful for
        // a W x H host.
        int color = host.pixel(W / 2, H - 10);
        for (int i = 0; i < LEFT.length; i++)
            if (color == LEFT[i]) return i;
        return -1;
    }

    static void seconds(int seconds) {
        // Advances the main looper's clock by that many seconds and runs every message that falls
        // due, which drives the engine's timed redraws.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    Intent nextStarted() {
        // Pops the next activity the app started, or null when none is left, so each call consumes
        // one start.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void drawsTheNewListRotatesByButtonAndOpensTheApp() throws Exception {
        Host host = attach(false, W, H);
        WindowManager.LayoutParams window = ReflectionHelpers.getField(host.engine, "mLayout");
        // The engine's window must not carry FLAG_NOT_TOUCHABLE, or dispatchPointer would have
        // nothing to deliver.
        assertEquals("touches reach the engine", 0, window.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // With no list saved the screen is black, with text in the band just below the centre.
        assertTrue("no-wallpaper text", host.marked(new Rect(W / 4, H / 2, 3 * W / 4, H / 2 + 40), Color.BLACK));
        // Before any list exists, a tap in the middle opens TapHostActivity.
        host.tap(W / 2, H / 2);
        assertEquals(TapHostActivity.class.getName(), nextStarted().getComponent().getClassName());

        ArrayList<Wallpaper> list = images(2);
        sendNewWallpaper(list, null);
        // The broadcast list is stored as a string under wallpaper_list that holds each image's
        // uri.
        String saved = DodolWallpaperService.getPref(app).getString("wallpaper_list", null);
        assertTrue(saved.contains(list.get(0).getUri()) && saved.contains(list.get(1).getUri()));
        assertEquals(0, shown(host));
        assertTrue("refresh button", host.marked(refreshRect(), LEFT[0]));
        assertTrue("setting button", host.marked(settingRect(W), LEFT[0]));
        // An xOffset of 1 with a 0.5 step scrolls to the right half, so the sample pixel turns
        // RIGHT[0]; offset 0 restores the left half that shown() expects.
        host.engine.onOffsetsChanged(1f, 0f, 0.5f, 0f, 0, 0);
        assertEquals(RIGHT[0], host.pixel(W / 2, H - 10));
        host.engine.onOffsetsChanged(0f, 0f, 0.5f, 0f, 0, 0);

        // With two images and no rotation type, each tap on the refresh button moves to the next
        // image and wraps: 0 to 1, then back to 0.
        host.tap(refreshRect().centerX(), refreshRect().centerY());
        assertEquals(1, shown(host));
        host.tap(refreshRect().centerX(), refreshRect().centerY());
        assertEquals(0, shown(host));
        assertNull("a tap on the image opens nothing", nextStarted());
        // Once a list is shown, a tap on the image itself starts no activity.
        host.tap(W / 2, H / 2);
        assertNull(nextStarted());

        host.tap(settingRect(W).centerX(), settingRect(W).centerY());
        Intent started = nextStarted();
        // The setting button opens TapHostActivity; FLAG_ACTIVITY_NEW_TASK must be set because it
        // is started from a service context.
        assertEquals(TapHostActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A second tap on the setting button right after the first starts nothing and leaves the
        // image unchanged.
        host.tap(settingRect(W).centerX(), settingRect(W).centerY());
        assertNull("locked", nextStarted());
        assertEquals(0, shown(host));
    }

    @Test
    public void drawsHintTextOrTheSavedListAtTheSurfaceSize() throws Exception {
        // A size other than W x H checks that layout follows the surface size, not the screen.
        int w = 300, h = 500;
        Host preview = attach(true, w, h);
        Host real = attach(false, w, h);
        Rect text = new Rect(w / 4, h / 2, 3 * w / 4, h / 2 + 40);
        assertTrue("hint text", preview.marked(text, Color.BLACK));
        assertTrue(real.marked(text, Color.BLACK));
        // The preview's hint text and the real engine's no-wallpaper text draw different pixels.
        assertFalse("hint and no-wallpaper text differ", preview.screen.sameAs(real.screen));
        preview.tap(w / 2, h / 2);
        assertNull("the preview opens nothing", nextStarted());

        // A recreated engine of another size draws what the app saved: one image has no refresh
        // button ...
        DodolWallpaperService.saveWallpaper(app, images(1), null, DodolWallpaperService.ROTATION_BUTTON);
        Host one = attach(false, W, H);
        assertEquals(0, shown(one));
        assertFalse(one.marked(refreshRect(), LEFT[0]));
        assertTrue(one.marked(settingRect(W), LEFT[0]));
        // ... unless a search word keeps it refreshable.
        DodolWallpaperService.saveWallpaper(app, images(1), "cat", DodolWallpaperService.ROTATION_BUTTON);
        // Sized w x h, so the setting button is found with settingRect(w), mirrored on the smaller
        // width.
        Host word = attach(false, w, h);
        assertTrue(word.marked(refreshRect(), LEFT[0]));
        assertTrue(word.marked(settingRect(w), LEFT[0]));
    }

    @Test
    public void rotatesByFlingVisibilityTimeAndUnknownTypesByButton() throws Exception {
        Host host = attach(false, W, H);

        // With ROTATION_TOUCH there is no refresh button, and a fling moves from image 0 to image
        // 1.
        sendNewWallpaper(images(3), DodolWallpaperService.ROTATION_TOUCH);
        assertEquals(0, shown(host));
        assertFalse("no refresh button", host.marked(refreshRect(), LEFT[0]));
        host.fling();
        assertEquals(1, shown(host));

        sendNewWallpaper(images(3), DodolWallpaperService.ROTATION_VISIBILITY);
        // After the new list and hiding, image 0 is on screen; showing again moves to image 1, and
        // a fling no longer rotates under this type.
        host.visible(false);
        assertEquals(0, shown(host));
        host.visible(true);
        assertEquals(1, shown(host));
        host.fling();
        assertEquals(1, shown(host));

        sendNewWallpaper(images(3), DodolWallpaperService.ROTATION_TIME);
        // Under ROTATION_TIME the image changes every ten seconds of visible time: still 1 at 9 s,
        // 2 at 10 s, and back to 0 (three images) ten seconds later.
        host.visible(false);
        host.visible(true);
        assertEquals(1, shown(host));
        seconds(9);
        assertEquals(1, shown(host));
        seconds(1);
        assertEquals(2, shown(host));
        seconds(10);
        assertEquals(0, shown(host));
        host.visible(false);
        // While the engine is hidden, sixty seconds pass and the screen stays on image 0.
        seconds(60);
        assertEquals(0, shown(host));
        // A recreated engine keeps the saved type.
        Host again = attach(false, W, H);
        seconds(10);
        assertEquals(2, shown(again));
        // A new list ends the running time painter: the old images never come back.
        sendNewWallpaper(new ArrayList<Wallpaper>(images(4).subList(3, 4)), DodolWallpaperService.ROTATION_BUTTON);
        seconds(30);
        assertEquals(3, shown(again));

        // Type 7 is stored as given under wallpaper_rotation_type, yet visibility, flings and time
        // then rotate nothing; only the refresh button does, 0 to 1.
        sendNewWallpaper(images(3), 7);
        assertEquals(7, DodolWallpaperService.getPref(app).getInt("wallpaper_rotation_type", -1));
        host.visible(false);
        host.visible(true);
        host.fling();
        seconds(30);
        assertEquals(0, shown(host));
        host.tap(refreshRect().centerX(), refreshRect().centerY());
        assertEquals(1, shown(host));
    }
}
