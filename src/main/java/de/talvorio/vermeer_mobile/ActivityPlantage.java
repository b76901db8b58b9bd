package de.talvorio.vermeer_mobile;

import android.animation.ObjectAnimator;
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
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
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
 * Plantation screen for one city. It shows date, silver and gold, sets the workers' wage with a
 * slider, and opens a popup that ships harvested goods to a chosen target. It talks to the server
 * through DownloadTask using the function codes PLANTUPD, PLANTSHIPGOODS and PLANTSETWAGE. Their
 * replies go to onResponseListener, onResponseListener2 and onResponseListener3 in that order.
 */

/**
 * Plantation city screen with three panels (plantation with goods, workers, info) and a shipping
 * dialog whose costs are computed from the seek bars.
 */

/**
 * Screen of the plantage fields. Each tap sends one server action through DownloadTask, and the
 * reply goes to onResponseListener2.
 */

/**
 * ActivityPlantage displays a screen for managing the plantations and planting crops
 *
 */

/**
 * Screen for hiring and firing workers. Each action sends one request through DownloadTask and
 * plays two overlay animations of up to three icons each.
 */

/**
 * Plantage screen with 42 map fields, workers, wages, goods stock, storage fill and upgrades.
 * refreshScreen redraws what the Trigger flags and the changed values call for.
 */

/**
 * Screen for one plantage. Server replies tagged "PlantUpd" are parsed in receiveUpdate, kept in
 * the fields below, partly saved to SharedPreferences and then drawn. Dialogs and the day timer
 * are driven from the same reply.
 */

/**
 * Screen for hiring, firing, paying and upgrading plantation workers. The receive methods handle
 * server replies, and error messages show briefly in tVError.
 */
public class ActivityPlantage extends Activity {

  private ImageView iVChestAni;

  private TextView tVGold;
  private TextView tVSilver;
  private TextView tVDate;
  private TextView tVTotalWagesPerDay;
  private TextView tVPlantageHead;
  private TextView tVWorkerHead;
  private TextView tVWorkersWages;
  private LinearLayout LinLayGoods;
  private SeekBar sBWages;
  private Dialog wagesInfoDialog;
  private Dialog lostWorkersDialog;
  private Dialog lostGoodsDialog;
  private Dialog managerCollectDialog;
  private Dialog TutorialDialog;
  private Dialog fieldDialog;

  private ScrollView ScrollView1;
  private ImageView iVCityBackground;
  private SharedPreferences ArtTraderPrefs;
  private SharedPreferences ArtTraderGlobalPrefs;
  private String UserName;
  private String UserID;
  /**
   * These wrapper-typed flags start as null, not false. Unboxing one in an if or with ! before it
   * has been assigned throws a NullPointerException, so each must be set before it is first read.
   */

  /**
   * These three are public, so code outside this class can change them. Like the other Boolean
   * fields, they are null until assigned.
   */

  private String ThisGameDate;
  private String ThisGameCity;
  private String ThisGameCityArt;
  /**
   * Silver and gold are held as text, while most other counts below are Integer. Any arithmetic or
   * comparison on them has to parse the string first.
   */
  private String ThisGameSilver;
  private String ThisGameGold;
  /**
   * Integer fields also default to null. Auto-unboxing them in arithmetic or comparisons throws
   * until a value has been stored.
   */
  /**
   * This flag is null until it is assigned, so it does not yet mean "unchanged" when the activity
   * starts.
   */
  /**
   * This formatter is null until it is created, so any formatting call before then fails.
   */
  private DecimalFormat f2;

  /**
   * This static final int is a compile-time constant. It is inlined wherever it is used and cannot
   * be changed at runtime.
   */
  private static final int POLL_INTERVAL = 60000;


  /**
   * This value starts at 0 before its first assignment. Any difference taken against it before
   * then spans the full clock value.
   */

  private DownloadTask ActionTask;
  private DownloadTask UpdateTask;
  private DownloadTask WageTask;
  private DownloadTask CollectTask;
  private Handler HandlerCollectGoods;
  private Handler HandlerChestAni;
  private Boolean TutorialDialogOpen;
  private Boolean showWagesInfo;
  private Integer StorageAvailable;
  private Integer ChestAni;
  private Integer ChestAni2;
  private Integer fieldSellPrice;
  /**
   * As a primitive, this counter starts at 0 and is never null.
   */
  private int tickCount;

  private Runnable collectGoodsTask;

  private Runnable mPollTask;

  private Runnable CardBackAniTask;

  private Runnable TimerTask;

  private Runnable ChestAniTask;

  protected DownloadTask.OnResponseListener onResponseListener;

  protected DownloadTask.OnResponseListener onResponseListener2;

  protected DownloadTask.OnResponseListener onResponseListener3;

  protected DownloadTask.OnResponseListener onResponseListener4;
    private Integer WorldId = 0;
    private String WorldName = "0";
    private String WorldColor = "no";
    private Boolean WorldMusic = true;
    private Boolean WorldSounds = true;
    private String WorldLanguage = "en";
    public Boolean WorldShowHelp = true;
    public Boolean blockWagesUpdate = false;
    public Boolean WorldCollectAni = true;
    private String ThisGameCityImg = "london";

    private String ThisGamePlantageFields = "";
    private String ThisGamePlantageWorkers = "0";  // [Anz. Arbeiter]

    private Integer ThisGamePlantageWorkers1 = 0;
    private String AniGoldOrSilver = "Silver";
    private String ThisGameFinanceMsg = "";
    private String ThisGameFinanceMsgDate = "";
    private Integer ThisGamePlantageWorkersAvail = 0;
    private Integer ThisGamePlantageWorkersInUse = 0;
    private Integer ThisGamePlantageWages = 0;
    private Integer ThisGameWorkerFireCost = 300;
    private Integer ThisGamePlatageCocoaSum = 0;
    private Integer ThisGamePlatageCocoaSum1 = 0;
    private Integer ThisGamePlatageCoffeeSum = 0;
    private Integer ThisGamePlatageCoffeeSum1 = 0;
    private Integer ThisGamePlatageCottonSum = 0;
    private Integer ThisGamePlatageCottonSum1 = 0;
    private Integer ThisGamePlatageRiceSum = 0;
    private Integer ThisGamePlatageRiceSum1 = 0;
    private Integer ThisGamePlatageSpiceSum = 0;
    private Integer ThisGamePlatageSpiceSum1 = 0;
    private Integer ThisGamePlatageTobaccoSum = 0;
    private Integer ThisGamePlatageTobaccoSum1 = 0;
    private Integer ThisGamePlatageTeaSum = 0;
    private Integer ThisGamePlatageTeaSum1 = 0;
    private Integer ThisGamePlatageWineSum = 0;
    private Integer ThisGamePlatageWineSum1 = 0;
    private Integer ThisGamePlatageWoodSum = 0;
    private Integer ThisGamePlatageWoodSum1 = 0;
    private Integer ThisGameStorageLoadPercent = 0;
    private Integer ThisGameStorageLoadPercent1 = 0;
    private Integer ThisGameShipBasePrice = 2000;
    private Integer NextDayInSec = 0;
    private Integer OneDayInSec = 0;
    private Integer SecToFinishUpgrade = 0;
    private Integer ThisGamePlatageMaxWorkers = 30;
    private String FieldGoodSelected = "";

    private String ThisGameChestContent = "0";
    private Integer ThisGameChestContentVal = 0;
    private Integer ThisGameChestContentMax = 0;
    private Integer ThisGameAdMob = 0;
    private Boolean ThisGameAdMobNow = false;
    private Integer ThisGameChangeGold = 0;
    private Integer ThisGameChangeGetSilver = 0;
    private Integer ThisGameTutorial = 1;

    private Integer ThisGameTutorialField = 1;

    //PRODUCTION capacities & upgrades
        private Integer upgradeCapLevel = 0;
        private Integer upgradeCapMax = 0;
        private Integer upgradeCapStart = 50;
        private Integer upgradeCapCost = 0;
        private Integer upgradeCapDur = 0;

        private Integer upgradeWrkLevel = 0;
        private Integer upgradeWrkMax = 0;
        private Integer upgradeWrkCost = 0;
        private Integer upgradeWrkDur = 0;

        private Integer upgradeShipLevel = 0;
        private Integer upgradeShipMax = 0;
        private Integer upgradeShipCost = 0;
        private Integer upgradeShipDur = 0;

        private Integer upgradeManLevel = 0;
        private Integer upgradeManMax = 0;
        private Integer upgradeManCost = 0;
        private Integer upgradeManDur = 0;

        private Integer upgradePlantCapLevel = 0;
        private Integer upgradePlantCapMax = 0;
        private Integer upgradePlantCapCost = 0;
        private Integer upgradePlantCapDur = 0;
        private Integer upgradePlantCapStart = 0;
        private Integer upgradePlantCapPerLev = 0;
    private Integer upgradeFinishedInDays = 0;
    private String upgrading = "";


    private Integer upgradeFinishGold = 0;


    private Integer CardAniCounter = 1;             // CARDS animation frame counter
    private String CardAniName = "UpCapacity";   // Initial Wert

    private Integer fieldsToHarvest = 0;
    private String fieldsCollectQueue = "";     // Field IDs separated by '#'

    private Integer collectByManagerSinceLastV = 0;


    private String lastChestOnField = "-1";

    private Boolean TriggerNewDate = true;
    private Boolean TriggerNewSilver = true;
    private Boolean TriggerNewGold = true;
    private Boolean TriggerNewField = true;
    private Boolean TriggerNewWorkers = true;
    private Boolean TriggerNewFinanceMsg = true;
    private Boolean dialogManagerCollectVisible = false;
    private Boolean dialoglostWorkersVisible = false;
    private Boolean dialoglostGoodsVisible = false;

    private Boolean dataChanged = true;
    private Boolean ShowWoodResTotal = false;
    private Boolean FirstStart = true;
    private Boolean FirstPlantageDraw = true;

    private Boolean InitGoodValues = true;

    private String ShippingData = "";
    private Integer hireValue = 0;
    private Integer fireValue = 0;
    private Integer shippingCosts = 0;

  /**
   * These primitive floats start at 0.0 and can never be null, unlike the wrapper fields above.
   */
    private float x1 = 0,x2 = 0,y1 = 0,y2 = 0,t1=0, t2=0;
	private long lastUpdate = 0;
	private Boolean updateRunning = false;

    /**
     * A Handler made with no arguments binds to the looper of the thread that creates the
     * activity, so all these runnables run on that thread.
     */
    private Handler mHandler= new Handler();
    private Handler HandlerCardAni = new Handler();
    private Handler HandlerTimer = new Handler();

    /**
     * The constructor only builds the handlers, runnables and listeners. Nothing is posted or
     * started here.
     */
    public ActivityPlantage() {
        HandlerCollectGoods = new Handler();
        HandlerChestAni = new Handler();
        TutorialDialogOpen = false;
        showWagesInfo = true;
        StorageAvailable = 0;
        ChestAni = 0;
        ChestAni2 = 0;
        fieldSellPrice = 0;
        tickCount = 0;

        collectGoodsTask = new Runnable() {
            public void run() {
                // A queue of zero or one character is never sent.
                if (fieldsCollectQueue.length() > 1) {
                    // split drops trailing empty strings, so "12#15#" counts as two IDs.
                    String[] CollectIDs = fieldsCollectQueue.split("#");
                    CollectTask = new DownloadTask(ActivityPlantage.this, getString(R.string.pleaseWaitMsg), onResponseListener4);
                    CollectTask.paramFunction = "PLANTCOLLECTGOODS";
                    CollectTask.paramVersion = "0.762";
                    CollectTask.paramFieldID = fieldsCollectQueue;
                    // The queue is emptied as soon as it is handed to the task. Fields queued
                    // while this request runs go into the next batch.
                    fieldsCollectQueue = "";
                    CollectTask.paramID = UserID;
                    CollectTask.paramWorldId = WorldId;
                    // The wait dialog is shown only for batches of more than three fields. Smaller
                    // collects run without blocking the screen.
                    if (CollectIDs.length>3)
                        CollectTask.showWaitDialog = true;
                    else
                        CollectTask.showWaitDialog = false;

                    try {
                            CollectTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                    } catch (Exception e) {
                        if (ActivityMain.DebugMode)
                            Log.d("VermeerTag", "Exception Error: " + e.getMessage());

                    }
                    // Resetting lastUpdate lets the next poll fetch at once instead of waiting out
                    // the 25 s gap.
                    lastUpdate = 0;
                }
            }
        };

        mPollTask = new Runnable() {
            public void run() {
                // While an update is running the poll returns without rescheduling itself. The
                // same applies in offline mode below.
                if (updateRunning) return;

                // Pending polls are cleared so only the one posted at the end stays queued.
                mHandler.removeCallbacksAndMessages(null);

                if (ActivityMain.runOffline == true) return;
                if (lastUpdate > 0) {
                    // The poll repeats every 60 s but skips the server call if the last update was
                    // under 25 s ago. lastUpdate = 0 means no recent update and always fetches.
                    if (System.currentTimeMillis()-lastUpdate < 1000*25) {
                        if (ActivityMain.DebugMode) Log.d("VermeerTag", "Cancel Plantage POLLTASK last update less than 25s (PLANTUPD)");
                    } else
                    {
                        startUpdate("0");
                    }
                } else {
                    startUpdate("0");
                }

                mHandler.postDelayed(mPollTask, 1000*60);
            }
        };

        CardBackAniTask = new Runnable() {

            @Override
            public void run() {
                // Frames 1-17 animate the card back, the rest up to 70 is a pause
                CardAniCounter++;
                if (CardAniCounter > 70) {
                    CardAniCounter = 1;
                }
                // Frame 17 puts the card back to image 1, which it keeps during the pause.
                if (CardAniCounter == 17) {
                    LinearLayout LinLayField = (LinearLayout) findViewById(getResources().getIdentifier("LinLay" + CardAniName, "id", getPackageName()));
                    LinLayField.setBackgroundResource(getApplicationContext().getResources().getIdentifier("card_back_front_green_empty_sml" + "1", "drawable", getApplicationContext().getPackageName()));
                } else if (CardAniCounter < 17) {
                    LinearLayout LinLayField = (LinearLayout) findViewById(getResources().getIdentifier("LinLay" + CardAniName, "id", getPackageName()));
                    LinLayField.setBackgroundResource(getApplicationContext().getResources().getIdentifier("card_back_front_green_empty_sml" + String.valueOf(CardAniCounter), "drawable", getApplicationContext().getPackageName()));
                }
                HandlerCardAni.postDelayed(CardBackAniTask, 100);
            }
        };

        ChestAniTask = new Runnable() {

            @Override
            public void run() {
                // Chest wobbles over frames 1-8, pauses longer on frame 0
                ChestAni++;
                // The counter runs from 0 to 11. Drawables chest0 to chest11 must exist, since
                // every frame loads one.
                if (ChestAni > 11) {
                    ChestAni = 0;
                }
                if (ChestAni == 1) iVChestAni.setRotation(10F);
                if (ChestAni == 2) iVChestAni.setRotation(20F);
                if (ChestAni == 3) iVChestAni.setRotation(10F);
                if (ChestAni == 4) iVChestAni.setRotation(0F);
                if (ChestAni == 5) iVChestAni.setRotation(-10F);
                if (ChestAni == 6) iVChestAni.setRotation(-20F);
                if (ChestAni == 7) iVChestAni.setRotation(-10F);
                // Frames 9 to 11 set no rotation and keep the 0 from frame 8.
                if (ChestAni == 8) iVChestAni.setRotation(0F);

                iVChestAni.setImageResource(getApplicationContext().getResources().getIdentifier("chest" + String.valueOf(ChestAni), "drawable", getApplicationContext().getPackageName()));

                // Frame 0 is held for 4 s and every other frame for 70 ms, so one wobble cycle
                // lasts about 4 s + 11 × 70 ms = 4.77 s.
                if (ChestAni == 0) {
                    HandlerChestAni.postDelayed(ChestAniTask, 4000);
                } else {
                    HandlerChestAni.postDelayed(ChestAniTask, 70);
                }
            }
        };

        TimerTask = new Runnable() {
            public void run() {

                // Counts down to the next game day once per second
                NextDayInSec -= 1;

                if (SecToFinishUpgrade > 0) {
                    SecToFinishUpgrade -= 1;
                    // One hour is a 24th of the game day. With OneDayInSec = 2400 an hour is
                    // 100 s, and NextDayInSec = 450 rounds 4.5 to 5 and shows "05".
                    double OneHourtemp = 1 * (OneDayInSec / 24.0);
                    TextView tVUpgradeDuration = (TextView) findViewById(R.id.tVUpgradeDuration);
                    double CurrentTimetemp = NextDayInSec;
                    String tmpStr = String.valueOf(Math.round(CurrentTimetemp / OneHourtemp));
                    double CurrentTime2 = NextDayInSec;
                    double CurTemp = (Math.round(CurrentTime2 / OneHourtemp));
                    double CurTemp2 = (Math.round(CurrentTime2 / OneHourtemp));
                    // Rounding can reach 24 just after the day resets. For example 2350 / 100 =
                    // 23.5 rounds to 24, so it is shown as 23 and the hour part stays between 00
                    // and 23.
                    if (CurTemp2 == 24) tmpStr = "23";
                    CurrentTime2 = NextDayInSec;
                    CurTemp = (Math.round(CurrentTime2 / OneHourtemp));
                    if (CurTemp < 10)
                        tmpStr = "0" + String.valueOf(Math.round(CurrentTimetemp / OneHourtemp));

                    // The days shown are upgradeFinishedInDays - 1, because the hours already
                    // count the rest of the current day.
                    tVUpgradeDuration.setText("Restdauer: " + String.valueOf(upgradeFinishedInDays - 1) + "d:" + tmpStr + "h");

                    if (SecToFinishUpgrade == 0) {
                        int tmpRandAdBuyBonusLeftSID = (int) Math.round(Math.random() * 500);
                        if (ActivityMain.DebugMode) Log.v("DEBUG", "NewRand Poll Task (upgrade finished): " + tmpRandAdBuyBonusLeftSID);
                    }
                }

                if (NextDayInSec == 0) {
                    // The day counter stops at zero and never goes negative.
                    if (upgradeFinishedInDays > 0) {
                        upgradeFinishedInDays -= 1;
                    }
                    // This is the day rollover. The countdown restarts from the day length, and a
                    // day shorter than 20 s is stretched to 60 s. That covers OneDayInSec still
                    // being 0 before the first update, which would otherwise fire every tick.
                    NextDayInSec = OneDayInSec;
                    if (NextDayInSec < 20) NextDayInSec = 60;
                    startUpdate("1");
                }

                // Any pending tick is dropped first, so a second post of TimerTask cannot start a
                // parallel one-second chain.
                HandlerTimer.removeCallbacksAndMessages(null);
                HandlerTimer.postDelayed(TimerTask, 1000);
            }
        };

        onResponseListener = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {

                TextView tVError = (TextView)findViewById(R.id.tVError);
                // Only the slow-connection message is hidden here. Any other error text stays
                // visible.
                if (tVError.getText().equals(getString(R.string.ErrorConnectionSlow)) && tVError.getVisibility() == View.VISIBLE) {
                    tVError.setVisibility(View.GONE);
                }

                if (UpdateTask.paramFunction.equals("PLANTUPD")) {
                    if (CheckForErrors(UpdateTask)) {
                        if (ActivityMain.DebugMode) Log.v("VermeerTag","DEBUG-PLANTUPD: Kein ERROR BEI UEBERTRAGUNG?!");
                        // dataChanged is cleared before the reply is applied, so the update itself
                        // starts out marked as unchanged.
                        dataChanged = false;
                        receiveUpdate(UpdateTask.result);
                    } else {
                        if (ActivityMain.DebugMode) Log.v("VermeerTag", "TIMEOUT");
                    }

                }
          }
            @Override
            public void onFailure(String message) {


            	if (ActivityMain.DebugMode) Log.v("VermeerTag","Error: " + message);

            }
        };

        onResponseListener2 = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {

                TextView tVError = (TextView)findViewById(R.id.tVError);
                if (tVError.getText().equals(getString(R.string.ErrorConnectionSlow)) && tVError.getVisibility() == View.VISIBLE) {
                    tVError.setVisibility(View.GONE);
                }

                if (ActionTask.paramFunction.equals("PLANTHIRE")) {
                    if (CheckForErrors(ActionTask)) {
                        receiveHire(ActionTask.result);
                    } else {
                        if (ActivityMain.DebugMode) Log.v("TMP", "TIMEOUT");
                    }
                }

                if (ActionTask.paramFunction.equals("PLANTFIRE")) {
                    if (CheckForErrors(ActionTask)) {
                        receiveFire(ActionTask.result);

                    } else {
                        if (ActivityMain.DebugMode) Log.v("TMP", "TIMEOUT");
                    }
                }

                if (ActionTask.paramFunction.equals("UPGRADEPLANT")) {
                    if (CheckForErrors(ActionTask)) {
                        receiveUpgrade(ActionTask.result);

                    } else {
                        if (ActivityMain.DebugMode) Log.v("TMP", "TIMEOUT");
                    }
                }

                // After any hire, fire or upgrade reply, even one that failed CheckForErrors, a
                // fresh update is forced so the screen shows the server's state.
                dataChanged = true;
                lastUpdate = 0;
                startUpdate("2");
            }
            @Override
            public void onFailure(String message) {

                if (ActivityMain.DebugMode) Log.v("TMP", "Error: " + message);

            }
        };

        onResponseListener3 = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {
                if (WageTask.paramFunction.equals("PLANTSETWAGE")) {
    			    receiveSetWage(WageTask.result);
                    refreshScreen(false);
                }
            }
            @Override
            public void onFailure(String message) {

                if (ActivityMain.DebugMode) Log.v("TMP", "Error: " + message);

            }
        };

        onResponseListener4 = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {

                // A refresh after collecting is skipped when an update is already running, so no
                // second update overlaps it.
                if (!updateRunning) {
                    dataChanged = true;
                    lastUpdate = 0;
                    startUpdate("3");
                }

            }
            @Override
            public void onFailure(String message) {

                if (ActivityMain.DebugMode) Log.v("TMP", "Error: " + message);

            }
        };
    }
	/**
	 * Written only when the wage slider is released, not on every step while dragging.
	 */
	/**
	 * Per-good amounts offered for shipping. Each popup row and the send-time sum read these, and
	 * a zero hides that good's row.
	 */
	/**
	 * Rebuilt on every tap on the goods area. The swipe handler and the ship button both reach the
	 * popup's views through this field, so they always act on the latest popup.
	 */
	/**
	 * Touch-down and touch-up positions for the swipe on the ship target rows.
	 */

	/**
	 * Sends a silent PLANTUPD poll. It does nothing without a network or while an earlier poll is
	 * still flagged as running. lastUpdate records when this poll started.
	 */
	private void startUpdate(String paramValue) {
		ConnectivityManager localConnectivityManager = (ConnectivityManager)getSystemService("connectivity");
		if (ActivityMain.isNetworkAvailable(localConnectivityManager)) {
			// The flag is set before the task is built, so a second call made before the reply
			// arrives returns here.
			if(updateRunning) { return; }
			updateRunning = true;
			lastUpdate = System.currentTimeMillis();
			UpdateTask = new DownloadTask(this, getString(R.string.pleaseWaitMsg), onResponseListener);
			UpdateTask.paramFunction = "PLANTUPD";
			UpdateTask.paramVersion = "0.762";
			UpdateTask.paramID = UserID;
			UpdateTask.paramValue = paramValue;
			// only tutorial steps 19 to 24 are sent along
			if(ThisGameTutorial > 18 && ThisGameTutorial < 25) { UpdateTask.paramText = String.valueOf(ThisGameTutorial); }
			else { UpdateTask.paramText = "0"; }
			UpdateTask.paramWorldId = WorldId;
			// Polls run without the wait dialog so they do not block the screen.
			UpdateTask.showWaitDialog = false;
			try {
				UpdateTask.execute(new String[] { "https://www.plantation-server.example/"+ActivityMain.WWWurl });
			} catch (Exception e) { if (ActivityMain.DebugMode) { Log.d("VermeerTag", "Exception Plantage Poll Task execute: "+e.getMessage()); }
			}
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plantage);
		// Keeps the display awake while this screen is open.
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", 0);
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

		// A stored language of "0" means follow the device language. Otherwise the stored code
		// overrides the default locale and the resources, so later getString calls use it.
		if(WorldLanguage.equals("0")) {
			WorldLanguage = Locale.getDefault().getLanguage();
		}
		if(!Locale.getDefault().getLanguage().equals(WorldLanguage)) {
			Locale locale = new Locale(WorldLanguage);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}

		ConnectivityManager localConnectivityManager = (ConnectivityManager)getSystemService("connectivity");
		// Without a network a non-cancelable alert is shown and its OK button closes the screen.
		// Setup below still runs, so the views are filled behind the alert.
		if (!ActivityMain.isNetworkAvailable(localConnectivityManager)) {
			new AlertDialog.Builder(this)
				.setMessage(R.string.ErrorNoInternet)
		        .setCancelable(false)
					.setPositiveButton(getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface ErrorInternet,int ErrorId) {
							finish();
						}
					})
				.show();
			if (ActivityMain.DebugMode) { Log.v("VermeerTag", "no internet skip request (Main)"); }
		}
		// Game data is kept per world in its own preferences file, e.g. world 2 reads
		// "ArtTraderPrefs2".
		ArtTraderPrefs = getSharedPreferences("ArtTraderPrefs"+WorldId, 0);		
		
		ThisGameTutorial = ArtTraderPrefs.getInt("AppPrefsTutorial", 1);
		ThisGameDate = ArtTraderPrefs.getString("AppPrefsDate", "01.01.1913");
		ThisGameSilver = ArtTraderPrefs.getString("AppPrefsSilver", "0");
		ThisGameGold = ArtTraderPrefs.getString("AppPrefsGold", "0");
		ThisGameCity = ArtTraderPrefs.getString("AppPrefsCity", "London");
		ThisGameCityImg = ArtTraderPrefs.getString("AppPrefsCityImg", "london");
		ThisGameCityArt = ArtTraderPrefs.getString("AppPrefsCityArt", "Plantage");
		// Field and worker keys carry the city image name as suffix, e.g.
		// "AppPrefsPlantFieldlondon", so each city keeps its own plantation values.
		ThisGamePlantageFields = ArtTraderPrefs.getString("AppPrefsPlantField"+ThisGameCityImg, "");
		ThisGamePlantageWorkers = ArtTraderPrefs.getString("AppPrefsPlantWorkers"+ThisGameCityImg, "0");
		ThisGameAdMobNow = ArtTraderPrefs.getBoolean("AppPrefsAdMobNow", false);
		ThisGameShipBasePrice = ArtTraderPrefs.getInt("AppPrefsShipBasePrice", 2000);
		
		iVCityBackground = (ImageView) findViewById(R.id.iVCityBackground);
		// The background is looked up by name, e.g. "city_london_sml". getIdentifier returns 0
		// when no drawable of that name exists.
		int resIconCity = getApplicationContext().getResources().getIdentifier("city_"+ThisGameCityImg+"_sml", "drawable", getApplicationContext().getPackageName());
		iVCityBackground.setImageResource(resIconCity);
		
		tVDate = (TextView) findViewById(R.id.tVDate);
		tVDate.setText(ThisGameDate);
		tVSilver = (TextView) findViewById(R.id.tVSilver);
		tVSilver.setText(ActivityMain.formatValue(ThisGameSilver));
		tVGold = (TextView) findViewById(R.id.tVGold);
		// When AppPrefsAdMobNow is set, the gold amount gets a trailing "+".
		if (ThisGameAdMobNow) {
			tVGold.setText(ActivityMain.formatValue(ThisGameGold) + "+");	
		} else {
			tVGold.setText(ActivityMain.formatValue(ThisGameGold));
		}

		tVPlantageHead = (TextView) findViewById(R.id.tVPlantageHead);
		tVPlantageHead.setText(getString(R.string.plantage)+" in "+ThisGameCity);
		
		tVWorkerHead = (TextView) findViewById(R.id.tVWorkerHead);
		tVWorkerHead.setText(getString(R.string.workers)+" in "+ThisGameCity);

		tVWorkersWages = (TextView) findViewById(R.id.tVWorkersWages);
		tVTotalWagesPerDay = (TextView) findViewById(R.id.tVTotalWagesPerDay);
		
		LinLayGoods = (LinearLayout) findViewById(R.id.LinLayGoods);
		ScrollView1 = (ScrollView) findViewById(R.id.scrollView1);

		
		// World 2 uses its own world select icon.
		if(WorldId==2) {
			ImageView iVWorldSelect = (ImageView) findViewById(R.id.iVWorldSelect);
			iVWorldSelect.setImageResource(R.drawable.world_select_sml2);
		}
		
		// German symbols fix the grouping separator to "." whatever the device locale, e.g. 12500
		// formats as "12.500". The same strings end up in the PLANTSHIPGOODS request.
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.GERMAN);
		f2 = new DecimalFormat("#,###", otherSymbols);
		
		// The "goTo" extra chooses which tab opens first: Plantage, Sabotage, Workers or Info.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if(extras.getString("goTo").equals("Plantage")) { onClickPlantageMain(findViewById(R.id.iVBtnPlantage)); }
			if(extras.getString("goTo").equals("Sabotage")) { onClickPlantageMain(findViewById(R.id.iVBtnSabotage)); }
			if(extras.getString("goTo").equals("Workers")) { onClickPlantageMain(findViewById(R.id.iVBtnWorker)); }
			if(extras.getString("goTo").equals("Info")) { onClickPlantageMain(findViewById(R.id.iVBtnInfo)); }
		}
		
		// The hire and fire handlers are run once at start-up with their "0Sub" views.
		onClickchangeWorkHire(findViewById(R.id.iVHire0Sub));
		onClickchangeWorkFire(findViewById(R.id.iVFire0Sub));

		((SeekBar) findViewById(R.id.sBWages)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar sBWages, int progress,boolean fromUser) { 
			// The wage never goes below 1. A drag to 0 is pushed back to 1 and the label shows 1.
			if(progress<1) { sBWages.setProgress(1); progress=1; }
			tVWorkersWages.setText(String.valueOf(progress));
			Integer Salary = 0;
			// The worker count is parsed from its stored string. If parsing fails it stays 0 and
			// the total shows "0".
			try { Salary = Integer.parseInt(ThisGamePlantageWorkers); } catch ( NumberFormatException e ) {if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) "+e.getMessage()); }}
			
			// Daily total is workers times wage, e.g. 12 workers at wage 5 give 60.
			Integer SumSalary = Salary * progress;
			if(SumSalary!=0) { tVTotalWagesPerDay.setText(getString(R.string.wagesTotal)+" "+f2.format(SumSalary)); }
			else { tVTotalWagesPerDay.setText(getString(R.string.wagesTotal)+" 0"); }	
			
		} 
		public void onStartTrackingTouch(SeekBar sBWages) { } 
		public void onStopTrackingTouch(SeekBar sBWages) {
			// The wage is kept locally even when the request below is skipped because of offline
			// mode or a missing network.
			ThisGamePlantageWages = sBWages.getProgress();
			if(ActivityMain.runOffline) { return; }
			ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			if(ActivityMain.isNetworkAvailable(conMgr)) {
				WageTask = new DownloadTask(ActivityPlantage.this, getString(R.string.pleaseWaitMsg), onResponseListener3);
				WageTask.paramFunction = "PLANTSETWAGE";
				WageTask.paramVersion = "0.762";                                                           
				WageTask.paramID = UserID;
				WageTask.paramWorldId = WorldId;
				WageTask.paramPrice = ThisGamePlantageWages;
				WageTask.showWaitDialog = false;
				try {
		            WageTask.execute(new String[] { "https://www.plantation-server.example/"+ActivityMain.WWWurl });  
				} catch (Exception e) { if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception: "+e.getMessage()); }
				}
			}
		}
		});
		
	
		// Swipe handler for the target rows in the ship popup. ACTION_DOWN must return true, or
		// the view would not receive the matching ACTION_UP.
		final View.OnTouchListener handleTouch = new View.OnTouchListener() { 
			 public boolean onTouch(View v, MotionEvent event) { 
			 switch (event.getAction()) { 
			 case MotionEvent.ACTION_DOWN: { 
		     	 x1 = event.getX();
		         y1 = event.getY();
		         t1 = System.currentTimeMillis();
		         return true;
			 }
			 case MotionEvent.ACTION_UP: { 
			     x2 = event.getX();
			     y2 = event.getY();
			     t2 = System.currentTimeMillis();

			     // Only the horizontal positions decide. A finger moving left acts like the right
			     // arrow. Any other release, including a tap with no horizontal movement, acts
			     // like the left arrow.
			     if (x1 > x2) { // LEFT SWIPE
			    	 ImageView iVShipTargetCityRight = (ImageView) fieldDialog.findViewById(R.id.iVShipTargetCityRight);
			    	 iVShipTargetCityRight.performClick();
		         } else { // RIGHT SWIPE
			    	 ImageView iVShipTargetCityLeft = (ImageView) fieldDialog.findViewById(R.id.iVShipTargetCityLeft);
			    	 iVShipTargetCityLeft.performClick();
		         }
		    	 return true;
		        } 
		      } 
			 return false; 
		    } 
		};
		
		if(!WorldShowHelp) {
			findViewById(R.id.iVHelp2).setVisibility(View.GONE);
			findViewById(R.id.iVHelp3).setVisibility(View.GONE);
		}
		
		
		LinLayGoods.setOnClickListener(new View.OnClickListener() {
			public void onClick(View Btn) {
				
				// With nothing harvested, the popup is not opened. An error text is shown in the
				// activity and hidden again after 5000 ms.
				if(ThisGamePlatageCocoaSum == 0 && ThisGamePlatageCoffeeSum == 0 && ThisGamePlatageCottonSum == 0 && ThisGamePlatageRiceSum == 0 && ThisGamePlatageSpiceSum == 0 && ThisGamePlatageTeaSum == 0 && ThisGamePlatageTobaccoSum == 0 && ThisGamePlatageWineSum == 0 && ThisGamePlatageWoodSum == 0) {
					TextView tVError = (TextView) findViewById(R.id.tVError);
					tVError.setText(getString(R.string.shipError));
					// 0 is View.VISIBLE.
					tVError.setVisibility(0);
					new Handler().postDelayed(new Runnable() { public void run(){ findViewById(R.id.tVError).setVisibility(View.GONE); } }, 5000);
					return;
				}
				

				fieldDialog = new Dialog(ActivityPlantage.this);
				fieldDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				fieldDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				fieldDialog.setContentView(R.layout.popup_plantage_ship_goods);
				fieldDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				fieldDialog.getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
				fieldDialog.setCancelable(true);
				
				// Each ship upgrade level is shown as 2 % off the freight, e.g. level 3 shows
				// "(-6%)".
				if(upgradeShipLevel > 0) {
					TextView tVShipCostHead = (TextView) fieldDialog.findViewById(R.id.tVShipCostHead);
					tVShipCostHead.setText(getString(R.string.plantShipGoodsFreightCosts)+" (-"+String.valueOf(upgradeShipLevel  * 2)+"%)");
				}
				
				
				final LinearLayout lLCocoaAll = (LinearLayout) fieldDialog.findViewById(R.id.lLCocoaAll);
				final SeekBar sBCocoa = (SeekBar) fieldDialog.findViewById(R.id.sBCocoa);
				final TextView tVCocoaMax = (TextView) fieldDialog.findViewById(R.id.tVCocoaMax);
				final TextView tVCocoaSelected = (TextView) fieldDialog.findViewById(R.id.tVCocoaSelected);
				if(ThisGamePlatageCocoaSum > 0) {
					lLCocoaAll.setVisibility(View.VISIBLE);
					
					// The slider moves in steps of 10 t, 50 t above 750 t, or 100 t above 2500 t.
					// The step is stored as a String tag, and every later reader compares the tag
					// with "50" and "100".
					int iTag = 10;
					if(ThisGamePlatageCocoaSum > 750) { iTag = 50; }
					if(ThisGamePlatageCocoaSum > 2500) { iTag = 100; }
					sBCocoa.setTag(String.valueOf(iTag));
					// The sum is an Integer, so the division is already whole. One extra position
					// lets the last step reach the full amount. Example: 760 t gives step 50 and
					// 760/50+1 = 16 positions, and 16×50 = 800 is capped to 760 when read.
					int iMax = (int) (Math.floor(ThisGamePlatageCocoaSum / iTag)+1);
					sBCocoa.setMax(iMax);
					// SeekBar clamps progress to its max, so passing the full sum puts the thumb
					// at the last position and everything starts selected.
					sBCocoa.setProgress(ThisGamePlatageCocoaSum);
					tVCocoaMax.setText(f2.format(ThisGamePlatageCocoaSum)+"t");
					tVCocoaSelected.setText(f2.format(ThisGamePlatageCocoaSum)+"t");
					
					sBCocoa.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						public void onStopTrackingTouch(SeekBar seekBar) { }
						public void onStartTrackingTouch(SeekBar seekBar) { }
						public void onProgressChanged(SeekBar seekBar, int SelVal,boolean fromUser) {
						
							int iTag1 = 10;
							if(sBCocoa.getTag().equals("50")) { iTag1 = 50; }
							if(sBCocoa.getTag().equals("100")) { iTag1 = 100; }
							// The position times the step is the amount. Anything above the stock,
							// which only the last position can reach, is shown as the stock.
							int curr = SelVal * iTag1;
							if(curr>ThisGamePlatageCocoaSum) { tVCocoaSelected.setText(f2.format(ThisGamePlatageCocoaSum)+"t"); }
							else {
								tVCocoaSelected.setText(f2.format(curr)+"t");
							}
							// Freight is recalculated on every slider move so the cost shown
							// follows the selection.
							calcShippingCosts(false);
						}		
					});
				} else {
					// A hidden row still gets a tag and progress 0. The send code reads the tag
					// and progress of all nine sliders, and this row then adds 0 t.
					sBCocoa.setTag("10");
					lLCocoaAll.setVisibility(View.GONE);
					sBCocoa.setProgress(0);
				}
				
				
				// This row and every one below repeat the cocoa rules with their own stock sum.
				final LinearLayout lLCoffeeAll = (LinearLayout) fieldDialog.findViewById(R.id.lLCoffeeAll);
				final SeekBar sBCoffee = (SeekBar) fieldDialog.findViewById(R.id.sBCoffee);
				final TextView tVCoffeeMax = (TextView) fieldDialog.findViewById(R.id.tVCoffeeMax);
				final TextView tVCoffeeSelected = (TextView) fieldDialog.findViewById(R.id.tVCoffeeSelected);
				if(ThisGamePlatageCoffeeSum > 0) {
					lLCoffeeAll.setVisibility(View.VISIBLE);

					int iTag = 10;
					if(ThisGamePlatageCoffeeSum > 750) { iTag = 50; }
					if(ThisGamePlatageCoffeeSum > 2500) { iTag = 100; }
					sBCoffee.setTag(String.valueOf(iTag));
					int iMax = (int) (Math.floor(ThisGamePlatageCoffeeSum / iTag)+1);
					sBCoffee.setMax(iMax);
					sBCoffee.setProgress(ThisGamePlatageCoffeeSum);
					tVCoffeeMax.setText(f2.format(ThisGamePlatageCoffeeSum)+"t");
					tVCoffeeSelected.setText(f2.format(ThisGamePlatageCoffeeSum)+"t");
					
					sBCoffee.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						public void onStopTrackingTouch(SeekBar seekBar) { }
						public void onStartTrackingTouch(SeekBar seekBar) { }
						public void onProgressChanged(SeekBar seekBar, int SelVop,boolean fromUser) {
							int iTag1 = 10;
							if(sBCoffee.getTag().equals("50")) { iTag1 = 50; }
							if(sBCoffee.getTag().equals("100")) { iTag1 = 100; }
							int curr = SelVop * iTag1;
							if(curr>ThisGamePlatageCoffeeSum) { tVCoffeeSelected.setText(f2.format(ThisGamePlatageCoffeeSum)+"t"); } 
							else {
								tVCoffeeSelected.setText(f2.format(curr)+"t");
							}
							calcShippingCosts(false);
						}		
					});
				} else {
					sBCoffee.setTag("10");
					sBCoffee.setProgress(0);
					lLCoffeeAll.setVisibility(View.GONE);
				}

				
				
				final LinearLayout lLCottonAll = (LinearLayout) fieldDialog.findViewById(R.id.lLCottonAll);
				final SeekBar sBCotton = (SeekBar) fieldDialog.findViewById(R.id.sBCotton);
				final TextView tVCottonMax = (TextView) fieldDialog.findViewById(R.id.tVCottonMax);
				final TextView tVCottonSelected = (TextView) fieldDialog.findViewById(R.id.tVCottonSelected);
				if(ThisGamePlatageCottonSum > 0) {
					lLCottonAll.setVisibility(View.VISIBLE);

					int iTag = 10;
					if(ThisGamePlatageCottonSum > 750) { iTag = 50; }
					if(ThisGamePlatageCottonSum > 2500) { iTag = 100; }
					sBCotton.setTag(String.valueOf(iTag));
					int iMax = (int) (Math.floor(ThisGamePlatageCottonSum / iTag)+1);
					sBCotton.setMax(iMax);
					sBCotton.setProgress(ThisGamePlatageCottonSum);
					tVCottonMax.setText(f2.format(ThisGamePlatageCottonSum)+"t");
					tVCottonSelected.setText(f2.format(ThisGamePlatageCottonSum)+"t");
					
					sBCotton.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						public void onStopTrackingTouch(SeekBar seekBar) { }
						public void onStartTrackingTouch(SeekBar seekBar) { }
						public void onProgressChanged(SeekBar seekBar, int SelP,boolean fromUser) {
							int iTag1 = 10;
							if(sBCotton.getTag().equals("50")) { iTag1 = 50; }
							if(sBCotton.getTag().equals("100")) { iTag1 = 100; }
							int curr = SelP * iTag1;
							if(curr>ThisGamePlatageCottonSum) { tVCottonSelected.setText(f2.format(ThisGamePlatageCottonSum)+"t"); } 
							else {
								tVCottonSelected.setText(f2.format(curr)+"t");
							}
							calcShippingCosts(false);
						}		
					});
				} else {
					sBCotton.setTag("10");
					sBCotton.setProgress(0);
					lLCottonAll.setVisibility(View.GONE);
				}

				
				final LinearLayout lLRiceAll = (LinearLayout) fieldDialog.findViewById(R.id.lLRiceAll);
				final SeekBar sBRice = (SeekBar) fieldDialog.findViewById(R.id.sBRice);
				final TextView tVRiceMax = (TextView) fieldDialog.findViewById(R.id.tVRiceMax);
				final TextView tVRiceSelected = (TextView) fieldDialog.findViewById(R.id.tVRiceSelected);
				if(ThisGamePlatageRiceSum > 0) {
					lLRiceAll.setVisibility(View.VISIBLE);

					int iTag = 10;
					if(ThisGamePlatageRiceSum > 750) { iTag = 50; }
					if(ThisGamePlatageRiceSum > 2500) { iTag = 100; }
					sBRice.setTag(String.valueOf(iTag));
					int iMax = (int) (Math.floor(ThisGamePlatageRiceSum / iTag)+1);
					sBRice.setMax(iMax);
					sBRice.setProgress(ThisGamePlatageRiceSum);
					tVRiceMax.setText(f2.format(ThisGamePlatageRiceSum)+"t");
					tVRiceSelected.setText(f2.format(ThisGamePlatageRiceSum)+"t");
					
					sBRice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						public void onStopTrackingTouch(SeekBar seekBar) { }
						public void onStartTrackingTouch(SeekBar seekBar) { }
						public void onProgressChanged(SeekBar seekBar, int SelP,boolean fromUser) {
							int iTag1 = 10;
							if(sBRice.getTag().equals("50")) { iTag1 = 50; }
							if(sBRice.getTag().equals("100")) { iTag1 = 100; }
							int curr = SelP * iTag1;
							if(curr>ThisGamePlatageRiceSum) { tVRiceSelected.setText(f2.format(ThisGamePlatageRiceSum)+"t"); } 
							else {
								tVRiceSelected.setText(f2.format(curr)+"t");
							}
							calcShippingCosts(false);
						}		
					});
				} else {
					sBRice.setTag("10");
					sBRice.setProgress(0);
					lLRiceAll.setVisibility(View.GONE);
				}

				
				
				final LinearLayout lLSpiceAll = (LinearLayout) fieldDialog.findViewById(R.id.lLSpiceAll);
				final SeekBar sBSpice = (SeekBar) fieldDialog.findViewById(R.id.sBSpice);
				final TextView tVSpiceMax = (TextView) fieldDialog.findViewById(R.id.tVSpiceMax);
				final TextView tVSpiceSelected = (TextView) fieldDialog.findViewById(R.id.tVSpiceSelected);
				if(ThisGamePlatageSpiceSum > 0) {
					lLSpiceAll.setVisibility(View.VISIBLE);

					int iTag = 10;
					if(ThisGamePlatageSpiceSum > 750) { iTag = 50; }
					if(ThisGamePlatageSpiceSum > 2500) { iTag = 100; }
					sBSpice.setTag(String.valueOf(iTag));
					int iMax = (int) (Math.floor(ThisGamePlatageSpiceSum / iTag)+1);
					sBSpice.setMax(iMax);
					sBSpice.setProgress(ThisGamePlatageSpiceSum);
					tVSpiceMax.setText(f2.format(ThisGamePlatageSpiceSum)+"t");
					tVSpiceSelected.setText(f2.format(ThisGamePlatageSpiceSum)+"t");
					
					sBSpice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						public void onStopTrackingTouch(SeekBar seekBar) { }
						public void onStartTrackingTouch(SeekBar seekBar) { }
						public void onProgressChanged(SeekBar seekBar, int SelP,boolean fromUser) {
							int iTag1 = 10;
							if(sBSpice.getTag().equals("50")) { iTag1 = 50; }
							if(sBSpice.getTag().equals("100")) { iTag1 = 100; }
							int curr = SelP * iTag1;
							if(curr>ThisGamePlatageSpiceSum) { tVSpiceSelected.setText(f2.format(ThisGamePlatageSpiceSum)+"t"); } 
							else {
								tVSpiceSelected.setText(f2.format(curr)+"t");
							}
							calcShippingCosts(false);
						}		
					});
				} else {
					sBSpice.setTag("10");
					sBSpice.setProgress(0);
					lLSpiceAll.setVisibility(View.GONE);
				}


				final LinearLayout lLTeaAll = (LinearLayout) fieldDialog.findViewById(R.id.lLTeaAll);
				final SeekBar sBTea = (SeekBar) fieldDialog.findViewById(R.id.sBTea);
				final TextView tVTeaMax = (TextView) fieldDialog.findViewById(R.id.tVTeaMax);
				final TextView tVTeaSelected = (TextView) fieldDialog.findViewById(R.id.tVTeaSelected);
				if(ThisGamePlatageTeaSum > 0) {
					lLTeaAll.setVisibility(View.VISIBLE);

					int iTag = 10;
					if(ThisGamePlatageTeaSum > 750) { iTag = 50; }
					if(ThisGamePlatageTeaSum > 2500) { iTag = 100; }
					sBTea.setTag(String.valueOf(iTag));
					int iMax = (int) (Math.floor(ThisGamePlatageTeaSum / iTag)+1);
					sBTea.setMax(iMax);
					sBTea.setProgress(ThisGamePlatageTeaSum);
					tVTeaMax.setText(f2.format(ThisGamePlatageTeaSum)+"t");
					tVTeaSelected.setText(f2.format(ThisGamePlatageTeaSum)+"t");
					
					sBTea.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						public void onStopTrackingTouch(SeekBar seekBar) { }
						public void onStartTrackingTouch(SeekBar seekBar) { }
						public void onProgressChanged(SeekBar seekBar, int SelP,boolean fromUser) {
							int iTag1 = 10;
							if(sBTea.getTag().equals("50")) { iTag1 = 50; }
							if(sBTea.getTag().equals("100")) { iTag1 = 100; }
							int curr = SelP * iTag1;
							if(curr>ThisGamePlatageTeaSum) { tVTeaSelected.setText(f2.format(ThisGamePlatageTeaSum)+"t"); } 
							else {
								tVTeaSelected.setText(f2.format(curr)+"t");
							}
							calcShippingCosts(false);
						}		
					});
				} else {
					sBTea.setTag("10");
					sBTea.setProgress(0);
					lLTeaAll.setVisibility(View.GONE);
				}
				

				
				final LinearLayout lLTobaccoAll = (LinearLayout) fieldDialog.findViewById(R.id.lLTobaccoAll);
				final SeekBar sBTobacco = (SeekBar) fieldDialog.findViewById(R.id.sBTobacco);
				final TextView tVTobaccoMax = (TextView) fieldDialog.findViewById(R.id.tVTobaccoMax);
				final TextView tVTobaccoSelected = (TextView) fieldDialog.findViewById(R.id.tVTobaccoSelected);
				if(ThisGamePlatageTobaccoSum > 0) {
					lLTobaccoAll.setVisibility(View.VISIBLE);

					int iTag = 10;
					if(ThisGamePlatageTobaccoSum > 750) { iTag = 50; }
					if(ThisGamePlatageTobaccoSum > 2500) { iTag = 100; }
					sBTobacco.setTag(String.valueOf(iTag));
					int iMax = (int) (Math.floor(ThisGamePlatageTobaccoSum / iTag)+1);
					sBTobacco.setMax(iMax);
					sBTobacco.setProgress(ThisGamePlatageTobaccoSum);
					tVTobaccoMax.setText(f2.format(ThisGamePlatageTobaccoSum)+"t");
					tVTobaccoSelected.setText(f2.format(ThisGamePlatageTobaccoSum)+"t");
					
					sBTobacco.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						public void onStopTrackingTouch(SeekBar seekBar) { }
						public void onStartTrackingTouch(SeekBar seekBar) { }
						public void onProgressChanged(SeekBar seekBar, int SelP,boolean fromUser) {
							int iTag1 = 10;
							if(sBTobacco.getTag().equals("50")) { iTag1 = 50; }
							if(sBTobacco.getTag().equals("100")) { iTag1 = 100; }
							int curr = SelP * iTag1;
							if(curr>ThisGamePlatageTobaccoSum) { tVTobaccoSelected.setText(f2.format(ThisGamePlatageTobaccoSum)+"t"); } 
							else {
								tVTobaccoSelected.setText(f2.format(curr)+"t");
							}
							calcShippingCosts(false);
						}		
					});
				} else {
					sBTobacco.setTag("10");
					sBTobacco.setProgress(0);
					lLTobaccoAll.setVisibility(View.GONE);
				}
				

				// Wood is shown through the views named Tree.
				final LinearLayout lLTreeAll = (LinearLayout) fieldDialog.findViewById(R.id.lLTreeAll);
				final SeekBar sBTree = (SeekBar) fieldDialog.findViewById(R.id.sBTree);
				final TextView tVTreeMax = (TextView) fieldDialog.findViewById(R.id.tVTreeMax);
				final TextView tVTreeSelected = (TextView) fieldDialog.findViewById(R.id.tVTreeSelected);
				if(ThisGamePlatageWoodSum > 0) {
					lLTreeAll.setVisibility(View.VISIBLE);

					int iTag = 10;
					if(ThisGamePlatageWoodSum > 750) { iTag = 50; }
					if(ThisGamePlatageWoodSum > 2500) { iTag = 100; }
					sBTree.setTag(String.valueOf(iTag));
					int iMax = (int) (Math.floor(ThisGamePlatageWoodSum / iTag)+1);
					sBTree.setMax(iMax);
					sBTree.setProgress(ThisGamePlatageWoodSum);
					tVTreeMax.setText(f2.format(ThisGamePlatageWoodSum)+"t");
					tVTreeSelected.setText(f2.format(ThisGamePlatageWoodSum)+"t");
					
					sBTree.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						public void onStopTrackingTouch(SeekBar seekBar) { }
						public void onStartTrackingTouch(SeekBar seekBar) { }
						public void onProgressChanged(SeekBar seekBar, int SelP,boolean fromUser) {
							int iTag1 = 10;
							if(sBTree.getTag().equals("50")) { iTag1 = 50; }
							if(sBTree.getTag().equals("100")) { iTag1 = 100; }
							int curr = SelP * iTag1;
							if(curr>ThisGamePlatageWoodSum) { tVTreeSelected.setText(f2.format(ThisGamePlatageWoodSum)+"t"); } 
							else {
								tVTreeSelected.setText(f2.format(curr)+"t");
							}
							calcShippingCosts(false);
						}		
					});
				} else {
					sBTree.setTag("10");
					sBTree.setProgress(0);
					lLTreeAll.setVisibility(View.GONE);
				}
				

				final LinearLayout lLWineAll = (LinearLayout) fieldDialog.findViewById(R.id.lLWineAll);
				final SeekBar sBWine = (SeekBar) fieldDialog.findViewById(R.id.sBWine);
				final TextView tVWineMax = (TextView) fieldDialog.findViewById(R.id.tVWineMax);
				final TextView tVWineSelected = (TextView) fieldDialog.findViewById(R.id.tVWineSelected);
				if(ThisGamePlatageWineSum > 0) {
					lLWineAll.setVisibility(View.VISIBLE);

					int iTag = 10;
					if(ThisGamePlatageWineSum > 750) { iTag = 50; }
					if(ThisGamePlatageWineSum > 2500) { iTag = 100; }
					sBWine.setTag(String.valueOf(iTag));
					int iMax = (int) (Math.floor(ThisGamePlatageWineSum / iTag)+1);
					sBWine.setMax(iMax);
					sBWine.setProgress(ThisGamePlatageWineSum);
					tVWineMax.setText(f2.format(ThisGamePlatageWineSum)+"t");
					tVWineSelected.setText(f2.format(ThisGamePlatageWineSum)+"t");
					
					sBWine.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						public void onStopTrackingTouch(SeekBar seekBar) { }
						public void onStartTrackingTouch(SeekBar seekBar) { }
						public void onProgressChanged(SeekBar seekBar, int SelP,boolean fromUser) {
							int iTag1 = 10;
							if(sBWine.getTag().equals("50")) { iTag1 = 50; }
							if(sBWine.getTag().equals("100")) { iTag1 = 100; }
							int curr = SelP * iTag1;
							if(curr>ThisGamePlatageWineSum) { tVWineSelected.setText(f2.format(ThisGamePlatageWineSum)+"t"); } 
							else {
								tVWineSelected.setText(f2.format(curr)+"t");
							}
							calcShippingCosts(false);
						}		
					});
				} else {
					sBWine.setTag("10");
					sBWine.setProgress(0);
					lLWineAll.setVisibility(View.GONE);
				}

				fieldDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) { }
				});
		
				final ImageView iVShipTargetCityRight = (ImageView) fieldDialog.findViewById(R.id.iVShipTargetCityRight);
				iVShipTargetCityRight.setOnClickListener(new View.OnClickListener() {
	            	public void onClick(View Btn) { onClickTargetSelection(Btn); }
				});
				
				final ImageView iVShipTargetCityLeft = (ImageView) fieldDialog.findViewById(R.id.iVShipTargetCityLeft);
				iVShipTargetCityLeft.setOnClickListener(new View.OnClickListener() {
	            	public void onClick(View Btn) { onClickTargetSelection(Btn); }
				});

				
				// Both target rows share the swipe handler, which clicks the arrows of the current
				// popup.
				final LinearLayout LinTarget1 = (LinearLayout) fieldDialog.findViewById(R.id.LinLayShipTarget1);
				LinTarget1.setOnTouchListener(handleTouch);
				final LinearLayout LinTarget2 = (LinearLayout) fieldDialog.findViewById(R.id.LinLayShipTarget2);
				LinTarget2.setOnTouchListener(handleTouch);

				final LinearLayout LinLayShipButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayShipButton);
				LinLayShipButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View Btn) {
						 playPunch(Btn);
						 LinearLayout LinLayShipButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayShipButton);
						 // The punch animation and sound play on every tap, even when one of the
						 // checks below refuses the shipment.
						 final Animation animPunch = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
						 LinLayShipButton.startAnimation(animPunch);
						 
						 
						 Integer tmpSilver = 0;
						 // Silver is stored as text. If parsing fails it stays 0, so any non-zero
						 // freight is refused below.
						 try { tmpSilver = Integer.parseInt(ThisGameSilver); } catch ( NumberFormatException e ) {if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (Plantage onClickField) "+e.getMessage()); }}


						 // A freight of 0 is treated as no goods selected. The checks come before
						 // the button is disabled, so the player can change the selection and tap
						 // again.
						 if(shippingCosts == 0) {
							 TextView tVError = (TextView) fieldDialog.findViewById(R.id.tVError);
							 tVError.setText(getString(R.string.plantShipErrorNoGoods));
							 tVError.setVisibility(0);
							 new Handler().postDelayed(new Runnable() { public void run(){ fieldDialog.findViewById(R.id.tVError).setVisibility(View.GONE); } }, 5000);
							 return;
						 }
						 
						 // The shipment is refused when freight exceeds the current silver.
						 if(shippingCosts > tmpSilver) {
							 TextView tVError = (TextView) fieldDialog.findViewById(R.id.tVError);
							 tVError.setText(getString(R.string.failLowSilver));
							 tVError.setVisibility(0);
							 new Handler().postDelayed(new Runnable() { public void run(){ fieldDialog.findViewById(R.id.tVError).setVisibility(View.GONE); } }, 5000);
							 return;
						 }

							ConnectivityManager localConnectivityManager = (ConnectivityManager)getSystemService("connectivity");
							// Without a network the tap returns silently and the button stays
							// enabled.
							if (!ActivityMain.isNetworkAvailable(localConnectivityManager)) { return; }
							 
							 // Disabled before sending so a second tap cannot send the same
							 // shipment twice.
							 LinLayShipButton.setEnabled(false);
							 
							 // The selector's tag holds the 1-based index of the chosen target.
							 // The city name is the first "#P#" field of that entry in
							 // ShippingData.
							 final Integer ShipTargetSelector = (Integer) fieldDialog.findViewById(R.id.LinLayShipTargetSelector).getTag();
							 final String [] splitShipData = ShippingData.split("##TARGET##");
							 String tmpShipCity = "";
							 if(ShipTargetSelector-1 > -1) { tmpShipCity = splitShipData[ShipTargetSelector-1].split("#P#")[0]; }
							 									
							 final ImageView iVShipXXL = (ImageView) fieldDialog.findViewById(R.id.iVShipXXL);
							 final LinearLayout LinLayFleetInfo = (LinearLayout) fieldDialog.findViewById(R.id.lLFieldInfo);
							 final int[] location = new int[2];
						     iVShipXXL.getLocationOnScreen(location);
						     final int ShipX = location[0];
						     final int ShipY = location[1];
						          
								AnimationSet animAlphaMoveShip = new AnimationSet(false);
								Animation animAlpha = new AlphaAnimation(0.0f, 1.0f);
								animAlpha.setStartOffset(0); 
								animAlpha.setDuration(500);
								animAlphaMoveShip.addAnimation(animAlpha);
								
								// The ship crosses from -650 px to +650 px in 3000 ms. It fades in
								// over the first 500 ms and fades out from 2000 ms for 1200 ms.
								// The popup is dismissed when the crossing ends at 3000 ms, so it
								// closes before the fade-out is complete.
								TranslateAnimation animMoveShip = new TranslateAnimation(-650.0f, 650.0f,  0.0f, 0.0f ); 
								animMoveShip.setDuration(3000);
								animMoveShip.setFillAfter(false); 

								animMoveShip.setAnimationListener(new Animation.AnimationListener() { 
							        public void onAnimationStart(Animation animation) { 
							        	iVShipXXL.setVisibility(View.VISIBLE);
							        } 
							        public void onAnimationEnd(Animation animation) { 
							        	fieldDialog.dismiss();
							        } 
							        public void onAnimationRepeat(Animation animation) { } 
							    }); 
								
								animAlphaMoveShip.addAnimation(animMoveShip);
							    
								animAlpha = new AlphaAnimation(1.0f, 0.0f);
								animAlpha.setStartOffset(2000); 
								animAlpha.setDuration(1200);
								animAlphaMoveShip.addAnimation(animAlpha);

							    iVShipXXL.clearAnimation(); 
							    iVShipXXL.startAnimation(animAlphaMoveShip);
							    
							    Animation BtnFadeOut = new AlphaAnimation(1.0f, 0.0f);
							    BtnFadeOut.setStartOffset(0);
							    BtnFadeOut.setDuration(1000);
							    // The same fade-out object runs on the button and the target
							    // selector. Fill-after keeps both invisible until the popup
							    // closes.
							    BtnFadeOut.setFillAfter(true);
							    LinLayShipButton.startAnimation(BtnFadeOut);
							    
							    final LinearLayout LinLayShipTargetSelector = (LinearLayout) fieldDialog.findViewById(R.id.LinLayShipTargetSelector);
							    LinLayShipTargetSelector.startAnimation(BtnFadeOut);
						    

						    	/********************************************************************************************/
						    	/* MINI COIN ANIMATION START                                                               */
						    	/********************************************************************************************/
						    	
								final ImageView iVSilverCoins = (ImageView) findViewById(R.id.iVSilverCoins);
								final int[] buttonlocation = new int[2];
								LinLayShipButton.getLocationOnScreen(buttonlocation);
								final int posXiVBtnColStorage = buttonlocation[0];
								// The coins land 90 dp below the top of the ship button.
								final int posYiVBtnColStorage = (buttonlocation[1]+dpToPx(90));
								int iVsilverCoinsX = 0;
								int iVsilverCoinsY = 0;
								final int[] silverlocation = new int[2];
							    iVSilverCoins.getLocationOnScreen(silverlocation);
							    iVsilverCoinsX = silverlocation[0];
							    iVsilverCoinsY = silverlocation[1]; 
							    
							    // The full-screen transparent dialog lets the coins fly over both
							    // the activity and the popup. It is closed after 2200 ms, after
							    // the longest coin flight of 1800 ms.
							    final Dialog AniCoinsDialog = new Dialog(ActivityPlantage.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
								AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
								AniCoinsDialog.setCancelable(true);
								AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
								AniCoinsDialog.getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
								AniCoinsDialog.show();

								 new Handler().postDelayed(new Runnable() { 
								     public void run(){	          
								    	 // The dialog is closed only if still showing. Any
								    	 // exception is only logged, so a screen that is already
								    	 // gone does not crash here.
								    	 try { if(AniCoinsDialog.isShowing()) { AniCoinsDialog.dismiss(); } } catch ( Exception e ) { if (ActivityMain.DebugMode) { Log.v("VermeerTag", "ERROR: Exception: "+e.getMessage()); } }
								     }
								 }, 2200);

								final ImageView iV2Coin = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin);
								final ImageView iV2Coin2 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin2);
								final ImageView iV2Coin3 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin3);
								// Each coin gets a random rotation between 0 and 360 degrees so
								// the three coins look different.
								iV2Coin.setRotation((float)(Math.random() * 360));
								iV2Coin2.setRotation((float)(Math.random() * 360));
								iV2Coin3.setRotation((float)(Math.random() * 360));
	
	
								AnimationSet aniCoinSet = new AnimationSet(false);
							    // Coins start at the silver icon, shifted by +20, +40 and -20 dp,
							    // at screen top (y 0), and arc to the ship button in 1700 to 1800
							    // ms.
							    ArcTranslateAnimation aniCoin = new ArcTranslateAnimation(
								    Animation.ABSOLUTE, iVsilverCoinsX+dpToPx(20), Animation.ABSOLUTE, posXiVBtnColStorage,
								    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, posYiVBtnColStorage);
							    aniCoin.setDuration(1700); 
							    aniCoin.setFillAfter(true);
							    aniCoin.setInterpolator(new DecelerateInterpolator()); 
							    aniCoin.setAnimationListener(new Animation.AnimationListener() { 
							        public void onAnimationStart(Animation animation) { iV2Coin.setVisibility(View.VISIBLE);	} 
							        public void onAnimationEnd(Animation animation) { } 
							        public void onAnimationRepeat(Animation animation) { } 
							    }); 
							    
							    aniCoinSet.addAnimation(aniCoin);
								// This fade is shared by all three coin sets. It starts at 1100 ms
								// and lasts 400 ms, so the coins vanish at about 1500 ms, before
								// their arcs end.
								Animation myFadeOutAnimation2 = new AlphaAnimation(1.0f, 0.0f); 
								myFadeOutAnimation2.setStartOffset(1100); 
								myFadeOutAnimation2.setDuration(400); 
								aniCoinSet.addAnimation(myFadeOutAnimation2);
								iV2Coin.clearAnimation(); 
				                iV2Coin.startAnimation(aniCoinSet);
				                
				                
								AnimationSet aniCoinSet2 = new AnimationSet(false);
							    ArcTranslateAnimation aniCoin2 = new ArcTranslateAnimation(
								    Animation.ABSOLUTE, iVsilverCoinsX+dpToPx(40), Animation.ABSOLUTE, posXiVBtnColStorage,
								    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, posYiVBtnColStorage);
							    aniCoin2.setDuration(1800); 
							    aniCoin2.setFillAfter(true);
							    aniCoin2.setInterpolator(new DecelerateInterpolator()); 
							    aniCoin2.setAnimationListener(new Animation.AnimationListener() { 
							        public void onAnimationStart(Animation animation) { iV2Coin2.setVisibility(View.VISIBLE); } 
							        public void onAnimationEnd(Animation animation) { } 
							        public void onAnimationRepeat(Animation animation) { } 
							    }); 
							    
							    aniCoinSet2.addAnimation(aniCoin2);
							    aniCoinSet2.addAnimation(myFadeOutAnimation2);
							    iV2Coin2.startAnimation(aniCoinSet2);
	

							    
							    
								AnimationSet aniCoinSet3 = new AnimationSet(false);
							    ArcTranslateAnimation aniCoin3 = new ArcTranslateAnimation(
								    Animation.ABSOLUTE, iVsilverCoinsX-dpToPx(20), Animation.ABSOLUTE, posXiVBtnColStorage,
								    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, posYiVBtnColStorage);
							    aniCoin3.setDuration(1800); 
							    aniCoin3.setFillAfter(true);
							    aniCoin3.setInterpolator(new DecelerateInterpolator()); 
							    aniCoin3.setAnimationListener(new Animation.AnimationListener() { 
							        public void onAnimationStart(Animation animation) { iV2Coin3.setVisibility(View.VISIBLE); } 
							        public void onAnimationEnd(Animation animation) { } 
							        public void onAnimationRepeat(Animation animation) { } 
							    }); 

							    aniCoinSet3.addAnimation(aniCoin3);
							    aniCoinSet3.addAnimation(myFadeOutAnimation2);
							    iV2Coin3.startAnimation(aniCoinSet3);
						    	
						    	
						    	/********************************************************************************************/
						    	/* MINI COIN ANIMATION END                                                               */
						    	/********************************************************************************************/

							    
							    
							 Integer price = 0;
							 
							 // The selected amounts are recomputed from the sliders with the same
							 // step and cap rules as the labels.
							 final SeekBar sBCocoa = (SeekBar) fieldDialog.findViewById(R.id.sBCocoa);
							 Integer iTag1 = 10;
							 if(sBCocoa.getTag().equals("50")) { iTag1 = 50; }
							 if(sBCocoa.getTag().equals("100")) { iTag1 = 100; }
							 Integer curr = sBCocoa.getProgress() * iTag1;
							 if(curr>ThisGamePlatageCocoaSum) { curr = ThisGamePlatageCocoaSum; }
							 price = price + curr;
							
							 final SeekBar sBCoffee = (SeekBar) fieldDialog.findViewById(R.id.sBCoffee);
							 iTag1 = 10;
							 if(sBCoffee.getTag().equals("50")) { iTag1 = 50; }
							 if(sBCoffee.getTag().equals("100")) { iTag1 = 100; }
							 curr = sBCoffee.getProgress() * iTag1;
							 if(curr>ThisGamePlatageCoffeeSum) { curr = ThisGamePlatageCoffeeSum; }
							 price = price + curr;

							 final SeekBar sBCotton = (SeekBar) fieldDialog.findViewById(R.id.sBCotton);
							 iTag1 = 10;
							 if(sBCotton.getTag().equals("50")) { iTag1 = 50; }
							 if(sBCotton.getTag().equals("100")) { iTag1 = 100; }
							 curr = sBCotton.getProgress() * iTag1;
							 if(curr>ThisGamePlatageCottonSum) { curr = ThisGamePlatageCottonSum; }
							 price = price + curr;

							 final SeekBar sBRice = (SeekBar) fieldDialog.findViewById(R.id.sBRice);
							 iTag1 = 10;
							 if(sBRice.getTag().equals("50")) { iTag1 = 50; }
							 if(sBRice.getTag().equals("100")) { iTag1 = 100; }
							 curr = sBRice.getProgress() * iTag1;
							 if(curr>ThisGamePlatageRiceSum) { curr = ThisGamePlatageRiceSum; }
							 price = price + curr;

							 final SeekBar sBSpice = (SeekBar) fieldDialog.findViewById(R.id.sBSpice);
							 iTag1 = 10;
							 if(sBSpice.getTag().equals("50")) { iTag1 = 50; }
							 if(sBSpice.getTag().equals("100")) { iTag1 = 100; }
							 curr = sBSpice.getProgress() * iTag1;
							 if(curr>ThisGamePlatageSpiceSum) { curr = ThisGamePlatageSpiceSum; }
							 price = price + curr;

							 final SeekBar sBTea = (SeekBar) fieldDialog.findViewById(R.id.sBTea);
							 iTag1 = 10;
							 if(sBTea.getTag().equals("50")) { iTag1 = 50; }
							 if(sBTea.getTag().equals("100")) { iTag1 = 100; }
							 curr = sBTea.getProgress() * iTag1;
							 if(curr>ThisGamePlatageTeaSum) { curr = ThisGamePlatageTeaSum; }
							 price = price + curr;

							 final SeekBar sBTobacco = (SeekBar) fieldDialog.findViewById(R.id.sBTobacco);
							 iTag1 = 10;
							 if(sBTobacco.getTag().equals("50")) { iTag1 = 50; }
							 if(sBTobacco.getTag().equals("100")) { iTag1 = 100; }
							 curr = sBTobacco.getProgress() * iTag1;
							 if(curr>ThisGamePlatageTobaccoSum) { curr = ThisGamePlatageTobaccoSum; }
							 price = price + curr;

							 final SeekBar sBTree = (SeekBar) fieldDialog.findViewById(R.id.sBTree);
							 iTag1 = 10;
							 if(sBTree.getTag().equals("50")) { iTag1 = 50; }
							 if(sBTree.getTag().equals("100")) { iTag1 = 100; }
							 curr = sBTree.getProgress() * iTag1;
							 if(curr>ThisGamePlatageWoodSum) { curr = ThisGamePlatageWoodSum; }
							 price = price + curr;
							
							 
							 final SeekBar sBWine = (SeekBar) fieldDialog.findViewById(R.id.sBWine);
							 iTag1 = 10;
							 if(sBWine.getTag().equals("50")) { iTag1 = 50; }
							 if(sBWine.getTag().equals("100")) { iTag1 = 100; }
							 curr = sBWine.getProgress() * iTag1;
							 if(curr>ThisGamePlatageWineSum) { curr = ThisGamePlatageWineSum; }
							 price = price + curr;
							 
							 // Integer division happens before rounding, so the total is cut down
							 // to whole 50 t units, then held to 1 to 20. Example: 760 t gives 15,
							 // 40 t gives 0 and then 1, and 1200 t gives 24 and then 20.
							 price = Math.round(price / 50);
							 if(price > 20) { price = 20; }
							 if(price<2) { price = 1; }
							 shotRainStorage(findViewById(R.id.iVStorage), price);
							 
							// Tutorial step 39 moves on to 40 on the first shipment.
							if(ThisGameTutorial==39) {
								ThisGameTutorial = 40;
								tutorial();
							}

							ActionTask = new DownloadTask(ActivityPlantage.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
						    ActionTask.paramFunction = "PLANTSHIPGOODS";
						    ActionTask.paramVersion = "0.762";
						    ActionTask.paramID = UserID;
						    ActionTask.paramWorldId = WorldId;
				            // Nine formatted labels, e.g. "1.200t", joined by "###" in fixed
				            // order: cocoa, coffee, cotton, rice, spice, tea, tobacco, wood
				            // (Tree), wine. A hidden good sends its label text as it stands.
				            ActionTask.paramValue  =tVCocoaSelected.getText()+"###"+tVCoffeeSelected.getText()+"###"+tVCottonSelected.getText()+"###"+tVRiceSelected.getText()+"###"+tVSpiceSelected.getText()+"###"+tVTeaSelected.getText()+"###"+tVTobaccoSelected.getText()+"###"+tVTreeSelected.getText()+"###"+tVWineSelected.getText();
						    ActionTask.paramPrice = shippingCosts;
						    // An empty city name is sent when the selector index is below 1.
						    ActionTask.paramText = tmpShipCity;
						    ActionTask.showWaitDialog = false;
				            try {  
				                ActionTask.execute(new String[] { "https://www.plantation-server.example/"+ActivityMain.WWWurl });  
					        } catch (Exception e) { if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception: "+e.getMessage()); }
					        }
							 						 
							// If the request is still running after 3000 ms, a slow-connection
							// notice appears in the activity's error text, not the popup's.
							final Handler handler_LinLayShipButton = new Handler();
							handler_LinLayShipButton.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(ActionTask.running) {
										TextView tVError = (TextView) findViewById(R.id.tVError);
										tVError.setText(getString(R.string.ErrorConnectionSlow));
										tVError.setVisibility(0);
									 }
								}
							}, 3000);
							}
						});
					
				// ShippingData lists targets separated by "##TARGET##". Each target's fields are
				// separated by "#P#": field 0 is the name, field 1 the flag suffix and field 3 the
				// days. The popup opens on the first target.
				final String [] splitShipData = ShippingData.split("##TARGET##");
				final String [] splitShipItem = splitShipData[0].split("#P#");
				
				// The selector starts at target 1. The left arrow's tag holds the number of
				// targets and the right arrow's tag holds 2.
				fieldDialog.findViewById(R.id.LinLayShipTargetSelector).setTag(1);
				fieldDialog.findViewById(R.id.iVShipTargetCityLeft).setTag(splitShipData.length);
				fieldDialog.findViewById(R.id.iVShipTargetCityRight).setTag(2);
				
				TextView tVTarget1Name = (TextView) fieldDialog.findViewById(R.id.tVTarget1Name);
				tVTarget1Name.setText(splitShipItem[0]);
				TextView tVTarget1Days = (TextView) fieldDialog.findViewById(R.id.tVTarget1Days);
				tVTarget1Days.setText(splitShipItem[3]+" "+getString(R.string.days));
				
				final String [] splitShipData2 = ShippingData.split("##TARGET##");
				final String [] splitShipItem2 = splitShipData2[0].split("#P#");
				ImageView iVTarget1Icon = (ImageView) fieldDialog.findViewById(R.id.iVTarget1Icon);
				// The flag drawable is found by name, e.g. "flag_" plus field 1 of the target
				// entry.
				int resiVTarget1Icon = getApplicationContext().getResources().getIdentifier("flag_"+splitShipItem2[1], "drawable", getApplicationContext().getPackageName());
				iVTarget1Icon.setImageResource(resiVTarget1Icon);
				
				fieldDialog.show();	
				// Run once after showing so the freight for the initial, full selection is shown
				// before any slider moves.
				calcShippingCosts(false);
			}
		});
		
		

		TextView tVCollectedHead = (TextView) findViewById(R.id.tVCollectedHead);
		tVCollectedHead.setText(getString(R.string.statCollectedTotal));
		TextView tVWagesHead = (TextView) findViewById(R.id.tVWagesHead);
		tVWagesHead.setText(getString(R.string.statWagesTotal));
		TextView tVVisitsHead = (TextView) findViewById(R.id.tVVisitsHead);
		tVVisitsHead.setText(getString(R.string.statVisitsTotal));
		TextView tVChestsHead = (TextView) findViewById(R.id.tVChestsHead);
		tVChestsHead.setText(getString(R.string.statChestsTotal));
	}

	private void tutorial() {
	    if (ActivityMain.DebugMode) Log.v("VermeerTag", "In tutorial [PLANTAGE] Start / ThisGameTutorial=" +ThisGameTutorial);
	    if (ActivityMain.DebugMode) Log.v("VermeerTag", "In tutorial [PLANTAGE] / ThisGameTutorial=" +ThisGameTutorial);

	    // A dialog opens only for the listed steps and only while none is open. TutorialDialogOpen
	    // must be non-null here, because the negation unboxes it. For 9999 no positioning branch
	    // below matches, so the coordinates stay at 0.
	    if (  ((ThisGameTutorial==22) || (ThisGameTutorial==24) || 
	    	   (ThisGameTutorial==26) || (ThisGameTutorial==28) ||
	    	   (ThisGameTutorial==31) || (ThisGameTutorial==33) ||
	    	   (ThisGameTutorial==35) || (ThisGameTutorial==37) ||
	    	   (ThisGameTutorial==38) || (ThisGameTutorial==40) ||
	    	   (ThisGameTutorial==9999)
	    	 ) && ! TutorialDialogOpen) {
	      	TutorialDialogOpen=true;
        	// A transparent, undimmed full-screen dialog keeps the screen underneath visible
        	// around the finger.
        	TutorialDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	        TutorialDialog.setContentView(R.layout.popup_tutorial2);
	        TutorialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	        TutorialDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        // Back cancels without advancing the counter, so the dismiss listener reopens the same
	        // step.
	        TutorialDialog.setCancelable(true); 
	        TutorialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface dialogInterface) {
                    TutorialDialogOpen=false;
	        		tutorial();	            	
	            }
	        });
	        
		    final ImageView iVFinger = (ImageView)TutorialDialog.findViewById(R.id.iVFinger);
		    final LinearLayout linLayContent = (LinearLayout)TutorialDialog.findViewById(R.id.linLayContent);
		    final TextView tVDesc = (TextView)TutorialDialog.findViewById(R.id.tVDesc);
		    TextView EndTutorialView = (TextView)TutorialDialog.findViewById(R.id.tVEndTutorial);
		    linLayContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				  	// Both this handler and the dismiss listener re-enter tutorial(). The
				  	// TutorialDialogOpen check keeps that from opening two dialogs at once.
				  	Integer step=ThisGameTutorial;
					ThisGameTutorial++;
					SharedPreferences.Editor editor = ArtTraderPrefs.edit();
				    // The step is stored so the tutorial resumes here on the next start.
				    editor.putInt("AppPrefsTutorial", ThisGameTutorial);
				    editor.commit();
					TutorialDialog.dismiss();
					// Step 27 is not a listed step, so no dialog follows it. The screen is
					// refreshed instead.
					if (ThisGameTutorial==27) refreshScreen(false);
					else tutorial();
				}
			});

		    EndTutorialView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 10000 is above every listed step, including 9999, so the re-entry from the
					// dismiss listener opens nothing more.
					ThisGameTutorial=10000;
					SharedPreferences.Editor editor = ArtTraderPrefs.edit();
				    editor.putInt("AppPrefsTutorial", 10000);
				    editor.commit();
				    TutorialDialog.dismiss();
				}
			});
	        			
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(TutorialDialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.FILL_PARENT; 
			lp.height = WindowManager.LayoutParams.FILL_PARENT;
		    TutorialDialog.show();
			TutorialDialog.getWindow().setAttributes(lp);
	    	
			// Wait briefly before positioning finger and popup
			new CountDownTimer(800, 1) {
				public void onTick(long millisUntilFinished) {} // not needed
			    // Screen locations are only valid once views are laid out, so they are read after
			    // the delay.
			    public void onFinish() {
					  int[] startCoordinates = new int[2];
				      boolean animation=true;
				      boolean Pulseonfinish=false;
				      int posx=0;
				      int posXOffset=0;
				      int posYOffset=0;
				      int posPopupy=0;
					  int YOffset=0;
					
					  // A string named tutorialStep plus the step number must exist. Otherwise
					  // getIdentifier returns 0 and getString throws.
					  final String text = getString(getApplicationContext().getResources().getIdentifier("tutorialStep"+String.valueOf(ThisGameTutorial), "string", getApplicationContext().getPackageName()));
					 
				      // Walk to workerspage
					  if (ThisGameTutorial==22) {
				      	TextView tVWorkersAvailable = (TextView)findViewById(R.id.tVWorkersAvailable);
						tVWorkersAvailable.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(0); posYOffset=dpToPx(10); YOffset=dpToPx(50); animation=false;
				      }		
					  if (ThisGameTutorial==24)  {
				        	ImageView iVBtnPlantage = (ImageView)findViewById(R.id.iVBtnPlantage);
							iVBtnPlantage.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-10); posYOffset=dpToPx(5); YOffset=dpToPx(10);
							ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);
							iVTutorial.setImageResource(R.drawable.mbutton_plantage_plantage);
							Pulseonfinish=true;
					  }
					  if (ThisGameTutorial==26)  {
						  LinearLayout LinLayField = (LinearLayout)findViewById(R.id.LinLayField1);
						  LinLayField.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-10); posYOffset=dpToPx(5); YOffset=dpToPx(10);
									
						  ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);
						  iVTutorial.setImageResource(R.drawable.plantage_back);
						  Pulseonfinish=true;
					  }		
					  if (ThisGameTutorial==28) {
							ImageView iVBtnPlantage = (ImageView)findViewById(R.id.iVBtnPlantage);
							iVBtnPlantage.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-10); posYOffset=dpToPx(5); YOffset=dpToPx(10);
							ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);
							iVTutorial.setImageResource(R.drawable.mbutton_plantage_plantage);
							// The counter rewinds to 26 in memory only, not in preferences. The
							// next content click then advances it to 27, which refreshes the
							// screen instead of opening a dialog. The text was already read for
							// step 28.
							ThisGameTutorial=26;
							animation=false;
					  }		  
					  if (ThisGameTutorial==31) {					  
						  // ThisGameTutorialField must name an existing view, for example 3 gives
						  // LinLayField3. Otherwise findViewById returns null.
						  LinearLayout LinLayField = (LinearLayout)findViewById(getResources().getIdentifier("LinLayField"+String.valueOf(ThisGameTutorialField), "id", getPackageName()));
						  LinLayField.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-10); posYOffset=dpToPx(5); posPopupy=dpToPx(200);
						  ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);						  
						  iVTutorial.setImageResource(R.drawable.plantage_harvest);
						  YOffset=0;
						  Pulseonfinish=true;
					  }	
					  if (ThisGameTutorial==33) {					  						  
						  LinearLayout LinLayField = (LinearLayout)findViewById(getResources().getIdentifier("LinLayField"+String.valueOf(ThisGameTutorialField), "id", getPackageName()));
						  LinLayField.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-10); posYOffset=dpToPx(5); posPopupy=dpToPx(200);
						  ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);						  
						  iVTutorial.setImageResource(R.drawable.plantage_planted);
						  YOffset=0;
						  Pulseonfinish=true;
					  }
					  if (ThisGameTutorial==35) {					  							  
						  LinearLayout LinLayField = (LinearLayout)findViewById(getResources().getIdentifier("LinLayField"+String.valueOf(ThisGameTutorialField), "id", getPackageName()));
						  LinLayField.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-10); posYOffset=dpToPx(5); posPopupy=dpToPx(200);
						  ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);						  
					      iVTutorial.setImageResource(R.drawable.plantage_harvest);
					      YOffset=0;
					      Pulseonfinish=true;
					  }
					  // Walk to infopage
					  if (ThisGameTutorial==37) {
						  ImageView iVBtnInfo = (ImageView)findViewById(R.id.iVBtnInfo);
						  iVBtnInfo.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-10); posYOffset=dpToPx(5); YOffset=dpToPx(80);
						  ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);
					      iVTutorial.setImageResource(R.drawable.mbutton_plantage_info);
					  }		
					  // Info page
					  if (ThisGameTutorial==38) {
						  LinearLayout LinLayGoodsXXL = (LinearLayout)findViewById(R.id.LinLayGoods);
						  LinLayGoodsXXL.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-100); posYOffset=dpToPx(5); posPopupy=dpToPx(200);
						  ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);
						  iVTutorial.setImageResource(R.drawable.ship_xxl);
						  Pulseonfinish=true;
					  }
					  // Walk to back page
					  if (ThisGameTutorial==40) {
						  ImageView iVBtnBack = (ImageView)findViewById(R.id.iVBtnBack);
						  iVBtnBack.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-10); posYOffset=dpToPx(10); YOffset=dpToPx(80);
						  ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);
					      iVTutorial.setImageResource(R.drawable.mbutton_back_green);
					      Pulseonfinish=true;
					  }	
					  // After 2.5 s the finger shows click3, then 1 s later click1 again.
					  if (Pulseonfinish) new CountDownTimer(2500, 1) {		
							public void onTick(long millisUntilFinished) {} // not needed
						    public void onFinish() {
								  iVFinger.setImageResource(R.drawable.click3);
					    	      new CountDownTimer(1000, 1) {
					  				public void onTick(long millisUntilFinished) {} // not needed
					  				public void onFinish() {iVFinger.setImageResource(R.drawable.click1);}
					  			  }.start(); 
						    }
					   }.start();
					  
					  tVDesc.setText(text);
					  int targetY=startCoordinates[1];
					  int targetX=startCoordinates[0];
					  int[] FingerCoordinates= new int[2]; iVFinger.getLocationOnScreen(FingerCoordinates);
					  int fingery=Math.round(iVFinger.getY());
					  int fingerx=FingerCoordinates[0];
					  int fingerheight=iVFinger.getHeight();						  
			  		  // A fixed posPopupy wins. Otherwise the popup goes below the target. With
			  		  // targetY 300, a finger height of 100 and YOffset 20 px, it lands at y 420.
			  		  if (posPopupy > 0) linLayContent.setY(posPopupy); else linLayContent.setY(fingerheight+targetY+YOffset);
					  if (!animation) {
						  // With no animation the finger is hidden and the popup appears at once.
						  iVFinger.setVisibility(View.INVISIBLE); popUpView(linLayContent,0); 
					  }
					  else {
							// TranslateAnimation offsets are relative to the finger's laid-out
							// place. The finger starts posx to the right and ends on the target.
							// With targetX 500, fingerx 100 and posXOffset -20, tox is 420.
							int fromx=posx; int tox= targetX - (fingerx + posXOffset); int fromy=0; int toy = targetY - (fingery + posYOffset);
							TranslateAnimation anim = new TranslateAnimation(fromx, tox, fromy, toy);
							anim.setDuration(1000);
							anim.setStartOffset(200);
							// The finger stays drawn at the end point, but its layout position
							// does not move.
							anim.setFillAfter(true);
							iVFinger.startAnimation(anim);
							anim.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation arg0) {}
								@Override
								public void onAnimationRepeat(Animation arg0) {}
								@Override
								public void onAnimationEnd(Animation arg0) {
									popUpView(linLayContent,0);	
								}  
							});
					  }					  						  
					}
			  }.start();		       	      			    	
	    }
	}        						        //Wenn True, dann kein animieren von Stadttafeln							    //0=normal, sonst Shipping Preisreduzierung
		
	//Hintergrundsmusik
		
	//Calculate Shipping Costs
	public void calcShippingCosts(Boolean updateFirstTarget)
	{
		int ProductPrice;
		SeekBar seekBar;
		TextView tV;
		
		//Gesamtmenge Werte auslesen
		int AllSum = 0;
			
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBCocoa);
		// The seek bar tag gives the tons per step: "50" or "100", and any other tag counts as 10.
		// Each good is capped at its stock. For example, progress 3 with tag "50" gives 150, but a
		// stock of 120 counts as 120.
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum = seekBar.getProgress() * ProductPrice > ThisGamePlatageCocoaSum ? ThisGamePlatageCocoaSum : seekBar.getProgress() * ProductPrice;
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBCoffee);
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum += seekBar.getProgress() * ProductPrice > ThisGamePlatageCoffeeSum ? ThisGamePlatageCoffeeSum : seekBar.getProgress() * ProductPrice;
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBCotton);
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum += seekBar.getProgress() * ProductPrice > ThisGamePlatageCottonSum ? ThisGamePlatageCottonSum : seekBar.getProgress() * ProductPrice;
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBRice);
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum += seekBar.getProgress() * ProductPrice > ThisGamePlatageRiceSum ? ThisGamePlatageRiceSum : seekBar.getProgress() * ProductPrice;
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBSpice);
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum += seekBar.getProgress() * ProductPrice > ThisGamePlatageSpiceSum ? ThisGamePlatageSpiceSum : seekBar.getProgress() * ProductPrice;
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBTea);
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum += seekBar.getProgress() * ProductPrice > ThisGamePlatageTeaSum ? ThisGamePlatageTeaSum : seekBar.getProgress() * ProductPrice;
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBTobacco);
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum += seekBar.getProgress() * ProductPrice > ThisGamePlatageTobaccoSum ? ThisGamePlatageTobaccoSum : seekBar.getProgress() * ProductPrice;
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBTree);
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum += seekBar.getProgress() * ProductPrice > ThisGamePlatageWoodSum ? ThisGamePlatageWoodSum : seekBar.getProgress() * ProductPrice;
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBWine);
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum += seekBar.getProgress() * ProductPrice > ThisGamePlatageWineSum ? ThisGamePlatageWineSum : seekBar.getProgress() * ProductPrice;
		
		//Gesamtmenge und Kosten für das ausgewählte Ziel anzeigen
		TextView tVTarget1Quantity = (TextView) fieldDialog.findViewById(R.id.tVTarget1Quantity);
		TextView tVTarget2Quantity = (TextView) fieldDialog.findViewById(R.id.tVTarget2Quantity);
		TextView tVTarget1Price = (TextView) fieldDialog.findViewById(R.id.tVTarget1Price);
		TextView tVTarget2Price = (TextView) fieldDialog.findViewById(R.id.tVTarget2Price);
		
		LinearLayout LinLayShipTargetSelector = (LinearLayout) fieldDialog.findViewById(R.id.LinLayShipTargetSelector);
				
		tVTarget1Quantity.setText(f2.format(AllSum) + "t");
		tVTarget2Quantity.setText(f2.format(AllSum) + "t"); 
			
		int targetSelectorTag;			
		// A tag that is missing or not an Integer ends up in the catch, and target 1 is assumed.
		try {targetSelectorTag=(Integer) LinLayShipTargetSelector.getTag();} catch (Exception e)
		{targetSelectorTag = 1;}
			
		// Tag 0 means no target is selected, so both prices and shippingCosts are set to zero.
		if(targetSelectorTag-1 > -1)
		{				
			// ShippingData holds one block per target, separated by "##TARGET##". The selector tag
			// is 1-based, so tag 1 reads block 0. Inside a block, "#P#" separates the fields:
			// field 2 is the per-ton rate and field 4 is the price list.
			String[] city = ShippingData.split("##TARGET##");
			city = city[targetSelectorTag-1].split("#P#");
			
			int KillPrice = 0;
			// If the rate cannot be parsed it stays 0, and the cost falls back to the base price
			// alone.
			try {KillPrice = Integer.parseInt(city[2]);} catch (NumberFormatException e)
			{	
				if(ActivityMain.DebugMode)
				{
					Log.v("ERROR", "Exception parseInt (Plantage onClickField) " + e.getMessage());
				}
			}
			
			// The cost is the total tons times the target's per-ton rate plus the base price. For
			// example, 200t at rate 3 with base 500 gives 1100.
			KillPrice = (AllSum * KillPrice) + ThisGameShipBasePrice;
			
			// KillPrice / 100 is integer division, so the reduction is 2% per upgrade level taken
			// on whole hundreds only. For example, with 1150 and level 3: 1150 / 100 = 11, times 6
			// is 66, giving 1084.
			if(upgradeShipLevel > 0){KillPrice = Math.round(KillPrice-(KillPrice / 100)*(upgradeShipLevel * 2));}
			

			// With updateFirstTarget set, only the price of the target panel that is currently
			// visible is rewritten. Otherwise both prices get the same value.
			if(updateFirstTarget)
			{
				if(fieldDialog.findViewById(R.id.LinLayShipTarget1).getVisibility()==View.VISIBLE)
				{
					tVTarget1Price.setText(f2.format(KillPrice));
				}else{
					tVTarget2Price.setText(f2.format(KillPrice));
				}	
			}else{
				tVTarget2Price.setText(f2.format(KillPrice));
				tVTarget1Price.setText(f2.format(KillPrice)); 
			}
			shippingCosts = KillPrice;
			
			// The price list is split on "--" and read by position in this order: cocoa, coffee,
			// cotton, rice, spice, tobacco, tea, wine, wood. Fewer than nine entries would throw
			// here.
			String[] prices = city[4].split("--");
			// The target name shown in the goods headers is taken from whichever target panel is
			// visible.
			if(fieldDialog.findViewById(R.id.LinLayShipTarget1).getVisibility()==View.VISIBLE)
			{							
				tV = (TextView) fieldDialog.findViewById(R.id.tVTarget1Name); 
			}else{							
				tV = (TextView) fieldDialog.findViewById(R.id.tVTarget2Name); 
			}
			
			//Verkaufspreise im Ziel in den Warenüberschriften anzeigen
			((TextView) fieldDialog.findViewById(R.id.tVShipCocoaHead)).setText(getString(R.string.cocoa) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[0]);
			((TextView) fieldDialog.findViewById(R.id.tVShipCoffeeHead)).setText(getString(R.string.coffee) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[1]);
			((TextView) fieldDialog.findViewById(R.id.tVShipCottonHead)).setText(getString(R.string.cotton) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[2]);
			((TextView) fieldDialog.findViewById(R.id.tVShipRiceHead)).setText(getString(R.string.rice) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[3]);
			((TextView) fieldDialog.findViewById(R.id.tVShipSpiceHead)).setText(getString(R.string.spice) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[4]);
			((TextView) fieldDialog.findViewById(R.id.tVShipTobaccoHead)).setText(getString(R.string.tobacco) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[5]);
			((TextView) fieldDialog.findViewById(R.id.tVShipTeaHead)).setText(getString(R.string.tea) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[6]);
			((TextView) fieldDialog.findViewById(R.id.tVShipWineHead)).setText(getString(R.string.wine) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[7]);
			((TextView) fieldDialog.findViewById(R.id.tVShipWoodHead)).setText(getString(R.string.wood) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[8]);
						
		}else{
			tVTarget1Price.setText("0");
			tVTarget2Price.setText("0");
			shippingCosts = 0;
		}
	}
	
	//Zu einer anderen Welt reisen (Menu)
	public void onClickWroldSelector(View View) {			
		playPunch(View);
		
		// Navigation waits 300 ms after playPunch. This activity finishes itself once the world
		// selector has been started.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() 
			{
				Intent mainIntent = new Intent(ActivityPlantage.this,ActivityWorldSelector.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				ActivityPlantage.this.startActivity(mainIntent);
				ActivityPlantage.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				ActivityPlantage.this.finish();
			}
		}, 300);
	}
	
	
	//Klick auf die Planage Haupt-View
	public void onClickPlantageMain(final View v)
	{								
		//unterbreche Kartenanimation
		HandlerCardAni.removeCallbacksAndMessages(null);
		
		if(v.getId()==R.id.iVBtnBack)
		{
			playPunch(v);
			
			onBackPressed();
		}else{
			
	        LinearLayout linLayPlantage = (LinearLayout) findViewById(R.id.LinLayPlantage);
	        LinearLayout linLayGoods = (LinearLayout) findViewById(R.id.LinLayGoods);
	        LinearLayout linLayWorkers = (LinearLayout) findViewById(R.id.LinLayWorkers);
	        LinearLayout linLayInfo = (LinearLayout) findViewById(R.id.LinLayInfo);
	        
	        Animation animationOut = null;
	        String AnimOut = "";
	        // Every visible panel other than the requested one slides out. AnimOut records the
	        // last panel hidden, and the worker panel uses it to choose the side it enters from.
	        if(linLayGoods.getVisibility()==View.VISIBLE)
	        {
	        	if(v.getId()!=R.id.iVBtnPlantage && v.getId()!=R.id.iVBtnSabotage)
	        	{
	        		animationOut=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_left);
	        		linLayPlantage.setVisibility(View.GONE);	linLayPlantage.startAnimation(animationOut);
	        		linLayGoods.setVisibility(View.GONE);		linLayGoods.startAnimation(animationOut);
	        		AnimOut = "Plantage";
	        	}
	        	
	        }
	        	        
	        if(linLayWorkers.getVisibility()==View.VISIBLE)
	        {
	        	if(v.getId()!=R.id.iVBtnWorker)
	        	{
	        		if(v.getId()!=R.id.iVBtnInfo)
		        	{
		        		animationOut=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right);
		        	}else{
		        		animationOut=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_left);
		        	}
	        		
	        		linLayWorkers.setVisibility(View.GONE);			linLayWorkers.startAnimation(animationOut);
	        		AnimOut = "Worker";
	        	}
	        }
	        
	        if(linLayInfo.getVisibility()==View.VISIBLE)
	        {
	        	if(v.getId()!=R.id.iVBtnInfo)
	        	{
	        		animationOut=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right);
	        		linLayInfo.setVisibility(View.GONE);	linLayInfo.startAnimation(animationOut);
	        		AnimOut = "Info";
	        	}
	        }                
	        
	        Animation animationIn = null;
	        /*---------ANZEIGE PLANTÄGE---------*/
	        
	        // the sabotage button shows the fields too, where sabotaged fields stand out
	        if(v.getId()==R.id.iVBtnPlantage || v.getId()==R.id.iVBtnSabotage)
	        {
	        	playPunch(v);
	        	// On the first call FirstStart is true, so panels appear without an entry
	        	// animation.
	        	if(linLayPlantage.getVisibility()!=View.VISIBLE && FirstStart==false)
	            {        	
	        		animationIn=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
	        		animationIn.setStartOffset(300);
	        		linLayPlantage.startAnimation(animationIn);
	            	linLayGoods.startAnimation(animationIn);	        	
	            }
	            linLayPlantage.setVisibility(View.VISIBLE);
	            linLayGoods.setVisibility(View.VISIBLE);
	            
	            Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;
                ViewGroup.LayoutParams params = ScrollView1.getLayoutParams();
                // The list height is the screen height minus dpToPx(180), capped at dpToPx(521).
                params.height = Math.round(height-dpToPx(180));
                if(params.height>dpToPx(521)){params.height = dpToPx(521);}
                ScrollView1.setLayoutParams(params);   
                ScrollView1.requestLayout();
                  
                // Tutorial step 25 advances to 26 only when the plantation panel is opened.
                // tutorial() is called after the step is raised.
                if(ThisGameTutorial==25)
                {
                	if(ActivityMain.DebugMode)
                	{
            			Log.v("VermeerTag", "SET 26");
                	}
            		ThisGameTutorial=26;

            		tutorial();
                }
	        }
	        
	        /*---------ANZEIGE WORKER---------*/
	        
	        if(v.getId()==R.id.iVBtnWorker)
	        {
	        	playPunch(v);
	        	if(linLayPlantage.getVisibility()!=View.VISIBLE && FirstStart==false)
	            {
	        		if(AnimOut.equals("Info"))
	        		{
	        			animationIn=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
	        		}else{
	        			animationIn=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
	        		}
	        		animationIn.setStartOffset(300);
	            	linLayWorkers.startAnimation(animationIn);
	            }
	            linLayWorkers.setVisibility(View.VISIBLE);
	            
	            LinearLayout linLayHire = (LinearLayout) findViewById(R.id.LinLayHire);
				animationIn=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
				animationIn.setStartOffset(700);
				linLayHire.startAnimation(animationIn);
				linLayHire.setVisibility(View.VISIBLE);
				
				LinearLayout linLayFire = (LinearLayout) findViewById(R.id.LinLayFire);
				animationIn=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
				animationIn.setStartOffset(700);
				linLayFire.startAnimation(animationIn);
				linLayFire.setVisibility(View.VISIBLE);
	            
				LinearLayout linLayWages = (LinearLayout) findViewById(R.id.LinLayWages);
				animationIn=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
				animationIn.setStartOffset(700);
				linLayWages.startAnimation(animationIn);
				linLayWages.setVisibility(View.VISIBLE);

	            Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;                
                ViewGroup.LayoutParams params = ScrollView1.getLayoutParams();
                // MATCH_PARENT is the constant -1, so the 521 cap below never changes it in this
                // branch.
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                if(params.height>dpToPx(521)){params.height = dpToPx(521);}
                ScrollView1.setLayoutParams(params);   
                ScrollView1.requestLayout();
                
	            // Step 20 advances to 21 only in a city whose art is "Plantage".
	            if(ThisGameTutorial==20)
	            {
	            	if(ThisGameCityArt.equals("Plantage"))
	            	{
	            		ThisGameTutorial=21;
	            	}
	            }
	        }
	        
	        /*---------ANZEIGE INFO---------*/
	        
	        if(v.getId()==R.id.iVBtnInfo)
	        {
	        	playPunch(v);
	        	findViewById(R.id.LinLayUpDetail).setVisibility(View.GONE);
	        	if(linLayInfo.getVisibility()!=View.VISIBLE && FirstStart==false)
	            {
	            	animationIn=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
	            	animationIn.setStartOffset(300);
	            	linLayInfo.startAnimation(animationIn);
	            }
	            linLayInfo.setVisibility(View.VISIBLE);
	            
	            //Sklalierung der Upgrade Karten
	            findViewById(R.id.LinLayStartUpgradeButton).setVisibility(View.GONE);
	            popUpGreenCardUpgradView(findViewById(R.id.LinLayUpCapacity),1100);
	        	popUpGreenCardUpgradView(findViewById(R.id.LinLayUpWorkers),900);
	        	popUpGreenCardUpgradView(findViewById(R.id.LinLayUpManager),700);
	        	popUpGreenCardUpgradView(findViewById(R.id.LinLayUpPlantCap),500);
	        	popUpGreenCardUpgradView(findViewById(R.id.LinLayUpShipping),300);
	        	findViewById(R.id.LinLayUpCapacity).setEnabled(true);
				findViewById(R.id.LinLayUpWorkers).setEnabled(true);
				findViewById(R.id.LinLayUpManager).setEnabled(true);
				findViewById(R.id.LinLayUpPlantCap).setEnabled(true);
				findViewById(R.id.LinLayUpShipping).setEnabled(true);
				findViewById(R.id.LinLayStartUpgradeButton).setEnabled(true);
	            
	            final HorizontalScrollView sV = (HorizontalScrollView) findViewById(R.id.sVUpgrades);
	            //Standart Position auf links setzen
	            sV.scrollTo(0, 0);
	            
	            // The timer runs 3 s with an empty onTick. After that the upgrade row scrolls to
	            // 250 over 5 s, but only if it is still at the left edge.
	            new CountDownTimer(3000, 1)
	        	{ 	
	        	     public void onTick(long millisUntilFinished) 
	        	     {
	        	            	 
		        	 }
	        	
		         public void onFinish()
		         {
		           	if(sV.getScrollX()==0)
		           	{
		           		ObjectAnimator anim = ObjectAnimator.ofInt(sV, "scrollX",250);
				           anim.setDuration(5000);
				           anim.start();
		           	}
		         }
	        	
	        	}.start();
	            refreshScreen(false);             
	        }
	        // FirstStart is cleared after any panel click, so only the first switch is shown
	        // without animation.
	        FirstStart = false;
        }                	
	}
	
	//Zurück ...
    @Override
	public void onBackPressed()
    {    	    
		// ActivityMain is brought forward with CLEAR_TOP and SINGLE_TOP before this activity
		// finishes.
		Intent mainIntent = new Intent(ActivityPlantage.this, ActivityMain.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		ActivityPlantage.this.startActivity(mainIntent);         
		ActivityPlantage.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
		super.onBackPressed();

        finish();
    }
    
	/*---------Bei Aktivity Einstellungen und Verbindungen herstellen---------*/
	@Override
	public void onResume()
	{
		super.onResume();
        //Handler für erneute Prüfung, bzw. Update anstoß
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(mPollTask, 20000);
		
		String arg = "4";
		startUpdate(arg);
				
		//Starten der Hintergrundmusik
		if(WorldMusic)
		{
			try
			{
				// startService can throw IllegalStateException when the app may not start a
				// service at that moment. In that case the music is simply not started.
				startService(new Intent(ActivityPlantage.this, ServiceBackgroundMusic.class));
			}catch (IllegalStateException e)
			{
				if(ActivityMain.DebugMode)
				{
					Log.v("ERROR", "Exception onResume (startService) " + e.getMessage());
				}
			}
		}
		
	}
	
	/*---------Bei Onpause Updatehandler stoppen---------*/
	@Override
	public void onPause()
	{
		super.onPause();
		
		if(ActivityMain.DebugMode)
        {
			Log.v("VermeerTag", "onPause Running");
        }
		
		//unterbreche aktualisierung, sie wird bei onResume erneut ausgelöst
	    mHandler.removeCallbacksAndMessages(null);
	    
	    //unterbreche Aktualisierung der Zeiten
	    HandlerTimer.removeCallbacksAndMessages(null);
	    
	    //unterbreche Kartenanimation
	    HandlerCardAni.removeCallbacksAndMessages(null);
	    
	    //unterbreche Aktualisierung der Schatztruhe
	    HandlerChestAni.removeCallbacksAndMessages(null);
	    
	    //Background Service stoppen
	    if(WorldMusic)
	    {
	    	// This stop pairs with the start in onResume; both depend on WorldMusic.
	    	stopService(new Intent(ActivityPlantage.this, ServiceBackgroundMusic.class));
	    }

	}
	
	/*Gold anklicken*/
	public void onClickGold(View v)
    {
    	Bundle extras = new Bundle();
    	// ActivityGold receives "from" = "Plantage". This activity is not finished here.
    	extras.putString("from", "Plantage");
    	Intent mainIntent = new Intent(ActivityPlantage.this,ActivityGold.class);
    	mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		mainIntent.putExtras(extras);
		ActivityPlantage.this.startActivity(mainIntent);
		ActivityPlantage.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    /**
     * Raw field rows from the server: "#NEXT#" between fields and "##" between values.
     */
    /**
     * Chest amount and limit, passed on unchanged to ActivityChest.
     */
    /**
     * When false, collecting skips the flying-coin overlay; the value label still resets.
     */
    /**
     * Runs collectGoodsTask 1 s after the last collect tap; see the collect branch.
     */

    /**
     * fieldsToHarvest scales the collect animation length; fieldSellPrice 0 hides every sell
     * option.
     */
    /**
     * fieldsCollectQueue holds field ids each followed by "#", e.g. "3#7#". lastChestOnField is
     * the field number of the last chest opened.
     */
    /**
     * Free storage, reduced locally each time a field is queued for collecting.
     */

    // OnClick Plantage Fields
    public void onClickField(final View v)
    {
        // set once one of the buy / wood / water dialogs has been built
        Boolean dialogCreated = false;
        // Handles a tap on one of the 42 plantage fields. The field's row decides which dialog
        // opens: buy, cut wood, drain water, collect, chest or plant. The selected good is cleared
        // first, so a good picked for an earlier field never carries over into this one's plant
        // request.
        FieldGoodSelected = "";
        Boolean showDialog = true;
        // This highlights the tapped field and clears the other 41. The tag is compared as a
        // string, so it must be the plain decimal number, e.g. "7", not "07".
        for (int i = 1; i < 43; i++)
        {
            // Every layout LinLayField1..LinLayField42 must exist. getIdentifier gives 0 for an
            // unknown name, and the view found would then be null.
            int id = this.getResources().getIdentifier("LinLayField" + i,"id" , this.getPackageName());
            LinearLayout LinLay = (LinearLayout)findViewById(id);
            if (v.getTag().equals(String.valueOf(i))) {
                LinLay.setBackgroundResource(R.drawable.window_background_plantage_field_selector);
            } else {
                LinLay.setBackgroundResource(0);
            }
        }

        // Each field is one "#NEXT#"-separated row of ThisGamePlantageFields, and each row is
        // split on "##". As used below: [0] is the field number shown, [1] the field type ("f",
        // "wa", "wo", "a"), [2] the state ("fS" or "own"), [3] the cut factor, [4] the buy price,
        // [5] the good or "no", [6] "no" when no job runs, [7] days left, [8] workers on the
        // field, [9] and [11] the amounts to collect, and [13] "1" when a chest lies on it.
        String[] fields = ThisGamePlantageFields.split("#NEXT#");
        String[] fieldVal = new String[0];
        int idVal = -1;
        try
        {
            idVal = Integer.parseInt(v.getTag().toString());
            // Tag n reads row n - 1; e.g. tag "5" reads fields[4]. Only NumberFormatException is
            // caught, so the field string needs at least as many rows as the highest tag tapped.
            if ((idVal > 0) && (idVal < 43)) {
                fieldVal = fields[(idVal - 1)].split("##");
            }
        }
        catch(NumberFormatException e)
        {
            if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickField) "+e.getMessage());
        }

        String fieldId = v.getTag().toString();
        // Rows with fewer than four parts are ignored. A non-numeric tag or a tag outside 1..42
        // ends here too, because fieldVal stays empty. The owned-field paths below read up to
        // index 13, so those rows need at least 14 parts.
        if (fieldVal.length < 4) {
            return;
        }

        //Buy Field /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        if (fieldVal[2].equals("fS"))
        {
            // Buy branch for a field still for sale ("fS"). The dialog copies the field's picture
            // and rotation, or a blank image when the field has none.
            final ImageView iVField = (ImageView)findViewById(getResources().getIdentifier("iVfield" + v.getTag(), "id", getPackageName()));
            fieldDialog = new Dialog(this);
            fieldDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            // Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView.
            fieldDialog.requestWindowFeature(1);
            fieldDialog.setContentView(R.layout.popup_plantage_field_buy);
            fieldDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // Flag 2 is FLAG_DIM_BEHIND; clearing it keeps the game visible behind the popup.
            fieldDialog.getWindow().clearFlags(2);
            fieldDialog.setCancelable(true);
            ImageView iVFieldPic = (ImageView)fieldDialog.findViewById(R.id.iVField);
            iVFieldPic.setImageDrawable(iVField.getDrawable());
            if (iVField.getDrawable()==null){
                iVFieldPic.setImageResource(R.drawable.empty200x200);
            }else{
                iVFieldPic.setImageDrawable(iVField.getDrawable());
                iVFieldPic.setRotation(iVField.getRotation());
            }
            // Each value stays 0 when its string isn't a number.
            int value = 0, silver = 0;
            try
            {
                Integer.parseInt(v.getTag().toString());
                value = Integer.parseInt(fieldVal[4]);
                silver = Integer.parseInt(ThisGameSilver);
            }
            catch(NumberFormatException e)
            {
                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickField) "+e.getMessage());
            }
            // During tutorial step 27 only plain "f" fields may be bought. Tapping another field
            // type moves the tutorial to step 28 and returns without opening a dialog.
            if (ThisGameTutorial == 27)
            {
                if (!fieldVal[1].equals("f"))
                {
                    ThisGameTutorial = 28;
                    tutorial();
                    return;
                }
            }
            ((TextView)fieldDialog.findViewById(R.id.tVFieldPrice)).setText(this.f2.format(value));
            TextView tVInfo = (TextView)fieldDialog.findViewById(R.id.tVFieldInfo);
            // Water and wood fields get an extra note before purchase. 0 is VISIBLE and 8 is GONE.
            if (fieldVal[1].equals("wa"))
            {
                tVInfo.setText(this.getString(R.string.buyInfoWater));
                tVInfo.setVisibility(0);
            }else if (fieldVal[1].equals("wo"))
            {
                tVInfo.setText(this.getString(R.string.buyInfoWood));
                tVInfo.setVisibility(0);
            }else{
                tVInfo.setVisibility(8);
            }
            LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
            // The field id travels on the button's tag, so the click handler reads it from the
            // button, not from the tapped field view.
            btnBuy.setTag(v.getTag());

            // Price and silver are captured when the dialog opens. The check on click does not see
            // silver that changed later.
            final int number2 = value;
            final int number = silver;
            btnBuy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Not enough silver: the dialog closes and the shared error line shows for 5
                    // s.
                    if(number < number2){
                        fieldDialog.dismiss();
                        ((TextView)findViewById(R.id.tVError)).setText(getString(R.string.failLowSilver));
                        ((TextView)findViewById(R.id.tVError)).setVisibility(0);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                ActivityPlantage.this.findViewById(R.id.tVError).setVisibility(8);
                            }
                        }, 5000L);
                    }
                    else if (ActivityMain.isNetworkAvailable((ConnectivityManager)(getSystemService(Context.CONNECTIVITY_SERVICE))))
                    {
                        // Buying in tutorial step 27 or 29 moves to step 30 and records the bought
                        // field. ThisGameTutorialField keeps its old value if the tag isn't
                        // numeric.
                        if((ThisGameTutorial == 27)||(ThisGameTutorial == 29))
                        {
                            ThisGameTutorial = 30;
                            try
                            {
                                ThisGameTutorialField = Integer.parseInt(view.getTag().toString());
                            }
                            catch(NumberFormatException e)
                            {
                                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickField Tutorial) " + e.getMessage());
                            }
                        }
                        LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                        // The button is disabled before sending, so a second tap cannot send
                        // another purchase for the same field.
                        btnBuy.setEnabled(false);
                        String fieldID = btnBuy.getTag().toString();

                        ActionTask = new DownloadTask(ActivityPlantage.this, ActivityPlantage.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                        ActionTask.paramFunction = "PLANTBUYFIELD";
                        ActionTask.paramVersion = "0.762";
                        ActionTask.paramFieldID = fieldID;
                        ActionTask.paramID = UserID;
                        ActionTask.paramWorldId = WorldId;
                        // The task's own wait dialog is off; the coin overlay below covers the
                        // wait instead.
                        ActionTask.showWaitDialog = false;
                        try
                        {
                            // Any exception from starting the task is only logged, and only in
                            // debug mode. The coin overlay is still shown.
                            ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                        }
                        catch (Exception e)
                        {
                            if(ActivityMain.DebugMode)Log.v("ERROR", "Exception: "+e.getMessage());
                        }
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // ActionTask is read when the timer fires, not captured now. If
                                // another request has replaced it within the 3 s, the newer task's
                                // running flag decides whether the slow-connection notice appears.
                                if (ActionTask.running) {
                                    TextView tVError = (TextView) findViewById(R.id.tVError);
                                    tVError.setText(getString(R.string.ErrorConnectionSlow));
                                    tVError.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 3000L);

                        // A full-screen, undimmed, transparent dialog hosts the three flying coins
                        // above the screen.
                        final Dialog AniCoinsDialog = new Dialog(ActivityPlantage.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
                        AniCoinsDialog.setCancelable(true);
                        AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        AniCoinsDialog.getWindow().clearFlags(2);
                        AniCoinsDialog.show();

                        (new Handler()).postDelayed(new Runnable() {
                            public void run()
                            {
                                // Both dialogs close at 2200 ms, after every coin has finished at
                                // 1700 ms.
                                if(AniCoinsDialog!=null)if(AniCoinsDialog.isShowing())AniCoinsDialog.dismiss();
                                if(fieldDialog.isShowing())fieldDialog.dismiss();
                            }
                        }, 2200);

                        final ImageView iV2Coin = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin);
                        final ImageView iV2Coin2 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin2);
                        final ImageView iV2Coin3 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin3);
                        iV2Coin.setImageResource(R.drawable.coins_silver_animation);
                        iV2Coin2.setImageResource(R.drawable.coins_silver_animation);
                        iV2Coin3.setImageResource(R.drawable.coins_silver_animation);
                        iV2Coin.setRotation((float) (Math.random() * 360));
                        iV2Coin2.setRotation((float) (Math.random() * 360));
                        iV2Coin3.setRotation((float) (Math.random() * 360));

                        // The coin path uses a point near the buy button (90 dp below it, 40 dp to
                        // its left) and the silver counter's x at y 0.
                        final int[] location = new int[2];
                        btnBuy.getLocationOnScreen(location);
                        final int y = location[1]+dpToPx(90);
                        final int x = location[0]-dpToPx(40);

                        final int[] location2 = new int[2];
                        tVSilver.getLocationOnScreen(location2);
                        final int x2 = location2[0];

                        // false lets each child keep its own interpolator. The translation
                        // decelerates while the fade stays linear.
                        AnimationSet animSet = new AnimationSet(false);
                        // The button-side point is jittered by up to 150 dp across and 70 dp down
                        // (the third coin goes up), so the coins land apart.
                        ArcTranslateAnimation ddd = new ArcTranslateAnimation(Animation.ABSOLUTE, x2, Animation.ABSOLUTE,x+dpToPx((int)(Math.random()*150)), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, y+dpToPx((int)(Math.random()*70)));
                        ddd.setDuration(1700);
                        ddd.setFillAfter(true);
                        ddd.setInterpolator(new DecelerateInterpolator());
                        ddd.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation arg0){
                                iV2Coin.setVisibility(View.VISIBLE);
                            }
                            public void onAnimationEnd(Animation arg0) {}
                            public void onAnimationRepeat(Animation arg0) {}
                        });
                        animSet.addAnimation(ddd);
                        // One fade is shared by all three coin sets. It starts at 1100 ms and
                        // lasts 400 ms, so the coins are gone by 1500 ms.
                        Animation animFade = new AlphaAnimation(1.0f, 0.0f);
                        animFade.setStartOffset(1100);
                        animFade.setDuration(400);
                        animSet.addAnimation(animFade);
                        iV2Coin.clearAnimation();
                        iV2Coin.startAnimation(animSet);

                        AnimationSet animSet2 = new AnimationSet(false);
                        ArcTranslateAnimation ddd2 = new ArcTranslateAnimation(Animation.ABSOLUTE, x2, Animation.ABSOLUTE,x+dpToPx((int)(Math.random()*150)), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, y+dpToPx((int)(Math.random()*70)));
                        // The offsets stagger the starts while the totals match: 1600 + 100 and
                        // 1500 + 200 both end at 1700 ms, like the first coin.
                        ddd2.setDuration(1600);
                        ddd2.setFillAfter(true);
                        ddd2.setInterpolator(new DecelerateInterpolator());
                        ddd2.setStartOffset(100);
                        ddd2.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation arg0){
                                iV2Coin2.setVisibility(View.VISIBLE);
                            }
                            public void onAnimationEnd(Animation arg0) {}
                            public void onAnimationRepeat(Animation arg0) {}
                        });
                        animSet2.addAnimation(ddd2);
                        animSet2.addAnimation(animFade);
                        iV2Coin2.startAnimation(animSet2);
                        AnimationSet animSet3 = new AnimationSet(false);
                        ArcTranslateAnimation ddd3 = new ArcTranslateAnimation(Animation.ABSOLUTE, x2, Animation.ABSOLUTE,x+dpToPx((int)(Math.random()*150)), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, y-dpToPx((int)(Math.random()*70)));
                        ddd3.setDuration(1500);
                        ddd3.setFillAfter(true);
                        ddd3.setInterpolator(new DecelerateInterpolator());
                        ddd3.setStartOffset(200);
                        ddd3.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation arg0){
                                iV2Coin3.setVisibility(View.VISIBLE);
                            }
                            public void onAnimationEnd(Animation arg0) {}
                            public void onAnimationRepeat(Animation arg0) {}
                        });
                        animSet3.addAnimation(ddd3);
                        animSet3.addAnimation(animFade);
                        iV2Coin3.startAnimation(animSet3);
                    }
                }
            });
            dialogCreated = showDialog;
        }

        // CutWood ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        if ((fieldVal[2].equals("own")) && (fieldVal[1].equals("wo")))
        {
            // Cut-wood branch for an owned wood field: choose workers and start, or abort a
            // running job.
            final ImageView iVField = (ImageView)findViewById(getResources().getIdentifier("iVfield" + v.getTag(), "id", getPackageName()));

            fieldDialog = new Dialog(this);
            fieldDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            fieldDialog.requestWindowFeature(1);
            fieldDialog.setContentView(R.layout.popup_plantage_wood_water);
            fieldDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            fieldDialog.getWindow().clearFlags(2);
            fieldDialog.setCancelable(true);
            ImageView iVFieldPic = (ImageView)fieldDialog.findViewById(R.id.iVField);
            iVFieldPic.setImageDrawable(iVField.getDrawable());
            if (iVField.getDrawable()==null){
                iVFieldPic.setImageResource(R.drawable.empty200x200);
            }else{
                iVFieldPic.setImageDrawable(iVField.getDrawable());
                iVFieldPic.setRotation(iVField.getRotation());
            }
            final TextView tVWoodCutTime = (TextView)fieldDialog.findViewById(R.id.tVWoodCutTime);
            final TextView tVWorkersCount = (TextView)fieldDialog.findViewById(R.id.tVWorkersCount);
            final TextView tVInfo = (TextView)fieldDialog.findViewById(R.id.tVFieldInfo);

            final SeekBar sBWoodWorkers = (SeekBar)fieldDialog.findViewById(R.id.sBWoodWorkers);
            // The seekbar first allows the per-job maximum; it is lowered below when fewer workers
            // are free.
            sBWoodWorkers.setMax(this.ThisGamePlatageMaxWorkers);
            int workers = 0,freeWorkers = 0;
            int cutFactor;
            // Order matters in this parse. If the worker count fails to parse, cutFactor is never
            // read, so the catch sets it to 1 (100 days) while workers stays 0.
            try
            {
                workers = Integer.parseInt(ThisGamePlantageWorkers);
                cutFactor = Integer.parseInt(fieldVal[3]);
            }
            catch(NumberFormatException e)
            {
                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                cutFactor = 1;
            }
            // The starting text is the time for one worker, cutFactor × 100; e.g. factor 3 shows
            // 300 days.
            tVWoodCutTime.setText(String.valueOf((cutFactor * 100)) + " " + this.getString(R.string.days));
            // The seekbar tag carries cutFactor into the change listener.
            sBWoodWorkers.setTag(Integer.valueOf(cutFactor));
            // [6] "no" means no job runs on the field. Any other value shows the running job with
            // an abort button.
            if (fieldVal[6].equals("no"))
            {
                freeWorkers = workers - this.ThisGamePlantageWorkersInUse.intValue();
                // With no free workers there is no confirm button, the seekbar is off and the time
                // reads "never".
                if (freeWorkers == 0)
                {
                    tVInfo.setText(this.getString(R.string.noWorkers));
                    tVInfo.setVisibility(0);
                    fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(8);
                    tVWorkersCount.setText("0");
                    tVWoodCutTime.setText(this.getString(R.string.never));
                    sBWoodWorkers.setEnabled(false);
                }
                else if (freeWorkers < this.ThisGamePlatageMaxWorkers.intValue())
                {
                    // Fewer workers are free than the maximum, so the seekbar is capped at the
                    // free count and the info line names the maximum.
                    sBWoodWorkers.setMax(freeWorkers);
                    tVInfo.setText(this.getString(R.string.moreWorkersNeeded, new Object[] { String.valueOf(this.ThisGamePlatageMaxWorkers) }));
                    tVInfo.setVisibility(0);
                    fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(0);
                    sBWoodWorkers.setEnabled(true);
                    tVWorkersCount.setText("1 / " + String.valueOf(freeWorkers));
                }
                else
                {
                    tVInfo.setVisibility(8);
                    fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(0);
                    tVWorkersCount.setText("1 / " + this.ThisGamePlatageMaxWorkers);
                    sBWoodWorkers.setEnabled(true);
                }
                final TextView tVWorkersCount2 = tVWorkersCount;
                sBWoodWorkers.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b)
                    {
                        // Zero workers is not allowed, which keeps the divisor at least 1.
                        // setProgress(1) triggers this listener again with 1.
                        if (i < 1)
                        {
                            sBWoodWorkers.setProgress(1);
                            i = 1;
                        }
                        int workers = 0;
                        double count = 1.0D;
                        try
                        {
                            workers = Integer.parseInt(ActivityPlantage.this.ThisGamePlantageWorkers);
                            // If the worker count fails to parse, this line is skipped and count
                            // stays 1, so the days are computed as for cut factor 1.
                            int work = ((Integer)sBWoodWorkers.getTag()).intValue();
                            count *= work;
                        }
                        catch(NumberFormatException e)
                        {
                            if(ActivityMain.DebugMode) Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                        }
                        // The denominator shown is the smaller of the free workers and the per-job
                        // maximum.
                        if (workers - ActivityPlantage.this.ThisGamePlantageWorkersInUse.intValue() >= ActivityPlantage.this.ThisGamePlatageMaxWorkers.intValue()) {
                            tVWorkersCount2.setText(String.valueOf(i) + " / " + String.valueOf(ActivityPlantage.this.ThisGamePlatageMaxWorkers));
                        } else {
                            tVWorkersCount2.setText(String.valueOf(i) + " / " + String.valueOf(workers - ActivityPlantage.this.ThisGamePlantageWorkersInUse.intValue()));
                        }
                        // Days = ceil(cutFactor × 100 / workers). Example: factor 3 with 4 workers
                        // gives 75 days, and with 7 workers 300 / 7 ≈ 42.86, shown as 43.
                        count *= 100.0D;
                        count /= i;
                        int days = (int)Math.ceil(count);
                        tVWoodCutTime.setText(String.valueOf(days) + " " + ActivityPlantage.this.getString(R.string.days));
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                btnBuy.setTag(v.getTag());
                btnBuy.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        int workers = 0;
                        String fieldID;
                        try
                        {
                            workers = Integer.parseInt(ActivityPlantage.this.ThisGamePlantageWorkers);
                        }
                        catch(NumberFormatException e)
                        {
                            if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                        }
                        // Worker counts are read again at confirm time. Asking for more workers
                        // than are free now closes the dialog with a 5 s error.
                        int freeWorkers = workers - ActivityPlantage.this.ThisGamePlantageWorkersInUse.intValue();
                        if (freeWorkers < sBWoodWorkers.getProgress())
                        {
                            fieldDialog.dismiss();
                            TextView tVError = (TextView)ActivityPlantage.this.findViewById(R.id.tVError);
                            tVError.setText(getString(R.string.noEnoughWorkers));
                            tVError.setVisibility(0);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    ActivityPlantage.this.findViewById(R.id.tVError).setVisibility(8);
                                }
                            }, 5000L);
                            return;
                        }
                        // Without a network nothing happens and the dialog stays open.
                        if (ActivityMain.isNetworkAvailable((ConnectivityManager)(getSystemService(Context.CONNECTIVITY_SERVICE))))
                        {
                            LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                            btnBuy.setEnabled(false);
                            fieldID = btnBuy.getTag().toString();

                            ActionTask = new DownloadTask(ActivityPlantage.this, ActivityPlantage.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                            ActionTask.paramFunction = "PLANTCUTTREES";
                            ActionTask.paramVersion = "0.762";
                            ActionTask.paramFieldID = fieldID;
                            ActionTask.paramID = UserID;
                            ActionTask.paramWorldId = WorldId;
                            // The number of workers sent is the seekbar position.
                            ActionTask.paramWorkers = String.valueOf(sBWoodWorkers.getProgress());
                            ActionTask.showWaitDialog = false;
                            try
                            {
                                ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                            }
                            catch (Exception e)
                            {
                                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception: "+e.getMessage());
                            }
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (ActionTask.running) {
                                        TextView tVError = (TextView) findViewById(R.id.tVError);
                                        tVError.setText(getString(R.string.ErrorConnectionSlow));
                                        tVError.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 3000L);
                            // The dialog closes as soon as the request starts. The result comes
                            // back through onResponseListener2.
                            fieldDialog.dismiss();
                        }
                    }
                });
            }
            else
            {
                // A job is running: the seekbar is hidden, [8] workers and [7] days left are
                // shown, and the button becomes abort.
                sBWoodWorkers.setVisibility(8);
                ImageView iVButtonPic = (ImageView)fieldDialog.findViewById(R.id.iVResultButtonPic);
                final TextView tVButtonText = (TextView)fieldDialog.findViewById(R.id.tVResultButton);
                tVWorkersCount.setText(fieldVal[8]);
                tVWoodCutTime.setText(fieldVal[7] + " " + this.getString(R.string.days));
                tVButtonText.setText(this.getString(R.string.abort));
                tVInfo.setText(this.getString(R.string.abortInfo));
                tVInfo.setVisibility(0);
                iVButtonPic.setImageResource(R.drawable.close);

                LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                btnBuy.setTag(v.getTag());
                btnBuy.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if (ActivityMain.isNetworkAvailable((ConnectivityManager)(getSystemService(Context.CONNECTIVITY_SERVICE))))
                        {
                            LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                            btnBuy.setEnabled(false);
                            String fieldID = btnBuy.getTag().toString();

                            ActionTask = new DownloadTask(ActivityPlantage.this, ActivityPlantage.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                            // The abort request sends no worker count, only the field id.
                            ActionTask.paramFunction = "PLANTCUTTREESABORT";
                            ActionTask.paramVersion = "0.762";
                            ActionTask.paramFieldID = fieldID;
                            ActionTask.paramID = UserID;
                            ActionTask.paramWorldId = WorldId;
                            ActionTask.showWaitDialog = false;
                            try
                            {
                                ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                            }
                            catch (Exception e)
                            {
                                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception: "+e.getMessage());
                            }
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (ActionTask.running) {
                                        TextView tVError = (TextView) findViewById(R.id.tVError);
                                        tVError.setText(getString(R.string.ErrorConnectionSlow));
                                        tVError.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 3000L);
                            fieldDialog.dismiss();
                        }
                    }
                });
            }
            dialogCreated = showDialog;
        }
        // Dewater
        if ((fieldVal[2].equals("own")) && (fieldVal[1].equals("wa")))
        {
            // Drain-water branch for an owned water field. It mirrors cut-wood, except the base
            // time is fixed instead of coming from [3].
            final ImageView iVField = (ImageView)findViewById(getResources().getIdentifier("iVfield" + v.getTag(), "id", getPackageName()));

            fieldDialog = new Dialog(this);
            fieldDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            fieldDialog.requestWindowFeature(1);
            fieldDialog.setContentView(R.layout.popup_plantage_wood_water);
            fieldDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            fieldDialog.getWindow().clearFlags(2);
            fieldDialog.setCancelable(true);
            ImageView iVFieldPic = (ImageView)fieldDialog.findViewById(R.id.iVField);
            iVFieldPic.setImageDrawable(iVField.getDrawable());
            ((TextView)fieldDialog.findViewById(R.id.tVHeadDialog)).setText(this.getString(R.string.fieldDewater));

            if (iVField.getDrawable()==null){
                iVFieldPic.setImageResource(R.drawable.empty200x200);
            }else{
                iVFieldPic.setImageDrawable(iVField.getDrawable());
                iVFieldPic.setRotation(iVField.getRotation());
            }

            final TextView tVWoodCutTime = (TextView)fieldDialog.findViewById(R.id.tVWoodCutTime);
            final TextView tVWorkersCount = (TextView)fieldDialog.findViewById(R.id.tVWorkersCount);
            final TextView tVInfo = (TextView)fieldDialog.findViewById(R.id.tVFieldInfo);
            final SeekBar sBWoodWorkers = (SeekBar)fieldDialog.findViewById(R.id.sBWoodWorkers);
            sBWoodWorkers.setMax(this.ThisGamePlatageMaxWorkers);
            int workers = 0,freeWorkers = 0;
            try
            {
                workers = Integer.parseInt(ThisGamePlantageWorkers);
            }
            catch(NumberFormatException e)
            {
                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
            }
            // One worker takes 300 days; more workers divide this.
            tVWoodCutTime.setText("300" + " " + this.getString(R.string.days));
            if (fieldVal[6].equals("no"))
            {
                freeWorkers = workers - this.ThisGamePlantageWorkersInUse.intValue();
                if (freeWorkers == 0)
                {
                    tVInfo.setText(this.getString(R.string.noWorkersWater));
                    tVInfo.setVisibility(0);
                    fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(8);
                    tVWorkersCount.setText("0");
                    tVWoodCutTime.setText(this.getString(R.string.never));
                    sBWoodWorkers.setEnabled(false);
                }
                else if (freeWorkers < this.ThisGamePlatageMaxWorkers.intValue())
                {
                    sBWoodWorkers.setMax(freeWorkers);
                    tVInfo.setText(this.getString(R.string.moreWorkersNeeded, new Object[] { String.valueOf(this.ThisGamePlatageMaxWorkers) }));
                    tVInfo.setVisibility(0);
                    fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(0);
                    sBWoodWorkers.setEnabled(true);
                    tVWorkersCount.setText("1 / " + String.valueOf(freeWorkers));
                }
                else
                {
                    // Unlike cut-wood, this shows an info line even when enough workers are free.
                    tVInfo.setText(this.getString(R.string.dewaterInfo));
                    tVInfo.setVisibility(0);
                    fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(0);
                    tVWorkersCount.setText("1 / " + this.ThisGamePlatageMaxWorkers);
                    sBWoodWorkers.setEnabled(true);
                }
                final TextView tVWorkersCount2 = tVWorkersCount;
                sBWoodWorkers.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b)
                    {
                        if (i < 1)
                        {
                            sBWoodWorkers.setProgress(1);
                            i = 1;
                        }

                        int workers = 0;
                        try
                        {
                            workers = Integer.parseInt(ActivityPlantage.this.ThisGamePlantageWorkers);
                        }
                        catch(NumberFormatException e)
                        {
                            if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                        }
                        if (workers - ActivityPlantage.this.ThisGamePlantageWorkersInUse.intValue() >= ActivityPlantage.this.ThisGamePlatageMaxWorkers.intValue()) {
                            tVWorkersCount2.setText(String.valueOf(i) + " / " + String.valueOf(ActivityPlantage.this.ThisGamePlatageMaxWorkers));
                        } else {
                            tVWorkersCount2.setText(String.valueOf(i) + " / " + String.valueOf(workers - ActivityPlantage.this.ThisGamePlantageWorkersInUse.intValue()));
                        }
                        // Days = ceil(300 / workers); e.g. 4 workers give 75 days and 7 give
                        // 42.86, shown as 43.
                        int days = (int)Math.ceil(300.0F / i);
                        tVWoodCutTime.setText(String.valueOf(days) + " " + ActivityPlantage.this.getString(R.string.days));
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                btnBuy.setTag(v.getTag());
                btnBuy.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        int workers = 0;
                        String fieldID;
                        try
                        {
                            workers = Integer.parseInt(ActivityPlantage.this.ThisGamePlantageWorkers);
                        }
                        catch(NumberFormatException e)
                        {
                            if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                        }
                        int freeWorkers = workers - ActivityPlantage.this.ThisGamePlantageWorkersInUse.intValue();
                        // Same confirm-time worker check as cut-wood.
                        if (freeWorkers < sBWoodWorkers.getProgress())
                        {
                            fieldDialog.dismiss();
                            TextView tVError = (TextView)ActivityPlantage.this.findViewById(R.id.tVError);
                            tVError.setText(getString(R.string.noEnoughWorkers));
                            tVError.setVisibility(0);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    ActivityPlantage.this.findViewById(R.id.tVError).setVisibility(8);
                                }
                            }, 5000L);
                            return;
                        }
                        if (ActivityMain.isNetworkAvailable((ConnectivityManager)(getSystemService(Context.CONNECTIVITY_SERVICE))))
                        {
                            LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                            btnBuy.setEnabled(false);
                            fieldID = btnBuy.getTag().toString();

                            ActionTask = new DownloadTask(ActivityPlantage.this, ActivityPlantage.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                            ActionTask.paramFunction = "PLANTDRYWATER";
                            ActionTask.paramVersion = "0.762";
                            ActionTask.paramFieldID = fieldID;
                            ActionTask.paramID = UserID;
                            ActionTask.paramWorldId = WorldId;
                            ActionTask.paramWorkers = String.valueOf(sBWoodWorkers.getProgress());
                            ActionTask.showWaitDialog = false;
                            try
                            {
                                ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                            }
                            catch (Exception e)
                            {
                                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception: "+e.getMessage());
                            }
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (ActionTask.running) {
                                        TextView tVError = (TextView) findViewById(R.id.tVError);
                                        tVError.setText(getString(R.string.ErrorConnectionSlow));
                                        tVError.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 3000L);
                            fieldDialog.dismiss();
                        }
                    }
                });
            }
            else
            {
                // Running drain job: shows the remaining workers and days with an abort button.
                sBWoodWorkers.setVisibility(8);
                ImageView iVButtonPic = (ImageView)fieldDialog.findViewById(R.id.iVResultButtonPic);
                final TextView tVButtonText = (TextView)fieldDialog.findViewById(R.id.tVResultButton);
                tVWorkersCount.setText(fieldVal[8]);
                tVWoodCutTime.setText(fieldVal[7] + " " + this.getString(R.string.days));
                tVButtonText.setText(this.getString(R.string.abort));
                tVInfo.setText(this.getString(R.string.abortWaterInfo));
                tVInfo.setVisibility(0);
                iVButtonPic.setImageResource(R.drawable.close);

                LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                btnBuy.setTag(v.getTag());
                btnBuy.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if (ActivityMain.isNetworkAvailable((ConnectivityManager)(getSystemService(Context.CONNECTIVITY_SERVICE))))
                        {
                            LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                            btnBuy.setEnabled(false);
                            String fieldID = btnBuy.getTag().toString();

                            ActionTask = new DownloadTask(ActivityPlantage.this, ActivityPlantage.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                            ActionTask.paramFunction = "PLANTDRYWATERABORT";
                            ActionTask.paramVersion = "0.762";
                            ActionTask.paramFieldID = fieldID;
                            ActionTask.paramID = UserID;
                            ActionTask.paramWorldId = WorldId;
                            ActionTask.showWaitDialog = false;
                            try
                            {
                                ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                            }
                            catch (Exception e)
                            {
                                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception: "+e.getMessage());
                            }
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (ActionTask.running) {
                                        TextView tVError = (TextView) findViewById(R.id.tVError);
                                        tVError.setText(getString(R.string.ErrorConnectionSlow));
                                        tVError.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 3000L);
                            fieldDialog.dismiss();
                        }
                    }
                });
            }
            dialogCreated = showDialog;
        }
        // Collect Good ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        final String fieldIdStr = fieldId;
        // Collect branch for owned plain fields.
        if ((fieldVal[2].equals("own")) && (fieldVal[1].equals("f")))
        {
            // There is something to collect when [9] (wood) or [11] isn't "0".
            if((!fieldVal[9].equals("0"))||(!fieldVal[11].equals("0"))){
                // Tutorial step 36 moves on to 37 on the first collect.
                if(ThisGameTutorial==36)ThisGameTutorial = 37;
                // With no chest on the field, the collected item flies off the field: "tree" for
                // wood, otherwise the good from [5].
                if(!fieldVal[13].equals("1")){
                    if(!fieldVal[9].equals("0")){
                        shotGood(v,"tree");
                    }else{
                        shotGood(v,fieldVal[5]);
                    }
                }
                // Offline taps collect nothing and open no dialog.
                if(ActivityMain.isNetworkAvailable((ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE))){
                    int price = 0;
                    try
                    {
                        // [11] is the storage this collection uses. A value that isn't a number
                        // counts as 0.
                        price = Integer.parseInt(fieldVal[11]);
                    }
                    catch (NumberFormatException e)
                    {
                        if(ActivityMain.DebugMode) Log.v("VermeerTag", "Exception parseInt (Plantage onCollectGoodsFromField) " + e.getMessage());
                    }
                    // The storage is reserved locally before the server answers, so the next taps
                    // see less room. Example: 50 free and a cost of 30 leaves 20, so a second
                    // field costing 30 is refused and gets the sell-or-error path.
                    if (this.StorageAvailable.intValue() - price >= 0)
                    {
                        // Ids go into the queue in tap order, each followed by "#".
                        this.fieldsCollectQueue = (this.fieldsCollectQueue  + fieldId + "#");
                        this.StorageAvailable = Integer.valueOf(this.StorageAvailable.intValue() - price);
                        // Any pending collect run is cancelled and rescheduled, so quick taps on
                        // several fields are batched: collectGoodsTask runs once, 1 s after the
                        // last tap, with every id queued so far. Passing null removes everything
                        // posted on HandlerCollectGoods, not just this task.
                        HandlerCollectGoods.removeCallbacksAndMessages(null);
                        HandlerCollectGoods.postDelayed(collectGoodsTask, 1000L);

                        // Animation length shrinks as more fields wait: up to 10 fields 1200 ms,
                        // 11–15 1000 ms, 16–20 800 ms, 21–25 500 ms, and more than 25 turns the
                        // coin animation off (0).
                        int time = 1200;
                        if (this.fieldsToHarvest.intValue() > 10) time = 1000;
                        if (this.fieldsToHarvest.intValue() > 15) time = 800;
                        if (this.fieldsToHarvest.intValue() > 20) time = 500;
                        if (this.fieldsToHarvest.intValue() > 25) time = 0;

                        final Dialog AniCoinsDialog;
                        final TextView tVValue = (TextView)findViewById(getResources().getIdentifier("tVfieldText" + v.getTag(),"id" ,getPackageName()));
                        // With the animation off, or time 0, no overlay opens; the value reset
                        // below still runs.
                        if (WorldCollectAni){
                            if (time > 0){
                                AniCoinsDialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
                                AniCoinsDialog.setCancelable(true);
                                AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                AniCoinsDialog.getWindow().clearFlags(2);
                                AniCoinsDialog.show();

                                Handler handler = new Handler();
                                // The overlay closes after the same time the coins fly.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        if(AniCoinsDialog!=null){
                                            if(AniCoinsDialog.isShowing()){
                                                AniCoinsDialog.dismiss();
                                            }
                                        }
                                    }
                                }, time);

                                LinearLayout lLTop = (LinearLayout)AniCoinsDialog.findViewById(R.id.lLCoinsAniTop);
                                // A tap anywhere on the overlay closes it early.
                                lLTop.setOnClickListener(new View.OnClickListener()
                                {
                                    public void onClick(View v)
                                    {
                                        if(AniCoinsDialog!=null){
                                            if(AniCoinsDialog.isShowing()){
                                                AniCoinsDialog.dismiss();
                                            }
                                        }
                                    }
                                });

                                // The value label's tag holds the amount it shows, as an Integer.
                                // Coins fly only when that amount isn't 0. A tag of another type
                                // makes this cast throw.
                                if (((Integer)tVValue.getTag()).intValue() != 0)
                                {
                                    final ImageView iVCoin = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin);
                                    final ImageView iVCoin2 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin2);
                                    final ImageView iVCoin3 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin3);
                                    final ImageView iVField = (ImageView)findViewById(getResources().getIdentifier("iVfield" + v.getTag(),"id" ,getPackageName()));

                                    TextView tVValueText;
                                    if (!fieldVal[9].equals("0"))
                                    {
                                        iVCoin.setImageResource(R.drawable.icon_tree);
                                        iVCoin2.setImageResource(R.drawable.icon_tree);
                                        iVCoin3.setImageResource(R.drawable.icon_tree);
                                        tVValueText = (TextView)this.findViewById(R.id.tVGoodWood);
                                    }
                                    else
                                    {
                                        // Resource names are built from [5]: "coffee" gives
                                        // icon_coffee and the counter tVGoodCoffee. Wood always
                                        // targets tVGoodWood.
                                        iVCoin.setImageResource(getApplicationContext().getResources().getIdentifier("icon_" + fieldVal[5], "drawable", getApplicationContext().getPackageName()));
                                        iVCoin2.setImageResource(getApplicationContext().getResources().getIdentifier("icon_" + fieldVal[5], "drawable", getApplicationContext().getPackageName()));
                                        iVCoin3.setImageResource(getApplicationContext().getResources().getIdentifier("icon_" + fieldVal[5], "drawable", getApplicationContext().getPackageName()));
                                        tVValueText = (TextView)this.findViewById(this.getResources().getIdentifier("tVGood" + fieldVal[5].substring(0, 1).toUpperCase() + fieldVal[5].substring(1), "id", this.getPackageName()));
                                    }
                                    if (time > 0){
                                        final int[] fieldLocation = new int[2];
                                        iVField.getLocationOnScreen(fieldLocation);
                                        // The coins fly between the field (10 dp lower) and the
                                        // good's counter (20 dp lower).
                                        int yField = fieldLocation[1]+dpToPx(10);
                                        int xField = fieldLocation[0];

                                        final int[] valueLocation = new int[2];
                                        tVValueText.getLocationOnScreen(valueLocation);
                                        int xValueText = valueLocation[0];
                                        int yValueText = valueLocation[1]+dpToPx(20);

                                        AnimationSet animSet = new AnimationSet(false);
                                        ArcTranslateAnimation ddd = new ArcTranslateAnimation(Animation.ABSOLUTE, xField, Animation.ABSOLUTE, xValueText, Animation.ABSOLUTE, yField, Animation.ABSOLUTE, yValueText);
                                        ddd.setDuration(time);
                                        ddd.setFillAfter(true);
                                        ddd.setAnimationListener(new Animation.AnimationListener() {
                                            public void onAnimationStart(Animation arg0){
                                                iVCoin.setVisibility(View.VISIBLE);
                                            }
                                            public void onAnimationEnd(Animation arg0) {}
                                            public void onAnimationRepeat(Animation arg0) {}
                                        });
                                        animSet.addAnimation(ddd);
                                        Animation animFade = new AlphaAnimation(1.0f, 0.0f);
                                        // The fade starts 400 ms before the end of the flight when
                                        // time exceeds 400 ms, otherwise at 400 ms. Example: 1200
                                        // ms fades from 800 to 1100 ms; 500 ms fades from 100 to
                                        // 400 ms.
                                        if (time > 400)
                                        {
                                            animFade.setStartOffset(time - 400);
                                        }
                                        else
                                        {
                                            animFade.setStartOffset(400);
                                        }
                                        animFade.setDuration(300);
                                        animSet.addAnimation(animFade);
                                        iVCoin.clearAnimation();
                                        iVCoin.startAnimation(animSet);

                                        AnimationSet animSet2 = new AnimationSet(false);
                                        ArcTranslateAnimation ddd2 = new ArcTranslateAnimation(Animation.ABSOLUTE, xField, Animation.ABSOLUTE, xValueText, Animation.ABSOLUTE, yField, Animation.ABSOLUTE, yValueText);
                                        // The three coins last time − 100, time and time + 100 ms,
                                        // so they arrive one after another.
                                        ddd2.setDuration(time - 100);
                                        ddd2.setFillAfter(true);
                                        ddd2.setInterpolator(new DecelerateInterpolator());
                                        ddd2.setAnimationListener(new Animation.AnimationListener() {
                                            public void onAnimationStart(Animation arg0) {
                                                iVCoin2.setVisibility(View.VISIBLE);
                                            }

                                            public void onAnimationEnd(Animation arg0) {
                                            }

                                            public void onAnimationRepeat(Animation arg0) {
                                            }
                                        });
                                        animSet2.addAnimation(ddd2);
                                        animSet2.addAnimation(animFade);
                                        iVCoin2.startAnimation(animSet2);

                                        AnimationSet animSet3 = new AnimationSet(false);
                                        ArcTranslateAnimation ddd3 = new ArcTranslateAnimation(Animation.ABSOLUTE, xField, Animation.ABSOLUTE, xValueText, Animation.ABSOLUTE, yField, Animation.ABSOLUTE, yValueText);
                                        ddd3.setDuration(time + 100);
                                        ddd3.setFillAfter(true);
                                        ddd3.setInterpolator(new DecelerateInterpolator());
                                        ddd3.setAnimationListener(new Animation.AnimationListener() {
                                            public void onAnimationStart(Animation arg0) {
                                                iVCoin3.setVisibility(View.VISIBLE);
                                            }

                                            public void onAnimationEnd(Animation arg0) {
                                            }

                                            public void onAnimationRepeat(Animation arg0) {
                                            }
                                        });
                                        animSet3.addAnimation(ddd3);
                                        animSet3.addAnimation(animFade);
                                        iVCoin3.startAnimation(animSet3);
                                    }
                                }
                            }
                        }
                        // The order here matters. AnimateValueChange must read the old amount from
                        // the tag before setTag(0) clears it. The text is set to "0t" first so it
                        // never shows the stale number.
                        tVValue.setText("0t");
                        if (((Integer)tVValue.getTag()).intValue() != 0)
                        {
                            AnimateValueChange(tVValue, (Integer)tVValue.getTag(), 0, "t",showDialog);
                        }
                        tVValue.setTag(Integer.valueOf(0));

                        ImageView iVConfirm = (ImageView)findViewById(getResources().getIdentifier("iVConfirm" + v.getTag(),"id" ,getPackageName()));
                        // Confirm icons tagged "Manager" stay visible. Others are hidden but keep
                        // their space (4 is INVISIBLE).
                        if (!iVConfirm.getTag().equals("Manager")) {
                            iVConfirm.setVisibility(4);
                        }
                    }
                    else
                    {
                        // Not enough storage for this field.
                        int silver;
                        try
                        {
                            Integer.parseInt(v.getTag().toString());
                            Integer.parseInt(fieldVal[4]);
                            silver = Integer.parseInt(this.ThisGameSilver);
                        }
                        catch (NumberFormatException e)
                        {
                            silver = 0;
                            if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickField) " + e.getMessage());
                        }
                        // When silver is under 20000 and the field can be sold, a sale is offered
                        // instead of the storage error. Silver that fails to parse counts as 0.
                        if ((silver < 20000) && (this.fieldSellPrice.intValue() > 0))
                        {
                            final ImageView iVField = (ImageView)findViewById(getResources().getIdentifier("iVfield" + v.getTag(),"id" ,getPackageName()));

                            fieldDialog = new Dialog(this);
                            fieldDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                            fieldDialog.requestWindowFeature(1);
                            fieldDialog.setContentView(R.layout.popup_plantage_field_no_money);
                            fieldDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            fieldDialog.getWindow().clearFlags(2);
                            fieldDialog.setCancelable(true);
                            ImageView iVFieldPic = (ImageView)fieldDialog.findViewById(R.id.iVField);
                            iVFieldPic.setImageDrawable(iVField.getDrawable());
                            if (iVField.getDrawable()==null){
                                iVFieldPic.setImageResource(R.drawable.empty200x200);
                            }else{
                                iVFieldPic.setImageDrawable(iVField.getDrawable());
                                iVFieldPic.setRotation(iVField.getRotation());
                            }
                            ((TextView)fieldDialog.findViewById(R.id.tVFieldId)).setText(fieldVal[0]);
                            ((TextView)fieldDialog.findViewById(R.id.tVFieldSellPrice)).setText(this.f2.format(this.fieldSellPrice));

                            final ImageView iVCross = (ImageView)fieldDialog.findViewById(R.id.iVClose);
                            iVCross.setOnClickListener(new OnClickListener()
                            {
                                public void onClick(final View v) {
                                    playPunch(iVCross);
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run()
                                        {
                                            fieldDialog.dismiss();
                                        }
                                    }, 250);

                                    return;

                                }});
                            LinearLayout btnSell = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                            btnSell.setTag(v.getTag());
                            btnSell.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view)
                                {
                                    // The sell path sends PLANTSELLFIELD without checking the
                                    // network first.
                                    Animation AniPunch = AnimationUtils.loadAnimation(ActivityPlantage.this.getApplicationContext(), R.anim.punch);
                                    final LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                                    btnBuy.startAnimation(AniPunch);

                                    btnBuy.setEnabled(false);
                                    String fieldID = btnBuy.getTag().toString();

                                    ActionTask = new DownloadTask(ActivityPlantage.this, ActivityPlantage.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                                    ActionTask.paramFunction = "PLANTSELLFIELD";
                                    ActionTask.paramVersion = "0.762";
                                    ActionTask.paramFieldID = fieldID;
                                    ActionTask.paramID = UserID;
                                    ActionTask.paramWorldId = WorldId;
                                    ActionTask.showWaitDialog = false;
                                    try
                                    {
                                        ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                                    }
                                    catch (Exception e)
                                    {
                                        if(ActivityMain.DebugMode)Log.v("ERROR", "Exception: "+e.getMessage());
                                    }
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (ActionTask.running) {
                                                TextView tVError = (TextView) findViewById(R.id.tVError);
                                                tVError.setText(getString(R.string.ErrorConnectionSlow));
                                                tVError.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }, 3000L);

                                    final Dialog AniCoinsDialog = new Dialog(ActivityPlantage.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                    AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
                                    AniCoinsDialog.setCancelable(true);
                                    AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                    AniCoinsDialog.getWindow().clearFlags(2);
                                    AniCoinsDialog.show();

                                    (new Handler()).postDelayed(new Runnable() {
                                        public void run()
                                        {
                                            if(AniCoinsDialog.isShowing())AniCoinsDialog.dismiss();
                                        }
                                    }, 2000);

                                    final ImageView iV2Coin = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin);
                                    final ImageView iV2Coin2 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin2);
                                    final ImageView iV2Coin3 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin3);
                                    final ImageView iVSilver = (ImageView)ActivityPlantage.this.findViewById(R.id.iVSilverCoins);
                                    iV2Coin.setRotation((float)(Math.random() * 360));
                                    iV2Coin2.setRotation((float)(Math.random() * 360));
                                    iV2Coin3.setRotation((float)(Math.random() * 360));

                                    // The coin path runs between a point 150 dp right of and 90 dp
                                    // below the button and the silver icon's x, shifted 100 dp
                                    // left. Each coin gets its own offset of 20, 40 or −20 dp and
                                    // a y of 50, 70 or 90 dp.
                                    int[] location = new int[2];
                                    btnBuy.getLocationOnScreen(location);
                                    int y = location[1]+dpToPx(90);
                                    int x = location[0]+dpToPx(150);

                                    int[] location2 = new int[2];
                                    iVSilver.getLocationOnScreen(location2);
                                    final int x2 = location2[0]-dpToPx(100);

                                    AnimationSet animSet = new AnimationSet(false);
                                    ArcTranslateAnimation ddd = new ArcTranslateAnimation(Animation.ABSOLUTE, x2+dpToPx(20), Animation.ABSOLUTE,x, Animation.ABSOLUTE, y, Animation.ABSOLUTE, dpToPx(50));
                                    ddd.setDuration(1700);
                                    ddd.setFillAfter(true);
                                    ddd.setInterpolator(new DecelerateInterpolator());
                                    ddd.setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationStart(Animation arg0){
                                            iV2Coin.setVisibility(View.VISIBLE);
                                        }
                                        public void onAnimationEnd(Animation arg0) {}
                                        public void onAnimationRepeat(Animation arg0) {}
                                    });
                                    animSet.addAnimation(ddd);
                                    Animation animFade = new AlphaAnimation(1.0f, 0.0f);
                                    animFade.setStartOffset(1100);
                                    animFade.setDuration(400);
                                    animSet.addAnimation(animFade);
                                    iV2Coin.clearAnimation();
                                    iV2Coin.startAnimation(animSet);

                                    AnimationSet animSet2 = new AnimationSet(false);
                                    ArcTranslateAnimation ddd2 = new ArcTranslateAnimation(Animation.ABSOLUTE, x2+dpToPx(40), Animation.ABSOLUTE,x, Animation.ABSOLUTE, y, Animation.ABSOLUTE, dpToPx(70));
                                    ddd2.setDuration(1800);
                                    ddd2.setFillAfter(true);
                                    ddd2.setInterpolator(new DecelerateInterpolator());
                                    ddd2.setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationStart(Animation arg0){
                                            iV2Coin2.setVisibility(View.VISIBLE);
                                        }
                                        public void onAnimationEnd(Animation arg0) {}
                                        public void onAnimationRepeat(Animation arg0) {}
                                    });
                                    animSet2.addAnimation(ddd2);
                                    animSet2.addAnimation(animFade);
                                    iV2Coin2.startAnimation(animSet2);
                                    AnimationSet animSet3 = new AnimationSet(false);
                                    ArcTranslateAnimation ddd3 = new ArcTranslateAnimation(Animation.ABSOLUTE, x2-dpToPx(20), Animation.ABSOLUTE,x, Animation.ABSOLUTE, y, Animation.ABSOLUTE, dpToPx(90));
                                    ddd3.setDuration(1800);
                                    ddd3.setFillAfter(true);
                                    ddd3.setInterpolator(new DecelerateInterpolator());
                                    ddd3.setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationStart(Animation arg0){
                                            iV2Coin3.setVisibility(View.VISIBLE);
                                        }
                                        public void onAnimationEnd(Animation arg0) {}
                                        public void onAnimationRepeat(Animation arg0) {}
                                    });
                                    animSet3.addAnimation(ddd3);
                                    animSet3.addAnimation(animFade);
                                    iV2Coin3.startAnimation(animSet3);

                                    Handler tHandler = new Handler();
                                    // The sale dialog closes at 2000 ms, the same moment the coin
                                    // overlay goes away.
                                    tHandler.postDelayed(new Runnable() {
                                        public void run(){
                                            if(fieldDialog.isShowing()){
                                                fieldDialog.dismiss();
                                            }
                                        }
                                    }, 2000);
                                }
                            });
                            // Shown here directly, not through the shared block at the end. It has
                            // its own close handler and no dismiss listener.
                            fieldDialog.show();
                        }
                        else
                        {
                            // The storage error stays for 8 s.
                            TextView tVError = (TextView)findViewById(R.id.tVError);
                            tVError.setText(getString(R.string.collectErrorLowStorage));
                            tVError.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    ActivityPlantage.this.findViewById(R.id.tVError).setVisibility(8);
                                }
                            }, 8000L);
                        }
                    }
                }
            }
        }

        // This block also runs after a collect tap on an "f" field whose [9] is "0". A field with
        // a chest ([13] "1") goes to the chest instead of the plant dialog.
        if ((fieldVal[2].equals("own")) && ((fieldVal[1].equals("f")) || (fieldVal[1].equals("a"))) && (fieldVal[9].equals("0")))
        {
            if(fieldVal[13].equals("1")){
                // A chest opens only once per field in a row. Tapping the same chest field again
                // does nothing until a chest on another field has been opened.
                if(!lastChestOnField.equals(fieldVal[0])){
                    lastChestOnField = fieldVal[0];
                    shot(v);
                    int goldNum = 0;
                    try
                    {
                        // Gold that fails to parse is passed to the chest as 0.
                        goldNum = Integer.parseInt(ThisGameGold);
                    }
                    catch(NumberFormatException e)
                    {
                        if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage Gold bundle b) "+e.getMessage());
                    }
                    Bundle b = new Bundle();
                    b.putString("ChestContent", ThisGameChestContent);
                    b.putInt("ChestContentVal", ThisGameChestContentVal);
                    b.putInt("ChestContentMax", ThisGameChestContentMax);
                    b.putInt("Gold", goldNum);
                    b.putString("FieldNr", fieldVal[0]);
                    b.putString("UserID", UserID);
                    b.putInt("WorldId", WorldId);

                    Intent intent;
                    intent = new Intent(this, ActivityChest.class);
                    // SINGLE_TOP with CLEAR_TOP reuses an ActivityChest already on top instead of
                    // stacking another. NO_ANIMATION drops the default transition in favour of
                    // pop_up_activity below.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtras(b);
                    // Request code 1 identifies the chest result.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.pop_up_activity, 0);
                }
                // The chest path opens no field dialog of its own.
                showDialog = dialogCreated;
            }else{
                // This is true when nothing is planted ([5] "no") or nothing waits to be collected
                // ([11] "0"). A planted field with goods waiting gets no plant dialog.
                if ((fieldVal[5].equals("no")) || ((!fieldVal[5].equals("no")) && (fieldVal[11].equals("0")))) {
                    //Plant Good Dialog
                    final ImageView iVField = (ImageView) findViewById(this.getResources().getIdentifier("iVfield" + v.getTag(), "id", this.getPackageName()));

                    // Plant dialog: pick a good and a worker count, or sell the field.
                    fieldDialog = new Dialog(this);
                    fieldDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    fieldDialog.requestWindowFeature(1);
                    fieldDialog.setContentView(R.layout.popup_plantage_plant_good);
                    fieldDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    fieldDialog.getWindow().clearFlags(2);
                    fieldDialog.setCancelable(true);

                    // Fields of type "a" get a different planting hint.
                    if (fieldVal[1].equals("a")) {
                        ((TextView) this.fieldDialog.findViewById(R.id.tVPlantingHint)).setText(this.getString(R.string.plantInfoSabotage));
                    }

                    ImageView iVFieldPic = (ImageView) fieldDialog.findViewById(R.id.iVField);
                    iVFieldPic.setImageDrawable(iVField.getDrawable());
                    if (iVField.getDrawable() == null) {
                        iVFieldPic.setImageResource(R.drawable.empty200x200);
                    } else {
                        iVFieldPic.setImageDrawable(iVField.getDrawable());
                        iVFieldPic.setRotation(iVField.getRotation());
                    }

                    final TextView tVWorkersCount = (TextView) fieldDialog.findViewById(R.id.tVWorkersCount);
                    final TextView tVInfo = (TextView) fieldDialog.findViewById(R.id.tVFieldInfo);
                    TextView tVSellField = (TextView) fieldDialog.findViewById(R.id.tVSellField);
                    final SeekBar sBWoodWorkers = (SeekBar) fieldDialog.findViewById(R.id.sBWoodWorkers);
                    sBWoodWorkers.setMax(this.ThisGamePlatageMaxWorkers.intValue());

                    int workers = 0;
                    try {
                        workers = Integer.parseInt(this.ThisGamePlantageWorkers);
                    } catch (NumberFormatException e) {
                        if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                    }

                    // The confirm button starts hidden; the worker branches below show it when
                    // workers are free.
                    fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(8);
                    tVWorkersCount.setText("0");

                    LinearLayout lLCoffee = (LinearLayout) fieldDialog.findViewById(R.id.lLCoffee);
                    LinearLayout lLCocoa = (LinearLayout) fieldDialog.findViewById(R.id.lLCocoa);
                    LinearLayout lLTea = (LinearLayout) fieldDialog.findViewById(R.id.lLTea);
                    LinearLayout lLWine = (LinearLayout) fieldDialog.findViewById(R.id.lLWine);
                    LinearLayout lLCotton = (LinearLayout) fieldDialog.findViewById(R.id.lLCotton);
                    LinearLayout lLRice = (LinearLayout) fieldDialog.findViewById(R.id.lLRice);
                    LinearLayout lLSpice = (LinearLayout) fieldDialog.findViewById(R.id.lLSpice);
                    LinearLayout lLTobacco = (LinearLayout) fieldDialog.findViewById(R.id.lLTobacco);

                    lLCoffee.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            clickPlantButtons("Coffee");
                        }
                    });

                    lLCocoa.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            clickPlantButtons("Cocoa");
                        }
                    });

                    lLTea.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            clickPlantButtons("Tea");
                        }
                    });

                    lLWine.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            clickPlantButtons("Wine");
                        }
                    });

                    lLCotton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            clickPlantButtons("Cotton");
                        }
                    });

                    lLRice.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            clickPlantButtons("Rice");
                        }
                    });

                    lLSpice.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            clickPlantButtons("Spice");
                        }
                    });

                    lLTobacco.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            clickPlantButtons("Tobacco");
                        }
                    });
                    // The seekbar starts disabled; the branches below turn it on when any worker
                    // is free.
                    sBWoodWorkers.setEnabled(false);

                    // For a field that is already planted, the current good is preselected and the
                    // texts switch to "change".
                    if (!fieldVal[5].equals("no")) {
                        final String Good = fieldVal[5].substring(0, 1).toUpperCase() + fieldVal[5].substring(1);
                        Handler handlerBuy = new Handler();
                        // This runs only after onClickField returns, so the current good is
                        // preselected once the dialog created here exists. 300 ms is the delay
                        // given.
                        handlerBuy.postDelayed(new Runnable() {
                            public void run() {
                                clickPlantButtons(Good);
                            }
                        }, 300L);
                        ((TextView) this.fieldDialog.findViewById(R.id.tVHeadDialog)).setText(this.getString(R.string.plantGoodChange));
                        ((TextView) this.fieldDialog.findViewById(R.id.tVPlantingHint)).setText(this.getString(R.string.plantInfoChange));
                    }
                    // Workers already on this field are taken out of the in-use count, so
                    // replanting can reuse them. Example: 10 workers, 7 in use, 3 of them on this
                    // field gives 4 in use and 6 free.
                    int workersInUse = this.ThisGamePlantageWorkersInUse;
                    int fieldWorkers = 0;
                    if (!fieldVal[5].equals("no")) {
                        try {
                            fieldWorkers = Integer.parseInt(fieldVal[8]);
                        } catch (NumberFormatException e) {
                            if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                        }
                        workersInUse -= fieldWorkers;
                    }
                    int free = workers - workersInUse;
                    // No free workers: no confirm button and no seekbar.
                    if (free == 0) {
                        tVInfo.setText(this.getString(R.string.noWorkersPlant, new Object[]{String.valueOf(this.ThisGamePlatageMaxWorkers)}));
                        tVInfo.setVisibility(View.VISIBLE);
                        fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.GONE);
                        tVWorkersCount.setText("0");
                        sBWoodWorkers.setEnabled(false);
                    } else if (free < this.ThisGamePlatageMaxWorkers.intValue()) {
                        // The seekbar is capped at the free workers. It starts at the field's
                        // current workers or at half the free ones, rounded down; e.g. 5 free
                        // gives 2.
                        sBWoodWorkers.setMax(free);
                        if (!fieldVal[5].equals("no")) {
                            sBWoodWorkers.setProgress(fieldWorkers);
                        } else {
                            sBWoodWorkers.setProgress(Math.round(free / 2));
                        }
                        // A start of 0 (e.g. 1 free worker halved) is raised to 1.
                        if (sBWoodWorkers.getProgress() == 0) {
                            sBWoodWorkers.setProgress(1);
                        }
                        tVInfo.setText(this.getString(R.string.moreWorkersNeededPlant, new Object[]{String.valueOf(this.ThisGamePlatageMaxWorkers)}));
                        tVInfo.setVisibility(View.VISIBLE);
                        fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.VISIBLE);
                        sBWoodWorkers.setEnabled(true);
                        tVWorkersCount.setText(String.valueOf(sBWoodWorkers.getProgress()) + " / " + String.valueOf(free));
                    } else {
                        tVInfo.setVisibility(View.GONE);
                        fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.VISIBLE);
                        if (!fieldVal[5].equals("no")) {
                            sBWoodWorkers.setProgress(fieldWorkers);
                        } else {
                            // Start at half the maximum, rounded down; e.g. a maximum of 5 gives
                            // 2.
                            sBWoodWorkers.setProgress(Math.round(this.ThisGamePlatageMaxWorkers.intValue() / 2));
                        }
                        if (sBWoodWorkers.getProgress() == 0) {
                            sBWoodWorkers.setProgress(1);
                        }
                        tVWorkersCount.setText(String.valueOf(sBWoodWorkers.getProgress()) + " / " + String.valueOf(this.ThisGamePlatageMaxWorkers));
                        sBWoodWorkers.setEnabled(true);
                    }


                    // Captured so the listeners use the in-use count without this field's workers.
                    final int workers2 = workersInUse;
                    final TextView tVWorkersCount2 = tVWorkersCount;

                    sBWoodWorkers.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            int available;
                            // Zero workers is not allowed; setProgress(1) calls this listener
                            // again with 1.
                            if (progress < 1) {
                                sBWoodWorkers.setProgress(1);
                                progress = 1;
                            }
                            available = 0;

                            try {
                                available = Integer.parseInt(ThisGamePlantageWorkers);
                            } catch (NumberFormatException e) {
                                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                            }
                            // The denominator shown is the smaller of the free workers and the
                            // per-job maximum.
                            if (available - workers2 >= ThisGamePlatageMaxWorkers.intValue()) {
                                tVWorkersCount2.setText(String.valueOf(progress) + " / " + String.valueOf(ThisGamePlatageMaxWorkers));
                            } else {
                                tVWorkersCount2.setText(String.valueOf(progress) + " / " + String.valueOf(available - workers2));
                            }

                            Math.ceil(300 / (float) progress);
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    LinearLayout btnPlantGood = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
                    // The plant button starts disabled. In this method only the sell link turns it
                    // back on, and that happens after its listener has been replaced.
                    btnPlantGood.setEnabled(false);
                    btnPlantGood.setTag(v.getTag());
                    btnPlantGood.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            int workers = 0;
                            String fieldID;
                            try {
                                workers = Integer.parseInt(ThisGamePlantageWorkers);
                            } catch (NumberFormatException e) {
                                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                            }
                            // The check subtracts workers2, the in-use count without this field's
                            // own workers, from a freshly parsed total. Counts that changed while
                            // the dialog was open are taken into account.
                            if (workers - workers2 < sBWoodWorkers.getProgress()) {
                                fieldDialog.dismiss();
                                TextView tVError = (TextView) findViewById(R.id.tVError);
                                tVError.setText(getString(R.string.noEnoughWorkers));
                                tVError.setVisibility(View.VISIBLE);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        findViewById(R.id.tVError).setVisibility(View.GONE);
                                    }
                                }, 5000L);
                                return;
                            }
                            if (ActivityMain.isNetworkAvailable((ConnectivityManager) (getSystemService(Context.CONNECTIVITY_SERVICE)))) {
                                // FieldGoodSelected is cleared at the start of onClickField, so a
                                // value here was set after this dialog opened. With none set, the
                                // dialog just closes and no request is sent.
                                if(FieldGoodSelected.equals("")){
                                    fieldDialog.dismiss();
                                    return;
                                }
                                // Tutorial
                                if(ThisGameTutorial==32){
                                    // The tutorial advances from 32 to 33 before the request is
                                    // built, so step 33 is what gets sent.
                                    ThisGameTutorial = 33;
                                    tutorial();
                                }

                                LinearLayout btnBuy = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
                                btnBuy.setEnabled(false);
                                fieldID = btnBuy.getTag().toString();

                                ActionTask = new DownloadTask(ActivityPlantage.this, ActivityPlantage.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                                ActionTask.paramFunction = "PLANTGOODFIELD";
                                ActionTask.paramVersion = "0.762";
                                ActionTask.paramFieldID = fieldID;
                                ActionTask.paramID = UserID;
                                ActionTask.paramWorldId = WorldId;
                                ActionTask.paramGood = FieldGoodSelected;
                                ActionTask.paramWorkers = String.valueOf(sBWoodWorkers.getProgress());
                                // The current tutorial step goes to the server with the plant
                                // request.
                                ActionTask.paramValue = String.valueOf(ThisGameTutorial);
                                ActionTask.showWaitDialog = false;
                                try {
                                    ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                                } catch (Exception e) {
                                    if(ActivityMain.DebugMode)Log.v("ERROR", "Exception: "+e.getMessage());
                                }
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (ActionTask.running) {
                                            TextView tVError = (TextView) findViewById(R.id.tVError);
                                            tVError.setText(getString(R.string.ErrorConnectionSlow));
                                            tVError.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }, 3000L);
                                // The dialog closes right after sending; the reply arrives through
                                // onResponseListener2.
                                fieldDialog.dismiss();
                            }
                        }
                    });
                    // Fields worth 0 cannot be sold, so the sell link is hidden.
                    if (this.fieldSellPrice.intValue() == 0) tVSellField.setVisibility(View.GONE);
                    tVSellField.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            ((TextView) fieldDialog.findViewById(R.id.tVHeadDialog)).setText(getString(R.string.sellField));
                            // Switches the plant dialog into sell mode: goods, workers, seekbar
                            // and info are hidden, and the button is relabeled.
                            TextView tVSellHint = (TextView) fieldDialog.findViewById(R.id.tVPlantingHint);
                            tVSellHint.setText(getString(R.string.sellFieldInfo, new Object[]{f2.format(fieldSellPrice)}));
                            fieldDialog.findViewById(R.id.linLayGoods).setVisibility(View.GONE);
                            fieldDialog.findViewById(R.id.linLayWorkers).setVisibility(View.GONE);
                            fieldDialog.findViewById(R.id.sBWoodWorkers).setVisibility(View.GONE);
                            fieldDialog.findViewById(R.id.tVFieldInfo).setVisibility(View.GONE);
                            ((TextView) fieldDialog.findViewById(R.id.tVSellField)).setVisibility(View.GONE);
                            ((TextView) fieldDialog.findViewById(R.id.tVResultButton)).setText(getString(R.string.crewMissionSell));

                            // This is the same view as the plant button, so its tag is still the
                            // field id. Setting a new listener replaces the plant action.
                            LinearLayout btnSell = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
                            btnSell.setVisibility(View.VISIBLE);
                            btnSell.setEnabled(true);
                            btnSell.setAlpha(1.0F);
                            btnSell.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    Animation AniPunch = AnimationUtils.loadAnimation(ActivityPlantage.this.getApplicationContext(), R.anim.punch);
                                    final LinearLayout btnBuy = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
                                    btnBuy.startAnimation(AniPunch);

                                    // The sell link stays hidden for the rest of this dialog.
                                    fieldDialog.findViewById(R.id.tVSellField).setVisibility(View.INVISIBLE);
                                    String fieldID = btnBuy.getTag().toString();

                                    ActionTask = new DownloadTask(ActivityPlantage.this, ActivityPlantage.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                                    ActionTask.paramFunction = "PLANTSELLFIELD";
                                    ActionTask.paramVersion = "0.762";
                                    ActionTask.paramFieldID = fieldID;
                                    ActionTask.paramID = UserID;
                                    ActionTask.paramWorldId = WorldId;
                                    ActionTask.showWaitDialog = false;
                                    try {
                                        ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                                    } catch (Exception e) {
                                        if(ActivityMain.DebugMode)Log.v("ERROR", "Exception: "+e.getMessage());
                                    }
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (ActionTask.running) {
                                                TextView tVError = (TextView) findViewById(R.id.tVError);
                                                tVError.setText(getString(R.string.ErrorConnectionSlow));
                                                tVError.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }, 3000L);

                                    final Dialog AniCoinsDialog = new Dialog(ActivityPlantage.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                    AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
                                    AniCoinsDialog.setCancelable(true);
                                    AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                    AniCoinsDialog.getWindow().clearFlags(2);
                                    AniCoinsDialog.show();

                                    (new Handler()).postDelayed(new Runnable() {
                                        public void run() {
                                            if (AniCoinsDialog.isShowing()) AniCoinsDialog.dismiss();
                                        }
                                    }, 2000);

                                    final ImageView iV2Coin = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin);
                                    final ImageView iV2Coin2 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin2);
                                    final ImageView iV2Coin3 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin3);
                                    final ImageView iVSilver = (ImageView) ActivityPlantage.this.findViewById(R.id.iVSilverCoins);
                                    iV2Coin.setRotation((float) (Math.random() * 360));
                                    iV2Coin2.setRotation((float) (Math.random() * 360));
                                    iV2Coin3.setRotation((float) (Math.random() * 360));

                                    int[] location = new int[2];
                                    btnBuy.getLocationOnScreen(location);
                                    int y = location[1] + dpToPx(90);
                                    int x = location[0] + dpToPx(150);

                                    int[] location2 = new int[2];
                                    iVSilver.getLocationOnScreen(location2);
                                    final int x2 = location2[0] - dpToPx(100);

                                    AnimationSet animSet = new AnimationSet(false);
                                    ArcTranslateAnimation ddd = new ArcTranslateAnimation(Animation.ABSOLUTE, x2 + dpToPx(20), Animation.ABSOLUTE, x, Animation.ABSOLUTE, y, Animation.ABSOLUTE, dpToPx(50));
                                    ddd.setDuration(1700);
                                    ddd.setFillAfter(true);
                                    ddd.setInterpolator(new DecelerateInterpolator());
                                    ddd.setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationStart(Animation arg0) {
                                            iV2Coin.setVisibility(View.VISIBLE);
                                        }

                                        public void onAnimationEnd(Animation arg0) {
                                        }

                                        public void onAnimationRepeat(Animation arg0) {
                                        }
                                    });
                                    animSet.addAnimation(ddd);
                                    Animation animFade = new AlphaAnimation(1.0f, 0.0f);
                                    animFade.setStartOffset(1100);
                                    animFade.setDuration(400);
                                    animSet.addAnimation(animFade);
                                    iV2Coin.clearAnimation();
                                    iV2Coin.startAnimation(animSet);

                                    AnimationSet animSet2 = new AnimationSet(false);
                                    ArcTranslateAnimation ddd2 = new ArcTranslateAnimation(Animation.ABSOLUTE, x2 + dpToPx(40), Animation.ABSOLUTE, x, Animation.ABSOLUTE, y, Animation.ABSOLUTE, dpToPx(70));
                                    ddd2.setDuration(1800);
                                    ddd2.setFillAfter(true);
                                    ddd2.setInterpolator(new DecelerateInterpolator());
                                    ddd2.setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationStart(Animation arg0) {
                                            iV2Coin2.setVisibility(View.VISIBLE);
                                        }

                                        public void onAnimationEnd(Animation arg0) {
                                        }

                                        public void onAnimationRepeat(Animation arg0) {
                                        }
                                    });
                                    animSet2.addAnimation(ddd2);
                                    animSet2.addAnimation(animFade);
                                    iV2Coin2.startAnimation(animSet2);
                                    AnimationSet animSet3 = new AnimationSet(false);
                                    ArcTranslateAnimation ddd3 = new ArcTranslateAnimation(Animation.ABSOLUTE, x2 - dpToPx(20), Animation.ABSOLUTE, x, Animation.ABSOLUTE, y, Animation.ABSOLUTE, dpToPx(90));
                                    ddd3.setDuration(1800);
                                    ddd3.setFillAfter(true);
                                    ddd3.setInterpolator(new DecelerateInterpolator());
                                    ddd3.setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationStart(Animation arg0) {
                                            iV2Coin3.setVisibility(View.VISIBLE);
                                        }

                                        public void onAnimationEnd(Animation arg0) {
                                        }

                                        public void onAnimationRepeat(Animation arg0) {
                                        }
                                    });
                                    animSet3.addAnimation(ddd3);
                                    animSet3.addAnimation(animFade);
                                    iV2Coin3.startAnimation(animSet3);

                                    Handler tHandler = new Handler();
                                    tHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            // The dialog closes at 2000 ms, together with the coin
                                            // overlay.
                                            if (fieldDialog.isShowing()) {
                                                fieldDialog.dismiss();
                                            }
                                        }
                                    }, 2000);
                                }
                            });
                        }
                    });
                } else {
                    showDialog = dialogCreated;
                }
            }
        } else {
            showDialog = dialogCreated;
        }

        // The shared dialog is shown only when a branch above built one. The buy, wood and water
        // branches set dialogCreated. The plant branch leaves showDialog true. The chest path and
        // the final else fall back to dialogCreated, so they show nothing unless an earlier branch
        // built a dialog.
        if (showDialog)
        {
            this.getWindowManager().getDefaultDisplay().getSize(new Point());
            // The 250 ms delay lets playPunch run on the close icon before the dialog disappears.
            final ImageView iVCross = (ImageView)fieldDialog.findViewById(R.id.iVClose);
            iVCross.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    playPunch(iVCross);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            fieldDialog.dismiss();
                        }
                    }, 250);
                }
            });
            ((TextView)fieldDialog.findViewById(R.id.tVFieldId)).setText(fieldVal[0]);

            fieldDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    // Clears the highlight set on the tapped field at the start of onClickField
                    // once this dialog closes. fieldIdStr keeps the tag string.
                    LinearLayout LinLay = (LinearLayout)findViewById(getResources().getIdentifier("LinLayField" + fieldIdStr, "id", getPackageName()));
                    LinLay.setBackgroundResource(0);
                }
            });
            // Only one field dialog is kept in fieldDialog. Building a new one replaces the
            // reference used by every handler above.
            fieldDialog.show();
        }
    } // Coffee Cocoa Tea Wine Cotton Rice Spice Tobacco

    /**
     * Highlights the chosen crop in the open field dialog and remembers it in FieldGoodSelected.
     * Does nothing if the dialog is not showing. Neither crop nor FieldGoodSelected may be null,
     * since equals is called on both.
     */
    public void clickPlantButtons(String crop) {
        // Coffee Cocoa Tea Wine Cotton Rice Spice Tobacco
        if (!fieldDialog.isShowing()) return;

        LinearLayout fl_coffee, fl_cocoa, fl_tea, fl_wine, fl_cotton, fl_rice, fl_spice, fl_tobacco;
        ImageView i_coffee, i_cocoa, i_tea, i_wine, i_cotton, i_rice, i_spice, i_tobacco;
        fl_coffee = (LinearLayout) fieldDialog.findViewById(R.id.lLCoffee);
        fl_cocoa = (LinearLayout) fieldDialog.findViewById(R.id.lLCocoa);
        fl_tea = (LinearLayout) fieldDialog.findViewById(R.id.lLTea);
        fl_wine = (LinearLayout) fieldDialog.findViewById(R.id.lLWine);
        fl_cotton = (LinearLayout) fieldDialog.findViewById(R.id.lLCotton);
        fl_rice = (LinearLayout) fieldDialog.findViewById(R.id.lLRice);
        fl_spice = (LinearLayout) fieldDialog.findViewById(R.id.lLSpice);
        fl_tobacco = (LinearLayout) fieldDialog.findViewById(R.id.lLTobacco);

        i_coffee = (ImageView) fieldDialog.findViewById(R.id.iVCoffeeHook);
        i_cocoa = (ImageView) fieldDialog.findViewById(R.id.iVCocoaHook);
        i_tea = (ImageView) fieldDialog.findViewById(R.id.iVTeaHook);
        i_wine = (ImageView) fieldDialog.findViewById(R.id.iVWineHook);
        i_cotton = (ImageView) fieldDialog.findViewById(R.id.iVCottonHook);
        i_rice = (ImageView) fieldDialog.findViewById(R.id.iVRiceHook);
        i_spice = (ImageView) fieldDialog.findViewById(R.id.iVSpiceHook);
        i_tobacco = (ImageView) fieldDialog.findViewById(R.id.iVTobaccoHook);


        // Exactly one tile gets the green background and a visible hook. A crop name that matches
        // none of the eight leaves every tile grey and every hook hidden.
        try {
            if (crop.equals("Coffee")) {
                fl_coffee.setBackgroundResource(R.drawable.window_background_green_plant);
            }
            else
                fl_coffee.setBackgroundResource(R.drawable.window_background_grey_border);
            // Setting a background can replace the view's padding with the drawable's, so the 5dp
            // padding is applied again after each background change.
            fl_coffee.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            if (crop.equals("Cocoa")) {
                fl_cocoa.setBackgroundResource(R.drawable.window_background_green_plant);
            }
            else
                fl_cocoa.setBackgroundResource(R.drawable.window_background_grey_border);
            fl_cocoa.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            if (crop.equals("Tea")) fl_tea.setBackgroundResource(R.drawable.window_background_green_plant);
            else fl_tea.setBackgroundResource(R.drawable.window_background_grey_border);
            fl_tea.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            if (crop.equals("Wine")) fl_wine.setBackgroundResource(R.drawable.window_background_green_plant);
            else fl_wine.setBackgroundResource(R.drawable.window_background_grey_border);
            fl_wine.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            if (crop.equals("Cotton")) fl_cotton.setBackgroundResource(R.drawable.window_background_green_plant);
            else fl_cotton.setBackgroundResource(R.drawable.window_background_grey_border);
            fl_cotton.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            if (crop.equals("Rice")) fl_rice.setBackgroundResource(R.drawable.window_background_green_plant);
            else fl_rice.setBackgroundResource(R.drawable.window_background_grey_border);
            fl_rice.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            if (crop.equals("Spice")) fl_spice.setBackgroundResource(R.drawable.window_background_green_plant);
            else fl_spice.setBackgroundResource(R.drawable.window_background_grey_border);
            fl_spice.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            if (crop.equals("Tobacco")) fl_tobacco.setBackgroundResource(R.drawable.window_background_green_plant);
            else fl_tobacco.setBackgroundResource(R.drawable.window_background_grey_border);
            fl_tobacco.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            if (crop.equals("Cocoa")) i_cocoa.setVisibility(View.VISIBLE);
            else i_cocoa.setVisibility(View.INVISIBLE);
            if (crop.equals("Coffee")) i_coffee.setVisibility(View.VISIBLE);
            else i_coffee.setVisibility(View.INVISIBLE);
            if (crop.equals("Tea")) i_tea.setVisibility(View.VISIBLE);
            else i_tea.setVisibility(View.INVISIBLE);
            if (crop.equals("Wine")) i_wine.setVisibility(View.VISIBLE);
            else i_wine.setVisibility(View.INVISIBLE);
            if (crop.equals("Cotton")) i_cotton.setVisibility(View.VISIBLE);
            else i_cotton.setVisibility(View.INVISIBLE);
            if (crop.equals("Rice")) i_rice.setVisibility(View.VISIBLE);
            else i_rice.setVisibility(View.INVISIBLE);
            if (crop.equals("Spice")) i_spice.setVisibility(View.VISIBLE);
            else i_spice.setVisibility(View.INVISIBLE);
            if (crop.equals("Tobacco")) i_tobacco.setVisibility(View.VISIBLE);
            else i_tobacco.setVisibility(View.INVISIBLE);

            // This must run before FieldGoodSelected is overwritten below. The buy button is
            // enabled only when the previous value is empty.
            if (FieldGoodSelected.equals("")) {
                LinearLayout lL_Buy = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
                lL_Buy.setAlpha(1);
                lL_Buy.setEnabled(true);
            }

        } catch (NumberFormatException e) {
            if (ActivityMain.DebugMode) Log.v("ERROR", "Exception (clickPlantButtons) " + e.getMessage());
        }

        FieldGoodSelected = crop;
    }

    /**
     * Adjusts the three-digit hire counter by 100, 10 or 1 according to the clicked arrow, then
     * clamps it and redraws it.
     */
    public void onClickchangeWorkHire(View v) { // hire clicks
        switch (v.getId()) {
            case R.id.iVHire0Add:
                hireValue = hireValue + 100;
                break;
            case R.id.iVHire0Sub:
                hireValue = hireValue - 100;
                break;
            case R.id.iVHire1Add:
                hireValue = hireValue + 10;
                break;
            case R.id.iVHire1Sub:
                hireValue = hireValue - 10;
                break;
            case R.id.iVHire2Add:
                hireValue = hireValue + 1;
                break;
            case R.id.iVHire2Sub:
                hireValue = hireValue - 1;
                break;
        }

        // The clamps run in this order: not below 0, not above the available workers, then not
        // above 999 so the value fits the three digit boxes.
        if (hireValue < 0) hireValue = 0;
        if (hireValue > ThisGamePlantageWorkersAvail) hireValue = ThisGamePlantageWorkersAvail;
        if (hireValue > 999) hireValue = 999;

        int SilverWar = 0;

        // Hiring needs silver above 0. If ThisGameSilver does not parse, SilverWar stays 0 and
        // counts as no cash.
        if (hireValue > 0) {
            try {
                SilverWar = Integer.parseInt(ThisGameSilver);
            }
            catch (NumberFormatException e) {
                if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickField) " + e.getMessage());
            }
            if (SilverWar <= 0) { // Workers only with cash
                TextView tV_Err = (TextView) findViewById(R.id.tVError);
                tV_Err.setText(getString(R.string.workersOnlyWithCash));
                tV_Err.setVisibility(View.VISIBLE);
                hireValue = 0;
                // The error text is hidden again after 5000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.tVError).setVisibility(View.GONE);
                    }
                }, 5000);
            }
        }

        LinearLayout lL_HireButton = (LinearLayout) findViewById(R.id.LinLayHireBtn);
        Animation anim;
        // The button is faded or restored only when its enabled state actually changes, so
        // repeated clicks do not replay the animation. setFillAfter keeps the 0.3 alpha after the
        // fade ends.
        if (hireValue == 0) {
            if (lL_HireButton.isEnabled()) {
                lL_HireButton.setEnabled(false);
                anim = new AlphaAnimation(1.0f, 0.3f);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setFillAfter(true);
                anim.setDuration(600);
                lL_HireButton.startAnimation(anim);
            }
        } else if (!lL_HireButton.isEnabled()){
            lL_HireButton.setEnabled(true);
            anim = new AlphaAnimation(0.3f, 1.0f);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setFillAfter(true);
            anim.setDuration(600);
            lL_HireButton.startAnimation(anim);
        }

        String hireString = String.valueOf(hireValue);
        TextView t0 = (TextView) findViewById(R.id.tVHireValue0);
        TextView t1 = (TextView) findViewById(R.id.tVHireValue1);
        TextView t2 = (TextView) findViewById(R.id.tVHireValue2);

        // This splits the value into hundreds, tens and ones boxes with leading zeros. For
        // example, 47 shows as "0", "4", "7" and 305 as "3", "0", "5".
        if (hireValue < 10) {
            t0.setText("0");
            t1.setText("0");
            t2.setText(hireString);
        }
        else if (hireValue < 100) {
            t0.setText("0");
            t1.setText(Character.toString(hireString.charAt(0)));
            t2.setText(Character.toString(hireString.charAt(1)));
        }
        else {
            t0.setText(Character.toString(hireString.charAt(0)));
            t1.setText(Character.toString(hireString.charAt(1)));
            t2.setText(Character.toString(hireString.charAt(2)));
        }

    }

    /**
     * Adjusts the three-digit fire counter like the hire counter, then clamps it, redraws it and
     * shows the compensation owed.
     */
    public void onClickchangeWorkFire(View v) { // fire clicks
        switch (v.getId()) {
            case R.id.iVFire0Add:
                fireValue = fireValue + 100;
                break;
            case R.id.iVFire0Sub:
                fireValue = fireValue - 100;
                break;
            case R.id.iVFire1Add:
                fireValue = fireValue + 10;
                break;
            case R.id.iVFire1Sub:
                fireValue = fireValue - 10;
                break;
            case R.id.iVFire2Add:
                fireValue = fireValue + 1;
                break;
            case R.id.iVFire2Sub:
                fireValue = fireValue - 1;
                break;
        }

        // If ThisGamePlantageWorkers does not parse, maxtoFire stays 0.
        int maxtoFire = 0;
        try {
            maxtoFire = Integer.parseInt(ThisGamePlantageWorkers);
        }
        catch (NumberFormatException e) {
            if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
        }

        if (fireValue < 0) fireValue = 0;
        // Only idle workers can be fired. For example, with 12 workers and 5 in use, at most 7 can
        // be fired.
        if (fireValue > maxtoFire - ThisGamePlantageWorkersInUse) {
            fireValue = maxtoFire - ThisGamePlantageWorkersInUse;
        }
        // This caps the value at 999 so it fits the three digit boxes.
        if (fireValue > 999) fireValue = 999;

        LinearLayout lL_FireButton = (LinearLayout) findViewById(R.id.LinLayFireBtn);
        Animation anim;
        if (fireValue == 0) {
            if (lL_FireButton.isEnabled()) {
                lL_FireButton.setEnabled(false);
                anim = new AlphaAnimation(1.0f, 0.3f);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setFillAfter(true);
                anim.setDuration(600);
                lL_FireButton.startAnimation(anim);
            }
        } else if (!lL_FireButton.isEnabled()){
            lL_FireButton.setEnabled(true);
            anim = new AlphaAnimation(0.3f, 1.0f);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setFillAfter(true);
            anim.setDuration(600);
            lL_FireButton.startAnimation(anim);
        }

        String fireString = String.valueOf(fireValue);
        TextView t0 = (TextView) findViewById(R.id.tVFireValue0);
        TextView t1 = (TextView) findViewById(R.id.tVFireValue1);
        TextView t2 = (TextView) findViewById(R.id.tVFireValue2);

        if (fireValue < 10) {
            t0.setText("0");
            t1.setText("0");
            t2.setText(fireString);
        }
        else if (fireValue < 100) {
            t0.setText("0");
            t1.setText(Character.toString(fireString.charAt(0)));
            t2.setText(Character.toString(fireString.charAt(1)));
        }
        else {
            t0.setText(Character.toString(fireString.charAt(0)));
            t1.setText(Character.toString(fireString.charAt(1)));
            t2.setText(Character.toString(fireString.charAt(2)));
        }

        // With no workers at all, a "none" message replaces the compensation line.
        TextView tV_Comp = (TextView) findViewById(R.id.tVCompensation);
        if (maxtoFire == 0) tV_Comp.setText(getString(R.string.workersNone));
        else {
            // The compensation is ThisGameWorkerFireCost times fireValue. For example, a cost of
            // 20 and 7 fired gives 140, formatted with f2. A zero product is written as a plain
            // "0" instead of going through f2.
            if (ThisGameWorkerFireCost * fireValue == 0)
                tV_Comp.setText(getString(R.string.compensation) + ": 0");
            else
                tV_Comp.setText(getString(R.string.compensation) + ": " + f2.format(ThisGameWorkerFireCost * fireValue));
        }

    }
	
	/**
	 * The listener held here when the button is tapped is the one handed to each new DownloadTask.
	 */
	
	
	/**
	 * Sends a PLANTHIRE request for hireValue workers, then plays the hire animation. The
	 * animation is built right away and does not wait for the server response.
	 */
	public void onClickHire(View view){
		
		
		  // Without a network connection the tap does nothing at all: no request, no message and
		  // no animation.
		  if (ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
			  ((LinearLayout) findViewById(R.id.LinLayHireBtn)).setEnabled(false);
			  // The hire layout has just been disabled; receiveHire enables it again.
			  ActionTask = new DownloadTask(ActivityPlantage.this, getString(R.string.pleaseWaitMsg),onResponseListener2);
		      ActionTask.paramFunction = "PLANTHIRE";
		      // Both hire and fire send this same version string, so they must be changed
		      // together.
		      ActionTask.paramVersion = "0.762";
		      ActionTask.paramID = UserID;
		      ActionTask.paramWorkers = String.valueOf(hireValue);
		      ActionTask.paramWorldId = WorldId;
		      // With the wait dialog off, the only sign of a slow server is the tVError message
		      // set 3 seconds later.
		      ActionTask.showWaitDialog=false;
		      
		      // An exception from execute is only logged, and only in DebugMode. The animation
		      // below still runs.
		      try {
		        ActionTask.execute(new String[] {"https://www.game-server.example/"+ActivityMain.WWWurl});
		      } catch(Exception e) {
		        if(ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
		      }
		      
		      // The field ActionTask is read when this runs, not when it is posted. If a later tap
		      // has replaced the task, the newer task's running flag decides whether the message
		      // shows.
		      new Handler().postDelayed(new Runnable() {
		    	    @Override
		    	    public void run() {
		    	    	if (ActionTask.running) {
		    	    		TextView StartupMsg = (TextView) findViewById(R.id.tVError);
				    	    StartupMsg.setText(getString(R.string.ErrorConnectionSlow));
				    		StartupMsg.setVisibility(View.VISIBLE);
		    	    	}
		    	    }
		    	}, 3000);
		      
			  //Basic Animation (Coins)
			  final Dialog coinsDialog = new Dialog(ActivityPlantage.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			  // The overlay is a fullscreen dialog. Its window has a transparent background and no
			  // dimming, so the activity stays fully visible under the flying icons.
			  coinsDialog.setContentView(R.layout.dialog_coins_ani);
			  coinsDialog.setCancelable(true); //Pressing Back CAN close it
			  coinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
			  coinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			  coinsDialog.show();

			  // All three hire icons in this dialog finish at 2500 ms (400+2100, 500+2000,
			  // 600+1900), so the dialog closes just as the last one lands.
			  new Handler().postDelayed(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	// Back may already have closed the dialog because it is cancelable, so dismiss
	    	    	// is only called while it is still showing.
	    	    	if (coinsDialog.isShowing()) {
	    	    		coinsDialog.dismiss();
	    	    	}
	    	    }
	    	  }, 2500);
			

			  ImageView iVCoin = (ImageView) coinsDialog.findViewById(R.id.iVCoin);
			  ImageView iVCoin2 = (ImageView) coinsDialog.findViewById(R.id.iVCoin2);
			  ImageView iVCoin3 = (ImageView) coinsDialog.findViewById(R.id.iVCoin3);
			
			  ImageView iVWorkerHire = (ImageView) findViewById(R.id.iVWorkerHire);
			  ImageView iVWorkerFire = (ImageView) findViewById(R.id.iVWorkerFire);
			  ImageView iVSilverCoins = (ImageView) findViewById(R.id.iVSilverCoins);
			  TextView tVHireValue1 = (TextView) findViewById(R.id.tVHireValue1);
			
			  iVCoin.setImageResource(R.drawable.worker);
			  iVCoin2.setImageResource(R.drawable.worker);
			  iVCoin3.setImageResource(R.drawable.worker);
			
			
			  //positions
			  int[] location2 = new int[2];
			  iVWorkerFire.getLocationOnScreen(location2);
			  // The target lies 90 dp below the fire icon. For example, if dpToPx(90) gives 180 on
			  // a screen and the fire icon sits at y=400, the target y is 580.
			  int ZielFromY = location2[1]+dpToPx(90);
			  int ZielFromX = location2[0];
			
			  int[] location2b = new int[2];
			  iVWorkerHire.getLocationOnScreen(location2b);
			  int ZielFromXb = location2b[0];
			  int ZielFromYb = location2b[1];
			
			  int[] location1 = new int[2];
			  iVSilverCoins.getLocationOnScreen(location1);
			  int FromX = location1[0];
			  int FromY = location1[1];
			
			  int[] location2XX = new int[2];
			  tVHireValue1.getLocationOnScreen(location2XX);
			  int TempFromX = location2XX[0];
			  int TempFromY = location2XX[1];
			
			
			  // All three hire icons share one path, from the silver-coin x to the target point.
			  // Only their timing differs.
			  int ToX = ZielFromX;
			
			  int ToY = ZielFromY;
			
		      //Coin 1
		      AnimationSet aSet = new AnimationSet(false); 
		      ArcTranslateAnimation animation =  new ArcTranslateAnimation(Animation.ABSOLUTE, FromX, Animation.ABSOLUTE, ToX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, ToY);
			  animation.setDuration(2100); // duration in ms
			  animation.setStartOffset(400);
			  animation.setFillAfter(true);
			  animation.setInterpolator(new DecelerateInterpolator());
			  animation.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			         // An icon becomes visible only when its own animation starts. An icon whose
			         // animation is never started keeps the visibility it has in the layout.
			         iVCoin.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet.addAnimation(animation);
			
			  // This one fade is added to all three sets. Changing its offset or duration changes
			  // all three icons. It fades from 1500 ms to 2300 ms.
			  Animation countdown = new AlphaAnimation(1, 0); 
			  countdown.setStartOffset(1500);
			  countdown.setDuration(800);
			  aSet.addAnimation(countdown);
			  iVCoin.clearAnimation();
			  iVCoin.startAnimation(aSet);
			
			
			  //Coin 2
			  AnimationSet aSet2 = new AnimationSet(false);
			  ArcTranslateAnimation animation2 =  new ArcTranslateAnimation(Animation.ABSOLUTE, FromX, Animation.ABSOLUTE, ToX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, ToY);
			  animation2.setDuration(2000); // duration in ms
			  animation2.setFillAfter(true);
			  animation2.setInterpolator(new DecelerateInterpolator());
			  animation2.setStartOffset(500);
			  animation2.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			      	iVCoin2.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet2.addAnimation(animation2);
			  aSet2.addAnimation(countdown);
		    
		      // At most three icons are shown, however many workers are hired. hireValue must not
		      // be null here, because unboxing it would throw after the request has already been
		      // sent.
		      if (hireValue>1) {
		    	  iVCoin2.startAnimation(aSet2);
		      }
		    
		    
		      //Coin 3
			  AnimationSet aSet3 = new AnimationSet(false);
			  ArcTranslateAnimation animation3 =  new ArcTranslateAnimation(Animation.ABSOLUTE, FromX, Animation.ABSOLUTE, ToX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, ToY);
			  animation3.setDuration(1900); // duration in ms
			  animation3.setFillAfter(true);
			  animation3.setInterpolator(new DecelerateInterpolator());
			  animation3.setStartOffset(600);
			  animation3.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			      	iVCoin3.setVisibility(View.VISIBLE);				    	
			      }
			  });
			  aSet3.addAnimation(animation3);
			  aSet3.addAnimation(countdown);
		    
		      if (hireValue>2) {
		    	  iVCoin3.startAnimation(aSet3);
		      }
		    
		    
		      //Second animation
			  final Dialog coinsDialog2 = new Dialog(ActivityPlantage.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			  // This second overlay is shown after the first, so it sits on top of it. It uses the
			  // same layout and the same transparent, undimmed window.
			  coinsDialog2.setContentView(R.layout.dialog_coins_ani);
			  coinsDialog2.setCancelable(true); //Pressing Back CAN close it
			  coinsDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
			  coinsDialog2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			  coinsDialog2.show();

			  // It closes at 2200 ms. Its icons stop moving at 1800 ms and are fully faded by 1500
			  // ms (1100+400).
			  new Handler().postDelayed(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	if (coinsDialog2.isShowing()) {
	    	    		coinsDialog2.dismiss();
	    	    	}
	    	    }
	    	  }, 2200);

			  ImageView iV2Coin = (ImageView) coinsDialog2.findViewById(R.id.iVCoin);
			  ImageView iV2Coin2 = (ImageView) coinsDialog2.findViewById(R.id.iVCoin2);
			  ImageView iV2Coin3 = (ImageView) coinsDialog2.findViewById(R.id.iVCoin3);
			
			  iV2Coin.setImageResource(R.drawable.worker);
			  iV2Coin2.setImageResource(R.drawable.worker);
			  iV2Coin3.setImageResource(R.drawable.worker);
			
		      //Coin 1
		      AnimationSet aSet4 = new AnimationSet(false); 
		      // The second phase starts 20 dp right of and 50 dp below the hire value text. Icons
		      // 2 and 3 end 30 dp right of and 40 dp left of the silver-coin x.
		      ArcTranslateAnimation animation4 =  new ArcTranslateAnimation(Animation.ABSOLUTE, TempFromX+dpToPx(20), Animation.ABSOLUTE, FromX, Animation.ABSOLUTE, TempFromY+dpToPx(50), Animation.ABSOLUTE, 0);
		      animation4.setDuration(1700); // duration in ms
		      animation4.setFillAfter(true);
		      animation4.setInterpolator(new DecelerateInterpolator());
			  animation4.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			         iV2Coin.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet4.addAnimation(animation4);
			  // This fade is shared by sets 4 to 6 in the same way as countdown above.
			  Animation countdown2 = new AlphaAnimation(1, 0); 
			  countdown2.setStartOffset(1100);
			  countdown2.setDuration(400);
			  aSet4.addAnimation(countdown2);
			  iV2Coin.clearAnimation();
			  iV2Coin.startAnimation(aSet4);
			
			
			  //Coin 2
		      AnimationSet aSet5 = new AnimationSet(false); 
		      ArcTranslateAnimation animation5 =  new ArcTranslateAnimation(Animation.ABSOLUTE, TempFromX+dpToPx(20), Animation.ABSOLUTE, FromX+dpToPx(30), Animation.ABSOLUTE, TempFromY+dpToPx(50), Animation.ABSOLUTE, 0);
		      animation5.setDuration(1800); // duration in ms
		      animation5.setFillAfter(true);
		      animation5.setInterpolator(new DecelerateInterpolator());
			  animation5.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			         iV2Coin2.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet5.addAnimation(animation5);
			  aSet5.addAnimation(countdown2);
			  if (hireValue>1) {
				  iV2Coin2.startAnimation(aSet5);
			  }
			
			
			  //Coin 3
		      AnimationSet aSet6 = new AnimationSet(false); 
		      ArcTranslateAnimation animation6 =  new ArcTranslateAnimation(Animation.ABSOLUTE, TempFromX+dpToPx(20), Animation.ABSOLUTE, FromX-dpToPx(40), Animation.ABSOLUTE, TempFromY+dpToPx(50), Animation.ABSOLUTE, 0);
		      animation6.setDuration(1800); // duration in ms
		      animation6.setFillAfter(true);
		      animation6.setInterpolator(new DecelerateInterpolator());
			  animation6.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			         iV2Coin3.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet6.addAnimation(animation6);
			  aSet6.addAnimation(countdown2);
			  if (hireValue>2) {
				  iV2Coin3.startAnimation(aSet6);
			  }
			  
		  }
	}
	
	/**
	 * Sends a PLANTFIRE request for fireValue workers and plays the fire animation. The network
	 * check, task setup and 3-second slow-connection message work the same way as in onClickHire.
	 */
	public void onClickFire(View view){
		
		  if (ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
			  ((LinearLayout) findViewById(R.id.LinLayFireBtn)).setEnabled(false);
			  // The fire layout has just been disabled; receiveFire enables it again.
			  ActionTask = new DownloadTask(ActivityPlantage.this, getString(R.string.pleaseWaitMsg),onResponseListener2);
		      ActionTask.paramFunction = "PLANTFIRE";
		      ActionTask.paramVersion = "0.762";
		      ActionTask.paramID = UserID;
		      // fireValue must not be null by the time the icon count is checked further down.
		      ActionTask.paramWorkers = String.valueOf(fireValue);
		      ActionTask.paramWorldId = WorldId;
		      ActionTask.showWaitDialog=false;
		      
		      try {
		        ActionTask.execute(new String[] {"https://www.game-server.example/"+ActivityMain.WWWurl});
		      } catch(Exception e) {
		        if(ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
		      }
		      
		      new Handler().postDelayed(new Runnable() {
		    	    @Override
		    	    public void run() {
		    	    	if (ActionTask.running) {
		    	    		TextView StartupMsg = (TextView) findViewById(R.id.tVError);
				    	    StartupMsg.setText(getString(R.string.ErrorConnectionSlow));
				    		StartupMsg.setVisibility(View.VISIBLE);
		    	    	}
		    	    }
		    	}, 3000);
			  
			  //Fire Animation
			  final Dialog coinsDialog = new Dialog(ActivityPlantage.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			  coinsDialog.setContentView(R.layout.dialog_coins_ani);
			  coinsDialog.setCancelable(true); //Pressing Back CAN close it
			  coinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
			  coinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			  coinsDialog.show();

			  // All three fire icons end at 1700 ms (0+1700, 100+1600, 200+1500), well before this
			  // 2200 ms dismissal.
			  new Handler().postDelayed(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	if (coinsDialog.isShowing()) {
	    	    		coinsDialog.dismiss();
	    	    	}
	    	    }
	    	  }, 2200);

			  ImageView iVCoin = (ImageView) coinsDialog.findViewById(R.id.iVCoin);
			  ImageView iVCoin2 = (ImageView) coinsDialog.findViewById(R.id.iVCoin2);
			  ImageView iVCoin3 = (ImageView) coinsDialog.findViewById(R.id.iVCoin3);
			
			  ImageView iVSilverCoins = (ImageView) findViewById(R.id.iVSilverCoins);
			  TextView tVFireValue1 = (TextView) findViewById(R.id.tVFireValue1);
			  ImageView iVWorkerHire = (ImageView) findViewById(R.id.iVWorkerHire);
			  ImageView iVWorkerFire = (ImageView) findViewById(R.id.iVWorkerFire);
			
			  iVCoin.setImageResource(R.drawable.worker);
			  iVCoin2.setImageResource(R.drawable.worker);
			  iVCoin3.setImageResource(R.drawable.worker);

			
			  //positions
			  int[] location2 = new int[2];
			  iVWorkerFire.getLocationOnScreen(location2);
			  int ZielFromY = location2[1]+dpToPx(90);
			  int ZielFromX = location2[0];
			  int ToX = ZielFromX;
			
			  int[] location2b = new int[2];
			  iVWorkerHire.getLocationOnScreen(location2b);
			  int ZielFromXb = location2b[0];
			  int ZielFromYb = location2b[1];
			
			  int[] location1 = new int[2];
			  iVSilverCoins.getLocationOnScreen(location1);
			  int FromX = location1[0];
			  int FromY = location1[1];
			
			  int[] location2XX = new int[2];
			  tVFireValue1.getLocationOnScreen(location2XX);
			  int TempFromX = location2XX[0];
			  int TempFromY = location2XX[1];
				
		      //Coin 1 (random target near the silver coins)
		      AnimationSet aSet = new AnimationSet(false); 
		      // Each icon gets its own random target x, from 0 to 149 dp right of the silver
		      // coins, because (int)(Math.random()*150) ranges over 0..149.
		      ArcTranslateAnimation animation =  new ArcTranslateAnimation(Animation.ABSOLUTE, TempFromX, Animation.ABSOLUTE, FromX+dpToPx((int)(Math.random() * 150)), Animation.ABSOLUTE, TempFromY, Animation.ABSOLUTE, 0);
		      animation.setDuration(1700); // duration in ms
		      animation.setFillAfter(true);
		      animation.setInterpolator(new DecelerateInterpolator());
			  animation.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			         iVCoin.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet.addAnimation(animation);
			  // This fade is shared by sets 1 to 3. It runs from 1100 ms to 1500 ms, so the icons
			  // are invisible before their paths end.
			  Animation countdown = new AlphaAnimation(1, 0); 
			  countdown.setStartOffset(1100);
			  countdown.setDuration(400);
			  aSet.addAnimation(countdown);
			  iVCoin.clearAnimation();
			  iVCoin.startAnimation(aSet);
			
			
			  //Coin 2
			  AnimationSet aSet2 = new AnimationSet(false); 
			  ArcTranslateAnimation animation2 =  new ArcTranslateAnimation(Animation.ABSOLUTE, TempFromX, Animation.ABSOLUTE, FromX+dpToPx((int)(Math.random() * 150)), Animation.ABSOLUTE, TempFromY, Animation.ABSOLUTE, 0);
			  animation2.setDuration(1600); // duration in ms
			  animation2.setFillAfter(true);
			  animation2.setInterpolator(new DecelerateInterpolator());
			  animation2.setStartOffset(100);
			  animation2.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			      	iVCoin2.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet2.addAnimation(animation2);
			  aSet2.addAnimation(countdown);
		    
		      // As with hiring, at most three icons fly, and an unboxed null fireValue throws
		      // here.
		      if (fireValue>1) {
		    	  iVCoin2.startAnimation(aSet2);
		      }
		    
		    
			  //Coin 3
			  AnimationSet aSet3 = new AnimationSet(false);
			  ArcTranslateAnimation animation3 =  new ArcTranslateAnimation(Animation.ABSOLUTE, TempFromX, Animation.ABSOLUTE, FromX+dpToPx((int)(Math.random() * 150)), Animation.ABSOLUTE, TempFromY, Animation.ABSOLUTE, 0);
			  animation3.setDuration(1500); // duration in ms
			  animation3.setFillAfter(true);
			  animation3.setInterpolator(new DecelerateInterpolator());
			  animation3.setStartOffset(200);
			  animation3.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			      	iVCoin3.setVisibility(View.VISIBLE);				    	
			      }
			  });
			  aSet3.addAnimation(animation3);
			  aSet3.addAnimation(countdown);
		    
		      if (fireValue>2) {
		    	  iVCoin3.startAnimation(aSet3);
		      }
		    
		      //Second animation (randomly rotated)
			  final Dialog coinsDialog2 = new Dialog(ActivityPlantage.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			  coinsDialog2.setContentView(R.layout.dialog_coins_ani);
			  coinsDialog2.setCancelable(true); //Pressing Back CAN close it
			  coinsDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
			  coinsDialog2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			  coinsDialog2.show();

			  new Handler().postDelayed(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	if (coinsDialog2.isShowing()) {
	    	    		coinsDialog2.dismiss();
	    	    	}
	    	    }
	    	  }, 2200);

			
			  ImageView iV2Coin = (ImageView) coinsDialog2.findViewById(R.id.iVCoin);
			  ImageView iV2Coin2 = (ImageView) coinsDialog2.findViewById(R.id.iVCoin2);
			  ImageView iV2Coin3 = (ImageView) coinsDialog2.findViewById(R.id.iVCoin3);
			
			  // The second fire overlay keeps the images from its layout, because no image is set.
			  // Each icon gets a random rotation from 0 up to, but not including, 360 degrees.
			  iV2Coin.setRotation((float) (Math.random() * 360));
			  iV2Coin2.setRotation((float) (Math.random() * 360));
			  iV2Coin3.setRotation((float) (Math.random() * 360));
			
		      //Coin 1
		      AnimationSet aSet4 = new AnimationSet(false); 
		      // The second phase moves from around the silver coins to the point 90 dp below the
		      // fire icon, which is the same target the hire animation uses.
		      ArcTranslateAnimation animation4 =  new ArcTranslateAnimation(Animation.ABSOLUTE, FromX+dpToPx(20), Animation.ABSOLUTE, ToX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, ZielFromY);
		      animation4.setDuration(1700); // duration in ms
		      animation4.setFillAfter(true);
		      animation4.setInterpolator(new DecelerateInterpolator());
			  animation4.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			         iV2Coin.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet4.addAnimation(animation4);
			  Animation countdown2 = new AlphaAnimation(1, 0); 
			  countdown2.setStartOffset(1100);
			  countdown2.setDuration(400);
			  aSet4.addAnimation(countdown2);
			  iV2Coin.clearAnimation();
			  iV2Coin.startAnimation(aSet4);
			
			
			  //Coin 2
		      AnimationSet aSet5 = new AnimationSet(false); 
			  ArcTranslateAnimation animation5 =  new ArcTranslateAnimation(Animation.ABSOLUTE, FromX+dpToPx(40), Animation.ABSOLUTE, ToX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, ZielFromY);
		      animation5.setDuration(1800); // duration in ms
		      animation5.setFillAfter(true);
		      animation5.setInterpolator(new DecelerateInterpolator());
			  animation5.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			         iV2Coin2.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet5.addAnimation(animation5);
			  aSet5.addAnimation(countdown2);
			  // Icons 2 and 3 of this overlay always start, whatever fireValue is.
			  iV2Coin2.startAnimation(aSet5);
			
			
			
			  //Coin 3
		      AnimationSet aSet6 = new AnimationSet(false); 
			  ArcTranslateAnimation animation6 =  new ArcTranslateAnimation(Animation.ABSOLUTE, FromX-dpToPx(20), Animation.ABSOLUTE, ToX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, ZielFromY);
		      animation6.setDuration(1800); // duration in ms
		      animation6.setFillAfter(true);
		      animation6.setInterpolator(new DecelerateInterpolator());
			  animation6.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			         iV2Coin3.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet6.addAnimation(animation6);
			  aSet6.addAnimation(countdown2);
			  iV2Coin3.startAnimation(aSet6);
			  
		  }
	}


    /**
     * Handles both arrow buttons of the shipping target picker. Each arrow's tag holds the 1-based
     * index into the "##TARGET##" list that it will show next. The hidden one of the two stage
     * layouts is filled with that target and slides in while the visible one slides out. Every tag
     * read here must be an Integer.
     */
    public void onClickTargetSelection(View v) {
        TextView targetName;
        TextView targetDays;
        LinearLayout targetStageOut;
        LinearLayout targetStageNew;
        ImageView targetFlag;
        String targetSplit[];
        String targetData[];
        Animation ANIM;

        // Check which target is in background
        if(fieldDialog.findViewById(R.id.LinLayShipTarget1).getVisibility() == 0) {
            // Stage 1 is visible, so it leaves and stage 2 receives the new target. The else
            // branch is the mirror case.
            targetName = fieldDialog.findViewById(R.id.tVTarget2Name);
            targetDays = fieldDialog.findViewById(R.id.tVTarget2Days);
            targetStageOut = fieldDialog.findViewById(R.id.LinLayShipTarget1);
            targetStageNew = fieldDialog.findViewById(R.id.LinLayShipTarget2);
            targetFlag = fieldDialog.findViewById(R.id.iVTarget2Icon);
        } else {
            targetName = fieldDialog.findViewById(R.id.tVTarget1Name);
            targetDays = fieldDialog.findViewById(R.id.tVTarget1Days);
            targetStageOut = fieldDialog.findViewById(R.id.LinLayShipTarget2);
            targetStageNew = fieldDialog.findViewById(R.id.LinLayShipTarget1);
            targetFlag = fieldDialog.findViewById(R.id.iVTarget1Icon);
        }
        targetSplit = ShippingData.split("##TARGET##");

        // Get string about the chosen target
        targetData = targetSplit[(Integer) v.getTag()-1].split("#P#");

        // City Name
        targetName.setText(targetData[0]);
        // Days
        targetDays.setText(targetData[3] + " " + getString(R.string.days));
        // Flag Icon
        targetFlag.setImageResource(getApplicationContext().getResources().getIdentifier("flag_" + targetData[1],"drawable", getApplicationContext().getPackageName()));

        // Set target Selector
        Integer tag = (Integer) v.getTag();
        View selector = fieldDialog.findViewById(R.id.LinLayShipTargetSelector);
        // The selector keeps the index of the target now on screen, so it already holds the new
        // index when calcShippingCosts runs at the end.
        selector.setTag(tag);

        if(v.getId() == R.id.iVShipTargetCityRight) {
            targetStageOut.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_left_500ms));
            targetStageOut.setVisibility(LinearLayout.GONE);

            ANIM = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
            ANIM.setStartOffset(100);
            ANIM.setDuration(500);
            targetStageNew.startAnimation(ANIM);
            targetStageNew.setVisibility(LinearLayout.VISIBLE);

            // The arrow tags are advanced only after the target data above was read from the old
            // value. Example with 3 targets: clicking right with tag 3 shows target 3, sets left
            // to 2 and wraps right to 1.
            Integer number = (Integer) v.getTag();

            if(number > 1) {
                fieldDialog.findViewById(R.id.iVShipTargetCityLeft).setTag(number - 1);
            } else {
                fieldDialog.findViewById(R.id.iVShipTargetCityLeft).setTag(targetSplit.length);
            }

            if(targetSplit.length > number) {
                v.setTag(number + 1);
            } else {
                v.setTag(1);
            }
        }

        if(v.getId() == R.id.iVShipTargetCityLeft) {
            targetStageOut.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right_500ms));
            targetStageOut.setVisibility(LinearLayout.GONE);

            ANIM = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
            ANIM.setStartOffset(100);
            ANIM.setDuration(500);
            targetStageNew.startAnimation(ANIM);
            targetStageNew.setVisibility(LinearLayout.VISIBLE);

            // Example with 3 targets: clicking left with tag 1 shows target 1, then right becomes
            // 2 and left wraps to 3. With tag 3, right wraps to 1 and left becomes 2.
            if((Integer) v.getTag() > 1) {
                if((Integer) v.getTag() == targetSplit.length) {
                    fieldDialog.findViewById(R.id.iVShipTargetCityRight).setTag(1);
                } else {
                    fieldDialog.findViewById(R.id.iVShipTargetCityRight).setTag((Integer) v.getTag() + 1);
                }
                v.setTag((Integer) v.getTag() - 1);
            } else {
                fieldDialog.findViewById(R.id.iVShipTargetCityRight).setTag(2);
                v.setTag(targetSplit.length);
            }
        }

        // Recalculate Shipping Costs
        calcShippingCosts(true);
    }


    /**
     * Opens the detail view for the tapped upgrade card. The other four cards shrink away one
     * after another, the detail panel slides in after 1 s, and CardBackAniTask is posted 3 s
     * later. The Integer fields of the tapped card are unboxed here, so they must be non-null
     * before that card can be tapped.
     */
    public void onClickSelectUpgrade(View v) {
        // Set when the start button must stay hidden, either because silver is below the cost or
        // because the level is already at max. Only when it stays false is the button faded in
        // after the detail panel arrives.
        boolean flagEnabled = false;
        LinearLayout clickedCard;

        TextView fieldHead = findViewById(R.id.tVUpgradeHead);
        TextView fieldLevel = findViewById(R.id.tVUpgradeLevel);
        TextView fieldDur = findViewById(R.id.tVUpgradeDuration);
        TextView fieldPrice = findViewById(R.id.tVUpgradePrice);
        TextView fieldDesc = findViewById(R.id.tVUpgradeDesc);
        LinearLayout LinLayStartUpgB = findViewById(R.id.LinLayStartUpgradeButton);
        TextView tVUpB = findViewById(R.id.tVResultButton);
        // Visibility is not reset here. The button is hidden below when silver falls short and
        // made visible only by the fade-in at the end.
        LinLayStartUpgB.setEnabled(true);

        Integer ThisSilver = 0;

        // An unparsable silver value leaves ThisSilver at 0, so any cost above 0 counts as
        // unaffordable.
        try {
            ThisSilver = Integer.parseInt(ThisGameSilver);
        } catch (NumberFormatException ex) {
            if(ActivityMain.DebugMode)
                Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + ex.getMessage());
        }

        // All cards are disabled so that a second tap cannot start another run while the
        // animations play.
        findViewById(R.id.LinLayUpCapacity).setEnabled(false);
        findViewById(R.id.LinLayUpWorkers).setEnabled(false);
        findViewById(R.id.LinLayUpShipping).setEnabled(false);
        findViewById(R.id.LinLayUpManager).setEnabled(false);
        findViewById(R.id.LinLayUpPlantCap).setEnabled(false);

        // CAPACITY
        Integer Stagger = 0;

        if(v.getId() != R.id.LinLayUpCapacity) {
            clickedCard = findViewById(R.id.LinLayUpCapacity);

            int width=clickedCard.getWidth();
            int height=clickedCard.getHeight();

            // Scales from full size to zero around the card's centre, and setFillAfter keeps it at
            // zero once the animation finishes.
            ScaleAnimation animation = new  ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Math.round(width / 2), Math.round(height / 2));

            animation.setDuration(500);
            animation.setStartOffset(Stagger);
            animation.setFillAfter(true);

            clickedCard.clearAnimation();
            clickedCard.startAnimation(animation);
            clickedCard.setVisibility(LinearLayout.GONE);

            Stagger += 300;
        } else {
            CardAniName = "UpCapacity";
            TextView tVCap = findViewById(R.id.tVCapacity);

            // Current capacity is the start value plus 2 t per level, e.g. start 10 at level 3
            // shows 16.
            tVCap.setText(getString(R.string.upgradeCapacity, f2.format((upgradeCapStart + (2 * upgradeCapLevel))), "(+2 t)"));
            tVCap.setVisibility(TextView.VISIBLE);
            fieldHead.setText(getString(R.string.upgradeCapacityHead));
            fieldLevel.setText(getString(R.string.upgradeLevel, String.valueOf(upgradeCapLevel), String.valueOf(upgradeCapMax)));
            // The last argument is the capacity at max level, e.g. start 10 with max 5 gives 20.
            fieldDesc.setText(getString(R.string.upgradeCapacityDesc, String.valueOf(upgradeCapStart), String.valueOf(upgradeCapStart), String.valueOf(upgradeCapStart+(2*upgradeCapMax))));
            if(upgradeCapLevel < upgradeCapMax) {
                fieldDur.setText(getString(R.string.upgradeDuration, String.valueOf(upgradeCapDur)));
                // A cost of 0 is shown as a plain "0" rather than going through f2.
                if(upgradeCapCost != 0) {
                    fieldPrice.setText(getString(R.string.upgradePrice, f2.format(upgradeCapCost)));
                } else {
                    fieldPrice.setText(getString(R.string.upgradePrice, "0"));
                }
                // The button's tag names the upgrade it will start.
                LinLayStartUpgB.setTag("UpCapacity");
                tVUpB.setText(getString(R.string.upCapacityBtn));

                if(ThisSilver < upgradeCapCost) {
                    tVUpB.setTextColor(Color.parseColor("#990000"));
                    fieldPrice.setTextColor(Color.parseColor("#990000"));
                    LinLayStartUpgB.setVisibility(LinearLayout.GONE);
                    flagEnabled = true;
                } else {
                    tVUpB.setTextColor(Color.parseColor("#183813"));
                    fieldPrice.setTextColor(Color.parseColor("#4d2b1d"));
                    LinLayStartUpgB.setEnabled(true);
                }

            } else {
                fieldDur.setText("");
                fieldPrice.setText(getString(R.string.upgradeCapacityAtMax));
                flagEnabled = true;
            }
            // Stagger is still 0 here, because capacity is the first card checked.
            Stagger = 0;
        }


        // WORKERS
        if(v.getId() != R.id.LinLayUpWorkers) {
            clickedCard = findViewById(R.id.LinLayUpWorkers);

            int width=clickedCard.getWidth();
            int height=clickedCard.getHeight();

            ScaleAnimation animation = new  ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Math.round(width / 2), Math.round(height / 2));

            animation.setDuration(500);
            animation.setStartOffset(Stagger);
            animation.setFillAfter(true);

            clickedCard.clearAnimation();
            clickedCard.startAnimation(animation);
            clickedCard.setVisibility(LinearLayout.GONE);

            Stagger += 300;
        } else {
            CardAniName = "UpWorkers";
            TextView tVCap = findViewById(R.id.tVCapacity);

            tVCap.setVisibility(TextView.GONE);
            fieldHead.setText(getString(R.string.upgradeWorkerHead));
            fieldLevel.setText(getString(R.string.upgradeLevel, String.valueOf(upgradeWrkLevel), String.valueOf(upgradeWrkMax)));
            fieldDesc.setText(getString(R.string.upgradeWorkerDesc));
            if(upgradeWrkLevel < upgradeWrkMax) {
                fieldDur.setText(getString(R.string.upgradeDuration, String.valueOf(upgradeWrkDur)));
                if(upgradeWrkCost != 0) {
                    fieldPrice.setText(getString(R.string.upgradePrice, f2.format(upgradeWrkCost)));
                } else {
                    fieldPrice.setText(getString(R.string.upgradePrice, "0"));
                }
                LinLayStartUpgB.setTag("UpWorkers");
                tVUpB.setText(getString(R.string.upWorkersBtn));

                if(ThisSilver < upgradeWrkCost) {
                    tVUpB.setTextColor(Color.parseColor("#990000"));
                    fieldPrice.setTextColor(Color.parseColor("#990000"));
                    LinLayStartUpgB.setVisibility(LinearLayout.GONE);
                    flagEnabled = true;
                } else {
                    tVUpB.setTextColor(Color.parseColor("#183813"));
                    fieldPrice.setTextColor(Color.parseColor("#4d2b1d"));
                    LinLayStartUpgB.setEnabled(true);
                }
            } else {
                fieldDur.setText("");
                fieldPrice.setText(getString(R.string.upgradeCapacityAtMax));
                flagEnabled = true;
            }
        }

        // MANAGER
        if(v.getId() != R.id.LinLayUpManager) {
            clickedCard = findViewById(R.id.LinLayUpManager);

            int width=clickedCard.getWidth();
            int height=clickedCard.getHeight();

            ScaleAnimation animation = new  ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Math.round(width / 2), Math.round(height / 2));

            animation.setDuration(500);
            animation.setStartOffset(Stagger);
            animation.setFillAfter(true);

            clickedCard.clearAnimation();
            clickedCard.startAnimation(animation);
            clickedCard.setVisibility(LinearLayout.GONE);

            Stagger += 300;
        } else {
            CardAniName = "UpManager";
            TextView tVCap = findViewById(R.id.tVCapacity);

            tVCap.setVisibility(TextView.GONE);
            fieldHead.setText(getString(R.string.upgradeManagerHead));
            fieldLevel.setText(getString(R.string.upgradeLevel, String.valueOf(upgradeManLevel), String.valueOf(upgradeManMax)));
            fieldDesc.setText(getString(R.string.upgradeManagerDesc));
            if(upgradeManLevel < upgradeManMax) {
                fieldDur.setText(getString(R.string.upgradeDuration, String.valueOf(upgradeManDur)));
                if(upgradeManCost != 0) {
                    fieldPrice.setText(getString(R.string.upgradePrice, f2.format(upgradeManCost)));
                } else {
                    fieldPrice.setText(getString(R.string.upgradePrice, "0"));
                }
                LinLayStartUpgB.setTag("UpManager");
                tVUpB.setText(getString(R.string.upManagerBtn));

                if(ThisSilver < upgradeManCost) {
                    tVUpB.setTextColor(Color.parseColor("#990000"));
                    fieldPrice.setTextColor(Color.parseColor("#990000"));
                    LinLayStartUpgB.setVisibility(LinearLayout.GONE);
                    flagEnabled = true;
                } else {
                    tVUpB.setTextColor(Color.parseColor("#183813"));
                    fieldPrice.setTextColor(Color.parseColor("#4d2b1d"));
                    LinLayStartUpgB.setEnabled(true);
                }
            } else {
                fieldDur.setText("");
                fieldPrice.setText(getString(R.string.upgradeCapacityAtMax));
                flagEnabled = true;
            }
        }

        // PLANTATION CAPACITY
        if(v.getId() != R.id.LinLayUpPlantCap) {
            clickedCard = findViewById(R.id.LinLayUpPlantCap);

            int width=clickedCard.getWidth();
            int height=clickedCard.getHeight();

            ScaleAnimation animation = new  ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Math.round(width / 2), Math.round(height / 2));

            animation.setDuration(500);
            animation.setStartOffset(Stagger);
            animation.setFillAfter(true);

            clickedCard.clearAnimation();
            clickedCard.startAnimation(animation);
            clickedCard.setVisibility(LinearLayout.GONE);

            Stagger += 300;
        } else {
            TextView tVCap = findViewById(R.id.tVCapacity);

            CardAniName = "UpPlantCap";
            // Capacity is per-level gain times level plus start, e.g. 5 per level at level 2 from
            // 20 gives 30.
            tVCap.setText(getString(R.string.upgradeCapacity, f2.format((upgradePlantCapPerLev*upgradePlantCapLevel+upgradePlantCapStart)), "(+"+ upgradePlantCapPerLev + " t)"));
            tVCap.setVisibility(TextView.VISIBLE);
            fieldHead.setText(getString(R.string.upgradePlantCapHead));
            fieldLevel.setText(getString(R.string.upgradeLevel, String.valueOf(upgradePlantCapLevel), String.valueOf(upgradePlantCapMax)));
            fieldDesc.setText(getString(R.string.upgradePlantCapDesc, f2.format(upgradePlantCapPerLev), f2.format(upgradePlantCapStart)));
            if(upgradePlantCapLevel < upgradePlantCapMax) {
                fieldDur.setText(getString(R.string.upgradeDuration, String.valueOf(upgradePlantCapDur)));
                if(upgradePlantCapCost != 0) {
                    fieldPrice.setText(getString(R.string.upgradePrice, f2.format(upgradePlantCapCost)));
                } else {
                    fieldPrice.setText(getString(R.string.upgradePrice, "0"));
                }
                LinLayStartUpgB.setTag("UpPlantCap");
                tVUpB.setText(getString(R.string.upCapacityBtn));

                if(ThisSilver < upgradePlantCapCost) {
                    tVUpB.setTextColor(Color.parseColor("#990000"));
                    fieldPrice.setTextColor(Color.parseColor("#990000"));
                    LinLayStartUpgB.setVisibility(LinearLayout.GONE);
                    flagEnabled = true;
                } else {
                    tVUpB.setTextColor(Color.parseColor("#183813"));
                    fieldPrice.setTextColor(Color.parseColor("#4d2b1d"));
                    LinLayStartUpgB.setEnabled(true);
                }
            } else {
                fieldDur.setText("");
                fieldPrice.setText(getString(R.string.upgradeCapacityAtMax));
                // At max level the "(+n t)" suffix is dropped, so only the reached capacity is
                // shown.
                tVCap.setText(getString(R.string.upgradeCapacity, f2.format((upgradePlantCapPerLev*upgradePlantCapLevel+upgradePlantCapStart)), ""));
                flagEnabled = true;
            }
        }


        // SHIPPING COST
        if(v.getId() != R.id.LinLayUpShipping) {
            // Shipping is the last card, so Stagger is not advanced after it.
            clickedCard = findViewById(R.id.LinLayUpShipping);

            int width=clickedCard.getWidth();
            int height=clickedCard.getHeight();

            ScaleAnimation animation = new  ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Math.round(width / 2), Math.round(height / 2));

            animation.setDuration(500);
            animation.setStartOffset(Stagger);
            animation.setFillAfter(true);

            clickedCard.clearAnimation();
            clickedCard.startAnimation(animation);
            clickedCard.setVisibility(LinearLayout.GONE);
        } else {
            CardAniName = "UpShipping";
            TextView tVCap = findViewById(R.id.tVCapacity);

            // The saving is 2% per level, e.g. level 4 shows 8%.
            tVCap.setText(getString(R.string.upgradeSave, f2.format((upgradeShipLevel*2)) + "%", "(+2%)"));
            tVCap.setVisibility(TextView.VISIBLE);
            fieldHead.setText(getString(R.string.upgradeShipHead));
            fieldLevel.setText(getString(R.string.upgradeLevel, String.valueOf(upgradeShipLevel), String.valueOf(upgradeShipMax)));
            fieldDesc.setText(getString(R.string.upgradeShipDesc));
            if(upgradeShipLevel < upgradeShipMax) {
                fieldDur.setText(getString(R.string.upgradeDuration, String.valueOf(upgradeShipDur)));
                if(upgradeShipCost != 0) {
                    fieldPrice.setText(getString(R.string.upgradePrice, f2.format(upgradeShipCost)));
                } else {
                    fieldPrice.setText(getString(R.string.upgradePrice, "0"));
                }
                LinLayStartUpgB.setTag("UpShipping");
                tVUpB.setText(getString(R.string.upShippingBtn));

                if(ThisSilver < upgradeShipCost) {
                    tVUpB.setTextColor(Color.parseColor("#990000"));
                    fieldPrice.setTextColor(Color.parseColor("#990000"));
                    LinLayStartUpgB.setVisibility(LinearLayout.GONE);
                    flagEnabled = true;
                } else {
                    tVUpB.setTextColor(Color.parseColor("#183813"));
                    fieldPrice.setTextColor(Color.parseColor("#4d2b1d"));
                    LinLayStartUpgB.setEnabled(true);
                }
            } else {
                fieldDur.setText("");
                fieldPrice.setText(getString(R.string.upgradeCapacityAtMax));
                flagEnabled = true;
            }
        }

        if(LinLayStartUpgB.isEnabled()) {
            if(ActivityMain.DebugMode)
                Log.v("DEBUG", "Upgrade Button is enabled (Step 2)");
        } else {
            if(ActivityMain.DebugMode)
                Log.v("DEBUG", "Upgrade Button is disabled (Step 2)");
        }

        LinearLayout LinLayUDet = findViewById(R.id.LinLayUpDetail);
        Animation ANIM = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);

        // Fade the start button in after the detail card has arrived, unless it stays hidden
        if(!flagEnabled) {
            // The listener is attached only when the button may be shown. It fades the button in
            // once the detail panel's slide-in ends, so the button never appears before the panel.
            ANIM.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    LinearLayout LinLayStartUpgB = findViewById(R.id.LinLayStartUpgradeButton);

                    Animation ANIM = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    ANIM.setStartOffset(0);
                    LinLayStartUpgB.startAnimation(ANIM);
                    LinLayStartUpgB.setVisibility(LinearLayout.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}

            });
        }
        // The last shrinking card starts at 900 ms at most (three steps of 300), so the panel
        // begins after every shrink has started.
        ANIM.setStartOffset(1000);
        LinLayUDet.startAnimation(ANIM);
        LinLayUDet.setVisibility(LinearLayout.VISIBLE);

        // CardAniName, set above, records which card was tapped. CardBackAniTask is posted 3000 ms
        // after this call.
        HandlerCardAni.postDelayed(CardBackAniTask, 3000);
    }

	// called by onclick startupgrade
	public void onClickStartUpgrade(View v)
	{
		if (ActivityMain.DebugMode)
			Log.v("DEBUG", "in onClickStartUpgrade (0)");

		// Drops every pending post on this handler, so no queued card animation runs over the
		// button's fade.
		HandlerCardAni.removeCallbacksAndMessages(null);

		LinearLayout ll = (LinearLayout) findViewById(R.id.LinLayStartUpgradeButton);
		// false lets each child animation keep its own interpolator.
		AnimationSet sani = new AnimationSet(false);

		Animation ani = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.punch);
		sani.addAnimation(ani);

		ani = new AlphaAnimation(1.0f, 0.0f);
		// The fade starts 300 ms into the punch and runs 1000 ms; fillAfter leaves the button
		// fully transparent afterwards.
		ani.setStartOffset(300);
		ani.setDuration(1000);
		ani.setFillAfter(true);
		sani.addAnimation(ani);

		ll.startAnimation(sani);
		// Hidden at once so it takes no further taps while the request runs.
		ll.setVisibility(View.INVISIBLE);

		Boolean canUpgrade = false;

		// If the silver text does not parse, the balance counts as 0, so the low-silver toast
		// appears unless the chosen cost is 0 or less.
		int CurrentSilver = 0;
		try
		{
			CurrentSilver = Integer.parseInt(ThisGameSilver);
		} catch (NumberFormatException nfe)
		{
			if (ActivityMain.DebugMode)
				Log.v("ERROR",
						"Exception parseInt (Plantage onClickchangeWorkFire) "
								+ nfe.getMessage());
		}

		// The button's tag picks which upgrade is checked, and the same tag is sent to the server
		// as the upgrade value.
		if (ll.getTag().equals("UpCapacity")
				&& CurrentSilver >= upgradeCapCost)
			canUpgrade = true;
		if (ll.getTag().equals("UpWorkers")
				&& CurrentSilver >= upgradeWrkCost)
			canUpgrade = true;
		if (ll.getTag().equals("UpManager")
				&& CurrentSilver >= upgradeManCost)
			canUpgrade = true;
		if (ll.getTag().equals("UpPlantCap")
				&& CurrentSilver >= upgradePlantCapCost)
			canUpgrade = true;
		if (ll.getTag().equals("UpShipping")
				&& CurrentSilver >= upgradeShipCost)
			canUpgrade = true;

		if (canUpgrade)
		{
			final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean isNetAvailable = ActivityMain
					.isNetworkAvailable(connectivityManager);

			// Without a network nothing is sent and no message is shown, but the button stays
			// hidden.
			if (isNetAvailable)
			{
				if (ActivityMain.DebugMode)
					Log.v("DEBUG", "in onClickStartUpgrade (3)");

				ActionTask = new DownloadTask(ActivityPlantage.this,
						getString(R.string.pleaseWaitMsg), onResponseListener2);
				ActionTask.paramFunction = "UPGRADEPLANT";
				ActionTask.paramVersion = "0.762";
				ActionTask.paramValue = (String) ll.getTag();
				ActionTask.paramID = UserID;
				ActionTask.paramWorldId = WorldId;
				// No wait dialog is shown; the delayed check below is the only feedback on a slow
				// request.
				ActionTask.showWaitDialog = false;

				try
				{
					ActionTask.execute("https://www.game-server.example/"
							+ ActivityMain.WWWurl);
				} catch (Exception e)
				{
					if (ActivityMain.DebugMode)
						Log.v("ERROR", "Exception: " + e.getMessage());
				}

				// If the request is still running after 3000 ms, the slow-connection error is
				// shown; it is not hidden here.
				new Handler()
						.postDelayed(
								new Runnable()
								{
									public void run()
									{
										if (ActionTask.running)
										{
											TextView tV = (TextView) findViewById(R.id.tVError);
											tV.setText(ActivityPlantage.this
													.getString(R.string.ErrorConnectionSlow));
											tV.setVisibility(View.VISIBLE);
										}
									}
								}, 3000L);

			}
		} else
			Toast.makeText(getApplicationContext(),
					getString(R.string.failLowSilver), Toast.LENGTH_LONG)
					.show();
	}

	public void onClickChangeSilverGold(View v)
	{
		Bundle bu = new Bundle();
		bu.putString("from", "Plantage");
		bu.putString("gold", ThisGameGold);
		bu.putInt("goldPrice", ThisGameChangeGold);
		bu.putInt("silver", ThisGameChangeGetSilver);
		Intent newAct = new Intent(this, ActivityChangeSilverGold.class);
		// CLEAR_TOP with SINGLE_TOP reuses an exchange screen already on the stack instead of
		// stacking a new one.
		newAct.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		newAct.putExtras(bu);
		startActivity(newAct);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	// called by onclick help image
	public void onClickHelp(View v)
	{
		// One panel serves both help topics. Tapping an icon while the panel is open closes it,
		// even after loading the other topic's text.
		LinearLayout lL = (LinearLayout) findViewById(R.id.LinLayHelp);
		TextView tVHelpTextHead = (TextView) findViewById(R.id.tVHelpTextHead);
		TextView tVHelpText1 = (TextView) findViewById(R.id.tVHelpText1);
		TextView tVHelpText2 = (TextView) findViewById(R.id.tVHelpText2);
		TextView tVHelpText3 = (TextView) findViewById(R.id.tVHelpText3);
		TextView tVHelpText4 = (TextView) findViewById(R.id.tVHelpText4);
		TextView tVHelpText5 = (TextView) findViewById(R.id.tVHelpText5);

		if (v.getId() == R.id.iVHelp2)
		{
			tVHelpTextHead.setText(getString(R.string.plantageHelpHead));
			tVHelpText1.setText(getString(R.string.plantageHelp1));
			tVHelpText2.setText(getString(R.string.plantageHelp2));
			tVHelpText3.setText(getString(R.string.plantageHelp3));
			tVHelpText4.setText(getString(R.string.plantageHelp4));
			tVHelpText5.setText(getString(R.string.plantageHelp5));
			findViewById(R.id.LinLayHelp2).setVisibility(View.VISIBLE);
			findViewById(R.id.LinLayHelp3).setVisibility(View.VISIBLE);
			findViewById(R.id.LinLayHelp4).setVisibility(View.VISIBLE);
			findViewById(R.id.LinLayHelp5).setVisibility(View.VISIBLE);
			lL.setBackgroundResource(R.drawable.window_background_green_plantage);
			if (lL.getVisibility() == View.VISIBLE)
				lL.setVisibility(View.GONE);
			else
				lL.setVisibility(View.VISIBLE);
		}

		if (v.getId() == R.id.iVHelp3)
		{
			tVHelpTextHead.setText(getString(R.string.workersHelpHead));
			tVHelpText1.setText(getString(R.string.workersHelp1));
			// The workers help uses only the heading and the first line.
			findViewById(R.id.LinLayHelp2).setVisibility(View.GONE);
			findViewById(R.id.LinLayHelp3).setVisibility(View.GONE);
			findViewById(R.id.LinLayHelp4).setVisibility(View.GONE);
			findViewById(R.id.LinLayHelp5).setVisibility(View.GONE);
			lL.setBackgroundResource(R.drawable.window_background_green_plantage);
			if (lL.getVisibility() == View.VISIBLE)
				lL.setVisibility(View.GONE);
			else
				lL.setVisibility(View.VISIBLE);
		}

		// Tapping the panel itself only closes it, never opens it.
		if (v.getId() == R.id.LinLayHelp)
		{
			if (lL.getVisibility() == View.VISIBLE)
				lL.setVisibility(View.GONE);
		}
	}
    /**
     * Last values shown for each good. These are the start points of the count animations.
     */
    /**
     * Each Trigger flag marks one part as changed. refreshScreen clears it after drawing that
     * part. InitGoodValues makes the first refresh set numbers without animation.
     */

    /**
     * Redraws the screen from the current game fields. With sound set, fields and labels pop up
     * and fade in one after another; without it, only confirm icons that are currently hidden pop
     * up.
     */
    private void refreshScreen(Boolean sound) {
        if (TriggerNewDate) {
            tVDate.setText(ThisGameDate);
            TriggerNewDate = false;
        }

        if (TriggerNewSilver) {
            tVSilver.setText(ActivityMain.formatValue(ThisGameSilver));
            TriggerNewSilver = false;
        }

        // A positive gold change adds a "+" to the silver text after 2 seconds. The text is
        // checked again when the delay ends, because a refresh in between may already have added
        // the marker.
        if (ThisGameChangeGold > 0) {
            // tVSilver must hold non-empty text here, because the last character is read to see
            // whether the "+" marker is already there.
            String xs = (String) tVSilver.getText();
            if (!xs.substring(xs.length() - 1).equals("+")) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String xs = (String) tVSilver.getText();
                            if (!xs.substring(xs.length() - 1).equals("+")) {
                                tVSilver.setText(tVSilver.getText() + "+");
                            }
                        } catch (NumberFormatException nfe) {
                            if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseString (Plantage refreshScreen) " + nfe.getMessage()); }
                        }
                    }
                }, 2000);
            }
        }

        if (TriggerNewGold) {
            if (ThisGameAdMobNow) {
                tVGold.setText(ActivityMain.formatValue(ThisGameGold) + "+");
            } else {
                tVGold.setText(ActivityMain.formatValue(ThisGameGold));
            }
            TriggerNewGold = false;
        }

        String[] ThisGameFields;
        String[] ThisGameFields1;

        Integer FieldLoopWoodParts = 0;
        Integer FieldLoopWoodPosition = 0;
        Integer FieldLoopWaterParts = 0;
        Integer FieldLoopWaterPosition = 0;
        Integer FieldLoopCocoaHarvest = 0;
        Integer FieldLoopCoffeeHarvest = 0;
        Integer FieldLoopCottonHarvest = 0;
        Integer FieldLoopRiceHarvest = 0;
        Integer FieldLoopSpiceHarvest = 0;
        Integer FieldLoopTobaccoHarvest = 0;
        Integer FieldLoopTeaHarvest = 0;
        Integer FieldLoopWineHarvest = 0;
        Integer FieldLoopWoodHarvest = 0;

        Integer manager_loop = 0;
        Integer FieldAnimate = 0;

        // Fields are redrawn on TriggerNewField, and also on every refresh while the tutorial is
        // at steps 25 to 35, so that tutorial steps tied to fields can advance.
        if (TriggerNewField || (ThisGameTutorial > 24 && ThisGameTutorial < 36)) {

            // ThisGamePlantageFields must hold at least 42 "#NEXT#" segments, one per field. The
            // loop below indexes segments 0 to 41 without a length check.
            ThisGameFields = ThisGamePlantageFields.split("#NEXT#");

            int[] WoodParts = new int[5];
            for (FieldLoopWoodParts = 0; FieldLoopWoodParts < 5; FieldLoopWoodParts++) {
                WoodParts[FieldLoopWoodParts] = 0;
            }

            ShowWoodResTotal = false;

            FieldLoopWoodParts = 0;
            FieldLoopWoodPosition = 0;
            FieldLoopWaterParts = 0;
            FieldLoopWaterPosition = 0;

            fieldsToHarvest = 0;
            // the chest animation starts again on the first chest of this drawing
            HandlerChestAni.removeCallbacksAndMessages(null);
            iVChestAni = null;
            // Fields are numbered 1 to 42 because the view ids are built as "iVfield"+i,
            // "iVConfirm"+i, "LinLayFieldText"+i, "tVfieldText"+i and "iVfieldTextIcon"+i. The
            // layout has to define all five for every number.
            for (int i = 1; i < 43; i++) {

                ThisGameFields1 = ThisGameFields[i-1].split("##");
                // A record with fewer than 10 parts ends the whole refresh here. The worker,
                // goods, storage and upgrade parts below are skipped, and TriggerNewField stays
                // true, so the next refresh walks the fields again.
                if ((ThisGameFields1).length < 10) {
                    if (ActivityMain.DebugMode) { Log.v("VermeerTag", "ERRRORORORORORORRRRRRRRRRRRRRRR: content length ist unter 10! in refreshScreen"); }
                    return;
                }
                final String i2 = String.valueOf(i);
                ImageView FieldOverlay = (ImageView) findViewById(getResources().getIdentifier("iVfield"+i, "id", getPackageName()));

                //Feld grob quadratisch machen, falls es höher als breit ist
                if (FieldOverlay.getWidth() < FieldOverlay.getHeight()) {
                    ViewGroup.LayoutParams layoutParams = FieldOverlay.getLayoutParams();
                    layoutParams.height = layoutParams.width;
                    FieldOverlay.setLayoutParams(layoutParams);
                    FieldOverlay.requestLayout();
                }

                //Tutorial
                if (ThisGameTutorial == 30 && ThisGameFields1[2].equals("own")) {
                    ThisGameTutorial = 31;
                    tutorial();
                }


                ImageView confirmView = (ImageView)findViewById(getResources().getIdentifier("iVConfirm"+i, "id", getPackageName()));
                // The tag is cleared on every pass, so only fields that get the manager icon in
                // this refresh carry "Manager".
                confirmView.setTag("");

                //Feld
                if (ThisGameFields1[1].equals("f")) {

                    // A planted field needs three things: it is owned, a good is set in part 5,
                    // and the worker count in part 8 is not "0". Only such fields count toward
                    // fieldsToHarvest here.
                    if (ThisGameFields1[2].equals("own") && !ThisGameFields1[5].equals("no") && !ThisGameFields1[8].equals("0")) {
                        //Tage bis zur Ernte
                        if (!ThisGameFields1[10].equals("0")) {
                            // A value that doesn't parse leaves 0, which falls through to the
                            // less_3d image below.
                            Integer DaysToHarvest = 0;
                            try {
                                DaysToHarvest = Integer.parseInt(ThisGameFields1[10]);
                            } catch (NumberFormatException nfe) {
                                if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage()); }
                            }
                            // The image is picked by days left. For example, 12 days matches ">=
                            // 10" and shows plantage_planted_less_10d. Anything over 40 shows the
                            // plain planted image.
                            if (DaysToHarvest > 40)
                                FieldOverlay.setImageResource(R.drawable.plantage_planted);
                            else if (DaysToHarvest >= 30)
                                FieldOverlay.setImageResource(R.drawable.plantage_planted_less_30d);
                            else if (DaysToHarvest >= 20)
                                FieldOverlay.setImageResource(R.drawable.plantage_planted_less_20d2);
                            else if (DaysToHarvest >= 15)
                                FieldOverlay.setImageResource(R.drawable.plantage_planted_less_15d);
                            else if (DaysToHarvest >= 10)
                                FieldOverlay.setImageResource(R.drawable.plantage_planted_less_10d);
                            else if (DaysToHarvest >= 6)
                                FieldOverlay.setImageResource(R.drawable.plantage_planted_less_6d);
                            else
                                FieldOverlay.setImageResource(R.drawable.plantage_planted_less_3d);
                        } else {
                            //Erntebereit
                            FieldOverlay.setImageResource(getApplicationContext().getResources().getIdentifier("plantage_harvest_" + ThisGameFields1[5], "drawable", getApplicationContext().getPackageName()));
                            if (ThisGameFields1[5].equals("cocoa"))
                                FieldOverlay.setContentDescription(getString(R.string.plantFieldDescWood));
                            switch (ThisGameFields1[5]) {
                                case "cocoa":
                                    FieldOverlay.setContentDescription(getString(R.string.cocoa));
                                    break;
                                case "cotton":
                                    FieldOverlay.setContentDescription(getString(R.string.cotton));
                                    break;
                                case "tobacco":
                                    FieldOverlay.setContentDescription(getString(R.string.tobacco));
                                    break;
                                case "coffee":
                                    FieldOverlay.setContentDescription(getString(R.string.coffee));
                                    break;
                                case "spice":
                                    FieldOverlay.setContentDescription(getString(R.string.spice));
                                    break;
                                case "rice":
                                    FieldOverlay.setContentDescription(getString(R.string.rice));
                                    break;
                                case "wine":
                                    FieldOverlay.setContentDescription(getString(R.string.wine));
                                    break;
                                case "tea":
                                    FieldOverlay.setContentDescription(getString(R.string.tea));
                                    break;
                            }

                            // Part 12 equal to "1" marks a ready field with the error icon instead
                            // of the confirm icon.
                            if (ThisGameFields1[12].equals("1")) {
                                confirmView.setImageResource(R.drawable.error);
                            } else
                                confirmView.setImageResource(R.drawable.confirm);
                        }

                        //Manager Icon
                        if (manager_loop < upgradeManLevel) {
                            // The first upgradeManLevel planted fields, in field order, get the
                            // manager icon. It replaces the error or confirm icon set just above.
                            manager_loop++;
                            confirmView.setImageResource(R.drawable.plant_upgrade_symb_1m);
                            confirmView.setTag("Manager");
                        }

                        //Feld Animate View
                        if (sound) {
                            // Each pop-up starts 100 ms after the one before, so fields appear one
                            // by one. The third popped field starts at 200 ms.
                            popUpView(FieldOverlay, FieldAnimate);
                            FieldAnimate = FieldAnimate+100;
                        }

                        fieldsToHarvest = fieldsToHarvest+1;
                    } else {
                        FieldOverlay.setImageDrawable(null);
                    }

                    // While the tutorial is at steps 26 to 29, an owned field with no good and no
                    // workers moves it to step 31. The loop keeps going, so the last such field is
                    // the one stored in ThisGameTutorialField.
                    if (ThisGameFields1[2].equals("own") && ThisGameFields1[5].equals("no") && ThisGameFields1[8].equals("0") && ThisGameTutorial > 25 && ThisGameTutorial < 30 && ThisGameFields1[2].equals("own")) {ThisGameTutorial = 31; ThisGameTutorialField = i;}
                }

                // Sabotage takes priority over a chest on the same field, because the chest check
                // is only the else branch.
                if (ThisGameFields1[1].equals("a")) {
                    //Sabotage
                    FieldOverlay.setImageResource(R.drawable.plantage_sabotage); //Sabotage
                    confirmView.setImageResource(R.drawable.error);
                } else if (ThisGameFields1[13].equals("1")) {
                    FieldOverlay.setImageResource(R.drawable.chest0); //Chest
                    FieldOverlay.setContentDescription(getString(R.string.plantFieldDescChest, String.valueOf(i)));
                    // Every chest is drawn; only the first chest found while iVChestAni is still
                    // null gets the animation. The drawing removed pending callbacks before its
                    // loop, so a single ChestAniTask loop runs.
                    if (iVChestAni == null) {
                        iVChestAni = FieldOverlay;
                        HandlerChestAni.postDelayed(ChestAniTask, 3000);
                    }
                }

                //Holz
                if (ThisGameFields1[1].equals("wo")) {
                    FieldOverlay.setImageResource(getApplicationContext().getResources().getIdentifier("plantage_wood" + ThisGameFields1[3], "drawable", getApplicationContext().getPackageName()));
                    FieldOverlay.setContentDescription(getString(R.string.plantFieldDescWood));
                    // Part 3 gives the wood piece number 1 to 4. Any other value keeps the
                    // position from the previous wood field, and that position starts at 0.
                    if (ThisGameFields1[3].equals("1")) FieldLoopWoodPosition = 1;
                    if (ThisGameFields1[3].equals("2")) FieldLoopWoodPosition = 2;
                    if (ThisGameFields1[3].equals("3")) FieldLoopWoodPosition = 3;
                    if (ThisGameFields1[3].equals("4")) FieldLoopWoodPosition = 4;
                    // WoodParts counts how often each piece number has appeared so far, and the
                    // count picks the rotation. The second occurrence of piece 2, for example, is
                    // turned by 90 degrees.
                    FieldLoopWoodParts = WoodParts[FieldLoopWoodPosition]+1;
                    WoodParts[FieldLoopWoodPosition] = FieldLoopWoodParts;
                    //Drehen je nach Anzahl gleicher Teile, ähnliche Werte wie beim Wasser
                    if (WoodParts[FieldLoopWoodPosition] == 2) FieldOverlay.setRotation(90);
                    if (WoodParts[FieldLoopWoodPosition] == 3) FieldOverlay.setRotation(180);
                    if (WoodParts[FieldLoopWoodPosition] == 4) FieldOverlay.setRotation(270);
                    if (WoodParts[FieldLoopWoodPosition] == 5) FieldOverlay.setRotation(0);
                    if (WoodParts[FieldLoopWoodPosition] == 6) FieldOverlay.setRotation(90);
                    if (WoodParts[FieldLoopWoodPosition] == 7) FieldOverlay.setRotation(190);
                    if (WoodParts[FieldLoopWoodPosition] == 8) FieldOverlay.setRotation(270);
                    if (WoodParts[FieldLoopWoodPosition] == 0) FieldOverlay.setRotation(0);
                    if (sound) {
                        popUpView(FieldOverlay, FieldAnimate);
                        FieldAnimate = FieldAnimate + 100;
                    }
                }

                //Wasser
                if (ThisGameFields1[1].equals("wa")) {
                    // Water tiles cycle through the images water1 to water3. Every fourth tile
                    // starts a new group, and each group turns a further 90 degrees. The 4th water
                    // tile uses water1 at position 1, which is 90 degrees; the first three tiles
                    // keep position 0.
                    FieldLoopWaterParts = FieldLoopWaterParts+1;
                    if (FieldLoopWaterParts > 3) {
                        FieldLoopWaterPosition = FieldLoopWaterPosition+1;
                        FieldLoopWaterParts = 1;
                    }

                    FieldOverlay.setImageResource(getApplicationContext().getResources().getIdentifier("plantage_water" + FieldLoopWaterParts, "drawable", getApplicationContext().getPackageName())); //Wasser
                    FieldOverlay.setContentDescription(getString(R.string.plantFieldDescWater));
                    if (FieldLoopWaterPosition == 1) FieldOverlay.setRotation(90);
                    if (FieldLoopWaterPosition == 2) FieldOverlay.setRotation(180);
                    if (FieldLoopWaterPosition == 3) FieldOverlay.setRotation(270);
                    if (FieldLoopWaterPosition == 4) FieldOverlay.setRotation(0);
                    if (FieldLoopWaterPosition == 5) FieldOverlay.setRotation(90);
                    if (FieldLoopWaterPosition == 6) FieldOverlay.setRotation(190);
                    if (FieldLoopWaterPosition == 7) FieldOverlay.setRotation(270);
                    if (FieldLoopWaterPosition == 8) FieldOverlay.setRotation(0);
                    if (sound) {
                        popUpView(FieldOverlay, FieldAnimate);
                        FieldAnimate = FieldAnimate + 100;
                    }
                }

                LinearLayout FieldTextLayout = (LinearLayout) findViewById(getResources().getIdentifier("LinLayFieldText" + i2, "id", getPackageName()));
                FieldTextLayout.setVisibility(View.GONE);

                // Fields in state "fS" hide their confirm icon. Owned fields pop it up on every
                // refresh with sound, and otherwise only when it is currently hidden.
                if (ThisGameFields1[2].equals("fS")) {
                    confirmView.setVisibility(View.GONE);
                } else if (ThisGameFields1[2].equals("own")) {
                    if (sound) {
                        popUpView(confirmView, FieldAnimate);
                        // Confirm icons add only 10 ms to the stagger, so they follow their field
                        // almost at once.
                        FieldAnimate = FieldAnimate + 10;
                    } else {
                        if (confirmView.getVisibility() == View.GONE) {
                            popUpView(confirmView, FieldAnimate);
                            FieldAnimate = FieldAnimate + 10;
                        }
                    }

                    //Rohholz
                    if (!ThisGameFields1[9].equals("0")) {
                        ShowWoodResTotal = true;

                        // Part 9 holds the tons of cut wood waiting on the field. A value that
                        // doesn't parse leaves 0. Above 200 tons shows the 200 picture, and 140
                        // tons and up shows the 150 picture.
                        Integer ResHarvest = 0;
                        try {
                            ResHarvest = Integer.parseInt(ThisGameFields1[9]);
                        } catch (NumberFormatException nfe) {
                            if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage()); }
                        }

                        //Ernte
                        if (ResHarvest > 200)
                            FieldOverlay.setImageResource(R.drawable.plantage_cut_wood200); //Wood200
                        else if (ResHarvest >= 140)
                            FieldOverlay.setImageResource(R.drawable.plantage_cut_wood150); //Wood150
                        else if (ResHarvest >= 90)
                            FieldOverlay.setImageResource(R.drawable.plantage_cut_wood100); //Wood100
                        else
                            FieldOverlay.setImageResource(R.drawable.plantage_cut_wood50); //Wood50

                        FieldOverlay.setContentDescription(getString(R.string.plantFieldDescWoodCollect, String.valueOf(i)));
                        TextView TextZone = (TextView) findViewById(getResources().getIdentifier("tVfieldText" + i2, "id", getPackageName()));
                        ImageView TextImage = (ImageView) findViewById(getResources().getIdentifier("iVfieldTextIcon" + i2, "id", getPackageName()));
                        TextImage.setImageResource(R.drawable.icon_tree);

                        TextZone.setText(ThisGameFields1[9] + " t");
                        TextZone.setTextColor(Color.BLACK);
                        TextZone.setVisibility(View.VISIBLE);
                        // The parsed tons are stored as an Integer tag so they can be read back
                        // without parsing the "t" text.
                        TextZone.setTag(ResHarvest);

                        FieldTextLayout.setBackgroundResource(R.drawable.window_background_green_harvest);
                        FieldTextLayout.setVisibility(View.VISIBLE);
                        if (sound) {
                            Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                            fadeInAnimation.setInterpolator(new DecelerateInterpolator());
                            fadeInAnimation.setDuration(600);
                            // The label fades in after 2 seconds so it appears once the staggered
                            // pop-ups have started.
                            fadeInAnimation.setStartOffset(2000);
                            FieldTextLayout.startAnimation(fadeInAnimation);
                        }
                        fieldsToHarvest = fieldsToHarvest+1;
                    }

                    //Holz + Wasser
                    if (ThisGameFields1[1].equals("wo") || ThisGameFields1[1].equals("wa")) {
                        // Part 6 equal to "field" means wood or water work is in progress. Part 7
                        // is the number of days, shown with a clock icon.
                        if (ThisGameFields1[6].equals("field")) {
                            TextView TextZone = (TextView) findViewById(getResources().getIdentifier("tVfieldText" + i2, "id", getPackageName()));
                            ImageView TextImage = (ImageView) findViewById(getResources().getIdentifier("iVfieldTextIcon" + i2, "id", getPackageName()));

                            if (ThisGameFields1[1].equals("wo"))
                                FieldOverlay.setContentDescription(getString(R.string.plantFieldDescWoodProgress, String.valueOf(i), ThisGameFields1[7]));
                            if (ThisGameFields1[1].equals("wa"))
                                FieldOverlay.setContentDescription(getString(R.string.plantFieldDescWaterProgress, String.valueOf(i), ThisGameFields1[7]));

                            TextImage.setImageResource(R.drawable.icon_clock);

                            TextZone.setText(ThisGameFields1[7] + "d");
                            TextZone.setTextColor(Color.BLACK);
                            TextZone.setVisibility(View.VISIBLE);

                            FieldTextLayout.setBackgroundResource(R.drawable.window_background_white_shares);
                            FieldTextLayout.setVisibility(View.VISIBLE);
                            if (sound) {
                                Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                                fadeInAnimation.setInterpolator(new DecelerateInterpolator());
                                fadeInAnimation.setDuration(600);
                                fadeInAnimation.setStartOffset(2000);
                                FieldTextLayout.startAnimation(fadeInAnimation);
                            }
                        }
                    }

                    //Saat
                    if (ThisGameFields1[1].equals("f") && ThisGameFields1[2].equals("own") && !ThisGameFields1[5].equals("no") && !ThisGameFields1[8].equals("0") && !ThisGameFields1[10].equals("0")) {
                        TextView TextZone = (TextView) findViewById(getResources().getIdentifier("tVfieldText" + i2, "id", getPackageName()));
                        ImageView TextImage = (ImageView) findViewById(getResources().getIdentifier("iVfieldTextIcon" + i2, "id", getPackageName()));
                        TextImage.setImageResource(R.drawable.icon_clock);

                        TextZone.setText(ThisGameFields1[10] + "d");
                        TextZone.setTextColor(Color.BLACK);
                        TextZone.setVisibility(View.VISIBLE);

                        FieldTextLayout.setBackgroundResource(R.drawable.window_background_white_shares);
                        FieldTextLayout.setVisibility(View.VISIBLE);
                        if (sound) {
                            Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                            fadeInAnimation.setInterpolator(new DecelerateInterpolator());
                            fadeInAnimation.setDuration(600);
                            fadeInAnimation.setStartOffset(2000);
                            FieldTextLayout.startAnimation(fadeInAnimation);
                        }
                    }

                    //Zuweisbar
                    if (ThisGameFields1[1].equals("f") && ThisGameFields1[2].equals("own") && !ThisGameFields1[5].equals("no") && !ThisGameFields1[8].equals("0") && ThisGameFields1[10].equals("0")) {
                        //Tutorial auslösen
                        if (ThisGameTutorial > 24 && ThisGameTutorial < 35) { ThisGameTutorial = 35; ThisGameTutorialField = i; }
                        TextView TextZone = (TextView) findViewById(getResources().getIdentifier("tVfieldText" + i2, "id", getPackageName()));
                        TextZone.setTextColor(Color.parseColor("#372d1a"));
                        ImageView TextImage = (ImageView) findViewById(getResources().getIdentifier("iVfieldTextIcon" + i2, "id", getPackageName()));

                        //Arbeiter Anzahl
                        if (ThisGameFields1[11].equals("0")) {
                            TextImage.setImageResource(getApplicationContext().getResources().getIdentifier("icon_worker", "drawable", getApplicationContext().getPackageName()));
                            TextZone.setText(ThisGameFields1[8]);
                            FieldTextLayout.setBackgroundResource(R.drawable.window_background_brown_field_worker);
                        } else {
                            TextImage.setImageResource(getApplicationContext().getResources().getIdentifier("icon_" + ThisGameFields1[5], "drawable", getApplicationContext().getPackageName()));
                            TextZone.setText(ThisGameFields1[11]+"t");
                            FieldTextLayout.setBackgroundResource(R.drawable.window_background_green_collect);
                        }

                        // A harvest amount that doesn't parse leaves 0 in the tag. Part 11 equal
                        // to "0" shows the worker count from part 8 instead of tons.
                        Integer FieldHarvest = 0;
                        try {
                            FieldHarvest = Integer.parseInt(ThisGameFields1[11]);
                        } catch (NumberFormatException nfe) {
                            if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage()); }
                        }

                        //Erntebereite Felder je Ware zählen
                        if (ThisGameFields1[5].equals("cocoa")) {FieldLoopCocoaHarvest++;}
                        if (ThisGameFields1[5].equals("coffee")) {FieldLoopCoffeeHarvest++;}
                        if (ThisGameFields1[5].equals("cotton")) {FieldLoopCottonHarvest++;}
                        if (ThisGameFields1[5].equals("rice")) {FieldLoopRiceHarvest++;}
                        if (ThisGameFields1[5].equals("spice")) {FieldLoopSpiceHarvest++;}
                        if (ThisGameFields1[5].equals("tobacco")) {FieldLoopTobaccoHarvest++;}
                        if (ThisGameFields1[5].equals("tea")) {FieldLoopTeaHarvest++;}
                        if (ThisGameFields1[5].equals("wine")) {FieldLoopWineHarvest++;}
                        if (ThisGameFields1[5].equals("wood")) {FieldLoopWoodHarvest++;}

                        TextZone.setTag(FieldHarvest);
                        TextZone.setVisibility(View.VISIBLE);
                        FieldTextLayout.setVisibility(View.VISIBLE);
                        if (sound) {
                            Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                            fadeInAnimation.setInterpolator(new DecelerateInterpolator());
                            fadeInAnimation.setDuration(600);
                            fadeInAnimation.setStartOffset(2000);
                            FieldTextLayout.startAnimation(fadeInAnimation);
                        }
                    }

                    if (ThisGameFields1[1].equals("wo")) {
                        if (ThisGameFields1[6].equals("no")) {
                        }
                    }

                    if (ThisGameFields1[1].equals("wa")) {
                        if (ThisGameFields1[6].equals("no")) {
                        }
                    }

                    if (ThisGameFields1[1].equals("f")) {
                        if (ThisGameFields1[5].equals("no")) {
                        }
                    }
                }
            }

            // Runs once after all 42 fields, so any tutorial step set inside the loop is shown
            // with the final field index.
            if (ThisGameTutorial > 18) tutorial();

            TriggerNewField = false;
        }

        // ThisGamePlantageWorkers is kept as a String. If it doesn't parse, it counts as 0 workers
        // in all the sums below.
        int ThisGamePlantageWorkers1int = 0;
        try {
            ThisGamePlantageWorkers1int = Integer.parseInt(ThisGamePlantageWorkers);
        } catch (NumberFormatException nfe) {
            if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage()); }
        }

        if (TriggerNewWorkers) {
            TextView tVWorkersHired = (TextView) findViewById(R.id.tVWorkersHired);

            int tVWorkersHiredNO = 0;
            try {
                tVWorkersHiredNO = Integer.parseInt(tVWorkersHired.getText().toString());
            } catch (NumberFormatException nfe) {
                if (ActivityMain.DebugMode) { Log.v("VermeerTag", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage()); }
            }

            // Workers hired but not in use are total minus in use. The animation starts from the
            // number shown now; text that doesn't parse as a plain int starts it from 0. On the
            // first refresh (InitGoodValues) the value is set directly.
            if ((tVWorkersHiredNO != ThisGamePlantageWorkers1int - ThisGamePlantageWorkersInUse) && !InitGoodValues) {
                AnimateValueChange(tVWorkersHired, tVWorkersHiredNO, ThisGamePlantageWorkers1int - ThisGamePlantageWorkersInUse, "", true);
            } else {
                if (ThisGamePlantageWorkers1int - ThisGamePlantageWorkersInUse == 0) {
                    tVWorkersHired.setText("0");
                } else {
                    String value = f2.format(ThisGamePlantageWorkers1int-ThisGamePlantageWorkersInUse);
                    tVWorkersHired.setText(value);
                }
            }
        }

        TextView ThisGameWorkersAvail = (TextView) findViewById(R.id.tVWorkersAvailable);

        //Verfügbar
        int tVWorkersAvailInt = 0;
        try {
            tVWorkersAvailInt = Integer.parseInt(ThisGameWorkersAvail.getText().toString());
        } catch (NumberFormatException nfe) {
            if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage()); }
        }


        // The available-worker count is read back from the screen in the same way, so the
        // animation always starts from the value currently shown.
        if ((tVWorkersAvailInt != ThisGamePlantageWorkersAvail) && !InitGoodValues) {
            AnimateValueChange(ThisGameWorkersAvail, tVWorkersAvailInt, ThisGamePlantageWorkersAvail, "", true);
        } else {
            if (ThisGamePlantageWorkersAvail > 0) {
                String value = f2.format(ThisGamePlantageWorkersAvail);
                ThisGameWorkersAvail.setText(value);
            } else {
                ThisGameWorkersAvail.setText("0");
            }
        }

        TextView tVWorkersTotal = (TextView) findViewById(R.id.tVWorkersTotal);

        //Gesamt
        if (ThisGamePlantageWorkersInUse > 0) {
            // Both sides unbox to int. ThisGamePlantageWorkers1 keeps the last total shown and is
            // updated only when an animation is started.
            if ((ThisGamePlantageWorkers1int != ThisGamePlantageWorkers1) && !InitGoodValues) {
                AnimateValueChange(tVWorkersTotal, ThisGamePlantageWorkers1, ThisGamePlantageWorkers1int, "", true);
                ThisGamePlantageWorkers1 = ThisGamePlantageWorkers1int;
            } else {
                if (ThisGamePlantageWorkers1int != 0) {
                    String value = f2.format(ThisGamePlantageWorkers1int);
                    tVWorkersTotal.setText(value);
                } else {
                    tVWorkersTotal.setText("0");
                }
            }

            tVWorkersTotal.setVisibility(View.VISIBLE);
            findViewById(R.id.tVFireTotalW).setVisibility(View.VISIBLE);
            findViewById(R.id.iVFireTotalW).setVisibility(View.VISIBLE);
        } else {
            tVWorkersTotal.setVisibility(View.GONE);
            findViewById(R.id.tVFireTotalW).setVisibility(View.GONE);
            findViewById(R.id.iVFireTotalW).setVisibility(View.GONE);
        }

        //Gehalt
        if (ThisGamePlantageWages*ThisGamePlantageWorkers1int != 0)
            tVTotalWagesPerDay.setText(getString(R.string.wagesTotal) + " " + f2.format(ThisGamePlantageWages*ThisGamePlantageWorkers1int));
        else tVTotalWagesPerDay.setText(getString(R.string.wagesTotal) + " 0");

        SeekBar sBWages = (SeekBar) findViewById(R.id.sBWages);

        // The bar range grows with the current wage, so small wages stay easy to set. For example,
        // a wage of 45 falls under "< 70" and gets a maximum of 100.
        if (ThisGamePlantageWages < 15) {
            sBWages.setMax(20);
        } else if (ThisGamePlantageWages < 30) {
            sBWages.setMax(50);
        } else if (ThisGamePlantageWages < 70) {
            sBWages.setMax(100);
        } else if (ThisGamePlantageWages < 100) {
            sBWages.setMax(150);
        } else if (ThisGamePlantageWages < 200) {
            sBWages.setMax(250);
        } else if (ThisGamePlantageWages < 300) {
            sBWages.setMax(350);
        } else if (ThisGamePlantageWages < 400) {
            sBWages.setMax(450);
        } else {
            sBWages.setMax(999);
        }
        // The maximum is set before the progress so that the new wage is not cut to a smaller
        // range left from an earlier refresh.
        sBWages.setProgress(ThisGamePlantageWages);

        TextView tVCompensation = (TextView) findViewById(R.id.tVCompensation);
        tVCompensation.setText(getString(R.string.compensationInfo, String.valueOf(ThisGameWorkerFireCost)));

        LinearLayout LinLayGoodCocoa = (LinearLayout) findViewById(R.id.LinLayGoodCocoa);
        LinearLayout LinLayGoodCoffee = (LinearLayout) findViewById(R.id.LinLayGoodCoffee);
        LinearLayout LinLayGoodCotton = (LinearLayout) findViewById(R.id.LinLayGoodCotton);
        LinearLayout LinLayGoodRice = (LinearLayout) findViewById(R.id.LinLayGoodRice);
        LinearLayout LinLayGoodSpice = (LinearLayout) findViewById(R.id.LinLayGoodSpice);
        LinearLayout LinLayGoodTobacco = (LinearLayout) findViewById(R.id.LinLayGoodTobacco);
        LinearLayout LinLayGoodTea = (LinearLayout) findViewById(R.id.LinLayGoodTea);
        LinearLayout LinLayGoodWine = (LinearLayout) findViewById(R.id.LinLayGoodWine);
        LinearLayout LinLayGoodWood = (LinearLayout) findViewById(R.id.LinLayGoodWood);

        // Goods rows that appear for the first time pop up 300 ms after the refresh, each 200 ms
        // after the one before. The first new row comes at 300 ms and the second at 500 ms.
        int POstart = 300;

        // Setting the row to INVISIBLE reserves its space at once, and the delayed pop-up then
        // shows it. Rows that are already visible are left alone, so a row never pops up twice.
        if (LinLayGoodCocoa.getVisibility()==View.GONE && (ThisGamePlatageCocoaSum > 0 || FieldLoopCocoaHarvest > 0)) {
            LinLayGoodCocoa.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodCocoa2 = LinLayGoodCocoa;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodCocoa2, 0);
                }
            }, POstart);
            POstart = POstart+200;
        }

        // Multiplying by 1 unboxes both Integers, so this compares values rather than object
        // references.
        if ((ThisGamePlatageCocoaSum*1 != ThisGamePlatageCocoaSum1*1)) {
            TextView tVGoodCocoa = (TextView) findViewById(R.id.tVGoodCocoa);
            if (ThisGamePlatageCocoaSum != ThisGamePlatageCocoaSum1 && !InitGoodValues) {
                AnimateValueChange(tVGoodCocoa, ThisGamePlatageCocoaSum1, ThisGamePlatageCocoaSum, "t", true);
            }
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodCocoa, ThisGamePlatageCocoaSum1, ThisGamePlatageCocoaSum, "t", true);
            }
            else {
                if (ThisGamePlatageCocoaSum != 0) {
                    String value = f2.format(ThisGamePlatageCocoaSum);
                    tVGoodCocoa.setText(value + "t");
                } else {
                    tVGoodCocoa.setText("0t");
                }
            }

            // The ...Sum1 fields hold the value last shown, which is the start point of the next
            // animation. They change only when the value differs.
            ThisGamePlatageCocoaSum1 = ThisGamePlatageCocoaSum;
        }

        if (LinLayGoodCoffee.getVisibility()==View.GONE && (ThisGamePlatageCoffeeSum > 0 || FieldLoopCoffeeHarvest > 0)) {
            LinLayGoodCoffee.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodCoffee2 = LinLayGoodCoffee;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodCoffee2, 0);
                }
            }, POstart);
            POstart = POstart+200;
        }

        if ((ThisGamePlatageCoffeeSum*1 != ThisGamePlatageCoffeeSum1*1)) {
            TextView tVGoodCoffee = (TextView) findViewById(R.id.tVGoodCoffee);
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodCoffee, ThisGamePlatageCoffeeSum1, ThisGamePlatageCoffeeSum, "t", true);
            } else {
                if (ThisGamePlatageCoffeeSum != 0) {
                    String value = f2.format(ThisGamePlatageCoffeeSum);
                    tVGoodCoffee.setText(value + "t");
                } else {
                    tVGoodCoffee.setText("0t");
                }
            }

            ThisGamePlatageCoffeeSum1 = ThisGamePlatageCoffeeSum;
        }

        if (LinLayGoodCotton.getVisibility()==View.GONE && (ThisGamePlatageCottonSum > 0 || FieldLoopCottonHarvest > 0)) {
            LinLayGoodCotton.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodCotton2 = LinLayGoodCotton;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodCotton2, 0);
                }
            }, POstart);
            POstart = POstart+200;
        }

        if ((ThisGamePlatageCottonSum*1 != ThisGamePlatageCottonSum1*1)) {
            TextView tVGoodCotton = (TextView) findViewById(R.id.tVGoodCotton);
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodCotton, ThisGamePlatageCottonSum1, ThisGamePlatageCottonSum, "t", true);
            } else {
                if (ThisGamePlatageCottonSum != 0) {
                    String value = f2.format(ThisGamePlatageCottonSum);
                    tVGoodCotton.setText(value + "t");
                } else {
                    tVGoodCotton.setText("0t");
                }
            }

            ThisGamePlatageCottonSum1 = ThisGamePlatageCottonSum;
        }

        if (LinLayGoodRice.getVisibility()==View.GONE && (ThisGamePlatageRiceSum > 0 || FieldLoopRiceHarvest > 0)) {
            LinLayGoodRice.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodRice2 = LinLayGoodRice;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodRice2, 0);
                }
            }, POstart);
            POstart = POstart+200;
        }

        if ((ThisGamePlatageRiceSum*1 != ThisGamePlatageRiceSum1*1)) {
            TextView tVGoodRice = (TextView) findViewById(R.id.tVGoodRice);
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodRice, ThisGamePlatageRiceSum1, ThisGamePlatageRiceSum, "t", true);
            } else {
                if (ThisGamePlatageRiceSum != 0) {
                    String value = f2.format(ThisGamePlatageRiceSum);
                    tVGoodRice.setText(value + "t");
                } else {
                    tVGoodRice.setText("0t");
                }
            }

            ThisGamePlatageRiceSum1 = ThisGamePlatageRiceSum;
        }
        if (ActivityMain.DebugMode) { Log.v("DEBUG", "AFTER: ThisGamePlatageRiceSum: " + ThisGamePlatageRiceSum + " / ThisGamePlatageRiceSum1: " + ThisGamePlatageRiceSum1); }

        if (LinLayGoodSpice.getVisibility()==View.GONE && (ThisGamePlatageSpiceSum > 0 || FieldLoopSpiceHarvest > 0)) {
            LinLayGoodSpice.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodSpice2 = LinLayGoodSpice;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodSpice2, 0);
                }
            }, POstart);
            POstart = POstart+200;
        }

        if ((ThisGamePlatageSpiceSum*1 != ThisGamePlatageSpiceSum1*1)) {
            TextView tVGoodSpice = (TextView) findViewById(R.id.tVGoodSpice);
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodSpice, ThisGamePlatageSpiceSum1, ThisGamePlatageSpiceSum, "t", true);
            } else {
                if (ThisGamePlatageSpiceSum != 0) {
                    String value = f2.format(ThisGamePlatageSpiceSum);
                    tVGoodSpice.setText(value + "t");
                } else {
                    tVGoodSpice.setText("0t");
                }
            }

            ThisGamePlatageSpiceSum1 = ThisGamePlatageSpiceSum;
        }

        if (LinLayGoodTobacco.getVisibility()==View.GONE && (ThisGamePlatageTobaccoSum > 0 || FieldLoopTobaccoHarvest > 0)) {
            LinLayGoodTobacco.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodTobacco2 = LinLayGoodTobacco;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodTobacco2, 0);
                }
            }, POstart);
            POstart = POstart+200;
        }

        if ((ThisGamePlatageTobaccoSum*1 != ThisGamePlatageTobaccoSum1*1)) {
            TextView tVGoodTobacco = (TextView) findViewById(R.id.tVGoodTobacco);
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodTobacco, ThisGamePlatageTobaccoSum1, ThisGamePlatageTobaccoSum, "t", true);
            } else {
                if (ThisGamePlatageTobaccoSum != 0) {
                    String value = f2.format(ThisGamePlatageTobaccoSum);
                    tVGoodTobacco.setText(value + "t");
                } else {
                    tVGoodTobacco.setText("0t");
                }
            }

            ThisGamePlatageTobaccoSum1 = ThisGamePlatageTobaccoSum;
        }

        if (LinLayGoodTea.getVisibility()==View.GONE && (ThisGamePlatageTeaSum > 0 || FieldLoopTeaHarvest > 0)) {
            LinLayGoodTea.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodTea2 = LinLayGoodTea;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodTea2, 0);
                }
            }, POstart);
            POstart=POstart+200;
        }

        if ((ThisGamePlatageTeaSum*1 != ThisGamePlatageTeaSum1*1)) {
            TextView tVGoodTea = (TextView) findViewById(R.id.tVGoodTea);
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodTea, ThisGamePlatageTeaSum1, ThisGamePlatageTeaSum, "t", true);
            } else {
                if (ThisGamePlatageTeaSum != 0) {
                    String value = f2.format(ThisGamePlatageTeaSum);
                    tVGoodTea.setText(value + "t");
                } else {
                    tVGoodTea.setText("0t");
                }
            }

            ThisGamePlatageTeaSum1 = ThisGamePlatageTeaSum;
        }

        if (LinLayGoodWine.getVisibility()==View.GONE && (ThisGamePlatageWineSum > 0 || FieldLoopWineHarvest > 0)) {
            LinLayGoodWine.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodWine2 = LinLayGoodWine;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodWine2, 0);
                }
            }, POstart);
            POstart=POstart+200;
        }

        if ((ThisGamePlatageWineSum*1 != ThisGamePlatageWineSum1*1)) {
            TextView tVGoodWine = (TextView) findViewById(R.id.tVGoodWine);
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodWine, ThisGamePlatageWineSum1, ThisGamePlatageWineSum, "t", true);
            } else {
                if (ThisGamePlatageWineSum != 0) {
                    String value = f2.format(ThisGamePlatageWineSum);
                    tVGoodWine.setText(value + "t");
                } else {
                    tVGoodWine.setText("0t");
                }
            }

            ThisGamePlatageWineSum1 = ThisGamePlatageWineSum;
        }


        if (LinLayGoodWood.getVisibility()==View.GONE && (ThisGamePlatageWoodSum > 0 || FieldLoopWoodHarvest > 0)) {
            LinLayGoodWood.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodWood2 = LinLayGoodWood;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodWood2, 0);
                }
            }, POstart);
        }

        if ((ThisGamePlatageWoodSum*1 != ThisGamePlatageWoodSum1*1)) {
            TextView tVGoodWood = (TextView) findViewById(R.id.tVGoodWood);
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodWood, ThisGamePlatageWoodSum1, ThisGamePlatageWoodSum, "t", true);
            } else {
                if (ThisGamePlatageWoodSum != 0) {
                    String value = f2.format(ThisGamePlatageWoodSum);
                    tVGoodWood.setText(value + "t");
                } else {
                    tVGoodWood.setText("0t");
                }
            }

            ThisGamePlatageWoodSum1 = ThisGamePlatageWoodSum;
        }

        //Animation starten bei Storage
        if (ThisGameStorageLoadPercent1*1 != ThisGameStorageLoadPercent*1) {
            // The storage picture is drawn only when the fill percentage changed since the last
            // refresh.
            TextView tVStorageLoadPercent = (TextView) findViewById(R.id.tVStorageValue);
            if (!InitGoodValues) {
                AnimateValueChange(tVStorageLoadPercent, ThisGameStorageLoadPercent1, ThisGameStorageLoadPercent, "%", true);
            } else {
                if (ThisGameStorageLoadPercent != 0) {
                    tVStorageLoadPercent.setText(ThisGameStorageLoadPercent + "%");
                } else {
                    tVStorageLoadPercent.setText("0%");
                }
            }
            tickCount = 0;
            final ImageView iVStorage = (ImageView) findViewById(R.id.iVStorage);
            iVStorage.setImageResource(R.drawable.storage0);

            // tickCount2 counts how many picture steps the load has reached. At 50%, eight
            // thresholds (1, 3, 10, 17, 24, 33, 40, 47) are passed, so the animation runs up to
            // storage47.
            int tickCount2 = 0;
            if (ThisGameStorageLoadPercent >= 1) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 3) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 10) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 17) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 24) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 33) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 40) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 47) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 54) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 63) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 70) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 77) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 84) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 91) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 99) tickCount2 = tickCount2 + 1;

            if (tickCount2 > 0)
            {
                // One frame every 40 ms. The extra 10 ms keeps the last tick inside the run: 8
                // frames give 330 ms, which is 8 ticks.
                new CountDownTimer((tickCount2*40)+10, 40) {
                    public void onTick(long millisUntilFinished) {
                        // tickCount is a field, reset to 0 just before the timer starts, so each
                        // run counts its frames from the start again.
                        tickCount = tickCount+1;
                        if (tickCount == 1) iVStorage.setImageResource(R.drawable.storage1);
                        if (tickCount == 2) iVStorage.setImageResource(R.drawable.storage3);
                        if (tickCount == 3) iVStorage.setImageResource(R.drawable.storage10);
                        if (tickCount == 4) iVStorage.setImageResource(R.drawable.storage17);
                        if (tickCount == 5) iVStorage.setImageResource(R.drawable.storage24);
                        if (tickCount == 6) iVStorage.setImageResource(R.drawable.storage33);
                        if (tickCount == 7) iVStorage.setImageResource(R.drawable.storage40);
                        if (tickCount == 8) iVStorage.setImageResource(R.drawable.storage47);
                        if (tickCount == 9) iVStorage.setImageResource(R.drawable.storage54);
                        if (tickCount == 10) iVStorage.setImageResource(R.drawable.storage63);
                        if (tickCount == 11) iVStorage.setImageResource(R.drawable.storage70);
                        if (tickCount == 12) iVStorage.setImageResource(R.drawable.storage77);
                        if (tickCount == 13) iVStorage.setImageResource(R.drawable.storage84);
                        if (tickCount == 14) iVStorage.setImageResource(R.drawable.storage91);
                        if (tickCount == 15) iVStorage.setImageResource(R.drawable.storage100);
                    }

                    // For high loads the final picture is set once more when the timer ends, in
                    // case a tick was not delivered.
                    public void onFinish() {
                        if (ThisGameStorageLoadPercent >= 99)
                        {
                            iVStorage.setImageResource(R.drawable.storage100);
                        }
                        else if (ThisGameStorageLoadPercent >= 91)
                        {
                            iVStorage.setImageResource(R.drawable.storage91);
                        } else if (ThisGameStorageLoadPercent >= 84)
                        {
                            iVStorage.setImageResource(R.drawable.storage84);
                        }
                    }
                }.start();
            }
            // Remembering the value stops the next refresh from replaying the animation.
            ThisGameStorageLoadPercent1 = ThisGameStorageLoadPercent;
        }

        TextView tVCapacityUpLevel = (TextView) findViewById(R.id.tVUpFieldCapLevel);
        tVCapacityUpLevel.setText(upgradeCapLevel + " / " + upgradeCapMax);

        TextView tVWorkerUpLevel = (TextView) findViewById(R.id.tVUpFieldWorkLevel);
        tVWorkerUpLevel.setText(upgradeWrkLevel + " / " + upgradeWrkMax);

        TextView tVManagerUpLevel = (TextView) findViewById(R.id.tVUpFieldManLevel);
        tVManagerUpLevel.setText(upgradeManLevel + " / " + upgradeManMax);

        TextView tVPlantCapUpLevel = (TextView) findViewById(R.id.tVUpPlantCapLevel);
        tVPlantCapUpLevel.setText(upgradePlantCapLevel + " / " + upgradePlantCapMax);

        TextView tVShippingUpLevel = (TextView) findViewById(R.id.tVUpFieldShipLevel);
        tVShippingUpLevel.setText(upgradeShipLevel + " / " + upgradeShipMax);

        // Only the first refresh after start writes values directly. From here on every change is
        // animated.
        InitGoodValues = false;

        LinearLayout upPriceTop = (LinearLayout) findViewById(R.id.LinLayUpPriceTop);
        final LinearLayout linLayExpertiseSpeedCost = (LinearLayout) findViewById(R.id.linLayExpertiseSpeedCost);
        ImageView symb = (ImageView) findViewById(R.id.iVUpgradeCoinSymb);
        TextView costs = (TextView) findViewById(R.id.tVSpeedCosts);

        // A positive number of days means an upgrade is running. Then only the panel matching
        // "upgrading" is shown and disabled, and the start button is hidden.
        if (upgradeFinishedInDays > 0) {
            TextView upHead = (TextView) findViewById(R.id.tVUpgradeHead);
            TextView upLevel = (TextView) findViewById(R.id.tVUpgradeLevel);
            TextView upTime = (TextView) findViewById(R.id.tVUpgradeDuration);
            TextView upPrice = (TextView) findViewById(R.id.tVUpgradePrice);
            TextView upDesc = (TextView) findViewById(R.id.tVUpgradeDesc);
            TextView upResult = (TextView) findViewById(R.id.tVResultButton);

            // A positive gold price offers finishing the upgrade at once. The top price row is
            // hidden in favour of the speed-up button.
            if (upgradeFinishGold > 0) {
                upPriceTop.setVisibility(View.GONE);
                linLayExpertiseSpeedCost.setVisibility(View.VISIBLE);
                linLayExpertiseSpeedCost.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // The button hides 500 ms after the tap even when no network is
                                // available and nothing is sent.
                                playPunch(v);
                                // Button nach kurzer Zeit ausblenden
                                new CountDownTimer(500, 500) {
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        linLayExpertiseSpeedCost.setVisibility(View.GONE);
                                    }
                                }.start();
                                //SpeedUp
                                ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                // The request sends the gold price in paramValue, together with
                                // the user id and world id. Its answer goes to
                                // onResponseListener2.
                                if (ActivityMain.isNetworkAvailable(conMgr)) {
                                    ActionTask = new DownloadTask(ActivityPlantage.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
                                    ActionTask.paramFunction = "UPGRADEFINISHGOLD";
                                    ActionTask.paramVersion = "0.762";
                                    ActionTask.paramValue = String.valueOf(upgradeFinishGold);
                                    ActionTask.paramID = UserID;
                                    ActionTask.paramWorldId = WorldId;
                                    ActionTask.showWaitDialog = true;
                                    try {
                                        ActionTask.execute(new String[]{"https://www.gameserver.example/" + ActivityMain.WWWurl});
                                    } catch (Exception e) {
                                        if (ActivityMain.DebugMode) {Log.v("ERROR", "Exception: " + e.getMessage()); }
                                    }
                                    // If the task is still running after 3 seconds, the
                                    // slow-connection message is shown. The request itself keeps
                                    // going.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ActionTask.running) {
                                                TextView tVError = (TextView) findViewById(R.id.tVError);
                                                tVError.setText(getString(R.string.ErrorConnectionSlow));
                                                tVError.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }, 3000);
                                }
                            }});
                costs.setText(getString(R.string.upgradeSpeedUp) + " " + upgradeFinishGold);
            } else {
                upPriceTop.setVisibility(View.INVISIBLE);
                linLayExpertiseSpeedCost.setVisibility(View.GONE);
            }

            // "upgrading" must not be null while an upgrade is running, because it is compared
            // here without a null check.
            if (upgrading.equals("capacity")) {
                upHead.setText(getString(R.string.upgradeCapacityHead));
                upLevel.setText(getString(R.string.upgradeLevel, (upgradeCapLevel)+" (+1)", String.valueOf(upgradeCapMax)));
                // A single remaining day uses its own string, so the text can be worded for one
                // day.
                if (upgradeFinishedInDays == 1) {
                    upTime.setText(getString(R.string.upgradeDurationRest1, String.valueOf(upgradeFinishedInDays)));
                } else upTime.setText(getString(R.string.upgradeDurationRest, String.valueOf(upgradeFinishedInDays)));
                upDesc.setText(getString(R.string.upgradeCapacityDesc, String.valueOf(upgradeCapStart), String.valueOf(upgradeCapStart), String.valueOf(upgradeCapStart+(2*upgradeCapMax))));
                findViewById(R.id.LinLayUpCapacity).setVisibility(View.VISIBLE);
                if (ActivityMain.DebugMode) { Log.v("VermeerTag", "LinLayUpCapacity disabled"); }
                findViewById(R.id.LinLayUpCapacity).setEnabled(false);
            } else findViewById(R.id.LinLayUpCapacity).setVisibility(View.GONE);

            if (upgrading.equals("workers")) {
                upHead.setText(getString(R.string.upgradeWorkerHead));
                upLevel.setText(getString(R.string.upgradeLevel, (upgradeWrkLevel)+" (+1)", String.valueOf(upgradeWrkMax)));
                if (upgradeFinishedInDays == 1) { upTime.setText(getString(R.string.upgradeDurationRest1, String.valueOf(upgradeFinishedInDays))); } else upTime.setText(getString(R.string.upgradeDurationRest, String.valueOf(upgradeFinishedInDays)));
                upDesc.setText(getString(R.string.upgradeWorkerDesc));
                findViewById(R.id.LinLayUpWorkers).setVisibility(View.VISIBLE);
                findViewById(R.id.LinLayUpWorkers).setEnabled(false);
            } else findViewById(R.id.LinLayUpWorkers).setVisibility(View.GONE);

            if (upgrading.equals("manager")) {
                upHead.setText(getString(R.string.upgradeManagerHead));
                upLevel.setText(getString(R.string.upgradeLevel, (upgradeManLevel)+" (+1)", String.valueOf(upgradeManMax)));
                if (upgradeFinishedInDays == 1) upTime.setText(getString(R.string.upgradeDurationRest1, String.valueOf(upgradeFinishedInDays))); else upTime.setText(getString(R.string.upgradeDurationRest, String.valueOf(upgradeFinishedInDays)));
                upDesc.setText(getString(R.string.upgradeManagerDesc));
                findViewById(R.id.LinLayUpManager).setVisibility(View.VISIBLE);
                findViewById(R.id.LinLayUpManager).setEnabled(false);
            } else findViewById(R.id.LinLayUpManager).setVisibility(View.GONE);

            if (upgrading.equals("plantCap")) {
                upHead.setText(getString(R.string.upgradePlantCapHead));
                upLevel.setText(getString(R.string.upgradeLevel, (upgradePlantCapLevel)+" (+1)", String.valueOf(upgradePlantCapMax)));
                if (upgradeFinishedInDays == 1) upTime.setText(getString(R.string.upgradeDurationRest1, String.valueOf(upgradeFinishedInDays))); else upTime.setText(getString(R.string.upgradeDurationRest, String.valueOf(upgradeFinishedInDays)));
                upDesc.setText(getString(R.string.upgradePlantCapDesc, f2.format(upgradePlantCapPerLev), f2.format(upgradePlantCapStart)));
                findViewById(R.id.LinLayUpPlantCap).setVisibility(View.VISIBLE);
                findViewById(R.id.LinLayUpPlantCap).setEnabled(false);
            } else findViewById(R.id.LinLayUpPlantCap).setVisibility(View.GONE);

            if (upgrading.equals("shipping")) {
                upHead.setText(getString(R.string.upgradeShipHead));
                upLevel.setText(getString(R.string.upgradeLevel, (upgradeShipLevel)+" (+1)", String.valueOf(upgradeShipMax)));
                if (upgradeFinishedInDays == 1) { upTime.setText(getString(R.string.upgradeDurationRest1, String.valueOf(upgradeFinishedInDays))); } else upTime.setText(getString(R.string.upgradeDurationRest, String.valueOf(upgradeFinishedInDays)));
                upDesc.setText(getString(R.string.upgradeShipDesc));
                findViewById(R.id.LinLayUpShipping).setVisibility(View.VISIBLE);
                findViewById(R.id.LinLayUpShipping).setEnabled(false);
            } else findViewById(R.id.LinLayUpShipping).setVisibility(View.GONE);

            findViewById(R.id.LinLayStartUpgradeButton).setVisibility(View.GONE);
            // The detail panel fades in only when it was hidden, so later refreshes don't replay
            // the fade.
            if (findViewById(R.id.LinLayUpDetail).getVisibility() == View.GONE) {
                Animation FadeIn = new AlphaAnimation(0, 1);
                FadeIn.setStartOffset(1000);
                FadeIn.setDuration(2000);
                findViewById(R.id.LinLayUpDetail).startAnimation(FadeIn);
                findViewById(R.id.LinLayUpDetail).setVisibility(View.VISIBLE);
            }
        } else {
            upPriceTop.setVisibility(View.VISIBLE);
            linLayExpertiseSpeedCost.setVisibility(View.GONE);
        }

        if (ActivityMain.DebugMode) { Log.v("VermeerTag", "IN REFRESH / ThisGameTutorial = " + ThisGameTutorial); }
        // Tutorial steps 21 to 23 on a plantage move to step 22 with fewer than 5 free workers and
        // to step 23 otherwise.
        if ((ThisGameTutorial == 21 || ThisGameTutorial == 22 || ThisGameTutorial == 23) && ThisGameCityArt.equals("Plantage")) {
            if (ThisGamePlantageWorkersAvail < 5) {
                //< 5 Arbeiter
                ThisGameTutorial = 22;
            } else {
                //>= 5 Arbeiter
                ThisGameTutorial = 23;
            }
            int ThisGamePlantageWorkers1int2 = 0;
            try {
                ThisGamePlantageWorkers1int2 = Integer.parseInt(ThisGamePlantageWorkers);
            } catch (NumberFormatException nfe) {
                if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage()); }
            }
            // More than 4 hired workers not in use skips ahead to step 24. For example, 10 workers
            // with 3 in use leaves 7, which gives step 24.
            if ((ThisGamePlantageWorkers1int2 - ThisGamePlantageWorkersInUse) > 4) ThisGameTutorial = 24;
            tutorial();
        }

    }

    /**
     * Counts the text from start to end in 1 second. With format set, each value goes through f2
     * before addOn (such as "t" or "%") is appended.
     */
    private void AnimateValueChange(final TextView GoodValue, int start, int end, final String addOn, final Boolean format) {
        ValueAnimator anim = ValueAnimator.ofInt(start, end);
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (format) {
                    GoodValue.setText(f2.format(animation.getAnimatedValue()) + addOn);
                } else {
                    GoodValue.setText(animation.getAnimatedValue().toString() + addOn);
                }
            }
        });
        anim.start();
        playPunchLong(GoodValue);
    }

	/**
	 * While true, incoming updates leave ThisGamePlantageWages untouched, so the wages value
	 * currently held is not replaced by the server's.
	 */
	/**
	 * receiveUpdate only ever sets these flags to true. They decide which changed values are
	 * written to preferences after an update.
	 */

	//Popups
	/**
	 * Each popup flag stays true while its dialog is showing. This stops a later update from
	 * stacking a second copy of the same popup. The dialog's dismiss listener clears the flag.
	 */

	/**
	 * handles the receiving of update messages to allow responsive information about 
	 * the current state of the plantage to be shown to the user
	 * @param url is the json message passed to the screen to allow it to refresh the UI
	 */
	private void receiveUpdate(String url) {

		try {
			JSONObject jsonObj = new JSONObject(url);

			// Replies with another FUN, or with no RES key, are ignored here. They reach only the
			// final updateRunning = false.
			if (jsonObj.has("FUN") && jsonObj.getString("FUN").equals("PlantUpd") && jsonObj.has("RES")) {
				if (jsonObj.getString("RES").equals("Ok")) {
					// Check for new data
					if (jsonObj.has("date") && !jsonObj.getString("date").equals(ThisGameDate)) { ThisGameDate = jsonObj.getString("date"); TriggerNewDate = true; }
					if (jsonObj.has("Silver") && !jsonObj.getString("Silver").equals(ThisGameSilver)) { ThisGameSilver = jsonObj.getString("Silver"); TriggerNewSilver = true; }
					if (jsonObj.has("Gold") && !jsonObj.getString("Gold").equals(ThisGameGold)) { ThisGameGold = jsonObj.getString("Gold"); TriggerNewGold = true; }
					
					// Change Gold?
					if (jsonObj.has("chgGol")) { ThisGameChangeGold = jsonObj.getInt("chgGol"); ThisGameChangeGetSilver = jsonObj.getInt("chgSil"); } else { ThisGameChangeGold = 0; ThisGameChangeGetSilver = 0; }					
					
					// Plant fields
					if (jsonObj.has("fields")) { 
						if (!jsonObj.getString("fields").equals(ThisGamePlantageFields)) {
						ThisGamePlantageFields = jsonObj.getString("fields"); TriggerNewField = true; }
						else { if (ActivityMain.DebugMode) Log.v("DEBUG","Fields still the same, no update"); }
					} else {
						if (ActivityMain.DebugMode) Log.v("DEBUG","No field information?!");
					}

					// Plant workers
					if (jsonObj.has("workers")) { 
						if (!jsonObj.getString("workers").equals(ThisGamePlantageWorkers)) {
						ThisGamePlantageWorkers = jsonObj.getString("workers"); TriggerNewWorkers = true; 
						// ThisGamePlantageWorkers1 follows the worker count only while
						// InitGoodValues is true. Otherwise it keeps its earlier value.
						if (InitGoodValues) { ThisGamePlantageWorkers1 = jsonObj.getInt("workers"); }}
					} else {
						// A reply without "workers" means zero workers. The string is set to "0"
						// so the change check and the saved value stay consistent.
						if (!ThisGamePlantageWorkers.equals("0")) {
						ThisGamePlantageWorkers = "0"; TriggerNewWorkers = true; } 
						if (InitGoodValues) { ThisGamePlantageWorkers1 = 0; }
					}
					
					// Other Data
					if (ActivityMain.DebugMode) Log.v("DEBUG","FUCKE");
					if (jsonObj.has("workersInUse")) ThisGamePlantageWorkersInUse = jsonObj.getInt("workersInUse"); else ThisGamePlantageWorkersInUse = 0; 
					if (jsonObj.has("workersAvail")) ThisGamePlantageWorkersAvail = jsonObj.getInt("workersAvail"); else ThisGamePlantageWorkersAvail = 0;
					
					if (!blockWagesUpdate) {
						if (jsonObj.has("wages")) ThisGamePlantageWages = jsonObj.getInt("wages"); else ThisGamePlantageWages = 0;
					}
					
					if (jsonObj.has("workerFireCost")) {
						ThisGameWorkerFireCost = jsonObj.getInt("workerFireCost");
					}
					// Storage: subtract stored goods, capacity is added below
					StorageAvailable = 0;
					if (jsonObj.has("cocoaSum")) { ThisGamePlatageCocoaSum = jsonObj.getInt("cocoaSum"); StorageAvailable -= ThisGamePlatageCocoaSum; } else { ThisGamePlatageCocoaSum=0; } 
					if (jsonObj.has("coffeeSum")) { ThisGamePlatageCoffeeSum = jsonObj.getInt("coffeeSum"); StorageAvailable -= ThisGamePlatageCoffeeSum; } else { ThisGamePlatageCoffeeSum=0; }
					if (jsonObj.has("cottonSum")) { ThisGamePlatageCottonSum = jsonObj.getInt("cottonSum"); StorageAvailable -= ThisGamePlatageCottonSum; } else { ThisGamePlatageCottonSum=0; }
					if (jsonObj.has("riceSum")) { ThisGamePlatageRiceSum = jsonObj.getInt("riceSum"); StorageAvailable -= ThisGamePlatageRiceSum; } else { ThisGamePlatageRiceSum=0; }
					if (jsonObj.has("spiceSum")) { ThisGamePlatageSpiceSum = jsonObj.getInt("spiceSum"); StorageAvailable -= ThisGamePlatageSpiceSum; } else { ThisGamePlatageSpiceSum=0; }
					if (jsonObj.has("tobaccoSum")) { ThisGamePlatageTobaccoSum = jsonObj.getInt("tobaccoSum"); StorageAvailable -= ThisGamePlatageTobaccoSum; } else { ThisGamePlatageTobaccoSum=0; }
					if (jsonObj.has("teaSum")) { ThisGamePlatageTeaSum = jsonObj.getInt("teaSum"); StorageAvailable -= ThisGamePlatageTeaSum; } else { ThisGamePlatageTeaSum=0; }
					if (jsonObj.has("wineSum")) { ThisGamePlatageWineSum = jsonObj.getInt("wineSum"); StorageAvailable -= ThisGamePlatageWineSum; } else { ThisGamePlatageWineSum=0; }
					if (jsonObj.has("woodSum")) { ThisGamePlatageWoodSum = jsonObj.getInt("woodSum"); StorageAvailable -= ThisGamePlatageWoodSum; } else { ThisGamePlatageWoodSum=0; }
					if (jsonObj.has("cL")) ThisGameStorageLoadPercent = jsonObj.getInt("cL"); else ThisGameStorageLoadPercent = 0;
					// From here on, a missing key keeps the previous value. The goods sums and
					// counters above are reset to 0 instead.
					if (jsonObj.has("MaxW")) ThisGamePlatageMaxWorkers = jsonObj.getInt("MaxW");
					
					// Upgrade 
					if (jsonObj.has("upCapLev")) upgradeCapLevel = jsonObj.getInt("upCapLev");
					if (jsonObj.has("upCapMax")) upgradeCapMax = jsonObj.getInt("upCapMax");
					if (jsonObj.has("upCapCost")) upgradeCapCost = jsonObj.getInt("upCapCost");
					if (jsonObj.has("upCapDur")) upgradeCapDur = jsonObj.getInt("upCapDur");
					if (jsonObj.has("upCapStart")) upgradeCapStart = jsonObj.getInt("upCapStart");

					if (jsonObj.has("upWrkLev")) upgradeWrkLevel = jsonObj.getInt("upWrkLev");
					if (jsonObj.has("upWrkMax")) upgradeWrkMax = jsonObj.getInt("upWrkMax");
					if (jsonObj.has("upWrkCost")) upgradeWrkCost = jsonObj.getInt("upWrkCost");
					if (jsonObj.has("upWrkDur")) upgradeWrkDur = jsonObj.getInt("upWrkDur");

					if (jsonObj.has("upManLev")) upgradeManLevel = jsonObj.getInt("upManLev");
					if (jsonObj.has("upManMax")) upgradeManMax = jsonObj.getInt("upManMax");
					if (jsonObj.has("upManCost")) upgradeManCost = jsonObj.getInt("upManCost");
					if (jsonObj.has("upManDur")) upgradeManDur = jsonObj.getInt("upManDur");

					if (jsonObj.has("upPlantCapLev")) upgradePlantCapLevel = jsonObj.getInt("upPlantCapLev");
					if (jsonObj.has("upPlantCapMax")) upgradePlantCapMax = jsonObj.getInt("upPlantCapMax");
					if (jsonObj.has("upPlantCapCost")) upgradePlantCapCost = jsonObj.getInt("upPlantCapCost");
					if (jsonObj.has("upPlantCapDur")) upgradePlantCapDur = jsonObj.getInt("upPlantCapDur");
					if (jsonObj.has("upPlantCapStart")) upgradePlantCapStart = jsonObj.getInt("upPlantCapStart");
					if (jsonObj.has("upPlantCapAddPerLev")) upgradePlantCapPerLev = jsonObj.getInt("upPlantCapAddPerLev");

					// This must come after the upPlantCap reads, so that capacity reflects the
					// level in this reply rather than the previous one.
					StorageAvailable += upgradePlantCapStart;
					StorageAvailable += (upgradePlantCapLevel * upgradePlantCapPerLev);																							
					
					if (jsonObj.has("upShipLev")) upgradeShipLevel = jsonObj.getInt("upShipLev");
					if (jsonObj.has("upShipMax")) upgradeShipMax = jsonObj.getInt("upShipMax");
					if (jsonObj.has("upShipCost")) upgradeShipCost = jsonObj.getInt("upShipCost");
					if (jsonObj.has("upShipDur")) upgradeShipDur = jsonObj.getInt("upShipDur");

					if (jsonObj.has("fieldSellPrice")) { fieldSellPrice = jsonObj.getInt("fieldSellPrice"); } else { fieldSellPrice = 0; }
					
					// The value is kept when the key is absent. It returns to 0 only when the user
					// confirms the manager dialog.
					if (jsonObj.has("collectedByManagerSinceLastVisit")) { collectByManagerSinceLastV = jsonObj.getInt("collectedByManagerSinceLastVisit"); }
					
					TextView tVCollectedTotal = (TextView) findViewById(R.id.tVCollectedTotal); if (jsonObj.has("colTot")) { tVCollectedTotal.setText(jsonObj.getString("colTot") + " t"); } else { tVCollectedTotal.setText("0 t"); }
					TextView tVWagesTotal = (TextView) findViewById(R.id.tVWagesTotal); if (jsonObj.has("wagTot")) { tVWagesTotal.setText(jsonObj.getString("wagTot")); } else { tVWagesTotal.setText("0"); }
					TextView tVVisitsTotal = (TextView) findViewById(R.id.tVVisitsTotal); if (jsonObj.has("visTot")) { tVVisitsTotal.setText(jsonObj.getString("visTot")); } else { tVVisitsTotal.setText("0"); }
					TextView tVChestsTotal = (TextView) findViewById(R.id.tVChestsTotal); if (jsonObj.has("cheTot")) { tVChestsTotal.setText(jsonObj.getString("cheTot")); } else { tVChestsTotal.setText("0"); }
				
					// Collected by manager dialog
					if (collectByManagerSinceLastV > 0) {
						if (!dialogManagerCollectVisible) {
							managerCollectDialog = new Dialog(this);
							managerCollectDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							managerCollectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							managerCollectDialog.setContentView(R.layout.popup_plantage_manager_collect);
							managerCollectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
							managerCollectDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							managerCollectDialog.setCancelable(true);
							managerCollectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {									
								@Override
								public void onDismiss(DialogInterface dialog) { dialogManagerCollectVisible = false; }
							});
										
							TextView tVManColInfo = (TextView) managerCollectDialog.findViewById(R.id.tVManColInfo);
							// A count above 1 selects the plural text, and exactly 1 selects the
							// singular.
							if (collectByManagerSinceLastV > 1) 
								tVManColInfo.setText(getString(R.string.collectManagerInfo));
							else
								tVManColInfo.setText(getString(R.string.collectManagerInfo1));
							TextView tVManColUpgradeLevel = (TextView) managerCollectDialog.findViewById(R.id.tVUpFieldManLevel);
							tVManColUpgradeLevel.setText(upgradeManLevel+" / "+upgradeManMax);

							TextView tVQuantityToCollect = (TextView) managerCollectDialog.findViewById(R.id.tVQuantityToCollect);
							tVQuantityToCollect.setText(f2.format(collectByManagerSinceLastV)+" t");

							LinearLayout LinLayBuyButton = (LinearLayout) managerCollectDialog.findViewById(R.id.LinLayBuyButton);
							LinLayBuyButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {											
										Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
							            LinLayBuyButton.startAnimation(animation);
							            
										// The reply to this request goes to onResponseListener2.
										// ActionTask is shared by all popups, so each button click
										// replaces it.
										ActionTask = new DownloadTask(ActivityPlantage.this, getString(R.string.pleaseWaitMsg), onResponseListener2);				
										ActionTask.paramFunction = "SETMANGERINFOREAD";
										ActionTask.paramVersion = "0.762";
										ActionTask.paramID = UserID;
										ActionTask.paramWorldId = WorldId;
										ActionTask.showWaitDialog = false;
										try {										
											ActionTask.execute(new String[] { "https://www.game-server.example/" + ActivityMain.WWWurl });
								        } catch(Exception e){
											if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " +e.getMessage());
										}								
									} else {
										Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
									}	
									// The count is cleared whether or not the request could be
									// sent. Because of that, the dialog only comes back if the
									// server reports the count again.
									collectByManagerSinceLastV = 0;
									managerCollectDialog.dismiss();
								}
							});
							if (!dialogManagerCollectVisible) { dialogManagerCollectVisible = true; managerCollectDialog.show(); }											
						}
					}									
					
					// Lost worker dialog
					if (jsonObj.has("lostWorkers") && jsonObj.getInt("lostWorkers") > 0) {
						if (!dialoglostWorkersVisible) {
							lostWorkersDialog = new Dialog(this);
						    lostWorkersDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							lostWorkersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							lostWorkersDialog.setContentView(R.layout.popup_org_member_confirm_msg);
								lostWorkersDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
								lostWorkersDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
								lostWorkersDialog.setCancelable(true);
								lostWorkersDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {									
								@Override
								public void onDismiss(DialogInterface dialog) { dialoglostWorkersVisible = false; }
							});
								
							TextView tVHead = (TextView) lostWorkersDialog.findViewById(R.id.tVHead);
							tVHead.setText(getString(R.string.confirmMessageHead));

							TextView tVMissionConfirmMsg = (TextView) lostWorkersDialog.findViewById(R.id.tVMissionConfirmMsg);
							// Exactly one lost worker uses the singular text. Any other count is
							// inserted into the plural message.
							if (jsonObj.getInt("lostWorkers")==1)
								tVMissionConfirmMsg.setText(getString(R.string.confirmMessageLostWorkers1));	
							else
								tVMissionConfirmMsg.setText(getString(R.string.confirmMessageLostWorkers, jsonObj.getString("lostWorkers")));	
																											
							LinearLayout LinLayBuyButton = (LinearLayout) lostWorkersDialog.findViewById(R.id.LinLayBuyButton);
							LinLayBuyButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {											
										Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
							            LinLayBuyButton.startAnimation(animation);
							            
										ActionTask = new DownloadTask(ActivityPlantage.this, getString(R.string.pleaseWaitMsg), onResponseListener2);				
										ActionTask.paramFunction = "SETLOSTWORKERSREAD";
										ActionTask.paramVersion = "0.762";
										ActionTask.paramID = UserID;
										ActionTask.paramWorldId = WorldId;
										ActionTask.showWaitDialog = false;
										try {										
											ActionTask.execute(new String[] { "https://www.game-server.example/" + ActivityMain.WWWurl });
								        } catch(Exception e){
											if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " +e.getMessage());
										}								
									} else {
										Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
									}	
									// This dialog closes even when there is no network. The read
									// confirmation is then not sent, and the server may report the
									// loss again.
									lostWorkersDialog.dismiss();
								}
							});
							if (!dialoglostWorkersVisible) { dialoglostWorkersVisible = true; lostWorkersDialog.show(); }							
						}
					}
					
					// Lost goods
					if (jsonObj.has("lostGoods") && jsonObj.getInt("lostGoods") > 0) {
						if (!dialoglostGoodsVisible) {
							lostGoodsDialog = new Dialog(this);
							lostGoodsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							lostGoodsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							lostGoodsDialog.setContentView(R.layout.popup_org_member_confirm_msg);
							lostGoodsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
							lostGoodsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							lostGoodsDialog.setCancelable(true);
							lostGoodsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {									
								@Override
								public void onDismiss(DialogInterface dialog) { dialoglostGoodsVisible = false; }
							});
							
							TextView tVHead = (TextView) lostGoodsDialog.findViewById(R.id.tVHead);
							tVHead.setText(getString(R.string.confirmMessageHead));

							TextView tVMissionConfirmMsg = (TextView) lostGoodsDialog.findViewById(R.id.tVMissionConfirmMsg);
							tVMissionConfirmMsg.setText(getString(R.string.confirmMessageLostGoods, jsonObj.getString("lostGoods")));	
			
							LinearLayout LinLayBuyButton = (LinearLayout) lostGoodsDialog.findViewById(R.id.LinLayBuyButton);
							LinLayBuyButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {											
										Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
							            LinLayBuyButton.startAnimation(animation);

										ActionTask = new DownloadTask(ActivityPlantage.this, getString(R.string.pleaseWaitMsg), onResponseListener2);				
										ActionTask.paramFunction = "SETLOSTGOODSREAD";
										ActionTask.paramVersion = "0.762";							
										ActionTask.paramID = UserID;
										ActionTask.paramWorldId = WorldId;
										ActionTask.showWaitDialog = false;
										try {										
											ActionTask.execute(new String[] { "https://www.game-server.example/" + ActivityMain.WWWurl });
								        } catch(Exception e){
											if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " +e.getMessage());
										}								
									} else {
										Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
									}	
									lostGoodsDialog.dismiss();
								}
							});
							if (!dialoglostGoodsVisible) { dialoglostGoodsVisible = true; lostGoodsDialog.show(); }							
						}
					}
					// Upgrades (Check if there is a running upgrade)
					Boolean UpdateInfoLayer = false;
					if (jsonObj.has("upgradeFinishedInDays")) { upgradeFinishedInDays = jsonObj.getInt("upgradeFinishedInDays");
					} else {
						if (!upgrading.equals("") && findViewById(R.id.LinLayInfo).getVisibility()==View.VISIBLE) UpdateInfoLayer = true;					
						upgradeFinishedInDays = 0; if (UpdateInfoLayer) onClickPlantageMain(findViewById(R.id.iVBtnInfo));
					}
					if (jsonObj.has("upgrading")) { upgrading = jsonObj.getString("upgrading"); } else { upgrading = ""; }
					if (jsonObj.has("upgradeFinishNowGold")) { upgradeFinishGold = jsonObj.getInt("upgradeFinishNowGold"); } else{  upgradeFinishGold = 0;  }
					
					// Timer init
					if (jsonObj.has("nextDayInSec")) { NextDayInSec = jsonObj.getInt("nextDayInSec") + 2; } else { NextDayInSec = 0; }					
					if (jsonObj.has("nextDayInSecTotal")) { OneDayInSec = jsonObj.getInt("nextDayInSecTotal"); } else { OneDayInSec = 0; }
					// Pending timer ticks are removed before a new one is posted. Without this,
					// every update would start another parallel TimerTask chain.
					HandlerTimer.removeCallbacksAndMessages(null);
					if (NextDayInSec > 0 && OneDayInSec > 0) {						
						// The current day adds only its remaining seconds; each further day adds a
						// full day. Example: 3 days, 3600 s per day, 600 s left (602 after the +2)
						// gives 2 * 3600 + 602 = 7802 s.
						if (upgradeFinishedInDays > 0)
							SecToFinishUpgrade = ((upgradeFinishedInDays-1) * OneDayInSec) + NextDayInSec;
						else
							SecToFinishUpgrade = 0;
							
						// The timer starts at once, and only when both the countdown and the day
						// length are positive.
						HandlerTimer.postDelayed(TimerTask, 0);
					} else {
						SecToFinishUpgrade = 0;
					}					
					
					// Get incomming messages
					if (jsonObj.has("showMsg")) {	
						TriggerNewFinanceMsg = true;
						ThisGameFinanceMsg = jsonObj.getString("showMsg");
						ThisGameFinanceMsgDate = getString(R.string.information) + " " + ThisGameDate;
					}
					
					// Shipping Targets
					if (jsonObj.has("shippingTargets")) { ShippingData = jsonObj.getString("shippingTargets"); }					
					
					// Wages info
					if (jsonObj.has("lowWages") && showWagesInfo) {
						showWagesInfo = false;
						wagesInfoDialog = new Dialog(this);
						wagesInfoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
						wagesInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						wagesInfoDialog.setContentView(R.layout.popup_alert_info);
						wagesInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						wagesInfoDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						wagesInfoDialog.setCancelable(true);
						wagesInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {									
							@Override
							public void onDismiss(DialogInterface dialog) {}
						});
						// During tutorial steps 20 to 40 the dialog is built but not shown.
						// Because the flag is already cleared, the warning is skipped for that
						// run.
						if (ThisGameTutorial < 20 || ThisGameTutorial > 40) wagesInfoDialog.show();
						TextView tValertInfoText = (TextView) wagesInfoDialog.findViewById(R.id.tValertInfoText);
						// A value of "1" uses the general warning text. Any other value is passed
						// into the text that names the affected workers.
						if (!jsonObj.getString("lowWages").equals("1")) {
							tValertInfoText.setText(getString(R.string.wagesToLowWarningWorkers,jsonObj.getString("lowWages")));
						} else {
							tValertInfoText.setText(getString(R.string.wagesToLowWarning));
						}	
						ImageView iVHeadLeft = (ImageView) wagesInfoDialog.findViewById(R.id.iVHeadLeft);
						ImageView iVHeadRight = (ImageView) wagesInfoDialog.findViewById(R.id.iVHeadRight);
						iVHeadLeft.setImageResource(R.drawable.icon_worker_silver);
						iVHeadRight.setImageResource(R.drawable.icon_worker_silver);
						
						LinearLayout LinLayBuyButton = (LinearLayout) wagesInfoDialog.findViewById(R.id.LinLayBuyButton);	
						LinLayBuyButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {										
									LinearLayout LinLayBuyButton = (LinearLayout) wagesInfoDialog.findViewById(R.id.LinLayBuyButton);
									// The button is disabled before sending so repeated taps
									// cannot fire the request twice. Without network the dialog
									// stays open and only a toast is shown.
									LinLayBuyButton.setEnabled(false);							
									Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
									LinLayBuyButton.startAnimation(animation);
									
									ActionTask = new DownloadTask(ActivityPlantage.this, getString(R.string.pleaseWaitMsg), onResponseListener2);				
									ActionTask.paramFunction = "SETINFOWAGESREAD";
									ActionTask.paramVersion = "0.762";
									ActionTask.paramID = UserID;
									ActionTask.paramWorldId = WorldId;
									ActionTask.showWaitDialog = false;
						            try {										
										ActionTask.execute(new String[] { "https://www.game-server.example/" + ActivityMain.WWWurl });
							        } catch(Exception e){
										if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " +e.getMessage());
									}
							        wagesInfoDialog.dismiss();
								} else {
									Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
								}				
							}
						});
					}
					
					// Chest Information
					if (jsonObj.has("chest")) {
						ThisGameChestContent = jsonObj.getString("chest");
						// When "chest" is present, chestResVal and chestResMax are required, or
						// the update fails. Without a chest the content becomes "0" and both
						// numbers keep their old values.
						ThisGameChestContentVal = jsonObj.getInt("chestResVal");
						ThisGameChestContentMax = jsonObj.getInt("chestResMax");						
					} else {
						ThisGameChestContent = "0";
					}
					// User in/from this city
					if (jsonObj.has("nPHere")) { TextView tVUsersInThisCity=(TextView) findViewById(R.id.tVUsersHere); 	tVUsersInThisCity.setText(getString(R.string.statPlantCountPlayers,ThisGameCity) + " " + jsonObj.getString("nPHere")); }
					if (jsonObj.has("nWHere")) { TextView tVWorkersInThisCity=(TextView) findViewById(R.id.tVWorkersHere); tVWorkersInThisCity.setText(getString(R.string.statPlantCountWorkers,ThisGameCity) + " " + f2.format(jsonObj.getInt("nWHere"))); }
					
					// AdMob
					if (jsonObj.has("adMob")) {
						ThisGameAdMob = jsonObj.getInt("adMob");
					} else {
						ThisGameAdMob = 0;
					}
					// A trailing "+" on the gold text marks that an ad reward is available now.
					// The last-character check prevents a second "+".
					if (jsonObj.has("adMobNow")) {
						String OverlayText = (String) tVGold.getText();
						// When gold changed in this update, the text may be replaced by the redraw
						// below. The marker is therefore added after 2 s, and only if
						// ThisGameAdMobNow is still true at that point.
						if (TriggerNewGold) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									 String OverlayText = (String) tVGold.getText();
									 if (!OverlayText.substring(OverlayText.length()-1).equals("+") && ThisGameAdMobNow) {
										 tVGold.setText(tVGold.getText()+"+");
									 }
								}
							}, 2000);														
						} else {
							if (!OverlayText.substring(OverlayText.length()-1).equals("+")) {
								 tVGold.setText(tVGold.getText()+"+");
							}
						}						
						ThisGameAdMobNow = true;
					} else {
						ThisGameAdMobNow = false;
					}
					
					// ShipBasePrice
					if (jsonObj.has("SBP")) ThisGameShipBasePrice = jsonObj.getInt("SBP"); else ThisGameShipBasePrice = 2000;
					
					
					// Timestamp, ad settings and ship price are saved on every successful update.
					// The write happens at the commit after the redraw.
					SharedPreferences.Editor editor = ArtTraderPrefs.edit();
					editor.putLong("LastUpdatePlant", System.currentTimeMillis());
					editor.putInt("AppPrefsAdMobInSec", ThisGameAdMob);
					editor.putBoolean("AppPrefsAdMobNow", ThisGameAdMobNow);
					editor.putInt("AppPrefsShipBasePrice", ThisGameShipBasePrice);		
										
					// Field, worker and message values are saved only when date, silver or gold
					// also changed in this update. A field or worker change on its own is not
					// written.
					if (TriggerNewDate || TriggerNewSilver || TriggerNewGold) {
					if (TriggerNewDate) editor.putString("AppPrefsDate", ThisGameDate);
					if (TriggerNewSilver) editor.putString("AppPrefsSilver", ThisGameSilver);	
					if (TriggerNewGold) editor.putString("AppPrefsGold", ThisGameGold);
					if (TriggerNewField) editor.putString("AppPrefsPlantField"+ThisGameCityImg, ThisGamePlantageFields);			
					if (TriggerNewWorkers) editor.putString("AppPrefsPlantWorkers"+ThisGameCityImg, ThisGamePlantageWorkers);
					if (TriggerNewFinanceMsg) { editor.putString("AppPrefsFinanceMsg",ThisGameFinanceMsg); editor.putString("AppPrefsFinanceMsgDate",ThisGameFinanceMsgDate); }			
					}					
				
					// Only the first successful update in this activity redraws with true. All
					// later ones pass false.
					if (FirstPlantageDraw) {
						refreshScreen(true);
						FirstPlantageDraw = false;
					} else {
						refreshScreen(false);
					}	
					
					// The edits are committed only after refreshScreen returns. If the redraw
					// throws, nothing from this update is saved.
					editor.commit();
				} else {
					// Only this error code is handled. The activity stops its mHandler callbacks
					// and closes. Any other non-"Ok" result leaves the screen unchanged.
					if (jsonObj.getString("RES").equals("ErrorCityIsNotPlantage")) {
						mHandler.removeCallbacksAndMessages(null);	
						onBackPressed();
						finish();						
					}
				}
			}
		} catch (Exception e) {
			// Any exception in parsing or drawing shows the error together with the raw reply.
			// After 10 s the message is hidden and the activity closes.
			if (ActivityMain.DebugMode) Log.v("VermeerTag", "Exception JSON (1+)..." +e.getMessage());
			TextView tVError = (TextView) findViewById(R.id.tVError);
			tVError.setText(getString(R.string.ErrorServer)+" : "+e.getMessage()+"\n"+url);
			tVError.setVisibility(View.VISIBLE);
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.tVError).setVisibility(View.GONE);
					finish();
				}
			}, 10000);
		}
		// The flag is cleared on every path through the method, including ignored replies and the
		// error path. This allows the next update to run.
		updateRunning = false;
	}

	private void receiveHire(String result) {
		try {
			JSONObject ServerAnswer = new JSONObject(result);
			if (ServerAnswer.has("FUN") && ServerAnswer.getString("FUN").equals("PlantHire") && ServerAnswer.has("RES")) {
				// When the reply has no workersAvail, the screen shows zero available workers
				// instead of the old count.
				if (ServerAnswer.has("workersAvail")) {
					ThisGamePlantageWorkersAvail=ServerAnswer.getInt("workersAvail");
				} else {
					ThisGamePlantageWorkersAvail=0;
				}

				if (!ServerAnswer.getString("RES").equals("Ok")) {
					TextView ErrorBox=(TextView) findViewById(R.id.tVError);
					ErrorBox.setVisibility(View.VISIBLE);
					
					if (ServerAnswer.getString("RES").equals("ErrorNotEnoughWorkersAvailable")) {
						ErrorBox.setText(getString(R.string.workersNotAnymoreAvailable));
					} else {
						ErrorBox.setText(ServerAnswer.getString("RES"));
					}
					
					final Handler handler = new Handler();
					Runnable runnable = new Runnable() {
					    @Override public void run() {
					    	findViewById(R.id.tVError).setVisibility(View.GONE);
					    }
					};
					// Server-side errors hide after 5 seconds and the screen stays open.
					handler.postDelayed(runnable, 5000);					
				}

				// hireValue is cleared before the reset click handler runs, so that handler starts
				// from zero. Both hire and fire finish with the same sequence: reset the value,
				// re-enable the button, then refresh.
				hireValue=0;
				findViewById(R.id.LinLayHireBtn).setEnabled(true);
				
				// Reset Hire Values
				onClickchangeWorkHire(findViewById(R.id.iVHire0Sub));
				
				// Refresh the screen
				refreshScreen(false);                    
			}                    	
		} catch (Exception e) {
			if (ActivityMain.DebugMode) {
				Log.v("ERROR", "Exception JSON (2)..." + e.getMessage());
			}

			TextView ErrorBox=(TextView) findViewById(R.id.tVError);
			ErrorBox.setText(getString(R.string.ErrorServer));
			ErrorBox.setVisibility(View.VISIBLE);
			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {
			    @Override public void run() {
			    	findViewById(R.id.tVError).setVisibility(View.GONE);
			    	
			    	//Close Activity
			    	finish();
			    }
			};
			// Unparseable replies show a generic server error for 10 seconds, then close the
			// screen.
			handler.postDelayed(runnable, 10000);               		
		}
	}
	
	private void receiveFire(String result) {
		try {
			JSONObject ServerAnswer = new JSONObject(result);
			if (ServerAnswer.has("FUN") && ServerAnswer.getString("FUN").equals("PlantFire") && ServerAnswer.has("RES")) {
				if (!ServerAnswer.getString("RES").equals("Ok")) {
					TextView ErrorBox=(TextView) findViewById(R.id.tVError);
					ErrorBox.setVisibility(View.VISIBLE);
					ErrorBox.setText(ServerAnswer.getString("RES"));
					
					final Handler handler = new Handler();
					Runnable runnable = new Runnable() {
					    @Override public void run() {
					    	findViewById(R.id.tVError).setVisibility(View.GONE);
					    }
					};
					handler.postDelayed(runnable, 5000);					
				}

				fireValue=0;
				findViewById(R.id.LinLayFireBtn).setEnabled(true);
				
				// Reset Fire Values
				onClickchangeWorkFire(findViewById(R.id.iVFire0Sub));
				
				// Refresh the screen
				refreshScreen(false);                      
			}
		} catch (Exception e) {
			if (ActivityMain.DebugMode) {
				Log.v("ERROR", "Exception JSON (3)..." + e.getMessage());
			}

			TextView ErrorBox=(TextView) findViewById(R.id.tVError);
			ErrorBox.setText(getString(R.string.ErrorServer));
			ErrorBox.setVisibility(View.VISIBLE);
			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {
			    @Override public void run() {
			    	findViewById(R.id.tVError).setVisibility(View.GONE);
			    	
			    	//Close Activity
			    	finish();
			    }
			};
			handler.postDelayed(runnable, 10000);               		
		}
	}

	private void receiveSetWage(String result) {
		try {
			JSONObject ServerAnswer = new JSONObject(result);
			if (ServerAnswer.has("FUN") && ServerAnswer.getString("FUN").equals("PlantSetWage") && ServerAnswer.has("RES")) {
				if (!ServerAnswer.getString("RES").equals("Ok")) {
					TextView ErrorBox=(TextView) findViewById(R.id.tVError);
					ErrorBox.setVisibility(View.VISIBLE);
					ErrorBox.setText(ServerAnswer.getString("RES"));
					if (ServerAnswer.getString("RES").equals("ErrorYouMustGetHarvestFirst")) {
						ErrorBox.setText(getString(R.string.workersPayErrorHarvestFirst));
					}
					
					final Handler handler = new Handler();
					Runnable runnable = new Runnable() {
					    @Override public void run() {
					    	findViewById(R.id.tVError).setVisibility(View.GONE);
					    }
					};
					handler.postDelayed(runnable, 5000);					
				}

				// A wage reply resets the fire selection and re-enables the fire button, the same
				// way receiveFire does.
				fireValue=0;
				findViewById(R.id.LinLayFireBtn).setEnabled(true);
				
				// Reset Fire Values
				onClickchangeWorkFire(findViewById(R.id.iVFire0Sub));
				
				// Refresh the screen
				refreshScreen(false);                    
			}                    	
		} catch (Exception e) {
			if (ActivityMain.DebugMode) {
				Log.v("ERROR", "Exception JSON (4)..." + e.getMessage());
			}

			TextView ErrorBox=(TextView) findViewById(R.id.tVError);
			ErrorBox.setText(getString(R.string.ErrorServer));
			ErrorBox.setVisibility(View.VISIBLE);
			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {
			    @Override public void run() {
			    	findViewById(R.id.tVError).setVisibility(View.GONE);
			    	
			    	//Close Activity
			    	finish();
			    }
			};
			handler.postDelayed(runnable, 10000);               		
		}
	}	
	
	private void receiveUpgrade(String result) {
		try {
			JSONObject ServerAnswer = new JSONObject(result);
			if (ServerAnswer.has("FUN") && ServerAnswer.getString("FUN").equals("UpgradePlant") && ServerAnswer.has("RES")) {
				// Upgrade replies count as success only on exactly "OK". The other replies here
				// expect "Ok".
				if (!ServerAnswer.getString("RES").equals("OK")) {
					TextView ErrorBox=(TextView) findViewById(R.id.tVError);
					ErrorBox.setVisibility(View.VISIBLE);
					ErrorBox.setText(ServerAnswer.getString("RES"));
					
					final Handler handler = new Handler();
					Runnable runnable = new Runnable() {
					    @Override public void run() {
					    	findViewById(R.id.tVError).setVisibility(View.GONE);
					    }
					};
					handler.postDelayed(runnable, 5000);					
				}

				fireValue=0;
				findViewById(R.id.LinLayFireBtn).setEnabled(true);
				
				// Reset Fire Values
				onClickchangeWorkFire(findViewById(R.id.iVFire0Sub));
				
				// Refresh the screen
				refreshScreen(false);                      
			}                    	
		} catch (Exception e) {
			if (ActivityMain.DebugMode) {
				Log.v("ERROR", "Exception JSON (5)..." + e.getMessage());
			}

			TextView ErrorBox=(TextView) findViewById(R.id.tVError);
			ErrorBox.setText(getString(R.string.ErrorServer));
			ErrorBox.setVisibility(View.VISIBLE);
			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {
			    @Override public void run() {
			    	findViewById(R.id.tVError).setVisibility(View.GONE);
			    	
			    	//Close Activity
			    	finish();
			    }
			};
			handler.postDelayed(runnable, 10000);
		}
	}
		
	/**
	 * Returns false when the caller must stop processing the reply. Checks run in order: timeout,
	 * user check, JSON, version. A timeout or a failed user check closes the screen without
	 * checking the rest.
	 */
	private boolean CheckForErrors(DownloadTask getPage) {
		if (getPage.resultTimeout) {
        	TextView ErrorBox=(TextView) findViewById(R.id.tVError);
        	ErrorBox.setText(getString(R.string.ErrorTimeout));
        	ErrorBox.setVisibility(View.VISIBLE);
			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {
			    @Override public void run() {
			    	findViewById(R.id.tVError).setVisibility(View.GONE);
			    	
			    	//Close Activity
			    	finish();
			    }
			};
			handler.postDelayed(runnable, 10000);
			
			return false;
		}
		
		// Both dialog buttons close the screen, and the dialog cannot be cancelled, so the user
		// must leave this screen.
		if (!getPage.ResultUserCheck) {
			AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.ErrorUserCheck) + " " + UserID + "\n\n" + getString(R.string.ErrorUserCheckQuest)).setCancelable(false)
				.setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//Close Activity
						finish();
					}
			})
			.setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//Close Activity
					finish();
				}
			})
			.show();
			
			return false;
		}
		
		if (!getPage.ResultIsJson) {
    		if (ActivityMain.DebugMode) {
    			Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");
    		}			
		} else {
			// The version check only runs once the reply parsed as JSON. A non-JSON reply is only
			// logged and still returns true.
			if (!getPage.ResultVersionCheck) {
				AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setMessage(R.string.ErrorVersionCheck)
					.setCancelable(false)
	                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
				            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
						    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
							try {
						        startActivity(myAppLinkToMarket);
						    } catch (ActivityNotFoundException e) {
						        Toast.makeText(getApplicationContext(), "Couldn't launch the market" , Toast.LENGTH_LONG).show();
						    }
							//Close Activity
							finish();
						}
					})
					.show();
				
				return false;
			} else {
				return true;
			}
		}
		
		return true;		
	}	
	
	public int dpToPx(int dp) {
		// Get the screen's density scale
		getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		float scale = getResources().getDisplayMetrics().density;
		// Uses densityDpi relative to the 160 dpi baseline and rounds down. For example, 48 dp at
		// 480 dpi gives 48 * 3 = 144 px.
		int pixels = (int) Math.floor(dp * (metrics.densityDpi / 160f));
		
	    return pixels;
	}
	
	public int pxToDp(int px) {
		// Uses the physical horizontal dpi, not the density bucket, and rounds to the nearest
		// integer. For example, 300 px at xdpi 320 gives 300 / 2 = 150 dp.
		int dp = Math.round(px/(ActivityMain.getContext().getResources().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT));
		
	    return dp;
	}
	
    public void popUpView(final View fiv,int Timeout) {   	
    	int x = fiv.getWidth();
    	int y = fiv.getHeight();

    	// A width of zero means the view has not been laid out yet. A scale around its centre
    	// cannot be computed, so the view is shown without animation.
    	if (x == 0) {
    		// Only change visibility and exit
    		fiv.setVisibility(View.VISIBLE);
    		return;
    	}
    	
    	// The view grows from 0 to 1.2 around its centre over 300 ms, starting after Timeout ms.
    	// The listener then settles it from 1.2 to 1.0 over 100 ms.
    	ScaleAnimation scale = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, Math.round(x/2), Math.round(y/2));
    	scale.setDuration(300);
    	scale.setStartOffset(Timeout);
    	scale.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
		    	int x = fiv.getWidth();
		    	int y = fiv.getHeight();				
		    	ScaleAnimation scale2 = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Math.round(x/2), Math.round(y/2));
		    	scale2.setDuration(100);
		    	scale2.setFillAfter(false);
		    	fiv.startAnimation(scale2);
			}
		});
    	
    	fiv.clearAnimation();
    	fiv.startAnimation(scale);  
    	scale.setFillAfter(true);
		fiv.setVisibility(View.VISIBLE);
    }	

    public void popUpGreenCardUpgradView(final View fiv,int timeout) {
    	// Fixed card dimensions are used instead of the measured size, so the animation can start
    	// before layout.
    	int x = dpToPx(195);
    	int y = dpToPx(110);
    	int height=y;
    	
    	ScaleAnimation scale = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, Math.round(height/2), Math.round(x/2));
    	scale.setDuration(600);
    	scale.setStartOffset(timeout);
    	scale.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
		    	int x = fiv.getWidth();
		    	int y = fiv.getHeight();				
		    	ScaleAnimation scale2 = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Math.round(x/2), Math.round(y/2));
		    	scale2.setDuration(100);
		    	scale2.setFillAfter(false);
		    	fiv.startAnimation(scale2);
			}
		});
    	
    	fiv.clearAnimation();
    	fiv.startAnimation(scale);  
    	scale.setFillAfter(false);
		fiv.setVisibility(View.VISIBLE);
    }
    
    public void playPunchLong(View view) {   	  
	    Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch_inverse);
	    shake.setFillAfter(false);
	    view.startAnimation(shake);
    }

    public void playPunch(View view) {   	  
    	playClick();	    
	    view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch));    	
    }
    
    public void playClick() {
    	// WorldSounds must be set before any click sound plays, because a null value fails when
    	// unboxed.
    	if (WorldSounds) {
    		MediaPlayer mp = MediaPlayer.create(this, R.raw.click);
    		mp.setVolume(ActivityMain.ClickSoundVolume.floatValue(), ActivityMain.ClickSoundVolume.floatValue());
    		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    			@Override
    			public void onCompletion(MediaPlayer player) { player.release(); }
    		});
    		mp.start();		
    	}
    }

    public void shot(View view) {
    	// Up to 10 particles live 1000 ms each, and all 10 burst from the view at once.
    	new ParticleSystem(this, 10, R.drawable.particle2, 1000)
        .setSpeedRange(0.1f, 0.3f)
        .setInitialRotationRange(0, 360)
        .setRotationSpeed(100f)
        .setFadeOut(400)
        .oneShot(view, 10);    	
    }

    public void shotGood(View view, String particleName) {
    	int ParticleID;
    	final float Density = getResources().getDisplayMetrics().density;
		float size=1.0f;
		// On screens of density 3 or more, particles are drawn at 1.5 times their size.
		if (Density>=3.0f) {
			size=1.5f;
		}

    	// particleName must match a drawable named particle_<name>. Otherwise the lookup yields no
    	// resource.
    	ParticleID=getApplicationContext().getResources().getIdentifier("particle_" + particleName , "drawable", getApplicationContext().getPackageName());
    	new ParticleSystem(this, 10, ParticleID, 600)
        .setSpeedRange(0.1f, 0.3f)
        .setInitialRotationRange(0, 360)
        .setRotationSpeed(100f)
        .setFadeOut(400)
        .addModifier(new ScaleModifier(size,size,0,0))
        .oneShot(view, 10);
    }
    
    public void shotRainStorage(View view, int number) {
    	// Emits number particles per second for 1000 ms, with up to number alive at a time. Each
    	// particle lives 1000 ms, is thrown within the 280 to 310 degree range, and is pulled
    	// along 90 degrees by the acceleration.
    	new ParticleSystem(this, number, R.drawable.storage_particle, 1000)
		.setSpeedModuleAndAngleRange(0.2f, 0.5f, 280, 310)
		.setRotationSpeed(100f)
		.setAcceleration(0.00005f, 90.0f)
		.setFadeOut(300, new AccelerateInterpolator())
		.emit(view, number,1000);		
    }
}
