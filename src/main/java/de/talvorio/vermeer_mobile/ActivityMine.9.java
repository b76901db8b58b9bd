package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
 * Mine screen. receiveUpdate applies each "PlantUpd" response to the held game state, the dialogs
 * and the stored preferences.
 */
public class ActivityMine extends Activity {

	private String UserID;
	private Integer WorldId;
	private String ThisGameCity;
	private String ThisGameCityImg;
	
	private SharedPreferences ArtTraderPrefs;
	/**
	 * Replaced on every dialog button press, so only the most recently started task is referenced.
	 */
	private DownloadTask ActionTask; // The http Task executed in background
	private TextView tVGold;
	private String ThisGameDate;
	private String ThisGameSilver;
	private String ThisGameGold;
	private String ThisGamePlantageFields;
	private Integer ThisGamePlantageWorkers1;
	private String ThisGamePlantageWorkers;
	private Integer ThisGamePlantageWorkersAvail;
	private Integer ThisGamePlantageWorkersInUse;
	private Integer ThisGamePlantageWages;
	private Integer ThisGameWorkerFireCost;
	
	private String ThisGameChestContent;
	private Integer ThisGameChestContentVal;
	private Integer ThisGameChestContentMax;
	private String ThisGameFinanceMsg;
	private String ThisGameFinanceMsgDate;
	private Integer ThisGameStorageLoadPercent;
	private Integer ThisGameMineTestDrillCost;
	private Integer ThisGameMineTestDrillDuration;
	private Integer ThisGameAdMob;
	private Boolean ThisGameAdMobNow;
	private Integer ThisGameShipBasePrice;
	private Integer ThisGamePlatageMaxWorkers;
	
	private Integer fieldSellPrice;
	private Integer collectByManagerSinceLastV;
	private Integer upgradeCapLevel;
	private Integer upgradeCapMax;
	private Integer upgradeCapCost;
	private Integer upgradeCapDur;
	private Integer upgradeCapStart;
	private Integer upgradePlantCapLevel;
	private Integer upgradePlantCapMax;
	private Integer upgradePlantCapCost;
	private Integer upgradePlantCapDur;
	private Integer upgradePlantCapStart;
	private Integer upgradePlantCapPerLev;
	private Integer upgradeWrkLevel;
	private Integer upgradeWrkMax;
	private Integer upgradeWrkCost;
	private Integer upgradeWrkDur;
	private Integer upgradeManLevel;
	private Integer upgradeManMax;
	private Integer upgradeManCost;
	private Integer upgradeManDur;
	private Integer upgradeShipLevel;
	private Integer upgradeShipMax;
	private Integer upgradeShipCost;
	private Integer upgradeShipDur;
	
	private Integer NextDayInSec;
	private Integer SecToFinishUpgrade; 
	/**
	 * Length of one in-game day in seconds, as sent by the server. It is 0 when unknown, which
	 * stops the countdown.
	 */
	private Integer OneDayInSec;
	private Integer upgradeFinishedInDays;
	private String upgrading;
	private Integer upgradeFinishGold;
	private Integer ThisGameChangeGold;
	private Integer ThisGameChangeGetSilver;
	
	private Handler HandlerTimer;
	private Runnable TimerTask;	
	private Boolean updateRunning;
	private Handler mHandler;
	
	private Boolean TriggerNewDate;
	private Boolean TriggerNewSilver;
	private Boolean TriggerNewGold;
	private Boolean TriggerNewField;
	private Boolean TriggerNewWorkers;
	private Boolean TriggerNewFinanceMsg;
	
	
	private Boolean FirstPlantageDraw;
	private Boolean InitGoodValues;
	private Boolean showWagesInfo;
	/**
	 * Public, and read on every update to decide whether server wages overwrite the held value.
	 */
	public Boolean blockWagesUpdate;
	
	private Dialog wagesInfoDialog;
	private Dialog lostWorkersDialog;
	private Dialog lostGoodsDialog;
	private Dialog managerCollectDialog;
	private Boolean dialogManagerCollectVisible;
	private Boolean dialoglostWorkersVisible;	
	private Boolean dialoglostGoodsVisible;	
	
	
	private String ShippingData;
	private DecimalFormat f2;
	
	
	
