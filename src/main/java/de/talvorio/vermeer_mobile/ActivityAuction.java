/*
 * Runs the auction screen of one game world. A repeating poll fetches the auction state, new chat
 * lines, the player's silver and the highest bid, and receiveAuctionData turns each reply into the
 * painting, a countdown, up to four chat bubbles and seven suggested bid amounts. Chat messages,
 * bids, the bid history and missing profile pictures go out as separate DownloadTask requests;
 * each is held in its own field and answered by a listener that reads that field back to pick its
 * handler. Shared state lives partly in fields (silver, last bid, countdown seconds, auction
 * state) and partly in view tags that hold the numbers on screen, which the animations and bid
 * buttons read. onResume starts the poll chain, and onPause stops it along with the countdown.
 */
package de.talvorio.vermeer_mobile;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.ScaleModifier;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The view tags set in onCreate must exist before onResume starts polling, because the reply
 * handlers unbox them as Integer and compare them with numbers from the server.
 */
public class ActivityAuction extends Activity {

    /**
     * ArtTraderGlobalPrefs holds settings shared by all worlds. ArtTraderPrefs is the per-world
     * file, whose name ends in WorldId.
     */
    private SharedPreferences ArtTraderGlobalPrefs;
    private SharedPreferences ArtTraderPrefs;

    private TextView tVSilver;
    private TextView tVAuctionTimer;
    private TextView tVPaintTitle;
    private TextView tVPainter;
    private TextView tVBidderName;
    private TextView tVBidPrice;
    private TextView tVChatMsg1Player;
    private TextView tVChatMsg1Text;
    private TextView tVChatMsg2Player;
    private TextView tVChatMsg2Text;
    private TextView tVChatMsg3Player;
    private TextView tVChatMsg3Text;
    private TextView tVChatMsg4Player;
    private TextView tVChatMsg4Text;
    private TextView tVBid1;
    private TextView tVBid2;
    private TextView tVBid3;
    private TextView tVBid4;
    private TextView tVBid5;
    private TextView tVBid6;
    private TextView tVBid7;

    private ImageView iVButtonSendMsg;
    private ImageView iVBidderProfilePic;
    private ImageView iVPainting;

    private ImageView iVgoBack;

    private LinearLayout LinLayAuctionBack;
    private LinearLayout LinLayChatMsg1;
    private LinearLayout LinLayChatMsg2;
    private LinearLayout LinLayChatMsg3;
    private LinearLayout LinLayChatMsg4;
    private LinearLayout LinLayPlaceBet;

    private EditText eTMessage;

    /**
     * Parallel resource arrays indexed by painting id. This is the same number the server sends as
     * paintId, and it also names the drawable paint_<id>.
     */
    String[] paintingNames;
    String[] paintingPainter;
    String[] paintingDescritpions;
    /**
     * Reused by both the painting popup and the bid-history popup; each opening replaces the
     * reference.
     */
    private Dialog paintingDialog;

    private String UserName;
    private String UserID;
    /**
     * Read from the global prefs in onCreate. It selects the per-world prefs file and is sent with
     * every request.
     */
    private Integer WorldId = 0;
    private String ThisGameDate;
    /**
     * Silver as text, first from prefs and later from the server. Every affordability check parses
     * it again and treats text that is not a whole number as 0.
     */
    private String ThisGameSilver;
    private Bitmap profileBitmap;
    private Boolean WorldMusic = true;
    private Boolean WorldSounds = true;

    /**
     * Index into the painting arrays and suffix of the paint_ drawable name; it stays 0 until a
     * reply carries paintId.
     */
    private Integer ThisAuctionPainId = 0;
    /**
     * Auction id from the last reply that had aucId. onClickBidder sends it to request the bid
     * list.
     */
    private Integer ThisAuctionId = 0;
    /**
     * Sent with each poll and then incremented, so the first poll sends 1, the second 2, and so
     * on.
     */
    private Integer ThisAuctionReqCounter = 1;
    /**
     * Highest chat id received so far, sent with every poll. It stays -1 until a reply reports a
     * positive lastChatId.
     */
    private Integer LastChatNr = -1;

    /**
     * Seconds left on the countdown; tickerTask lowers it by one per run. Any value of 0 or below
     * counts as unset, so the next time from the server is taken as it is.
     */
    private Integer tickerSecCounter = -1;

    /**
     * Holds pre, run or done as last sent by the server. tickerTask picks its label from this and
     * writes nothing for any other value.
     */
    private String auctionState = "";
    /**
     * Cleared while a bid is in flight so repeated taps send only one bid. It is set again one
     * second after the bid reply, or at once when the player lacks silver.
     */
    private Boolean canPlaceBet = true;
    /**
     * Last bid amount known, either sent by this player or reported by the server as lastBet. The
     * value 0 means none yet, and that suppresses the outbid alert.
     */
    private Integer lastBid = 0;

    MediaPlayer objPlayerAuctionAudioFront;
    /**
     * Both handlers are created with the activity on its thread, so the runnables they run can
     * touch views. updateHandler carries the poll chain and tickerHandler the countdown. Each is
     * cleared with removeCallbacksAndMessages(null) before a fresh post so that only one chain of
     * each kind runs.
     */
    private Handler updateHandler = new Handler();
    private Handler tickerHandler = new Handler();
    private DecimalFormat formatDec;
    /**
     * Delay in milliseconds between two polls.
     */
    private final static int POLL_INTERVAL = 15000;
    /**
     * Each request type has its own field because its listener reads the task back from that
     * field, not from a parameter. Starting a new request of the same type replaces what the
     * listener reads.
     */
    private DownloadTask UpdateTask;
    private DownloadTask ChatTask;
    private DownloadTask BetTask;
    private DownloadTask PicTask;

    /**
     * Text colours indexed by the server's msgColor value. The same value also selects the
     * window_back_chat drawable.
     */
    String[] chatColors;

