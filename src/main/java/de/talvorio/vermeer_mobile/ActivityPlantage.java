package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;

/*
 * Activity for the plantage screen: its views, the cached game state, upgrade progress,
 * collection and wage tracking, timers and response listeners.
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

  private String WorldColor;
  /**
   * These wrapper-typed flags start as null, not false. Unboxing one in an if or with ! before it
   * has been assigned throws a NullPointerException, so each must be set before it is first read.
   */
  private Boolean WorldMusic;
  private Boolean WorldSounds;
  private String WorldLanguage;

  /**
   * These three are public, so code outside this class can change them. Like the other Boolean
   * fields, they are null until assigned.
   */
  public Boolean WorldShowHelp;
  public Boolean blockWagesUpdate;
  public Boolean WorldCollectAni;

  private String ThisGameDate;
  private String ThisGameCity;
  private String ThisGameCityArt;
  private String ThisGameCityImg;
  /**
   * Silver and gold are held as text, while most other counts below are Integer. Any arithmetic or
   * comparison on them has to parse the string first.
   */
  private String ThisGameSilver;
  private String ThisGameGold;
  private String AniGoldOrSilver;
  private String ThisGamePlantageFields;
  private String ThisGamePlantageWorkers;
  /**
   * Integer fields also default to null. Auto-unboxing them in arithmetic or comparisons throws
   * until a value has been stored.
   */
  private Integer ThisGamePlantageWorkers1;
  private String ThisGameFinanceMsg;
  private String ThisGameFinanceMsgDate;
  private Integer ThisGamePlantageWorkersAvail;
  private Integer ThisGamePlantageWorkersInUse;
  private Integer ThisGamePlantageWages;
  private Integer ThisGameWorkerFireCost;
  private Integer ThisGamePlatageCocoaSum;
  private Integer ThisGamePlatageCocoaSum1;
  private Integer ThisGamePlatageCoffeeSum;
  private Integer ThisGamePlatageCoffeeSum1;
  private Integer ThisGamePlatageCottonSum;
  private Integer ThisGamePlatageCottonSum1;
  private Integer ThisGamePlatageRiceSum;
  private Integer ThisGamePlatageRiceSum1;
  private Integer ThisGamePlatageSpiceSum;
  private Integer ThisGamePlatageSpiceSum1;
  private Integer ThisGamePlatageTobaccoSum;
  private Integer ThisGamePlatageTobaccoSum1;
  private Integer ThisGamePlatageTeaSum;
  private Integer ThisGamePlatageTeaSum1;
  private Integer ThisGamePlatageWineSum;
  private Integer ThisGamePlatageWineSum1;
  private Integer ThisGamePlatageWoodSum;
  private Integer ThisGamePlatageWoodSum1;
  private Integer ThisGameStorageLoadPercent;
  private Integer ThisGameStorageLoadPercent1;
  private Integer ThisGameShipBasePrice;
  private Integer NextDayInSec;
  private Integer OneDayInSec;
  private Integer SecToFinishUpgrade;
  private Integer ThisGamePlatageMaxWorkers;
  private String FieldGoodSelected;
  private String ThisGameChestContent;
  private Integer ThisGameChestContentVal;
  private Integer ThisGameChestContentMax;
  private Integer ThisGameAdMob;
  private Boolean ThisGameAdMobNow;
  private Integer ThisGameChangeGold;
  private Integer ThisGameChangeGetSilver;
  private Integer ThisGameTutorial;
  private Integer ThisGameTutorialField;

  private Integer upgradeCapLevel;
  private Integer upgradeCapMax;
  private Integer upgradeCapStart;
  private Integer upgradeCapCost;
  private Integer upgradeCapDur;
  private Integer upgradeWrkLevel;
  private Integer upgradeWrkMax;
  private Integer upgradeWrkCost;
  private Integer upgradeWrkDur;
  private Integer upgradeShipLevel;
  private Integer upgradeShipMax;
  private Integer upgradeShipCost;
  private Integer upgradeShipDur;
  private Integer upgradeManLevel;
  private Integer upgradeManMax;
  private Integer upgradeManCost;
  private Integer upgradeManDur;
  private Integer upgradePlantCapLevel;
  private Integer upgradePlantCapMax;
  private Integer upgradePlantCapCost;
  private Integer upgradePlantCapDur;
  private Integer upgradePlantCapStart;
  private Integer upgradePlantCapPerLev;
  private Integer upgradeFinishedInDays;
  private String upgrading;
  private Integer upgradeFinishGold;

  private Integer CardAniCounter;
  private String CardAniName;

  private Integer fieldsToHarvest;
  private String fieldsCollectQueue;
  private Integer collectByManagerSinceLastV;
  private String lastChestOnField;

  private Boolean TriggerNewDate;
  private Boolean TriggerNewSilver;
  private Boolean TriggerNewGold;
  private Boolean TriggerNewField;
  private Boolean TriggerNewWorkers;
  private Boolean TriggerNewFinanceMsg;
  private Boolean dialogManagerCollectVisible;
  private Boolean dialoglostWorkersVisible;
  private Boolean dialoglostGoodsVisible;
  /**
   * This flag is null until it is assigned, so it does not yet mean "unchanged" when the activity
   * starts.
   */
  private Boolean dataChanged;

  private Boolean ShowWoodResTotal;
  private Boolean FirstStart;
  private Boolean FirstPlantageDraw;
  private Boolean InitGoodValues;
  /**
   * This formatter is null until it is created, so any formatting call before then fails.
   */
  private DecimalFormat f2;
  private String ShippingData;

  private Integer hireValue;
  private Integer fireValue;
  private Integer shippingCosts;

  /**
   * This static final int is a compile-time constant. It is inlined wherever it is used and cannot
   * be changed at runtime.
   */
  private static final int POLL_INTERVAL = 60000;

  /**
   * These primitive floats start at 0.0 and can never be null, unlike the wrapper fields above.
   */
  private float x1, x2;
  private float y1, y2;
  private float t1, t2;

  /**
   * This value starts at 0 before its first assignment. Any difference taken against it before
   * then spans the full clock value.
   */
  private long lastUpdate;
  private Boolean updateRunning;
  private String WorldName;
  private Integer WorldId;

  private DownloadTask ActionTask;
  private DownloadTask UpdateTask;
  private DownloadTask WageTask;
  private DownloadTask CollectTask;

  private Handler mHandler;
  private Handler HandlerCardAni;
  private Handler HandlerTimer;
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
}
