package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Mine screen. Handlers created here run polling, the day timer and the card and chest animations
 * on the thread that constructs the activity.
 */
public class ActivityMine extends Activity {
    private Integer WorldId = 0;
    private String WorldName = "0";
    private String WorldColor = "no";
    private Boolean WorldMusic = true;
    private Boolean WorldSounds = true;
    private String WorldLanguage = "en";
    public Boolean WorldShowHelp = true; // Highlight Help

    public Boolean blockWagesUpdate = false;
    public Boolean WorldCollectAni = true; // Show Collect Ani

    // * PLANTATION Resources

    private String ThisGameCityImg = "london"; // Choose city image

    private String AniGoldOrSilver = "Silver";

    /**
     * Fields are separated by "#", and each field's values sit in parentheses separated by "|".
     */
    private String ThisGamePlantageFields = ""; // e.g. 1-20-(9|17|14)#2-5-(7)#3-20-(1|1|3)

    private String ThisGamePlantageWorkers = "0"; // avail#inuse#wage (4#6#0)
    private Integer ThisGamePlantageWorkers1 = 0; // avail
    private String ThisGameFinanceMsg = ""; // e.g. 1354#41#w#3.0#33 (gold#silver#succ#price#ID)
    private String ThisGameFinanceMsgDate = ""; // date of last trade
    private Integer ThisGamePlantageWorkersAvail = 0; // workers available
    private Integer ThisGamePlantageWorkersInUse = 0; // workers in use
    private Integer ThisGamePlantageWages = 0; // wages
    private Integer ThisGameWorkerFireCost = 300; // costs of fireing one worker
    private Integer ThisGameMineTestDrillCost = 0; // costs of drilling for new quarry
    private Integer ThisGameMineTestDrillDuration = 30; // duration of drilling for new quarry
    private Integer ThisGameStorageLoadPercent = 0; // storage load percentage
    private Integer ThisGameStorageLoadPercent1 = 0; // storage load (0-100%)
    private Integer ThisGameShipBasePrice = 2000; // base price of a ship journey
    private Integer NextDayInSec = 0;
    private Integer OneDayInSec = 0; // duration of one day
    private Integer SecToFinishUpgrade = 0; // seconds to finish cap upgrade
    private Integer ThisGamePlatageMaxWorkers = 30;
    /**
     * Entries are RES#MAXAMT#AMTTODAY.
     */
    private String ThisGameChestContent = "0"; // format: WOOD#30#20zzTOOL#3#0#CLOTH#40#0 #
    // RES# MAXAMT# AMTTODAY
    private Integer ThisGameChestContentVal = 0;

    private Integer ThisGameChestContentMax = 0;
    private Integer ThisGameAdMob = 0; // AdMob Gold for watching a Video
    private Boolean ThisGameAdMobNow = false;
    private Integer ThisGameChangeGold = 0;
    private Integer ThisGameChangeGetSilver = 0;

    private Integer upgradeCapLevel = 0; // Stone Plantage Cap Level
    private Integer upgradeCapMax = 0; // Stone Plantage Cap Max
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

    private Integer upgradeFinishedInDays = 0; // Upgrade finished in days

    private String upgrading = ""; // Type of upgrade // << CAP, WRK, etc.

    private Integer upgradeFinishGold = 0; // upgrade gold to finish

    private Integer CardAniCounter = 1;
    private String CardAniName = "UpCapacity";

    private Integer fieldsToHarvest = 0; // number of fieldsToHarvest to harvest
    private String fieldsCollectQueue = ""; // e.g. 0#0#0
    private Integer collectByManagerSinceLastV = 0; // number of buildings collected by manager
    private String lastChestOnField = "-1"; // last field where we got a chest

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

    private Boolean ShowWoodResTotal = false; // refers on storage size info on card header

    private Boolean FirstStart = true;
    private Boolean FirstPlantageDraw = true;
    private Boolean InitGoodValues = true;

    private String ShippingData = ""; // typeID, price, amountToShip

    private Integer hireValue = 0;
    private Integer fireValue = 0;
    private Integer shippingCosts = 0;
    private float x1 = 0;
    private float x2 = 0;
    private float y1 = 0;
    private float y2 = 0;
    private float t1 = 0;
    private float t2 = 0;

