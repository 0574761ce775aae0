/*
 * Starts the local stub server, gives the tab host's widget one indicator per recorded tab spec,
 * then for each tab builds the activity named by the spec's intent, moves its root view into the
 * host's tab content and renders the host window to a PNG. The server is stopped in the finally
 * block, so a failing tab still releases its port.
 */
package demo.galmoori.wallpapereditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import demo.galmoori.wallpapereditor.activity.TapHostActivity;
import server.StubServer;

/**
 * The start: runs the app in Robolectric as a phone would (mvn test -Dtest=StartApp). It starts the
 * manifest's launcher activity, opens each of its three tabs and writes a PNG of each screen to
 * target/screens/. Robolectric's TabHost only records the tabs, so this does the host's part: it
 * starts each tab's activity, shows its window in the tab content and lists the tab titles.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 80 makes the stub's withPort leave host names without a port suffix in the config
        // it hands out.
        StubServer server = StubServer.start(80, new File("target/server-data"), new File("target/server-images"));
        try {
            File screens = new File("target/screens");
            screens.mkdirs();
            TapHostActivity host = Robolectric.buildActivity(TapHostActivity.class).setup().get();
            TabHost tabs = host.getTabHost();
            ShadowTabHost shadowTabs = shadowOf(tabs);
            TabWidget widget = host.findViewById(android.R.id.tabs);
            FrameLayout content = host.findViewById(android.R.id.tabcontent);
            // Assumes exactly three specs, tagged tab1 to tab3 and added in tab order, so child j
            // of the widget stands for tab j in the loop below.
            for (int i = 0; i < 3; i++) {
                ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowTabs.getSpecByTag("tab" + (i + 1)));
                TextView indicator = new TextView(host);
                indicator.setText(spec.getIndicatorLabel());
                indicator.setPadding(16, 16, 16, 16);
                widget.addView(indicator);
            }
            for (int i = 0; i < 3; i++) {
                tabs.setCurrentTab(i);
                widget.setCurrentTab(i);
                // The selected indicator gets a white background and black text, the others dark
                // grey with white text; for i = 1, child 1 is white and children 0 and 2 are grey.
                for (int j = 0; j < 3; j++) {
                    TextView indicator = (TextView) widget.getChildAt(j);
                    indicator.setBackgroundColor(j == i ? 0xffffffff : 0xff444444);
                    indicator.setTextColor(j == i ? 0xff000000 : 0xffffffff);
                }
                ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowTabs.getSpecByTag("tab" + (i + 1)));
                Intent intent = spec.getContentAsIntent();
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity tab = Robolectric.buildActivity(type, intent).setup().get();
                // Runs what the tab posted to the main looper during setup, so its views are
                // filled before being moved.
                ShadowLooper.idleMainLooper();
                ViewGroup frame = tab.findViewById(android.R.id.content);
                View window = frame.getChildAt(0);
                // A view may have only one parent, so it is detached from the tab's own content
                // frame before being added to the host.
                frame.removeView(window);
                content.removeAllViews();
                content.addView(window);
                write(host.getWindow().getDecorView(), new File(screens, "tab" + (i + 1) + ".png"));
            }
        } finally {
            server.stop();
        }
    }

    private static void write(View view, File file) throws Exception {
        // The exact 360 by 640 pixel size matches the w360dp-h640dp-mdpi config, where one dp is
        // one pixel.
        int width = 360, height = 640;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
