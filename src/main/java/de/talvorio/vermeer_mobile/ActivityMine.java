/*
 * Runs the mine screen of one city in a game world: it shows cached values from shared
 * preferences, then keeps them in step with a game server. On resume and about once a minute,
 * startUpdate sends a PLANTUPD request. Its answer goes through onResponseListener and
 * CheckForErrors into receiveUpdate, which copies changed JSON values into fields, raises the
 * matching Trigger flags and calls refreshScreen to redraw only the flagged parts. User actions
 * (hire, fire, wages, buying a claim, test drilling, assigning workers, collecting, upgrades) each
 * fill a DownloadTask with a paramFunction name and one of four response listeners; the action
 * listener hands the result to a receive method and then forces a full update. updateRunning keeps
 * one update request in flight at a time and lastUpdate throttles the poll. A one-second timer
 * counts down to the next game day and requests an update when it reaches zero.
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
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import org.json.JSONObject;







/**
 * All state is kept in instance fields that the runnables, click handlers and response listeners
 * read and write in turn, so the order in which they run decides what is shown and what is saved.
 */
public class ActivityMine extends Activity {
	/**
	 * Per-world preference file, opened in onCreate under "ArtTraderPrefs" followed by WorldId, so
	 * each world caches its own date, money, fields and workers.
	 */
	private SharedPreferences ArtTraderPrefs;
	/**
	 * App-wide preference file that supplies the world id, user, language, sound and help settings
	 * before the per-world file can be opened.
	 */
	private SharedPreferences ArtTraderGlobalPrefs;

	/**
	 * Shared by every one-off action (hire, fire, buy, drill, assign workers, upgrade,
	 * acknowledgements). onResponseListener2 reads its paramFunction and result at callback time,
	 * so each new action overwrites what the listener will see.
	 */
	private DownloadTask ActionTask;
	/**
	 * Carries the batched collect request built by collectGoodsTask; it is answered through
	 * onResponseListener4.
	 */
	private DownloadTask CollectTask;
	/**
	 * The periodic and forced PLANTUPD request built in startUpdate; onResponseListener reads its
	 * paramFunction and result.
	 */
	private DownloadTask UpdateTask;
	/**
	 * The wage change sent when the wage seek bar is released; onResponseListener3 reads it.
	 */
	private DownloadTask WageTask;

	/**
	 * Integer formatter with German grouping symbols, so 12345 is shown as "12.345" and 2000 as
	 * "2.000"; refreshScreen later strips the "." to parse such text back.
	 */
	private DecimalFormat f2;

	private TextView tVSilver, tVGold, tVDate, tVPlantageHead, tVWorkerHead, tVWorkersWages, tVTotalWagesPerDay;
	private ScrollView ScrollView1;
	private Dialog fieldDialog, lostWorkersDialog, lostGoodsDialog, managerCollectDialog, wagesInfoDialog, TutorialDialog;
	private ImageView iVCityBackground, iVChestAni;
	private SeekBar sBWages;

	private String ThisGameCity, ThisGameGold, ThisGameSilver, ThisGameDate, ThisGameCityArt;
	private String UserName, UserID;


	/**
	 * Delay in milliseconds between two runs of mPollTask (60 000 ms).
	 */
	private static final int POLL_INTERVAL = 60000;

	/**
	 * Built in the constructor; each runnable is posted on its own Handler so clearing one handler
	 * does not cancel the others.
	 */
	private Runnable collectGoodsTask, mPollTask, CardBackAniTask, ChestAniTask, TimerTask;

	/**
	 * Response listeners paired with the four tasks: the first with UpdateTask, the second with
	 * ActionTask, the third with WageTask, the fourth with CollectTask.
	 */
	protected DownloadTask.OnResponseListener onResponseListener;
	protected DownloadTask.OnResponseListener onResponseListener2;
	protected DownloadTask.OnResponseListener onResponseListener3;
	protected DownloadTask.OnResponseListener onResponseListener4;
    /**
     * Read from the global preferences in onCreate and sent with every request; it also names the
     * per-world preference file.
     */
    private Integer WorldId = 0;
    private String WorldName = "0";
    private String WorldColor = "no";
    /**
     * Music flag: when true, onResume starts and onPause stops the background music service.
     */
    private Boolean WorldMusic = true;
    /**
     * Sound flag checked by playClick before it creates a click player.
     */
    private Boolean WorldSounds = true;
    /**
     * Language code from preferences; "0" means the device language. It also picks the German or
     * English "sold" image for claims.
     */
    private String WorldLanguage = "en";
    /**
     * When false, onCreate hides the two help icons of this screen.
     */
    public Boolean WorldShowHelp = true; // Highlight Help

    /**
     * While true, receiveUpdate leaves ThisGamePlantageWages as it is instead of taking the
     * server's wage.
     */
    public Boolean blockWagesUpdate = false;
    /**
     * When false, collecting from a field skips the coin overlay dialog.
     */
    public Boolean WorldCollectAni = true; // Show Collect Ani

    // * PLANTATION Resources

    private String ThisGameCityImg = "london"; // Choose city image

    /**
     * Holds "Silver"; no method shown reads or changes it.
     */
    private String AniGoldOrSilver = "Silver";

    /**
     * Claim data as received from the server: refreshScreen and onClickField split it on "#NEXT#"
     * into one record per claim and each record on "##" into its values, reading claims 1 to 42 by
     * position.
     */
    private String ThisGamePlantageFields = ""; // e.g. 1-20-(9|17|14)#2-5-(7)#3-20-(1|1|3)

    /**
     * Total hired workers as text; every reader parses it with Integer.parseInt and keeps 0 when
     * the text is not a plain number.
     */
    private String ThisGamePlantageWorkers = "0"; // avail#inuse#wage (4#6#0)
    /**
     * Worker total last shown in tVWorkersTotal; refreshScreen animates from it to the new total
     * and then stores the new total here.
     */
    private Integer ThisGamePlantageWorkers1 = 0; // avail
    /**
     * Set from "showMsg" in receiveUpdate and saved to preferences together with its date.
     */
    private String ThisGameFinanceMsg = ""; // e.g. 1354#41#w#3.0#33 (gold#silver#succ#price#ID)
    private String ThisGameFinanceMsgDate = ""; // date of last trade
    /**
     * Workers the player can still hire; the hire counter is capped at this value.
     */
    private Integer ThisGamePlantageWorkersAvail = 0; // workers available
    /**
     * Workers assigned to claims. The fire counter allows at most total minus this value, and the
     * claim dialog subtracts it to find free workers.
     */
    private Integer ThisGamePlantageWorkersInUse = 0; // workers in use
    /**
     * Daily wage per worker; it sets the wage seek bar and its range in refreshScreen.
     */
    private Integer ThisGamePlantageWages = 0; // wages
    /**
     * Compensation per fired worker; the fire panel shows this times fireValue, for example 300 ×
     * 4 = 1.200.
     */
    private Integer ThisGameWorkerFireCost = 300; // costs of fireing one worker
    /**
     * Silver a test drill costs; the claim dialogs show it in red and refuse to start when the
     * silver captured at dialog time is lower.
     */
    private Integer ThisGameMineTestDrillCost = 0; // costs of drilling for new quarry
    /**
     * Days a test drill takes; receiveUpdate falls back to 30 when the server omits it.
     */
    private Integer ThisGameMineTestDrillDuration = 30; // duration of drilling for new quarry
    /**
     * Set from "cL" in receiveUpdate, 0 when absent.
     */
    private Integer ThisGameStorageLoadPercent = 0; // storage load percentage
    private Integer ThisGameStorageLoadPercent1 = 0; // storage load (0-100%)
    private Integer ThisGameShipBasePrice = 2000; // base price of a ship journey
    /**
     * Seconds left until the next game day, counted down by TimerTask once per second.
     */
    private Integer NextDayInSec = 0;
    /**
     * Length of one game day in seconds; TimerTask reloads NextDayInSec from it at each day change
     * and divides it by 24 to get one game hour.
     */
    private Integer OneDayInSec = 0; // duration of one day
    /**
     * Seconds until the running upgrade ends, derived in receiveUpdate and counted down by
     * TimerTask while above zero.
     */
    private Integer SecToFinishUpgrade = 0; // seconds to finish cap upgrade
    /**
     * Most workers a single claim may take; it bounds the claim dialog's worker seek bar.
     */
    private Integer ThisGamePlatageMaxWorkers = 30;
    /**
     * Treasure chest data from "chest"; receiveUpdate resets it to "0" when the key is missing.
     */
    private String ThisGameChestContent = "0"; // format: WOOD#30#20zzTOOL#3#0#CLOTH#40#0 #
    // RES# MAXAMT# AMTTODAY
    private Integer ThisGameChestContentVal = 0;

    private Integer ThisGameChestContentMax = 0;
    private Integer ThisGameAdMob = 0; // AdMob Gold for watching a Video
    private Boolean ThisGameAdMobNow = false;
    private Integer ThisGameChangeGold = 0;
    private Integer ThisGameChangeGetSilver = 0;

    /**
     * Capacity shown on the upgrade card is upgradeCapStart + level × 5000, for example 75 000 + 3
     * × 5000 = 90.000.
     */
    private Integer upgradeCapLevel = 0; // Stone Plantage Cap Level
    private Integer upgradeCapMax = 0; // Stone Plantage Cap Max
    /**
     * Base capacity before any capacity upgrade; replaced by "upCapStart" when the server sends
     * it.
     */
    private Integer upgradeCapStart = 75000; // Stone Plantage Cap initial
    private Integer upgradeCapCost = 0; // Stone Plantage upgrade costs
    private Integer upgradeCapDur = 0; // Stone Plantage upgrade duration

    private Integer upgradeWrkLevel = 0; // Plantage Worker Level
    private Integer upgradeWrkMax = 0; // Plantage Worker Max
    private Integer upgradeWrkCost = 0; // Plantage Worker upgrade costs
    private Integer upgradeWrkDur = 0; // Plantage Worker upgrade duration

    private Integer upgradeShipLevel = 0; // Ship Level
    private Integer upgradeShipMax = 0; // Ship Level Max
    private Integer upgradeShipCost = 0; // Ship upgrade costs
    private Integer upgradeShipDur = 0; // Ship upgrade duration

    private Integer upgradeManLevel = 0; // Manager Level
    private Integer upgradeManMax = 0; // Manager Level Max
    private Integer upgradeManCost = 0; // Manager upgrade costs
    private Integer upgradeManDur = 0; // Manager upgrade duration

    private Integer upgradePlantCapLevel = 0; // PlantCap Level
    private Integer upgradePlantCapMax = 0; // PlantCap Level Max
    private Integer upgradePlantCapCost = 0; // PlantCap Level upgrade costs
    private Integer upgradePlantCapDur = 0; // PlantCap Level upgrade duration
    private Integer upgradePlantCapStart = 0;
    private Integer upgradePlantCapPerLev = 0;

    /**
     * Whole game days until the running upgrade finishes; 0 means no upgrade runs. TimerTask
     * lowers it at each day change, and refreshScreen shows the running-upgrade layout only while
     * it is above 0.
     */
    private Integer upgradeFinishedInDays = 0; // Upgrade finished in days

    /**
     * Kind of running upgrade as sent by the server; refreshScreen compares it with "capacity" and
     * "workers".
     */
    private String upgrading = ""; // Type of upgrade // << CAP, WRK, etc.

    /**
     * Gold price to finish the running upgrade now; above 0 it shows the speed-up button.
     */
    private Integer upgradeFinishGold = 0; // upgrade gold to finish

    /**
     * Frame counter of CardBackAniTask, cycling 1 to 70; only 1 to 17 change the card background.
     */
    private Integer CardAniCounter = 1;
    /**
     * Id suffix of the card CardBackAniTask animates, resolved as "LinLay" + name;
     * onClickSelectUpgrade sets it to the chosen card.
     */
    private String CardAniName = "UpCapacity";

    /**
     * Claims with workers assigned, counted in refreshScreen; collecting uses it to shorten the
     * coin overlay when many claims are ready.
     */
    private Integer fieldsToHarvest = 0; // number of fieldsToHarvest to harvest
    /**
     * Claim tags waiting to be collected, each followed by "#", for example "3#7#";
     * collectGoodsTask sends the whole string and then empties it.
     */
    private String fieldsCollectQueue = ""; // e.g. 0#0#0
    /**
     * Tons the manager collected since the last visit; above 0 receiveUpdate opens the manager
     * dialog, and its OK button sets it back to 0.
     */
    private Integer collectByManagerSinceLastV = 0; // number of buildings collected by manager
    private String lastChestOnField = "-1"; // last field where we got a chest

    /**
     * Trigger flags are raised by receiveUpdate when a value changed and cleared by refreshScreen
     * once that part is redrawn; all start true so the first refresh draws everything.
     */
    private Boolean TriggerNewDate = true;
    private Boolean TriggerNewSilver = true;
    private Boolean TriggerNewGold = true;
    private Boolean TriggerNewField = true;
    private Boolean TriggerNewWorkers = true;
    private Boolean TriggerNewFinanceMsg = true;
    /**
     * Visibility flags for the three server notice dialogs; while one is true, receiveUpdate does
     * not build that dialog again, so repeated polls do not stack copies. Each dialog's dismiss
     * listener clears its flag.
     */
    private Boolean dialogManagerCollectVisible = false;
    private Boolean dialoglostWorkersVisible = false;
    private Boolean dialoglostGoodsVisible = false;
    /**
     * Set false after a successful PLANTUPD answer and true before each forced update.
     */
    private Boolean dataChanged = true;

    private Boolean ShowWoodResTotal = false; // refers on storage size info on card header

    /**
     * True only until the first onClickPlantageMain, which skips the pull-in animations on the
     * panel opened at start.
     */
    private Boolean FirstStart = true;
    /**
     * Makes the first refreshScreen run from receiveUpdate animated; later runs are not.
     */
    private Boolean FirstPlantageDraw = true;
    /**
     * While true, refreshScreen writes worker counts directly instead of animating from the shown
     * value, and receiveUpdate takes the worker total as the animation baseline; the first
     * refreshScreen clears it.
     */
    private Boolean InitGoodValues = true;

    /**
     * Shipping target data from "shippingTargets"; kept when the key is missing.
     */
    private String ShippingData = ""; // typeID, price, amountToShip

    /**
     * Hire counter shown as three digits, kept between 0 and 999 and never above
     * ThisGamePlantageWorkersAvail.
     */
    private Integer hireValue = 0;
    /**
     * Fire counter shown as three digits, kept between 0 and 999 and never above the idle workers
     * (total minus in use).
     */
    private Integer fireValue = 0;
    private Integer shippingCosts = 0;
    /**
     * Touch start and end coordinates and times filled by the swipe listener built in onCreate.
     */
    private float x1 = 0;
    private float x2 = 0;
    private float y1 = 0;
    private float y2 = 0;
    private float t1 = 0;
    private float t2 = 0;
    /**
     * Time in milliseconds when the last update request started; 0 makes the next poll send at
     * once instead of waiting 25 s.
     */
    private long lastUpdate = 0;
    /**
     * True from startUpdate until receiveUpdate finishes; while set, new update requests and polls
     * return at once.
     */
    private Boolean updateRunning = false;
    /**
     * Runs only mPollTask, so removeCallbacksAndMessages(null) on it clears pending polls without
     * touching the other timers.
     */
    private Handler mHandler = new Handler();
    private Handler HandlerCardAni = new Handler();
    private Handler HandlerTimer = new Handler();
    private Handler HandlerCollectGoods = new Handler();
    private Handler HandlerChestAni = new Handler();
    /**
     * Holds false; no method shown changes it.
     */
    private Boolean TutorialDialogOpen = false;
    /**
     * Lets the low-wage dialog appear at most once per instance of this screen.
     */
    private Boolean showWagesInfo = true;
    /**
     * Step counter of ChestAniTask, cycling 0 to 11.
     */
    private Integer ChestAni = 0;
    private Integer ChestAni2 = 0;

    /**
     * Set from "fieldSellPrice" in receiveUpdate, 0 when absent.
     */
    private Integer fieldSellPrice = 0;
    private int tickCount = 0;

