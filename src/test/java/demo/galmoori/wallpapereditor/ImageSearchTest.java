/*
 * Covers the network-backed features: the image search screen, the keyword wallpaper and the live
 * wallpaper's refresh touch. All of them run against StubServer, started on port 80 before each
 * test and stopped after it. A test controls what a search finds by leaving exactly one image in
 * the server's image folder (onlyImage). Then it drives the UI, waits with MakeTabTest.until for
 * the asynchronous work, and checks the saved files, the preferences, the broadcasts and the
 * intents. For the wallpaper service, Holder stands in for the system surface so the painter draws
 * into a bitmap.
 */
package demo.galmoori.wallpapereditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import demo.galmoori.wallpapereditor.activity.DownloadImageActivity;
import demo.galmoori.wallpapereditor.activity.RegisterWallpaperActivity;
import demo.galmoori.wallpapereditor.activity.TabMakeActivity;
import demo.galmoori.wallpapereditor.activity.TapHostActivity;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.dialog_basic.RegisterWallpaperDialog;
import demo.galmoori.wallpapereditor.dialog_edittext.getAlbumFromKeywordDialog;
import demo.galmoori.wallpapereditor.livewallpaper.CanvasPainterBasicTouchEvent;
import demo.galmoori.wallpapereditor.livewallpaper.DodolWallpaperService;
import demo.galmoori.wallpapereditor.livewallpaper.Wallpaper;
import server.StubServer;

