/*
 * Shows a "No Internet" dialog that cannot be cancelled by the user while the active network is
 * missing or not connected, and closes it once a connectivity broadcast reports a connection.
 * checkInternet registers a receiver for connectivity changes and checks the state at once. Each
 * broadcast reruns the same check with the context given to checkInternet. ondestory, called with
 * the context the receiver was registered on, unregisters it and closes the dialog.
 */
package hero.solutiontozero.calenderzero.Network;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches the connection for a screen: while there is no internet connection a dialog says so,
 * and it closes when the connection is back.
 */
public class NetworkError {
    private AlertDialog dailogBox;
    private BroadcastReceiver receiver;

    public void checkInternet(final Context context) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // Uses the outer context rather than receiverContext, so the dialog is built on
                // the screen's context.
                showOrCancel(context);
            }
        };
        //noinspection deprecation
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Also checks now, so a screen opened while offline shows the dialog without waiting for a
        // broadcast.
        showOrCancel(context);
    }

    private void showOrCancel(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //noinspection deprecation
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            cancelDailogBox();
        } else {
            // One dialog is made on the first loss of connection and reused after that. It is
            // shown only while hidden, so repeated broadcasts never stack copies.
            if (dailogBox == null) {
                dailogBox = new AlertDialog.Builder(context).setTitle("No Internet").setMessage("No internet connection. Please check it and try again").setCancelable(false).create();
            }
            if (!dailogBox.isShowing()) {
                dailogBox.show();
            }
        }
    }

    public void cancelDailogBox() {
        if (dailogBox != null && dailogBox.isShowing()) {
            dailogBox.cancel();
        }
    }

    public void ondestory(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Cleared so that a second call does not unregister again, which Android rejects with
            // an IllegalArgumentException.
            receiver = null;
        }
        cancelDailogBox();
    }
}
