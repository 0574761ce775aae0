/*
 * Covers the album list tab and ImagesInAlbumActivity using helpers shared from
 * MyWallpapersTabTest and MakeTabTest.until, with the ShadowActiveWallpaper shadow installed. Each
 * test calls startHost, writes screen-sized JPEGs into the crop or old-version folders, and fills
 * MyAlbumDBManager and MyImagesDBManager before building the activity. The activity then reads the
 * same databases, so rows added after setup only show once it reloads, for example after pause and
 * resume. Thumbnails, current-wallpaper rows and copied images appear later than the call that
 * causes them, so those checks wait with until.
 */
package demo.galmoori.wallpapereditor;

import static demo.galmoori.wallpapereditor.MyWallpapersTabTest.app;
import static demo.galmoori.wallpapereditor.MakeTabTest.until;
import static demo.galmoori.wallpapereditor.MyWallpapersTabTest.assertScreenSized;
import static demo.galmoori.wallpapereditor.MyWallpapersTabTest.clickDialogOk;
import static demo.galmoori.wallpapereditor.MyWallpapersTabTest.jpg;
import static demo.galmoori.wallpapereditor.MyWallpapersTabTest.lastBroadcast;
import static demo.galmoori.wallpapereditor.MyWallpapersTabTest.layout;
import static demo.galmoori.wallpapereditor.MyWallpapersTabTest.screenH;
import static demo.galmoori.wallpapereditor.MyWallpapersTabTest.screenW;
import static demo.galmoori.wallpapereditor.MyWallpapersTabTest.setAppWallpaperActive;
import static demo.galmoori.wallpapereditor.MyWallpapersTabTest.startHost;
import static demo.galmoori.wallpapereditor.MyWallpapersTabTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import demo.galmoori.wallpapereditor.activity.ImageTransitionSettingWindow;
import demo.galmoori.wallpapereditor.activity.ImagesInAlbumActivity;
import demo.galmoori.wallpapereditor.activity.TabAlbumActivity;
import demo.galmoori.wallpapereditor.adapter.AlbumListViewAdapter;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.db.CurrentWallpaperDBManager;
import demo.galmoori.wallpapereditor.db.MyAlbumDBManager;
import demo.galmoori.wallpapereditor.db.MyImagesDBManager;
import demo.galmoori.wallpapereditor.livewallpaper.DodolWallpaperService;
import demo.galmoori.wallpapereditor.listitem.ItemForAlbumListView;
import demo.galmoori.wallpapereditor.livewallpaper.Wallpaper;
import demo.galmoori.wallpapereditor.preversionmanager.PreversionManager;
import demo.galmoori.wallpapereditor.service.CopyPreversionImagesService;