/**
 * Make rows 3 (image by search) and 4 (keyword wallpaper) and the live wallpaper's refresh button
 * with a search word, against the stub search server (server.StubServer) on port 80. Each test
 * writes the one image the server may find into the server's image folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi", shadows = MyWallpapersTabTest.ShadowActiveWallpaper.class)
public class ImageSearchTest {
    /**
     * Opaque red and opaque blue as ARGB ints; assertColor compares them channel by channel.
     */
    static final int RED = 0xffff0000, BLUE = 0xff0000ff;
    final Application app = RuntimeEnvironment.getApplication();
    File images;
    StubServer server;
    TabMakeActivity make;

    @Before
    public void startServerAndApp() throws Exception {
        MyWallpapersTabTest.ShadowActiveWallpaper.active = null;
        // The server serves images from this folder, and the folder is made before the server
        // starts.
        images = new File(app.getCacheDir(), "search-images");
        images.mkdirs();
        // The server's own data goes in a separate folder, so deleting search images never touches
        // it.
        server = StubServer.start(80, new File(app.getCacheDir(), "server-data"), images);
        Robolectric.buildActivity(TapHostActivity.class).setup(); // makes the image folders
        // Kept in a field because clickRow and the result checks all work on this one make tab.
        make = Robolectric.buildActivity(TabMakeActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        // Stops the server so the next test can start a new one on port 80.
        server.stop();
    }

    /** Leaves exactly one image file in the search folder: a 60x200 picture of one colour. */
    void onlyImage(String name, int color) throws Exception {
        // Deletes every earlier image first, so a search can only find the one written here.
        for (File f : images.listFiles()) f.delete();
        Bitmap b = Bitmap.createBitmap(60, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(images, name))) {
            // PNG is lossless, so the quality value of 100 has no effect and the stored colour is
            // exact.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    void clickRow(int row) {
        ListView rows = make.findViewById(R.id.addWallpaperListView);
        // A null view works here because ListView dispatches to its click listener by position.
        rows.performItemClick(null, row, row);
    }

    static void assertColor(int expected, int actual) {
        // Compares each of the four 8-bit channels and allows a difference under 16 for lossy JPEG
        // output; for example, with RED expected, an actual 0xfffe0203 differs by 3, 2, 1 and 0
        // and passes.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 16);
        }
    }

    @Test
    public void searchFlingAndOkSavesTheShownImage() throws Exception {
        clickRow(3);
        // Row 3 starts the download screen for a result; the screen is rebuilt from that exact
        // intent so its result can later be read.
        Intent started = shadowOf(make).getNextStartedActivityForResult().intent;
        DownloadImageActivity download = Robolectric.buildActivity(DownloadImageActivity.class, started).setup().get();
        EditText box = download.findViewById(R.id.forDownloadActivity_searchEditText);

        // empty box: toast only
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(app.getString(R.string.pleaseEnterSearchTerm), ShadowToast.getTextOfLatestToast());

        // a word: its one image shows (the reply's first link, the channel's own, is skipped)
        onlyImage("sea-red.png", RED);
        box.setText("sea");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The latest dialog closing is taken as the sign that the search has finished.
        MakeTabTest.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        ImageView shown = download.findViewById(R.id.forDownloadActivity_gettingImage_ImageView);
        // (30, 100) is the centre of the 60 by 200 test image.
        assertColor(RED, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(30, 100));
        // fling: another search for the word shows what it finds now
        onlyImage("deep-sea-blue.png", BLUE);
        fling(shown);
        MakeTabTest.until(() -> !ShadowDialog.getLatestDialog().isShowing());

        download.findViewById(R.id.forDownloadActivity_ok_button).performClick();
        // Saving runs asynchronously, so the test waits for the screen to finish before reading
        // its result.
        MakeTabTest.until(download::isFinishing);
        Intent register = shadowOf(download).getNextStartedActivity();
        assertEquals(RegisterWallpaperActivity.class.getName(), register.getComponent().getClassName());
        String path = register.getStringArrayListExtra("imgList_toRegister").get(0);
        // The saved image goes to the crop folder, the same path is sent to register under
        // imgList_toRegister, and it is returned as the activity result.
        assertEquals(Cons.CROP_FOLDER_PATH, new File(path).getParent());
        assertEquals(path, shadowOf(download).getResultIntent().getStringExtra("selectedImage"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // Both sizes equal the 320 by 480 pixel screen the w320dp-h480dp-mdpi qualifiers set up,
        // and (160, 240) is its centre.
        assertEquals(320, saved.getWidth());
        assertEquals(480, saved.getHeight());
        assertColor(BLUE, saved.getPixel(160, 240));
        // the image view still shows it until the screen is gone
        shown.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void okBeforeAnySearchOrAfterOneThatFoundNothingReportsNoImage() throws Exception {
        // Null skips the search; "nothing" searches for a word with no image on the server. Both
        // must end the same way.
        for (String word : new String[] { null, "nothing" }) {
            clickRow(3);
            Intent started = shadowOf(make).getNextStartedActivityForResult().intent;
            DownloadImageActivity download = Robolectric.buildActivity(DownloadImageActivity.class, started).setup().get();
            if (word != null) {
                EditText box = download.findViewById(R.id.forDownloadActivity_searchEditText);
                box.setText(word);
                box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                MakeTabTest.until(() -> !ShadowDialog.getLatestDialog().isShowing());
            }
            download.findViewById(R.id.forDownloadActivity_ok_button).performClick();
            MakeTabTest.until(download::isFinishing);
            // The failure comes back as RESULT_CANCELED with didnt_get_image set. Passing it to
            // the make tab checks the toast that tab shows.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(download).getResultCode());
            Intent result = shadowOf(download).getResultIntent();
            assertTrue(result.getBooleanExtra("didnt_get_image", false));
            shadowOf(make).receiveResult(started, Activity.RESULT_CANCELED, result);
            assertEquals("Fail to get Image", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void keywordMakesTheWordsImageAndSetsIt() throws Exception {
        clickRow(4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Row 4 opens the keyword dialog; confirming it empty gives a toast and leaves the dialog
        // open.
        assertTrue(dialog instanceof getAlbumFromKeywordDialog);
        dialog.findViewById(R.id.forEditTextDialog_ok_TextView).performClick();
        assertEquals(app.getString(R.string.mustEnterSearchTerm), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        onlyImage("sea-red.png", RED);
        keyword(dialog, "sea");
        // The keyword image is written to the naver image folder as the word plus ".jpg".
        String path = Cons.NAVERIMAGE_FOLDER_PATH + "/sea.jpg";
        Bitmap made = BitmapFactory.decodeFile(path);
        assertEquals(320, made.getWidth());
        assertEquals(480, made.getHeight());
        assertColor(RED, made.getPixel(160, 240));
        // The word is saved with the wallpaper list, and the broadcast carries it too, so the
        // service can fetch again for the same word.
        assertEquals("sea", DodolWallpaperService.getPref(app).getString("wallpaper_query", null));
        assertTrue(DodolWallpaperService.getPref(app).getString("wallpaper_list", "").contains(path));
        Intent sent = lastWallpaperBroadcast();
        assertEquals("sea", sent.getStringExtra("wallpaper_query"));

        // no image for the word: the app's "no image" picture takes its place
        clickRow(4);
        keyword(ShadowDialog.getLatestDialog(), "nothing");
        assertEquals(64, BitmapFactory.decodeFile(Cons.NAVERIMAGE_FOLDER_PATH + "/nothing.jpg").getWidth());

        // the app's wallpaper is the active one: the new word goes to it and home shows
        MyWallpapersTabTest.setAppWallpaperActive();
        clickRow(4);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.forEditTextDialog_EditText)).setText("sea");
        dialog.findViewById(R.id.forEditTextDialog_ok_TextView).performClick();
        // With the app's wallpaper already active, the word is sent straight to it and a home
        // intent is started instead of the register dialog.
        MakeTabTest.until(() -> shadowOf(make).peekNextStartedActivity() != null);
        assertTrue(shadowOf(make).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(app.getString(R.string.registComplete), ShadowToast.getTextOfLatestToast());
        // No later dialog was shown, so the latest dialog is still the keyword dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    /** Types the word into the keyword dialog, confirms, and waits for RegisterWallpaperDialog. */
    void keyword(Dialog dialog, String word) throws Exception {
        ((EditText) dialog.findViewById(R.id.forEditTextDialog_EditText)).setText(word);
        dialog.findViewById(R.id.forEditTextDialog_ok_TextView).performClick();
        // The dialog closes as soon as it is confirmed, before the image work is finished.
        assertFalse(dialog.isShowing());
        MakeTabTest.until(() -> ShadowDialog.getLatestDialog() instanceof RegisterWallpaperDialog && ShadowDialog.getLatestDialog().isShowing());
        // Dismissed here so that later isShowing checks do not find this register dialog still
        // open.
        ShadowDialog.getLatestDialog().dismiss();
    }

    Intent lastWallpaperBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans from the end so the newest matching broadcast is returned; null if there is none.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (DodolWallpaperService.ACTION_TYPE_NEW_WALLPAPER.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    @Test
    public void refreshButtonWithAWordFetchesANewImage() throws Exception {
        // the state the keyword wallpaper leaves: its image and the word saved with it
        String path = MyWallpapersTabTest.jpg(new File(Cons.NAVERIMAGE_FOLDER_PATH), "sea.jpg", 320, 480, RED, System.currentTimeMillis()).getPath();
        ArrayList<Wallpaper> list = new ArrayList<>();
        list.add(new Wallpaper(path));
        DodolWallpaperService.saveWallpaper(app, list, "sea", DodolWallpaperService.ROTATION_BUTTON);
        // The server now has only a blue image, so a refresh that fetches again has to change the
        // file from red to blue.
        onlyImage("sea-blue.png", BLUE);

        // the wallpaper host gives the painter a surface
        DodolWallpaperService service = Robolectric.setupService(DodolWallpaperService.class);
        DodolWallpaperService.CanvasEngine engine = (DodolWallpaperService.CanvasEngine) service.onCreateEngine();
        SurfaceHolder holder = new Holder(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        CanvasPainterBasicTouchEvent painter = new CanvasPainterBasicTouchEvent(service, engine, holder);
        // Gives the painter the same 320 by 480 size as the holder's bitmap before the surface is
        // created.
        painter.onSurfaceChanged(holder, 0, 320, 480);
        painter.onSurfaceCreated(holder);

        // The touch is sent to the centre of the painter's refresh area.
        Rect refresh = CanvasPainterBasicTouchEvent.refreshRect;
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, refresh.centerX(), refresh.centerY(), 0);
        // True means the painter handled the touch.
        assertTrue(painter.onTouchEvent(up));
        MakeTabTest.until(() -> lastWallpaperBroadcast() != null);
        Intent sent = lastWallpaperBroadcast();
        assertEquals("sea", sent.getStringExtra("wallpaper_query"));
        ArrayList<Wallpaper> sentList = sent.getParcelableArrayListExtra("wallpaper_list");
        assertEquals(path, sentList.get(0).getUri());
        // The refreshed image replaces the file at the same path, which now decodes to blue.
        assertColor(BLUE, BitmapFactory.decodeFile(path).getPixel(160, 240));
    }

    /** The surface the live-wallpaper system gives the engine: here a bitmap. */
    static class Holder implements SurfaceHolder {
        final Bitmap screen;
        Holder(Bitmap screen) { this.screen = screen; }
        public Canvas lockCanvas() { return new Canvas(screen); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) { }
        /**
         * The frame is always the full bitmap, starting at 0,0.
         */
        public Rect getSurfaceFrame() { return new Rect(0, 0, screen.getWidth(), screen.getHeight()); }
        public Surface getSurface() { return null; }
        public boolean isCreating() { return false; }
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
    }

    /**
     * Sends a horizontal swipe at y 100: four events 10 ms apart, x going from 20 to 200, so 180
     * px in 30 ms.
     */
    void fling(View view) {
        long t = SystemClock.uptimeMillis();
        float[] xs = { 20, 60, 120, 200 };
        for (int i = 0; i < xs.length; i++) {
            // The first event is DOWN, the last is UP, and the two between are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, xs[i], 100, 0);
            view.dispatchTouchEvent(e);
            // Each event is recycled once it has been dispatched, because obtain takes it from a
            // shared pool.
            e.recycle();
        }
    }
}