	/**
	 * Passed as the response listener to every DownloadTask started from the dialogs here.
	 */
	protected DownloadTask.OnResponseListener onResponseListener2;
	
	/**
	 * Handles a server response for "PlantUpd". Any other FUN, or a missing RES, is ignored. "Ok"
	 * updates state, dialogs, preferences and the screen. "ErrorCityIsNotPlantage" leaves the
	 * screen. Any exception, including malformed JSON or a wrong value type, shows an error and
	 * finishes the activity.
	 */
	private void receiveUpdate(String dataString) {
    	try {
	    	JSONObject json = new JSONObject(dataString);
	    	final String thisFunction = "PlantUpd";
	    			
    		if (json.has("FUN") && json.getString("FUN").equals(thisFunction) && json.has("RES")){
    			if (json.getString("RES").equals("Ok")) {
    			    
        			// Data:
    				if (json.has("date") && !json.getString("date").equals(ThisGameDate)) { ThisGameDate = json.getString("date"); TriggerNewDate = true;  }
        			if (json.has("Silver") && !json.getString("Silver").equals(ThisGameSilver)) { ThisGameSilver = json.getString("Silver"); TriggerNewSilver = true;  }
        			if (json.has("Gold") && !json.getString("Gold").equals(ThisGameGold)) { ThisGameGold = json.getString("Gold");  TriggerNewGold = true;  }
        			// chgSil is read only when chgGol is present. A response carrying chgGol
        			// without chgSil throws here, and the whole update ends in the catch block
        			// below.
        			if (json.has("chgGol")) { ThisGameChangeGold = json.getInt("chgGol");  ThisGameChangeGetSilver = json.getInt("chgSil"); } else { ThisGameChangeGold = 0; ThisGameChangeGetSilver = 0; }
        			
        			
        			if (json.has("fields")) { 
        				if (!json.getString("fields").equals(ThisGamePlantageFields)) { 
        					ThisGamePlantageFields = json.getString("fields"); 
        					TriggerNewField = true; 
        				} else if (ActivityMain.DebugMode) Log.v("DEBUG", "Fields still the same, no update");
        			} else if (ActivityMain.DebugMode) Log.v("DEBUG", "No field information?!");
        			
        			
        			if (json.has("workers")) { 
        				if (!json.getString("workers").equals(ThisGamePlantageWorkers)) {  
        					ThisGamePlantageWorkers = json.getString("workers");
        					TriggerNewWorkers = true;  
        					// The same "workers" value is read again as a number. A non-numeric
        					// value throws and sends the update to the catch block.
        					if (InitGoodValues) ThisGamePlantageWorkers1 = json.getInt("workers");  
        				}
        			} else { 
        				// A missing "workers" key counts as zero workers. ThisGamePlantageWorkers
        				// must not be null here.
        				if (!ThisGamePlantageWorkers.equals("0")) { ThisGamePlantageWorkers = "0"; TriggerNewWorkers = true; } 
        				if (InitGoodValues)  ThisGamePlantageWorkers1 = 0;  
        			}

        			if (json.has("workersInUse")) { 
        				ThisGamePlantageWorkersInUse = json.getInt("workersInUse"); 
        			} else { ThisGamePlantageWorkersInUse = 0; }
        			
        			
        			if (json.has("workersAvail")) { 
        				ThisGamePlantageWorkersAvail = json.getInt("workersAvail"); 
        			} else { ThisGamePlantageWorkersAvail = 0;  }
        			
        			
        			// While blockWagesUpdate is true, the locally held wages value is kept and the
        			// server's value is ignored.
        			if (!blockWagesUpdate) {
        				if (json.has("wages")) {  
        					ThisGamePlantageWages = json.getInt("wages");  
        				} else ThisGamePlantageWages = 0;
        			}
        			
        			// A missing value keeps the previous fire cost, while the neighbouring keys
        			// fall back to defaults.
        			if (json.has("workerFireCost")) ThisGameWorkerFireCost = json.getInt("workerFireCost"); 

        			if (json.has("mineTestDrillCost")) { ThisGameMineTestDrillCost = json.getInt("mineTestDrillCost");  } else ThisGameMineTestDrillCost = 0;
        			// Without the key, the test drill duration falls back to 30.
        			if (json.has("mineTestDrillDuration")) { ThisGameMineTestDrillDuration = json.getInt("mineTestDrillDuration");  } else ThisGameMineTestDrillDuration = 30;
        			
        			
        			if (json.has("cL")) {
        				ThisGameStorageLoadPercent = json.getInt("cL");
        			} else { ThisGameStorageLoadPercent = 0; }
        			
        			
        			// MaxW and all upgrade values below keep their previous values when the key is
        			// absent.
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
        			
        			
        			// Without the key, the sell price is 0.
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
        			
        			// A new dialog is built only while none is visible. The onDismiss listener
        			// clears the flag again.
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
    	        		// A count of 1 selects the singular info text.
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
    	            			// The count is reset and the dialog closed even when no network is
    	            			// available, so the server call is skipped in that case.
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
        			
        			// lostWorkers must be numeric. A count of 1 uses the singular text, and any
        			// other count is inserted into the plural text.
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
    		        			// Dismissed whether or not the read-confirmation call could be
    		        			// sent.
    		        			lostWorkersDialog.dismiss();
    		        		}     			
    	        		} );
	        		
    	        		if (!dialoglostWorkersVisible) { 
    	        			dialoglostWorkersVisible = true;
    	        			lostWorkersDialog.show();
    	        		}
            		}
            		
