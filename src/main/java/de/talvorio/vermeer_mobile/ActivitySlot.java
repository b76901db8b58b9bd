/*
 * Runs a three-reel slot machine screen for one game world, using coins, jackpot, free spins and
 * the last bet stored in shared preferences. Each spin has Slot_Game_Logic pick the outcome
 * locally. The spin handler then sends that outcome to the server through DownloadTask and
 * smooth-scrolls the three RecyclerView reels to the chosen positions. The server reply, handled
 * in receiveSlotMachine, sets the coins, jackpot and free spins and raises spinTransferSuccess.
 * When reel 3 stops, its scroll listener reads that flag and either shows the prize or reports a
 * connection error and leaves. The flags isTraveling and goingBack are shared by the click
 * handler, several CountDownTimers and onBackPressed, so the screen is left only once.
 */
package de.talvorio.vermeer_mobile;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.plattysoft.leonids.ParticleSystem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class ActivitySlot extends Activity {

    /**
     * Read from the global preferences in onCreate; when false, no spin, click or win sounds are
     * played.
     */
    private Boolean WorldSounds = true;
    private Boolean WorldMusic = true;
    /**
     * Overwritten in onCreate (default "0" there) and only compared with "de"; any other value
     * selects the English images.
     */
    private String WorldLanguage = "en";
    /**
     * Set first thing in onBackPressed; the delayed timers check it so that a later timer does not
     * call onBackPressed a second time.
     */
    private Boolean goingBack = false;

    //Slot
    private RecyclerView rv1, rv2, rv3;
    private Slot_CustomLayoutManager layoutManager1;
    private Slot_CustomLayoutManager layoutManager2;
    private Slot_CustomLayoutManager layoutManager3;
    private SpinnerAdapter adapter;
    private TextView jackpot, tVMyCoins;
    private TextView bet;
    /**
     * Working copies that setText loads into gameLogic; after that, gameLogic holds the current
     * bet and coin values.
     */
    int bet_val, myCoins_val, jackpot_val;
    private ImageButton spinButton, plusButton, minusButton;
    private ImageButton iVBackButton = null;
    private RelativeLayout rLMyCoins;
    private Slot_Game_Logic gameLogic;
    public MediaPlayer mp, win;
    private SharedPreferences ArtTraderPrefs, ArtTraderGlobalPrefs, pref;
    /**
     * Remaining free spins for this world. Each spin lowers it by one, and every server reply that
     * carries "silver" replaces it. While it is above zero, spins skip the coin check and setText
     * uses a base bet of 2000.
     */
    private Integer ThisGameJackpotFreeSpins, ThisGameSlotLastBet, ThisGameSlotMaxBet;
    private Integer ThisGameJackpot;
    private String ThisGameSilver;

    /**
     * Number of distinct reel symbols; the adapter wraps reel positions modulo this value.
     */
    private int comboNumber = 7;
    /**
     * Offsets added to each reel's target, so the reels travel 172, 242 and 312 items; reel 3
     * travels farthest, and its idle listener is the one that shows the result. Each offset leaves
     * remainder 4 when divided by 7, so every reel lands on symbol index (getPosition + 4) % 7.
     */
    private int coef1 = 172;
    private int coef2 = 242;
    private int coef3 = 312;
    /**
     * Start at 5 so each reel first shows slot[5]. After a spin these hold the last smooth-scroll
     * target.
     */
    private int position1 = 5;
    private int position2 = 5;
    private int position3 = 5;
    /**
     * Maps a wrapped position (0..6) to a symbol number 1..7, which onBindViewHolder turns into a
     * drawable.
     */
    private int[] slot = {1, 2, 3, 4, 5, 6, 7};

    /**
     * Running totals written only to the debug text view.
     */
    private int betTotal = 0;
    private int winTotal = 0;
    private int spins = 0;

    //MyPay
    private ImageView iVInfo, music_on, music_off, soundon, soundoff;
    private boolean soundOn, soundOn1;
    public MediaPlayer bgsound;
    private TextView tVDebug;

    //ActionHandler
    private Integer WorldId = 0;
    private String UserID, UserName;
    /**
     * Cleared when the server answers with RES "ErrorNotTraveling"; from then on the controls are
     * locked and the screen returns to the main activity.
     */
    private boolean isTraveling = true;
    private int countads;
    private DownloadTask ActionTask;
    /**
     * Reset to false at every spin and set true only by receiveSlotMachine. The server reply must
     * arrive before reel 3 stops; otherwise the stop is treated as a connection error.
     */
    private boolean spinTransferSuccess=false;

    //AdMob
    private InterstitialAd mInterstitialAd;

    //UserInterface
    private DecimalFormat f2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slot);
        // Keeps the display awake while the reels run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", MODE_PRIVATE);
        WorldId = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId", 0);
        UserID=ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId", "");
        UserName=ArtTraderGlobalPrefs.getString("AppPrefsWorldUser", "");
        WorldMusic=ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true);
        WorldSounds=ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldSounds", true);
        WorldLanguage=ArtTraderGlobalPrefs.getString("AppPrefsWorldLang", "0");

        // Per-world preference file; WorldId 3 gives "ArtTraderPrefs3".
        ArtTraderPrefs=getSharedPreferences("ArtTraderPrefs"+WorldId, MODE_PRIVATE);
        // Silver is stored as a string; setText parses it with Integer.valueOf, which throws on
        // any non-numeric value.
        ThisGameSilver = ArtTraderPrefs.getString("AppPrefsSilver", "0");
        ThisGameJackpot=ArtTraderPrefs.getInt("AppPrefsJackpot", 100000);
        ThisGameJackpotFreeSpins=ArtTraderPrefs.getInt("AppPrefsJackpotFreeSpins", 0);
        ThisGameSlotLastBet = ArtTraderPrefs.getInt("AppPrefsSlotLastBet", 0);
        // Upper bet limit given to gameLogic and enforced again 5 s after each spin.
        ThisGameSlotMaxBet = ArtTraderPrefs.getInt("AppPrefsJackpotMaxBet", 600);

        //Globals
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.GERMAN);
        f2 = new DecimalFormat("#,###", otherSymbols);

        //Density
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        // Density is only logged in debug mode and not used further here.
        if (ActivityMain.DebugMode) Log.v("VermeerTag", "Density: " + density);

        //MyPay
        iVInfo = (ImageView) findViewById(R.id.iVInfo);
        tVDebug = (TextView) findViewById(R.id.tvDeebuggg);
        rLMyCoins = (RelativeLayout) findViewById(R.id.rLMyCoins);
        iVBackButton =  (ImageButton) findViewById(R.id.iVBackButton);
        // Created once and reused for every spin and bet click; onDestroy releases both.
        mp = MediaPlayer.create(this, R.raw.spin);
        win = MediaPlayer.create(this, R.raw.win);

        //Slot
        gameLogic = new Slot_Game_Logic();
        spinButton = (ImageButton) findViewById(R.id.spinButton);
        plusButton = (ImageButton) findViewById(R.id.plusButton);
        minusButton = (ImageButton) findViewById(R.id.minusButton);
        jackpot = (TextView) findViewById(R.id.jackpot);
        tVMyCoins = (TextView) findViewById(R.id.tVMyCoins);
        bet = (TextView) findViewById(R.id.bet);
        // A single stateless adapter serves all three reels, since binding depends only on the
        // position.
        adapter = new SpinnerAdapter();
        rv1 = (RecyclerView) findViewById(R.id.spinner1);
        rv2 = (RecyclerView) findViewById(R.id.spinner2);
        rv3 = (RecyclerView) findViewById(R.id.spinner3);
        rv1.setHasFixedSize(true);
        rv2.setHasFixedSize(true);
        rv3.setHasFixedSize(true);
        layoutManager1 = new Slot_CustomLayoutManager(this);
        // Scrolling stays off so the user cannot drag a reel; the spin handler turns it on, and
        // each idle listener turns it off again.
        layoutManager1.setScrollEnabled(false);
        rv1.setLayoutManager(layoutManager1);
        layoutManager2 = new Slot_CustomLayoutManager(this);
        layoutManager2.setScrollEnabled(false);
        rv2.setLayoutManager(layoutManager2);
        layoutManager3 = new Slot_CustomLayoutManager(this);
        layoutManager3.setScrollEnabled(false);
        rv3.setLayoutManager(layoutManager3);
        rv1.setAdapter(adapter);
        rv2.setAdapter(adapter);
        rv3.setAdapter(adapter);
        // Start each reel at position 5 before any spin.
        rv1.scrollToPosition(position1);
        rv2.scrollToPosition(position2);
        rv3.scrollToPosition(position3);

        // setText must run first: it loads bet, coins and jackpot into gameLogic and stores the
        // coin tag that newSilverAni reads later.
        setText();
        updateText();

        rv1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == recyclerView.SCROLL_STATE_IDLE) {
                    // After the long smooth scroll, jump back to the small position from
                    // gameLogic. This keeps the position small for the next spin and still shows
                    // the same symbol, because the offset added a fixed remainder.
                    rv1.scrollToPosition(gameLogic.getPosition(0));
                    layoutManager1.setScrollEnabled(false);
                }
            }
        });
        rv2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == recyclerView.SCROLL_STATE_IDLE) {
                    // Same reset as reel 1, using the second position from gameLogic.
                    rv2.scrollToPosition(gameLogic.getPosition(1));
                    layoutManager2.setScrollEnabled(false);
                }
            }
        });
        rv3.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == recyclerView.SCROLL_STATE_IDLE) {
                    // Reel 3 stops last, so only this listener refreshes the text and handles the
                    // outcome.
                    rv3.scrollToPosition(gameLogic.getPosition(2));
                    layoutManager3.setScrollEnabled(false);
                    updateText();

                    // No successful server reply by now (request failed, error reply, or slow
                    // reply): tell the user and leave the screen.
                    if (!spinTransferSuccess){
                        Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }else {
                        // Fades out the combination info image 2 s after the reels stop, undoing
                        // the fade-in started at spin time.
                        Animation fadeOutAnimation = AnimationUtils.loadAnimation(ActivitySlot.this, R.anim.fade_out);
                        fadeOutAnimation.setFillAfter(true);
                        fadeOutAnimation.setStartOffset(2000);
                        iVInfo.startAnimation(fadeOutAnimation);

                        //DisplayPrize
                        if (gameLogic.getHasWon()) {
                            //Won
                            LayoutInflater inflater = getLayoutInflater();
                            if (WorldSounds) win.start();

                            View layout = inflater.inflate(R.layout.slot_win_splash,
                                    (ViewGroup) findViewById(R.id.win_splash));
                            TextView TV = (TextView) layout.findViewById(R.id.win_coins);
                            TextView tVPriceForm = (TextView) layout.findViewById(R.id.tVPriceForm);
                            // The prize comes from gameLogic as a string, so it is parsed before
                            // formatting.
                            TV.setText(f2.format(Integer.valueOf(gameLogic.getPrize())));
                            // XP wins and gold wins get their own label; silver wins keep the text
                            // from the layout.
                            if (gameLogic.getHasWonXP()) {
                                tVPriceForm.setText("XP Boost");
                            } else {
                                if (gameLogic.getHasWonGold()) {
                                    tVPriceForm.setText("Gold");
                                }
                            }
                            Toast toast = new Toast(ActivitySlot.this);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.setView(layout);
                            toast.show();
                            // gameLogic's coin value was already set from the server's "silver"
                            // field, so the counter animates to the confirmed balance.
                            newSilverAni(Integer.valueOf(gameLogic.getMyCoins()));
                            // Particle burst over the middle reel.
                            shot(rv2);
                            // Cleared so that the next reel stop does not show this prize again.
                            gameLogic.setHasWon(false);
                        }
                    }

                    // Not traveling anymore: lock the controls and return to the main screen
                    if (!isTraveling){
                        spinButton.setEnabled(false);
                        minusButton.setEnabled(false);
                        plusButton.setEnabled(false);
                        spinButton.setImageResource(R.drawable.slot_spin_off);
                        spinButton.setAlpha(0.8f);
                        plusButton.setAlpha(0.5f);
                        minusButton.setAlpha(0.5f);
                        TextView tVReturning = (TextView) findViewById(R.id.tVReturning);
                        // Pops up the "returning" notice 1.5 s later, and the timer below leaves
                        // after 5 s.
                        popUpView(tVReturning, 1500);

                        CountDownTimer timer = new CountDownTimer(5000, 5000) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                // Skipped if the user already pressed back during the 5 s wait.
                                if (!goingBack) onBackPressed();
                            }
                        }.start();
                    }

                }
            }
        });

        spinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Spinning is no longer allowed: lock the controls, show the notice and leave
                // after 5 s without sending anything.
                if (!isTraveling) {
                    spinButton.setEnabled(false);
                    minusButton.setEnabled(false);
                    plusButton.setEnabled(false);
                    spinButton.setImageResource(R.drawable.slot_spin_off);
                    spinButton.setAlpha(0.8f);
                    plusButton.setAlpha(0.5f);
                    minusButton.setAlpha(0.5f);

                    TextView tVReturning = (TextView) findViewById(R.id.tVReturning);
                    popUpView(tVReturning, 500);

                    CountDownTimer timer = new CountDownTimer(5000, 5000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            if (!goingBack) onBackPressed();
                        }
                    }.start();
                    return;
                }

                // gameLogic returns coins and bet as strings; both are parsed here for the
                // affordability check and for the pay-out animation.
                final int myCoinsInt = Integer.valueOf(gameLogic.getMyCoins());
                final int myBetInt = Integer.valueOf(gameLogic.getBet());

                boolean freespin;

                if (ThisGameJackpotFreeSpins==0) freespin=false;
                else freespin=true;

                // Paid spins need bet ≤ coins: with 500 coins and a 600 bet, the toast appears and
                // nothing happens. Free spins skip this check.
                if (!freespin && (myBetInt > myCoinsInt)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failLowSilver), Toast.LENGTH_LONG).show();
                    return;
                }
                // Lock all controls for the spin; the timers below unlock them after 5 s (+/-) and
                // after 7 s (spin).
                spinButton.setEnabled(false);
                minusButton.setEnabled(false);
                plusButton.setEnabled(false);

                if (WorldSounds) mp.start();

                Animation fadeInAnimation = AnimationUtils.loadAnimation(ActivitySlot.this, R.anim.fade_in);
                fadeInAnimation.setFillAfter(true);
                fadeInAnimation.setStartOffset(200);
                fadeInAnimation.setDuration(2000);
                // Fades the combination info in while the reels turn; the reel-3 listener fades it
                // out again.
                iVInfo.startAnimation(fadeInAnimation);

                playPunch(spinButton);

                //Animate Spinbutton
                new CountDownTimer(300, 300) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        spinButton.setImageResource(R.drawable.slot_spin_off);
                        spinButton.setAlpha(0.8f);
                        plusButton.setAlpha(0.5f);
                        minusButton.setAlpha(0.5f);
                    }
                }.start();
                //Animate -/+ Buttons
                CountDownTimer bet0 = new CountDownTimer(5000, 5000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (Integer.valueOf(gameLogic.getBet())>ThisGameSlotMaxBet){
                            gameLogic.setBet(ThisGameSlotMaxBet);
                            updateText();
                        }
                        minusButton.setEnabled(true);
                        plusButton.setEnabled(true);
                        plusButton.setAlpha(1f);
                        minusButton.setAlpha(1f);
                    }
                }.start();
                //Animate Spinbutton
                CountDownTimer TmrReturn = new CountDownTimer(7000, 7000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (isTraveling){
                            spinButton.setImageResource(R.drawable.slot_spin);
                            spinButton.setEnabled(true);
                            spinButton.setAlpha(1f);
                        }
                    }
                }.start();
                //Start PLAY!
                layoutManager1.setScrollEnabled(true);
                layoutManager2.setScrollEnabled(true);
                layoutManager3.setScrollEnabled(true);
                // On paid spins, show the balance minus the bet after 500 ms. This only changes
                // the display; the real balance comes from the server reply.
                if (!freespin) {
                    new CountDownTimer(500, 500) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            newSilverAni(myCoinsInt - myBetInt);
                        }
                    }.start();
                }
                betTotal = betTotal + myBetInt;
                spins++;
                // Picks the outcome before the request is built, because positions, win flags and
                // prize are read from gameLogic below.
                gameLogic.getSpinResults();
                spinTransferSuccess=false;

                //Transfer results
                ActionTask = new DownloadTask(ActivitySlot.this, getString(R.string.pleaseWaitMsg),onResponseListener);
                ActionTask.paramFunction="SLOTMACHINE";
                ActionTask.paramVersion = "0.762";
                ActionTask.paramID = UserID;
                ActionTask.paramWorldId = WorldId;

                // A free spin sends the fixed value 1999 instead of the bet and uses up one local
                // free spin; the server reply later replaces the count.
                if (ThisGameJackpotFreeSpins>0){
                    ActionTask.paramPrice =1999;
                    ThisGameJackpotFreeSpins=ThisGameJackpotFreeSpins-1;
                }
                else ActionTask.paramPrice=myBetInt;

                // Prize type is XP, Gold or Silver in that order of precedence; a loss is sent as
                // "Not" with offset 0.
                if (gameLogic.getHasWon()){
                    if (gameLogic.getHasWonXP()) ActionTask.paramValue = "XP";
                    else if (gameLogic.getHasWonGold()) ActionTask.paramValue = "Gold";
                    else ActionTask.paramValue = "Silver";
                    ActionTask.paramOffset = Integer.valueOf(gameLogic.getPrize());
                }
                else{
                    ActionTask.paramValue="Not";
                    ActionTask.paramOffset=0;
                }

                // No blocking dialog, so the reels keep spinning while the request runs.
                ActionTask.showWaitDialog= false;
                try {
                    ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                } catch (Exception e) {
                    // A failed launch is only logged; spinTransferSuccess stays false, so the
                    // reel-3 stop then shows the connection error.
                    if (ActivityMain.DebugMode) Log.v("VermeerTag", "Exception: " + e.getMessage());
                }
                //Veeeeeeeeeeeeeeeeeeeeeeery DEBUG
                tVDebug.setText("Runden: "+spins+" / Bezahlt Gesamt: "+betTotal+" / Gewonnen Total: "+gameLogic.getWinTotal());

                // Target positions are the result positions plus each reel's offset; see coef1.
                position1 = gameLogic.getPosition(0) + coef1;
                position2 = gameLogic.getPosition(1) + coef2;
                position3 = gameLogic.getPosition(2) + coef3;

                rv1.smoothScrollToPosition(position1);
                rv2.smoothScrollToPosition(position2);
                rv3.smoothScrollToPosition(position3);

            }
        });

        // Raises the bet and saves it as the last bet, which setText reuses the next time the
        // screen opens (unless free spins are pending).
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WorldSounds)mp.start();
                playPunch(v);
                gameLogic.betUp();
                updateText();
                SharedPreferences.Editor ArtTraderPrefsEditor = ArtTraderPrefs.edit();
                ArtTraderPrefsEditor.putInt("AppPrefsSlotLastBet",Integer.valueOf(gameLogic.getBet()));
                ArtTraderPrefsEditor.commit();
            }
        });

        // Same as plus, using betDown.
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPunch(v);
                if(WorldSounds)mp.start();
                gameLogic.betDown();
                updateText();
                SharedPreferences.Editor ArtTraderPrefsEditor = ArtTraderPrefs.edit();
                ArtTraderPrefsEditor.putInt("AppPrefsSlotLastBet",Integer.valueOf(gameLogic.getBet()));
                ArtTraderPrefsEditor.commit();
            }
        });

        iVBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPunch(v);
                onBackPressed();
            }
        });

        // Anything other than "de" swaps the bet, info and free-spin images for their English
        // versions.
        if (!WorldLanguage.equals("de")) {
            ImageView iVBetBack = (ImageView) findViewById(R.id.iVBetBack);
            iVBetBack.setImageResource(R.drawable.slot_bet_en);
            iVInfo.setImageResource(R.drawable.slot_combin_en);
            iVBetBack = (ImageView) findViewById(R.id.iVBackFreeSpin);
            iVBetBack.setImageResource(R.drawable.slot_free_spins_en);

        }

        // Hidden here so that onStart can pop them in with an animation.
        if (ThisGameJackpotFreeSpins>0){
            TextView tVFreeSpins = (TextView) findViewById(R.id.tVFreeSpins);
            tVFreeSpins.setText(String.valueOf(ThisGameJackpotFreeSpins));
            ImageView iVFreeSpins = (ImageView) findViewById(R.id.iVBackFreeSpin);
            iVFreeSpins.setVisibility(View.INVISIBLE);
            tVFreeSpins.setVisibility(View.INVISIBLE);
        }



    }

    @Override
    public void onStart() {
        super.onStart();

        // With free spins pending, set the count and pop both views in after 1 s; otherwise remove
        // them from the layout.
        if (ThisGameJackpotFreeSpins>0){
            final TextView tVFreeSpins = (TextView) findViewById(R.id.tVFreeSpins);
            tVFreeSpins.setText(String.valueOf(ThisGameJackpotFreeSpins));

            final ImageView iVFreeSpins = (ImageView) findViewById(R.id.iVBackFreeSpin);
            CountDownTimer bet0 = new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    iVFreeSpins.setVisibility(View.INVISIBLE);
                    tVFreeSpins.setVisibility(View.INVISIBLE);
                    popUpView(tVFreeSpins, 300);
                    popUpView(iVFreeSpins, 0);
                }
            }.start();
        }
        else {
            findViewById(R.id.iVBackFreeSpin).setVisibility(View.GONE);
            findViewById(R.id.tVFreeSpins).setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Background music runs only while the screen is in the foreground; onPause stops the
        // service again.
        if (WorldMusic)startService(new Intent(this, ServiceBackgroundMusic.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (WorldMusic) stopService(new Intent(this, ServiceBackgroundMusic.class));
    }

    @Override
    protected void onDestroy() {
        // Frees the two players created in onCreate; click sounds free themselves in playClick.
        if (mp != null) mp.release();
        if (win != null) win.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Set before anything else so that pending timers see it and do not call back again.
        goingBack = true;

        super.onBackPressed();

        Intent intent = new Intent(ActivitySlot.this, ActivityMain.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing main activity instead of stacking a
        // new one; this screen then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Reel adapter with an effectively endless list; any position is reduced modulo 7 to one of
     * the seven symbols.
     */
    private class SpinnerAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(ActivitySlot.this)
                    .inflate(R.layout.slot_spinner_item, viewGroup, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, int i) {
            // Example: position 177 gives 177 % 7 = 2, slot[2] = 3, so the combination_3 drawable
            // is shown.
            if (i>=7){
                i=i%comboNumber;
            }
            switch (slot[i]){
                case 1:
                    viewHolder.pic.setImageResource(R.drawable.slot_combination_1);
                    break;
                case 2:
                    viewHolder.pic.setImageResource(R.drawable.slot_combination_2);
                    break;
                case 3:
                    viewHolder.pic.setImageResource(R.drawable.slot_combination_3);
                    break;
                case 4:
                    viewHolder.pic.setImageResource(R.drawable.slot_combination_4);
                    break;
                case 5:
                    viewHolder.pic.setImageResource(R.drawable.slot_combination_5);
                    break;
                case 6:
                    viewHolder.pic.setImageResource(R.drawable.slot_combination_6);
                    break;
                case 7:
                    viewHolder.pic.setImageResource(R.drawable.slot_combination_7);
                    break;
            }
        }
        @Override
        public int getItemCount() {
            // Integer.MAX_VALUE items let a reel scroll hundreds of positions without reaching the
            // end.
            return Integer.MAX_VALUE;
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView pic;

        public ItemViewHolder(View view) {
            super(view);
            pic = view.findViewById(R.id.spinner_item);
        }
    }

    //MyPay
        private void setText() {
            String sSilver="";
            sSilver=ThisGameSilver;
            String ast = String.valueOf(ThisGameJackpot);
            myCoins_val = Integer.valueOf(sSilver);
            String bet_base="2000";
            if (Integer.valueOf(sSilver) < 25000) bet_base = "200";
            else if (Integer.valueOf(sSilver) < 50000) bet_base = "400";
            else bet_base = "600";

            if (Integer.valueOf(sSilver)>200000)bet_base="800";
            if (Integer.valueOf(sSilver)>1000000)bet_base="1000";
            if (Integer.valueOf(sSilver)>5000000)bet_base="2000";

            // Free spins take precedence over the saved last bet.
            if (ThisGameJackpotFreeSpins>0) {
                gameLogic.isFreeSpin(true);
                bet_base="2000";
            }else{
                if (ThisGameSlotLastBet>0) bet_base=String.valueOf(ThisGameSlotLastBet);
            }

            gameLogic.setMaxBet(ThisGameSlotMaxBet);

            bet_val = Integer.valueOf(bet_base);
            jackpot_val = ThisGameJackpot;
            gameLogic.setMyCoins(myCoins_val);
            gameLogic.setBet(bet_val);
            gameLogic.setWinTotal(0);
            gameLogic.setJackpot(jackpot_val);

            tVMyCoins.setText(f2.format(Integer.valueOf(gameLogic.getMyCoins())));
            // The raw number is kept in the tag because the shown text contains grouping dots;
            // newSilverAni animates from it.
            tVMyCoins.setTag(Integer.valueOf(gameLogic.getMyCoins()));
        }


    private void updateText() {
        // Shows the jackpot and bet from gameLogic, which are both strings parsed back to integers
        // for formatting.
        jackpot.setText(f2.format(Integer.valueOf(gameLogic.getJackpot())));
        bet.setText(f2.format(Integer.valueOf(gameLogic.getBet())));
    }

    /**
     * Animates the coin display from the previous tagged value (or from 0 if that value is not
     * positive) to NewValue, then stores NewValue as the new start point.
     */
    private void newSilverAni(int NewValue){

        if (Integer.valueOf(tVMyCoins.getTag().toString())>0) {
            AnimateValueChangeFormat(tVMyCoins, Integer.valueOf(tVMyCoins.getTag().toString()), NewValue);
        }else AnimateValueChangeFormat(tVMyCoins, 0, NewValue);

        tVMyCoins.setTag(NewValue);

    }

    /**
     * Counts the text from OldValue to NewValue over 1 s with the grouped format, and punches the
     * coin area only when no free spins remain.
     */
    private void AnimateValueChangeFormat(final TextView GoodValue, int OldValue, int NewValue){
        ValueAnimator animator = ValueAnimator.ofInt(OldValue, NewValue);
        animator.setDuration(1000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                GoodValue.setText(f2.format(animation.getAnimatedValue()));
            }
        });
        animator.start();

        if (ThisGameJackpotFreeSpins==0) playPunchLong(rLMyCoins);
    }

    //ActionHandler
    private void receiveSlotMachine(String result){
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("FUN")) {
                String ResultFunction = json.getString("FUN");
                if (ResultFunction.equals("slotMachine")) {
                    if (json.has("jackpot")) {
                        gameLogic.setJackpot(json.getInt("jackpot"));
                    }
                    if (json.has("silver")) {
                        gameLogic.setJackpot(json.getInt("jackpot"));
                        gameLogic.setMyCoins(json.getInt("silver"));
                        SharedPreferences.Editor ArtTraderPrefsEditor = ArtTraderPrefs.edit();
                        // A missing "freeSpins" counts as zero and hides the free-spin views.
                        if (json.has("freeSpins")) ThisGameJackpotFreeSpins=json.getInt("freeSpins");
                        else ThisGameJackpotFreeSpins=0;
                        ArtTraderPrefsEditor.putInt("AppPrefsJackpotFreeSpins", ThisGameJackpotFreeSpins);
                        ArtTraderPrefsEditor.putInt("AppPrefsJackpot", json.getInt("jackpot"));
                        ArtTraderPrefsEditor.commit();

                        if (ThisGameJackpotFreeSpins>0){
                            gameLogic.isFreeSpin(true);
                            final TextView tVFreeSpins = (TextView) findViewById(R.id.tVFreeSpins);
                            final ImageView iVFreeSpins = (ImageView) findViewById(R.id.iVBackFreeSpin);

                            // The count text changes after 800 ms, 200 ms after the pop-up started
                            // at 600 ms.
                            CountDownTimer bet = new CountDownTimer(800, 800) {
                                public void onTick(long millisUntilFinished) {
                                }
                                public void onFinish() {
                                    tVFreeSpins.setText(String.valueOf(ThisGameJackpotFreeSpins));
                                }
                            }.start();
                            CountDownTimer bet0 = new CountDownTimer(600, 600) {
                                public void onTick(long millisUntilFinished) {
                                }
                                public void onFinish() {
                                    popUpView(tVFreeSpins,0);
                                    // The background image is popped only if it was removed
                                    // earlier; otherwise it is already showing.
                                    if (iVFreeSpins.getVisibility()==View.GONE) {
                                        popUpView(iVFreeSpins,0);
                                    }
                                }
                            }.start();
                        }
                        else {
                            findViewById(R.id.iVBackFreeSpin).setVisibility(View.GONE);
                            findViewById(R.id.tVFreeSpins).setVisibility(View.GONE);
                            gameLogic.isFreeSpin(false);

                        }
                    }
                    // Reached for any "slotMachine" reply, with or without "silver".
                    spinTransferSuccess=true;

                    // A missing "RES" throws here, after the success flag is already set, so the
                    // spin still counts as transferred.
                    if (json.getString("RES").equals("ErrorNotTraveling")) isTraveling=false;
                }
            }
        } catch (Exception e) {
            if (ActivityMain.DebugMode) Log.v("VermeerTag", "ERROR: Exception JSON (1)..." + e.getMessage());
        }
    }

    //UserInterface

        public void playPunch(View v) {
        // Plays the click sound and a short scale animation on the pressed view.
        playClick();
        v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch));
        }
        public void playPunchLong(View v) {
            // Longer punch animation; fillAfter false returns the view to normal size afterwards.
            Animation Anim=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch2);
            Anim.setFillAfter(false);
            v.startAnimation(Anim);
        }


    public void playClick(){
        if (WorldSounds==true) {
            // Creates a new player for each click and releases it when playback ends, so quick
            // clicks can overlap.
            MediaPlayer mp1 = MediaPlayer.create(this, R.raw.click);
            mp1.setVolume(ActivityMain.ClickSoundVolume, ActivityMain.ClickSoundVolume);
            mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp1.start();
        }
    }

    /**
     * Returns true when the reply may be parsed. A timeout, a failed user check or a failed
     * version check return false and close the screen, after a delay or through a dialog. A
     * non-JSON result is only logged and still returns true, so receiveSlotMachine gets it and its
     * JSON parse error is caught there.
     */
    private boolean CheckForErrors(DownloadTask ActionTaskErrorTemp){
        // Shows the timeout message for 10 s, then closes the screen.
        if (ActionTaskErrorTemp.resultTimeout){
            TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorTimeout));
            tVError.setVisibility(View.VISIBLE);
            Handler HD = new Handler();
            HD.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                    finish();
                }
            }, 10000);
            return false;
        }
        // Both dialog buttons simply close the screen; the dialog cannot be cancelled.
        if (ActionTaskErrorTemp.ResultUserCheck == false) {
            AlertDialog alertDialog = new AlertDialog.Builder(ActivitySlot.this)

                    .setMessage(getString(R.string.ErrorUserCheck) + " " + UserID + "\n\n" + getString(R.string.ErrorUserCheckQuest)).setCancelable(false)
                    .setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            finish();

                        }
                    }).setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).show();
            return false;
        }
        else if(ActionTaskErrorTemp.ResultIsJson == false){
            if (ActivityMain.DebugMode) Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");
        }
        else if(ActionTaskErrorTemp.ResultVersionCheck == false) {

            AlertDialog alertDialog = new AlertDialog.Builder(ActivitySlot.this)
                    .setMessage(R.string.ErrorVersionCheck).setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Opens this app's store page through the market: URI; if no app
                            // handles it, a toast appears, and the screen closes either way.
                            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                            }
                            finish();
                        }
                    }).show();
            return false;
        }

        return true;
    }

    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
    // Only SLOTMACHINE replies are handled, and only after CheckForErrors passes.
    public void onSuccess() {
            if (ActionTask.paramFunction.equals("SLOTMACHINE")){
                if (CheckForErrors(ActionTask)) receiveSlotMachine(ActionTask.result);
            }

    }
    // Shows the timeout text for 10 s without closing the screen; spinTransferSuccess stays false,
    // so the reel-3 stop shows the error and leaves.
    public void onFailure(String message) {
            if (ActivityMain.DebugMode) Log.v("TMP", "Error: " + message);
            final TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorTimeout));
            tVError.setVisibility(View.VISIBLE);
            Handler HD = new Handler();
            HD.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                }
            }, 10000);
        }
    };

    /**
     * Converts dp to pixels as floor(dp × densityDpi / 160); 10 dp at 420 dpi gives floor(26.25) =
     * 26 px.
     */
    public int dpToPx(int dp) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        int pixels = (int) Math.floor( dp * (metrics.densityDpi / 160f));
        return pixels;
    }

    public void shot(View view) {
        // At most 50 particles, each living 2000 ms, with 50 emitted once from the given view.
        ParticleSystem ps = new ParticleSystem((Activity) this, 50, R.drawable.particle3, 2000);
        ps.setSpeedRange(0.2f, 0.4f).
                setInitialRotationRange(0, 360).
                setRotationSpeed(100).
                setFadeOut(700).
                oneShot(view, 50);
    }

    /**
     * Pops a view in: scale from 0 to 1.2 around its centre over 300 ms after the delay, then from
     * 1.2 back to 1 over 100 ms. A view that has not been laid out yet (width 0) is just made
     * visible. Pivots use integer halves, so width 101 gives pivot 50.
     */
    public void popUpView(final View v,int delay){

        int NewWidth = v.getWidth();
        int NewHeight = v.getHeight();
        if (NewWidth==0) {
            v.setVisibility(View.VISIBLE);
            return;
        }
        ScaleAnimation anim3 =
                new ScaleAnimation(0, 1.2f, 0, 1.2f, Math.round(NewWidth / 2), Math.round(NewHeight / 2));
        anim3.setDuration(300);
        anim3.setStartOffset(delay);
        anim3.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {

                int NewWidth = v.getWidth();
                int NewHeight = v.getHeight();
                ScaleAnimation anim4 = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Math.round(NewWidth / 2), Math.round(NewHeight / 2));
                anim4.setDuration(100);
                anim4.setFillAfter(false);
                v.startAnimation(anim4);
            }
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}
        });
        // Cancels any running animation on the view so the pop-up starts from scale 0.
        v.clearAnimation();
        v.startAnimation(anim3);
        anim3.setFillAfter(true);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Shrinks the view to nothing over 300 ms after the delay. With fillAfter false and its
     * visibility left unchanged, the view shows at full size again afterwards unless it is hidden
     * elsewhere.
     */
    public void popDownView(final View v,int delay){
            int NewWidth = v.getWidth();
            int NewHeight = v.getHeight();
            ScaleAnimation anim5 = new ScaleAnimation(1f, 0f, 1f, 0f, Math.round(NewWidth / 2), Math.round(NewHeight / 2));
            anim5.setDuration(300);
            anim5.setStartOffset(delay);
            anim5.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {}
                public void onAnimationStart(Animation animation) {}
                public void onAnimationRepeat(Animation animation) {}
            });
            v.clearAnimation();
            v.startAnimation(anim5);
            anim5.setFillAfter(false);
    }

}
