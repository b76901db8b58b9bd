/*
 * Registers this device's messaging token with the game server each time Firebase reports a new
 * one. onNewToken passes the token to sendRegistrationToServer, which reads the stored user id and
 * world id from the ArtTraderGlobal preferences and sends a SETTOKEN request through DownloadTask.
 * The response listener only logs, and only in debug mode.
 */
package de.talvorio.vermeer_mobile;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseIDService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseIDService";

    private SharedPreferences ArtTraderPrefs;
    private SharedPreferences ArtTraderGlobalPrefs;

    private String UserID;
    private String UserName;
    private Integer WorldId = 0;
    private String WorldName = "0";
    private String WorldColor = "no";
    private Boolean WorldMusic = true;
    private Boolean WorldSounds = true;
    private String WorldLanguage = "en";
    public Boolean WorldShowHelp = true;
    public Boolean blockWagesUpdate = false;
    public Boolean WorldCollectAni = true;

    @Override
    public void onNewToken(String refreshedToken) {
        // Firebase Messaging calls this when a token is issued or replaced, so each new token is
        // sent on.
        super.onNewToken(refreshedToken);


        // Save the token to the server
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * The token goes in paramText, for the signed-in user and the current world.
     */
    private void sendRegistrationToServer(String Token) {
        // Defaults apply when nothing is stored: an empty user id and world 0 are sent as they
        // are.
        ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", 0);
        UserID = ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId", "");
        WorldId = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId", 0);

        DownloadTask DownloadTask = new DownloadTask(FirebaseIDService.this, getString(R.string.pleaseWaitMsg), onResponseListener);
        DownloadTask.paramFunction = "SETTOKEN";

        DownloadTask.paramVersion = BuildConfig.VERSION_NAME;
        DownloadTask.paramID = UserID;
        DownloadTask.paramWorldId = WorldId;
        DownloadTask.paramText = Token;
        DownloadTask.showWaitDialog = false;
        try {
            // A failure to start the request is only logged in debug mode; nothing here tries
            // again with the token.
            DownloadTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
        } catch (Exception e) {
            if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception: " + e.getMessage()); }
        }
        if (ActivityMain.DebugMode) { Log.v("TMP", "Sending Token to server: " + Token); }
    }

    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
            if (ActivityMain.DebugMode) { Log.v("TMP", "Token successfully send to server: "); }
        }
        @Override
        public void onFailure(String message) {
            if (ActivityMain.DebugMode) { Log.v("TMP", "Error: " + message); }
        }
    };

}
