/*
 * Shows an animated splash screen at most once every four hours and, for a registered player with
 * a connection, sends an update request while it plays. onCreate either forwards straight to
 * ActivityMain, or stamps LastSplash, starts the request through DownloadTask and starts two
 * worker threads. One thread posts the layered fade-in after 500 ms; the other decides at 6 s
 * whether to open ActivityMain now or leave that to receiveUpdate. DataUpdate and AniDone are the
 * shared flags that let whichever of the reply and the 6 s timer comes second do the navigation.
 * onResume and onPause start and stop the background music service, and CheckForErrors turns a
 * failed reply into a dialog that closes the screen.
 */
package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ActivitySplash extends Activity {
    private SharedPreferences ArtTraderGlobalPrefs;
    private String UserName = "";
    private String UserID = "";
    /**
     * Set once both worker threads have been started in onCreate; onCreate checks it before
     * starting them.
     */
    private Boolean Running = false;
    /**
     * True from the moment the update request is sent until receiveUpdate runs; the 6 s thread
     * reads it from a worker thread to decide who opens ActivityMain.
     */
    private Boolean DataUpdate = false;
    /**
     * Set by the 6 s thread when it found the request still pending. receiveUpdate navigates only
     * when this is true, so the screen does not close before the animation has had its 6 s.
     */
    private Boolean AniDone = false;
    /**
     * 0 means no world is chosen; then no per-world prefs are opened and no update request is
     * sent.
     */
    private Integer WorldId = 0;
    private Boolean WorldMusic = true;
    /**
     * Wall-clock time in milliseconds of the last splash, from System.currentTimeMillis. It is 0
     * when never stored, so the first start always shows the splash.
     */
    private long LastSplash = 0;

    /**
     * Holds the update request; onSuccess reads its paramFunction and result fields, so it must be
     * assigned before execute.
     */
    private DownloadTask task;
    private CountDownTimer timer;

    private ImageView Background2;
    private ImageView Background3;
    private ImageView Background4;
    private ImageView Background5;
    private ImageView Background6;
    private ImageView Background7;
    private ImageView Background8;
    private ImageView Background9;
    private ImageView Background10;
    private ImageView Background11;
    private ImageView Background12;
    private ImageView Background13;
    /**
     * Per-world prefs whose name is "ArtTraderPrefs" followed by the world id; opened only when
     * WorldId is above 0.
     */
    private SharedPreferences ArtTraderPrefs;
    private TextView tVVersion;

    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
            // Only replies to the "UPD" request are handled. CheckForErrors shows its own dialog
            // and returns false for a timeout, a rejected user or a version mismatch, and then
            // receiveUpdate is not called.
            if (task.paramFunction.equals("UPD")) {
                if (CheckForErrors(task)) {
                    receiveUpdate(task.result);
                }
            }
        }

        @Override
        public void onFailure(String message) {
            // A failed request is only logged, and only in debug mode; no dialog and no navigation
            // happen here.
            if (ActivityMain.DebugMode)
                Log.v("TMP", "Error: " + message);
        }
    };


    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android throws if a window feature
        // is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //--- Shared Prefs ---
        ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", Context.MODE_PRIVATE);
        // On a first start the defaults apply: world 0, no user, music on, LastSplash 0.
        WorldId = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId", 0);
        LastSplash = ArtTraderGlobalPrefs.getLong("LastSplash", 0);
        UserName = ArtTraderGlobalPrefs.getString("AppPrefsWorldUser", "");
        UserID = ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId", "");
        WorldMusic = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true);
        if (WorldId > 0) ArtTraderPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId, Context.MODE_PRIVATE);

        long NewSplash;

        // Example: with LastSplash 0, NewSplash equals the current epoch time, far above
        // 14,400,000 ms, so the splash is shown; a start three hours after the last one gives
        // 10,800,000 and skips it.
        NewSplash = System.currentTimeMillis() - LastSplash;
        if (ActivityMain.DebugMode)
            Log.v("DEBUG", "LastSplash: " + LastSplash);

        // skip the splash screen if it was shown within the last four hours
        if (NewSplash < 4 * 60 * 60 * 1000) {
            // finish() from onCreate sends the activity straight to onDestroy, so onResume's music
            // timer and onPause never run on this path.
            Intent intentNav = new Intent(ActivitySplash.this, ActivityMain.class);
            intentNav.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentNav);
            // close this activity
            finish();
        } else {
            // Stamping LastSplash here, before the animation, means a splash the player leaves
            // early still counts toward the four-hour window. This local editor shadows the
            // ArtTraderPrefs field.
            SharedPreferences.Editor ArtTraderPrefs = ArtTraderGlobalPrefs.edit();
            ArtTraderPrefs.putLong("LastSplash", System.currentTimeMillis());
            ArtTraderPrefs.commit();

            Background2 = (ImageView) findViewById(R.id.iVBackground2);
            Background3 = (ImageView) findViewById(R.id.iVBackground3);
            Background4 = (ImageView) findViewById(R.id.iVBackground4);
            Background5 = (ImageView) findViewById(R.id.iVBackground5);
            Background6 = (ImageView) findViewById(R.id.iVBackground6);
            Background7 = (ImageView) findViewById(R.id.iVBackground7);
            Background8 = (ImageView) findViewById(R.id.iVBackground8);
            Background9 = (ImageView) findViewById(R.id.iVBackground9);
            Background10 = (ImageView) findViewById(R.id.iVBackground10);
            Background11 = (ImageView) findViewById(R.id.iVBackground11);
            Background12 = (ImageView) findViewById(R.id.iVBackground12);
            Background13 = (ImageView) findViewById(R.id.iVBackground13);

            tVVersion = (TextView) findViewById(R.id.tVVersion);
            tVVersion.setText("v0.762  [2022]");

            // The user id and world id both go into the request, so it is sent only when all three
            // stored values are present.
            if (UserName.equals("") || UserID.equals("") || (WorldId==0)) {
                if (ActivityMain.DebugMode)
                    Log.v("DEBUG", "No Userdata skipping update in splash-screen");
            } else {
                if (ActivityMain.DebugMode)
                    Log.v("DEBUG", "Splashscreen Dataupdate started");
                ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Only the active network's connected state is checked here; the request itself
                // can still time out afterwards.
                if (!isNetworkAvailable(cm)) {
                    if (ActivityMain.DebugMode)
                        Log.v("POLLTASK", "no internet skip request");
                } else {
                    // Set before execute so that the 6 s thread sees the request as pending until
                    // receiveUpdate clears it.
                    DataUpdate = true;
                    task = new DownloadTask(ActivitySplash.this, "...", onResponseListener);
                    task.paramWorldId = WorldId;
                    task.paramFunction = "UPD";
                    task.paramVersion = "0.762";
                    task.paramID = UserID;
                    task.showWaitDialog = false;
                    try {
                        // execute starts the request; the reply arrives through
                        // onResponseListener.
                        task.execute("https://www.artserver.example/" + ActivityMain.WWWurl);
                        if (ActivityMain.DebugMode)
                            Log.v("JSON", "Request: " + "https://www.artserver.example/" + ActivityMain.WWWurl);

                    } catch (Exception e) {
                        if (ActivityMain.DebugMode)
                            Log.v("ERROR", "Exception: " + e.getMessage());
                    }
                }
            }

            // The version label fades in from 2 s to 3 s after onCreate, independent of the two
            // threads.
            AlphaAnimation fadeBackground = new AlphaAnimation(0.0f, 1.0f);
            fadeBackground.setDuration(1000);
            fadeBackground.setStartOffset(2000);
            fadeBackground.setFillAfter(true);
            tVVersion.startAnimation(fadeBackground);


            // Running is still false in a freshly created activity, so this block runs once per
            // instance.
            if (!Running) {
                Thread timerThread = new Thread() {
                    public void run() {
                        try {
                            // The 500 ms delay plus StartAni's offsets place the first layer at
                            // about 810 ms and end the last fade near 4.47 s, before the 6 s
                            // thread navigates.
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {

                            // Called from finally, so the animation starts even if the sleep is
                            // interrupted; StartTimerAni hands the work to the UI thread because
                            // views may only be touched there.
                            StartTimerAni();
                        }
                    }
                };
                timerThread.start();

                Thread newTimerThread = new Thread() {
                    public void run() {
                        try {
                            // 6 s from onCreate is the shortest time the splash stays on screen.
                            sleep(6000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            // A splash the player has left opens nothing any more.
                            if (isFinishing()) return;

                            // Request still pending: mark the animation as done and leave
                            // navigation to receiveUpdate. Example: a reply at 4 s clears
                            // DataUpdate first, so this thread navigates at 6 s; a reply at 8 s
                            // finds AniDone set and navigates then.
                            if (DataUpdate) {
                                AniDone = true;
                            } else {
                                Intent intentNav = new Intent(ActivitySplash.this, ActivityMain.class);
                                intentNav.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intentNav);
                                // close this activity
                                if (WorldId > 0) {
                                    // LastSplash is stamped again at navigation time, so the
                                    // four-hour window counts from when the splash ended.
                                    SharedPreferences.Editor ArtTraderPrefs = ArtTraderGlobalPrefs.edit();
                                    ArtTraderPrefs.putLong("LastSplash", System.currentTimeMillis());
                                    ArtTraderPrefs.commit();
                                    finish();
                                }
                            }
                        }
                    }
                };
                newTimerThread.start();

                Running = true;
            }
        }
    }

    private void receiveUpdate(String result) {
        // Cleared first so that a 6 s thread still to come navigates by itself.
        DataUpdate = false;
        // The reply opens ActivityMain only when the 6 s thread has already passed; otherwise that
        // thread does it.
        if (AniDone) {
            Intent intentNav = new Intent(ActivitySplash.this, ActivityMain.class);
            intentNav.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentNav);
            // close this activity
            finish();
        }
    }


    /**
     * Callable from any thread; it posts StartAni to the UI thread.
     */
    public void StartTimerAni() {

        runOnUiThread(StartAni);
    }


    /**
     * Schedules all twelve layers at once from the same moment, so each fade's start offset, not
     * the call order, sets when a layer appears. Background2 to Background8 come 110 ms apart from
     * 310 ms, each over 100 ms; Background9 fades slowly over 1500 ms from 1380 ms; Background10
     * to Background13 flash in between 3500 ms and 3970 ms.
     */
    private Runnable StartAni = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation fadeBackground = new AlphaAnimation(0.0f, 1.0f);
            fadeBackground.setDuration(100);
            fadeBackground.setStartOffset(310);
            Background2.startAnimation(fadeBackground);
            Background2.setVisibility(View.VISIBLE);

            fadeBackground = new AlphaAnimation(0.0f, 1.0f);
            fadeBackground.setDuration(100);
            fadeBackground.setStartOffset(420);
            Background3.startAnimation(fadeBackground);
            Background3.setVisibility(View.VISIBLE);

            fadeBackground = new AlphaAnimation(0.0f, 1.0f);
            fadeBackground.setDuration(100);
            fadeBackground.setStartOffset(530);
            Background4.startAnimation(fadeBackground);
            Background4.setVisibility(View.VISIBLE);

            fadeBackground = new AlphaAnimation(0.0f, 1.0f);
            fadeBackground.setDuration(100);
            fadeBackground.setStartOffset(640);
            Background5.startAnimation(fadeBackground);
            Background5.setVisibility(View.VISIBLE);

            fadeBackground = new AlphaAnimation(0.0f, 1.0f);
            fadeBackground.setDuration(100);
            fadeBackground.setStartOffset(750);
            Background6.startAnimation(fadeBackground);
            Background6.setVisibility(View.VISIBLE);

            fadeBackground = new AlphaAnimation(0.0f, 1.0f);
            fadeBackground.setDuration(100);
            fadeBackground.setStartOffset(860);
            Background7.startAnimation(fadeBackground);
            Background7.setVisibility(View.VISIBLE);

            fadeBackground = new AlphaAnimation(0.0f, 1.0f);
            fadeBackground.setDuration(100);
            fadeBackground.setStartOffset(970);
            Background8.startAnimation(fadeBackground);
            Background8.setVisibility(View.VISIBLE);

            fadeBackground = new AlphaAnimation(0.0f, 1.0f);
            fadeBackground.setDuration(1500);
            fadeBackground.setStartOffset(1380);
            Background9.startAnimation(fadeBackground);
            Background9.setVisibility(View.VISIBLE);

            fadeBackground = new AlphaAnimation(0.0f, 1.0f);
            fadeBackground.setDuration(70);
            fadeBackground.setStartOffset(3500);
            Background10.startAnimation(fadeBackground);
            Background10.setVisibility(View.VISIBLE);

            fadeBackground = new AlphaAnimation(0.0f, 1.0f);
            fadeBackground.setDuration(70);
            fadeBackground.setStartOffset(3570);
            Background11.startAnimation(fadeBackground);
            Background11.setVisibility(View.VISIBLE);

            fadeBackground = new AlphaAnimation(0.0f, 1.0f);
            fadeBackground.setDuration(70);
            fadeBackground.setStartOffset(3800);
            Background12.startAnimation(fadeBackground);
            Background12.setVisibility(View.VISIBLE);

            fadeBackground = new AlphaAnimation(0.0f, 1.0f);
            fadeBackground.setDuration(100);
            fadeBackground.setStartOffset(3870);
            Background13.startAnimation(fadeBackground);
            Background13.setVisibility(View.VISIBLE);
        }
    };


    @Override
    public void onResume() {

        // A 2 s timer whose tick does nothing; only onFinish matters, so the music starts 2 s
        // after each resume unless onPause cancels the timer first.
        timer = new CountDownTimer(2000, 1) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // Resets the stored position in the VermeerMobileBackMusic prefs to 0 before the
                // service is started.
                final SharedPreferences PositionPrefs = getSharedPreferences("VermeerMobileBackMusic", Context.MODE_PRIVATE);
                SharedPreferences.Editor PosPrefsEditor = PositionPrefs.edit();
                PosPrefsEditor.putInt("ServicePrefsPosition", 0);
                PosPrefsEditor.commit();

                // WorldMusic is read from the global prefs in onCreate and defaults to on.
                if (WorldMusic) {
                    Intent svc = new Intent(getBaseContext(), ServiceBackgroundMusic.class);
                    startService(svc);
                }
            }
        };
        timer.start();

        super.onResume();
    }


    @Override
    public void onPause() {
        // Cancelling the timer first means a pause within 2 s of resuming never starts the music.
        timer.cancel();
        if (WorldMusic) {
            Intent svc = new Intent(this, ServiceBackgroundMusic.class);
            stopService(svc);
        }
        super.onPause();
        // The splash never returns from the background. Leaving it stops the music, its start
        // and the 6 s timer's navigation, and closes it.
        finish();
    }

    //------------------------------- Update Error Check

    private boolean CheckForErrors(final DownloadTask task) {

        // Server Timeout
        if (task.resultTimeout) {
            // The dialog is not cancelable, so back cannot dismiss it; its OK button closes the
            // splash.
            new AlertDialog.Builder(this).setMessage(getString(R.string.ErrorTimeout))
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }).show();
            return false;
        }

        // User ID Error User Dismissed By Server
        if (!task.ResultUserCheck) {
            // Shows the rejected user id and asks whether to reset. Yes wipes the world's prefs
            // and the stored user id before closing; No closes and keeps them.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.ErrorUserCheck)+" "+UserID+"\n\n"+getString(R.string.ErrorUserCheckQuest))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // With world id 0 there are no per-world prefs to clear, and the
                            // dialog just closes.
                            if (WorldId==0) return;
                            ArtTraderPrefs = getSharedPreferences("ArtTraderPrefs"+String.valueOf(WorldId), Context.MODE_PRIVATE);
                            // Clearing removes every stored value for this world; the unknown
                            // user ID goes from the global prefs, so the next start registers.
                            ArtTraderPrefs.edit().clear().commit();
                            ArtTraderGlobalPrefs.edit().remove("AppPrefsWorldUserId").commit();
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            }).show();
            return false;
        } else {
            // A reply that is not JSON is only logged and still leads to the final return true, so
            // receiveUpdate runs.
            if (!task.ResultIsJson) {
                if (ActivityMain.DebugMode)
                    Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");
            } else if (!task.ResultVersionCheck) {
                new AlertDialog.Builder(this).setMessage(R.string.ErrorVersionCheck)
                        .setCancelable(false)
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The market scheme opens the store page for this app's package.
                                // When no app handles it, startActivity throws
                                // ActivityNotFoundException and a toast is shown instead.
                                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException localActivityNotFoundException) {
                                    Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                                }
                                finish();
                            }
                        }).show();
                return false;
            }
        }

        // Reached when the user check passed and either the version check passed or the reply was
        // not JSON.
        return true;
    }

    //---------------------------- TEST Internet Connectivity


    static boolean isNetworkAvailable(ConnectivityManager cm) {
        // getActiveNetworkInfo returns null when there is no active network, and the null check
        // turns that into false.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


}