    /**
     * Poll loop. When a network is available it sends AUCTIONGETDATA with the last chat id and the
     * running request counter. It reposts itself in every case, so a lost connection only skips
     * polls until the network returns.
     */
    private Runnable pollTask = new Runnable() {
        public void run() {
            if (ActivityMain.isNetworkAvailable(
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
                UpdateTask = new DownloadTask(ActivityAuction.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                UpdateTask.paramFunction = "AUCTIONGETDATA";
                UpdateTask.paramVersion = "0.762";
                UpdateTask.paramID = UserID;
                UpdateTask.paramWorldId = WorldId;
                UpdateTask.paramValue = String.valueOf(LastChatNr);
                // Post-increment: the value sent is the counter before this poll.
                UpdateTask.paramText = String.valueOf(ThisAuctionReqCounter++);
                UpdateTask.showWaitDialog = false;
                // A task that fails to start is only logged in debug mode; the repost below still
                // runs.
                try {
                    // The request goes to the game server base address followed by the path held
                    // in ActivityMain.WWWurl, the same target as every other request in this
                    // class.
                    UpdateTask.execute(new String[] { "https://www.game-server.example/" + ActivityMain.WWWurl });
                } catch (Exception e) {
                    if (ActivityMain.DebugMode) Log.v("VermeerTag", "Exception: "+ e.getMessage()); }
            }
            // Wiederhole
            updateHandler.postDelayed(pollTask, POLL_INTERVAL);
        }
    };

    /**
     * Counts down one second per run and labels the timer in hours, minutes or seconds. Integer
     * division happens before Math.round, so 14400 s gives 4 and shows hours, while 14399 s gives
     * 3 and falls through to minutes as 239 min.
     */
    private Runnable tickerTask = new Runnable() {
        public void run() {
            tickerSecCounter--;
            // At 1 or below the chain stops rescheduling and the label ends in an ellipsis, until
            // a poll reply posts the task again with fresh seconds.
            if (tickerSecCounter > 1) {
                if (Math.round(tickerSecCounter / 3600) > 3) {
                    if (auctionState.equals("pre")) {
                        tVAuctionTimer.setText(getString(R.string.auctionStart)+" in "+ String.valueOf(Math.round(tickerSecCounter / 3600))+" h");
                    }
                    if (auctionState.equals("run")) {
                        tVAuctionTimer.setText(getString(R.string.auctionEnds)+" in "+ String.valueOf(Math.round(tickerSecCounter / 3600))+" h");
                    }
                } else {
                    // Minutes are shown only while the whole-minute count is above 2. For example,
                    // 179 s gives 2, so the raw 179 s is shown instead.
                    if (Math.round(tickerSecCounter / 60) > 2) {
                        if (auctionState.equals("pre")) {
                            tVAuctionTimer.setText(getString(R.string.auctionStart)+" in "+ String.valueOf(Math.round(tickerSecCounter / 60))+" min");
                        }
                        if (auctionState.equals("run")) {
                            tVAuctionTimer.setText(getString(R.string.auctionEnds)+" in "+ String.valueOf(Math.round(tickerSecCounter / 60))+ " min");
                        }
                    } else {
                        if (auctionState.equals("pre")) {
                            tVAuctionTimer.setText(getString(R.string.auctionStart)+" in "+ String.valueOf(tickerSecCounter)+" s");
                        }
                        if (auctionState.equals("run")) {
                            tVAuctionTimer.setText(getString(R.string.auctionEnds)+" in "+ String.valueOf(tickerSecCounter)+" s");
                        }
                    }
                }
                // Wiederhole
                tickerHandler.postDelayed(tickerTask, 1000);
            } else {
                if (auctionState.equals("pre")) { tVAuctionTimer.setText(getString(R.string.auctionStart)+" ...");
                }
                if (auctionState.equals("run")) { tVAuctionTimer.setText(getString(R.string.auctionEnds)+" ...");
                }
            }
        }
    };

    /**
     * Handles poll replies. The result is read from the UpdateTask field and reaches
     * receiveAuctionData only after CheckForErrors accepts that task.
     */
    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
            if (UpdateTask.paramFunction.equals("AUCTIONGETDATA")) {
                if(CheckForErrors(UpdateTask)) {
                    receiveAuctionData(UpdateTask.result); }
            }
        }
        @Override
        public void onFailure(String message) {
            // A failed request shows the timeout text for 10 seconds. The poll chain keeps
            // running, so the next poll retries by itself.
            if (ActivityMain.DebugMode) Log.v("TMP", "Error: " + message);
            TextView tVError = findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorTimeout));
            tVError.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() { findViewById(R.id.tVError).setVisibility(View.GONE); } }, 10000); }};

    /**
     * Handles chat-send replies. Clearing the input on success runs the TextWatcher again, and
     * that keeps the send button disabled until new text is typed.
     */
    protected DownloadTask.OnResponseListener onResponseListener2 = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
            if (ChatTask.paramFunction.equals("AUCTIONSENDCHATMSG")) {
                if(CheckForErrors(ChatTask)) {
                    eTMessage.setText("");
                    // All four lines INVISIBLE means no chat line is on screen, since popDownView
                    // leaves a line INVISIBLE. The pending poll is then replaced by one in 100 ms
                    // so the sent message appears soon; if a line is still showing, the regular
                    // 15-second poll brings it.
                    if (LinLayChatMsg1.getVisibility() == View.INVISIBLE &&
                        LinLayChatMsg2.getVisibility() == View.INVISIBLE &&
                        LinLayChatMsg3.getVisibility() == View.INVISIBLE &&
                        LinLayChatMsg4.getVisibility() == View.INVISIBLE) {
                        updateHandler.removeCallbacksAndMessages(null);
                        updateHandler.postDelayed(pollTask, 100);
                    }
                }
            }
        }
        @Override
        public void onFailure(String message) {
            if (ActivityMain.DebugMode) Log.v("TMP", "Error: " + message);
            TextView tVError = findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorTimeout));
            tVError.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() { findViewById(R.id.tVError).setVisibility(View.GONE); } }, 10000); }};

    /**
     * AUCTIONSENDBET and AUCTIONGETBETS share BetTask and this listener, and paramFunction tells
     * them apart.
     */
    protected DownloadTask.OnResponseListener onResponseListener3 = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
            if (BetTask.paramFunction.equals("AUCTIONSENDBET")) {
                // The result is copied before the one-second delay because onClickBidder may put a
                // new task into BetTask during that second.
                final String betResult = BetTask.result;
                // The bet panel stays dimmed and locked for one more second after the reply, then
                // unlocks just before the reply is shown.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        LinLayPlaceBet.setAlpha(1);
                        canPlaceBet = true;
                        receiveAuctionBet(betResult); } }, 1000);
            }
            if (BetTask.paramFunction.equals("AUCTIONGETBETS")) {
                receiveAuctionBets(BetTask.result); }}
        @Override
        public void onFailure(String message) {
            if (ActivityMain.DebugMode) Log.v("TMP", "Error: " + message);
            TextView tVError = findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorTimeout));
            tVError.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() { findViewById(R.id.tVError).setVisibility(View.GONE); } }, 10000); }};

    /**
     * Handles picture replies. Failures are ignored, so the view keeps whatever image it already
     * shows.
     */
    protected DownloadTask.OnResponseListener onResponseListener4 = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
            if (PicTask.paramFunction.equals("GETPIC")) {
                // paramText says where the picture goes: "1" means the bidder image, and any other
                // value is a view id as text.
                receiveGetPic(PicTask.result, PicTask.paramText);
            }
        }
        @Override
        public void onFailure(String message) { }
    };

    /**
     * Builds a picture download whose TaskField callback writes the task it is given into PicTask,
     * the field that onResponseListener4 reads.
     */
    private DownloadTask newPicTask() {
        return new DownloadTask(ActivityAuction.this, getString(R.string.pleaseWaitMsg), onResponseListener4, new DownloadTask.TaskField() {
            public void set(DownloadTask replied) { PicTask = replied; }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction);

        // Keeps the display on while this screen is shown, so the countdown stays visible.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Get World Settings
        ArtTraderGlobalPrefs =  getSharedPreferences("ArtTraderGlobal", Context.MODE_PRIVATE);
        // Missing keys fall back to world 0, an empty user, and music and sounds switched on.
        WorldId = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId", 0);
        UserName = ArtTraderGlobalPrefs.getString("AppPrefsWorldUser", "");
        UserID = ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId", "");
        WorldMusic = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true);
        WorldSounds = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldSounds", true);

        // Per-world settings file named after WorldId; silver defaults to "0" when the file has no
        // entry.
        ArtTraderPrefs =  getSharedPreferences("ArtTraderPrefs"+WorldId, Context.MODE_PRIVATE);
        ThisGameDate = ArtTraderPrefs.getString("AppPrefsDate", "01.01.1913");
        ThisGameSilver = ArtTraderPrefs.getString("AppPrefsSilver", "0");

        tVSilver = findViewById(R.id.tVSilver);
        tVAuctionTimer = findViewById(R.id.tVAuctionTimer);
        tVPaintTitle = findViewById(R.id.tVPaintTitle);
        tVPainter = findViewById(R.id.tVPainter);
        tVBidderName = findViewById(R.id.tVBidderName);
        // The price tag holds the amount now shown, and the bidder image tag (set below) holds the
        // picture uid now shown. Both start at 0 because later code unboxes them as Integer and
        // compares them with server numbers, which a null tag would not allow.
        tVBidPrice = findViewById(R.id.tVBidPrice); tVBidPrice.setTag(0);
        tVChatMsg1Player = findViewById(R.id.tVChatMsg1Player);
        tVChatMsg1Text = findViewById(R.id.tVChatMsg1Text);
        tVChatMsg2Player = findViewById(R.id.tVChatMsg2Player);
        tVChatMsg2Text = findViewById(R.id.tVChatMsg2Text);
        tVChatMsg3Player = findViewById(R.id.tVChatMsg3Player);
        tVChatMsg3Text = findViewById(R.id.tVChatMsg3Text);
        tVChatMsg4Player = findViewById(R.id.tVChatMsg4Player);
        tVChatMsg4Text = findViewById(R.id.tVChatMsg4Text);
        tVBid1 = findViewById(R.id.tVBid1);
        tVBid2 = findViewById(R.id.tVBid2);
        tVBid3 = findViewById(R.id.tVBid3);
        tVBid4 = findViewById(R.id.tVBid4);
        tVBid5 = findViewById(R.id.tVBid5);
        tVBid6 = findViewById(R.id.tVBid6);
        tVBid7 = findViewById(R.id.tVBid7);

        iVButtonSendMsg = findViewById(R.id.iVButtonSendMsg);
        iVBidderProfilePic = findViewById(R.id.iVBidderProfilePic); iVBidderProfilePic.setTag(0);
        iVPainting = findViewById(R.id.iVPainting);

        LinLayAuctionBack = findViewById(R.id.LinLayAuctionBack);
        LinLayPlaceBet = findViewById(R.id.LinLayPlaceBet);
        LinLayChatMsg1 = findViewById(R.id.LinLayChatMsg1);
        LinLayChatMsg2 = findViewById(R.id.LinLayChatMsg2);
        LinLayChatMsg3 = findViewById(R.id.LinLayChatMsg3);
        LinLayChatMsg4 = findViewById(R.id.LinLayChatMsg4);

        eTMessage = findViewById(R.id.eTMessage);

        // Thirteen colours, so msgColor values from 0 to 12 have an entry.
        chatColors = new String[] { "#000000", "#d29a0c", "#894a4b", "#879aff", "#24742a",
                                    "#7c2122", "#0e279e", "#450a94", "#086416" , "#141414",
                                    "#444444", "#3a3256", "#896403" };

        // Falls back to 0 when the stored silver is not a whole number. The tag then holds the
        // number that newSilverAni counts from.
        Integer SilverStartValue = 0;
        try {
            SilverStartValue = Integer.parseInt(ThisGameSilver);
        } catch (NumberFormatException e) {
            if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: "+ e.getMessage()); }
        tVSilver.setText(formatValue(ThisGameSilver));
        tVSilver.setTag(SilverStartValue);

        iVgoBack = findViewById(R.id.iVgoBack);
        iVgoBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityAuction.this.onBackPressed();
            }
        });

        // The three arrays are read with the same painting id, so they are indexed together.
        paintingNames = getResources().getStringArray(R.array.paintingsNames);
        paintingPainter = getResources().getStringArray(R.array.paintingsPainter);
        paintingDescritpions = getResources().getStringArray(R.array.paintingsDescriptions);

        // Enables sending for two or more non-blank characters and caps the input at 100
        // characters.
        eTMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // For example, "a " trims to length 1, so the button stays at 30% alpha and
                // disabled, while "hi" enables it.
                if (eTMessage.getText().toString().trim().length() > 1) {
                    iVButtonSendMsg.setAlpha(1f);
                    iVButtonSendMsg.setEnabled(true);
                } else if (eTMessage.getText().toString().trim().length() < 2) {
                    iVButtonSendMsg.setAlpha(0.3f);
                    iVButtonSendMsg.setEnabled(false);
                }
                // Cutting the text calls this watcher again. The second pass sees at most 100
                // characters, so it does not cut again, and the cursor is put at the new end.
                if (eTMessage.getText().toString().trim().length() > 100) {
                    eTMessage.setText(eTMessage.getText().toString().substring(0,100));
                    eTMessage.setSelection(100);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) { }
        });

        iVButtonSendMsg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled first so a second tap cannot send the same text twice while the request
                // runs.
                iVButtonSendMsg.setEnabled(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(eTMessage.getWindowToken(), 0);
                // SEND CHAT MESSAGE
                ChatTask = new DownloadTask(ActivityAuction.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
                ChatTask.paramFunction = "AUCTIONSENDCHATMSG";
                ChatTask.paramVersion = "0.762";
                ChatTask.paramID = UserID;
                ChatTask.paramWorldId = WorldId;
                // The raw, untrimmed input is sent as the message.
                ChatTask.paramValue = eTMessage.getText().toString();
                ChatTask.showWaitDialog = false;
                try {
                    ChatTask.execute(new String[] { "https://www.game-server.example/" + ActivityMain.WWWurl });
                } catch (Exception e) {
                    if (ActivityMain.DebugMode) Log.v("VermeerTag", "Exception: "+ e.getMessage()); }
            }
        });

        // German symbols make the grouping separator a dot, so 1234567 formats as 1.234.567. This
        // form is used for the bid price; silver and the bid buttons use the compact formatValue
        // form.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.GERMAN);
        formatDec = new DecimalFormat("#,###", otherSymbols);
    }

    /**
     * Music runs only while this screen is in front: it is started here and stopped in onPause.
     * Old posts are removed before the first poll is posted for 100 ms later, so coming back to
     * the screen never starts a second poll chain.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (WorldMusic) {
            startService(new Intent(ActivityAuction.this, ServiceBackgroundMusic.class));
        }
        updateHandler.removeCallbacksAndMessages(null);
        updateHandler.postDelayed(pollTask, 100);
    }

    /**
     * Stops both chains so that no poll or tick runs while the screen is hidden; onResume restarts
     * only the polling.
     */
    @Override
    public void onPause() {
        super.onPause();
        tickerHandler.removeCallbacksAndMessages(null);
        updateHandler.removeCallbacksAndMessages(null);
        if (WorldMusic) {
            stopService(new Intent(ActivityAuction.this, ServiceBackgroundMusic.class));
        }
    }

    /**
     * Returns to the existing ActivityMain instead of stacking a new one: CLEAR_TOP removes the
     * activities above it and SINGLE_TOP reuses it. Polling is stopped here as well, before the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        Intent newActivity = new Intent (this, ActivityMain.class);
        newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(newActivity);
        overridePendingTransition(R.anim.put_down_in, R.anim.put_down_out);
        updateHandler.removeCallbacksAndMessages(null);
        super.onBackPressed();
        finish();
    }

    /**
     * Bid button handler. The clicked view's tag must be the Integer bid amount, as set on tVBid1
     * to tVBid7 by the reply handlers.
     */
    public void onClickBet(View v) {
        if (!canPlaceBet) { return; }
        LinLayPlaceBet.setAlpha(0.3f);
        canPlaceBet = false; // NO Doubleclick
        Integer SilverValue = 0;
        try { SilverValue = Integer.parseInt(ThisGameSilver); } catch (NumberFormatException e) {
            if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage()); }
        // For example, with 45000 silver a button tagged 50000 shows the toast and unlocks the
        // panel at once, without sending a request.
        if ((Integer)v.getTag() > SilverValue) { // Not enough money
            Toast.makeText(getApplicationContext(), getString(R.string.failLowSilver), Toast.LENGTH_LONG).show();
            LinLayPlaceBet.setAlpha(1);
            canPlaceBet = true;
            return; }
        // Coin particles burst from the pressed button.
        shotGood(v,"coins_silver_animation");
        if (WorldSounds) {
            // Each player object releases itself when playback completes.
            objPlayerAuctionAudioFront = MediaPlayer.create(ActivityMain.getContext(), R.raw.auction_self_bet);
            objPlayerAuctionAudioFront.setLooping(false); objPlayerAuctionAudioFront.start();
            objPlayerAuctionAudioFront.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) { mp.release(); }
            });
        }
        // SEND BET TO SERVER
        BetTask = new DownloadTask(ActivityAuction.this, getString(R.string.pleaseWaitMsg), onResponseListener3);
        BetTask.paramFunction = "AUCTIONSENDBET";
        BetTask.paramVersion = "0.762";
        BetTask.paramID = UserID;
        BetTask.paramWorldId = WorldId;
        BetTask.paramValue = String.valueOf(v.getTag());
        BetTask.showWaitDialog = false;
        try {
            BetTask.execute(new String[] { "https://www.game-server.example/" + ActivityMain.WWWurl });
        } catch (Exception e) {
            if (ActivityMain.DebugMode) Log.v("VermeerTag", "Exception: "+ e.getMessage()); }
        // Recorded as the known last bid, so a poll that reports this same amount as lastBet is
        // not treated as an outbid and does not sound the alert.
        lastBid = (Integer) v.getTag();
    }

    /**
     * Opens the painting popup. The image comes from the drawable named paint_<id>, and the name,
     * painter and description come from the resource arrays at ThisAuctionPainId; tapping the
     * image closes it.
     */
    public void onClickPainting(View v) {
        paintingDialog = new Dialog(ActivityAuction.this);
        paintingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paintingDialog.setContentView(R.layout.popup_painting);
        paintingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        paintingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        paintingDialog.setCancelable(true);
        paintingDialog.show();
        ImageView iVPainting = paintingDialog.findViewById(R.id.iVPainting);
        iVPainting.setImageResource(getApplicationContext().getResources().getIdentifier(
                                               "paint_"+ThisAuctionPainId, "drawable", getApplicationContext().getPackageName()));
        iVPainting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { paintingDialog.dismiss(); }
        });
        TextView tVPopPainting = paintingDialog.findViewById(R.id.tVPaintDesc);
        // A description shorter than five characters is replaced by the previous entry's text.
        if (paintingDescritpions[ThisAuctionPainId].length() < 5) {
            tVPopPainting.setText(paintingDescritpions[ThisAuctionPainId-1]);
        } else {
            tVPopPainting.setText(paintingDescritpions[ThisAuctionPainId]);
        }
        TextView tVpopPaintHead = paintingDialog.findViewById(R.id.tVpopPaintHead);
        tVpopPaintHead.setText(paintingNames[ThisAuctionPainId]);
        TextView tvPopPainter = paintingDialog.findViewById(R.id.tvPopPainter);
        tvPopPainter.setText(paintingPainter[ThisAuctionPainId]);

        // Height is 90% of the display, so a 2000-pixel display gives an 1800-pixel popup; the
        // width wraps its content.
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        int popHeight = (int) (displayHeight * 0.9);
        paintingDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, popHeight);
    }

    /**
     * Asks for the bid list of the current auction. The reply opens the history popup through
     * receiveAuctionBets.
     */
    public void onClickBidder(View v) {
        // REQUEST THE BETS OF THIS AUCTION
        BetTask = new DownloadTask(ActivityAuction.this, getString(R.string.pleaseWaitMsg), onResponseListener3);
        BetTask.paramFunction = "AUCTIONGETBETS";
        BetTask.paramVersion = "0.762";
        BetTask.paramID = UserID;
        BetTask.paramWorldId = WorldId;
        BetTask.paramValue = String.valueOf(ThisAuctionId);
        BetTask.showWaitDialog = false;
        try {
            BetTask.execute(new String[] { "https://www.game-server.example/" + ActivityMain.WWWurl });
        } catch (Exception e) {
            if (ActivityMain.DebugMode) Log.v("VermeerTag", "Exception: "+ e.getMessage()); }
    }

    // RECEIVING ##################################################################################

    private void receiveAuctionData(String result) {
        // UPDATE AUCTION DATA
        findViewById(R.id.pBPaintTitleLoader).setVisibility(View.GONE);
        // Applies one poll reply in this order: silver, chat lines, then the auction section
        // chosen by RES and state. Everything sits in one try, so a key that getString or getInt
        // expects but does not find ends the update there, and later sections of that reply are
        // skipped.
        findViewById(R.id.tVPaintTitle).setVisibility(View.VISIBLE);
        findViewById(R.id.tVPainter).setVisibility(View.VISIBLE);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            // Only replies that name getAuctionData in FUN and carry RES are applied; any other
            // reply changes nothing.
            if (jsonObject.has("FUN") && jsonObject.getString("FUN").equals("getAuctionData") && jsonObject.has("RES")) {
                // UPDATE SILVER IF NEW
                if (jsonObject.has("Silver")) {
                    // The tag holds the silver last shown, so the count animates only when the
                    // server's value differs. One side is an int, so this is a numeric comparison.
                    if (jsonObject.getInt("Silver") != (Integer)tVSilver.getTag()) {
                        ThisGameSilver = jsonObject.getString("Silver");
                        newSilverAni();
                    }
                }
                // *************************************************************************************************************
                // UPDATE CHAT MESSAGES IF THERE ARE NEW ONES
                if (jsonObject.has("lastChatId")) {
                    // A lastChatId of 0 or below leaves LastChatNr as it was.
                    if (jsonObject.getInt("lastChatId") > 0) {
                        LastChatNr = jsonObject.getInt("lastChatId"); }
                    Integer ChatNewTime;
                    if (jsonObject.has("msgText1")) {
                        popUpView(LinLayChatMsg4, 0);
                        tVChatMsg4Text.setText(jsonObject.getString("msgText1"));
                        // Accepted-bet messages get a fixed look and stay 13 seconds. isBet1 must
                        // be present whenever msgText1 is.
                        if (jsonObject.getString("isBet1").equals("yes")) {
                            tVChatMsg4Player.setText(getString(R.string.auctionAcceptedBet)+" "+jsonObject.getString("msgFrom1"));
                            tVChatMsg4Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,22f);
                            LinLayChatMsg4.setBackgroundResource(R.drawable.window_background_bet);
                            tVChatMsg4Text.setTextColor(Color.parseColor("#5B0000"));
                            ChatNewTime = 13000;
                        } else {
                            tVChatMsg4Player.setText(jsonObject.getString("msgFrom1"));
                            tVChatMsg4Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
                            // msgColor1 selects both the bubble drawable window_back_chat<N> and
                            // the text colour chatColors[N].
                            LinLayChatMsg4.setBackgroundResource(getApplicationContext().getResources().getIdentifier(
                                    "window_back_chat"+jsonObject.getString("msgColor1"), "drawable", getApplicationContext().getPackageName()));
                            tVChatMsg4Text.setTextColor(Color.parseColor(chatColors[jsonObject.getInt("msgColor1")]));
                            // Normal messages stay 500 ms per character plus 3 seconds, clamped at
                            // both ends. Four characters give 5000, ten give 8000, and thirty give
                            // 18000, which is cut to 12000 here; the other three slots cut at
                            // 13000.
                            ChatNewTime = (jsonObject.getString("msgText1").length() * 500) + 3000;
                            if (ChatNewTime < 5000) { ChatNewTime = 5000; }
                            if (ChatNewTime > 12000) { ChatNewTime = 12000; } }
                        ImageView iVPic = findViewById(R.id.iVProfilPic4);
                        // The new_player image is set first, so a line never shows the previous
                        // sender's picture while a download runs.
                        iVPic.setImageResource(R.drawable.new_player);
                        if (jsonObject.has("msgPic1")) {
                            String base64Pic = ActivityMain.getBase64Pic(jsonObject.getString("msgPic1"),false,false);
                            // A cache answer of "0" or "no" starts a download, and receiveGetPic
                            // places that picture into this line's image by its view id. A cached
                            // string longer than 20 characters is decoded at once; anything else
                            // keeps the new_player image.
                            if (base64Pic.equals("0") || base64Pic.equals("no")) {
                                // NO cache pic found! Download...
                                PicTask = newPicTask();
                                PicTask.paramWorldId = WorldId;
                                PicTask.paramFunction = "GETPIC";
                                PicTask.paramVersion = "0.762";
                                PicTask.paramID = UserID;
                                PicTask.paramValue = jsonObject.getString("msgPic1");
                                PicTask.paramText = String.valueOf(R.id.iVProfilPic4);
                                PicTask.showWaitDialog = false;
                                try {
                                    PicTask.execute(new String[]{"https://www.game-server.example/" + ActivityMain.WWWurl});
                                } catch (Exception e) {
                                    if (ActivityMain.DebugMode)
                                        Log.v("ERROR", "Exception: " + e.getMessage());
                                }
                            } else if (base64Pic.length() > 20) {
                                byte[] decodedString = Base64.decode(base64Pic, Base64.DEFAULT);
                                profileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                iVPic.setImageBitmap(profileBitmap);
                            }
                        }
                        // Each line hides itself after its own display time, counted from when
                        // this reply was handled.
                        new Handler().postDelayed(new Runnable() {
                            public void run() { popDownView(LinLayChatMsg4, 0); } }, ChatNewTime); }
                    if (jsonObject.has("msgText2")) {
                        popUpView(LinLayChatMsg3, 500);
                        tVChatMsg3Player.setText(jsonObject.getString("msgFrom2"));
                        tVChatMsg3Text.setText(jsonObject.getString("msgText2"));
                        if (jsonObject.getString("isBet2").equals("yes")) {
                            tVChatMsg3Player.setText(getString(R.string.auctionAcceptedBet)+" "+jsonObject.getString("msgFrom2"));
                            tVChatMsg3Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,22f);
                            LinLayChatMsg3.setBackgroundResource(R.drawable.window_background_bet);
                            tVChatMsg3Text.setTextColor(Color.parseColor("#5B0000"));
                            ChatNewTime = 13000;
                        } else {
                            tVChatMsg3Player.setText(jsonObject.getString("msgFrom2"));
                            tVChatMsg3Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
                            LinLayChatMsg3.setBackgroundResource(getApplicationContext().getResources().getIdentifier(
                                    "window_back_chat"+jsonObject.getString("msgColor2"), "drawable", getApplicationContext().getPackageName()));
                            tVChatMsg3Text.setTextColor(Color.parseColor(chatColors[jsonObject.getInt("msgColor2")]));
                            ChatNewTime = (jsonObject.getString("msgText2").length() * 500) + 3000;
                            if (ChatNewTime < 5000) { ChatNewTime = 5000; }
                            if (ChatNewTime > 13000) { ChatNewTime = 13000; } }
                        ImageView iVPic = findViewById(R.id.iVProfilPic3);
                        iVPic.setImageResource(R.drawable.new_player);
                        if (jsonObject.has("msgPic2")) {
                            String base64Pic = ActivityMain.getBase64Pic(jsonObject.getString("msgPic2"),false,false);
                            if (base64Pic.equals("0") || base64Pic.equals("no")) {
                                // NO cache pic found! Download...
                                PicTask = newPicTask();
                                PicTask.paramWorldId = WorldId;
                                PicTask.paramFunction = "GETPIC";
                                PicTask.paramVersion = "0.762";
                                PicTask.paramID = UserID;
                                PicTask.paramValue = jsonObject.getString("msgPic2");
                                PicTask.paramText = String.valueOf(R.id.iVProfilPic3);
                                PicTask.showWaitDialog = false;
                                try {
                                    PicTask.execute(new String[]{"https://www.game-server.example/" + ActivityMain.WWWurl});
                                } catch (Exception e) {
                                    if (ActivityMain.DebugMode)
                                        Log.v("ERROR", "Exception: " + e.getMessage());
                                }
                            } else if (base64Pic.length() > 20) {
                                byte[] decodedString = Base64.decode(base64Pic, Base64.DEFAULT);
                                profileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                iVPic.setImageBitmap(profileBitmap); } }
                        new Handler().postDelayed(new Runnable() {
                            public void run() { popDownView(LinLayChatMsg3, 0); } }, ChatNewTime); }
                    if (jsonObject.has("msgText3")) {
                        popUpView(LinLayChatMsg2, 1000);
                        tVChatMsg2Player.setText(jsonObject.getString("msgFrom3"));
                        tVChatMsg2Text.setText(jsonObject.getString("msgText3"));
                        if (jsonObject.getString("isBet3").equals("yes")) {
                            tVChatMsg2Player.setText(getString(R.string.auctionAcceptedBet)+" "+jsonObject.getString("msgFrom3"));
                            tVChatMsg2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,22f);
                            LinLayChatMsg2.setBackgroundResource(R.drawable.window_background_bet);
                            tVChatMsg2Text.setTextColor(Color.parseColor("#5B0000"));
                            ChatNewTime = 13000;
                        } else {
                            tVChatMsg2Player.setText(jsonObject.getString("msgFrom3"));
                            tVChatMsg2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
                            LinLayChatMsg2.setBackgroundResource(getApplicationContext().getResources().getIdentifier(
                                    "window_back_chat"+jsonObject.getString("msgColor3"), "drawable", getApplicationContext().getPackageName()));
                            tVChatMsg2Text.setTextColor(Color.parseColor(chatColors[jsonObject.getInt("msgColor3")]));
                            ChatNewTime = (jsonObject.getString("msgText3").length() * 500) + 3000;
                            if (ChatNewTime < 5000) { ChatNewTime = 5000; }
                            if (ChatNewTime > 13000) { ChatNewTime = 13000; } }
                        ImageView iVPic =  findViewById(R.id.iVProfilPic2);
                        iVPic.setImageResource(R.drawable.new_player);
                        if (jsonObject.has("msgPic3")) {
                            String base64Pic = ActivityMain.getBase64Pic(jsonObject.getString("msgPic3"),false,false);
                            if (base64Pic.equals("0") || base64Pic.equals("no")) {
                                // NO cache pic found! Download...
                                PicTask = newPicTask();
                                PicTask.paramWorldId = WorldId;
                                PicTask.paramFunction = "GETPIC";
                                PicTask.paramVersion = "0.762";
                                PicTask.paramID = UserID;
                                PicTask.paramValue = jsonObject.getString("msgPic3");
                                PicTask.paramText = String.valueOf(R.id.iVProfilPic2);
                                PicTask.showWaitDialog = false;
                                try {
                                    PicTask.execute(new String[] { "https://www.game-server.example/" + ActivityMain.WWWurl });
                                } catch (Exception e) {
                                    if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: "+ e.getMessage());
                                }
                            } else if (base64Pic.length() > 20) {
                                byte[] decodedString = Base64.decode(base64Pic, Base64.DEFAULT);
                                profileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                iVPic.setImageBitmap(profileBitmap); } }
                        new Handler().postDelayed(new Runnable() {
                            public void run() { popDownView(LinLayChatMsg2, 0); } }, ChatNewTime); }
                    if (jsonObject.has("msgText4")) {
                        popUpView(LinLayChatMsg1, 1500);
                        tVChatMsg1Player.setText(jsonObject.getString("msgFrom4"));
                        tVChatMsg1Text.setText(jsonObject.getString("msgText4"));
                        if (jsonObject.getString("isBet4").equals("yes")) {
                            tVChatMsg1Player.setText(getString(R.string.auctionAcceptedBet)+" "+jsonObject.getString("msgFrom4"));
                            tVChatMsg1Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,22f);
                            LinLayChatMsg1.setBackgroundResource(R.drawable.window_background_bet);
                            tVChatMsg1Text.setTextColor(Color.parseColor("#5B0000"));
                            ChatNewTime = 13000;
                        } else {
                            tVChatMsg1Player.setText(jsonObject.getString("msgFrom4"));
                            tVChatMsg1Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
                            LinLayChatMsg1.setBackgroundResource(getApplicationContext().getResources().getIdentifier(
                                    "window_back_chat"+jsonObject.getString("msgColor4"), "drawable", getApplicationContext().getPackageName()));
                            tVChatMsg1Text.setTextColor(Color.parseColor(chatColors[jsonObject.getInt("msgColor4")]));
                            ChatNewTime = (jsonObject.getString("msgText4").length() * 500) + 3000;
                            if (ChatNewTime < 5000) { ChatNewTime = 5000; }
                            if (ChatNewTime > 13000) { ChatNewTime = 13000; } }
                        ImageView iVPic =  findViewById(R.id.iVProfilPic1);
                        iVPic.setImageResource(R.drawable.new_player);
                        if (jsonObject.has("msgPic4")) {
                            String base64Pic = ActivityMain.getBase64Pic(jsonObject.getString("msgPic4"),false,false);
                            if (base64Pic.equals("0") || base64Pic.equals("no")) {
                                // NO cache pic found! Download...
                                PicTask = newPicTask();
                                PicTask.paramWorldId = WorldId;
                                PicTask.paramFunction = "GETPIC";
                                PicTask.paramVersion = "0.762";
                                PicTask.paramID = UserID;
                                PicTask.paramValue = jsonObject.getString("msgPic4");
                                PicTask.paramText = String.valueOf(R.id.iVProfilPic1);
                                PicTask.showWaitDialog = false;
                                try {
                                    PicTask.execute(new String[] { "https://www.game-server.example/" + ActivityMain.WWWurl });
                                } catch (Exception e) {
                                    if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: "+ e.getMessage());
                                }
                            } else if (base64Pic.length() > 20) {
                                byte[] decodedString = Base64.decode(base64Pic, Base64.DEFAULT);
                                profileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                iVPic.setImageBitmap(profileBitmap);
                            } }
                        new Handler().postDelayed(new Runnable() {
                            public void run() { popDownView(LinLayChatMsg1, 0); } }, ChatNewTime); } }
                // *************************************************************************************************************
                // AUCTION - General Result?
                if (jsonObject.getString("RES").equals("Ok")) {
                    if (jsonObject.has("aucId")) {
                        ThisAuctionId = jsonObject.getInt("aucId");
                    }
                    // UPDATE PAINTING
                    if (jsonObject.has("paintId")) {
                        // paintId indexes the name arrays and also names the drawable paint_<id>.
                        ThisAuctionPainId = jsonObject.getInt("paintId");
                        tVPaintTitle.setText(paintingNames[ThisAuctionPainId]);
                        tVPainter.setText(paintingPainter[ThisAuctionPainId]);
                        iVPainting.setImageResource(getApplicationContext().getResources().getIdentifier(
                                "paint_"+jsonObject.getString("paintId"), "drawable", getApplicationContext().getPackageName()));
                        iVPainting.setVisibility(View.VISIBLE);
                    }
                    // UPDATE AUCTION HOUSE STATE
                    if (jsonObject.has("state")) {
                        auctionState = jsonObject.getString("state");
                        // Before the start, the panel shows the minimum bid and no bid controls,
                        // and the countdown runs toward the start time.
                        if (jsonObject.getString("state").equals("pre")) {
                            // PRE-AUCTION
                            iVBidderProfilePic.setImageResource(R.drawable.notification_logo);
                            if (jsonObject.has("startBet")) {
                                tVBidderName.setText(getString(R.string.minBid));
                                HighestBidAni(jsonObject.getInt("startBet"));
                            }
                            LinLayPlaceBet.setVisibility(View.GONE);
                            iVBidderProfilePic.setVisibility(View.GONE);
                            findViewById(R.id.iVCanvasTop).setVisibility(View.INVISIBLE);
                            findViewById(R.id.iVCanvasBottom).setVisibility(View.INVISIBLE);
                            findViewById(R.id.LinLayLastBidder).setVisibility(View.VISIBLE);
                            if (jsonObject.has("auctionStartInSec")) {
                                // Countdown sync. The local count is reset only when the server's
                                // number is higher, or lower by more than 11 seconds. With a local
                                // 100, a server value of 95 keeps the running tick (difference 5),
                                // 80 resets it (difference 20), and 105 resets it (difference -5),
                                // so small gaps do not make the display jump on each poll.
                                if (tickerSecCounter > 0) {
                                    if (tickerSecCounter-jsonObject.getInt("auctionStartInSec") < 0 ||
                                        tickerSecCounter-jsonObject.getInt("auctionStartInSec") > 11) {
                                        tickerSecCounter = jsonObject.getInt("auctionStartInSec");
                                        tickerHandler.removeCallbacksAndMessages(null);
                                        tickerHandler.postDelayed(tickerTask, 0);
                                    }
                                } else {
                                    // No countdown is running (counter 0 or below), so the
                                    // server's seconds are taken directly and the tick restarts.
                                    tickerSecCounter = jsonObject.getInt("auctionStartInSec");
                                    tickerHandler.removeCallbacksAndMessages(null);
                                    tickerHandler.postDelayed(tickerTask, 0);
                                }
                            }
                        }
                        // AUCTION HOUSE ------------------------------------------------------
                        if (jsonObject.getString("state").equals("run")) {
                            // RUNNING AUCTION
                            findViewById(R.id.iVCanvasTop).setVisibility(View.VISIBLE);
                            findViewById(R.id.iVCanvasBottom).setVisibility(View.VISIBLE);
                            if (jsonObject.has("restTimeInSec")) {
                                // A rest time of 0 or less leaves the countdown alone, and it runs
                                // down to its own end.
                                if (jsonObject.getInt("restTimeInSec") > 0) {
                                    if (tickerSecCounter > 0) {
                                        if (tickerSecCounter-jsonObject.getInt("restTimeInSec") < 0 ||
                                            tickerSecCounter-jsonObject.getInt("restTimeInSec") > 11) {
                                            tickerSecCounter = jsonObject.getInt("restTimeInSec");
                                            tickerHandler.removeCallbacksAndMessages(null);
                                            tickerHandler.postDelayed(tickerTask, 0);
                                        }
                                    } else {
                                        tickerSecCounter = jsonObject.getInt("restTimeInSec");
                                        tickerHandler.removeCallbacksAndMessages(null);
                                        tickerHandler.postDelayed(tickerTask, 0);
                                    } } }
                            LinLayPlaceBet.setVisibility(View.VISIBLE);
                            findViewById(R.id.LinLayLastBidder).setVisibility(View.VISIBLE);
                            // noBetYetMode shifts the suggested amounts. While it is true, the
                            // first button offers the start bid itself; once a lastBet arrives it
                            // becomes false, and the first button offers the next step above that
                            // bet.
                            boolean noBetYetMode = true;
                            Integer LastBetValue = 0;
                            // Both noBets and startBet must be present. The start bid is then
                            // shown as the current price, with no bidder picture.
                            if (jsonObject.has("noBets") && jsonObject.has("startBet")) {
                                noBetYetMode = true;
                                LastBetValue = jsonObject.getInt("startBet");
                                tVBidderName.setText(getString(R.string.minBid));
                                tVBidPrice.setText(formatDec.format(LastBetValue));
                                iVBidderProfilePic.setVisibility(View.GONE);
                            }
                            if (jsonObject.has("lastBet")) {
                                // Outbid alert: it sounds only after a bid has been seen (lastBid
                                // above 0) and when the server's last bet differs from it. The
                                // vibration sits inside the sound check, so it happens only with
                                // sounds on.
                                if (lastBid > 0) { // No first bet
                                    if (lastBid != jsonObject.getInt("lastBet")) {
                                        if (WorldSounds) {
                                            objPlayerAuctionAudioFront = MediaPlayer.create(ActivityMain.getContext(), R.raw.auction_bet);
                                            objPlayerAuctionAudioFront.setLooping(false); objPlayerAuctionAudioFront.start();
                                            objPlayerAuctionAudioFront.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    mp.release(); } });
                                            shake(); } } }
                                // lastBid now follows the server, so the same lastBet on the next
                                // poll raises no alert.
                                LastBetValue = jsonObject.getInt("lastBet");
                                lastBid = jsonObject.getInt("lastBet");
                                String lastBidder = jsonObject.getString("lastBidder");
                                tVBidderName.setText(getString(R.string.auctionHighestBet)+" "+lastBidder);
                                tVBidPrice.setText(formatDec.format(LastBetValue));
                                if (jsonObject.has("lbPic")) {
                                    // The tag holds the uid of the picture on screen, so an
                                    // unchanged bidder is not looked up again. The tag changes
                                    // only once a picture is actually placed, here from the cache
                                    // or later in receiveGetPic.
                                    if ((Integer)iVBidderProfilePic.getTag() != jsonObject.getInt("lbPic")) {
                                        iVBidderProfilePic.setImageResource(R.drawable.new_player);
                                        String base64Pic = ActivityMain.getBase64Pic(jsonObject.getString("lbPic"),false,false);
                                        if (base64Pic.equals("0") || base64Pic.equals("no")) {
                                            // NO cache pic found! Download...
                                            PicTask = newPicTask();
                                            PicTask.paramWorldId = WorldId;
                                            PicTask.paramFunction = "GETPIC";
                                            PicTask.paramVersion = "0.762";
                                            PicTask.paramID = UserID;
                                            PicTask.paramValue = jsonObject.getString("lbPic");
                                            // "1" tells receiveGetPic to put the picture into the
                                            // bidder image rather than a chat line.
                                            PicTask.paramText = "1";
                                            PicTask.showWaitDialog = false;
                                            try {
                                                PicTask.execute(new String[]{"https://www.game-server.example/" + ActivityMain.WWWurl });
                                            } catch (Exception e) {
                                                if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: "+ e.getMessage());
                                            }
                                        } else {
                                            if (ActivityMain.DebugMode) Log.v("TMP", "showAttack / getBase64Pic: Cache Hit!");
                                            if (base64Pic.length() > 20) {
                                                byte[] decodedString = Base64.decode(base64Pic, Base64.DEFAULT);
                                                profileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                                iVBidderProfilePic.setImageBitmap(profileBitmap);
                                                iVBidderProfilePic.setTag(jsonObject.getInt("lbPic"));
                                                popUpView(iVBidderProfilePic,0); } }
                                    } } else {
                                    // Without lbPic the bidder image shows new_player.
                                    iVBidderProfilePic.setImageResource(R.drawable.new_player); }
                                iVBidderProfilePic.setVisibility(View.VISIBLE);
                                noBetYetMode = false; }
                            // Animates the price from its tag to LastBetValue; when there is no
                            // lastBet, this is the start bid.
                            HighestBidAni(LastBetValue);
                            // NEXT BETS ********************************************************************************************************************************************
                            tVBid1.setText(ActivityMain.formatValue(String.valueOf(getBetValue(LastBetValue, noBetYetMode, 1))));
                            tVBid1.setTag(getBetValue(LastBetValue, noBetYetMode, 1));
                            tVBid2.setText(ActivityMain.formatValue(String.valueOf(getBetValue(LastBetValue, noBetYetMode, 2))));
                            tVBid2.setTag(getBetValue(LastBetValue, noBetYetMode, 2));
                            tVBid3.setText(ActivityMain.formatValue(String.valueOf(getBetValue(LastBetValue, noBetYetMode, 3))));
                            tVBid3.setTag(getBetValue(LastBetValue, noBetYetMode, 3));
                            tVBid4.setText(ActivityMain.formatValue(String.valueOf(getBetValue(LastBetValue, noBetYetMode, 4))));
                            tVBid4.setTag(getBetValue(LastBetValue, noBetYetMode, 4));
                            tVBid5.setText(ActivityMain.formatValue(String.valueOf(getBetValue(LastBetValue, noBetYetMode, 5))));
                            tVBid5.setTag(getBetValue(LastBetValue, noBetYetMode, 5));
                            tVBid6.setText(ActivityMain.formatValue(String.valueOf(getBetValue(LastBetValue, noBetYetMode, 6))));
                            tVBid6.setTag(getBetValue(LastBetValue, noBetYetMode, 6));
                            tVBid7.setText(ActivityMain.formatValue(String.valueOf(getBetValue(LastBetValue, noBetYetMode, 7))));
                            tVBid7.setTag(getBetValue(LastBetValue, noBetYetMode, 7));
                            // Amounts above the player's silver are struck through but can still
                            // be tapped, and onClickBet repeats the same check. For example, with
                            // 100000 silver, 120000 is crossed out.
                            Integer SilverValue = 0;
                            try { SilverValue = Integer.parseInt(ThisGameSilver); } catch (NumberFormatException e) {
                                if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage()); }
                            if ((Integer) tVBid1.getTag() > SilverValue) { tVBid1.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            } else { tVBid1.setPaintFlags(0); }
                            if ((Integer) tVBid2.getTag() > SilverValue) { tVBid2.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            } else { tVBid2.setPaintFlags(0); }
                            if ((Integer) tVBid3.getTag() > SilverValue) { tVBid3.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            } else { tVBid3.setPaintFlags(0); }
                            if ((Integer) tVBid4.getTag() > SilverValue) { tVBid4.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            } else { tVBid4.setPaintFlags(0); }
                            if ((Integer) tVBid5.getTag() > SilverValue) { tVBid5.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            } else { tVBid5.setPaintFlags(0); }
                            if ((Integer) tVBid6.getTag() > SilverValue) { tVBid6.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            } else { tVBid6.setPaintFlags(0); }
                            if ((Integer) tVBid7.getTag() > SilverValue) { tVBid7.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            } else { tVBid7.setPaintFlags(0); } }
                        // ****************************************************************************************************************************
                        if (jsonObject.getString("state").equals("done")) {
                            // AUCTION ENDED ***************************************************************
                            findViewById(R.id.LinLayLastBidder).setVisibility(View.VISIBLE);
                            // Ended auction: the timer shows the ended text, the bid controls go
                            // away, and lastBet names the winner.
                            tVAuctionTimer.setText(getString(R.string.auctionEnded));
                            findViewById(R.id.LinLayPlaceBet).setVisibility(View.GONE);
                            findViewById(R.id.iVCanvasTop).setVisibility(View.INVISIBLE);
                            findViewById(R.id.iVCanvasBottom).setVisibility(View.INVISIBLE);
                            if (jsonObject.has("lastBet")) {
                                tVBidderName.setText(getString(R.string.auctionWinner)+ ": "+jsonObject.getString("lastBidder"));
                                tVBidPrice.setText(formatDec.format(jsonObject.getInt("lastBet")));
                                iVBidderProfilePic.setVisibility(View.VISIBLE);
                                if (jsonObject.has("lbPic")) {
                                    // An unchanged winner picture returns from the whole method.
                                    // Nothing else in the reply handling follows this branch, so
                                    // only the picture work is skipped.
                                    if ((Integer)iVBidderProfilePic.getTag() == jsonObject.getInt("lbPic")) {
                                        return; }
                                    String base64Pic = ActivityMain.getBase64Pic(jsonObject.getString("lbPic"),false,false);
                                    if (base64Pic.equals("0") || base64Pic.equals("no")) {
                                        // NO cache pic found! Download...
                                        PicTask = newPicTask();
                                        PicTask.paramWorldId = WorldId;
                                        PicTask.paramFunction = "GETPIC";
                                        PicTask.paramVersion = "0.762";
                                        PicTask.paramID = UserID;
                                        PicTask.paramValue = jsonObject.getString("lbPic");
                                        PicTask.paramText = "1";
                                        PicTask.showWaitDialog = false;
                                        try {
                                            PicTask.execute(new String[] { "https://www.game-server.example/" + ActivityMain.WWWurl });
                                        } catch (Exception e) {
                                            if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: "+ e.getMessage());
                                        }
                                    } else {
                                        if (ActivityMain.DebugMode) Log.v("TMP", "showAttack / getBase64Pic: Cache Hit!");
                                        if (base64Pic.length() > 20) {
                                            byte[] decodedString = Base64.decode(base64Pic, Base64.DEFAULT);
                                            profileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                            iVBidderProfilePic.setImageBitmap(profileBitmap);
                                            iVBidderProfilePic.setTag(jsonObject.getInt("lbPic"));
                                            popUpView(iVBidderProfilePic,0);
                                        }
                                    }
                                } else {
                                    iVBidderProfilePic.setImageResource(R.drawable.new_player); } } } }
                } else if (jsonObject.getString("RES").equals("ErrorNoAuction")) {
                    // AUCTION HOUSE CLOSED.
                    tVAuctionTimer.setText(getString(R.string.auctionHouse));
                    // The closed house reuses the title fields, and pos from the reply is shown as
                    // the auction place.
                    tVPaintTitle.setText(getString(R.string.noAuction));
                    tVPainter.setText(getString(R.string.auctionPlace)+" "+jsonObject.getString("pos"));
                    LinLayAuctionBack.setBackgroundResource(R.drawable.auction_back_empty);
                    findViewById(R.id.LinLayLastBidder).setVisibility(View.GONE);
                    findViewById(R.id.iVCanvasTop).setVisibility(View.INVISIBLE);
                    findViewById(R.id.iVPainting).setVisibility(View.INVISIBLE);
                    findViewById(R.id.iVCanvasBottom).setVisibility(View.INVISIBLE);
                    LinLayPlaceBet.setVisibility(View.GONE);
                } } } catch (Exception e) {
            if (ActivityMain.DebugMode)  Log.v("ERROR", "Exception JSON (1)..." + e.getMessage()); } }

    /**
     * Handles a bid reply after its one-second delay. Each of the two error RES values shows a
     * 10-second message. A lastBet, present with or without an error, refreshes the bidder, the
     * price and the seven suggestions, as in the running state with bids.
     */
    private void receiveAuctionBet (String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only replies whose FUN is AuctionBet and that carry RES are used.
            if (jsonObject.has("FUN") && jsonObject.getString("FUN").equals("AuctionBet") && jsonObject.has("RES")) {
                if (jsonObject.getString("RES").equals("ErrorBetToLow")) {
                    TextView tVError = findViewById(R.id.tVError);
                    // ErrorBetToLow carries minBet, which is shown in compact form inside the
                    // message.
                    tVError.setText(getString(R.string.auctionMinBet, formatValue(jsonObject.getString("minBet"))));
                    tVError.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() { findViewById(R.id.tVError).setVisibility(View.GONE); } }, 10000); }
                if (jsonObject.getString("RES").equals("ErrorNoAuctionRunning")) {
                    TextView tVError = findViewById(R.id.tVError);
                    tVError.setText(getString(R.string.auctionBetToLate));
                    tVError.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() { findViewById(R.id.tVError).setVisibility(View.GONE); } }, 10000); }
                if (jsonObject.has("lastBet")) {
                    Integer LastBetValue = jsonObject.getInt("lastBet");
                    tVBidderName.setText(getString(R.string.auctionHighestBet)+" "+jsonObject.getString("lastBidder"));
                    tVBidPrice.setText(formatDec.format(LastBetValue));
                    if (jsonObject.has("lbPic")) {
                        // Same picture check as in receiveAuctionData, except that new_player is
                        // not set before a download starts.
                        if ((Integer)iVBidderProfilePic.getTag() != jsonObject.getInt("lbPic")) {
                            String base64Pic = ActivityMain.getBase64Pic(jsonObject.getString("lbPic"),false,false);
                            if (base64Pic.equals("0") || base64Pic.equals("no")) {
                                // NO cache pic found! Download...
                                PicTask = newPicTask();
                                PicTask.paramWorldId = WorldId;
                                PicTask.paramFunction = "GETPIC";
                                PicTask.paramVersion = "0.762";
                                PicTask.paramID = UserID;
                                PicTask.paramValue = jsonObject.getString("lbPic");
                                PicTask.paramText = "1";
                                PicTask.showWaitDialog = false;
                                try {
                                    PicTask.execute(new String[] { "https://www.game-server.example/" + ActivityMain.WWWurl });
                                } catch (Exception e) {
                                    if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: "+ e.getMessage());
                                }
                            } else {
                                if (ActivityMain.DebugMode) Log.v("TMP", "showAttack / getBase64Pic: Cache Hit!");
                                if (base64Pic.length() > 20) {
                                    byte[] decodedString = Base64.decode(base64Pic, Base64.DEFAULT);
                                    profileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    iVBidderProfilePic.setImageBitmap(profileBitmap);
                                    iVBidderProfilePic.setTag(jsonObject.getInt("lbPic"));
                                    popUpView(iVBidderProfilePic,0);
                                }
                            }
                        } } else {
                        iVBidderProfilePic.setImageResource(R.drawable.new_player); }
                    iVBidderProfilePic.setVisibility(View.VISIBLE);
                    HighestBidAni(LastBetValue);
                    // Suggestions are computed as if bids exist, so the first button offers the
                    // step above lastBet.
                    tVBid1.setText(ActivityMain.formatValue(String.valueOf(getBetValue(LastBetValue, false, 1))));
                    tVBid1.setTag(getBetValue(LastBetValue, false, 1));
                    tVBid2.setText(ActivityMain.formatValue(String.valueOf(getBetValue(LastBetValue, false, 2))));
                    tVBid2.setTag(getBetValue(LastBetValue, false,2));
                    tVBid3.setText(ActivityMain.formatValue(String.valueOf(getBetValue(LastBetValue, false, 3))));
                    tVBid3.setTag(getBetValue(LastBetValue, false,3));
                    tVBid4.setText(ActivityMain.formatValue(String.valueOf(getBetValue(LastBetValue, false, 4))));
                    tVBid4.setTag(getBetValue(LastBetValue, false,4));
                    tVBid5.setText(ActivityMain.formatValue(String.valueOf(getBetValue(LastBetValue, false, 5))));
                    tVBid5.setTag(getBetValue(LastBetValue, false,5));
                    tVBid6.setText(ActivityMain.formatValue(String.valueOf(getBetValue(LastBetValue, false, 6))));
                    tVBid6.setTag(getBetValue(LastBetValue, false,6));
                    tVBid7.setText(ActivityMain.formatValue(String.valueOf(getBetValue(LastBetValue, false, 7))));
                    tVBid7.setTag(getBetValue(LastBetValue, false,7));
                    Integer SilverValue = 0;
                    try { SilverValue = Integer.parseInt(ThisGameSilver); } catch (NumberFormatException e) {
                        if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage()); }
                    if ((Integer) tVBid1.getTag() > SilverValue) { tVBid1.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else { tVBid1.setPaintFlags(0); }
                    if ((Integer) tVBid2.getTag() > SilverValue) { tVBid2.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else { tVBid2.setPaintFlags(0); }
                    if ((Integer) tVBid3.getTag() > SilverValue) { tVBid3.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else { tVBid3.setPaintFlags(0); }
                    if ((Integer) tVBid4.getTag() > SilverValue) { tVBid4.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else { tVBid4.setPaintFlags(0); }
                    if ((Integer) tVBid5.getTag() > SilverValue) { tVBid5.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else { tVBid5.setPaintFlags(0); }
                    if ((Integer) tVBid6.getTag() > SilverValue) { tVBid6.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else { tVBid6.setPaintFlags(0); }
                    if ((Integer) tVBid7.getTag() > SilverValue) { tVBid7.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else { tVBid7.setPaintFlags(0); } } } } catch (Exception e) {
            if (ActivityMain.DebugMode)  Log.v("ERROR", "Exception JSON (1)..." + e.getMessage()); } }

    /**
     * Opens the bid history in the painting popup's layout. The image is hidden, the header and
     * painter line are replaced, and the description area shows the server's bets text centred.
     * Tapping that text closes the popup, and setCancelable also lets the back key close it.
     */
    public void receiveAuctionBets (String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            if (jsonObject.has("FUN") && jsonObject.getString("FUN").equals("AuctionGetBets") && jsonObject.has("RES")) {
                // OPEN POP UP WITH EXTENDED INFO
                paintingDialog = new Dialog(ActivityAuction.this);
                paintingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                paintingDialog.setContentView(R.layout.popup_painting);
                paintingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                paintingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                paintingDialog.setCancelable(true);
                paintingDialog.show();
                ImageView iVPainting = paintingDialog.findViewById(R.id.iVPainting);
                iVPainting.setVisibility(View.GONE);
                TextView tVPopAuction = paintingDialog.findViewById(R.id.tVpopPaintHead);
                tVPopAuction.setText(getString(R.string.auctionAllBets));
                TextView tvPopPainter = paintingDialog.findViewById(R.id.tvPopPainter);
                // Painter and painting name of the current auction, joined with a slash.
                tvPopPainter.setText(paintingPainter[ThisAuctionPainId]+" / "+paintingNames[ThisAuctionPainId]);
                tVPopAuction = paintingDialog.findViewById(R.id.tVPaintDesc);
                tVPopAuction.setText(jsonObject.getString("bets"));
                tVPopAuction.setGravity(Gravity.CENTER);
                tVPopAuction.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { paintingDialog.dismiss(); } });
                int displayHeight = getResources().getDisplayMetrics().heightPixels;
                int popHeight = (int) (displayHeight * 0.9);
                paintingDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, popHeight);
            }} catch (Exception e) {
            if (ActivityMain.DebugMode)  Log.v("ERROR", "Exception JSON (1)..." + e.getMessage()); } }

    // HELPER #####################################################################################

    private void newSilverAni() {
        // Counts the silver display from the value in its tag to the parsed ThisGameSilver over
        // one second, then stores the new value in the tag for the next change. A tag of 0 or
        // below makes the count start at 0.
        Integer SilverValue = 0;
        try { SilverValue = Integer.parseInt(ThisGameSilver); } catch (NumberFormatException e) {
            if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: "+ e.getMessage()); }
        if ((Integer)tVSilver.getTag() > 0) {
            AnimateValueChangeFormat(tVSilver,(Integer)tVSilver.getTag(), SilverValue);
        } else {
            AnimateValueChangeFormat(tVSilver,0, SilverValue);
        }
        tVSilver.setTag(SilverValue);
    }

    /**
     * Does the same for the bid price: it counts from the tag to iNewPrice over 1.5 seconds in
     * dot-grouped form, then stores iNewPrice. For example, a tag of 30000 and a new price of
     * 32000 counts from 30.000 up to 32.000.
     */
    private void HighestBidAni(int iNewPrice){
        if ((Integer)tVBidPrice.getTag() > 0) {
            AnimateValueChangeFormat2(tVBidPrice,(Integer)tVBidPrice.getTag(), iNewPrice);
        } else {
            AnimateValueChangeFormat2(tVBidPrice,0, iNewPrice);
        }
        tVBidPrice.setTag(iNewPrice);
    }

    /**
     * Returns the amount for one suggestion button. step is the button's position from 1 to 7, and
     * when bids exist it moves up by one, so the buttons map to cases 2 to 8 instead of 1 to 7.
     * Case 1 and any unlisted step return oldValue unchanged. Cases 2 to 4 add a raise that grows
     * with the tier, case 5 multiplies, and cases 6 to 8 jump to fixed amounts except above 100
     * million, where they multiply.
     */
    private int getBetValue(int oldValue, Boolean noLastBet, int step) {
        int newValue;
        int BetStep = step;
        if (!noLastBet) { BetStep++; }
        switch (BetStep) {
            case 2:
                if (oldValue > 100000000) {
                    newValue = oldValue + 2000000; }
                else if (oldValue > 50000000) {
                    newValue = oldValue + 1500000; }
                else if (oldValue > 25000000) {
                    newValue = oldValue + 1000000;}
                else if (oldValue > 10000000) {
                    newValue = oldValue + 500000;}
                else if (oldValue > 5000000) {
                    newValue = oldValue + 200000;}
                else if (oldValue > 1000000) {
                    // Between 1 and 5 million the result is rounded down to whole tens of
                    // thousands. For example, 1234567 + 100000 = 1334567, which gives 1330000.
                    newValue = ((oldValue + 100000) / 10000) * 10000; }
                else if (oldValue >= 500000) {
                    newValue = ((oldValue + 50000) / 10000) * 10000; }
                else if (oldValue >= 100000) {
                    // For example, 123456 + 20000 = 143456, which is rounded down to 140000; cases
                    // 3 and 4 use the same rounding with larger raises.
                    newValue = ((oldValue + 20000) / 10000) * 10000; }
                else if (oldValue >= 50000) {
                    newValue = oldValue + 5000;}
                else  if (oldValue >= 20000) {
                    newValue = oldValue + 2000;}
                else {
                    newValue = oldValue + 1000; }
                break;
            case 3:
                if (oldValue > 100000000) {
                    newValue = oldValue + 4000000; }
                else if (oldValue > 50000000) {
                    newValue = oldValue + 3000000; }
                else if (oldValue > 25000000) {
                    newValue = oldValue + 2000000;}
                else if (oldValue > 10000000) {
                    newValue = oldValue + 1000000;}
                else if (oldValue > 5000000) {
                    newValue = oldValue + 400000;}
                else if (oldValue > 1000000) {
                    newValue = ((oldValue + 200000) / 10000) * 10000; }
                else if (oldValue >= 500000) {
                    newValue = ((oldValue + 100000) / 10000) * 10000; }
                else if (oldValue >= 100000) {
                    newValue = ((oldValue + 40000) / 10000) * 10000; }
                else if (oldValue >= 50000) {
                    newValue = oldValue + 10000;}
                else  if (oldValue >= 20000) {
                    newValue = oldValue + 4000;}
                else {
                    newValue = oldValue + 2000; }
                break;
            case 4:
                if (oldValue > 100000000) {
                    newValue = oldValue + 6000000; }
                else if (oldValue > 50000000) {
                    newValue = oldValue + 4500000; }
                else if (oldValue > 25000000) {
                    newValue = oldValue + 3000000;}
                else if (oldValue > 10000000) {
                    newValue = oldValue + 1500000;}
                else if (oldValue > 5000000) {
                    newValue = oldValue + 600000;}
                else if (oldValue > 1000000) {
                    newValue = ((oldValue + 300000) / 10000) * 10000; }
                else if (oldValue >= 500000) {
                    newValue = ((oldValue + 150000) / 10000) * 10000; }
                else if (oldValue >= 100000) {
                    newValue = ((oldValue + 60000) / 10000) * 10000; }
                else if (oldValue >= 50000) {
                    newValue = oldValue + 20000;}
                else  if (oldValue >= 20000) {
                    newValue = oldValue + 10000;}
                else {
                    newValue = oldValue + 5000; }
                break;
            case 5:
                // The multiplier gets smaller as the amount grows: 30000 becomes 120000, 80000
                // becomes 240000 and 150000 becomes 300000.
                if (oldValue >= 100000) {
                    newValue = oldValue * 2; }
                else if (oldValue >= 50000) {
                    newValue = oldValue * 3; }
                else {
                    newValue = oldValue * 4; }
                break;
            case 6:
                // Above 100 million the amount is tripled; below that the suggestion is a fixed
                // target. For example, 60000 gives 750000 and 2000000 gives 10000000.
                if (oldValue > 100000000) {
                    newValue = oldValue * 3; }
                else if (oldValue > 50000000) {
                    newValue = 150000000; }
                else if (oldValue > 25000000) {
                    newValue = 125000000;}
                else if (oldValue > 10000000) {
                    newValue = 50000000;}
                else if (oldValue > 5000000) {
                    newValue = 15000000;}
                else if (oldValue > 1000000) {
                    newValue = 10000000; }
                else if (oldValue >= 500000) {
                    newValue = 2500000; }
                else if (oldValue >= 100000) {
                    newValue = 1500000; }
                else if (oldValue >= 50000) {
                    newValue = 750000;}
                else  {
                    newValue = 250000; }
                break;
            case 7:
                if (oldValue > 100000000) {
                    newValue = oldValue * 4; }
                else if (oldValue > 50000000) {
                    newValue = 250000000; }
                else if (oldValue > 25000000) {
                    newValue = 150000000;}
                else if (oldValue > 10000000) {
                    newValue = 75000000;}
                else if (oldValue > 5000000) {
                    newValue = 25000000;}
                else if (oldValue > 1000000) {
                    newValue = 15000000; }
                else if (oldValue >= 500000) {
                    newValue = 5000000; }
                else if (oldValue >= 100000) {
                    newValue = 2000000; }
                else if (oldValue >= 50000) {
                    newValue = 1300000;}
                else  {
                    newValue = 700000; }
                break;
            case 8:
                if (oldValue > 100000000) {
                    newValue = oldValue * 5; }
                else if (oldValue > 50000000) {
                    newValue = 400000000; }
                else if (oldValue > 25000000) {
                    newValue = 300000000;}
                else if (oldValue > 10000000) {
                    newValue = 150000000;}
                else if (oldValue > 5000000) {
                    newValue = 50000000;}
                else if (oldValue > 1000000) {
                    newValue = 30000000; }
                else if (oldValue >= 500000) {
                    newValue = 10000000; }
                else if (oldValue >= 100000) {
                    newValue = 4000000; }
                else if (oldValue >= 50000) {
                    newValue = 2000000;}
                else  {
                    newValue = 1500000; }
                break;
            // Reached for step 1 while no bid exists, so the first button equals the start bid.
            default:
                newValue = oldValue;
        }
        return newValue;
    }

    /**
     * Pops a view in by scaling it about its centre from 0 to 120% over 300 ms, starting after
     * delayAni, and then settling from 120% to 100% in 100 ms. The visibility is set at once; only
     * the scaling waits for the delay.
     */
    public void popUpView(final View fiv, int delayAni) {
        int PopUpLeftWidth = fiv.getWidth();
        int PopUpLeftHeight = fiv.getHeight();
        if (PopUpLeftWidth == 0 ) { // Not laid out yet: just show it without animation
            fiv.setVisibility(View.VISIBLE); return; }
        ScaleAnimation animation = new ScaleAnimation(0, 1.2f, 0, 1.2f,
                Math.round(PopUpLeftWidth/2),Math.round(PopUpLeftHeight/2));
        animation.setDuration(300);
        animation.setStartOffset(delayAni);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                int PopUpLeftWidth = fiv.getWidth();
                int PopUpLeftHeight = fiv.getHeight();
                ScaleAnimation animation2 = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
                        Math.round(PopUpLeftWidth/2),Math.round(PopUpLeftHeight/2));
                animation2.setDuration(100);
                animation2.setFillAfter(false);
                fiv.startAnimation(animation2); } });
        // Any running animation on the view, such as a pop-down, is cleared first so the two do
        // not run together.
        fiv.clearAnimation();
        fiv.startAnimation(animation);
        animation.setFillAfter(true);
        fiv.setVisibility(View.VISIBLE); }

    /**
     * Shrinks a view to nothing about its centre in 300 ms after delayAni, and only then sets it
     * INVISIBLE. The chat-send listener relies on that state to tell that no line is on screen.
     */
    public void popDownView(final View fiv, int delayAni) {
        int PopUpLeftWidth = fiv.getWidth();
        int PopUpLeftHeight = fiv.getHeight();
        ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0,
                Math.round(PopUpLeftWidth/2),Math.round(PopUpLeftHeight/2));
        animation.setDuration(300);
        animation.setStartOffset(delayAni);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) { fiv.setVisibility(View.INVISIBLE); } });
        fiv.clearAnimation();
        fiv.startAnimation(animation);
        animation.setFillAfter(false); }

    /**
     * Counts a text view between two numbers over one second and shows each frame in the compact
     * formatValue form.
     */
    private void AnimateValueChangeFormat(final TextView GoodValue, int startValue, int newValue){
        ValueAnimator animator = ValueAnimator.ofInt(startValue, newValue);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                GoodValue.setText(formatValue(animation.getAnimatedValue().toString())); } });
        animator.start(); }

    /**
     * Works like AnimateValueChangeFormat, but over 1.5 seconds and in the dot-grouped formatDec
     * form.
     */
    private void AnimateValueChangeFormat2(final TextView GoodValue, int startValue, int newValue){
        ValueAnimator animator = ValueAnimator.ofInt(startValue, newValue);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                GoodValue.setText(formatDec.format(animation.getAnimatedValue())); } });
        animator.start(); }

    /**
     * Checks a request result in this order: timeout, user check, JSON, version. A timeout shows a
     * message and closes the screen after 10 seconds. A failed user check asks a question whose
     * two answers both close the screen, and a failed version check offers the store page and
     * closes. A result that is not JSON is only logged and still returns true, so the caller's own
     * parse then fails into its catch.
     */
    private boolean CheckForErrors(DownloadTask ActualTask) {
        if (ActualTask.resultTimeout) {
            TextView tVError = findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorTimeout));
            tVError.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() { findViewById(R.id.tVError).setVisibility(View.GONE); ActivityAuction.this.finish(); } }, 10000);
            return false; }
        if (!ActualTask.ResultUserCheck) { // USERCHECK ERROR!
            new AlertDialog.Builder(ActivityAuction.this)
                    .setMessage(getString(R.string.ErrorUserCheck)+" "+UserID+"\n\n"+ getString(R.string.ErrorUserCheckQuest))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityAuction.this.finish(); } })
                    .setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityAuction.this.finish(); } })
                    .show();
            return false; }
        if (!ActualTask.ResultIsJson) { // NOT JSON! ERROR!
            if (ActivityMain.DebugMode) Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)"); }
        else {
            if (!ActualTask.ResultVersionCheck) { // VERSIONCHECK ERROR!
                new AlertDialog.Builder(ActivityAuction.this).setMessage(R.string.ErrorVersionCheck)
                        .setCancelable(false)
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(myAppLinkToMarket);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getApplicationContext(),"Couldn't launch the market",Toast.LENGTH_LONG).show(); }
                                ActivityAuction.this.finish(); } }).show();
                return false; } }
        return true; }

    /**
     * Compact form of a whole-number string, with at most two decimals: 150000000 gives 150M,
     * 12345678 gives 12.3M, 250000 gives 0.25M, 100000 gives 100.0k, 5000 gives 5.00k, 500 gives
     * 500 and 0 gives 0. The decimal mark follows the default locale. Input that is not an integer
     * throws NumberFormatException to the caller.
     */
    static String formatValue(String tmpValue)  {
        String result = "0";
        DecimalFormat format1 = new DecimalFormat("#0");
        DecimalFormat format2 = new DecimalFormat("#0.0");
        DecimalFormat format3 = new DecimalFormat("#0.00");
        double tmpDouble = Integer.parseInt(tmpValue);
        if (tmpDouble > 100000000) {
            result = format1.format(tmpDouble/1000000)+"M"; }
        else if (tmpDouble > 10000000) {
            result = format2.format(tmpDouble/1000000)+"M"; }
        else if (tmpDouble > 100000) {
            result = format3.format(tmpDouble/1000000)+"M"; }
        else if (tmpDouble > 9999) {
            result = format2.format(tmpDouble/1000)+"k"; }
        else if (tmpDouble > 999) {
            result = format3.format(tmpDouble/1000)+"k"; }
        else if (tmpDouble > 0) {
            result = String.valueOf(format1.format(tmpDouble)); }
        else if (tmpDouble < -100000000) {
            result = format1.format(tmpDouble/1000000)+"M"; }
        else if (tmpDouble < -10000000) {
            result = format2.format(tmpDouble/1000000)+"M"; }
        else if (tmpDouble < -100000) {
            result = format2.format(tmpDouble/1000000)+"M"; }
        else if (tmpDouble < -9999) {
            result = format2.format(tmpDouble/1000)+"k"; }
        else if (tmpDouble < -999) {
            result = format2.format(tmpDouble/1000)+"k"; }
        else if (tmpDouble < 0) {
            result = String.valueOf(format1.format(tmpDouble)); }
        return result; }

    /**
     * Places a downloaded picture. ParamText "1" targets the bidder image and records the picture
     * uid in its tag, so the next reply skips the lookup. Any other non-empty text is parsed as
     * the id of a view in this layout. Every accepted reply is also passed to saveBase64Pic under
     * its uid.
     */
    public void receiveGetPic(String result, String ParamText) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            // Only replies whose RequestResult is getPicResult are used; any other reply is
            // ignored.
            if (jsonObject.has("RequestResult") && jsonObject.getString("RequestResult").equals("getPicResult")) {
                if (ParamText.equals("1")) {
                    // Show the downloaded pic as bidder pic
                    byte[] decodedString = Base64.decode(jsonObject.getString("picture"), Base64.DEFAULT);
                    profileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    iVBidderProfilePic.setImageBitmap(profileBitmap);
                    iVBidderProfilePic.setTag(jsonObject.getInt("pictureUid")); }
                else if (!ParamText.equals("")) {
                    // a chat line's pic: ParamText is the id of its ImageView
                    byte[] decodedString = Base64.decode(jsonObject.getString("picture"), Base64.DEFAULT);
                    ((ImageView) findViewById(Integer.parseInt(ParamText))).setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length)); }
                ActivityMain.saveBase64Pic(jsonObject.getString("pictureUid"),jsonObject.getString("picture")); }
        } catch (Exception e) {
            if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..." + e.getMessage()); } }

    /**
     * Bursts up to 30 particles of the named drawable from view v; each lives 1.6 seconds and
     * fades during its last 0.6 seconds. The density is cut to an int, so 2.75 counts as 2 and
     * gets the smaller 0.1 scale, while 3 or more gets 0.2. The scale modifier keeps that size for
     * the whole life.
     */
    public void shotGood(View v, String particlePic) {
        final int displayDensity = (int) this.getResources().getDisplayMetrics().density;
        float ScaleSize = (float) (0.1);
        if (displayDensity>=3) { ScaleSize = (float) (0.2); }
        new ParticleSystem(this, 30, getApplicationContext().getResources().getIdentifier(particlePic,
                "drawable", getApplicationContext().getPackageName()), 1600)
                .setSpeedRange(0.2f, 0.4f)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(100)
                .setFadeOut(600)
                .addModifier(new ScaleModifier(ScaleSize, ScaleSize, 0, 0))
                .oneShot(v, 30); }

    /**
     * Vibrates for 150 ms. From Android 8.0 (API 26) it uses VibrationEffect; before that it uses
     * the older call that takes a duration.
     */
    private void shake() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(150); } }

}
