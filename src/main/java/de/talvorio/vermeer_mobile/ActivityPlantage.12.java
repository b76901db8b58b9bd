package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Screen for one plantage. Server replies tagged "PlantUpd" are parsed in receiveUpdate, kept in
 * the fields below, partly saved to SharedPreferences and then drawn. Dialogs and the day timer
 * are driven from the same reply.
 */
public class ActivityPlantage extends Activity {	

	private SharedPreferences ArtTraderPrefs;
	private DownloadTask ActionTask;	
	
	private String UserID, ThisGameCity, ThisGameDate, ThisGameSilver, ThisGameGold, ThisGameCityImg, 
				   ThisGamePlantageFields, ThisGamePlantageWorkers;
	private Integer WorldId, ThisGamePlantageWorkers1, ThisGameStorageLoadPercent, ThisGameShipBasePrice;
	private TextView tVGold;
	private DecimalFormat f2;

	/**
	 * While true, incoming updates leave ThisGamePlantageWages untouched, so the wages value
	 * currently held is not replaced by the server's.
	 */
	public Boolean blockWagesUpdate;
	
	private String  ThisGameFinanceMsg, ThisGameFinanceMsgDate; 
	private Integer ThisGamePlantageWorkersAvail, ThisGamePlantageWorkersInUse, ThisGamePlantageWages, fieldSellPrice, 
					ThisGameWorkerFireCost,	ThisGamePlatageCocoaSum, ThisGamePlatageCoffeeSum, ThisGamePlatageCottonSum, 
					ThisGamePlatageRiceSum, ThisGamePlatageSpiceSum, ThisGamePlatageTobaccoSum, ThisGamePlatageTeaSum, 
					ThisGamePlatageWineSum, ThisGamePlatageWoodSum;
	
	private Integer ThisGamePlatageMaxWorkers, NextDayInSec, OneDayInSec, SecToFinishUpgrade;
	private String ThisGameChestContent,ShippingData;
	private Integer ThisGameChestContentVal,ThisGameChestContentMax,ThisGameAdMob, ThisGameChangeGold, ThisGameChangeGetSilver, ThisGameTutorial; 
	private Boolean ThisGameAdMobNow;
	private Integer upgradeCapLevel, upgradeCapMax, upgradeFinishedInDays, upgradeCapStart, upgradeCapCost, upgradeCapDur,
					upgradeWrkLevel, upgradeWrkMax, upgradeWrkCost, upgradeWrkDur, 
					upgradeShipLevel, upgradeShipMax, upgradeShipCost, upgradeShipDur,
					upgradeManLevel, upgradeManMax, upgradeManCost, upgradeManDur,
					upgradePlantCapLevel,upgradePlantCapMax,upgradePlantCapCost,upgradePlantCapDur,upgradePlantCapStart,upgradePlantCapPerLev, 
					upgradeFinishGold, StorageAvailable, collectByManagerSinceLastV;
	/**
	 * receiveUpdate only ever sets these flags to true. They decide which changed values are
	 * written to preferences after an update.
	 */
	private Boolean TriggerNewDate, TriggerNewSilver, TriggerNewGold, TriggerNewField, TriggerNewWorkers, TriggerNewFinanceMsg; 
	private String upgrading;

	//Popups
	private Dialog managerCollectDialog, lostWorkersDialog, lostGoodsDialog, wagesInfoDialog;
	/**
	 * Each popup flag stays true while its dialog is showing. This stops a later update from
	 * stacking a second copy of the same popup. The dialog's dismiss listener clears the flag.
	 */
	private Boolean dialogManagerCollectVisible, dialoglostWorkersVisible, dialoglostGoodsVisible, FirstPlantageDraw, InitGoodValues; 

	private Boolean updateRunning, showWagesInfo;
	private Handler mHandler, HandlerTimer;
	private Runnable TimerTask;
	protected DownloadTask.OnResponseListener onResponseListener2;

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
						if (upgradeFinishedInDays > 0 && findViewById(R.id.LinLayInfo).getVisibility()==View.VISIBLE) UpdateInfoLayer = true;					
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
}