    private String UserID;
    /**
     * Millisecond timestamp of the last update; 0 forces the next poll to update.
     */
    private long lastUpdate = 0;
    private Boolean updateRunning = false;
    private Handler mHandler = new Handler();
    private Handler HandlerCardAni = new Handler();
    private Handler HandlerTimer = new Handler();
    private Handler HandlerCollectGoods = new Handler();
    private DownloadTask CollectTask;
    private DownloadTask UpdateTask;
    private DownloadTask ActionTask;
    private DownloadTask WageTask;
    private Runnable collectGoodsTask;
    private Runnable mPollTask;
    private Runnable CardBackAniTask;
    private Runnable ChestAniTask;
    private Runnable TimerTask;
    private Handler HandlerChestAni = new Handler();
    private Boolean TutorialDialogOpen = false;
    private Boolean showWagesInfo = true;
    private Integer ChestAni = 0;
    private Integer ChestAni2 = 0;
    private ImageView iVChestAni;

    private Integer fieldSellPrice = 0;
    private int tickCount = 0;

    /**
     * Builds the runnables and response listeners only; none of them runs until posted or attached
     * to a task.
     */
    public ActivityMine() {

        collectGoodsTask = new Runnable() {
            @Override
            public void run() {
                // A length of 0 or 1 means there is no "#"-separated field list to send.
                if (fieldsCollectQueue.length() > 1) {
                    String[] fieldsToCollect = fieldsCollectQueue.split("#");

                    CollectTask = new DownloadTask(ActivityMine.this, getString(R.string.pleaseWaitMsg),
                            onResponseListener4);
                    CollectTask.paramFunction = "PLANTCOLLECTGOODS";
                    CollectTask.paramVersion = "0.762";
                    CollectTask.paramFieldID = fieldsCollectQueue;
                    // The queue is cleared only after it is copied into the request. Fields queued
                    // while this request runs go out in the next batch.
                    fieldsCollectQueue = ""; // clear
                    CollectTask.paramID = UserID;
                    CollectTask.paramWorldId = WorldId;

                    // The wait dialog shows only for more than three queued entries. Example:
                    // "1#2#3#4" splits into 4 and shows it; "1#2#3" does not.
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
                    // Resetting lastUpdate to 0 makes the next poll update without waiting out the
                    // 25 s limit.
                    lastUpdate = 0; // force to read data
                }

            }
        };

        mPollTask = new Runnable() {
            @Override
            public void run() {
                // Returning here skips the repost at the end, so polling stops until mPollTask is
                // posted again.
                if (updateRunning == true) { // an update is already running
                    return;
                }
                // Removing every pending callback before reposting keeps exactly one poll queued.
                // It also drops anything else posted on mHandler.
                mHandler.removeCallbacksAndMessages(null); // Remove Polling
                // Tasks

                if (ActivityMain.runOffline == true) {
                    // Offline mode also returns before the repost, so no poll stays queued.
                    return; // offline mode
                }

                if (lastUpdate > 0) {
                    // The poll runs every 60 s but skips the server call if the last update was
                    // under 25 s ago. Example: an update 10 s ago skips this round, and the next
                    // try comes 60 s later.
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

                mHandler.postDelayed(mPollTask, 60000); // poll once per minute
            }
        };

        CardBackAniTask = new Runnable() {
            @Override
            public void run() {
                CardAniCounter++;
                // The counter cycles 1..70 at 100 ms per tick, so one cycle takes 7 s. Frames
                // 2..16 animate, 17 resets to frame 1, and 18..70 hold still for about 5.3 s.
                if (CardAniCounter > 70) {
                    CardAniCounter = 1;
                }
                // The view id and drawables are looked up by name at run time. LinLay<CardAniName>
                // and card_back_front_green_empty_sml1..16 must exist as resources.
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

                HandlerCardAni.postDelayed(CardBackAniTask, 100);
            } // end run
        }; // end runnable

        ChestAniTask = new Runnable() {
            @Override
            public void run() {
                ChestAni++;
                // ChestAni cycles 0..11, and a chest0..chest11 drawable is needed for each value.
                if (ChestAni > 11) {
                    ChestAni = 0;
                }

                // Frames 1..8 wiggle the chest +10, +20, +10, 0, -10, -20, -10, 0 degrees. Frames
                // 9..11 keep rotation 0.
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

                iVChestAni
                        .setImageResource(getApplicationContext().getResources().getIdentifier(
                                "chest" + String.valueOf(
                                        ChestAni), "drawable",
                                getApplicationContext().getPackageName()));

                // One cycle is 11 frames at 70 ms (770 ms) followed by a 4 s pause on frame 0.
                if (ChestAni == 0) {
                    HandlerChestAni.postDelayed(ChestAniTask, 4000); // sleep 4secs
                } else {
                    HandlerChestAni.postDelayed(ChestAniTask, 70);
                }

            } // end run
        }; // end runnable

        // Ticks once per second. It counts down both the day and any running upgrade, and starts
        // an update at each day change.
        TimerTask = new Runnable() {
            @Override
            public void run() {
                NextDayInSec--;
                if (SecToFinishUpgrade > 0) {
                    SecToFinishUpgrade--;
                    // OneDayInSec / 24 is integer division before widening to Double. Example:
                    // OneDayInSec 3600 gives 150.0, and NextDayInSec 1000 then shows round(6.67) =
                    // 7 hours.
                    Double NextHourInSec = Double.valueOf(OneDayInSec / 24);
                    TextView tVUpgradeDuration = ((TextView)findViewById(R.id.tVUpgradeDuration));
                    String hours = String.valueOf(Math.round(NextDayInSec / NextHourInSec));
                    // Rounding can reach 24 right after a day starts, so it is capped at 23 to
                    // stay within one day.
                    if (Math.round(NextDayInSec / NextHourInSec) == 24) {
                        hours = "23";
                    }
                    // Pads to two digits, e.g. 7 becomes "07".
                    if (Math.round(NextDayInSec / NextHourInSec) < 10) { // pad to two digits
                        hours = "0" + String.valueOf(Math.round(NextDayInSec / NextHourInSec));
                    }

                    // Shows one day less than upgradeFinishedInDays, because the current partial
                    // day is shown as hours.
                    tVUpgradeDuration.setText("Restdauer: " + String.valueOf(upgradeFinishedInDays-1) + "d:" + hours + "h");

                    if (SecToFinishUpgrade == 0) {
                        int newRand = (int) Math.round(Math.random() * 500);
                        if (ActivityMain.DebugMode) {
                            Log.v("DEBUG", "NewRand Poll Task (upgrade finished): " + newRand);
                        }
                    }
                }

                // NextDayInSec is decremented before this check, so it must hit exactly 0 to roll
                // over.
                if (NextDayInSec == 0) { // proceed to next day
                    if (upgradeFinishedInDays > 0) {
                        upgradeFinishedInDays--;
                    }
                    NextDayInSec = OneDayInSec;
                    // A day shorter than 20 s is stretched to 60 s so the rollover does not fire
                    // an update almost every tick.
                    if (NextDayInSec < 20) {
                        NextDayInSec = 60; // if less than 20s, force to 60s to avoid
                        // an endless loop
                    }
                    startUpdate("1");
                }

                // Clearing pending ticks before reposting keeps a single one-second tick chain.
                HandlerTimer.removeCallbacksAndMessages(null); // stop timer
                HandlerTimer.postDelayed(TimerTask, 1000); // start again in 1s
            } // end run
        }; // end runnable

        onResponseListener = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {
                TextView tVError = (TextView) findViewById(R.id.tVError);

                // The error text is hidden only when it shows the slow-connection message. Other
                // errors stay visible.
                if (tVError.getText().equals(getString(R.string.ErrorConnectionSlow))) {
                    if (tVError.getVisibility() == View.VISIBLE) {
                        tVError.setVisibility(View.GONE);
                    }
                }
                if (UpdateTask.paramFunction.equals("PLANTUPD")) {
                    if (CheckForErrors(UpdateTask) == true) {
                        if (ActivityMain.DebugMode) {
                            Log.v("TMP", "DEBUG-PLANTUPD: Kein ERROR BEI UEBERTRAGUNG?!");
                        }
                        // dataChanged is cleared before receiveUpdate, so that handler starts from
                        // "no change".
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

        onResponseListener2 = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {
                TextView tVError = (TextView) findViewById(R.id.tVError);

                if (tVError.getText().equals(getString(R.string.ErrorConnectionSlow))) {
                    if (tVError.getVisibility() == View.VISIBLE) {
                        tVError.setVisibility(View.GONE);
                    }
                }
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

                // After any action reply, even a failed one, a full update is forced and the 25 s
                // limit is bypassed.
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

        onResponseListener4 = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {
                // A collect reply starts an update only if none is already running.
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
     */
    protected DownloadTask.OnResponseListener onResponseListener, onResponseListener4;
    protected DownloadTask.OnResponseListener onResponseListener2, onResponseListener3;

}
