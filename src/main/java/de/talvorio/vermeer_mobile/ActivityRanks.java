/*
 * Shows server-side ranking lists for the player's game world one category at a time, with a
 * switch between the current round and all time, plus a hall-of-fame list where winners can enter
 * or read last words. onCreate reads the player and settings from shared preferences, wires the
 * toggles and calls getRanksData, and onClickBtnRank changes the shared mode field and requests
 * again. Each request is a DownloadTask whose onResponseListener runs CheckForErrors and then
 * receiveRanks, which parses the JSON reply into the static AllRanks lists, the list adapter and
 * the player's own-rank line. The request reads mode and SubKindThisRound when it is built, so
 * both must be set before getRanksData is called.
 */
package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityRanks extends Activity {

    /**
     * Preference file holding the stored world, user and sound and help settings; it is read only
     * in onCreate, so changes made elsewhere while this screen is open are not picked up here.
     */
    private SharedPreferences ArtTraderGlobalPrefs;
    /**
     * UserID goes with every request and appears in the user-check error text; a UserProfilePic of
     * "0" means no picture, and the default player drawable is shown instead.
     */
    private String UserName, UserID, UserProfilePic="0";
    private Integer WorldId=0;
    /**
     * SubKindThisRound selects the time span: true asks for the current round and false for all
     * time. It is sent as the text "true" or "false" and reset to true whenever the category
     * changes. The other three flags gate the music service, the click sound and the help icon.
     */
    private Boolean WorldMusic=true, WorldSounds=true, WorldShowHelp=true, SubKindThisRound=true;

    private ListView lVRanks;
    private ImageView iVClose;
    private DownloadTask ActionTask, RankTask;
    /**
     * Static, so shared by every instance of this screen; receiveRanks empties and refills both on
     * each accepted reply, keeping them index-aligned with the list rows, and the row click
     * handler looks rows up by position in AllRanks.
     */
    static ArrayList<String> AllRanks = new ArrayList<String>();
    static ArrayList<Integer> AllRanksIds = new ArrayList<Integer>();
    ListArrayAdapterAchievements adapter;


    /**
     * mode is the category key sent with each request and compared throughout the UI code; it
     * starts as "value", so the first load asks for that list.
     */
    private String mode="value", ownRankData="";
    private LinearLayout linLayTime;
    private TextView tVThisRound, tVAllTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranks);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", MODE_PRIVATE);
        // If nothing has been stored yet, the defaults of 0 and empty strings are sent to the
        // server unchanged.
        WorldId = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId",0);
        UserID = ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId","");
        UserName = ArtTraderGlobalPrefs.getString("AppPrefsWorldUser","");
        WorldMusic = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true);
        WorldSounds = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldSounds", true);
        WorldShowHelp = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldHelpBtn", true);
        UserProfilePic = ArtTraderGlobalPrefs.getString("AppPrefsWorldUserPPic","0");

        lVRanks = findViewById(R.id.lVRanks);  // Auflistung aller Ranks
        // Always-scroll transcript mode makes the list scroll to its end when its data changes.
        lVRanks.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        lVRanks.setBackgroundColor(Color.TRANSPARENT);
        lVRanks.setCacheColorHint(Color.TRANSPARENT);


        linLayTime = findViewById(R.id.linLayTime);
        tVThisRound = findViewById(R.id.tVThisRound);
        tVAllTime = findViewById(R.id.tVAllTime);
        iVClose=findViewById(R.id.iVClose);
        // Each time toggle acts only when the other span is active, so repeat taps send no extra
        // request; full alpha marks the active choice and half alpha the other.
        tVThisRound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!SubKindThisRound) {
                    SubKindThisRound=true;
                    tVThisRound.setAlpha(1.0f);
                    tVAllTime.setAlpha(0.5f);
                    getRanksData();
                }
            }
        });
        // Mirror of the handler above, for the all-time view.
        tVAllTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(SubKindThisRound) {
                    SubKindThisRound=false;
                    tVAllTime.setAlpha(1.0f);
                    tVThisRound.setAlpha(0.5f);
                    getRanksData();
                }
            }
        });
        // Closing goes through onBackPressed, so it returns to the main screen the same way the
        // system back key does.
        iVClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // getBase64Pic supplies the Base64 text of the picture; a result of "0" or one of 20
        // characters or fewer leaves the view as laid out, while a stored key of "0" shows the
        // default drawable.
        ImageView iVPlayerPix = findViewById(R.id.iVProfilPix);
        if(!UserProfilePic.equals("0")) {
            String PicString=ActivityMain.getBase64Pic(UserProfilePic,false,true);
            if(!PicString.equals("0") && PicString.length()>20) {
                byte[] decodedString = Base64.decode(PicString, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                iVPlayerPix.setImageBitmap(decodedByte);
            }
        }
        else iVPlayerPix.setImageResource(R.drawable.new_player);


        // Shown when help is enabled because the starting mode "value" is one of the two modes for
        // which onClickBtnRank also shows the help icon.
        if(WorldShowHelp) findViewById(R.id.iVHelp).setVisibility(View.VISIBLE);


        // The first load uses the starting mode and the current-round span.
        getRanksData();
    }  // ...onCreate

    /**
     * The music service runs only while this screen is in the foreground; the same flag read in
     * onCreate decides both start and stop, so they stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(WorldMusic) startService(new Intent(this, ServiceBackgroundMusic.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        if(WorldMusic) stopService(new Intent(this, ServiceBackgroundMusic.class));
    }


    /**
     * After the default back handling, the main screen is brought forward with CLEAR_TOP and
     * SINGLE_TOP, which reuses an existing instance instead of stacking a new one, and this screen
     * finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent i = new Intent(ActivityRanks.this, ActivityMain.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }



    /**
     * Holds the latest help dialog so the close button's timer can dismiss it; each call to
     * onClickHelp replaces it.
     */
    private Dialog forwardResultDialog;
    /**
     * Opened from the help icon, which onClickBtnRank shows only in the value and points modes
     * when help is enabled. Only the value mode fills in the logo, topic and text; in points mode
     * the dialog shows whatever popup_help holds by default.
     */
    public void onClickHelp(View view) {

        forwardResultDialog = new Dialog(this);
        // No title and a transparent, undimmed window mean only the popup_help layout shows, with
        // the DialogAnimation style for entry and exit.
        forwardResultDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        forwardResultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forwardResultDialog.setContentView(R.layout.popup_help);
        forwardResultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        forwardResultDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        forwardResultDialog.setCancelable(true);

        ImageView btn = (ImageView) forwardResultDialog.findViewById(R.id.iVBtnClose);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playPunch(v);
                // The 400 ms timer delays dismissal so the click sound and punch animation can
                // play first; its tick interval equals its length, so onTick has no work to do.
                CountDownTimer Countdown = new CountDownTimer(400, 400) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        forwardResultDialog.dismiss();
                    }
                };
                Countdown.start();
            }
        });

        if(mode.equals("value")) {
            ImageView iVHelpLogo= forwardResultDialog.findViewById(R.id.iVHelpLogo);
            iVHelpLogo.setImageResource(R.drawable.mbutton_bank_credit);
            TextView tVRankHelpTopic = forwardResultDialog.findViewById(R.id.tVRankHelpTopic);
            tVRankHelpTopic.setText(getString(R.string.statsBtnValueSum));
            TextView tVRankHelpText = forwardResultDialog.findViewById(R.id.tVRankHelpText);
            tVRankHelpText.setText(getString(R.string.pointHelpInfoValue));
        }

        forwardResultDialog.show();


    }  // ...onClickHelp





    /**
     * Handles the ten category buttons. It maps the clicked view id to a mode key, restyles the
     * old and new buttons, sets which extra controls show, and then stores the key in mode and
     * loads that list.
     */
    public void onClickBtnRank(View view) {
        playPunch(view);
        // The help icon is hidden first and shown again below only for value or points.
        findViewById(R.id.iVHelp).setVisibility(View.INVISIBLE);

        String TMP = "";
        switch (view.getId()) {
            case R.id.linLayBtnRanksValue:
                TMP = "value";
                break;
            case R.id.linLayBtnRanksPaintings:
                TMP = "paintings";
                break;
            case R.id.linLayBtnRanksOrg:
                TMP = "org";
                break;
            case R.id.linLayBtnRanksPoints:
                TMP = "points";
                break;
            case R.id.linLayBtnRanksDistance:
                TMP = "distance";
                break;
            case R.id.linLayBtnRanksFields:
                TMP = "fields";
                break;
            case R.id.linLayBtnRanksWorker:
                TMP = "worker";
                break;
            case R.id.linLayBtnRanksMines:
                TMP = "mines";
                break;
            case R.id.linLayBtnWinner:
                TMP = "winner";
                break;
            case R.id.linLayBtnSlot:
                TMP = "slot";
                break;

        }
        // Tapping the category that is already active does nothing, so no repeat request is sent.
        if(mode.equals(TMP)) return;

        TextView headline = findViewById(R.id.tVHeadline);
        // The hall of fame gets its own headline text and info line, and its time switch is
        // hidden.
        if(TMP.equals("winner")) {
            headline.setText("Hall of fame");
            linLayTime.setVisibility(View.GONE);
            findViewById(R.id.tvAllWinnersInfo).setVisibility(View.VISIBLE);
        }
        else {
            headline.setText(getString(R.string.statsRankingList));
            findViewById(R.id.tvAllWinnersInfo).setVisibility(View.GONE);
        }

        // A new category always starts on the current round, whatever span was chosen before.
        tVThisRound.setAlpha(1.0f); // standard
        tVAllTime.setAlpha(0.5f);
        SubKindThisRound=true;

        // These blocks restyle the previous mode's button as inactive, with a red frame and half
        // alpha. They must run before mode is overwritten at the end, because mode still holds the
        // old key here.
        if(mode.equals("value")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnRanksValue);
            Btn.setBackgroundResource(R.drawable.window_background_red_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(0.5f);
            ((TextView)findViewById(R.id.tVBtnRanksValue)).setBackgroundResource(R.drawable.window_background_brown_sml);
        }
        if(mode.equals("paintings")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnRanksPaintings);
            Btn.setBackgroundResource(R.drawable.window_background_red_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(0.5f);
            ((TextView)findViewById(R.id.tVBtnRanksPaintings)).setBackgroundResource(R.drawable.window_background_brown_sml);
        }
        if(mode.equals("org")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnRanksOrg);
            Btn.setBackgroundResource(R.drawable.window_background_red_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(0.5f);
            ((TextView)findViewById(R.id.tVBtnRanksOrg)).setBackgroundResource(R.drawable.window_background_brown_sml);
        }
        if(mode.equals("points")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnRanksPoints);
            Btn.setBackgroundResource(R.drawable.window_background_red_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(0.5f);
            ((TextView)findViewById(R.id.tVBtnRanksPoints)).setBackgroundResource(R.drawable.window_background_brown_sml);
        }
        if(mode.equals("distance")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnRanksDistance);
            Btn.setBackgroundResource(R.drawable.window_background_red_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(0.5f);
            ((TextView)findViewById(R.id.tVBtnRanksDistance)).setBackgroundResource(R.drawable.window_background_brown_sml);
        }
        if(mode.equals("fields")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnRanksFields);
            Btn.setBackgroundResource(R.drawable.window_background_red_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(0.5f);
            ((TextView)findViewById(R.id.tVBtnRanksFields)).setBackgroundResource(R.drawable.window_background_brown_sml);
        }
        if(mode.equals("worker")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnRanksWorker);
            Btn.setBackgroundResource(R.drawable.window_background_red_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(0.5f);
            ((TextView)findViewById(R.id.tVBtnRanksWorker)).setBackgroundResource(R.drawable.window_background_brown_sml);
        }
        if(mode.equals("mines")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnRanksMines);
            Btn.setBackgroundResource(R.drawable.window_background_red_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(0.5f);
            ((TextView)findViewById(R.id.tVBtnRanksMines)).setBackgroundResource(R.drawable.window_background_brown_sml);
        }
        if(mode.equals("winner")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnWinner);
            Btn.setBackgroundResource(R.drawable.window_background_red_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(0.5f);
            ((TextView)findViewById(R.id.tVBtnWinner)).setBackgroundResource(R.drawable.window_background_brown_sml);
        }
        if(mode.equals("slot")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnSlot);
            Btn.setBackgroundResource(R.drawable.window_background_red_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(0.5f);
            ((TextView)findViewById(R.id.tVBtnSlot)).setBackgroundResource(R.drawable.window_background_brown_sml);
        }


        // These blocks style the chosen button as active, with a green frame, full alpha and its
        // own label background. They also set the time switch: it shows for paintings, org,
        // points, distance, fields and mines and hides for value, worker, slot and winner.
        if(TMP.equals("value")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnRanksValue);
            Btn.setBackgroundResource(R.drawable.window_background_green_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(1.0f);
            ((TextView)findViewById(R.id.tVBtnRanksValue)).setBackgroundResource(R.drawable.window_background_crew);
            linLayTime.setVisibility(View.GONE);

            if(WorldShowHelp) findViewById(R.id.iVHelp).setVisibility(View.VISIBLE);
        }
        if(TMP.equals("paintings")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnRanksPaintings);
            Btn.setBackgroundResource(R.drawable.window_background_green_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(1.0f);
            ((TextView)findViewById(R.id.tVBtnRanksPaintings)).setBackgroundResource(R.drawable.window_background_violett_border);
            linLayTime.setVisibility(View.VISIBLE);
        }
        if(TMP.equals("org")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnRanksOrg);
            Btn.setBackgroundResource(R.drawable.window_background_green_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(1.0f);
            ((TextView)findViewById(R.id.tVBtnRanksOrg)).setBackgroundResource(R.drawable.window_background_crew_recruitx);
            linLayTime.setVisibility(View.VISIBLE);
        }
        if(TMP.equals("points")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnRanksPoints);
            Btn.setBackgroundResource(R.drawable.window_background_green_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(1.0f);
            ((TextView)findViewById(R.id.tVBtnRanksPoints)).setBackgroundResource(R.drawable.window_background_green_sml);
            linLayTime.setVisibility(View.VISIBLE);
            if(WorldShowHelp) findViewById(R.id.iVHelp).setVisibility(View.VISIBLE);
        }
        if(TMP.equals("distance")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnRanksDistance);
            Btn.setBackgroundResource(R.drawable.window_background_green_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(1.0f);
            ((TextView)findViewById(R.id.tVBtnRanksDistance)).setBackgroundResource(R.drawable.window_background_green_sml);
            linLayTime.setVisibility(View.VISIBLE);
        }
        if(TMP.equals("fields")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnRanksFields);
            Btn.setBackgroundResource(R.drawable.window_background_green_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(1.0f);
            ((TextView)findViewById(R.id.tVBtnRanksFields)).setBackgroundResource(R.drawable.window_background_green_sml);
            linLayTime.setVisibility(View.VISIBLE);
        }
        if(TMP.equals("worker")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnRanksWorker);
            Btn.setBackgroundResource(R.drawable.window_background_green_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(1.0f);
            ((TextView)findViewById(R.id.tVBtnRanksWorker)).setBackgroundResource(R.drawable.window_background_green_sml);
            linLayTime.setVisibility(View.GONE);
        }
        if(TMP.equals("mines")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnRanksMines);
            Btn.setBackgroundResource(R.drawable.window_background_green_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(1.0f);
            ((TextView)findViewById(R.id.tVBtnRanksMines)).setBackgroundResource(R.drawable.window_background_green_sml);
            linLayTime.setVisibility(View.VISIBLE);
        }
        if(TMP.equals("slot")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnSlot);
            Btn.setBackgroundResource(R.drawable.window_background_green_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(1.0f);
            ((TextView)findViewById(R.id.tVBtnSlot)).setBackgroundResource(R.drawable.window_background_brown_ship_goods);
            linLayTime.setVisibility(View.GONE);
        }
        if(TMP.equals("winner")) {
            LinearLayout Btn=findViewById(R.id.linLayBtnWinner);
            Btn.setBackgroundResource(R.drawable.window_background_green_stats);
            int padding =dpToPx(5);
            Btn.setPadding(padding, padding, padding, padding);
            Btn.setAlpha(1.0f);
            ((TextView)findViewById(R.id.tVBtnWinner)).setBackgroundResource(R.drawable.window_background_orange_trade);
            linLayTime.setVisibility(View.GONE);
        }



        // mode is set only now, after both restyling passes, and getRanksData reads it for the
        // request.
        mode=TMP;
        getRanksData();
    }  // ...onClickBtnRank



    // ************************
    // *** DB Server Access ***
    // ************************

    // ********** Ranking-List **********
    private void getRanksData() {
        // Each call makes a fresh task and replaces RankTask; onResponseListener reads the result
        // through this field, so it works on whichever task the field holds when the reply
        // arrives.
        RankTask = new DownloadTask(ActivityRanks.this, getString(R.string.pleaseWaitMsg), onResponseListener);
        RankTask.paramFunction = "GETRANKING";
        RankTask.paramVersion = "0.762";
        RankTask.paramID = UserID;
        RankTask.paramWorldId = WorldId;
        // mode picks the category, and the boolean text picks the current round ("true") or all
        // time ("false").
        RankTask.paramValue = mode;
        RankTask.paramText = SubKindThisRound.toString();
        RankTask.showWaitDialog = true;
        // A failure to start the task is logged only in debug mode, and the current list then
        // stays as it is.
        try { RankTask.execute("https://www.ranking-host.example/"+ActivityMain.WWWurl); }
        catch (Exception e) { if(ActivityMain.DebugMode) Log.v("VermeerTag", "Exception: " + e.getMessage()); }
    } // ...getRanksData

    /**
     * Only a reply whose FUN is getRanking and whose RES is Ok changes the screen. A parse error
     * stops work wherever it happens and is only logged, so anything set before that point stays.
     */
    private void receiveRanks(String result) {
        TextView tVPlayerValueOwn = findViewById(R.id.tVPlayerValueOwn);
        try {
            JSONObject json = new JSONObject(result);
            if(json.has("FUN") && json.getString("FUN").equals("getRanking")) {
                if(json.has("RES") && json.getString("RES").equals("Ok")) {
                    ListArrayAdapterRanks adapter;
                    // Calling removeAll with the list itself empties it; the adapter is detached
                    // too, so the list is blank if no rows follow.
                    AllRanks.removeAll(AllRanks);
                    AllRanksIds.removeAll(AllRanksIds);
                    lVRanks.setAdapter(null);

                    if(json.has("RankRoundSiver")) {
                        findViewById(R.id.tVNoStats).setVisibility(View.GONE);
                        // Rows are separated by "##" and fields by "%%". For example,
                        // "12%%a##15%%b" gives two rows with ids 12 and 15. If field 0 is not an
                        // integer, valueOf throws, the outer catch ends parsing and the list stays
                        // blank.
                        String row[] = json.getString("RankRoundSiver").split("##");
                        int i=0;
                        while (i < row.length) {
                            String[] elems = row[i].split("%%");
                            AllRanksIds.add(Integer.valueOf(elems[0]));
                            AllRanks.add(row[i]);
                            i++;
                        }
                        String[] RanksArray = AllRanks.toArray(new String[0]);

                        adapter = new ListArrayAdapterRanks(ActivityRanks.this, RanksArray, mode);
                        lVRanks.setAdapter(adapter);
                        // Row taps act only in hall-of-fame mode; the row text is fetched from the
                        // static AllRanks at tap time and split into fields again.
                        lVRanks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                                playPunch(v);
                                if(mode.equals("winner")) {
                                    String[] elems = AllRanks.get(position).split("%%");
                                    // Field 7 decides what a tap does: "1" lets the player enter
                                    // last words, "0" does nothing, and any other text is shown in
                                    // a popup as last words already stored.
                                    if(elems[7].equals("0") || elems[7].equals("1")) {
                                        if (elems[7].equals("1")) {
                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityRanks.this);
                                            alertDialog.setTitle(getString(R.string.rankWinnerLastWordsEnter));

                                            // The input is prefilled with a sample text and capped
                                            // at 400 characters by the length filter.
                                            final EditText input = new EditText(ActivityRanks.this);
                                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                                            input.setText(getString(R.string.rankWinnerLastWordsSample));
                                            int maxLength = 400;
                                            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                                            alertDialog.setView(input);

                                            alertDialog.setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            String TextEntry = input.getText().toString();

                                                            // ***** DownloadTask *****
                                                            ActionTask = new DownloadTask(ActivityRanks.this, getString(R.string.pleaseWaitMsg), onLastWordsListener);
                                                            // ActionTask is separate from RankTask, and
                                                            // onLastWordsListener reads this field; when the
                                                            // save passes the checks, it reloads the ranking so
                                                            // the new words show.
                                                            ActionTask.paramFunction = "RANKSSETLASTWORDS";
                                                            ActionTask.paramVersion = "0.762";
                                                            ActionTask.paramID = UserID;
                                                            ActionTask.paramWorldId = WorldId;
                                                            // The server finds the hall-of-fame entry by the
                                                            // round number in field 1, sent as roundNr.
                                                            ActionTask.paramValue = elems[1];
                                                            // The typed text is sent as is, including the sample
                                                            // if the player left it unchanged.
                                                            ActionTask.paramText = TextEntry;
                                                            ActionTask.showWaitDialog = true;
                                                            try { ActionTask.execute("https://www.ranking-host.example/" + ActivityMain.WWWurl); }
                                                            catch (Exception e) {
                                                                if (ActivityMain.DebugMode)
                                                                    Log.v("VermeerTag", "Exception: " + e.getMessage());
                                                            }
                                                        }
                                                    });
                                            alertDialog.setNegativeButton(getString(R.string.abort),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                            alertDialog.show();
                                        }
                                    }
                                    else { // LastWords anzeigen
                                        // A local dialog is used here, shadowing the help-dialog
                                        // field, so the timer below dismisses this popup and not
                                        // the help one.
                                        final Dialog forwardResultDialog = new Dialog(ActivityRanks.this);
                                        forwardResultDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                        forwardResultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        forwardResultDialog.setContentView(R.layout.popup_stats_halloffame_lastwords);
                                        forwardResultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        forwardResultDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                        forwardResultDialog.setCancelable(true);

                                        TextView tVLastWordsHead = (TextView) forwardResultDialog.findViewById(R.id.tVLastWordsHead);
                                        // Field 1 fills the headline's placeholder, field 7 is the
                                        // text, field 2 the author and field 4 the picture key; a
                                        // key of "0" leaves the layout's picture in place.
                                        tVLastWordsHead.setText(getString(R.string.rankWinnerLastWords, elems[1]));
                                        TextView tVLastWords = (TextView) forwardResultDialog.findViewById(R.id.tVLastWords);
                                        tVLastWords.setText(elems[7]);
                                        TextView tVLastWordAuthor = (TextView) forwardResultDialog.findViewById(R.id.tVLastWordAuthor);
                                        tVLastWordAuthor.setText(elems[2]);

                                        if(!elems[4].equals("0")) {
                                            ImageView profilView=(ImageView) forwardResultDialog.findViewById(R.id.iVProfil);
                                            String PicString=ActivityMain.getBase64Pic(elems[4],false,true);
                                            if(!PicString.equals("0") && PicString.length()>20) {
                                                byte[] decodedString = Base64.decode(PicString, Base64.DEFAULT);
                                                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                                profilView.setImageBitmap(decodedByte);
                                            }
                                        }

                                        // The close button waits 400 ms before dismissing, as in
                                        // the help popup, so the tap feedback can play.
                                        LinearLayout btn = (LinearLayout) forwardResultDialog.findViewById(R.id.LinLayCloseButton);
                                        btn.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                playPunch(v);
                                                CountDownTimer Countdown = new CountDownTimer(400, 400) {
                                                    public void onTick(long millisUntilFinished) {
                                                    }

                                                    public void onFinish() {
                                                        forwardResultDialog.dismiss();
                                                    }
                                                };
                                                Countdown.start();
                                            }
                                        });

                                        forwardResultDialog.show();

                                    }  // ...lastwords
                                }  // ...is winner-list
                            }
                        });

                    }
                    else findViewById(R.id.tVNoStats).setVisibility(View.VISIBLE);


                    // ownRank is a single "%%"-separated row; field 3 is the player's value, and
                    // the slot mode also uses field 5 as the spin count.
                    if(json.has("ownRank")) {
                        findViewById(R.id.linLayOwnData).setVisibility(View.VISIBLE);
                        String row[] = json.getString("ownRank").split("%%");  // row[3]=Value
                        // An empty field 3 hides the own-rank box but keeps its space, because
                        // INVISIBLE still takes up layout. The mode lines below still run and
                        // overwrite the raw text set here, and in winner mode the raw text stays.
                        if(row[3].length()>0) tVPlayerValueOwn.setText(row[3]);
                        else findViewById(R.id.linLayOwnData).setVisibility(View.INVISIBLE);
                        // For value, points, distance, fields, worker, mines and slot, the value
                        // goes through myformat, which needs an integer string; an empty or
                        // non-integer field makes it throw, and the outer catch skips the rest.
                        if(mode.equals("value")) tVPlayerValueOwn.setText(myformat(row[3]));
                        if(mode.equals("paintings")) {
                            // Paintings and org show the raw number and pick the singular label
                            // only when it is exactly "1", so "2" gets the plural. Points, fields
                            // and mines make the same check before formatting.
                            if(row[3].equals("1")) tVPlayerValueOwn.setText(row[3]+" "+getString(R.string.statsBtnPic));
                            else tVPlayerValueOwn.setText(row[3]+" "+getString(R.string.statsBtnPics));
                        }
                        if(mode.equals("org")) {
                            if(row[3].equals("1")) tVPlayerValueOwn.setText(row[3]+" "+getString(R.string.crewMember));
                            else tVPlayerValueOwn.setText(row[3]+" "+getString(R.string.statsRankMembers));
                        }
                        if(mode.equals("points")) {
                            if(row[3].equals("1")) tVPlayerValueOwn.setText(myformat(row[3])+" "+getString(R.string.statsBtnPoint));
                            else tVPlayerValueOwn.setText(myformat(row[3])+" "+getString(R.string.statsBtnPoints));
                        }
                        if(mode.equals("distance")) tVPlayerValueOwn.setText(myformat(row[3])+" km");
                        if(mode.equals("fields")) {
                            if(row[3].equals("1")) tVPlayerValueOwn.setText(myformat(row[3])+" "+getString(R.string.statsBtnField));
                            else tVPlayerValueOwn.setText(myformat(row[3])+" "+getString(R.string.statsBtnFields));
                        }
                        if(mode.equals("worker")) tVPlayerValueOwn.setText(myformat(row[3])+" "+getString(R.string.workers));
                        if(mode.equals("mines")) {
                            if(row[3].equals("1")) tVPlayerValueOwn.setText(myformat(row[3])+" "+getString(R.string.statsBtnMine));
                            else tVPlayerValueOwn.setText(myformat(row[3])+" "+getString(R.string.statsBtnMines));
                        }
                        // Slot shows two numbers, silver from field 3 and spins from field 5; for
                        // example, "12000" and "40" give "12k", the silver label, "/ 40 Spins".
                        if(mode.equals("slot")) tVPlayerValueOwn.setText(myformat(row[3])+" "+getString(R.string.Silver)+" / "+myformat(row[5])+" Spins");

                        tVPlayerValueOwn.postInvalidate();
                    }
                    else {
                        ownRankData = "";
                        findViewById(R.id.linLayOwnData).setVisibility(View.INVISIBLE);
                    }

                } // json RES Ok
            } // json FUN
        } catch (Exception e) {
            // Any parse failure, including a missing field index or a number myformat cannot read,
            // is logged only in debug mode.
            if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON (1)..." + e.getMessage());
        }

    }  // ...receiveRanks





    // ************ globale Klassen ***************

    // the winner's last words are stored: show the list again with them
    protected DownloadTask.OnResponseListener onLastWordsListener = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
            // The list is reloaded only when the save reply passes CheckForErrors. onFailure below
            // has an empty body, so a failed save shows no message.
            if (CheckForErrors(ActionTask)) getRanksData();
        }

        @Override
        public void onFailure(String message) {
        }
    };

    /**
     * Shared by every ranking request; it is looked up through the RankTask field at reply time.
     */
    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {

        @Override
        public void onSuccess() {

            // Ranking data is parsed only when CheckForErrors passes.
            if (RankTask.paramFunction.equals("GETRANKING")) {
                if (CheckForErrors(RankTask)) receiveRanks(RankTask.result); // ...getRanksData
            }


        } // ...OnSuccess


        // A failed request shows the timeout text for 10 seconds and then hides it; unlike the
        // timeout branch of CheckForErrors, the screen stays open.
        @Override
        public void onFailure(String message) {
            if (ActivityMain.DebugMode) Log.v("TMP", "Error: " + message);
            final TextView tvError = findViewById(R.id.tVError);
            tvError.setText(getString(R.string.ErrorTimeout));
            tvError.setVisibility(View.VISIBLE);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //noinspection ConstantConditions
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                }
            }, 10000);

        }   // ...OnFailure
    };   // ...onResponseListener



    /**
     * Checks a finished task in a fixed order and returns true only when the reply may be parsed.
     * A timeout shows the error text and finishes the screen after 10 seconds. A failed user check
     * opens a non-cancelable dialog whose two buttons both finish. A non-JSON reply is only logged
     * and still returns true. A JSON reply with a failed version check offers the app store and
     * finishes.
     */
    private boolean CheckForErrors(DownloadTask CheckTask) {

        if (CheckTask.resultTimeout) {
            final TextView tvError = findViewById(R.id.tVError);
            tvError.setText(getString(R.string.ErrorTimeout));
            tvError.setVisibility(View.VISIBLE);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //noinspection ConstantConditions
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                    finish();
                }
            }, 10000);
            return false;
        }

        if (!CheckTask.ResultUserCheck) {
            new AlertDialog.Builder(ActivityRanks.this)
                    .setMessage(getString(R.string.ErrorUserCheck) + " " + UserID + "\n\n" +
                            getString(R.string.ErrorUserCheckQuest))
                    .setCancelable(false)
                    .setPositiveButton(
                            getString(R.string.DialogYesBtn),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            }
                    )
                    .setNegativeButton(
                            getString(R.string.DialogNoBtn),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            }
                    )
                    .show();
            return false;
        }

        // Because this branch falls through to true, receiveRanks still gets a non-JSON reply,
        // where the JSON parse throws and is caught.
        if (!CheckTask.ResultIsJson) {
            if (ActivityMain.DebugMode)
                Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");
        } else { // CheckTask.ResultIsJson
            if (!CheckTask.ResultVersionCheck) {
                new AlertDialog.Builder(ActivityRanks.this)
                        .setMessage(R.string.ErrorVersionCheck)
                        .setCancelable(false)
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's store page through the market scheme; if no app
                                // handles it, a toast says so, and the screen finishes either way.
                                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                                }
                                finish();
                            }
                        })
                        .show();
                return false;
            } // ..Version not ok
        } // ..result is json

        return true;
    } // ..CheckForErrors






    /**
     * Tap feedback in this screen comes from here: the click sound, if enabled, plus the punch
     * animation on the tapped view.
     */
    public void playPunch(View view) {
        playClick();
        Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
        view.startAnimation(myAnim);
    } // ...PlayPunch

    public void playClick() {
        if(WorldSounds) {
            // A new player is created for each click and released in its completion listener once
            // it has finished playing.
            MediaPlayer mp = MediaPlayer.create(this, R.raw.click);
            // Both channels use the volume from ActivityMain.ClickSoundVolume.
            mp.setVolume(ActivityMain.ClickSoundVolume.floatValue(), ActivityMain.ClickSoundVolume.floatValue());
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }
    } // ...playClick

    /**
     * Converts dp to pixels by scaling with densityDpi over the 160 dpi baseline and rounding
     * down. For example, densityDpi 480 and 5 dp give floor(3.0 × 5) = 15 px, and densityDpi 420
     * gives floor(2.625 × 5) = 13 px.
     */
    public int dpToPx(int dp) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int pixels = (int) Math.floor((metrics.densityDpi / 160f) * dp);
        return pixels;
    } // ...dpToPx




    /**
     * Shortens an integer string for display with an M or k suffix. The input must parse as an
     * int, so text, decimals or values outside the int range throw NumberFormatException to the
     * caller. The positive bounds are strict: exactly 100000000 takes the one-decimal branch and
     * gives "100.0M".
     */
    static String myformat(String Input) {
        DecimalFormat df0=new DecimalFormat("#0");
        DecimalFormat df1=new DecimalFormat("#0.0");
        DecimalFormat df2=new DecimalFormat("#0.00");
        String Output;
        // The value is parsed as an int but held as a double, so the divisions below keep their
        // fractions.
        double value=Integer.parseInt(Input);
        // For example, 250000000 becomes 250 and prints as "250M".
        if(value>100000000) {                               // über 100 Mio
            value/=1000000;
            Output=df0.format(value)+"M";
        }
        else if(value>10000000) {                           // 10-99 Mio
            value/=1000000;
            Output=df1.format(value)+"M";
        }
        else if(value>100000) {                             // 110-999 Tsd (grösser 100.000)
            value/=1000000;
            Output=df2.format(value)+"M";
        }
        else if(value>999) {                                // 1-99 Tsd aka 1.000 bis 100.000
            value/=1000;
            Output=df0.format(value)+"k";
        }
        else if(value>0) {                                // darunter
            Output=String.valueOf(df0.format(value));
        }
        else if (value<-100000000) {                           // unter -100 Mio
            value/=1000000;
            Output=df0.format(value)+"M";
        }
        else if (value<-10000000) {
            value/=1000000;
            Output=df1.format(value)+"M";
        }
        else if (value<-100000) {
            value/=1000000;
            Output=df1.format(value)+"M";
        }
        else if (value<-9999) {
            value/=1000;
            Output=df1.format(value)+"k";
        }
        else if (value<-999) {
            value/=1000;
            Output=df1.format(value)+"k";
        }
        else if (value<0)
            Output = String.valueOf(df0.format(value));
        else
            Output="0";

        // Values from -1 to -999 come out as plain numbers, for example "-500", and zero comes out
        // as "0".
        return Output;
    } // ...myformat

}  // ...Class
