/*
 * Checks two behaviours of the host activity. With a notice set on DodolAppsNotice, the notice bar
 * shows its title, and a click opens a one-button dialog whose description has its HTML tags
 * rendered away. With no notice, the bar is empty and the options menu holds one item that starts
 * an ACTION_SEND mail intent. The notice is static state, so the first test clears it in finally;
 * otherwise it would leak into the second test's empty-bar check.
 */
package demo.galmoori.wallpapereditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldatia.android.library.dodolapps.DodolAppsNotice;
import com.peldatia.android.library.dodolapps.JsonBanner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import demo.galmoori.wallpapereditor.activity.TapHostActivity;

/** Job 1's notice bar (NoticeDialog) and the options menu's log mail (LogHelper). */
@RunWith(RobolectricTestRunner.class)
public class NoticeAndLogMailTest {

    @Test
    public void noticeBarOpensNoticeDialog() {
        // The notice is set before the activity is built, so the activity's setup sees it.
        DodolAppsNotice.setNotice(new Gson().fromJson(
                "{\"title\":\"Maintenance\",\"description\":\"Back <b>soon</b>\"}", JsonBanner.class));
        try {
            TapHostActivity host = Robolectric.buildActivity(TapHostActivity.class).setup().get();
            TextView bar = host.findViewById(R.id.notice);
            assertEquals("Maintenance", bar.getText().toString());
            bar.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Maintenance", ((TextView) dialog.findViewById(R.id.forSimpleBasicDialog_upperBar_TextView)).getText().toString());
            // The bold tags are rendered away; trim ignores any surrounding whitespace in the
            // rendered text.
            assertEquals("Back soon", ((TextView) dialog.findViewById(R.id.forSimpleBasicDialog_Info)).getText().toString().trim());
            // The cancel button is hidden, so only OK closes the notice.
            assertEquals(View.GONE, dialog.findViewById(R.id.forSimpleBasicDialog_cancel_TextView).getVisibility());
            dialog.findViewById(R.id.forSimpleBasicDialog_ok_TextView).performClick();
            assertFalse(dialog.isShowing());
        } finally {
            DodolAppsNotice.setNotice(null);
        }
    }

    @Test
    public void menuItemSendsLogMail() {
        TapHostActivity host = Robolectric.buildActivity(TapHostActivity.class).setup().get();
        // This relies on no notice being set, which the other test's finally block ensures.
        assertEquals("", ((TextView) host.findViewById(R.id.notice)).getText().toString());
        RoboMenu menu = new RoboMenu(host);
        // The menu must be filled before an item can be selected from it.
        host.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        assertEquals(host.getString(R.string.JAVA_LogHelper_send_email_to_developer), menu.getItem(0).getTitle().toString());
        assertTrue(host.onOptionsItemSelected(menu.getItem(0)));

        Intent mail = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        // Only the bracketed prefix is fixed; the rest of the subject is not checked.
        assertTrue(subject, subject.startsWith("[" + host.getString(R.string.app_name) + ": 1] "));
        assertEquals(host.getString(R.string.JAVA_LogHelper_send_email_to_developer) + "\n", mail.getStringExtra(Intent.EXTRA_TEXT));
        // log.zip is attached when it could be made
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment may be absent; if it is present it must point to an existing file.
        assertTrue(String.valueOf(log), log == null || new File(log.getPath()).isFile());
    }
}
