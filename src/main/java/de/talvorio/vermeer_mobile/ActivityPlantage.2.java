package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityPlantage extends Activity {
    private DownloadTask UpdateTask;
    private DownloadTask ActionTask;
    private DownloadTask CollectTask;
    private DownloadTask WageTask;
    private String UserID;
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

    private ImageView iVChestAni;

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
                    // OneDayInSec / 24 is integer division, so one hour is a whole number of
                    // seconds. With OneDayInSec = 2400 an hour is 100 s, and NextDayInSec = 450
                    // rounds 4.5 to 5 and shows "05".
                    double OneHourtemp = 1 * (OneDayInSec / 24);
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

}