/** Job 3: the My albums tab (TabAlbumActivity + MyAlbumsPageManager); job 10: ImagesInAlbumActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyWallpapersTabTest.ShadowActiveWallpaper.class)
public class MyAlbumsTabTest {

    @Test
    public void listPreviewBackApplyDelete() throws Exception {
        startHost();
        File crop = new File(Cons.CROP_FOLDER_PATH);
        File red = jpg(crop, "red.jpg", screenW(), screenH(), Color.RED, 1_000_000L);
        File blue = jpg(crop, "blue.jpg", screenW(), screenH(), Color.BLUE, 1_000_000L);
        File green = jpg(crop, "green.jpg", screenW(), screenH(), Color.GREEN, 1_000_000L);
        MyAlbumDBManager albums = new MyAlbumDBManager(app());
        MyImagesDBManager images = new MyImagesDBManager(app());
        // An album with an empty name is listed as Album 1; a named one as Album 2 : Trip.
        albums.addOneAlbumAtDB(1, "", false, 0);
        images.insertOneImageInDB(1, red.getPath());
        albums.addOneAlbumAtDB(2, "Trip", false, 0);
        images.insertOneImageInDB(2, blue.getPath());
        images.insertOneImageInDB(2, green.getPath());

        TabAlbumActivity tab = Robolectric.buildActivity(TabAlbumActivity.class).setup().get();
        ListView list = tab.findViewById(R.id.albumListView);
        assertEquals(2, list.getAdapter().getCount());
        layout(list);
        assertEquals("Album 1", name(list, 0));
        assertEquals("Album 2 : Trip", name(list, 1));
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.albumThumbnail_ImageView);
        // The thumbnail loads later, so the test waits for it; the first album's only image is
        // red, checked as red over 200 and blue under 60.
        until(() -> thumbnail.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 60);

        View preview = tab.findViewById(R.id.preview_LinearLayout);
        AdapterView<?> grid = tab.findViewById(R.id.imagesInAlbumGridView);
        // Tapping a row swaps the list for the preview, whose grid holds that album's two images.
        tap(list, 1);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(tab.findViewById(R.id.album_share_TextView).isEnabled());
        assertTrue(tab.findViewById(R.id.album_apply_TextView).isEnabled());
        tab.findViewById(R.id.album_goList_TextView).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, preview.getVisibility());

        // one image, the app's wallpaper not active: saved, and the register dialog opens the chooser
        tap(list, 0);
        tab.findViewById(R.id.album_apply_TextView).performClick();
        assertTrue(DodolWallpaperService.getPref(app()).getString("wallpaper_list", "").contains(red.getPath()));
        clickDialogOk();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(tab).getNextStartedActivity().getAction());

        // one image, active: set at once
        setAppWallpaperActive();
        // Once the app's wallpaper is active, apply broadcasts the list and records it as current,
        // then starts the home screen.
        tab.findViewById(R.id.album_apply_TextView).performClick();
        ArrayList<Wallpaper> sent = lastBroadcast(DodolWallpaperService.ACTION_TYPE_NEW_WALLPAPER).getParcelableArrayListExtra("wallpaper_list");
        assertEquals(red.getPath(), sent.get(0).getUri());
        CurrentWallpaperDBManager current = new CurrentWallpaperDBManager(app());
        // The current-wallpaper row is written later than the click, hence the wait.
        until(() -> current.getWallpapers().size() == 1);
        assertEquals(red.getPath(), current.getWallpapers().get(0).getUri());
        assertTrue(shadowOf(tab).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // several images: the transition setting window
        tab.onBackPressed();
        tap(list, 1);
        tab.findViewById(R.id.album_apply_TextView).performClick();
        Intent transition = shadowOf(tab).getNextStartedActivity();
        assertEquals(ImageTransitionSettingWindow.class.getName(), transition.getComponent().getClassName());
        // The order of the two images is not fixed, so they are compared as sets.
        ArrayList<Wallpaper> two = transition.getParcelableArrayListExtra("wallpaperList");
        assertEquals(new HashSet<>(Arrays.asList(blue.getPath(), green.getPath())),
                new HashSet<>(Arrays.asList(two.get(0).getUri(), two.get(1).getUri())));

        // Deleting album 2 removes its row and its image entries but leaves album 1 and its image.
        tab.findViewById(R.id.album_delete_TextView).performClick();
        clickDialogOk();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, albums.getNumberOfMyAlbum());
        assertTrue(images.getImagePathByAlbumId(2).isEmpty());
        assertEquals(1, images.getImagePathByAlbumId(1).size());
    }

    /**
     * No albums: the no-album text. An album whose only image file was deleted: no images, so
     * share and apply are disabled.
     */
    @Test
    public void noAlbumAndEmptyAlbum() throws Exception {
        startHost();
        ActivityController<TabAlbumActivity> controller = Robolectric.buildActivity(TabAlbumActivity.class).setup();
        TabAlbumActivity tab = controller.get();
        View info = tab.findViewById(R.id.infoWhenNoAlbum_TextView);
        // With no albums, the no-album text shows.
        assertEquals(View.VISIBLE, info.getVisibility());

        File gone = jpg(new File(Cons.CROP_FOLDER_PATH), "gone.jpg", screenW(), screenH(), Color.RED, 1_000_000L);
        new MyAlbumDBManager(app()).addOneAlbumAtDB(0, "empty", false, 0);
        new MyImagesDBManager(app()).insertOneImageInDB(0, gone.getPath());
        // The database still lists the deleted file; pause and resume reload the list, which shows
        // the album but no images.
        gone.delete();
        controller.pause().resume();
        ListView list = tab.findViewById(R.id.albumListView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, info.getVisibility());
        tap(list, 0);
        assertFalse(tab.findViewById(R.id.album_share_TextView).isEnabled());
        assertFalse(tab.findViewById(R.id.album_apply_TextView).isEnabled());

        tab.findViewById(R.id.album_delete_TextView).performClick();
        clickDialogOk();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, info.getVisibility());

        // the album-update receiver goes with the tab
        int receivers = shadowOf(app()).getRegisteredReceivers().size();
        controller.pause().stop().destroy();
        assertEquals(receivers - 1, shadowOf(app()).getRegisteredReceivers().size());
    }

    /**
     * First run only: the old version's .img files become a new album (id one past the largest),
     * re-cut to the screen, and the list updates.
     */
    @Test
    public void firstRunCopiesOldVersionImages() throws Exception {
        startHost();
        File old = new File(PreversionManager.preversionFolderLocation);
        // Files left in the old-version folder by other tests are removed, so only the two .img
        // files below exist.
        File[] leftovers = old.listFiles();
        if (leftovers != null)
            for (File f : leftovers)
                f.delete();
        jpg(old, "1.img", screenW() * 2, screenH() * 2, Color.RED, 1_000_000L);
        jpg(old, "2.img", screenW(), screenH(), Color.BLUE, 1_000_000L);
        MyAlbumDBManager albums = new MyAlbumDBManager(app());
        // Existing ids 2, 7 and 4 make the new album's id 8, one past the largest. It is the
        // fourth row and is shown as Album 4, so the number shown is its row position plus one,
        // not its id.
        for (int id : new int[] { 2, 7, 4 })
            albums.addOneAlbumAtDB(id, "", false, 0);

        TabAlbumActivity tab = Robolectric.buildActivity(TabAlbumActivity.class).setup().get();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(CopyPreversionImagesService.class.getName(), service.getComponent().getClassName());
        // The tab only requests the copy service; it is run here by hand with flags 0 and start id
        // 1.
        Robolectric.buildService(CopyPreversionImagesService.class, service).create().startCommand(0, 1);
        ListView list = tab.findViewById(R.id.albumListView);
        until(() -> list.getAdapter().getCount() == 4);
        layout(list);
        assertEquals("Album 4 : " + tab.getString(R.string.preversion_image), name(list, 3));

        ArrayList<String> copied = new MyImagesDBManager(app()).getImagePathByAlbumId(8);
        // Each .img is copied as a .jpg of the same name. Both come out screen-sized, including
        // 1.img, which was twice the screen in each direction.
        assertEquals(new HashSet<>(Arrays.asList(Cons.PREV_VERSION_FOLDER_PATH + "/1.jpg", Cons.PREV_VERSION_FOLDER_PATH + "/2.jpg")),
                new HashSet<>(copied));
        for (String path : copied)
            assertScreenSized(path);

        // A second tab starts no copy service, since the copy runs on the first run only.
        Robolectric.buildActivity(TabAlbumActivity.class).setup();
        assertNull(shadowOf(app()).getNextStartedService());
    }

    /** Job 10: the album of album_id as a grid; a path already in the album is refused. */
    @Test
    public void imagesInAlbumActivityShowsItsAlbum() throws Exception {
        startHost();
        File crop = new File(Cons.CROP_FOLDER_PATH);
        File a = jpg(crop, "a.jpg", screenW(), screenH(), Color.RED, 1_000_000L);
        File b = jpg(crop, "b.jpg", screenW(), screenH(), Color.BLUE, 1_000_000L);
        MyImagesDBManager images = new MyImagesDBManager(app());
        assertTrue(images.insertOneImageInDB(3, a.getPath()));
        assertTrue(images.insertOneImageInDB(3, b.getPath()));
        // The same path twice in album 3 is refused, while the same path in album 5 is accepted.
        assertFalse(images.insertOneImageInDB(3, a.getPath()));
        assertTrue(images.insertOneImageInDB(5, a.getPath()));

        Intent intent = new Intent(app(), ImagesInAlbumActivity.class).putExtra("album_id", 3).putExtra("album_name", "Trip");
        Activity activity = Robolectric.buildActivity(ImagesInAlbumActivity.class, intent).setup().get();
        AdapterView<?> grid = activity.findViewById(R.id.imagesInAlbumGridView);
        // The grid lists only album 3's two paths, not album 5's copy of a.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(new HashSet<>(Arrays.asList(a.getPath(), b.getPath())),
                new HashSet<>(Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1))));
    }

    @Test
    public void promotionRowGetsAView() {
        Activity tab = Robolectric.buildActivity(TabAlbumActivity.class).setup().get();
        ArrayList<ItemForAlbumListView> items = new ArrayList<>(Arrays.asList(
                new ItemForAlbumListView(-1, "dodol App Promotion", false, 4, false, "")));
        AlbumListViewAdapter adapter = new AlbumListViewAdapter(tab, R.layout.item_subview02_listview, items, null, tab);
        // The adapter must build a view for a list holding only a promotion item.
        assertNotNull(adapter.getView(0, null, new ListView(tab)));
    }

    static String name(ListView list, int row) {
        // Reads the albumName text of a row's child view, so the list must be laid out first.
        return ((TextView) list.getChildAt(row).findViewById(R.id.albumName)).getText().toString();
    }
}
