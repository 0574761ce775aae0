/*
 * Checks that the app starts at all: one launcher activity that hosts three tabs, the make tab
 * listing its rows, and every activity declared in the manifest getting through setup. Activities
 * are found through the package manager and loaded by name, so an activity added to the manifest
 * is covered without a change here. The crop activity is the one case that gets the two path
 * extras it reads.
 */
package demo.galmoori.wallpapereditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowLooper;

import demo.galmoori.wallpapereditor.activity.TabMakeActivity;
import demo.galmoori.wallpapereditor.activity.TapHostActivity;

/** Job 1: the launcher starts with its tabs, and every activity of the manifest opens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensThreeTabsAndMakeRows() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Asks the package manager for every launcher entry in this package; exactly one is
        // allowed, and it must be the tab host.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        assertEquals(TapHostActivity.class.getName(), launchers.get(0).activityInfo.name);

        TapHostActivity host = Robolectric.buildActivity(TapHostActivity.class).setup().get();
        TabHost tabs = host.getTabHost();
        String[] expected = { "activity.TabWallpaperActivity", "activity.TabAlbumActivity", "activity.TabMakeActivity" };
        for (int i = 0; i < 3; i++) {
            // Tabs are looked up by the tags tab1 to tab3, and each one's content intent must name
            // the expected class in that order; Shadow.extract is needed to read a TabSpec's
            // content.
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getSpecByTag("tab" + (i + 1)));
            Intent content = spec.getContentAsIntent();
            assertEquals("demo.galmoori.wallpapereditor." + expected[i], content.getComponent().getClassName());
        }
        // The first tab, index 0, is the one selected at start.
        assertEquals(0, tabs.getCurrentTab());

        Activity make = Robolectric.buildActivity(TabMakeActivity.class).setup().get();
        ListView rows = make.findViewById(R.id.addWallpaperListView);
        // The adapter has six rows, but rows.layout is still required so that getChildAt(0)
        // returns a real row view.
        assertEquals(6, rows.getAdapter().getCount());
        rows.layout(0, 0, 480, 2000);
        TextView first = rows.getChildAt(0).findViewById(R.id.howtoTitle_TextView);
        assertEquals(make.getString(R.string.howToMakeWallpaper_01_crop_title), first.getText().toString());
    }

    @Test
    public void everyManifestActivityOpensOnItsOwnIntent() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        // At least 12 entries must be listed; a smaller number means activities were not found.
        assertTrue(info.activities.length >= 12);
        for (ActivityInfo a : info.activities) {
            Intent intent = new Intent().setComponent(new ComponentName(app, a.name));
            // The crop activity gets a real 300 by 400 source photo and a temp file as its output
            // path, since it is started with both path extras.
            if (a.name.endsWith("ImageCropActivity")) {
                File photo = MakeTabTest.photo(app.getCacheDir(), 300, 400, 0);
                intent.putExtra("imagePathFromGallery", photo.getPath())
                        .putExtra("imagePathAfterCrop", File.createTempFile("crop", ".jpg").getPath());
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(a.name);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs work the activity posted during setup, so that a failure in it surfaces here,
            // inside the loop for that activity.
            ShadowLooper.idleMainLooper();
            // The activity name is the assertion message, so a failure shows which activity did
            // not open.
            assertNotNull(a.name, activity.getWindow().getDecorView());
        }
    }
}
