/*
 * Starts the local servers the tests need on first use and keeps them in static fields. Each
 * server therefore runs once per test JVM, and a shutdown hook destroys it when the JVM exits.
 * serve writes the files the web server returns, and firebase PUTs data into the other server.
 * idleUntil gives background work time to reach the main looper. The remaining helpers read
 * Invite's views and the shared preferences.
 */
package hero.solutiontozero.calenderzero;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import hero.solutiontozero.calenderzero.NavigiationDrawer.Invite;

/**
 * Test helper: runs the stand-ins of stubs/ (the web server on 8000, serving target/test-web, and
 * firebase-server on 9000) once a run, and drives the main looper until a condition holds.
 */
public final class StandIns {
    /**
     * Relative, so it resolves against the working directory of the test JVM.
     */
    static final File WEB = new File("target/test-web");
    private static Process web;
    private static Process firebase;

    /**
     * Overwrites the file on every call, so each test sets its own content. The server reads files
     * on each request, so a later write is served without a restart.
     */
    static void serve(String name, String text) throws Exception {
        WEB.mkdirs();
        Files.write(new File(WEB, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        if (web == null) {
            Files.copy(new File("stubs/web/share.png").toPath(), new File(WEB, "share.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            web = start(8000, "python3", "-m", "http.server", "8000", "--bind", "127.0.0.1", "--directory", WEB.getPath());
        }
    }

    static void stopWeb() throws InterruptedException {
        if (web != null) {
            web.destroy();
            // Waiting for exit makes sure the port refuses connections before the test goes on.
            // Setting null lets a later serve start the server again.
            web.waitFor();
            web = null;
        }
    }

    /** Puts the JSON value at the path of the Firebase stand-in, as its REST API does. */
    static void firebase(String path, String json) throws Exception {
        if (firebase == null) {
            firebase = start(9000, "stubs/firebase-server/node_modules/.bin/firebase-server", "-p", "9000", "-a", "127.0.0.1", "-n", "127.0.0.1:9000", "-e");
        }
        // For example, the path closed/calenderzeroshareImage/shareText becomes a PUT to that path
        // plus .json on port 9000, which replaces just that leaf.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9000/" + path + ".json").openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the answer. Any status other than 200
        // fails the test.
        if (connection.getResponseCode() != 200) {
            throw new IOException("PUT " + path + ": " + connection.getResponseCode());
        }
    }

    private static Process start(int port, String... command) throws Exception {
        // Output is merged and discarded, so the child never blocks on a full pipe that nobody
        // reads.
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Tries to connect up to 100 times, 100 ms apart, about 10 s in all. The first connection
        // that succeeds means the server is listening, and that socket is closed at once.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return process;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IOException("no server on port " + port);
    }

    /** Runs the main looper until the condition holds or the time is up. */
    static void idleUntil(long millis, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one that is already true idles nothing.
        // When time runs out the method returns without failing, and callers assert afterward.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives worker threads time to post their results to the looper.
            Thread.sleep(20);
        }
    }

    static String shownLink(Invite invite) {
        return ((TextView) invite.findViewById(R.id.sharelinkText)).getText().toString();
    }

    static int imageResource(Invite invite) {
        return shadowOf(((ImageView) invite.findViewById(R.id.shareImage)).getDrawable()).getCreatedFromResId();
    }

    /** Waits for the loading dialog to close, as a loaded share image closes it, and checks the image. */
    static void assertShareImageLoaded(Invite invite) throws InterruptedException {
        Dialog bar = ShadowDialog.getLatestDialog();
        idleUntil(5000, () -> !bar.isShowing());
        assertFalse(bar.isShowing());
        // A resource id other than the placeholder banner means another image replaced it.
        assertNotEquals(R.drawable.banner_hoirzontal_image, imageResource(invite));
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CalenderZeroAllValues", Context.MODE_PRIVATE);
    }

    /** Invite's static link cache outlives a test as it outlives a screen: a new run starts empty. */
    static void newProcess() throws Exception {
        // Reflection reaches the private statics. Without this reset, a link kept by one test
        // would show at once in the next.
        Field urlLink = Invite.class.getDeclaredField("urlLink");
        urlLink.setAccessible(true);
        urlLink.set(null, "");
        Field firstTimeFlag = Invite.class.getDeclaredField("firstTimeFlag");
        firstTimeFlag.setAccessible(true);
        firstTimeFlag.set(null, true);
        SplashActivity.mixList = null;
        // Makes bindService with this action report failure under Robolectric instead of binding.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }
}
