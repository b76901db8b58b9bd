/*
 * Routes the player on every resume: to ActivityRegister when no user id is stored, to
 * ActivityWorldSelector when the world id is 0. Otherwise it loads that world's preferences, shows
 * the stored state and polls UPD every 30 s. Poll replies arrive through onResponseListener and
 * the task field, while travel requests use onTravelListener and travelTask, so a poll never
 * replaces the travel task a reply is read from. receiveUpdate writes each reply into the world's
 * preferences before showState reads them back, and it opens at most one bonus screen per reply.
 * The static helpers use the application context stored in onCreate, so an ActivityMain must have
 * been created in the process first.
 */
package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The hub every screen returns to. Without a user it sends the player to ActivityRegister, without a
 * world to ActivityWorldSelector; otherwise it shows the player's state and keeps it fresh with UPD.
 * It also holds the static helpers the other screens share.
 */
public class ActivityMain extends Activity {
    public static final boolean DebugMode = BuildConfig.DEBUG;
    public static String WWWurl = "vermeer/app.php";
    public static Float ClickSoundVolume = 0.2f;
    public static boolean runOffline = false;
    /**
     * Application context stored by onCreate. getContext, getBase64Pic and saveBase64Pic all read
     * it.
     */
    private static Context context;

    private SharedPreferences ArtTraderGlobalPrefs;
    private SharedPreferences ArtTraderPrefs;
    private String UserID = "";
    private Integer WorldId = 0;
    /**
     * Task of the latest UPD poll, replaced by each startUpdate.
     */
    private DownloadTask task;
    /**
     * Task of the latest travel request: either the target list (UPD with travel data) or a
     * TRAVELTO.
     */
    private DownloadTask travelTask;
    private final Handler mHandler = new Handler();
    // each offer (daily bonus, gift, shooting range) opens once while the server offers it
    private final java.util.Set<String> offered = new java.util.HashSet<>();

    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
            // Only UPD replies that pass CheckForErrors reach receiveUpdate. Timeouts and failed
            // user checks have already shown a dialog inside CheckForErrors.
            if (task.paramFunction.equals("UPD") && CheckForErrors(task)) receiveUpdate(task.result);
        }

        @Override
        public void onFailure(String message) {
            if (DebugMode) Log.v("TMP", "Error: " + message);
        }
    };

    protected DownloadTask.OnResponseListener onTravelListener = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
            if (!CheckForErrors(travelTask)) return;
            // One listener serves both travel requests. A UPD here can only come from
            // onClickTravel, so its reply carries the target list, and any other function is a
            // TRAVELTO result.
            if (travelTask.paramFunction.equals("UPD")) receiveTravelTargets(travelTask.result);
            else receiveTravel(travelTask.result);
        }

        @Override
        public void onFailure(String message) {
            if (DebugMode) Log.v("TMP", "Error: " + message);
        }
    };

    // poll the player's state every 30 s while the hub is in front
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            startUpdate();
            // Offline mode runs a single update and then stops rescheduling.
            if (!runOffline) mHandler.postDelayed(this, 30000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before anything else, so the static helpers work once any hub has been created.
        context = getApplicationContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", Context.MODE_PRIVATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register and the world selector come back with CLEAR_TOP|SINGLE_TOP, so read again
        UserID = ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId", "");
        WorldId = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId", 0);
        // The ids are read again on each resume, because another screen may have changed or
        // removed them. A missing user id wins over a missing world.
        if (UserID.equals("")) {
            startActivity(new Intent(this, ActivityRegister.class));
            finish();
            return;
        }
        if (WorldId == 0) {
            startActivity(new Intent(this, ActivityWorldSelector.class));
            finish();
            return;
        }
        // Each world keeps its state in its own preferences file, for example "ArtTraderPrefs3"
        // for world 3.
        ArtTraderPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId, Context.MODE_PRIVATE);
        showState();
        // a target picked in the statistics is travelled to when the hub comes back
        String goToTarget = ArtTraderPrefs.getString("AppPrefsGoToTarget", "");
        if (!goToTarget.equals("")) {
            // The target is removed before travelling, so it is used only once even if the hub
            // resumes again.
            ArtTraderPrefs.edit().remove("AppPrefsGoToTarget").commit();
            travelTo(goToTarget, "", "ship");
        }
        // onPause removes this chain, so each resume starts exactly one 30 s loop, with its first
        // update sent at once.
        mHandler.post(pollTask);
        if (ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true)) startService(new Intent(this, ServiceBackgroundMusic.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(pollTask);
        if (ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true)) stopService(new Intent(this, ServiceBackgroundMusic.class));
    }

    public void onClickWorldSelector(View view) {
        startActivity(new Intent(this, ActivityWorldSelector.class));
    }

    public void onClickMessages(View view) {
        startActivity(new Intent(this, ActivityMessages.class));
    }

    public void onClickRanks(View view) {
        startActivity(new Intent(this, ActivityRanks.class));
    }

    public void onClickStats(View view) {
        startActivity(new Intent(this, ActivityStats.class));
    }

    public void onClickAchievements(View view) {
        startActivity(new Intent(this, ActivityAchievements.class));
    }

    public void onClickAuction(View view) {
        startActivity(new Intent(this, ActivityAuction.class));
    }

    public void onClickGallery(View view) {
        startActivity(new Intent(this, ActivityGallery.class));
    }

    public void onClickSlot(View view) {
        startActivity(new Intent(this, ActivitySlot.class));
    }

    // the city screen of the player's city: its plantations or its mine
    public void onClickCity(View view) {
        boolean mine = ArtTraderPrefs.getString("AppPrefsCityArt", "").equals("Mine");
        // a player's first plantation takes up the tutorial where the hub leaves it, at step 20
        if (!mine && !ArtTraderPrefs.contains("AppPrefsTutorial")) ArtTraderPrefs.edit().putInt("AppPrefsTutorial", 20).commit();
        startActivity(new Intent(this, mine ? ActivityMine.class : ActivityPlantage.class));
    }

    public void onClickCrew(View view) {
        startActivity(new Intent(this, ActivityCrew.class));
    }

    public void onClickGold(View view) {
        startActivity(new Intent(this, ActivityGold.class).putExtra("from", "Main"));
    }

    public void onClickWorldStats(View view) {
        startActivity(new Intent(this, ActivityWorld.class));
    }

    public void onClickTravel(View view) {
        travelTask = newTask("UPD", onTravelListener);
        // Travel data "1" asks the UPD reply for the list of targets, which receiveTravelTargets
        // shows.
        travelTask.paramTravelData = "1";
        execute(travelTask);
    }

    private DownloadTask newTask(String function, DownloadTask.OnResponseListener listener) {
        DownloadTask newTask = new DownloadTask(ActivityMain.this, getString(R.string.pleaseWaitMsg), listener);
        newTask.paramFunction = function;
        newTask.paramVersion = "0.762";
        newTask.paramID = UserID;
        newTask.paramWorldId = WorldId;
        // Every request carries the id of the newest stored message. receiveUpdate updates that id
        // whenever messages arrive.
        newTask.paramLastMsgId = ArtTraderPrefs.getString("AppPrefsLastMsgId", "0");
        newTask.showWaitDialog = false;
        return newTask;
    }

    private void execute(DownloadTask newTask) {
        // Without an active, connected network the request is skipped silently, and neither
        // listener is called.
        if (!isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) return;
        try {
            newTask.execute("https://www.game-server.example/" + WWWurl);
        } catch (Exception e) {
            if (DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
        }
    }

    private void startUpdate() {
        task = newTask("UPD", onResponseListener);
        execute(task);
    }

    private void travelTo(String target, String targetImg, String by) {
        travelTask = newTask("TRAVELTO", onTravelListener);
        travelTask.paramText = target;
        travelTask.paramTravelData = targetImg;
        travelTask.paramTravelBy = by;
        execute(travelTask);
    }

    private void receiveTravelTargets(String result) {
        try {
            // Targets come as one "##"-separated string, and each row holds "#P#"-separated
            // fields.
            final String[] targets = new JSONObject(result).getString("travelData").split("##");
            ListView lVTravelTargets = (ListView) findViewById(R.id.lVTravelTargets);
            lVTravelTargets.setAdapter(new ListArrayAdapterTravelTargets(this, targets,
                    ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldHelpBtn", true), ArtTraderGlobalPrefs.getString("AppPrefsWorldLang", "en")));
            lVTravelTargets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Field 0 is the target, field 1 its image, and field 5 the ship price.
                    // Example: a row whose field 5 is "0" travels by plane.
                    String[] row = targets[pos].split("#P#");
                    // without a price by ship the target is reached by plane only
                    travelTo(row[0], row[1], row[5].equals("0") ? "plane" : "ship");
                }
            });
            lVTravelTargets.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            if (DebugMode) Log.v("ERROR", "Exception JSON..." + e.getMessage());
        }
    }

    private void receiveTravel(String result) {
        try {
            JSONObject jsonResult = new JSONObject(result);
            findViewById(R.id.lVTravelTargets).setVisibility(View.GONE);
            // Each known error shows its own text, and any other non-"Ok" RES is shown as it came.
            // In every case the list is hidden first.
            if (jsonResult.getString("RES").equals("ErrorNotEnoughSilver"))
                Toast.makeText(getApplicationContext(), R.string.failLowSilver, Toast.LENGTH_LONG).show();
            else if (jsonResult.getString("RES").equals("ErrorAlreadyTraveling"))
                Toast.makeText(getApplicationContext(), R.string.statsTravelAlreadyTraveling, Toast.LENGTH_LONG).show();
            else if (jsonResult.getString("RES").equals("ErrorAlreadyInCity"))
                Toast.makeText(getApplicationContext(), R.string.statsTravelAlreadyInCity, Toast.LENGTH_LONG).show();
            else if (!jsonResult.getString("RES").equals("Ok"))
                Toast.makeText(getApplicationContext(), jsonResult.getString("RES"), Toast.LENGTH_LONG).show();
            // Whatever the outcome, the state is refreshed at once, so a started journey shows
            // without waiting for the next poll.
            startUpdate();
        } catch (Exception e) {
            if (DebugMode) Log.v("ERROR", "Exception JSON..." + e.getMessage());
        }
    }

    private void receiveUpdate(String result) {
        try {
            JSONObject jsonResult = new JSONObject(result);
            // Only "upd" replies with RES "Ok" change anything. The others leave the stored state
            // and the screen as they are.
            if (!jsonResult.getString("FUN").equals("upd") || !jsonResult.getString("RES").equals("Ok")) return;
            SharedPreferences.Editor edit = ArtTraderPrefs.edit();
            edit.putString("AppPrefsDate", jsonResult.getString("date"));
            edit.putString("AppPrefsSilver", jsonResult.getString("Silver"));
            edit.putString("AppPrefsGold", jsonResult.getString("Gold"));
            edit.putString("AppPrefsCity", jsonResult.getString("city"));
            edit.putString("AppPrefsCityImg", jsonResult.getString("cityImg"));
            edit.putString("AppPrefsCityArt", jsonResult.getString("cityArt"));
            edit.putString("AppPrefsTraveling", jsonResult.getString("traveling"));
            // new messages come newest first, as ActivityMessages keeps its queue
            if (jsonResult.has("msgs")) {
                String queue = ArtTraderPrefs.getString("AppPrefsMsgQueue", "");
                // New messages are put in front of the queue. Example: queue "5…" plus msgs
                // "7…##MSG##6…" gives "7…##MSG##6…##MSG##5…".
                edit.putString("AppPrefsMsgQueue", jsonResult.getString("msgs") + (queue.equals("") ? "" : "##MSG##" + queue));
                // The first part of the first new message becomes the last-message id, since the
                // newest comes first.
                edit.putString("AppPrefsLastMsgId", jsonResult.getString("msgs").split("##PART##")[0]);
            }
            // The commit comes before showState, because showState reads these values back from
            // the preferences.
            edit.commit();
            showState();
            // an offer no longer made was taken: the next one of its kind is new
            for (String kind : new String[] {"dailyBonus", "xmasGift", "specialData"})
                if (!jsonResult.has(kind)) offered.remove(kind);
            // add returns false for an offer already opened, so the else-if chain moves on to the
            // next kind. Example: a daily bonus still offered but already opened lets a gift open
            // instead. At most one screen opens per reply, with request code 1, 2 or 3.
            if (jsonResult.has("dailyBonus") && offered.add("dailyBonus")) {
                Intent intent = new Intent(this, ActivityCards.class);
                intent.putExtra("DailyBonus", jsonResult.getString("dailyBonus"));
                intent.putExtra("UserID", UserID);
                intent.putExtra("DailyBonusMulti", jsonResult.getInt("dailyBonusMulti"));
                intent.putExtra("DailyBonusDayRows", jsonResult.getInt("dailyBonusDayRows"));
                intent.putExtra("WorldId", WorldId);
                startActivityForResult(intent, 1);
            } else if (jsonResult.has("xmasGift") && offered.add("xmasGift")) {
                Intent intent = new Intent(this, ActivityXMas.class);
                intent.putExtra("UserID", UserID);
                intent.putExtra("ThisGameXMasGift", jsonResult.getInt("xmasGift"));
                intent.putExtra("WorldId", WorldId);
                startActivityForResult(intent, 2);
            } else if (jsonResult.has("specialData") && offered.add("specialData")) {
                Intent intent = new Intent(this, ActivitySpecialOrg.class);
                intent.putExtra("specialData", jsonResult.getString("specialData"));
                intent.putExtra("UserID", UserID);
                intent.putExtra("WorldId", WorldId);
                startActivityForResult(intent, 3);
            }
        } catch (Exception e) {
            if (DebugMode) Log.v("ERROR", "Exception JSON..." + e.getMessage());
        }
    }

    private void showState() {
        ((TextView) findViewById(R.id.tVDate)).setText(ArtTraderPrefs.getString("AppPrefsDate", "01.01.1913"));
        ((TextView) findViewById(R.id.tVSilver)).setText(formatValue(ArtTraderPrefs.getString("AppPrefsSilver", "0")));
        ((TextView) findViewById(R.id.tVGold)).setText(ArtTraderPrefs.getString("AppPrefsGold", "0"));
        ((TextView) findViewById(R.id.tVCity)).setText(ArtTraderPrefs.getString("AppPrefsCity", "London"));
        // Counts messages with more than 7 parts whose eighth part is "0". An empty queue splits
        // into one empty entry, which has a single part and is not counted.
        int unread = 0;
        for (String msg : ArtTraderPrefs.getString("AppPrefsMsgQueue", "").split("##MSG##")) {
            String[] parts = msg.split("##PART##");
            if (parts.length > 7 && parts[7].equals("0")) unread++;
        }
        ((TextView) findViewById(R.id.tVNumMsgs)).setText(String.valueOf(unread));
        // while the player travels, the slot machine passes the time
        int traveling = ArtTraderPrefs.getString("AppPrefsTraveling", "0").equals("1") ? View.VISIBLE : View.GONE;
        findViewById(R.id.tVTraveling).setVisibility(traveling);
        findViewById(R.id.LLSlot).setVisibility(traveling);
        String cityArt = ArtTraderPrefs.getString("AppPrefsCityArt", "");
        findViewById(R.id.LLCity).setVisibility(cityArt.equals("Mine") || cityArt.equals("Plantage") ? View.VISIBLE : View.GONE);
    }

    private boolean CheckForErrors(final DownloadTask task) {
        // A timeout shows a dialog and stops the reply from being used.
        if (task.resultTimeout) {
            new AlertDialog.Builder(this).setMessage(R.string.ErrorTimeout)
                    .setPositiveButton(getString(android.R.string.ok), null).show();
            return false;
        }
        // On a failed user check the player may drop this world's data and the stored user id.
        // After finishing, the next hub that resumes finds no user id and sends the player to
        // ActivityRegister.
        if (!task.ResultUserCheck) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.ErrorUserCheck) + " " + UserID + "\n\n" + getString(R.string.ErrorUserCheckQuest))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ArtTraderPrefs.edit().clear().commit();
                            ArtTraderGlobalPrefs.edit().remove("AppPrefsWorldUserId").commit();
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.DialogNoBtn), null).show();
            return false;
        }
        // Otherwise the reply counts only if it was JSON and passed the version check.
        return task.ResultIsJson && task.ResultVersionCheck;
    }

    //---------------------------- shared helpers

    public static Context getContext() {
        // Null until an ActivityMain has run onCreate in this process.
        return context;
    }

    public static boolean isNetworkAvailable(ConnectivityManager cm) {
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // False with no active network, or with one that is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, so the result is always 32
            // characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            // The checked exceptions of getInstance and getBytes are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    // short form for the money displays: 12.3M, 150.00k, 999
    public static String formatValue(String intStr) {
        // A non-numeric string throws NumberFormatException. Negative values are formatted as
        // positive with a "-" in front.
        int value = Integer.parseInt(intStr);
        if (value < 0) return "-" + formatValue(String.valueOf(-value));
        // The limits are strict. Example: 123456789 gives "123M", 12345678 gives "12.3M", 150000
        // gives "0.15M", 100000 gives "100.0k", 12345 gives "12.3k", 1000 gives "1.00k" and 999
        // stays "999". The decimal separator follows the default locale.
        if (value > 100000000) return new DecimalFormat("#0M").format(value / 1000000.0);
        if (value > 10000000) return new DecimalFormat("#0.0M").format(value / 1000000.0);
        if (value > 100000) return new DecimalFormat("#0.00M").format(value / 1000000.0);
        if (value > 9999) return new DecimalFormat("#0.0k").format(value / 1000.0);
        if (value > 999) return new DecimalFormat("#0.00k").format(value / 1000.0);
        return String.valueOf(value);
    }

    // long form for prices: 5.000, 150.0k, 1.25M
    public static String formatValueLong(String intStr) {
        // Example: 5000 gives "5.000" with German grouping, 150000 and 600000 give "150.0k" and
        // "600.0k", and 1250000 gives "1.25M".
        int value = Integer.parseInt(intStr);
        if (value < 0) return "-" + formatValueLong(String.valueOf(-value));
        if (value > 10000000) return new DecimalFormat("#0.0M").format(value / 1000000.0);
        if (value > 600000) return new DecimalFormat("#0.00M").format(value / 1000000.0);
        if (value > 100000) return new DecimalFormat("#0.0k").format(value / 1000.0);
        return new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.GERMAN)).format(value);
    }

    // "0" when the picture is not cached yet, "no" when its owner has none, else base64
    public static String getBase64Pic(String picUid, boolean b1, boolean b2) {
        // Looks the picture up by uid in the shared "ArtTraderPics" file and returns "0" when it
        // is absent. Both boolean arguments are ignored.
        return context.getSharedPreferences("ArtTraderPics", Context.MODE_PRIVATE).getString(picUid, "0");
    }

    public static void saveBase64Pic(String pictureUid, String base64) {
        context.getSharedPreferences("ArtTraderPics", Context.MODE_PRIVATE).edit().putString(pictureUid, base64).commit();
    }
}