        			// lostGoods must be numeric. It is formatted with f2 before being shown.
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
        				// hideInfo must be decided before upgradeFinishedInDays is reset to 0. It
        				// is true only when an upgrade was counting down and the info panel is
        				// open. The click handler for the info button then closes the panel.
        				if (upgradeFinishedInDays > 0 && findViewById(R.id.LinLayInfo).getVisibility() == View.VISIBLE) hideInfo = true; 
        				upgradeFinishedInDays = 0;        				
        				if (hideInfo) onClickPlantageMain(findViewById(R.id.iVBtnInfo));
        			}
        			
        			if (json.has("upgrading")) { upgrading = json.getString("upgrading"); } else { upgrading = ""; }
        			if (json.has("upgradeFinishNowGold")) { upgradeFinishGold = json.getInt("upgradeFinishNowGold"); } else upgradeFinishGold = 0; 
        			
        			// Adds two seconds to the server's value, so the local countdown runs two
        			// seconds longer than reported. A missing key yields 0, which keeps the timer
        			// stopped.
        			if (json.has("nextDayInSec")) { NextDayInSec = json.getInt("nextDayInSec") +2; }  else NextDayInSec = 0; 
	        		if (json.has("nextDayInSecTotal")) { OneDayInSec = json.getInt("nextDayInSecTotal"); }  else OneDayInSec = 0; 
	        		// This drops every pending callback on HandlerTimer before a new start is
	        		// posted, so repeated updates never stack several countdowns.
	        		HandlerTimer.removeCallbacksAndMessages(null);
	    			// The countdown restarts only when both day values are positive. Otherwise no
	    			// timer stays queued and SecToFinishUpgrade is 0.
	    			if (NextDayInSec > 0 && OneDayInSec > 0) {
	    				if (upgradeFinishedInDays > 0) {
		        			// remaining full days plus the seconds until the next day
		        			SecToFinishUpgrade = ((upgradeFinishedInDays-1)*OneDayInSec) + NextDayInSec;	        				
	    				} else SecToFinishUpgrade = 0;
		        		HandlerTimer.postDelayed(TimerTask, 0);	 // start immediately
	    			} else SecToFinishUpgrade = 0; 
        			
        			
        			// new finance message
        			if (json.has("showMsg")) {
        				TriggerNewFinanceMsg = true;
        				ThisGameFinanceMsg = json.getString("showMsg");
        				// Uses ThisGameDate, which has already been updated from this same
        				// response above.
        				ThisGameFinanceMsgDate = getString(R.string.information)+" "+ThisGameDate;
        			}
        			
        			if (json.has("shippingTargets")) {
        				ShippingData = json.getString("shippingTargets");
        			}
        			
        			// showWagesInfo is cleared here, so this method shows the low-wages dialog at
        			// most once until the flag is set to true again.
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
            			// A value of "1" selects the text without a number. Any other value is
            			// inserted as a count.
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
        	      						// The button is disabled before the call is sent, so a
        	      						// second tap cannot send the request twice.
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
		        						// Unlike the other dialogs, this one stays open when there
		        						// is no network, so the player can retry.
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
        				// When "chest" is present, chestResVal and chestResMax must be present and
        				// numeric too, or the update fails.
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
        			
        			// The "+" is appended only if the gold text does not already end with one.
        			// tVGold must hold at least one character, or substring throws.
        			if (json.has("adMobNow")) {        			
        				// mark the gold display with a "+" unless it already ends with one
            			String gold = (String)tVGold.getText();
            			if (TriggerNewGold) {
        					// When gold changed in this response, the "+" is added two seconds
        					// later. The runnable re-reads the text and ThisGameAdMobNow at run
        					// time, so a later response without adMobNow prevents the append.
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
	                // These four entries are written on every successful update, whether anything
	                // changed or not.
	                prefsEditor.putLong("LastUpdatePlant", System.currentTimeMillis());
	    			prefsEditor.putInt("AppPrefsAdMobInSec", ThisGameAdMob);
	    			prefsEditor.putBoolean("AppPrefsAdMobNow", ThisGameAdMobNow);
	    			prefsEditor.putInt("AppPrefsShipBasePrice", ThisGameShipBasePrice);
        			
        			// If there is something new to save in the preferences
        			if (TriggerNewDate || TriggerNewSilver || TriggerNewGold) {
	                     
	                    if (TriggerNewDate) { prefsEditor.putString("AppPrefsDate", ThisGameDate); }
	                	if (TriggerNewSilver) { prefsEditor.putString("AppPrefsSilver", ThisGameSilver); }
	               		if (TriggerNewGold) { prefsEditor.putString("AppPrefsGold", ThisGameGold); }
	               		// The key includes ThisGameCityImg, so each city keeps its own stored
	               		// fields and workers.
	               		if (TriggerNewField) { prefsEditor.putString("AppPrefsPlantField"+ThisGameCityImg, ThisGamePlantageFields); } 
	               		if (TriggerNewWorkers) { prefsEditor.putString("AppPrefsPlantWorkers"+ThisGameCityImg, ThisGamePlantageWorkers); }
	               		if (TriggerNewFinanceMsg) { prefsEditor.putString("AppPrefsFinanceMsg", ThisGameFinanceMsg); prefsEditor.putString("AppPrefsFinanceMsgDate", ThisGameFinanceMsgDate); }
	               		
        			}
        			
        			// Show on screen
        			if (FirstPlantageDraw) { refreshScreen(true); FirstPlantageDraw = false; } else refreshScreen(false);
        			
        			// The commit comes after refreshScreen. If the redraw throws, none of the
        			// edits above are stored and the catch block runs instead.
        			prefsEditor.commit();
        			
    			} else if (json.getString("RES").equals("ErrorCityIsNotPlantage")) {
        			// Pending callbacks on mHandler are removed before leaving, so none of them
        			// run after the screen closes.
        			mHandler.removeCallbacksAndMessages(null);
    				onBackPressed();
    				finish();
        		}	
    		
    		}
    	} catch (Exception e) {
    		if (ActivityMain.DebugMode) Log.v("VermeerTag", "Exception JSON (1)..." + e.getMessage());
    		final TextView tVError = (TextView)findViewById(R.id.tVError);
			// The error text shows the exception message together with the raw response.
			tVError.setText(getString(R.string.ErrorServer) + " : " + e.getMessage() + "\n" + dataString);
    		tVError.setVisibility(View.VISIBLE);
    		// After 10 seconds the error is hidden and the activity finishes, whatever caused the
    		// failure.
    		new Handler().postDelayed(new Runnable() { public void run() { findViewById(R.id.tVError).setVisibility(View.GONE); finish(); } }, 10000);
	    }

    	// Reached after both success and failure, so the next update is not blocked. It is skipped
    	// only if the catch block itself throws.
    	updateRunning = false;
    }
	
}
