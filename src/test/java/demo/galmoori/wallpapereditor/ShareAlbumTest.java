/*
 * Exercises album sharing and import-by-code against StubServer, which is started on port 80 over
 * a fresh temporary directory before each test and stopped and deleted after it. Albums are
 * written straight into the database by album(). Sharing runs albums tab, confirm dialog,
 * UploadImageWindow, then UploadImageService. Each step is built by the test from the intent
 * Robolectric recorded for the one before. Import opens row 5 of the Make tab, types a code and
 * ends in RegisterWallpaperActivity. await and the toast loops keep idling the main looper,
 * because uploads and downloads finish on other threads and post back to it.
 */
package demo.galmoori.wallpapereditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import demo.galmoori.wallpapereditor.activity.RegisterWallpaperActivity;
import demo.galmoori.wallpapereditor.activity.TabAlbumActivity;
import demo.galmoori.wallpapereditor.activity.TabMakeActivity;
import demo.galmoori.wallpapereditor.cons.Cons;
import demo.galmoori.wallpapereditor.custom_window.ShareAlbumWindow;
import demo.galmoori.wallpapereditor.custom_window.UploadImageWindow;
import demo.galmoori.wallpapereditor.db.MyAlbumDBManager;
import demo.galmoori.wallpapereditor.db.MyImagesDBManager;
import demo.galmoori.wallpapereditor.listitem.ItemForAlbumListView;
import demo.galmoori.wallpapereditor.publisher.bean.PublishInfo;
import demo.galmoori.wallpapereditor.publisher.bo.PublishManager;
import demo.galmoori.wallpapereditor.service.UploadImageService;
import demo.galmoori.wallpapereditor.util.LayoutUtils;
import demo.galmoori.wallpapereditor.util.Utils;
import server.StubServer;

