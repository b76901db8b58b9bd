package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Plantation screen for one city. It shows date, silver and gold, sets the workers' wage with a
 * slider, and opens a popup that ships harvested goods to a chosen target. It talks to the server
 * through DownloadTask using the function codes PLANTUPD, PLANTSHIPGOODS and PLANTSETWAGE. Their
 * replies go to onResponseListener, onResponseListener2 and onResponseListener3 in that order.
 */
public class ActivityPlantage extends Activity {
	private DownloadTask ActionTask;
	private DownloadTask UpdateTask;
	private DownloadTask WageTask;
	private SharedPreferences ArtTraderPrefs;
	private SharedPreferences ArtTraderGlobalPrefs;
	private TextView tVDate;
	private TextView tVSilver;
	private TextView tVGold;
	private TextView tVPlantageHead;
	private TextView tVWorkerHead;
	private TextView tVWorkersWages;
	private TextView tVTotalWagesPerDay;
	private ImageView iVCityBackground;
	private String ThisGameDate;
	private String ThisGameSilver;
	private String ThisGameGold;
	private String ThisGameCityImg;
	private String ThisGameCityArt;
	private String ThisGameCity;
	private String ThisGamePlantageFields;
	private String ThisGamePlantageWorkers;
	/**
	 * Written only when the wage slider is released, not on every step while dragging.
	 */
	private Integer ThisGamePlantageWages;
	/**
	 * Per-good amounts offered for shipping. Each popup row and the send-time sum read these, and
	 * a zero hides that good's row.
	 */
	private Integer ThisGamePlatageCocoaSum;
	private Integer ThisGamePlatageCoffeeSum;
	private Integer ThisGamePlatageCottonSum;
	private Integer ThisGamePlatageRiceSum;
	private Integer ThisGamePlatageSpiceSum;
	private Integer ThisGamePlatageTobaccoSum;
	private Integer ThisGamePlatageTeaSum;
	private Integer ThisGamePlatageWineSum;
	private Integer ThisGamePlatageWoodSum;
	private Integer ThisGameShipBasePrice;
	private Boolean ThisGameAdMobNow;
	private Integer ThisGameTutorial;
	private String UserName;
	private String UserID;
	private String WorldName;
	private String WorldColor;
	private Boolean WorldMusic;
	private Boolean WorldSounds;
	private String WorldLanguage;
	public Boolean WorldShowHelp;
	public Boolean WorldCollectAni;
	private Integer WorldId;
	private SeekBar sBWages;
	private LinearLayout LinLayGoods;
	private ScrollView ScrollView1;
	private DecimalFormat f2;
	private Integer upgradeShipLevel;
	private String ShippingData;
	private Integer shippingCosts;
	/**
	 * Rebuilt on every tap on the goods area. The swipe handler and the ship button both reach the
	 * popup's views through this field, so they always act on the latest popup.
	 */
	private Dialog fieldDialog;
	/**
	 * Touch-down and touch-up positions for the swipe on the ship target rows.
	 */
	private float x1,x2;
	private float y1, y2;
	private float t1, t2;
	private long lastUpdate;
	private Boolean updateRunning;
	protected DownloadTask.OnResponseListener onResponseListener;
	protected DownloadTask.OnResponseListener onResponseListener2;
	protected DownloadTask.OnResponseListener onResponseListener3;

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


}
