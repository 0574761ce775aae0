/*
 * Tests two flows: picking images into a new album, and registering images as the wallpaper,
 * including the transition setting used when there are several images. Each test writes real
 * photos into the crop folder, drives the activities through Robolectric and follows each hand-off
 * through the intent it starts. Results are checked in the album and image databases, the
 * current-wallpaper database, the service's preferences, the broadcasts sent, toasts and dialogs.
 * setUp clears the folders and the shadow's active wallpaper so that no test sees files or
 * wallpaper state left by another.
 */
package demo.galmoori.wallpapereditor;

import static demo.galmoori.wallpapereditor.MakeTabTest.photo;
import static demo.galmoori.wallpapereditor.MakeTabTest.started;
import static demo.galmoori.wallpapereditor.MakeTabTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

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

import demo.galmoori.wallpapereditor.activity.ImageSelectorForAlbumActivity;
import demo.galmoori.wallpapereditor.activity.ImageTransitionSettingWindow;
import demo.galmoori.wallpapereditor.activity.RegisterWallpaperActivity;
import demo.galmoori.wallpapereditor.activity.TabMakeActivity;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.db.CurrentWallpaperDBManager;
import demo.galmoori.wallpapereditor.db.MyAlbumDBManager;
import demo.galmoori.wallpapereditor.db.MyImagesDBManager;
import demo.galmoori.wallpapereditor.dialog_basic.RegisterWallpaperDialog;
import demo.galmoori.wallpapereditor.listitem.ItemForAlbumListView;
import demo.galmoori.wallpapereditor.livewallpaper.DodolWallpaperService;
import demo.galmoori.wallpapereditor.livewallpaper.Wallpaper;

