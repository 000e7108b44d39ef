/*
 * Receives the result of loading connection information for a join link and updates the activity.
 * On success it stores the server list and URL, adjusts the session name field and marks the
 * activity ready. On failure it shows an error message.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.brinelix.activities.JoinByLinkActivity;
import com.brinelix.fcc.ConnectionInfoLoader;
import com.openscape.oswebcollab.R;

public class JoinByLinkLoaderDelegate implements ConnectionInfoLoader.Delegate {

    public final JoinByLinkActivity activity;

    public JoinByLinkLoaderDelegate(JoinByLinkActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void onDownloadCompleted(String aServerList, String aServerListUrl) {
        Log.i("BrinelixJoinByLink", "handleGotConnInfoXml, serverList: " + aServerList + ", serverListUrl: " + aServerListUrl);
        activity.linkServersList = aServerList;
        activity.linkServersUrl = aServerListUrl;
        // Both values are stored first, and the load counts as failed only when both are empty, so
        // either one alone is enough to proceed.
        if (aServerList.isEmpty() && activity.linkServersUrl.isEmpty()) {
            Log.e("BrinelixJoinByLink", "Failed to get server information from content/conninfo.xml");
            activity.showErrorById(R.string.join_error_invalid_link);
        } else {
            Log.i("BrinelixJoinByLink",
                    new StringBuilder("Successfully parsed server information from content/conninfo.xml, serversList:")
                            .append(activity.linkServersList).append(" serversURL:").append(activity.linkServersUrl).toString());
            EditText sessionNameInput = (EditText) activity.findViewById(R.id.sessionName);
            if (sessionNameInput != null) {
                // The session name field is hidden for session ids starting with "x" and shown for
                // all others.
                sessionNameInput.setVisibility(activity.linkSessionId.startsWith("x") ? View.GONE : View.VISIBLE);
            }
            activity.setReady(true);
        }
    }

    @Override
    public void onDownloadError(int aReason, String aMessage, String aURI) {
        // Only NETWORK_ERROR gets the network message; every other reason is reported as an
        // invalid link.
        if (aReason == ConnectionInfoLoader.NETWORK_ERROR) {
            JoinByLinkActivity.showErrorResource(activity, R.string.join_error_network);
        } else {
            JoinByLinkActivity.showErrorResource(activity, R.string.join_error_invalid_link);
        }
    }
}
