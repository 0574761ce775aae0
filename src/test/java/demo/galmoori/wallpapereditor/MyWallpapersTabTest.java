package demo.galmoori.wallpapereditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import demo.galmoori.wallpapereditor.activity.TabWallpaperActivity;
import demo.galmoori.wallpapereditor.activity.TapHostActivity;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.db.CurrentWallpaperDBManager;
import demo.galmoori.wallpapereditor.livewallpaper.DodolWallpaperService;
import demo.galmoori.wallpapereditor.livewallpaper.Wallpaper;
import demo.galmoori.wallpapereditor.util.LayoutUtils;

/** Job 2: the My wallpapers tab (TabWallpaperActivity + MyImagesPageManager). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyWallpapersTabTest.ShadowActiveWallpaper.class)
public class MyWallpapersTabTest {

    @Test
    public void tapDeleteApplyAndBack() throws Exception {
        startHost();
        File older = jpg(new File(Cons.CROP_FOLDER_PATH), "older.jpg", screenW(), screenH(), Color.RED, 1_000_000L);
        File newer = jpg(new File(Cons.PREV_VERSION_FOLDER_PATH), "newer.jpg", screenW(), screenH(), Color.BLUE, 2_000_000L);
        setAppWallpaperActive();

        TabWallpaperActivity tab = Robolectric.buildActivity(TabWallpaperActivity.class).setup().get();
        AdapterView<?> grid = tab.findViewById(R.id.images_GridView);
        MakeTabTest.until(() -> grid.getAdapter().getCount() == 2);

        tap(grid, 0);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.imagePreview_RelativeLayout).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) tab.findViewById(R.id.preview_ImageView)).getDrawable()).getBitmap());
        tab.onBackPressed();
        assertFalse(tab.isFinishing());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.imagesList_RelativeLayout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.imagePreview_RelativeLayout).getVisibility());

        tap(grid, 0);
        tab.findViewById(R.id.image_delete_TextView).performClick();
        clickDialogOk();
        assertFalse(newer.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.imagesList_RelativeLayout).getVisibility());

        tap(grid, 0);
        tab.findViewById(R.id.image_apply_TextView).performClick();
        ArrayList<Wallpaper> sent = lastBroadcast(DodolWallpaperService.ACTION_TYPE_NEW_WALLPAPER).getParcelableArrayListExtra("wallpaper_list");
        assertEquals(older.getPath(), sent.get(0).getUri());
        CurrentWallpaperDBManager db = new CurrentWallpaperDBManager(tab);
        MakeTabTest.until(() -> db.getWallpapers().size() == 1);
        assertEquals(older.getPath(), db.getWallpapers().get(0).getUri());
        assertTrue(shadowOf(tab).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /** The app's wallpaper is not the active one: it is saved and the register dialog opens the chooser. */
    @Test
    public void applyWhenNotActiveOpensLiveWallpaperChooser() throws Exception {
        startHost();
        File image = jpg(new File(Cons.CROP_FOLDER_PATH), "one.jpg", screenW(), screenH(), Color.GREEN, 1_000_000L);
        TabWallpaperActivity tab = Robolectric.buildActivity(TabWallpaperActivity.class).setup().get();
        AdapterView<?> grid = tab.findViewById(R.id.images_GridView);
        MakeTabTest.until(() -> grid.getAdapter().getCount() == 1);
        tap(grid, 0);
        tab.findViewById(R.id.image_apply_TextView).performClick();

        String saved = DodolWallpaperService.getPref(tab).getString("wallpaper_list", "");
        assertTrue(saved, saved.contains(image.getPath()));
        assertNotNull(lastBroadcast(DodolWallpaperService.ACTION_TYPE_NEW_WALLPAPER));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.forSimpleBasicDialog_ok_TextView).performClick();
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, inner.getAction());
    }

    /** Only non-empty .jpg files are listed, newest first; a wrong-size image is re-cut to the screen. */
    @Test
    public void listingRules() throws Exception {
        startHost();
        TabWallpaperActivity empty = Robolectric.buildActivity(TabWallpaperActivity.class).setup().get();
        MakeTabTest.until(() -> empty.findViewById(R.id.infoWhenNoImage_TextView).getVisibility() == View.VISIBLE);

        File crop = new File(Cons.CROP_FOLDER_PATH);
        File a = jpg(crop, "a.jpg", screenW(), screenH(), Color.RED, 1_000_000L);
        File b = jpg(new File(Cons.PREV_VERSION_FOLDER_PATH), "b.jpg", screenW(), screenH(), Color.BLUE, 3_000_000L);
        File wrongSize = jpg(crop, "c.jpg", screenW() * 2, screenH() * 3, Color.GREEN, 2_000_000L);
        File zero = new File(crop, "zero.jpg");
        zero.createNewFile();
        File png = jpg(crop, "d.png", screenW(), screenH(), Color.RED, 4_000_000L);

        TabWallpaperActivity tab = Robolectric.buildActivity(TabWallpaperActivity.class).setup().get();
        AdapterView<?> grid = tab.findViewById(R.id.images_GridView);
        MakeTabTest.until(() -> grid.getAdapter().getCount() == 3);
        Thread.sleep(300); // nothing more comes
        ShadowLooper.idleMainLooper();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.GONE, tab.findViewById(R.id.infoWhenNoImage_TextView).getVisibility());
        assertFalse(zero.exists());
        assertTrue(png.exists());
        assertScreenSized(wrongSize.getPath());

        // newest first: the re-cut image is the newest file now, then b (3000 s), then a (1000 s)
        File[] newestFirst = { wrongSize, b, a };
        for (File expected : newestFirst) {
            tap(grid, 0);
            tab.findViewById(R.id.image_delete_TextView).performClick();
            clickDialogOk();
            assertFalse(expected.getName(), expected.exists());
        }
        assertEquals(View.VISIBLE, tab.findViewById(R.id.infoWhenNoImage_TextView).getVisibility());
    }

    // ---- helpers shared by this tests ----

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the launcher activity (which prepares the image folders) with empty image folders
     * and no active live wallpaper.
     */
    static TapHostActivity startHost() {
        ShadowActiveWallpaper.active = null;
        for (String folder : new String[] { Cons.CROP_FOLDER_PATH, Cons.PREV_VERSION_FOLDER_PATH }) {
            File[] files = new File(folder).listFiles();
            if (files != null)
                for (File f : files)
                    f.delete();
        }
        return Robolectric.buildActivity(TapHostActivity.class).setup().get();
    }

    static int screenW() {
        return LayoutUtils.getScreenWidth();
    }

    static int screenH() {
        return LayoutUtils.getScreenHeight();
    }

    static File jpg(File dir, String name, int w, int h, int color, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * The device part: which live wallpaper is active. (Robolectric's own ShadowWallpaperManager
     * names android.app.wallpaper.WallpaperDescription, which SDK 35's android-all lacks, so
     * WallpaperManager cannot load with it.)
     */
    @Implements(WallpaperManager.class)
    public static class ShadowActiveWallpaper {
        static WallpaperInfo active;

        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return active;
        }
    }

    /** This app's DodolWallpaperService becomes the active live wallpaper. */
    static void setAppWallpaperActive() throws Exception {
        Intent service = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().queryIntentServices(service, PackageManager.GET_META_DATA).get(0);
        ShadowActiveWallpaper.active = new WallpaperInfo(app(), info);
    }

    /** Lays the list out as the screen would (its adapter binds the cells) and taps one. */
    static void tap(AdapterView<?> grid, int position) {
        layout(grid);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    static void clickDialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.forSimpleBasicDialog_ok_TextView).performClick();
    }

    static void assertScreenSized(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        assertEquals(path, screenW() + "x" + screenH(), bounds.outWidth + "x" + bounds.outHeight);
    }

    static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--)
            if (action.equals(sent.get(i).getAction()))
                return sent.get(i);
        throw new AssertionError("no broadcast " + action);
    }
}