/** Job 4 row 2 (album from my images), job 5 (RegisterWallpaperActivity), job 6 (transition setting). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MyWallpapersTabTest.ShadowActiveWallpaper.class)
public class AlbumAndRegisterTest {

    /**
     * Action of the broadcast that hands a wallpaper list to the service; lastBroadcast matches
     * intents against it.
     */
    static final String NEW_WALLPAPER = "demo.galmoori.wallpapereditor.ACTION.new_wallpaper";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Photos made by photo(crop, ...) land here, and these are the images the selector grid offers
     * in these tests.
     */
    final File crop = new File(Cons.CROP_FOLDER_PATH);

    @Before
    public void setUp() {
        // Both resets touch static or on-disk state that outlives a single test, so they must run
        // before every test.
        MakeTabTest.clearFolders();
        // Null means the app's wallpaper is not active; tests that need it active call
        // setAppWallpaperActive themselves.
        MyWallpapersTabTest.ShadowActiveWallpaper.active = null;
    }

    ImageSelectorForAlbumActivity openSelector() throws Exception {
        // Row 2 of the make tab is the entry to the album selector; started() returns the intent
        // it launched, which is then used to build the selector.
        TabMakeActivity make = Robolectric.buildActivity(TabMakeActivity.class).setup().get();
        MakeTabTest.tapRow(make, 2);
        Intent intent = started(make, ImageSelectorForAlbumActivity.class, false);
        ImageSelectorForAlbumActivity selector = Robolectric.buildActivity(ImageSelectorForAlbumActivity.class, intent).setup().get();
        GridView grid = selector.findViewById(R.id.imageSelector_imageList_GridView);
        // Without an explicit measure and layout the GridView creates no child views, so
        // getChildAt in tapImage would return null; 480 by 2000 leaves room to lay out every test
        // photo.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        return selector;
    }

    static void tapImage(Activity selector, int position) {
        GridView grid = selector.findViewById(R.id.imageSelector_imageList_GridView);
        // The position serves as both the position and the id, and the clicked child is the
        // laid-out cell at that position.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    static LinearLayout picked(Activity selector) {
        return selector.findViewById(R.id.imageSelector_addedImages_LinearLayout);
    }

    /**
     * Sends the paths under the same extra key the selector uses; calling it with no paths sends
     * an empty list, which registerBranches uses for its error case.
     */
    RegisterWallpaperActivity register(String... paths) {
        Intent intent = new Intent(app, RegisterWallpaperActivity.class)
                .putStringArrayListExtra("imgList_toRegister", new ArrayList<>(Arrays.asList(paths)));
        return Robolectric.buildActivity(RegisterWallpaperActivity.class, intent).setup().get();
    }

    Intent lastBroadcast(String action) {
        Intent last = null;
        // Goes through every broadcast and keeps the last one with this action, so a later send
        // replaces an earlier one; the result is null if none matched.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) last = i;
        return last;
    }

    /**
     * Reduces wallpapers to URI strings so that ordered lists can be compared with assertEquals.
     */
    static List<String> uris(List<Wallpaper> list) {
        List<String> out = new ArrayList<>();
        for (Wallpaper w : list) out.add(w.getUri());
        return out;
    }

    @Test
    public void albumRowMakesAnAlbumOfThePickedImagesAndOpensRegister() throws Exception {
        String a = photo(crop, 300, 500, 0).getPath(), b = photo(crop, 500, 300, 0).getPath();
        ImageSelectorForAlbumActivity selector = openSelector();
        tapImage(selector, 0);
        tapImage(selector, 1);
        // Two different grid positions give two thumbnails in the picked strip.
        assertEquals(2, picked(selector).getChildCount());
        selector.findViewById(R.id.imageSelector_ok_TextView).performClick();

        ArrayList<ItemForAlbumListView> albums = new ArrayList<>();
        new MyAlbumDBManager(app).setAlbumItemsIntoArrayList(albums);
        assertEquals(1, albums.size());
        List<String> stored = new MyImagesDBManager(app).getImagePathByAlbumId(albums.get(0).albumId);
        // Compared as sets because the tests do not fix the order in which the database returns
        // paths.
        assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(stored));
        Intent register = started(selector, RegisterWallpaperActivity.class, false);
        // The register extra must match the database's own order, so the activity gets exactly
        // what was stored.
        assertEquals(stored, register.getStringArrayListExtra("imgList_toRegister"));
        assertTrue(selector.isFinishing());
    }

    @Test
    public void selectorRefusesATwiceTappedImageUnpicksAThumbnailAndAnEmptyAlbum() throws Exception {
        photo(crop, 300, 500, 0);
        ImageSelectorForAlbumActivity selector = openSelector();
        tapImage(selector, 0);
        // Tapping the same position a second time is refused with a toast and does not add a
        // second thumbnail.
        tapImage(selector, 0);
        assertEquals("Already Added Image", ShadowToast.getTextOfLatestToast());
        assertEquals(1, picked(selector).getChildCount());

        // Clicking a picked thumbnail removes it, which leaves the album empty for the next check.
        picked(selector).getChildAt(0).performClick();
        assertEquals(0, picked(selector).getChildCount());
        // With nothing picked, OK only shows a toast: the selector stays open and no album row is
        // written.
        selector.findViewById(R.id.imageSelector_ok_TextView).performClick();
        assertEquals(app.getString(R.string.plaeseAddImage), ShadowToast.getTextOfLatestToast());
        assertFalse(selector.isFinishing());
        assertEquals(0, new MyAlbumDBManager(app).getNumberOfMyAlbum());
    }

    @Test
    public void registerAppliesOneImageAsTheActiveWallpaper() throws Exception {
        // With the app's wallpaper active, one image is applied directly instead of opening the
        // register dialog shown in registerBranches.
        MyWallpapersTabTest.setAppWallpaperActive();
        String path = photo(crop, 300, 500, 0).getPath();
        RegisterWallpaperActivity register = register(path);
        // Confirms the table starts empty, so the later check proves the click wrote to it.
        assertTrue(new CurrentWallpaperDBManager(app).getWallpapers().isEmpty());
        register.findViewById(R.id.registerWallpaper_applyDirectlyButton).performClick();

        Intent sent = lastBroadcast(NEW_WALLPAPER);
        ArrayList<Wallpaper> list = sent.getParcelableArrayListExtra("wallpaper_list");
        assertEquals(Arrays.asList(path), uris(list));
        // The database is checked through until instead of right after the click, because the
        // write is not required to be finished by then.
        until(() -> uris(new CurrentWallpaperDBManager(app).getWallpapers()).equals(Arrays.asList(path)));
        assertEquals(app.getString(R.string.registComplete), ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerBranches() throws Exception {
        // Two photos of the same size still get different paths, so each list entry can be
        // identified.
        String a = photo(crop, 300, 500, 0).getPath(), b = photo(crop, 300, 500, 0).getPath();

        // one image while another wallpaper is active: saved for the service, then the register dialog
        RegisterWallpaperActivity one = register(a);
        one.findViewById(R.id.registerWallpaper_applyDirectlyButton).performClick();
        // The service preference keeps the list as one string, so containment of the path is all
        // that is checked.
        assertTrue(DodolWallpaperService.getPref(app).getString("wallpaper_list", "").contains(a));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RegisterWallpaperDialog && dialog.isShowing());

        // several: the transition setting window gets them all
        RegisterWallpaperActivity several = register(a, b);
        several.findViewById(R.id.registerWallpaper_applyDirectlyButton).performClick();
        Intent setting = started(several, ImageTransitionSettingWindow.class, false);
        ArrayList<Wallpaper> list = setting.getParcelableArrayListExtra("wallpaperList");
        // Several images open the setting window instead of applying, and their order is the order
        // the register intent gave.
        assertEquals(Arrays.asList(a, b), uris(list));

        // none: a toast, and it closes
        RegisterWallpaperActivity none = register();
        assertEquals("Import Error", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    /**
     * Reads a radio button's state by comparing its drawable, pixel by pixel, with the decoded
     * selected-button image; a drawable that is not a BitmapDrawable would fail the cast.
     */
    boolean selected(Activity window, int radio) {
        ImageView view = window.findViewById(radio);
        return ((BitmapDrawable) view.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.btn_radiobutton_select));
    }

    @Test
    public void transitionSettingStoresTheChoiceForTheServiceAndReopensWithIt() throws Exception {
        String a = photo(crop, 300, 500, 0).getPath(), b = photo(crop, 300, 500, 0).getPath();
        RegisterWallpaperActivity register = register(a, b);
        register.findViewById(R.id.registerWallpaper_applyDirectlyButton).performClick();
        Intent intent = started(register, ImageTransitionSettingWindow.class, false);

        ImageTransitionSettingWindow window = Robolectric.buildActivity(ImageTransitionSettingWindow.class, intent).setup().get();
        // A fresh window starts on the by-button option.
        assertTrue(selected(window, R.id.byButtonTransitionOptionRadioButton_ImageView));
        // Tapping the option's label, not its radio image, is enough to move the selection.
        window.findViewById(R.id.byTimeImageTransitionOption_TextView).performClick();
        assertTrue(selected(window, R.id.byTimeImageTransitionOptionRadioButton_ImageView));
        assertFalse(selected(window, R.id.byButtonTransitionOptionRadioButton_ImageView));
        window.findViewById(R.id.confirmImageTransitionOption_Button).performClick();

        // The same choice is stored in two places, the editor's own preferences and the service's
        // preferences, and the broadcast carries it too; all three are checked.
        assertEquals(3, app.getSharedPreferences("LiveWallPaperEditorPref", Context.MODE_PRIVATE).getInt("howToImageChange", -1));
        SharedPreferences service = DodolWallpaperService.getPref(app);
        assertEquals(DodolWallpaperService.ROTATION_TIME, service.getInt("wallpaper_rotation_type", -1));
        String saved = service.getString("wallpaper_list", "");
        assertTrue(saved.contains(a) && saved.contains(b));
        assertEquals(3, lastBroadcast(NEW_WALLPAPER).getIntExtra("rotation_type", -1));
        // Confirming ends on the register dialog, as a single image does when another wallpaper is
        // active.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RegisterWallpaperDialog);

        // A new window built from the unchanged intent still shows by-time, so the selection comes
        // from stored preferences and not from the intent.
        ImageTransitionSettingWindow again = Robolectric.buildActivity(ImageTransitionSettingWindow.class, intent).setup().get();
        assertTrue(selected(again, R.id.byTimeImageTransitionOptionRadioButton_ImageView));
        assertFalse(selected(again, R.id.byButtonTransitionOptionRadioButton_ImageView));
    }
}
