/*
 * Fetches a JSON mix list over HTTP on a background thread and keeps it in the static mixList for
 * Invite to read. It copies the list's firebaseUseOrNot value into the CalenderZeroAllValues
 * preferences, then switches to the main thread to start Invite and finish. Invite is started only
 * after the fetch has ended one way or the other, so it finds mixList already set when the load
 * worked.
 */
package hero.solutiontozero.calenderzero;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import hero.solutiontozero.calenderzero.NavigiationDrawer.Invite;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The launcher. Loads the mix list from the app's web server (setting mix_list_url), stores its
 * "firebaseUseOrNot" value, and opens Invite. When the fetch or the JSON fails, mixList stays null,
 * nothing is stored, and Invite still opens.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Written on the worker thread before Invite is started. Nothing here resets it, so a failed
     * load leaves whatever value was there before.
     */
    public static MixList mixList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String mixListUrl = getString(R.string.mix_list_url);
        // Network calls run off the main thread, where Android throws
        // NetworkOnMainThreadException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A refused connection, or a status of 400 or more, makes getInputStream throw
                    // an IOException, so both cases end in the catch below.
                    HttpURLConnection connection = (HttpURLConnection) new URL(mixListUrl).openConnection();
                    StringBuilder text = new StringBuilder();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            text.append(line);
                        }
                    }
                    JSONObject values = new JSONObject(text.toString());
                    mixList = new MixList(values);
                    SharedPreferences data = getSharedPreferences("CalenderZeroAllValues", Context.MODE_PRIVATE);
                    // A missing key gives null, and putString with null removes the key, so a list
                    // without it drops any earlier stored value.
                    data.edit().putString("firebaseUseOrNot", values.optString("firebaseUseOrNot", null)).apply();
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success and failure alike. finish closes the launcher, so Back from
                // Invite does not return to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashActivity.this, Invite.class));
                        finish();
                    }
                });
            }
        }).start();
    }
}
