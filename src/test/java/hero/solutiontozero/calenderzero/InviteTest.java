/*
 * Tests Invite on the mix-list source. open sets firebaseUseOrNot to "false" and, when a link is
 * given, puts a MixList straight into SplashActivity.mixList, so no launcher run or server fetch
 * is needed. Robolectric builds each screen and drives its main looper. The tests check the layout
 * after setup, the no-internet dialog that follows connectivity broadcasts, and the 20 s
 * slow-connection timeout. They also cover both share choices, copying the link, the up arrow, and
 * the short link that a showOrNot of "false" leads to.
 */
package hero.solutiontozero.calenderzero;

import static hero.solutiontozero.calenderzero.StandIns.idleUntil;
import static hero.solutiontozero.calenderzero.StandIns.settings;
import static hero.solutiontozero.calenderzero.StandIns.shownLink;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.AdView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import hero.solutiontozero.calenderzero.NavigiationDrawer.Invite;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    @Before
    public void newProcess() throws Exception {
        StandIns.newProcess();
    }

    /** Opens Invite on the mix-list source with the given list, or with none (no link, no image). */
    private static ActivityController<Invite> open(String showOrNot, String link) throws Exception {
        // Committed before setup, so the screen already reads this setting as it is created.
        settings().edit().putString("firebaseUseOrNot", "false").commit();
        // With no link, mixList stays null as newProcess left it, and showOrNot is ignored. A
        // later open in the same test replaces the list.
        if (link != null) {
            SplashActivity.mixList = new MixList(new JSONObject().put("appDownloadLinkShowOrNot", showOrNot).put("appDownloadLinklink", link));
        }
        return Robolectric.buildActivity(Invite.class).setup();
    }

    @Test
    public void opensTheScreen() throws Exception {
        Invite invite = open(null, null).get();
        assertEquals("Invite Friends", ((Toolbar) invite.findViewById(R.id.tool_bar)).getTitle().toString());
        // Masks out the one flag, so other display options on the action bar do not matter.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, invite.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertTrue(((LinearLayout) invite.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        // With the default connected network the no-internet dialog is not shown, so the latest
        // dialog is the loading one.
        AlertDialog bar = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(bar.isShowing());
        assertEquals("Please Wait...", shadowOf(bar).getMessage().toString());
        assertTrue(((RadioButton) invite.findViewById(R.id.shareLink)).isChecked());
        assertEquals(View.VISIBLE, invite.findViewById(R.id.linkProgressBar).getVisibility());
        // The share button stays unclickable until a link is shown. With no mix list, no link
        // arrives.
        assertFalse(invite.findViewById(R.id.shareButton).isClickable());
        assertEquals(R.anim.slide_in_up, shadowOf(invite).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_up, shadowOf(invite).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void noInternetShowsADialogUntilTheConnectionIsBack() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so a connection can be restored later. Robolectric starts with a connected active
        // network.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // A null active network counts as offline in NetworkError's check.
        shadowOf(manager).setActiveNetworkInfo(null);
        ActivityController<Invite> controller = open(null, null);
        AlertDialog noInternet = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(noInternet.isShowing());
        assertTrue(shadowOf(noInternet).getMessage().toString().toLowerCase().contains("no internet connection"));

        shadowOf(manager).setActiveNetworkInfo(connected);
        // The broadcast reaches the receiver only when the main looper is idled.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(noInternet.isShowing());

        shadowOf(manager).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // The same dialog object is shown again, because NetworkError reuses the one it made.
        assertTrue(noInternet.isShowing());
        controller.pause();
        assertFalse(noInternet.isShowing());
        // Stopped, the screen no longer watches the connection.
        controller.stop();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // The network is still null here, so a receiver that was still registered would have
        // reopened the dialog.
        assertFalse(noInternet.isShowing());
    }

    @Test
    public void aSlowConnectionClosesTheLoadingDialogAfter20Seconds() throws Exception {
        open(null, null);
        Dialog bar = ShadowDialog.getLatestDialog();
        // After 19 of the 20 seconds the loading dialog is still up and no toast has appeared. One
        // more second reaches 20, which closes the dialog and shows the warning.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertTrue(bar.isShowing());
        assertNull(ShadowToast.getLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(bar.isShowing());
        assertEquals("Your internet connection is very slow please check it and try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesTheInviteLink() throws Exception {
        // With showOrNot "true" the link is shown during setup, so the button is clickable without
        // waiting.
        Invite invite = open("true", "http://127.0.0.1:8000/app").get();
        View shareButton = invite.findViewById(R.id.shareButton);
        assertTrue(shareButton.isClickable());
        shareButton.performClick();
        // Robolectric records started activities instead of starting them, so the chooser is read
        // back here.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share With", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Install Amazing Calender Zero App", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = share.getStringExtra(Intent.EXTRA_TEXT);
        // Only the end is checked: some text, a newline, then the link.
        assertTrue(body, body.endsWith("\nhttp://127.0.0.1:8000/app"));
        assertEquals(body, share.getStringExtra(Intent.EXTRA_HTML_TEXT));
    }

    @Test
    public void sharesTheApk() throws Exception {
        Invite invite = open("true", "http://127.0.0.1:8000/app").get();
        RadioButton shareLink = invite.findViewById(R.id.shareLink);
        TextView buttonText = invite.findViewById(R.id.shareButtonText);
        // Clicking the other radio button unchecks shareLink and switches the screen to APK
        // sharing.
        invite.findViewById(R.id.shareApk).performClick();
        assertFalse(shareLink.isChecked());
        assertEquals(View.GONE, invite.findViewById(R.id.sharelinkText).getVisibility());
        assertEquals(View.GONE, invite.findViewById(R.id.taptoCopy).getVisibility());
        assertEquals("share Apk", buttonText.getText().toString());

        invite.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals("Share app via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", share.getType());
        // The APK is copied under the external cache directory with this fixed name. The copy must
        // match the installed APK byte for byte.
        File copy = new File(invite.getExternalCacheDir(), "ExtractedApk/Calender Zero.apk");
        byte[] apk = Files.readAllBytes(new File(invite.getApplicationInfo().sourceDir).toPath());
        assertArrayEquals(apk, Files.readAllBytes(copy.toPath()));
        // Another app gets the copy as a content URI: a file URI throws on Android 7 and later.
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Opening the URI through the content resolver checks that it is really served and returns
        // the same bytes.
        try (InputStream in = invite.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(apk, in.readAllBytes());
        }

        // Switching back restores the views that the APK mode hid.
        shareLink.performClick();
        assertEquals(View.VISIBLE, invite.findViewById(R.id.sharelinkText).getVisibility());
        assertEquals(View.VISIBLE, invite.findViewById(R.id.taptoCopy).getVisibility());
        assertEquals("share invite link", buttonText.getText().toString());
    }

    @Test
    public void copiesTheShownLinkWhichIsEmptyWhileLoading() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Before any link is shown, the copied text is empty, yet the confirmation toast still
        // appears.
        open(null, null).get().findViewById(R.id.taptoCopy).performClick();
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link is copy", ShadowToast.getTextOfLatestToast());

        // A second screen in the same test, this time with a link, copies that link.
        open("true", "http://127.0.0.1:8000/app").get().findViewById(R.id.taptoCopy).performClick();
        assertEquals("http://127.0.0.1:8000/app", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theUpArrowClosesTheScreenSlidingDown() throws Exception {
        Invite invite = open(null, null).get();
        // android.R.id.home is the id carried by the up arrow's menu item.
        invite.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(invite.isFinishing());
        assertEquals(R.anim.slide_in_down, shadowOf(invite).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_down, shadowOf(invite).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void showOrNotFalseShowsAShortLinkThatLaterOpensKeep() throws Exception {
        Invite invite = open("false", "http://127.0.0.1:8000/app").get();
        // A showOrNot of "false" leads to a shortened link that arrives later, so the test waits
        // for it.
        idleUntil(5000, () -> !shownLink(invite).isEmpty());
        String shortLink = shownLink(invite);
        assertTrue(shortLink, shortLink.startsWith("https://share-link.example/"));
        assertEquals(View.GONE, invite.findViewById(R.id.linkProgressBar).getVisibility());
        assertTrue(invite.findViewById(R.id.shareButton).isClickable());

        // A later open shows and shares the kept link at once and does not fetch another.
        Invite again = open("true", "http://127.0.0.1:8000/other").get();
        // The link kept from the first screen wins over the new mix list and its different link.
        // This is why newProcess clears Invite's link cache between tests.
        assertEquals(View.GONE, again.findViewById(R.id.linkProgressBar).getVisibility());
        assertEquals(shortLink, shownLink(again));
        assertTrue(again.findViewById(R.id.shareButton).isClickable());
    }

    @Test
    public void anEmptyLinkCannotBeShortened() throws Exception {
        // An empty link with showOrNot "false" ends in an error toast. The progress bar stays up
        // and no link is shown.
        Invite invite = open("false", "").get();
        // Waits for any toast, since the error arrives after setup.
        idleUntil(2000, () -> ShadowToast.getLatestToast() != null);
        assertEquals("Something Wrong Please try Again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, invite.findViewById(R.id.linkProgressBar).getVisibility());
        assertEquals("", shownLink(invite));
    }
}
