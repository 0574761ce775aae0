/*
 * Runs the Make tab's photo rows under Robolectric and checks the files and screens they produce.
 * pick taps a row, checks that a gallery pick was asked for, and answers it with a MediaStore Uri.
 * The Media provider maps that Uri to a photo path through its _data column. Row 0 then opens
 * ImageCropActivity, whose confirm opens RegisterWallpaperActivity; row 1 saves a screen-sized
 * copy and opens RegisterWallpaperActivity directly. Loading and saving finish later than the
 * click, so until and started poll the main looper with short sleeps. Media.paths and the crop
 * folders are shared between tests, so setUp clears them before each one.
 */
package demo.galmoori.wallpapereditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import demo.galmoori.wallpapereditor.activity.ImageCropActivity;
import demo.galmoori.wallpapereditor.activity.RegisterWallpaperActivity;
import demo.galmoori.wallpapereditor.activity.TabMakeActivity;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.imageclass.CropImageView;
import demo.galmoori.wallpapereditor.util.LayoutUtils;

/** Job 4, rows 0 and 1: crop a picked photo, or take it whole, then RegisterWallpaperActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeTabTest {

    /** The device's MediaStore: answers `_data` for the Uris the gallery hands out. */
    public static class Media extends ContentProvider {
        /**
         * Static so the test can fill it while Robolectric owns the provider instance; setUp
         * clears it before each test.
         */
        static final Map<Uri, String> paths = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String path = paths.get(uri);
            if (path != null) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) row[i] = "_data".equals(projection[i]) ? path : null;
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static final int RED = Color.RED, BLUE = Color.BLUE;
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registered under the authority media, which MediaStore content Uris use, so the picked
        // Uris resolve to this provider.
        Robolectric.setupContentProvider(Media.class, "media");
        Media.paths.clear();
        clearFolders();
    }

    static void clearFolders() {
        for (String folder : new String[] { Cons.CROP_FOLDER_PATH, Cons.PREV_VERSION_FOLDER_PATH }) {
            // listFiles returns null when a folder does not exist yet; only the files inside are
            // removed, not the folders.
            File[] files = new File(folder).listFiles();
            if (files != null) for (File f : files) f.delete();
        }
    }

    /** A JPEG whose left half is red and right half blue, with an EXIF orientation when not 0. */
    static File photo(File dir, int width, int height, int orientation) throws Exception {
        dir.mkdirs();
        // The whole bitmap is painted red, then x from width/2 to the end blue; for 600x400 that
        // is red on x 0..299 and blue on x 300..599.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(RED);
        Paint blue = new Paint();
        blue.setColor(BLUE);
        canvas.drawRect(width / 2, 0, width, height, blue);
        File file = File.createTempFile("photo", ".jpg", dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so pixel checks on results go through near() rather than exact
            // equality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        if (orientation != 0) {
            // The orientation tag is written after compressing, because the JPEG encoder writes no
            // EXIF of its own.
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of idling plus a 5 ms sleep, so a little over five seconds for
        // background work. The final idle and assert fail the test if the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    /** The next activity of this type started, waiting for background work; null when none is. */
    static Intent started(Activity from, Class<?> type, boolean wait) throws InterruptedException {
        // With wait there are up to 1000 polls, otherwise one. Each poll drains every started
        // activity and discards those of other types, so a skipped start is gone for later checks.
        for (int i = 0; i < (wait ? 1000 : 1); i++) {
            ShadowLooper.idleMainLooper();
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
            }
            Thread.sleep(5);
        }
        return null;
    }

    static void tapRow(Activity make, int row) {
        ListView rows = make.findViewById(R.id.addWallpaperListView);
        // The list is laid out at 480x2000 so it creates its row views; performItemClick needs the
        // child at that position.
        rows.layout(0, 0, 480, 2000);
        rows.performItemClick(rows.getChildAt(row), row, row);
    }

    /** Taps a Make-tab row and does the gallery's part: it answers the pick with the photo. */
    TabMakeActivity pick(int row, File photo) {
        TabMakeActivity make = Robolectric.buildActivity(TabMakeActivity.class).setup().get();
        tapRow(make, row);
        ShadowActivity.IntentForResult gallery = shadowOf(make).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Id 7 is just a Uri to register; the Make tab has to look it up through Media to find the
        // photo's path.
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
        Media.paths.put(picked, photo.getPath());
        // Delivers RESULT_OK with the Uri as data, as the gallery would, which triggers the row's
        // crop or save step.
        shadowOf(make).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return make;
    }

    /** Opens the crop screen the Make tab asked for and waits for its crop box. */
    ImageCropActivity openCrop(TabMakeActivity make) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(make).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), started.intent.getComponent().getClassName());
        // Builds the crop screen from the very intent the Make tab started, so it gets the same
        // extras.
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, started.intent).setup().get();
        waitForBox(crop);
        return crop;
    }

    static CropImageView waitForBox(ImageCropActivity crop) throws Exception {
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // The crop box exists only after the image has loaded; the wait ends when there is exactly
        // one highlight and it is the one the activity crops.
        until(() -> view.mHighlightViews.size() == 1 && crop.highlightViewToCrop == view.mHighlightViews.get(0));
        return view;
    }

    /** Confirms the crop; returns the image list the RegisterWallpaperActivity it opens gets. */
    static List<String> confirm(ImageCropActivity crop) throws Exception {
        crop.findViewById(R.id.cropConfirmButton).performClick();
        // Waits because the crop is saved before RegisterWallpaperActivity is started; the crop
        // screen must then finish with RESULT_OK.
        Intent register = started(crop, RegisterWallpaperActivity.class, true);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return register.getStringArrayListExtra("imgList_toRegister");
    }

    static boolean near(int color, int expected) {
        // Sums the red and blue channel differences and accepts under 60, ignoring green. For
        // example (250, 0, 10) against RED gives 5 + 0 + 10 = 15 on the channels compared, which
        // is near.
        return Math.abs(Color.red(color) - Color.red(expected)) + Math.abs(Color.blue(color) - Color.blue(expected)) < 60;
    }

    /** The saved image: in the Crop folder, the screen's height and the given number of screen widths. */
    static Bitmap savedInCropFolder(List<String> images, int screens) throws Exception {
        assertEquals(1, images.size());
        File saved = new File(images.get(0));
        // Canonical paths, so a relative or linked folder path still matches.
        assertEquals(new File(Cons.CROP_FOLDER_PATH).getCanonicalPath(), saved.getParentFile().getCanonicalPath());
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        // The width is screens times the screen width: 1 for the vertical crop, 2 for the
        // horizontal one.
        assertEquals(screens * LayoutUtils.getScreenWidth(), out.getWidth());
        assertEquals(LayoutUtils.getScreenHeight(), out.getHeight());
        return out;
    }

    @Test
    public void cropRowCropsThePickedPhotoIntoTheCropFolder() throws Exception {
        TabMakeActivity make = pick(0, photo(app.getCacheDir(), 600, 400, 0));
        ImageCropActivity crop = openCrop(make);
        // The crop screen's drawable is 300 wide, half of the photo's 600.
        assertEquals(300, ((CropImageView) crop.findViewById(R.id.cropImageView)).getDrawable().getIntrinsicWidth());
        // vertical box: the screen's aspect ratio, as high as the photo, at its left edge (red)
        Rect box = crop.highlightViewToCrop.getCropRect();
        float screen = (float) LayoutUtils.getScreenWidth() / LayoutUtils.getScreenHeight();
        // The box has the screen's width-to-height ratio, within 0.01.
        assertEquals(screen, (float) box.width() / box.height(), 0.01f);

        Bitmap out = savedInCropFolder(confirm(crop), 1);
        // The box sits at the photo's red left edge, so the middle of the saved image is red.
        assertTrue(near(out.getPixel(out.getWidth() / 2, out.getHeight() / 2), RED));
        // the crop view still shows its preview until the screen is gone
        crop.findViewById(R.id.cropImageView).draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void pickTheMediaStoreDoesNotKnowCropsNothing() {
        TabMakeActivity make = Robolectric.buildActivity(TabMakeActivity.class).setup().get();
        tapRow(make, 0);
        ShadowActivity.IntentForResult gallery = shadowOf(make).getNextStartedActivityForResult();
        // Id 8 is never put in Media.paths, so the query returns no row and no crop screen is
        // started.
        Uri unknown = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 8);
        shadowOf(make).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(unknown));
        assertNull(shadowOf(make).getNextStartedActivityForResult());
        assertEquals("Fail to get Image", ShadowToast.getTextOfLatestToast());
    }

    static void drag(CropImageView view, float x, float y, float dx, float dy) {
        // Down, two moves at half and full distance, then up, 10 ms apart, all in the view's own
        // coordinates.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    static RectF onScreen(CropImageView view, Rect box) {
        // The crop rect is in image pixels; the image matrix maps it to view pixels so drags can
        // hit its edges.
        RectF r = new RectF(box);
        view.getImageMatrix().mapRect(r);
        return r;
    }

    @Test
    public void horizontalBoxIsTwiceAsWideAndDraggingMovesAndResizesIt() throws Exception {
        ImageCropActivity crop = openCrop(pick(0, photo(app.getCacheDir(), 600, 400, 0)));
        Rect vertical = crop.highlightViewToCrop.getCropRect();
        crop.findViewById(R.id.cropHorizontalSetButton).performClick();
        CropImageView view = waitForBox(crop);
        Rect horizontal = crop.highlightViewToCrop.getCropRect();
        assertEquals(vertical.height(), horizontal.height());
        // The horizontal box keeps the vertical box's height and doubles its aspect ratio, within
        // 0.02.
        assertEquals(2f * vertical.width() / vertical.height(), (float) horizontal.width() / horizontal.height(), 0.02f);

        // the right edge dragged inwards shrinks the box around its centre, keeping its shape
        RectF r = onScreen(view, horizontal);
        // The touch starts 2 px inside the right edge. A 40 px inward drag narrows the box by more
        // than 40 because both sides move, keeping the centre within 2 px and the ratio within
        // 0.03.
        drag(view, r.right - 2, r.centerY(), -40, 0);
        Rect smaller = crop.highlightViewToCrop.getCropRect();
        assertTrue(smaller.width() < horizontal.width() - 40);
        assertEquals(horizontal.centerX(), smaller.centerX(), 2);
        assertEquals((float) horizontal.width() / horizontal.height(), (float) smaller.width() / smaller.height(), 0.03f);

        // dragging inside moves it
        r = onScreen(view, smaller);
        // Dragging from the centre by (30, 10) in view pixels moves the box right and down while
        // its width stays within 1 px.
        drag(view, r.centerX(), r.centerY(), 30, 10);
        Rect moved = crop.highlightViewToCrop.getCropRect();
        assertTrue(moved.left > smaller.left + 15);
        assertTrue(moved.top > smaller.top);
        assertEquals(smaller.width(), moved.width(), 1);

        // the crop is written at the horizontal output size, twice the screen's width
        savedInCropFolder(confirm(crop), 2);
    }

    @Test
    public void exifRotatedPhotoIsCroppedUpright() throws Exception {
        // stored sideways (left red, right blue) and tagged "rotate 90": upright it is red above blue
        ImageCropActivity crop = openCrop(pick(0, photo(app.getCacheDir(), 400, 300, ExifInterface.ORIENTATION_ROTATE_90)));
        // The photo is stored 400x300 and tagged rotate 90, so upright it is 300x400 and the box
        // is taller than it is wide.
        Rect box = crop.highlightViewToCrop.getCropRect();
        assertTrue(box.height() > box.width());
        Bitmap out = savedInCropFolder(confirm(crop), 1);
        // Sampled at one fifth and four fifths of the height, clear of the red/blue boundary at
        // the middle.
        assertTrue(near(out.getPixel(out.getWidth() / 2, out.getHeight() / 5), RED));
        assertTrue(near(out.getPixel(out.getWidth() / 2, out.getHeight() * 4 / 5), BLUE));
    }

    @Test
    public void cancelClosesTheCropScreenWithoutACrop() throws Exception {
        TabMakeActivity make = pick(0, photo(app.getCacheDir(), 600, 400, 0));
        // Peek rather than get, so openCrop can still take the same intent and this test can
        // answer it later.
        ShadowActivity.IntentForResult started = shadowOf(make).peekNextStartedActivityForResult();
        ImageCropActivity crop = openCrop(make);
        // One file already sits in the crop folder while the crop screen is open, before any
        // confirm.
        assertEquals(1, new File(Cons.CROP_FOLDER_PATH).list().length);
        crop.findViewById(R.id.cropCencelButton).performClick();
        assertTrue(crop.isFinishing());
        assertNull(started(crop, RegisterWallpaperActivity.class, false));
        // the result goes back to the Make tab, which drops the file it had reserved for the crop
        shadowOf(make).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        String[] left = new File(Cons.CROP_FOLDER_PATH).list();
        // list() is null if the folder itself is gone, which counts as empty.
        assertEquals(0, left == null ? 0 : left.length);
    }

    @Test
    public void wholeImageRowSavesAScreenSizedCopyAndOpensRegister() throws Exception {
        // Row 1 opens no crop screen. A 600x1200 photo comes out as a single screen-sized image in
        // the crop folder.
        TabMakeActivity make = pick(1, photo(app.getCacheDir(), 600, 1200, 0));
        Intent register = started(make, RegisterWallpaperActivity.class, true);
        savedInCropFolder(register.getStringArrayListExtra("imgList_toRegister"), 1);
    }

    @Test
    public void wholeImageRowTurnsAFileThatIsNoImageIntoTheFailImage() throws Exception {
        File text = File.createTempFile("note", ".jpg", app.getCacheDir());
        // A text file with a .jpg name cannot be decoded; row 1 still opens
        // RegisterWallpaperActivity with a saved image of screen height.
        java.nio.file.Files.writeString(text.toPath(), "not an image");
        TabMakeActivity make = pick(1, text);
        Intent register = started(make, RegisterWallpaperActivity.class, true);
        Bitmap out = BitmapFactory.decodeFile(register.getStringArrayListExtra("imgList_toRegister").get(0));
        assertEquals(LayoutUtils.getScreenHeight(), out.getHeight());
    }
}