    /**
     * Builds every runnable and response listener before onCreate, so the handlers and tasks can
     * refer to them from the first callback on.
     */
    public ActivityMine() {

        collectGoodsTask = new Runnable() {
            @Override
            public void run() {
                // An empty queue is skipped; any queued tag such as "3#" has length 2, so one tap
                // is enough to send.
                if (fieldsCollectQueue.length() > 1) {
                    // String.split drops the trailing empty piece, so "1#2#3#4#" yields four tags;
                    // only this count is used, to choose the wait dialog.
                    String[] fieldsToCollect = fieldsCollectQueue.split("#");

                    CollectTask = new DownloadTask(ActivityMine.this, getString(R.string.pleaseWaitMsg),
                            onResponseListener4);
                    CollectTask.paramFunction = "PLANTCOLLECTGOODS";
                    CollectTask.paramVersion = "0.762";
                    // The whole queue is sent as the field id and then emptied, so taps made while
                    // this request runs start a new batch.
                    CollectTask.paramFieldID = fieldsCollectQueue;
                    fieldsCollectQueue = ""; // clear
                    CollectTask.paramID = UserID;
                    CollectTask.paramWorldId = WorldId;

                    // More than three claims in one batch shows the wait dialog; for example
                    // "1#2#3#4#" gives 4 tags and a dialog, "5#9#" does not.
                    if (fieldsToCollect.length > 3) {
                        CollectTask.showWaitDialog = true;
                    } else {
                        CollectTask.showWaitDialog = false;
                    }
                    try {
                        CollectTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                    } catch (Exception e) {
                        if (ActivityMain.DebugMode) {
                            Log.d("VermeerTag", "Exception Error: " + e.getMessage());
                        }
                    }
                    // Clears the throttle so the next poll or forced update reads the harvested
                    // state at once.
                    lastUpdate = 0; // force to read data
                }

            }
        };

        mPollTask = new Runnable() {
            @Override
            public void run() {
                // Returns before the repost at the end, so this run queues no next poll.
                if (updateRunning == true) { // an update is already running
                    return;
                }
                // Removes pending polls first, so the repost below leaves exactly one poll queued.
                mHandler.removeCallbacksAndMessages(null); // Remove Polling
                // Tasks

                if (ActivityMain.runOffline == true) {
                    // Offline mode returns before the repost as well, so no further poll is
                    // queued.
                    return; // offline mode
                }

                // Throttle: a poll within 25 s of the last request sends nothing but still
                // reposts. For example, if the last request started 10 s ago, this run only
                // schedules the next one.
                if (lastUpdate > 0) {
                    if (System.currentTimeMillis() - lastUpdate < 25000) {
                        if (ActivityMain.DebugMode) {
                            Log.d("VermeerTag", "Cancel Plantage POLLTASK last update less than 25s (PLANTUPD)");
                        }
                    } else {
                        startUpdate("0");
                    }
                } else {
                    startUpdate("0");
                }

                mHandler.postDelayed(mPollTask, POLL_INTERVAL); // poll once per minute
            }
        };

        CardBackAniTask = new Runnable() {
            @Override
            public void run() {
                // Advances one frame every 100 ms and wraps after 70, so one cycle takes 7 s.
                CardAniCounter++;
                if (CardAniCounter > 70) {
                    CardAniCounter = 1;
                }
                // At step 17 the first frame is set back and kept through steps 18 to 70, giving a
                // pause of about 5.4 s between runs of the 16 frames.
                if (CardAniCounter == 17) {
                    ((LinearLayout) findViewById(getResources().getIdentifier("LinLay" + CardAniName, "id",
                            getPackageName())))
                            .setBackgroundResource(getApplicationContext().getResources().getIdentifier(
                                    "card_back_front_green_empty_sml1", "drawable",
                                    getApplicationContext().getPackageName()));

                } else if (CardAniCounter < 17) {
                    ((LinearLayout) findViewById(getResources().getIdentifier("LinLay" + CardAniName, "id",
                            getPackageName())))
                            .setBackgroundResource(getApplicationContext().getResources()
                                    .getIdentifier("card_back_front_green_empty_sml" + String.valueOf(CardAniCounter),
                                            "drawable", getApplicationContext().getPackageName()));

                }

                // Reposts itself until HandlerCardAni is cleared by onClickPlantageMain,
                // onClickStartUpgrade or onPause.
                HandlerCardAni.postDelayed(CardBackAniTask, 100);
            } // end run
        }; // end runnable

        ChestAniTask = new Runnable() {
            @Override
            public void run() {
                // Steps 1 to 8 swing the chest image 10°, 20°, 10°, 0°, −10°, −20°, −10°, 0°;
                // steps 9 to 11 only change the image.
                ChestAni++;
                if (ChestAni > 11) {
                    ChestAni = 0;
                }

                if (ChestAni == 1) {
                    iVChestAni.setRotation(10);
                }
                if (ChestAni == 2) {
                    iVChestAni.setRotation(20);
                }
                if (ChestAni == 3) {
                    iVChestAni.setRotation(10);
                }
                if (ChestAni == 4) {
                    iVChestAni.setRotation(0);
                }

                if (ChestAni == 5) {
                    iVChestAni.setRotation(-10);
                }
                if (ChestAni == 6) {
                    iVChestAni.setRotation(-20);
                }
                if (ChestAni == 7) {
                    iVChestAni.setRotation(-10);
                }
                if (ChestAni == 8) {
                    iVChestAni.setRotation(0);
                }

                // The frame image is looked up as "chest" plus the step number, so steps 0 to 11
                // need chest0 to chest11.
                iVChestAni
                        .setImageResource(getApplicationContext().getResources().getIdentifier(
                                "chest" + String.valueOf(
                                        ChestAni), "drawable",
                                getApplicationContext().getPackageName()));

                // Step 0 rests 4 s before the next swing; every other step follows after 70 ms.
                if (ChestAni == 0) {
                    HandlerChestAni.postDelayed(ChestAniTask, 4000); // sleep 4secs
                } else {
                    HandlerChestAni.postDelayed(ChestAniTask, 70);
                }

            } // end run
        }; // end runnable

        TimerTask = new Runnable() {
            @Override
            public void run() {
                // Called once per second; it lowers the day countdown on every tick and the
                // upgrade countdown only while it is above zero.
                NextDayInSec--;
                if (SecToFinishUpgrade > 0) {
                    SecToFinishUpgrade--;
                    // One hour is a 24th of the game day. Example: OneDayInSec 3600 gives 150.0,
                    // and NextDayInSec 1000 then shows round(6.67) = 7 hours.
                    Double NextHourInSec = Double.valueOf(OneDayInSec / 24.0);
                    TextView tVUpgradeDuration = ((TextView)findViewById(R.id.tVUpgradeDuration));
                    // NextHourInSec is a double, so this division is not truncated before
                    // Math.round.
                    String hours = String.valueOf(Math.round(NextDayInSec / NextHourInSec));
                    // A full day left would round to 24 hours, which is shown as 23 so the hours
                    // field stays below a day.
                    if (Math.round(NextDayInSec / NextHourInSec) == 24) {
                        hours = "23";
                    }
                    // Pads single digits, so 7 shows as "07".
                    if (Math.round(NextDayInSec / NextHourInSec) < 10) { // pad to two digits
                        hours = "0" + String.valueOf(Math.round(NextDayInSec / NextHourInSec));
                    }

                    // Shows whole days minus one plus the hours left today; with
                    // upgradeFinishedInDays 3 and 7 hours left the text is "Restdauer: 2d:07h".
                    tVUpgradeDuration.setText("Restdauer: " + String.valueOf(upgradeFinishedInDays-1) + "d:" + hours + "h");

                    if (SecToFinishUpgrade == 0) {
                        int newRand = (int) Math.round(Math.random() * 500);
                        if (ActivityMain.DebugMode) {
                            Log.v("DEBUG", "NewRand Poll Task (upgrade finished): " + newRand);
                        }
                    }
                }

                // When the day countdown reaches exactly zero, the remaining upgrade days drop by
                // one, the countdown restarts from OneDayInSec and an update is requested with
                // value "1".
                if (NextDayInSec == 0) { // proceed to next day
                    if (upgradeFinishedInDays > 0) {
                        upgradeFinishedInDays--;
                    }
                    NextDayInSec = OneDayInSec;
                    // A day shorter than 20 s, or 0 when the server sent no day length, is
                    // stretched to 60 s so the countdown cannot hit zero every second or two.
                    if (NextDayInSec < 20) {
                        NextDayInSec = 60; // if less than 20s, force to 60s to avoid
                        // an endless loop
                    }
                    startUpdate("1");
                }

                // Removing before reposting keeps only one pending tick even when receiveUpdate
                // has also posted TimerTask.
                HandlerTimer.removeCallbacksAndMessages(null); // stop timer
                HandlerTimer.postDelayed(TimerTask, 1000); // start again in 1s
            } // end run
        }; // end runnable

        // Handles the PLANTUPD answer: it checks the task with CheckForErrors and, if that passes,
        // parses the result in receiveUpdate.
        onResponseListener = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {
                TextView tVError = (TextView) findViewById(R.id.tVError);

                // Hides the error banner only while it shows the slow-connection text, so other
                // error messages stay until their own timeout.
                if (tVError.getText().equals(getString(R.string.ErrorConnectionSlow))) {
                    if (tVError.getVisibility() == View.VISIBLE) {
                        tVError.setVisibility(View.GONE);
                    }
                }
                // The listener reads the current UpdateTask field, so the answer is matched to
                // whichever update task was started last.
                if (UpdateTask.paramFunction.equals("PLANTUPD")) {
                    if (CheckForErrors(UpdateTask) == true) {
                        if (ActivityMain.DebugMode) {
                            Log.v("TMP", "DEBUG-PLANTUPD: Kein ERROR BEI UEBERTRAGUNG?!");
                        }
                        // receiveUpdate is the place where updateRunning is set back to false at
                        // its end.
                        dataChanged = false;
                        receiveUpdate(UpdateTask.result);
                    } else { // error in transaction
                        if (ActivityMain.DebugMode) {
                            Log.v("TMP", "TIMEOUT");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String result) {
                if (ActivityMain.DebugMode) {
                    Log.v("TMP", "Error: " + result);
                }
            }
        };

        // Handles every ActionTask answer: it picks a receive method by paramFunction, then
        // requests a full update whatever the function was.
        onResponseListener2 = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {
                TextView tVError = (TextView) findViewById(R.id.tVError);

                if (tVError.getText().equals(getString(R.string.ErrorConnectionSlow))) {
                    if (tVError.getVisibility() == View.VISIBLE) {
                        tVError.setVisibility(View.GONE);
                    }
                }
                // Only PLANTHIRE, PLANTFIRE, UPGRADEPLANT and MINESTARTDRILL get a receive method;
                // the other functions are answered only by the full update below.
                if (ActionTask.paramFunction.equals("PLANTHIRE")) {
                    if (CheckForErrors(ActionTask) == true) {
                        receiveHire(ActionTask.result);
                    } else { // error in transaction
                        if (ActivityMain.DebugMode) {
                            Log.v("TMP", "TIMEOUT");
                        }
                    }
                }
                if (ActionTask.paramFunction.equals("PLANTFIRE")) {
                    if (CheckForErrors(ActionTask) == true) {
                        receiveFire(ActionTask.result);
                    } else { // error in transaction
                        if (ActivityMain.DebugMode) {
                            Log.v("TMP", "TIMEOUT");
                        }
                    }
                }
                if (ActionTask.paramFunction.equals("UPGRADEPLANT")) {
                    if (CheckForErrors(ActionTask) == true) {
                        receiveUpgrade(ActionTask.result);
                    } else { // error in transaction
                        if (ActivityMain.DebugMode) {
                            Log.v("TMP", "TIMEOUT");
                        }
                    }
                }

                if (ActionTask.paramFunction.equals("MINESTARTDRILL")) {
                    if (CheckForErrors(ActionTask) == true) {
                        receiveStartDrill(ActionTask.result);
                    } else { // error in transaction
                        if (ActivityMain.DebugMode) {
                            Log.v("TMP", "TIMEOUT");
                        }
                    }
                }

                // Clearing lastUpdate lets the update start at once; startUpdate still returns if
                // another update is running.
                dataChanged=true;             // do full update
                lastUpdate = 0;
                startUpdate("2");
            }

            @Override
            public void onFailure(String result) {
                if (ActivityMain.DebugMode) {
                    Log.v("TMP", "Error: " + result);
                }
            }
        };

        // Handles the wage answer without CheckForErrors; receiveSetWage parses it and the screen
        // is redrawn.
        onResponseListener3 = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {
                if (WageTask.paramFunction.equals("PLANTSETWAGE")) {
                    receiveSetWage(WageTask.result);
                    refreshScreen(false);
                }
            }

            @Override
            public void onFailure(String result) {
                if (ActivityMain.DebugMode) {
                    Log.v("TMP", "Error: " + result);
                }
            }
        };

        // Once the collect request is answered, a full update is forced unless one is already
        // running.
        onResponseListener4 = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {
                if (updateRunning == false) {
                    dataChanged=true;         // do full update
                    lastUpdate = 0;
                    startUpdate("3");
                }
            }

            @Override
            public void onFailure(String result) {
                if (ActivityMain.DebugMode) {
                    Log.v("TMP", "Error: " + result);
                }
            }
        };
    }

    /**
     * Assigned in the constructor. The runnables read them when a task is created, not when the
     * runnable is built.
     */ // Touch points

  private void startUpdate(String paramValue) {
    // Without a network nothing is sent and updateRunning stays false.
    if (ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
      // Only one update may be in flight; the flag is set here and cleared at the end of
      // receiveUpdate.
      if (updateRunning)
        return;
      updateRunning = true;
      // The throttle in mPollTask measures from when a request starts, not from when its answer
      // arrives.
      lastUpdate = System.currentTimeMillis();

      UpdateTask = new DownloadTask(ActivityMine.this, getString(R.string.pleaseWaitMsg), onResponseListener);
      UpdateTask.paramFunction = "PLANTUPD";
      UpdateTask.paramVersion = "0.762";
      UpdateTask.paramID = UserID;
      // The value tells the server which caller asked: "0" poll, "1" day change, "2" after an
      // action, "3" after collecting, "4" resume.
      UpdateTask.paramValue = paramValue;
      UpdateTask.paramWorldId = WorldId;
      UpdateTask.showWaitDialog = false;
      try {
        UpdateTask.execute(new String[]{"https://www.gameserver.example/" + ActivityMain.WWWurl});
      } catch (Exception e) {
        if (ActivityMain.DebugMode)
          Log.d("VermeerTag", "Exception Plantage Poll Task execute: " + e.getMessage());
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_mine);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


    //Set global preferences
    ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", MODE_PRIVATE);
    // The world id defaults to 0 and also names the per-world preference file opened below.
    WorldId = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId", 0);
    UserName = ArtTraderGlobalPrefs.getString("AppPrefsWorldUser", "");
    UserID = ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId", "");
    WorldName = ArtTraderGlobalPrefs.getString("AppPrefsWorldName", "");
    WorldColor = ArtTraderGlobalPrefs.getString("AppPrefsWorldColor", "no");
    WorldMusic = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true);
    WorldSounds = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldSounds", true);
    WorldLanguage = ArtTraderGlobalPrefs.getString("AppPrefsWorldLang", "0");
    WorldCollectAni = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldColAni", true);
    WorldShowHelp = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldHelpBtn", true);

    // "0" means no language was chosen, so the device language is taken and no locale change
    // follows.
    if (WorldLanguage.equals("0"))
      WorldLanguage = Locale.getDefault().getLanguage();

    //Set language for app if necessary
    if (!Locale.getDefault().getLanguage().equals(WorldLanguage)) {
      Locale locale = new Locale(WorldLanguage);
      Locale.setDefault(locale);
      Configuration config = new Configuration();
      config.locale = locale;
      getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    //Check for network and exit if none
    if (!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
      AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
      builder1.setMessage(R.string.ErrorNoInternet).setCancelable(false).setPositiveButton(getString(android.R.string.ok),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              finish();
            }
          }).show();
      if (ActivityMain.DebugMode)
        Log.v("VermeerTag", "no internet skip request (Main)");
    }

    //Load preferences for this game world
    ArtTraderPrefs = this.getSharedPreferences("ArtTraderPrefs" + WorldId, MODE_PRIVATE);
    ThisGameDate = ArtTraderPrefs.getString("AppPrefsDate", "01.01.1913");
    ThisGameSilver = ArtTraderPrefs.getString("AppPrefsSilver", "0");
    ThisGameGold = ArtTraderPrefs.getString("AppPrefsGold", "0");
    ThisGameCity = ArtTraderPrefs.getString("AppPrefsCity", "London");
    ThisGameCityImg = ArtTraderPrefs.getString("AppPrefsCityImg", "london");
    ThisGameCityArt = ArtTraderPrefs.getString("AppPrefsCityArt", "Mine");

    // Claim and worker data are cached per city image key, so each city keeps its own entries.
    ThisGamePlantageFields = ArtTraderPrefs.getString("AppPrefsPlantField" + ThisGameCityImg, "");
    ThisGamePlantageWorkers = ArtTraderPrefs.getString("AppPrefsPlantWorkers" + ThisGameCityImg, "0");
    ThisGameAdMobNow = ArtTraderPrefs.getBoolean("AppPrefsAdMobNow", false);
    ThisGameShipBasePrice = ArtTraderPrefs.getInt("AppPrefsShipBasePrice", 2000);

    //Set background image
    iVCityBackground = (ImageView) findViewById(R.id.iVCityBackground);
    // The background is looked up by name as "city_" + key + "_sml".
    iVCityBackground.setImageResource(getApplicationContext().getResources().getIdentifier("city_" + ThisGameCityImg + "_sml", "drawable", getApplicationContext().getPackageName()));

    //Set global prefs in view
    tVDate = (TextView) findViewById(R.id.tVDate);
    tVDate.setText(ThisGameDate);

    tVSilver = (TextView) findViewById(R.id.tVSilver);
    tVSilver.setText(ActivityMain.formatValue(ThisGameSilver));

    tVGold = (TextView) findViewById(R.id.tVGold);
    // A trailing "+" on the gold display marks an ad reward; receiveUpdate adds and keeps the same
    // marker.
    if (ThisGameAdMobNow)
      tVGold.setText(ActivityMain.formatValue(ThisGameGold) + "+");
    else
      tVGold.setText(ActivityMain.formatValue(ThisGameGold));

    // Header text for mining area
    tVPlantageHead = (TextView) findViewById(R.id.tVPlantageHead);
    // Headers name the stored city so the screen shows which city's mine is open.
    tVPlantageHead.setText(getString(R.string.mineMiningArea) + " in " + ThisGameCity);

    // Header text for workers
    tVWorkerHead = (TextView) findViewById(R.id.tVWorkerHead);
    tVWorkerHead.setText(getString(R.string.workers) + " in " + ThisGameCity);

    //Show workers wage text
    tVWorkersWages = (TextView) findViewById(R.id.tVWorkersWages);

    //Show "total amount per day" text
    tVTotalWagesPerDay = (TextView) findViewById(R.id.tVTotalWagesPerDay);

    ScrollView1 = (ScrollView) findViewById(R.id.scrollView1);

    //Set selected world icon
    if (WorldId == 2) {
      ImageView imgView = (ImageView) findViewById(R.id.iVWorldSelect);
      imgView.setImageResource(R.drawable.world_select_sml2);
    }

    // Format output numbers
    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.GERMAN);
    f2 = new DecimalFormat("#,###", otherSymbols);


    // Check if variable is set in bundle and open right area depending on that.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (extras.getString("goTo").equals("Mine")) {
        onClickPlantageMain(findViewById(R.id.iVBtnPlantage));
      }
      if (extras.getString("goTo").equals("Workers")) {
        onClickPlantageMain(findViewById(R.id.iVBtnWorker));
      }
      if (extras.getString("goTo").equals("Info")) {
        onClickPlantageMain(findViewById(R.id.iVBtnInfo));
      }
    }

    // Calling the handlers with a subtract button on a zero counter clamps it to 0, which draws
    // the digits "000", sets the compensation text and dims both buttons at start.
    onClickchangeWorkHire(findViewById(R.id.iVHire0Sub));
    onClickchangeWorkFire(findViewById(R.id.iVFire0Sub));

    //Set seekBar for wages config
    SeekBar sBWages = (SeekBar) findViewById(R.id.sBWages);
    sBWages.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // The wage is stored and sent only when the user lifts the finger, so dragging sends one
        // request.
        ThisGamePlantageWages = seekBar.getProgress();
        if (ActivityMain.runOffline) return;

        if (ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
          WageTask = new DownloadTask(ActivityMine.this, getString(R.string.pleaseWaitMsg), onResponseListener3);
          WageTask.paramFunction = "PLANTSETWAGE";
          WageTask.paramVersion = "0.762";
          WageTask.paramID = UserID;
          WageTask.paramWorldId = WorldId;
          WageTask.paramPrice = ThisGamePlantageWages;
          WageTask.showWaitDialog = false;
          try {
            WageTask.execute(new String[]{"https://www.gameserver.example/" + ActivityMain.WWWurl});
          } catch (Exception e) {
            if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
          }
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // The wage cannot go below 1; a drag to 0 is set back to 1.
        if (progress < 1) {
          seekBar.setProgress(1);
          progress = 1;
        }

        tVWorkersWages.setText(String.valueOf(progress));

        //Calculate total
        int WagesTotal = 0;
        try {
          // Total per day is total workers times wage, for example 12 × 25 = 300, or 40 × 50 shown
          // as "2.000".
          WagesTotal = Integer.parseInt(ThisGamePlantageWorkers);
        } catch (NumberFormatException e) {
          if (ActivityMain.DebugMode)
            Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
        }
        WagesTotal = WagesTotal * progress;

        if (WagesTotal != 0)
          tVTotalWagesPerDay.setText(getString(R.string.wagesTotal) + " " + f2.format(WagesTotal));
        else
          tVTotalWagesPerDay.setText(getString(R.string.wagesTotal) + " 0");


      }

    });



    //Touch event listener to change city on swipe
    View.OnTouchListener otl = new View.OnTouchListener() {
      // Swiping left (x1 > x2) presses the right target-city arrow of fieldDialog; any other
      // release presses the left one.
      public boolean onTouch(View v, MotionEvent touchevent) {

        switch (touchevent.getAction()) {
          // when user first touches the screen we get x and y coordinate
          case MotionEvent.ACTION_DOWN: {
            x1 = touchevent.getX();
            y1 = touchevent.getY();
            t1 = System.currentTimeMillis();
            break;
          }
          case MotionEvent.ACTION_UP: {
            x2 = touchevent.getX();
            y2 = touchevent.getY();
            t2 = System.currentTimeMillis();

            //depend on swipe direction change city
            if (x1 > x2) {
              ImageView btnTemp = (ImageView) fieldDialog.findViewById(R.id.iVShipTargetCityRight);
              btnTemp.performClick();
            }
            else {
              ImageView btnTemp = (ImageView) fieldDialog.findViewById(R.id.iVShipTargetCityLeft);
              btnTemp.performClick();
            }

            break;
          }
          // Only down and up events are consumed; others return false so the view handles them.
          default:
            return false;
        }
        return true;
      }
    };

    // The help icons for the mine and workers panels are hidden when help is turned off.
    if (!WorldShowHelp) {
      findViewById(R.id.iVHelp2).setVisibility(View.GONE);
      findViewById(R.id.iVHelp3).setVisibility(View.GONE);
    }


  }

  /**
   * Switches between the Mine, Workers and Info panels: the panel that is open and not requested
   * slides out, then the requested one slides in and gets its layout set.
   */
  public void onClickPlantageMain(View view) {

    // Stops the card back animation, since the upgrade card it animates may be leaving the screen.
    HandlerCardAni.removeCallbacksAndMessages(null);

    if (view.getId() == R.id.iVBtnBack) {
      playPunch(view);
      onBackPressed();
      return;
    }

    String lastLinLay = "";
    LinearLayout linlayPlantage = (LinearLayout) findViewById(R.id.LinLayPlantage);
    LinearLayout linlayWorker = (LinearLayout) findViewById(R.id.LinLayWorkers);
    LinearLayout linlayInfo = (LinearLayout) findViewById(R.id.LinLayInfo);
    Animation pushOutLeft, pushOutRight;

    // Hide last lin lay
    if (linlayPlantage.getVisibility() == View.VISIBLE && view.getId() != R.id.iVBtnPlantage) {
      pushOutLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_left);
      linlayPlantage.setVisibility(View.GONE);
      linlayPlantage.startAnimation(pushOutLeft);
      lastLinLay = "Plantage";
    }

    if (linlayWorker.getVisibility() == View.VISIBLE && view.getId() != R.id.iVBtnWorker) {
      if (view.getId() != R.id.iVBtnInfo)
        pushOutRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right);
      else
        pushOutRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_left);
      linlayWorker.setVisibility(View.GONE);
      linlayWorker.startAnimation(pushOutRight);
      lastLinLay = "Worker";
    }

    if (linlayInfo.getVisibility() == View.VISIBLE && view.getId() != R.id.iVBtnInfo) {
      pushOutRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right);
      linlayInfo.setVisibility(View.GONE);
      linlayInfo.startAnimation(pushOutRight);
      lastLinLay = "Info";
    }


    /* ///////////////////////////////// */
    // Show correct linear layout
    /* ///////////////////////////////// */

    if (view.getId() == R.id.iVBtnPlantage) {
      playPunch(view);
      // On the first call the panel appears without the pull-in animation.
      if (linlayPlantage.getVisibility() != View.VISIBLE && !FirstStart) {
        Animation pushInLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
        pushInLeft.setStartOffset(300);
        linlayPlantage.startAnimation(pushInLeft);
      }
      linlayPlantage.setVisibility(View.VISIBLE);

      // Change height of scrollview on mining area screen
      Display display = getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      int height = size.y;

      //Set height for scroll view, dynamic
      ViewGroup.LayoutParams layoutParams = ScrollView1.getLayoutParams();

      // The scroll area gets screen height minus 120 dp, capped at 527 dp. At density 2 on a 1280
      // px screen this is 1280 − 240 = 1040 px, below the 1054 px cap, so 1040 is kept.
      layoutParams.height = (int) Math.round(height - dpToPx(120));
      if (layoutParams.height > dpToPx(527))
        layoutParams.height = dpToPx(527);
      ScrollView1.setLayoutParams(layoutParams);
      ScrollView1.requestLayout();

    }

    if (view.getId() == R.id.iVBtnWorker) {
      playPunch(view);
      if (linlayWorker.getVisibility() != View.VISIBLE && !FirstStart) {
        Animation pushInLeft;
        if (lastLinLay.equals("Info"))
          pushInLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
        else
          pushInLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
        pushInLeft.setStartOffset(300);
        linlayWorker.startAnimation(pushInLeft);
      }
      linlayWorker.setVisibility(View.VISIBLE);

      //Set animation for hire, fire and wages panels
      linlayPlantage = (LinearLayout) findViewById(R.id.LinLayHire);
      pushOutLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
      pushOutLeft.setStartOffset(700);
      linlayPlantage.startAnimation(pushOutLeft);
      linlayPlantage.setVisibility(View.VISIBLE);

      linlayPlantage = (LinearLayout) findViewById(R.id.LinLayFire);
      pushOutRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
      pushOutRight.setStartOffset(700);
      linlayPlantage.startAnimation(pushOutRight);
      linlayPlantage.setVisibility(View.VISIBLE);

      linlayPlantage = (LinearLayout) findViewById(R.id.LinLayWages);
      pushOutLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
      pushOutLeft.setStartOffset(700);
      linlayPlantage.startAnimation(pushOutLeft);
      linlayPlantage.setVisibility(View.VISIBLE);

      // Change height of scrollview on workers screen
      Display display = getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      int height = size.y;

      //Set height for scroll view
      ViewGroup.LayoutParams layoutParams = ScrollView1.getLayoutParams();

      // −1 is ViewGroup.LayoutParams.MATCH_PARENT.
      layoutParams.height = -1;
      if (layoutParams.height > dpToPx(521))
        layoutParams.height = dpToPx(521);
      ScrollView1.setLayoutParams(layoutParams);
      ScrollView1.requestLayout();
    }

    if (view.getId() == R.id.iVBtnInfo) {
      playPunch(view);

      // Opening Info collapses the detail panel and its start button, pops in both upgrade cards
      // staggered by 500 and 300 ms, and enables them again because onClickSelectUpgrade disables
      // them.
      findViewById(R.id.LinLayUpDetail).setVisibility(View.GONE);
      if (linlayInfo.getVisibility() != View.VISIBLE && !FirstStart) {
        Animation pushInRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
        pushInRight.setStartOffset(300);
        linlayInfo.startAnimation(pushInRight);
      }
      linlayInfo.setVisibility(View.VISIBLE);

      findViewById(R.id.LinLayStartUpgradeButton).setVisibility(View.GONE);
      popUpGreenCardUpgradView(findViewById(R.id.LinLayUpCapacity), 500);
      popUpGreenCardUpgradView(findViewById(R.id.LinLayUpWorkers), 300);
      findViewById(R.id.LinLayUpCapacity).setEnabled(true);
      findViewById(R.id.LinLayUpWorkers).setEnabled(true);
      findViewById(R.id.LinLayStartUpgradeButton).setEnabled(true);
      refreshScreen(false);
    }

    // Cleared after the first panel switch, so later switches animate.
    FirstStart = false;
  }

  @Override
  public void onBackPressed() {
    if (ActivityMain.DebugMode)
      Log.v("VermeerTag", "onBackPressed Running");
    // CLEAR_TOP with SINGLE_TOP brings the existing main screen back instead of stacking a new
    // one.
    Intent intent = new Intent(this, ActivityMain.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    startActivity(intent);
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    super.onBackPressed();
    finish();
  }

  @Override
  public void onResume() {
    super.onResume();
    // After resuming, an update is sent at once and the next poll follows after 20 s.
    mHandler.removeCallbacksAndMessages(null);
    mHandler.postDelayed(mPollTask, 20 * 1000);
    startUpdate("4");

    //Start music
    if (WorldMusic) {
      startService(new Intent(this, ServiceBackgroundMusic.class));
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (ActivityMain.DebugMode)
      Log.v("VermeerTag", "onPause Running");
    // Clears the poll, day timer, card and chest handlers, so none of their runnables touches this
    // screen while it is paused.
    mHandler.removeCallbacksAndMessages(null);
    HandlerTimer.removeCallbacksAndMessages(null);
    HandlerCardAni.removeCallbacksAndMessages(null);
    HandlerChestAni.removeCallbacksAndMessages(null);

    //Stop music
    if (WorldMusic) {
      stopService(new Intent(this, ServiceBackgroundMusic.class));
    }
  }

  public void onClickWroldSelector(View view) {
    playPunch(view);
    // The 300 ms delay lets the punch animation and click sound play before the screen is left.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        Intent intent = new Intent(ActivityMine.this, ActivityWorldSelector.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
      }
    }, 300);
  }

  public void onClickGold(View view) {

    Bundle extras = new Bundle();
    // The "from" extra tells the gold screen which screen opened it.
    extras.putString("from", "Mine");
    Intent intent = new Intent(this, ActivityGold.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent.putExtras(extras);
    startActivity(intent);
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

    /**
     * Opens the dialog that fits the tapped claim (buy or test drill, collect, or worker settings)
     * and highlights it; each view's tag holds its claim number as text.
     */
    public void onClickField(final View view) {
        Boolean showDialog = false;
        // Highlights the tapped claim and clears all other 41.
        for (int i=1; i<43; i++) {
            int fieldId = getResources().getIdentifier("LinLayField"+i , "id", getPackageName());
            LinearLayout field = findViewById(fieldId);
            if (view.getTag().equals(String.valueOf(i))) {
                // highlight selected field
                field.setBackgroundResource(R.drawable.window_background_plantage_field_selector);
            } else {
                field.setBackgroundResource(0);
            }
        }
        String[] ArrayFields = ThisGamePlantageFields.split("#NEXT#");
        final String fieldTag = view.getTag().toString();
        String[] ThisField = new String[] {};
        try {
            // Tag "5" selects the fifth record, ArrayFields[4]; its values are then addressed by
            // index.
            ThisField = ArrayFields[Integer.parseInt(view.getTag().toString())-1].split("##");
        } catch (NumberFormatException e) {
            if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickField) " + e.getMessage());
        }
        // A claim for sale or already sold opens the buy dialog.
        if (ThisField[2].equals("fS") || ThisField[2].equals("sold")) {
            int ThisFieldPrice = 0; int ThisGameSilverInt = 0;
            try {
                Integer.parseInt(view.getTag().toString());
                ThisFieldPrice = Integer.parseInt(ThisField[4]);
                ThisGameSilverInt = Integer.parseInt(ThisGameSilver);
            } catch (NumberFormatException e) {
                if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickField) " + e.getMessage());
            }
            // Silver and price are captured when the dialog opens, so the button checks compare
            // against those values and not against later updates.
            final Integer fsilver = ThisGameSilverInt;
            final Integer fprice = ThisFieldPrice;
            // Build popUp
            fieldDialog = new Dialog(this);
            fieldDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            fieldDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fieldDialog.setContentView(R.layout.popup_mine_field_buy);
            fieldDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            fieldDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            fieldDialog.setCancelable(true);
            // Test drill cost
            TextView textTestDrillCost = fieldDialog.findViewById(R.id.tVTestDrillPriceValue);
            textTestDrillCost.setText(f2.format(ThisGameMineTestDrillCost));
            // duration
            TextView textTestDrillDuration = fieldDialog.findViewById(R.id.tVTestDrillDurationValue);
            textTestDrillDuration.setText(ThisGameMineTestDrillDuration+" "+getString(R.string.days));
            // Headline
            TextView tVBuyClaimHead = ((TextView)fieldDialog.findViewById(R.id.tVBuyClaimHead));
            tVBuyClaimHead.setText(getString(R.string.mindBuyClaim, view.getTag().toString()));
            // The drill state value picks the text: "inProgress" shows the days left, "yes" shows
            // the estimate, and otherwise a sold claim gets the sold layout.
            if (ThisField[14].equals("inProgress")) {
                // Test drill in progress
                fieldDialog.findViewById(R.id.tVTestDrillPriceDesc).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.LinLayTestDrilPriceVal).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.LinLayStartDrillButton).setVisibility(View.GONE);
                TextView testDrillState = fieldDialog.findViewById(R.id.tVTestDrillStateVal);
                testDrillState.setText(getString(R.string.mindTestDrillProgress));
                // One day uses the singular word.
                if (ThisField[7].equals("1"))
                    textTestDrillDuration.setText("1 "+ getString(R.string.day));
                else
                    textTestDrillDuration.setText(ThisField[7]+" "+ getString(R.string.days));
            } else if (ThisField[14].equals("yes")) {
                // Test drill done
                fieldDialog.findViewById(R.id.LinLayStartDrillButton).setVisibility(View.GONE);
                TextView testDrillState = fieldDialog.findViewById(R.id.tVTestDrillStateVal);
                testDrillState.setText(getString(R.string.mindTestDrillDone));
                TextView textTestDrillDesc = fieldDialog.findViewById(R.id.tVTestDrillPriceDesc);
                textTestDrillDesc.setText(getString(R.string.mindTestDrillEst));
                fieldDialog.findViewById(R.id.tVTestDrillDurationDesc).setVisibility(View.GONE);
                textTestDrillDuration.setVisibility(View.GONE);
                textTestDrillCost.setText(f2.format(ThisGameMineTestDrillCost));
                // A completed test drill replaces the general drill cost with the claim's own
                // estimate from its record.
                int ThisFieldTestDrillCost = 0;
                try {
                    ThisFieldTestDrillCost = Integer.parseInt(ThisField[15]);
                } catch (NumberFormatException e) {
                    if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickField) " + e.getMessage());
                }
                textTestDrillCost.setText(f2.format(ThisFieldTestDrillCost));
            } else if (ThisField[2].equals("sold")) {
                TextView testDrillState = fieldDialog.findViewById(R.id.tVTestDrillStateVal);
                testDrillState.setText(getString(R.string.mineErrorNotPoss));
                fieldDialog.findViewById(R.id.tVTestDrillPriceDesc).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.LinLayTestDrilPriceVal).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.tVTestDrillDurationDesc).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.tVTestDrillDurationValue).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.LinLayStartDrillButton).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.linLayClaimPrice).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.tVSoldInfo).setVisibility(View.VISIBLE);
                ImageView imageField = (ImageView)fieldDialog.findViewById(R.id.iVField);
                imageField.setBackgroundResource(R.drawable.mine_detail);
                if (WorldLanguage.equals("de"))
                    imageField.setImageResource(R.drawable.mine_sold_de);
                else
                    imageField.setImageResource(R.drawable.mine_sold_en);
            } else if (fsilver < ThisGameMineTestDrillCost)
                textTestDrillCost.setTextColor(Color.parseColor("#BB2222"));
            // Claim price
            ((TextView)fieldDialog.findViewById(R.id.tVFieldPrice)).setText(f2.format(fprice));
            // Test Drill
            LinearLayout linLayStartDrillButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayStartDrillButton);
            // The tag carries the claim number into the click listener, which sends it as the
            // field id.
            linLayStartDrillButton.setTag(view.getTag());
            linLayStartDrillButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final LinearLayout linLayStartDrillButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayStartDrillButton);
                    playPunch(linLayStartDrillButton);
                    // Not enough silver closes the dialog and shows an error for 5 s instead of
                    // sending.
                    if (fsilver < ThisGameMineTestDrillCost) {
                        fieldDialog.dismiss();
                        TextView errorMsg = (TextView)ActivityMine.this.findViewById(R.id.tVError);
                        errorMsg.setText(getString(R.string.failLowSilver));
                        errorMsg.setVisibility(View.VISIBLE);
                        final Handler handler100 = new Handler();
                        handler100.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityMine.this.findViewById(R.id.tVError).setVisibility(View.GONE);
                            }
                        }, 5000);
                    } else if (!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                    } else {
                        // Disabling the button keeps a second tap from sending a second request.
                        linLayStartDrillButton.setEnabled(false);
                        String fieldID = linLayStartDrillButton.getTag().toString();
                        // Send game data to server
                        ActionTask = new DownloadTask(ActivityMine.this,getString(R.string.pleaseWaitMsg), onResponseListener2);
                        ActionTask.paramFunction = "MINESTARTDRILL";
                        ActionTask.paramVersion = "0.762";
                        ActionTask.paramFieldID = fieldID;
                        ActionTask.paramID = UserID;
                        ActionTask.paramWorldId = WorldId;
                        ActionTask.showWaitDialog = false;
                        try {
                            ActionTask.execute("https://www.game-server.example/"+ ActivityMain.WWWurl);
                        } catch (Exception e) {
                            if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());
                        }
                        // If the request is still running after 3 s, the slow-connection banner
                        // appears; the response listeners hide it again.
                        final Handler handlerErrSlow = new Handler();
                        handlerErrSlow.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ActionTask.running == true) {
                                    TextView errorMsg = (TextView)ActivityMine.this.findViewById(R.id.tVError);
                                    errorMsg.setText(getString(R.string.ErrorConnectionSlow));
                                    errorMsg.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 3000);
                        // Animate coins
                        final Dialog d = new Dialog(ActivityMine.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        d.setContentView(R.layout.dialog_coins_ani);
                        d.setCancelable(true);
                        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        d.show();
                        final Handler handlerCloseAni = new Handler();
                        handlerCloseAni.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (d.isShowing()) d.dismiss();
                                if (fieldDialog.isShowing()) {
                                    fieldDialog.dismiss();
                                }
                            }
                        }, 2200);
                        // Animate coins
                        final ImageView iVCoin = (ImageView)d.findViewById(R.id.iVCoin);
                        final ImageView iVCoin2 = (ImageView)d.findViewById(R.id.iVCoin2);
                        final ImageView iVCoin3 = (ImageView)d.findViewById(R.id.iVCoin3);
                        iVCoin.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin2.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin3.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin.setRotation((float)(Math.random() * 360));
                        iVCoin2.setRotation((float)(Math.random() * 360));
                        iVCoin3.setRotation((float)(Math.random() * 360));
                        // getLocationOnScreen writes x to index 0 and y to index 1, so
                        // positionArrayX holds the button's y plus 90 dp and positionArrayY its x
                        // minus 40 dp.
                        int[] positionArray = new int[2];
                        linLayStartDrillButton.getLocationOnScreen(positionArray);
                        int positionArrayX = positionArray[1]+dpToPx(90);
                        int positionArrayY = positionArray[0]-dpToPx(40);
                        positionArray = new int[2];
                        tVSilver.getLocationOnScreen(positionArray);
                        // This holds the x position of the silver display; both coin paths start
                        // there.
                        float ani_to_y_3 = positionArray[0];
                        float ani_to_y_1 = ani_to_y_3;

                        // 1
                        AnimationSet animSetXY = new AnimationSet(false);
                        ArcTranslateAnimation animation1 = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_1, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX+dpToPx((int) (Math.random() * 70)));
                        animation1.setDuration(1700);
                        animation1.setFillAfter( true );
                        animation1.setInterpolator(new DecelerateInterpolator());
                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) { iVCoin.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY.addAnimation(animation1);
                        // Fade out
                        Animation animationFade = new AlphaAnimation(1, 0);
                        animationFade.setStartOffset(1100);
                        animationFade.setDuration(400);
                        animSetXY.addAnimation(animationFade);
                        iVCoin.clearAnimation();
                        iVCoin.startAnimation(animSetXY);
                        // 2
                        AnimationSet animSetXY2 = new AnimationSet(false);
                        // The second and third coins start 100 and 200 ms later with shorter
                        // durations, so all three finish close together.
                        ArcTranslateAnimation animation1b = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_1, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX+dpToPx((int) (Math.random() * 70)));
                        animation1b.setDuration(1600);
                        animation1b.setFillAfter( true );
                        animation1b.setInterpolator(new DecelerateInterpolator());
                        animation1b.setStartOffset(100);
                        animation1b.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) { iVCoin2.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY2.addAnimation(animation1b);
                        animSetXY2.addAnimation(animationFade);
                        iVCoin2.startAnimation(animSetXY2);
                        // 3
                        AnimationSet animSetXY3 = new AnimationSet(false);
                        // The third coin subtracts its random offset instead of adding it, so it
                        // spreads to the other side.
                        ArcTranslateAnimation animation3 = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_3, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX-dpToPx((int) (Math.random() * 70)));
                        animation3.setDuration(1500);
                        animation3.setFillAfter( true );
                        animation3.setInterpolator(new DecelerateInterpolator());
                        animation3.setStartOffset(200);
                        animation3.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) { iVCoin3.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY3.addAnimation(animation3);
                        animSetXY3.addAnimation(animationFade);
                        iVCoin3.startAnimation(animSetXY3);
                    }
                }
            });
            // Buy claim
            LinearLayout linLayBuyButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
            linLayBuyButton.setTag(view.getTag());
            linLayBuyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The check compares the silver and price captured at dialog time; with 900
                    // silver and a price of 1200 the dialog closes and the low-silver error shows
                    // for 5 s.
                    if (fsilver < fprice) {
                        fieldDialog.dismiss();
                        TextView errorMsg = (TextView)ActivityMine.this.findViewById(R.id.tVError);
                        errorMsg.setText(getString(R.string.failLowSilver));
                        errorMsg.setVisibility(View.VISIBLE);
                        final Handler handler100 = new Handler();
                        handler100.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityMine.this.findViewById(R.id.tVError).setVisibility(View.GONE);
                            }
                        }, 5000);
                    } else if (!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                    } else {
                        LinearLayout linLayBuyButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
                        linLayBuyButton.setEnabled(false);
                        String fieldID = linLayBuyButton.getTag().toString();
                        // Send game data to server
                        ActionTask = new DownloadTask(ActivityMine.this,getString(R.string.pleaseWaitMsg), onResponseListener2);
                        ActionTask.paramFunction = "PLANTBUYFIELD";
                        ActionTask.paramVersion = "0.762";
                        ActionTask.paramFieldID = fieldID;
                        ActionTask.paramID = UserID;
                        ActionTask.paramWorldId = WorldId;
                        ActionTask.showWaitDialog = false;
                        try {
                            ActionTask.execute("https://www.game-server.example/"+ ActivityMain.WWWurl);
                        } catch (Exception e) {
                            if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());
                        }
                        final Handler handlerErrSlow = new Handler();
                        handlerErrSlow.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ActionTask.running == true) {
                                    TextView errorMsg = (TextView)ActivityMine.this.findViewById(R.id.tVError);
                                    errorMsg.setText(getString(R.string.ErrorConnectionSlow));
                                    errorMsg.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 3000);
                        // Animate coins
                        final Dialog d = new Dialog(ActivityMine.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        d.setContentView(R.layout.dialog_coins_ani);
                        d.setCancelable(true);
                        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        d.show();
                        final Handler handlerCloseAni = new Handler();
                        handlerCloseAni.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (d.isShowing()) d.dismiss();
                                if (fieldDialog.isShowing()) {
                                    fieldDialog.dismiss();
                                }
                            }
                        }, 2200);
                        // Animate coins
                        final ImageView iVCoin = (ImageView)d.findViewById(R.id.iVCoin);
                        final ImageView iVCoin2 = (ImageView)d.findViewById(R.id.iVCoin2);
                        final ImageView iVCoin3 = (ImageView)d.findViewById(R.id.iVCoin3);
                        iVCoin.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin2.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin3.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin.setRotation((float)(Math.random() * 360));
                        iVCoin2.setRotation((float)(Math.random() * 360));
                        iVCoin3.setRotation((float)(Math.random() * 360));
                        int[] positionArray = new int[2];
                        linLayBuyButton.getLocationOnScreen(positionArray);
                        int positionArrayX = positionArray[1]+dpToPx(90);
                        int positionArrayY = positionArray[0]-dpToPx(40);
                        positionArray = new int[2];
                        tVSilver.getLocationOnScreen(positionArray);
                        float ani_to_y_3 = positionArray[0];
                        float ani_to_y_1 = ani_to_y_3;

                        // 1
                        AnimationSet animSetXY = new AnimationSet(false);
                        ArcTranslateAnimation animation1 = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_1, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX+dpToPx((int) (Math.random() * 70)));
                        animation1.setDuration(1700);
                        animation1.setFillAfter( true );
                        animation1.setInterpolator(new DecelerateInterpolator());
                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) { iVCoin.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY.addAnimation(animation1);
                        // Fade out
                        Animation animationFade = new AlphaAnimation(1, 0);
                        animationFade.setStartOffset(1100);
                        animationFade.setDuration(400);
                        animSetXY.addAnimation(animationFade);
                        iVCoin.clearAnimation();
                        iVCoin.startAnimation(animSetXY);
                        // 2
                        AnimationSet animSetXY2 = new AnimationSet(false);
                        ArcTranslateAnimation animation1b = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_1, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX+dpToPx((int) (Math.random() * 70)));
                        animation1b.setDuration(1600);
                        animation1b.setFillAfter( true );
                        animation1b.setInterpolator(new DecelerateInterpolator());
                        animation1b.setStartOffset(100);
                        animation1b.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) { iVCoin2.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY2.addAnimation(animation1b);
                        animSetXY2.addAnimation(animationFade);
                        iVCoin2.startAnimation(animSetXY2);
                        // 3
                        AnimationSet animSetXY3 = new AnimationSet(false);
                        ArcTranslateAnimation animation3 = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_3, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX-dpToPx((int) (Math.random() * 70)));
                        animation3.setDuration(1500);
                        animation3.setFillAfter( true );
                        animation3.setInterpolator(new DecelerateInterpolator());
                        animation3.setStartOffset(200);
                        animation3.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) { iVCoin3.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY3.addAnimation(animation3);
                        animSetXY3.addAnimation(animationFade);
                        iVCoin3.startAnimation(animSetXY3);
                    }
                }
            });
            // display popUp
            showDialog = true;
        } else if (ThisField[2].equals("own") && (!ThisField[11].equals("0") && !ThisField[11].equals("-1"))) {
            // Collect goods from field
            if (!ThisField[13].equals("1")) {
                shotGood(view,"particle_silver");
            }
            if (!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
            } else {
                try {
                    Integer.parseInt(ThisField[11]);
                } catch (NumberFormatException e) {
                    if (ActivityMain.DebugMode) Log.v("VermeerTag","Exception parseInt (Plantage onCollectGoodsFromField) " + e.getMessage());
                }
                // Add to collect goods queue
                fieldsCollectQueue = fieldsCollectQueue + fieldTag + "#";
                HandlerCollectGoods.removeCallbacksAndMessages(null);
                HandlerCollectGoods.postDelayed(collectGoodsTask, 1000);
                // The more claims are ready, the shorter the coin overlay: 12 gives 1000 ms, 22
                // gives 500 ms, and above 25 none is shown.
                int showGoodsAni = 1200;
                if (fieldsToHarvest > 10) showGoodsAni = 1000;
                if (fieldsToHarvest > 15) showGoodsAni = 800;
                if (fieldsToHarvest > 20) showGoodsAni = 500;
                if (fieldsToHarvest > 25) showGoodsAni = 0;
                TextView goodValue = (TextView)findViewById(getResources().getIdentifier("tVfieldText"+view.getTag(), "id", getPackageName()));
                if (WorldCollectAni == false) showGoodsAni = 0;
                if (showGoodsAni > 0) {
                    final Dialog AniCoinsDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
                    AniCoinsDialog.setCancelable(true);
                    AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    AniCoinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    AniCoinsDialog.show();
                    final Handler handlerErrSlow = new Handler();
                    handlerErrSlow.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (AniCoinsDialog != null && AniCoinsDialog.isShowing() == true) {
                                AniCoinsDialog.dismiss();
                            }
                        }
                    }, showGoodsAni);
                    // Tapping the overlay closes it before its timer does.
                    LinearLayout LinLayCoinsAniTop = (LinearLayout)AniCoinsDialog.findViewById(R.id.lLCoinsAniTop);
                    LinLayCoinsAniTop.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (AniCoinsDialog != null && AniCoinsDialog.isShowing() == true) {
                                AniCoinsDialog.dismiss();
                            }
                        }
                    });
                }
                // The label's tag holds the goods amount set by refreshScreen; it is animated from
                // there to 0 and the tag reset so the next refresh starts from 0.
                goodValue.setText("0t");
                if (((Integer)goodValue.getTag()) != 0) AnimateValueChange2(goodValue, (Integer)goodValue.getTag(), 0, "", true);
                goodValue.setTag(0);
                ImageView imageField = (ImageView)findViewById(getResources().getIdentifier("iVConfirm"+view.getTag(), "id", getPackageName()));
                // After collecting, a claim with a finished test drill shows the drill icon and
                // any other shows the confirm icon.
                if (ThisField[14].equals("yes"))
                    imageField.setImageResource(R.drawable.mine_drill);
                else
                    imageField.setImageResource(R.drawable.confirm);
            }
        }
        // An owned working or sabotaged claim with no goods ready, or with an exhausted deposit,
        // opens the worker settings dialog.
        if (ThisField[2].equals("own") && (ThisField[1].equals("f") || ThisField[1].equals("a"))
                && (ThisField[11].equals("0") || ThisField[11].equals("-1"))) { // no goods
            // Field detail info
            ImageView imageField = (ImageView)findViewById(getResources().getIdentifier("iVfield"+view.getTag(), "id", getPackageName()));
            // Build popUp
            fieldDialog = new Dialog(this);
            fieldDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            fieldDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fieldDialog.setContentView(R.layout.popup_mine_setting);
            fieldDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            fieldDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            fieldDialog.setCancelable(true);
            // A sabotaged claim ("a") and an exhausted one (−1) get their own hints; the exhausted
            // hint is red and wins when both apply.
            if (ThisField[1].equals("a")) {
                TextView tVPlantingHint = (TextView)fieldDialog.findViewById(R.id.tVPlantingHint);
                tVPlantingHint.setText(getString(R.string.mineInfoSabotage));
            }
            if (ThisField[11].equals("-1")) {
                TextView tVPlantingHint = (TextView)fieldDialog.findViewById(R.id.tVPlantingHint);
                tVPlantingHint.setText(getString(R.string.mineExhausted));
                tVPlantingHint.setTextColor(Color.parseColor("#CC4444"));
            }
            // The dialog copies the claim's current image and rotation, with a blank image when
            // the claim has none.
            ImageView imageDown = (ImageView)fieldDialog.findViewById(R.id.iVField);
            imageDown.setImageDrawable(imageField.getDrawable());
            if (imageField.getDrawable() == null)
                imageDown.setImageResource(R.drawable.empty200x200);
            else {
                imageDown.setImageDrawable(imageField.getDrawable());
                imageDown.setRotation(imageField.getRotation());
            }
            // workers work on this field?
            final TextView tVWorkersCount = (TextView)fieldDialog.findViewById(R.id.tVWorkersCount);
            final TextView tVFieldInfo = (TextView)fieldDialog.findViewById(R.id.tVFieldInfo);
            TextView tVSellField = (TextView)fieldDialog.findViewById(R.id.tVSellField);
            // workers seek bar
            final SeekBar sBWoodWorkers = (SeekBar)fieldDialog.findViewById(R.id.sBWoodWorkers);
            sBWoodWorkers.setMax(ThisGamePlatageMaxWorkers);
            int ThisGamePlantageWorkersInt = 0;
            try {
                ThisGamePlantageWorkersInt = Integer.parseInt(ThisGamePlantageWorkers);
            } catch (NumberFormatException e) {
                if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
            }
            // Mine deep
            TextView tilteDeep = (TextView)fieldDialog.findViewById(R.id.tVDeepValue);
            if (ThisField[3].equals("1")) tilteDeep.setText("< 200m");
            else if (ThisField[3].equals("2")) tilteDeep.setText("400m");
            else if (ThisField[3].equals("3")) tilteDeep.setText("600m");
            else if (ThisField[3].equals("4")) tilteDeep.setText("800m");
            else if (ThisField[3].equals("5")) tilteDeep.setText("> 1000m");
            // default: set go button invisible
            fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.GONE);
            // default: init counter and disable progress bar
            tVWorkersCount.setText("0");
            sBWoodWorkers.setEnabled(false);
            // calc free workers
            int ThisGamePlantageWorkersInUseWrk = ThisGamePlantageWorkersInUse;
            int ThisField8Int = 0;
            try {
                ThisField8Int = Integer.parseInt(ThisField[8]);
            } catch (NumberFormatException e) {
                if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
            }
            ThisGamePlantageWorkersInUseWrk = ThisGamePlantageWorkersInUseWrk - ThisField8Int;
            final int ThisGamePlantageWorkersInUseWrk_f = ThisGamePlantageWorkersInUseWrk;
            // No free workers hides the go button and disables the bar.
            if (ThisGamePlantageWorkersInt-ThisGamePlantageWorkersInUseWrk == 0) {
                // No workers available
                tVFieldInfo.setText(getString(R.string.noWorkersPlant,String.valueOf(ThisGamePlatageMaxWorkers)));
                tVFieldInfo.setVisibility(View.VISIBLE);
                fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.GONE);
                tVWorkersCount.setText("0");
                sBWoodWorkers.setEnabled(false);
            } else if (ThisGamePlantageWorkersInt-ThisGamePlantageWorkersInUseWrk < ThisGamePlatageMaxWorkers) {
                // Not enough workers for working?
                sBWoodWorkers.setMax(ThisGamePlantageWorkersInt-ThisGamePlantageWorkersInUseWrk);
                // set default value
                if (ThisField8Int > 0)
                    sBWoodWorkers.setProgress(ThisField8Int);
                else
                    sBWoodWorkers.setProgress(Math.round((ThisGamePlantageWorkersInt-ThisGamePlantageWorkersInUseWrk)/2));
                // The bar never starts at 0, because a claim needs at least one worker.
                if (sBWoodWorkers.getProgress() == 0) sBWoodWorkers.setProgress(1);
                tVFieldInfo.setText(getString(R.string.moreWorkersNeededMine,String.valueOf(ThisGamePlatageMaxWorkers)));
                tVFieldInfo.setVisibility(View.VISIBLE);
                fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.VISIBLE);
                sBWoodWorkers.setEnabled(true);
                tVWorkersCount.setText(sBWoodWorkers.getProgress()+" / "+String.valueOf(ThisGamePlantageWorkersInt-ThisGamePlantageWorkersInUseWrk));
            } else {
                tVFieldInfo.setVisibility(View.GONE);
                // set go button visible
                fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.VISIBLE);
                // set default value
                if (ThisField8Int > 0)
                    sBWoodWorkers.setProgress(ThisField8Int);
                else
                    sBWoodWorkers.setProgress(Math.round(ThisGamePlatageMaxWorkers/2));
                if (sBWoodWorkers.getProgress() == 0) sBWoodWorkers.setProgress(1);
                tVWorkersCount.setText(sBWoodWorkers.getProgress()+" / "+ThisGamePlatageMaxWorkers);
                sBWoodWorkers.setEnabled(true);
            }

            // change workers
            sBWoodWorkers.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Dragging to 0 is set back to 1.
                    if (progress < 1) {
                        sBWoodWorkers.setProgress(1);
                        progress = 1;
                    }
                    int ThisGamePlantageWorkersInt1 = 0;
                    try {
                        ThisGamePlantageWorkersInt1 = Integer.parseInt(ThisGamePlantageWorkers);
                    } catch (NumberFormatException e) {
                        if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                    }
                    // The label's second number is the per-claim maximum when enough workers are
                    // free, otherwise the free count.
                    if (ThisGamePlantageWorkersInt1-ThisGamePlantageWorkersInUseWrk_f >= ThisGamePlatageMaxWorkers) {
                        tVWorkersCount.setText(String.valueOf(progress)+" / "+ThisGamePlatageMaxWorkers);
                    } else {
                        tVWorkersCount.setText(String.valueOf(progress)+" / "+String.valueOf(ThisGamePlantageWorkersInt1-ThisGamePlantageWorkersInUseWrk_f));
                    }
                    Math.ceil(300.0F / progress);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            // Hire workers
            LinearLayout LinLayBuyButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
            LinLayBuyButton.setTag(view.getTag());
            LinLayBuyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int ThisGamePlantageWorkersInt = 0;
                    try {
                        ThisGamePlantageWorkersInt = Integer.parseInt(ThisGamePlantageWorkers);
                    } catch (NumberFormatException e) {
                        if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                    }
                    // Free workers are checked again against the current worker total, since an
                    // update may have changed it while the dialog was open.
                    if (ThisGamePlantageWorkersInt-ThisGamePlantageWorkersInUseWrk_f < sBWoodWorkers.getProgress()) {
                        fieldDialog.dismiss();
                        TextView errorMsg = (TextView)ActivityMine.this.findViewById(R.id.tVError);
                        errorMsg.setText(getString(R.string.noEnoughWorkers));
                        errorMsg.setVisibility(View.VISIBLE);
                        final Handler handler100 = new Handler();
                        handler100.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityMine.this.findViewById(R.id.tVError).setVisibility(View.GONE);
                            }
                        }, 5000);
                    } else if (!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                    } else {
                        LinearLayout LinLayBuyButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
                        LinLayBuyButton.setEnabled(false);
                        String fieldID = LinLayBuyButton.getTag().toString();
                        // Send game data to server
                        ActionTask = new DownloadTask(ActivityMine.this,getString(R.string.pleaseWaitMsg), onResponseListener2);
                        ActionTask.paramFunction = "PLANTGOODFIELD";
                        ActionTask.paramVersion = "0.762";
                        ActionTask.paramFieldID = fieldID;
                        ActionTask.paramID = UserID;
                        ActionTask.paramWorldId = WorldId;
                        // The chosen worker count is sent with the claim number as PLANTGOODFIELD.
                        ActionTask.paramWorkers = String.valueOf(sBWoodWorkers.getProgress());
                        ActionTask.showWaitDialog = false;
                        try {
                            ActionTask.execute("https://www.game-server.example/"+ ActivityMain.WWWurl);
                        } catch (Exception e) {
                            if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());
                        }
                        final Handler handlerErrSlow = new Handler();
                        handlerErrSlow.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ActionTask.running == true) {
                                    TextView errorMsg = (TextView)ActivityMine.this.findViewById(R.id.tVError);
                                    errorMsg.setText(getString(R.string.ErrorConnectionSlow));
                                    errorMsg.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 3000);
                        // This dialog closes at once; no coin animation follows.
                        fieldDialog.dismiss();
                    }
                }
            });
            // Silver is captured for the drill button of this dialog, as in the buy dialog.
            int ThisGameSilverInt = 0;
            try {
                Integer.parseInt(view.getTag().toString());
                ThisGameSilverInt = Integer.parseInt(ThisGameSilver);
            } catch (NumberFormatException e) {
                if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickField) " + e.getMessage());
            }
            final Integer fsilver = ThisGameSilverInt;
            // Test drill cost
            TextView textTestDrillCost = fieldDialog.findViewById(R.id.tVTestDrillPriceValue);
            textTestDrillCost.setText(f2.format(ThisGameMineTestDrillCost));
            // duration
            TextView textTestDrillDuration = fieldDialog.findViewById(R.id.tVTestDrillDurationValue);
            textTestDrillDuration.setText(ThisGameMineTestDrillDuration+" "+getString(R.string.days));

            if (ThisField[14].equals("inProgress")) {
                // Test drill in progress
                fieldDialog.findViewById(R.id.tVTestDrillPriceDesc).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.LinLayTestDrilPriceVal).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.LinLayStartDrillButton).setVisibility(View.GONE);
                TextView testDrillState = fieldDialog.findViewById(R.id.tVTestDrillStateVal);
                testDrillState.setText(getString(R.string.mindTestDrillProgress));
                if (ThisField[7].equals("1"))
                    textTestDrillDuration.setText("1 "+ getString(R.string.day));
                else
                    textTestDrillDuration.setText(ThisField[7]+" "+ getString(R.string.days));
            } else if (ThisField[14].equals("yes")) {
                // Test drill done
                fieldDialog.findViewById(R.id.LinLayStartDrillButton).setVisibility(View.GONE);
                TextView testDrillState = fieldDialog.findViewById(R.id.tVTestDrillStateVal);
                testDrillState.setText(getString(R.string.mindTestDrillDone));
                TextView textTestDrillDesc = fieldDialog.findViewById(R.id.tVTestDrillPriceDesc);
                textTestDrillDesc.setText(getString(R.string.mindTestDrillEst));
                fieldDialog.findViewById(R.id.tVTestDrillDurationDesc).setVisibility(View.GONE);
                textTestDrillDuration.setVisibility(View.GONE);
                textTestDrillCost.setText(f2.format(ThisGameMineTestDrillCost));
                int ThisFieldTestDrillCost = 0;
                try {
                    ThisFieldTestDrillCost = Integer.parseInt(ThisField[15]);
                } catch (NumberFormatException e) {
                    if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickField) " + e.getMessage());
                }
                textTestDrillCost.setText(f2.format(ThisFieldTestDrillCost));
            } else if (fsilver < ThisGameMineTestDrillCost) {
                textTestDrillCost.setTextColor(Color.parseColor("#BB2222"));
            }
            // An exhausted claim hides the drill button, worker bar and go button, leaving only
            // the information.
            if (ThisField[11].equals("-1")) {
                // exhausted
                fieldDialog.findViewById(R.id.LinLayStartDrillButton).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.sBWoodWorkers).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.linLayWorkers).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.tVFieldInfo).setVisibility(View.GONE);
            }
            // Test Drill
            LinearLayout linLayStartDrillButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayStartDrillButton);
            linLayStartDrillButton.setTag(view.getTag());
            linLayStartDrillButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final LinearLayout linLayStartDrillButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayStartDrillButton);
                    playPunch(linLayStartDrillButton);
                    if (fsilver < ThisGameMineTestDrillCost) {
                        fieldDialog.dismiss();
                        TextView errorMsg = (TextView)ActivityMine.this.findViewById(R.id.tVError);
                        errorMsg.setText(getString(R.string.failLowSilver));
                        errorMsg.setVisibility(View.VISIBLE);
                        final Handler handler100 = new Handler();
                        handler100.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityMine.this.findViewById(R.id.tVError).setVisibility(View.GONE);
                            }
                        }, 5000);
                    } else if (!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                    } else {
                        linLayStartDrillButton.setEnabled(false);
                        String fieldID = linLayStartDrillButton.getTag().toString();
                        // Send game data to server
                        ActionTask = new DownloadTask(ActivityMine.this,getString(R.string.pleaseWaitMsg), onResponseListener2);
                        ActionTask.paramFunction = "MINESTARTDRILL";
                        ActionTask.paramVersion = "0.762";
                        ActionTask.paramFieldID = fieldID;
                        ActionTask.paramID = UserID;
                        ActionTask.paramWorldId = WorldId;
                        ActionTask.showWaitDialog = false;
                        try {
                            ActionTask.execute("https://www.game-server.example/"+ ActivityMain.WWWurl);
                        } catch (Exception e) {
                            if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());
                        }
                        final Handler handlerErrSlow = new Handler();
                        handlerErrSlow.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ActionTask.running == true) {
                                    TextView errorMsg = (TextView)ActivityMine.this.findViewById(R.id.tVError);
                                    errorMsg.setText(getString(R.string.ErrorConnectionSlow));
                                    errorMsg.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 3000);
                        // Animate coins
                        final Dialog d = new Dialog(ActivityMine.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        d.setContentView(R.layout.dialog_coins_ani);
                        d.setCancelable(true);
                        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        d.show();
                        final Handler handlerCloseAni = new Handler();
                        handlerCloseAni.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (d.isShowing()) d.dismiss();
                                if (fieldDialog.isShowing()) {
                                    fieldDialog.dismiss();
                                }
                            }
                        }, 2200);
                        // Animate coins
                        final ImageView iVCoin = (ImageView)d.findViewById(R.id.iVCoin);
                        final ImageView iVCoin2 = (ImageView)d.findViewById(R.id.iVCoin2);
                        final ImageView iVCoin3 = (ImageView)d.findViewById(R.id.iVCoin3);
                        iVCoin.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin2.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin3.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin.setRotation((float)(Math.random() * 360));
                        iVCoin2.setRotation((float)(Math.random() * 360));
                        iVCoin3.setRotation((float)(Math.random() * 360));
                        int[] positionArray = new int[2];
                        linLayStartDrillButton.getLocationOnScreen(positionArray);
                        int positionArrayX = positionArray[1]+dpToPx(90);
                        int positionArrayY = positionArray[0]-dpToPx(40);
                        positionArray = new int[2];
                        tVSilver.getLocationOnScreen(positionArray);
                        float ani_to_y_3 = positionArray[0];
                        float ani_to_y_1 = ani_to_y_3;

                        // 1
                        AnimationSet animSetXY = new AnimationSet(false);
                        ArcTranslateAnimation animation1 = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_1, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX+dpToPx((int) (Math.random() * 70)));
                        animation1.setDuration(1700);
                        animation1.setFillAfter( true );
                        animation1.setInterpolator(new DecelerateInterpolator());
                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) { iVCoin.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY.addAnimation(animation1);
                        // Fade out
                        Animation animationFade = new AlphaAnimation(1, 0);
                        animationFade.setStartOffset(1100);
                        animationFade.setDuration(400);
                        animSetXY.addAnimation(animationFade);
                        iVCoin.clearAnimation();
                        iVCoin.startAnimation(animSetXY);
                        // 2
                        AnimationSet animSetXY2 = new AnimationSet(false);
                        ArcTranslateAnimation animation1b = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_1, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX+dpToPx((int) (Math.random() * 70)));
                        animation1b.setDuration(1600);
                        animation1b.setFillAfter( true );
                        animation1b.setInterpolator(new DecelerateInterpolator());
                        animation1b.setStartOffset(100);
                        animation1b.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) { iVCoin2.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY2.addAnimation(animation1b);
                        animSetXY2.addAnimation(animationFade);
                        iVCoin2.startAnimation(animSetXY2);
                        // 3
                        AnimationSet animSetXY3 = new AnimationSet(false);
                        ArcTranslateAnimation animation3 = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_3, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX-dpToPx((int) (Math.random() * 70)));
                        animation3.setDuration(1500);
                        animation3.setFillAfter( true );
                        animation3.setInterpolator(new DecelerateInterpolator());
                        animation3.setStartOffset(200);
                        animation3.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) { iVCoin3.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY3.addAnimation(animation3);
                        animSetXY3.addAnimation(animationFade);
                        iVCoin3.startAnimation(animSetXY3);
                    }
                }
            });
            // display popUp
            showDialog = true;
        }
        // popUp
        if (showDialog == true) {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            final ImageView iVClose = (ImageView)fieldDialog.findViewById(R.id.iVClose);
            iVClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    playPunch(iVClose);
                    // Closing waits 250 ms so the punch animation plays.
                    final Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fieldDialog.dismiss();
                        }
                    }, 250);
                }
            });
            // Field ID
            TextView tVFieldId = ((TextView)fieldDialog.findViewById(R.id.tVFieldId));
            tVFieldId.setText("Claim #" + ThisField[0]);
            final String fieldIdStr = fieldTag;
            // Whether closed by button, back key or an action, dismissing clears the highlight of
            // the claim that opened the dialog.
            fieldDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    int fieldId = getResources().getIdentifier("LinLayField" + fieldIdStr, "id", getPackageName());
                    LinearLayout field = findViewById(fieldId);
                    field.setBackgroundResource(0);
                }
            });
            fieldDialog.show();
        }
    }

    /**
     * Changes the hire counter by 100, 10 or 1 according to the tapped arrow, clamps it and
     * redraws the three digits.
     */
    public void onClickchangeWorkHire(View v) {
        //********* Arbeiter HIRE up/down
        switch (v.getId()){
            //+ ********
            case R.id.iVHire0Add:
                hireValue = hireValue+100;
                break;
            case R.id.iVHire1Add:
                hireValue = hireValue+10;
                break;
            case R.id.iVHire2Add:
                hireValue = hireValue+1;
                break;
            //- *********
            case R.id.iVHire0Sub:
                hireValue = hireValue-100;
                break;
            case R.id.iVHire1Sub:
                hireValue = hireValue-10;
                break;
            case R.id.iVHire2Sub:
                hireValue = hireValue-1;
                break;
        }

        //Grenzen schaffen
        if (hireValue<0){
            hireValue=0;
        }
        if (hireValue>ThisGamePlantageWorkersAvail){
            hireValue= ThisGamePlantageWorkersAvail;
        }
        if (hireValue>999){
            hireValue=999;
        }

        //Nur einstellen können wenn etwas im Säckel sind
        int ThisSilver = 0;
        // A positive count is allowed only with silver above 0; otherwise it resets to 0 and a 5 s
        // error shows.
        if (hireValue>0) {
            try {
                ThisSilver = Integer.parseInt(ThisGameSilver);
            } catch (final NumberFormatException e) {
                if (ActivityMain.DebugMode) {
                    Log.v("ERROR", "Exception parseInt (Plantage onClickField) " + e.getMessage());
                }
            }
            if (ThisSilver<=0){
                TextView Errorout = findViewById(R.id.tVError);
                Errorout.setText(getString(R.string.workersOnlyWithCash));
                Errorout.setVisibility(View.VISIBLE);
                hireValue=0;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        findViewById(R.id.tVError).setVisibility(View.GONE);
                    }
                }, 5000);
            }
        }

        //Button nur Aktiv bei Werten > 0
        LinearLayout btnActs = findViewById(R.id.LinLayHireBtn);
        // The button is dimmed or restored only when its enabled state changes, so repeated taps
        // do not restart the fade.
        if (hireValue==0){
            if (btnActs.isEnabled()) {
                btnActs.setEnabled(false);
                Animation fadeOut = new AlphaAnimation(1.0F, 0.3F);
                fadeOut.setInterpolator(new DecelerateInterpolator());
                fadeOut.setFillAfter( true );
                fadeOut.setDuration(600);
                btnActs.startAnimation(fadeOut);
            }
        } else{
            if (!btnActs.isEnabled()) {
                btnActs.setEnabled(true);
                Animation fadeIn = new AlphaAnimation(0.3F, 1.0F);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setFillAfter( true );
                fadeIn.setDuration(600);
                btnActs.startAnimation(fadeIn);
            }
        }


        //Anzeige Updaten
        String hValue = String.valueOf(hireValue);
        TextView TVHire0 = findViewById(R.id.tVHireValue0);
        TextView TVHire1 = findViewById(R.id.tVHireValue1);
        TextView TVHire2 = findViewById(R.id.tVHireValue2);

        // Digits fill from the right: 7 shows as 0 0 7, 42 as 0 4 2, 305 as 3 0 5.
        if (hireValue<10){
            TVHire0.setText("0");
            TVHire1.setText("0");
            TVHire2.setText(hValue);
        } else if (hireValue<100) {
            TVHire0.setText("0");
            TVHire1.setText(Character.toString(hValue.charAt(0)));
            TVHire2.setText(Character.toString(hValue.charAt(1)));
        } else {
            TVHire0.setText(Character.toString(hValue.charAt(0)));
            TVHire1.setText(Character.toString(hValue.charAt(1)));
            TVHire2.setText(Character.toString(hValue.charAt(2)));
        }
    }
    /**
     * Same counter logic for firing; the upper limit is the idle workers instead of the hireable
     * ones.
     */
    public void onClickchangeWorkFire(View v) {
        //********* Arbeiter FIRE up/down
        switch (v.getId()){
            //+ ********
            case R.id.iVFire0Add:
                fireValue = fireValue+100;
                break;
            case R.id.iVFire1Add:
                fireValue = fireValue+10;
                break;
            case R.id.iVFire2Add:
                fireValue = fireValue+1;
                break;
            //- *********
            case R.id.iVFire0Sub:
                fireValue = fireValue-100;
                break;
            case R.id.iVFire1Sub:
                fireValue = fireValue-10;
                break;
            case R.id.iVFire2Sub:
                fireValue = fireValue-1;
                break;
        }
        int ThisGamePlantageWorkersByte = 0;
        try {
            ThisGamePlantageWorkersByte = Integer.parseInt(ThisGamePlantageWorkers);
        } catch (final NumberFormatException e) {
            if (ActivityMain.DebugMode) {
                Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
            }
        }

        //Grenzen schaffen
        if (fireValue<0){
            fireValue=0;
        }
        // Only idle workers can be fired: with 20 hired and 12 in use the counter stops at 8.
        if (fireValue>(ThisGamePlantageWorkersByte-ThisGamePlantageWorkersInUse)){
            fireValue=ThisGamePlantageWorkersByte-ThisGamePlantageWorkersInUse;
        }
        if (fireValue>999){
            fireValue=999;
        }


        //Button nur Aktiv bei Werten > 0
        LinearLayout btnActs = findViewById(R.id.LinLayFireBtn);
        if (fireValue==0){
            if (btnActs.isEnabled()) {
                btnActs.setEnabled(false);
                Animation fadeOut = new AlphaAnimation(1.0F, 0.3F);
                fadeOut.setInterpolator(new DecelerateInterpolator());
                fadeOut.setFillAfter( true );
                fadeOut.setDuration(600);
                btnActs.startAnimation(fadeOut);
            }
        } else{
            if (!btnActs.isEnabled()) {
                btnActs.setEnabled(true);
                Animation fadeIn = new AlphaAnimation(0.3F, 1.0F);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setFillAfter( true );
                fadeIn.setDuration(600);
                btnActs.startAnimation(fadeIn);
            }
        }


        //Anzeige Updaten
        String fValue = String.valueOf(fireValue);
        TextView TVFire0 = findViewById(R.id.tVFireValue0);
        TextView TVFire1 = findViewById(R.id.tVFireValue1);
        TextView TVFire2 = findViewById(R.id.tVFireValue2);

        if (fireValue<10){
            TVFire0.setText("0");
            TVFire1.setText("0");
            TVFire2.setText(fValue);
        } else if (fireValue<100) {
            TVFire0.setText("0");
            TVFire1.setText(Character.toString(fValue.charAt(0)));
            TVFire2.setText(Character.toString(fValue.charAt(1)));
        } else {
            TVFire0.setText(Character.toString(fValue.charAt(0)));
            TVFire1.setText(Character.toString(fValue.charAt(1)));
            TVFire2.setText(Character.toString(fValue.charAt(2)));
        }

        //Kosten runterrechnen und diese anceigen
        TextView TVCompensation = findViewById(R.id.tVCompensation);
        // With no workers the text says so; otherwise compensation is fire cost times count, 300 ×
        // 8 shown as "2.400".
        if (ThisGamePlantageWorkersByte==0){
            TVCompensation.setText(getString(R.string.workersNone));
        } else if ((ThisGameWorkerFireCost*fireValue)!=0){
            TVCompensation.setText( getString(R.string.compensation) +": " +f2.format(ThisGameWorkerFireCost*fireValue));
        } else {
            TVCompensation.setText( getString(R.string.compensation) +": 0");
        }
    }

    /**
     * Sends the hire request with hireValue, then plays two overlays: worker icons flying toward
     * the fire icon and, on a second overlay, three icons flying from the hire digits toward the
     * silver coins.
     */
    public void onClickHire(View v) {
        final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (ActivityMain.isNetworkAvailable(connMgr)) {
            LinearLayout Button = findViewById(R.id.LinLayHireBtn);
            // The button stays disabled until receiveHire enables it again.
            Button.setEnabled(false);

            ActionTask = new DownloadTask(this, getString(R.string.pleaseWaitMsg), onResponseListener2);
            ActionTask.paramFunction = "PLANTHIRE";
            ActionTask.paramVersion = "0.762";
            ActionTask.paramID = UserID;
            ActionTask.paramWorkers = String.valueOf(hireValue);
            ActionTask.paramWorldId = WorldId;
            ActionTask.showWaitDialog = false;
            try {
                ActionTask.execute("https://www.game-server.example/"+ActivityMain.WWWurl);
            } catch (Exception e) {
                if (ActivityMain.DebugMode) {
                    Log.v("ERROR", "Exception: " + e.getMessage());
                }
            }

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (ActionTask.running) {
                        TextView Errorout = findViewById(R.id.tVError);
                        Errorout.setText(getString(R.string.ErrorConnectionSlow));
                        Errorout.setVisibility(View.VISIBLE);
                    }
                }
            }, 3000);


            //Coin Animation Arbeiter (Kosten)
            final Dialog AniCoinsDialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            // This overlay closes after 2500 ms, after the slowest worker path (600 ms offset plus
            // 1900 ms).
            AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
            AniCoinsDialog.setCancelable(true);
            AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            AniCoinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            AniCoinsDialog.show();

            //Einheitlich nach 2500ms
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (AniCoinsDialog.isShowing()) {
                        AniCoinsDialog.dismiss();
                    }
                }
            }, 2500);


            final ImageView iVCoin = AniCoinsDialog.findViewById(R.id.iVCoin);
            final ImageView iVCoin2 = AniCoinsDialog.findViewById(R.id.iVCoin2);
            final ImageView iVCoin3 = AniCoinsDialog.findViewById(R.id.iVCoin3);
            ImageView iVWorkerin = findViewById(R.id.iVWorkerHire);
            ImageView iVWorkerout = findViewById(R.id.iVWorkerFire);
            ImageView iVSilverCoins = findViewById(R.id.iVSilverCoins);
            TextView tVHireValue1 = findViewById(R.id.tVHireValue1);

            iVCoin.setImageResource(R.drawable.worker);
            iVCoin2.setImageResource(R.drawable.worker);
            iVCoin3.setImageResource(R.drawable.worker);

            final int[] vWorkerOutPos = new int[2];
            iVWorkerout.getLocationOnScreen(vWorkerOutPos);
            final int vWorkerOutPos3 = vWorkerOutPos[1]+dpToPx(90);
            final int vWorkerOutPos2 = vWorkerOutPos[0];
            final int[] vWorkerInPos = new int[2];
            iVWorkerin.getLocationOnScreen(vWorkerInPos);
            final int vWorkerInPos2 = vWorkerInPos[0];
            final int vWorkerInPos3 = vWorkerInPos[1];
            final int[] iVSilverCoinsPos = new int[2];
            iVSilverCoins.getLocationOnScreen(iVSilverCoinsPos);
            final int iVSilverCoinsPos2 = iVSilverCoinsPos[0];
            final int iVSilverCoinsPos3 = iVSilverCoinsPos[1];
            final int[] tVHireValue1Pos = new int[2];
            tVHireValue1.getLocationOnScreen(tVHireValue1Pos);
            final int tVHireValue1Pos2 = tVHireValue1Pos[0];
            final int tVHireValue1Pos3 = tVHireValue1Pos[1];

            //Animation für Arbeiter();
            AnimationSet SetAnimation = new AnimationSet(false);
            // The 0 type arguments equal Animation.ABSOLUTE, so all values are screen pixels.
            ArcTranslateAnimation ArcTranslateAnimation1 = new ArcTranslateAnimation(0, iVSilverCoinsPos2, 0, vWorkerOutPos2, 0, 0, 0, vWorkerOutPos3);
            ArcTranslateAnimation1.setDuration(2100);
            ArcTranslateAnimation1.setStartOffset(400);
            ArcTranslateAnimation1.setFillAfter( true );
            ArcTranslateAnimation1.setInterpolator(new DecelerateInterpolator());
            ArcTranslateAnimation1.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    iVCoin.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {}
            });
            SetAnimation.addAnimation(ArcTranslateAnimation1);
            // The fade, shared by the three sets, starts at 1500 ms and lasts 800 ms.
            AlphaAnimation AlphaAnimationOut = new AlphaAnimation(1.0F, 0);
            AlphaAnimationOut.setStartOffset(1500);
            AlphaAnimationOut.setDuration(800);
            SetAnimation.addAnimation(AlphaAnimationOut);
            iVCoin.clearAnimation();
            iVCoin.startAnimation(SetAnimation);

            AnimationSet SetAnimation2 = new AnimationSet(false);
            ArcTranslateAnimation ArcTranslateAnimation2 = new ArcTranslateAnimation(0, iVSilverCoinsPos2, 0, vWorkerOutPos2, 0, 0, 0, vWorkerOutPos3);
            ArcTranslateAnimation2.setDuration(2000);
            ArcTranslateAnimation2.setFillAfter( true );
            ArcTranslateAnimation2.setInterpolator(new DecelerateInterpolator());
            ArcTranslateAnimation2.setStartOffset(500);
            ArcTranslateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    iVCoin2.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {}
            });
            SetAnimation2.addAnimation(ArcTranslateAnimation2);
            SetAnimation2.addAnimation(AlphaAnimationOut);
            // A second and third icon appear only when two or three or more workers are hired.
            if (hireValue>1) { //Nur wenn es mehr als einer war
                iVCoin2.startAnimation(SetAnimation2);
            }

            AnimationSet SetAnimation3 = new AnimationSet(false);
            ArcTranslateAnimation ArcTranslateAnimation3 = new ArcTranslateAnimation(0, iVSilverCoinsPos2, 0, vWorkerOutPos2, 0, 0, 0, vWorkerOutPos3);
            ArcTranslateAnimation3.setDuration(1900);
            ArcTranslateAnimation3.setFillAfter( true );
            ArcTranslateAnimation3.setInterpolator(new DecelerateInterpolator());
            ArcTranslateAnimation3.setStartOffset(600);
            ArcTranslateAnimation3.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    iVCoin3.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {}
            });
            SetAnimation3.addAnimation(ArcTranslateAnimation3);
            SetAnimation3.addAnimation(AlphaAnimationOut);
            if (hireValue>2) { //Nur wenn es mehr als zwei waren
                iVCoin3.startAnimation(SetAnimation3);
            }

            //Coin Animation Arbeiter (Einnahmen)
            final Dialog AniCoinsDialog2 = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            AniCoinsDialog2.setContentView(R.layout.dialog_coins_ani);
            AniCoinsDialog2.setCancelable(true);
            AniCoinsDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            AniCoinsDialog2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            AniCoinsDialog2.show();

            //Einheitlich nach 2200ms
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (AniCoinsDialog2.isShowing()) {
                        AniCoinsDialog2.dismiss();
                    }
                }
            }, 2200);

            final ImageView iV2Coin = AniCoinsDialog2.findViewById(R.id.iVCoin);
            final ImageView iV2Coin2 = AniCoinsDialog2.findViewById(R.id.iVCoin2);
            final ImageView iV2Coin3 = AniCoinsDialog2.findViewById(R.id.iVCoin3);

            iV2Coin.setImageResource(R.drawable.worker);
            iV2Coin2.setImageResource(R.drawable.worker);
            iV2Coin3.setImageResource(R.drawable.worker);

            //Animation für Münzen
            AnimationSet SetAnimation4 = new AnimationSet(false);
            // The second overlay's icons start near the hire digits (20 dp right, 50 dp down) and
            // end at or beside the silver coins.
            ArcTranslateAnimation ArcTranslateAnimation4 = new ArcTranslateAnimation(0, tVHireValue1Pos2+dpToPx(20), 0, iVSilverCoinsPos2, 0, tVHireValue1Pos3+dpToPx(50), 0, 0);
            ArcTranslateAnimation4.setDuration(1700);
            ArcTranslateAnimation4.setFillAfter( true );
            ArcTranslateAnimation4.setInterpolator(new DecelerateInterpolator());
            ArcTranslateAnimation4.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    iV2Coin.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {  }
            });
            SetAnimation4.addAnimation(ArcTranslateAnimation4);
            AlphaAnimation AlphaAnimationOut2 = new AlphaAnimation(1.0F, 0);
            AlphaAnimationOut2.setStartOffset(1100);
            AlphaAnimationOut2.setDuration(400);
            SetAnimation4.addAnimation(AlphaAnimationOut2);
            iV2Coin.clearAnimation();
            iV2Coin.startAnimation(SetAnimation4);

            AnimationSet SetAnimation5 = new AnimationSet(false);
            ArcTranslateAnimation ArcTranslateAnimation5 = new ArcTranslateAnimation(0, tVHireValue1Pos2+dpToPx(20), 0, iVSilverCoinsPos2+dpToPx(30), 0, tVHireValue1Pos3+dpToPx(50), 0, 0);
            ArcTranslateAnimation5.setDuration(1800);
            ArcTranslateAnimation5.setFillAfter( true );
            ArcTranslateAnimation5.setInterpolator(new DecelerateInterpolator());
            ArcTranslateAnimation5.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    iV2Coin2.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {  }
            });
            SetAnimation5.addAnimation(ArcTranslateAnimation5);
            SetAnimation5.addAnimation(AlphaAnimationOut2);
            if (hireValue>1) { //Nur wenn es mehr als einer war
                iV2Coin2.startAnimation(SetAnimation5);
            }


            AnimationSet SetAnimation6 = new AnimationSet(false);
            ArcTranslateAnimation ArcTranslateAnimation6 = new ArcTranslateAnimation(0, tVHireValue1Pos2+dpToPx(20), 0, iVSilverCoinsPos2-dpToPx(40), 0, tVHireValue1Pos3+dpToPx(50), 0, 0);
            ArcTranslateAnimation6.setDuration(1800);
            ArcTranslateAnimation6.setFillAfter( true );
            ArcTranslateAnimation6.setInterpolator(new DecelerateInterpolator());
            ArcTranslateAnimation6.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    iV2Coin3.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {  }
            });
            SetAnimation6.addAnimation(ArcTranslateAnimation6);
            SetAnimation6.addAnimation(AlphaAnimationOut2);
            if (hireValue>2) { //Nur wenn es mehr als zwei waren
                iV2Coin3.startAnimation(SetAnimation6);
            }
        }
    }


	// Authentifizierung

	// Download

	// Global														// Zifferngruppierung														// ID der Welt
	/**
	 * Sent to the exchange screen as goldPrice and silver.
	 */												// für Gold-Silber-Wechsel										// für Gold-Silber-Wechsel
	// Upgrade
	/**
	 * These three costs are checked in onClickStartUpgrade for tags that onClickSelectUpgrade does
	 * not set.
	 */
	// Flipping Card

	
	// Feuer - Arbeiter
	
	public void onClickFire(View v) {

		// Verbindung
		ConnectivityManager connMgr = (ConnectivityManager)	getSystemService(Context.CONNECTIVITY_SERVICE);

		// Sends the fire request with fireValue and plays the fire overlays; the button stays
		// disabled until receiveFire enables it.
		if (ActivityMain.isNetworkAvailable(connMgr)) {

    		((LinearLayout) findViewById(R.id.LinLayFireBtn)).setEnabled(false);
    		
			// Server Anfrage
			ActionTask = new DownloadTask(ActivityMine.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
			
		    ActionTask.paramFunction = "PLANTFIRE";
		    ActionTask.paramVersion = "0.762";
		    ActionTask.paramID = UserID;
		    ActionTask.paramWorkers = String.valueOf(fireValue);
			ActionTask.paramWorldId = WorldId;
			ActionTask.showWaitDialog = false;

		    try {
		    	ActionTask.execute(new String[] { "https://www.game-server.example/" + ActivityMain.WWWurl });
		    } catch (Exception e) {
		    	if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
		    }

			// Fehlerbehandlung

			final Handler handler2 = new Handler();
			handler2.postDelayed(new Runnable() {
			    @Override
			    public void run() {
					if(ActionTask.running) {
						TextView tV = (TextView) findViewById(R.id.tVError);
						tV.setText(getString(R.string.ErrorConnectionSlow));
						tV.setVisibility(View.VISIBLE);
					}
				}
			}, 3000);
						
			// Geld- und Personenbewegung			

	    	final Dialog AniCoinsDialog = new Dialog(ActivityMine.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	    	AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
	    	AniCoinsDialog.setCancelable(true);	    	
	    	AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    	AniCoinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    	AniCoinsDialog.show();

	    	final Handler handler = new Handler();
	    	handler.postDelayed(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	if (AniCoinsDialog.isShowing())	AniCoinsDialog.dismiss();
	    	    }
	    	}, 2200);
	    	
	    	final ImageView iVCoin = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin);
	    	final ImageView iVCoin2 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin2);
	    	final ImageView iVCoin3 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin3);
	    	
	    	// Arbeiter als "Geld"

			final ImageView iVSilverCoins =  (ImageView) findViewById(R.id.iVSilverCoins);
	    	final TextView tVFireValue1 =  (TextView) findViewById(R.id.tVFireValue1);

			final ImageView iVWorkerFire =  (ImageView) findViewById(R.id.iVWorkerFire);
			final ImageView iVWorkerHire =  (ImageView) findViewById(R.id.iVWorkerHire);

	    	iVCoin.setImageResource(R.drawable.worker);
	    	iVCoin2.setImageResource(R.drawable.worker);
	    	iVCoin3.setImageResource(R.drawable.worker);
	    	
	    	// benötigt für untere Animation
	    				
	    	int[] location = new int[2];

			// One array is reused: fX/fY come from the fire icon (y plus 90 dp), xP/yP from the
			// silver coins and xF/yF from the fire digit, each read just before it is needed.
			iVWorkerFire.getLocationOnScreen(location);

			int fY = location[1] + dpToPx(90);
			int fX = location[0];

			iVWorkerHire.getLocationOnScreen(location);
			
			iVSilverCoins.getLocationOnScreen(location);

			int xP = location[0];
			int yP = location[1];
						
			tVFireValue1.getLocationOnScreen(location);
            						
			int xF = location[0];
			int yF = location[1];
				
			// Fireten Coin 1
			    
	    	AnimationSet set = new AnimationSet(false);

			// Icons start at the fire digit and end at a random point up to 150 dp right of the
			// silver coins.
			ArcTranslateAnimation aniMValue = new ArcTranslateAnimation(  
					Animation.ABSOLUTE, xF, 
                    Animation.ABSOLUTE, xP + dpToPx((int) (Math.random()*150)),  
                    Animation.ABSOLUTE, yF, 
                    Animation.ABSOLUTE, 0.f); 

	        aniMValue.setDuration(1700);  
	        aniMValue.setFillAfter( true );  
	        aniMValue.setInterpolator(new DecelerateInterpolator());  
            aniMValue.setAnimationListener(new Animation.AnimationListener() {  
                             
                 @Override  
                 public void onAnimationEnd(Animation a) {
                 }  
                  
                 @Override  
                 public void onAnimationRepeat(Animation arg0) {  
                 }  
                 
                 @Override  
                 public void onAnimationStart(Animation a) {
					 iVCoin.setVisibility(View.VISIBLE);
				 }  
            });  

    		set.addAnimation(aniMValue);
    		
    		Animation aniA = new AlphaAnimation(1.0f, 0.0f );  
            aniA.setStartOffset(1100);
            aniA.setDuration(400);
    		set.addAnimation(aniA);
            
            iVCoin.clearAnimation();
            iVCoin.startAnimation(set);  
	    
            // Fireten Coin 2
	    	
	    	set = new AnimationSet(false);

			aniMValue = new ArcTranslateAnimation(  
					Animation.ABSOLUTE, xF, 
                    Animation.ABSOLUTE, xP + dpToPx((int) (Math.random()*150)),  
                    Animation.ABSOLUTE, yF, 
                    Animation.ABSOLUTE, 0.f); 

	        aniMValue.setDuration(1600);  
	        aniMValue.setFillAfter( true );  
	        aniMValue.setInterpolator(new DecelerateInterpolator());  
	        aniMValue.setStartOffset(100);
            aniMValue.setAnimationListener(new Animation.AnimationListener() {  
                             
                 @Override  
                 public void onAnimationEnd(Animation a) {
                 }  
                  
                 @Override  
                 public void onAnimationRepeat(Animation arg0) {  
                 } 
                 
                 @Override  
                 public void onAnimationStart(Animation a) {
					 iVCoin2.setVisibility(View.VISIBLE); 
                 }  

            });  
            
    		set.addAnimation(aniMValue);
    		
    		set.addAnimation(aniA);
            
            // Extra icons appear only when two or three or more workers are fired.
            if (fireValue > 1) iVCoin2.startAnimation(set);

            // Fireten Coin 3
            
	    	set = new AnimationSet(false);

			aniMValue = new ArcTranslateAnimation(  
					Animation.ABSOLUTE, xF, 
                    Animation.ABSOLUTE, xP + dpToPx((int) (Math.random()*150)),
                    Animation.ABSOLUTE, yF, 
                    Animation.ABSOLUTE, 0.f); 

	        aniMValue.setDuration(1500);  
	        aniMValue.setFillAfter( true );  
	        aniMValue.setInterpolator(new DecelerateInterpolator());
			aniMValue.setStartOffset(200);
            aniMValue.setAnimationListener(new Animation.AnimationListener() {  
                             
                 @Override  
                 public void onAnimationEnd(Animation a) {
                 }  
                  
                 @Override  
                 public void onAnimationRepeat(Animation arg0) {  
                 }  

                 @Override  
                 public void onAnimationStart(Animation a) {
					 iVCoin3.setVisibility(View.VISIBLE); 
				 }  
            });  

    		set.addAnimation(aniMValue);
    		
    		set.addAnimation(aniA);
            
            if (fireValue > 2) iVCoin3.startAnimation(set);
    		
    		// ~~~~~ Coinbewegung ~~~~~
	    	
			final Dialog AniCoinsDialog2 = new Dialog(ActivityMine.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			// The second overlay always shows all three coins, starting at the silver coins and
			// ending below the fire icon.
			AniCoinsDialog2.setContentView(R.layout.dialog_coins_ani);
			AniCoinsDialog2.setCancelable(true);
			AniCoinsDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			AniCoinsDialog2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			AniCoinsDialog2.show();

	    	final Handler handler5 = new Handler();
	    	handler5.postDelayed(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	if (AniCoinsDialog2.isShowing())	AniCoinsDialog2.dismiss();
	    	    }
	    	}, 2200);
	    	
	    	final ImageView iV2Coin = (ImageView) AniCoinsDialog2.findViewById(R.id.iVCoin);
	    	final ImageView iV2Coin2 = (ImageView) AniCoinsDialog2.findViewById(R.id.iVCoin2);
	    	final ImageView iV2Coin3 = (ImageView) AniCoinsDialog2.findViewById(R.id.iVCoin3);
	    	
			iV2Coin.setRotation((float) (Math.random()*360));
			iV2Coin2.setRotation((float) (Math.random()*360));
			iV2Coin3.setRotation((float) (Math.random()*360));
	    	
     	    // Heuern Coin 1
			    
	    	set = new AnimationSet(false);

			aniMValue = new ArcTranslateAnimation(  
					Animation.ABSOLUTE, xP + dpToPx(20), 
                    Animation.ABSOLUTE, fX,  
                    Animation.ABSOLUTE, 0,	
                    Animation.ABSOLUTE, fY); 

	        aniMValue.setDuration(1700);  
	        aniMValue.setFillAfter( true );  
	        aniMValue.setInterpolator(new DecelerateInterpolator());  
            aniMValue.setAnimationListener(new Animation.AnimationListener() {  
                             
                 @Override  
                 public void onAnimationEnd(Animation a) {
                 }  
                  
                 @Override  
                 public void onAnimationRepeat(Animation arg0) {  
                 }  
                 
                 @Override  
                 public void onAnimationStart(Animation a) {
					 iV2Coin.setVisibility(View.VISIBLE); 
				 }  
            });  

    		set.addAnimation(aniMValue);
    		
    		// The second overlay gets its own fade object with the same 1100 ms offset and 400 ms
    		// length.
    		aniA = new AlphaAnimation(1.0f, 0.0f );  
            aniA.setStartOffset(1100);
            aniA.setDuration(400);
    		set.addAnimation(aniA);
            
            iV2Coin.clearAnimation();
            iV2Coin.startAnimation(set);  
	    
            // Heuern Coin 2
	    	
	    	set = new AnimationSet(false);

			aniMValue = new ArcTranslateAnimation(  
					Animation.ABSOLUTE, xP + dpToPx(40), 
                    Animation.ABSOLUTE, fX,  
                    Animation.ABSOLUTE, 0,	
                    Animation.ABSOLUTE, fY); 

	        aniMValue.setDuration(1800);  
	        aniMValue.setFillAfter( true );  
	        aniMValue.setInterpolator(new DecelerateInterpolator());  
            aniMValue.setAnimationListener(new Animation.AnimationListener() {  
                             
                 @Override  
                 public void onAnimationEnd(Animation a) {
                 }  
                  
                 @Override  
                 public void onAnimationRepeat(Animation arg0) {  
                 } 
                 
                 @Override  
                 public void onAnimationStart(Animation a) {
					 iV2Coin2.setVisibility(View.VISIBLE);
                 }  
            });  
            
    		set.addAnimation(aniMValue);
    		
    		set.addAnimation(aniA);
            
			iV2Coin2.startAnimation(set);
            
            // Heuern Coin 3
            
	    	set = new AnimationSet(false);

			aniMValue = new ArcTranslateAnimation(  
					Animation.ABSOLUTE, xP - dpToPx(20), 
                    Animation.ABSOLUTE, fX,  
                    Animation.ABSOLUTE, 0,	
                    Animation.ABSOLUTE, fY); 

	        aniMValue.setDuration(1800);  
	        aniMValue.setFillAfter( true );  
	        aniMValue.setInterpolator(new DecelerateInterpolator());  
            aniMValue.setAnimationListener(new Animation.AnimationListener() {  
                             
                 @Override  
                 public void onAnimationEnd(Animation a) {
                 }  
                  
                 @Override  
                 public void onAnimationRepeat(Animation arg0) {  
                 }  
                 
                 @Override  
                 public void onAnimationStart(Animation a) {
					 iV2Coin3.setVisibility(View.VISIBLE);
                 }  
            });  

    		set.addAnimation(aniMValue);
    		
    		set.addAnimation(aniA);

			iV2Coin3.startAnimation(set);

		}
	}
	
	
	// Flipping Card

	public void onClickSelectUpgrade(View v) {

		TextView tvH = (TextView) findViewById(R.id.tVUpgradeHead);
		TextView tvL = (TextView) findViewById(R.id.tVUpgradeLevel);
		TextView tvD = (TextView) findViewById(R.id.tVUpgradeDuration);
		TextView tvP = (TextView) findViewById(R.id.tVUpgradePrice);
		TextView tvE = (TextView) findViewById(R.id.tVUpgradeDesc);
		TextView tvR = (TextView) findViewById(R.id.tVResultButton);
		LinearLayout button = (LinearLayout) findViewById(R.id.LinLayStartUpgradeButton);
		Boolean hide = false;
		int animOffest = 0;
		int level = 0;

		button.setEnabled(true);

		try {
		    // The variable holds the player's silver, compared below with the upgrade prices.
		    level = Integer.parseInt(ThisGameSilver);
		} catch(NumberFormatException nfe) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage());
		}

		// Both cards are disabled while the detail is shown; opening the Info panel enables them
		// again.
		findViewById(R.id.LinLayUpCapacity).setEnabled(false);
		findViewById(R.id.LinLayUpWorkers).setEnabled(false);

		// A card that was not tapped shrinks to nothing around its centre over 500 ms; the second
		// collapse starts 300 ms later.
		if (v.getId() != R.id.LinLayUpCapacity) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.LinLayUpCapacity);
            // den mittelpunkt bestimmen
            int mpX = ll.getWidth();
            mpX = Math.round(mpX/2);
            int mpY = ll.getHeight();
            mpY = Math.round(mpY/2);
            ScaleAnimation fade_out = new ScaleAnimation(1f, 0f, 1f, 0f, mpX, mpY);
            fade_out.setDuration(500);
            fade_out.setStartOffset(animOffest);
            fade_out.setFillAfter(true);
            ll.clearAnimation();
            ll.startAnimation(fade_out);
            ll.setVisibility(View.GONE);
            animOffest = 300;
		} else {
			CardAniName = "UpCapacity";
	        TextView tVC = (TextView) findViewById(R.id.tVCapacity);
	        // Capacity line: base plus 5000 per level, for example 75 000 + 2 × 5000 = "85.000".
	        tVC.setText(getString(R.string.upgradeMinCapacity, f2.format((upgradeCapStart + (upgradeCapLevel*5000))), "(+5.000)"));
	        tVC.setVisibility(View.VISIBLE);

	        tvH.setText(getString(R.string.upgradeMineCapHead));
	        tvL.setText(getString(R.string.upgradeLevel, String.valueOf(upgradeCapLevel), String.valueOf(upgradeCapMax)));        
		    // The range shown runs from the base to base plus 5000 per maximum level, so a base of
		    // 75 000 with 10 levels reaches "125.000".
		    tvE.setText(getString(R.string.upgradeMineCapDesc, f2.format(upgradeCapStart), f2.format(upgradeCapStart), f2.format(upgradeCapStart + (upgradeCapMax*5000))));

		    if (upgradeCapLevel < upgradeCapMax) {
		        tvD.setText(getString(R.string.upgradeDuration, String.valueOf(upgradeCapDur)));
		        if (upgradeCapCost != 0) tvP.setText(getString(R.string.upgradePrice, f2.format(upgradeCapCost)));
		        else tvP.setText(getString(R.string.upgradePrice, "0"));
		        // Button konfigurieren
		        button.setTag("UpCapacity");
		        tvR.setText(getString(R.string.upCapacityBtn));
		        // An affordable upgrade keeps the button with normal colours; otherwise the price
		        // turns red and the button is removed.
		        if (level >= upgradeCapCost) {
		        	tvR.setTextColor(Color.parseColor("#183813"));
		        	tvP.setTextColor(Color.parseColor("#4d2b1d"));
		        	button.setEnabled(true);
		        } else {
		        	tvR.setTextColor(Color.parseColor("#990000"));
		        	tvP.setTextColor(Color.parseColor("#990000"));
		        	button.setVisibility(View.GONE);
		        	hide = true;
		        }
		    } else {
			    // At maximum level the duration is cleared and the button stays hidden.
			    tvD.setText("");
			    tvP.setText(getString(R.string.upgradeCapacityAtMax));
		    	hide = true;
		    }
		}

		if (v.getId() != R.id.LinLayUpWorkers) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.LinLayUpWorkers);
            // den mittelpunkt bestimmen
            int mpX = ll.getWidth();
            mpX = Math.round(mpX/2);
            int mpY = ll.getHeight();
            mpY = Math.round(mpY/2);
            ScaleAnimation fade_out = new ScaleAnimation(1f, 0f, 1f, 0f, mpX, mpY);
            fade_out.setDuration(500);
            fade_out.setStartOffset(animOffest);
            fade_out.setFillAfter(true);
            ll.clearAnimation();
            ll.startAnimation(fade_out);
            ll.setVisibility(View.GONE);
		} else {
			CardAniName = "UpWorkers";
			findViewById(R.id.tVCapacity).setVisibility(View.GONE);
			
			tvH.setText(getString(R.string.upgradeMineWorkerHead));
	        tvL.setText(getString(R.string.upgradeLevel, String.valueOf(upgradeWrkLevel), String.valueOf(upgradeWrkMax)));
	        tvE.setText(getString(R.string.upgradeWorkerDesc));

	        if (upgradeWrkLevel < upgradeWrkMax) {
		        tvD.setText(getString(R.string.upgradeDuration, String.valueOf(upgradeWrkDur)));
		        if (upgradeWrkCost != 0) tvP.setText(getString(R.string.upgradePrice, f2.format(upgradeWrkCost)));
		        else tvP.setText(getString(R.string.upgradePrice, "0"));
		        // Button konfigurieren
		        button.setTag("UpWorkers");
		        tvR.setText(getString(R.string.upWorkersBtn));
		        if (level >= upgradeWrkCost) {
		        	tvR.setTextColor(Color.parseColor("#183813"));
		        	tvP.setTextColor(Color.parseColor("#4d2b1d"));
		        	button.setEnabled(true);
		        } else {
		        	tvR.setTextColor(Color.parseColor("#990000"));
		        	tvP.setTextColor(Color.parseColor("#990000"));
		        	button.setVisibility(View.GONE);
		        	hide = true;
		        }
		    } else {
			    tvD.setText("");
			    tvP.setText(getString(R.string.upgradeCapacityAtMax));
			    hide = true;
		    }
		}

		final LinearLayout ll = (LinearLayout) findViewById(R.id.LinLayUpDetail);

		// The detail panel slides in after 1 s; only when an upgrade can start does the start
		// button fade in once that slide ends.
		final Animation SuperBtnAni2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
		if (!hide) {
            SuperBtnAni2.setAnimationListener(new Animation.AnimationListener() {

                @Override
                @SuppressWarnings("deprecation")
                public void onAnimationEnd(Animation arg0) {
                    LinearLayout button2 = (LinearLayout) findViewById(R.id.LinLayStartUpgradeButton);
                    final Animation SuperBtnAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    SuperBtnAni.setStartOffset(0);
                    button2.startAnimation(SuperBtnAni);
                    button2.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }
            });
        }
		SuperBtnAni2.setStartOffset(1000);
		ll.startAnimation(SuperBtnAni2);
		ll.setVisibility(View.VISIBLE);
				
		// The tapped card's back begins its frame animation 3 s after the selection.
		HandlerCardAni.postDelayed(this.CardBackAniTask, 3000);
		
	}

	/**
	 * Sends the upgrade chosen by the button's tag after checking the player's silver again.
	 */
	public void onClickStartUpgrade(View v) {

		if (ActivityMain.DebugMode) Log.v("DEBUG", "in onClickStartUpgrade (0)");

		// Stops the card animation before the button fades away.
		HandlerCardAni.removeCallbacksAndMessages(null);

		LinearLayout button = (LinearLayout) findViewById(R.id.LinLayStartUpgradeButton);

	    AnimationSet set = new AnimationSet(false);
	
	    Animation aniM =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
	    set.addAnimation(aniM);

	    Animation aniA = new AlphaAnimation(1.0f, 0.0f );  
        aniA.setStartOffset(300);
        aniA.setDuration(1000);
        aniA.setFillAfter(true);
        set.addAnimation(aniA);

        button.startAnimation(set);
        button.setVisibility(View.INVISIBLE);

		int level = 0;

		try {
		    level = Integer.parseInt(ThisGameSilver);
		} catch(NumberFormatException nfe) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage());
		}
		
		Boolean start = false;
		
		// Each tag is matched to its own price; a tag with no match, or too little silver, leaves
		// start false.
		if (button.getTag().equals("UpCapacity") && level >= upgradeCapCost) start = true;
		if (button.getTag().equals("UpWorkers") && level >= upgradeWrkCost) start = true;
		if (button.getTag().equals("UpManager") && level >= upgradeManCost) start = true;
		if (button.getTag().equals("UpPlantCap") && level >= upgradePlantCapCost) start = true;
		if (button.getTag().equals("UpShipping") && level >= upgradeShipCost) start = true;

		if (start) {

			// Verbindung
			ConnectivityManager connMgr = (ConnectivityManager)	getSystemService(Context.CONNECTIVITY_SERVICE);

			if (ActivityMain.isNetworkAvailable(connMgr)) {

				if (ActivityMain.DebugMode) Log.v("DEBUG", "in onClickStartUpgrade (3)");

				// Server Anfrage
				ActionTask = new DownloadTask(ActivityMine.this, getString(R.string.pleaseWaitMsg), onResponseListener2);

				ActionTask.paramFunction = "UPGRADEPLANT";
				ActionTask.paramVersion = "0.762";
				// The tag text itself is sent as the upgrade kind.
				ActionTask.paramValue = (String) button.getTag();
				ActionTask.paramID = UserID;
				ActionTask.paramWorldId = WorldId;
				ActionTask.showWaitDialog = false;

				try {
					ActionTask.execute(new String[]{"https://www.game-server.example/" + ActivityMain.WWWurl});
				} catch (Exception e) {
					if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
				}

				// Fehlerbehandlung

				final Handler handler2 = new Handler();
				handler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (ActionTask.running) {
							TextView tV = (TextView) findViewById(R.id.tVError);
							tV.setText(getString(R.string.ErrorConnectionSlow));
							tV.setVisibility(View.VISIBLE);
						}
					}
				}, 3000);
			}
		} else {
			// Too little silver shows a toast; no network sends nothing and shows nothing.
			Toast.makeText(getApplicationContext(), getString(R.string.failLowSilver), Toast.LENGTH_LONG).show();
		}
	}

	
	// Goldwährungswechsel
	
	public void onClickChangeSilverGold(View v) {

		Bundle bundle = new Bundle();
		bundle.putString("from", "Mine");
		bundle.putString("gold", ThisGameGold);  
		bundle.putInt("goldPrice", ThisGameChangeGold);  
		bundle.putInt("silver", ThisGameChangeGetSilver);
		
		Intent activity = new Intent(ActivityMine.this, ActivityChangeSilverGold.class);
		// The three flags are distinct bits, so adding them gives the same value as combining them
		// with |.
		activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.putExtras(bundle);
		startActivity(activity);
		
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}




    // Shows or hides the help panel and fills its heading and text views for the selected help topic.
    public void onClickHelp(View v){
        final LinearLayout linLayHelp = (LinearLayout) findViewById(R.id.LinLayHelp);
        final TextView headView = (TextView) findViewById(R.id.tVHelpTextHead);
        final TextView text1View = (TextView) findViewById(R.id.tVHelpText1);
        final TextView text2View = (TextView) findViewById(R.id.tVHelpText2);
        final TextView text3View = (TextView) findViewById(R.id.tVHelpText3);

        //decide which help will be shown
        if(v.getId() == R.id.iVHelp2){
            headView.setText(getString(R.string.mineHelpHead));
            text1View.setText(getString(R.string.mineHelp1));
            text2View.setText(getString(R.string.mineHelp2));
            text3View.setText(getString(R.string.mineHelp3));
            findViewById(R.id.LinLayHelp2).setVisibility(View.VISIBLE);
            findViewById(R.id.LinLayHelp3).setVisibility(View.VISIBLE);
            findViewById(R.id.LinLayHelp4).setVisibility(View.GONE);
            findViewById(R.id.LinLayHelp5).setVisibility(View.GONE);
            linLayHelp.setBackgroundResource(R.drawable.window_background_grey);
            // A second tap on the same help icon hides the panel again.
            if ( linLayHelp.getVisibility() == View.VISIBLE ) {
                linLayHelp.setVisibility(View.GONE);
            }
            else{
                linLayHelp.setVisibility(View.VISIBLE);
            }
        }

        if(v.getId() == R.id.iVHelp3){
            headView.setText(getString(R.string.workersHelpHead));
            text1View.setText(getString(R.string.workersMineHelp1));
            findViewById(R.id.LinLayHelp2).setVisibility(View.GONE);
            findViewById(R.id.LinLayHelp3).setVisibility(View.GONE);
            findViewById(R.id.LinLayHelp4).setVisibility(View.GONE);
            findViewById(R.id.LinLayHelp5).setVisibility(View.GONE);
            linLayHelp.setBackgroundResource(R.drawable.window_background_grey);
            if ( linLayHelp.getVisibility() == View.VISIBLE ) {
                linLayHelp.setVisibility(View.GONE);
            }
            else{
                linLayHelp.setVisibility(View.VISIBLE);
            }
        }

        //set help layout back to gone
        if(v.getId() == R.id.LinLayHelp){
            if ( linLayHelp.getVisibility() == View.VISIBLE ) {
                linLayHelp.setVisibility(View.GONE);
            }
        }
    }
	
	/**
	 * Redraws the parts whose Trigger flags are set, then always redraws the worker numbers, wage
	 * bar, upgrade levels and upgrade state; doanimate adds pop-in animations to the claims.
	 */
	private void refreshScreen(Boolean doanimate)
	{
		if (TriggerNewDate)
		{	
			tVDate.setText(ThisGameDate);
			TriggerNewDate = false;
		}
		if (TriggerNewSilver)
		{
			tVSilver.setText(ActivityMain.formatValue(ThisGameSilver));
			TriggerNewSilver = false;
		}

		// While an exchange offer exists, a "+" is added to the silver display after 2 s; the
		// check is repeated inside the runnable because the text may have been rewritten
		// meanwhile.
		if (ThisGameChangeGold > 0) 
		{
			String str = (String)tVSilver.getText();
			if (!str.substring(str.length() - 1).equals("+"))
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run() 
					{
						String str = (String)tVSilver.getText();
						if (!str.substring(str.length() - 1).equals("+"))
							tVSilver.setText(tVSilver.getText()+"+");					
					}
				},2000);
		}

		if (TriggerNewGold)
		{
			if (ThisGameAdMobNow)
				tVGold.setText(ActivityMain.formatValue(ThisGameGold)+"+");
			else
				tVGold.setText(ActivityMain.formatValue(ThisGameGold));
			TriggerNewGold = false;
		}
		if (TriggerNewField) 
		{
			String[] fieldArray = ThisGamePlantageFields.split("#NEXT#");
			String[] fielddetail;

			//deposits
			int depopuppos = 0;
			int[] depos = new int[5];
			for (int j=0;j<5;j++) depos[j] = 0;
			
			ShowWoodResTotal = false;
			fieldsToHarvest = 0;
			
			// Claims 1 to 42 are read by position from the split records.
			for (int i=1; i<43; i++) 
			{
				fielddetail = fieldArray[i-1].split("##");
				// A record with fewer than 10 values stops refreshScreen here, skipping the worker
				// and upgrade parts, and leaves TriggerNewField set so the next call retries.
				if (fielddetail.length < 10) 
				{
					if (ActivityMain.DebugMode)
						Log.v("VermeerTag", "ERRRORORORORORORRRRRRRRRRRRRRRR: content length ist unter 10! in refreshScreen");
					return;
				}
				
				ImageView iV = (ImageView) findViewById(getResources().getIdentifier("iVfield"+i, "id", getPackageName()));

				// A claim image narrower than it is tall is given a height equal to its width,
				// keeping the claim square.
				if (iV.getWidth()<iV.getHeight())
				{
					ViewGroup.LayoutParams params = iV.getLayoutParams();
					params.height = params.width;
					iV.setLayoutParams(params);
					iV.requestLayout();
				}
				
				ImageView iV_Confirm = (ImageView) findViewById(getResources().getIdentifier("iVConfirm"+i, "id", getPackageName()));
			
				iV_Confirm.setTag("");

				if (fielddetail[1].equals("f")) 
				{ 	
					// A working claim (workers assigned) whose day count is 0 gets an error icon
					// if flagged at index 12 or exhausted, else the confirm icon; each such claim
					// adds one to fieldsToHarvest.
					if (fielddetail[2].equals("own") && !(fielddetail[8].equals("0")) )
					{
						if (!fielddetail[10].equals("0"))
						{
							try { Integer.parseInt(fielddetail[10]); }
							catch (NumberFormatException e) { if(ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) "+e.getMessage()); }	
						}
						else if (fielddetail[12].equals("1") || fielddetail[11].equals("-1") )
						{
							iV_Confirm.setImageResource(R.drawable.error);
						}
						else 
						{
							iV_Confirm.setImageResource(R.drawable.confirm);
						}
						
						// With animation, claims pop in 100 ms apart.
						if (doanimate)
						{
							popUpView(iV,depopuppos);
							depopuppos = depopuppos + 100;
						}
						
						fieldsToHarvest = fieldsToHarvest + 1;
					}
					else 
					{
						// Any other claim's image is cleared here; the branches below set it again
						// when needed.
						iV.setImageDrawable(null); 
					}
				}
				
				LinearLayout LinLayFieldText = (LinearLayout) findViewById(getResources().getIdentifier("LinLayFieldText"+i, "id", getPackageName()));
				// The claim label starts hidden each time and is shown only by the branches below.
				LinLayFieldText.setVisibility(View.GONE);
				
				//field has building in progress
				if (fielddetail[14].equals("inProgress")) 
				{ 
					iV.setImageResource(R.drawable.mine_drill);

					TextView tVfieldText = (TextView) findViewById(getResources().getIdentifier("tVfieldText"+i, "id", getPackageName()));
					ImageView iVTextIcon = (ImageView) findViewById(getResources().getIdentifier("iVfieldTextIcon"+i, "id", getPackageName()));
					iVTextIcon.setImageResource(R.drawable.icon_clock);
					tVfieldText.setText(fielddetail[7]+"d");
					tVfieldText.setTextColor(Color.BLACK);
					tVfieldText.setVisibility(View.VISIBLE);
					LinLayFieldText.setBackgroundResource(R.drawable.window_background_white_shares);					
					LinLayFieldText.setVisibility(View.VISIBLE);
					if (doanimate)
					{
						Animation anim = new AlphaAnimation(0,1);
						anim.setInterpolator(new DecelerateInterpolator());
						anim.setDuration(600);
						anim.setStartOffset(1000);
						LinLayFieldText.startAnimation(anim);
					}
				}
				
				//field has building finished
				else if (fielddetail[14].equals("yes")) 
				{ 
					iV_Confirm.setImageResource(R.drawable.mine_drill);
					popUpView(iV_Confirm,depopuppos);
					depopuppos = depopuppos + 10;			
				}
				
				if (fielddetail[11].equals("-1")) 
				{ 
					iV_Confirm.setImageResource(R.drawable.error);
					popUpView(iV_Confirm,depopuppos);
					depopuppos = depopuppos + 10;			
				}
			
				// is sold
				if (fielddetail[2].equals("sold"))
				{
					if (WorldLanguage.equals("de"))
						iV.setImageResource(R.drawable.mine_sold_de);
					else
						iV.setImageResource(R.drawable.mine_sold_en);
				}
				
				// An owned claim shows the sabotage image for type "a", otherwise the depth image
				// for index 3: "4" gives mine_400m, and "1" or any unknown value mine_100m.
				if (fielddetail[2].equals("own")) 
				{
					//type
					if (fielddetail[1].equals("a")) 
					{
						iV.setImageResource(R.drawable.error);
					}
					
					//deposit
					else if (fielddetail[3].equals("2"))	
					{
						iV.setImageResource(R.drawable.mine_200m);
					}
					else if (fielddetail[3].equals("3"))	
					{
						iV.setImageResource(R.drawable.mine_300m);
					}
					else if (fielddetail[3].equals("4"))	
					{
						iV.setImageResource(R.drawable.mine_400m);
					}
					else if (fielddetail[3].equals("5"))	
					{
						iV.setImageResource(R.drawable.mine_500m);
					}
					else	
					{
						iV.setImageResource(R.drawable.mine_100m);
					}
					
					// The confirm icon pops in when animating, or when it was hidden, so an icon
					// made visible again also animates.
					if (doanimate)
					{
						popUpView(iV_Confirm,depopuppos);
						depopuppos = depopuppos + 10;		
					}
					else if (iV_Confirm.getVisibility()==View.GONE)
					{
						popUpView(iV_Confirm,depopuppos);
						depopuppos = depopuppos + 10;		
					}
					
					// A working claim with days still left shows a clock and those days.
					if (fielddetail[1].equals("f") && fielddetail[2].equals("own") && !fielddetail[8].equals("0") && !fielddetail[10].equals("0"))
					{
						TextView tVfieldText = (TextView) findViewById(getResources().getIdentifier("tVfieldText"+i, "id", getPackageName()));
						ImageView iVTextIcon = (ImageView) findViewById(getResources().getIdentifier("iVfieldTextIcon"+i, "id", getPackageName()));
						iVTextIcon.setImageResource(R.drawable.icon_clock);
						tVfieldText.setText(fielddetail[10]+"d");
						tVfieldText.setTextColor(Color.BLACK);
						tVfieldText.setVisibility(View.VISIBLE);
						LinLayFieldText.setBackgroundResource(R.drawable.window_background_white_ship_goods);					
						LinLayFieldText.setVisibility(View.VISIBLE);
						if (doanimate)
						{
							Animation anim = new AlphaAnimation(0,1);
							anim.setInterpolator(new DecelerateInterpolator());
							anim.setDuration(600);
							anim.setStartOffset(1000);
							LinLayFieldText.startAnimation(anim);
						}
					}
					
					// A working claim whose days are done shows the worker count when there are no
					// goods or the deposit is exhausted, and the formatted goods amount otherwise.
					if (fielddetail[1].equals("f") && fielddetail[2].equals("own") && !fielddetail[8].equals("0") && fielddetail[10].equals("0"))
					{
							TextView tVfieldText = (TextView) findViewById(getResources().getIdentifier("tVfieldText"+i, "id", getPackageName()));
							tVfieldText.setTextColor(Color.parseColor("#372d1a"));
							
							ImageView iVTextIcon = (ImageView) findViewById(getResources().getIdentifier("iVfieldTextIcon"+i, "id", getPackageName()));
							
							if (fielddetail[11].equals("0") || fielddetail[11].equals("-1") )
							{								
								iVTextIcon.setImageResource(getApplicationContext().getResources().getIdentifier("icon_worker", "drawable",(getApplicationContext().getPackageName())));
								
								String workersInUse = fielddetail[8];
								tVfieldText.setText(workersInUse);
								LinLayFieldText.setBackgroundResource(R.drawable.window_background_white_ship_goods);					
							}
							else
							{
								iVTextIcon.setImageResource(getApplicationContext().getResources().getIdentifier("coins_silver_brown_back", "drawable",(getApplicationContext().getPackageName())));
								tVfieldText.setText(ActivityMain.formatValue(fielddetail[11]));
								LinLayFieldText.setBackgroundResource(R.drawable.window_background_white_ship_goods);					
							}
							int tintasInt = 0;
							
							try { tintasInt = Integer.parseInt(fielddetail[11]); }
							catch (NumberFormatException e) { if(ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) "+e.getMessage()); }	
							// The goods amount is stored in the label's tag, where onClickField
							// reads it to animate the label down to 0 after collecting.
							tVfieldText.setTag(tintasInt);
							
							tVfieldText.setVisibility(View.VISIBLE);
							LinLayFieldText.setVisibility(View.VISIBLE);

							if (doanimate)
							{
								Animation anim = new AlphaAnimation(0,1);
								anim.setInterpolator(new DecelerateInterpolator());
								anim.setDuration(600);
								anim.setStartOffset(1000);
								LinLayFieldText.startAnimation(anim);
							}
					}
					
					if (fielddetail[1].equals("f")) 
					{
						if (fielddetail[5].equals("no")) 
						{
						}
					}
				}
			}
			TriggerNewField = false;
		}
		
		int intWorkers = 0;

		// Parsed once here and used for the hired, total and wage figures below.
		try { intWorkers = Integer.parseInt(ThisGamePlantageWorkers); }
		catch (NumberFormatException e) { if(ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) "+e.getMessage()); }	
		
		// The hired label shows idle workers, total minus in use; with 20 hired and 12 in use it
		// shows 8, animated from the old value after the first refresh.
		if (TriggerNewWorkers)
		{
			TextView tVWorkersHired = (TextView) findViewById(R.id.tVWorkersHired); 
			int workersHired = 0;
			
			try { workersHired = Integer.parseInt(tVWorkersHired.getText().toString()); }
			catch (NumberFormatException e) { if(ActivityMain.DebugMode) Log.v("VermeerTag","Exception parseInt (Plantage onClickchangeWorkFire) "+e.getMessage()); }	
			
			if (!(workersHired == intWorkers - ThisGamePlantageWorkersInUse) && !InitGoodValues) 
				AnimateValueChange(tVWorkersHired,workersHired,intWorkers - ThisGamePlantageWorkersInUse,"",true);
			else
				if (intWorkers - ThisGamePlantageWorkersInUse == 0)
					tVWorkersHired.setText("0");
				else
					tVWorkersHired.setText(f2.format(intWorkers - ThisGamePlantageWorkersInUse));
		}

		TextView tVWorkersAvailable = (TextView) findViewById(R.id.tVWorkersAvailable);
		int WorkersAvailable = 0;
		
		// The "." grouping is stripped so a shown "1.250" parses back as 1250 for the animation
		// start.
		try { WorkersAvailable = Integer.parseInt(tVWorkersAvailable.getText().toString().replace(".","")); }
		catch (NumberFormatException e) { if(ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) "+e.getMessage()); }	
		
		if (!(WorkersAvailable == ThisGamePlantageWorkersAvail) && !InitGoodValues) 
			AnimateValueChange(tVWorkersAvailable,WorkersAvailable,ThisGamePlantageWorkersAvail,"",true);
		else
			if (ThisGamePlantageWorkersAvail > 0)
				tVWorkersAvailable.setText(f2.format(ThisGamePlantageWorkersAvail));
			else
				tVWorkersAvailable.setText("0");
		
		TextView tVWorkersTotal = (TextView) findViewById(R.id.tVWorkersTotal);
		
		// The total row and its fire icons appear only while some workers are assigned to claims.
		if (ThisGamePlantageWorkersInUse > 0)
		{
			if (!(intWorkers == ThisGamePlantageWorkers1) && !InitGoodValues) 
			{
				AnimateValueChange(tVWorkersTotal,ThisGamePlantageWorkers1,intWorkers,"",true);
				ThisGamePlantageWorkers1 = intWorkers;
			}
			else
				if (intWorkers != 0)
					tVWorkersTotal.setText(f2.format(intWorkers));
				else
					tVWorkersTotal.setText("0");
				
			tVWorkersTotal.setVisibility(View.VISIBLE);
			findViewById(R.id.tVFireTotalW).setVisibility(View.VISIBLE);
			findViewById(R.id.iVFireTotalW).setVisibility(View.VISIBLE);
		}
		else
		{
			tVWorkersTotal.setVisibility(View.GONE);
			findViewById(R.id.tVFireTotalW).setVisibility(View.GONE);
			findViewById(R.id.iVFireTotalW).setVisibility(View.GONE);
		}
		
		if (ThisGamePlantageWages * intWorkers != 0)
			tVTotalWagesPerDay.setText(getString(R.string.wagesTotal)+" "+f2.format(intWorkers * ThisGamePlantageWages));
		else
			tVTotalWagesPerDay.setText(getString(R.string.wagesTotal)+" 0");

		//SeekBar
		SeekBar sBWages = (SeekBar) findViewById(R.id.sBWages);

		// The bar's maximum grows with the wage: 25 gives 50, 120 gives 250, 450 or more gives
		// 999. The maximum is set before the progress so the progress is not cut down to an older,
		// smaller maximum.
		if (ThisGamePlantageWages < 15)  
			sBWages.setMax(20);
		else 
			if (ThisGamePlantageWages < 30)  
				sBWages.setMax(50);
		else 
			if (ThisGamePlantageWages < 70)  
				sBWages.setMax(100);
		else 
			if (ThisGamePlantageWages < 100)  
				sBWages.setMax(150);
		else 
			if (ThisGamePlantageWages < 200)  
				sBWages.setMax(250);
		else 
			if (ThisGamePlantageWages < 300)  
				sBWages.setMax(350);
		else 
			if (ThisGamePlantageWages < 400)  
				sBWages.setMax(450);
		else 
			sBWages.setMax(999);

		sBWages.setProgress(ThisGamePlantageWages);

		TextView tVCompensation = (TextView) findViewById(R.id.tVCompensation);
		// This replaces the compensation text that onClickchangeWorkFire set, so after any refresh
		// the fire panel shows the per-worker cost.
		tVCompensation.setText(getString(R.string.compensationInfo,String.valueOf(ThisGameWorkerFireCost)));
		
		//upgrade
		TextView tVUpFieldCapLevel = (TextView) findViewById(R.id.tVUpFieldCapLevel);
		tVUpFieldCapLevel.setText(upgradeCapLevel+" / "+upgradeCapMax);

		TextView tVUpFieldWorkLevel = (TextView) findViewById(R.id.tVUpFieldWorkLevel);
		tVUpFieldWorkLevel.setText(upgradeWrkLevel+" / "+upgradeWrkMax);

		// From here on, worker numbers change by animation instead of being written directly.
		InitGoodValues = false;
		
		//upgrading!
		LinearLayout LinLayUpPriceTop = (LinearLayout) findViewById(R.id.LinLayUpPriceTop);
		LinearLayout LinLayExpertiseSpeedCost = (LinearLayout) findViewById(R.id.linLayExpertiseSpeedCost);
		ImageView iVUpgradeCoinSymb = (ImageView) findViewById(R.id.iVUpgradeCoinSymb);
		TextView tVSpeedCosts = (TextView) findViewById(R.id.tVSpeedCosts);
		
		// While an upgrade runs, the panel shows that upgrade's card, disabled, with the days
		// left; the speed-up button appears only when a gold price exists.
		if (upgradeFinishedInDays > 0)
		{
			TextView tVUpgradeHead = (TextView) findViewById(R.id.tVUpgradeHead);
			TextView tVUpgradeLevel = (TextView) findViewById(R.id.tVUpgradeLevel);
			TextView tVUpgradeDuration = (TextView) findViewById(R.id.tVUpgradeDuration);
			TextView tVUpgradePrice = (TextView) findViewById(R.id.tVUpgradePrice);
			TextView tVUpgradeDesc = (TextView) findViewById(R.id.tVUpgradeDesc);
			TextView tVResultButton = (TextView) findViewById(R.id.tVResultButton);
			
			if (upgradeFinishGold > 0)
			{
				LinLayUpPriceTop.setVisibility(View.GONE);
				LinLayExpertiseSpeedCost.setVisibility(View.VISIBLE);
				LinLayExpertiseSpeedCost.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						playPunch(v);

						// The speed-up button is hidden after 500 ms so the punch animation can
						// play first.
						new CountDownTimer(500, 500) 
						{		     
						    public void onFinish() 
						    {
								LinLayExpertiseSpeedCost.setVisibility(View.GONE);     
						    }

							@Override
							public void onTick(long millisUntilFinished) {
							}
						}.start();
						ConnectivityManager con = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
						if (ActivityMain.isNetworkAvailable(con)) 
						{
							ActionTask = new DownloadTask(ActivityMine.this,getString(R.string.pleaseWaitMsg), onResponseListener2);
							ActionTask.paramFunction = "UPGRADEFINISHGOLD";
							ActionTask.paramVersion = "0.762"; 
							// The gold price shown is sent with the request.
							ActionTask.paramValue = String.valueOf(upgradeFinishGold); //price in gold
							ActionTask.paramID = UserID;
							ActionTask.paramWorldId = WorldId;
							ActionTask.showWaitDialog = true;
							
							try { ActionTask.execute(new String[] { "https://www.game-backend.example/"+ActivityMain.WWWurl }); } 
							catch (Exception ex) { if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+ex.getMessage()); }	

							new Handler().postDelayed(new Runnable()
							{
								@Override
								public void run() 
								{
									if (ActionTask.running)
									{
										TextView tVError = (TextView) findViewById(R.id.tVError);
										tVError.setText(getString(R.string.ErrorConnectionSlow));
										tVError.setVisibility(View.VISIBLE);
									}
								}
							},3000);
						}
					}
				});			
				
				tVSpeedCosts.setText(getString(R.string.upgradeSpeedUp)+" "+upgradeFinishGold);
			}
			else
			{
				LinLayUpPriceTop.setVisibility(View.INVISIBLE);
				LinLayExpertiseSpeedCost.setVisibility(View.GONE);
			}
			
			// Only the card of the running upgrade stays visible; the other card is removed.
			if (upgrading.equals("capacity"))
			{
				tVUpgradeHead.setText(getString(R.string.upgradeMineCapHead));
				tVUpgradeLevel.setText(getString(R.string.upgradeLevel,upgradeCapLevel+" (+1)",String.valueOf(upgradeCapMax)));
				
				// One day left uses the singular string.
				if (upgradeFinishedInDays == 1)
					tVUpgradeDuration.setText(getString(R.string.upgradeDurationRest1, String.valueOf(upgradeFinishedInDays)));
				else
					tVUpgradeDuration.setText(getString(R.string.upgradeDurationRest,  String.valueOf(upgradeFinishedInDays)));
				
				tVUpgradeDesc.setText(getString(R.string.upgradeMineCapDesc,f2.format(upgradeCapStart),f2.format(upgradeCapStart),f2.format(upgradeCapStart+upgradeCapMax*5000)));
				findViewById(R.id.LinLayUpCapacity).setVisibility(View.VISIBLE);
				
				if (ActivityMain.DebugMode)
					Log.v("VermeerTag","LinLayUpCapacity disabled");
				findViewById(R.id.LinLayUpCapacity).setEnabled(false);
			}
			else
			{
				findViewById(R.id.LinLayUpCapacity).setVisibility(View.GONE);
			}
			if (upgrading.equals("workers"))
			{
				tVUpgradeHead.setText(getString(R.string.upgradeWorkerHead));
				tVUpgradeLevel.setText(getString(R.string.upgradeLevel,upgradeWrkLevel+" (+1)",String.valueOf(upgradeWrkMax)));
				
				if (upgradeFinishedInDays == 1)
					tVUpgradeDuration.setText(getString(R.string.upgradeDurationRest1, String.valueOf(upgradeFinishedInDays)));
				else
					tVUpgradeDuration.setText(getString(R.string.upgradeDurationRest,  String.valueOf(upgradeFinishedInDays)));				
				
				tVUpgradeDesc.setText(getString(R.string.upgradeWorkerDesc));
				findViewById(R.id.LinLayUpWorkers).setVisibility(View.VISIBLE);
				findViewById(R.id.LinLayUpWorkers).setEnabled(false);
			}
			else
			{
				findViewById(R.id.LinLayUpWorkers).setVisibility(View.GONE);
			}			
			
			// No new upgrade can be started while one runs, so the start button is hidden.
			findViewById(R.id.LinLayStartUpgradeButton).setVisibility(View.GONE);

			// The detail panel fades in only when it was hidden, so repeated refreshes do not
			// replay the fade.
			if (findViewById(R.id.LinLayUpDetail).getVisibility() == View.GONE)
			{
				Animation ani = new AlphaAnimation(0,1);
				ani.setStartOffset(1000);
				ani.setDuration(2000);
				findViewById(R.id.LinLayUpDetail).startAnimation(ani);
				findViewById(R.id.LinLayUpDetail).setVisibility(View.VISIBLE);
			}				
		}
		else
		{
			LinLayUpPriceTop.setVisibility(View.VISIBLE);
			LinLayExpertiseSpeedCost.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Counts the label from the old to the new integer over 1 s, formatting each step with f2 when
	 * requested, and punches the label once.
	 */
	private void AnimateValueChange(final TextView GoodValue, int OldValue, int NewValue, final String addOn, final Boolean format) 
	{
        ValueAnimator anim = ValueAnimator.ofInt(OldValue,NewValue);
        anim.setDuration(1000);
        anim.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() 
        { 
            public void onAnimationUpdate(ValueAnimator animation)
            {
                if (format)
                	GoodValue.setText(f2.format(animation.getAnimatedValue())+addOn);
                else
                	GoodValue.setText(animation.getAnimatedValue().toString()+addOn);
            }
        });
        anim.start();

        playPunchLong(GoodValue);
	}

	//from value with formatValue
	private void AnimateValueChange2(final TextView GoodValue, int OldValue, int NewValue, final String addOn, final Boolean format) 
	{
        ValueAnimator anim = ValueAnimator.ofInt(OldValue,NewValue);
        anim.setDuration(1000);
        anim.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() 
        { 
            public void onAnimationUpdate(ValueAnimator animation)
            {
                if (format)
                	GoodValue.setText(ActivityMain.formatValue(String.valueOf(animation.getAnimatedValue()))+addOn);
                else
                	GoodValue.setText(animation.getAnimatedValue().toString()+addOn);
            }
        });
        anim.start();
	}
	
	//Mine

	//upgrading
	/**
	 * Replaced on every dialog button press, so only the most recently started task is referenced.
	 */ // The http Task executed in background 
	
	
	
	
	private void receiveUpdate(String dataString) {
    	try {
	    	JSONObject json = new JSONObject(dataString);
	    	final String thisFunction = "PlantUpd";
	    			
    		// Only an answer naming "PlantUpd" with an "RES" key is used; other answers are
    		// ignored apart from releasing the update guard at the end.
    		if (json.has("FUN") && json.getString("FUN").equals(thisFunction) && json.has("RES")){
    			if (json.getString("RES").equals("Ok")) {
    			    
        			// Data:
    				if (json.has("date") && !json.getString("date").equals(ThisGameDate)) { ThisGameDate = json.getString("date"); TriggerNewDate = true;  }
        			if (json.has("Silver") && !json.getString("Silver").equals(ThisGameSilver)) { ThisGameSilver = json.getString("Silver"); TriggerNewSilver = true;  }
        			if (json.has("Gold") && !json.getString("Gold").equals(ThisGameGold)) { ThisGameGold = json.getString("Gold");  TriggerNewGold = true;  }
        			// The exchange offer's gold and silver are read together; without "chgGol"
        			// both drop to 0, which stops the "+" on the silver display.
        			if (json.has("chgGol")) { ThisGameChangeGold = json.getInt("chgGol");  ThisGameChangeGetSilver = json.getInt("chgSil"); } else { ThisGameChangeGold = 0; ThisGameChangeGetSilver = 0; }
        			
        			
        			if (json.has("fields")) { 
        				// The claim string is compared whole, so any change in any claim redraws
        				// all 42.
        				if (!json.getString("fields").equals(ThisGamePlantageFields)) { 
        					ThisGamePlantageFields = json.getString("fields"); 
        					TriggerNewField = true; 
        				} else if (ActivityMain.DebugMode) Log.v("DEBUG", "Fields still the same, no update");
        			} else if (ActivityMain.DebugMode) Log.v("DEBUG", "No field information?!");
        			
        			
        			if (json.has("workers")) { 
        				if (!json.getString("workers").equals(ThisGamePlantageWorkers)) {  
        					ThisGamePlantageWorkers = json.getString("workers");
        					TriggerNewWorkers = true;  
        					// During the first load the worker total becomes the animation
        					// baseline, so the first display does not count up from 0.
        					if (InitGoodValues) ThisGamePlantageWorkers1 = json.getInt("workers");  
        				}
        			} else { 
        				// A missing "workers" key means no workers; the flag is raised only when
        				// the value really changes.
        				if (!ThisGamePlantageWorkers.equals("0")) { ThisGamePlantageWorkers = "0"; TriggerNewWorkers = true; } 
        				if (InitGoodValues)  ThisGamePlantageWorkers1 = 0;  
        			}

        			if (json.has("workersInUse")) { 
        				ThisGamePlantageWorkersInUse = json.getInt("workersInUse"); 
        			} else { ThisGamePlantageWorkersInUse = 0; }
        			
        			
        			if (json.has("workersAvail")) { 
        				ThisGamePlantageWorkersAvail = json.getInt("workersAvail"); 
        			} else { ThisGamePlantageWorkersAvail = 0;  }
        			
        			
        			if (!blockWagesUpdate) {
        				if (json.has("wages")) {  
        					ThisGamePlantageWages = json.getInt("wages");  
        				} else ThisGamePlantageWages = 0;
        			}
        			
        			if (json.has("workerFireCost")) ThisGameWorkerFireCost = json.getInt("workerFireCost"); 

        			// Test drill cost falls back to 0 and duration to 30 days when the server
        			// omits them.
        			if (json.has("mineTestDrillCost")) { ThisGameMineTestDrillCost = json.getInt("mineTestDrillCost");  } else ThisGameMineTestDrillCost = 0;
        			if (json.has("mineTestDrillDuration")) { ThisGameMineTestDrillDuration = json.getInt("mineTestDrillDuration");  } else ThisGameMineTestDrillDuration = 30;
        			
        			
        			if (json.has("cL")) {
        				ThisGameStorageLoadPercent = json.getInt("cL");
        			} else { ThisGameStorageLoadPercent = 0; }
        			
        			
        			if (json.has("MaxW")) {
        				ThisGamePlatageMaxWorkers = json.getInt("MaxW");
        			}
        			
        			// Upgrade Capacity
        			if (json.has("upCapLev")) { upgradeCapLevel = json.getInt("upCapLev"); }
        			if (json.has("upCapMax")) { upgradeCapMax = json.getInt("upCapMax"); }
        			if (json.has("upCapCost")) { upgradeCapCost = json.getInt("upCapCost"); }
        			if (json.has("upCapDur")) { upgradeCapDur = json.getInt("upCapDur"); }
        			if (json.has("upCapStart")) { upgradeCapStart = json.getInt("upCapStart"); }
        			
        			// Upgrade workers
        			if (json.has("upWrkLev")) { upgradeWrkLevel = json.getInt("upWrkLev"); }
        			if (json.has("upWrkMax")) { upgradeWrkMax = json.getInt("upWrkMax"); }
        			if (json.has("upWrkCost")) { upgradeWrkCost = json.getInt("upWrkCost"); }
        			if (json.has("upWrkDur")) { upgradeWrkDur = json.getInt("upWrkDur"); }
        			
        			// Upgrade Manager
        			if (json.has("upManLev")) { upgradeManLevel = json.getInt("upManLev"); }
        			if (json.has("upManMax")) { upgradeManMax = json.getInt("upManMax"); }
        			if (json.has("upManCost")) { upgradeManCost = json.getInt("upManCost"); }
        			if (json.has("upManDur")) { upgradeManDur = json.getInt("upManDur"); }
        			
        			// Upgrade Plant Capacity
        			if (json.has("upPlantCapLev")) { upgradePlantCapLevel = json.getInt("upPlantCapLev"); }
        			if (json.has("upPlantCapMax")) { upgradePlantCapMax = json.getInt("upPlantCapMax"); }
        			if (json.has("upPlantCapCost")) { upgradePlantCapCost = json.getInt("upPlantCapCost"); }
        			if (json.has("upPlantCapDur")) { upgradePlantCapDur = json.getInt("upPlantCapDur"); }
        			if (json.has("upPlantCapStart")) { upgradePlantCapStart = json.getInt("upPlantCapStart"); }
        			if (json.has("upPlantCapAddPerLev")) { upgradePlantCapPerLev = json.getInt("upPlantCapAddPerLev"); }
        			
        			// Upgrade Ship
        			if (json.has("upShipLev")) { upgradeShipLevel = json.getInt("upShipLev"); }
        			if (json.has("upShipMax")) { upgradeShipMax = json.getInt("upShipMax"); }
        			if (json.has("upShipCost")) { upgradeShipCost = json.getInt("upShipCost"); }
        			if (json.has("upShipDur")) { upgradeShipDur = json.getInt("upShipDur"); }
        			
        			
        			if (json.has("fieldSellPrice")) { fieldSellPrice = json.getInt("fieldSellPrice"); } else { fieldSellPrice = 0; }
        			
        			// manager collect from last visit
        			if (json.has("collectedByManagerSinceLastVisit")) { collectByManagerSinceLastV = json.getInt("collectedByManagerSinceLastVisit"); }
        			// debug colTot: totalCollectedByManagerSinceWagesPaidInLastUpdate and wagTot: totalWagesSinceWagesPaidInLastUpdate
        			TextView tVCollectedTotal = (TextView)findViewById(R.id.tVCollectedTotal);
        			if (json.has("colTot")) { tVCollectedTotal.setText(json.getString("colTot")); } else tVCollectedTotal.setText("0");
        			
        			TextView tVWagesTotal = (TextView)findViewById(R.id.tVWagesTotal);
        			if (json.has("wagTot")) { tVWagesTotal.setText(json.getString("wagTot")); } else tVWagesTotal.setText("0");
        			
        			TextView tVVisitsTotal = (TextView)findViewById(R.id.tVVisitsTotal);
        			if (json.has("visTot")) { tVVisitsTotal.setText(json.getString("visTot")); } else tVVisitsTotal.setText("0");
        			
        			// The manager dialog opens when goods were collected since the last visit and
        			// no copy is showing; its button tells the server the notice was read.
        			if (collectByManagerSinceLastV > 0 && !dialogManagerCollectVisible) {
    	        		managerCollectDialog = new Dialog(ActivityMine.this);
    	        		managerCollectDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    	        		managerCollectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);                  
    	        		managerCollectDialog.setContentView(R.layout.popup_plantage_manager_collect);                
    	        		managerCollectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    	        		managerCollectDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	        		managerCollectDialog.setCancelable(true);
    	        		managerCollectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    	       				@Override public void onDismiss(DialogInterface arg0) { dialogManagerCollectVisible = false;  }
    	        		} );
    	        	
    	        		TextView tVManColInfo = (TextView)managerCollectDialog.findViewById(R.id.tVManColInfo);
    	        		if (collectByManagerSinceLastV > 1) tVManColInfo.setText(getString(R.string.collectManagerInfo)); else tVManColInfo.setText(getString(R.string.collectManagerInfo1)); 
    	        		TextView tVUpFieldManLevel = (TextView)managerCollectDialog.findViewById(R.id.tVUpFieldManLevel);
    	        		tVUpFieldManLevel.setText(upgradeManLevel + " / " + upgradeManMax);
    	        		TextView tVQuantityToCollect = (TextView)managerCollectDialog.findViewById(R.id.tVQuantityToCollect);
    	        		tVQuantityToCollect.setText(f2.format(collectByManagerSinceLastV) + " t");
    	        		
    	        		// LinLayBuyButton
    	        		final LinearLayout LinLayBuyButton = (LinearLayout)managerCollectDialog.findViewById(R.id.LinLayBuyButton);
    	        		LinLayBuyButton.setOnClickListener(new View.OnClickListener() {
    	        			@Override public void onClick(View view) {
    	        				ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	            			if (ActivityMain.isNetworkAvailable(connectMgr)){
    	            				//play animation
    	            				final Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
    	            				LinLayBuyButton.startAnimation(myAnim);

    		            			// start Task if possible
    		    	        		ActionTask = new DownloadTask(ActivityMine.this, getString(R.string.pleaseWaitMsg),onResponseListener2);
    		    					ActionTask.paramFunction = "SETMANGERINFOREAD";
    		    					ActionTask.paramVersion = "0.762";
    		    					ActionTask.paramID = UserID;
    		    					ActionTask.paramWorldId = WorldId;
    		    					ActionTask.showWaitDialog = false;	// hide Task Dialog
    		    					
    		    					// Execute Task
    		    					try { ActionTask.execute("https://www.game-host.example/" + ActivityMain.WWWurl); } 
    		    					catch (Exception e) {
    		    						if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
    		    					}
    		        			} else Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
    	            			// Reset whether or not the request could be sent, so this dialog
    	            			// is not opened again until the server reports a new amount.
    	            			collectByManagerSinceLastV = 0;
    		        			managerCollectDialog.dismiss();
    		        		}     			
    	        		} );	    	        		
    	        		//show dialog
    	        		if (!dialogManagerCollectVisible) { 
    	        			dialogManagerCollectVisible = true;
    	        			managerCollectDialog.show();    	        			
    	        		}
            		}
        			
        			// Lost workers get a one-time notice; exactly one lost worker uses the
        			// singular text.
        			if (json.has("lostWorkers") && json.getInt("lostWorkers") > 0  && !dialoglostWorkersVisible) {
    	        		lostWorkersDialog = new Dialog(ActivityMine.this);
    	        		lostWorkersDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    	        		lostWorkersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);                  
    	        		lostWorkersDialog.setContentView(R.layout.popup_org_member_confirm_msg);                
    	        		lostWorkersDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    	        		lostWorkersDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	        		lostWorkersDialog.setCancelable(true);
    	        		lostWorkersDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    	       				@Override public void onDismiss(DialogInterface arg0) { dialoglostWorkersVisible = false;  }
    	        		} );
    	        	
    	        		TextView tVHead = (TextView)lostWorkersDialog.findViewById(R.id.tVHead);
    	        		tVHead.setText(getString(R.string.confirmMessageHead));
    	        		TextView tVMissionConfirmMsg = (TextView)lostWorkersDialog.findViewById(R.id.tVMissionConfirmMsg);
    	        		// if 1 lost worker
    	        		if (json.getInt("lostWorkers") == 1) { tVMissionConfirmMsg.setText(getString(R.string.confirmMessageLostWorkers1)); }
    	        		else tVMissionConfirmMsg.setText(getString(R.string.confirmMessageLostWorkers,json.getString("lostWorkers")));
    	        		
    	        		// LinLayBuyButton
    	        		final LinearLayout LinLayBuyButton = (LinearLayout)lostWorkersDialog.findViewById(R.id.LinLayBuyButton);
    	        		LinLayBuyButton.setOnClickListener(new View.OnClickListener() {
    	        			@Override public void onClick(View view) {
    	        				ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	            			if (ActivityMain.isNetworkAvailable(connectMgr)){
    	            				//play animation
    	            				final Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
    	            				LinLayBuyButton.startAnimation(myAnim);
    		            			// start Task if possible
    		    	        		ActionTask = new DownloadTask(ActivityMine.this, getString(R.string.pleaseWaitMsg),onResponseListener2);
    		    					ActionTask.paramFunction = "SETLOSTWORKERSREAD";
    		    					ActionTask.paramVersion = "0.762";
    		    					ActionTask.paramID = UserID;
    		    					ActionTask.paramWorldId = WorldId;
    		    					ActionTask.showWaitDialog = false;	// hide Task Dialog
    		    					
    		    					// Execute Task
    		    					try { ActionTask.execute("https://www.game-host.example/" + ActivityMain.WWWurl); } 
    		    					catch (Exception e) {
    		    						if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
    		    					}
    		        			} else Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
    		        			lostWorkersDialog.dismiss();
    		        		}     			
    	        		} );
	        		
    	        		if (!dialoglostWorkersVisible) { 
    	        			dialoglostWorkersVisible = true;
    	        			lostWorkersDialog.show();
    	        		}
            		}
            		
        			// Lost goods are reported with the amount formatted by f2.
        			if (json.has("lostGoods") && json.getInt("lostGoods") > 0  && !dialoglostGoodsVisible) {
    	        		lostGoodsDialog = new Dialog(ActivityMine.this);
    	        		lostGoodsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    	        		lostGoodsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);                  
    	        		lostGoodsDialog.setContentView(R.layout.popup_org_member_confirm_msg);                
    	        		lostGoodsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    	        		lostGoodsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	        		lostGoodsDialog.setCancelable(true);
    	        		lostGoodsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    	       				@Override public void onDismiss(DialogInterface arg0) { dialoglostGoodsVisible = false;  }
    	        		} );
    	        	
    	        		TextView tVHead = (TextView)lostGoodsDialog.findViewById(R.id.tVHead);
    	        		tVHead.setText(getString(R.string.confirmMessageHead));
    	        		TextView tVMissionConfirmMsg = (TextView)lostGoodsDialog.findViewById(R.id.tVMissionConfirmMsg);
    	        		tVMissionConfirmMsg.setText(getString(R.string.confirmMessageLostGoodsMine,f2.format(json.getInt("lostGoods"))));
    	        		
    	        		// LinLayBuyButton
    	        		final LinearLayout LinLayBuyButton = (LinearLayout)lostGoodsDialog.findViewById(R.id.LinLayBuyButton);
    	        		LinLayBuyButton.setOnClickListener(new View.OnClickListener() {
    	        			@Override public void onClick(View view) {
    	        				ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	            			if (ActivityMain.isNetworkAvailable(connectMgr)){
    	            				//play animation
    	            				final Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
    	            				LinLayBuyButton.startAnimation(myAnim);
    		            			// start Task if possible
    		    	        		ActionTask = new DownloadTask(ActivityMine.this, getString(R.string.pleaseWaitMsg),onResponseListener2);
    		    					ActionTask.paramFunction = "SETLOSTGOODSREAD";
    		    					ActionTask.paramVersion = "0.762";
    		    					ActionTask.paramID = UserID;
    		    					ActionTask.paramWorldId = WorldId;
    		    					ActionTask.showWaitDialog = false;	// hide Task Dialog
    		    					
    		    					// Execute Task
    		    					try { ActionTask.execute("https://www.game-host.example/" + ActivityMain.WWWurl); } 
    		    					catch (Exception e) {
    		    						if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
    		    					}
    		        			} else Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
    		        			lostGoodsDialog.dismiss();
    		        		}     			
    	        		} );
	        		
    	        		if (!dialoglostGoodsVisible) { 
    	        			dialoglostGoodsVisible = true;
    	        			lostGoodsDialog.show();
    	        		}
            		}
        			
        			
        			boolean hideInfo=false;
        			if (json.has("upgradeFinishedInDays")) {
        				upgradeFinishedInDays = json.getInt("upgradeFinishedInDays"); 
        			} else {
        				// hideInfo must be decided before upgrading is read below. It is true
        				// only when the last answer named a running upgrade and the info panel is
        				// open. The click handler for the info button then shows the panel anew.
        				if (!upgrading.equals("") && findViewById(R.id.LinLayInfo).getVisibility() == View.VISIBLE) hideInfo = true; 
        				upgradeFinishedInDays = 0;        				
        				if (hideInfo) onClickPlantageMain(findViewById(R.id.iVBtnInfo));
        			}
        			
        			if (json.has("upgrading")) { upgrading = json.getString("upgrading"); } else { upgrading = ""; }
        			if (json.has("upgradeFinishNowGold")) { upgradeFinishGold = json.getInt("upgradeFinishNowGold"); } else upgradeFinishGold = 0; 
        			
        			// Two seconds are added to the server's countdown. The timer is restarted only
        			// when both day values are positive, so without them no countdown runs.
        			if (json.has("nextDayInSec")) { NextDayInSec = json.getInt("nextDayInSec") +2; }  else NextDayInSec = 0; 
	        		if (json.has("nextDayInSecTotal")) { OneDayInSec = json.getInt("nextDayInSecTotal"); }  else OneDayInSec = 0; 
	        		HandlerTimer.removeCallbacksAndMessages(null);
	    			if (NextDayInSec > 0 && OneDayInSec > 0) {
	    				if (upgradeFinishedInDays > 0) {
		        			// remaining full days plus the seconds until the next day
		        			SecToFinishUpgrade = ((upgradeFinishedInDays-1)*OneDayInSec) + NextDayInSec;	        				
	    				} else SecToFinishUpgrade = 0;
		        		// Posting with delay 0 runs the first tick right away, lowering both
		        		// countdowns and updating the duration text.
		        		HandlerTimer.postDelayed(TimerTask, 0);	 // start immediately
	    			} else SecToFinishUpgrade = 0; 
        			
        			
        			// new finance message
        			if (json.has("showMsg")) {
        				TriggerNewFinanceMsg = true;
        				ThisGameFinanceMsg = json.getString("showMsg");
        				ThisGameFinanceMsgDate = getString(R.string.information)+" "+ThisGameDate;
        			}
        			
        			if (json.has("shippingTargets")) {
        				ShippingData = json.getString("shippingTargets");
        			}
        			
        			// The low-wage warning appears at most once per screen instance; a value of
        			// "1" uses the generic text, any other value is inserted as the worker count.
        			if (json.has("lowWages") && showWagesInfo) {
        				showWagesInfo = false;
        				wagesInfoDialog = new Dialog(ActivityMine.this);
            			wagesInfoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            			wagesInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);                  
            			wagesInfoDialog.setContentView(R.layout.popup_alert_info);                
            			wagesInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            			wagesInfoDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            			wagesInfoDialog.setCancelable(true);
            			wagesInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
           					@Override public void onDismiss(DialogInterface arg0) {
           					}
            			} );
            			wagesInfoDialog.show();
            			TextView tValertInfoText = (TextView)wagesInfoDialog.findViewById(R.id.tValertInfoText);
            			if (!json.getString("lowWages").equals("1")) { 
            				tValertInfoText.setText(getString(R.string.wagesToLowWarningWorkersMine, json.getString("lowWages")));	
            			} else tValertInfoText.setText(getString(R.string.wagesToLowWarningMine));
            			
            			ImageView iVHeadLeft = (ImageView)wagesInfoDialog.findViewById(R.id.iVHeadLeft);
            			ImageView iVHeadRight = (ImageView)wagesInfoDialog.findViewById(R.id.iVHeadRight);
        				iVHeadLeft.setImageResource(R.drawable.icon_worker_silver);
        				iVHeadRight.setImageResource(R.drawable.icon_worker_silver);
        				
            			// LinLayBuyButton
        	     			final LinearLayout LinLayBuyButton = (LinearLayout)wagesInfoDialog.findViewById(R.id.LinLayBuyButton);
        	     			LinLayBuyButton.setOnClickListener(new View.OnClickListener() {
        	     				@Override
        	      				public void onClick(View v) {
        	     					ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        	      					if (ActivityMain.isNetworkAvailable(connectMgr)){
        	      						LinearLayout LinLayBuyButton = (LinearLayout)wagesInfoDialog.findViewById(R.id.LinLayBuyButton);
        	      						LinLayBuyButton.setEnabled(false);
        	      						Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
                     	        		LinLayBuyButton.startAnimation(myAnim);
                     	        		ActionTask = new DownloadTask(ActivityMine.this, getString(R.string.pleaseWaitMsg),onResponseListener2);
		        						ActionTask.paramFunction = "SETINFOWAGESREAD";
		        						ActionTask.paramVersion = "0.762";
		        						ActionTask.paramID = UserID;
		        						ActionTask.paramWorldId = WorldId;
		        						ActionTask.showWaitDialog = false;	// hide Task Dialog
		        						// Execute Task   		
		        						try { ActionTask.execute("https://www.game-host.example/" + ActivityMain.WWWurl); } 
		        						catch (Exception e) {
		        							if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
		        						}
		        						wagesInfoDialog.dismiss();
		        					}
		        					else {	// show error message that no network....
		        						Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
		        					}
        	      				}
        	     			} );
 
        			}
        			
        			
        			// treasure chest info
        			if (json.has("chest")) {
        				ThisGameChestContent = json.getString("chest");
        				ThisGameChestContentVal = json.getInt("chestResVal");
        				ThisGameChestContentMax = json.getInt("chestResMax");
        			} else { ThisGameChestContent = "0"; }
        			
	        		if (json.has("nPHere")) {
	        			TextView tVUsersHere = (TextView)findViewById(R.id.tVUsersHere);
	        			tVUsersHere.setText(getString(R.string.statMineCountPlayers, ThisGameCity)+" "+json.getString("nPHere"));
	        		}
	        		
	        		if (json.has("nWHere")) {
	        			TextView tVWorkersHere = (TextView)findViewById(R.id.tVWorkersHere);
	        			tVWorkersHere.setText(getString(R.string.statMineCountWorkers, ThisGameCity)+" "+f2.format(json.getInt("nWHere")));
	        		}        			
        			
        			
        			// AdMob
        			if (json.has("adMob")) { 
        				ThisGameAdMob = json.getInt("adMob"); 
        			} else { ThisGameAdMob = 0; }
        			
        			// An ad reward marks the gold with "+". If the gold value changed in this
        			// answer, refreshScreen is about to rewrite the text, so the mark is added
        			// after 2 s and only if the reward is still active.
        			if (json.has("adMobNow")) {        			
        				// mark the gold display with a "+" unless it already ends with one
            			String gold = (String)tVGold.getText();
            			if (TriggerNewGold) {
        					new Handler().postDelayed(new Runnable() { public void run() {               
        						String gold = (String)tVGold.getText();
        						if (!gold.substring(gold.length()-1).equals("+") && ThisGameAdMobNow) tVGold.setText(tVGold.getText()+ "+");
        					} }, 2000);        				
        				} else if (!gold.substring(gold.length()-1).equals("+")) tVGold.setText(tVGold.getText()+"+");
            			ThisGameAdMobNow=true;
    				} else { ThisGameAdMobNow = false; }
        		
        			// Ship Base Price
        			if (json.has("SBP")) { ThisGameShipBasePrice = json.getInt("SBP"); } else { ThisGameShipBasePrice = 2000; }
        			
        			            			
        			// save in preferences:
        			SharedPreferences.Editor prefsEditor = ArtTraderPrefs.edit();
	                // These keys are written on every successful answer, whether or not anything
	                // changed.
	                prefsEditor.putLong("LastUpdatePlant", System.currentTimeMillis());
	    			prefsEditor.putInt("AppPrefsAdMobInSec", ThisGameAdMob);
	    			prefsEditor.putBoolean("AppPrefsAdMobNow", ThisGameAdMobNow);
	    			prefsEditor.putInt("AppPrefsShipBasePrice", ThisGameShipBasePrice);
        			
        			// If there is something new to save in the preferences
        			if (TriggerNewDate || TriggerNewSilver || TriggerNewGold) {
	                     
	                    if (TriggerNewDate) { prefsEditor.putString("AppPrefsDate", ThisGameDate); }
	                	if (TriggerNewSilver) { prefsEditor.putString("AppPrefsSilver", ThisGameSilver); }
	               		if (TriggerNewGold) { prefsEditor.putString("AppPrefsGold", ThisGameGold); }
	               		if (TriggerNewField) { prefsEditor.putString("AppPrefsPlantField"+ThisGameCityImg, ThisGamePlantageFields); } 
	               		if (TriggerNewWorkers) { prefsEditor.putString("AppPrefsPlantWorkers"+ThisGameCityImg, ThisGamePlantageWorkers); }
	               		if (TriggerNewFinanceMsg) { prefsEditor.putString("AppPrefsFinanceMsg", ThisGameFinanceMsg); prefsEditor.putString("AppPrefsFinanceMsgDate", ThisGameFinanceMsgDate); }
	               		
        			}
        			
        			// Show on screen
        			if (FirstPlantageDraw) { refreshScreen(true); FirstPlantageDraw = false; } else refreshScreen(false);
        			
        			// The preference edits are written after the redraw, in one commit.
        			prefsEditor.commit();
        			
    			} else if (json.getString("RES").equals("ErrorCityIsNotPlantage")) {
        			mHandler.removeCallbacksAndMessages(null);
    				onBackPressed();
    				finish();
        		}	
    		
    		}
    	} catch (Exception e) {
    		if (ActivityMain.DebugMode) Log.v("VermeerTag", "Exception JSON (1)..." + e.getMessage());
    		final TextView tVError = (TextView)findViewById(R.id.tVError);
			// The error text includes the raw answer, shown for 10 s before the screen closes.
			tVError.setText(getString(R.string.ErrorServer) + " : " + e.getMessage() + "\n" + dataString);
    		tVError.setVisibility(View.VISIBLE);
    		new Handler().postDelayed(new Runnable() { public void run() { findViewById(R.id.tVError).setVisibility(View.GONE); finish(); } }, 10000);
	    }

    	// Reached after both the normal and the error path, so a bad answer still frees
    	// startUpdate for the next request.
    	updateRunning = false;
    }












    /**
     * Handles the hire answer: it stores the hireable count, shows any error for 5 s, and resets
     * the hire counter and button before redrawing.
     */
    private void receiveHire (String JsonResult){
        try {
            JSONObject jResult = new JSONObject(JsonResult);
            if (jResult.has("FUN")){
                if (jResult.getString("FUN").equals("PlantHire")){
                    if (jResult.has("RES")){

                        // The hireable count is read even from an error answer, so the counter's
                        // limit reflects the server's number.
                        if (jResult.has("workersAvail")) {
                            ThisGamePlantageWorkersAvail = jResult.getInt("workersAvail");
                        }else{
                            ThisGamePlantageWorkersAvail = 0;
                        }

                        if (!jResult.getString("RES").equals("Ok")){
                            TextView tVError = (TextView) findViewById(R.id.tVError);
                            tVError.setVisibility(View.VISIBLE);
                            // Too few workers left gets a translated message; any other code is
                            // shown as sent.
                            if (jResult.getString("RES").equals("ErrorNotEnoughWorkersAvailable")) {
                                tVError.setText(getString(R.string.workersNotAnymoreAvailable));
                            }else{
                                tVError.setText(jResult.getString("RES"));
                            }
                            Handler handler5 = new Handler();
                            handler5.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.tVError).setVisibility(View.GONE);
                                }
                            }, 5000L);
                        }

                        hireValue = 0;
                        findViewById(R.id.LinLayHireBtn).setEnabled(true);
                        // A subtract tap on the zero counter redraws the digits as "000" and dims
                        // the hire button again.
                        onClickchangeWorkHire(findViewById(R.id.iVHire0Sub));
                        refreshScreen(false);
                    }
                }
            }
        } catch (Exception e) {if (ActivityMain.DebugMode){Log.v("ERROR", "Exception JSON (1)..."+e.getMessage());}
            TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorServer));
            tVError.setVisibility(View.VISIBLE);
            Handler handler5 = new Handler();
            handler5.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                    finish();
                }
            }, 10000L);
        }
    }

    /**
     * Handles the fire answer like receiveHire, but without a hireable count.
     */
    private void receiveFire (String JsonResult){
        try {
            JSONObject jResult = new JSONObject(JsonResult);
            if (jResult.has("FUN")){
                if (jResult.getString("FUN").equals("PlantFire")){
                    if (jResult.has("RES")){
                        if (!jResult.getString("RES").equals("Ok")){
                            TextView tVError = (TextView) findViewById(R.id.tVError);
                            tVError.setVisibility(View.VISIBLE);
                            tVError.setText(jResult.getString("RES"));
                            Handler handler5 = new Handler();
                            handler5.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.tVError).setVisibility(View.GONE);
                                }
                            }, 5000L);
                        }

                        fireValue = 0;
                        findViewById(R.id.LinLayFireBtn).setEnabled(true);
                        onClickchangeWorkFire(findViewById(R.id.iVFire0Sub));
                        refreshScreen(false);
                    }
                }
            }
        } catch (Exception e) {if (ActivityMain.DebugMode){Log.v("ERROR", "Exception JSON (1)..."+e.getMessage());}
            TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorServer));
            tVError.setVisibility(View.VISIBLE);
            Handler handler5 = new Handler();
            handler5.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                    finish();
                }
            }, 10000L);
        }
    }


    /**
     * Handles the wage answer; a harvest-first error gets its own message, and the fire counter is
     * reset as in receiveFire.
     */
    private void receiveSetWage (String JsonResult) {
        try {
            JSONObject jResult = new JSONObject(JsonResult);
            if (jResult.has("FUN")){
                if (jResult.getString("FUN").equals("PlantSetWage")){
                    if (jResult.has("RES")){
                        if (!jResult.getString("RES").equals("Ok")){
                            TextView tVError = (TextView) findViewById(R.id.tVError);
                            tVError.setVisibility(View.VISIBLE);
                            tVError.setText(jResult.getString("RES"));

                            if (jResult.getString("RES").equals("ErrorYouMustGetHarvestFirst")){
                                tVError.setText(getString(R.string.workersPayErrorHarvestFirst));
                            }

                            Handler handler5 = new Handler();
                            handler5.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.tVError).setVisibility(View.GONE);
                                }
                            }, 5000L);
                        }

                        fireValue = 0;
                        findViewById(R.id.LinLayFireBtn).setEnabled(true);
                        onClickchangeWorkFire(findViewById(R.id.iVFire0Sub));
                        refreshScreen(false);
                    }
                }
            }
        } catch (Exception e) {if (ActivityMain.DebugMode){Log.v("ERROR", "Exception JSON (1)..."+e.getMessage());}
            TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorServer));
            tVError.setVisibility(View.VISIBLE);
            Handler handler5 = new Handler();
            handler5.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                    finish();
                }
            }, 10000L);
        }
    }


    /**
     * Handles the upgrade answer; it treats "OK" in capitals as success, unlike the "Ok" the other
     * handlers expect, and resets the fire counter before redrawing.
     */
    private void receiveUpgrade (String JsonResult) {
        try {
            JSONObject jResult = new JSONObject(JsonResult);
            if (jResult.has("FUN")){
                if (jResult.getString("FUN").equals("UpgradePlant")){
                    if (jResult.has("RES")){
                        if (!jResult.getString("RES").equals("OK")){
                            TextView tVError = (TextView) findViewById(R.id.tVError);
                            tVError.setVisibility(View.VISIBLE);
                            tVError.setText(jResult.getString("RES"));
                            Handler handler5 = new Handler();
                            handler5.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.tVError).setVisibility(View.GONE);
                                }
                            }, 5000L);
                        }

                        fireValue = 0;
                        findViewById(R.id.LinLayFireBtn).setEnabled(true);
                        onClickchangeWorkFire(findViewById(R.id.iVFire0Sub));
                        refreshScreen(false);
                    }
                }
            }
        } catch (Exception e) {if (ActivityMain.DebugMode){Log.v("ERROR", "Exception JSON (1)..."+e.getMessage());}
            TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorServer));
            tVError.setVisibility(View.VISIBLE);
            Handler handler5 = new Handler();
            handler5.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                    finish();
                }
            }, 10000L);
        }
    }




    /**
     * Handles the drill answer; only errors are acted on, mapping an already-drilled claim and low
     * silver to translated messages.
     */
    private void receiveStartDrill (String JsonResult){
        try {
            JSONObject jResult = new JSONObject(JsonResult);
            if (jResult.has("FUN")){
                if (jResult.getString("FUN").equals("MineStartDrill")){
                    if (jResult.has("RES")){
                        if (!jResult.getString("RES").equals("OK")) {
                            TextView tVError = (TextView) findViewById(R.id.tVError);
                            tVError.setVisibility(View.VISIBLE);
                            if (jResult.getString("RES").equals("ErrorClaimIsDrilled")) {
                                tVError.setText(getString(R.string.mineErrorDrillDone));
                            }else if (jResult.getString("RES").equals("ErrorNotEnoughSilver")) {
                                tVError.setText(getString(R.string.failLowSilver));
                            }else{
                                tVError.setText(jResult.getString("RES"));
                            }
                            Handler handler5 = new Handler();
                            handler5.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.tVError).setVisibility(View.GONE);
                                }
                            }, 5000L);
                        }
                    }
                }
            }
        } catch (Exception e) {if (ActivityMain.DebugMode){Log.v("ERROR", "Exception JSON (1)..."+e.getMessage());}
            TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorServer));
            tVError.setVisibility(View.VISIBLE);
            Handler handler5 = new Handler();
            handler5.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                    finish();
                }
            }, 10000L);
        }
    }




    /**
     * Checks a finished task in order: a timeout shows a message and closes the screen after 10 s;
     * a failed user check asks a question whose both answers close it; a failed version check
     * offers the store page. A result that is not JSON is only logged and still returns true,
     * leaving parsing to the receive method.
     */
    private boolean CheckForErrors(DownloadTask dTaskCheck){
        if (dTaskCheck.resultTimeout){
            TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorTimeout));
            tVError.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                    finish();
                }
            }, 10000L);
            return false;
        }else{
            if (dTaskCheck.ResultUserCheck == false){
                AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
                aDialog.setMessage(getString(R.string.ErrorUserCheck) + " "
                        + UserID +"\n\n"
                        + getString(R.string.ErrorUserCheckQuest))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.DialogYesBtn),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {finish();
                                    }
                                })
                        .setNegativeButton(getString(R.string.DialogNoBtn),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {finish();
                                    }
                                });
                aDialog.show();
                return false;
            }else {
                if (dTaskCheck.ResultIsJson == false){
                    if (ActivityMain.DebugMode){Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");}
                }else{
                    if (dTaskCheck.ResultVersionCheck == false) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setMessage(R.string.ErrorVersionCheck)
                                .setCancelable(false)
                                .setPositiveButton(getString(android.R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The store page is opened with the market scheme; if no
                                        // app handles it, a toast appears, and the screen closes
                                        // either way.
                                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        try {
                                            startActivity(goToMarket);
                                        } catch (ActivityNotFoundException e) {
                                        Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                                        }
                                        finish();}
                                        });
                        alertDialog.show();
                        return false;
                    }else{
                        return true;}}
                return true;}}}


    /**
     * Converts dp to pixels as dp × densityDpi / 160, rounded down; at 480 dpi, 90 dp becomes 270
     * px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dpTemp = getResources().getDisplayMetrics().density;
        return (int) Math.floor(dp * (displayMetrics.densityDpi / 160f));
    }

    /**
     * Converts pixels to dp with the main context's horizontal dpi; at 320 xdpi, 100 px gives 50.
     */
    public int pxToDp(int px) {
        return Math.round(px / (ActivityMain.getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Pops a view from 0 to 120 % and back to 100 % around its centre after the given offset. A
     * view with width 0 has not been measured yet, so it is only made visible.
     */
    public void popUpView(final View fiv, int OffSet){
        int width = fiv.getWidth();
        int height = fiv.getHeight();
        if (width == 0){
            fiv.setVisibility(View.VISIBLE);
        }else{
            ScaleAnimation scale0 = new ScaleAnimation(0, 1.2f, 0, 1.2f, Math.round(width / 2), Math.round(height / 2));
            scale0.setDuration(300);
            scale0.setStartOffset(OffSet);
            scale0.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    int width2 = fiv.getWidth();
                    int height2 = fiv.getHeight();
                    ScaleAnimation scale1 = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Math.round(width2 / 2), Math.round(height2 / 2));
                    scale1.setDuration(100);
                    scale1.setFillAfter(false);
                    fiv.startAnimation(scale1);
                }
            });
            fiv.clearAnimation();
            fiv.startAnimation(scale0);
            // Fill-after keeps the 120 % size after the first scale until the second one starts,
            // so the view does not jump back in between.
            scale0.setFillAfter(true);
            fiv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pop as popUpView, but the pivot uses a fixed card size of 110 × 195 dp, because the
     * card may not be measured yet when it is shown again.
     */
    public void popUpGreenCardUpgradView(final View fiv, int OffSet){
        int height = dpToPx(195);
        int width = dpToPx(110);

        ScaleAnimation scale0 = new ScaleAnimation(0, 1.2f, 0, 1.2f, Math.round(width / 2), Math.round(height / 2));
        scale0.setDuration(600);
        scale0.setStartOffset(OffSet);
        scale0.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                int width2 = fiv.getWidth();
                int height2 = fiv.getHeight();
                ScaleAnimation scale1 = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Math.round(width2 / 2), Math.round(height2 / 2));
                scale1.setDuration(100);
                scale1.setFillAfter(false);
                fiv.startAnimation(scale1);
            }
        });
        fiv.clearAnimation();
        fiv.startAnimation(scale0);
        scale0.setFillAfter(false);
        fiv.setVisibility(View.VISIBLE);
    }


    /**
     * Plays the inverse punch animation without keeping its end state.
     */
    public void playPunchLong(View fiv){
        Animation Punch = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch_inverse);
        Punch.setFillAfter(false);
        fiv.startAnimation(Punch);
    }

    /**
     * Plays the click sound, then the punch animation on the view.
     */
    public void playPunch(View fiv){
        playClick();
        Animation Punch = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
        fiv.startAnimation(Punch);
    }

    /**
     * Each click creates a new player that releases itself when the sound ends, so overlapping
     * clicks do not cut each other off.
     */
    public void playClick(){
        if (WorldSounds){
            MediaPlayer SoundClick = MediaPlayer.create(ActivityMine.this, R.raw.click);
            SoundClick.setVolume(ActivityMain.ClickSoundVolume.floatValue(), ActivityMain.ClickSoundVolume.floatValue());
            SoundClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            SoundClick.start();
        }
    }

    /**
     * Bursts 10 particles of the fixed image from the view's position.
     */
    public void shot(View fiv) {
        new ParticleSystem(this, 10, R.drawable.particle2, 1000)
                .setSpeedRange(0.1f, 0.3f).setInitialRotationRange(0, 360)
                .setRotationSpeed(100).setFadeOut(400)
                .oneShot(fiv, 10);

    }

    /**
     * Bursts 10 particles of the named image; on screens with density 3 or higher the particles
     * are drawn at 150 % size.
     */
    public void shotGood(View fiv, String img) {
        float density = getResources().getDisplayMetrics().density;
        float scale = 1f;
        if (density >= 3.0f){scale = 1.5f;}
        new ParticleSystem(this, 10, getApplicationContext().getResources()
                .getIdentifier(img, "drawable",getApplicationContext().getPackageName()), 600)
                .setSpeedRange(0.1f, 0.3f).setInitialRotationRange(0, 360)
                .setRotationSpeed(100).setFadeOut(400)
                .addModifier(new ScaleModifier(scale, scale, 0L, 0L))
                .oneShot(fiv, 10);
    }

    /**
     * Emits the given number of storage particles for 1 s, aimed between 280° and 310° with a
     * downward pull.
     */
    public void shotRainStorage(View fiv, int count) {
        new ParticleSystem(this, count, R.drawable.storage_particle, 1000)
                .setSpeedModuleAndAngleRange(0.2f, 0.5f, 280, 310)
                .setRotationSpeed(100)
                .setAcceleration(0.00005f, 90)
                .setFadeOut(300, new AccelerateInterpolator())
                .emit(fiv, count, 1000);

    }
}
