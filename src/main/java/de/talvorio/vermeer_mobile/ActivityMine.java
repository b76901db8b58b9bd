package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Activity state is held entirely in fields, so every value below lives only as long as this
 * activity instance.
 */
public class ActivityMine extends Activity {
	private SharedPreferences ArtTraderPrefs;
	private SharedPreferences ArtTraderGlobalPrefs;

	private DownloadTask ActionTask;
	private DownloadTask CollectTask;
	private DownloadTask UpdateTask;
	private DownloadTask WageTask;

	/**
	 * DecimalFormat instances are not synchronized, so this one formatter must not be used from
	 * more than one thread at a time.
	 */
	private DecimalFormat f2;

	private TextView tVSilver, tVGold, tVDate, tVPlantageHead, tVWorkerHead, tVWorkersWages, tVTotalWagesPerDay;
	private ScrollView ScrollView1;
	private Dialog fieldDialog, lostWorkersDialog, lostGoodsDialog, managerCollectDialog, wagesInfoDialog, TutorialDialog;
	private ImageView iVCityBackground, iVChestAni;
	private SeekBar sBWages;

	/**
	 * These are boxed Integers that start as null, so using one in arithmetic or a comparison
	 * before it is assigned throws NullPointerException.
	 */
	private Integer WorldId, ThisGameChangeGold, ThisGameChangeGetSilver, upgradeCapMax, upgradeWrkMax,
			upgradeShipMax, upgradeManMax, upgradePlantCapMax, upgradeFinishedInDays, upgradeFinishGold,
			hireValue, fireValue, shippingCosts, fieldSellPrice;
	private String WorldName, WorldColor, WorldLanguage, ThisGameCity, ThisGameGold, ThisGameSilver,
			ThisGameDate, ThisGameCityImg, AniGoldOrSilver, ThisGameCityArt, ThisGamePlantageFields,
			ThisGamePlantageWorkers, ThisGameFinanceMsg, ThisGameFinanceMsgDate, ThisGameChestContent, upgrading;
	private String UserName, UserID;
	private Integer ThisGamePlantageWorkers1, ThisGamePlantageWorkersAvail, ThisGamePlantageWorkersInUse,
			ThisGamePlantageWages, ThisGameWorkerFireCost, ThisGamePlatageMaxWorkers,
			ThisGameMineTestDrillCost, ThisGameMineTestDrillDuration, ThisGameStorageLoadPercent,
			ThisGameStorageLoadPercent1, ThisGameShipBasePrice, NextDayInSec, OneDayInSec, SecToFinishUpgrade,
			ThisGameChestContentMax, ThisGameChestContentVal, ThisGameAdMob;
	private Boolean ThisGameAdMobNow;

	private Integer upgradeCapLevel, upgradeCapStart, upgradeCapCost, upgradeCapDur,
			upgradeWrkLevel, upgradeWrkCost, upgradeWrkDur,
			upgradeShipLevel, upgradeShipCost, upgradeShipDur,
			upgradeManLevel, upgradeManCost, upgradeManDur,
			upgradePlantCapLevel, upgradePlantCapCost, upgradePlantCapDur, upgradePlantCapStart, upgradePlantCapPerLev,
			fieldsToHarvest, collectByManagerSinceLastV;
	private String fieldsCollectQueue, lastChestOnField;

	private Integer CardAniCounter;
	private String CardAniName;

	/**
	 * These boxed Booleans also start as null, and testing one in an if before it is set throws
	 * NullPointerException.
	 */
	private Boolean WorldSounds, WorldMusic, TriggerNewDate, TriggerNewSilver, TriggerNewGold,
	TriggerNewField, TriggerNewWorkers, TriggerNewFinanceMsg, dialogManagerCollectVisible,
	dialoglostWorkersVisible, dialoglostGoodsVisible, dataChanged, ShowWoodResTotal,
	FirstStart, FirstPlantageDraw, InitGoodValues;
	private String ShippingData;
	/**
	 * These are public, so other classes can read or change them, and they are null until first
	 * assigned.
	 */
	public Boolean WorldShowHelp, blockWagesUpdate, WorldCollectAni;

	private static final int POLL_INTERVAL = 60000;
	private float x1, y1, t1, x2, y2, t2;
	private long lastUpdate;
	private Boolean updateRunning, TutorialDialogOpen, showWagesInfo;
	private Handler mHandler, HandlerCardAni, HandlerTimer, HandlerCollectGoods, HandlerChestAni;
	private Integer ChestAni, ChestAni2;

	private int tickCount;

	private Runnable collectGoodsTask, mPollTask, CardBackAniTask, ChestAniTask, TimerTask;

	protected DownloadTask.OnResponseListener onResponseListener;
	protected DownloadTask.OnResponseListener onResponseListener2;
	protected DownloadTask.OnResponseListener onResponseListener3;
	protected DownloadTask.OnResponseListener onResponseListener4;
}
