/*
 * Runs SplashActivity against the local web server on port 8000, which serves the mixlist.json
 * that each test writes, then opens the Invite it starts. Tests check the loaded MixList and the
 * stored firebaseUseOrNot, and the link and share image that Invite shows from that list. They
 * also cover a share image that fails to load, a server that is down and a list without a link.
 */
package hero.solutiontozero.calenderzero;

import static hero.solutiontozero.calenderzero.StandIns.idleUntil;
import static hero.solutiontozero.calenderzero.StandIns.assertShareImageLoaded;
import static hero.solutiontozero.calenderzero.StandIns.imageResource;
import static hero.solutiontozero.calenderzero.StandIns.settings;
import static hero.solutiontozero.calenderzero.StandIns.shownLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import hero.solutiontozero.calenderzero.NavigiationDrawer.Invite;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The %s is filled with the image file name. share.png is the file the server has; any other
     * name points at a missing file.
     */
    private static final String MIX_LIST = "{\"firebaseUseOrNot\": \"false\", \"appDownloadLinkShowOrNot\": \"true\", \"appDownloadLinklink\": \"http://127.0.0.1:8000/app\", "
            + "\"shareImageImageUrl\": \"http://127.0.0.1:8000/%s\", \"shareImageShareText\": \"Come along\"}";

    @Before
    public void newProcess() throws Exception {
        StandIns.newProcess();
    }

    /** Starts the app from its launcher and opens the screen that the launcher starts. */
    private static Invite startFromLauncher() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The worker thread posts startActivity and finish to the main looper, which Robolectric
        // runs only when idled. So the test idles until the launcher is finishing, for up to 5 s.
        idleUntil(5000, splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Invite.class.getName(), next.getComponent().getClassName());
        // Robolectric does not launch the recorded intent, so Invite is built from it here.
        return Robolectric.buildActivity(Invite.class, next).setup().get();
    }

    @Test
    public void theLauncherLoadsTheMixListAndOpensInvite() throws Exception {
        // On the first call of a run, this also starts the web server.
        StandIns.serve("mixlist.json", String.format(MIX_LIST, "share.png"));
        startFromLauncher();
        assertEquals("http://127.0.0.1:8000/app", SplashActivity.mixList.getAppDownloadLinklink());
        assertEquals("false", settings().getString("firebaseUseOrNot", null));
    }

    @Test
    public void theMixListLinkShowsAndEnablesSharing() throws Exception {
        StandIns.serve("mixlist.json", String.format(MIX_LIST, "share.png"));
        Invite invite = startFromLauncher();
        assertEquals("http://127.0.0.1:8000/app", shownLink(invite));
        assertEquals(View.GONE, invite.findViewById(R.id.linkProgressBar).getVisibility());
        assertTrue(invite.findViewById(R.id.shareButton).isClickable());
    }

    @Test
    public void theMixListShareImageIsStoredAndLoaded() throws Exception {
        StandIns.serve("mixlist.json", String.format(MIX_LIST, "share.png"));
        assertShareImageLoaded(startFromLauncher());
        assertEquals("http://127.0.0.1:8000/share.png", settings().getString("ImageUrlShare", null));
        assertEquals("Come along", settings().getString("inviteText", null));
    }

    @Test
    public void anImageThatFailsLeavesThePlaceholder() throws Exception {
        // The server answers 404 for missing.png, so the image load fails.
        StandIns.serve("mixlist.json", String.format(MIX_LIST, "missing.png"));
        Invite invite = startFromLauncher();
        Dialog bar = ShadowDialog.getLatestDialog();
        idleUntil(5000, () -> !bar.isShowing());
        // The failure closed the loading dialog, stopped the slow-connection timer and kept the placeholder.
        assertFalse(bar.isShowing());
        // Advancing the clock past the 20 s timeout with no toast appearing is how this test
        // checks the timer.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(R.drawable.banner_hoirzontal_image, imageResource(invite));
    }

    @Test
    public void withTheServerDownInviteStillOpensWithoutAMixList() throws Exception {
        // With the server stopped the connection is refused. The launcher's catch leaves mixList
        // null and stores nothing, yet Invite still opens with its progress bar showing.
        StandIns.stopWeb();
        Invite invite = startFromLauncher();
        assertNull(SplashActivity.mixList);
        assertFalse(settings().contains("firebaseUseOrNot"));
        assertEquals(View.VISIBLE, invite.findViewById(R.id.linkProgressBar).getVisibility());
    }

    @Test
    public void aMixListWithoutItsLinkShowsNoLink() throws Exception {
        // A list holding only firebaseUseOrNot, so getAppDownloadLinklink gives null. The test
        // expects no link, a visible progress bar and an unclickable button.
        StandIns.serve("mixlist.json", "{\"firebaseUseOrNot\": \"false\"}");
        Invite invite = startFromLauncher();
        assertEquals("", shownLink(invite));
        assertEquals(View.VISIBLE, invite.findViewById(R.id.linkProgressBar).getVisibility());
        assertFalse(invite.findViewById(R.id.shareButton).isClickable());
    }
}
