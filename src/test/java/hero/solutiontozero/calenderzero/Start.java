package hero.solutiontozero.calenderzero;

import static hero.solutiontozero.calenderzero.StandIns.idleUntil;
import static hero.solutiontozero.calenderzero.StandIns.imageResource;
import static hero.solutiontozero.calenderzero.StandIns.shownLink;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import hero.solutiontozero.calenderzero.NavigiationDrawer.Invite;

/**
 * The app's start, not a test (surefire leaves it out unless asked: `mvn test -Dtest=Start`). With
 * the stand-ins of stubs/ running, it starts the app from its launcher twice, as a first and a
 * later start, and prints what the Invite screen shows each time.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void startTheAppTwice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        for (int start = 1; start <= 2; start++) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            idleUntil(10000, splash::isFinishing);
            ActivityController<Invite> controller = Robolectric.buildActivity(Invite.class, shadowOf(splash).getNextStartedActivity()).setup();
            Invite invite = controller.get();
            idleUntil(5000, () -> !shownLink(invite).isEmpty() && imageResource(invite) != R.drawable.banner_hoirzontal_image);
            System.out.println("\n== start " + start + ": " + invite.getClass().getSimpleName() + " opened, titled \"" + ((Toolbar) invite.findViewById(R.id.tool_bar)).getTitle() + "\"");
            System.out.println("link: \"" + shownLink(invite) + "\"; share button clickable: " + invite.findViewById(R.id.shareButton).isClickable());
            System.out.println("share image: " + (imageResource(invite) == R.drawable.banner_hoirzontal_image ? "the placeholder" : "loaded"));
            System.out.println("settings: " + StandIns.settings().getAll() + "\n");
            controller.pause().stop().destroy();
        }
    }
}
