/*
 * Tests whether the device has any network connection. check also shows an error dialog with an OK
 * button when it is offline, and returns the same answer, so a caller can warn and stop in one
 * step.
 */
package hu.jalmetra.scormplayer.dialog;

import android.app.Activity;
import android.content.Context;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.connection.Connection;

/**
 * Checks for a network connection, and tells the user when there is none.
 */
public class ConnectionDialog {

    public static boolean checkInternet(Context context) {
        // Any connection type other than none counts as online.
        return Connection.isOnline(context) != Connection.CONNECTION_TYPE_NONE;
    }

    public static boolean check(Activity activity) {
        boolean online = checkInternet(activity);
        if (!online) {
            new ScormDialog(activity).setTitle(R.string.no_connection_title).setIcon(R.drawable.dialog_icon_error)
                    .setMessage(R.string.no_connection).setCancelable(true).setPositiveButton("OK", null).show();
        }
        return online;
    }
}