/**
 * Job 9 (share, with job 8's upload window) and Make row 5 (import by code), against the stub publish
 * server on 127.0.0.1:80. Robolectric records started activities and services; the test starts them
 * as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAlbumTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File data;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own directory, so codes and uploaded photos never carry over between
        // tests.
        data = Files.createTempDirectory("publish").toFile();
        server = StubServer.start(80, data, new File(data, "images"));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Reverse order visits children before their parents, because a directory can only be
        // deleted once it is empty.
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(data.toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    @Test
    public void shareGivesCodeStoredOnAlbumAndShownAgainWithoutUpload() throws Exception {
        // One portrait and one landscape image, both written as real JPEGs.
        int albumId = album(image(600, 900), image(900, 600));
        UploadImageWindow window = shareFromAlbumsTab(albumId);

        Intent shown = await(ShareAlbumWindow.class);
        // The counter reads uploaded over total once both images are sent.
        assertEquals("2 / 2", ((TextView) window.findViewById(R.id.uploadingAmount_TextView)).getText().toString());
        assertTrue(window.isFinishing());
        assertEquals("Upload Done", ShadowToast.getTextOfLatestToast());
        String code = shown.getStringExtra("uploadresult");
        // The share code is all digits.
        assertTrue(code, code.matches("[0-9]+"));
        Activity codeWindow = Robolectric.buildActivity(ShareAlbumWindow.class, shown).setup().get();
        assertEquals(code, ((EditText) codeWindow.findViewById(R.id.shareCode_EditText)).getText().toString());
        assertEquals(code, new MyAlbumDBManager(app).getShareCode_ByAlbumId(albumId));
        // The server holds exactly the two uploaded files.
        assertEquals(2, new File(data, "photos").list().length);

        // Sharing it again (a new albums tab, read from the DB) shows the stored code, no upload.
        TabAlbumActivity tab = Robolectric.buildActivity(TabAlbumActivity.class).setup().get();
        // The second share reads the stored code from the database and opens ShareAlbumWindow
        // directly.
        tapShare(tab, albumId);
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareAlbumWindow.class.getName(), again.getComponent().getClassName());
        assertEquals(code, again.getStringExtra("uploadresult"));
        // Still two photos, which shows nothing was uploaded a second time.
        assertEquals(2, new File(data, "photos").list().length);
    }

    /** Files left empty (as a failed download leaves them) are refused by the server. */
    @Test
    public void refusedUploadShowsErrorAndLeavesAlbumUnshared() throws Exception {
        // Empty files with image names, which the server refuses.
        int albumId = album(Utils.createEmptyImageFileAt(Cons.CROP_FOLDER_PATH).getPath(),
                Utils.createEmptyImageFileAt(Cons.CROP_FOLDER_PATH).getPath());
        UploadImageWindow window = shareFromAlbumsTab(albumId);

        String error = app.getString(R.string.upload_error);
        // Polls for up to 30 seconds, idling the main looper so the toast posted from the
        // background can show.
        for (long end = System.currentTimeMillis() + 30000; !ShadowToast.showedToast(error); ) {
            assertTrue("no upload error", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The extra wait and idle let any later toast or started activity appear before the checks
        // below.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(window.isFinishing());
        // No ShareAlbumWindow is started on failure.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(new MyAlbumDBManager(app).getShareCode_ByAlbumId(albumId));
    }

    @Test
    public void importByCodeGivesAlbumWithTheSharedImages() throws Exception {
        List<String> shared = Arrays.asList(image(600, 900), image(900, 600));
        // Publishes straight through PublishManager, without the UI, so there is a real code to
        // import.
        String code = PublishManager.publishWallpaper(PublishInfo.Builder("id", "name", "userid", "creationDate",
                "downloadCount", "Uploaded Wallpaper Album", "description", "Link Title", "Link URL",
                PublishManager.uploadImages(shared)));

        Dialog dialog = openImportDialog();
        EditText edit = dialog.findViewById(R.id.forEditTextDialog_EditText);
        // The dialog starts with "#" already typed, so append keeps it in front of the code.
        assertEquals("#", edit.getText().toString());
        edit.append(code);
        dialog.findViewById(R.id.forEditTextDialog_ok_TextView).performClick();

        Intent register = await(RegisterWallpaperActivity.class);
        ArrayList<String> paths = register.getStringArrayListExtra("imgList_toRegister");
        assertEquals(2, paths.size());
        for (String path : paths) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // re-cut to the screen: its height; a wide image keeps its wider width
            assertEquals(LayoutUtils.getScreenHeight(), bitmap.getHeight());
            assertTrue(bitmap.getWidth() >= LayoutUtils.getScreenWidth());
        }
        ArrayList<ItemForAlbumListView> albums = new ArrayList<>();
        new MyAlbumDBManager(app).setAlbumItemsIntoArrayList(albums);
        // The imported album is the last one in the list.
        ItemForAlbumListView imported = albums.get(albums.size() - 1);
        assertEquals("#" + code, imported.albumName);
        // The album's database images are the same paths, in the same order, that were handed to
        // the register screen.
        assertEquals(paths, new MyImagesDBManager(app).getImagePathByAlbumId(imported.albumId));
        // With images to register, the screen stays open.
        assertFalse(Robolectric.buildActivity(RegisterWallpaperActivity.class, register).setup().get().isFinishing());
    }

    @Test
    public void importDialogRefusesEmptyAndLettersAndUnknownCodeImportsNothing() throws Exception {
        Dialog dialog = openImportDialog();
        // Only the "#" prefix is present: the dialog refuses it with a toast and stays open.
        dialog.findViewById(R.id.forEditTextDialog_ok_TextView).performClick();
        assertEquals(app.getString(R.string.mustEnterAlbumCode), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.forEditTextDialog_EditText)).setText("#12a4");
        dialog.findViewById(R.id.forEditTextDialog_ok_TextView).performClick();
        assertEquals("Fail : Only numbers are available!", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        dialog = openImportDialog();
        ((EditText) dialog.findViewById(R.id.forEditTextDialog_EditText)).setText("999999");
        dialog.findViewById(R.id.forEditTextDialog_ok_TextView).performClick();
        Intent register = await(RegisterWallpaperActivity.class);
        assertTrue(register.getStringArrayListExtra("imgList_toRegister").isEmpty());
        // With nothing to register, the register screen finishes itself and shows the import error
        // toast.
        assertTrue(Robolectric.buildActivity(RegisterWallpaperActivity.class, register).setup().get().isFinishing());
        assertEquals("Import Error", ShadowToast.getTextOfLatestToast());
    }

    /** The server gone after its config was read: sharing reports the upload error; importing finds nothing. */
    @Test
    public void unreachableServerFailsShareAndImportCleanly() throws Exception {
        // This call is made while the server is still up, so the client has read the server's
        // config before it is stopped.
        PublishManager.importWallpaper("1");
        server.stop();
        int albumId = album(image(600, 900), image(900, 600));
        shareFromAlbumsTab(albumId);
        String error = app.getString(R.string.upload_error);
        // Same polling as above, with the sleep moved into the loop's update clause.
        for (long end = System.currentTimeMillis() + 30000; !ShadowToast.showedToast(error); Thread.sleep(50)) {
            assertTrue("no upload error", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
        assertNull(new MyAlbumDBManager(app).getShareCode_ByAlbumId(albumId));

        Dialog dialog = openImportDialog();
        ((EditText) dialog.findViewById(R.id.forEditTextDialog_EditText)).setText("#123");
        // With the server stopped, import still reaches the register screen, only with an empty
        // list.
        dialog.findViewById(R.id.forEditTextDialog_ok_TextView).performClick();
        assertTrue(await(RegisterWallpaperActivity.class).getStringArrayListExtra("imgList_toRegister").isEmpty());
    }

    // ---- helpers ----

    private String image(int width, int height) throws Exception {
        // createEmptyImageFileAt is used only to obtain a fresh file name; jpg then overwrites
        // that file with a real image of the given size.
        String name = Utils.createEmptyImageFileAt(Cons.CROP_FOLDER_PATH).getName();
        return MyWallpapersTabTest.jpg(new File(Cons.CROP_FOLDER_PATH), name, width, height, Color.BLACK, System.currentTimeMillis()).getPath();
    }

    /**
     * Stores a new album named "Trip" and links each path to it in the images table.
     */
    private int album(String... paths) {
        MyAlbumDBManager albums = new MyAlbumDBManager(app);
        int albumId = albums.getNewAlbumIdNumber();
        albums.addOneAlbumAtDB(albumId, "Trip", false, 0);
        for (String path : paths) {
            new MyImagesDBManager(app).insertOneImageInDB(albumId, path);
        }
        return albumId;
    }

    /** Albums tab: tap the album, tap share. */
    private void tapShare(Activity tab, int albumId) {
        ListView list = tab.findViewById(R.id.albumListView);
        // Clicks every row whose album id matches, with a null view; if none matches, share is
        // tapped with no album selected.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ItemForAlbumListView) list.getAdapter().getItem(i)).albumId == albumId) {
                list.performItemClick(null, i, i);
            }
        }
        tab.findViewById(R.id.album_share_TextView).performClick();
    }

    /** Share from the albums tab up to the running upload: dialog OK, upload window, its service. */
    private UploadImageWindow shareFromAlbumsTab(int albumId) {
        TabAlbumActivity tab = Robolectric.buildActivity(TabAlbumActivity.class).setup().get();
        tapShare(tab, albumId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The expected text only fits two-image albums, which is what every caller passes.
        String message = ((TextView) dialog.findViewById(R.id.forSimpleBasicDialog_Info)).getText().toString();
        assertTrue(message, message.contains("Upload 2 images"));
        dialog.findViewById(R.id.forSimpleBasicDialog_ok_TextView).performClick();

        Intent upload = shadowOf(app).getNextStartedActivity();
        assertEquals(UploadImageWindow.class.getName(), upload.getComponent().getClassName());
        UploadImageWindow window = Robolectric.buildActivity(UploadImageWindow.class, upload).setup().get();
        Intent service;
        // Skips any other services the app started until the upload service's intent comes up.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!UploadImageService.class.getName().equals(service.getComponent().getClassName()));
        // The album id travels to the service as an int extra; -1 is returned only if it is
        // missing.
        assertEquals(albumId, service.getIntExtra("albumId", -1));
        // Runs the service's onCreate, then onStartCommand with flags 0 and start id 1, as the
        // system would.
        Robolectric.buildService(UploadImageService.class, service).create().startCommand(0, 1);
        return window;
    }

    private Dialog openImportDialog() {
        Activity make = Robolectric.buildActivity(TabMakeActivity.class).setup().get();
        ListView rows = make.findViewById(R.id.addWallpaperListView);
        // The layout pass creates the row views so that getChildAt(5) returns the import-by-code
        // row.
        rows.layout(0, 0, 480, 2000);
        rows.performItemClick(rows.getChildAt(5), 5, 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns only if the latest dialog is the text-entry one.
        assertNotNull(dialog.findViewById(R.id.forEditTextDialog_EditText));
        return dialog;
    }

    /** Runs the main looper until the app starts an activity of this type (background work runs meanwhile). */
    private Intent await(Class<? extends Activity> type) throws InterruptedException {
        // Every 50 ms the loop idles the main looper and checks for a started activity, giving up
        // after 30 seconds.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                // The first activity started must be of the awaited type; anything else fails the
                // test instead of being skipped.
                assertEquals(type.getName(), started.getComponent().getClassName());
                return started;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }
}
