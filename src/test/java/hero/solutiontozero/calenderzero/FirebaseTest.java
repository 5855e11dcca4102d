/*
 * Runs Invite against a local firebase-server on port 9000, whose data each test writes with
 * StandIns.firebase. It checks what Invite stores in the CalenderZeroAllValues preferences and
 * what it shows on screen. The stored mixData value points Invite at a path of that server. Tests
 * then change the server's data while a screen is open, or after it has closed, to see whether
 * Invite follows. Each test first clears static state that would otherwise carry over from an
 * earlier test.
 */
package hero.solutiontozero.calenderzero;

import static hero.solutiontozero.calenderzero.StandIns.idleUntil;
import static hero.solutiontozero.calenderzero.StandIns.assertShareImageLoaded;
import static hero.solutiontozero.calenderzero.StandIns.settings;
import static hero.solutiontozero.calenderzero.StandIns.shownLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import hero.solutiontozero.calenderzero.NavigiationDrawer.Invite;

/** The Firebase source, served by the firebase-server stand-in at firebase_url. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    @Before
    public void newProcess() throws Exception {
        StandIns.newProcess();
    }

    /**
     * A null mixData leaves the preferences as they are. commit finishes the write before setup
     * builds and resumes the screen.
     */
    private static Invite open(String mixData) {
        if (mixData != null) {
            settings().edit().putString("mixData", mixData).commit();
        }
        return Robolectric.buildActivity(Invite.class).setup().get();
    }

    @Test
    public void aFirstStartStoresTheConfigurationOnlyWhenItIsWhole() throws Exception {
        StandIns.firebase("config", "{\"webSeries\": \"w/\", \"movie\": \"m/\", \"all\": \"a/\", \"recent\": \"r/\", \"mixData\": \"http://127.0.0.1:9000/mix/\", \"userDetail\": \"u/\"}");
        // No mixData is stored yet, so this is a first start. The controller is kept so the screen
        // can be closed later.
        ActivityController<Invite> closed = Robolectric.buildActivity(Invite.class).setup();
        // idleUntil returns without failing when time runs out, so this waits up to 2 s and the
        // next assertion does the check. The configuration lacks driveImageShowOrNot, and nothing
        // may be stored.
        idleUntil(2000, () -> settings().contains("mixData"));
        assertTrue(settings().getAll().isEmpty());

        // A closed screen no longer listens: the next start stores the whole configuration.
        closed.pause().stop().destroy();
        // Completes the configuration while no screen is open. The preferences are still empty
        // after the wait, which shows nothing picked it up.
        StandIns.firebase("config/driveImageShowOrNot", "\"true\"");
        idleUntil(2000, () -> settings().contains("mixData"));
        assertTrue(settings().getAll().isEmpty());
        Invite invite = open(null);
        idleUntil(5000, () -> settings().contains("mixData"));
        // The server's webSeries value is stored under the key webSeriesPath. The other keys keep
        // their names.
        assertEquals("w/", settings().getString("webSeriesPath", null));
        assertEquals("m/", settings().getString("movie", null));
        assertEquals("a/", settings().getString("all", null));
        assertEquals("r/", settings().getString("recent", null));
        assertEquals("http://127.0.0.1:9000/mix/", settings().getString("mixData", null));
        assertEquals("u/", settings().getString("userDetail", null));
        assertEquals("true", settings().getString("driveImageShowOrNot", null));
        // The link comes on a later start.
        assertEquals("", shownLink(invite));
    }

    @Test
    public void theFirebaseLinkShowsAndFollowsTheServer() throws Exception {
        StandIns.firebase("following", "{\"calenderzeroappDownloadLink\": {\"showOrNot\": \"true\", \"link\": \"http://127.0.0.1:8000/first\"}}");
        // mixData points at the path written above, where the test expects Invite to read
        // calenderzeroappDownloadLink.
        Invite invite = open("http://127.0.0.1:9000/following/");
        idleUntil(5000, () -> !shownLink(invite).isEmpty());
        assertEquals("http://127.0.0.1:8000/first", shownLink(invite));
        assertEquals(View.GONE, invite.findViewById(R.id.linkProgressBar).getVisibility());
        assertTrue(invite.findViewById(R.id.shareButton).isClickable());
        // The link came before 20 s: no slow-connection warning.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertNull(ShadowToast.getLatestToast());

        // Replaces only the link leaf. The open screen must show the new value without being
        // reopened.
        StandIns.firebase("following/calenderzeroappDownloadLink/link", "\"http://127.0.0.1:8000/second\"");
        idleUntil(5000, () -> shownLink(invite).endsWith("second"));
        assertEquals("http://127.0.0.1:8000/second", shownLink(invite));
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheServer() throws Exception {
        StandIns.firebase("closed", "{\"calenderzeroappDownloadLink\": {\"showOrNot\": \"true\", \"link\": \"http://127.0.0.1:8000/first\"}, "
                + "\"calenderzeroshareImage\": {\"imageUrl\": \"http://127.0.0.1:8000/share.png\", \"shareText\": \"first\"}}");
        // Written directly instead of through open, because the test needs the controller to drive
        // the lifecycle.
        settings().edit().putString("mixData", "http://127.0.0.1:9000/closed/").commit();
        ActivityController<Invite> controller = Robolectric.buildActivity(Invite.class).setup();
        Invite invite = controller.get();
        // Waits until both values have arrived: the link, and the share text stored as inviteText.
        idleUntil(5000, () -> !shownLink(invite).isEmpty() && settings().contains("inviteText"));
        // A second start listens again; closing the screen stops all of its listeners.
        controller.pause().stop().restart().resume().pause().stop().destroy();

        StandIns.firebase("closed/calenderzeroappDownloadLink/link", "\"http://127.0.0.1:8000/second\"");
        StandIns.firebase("closed/calenderzeroshareImage/shareText", "\"second\"");
        // Waits up to 2 s for either change. The assertions pass only if neither the link nor
        // inviteText moved.
        idleUntil(2000, () -> shownLink(invite).endsWith("second") || "second".equals(settings().getString("inviteText", null)));
        assertEquals("http://127.0.0.1:8000/first", shownLink(invite));
        assertEquals("first", settings().getString("inviteText", null));
    }

    @Test
    public void theShareImageComesFromFirebaseAndShowsFromTheCacheNextTime() throws Exception {
        // The list's content does not matter here. The call starts the web server on 8000, which
        // serves the share.png that the image URL points at.
        StandIns.serve("mixlist.json", "{}");
        StandIns.firebase("shareImage", "{\"calenderzeroshareImage\": {\"imageUrl\": \"http://127.0.0.1:8000/share.png\", \"shareText\": \"Come along\"}}");
        assertShareImageLoaded(open("http://127.0.0.1:9000/shareImage/"));
        assertEquals("http://127.0.0.1:8000/share.png", settings().getString("ImageUrlShare", null));
        assertEquals("Come along", settings().getString("inviteText", null));

        // Without mixData nothing is asked of the server: the image shown is the cached one.
        settings().edit().remove("mixData").commit();
        assertShareImageLoaded(open(null));
    }
}
