/*
 * Shows one game world's statistics as a list and lets the player act on paintings from that list.
 * The categories are plants, forwards, ships, cities, paintings and travel destinations, all
 * fetched from a game server. onCreate reads the world, user and wallet values from shared
 * preferences and requests the plant list. Menu taps request the other categories through
 * getStats. Every request is built by newBoundTask and answered through the single
 * onResponseListener, which runs CheckForErrors and then hands the JSON reply to a receive method
 * that rebuilds the static AllContent and AllContentIds lists and the list adapter. Tapping a
 * painting opens a dialog fed from AllContent by list position. From that dialog the player can
 * order an expertise, speed one up with gold, give the painting away or start an auction.
 * PaintingOpen and the button-pressed flags block duplicate dialogs and repeated requests.
 */
package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.os.ConfigurationCompat;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ActivityStats extends Activity {

	/**
	 * Raw record strings of the list on screen, one per entry. Each is cut from the server's
	 * "##"-separated field and is itself "%%"-separated, with an integer id in its first part.
	 * Because the list is static, it is shared by all instances of the screen. It is emptied and
	 * refilled only when a receive method gets a non-empty list.
	 */
	static ArrayList<String> AllContent = new ArrayList<String>();
	/**
	 * Parallel to AllContent: entry i holds the integer parsed from the first "%%" part of
	 * AllContent entry i. The paintings click handler reads both lists by the tapped position, so
	 * they must always be filled in the same order.
	 */
	static ArrayList<Integer> AllContentIds = new ArrayList<Integer>();
	private ListView ListVContent;
	private TextView tVStatsHeadText;
	private TextView tVStatsBottomText;
	/**
	 * Both flags come from the global preferences in onCreate. WorldMusic decides whether onResume
	 * and onPause start and stop the music service, and WorldSounds decides whether playClick
	 * plays anything.
	 */
	private Boolean WorldMusic = true, WorldSounds = true;
	/**
	 * Selects the per-world preferences file and is sent as paramWorldId with every request.
	 */
	private Integer WorldId = 0;
	/**
	 * Per-world preferences, opened under a name built from WorldId. They supply the wallet, city
	 * and travel state and receive the chosen travel target.
	 */
	private SharedPreferences ArtTraderPrefs;
	/**
	 * Preferences shared by all worlds: world id, world language, user id, and the music and sound
	 * switches.
	 */
	private SharedPreferences ArtTraderGlobalPrefs;
	/**
	 * The "en" here is always replaced in onCreate. There the stored value is read with default
	 * "0", and "0" means no language override.
	 */
	private String WorldLanguage = "en";
	/**
	 * Task of the current request, read by onResponseListener. It is reassigned by every request
	 * builder and by newBoundTask's callback, so a new request started inside a reply handler
	 * replaces it.
	 */
	private DownloadTask DownloadTask;
	private String UserID, Language;
	/**
	 * Wallet and location values as strings, read once from the per-world preferences in onCreate
	 * and not written again by this class. Silver and gold are parsed to int only when a painting
	 * dialog offers a paid action.
	 */
	private String ThisGameIsTraveling, ThisGameSilver = "0", ThisGameGold = "0", ThisGameCity;
	/**
	 * Records from the last paintings reply, split on "##". The list itself is read from
	 * AllContent, which receives the same strings.
	 */
	private String[] Paintings;
	/**
	 * PaintingOpen is true from showPainting until the dialog's dismiss listener runs. The two
	 * expertise flags block a second expertise or speed-up request while one is pending.
	 */
	private Boolean PaintingOpen = false, buttonReqExpPressed = false, buttonReqExpSpeedPressed = false;
	private Dialog onePaintingDialog;
	/**
	 * Starting bid in units of MinBetAuctionFact: slider progress plus BaseMinBet. The price sent
	 * to the server is this value times the factor.
	 */
	private Integer AuctionStartMinBet = 0;
	/**
	 * Set on the start-auction click and cleared by receiveStartAuction, so one auction request at
	 * a time.
	 */
	private Boolean buttonStartAuctionPressed = false;
	/**
	 * Step size of the bid slider in silver. The sale tab resets it for each painting before
	 * computing the slider range.
	 */
	private Integer MinBetAuctionFact = 10000;


	/**
	 * Preferences must be read before getStats runs, because the request carries UserID and
	 * WorldId. The language override is applied only after that first request has been started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stats);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // Bildschirm bleibt an


		// Global keys: world id (default 0), world language (default "0" = none), user id (default
		// empty), music and sounds (both default on).
		ArtTraderGlobalPrefs		= getSharedPreferences("ArtTraderGlobal", Activity.MODE_PRIVATE);
		WorldId  = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId", 0);
		WorldLanguage = ArtTraderGlobalPrefs.getString("AppPrefsWorldLang", "0");
		UserID			=  ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId", "");
		WorldMusic		=  ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true);
		WorldSounds		=  ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldSounds", true);

		// The file name carries the world id, so world 3 reads "ArtTraderPrefs3". The 0 passed as
		// mode is the value of MODE_PRIVATE. City defaults to "London", and traveling defaults to
		// "0" (not traveling).
		ArtTraderPrefs			= getSharedPreferences("ArtTraderPrefs"+WorldId, 0);
		ThisGameSilver			= ArtTraderPrefs.getString("AppPrefsSilver", "0");
		ThisGameGold			= ArtTraderPrefs.getString("AppPrefsGold", "0");
		ThisGameCity			= ArtTraderPrefs.getString("AppPrefsCity", "London");
		ThisGameIsTraveling		= ArtTraderPrefs.getString("AppPrefsTraveling", "0");

		// Liste setzen
		ListVContent = (ListView)findViewById(R.id.ListVContent);
		// TRANSCRIPT_MODE_ALWAYS_SCROLL makes the list scroll to its end whenever its data
		// changes. The transparent background and zero cache color hint let the screen background
		// show through while scrolling.
		ListVContent.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		ListVContent.setBackgroundColor(Color.TRANSPARENT);
		ListVContent.setCacheColorHint(0);

		// Opens on the plant list with a wait dialog. Unlike the menu path, nothing here sets the
		// head or bottom texts, so they keep their layout values. The receive methods find the
		// bottom text through findViewById, so the field lookups below may come after this call.
		getStats("PlantData",true);

		tVStatsHeadText = (TextView)findViewById(R.id.tVStatsHeadText);
		tVStatsBottomText = (TextView)findViewById(R.id.tVStatsBottomText);

		// Sprache abrufen
		Language = Locale.getDefault().getLanguage();
		// Language starts as the device default locale's language. The fallback reads the first
		// locale of the system configuration when that value is "0".
		if(Language.equals("0")) {
			Language = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
		}
		// A stored world language other than "0" that differs from Language replaces the process
		// default locale and this context's resource configuration. Later getString calls then use
		// it; for example, device "en" with world language "de" gives German strings and Language
		// "de". Language is passed to the paintings adapter and selects the stamp images.
		if(!WorldLanguage.equals("0")) {
			if(!Language.equals(WorldLanguage)) {
				Locale locale = new Locale(WorldLanguage);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
				Language = WorldLanguage;
			}
		}
	}


	/**
	 * Starting the music service on resume and stopping it on pause ties playback to this screen
	 * being in the foreground. Both steps only happen when WorldMusic is on.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(WorldMusic) startService(new Intent(ActivityStats.this, ServiceBackgroundMusic.class));    // Start background music
	}

	@Override
	public void onPause() {
		super.onPause();
		if(WorldMusic) stopService(new Intent(ActivityStats.this, ServiceBackgroundMusic.class));
	}


	/**
	 * super.onBackPressed finishes this activity. ActivityMain is then started with CLEAR_TOP and
	 * SINGLE_TOP, so an instance already on the back stack is brought forward, and activities
	 * above it are removed, instead of a second copy being created.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(ActivityStats.this, ActivityMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}// Fin onBack

	/**
	 * Takes a View like the other click handlers. It routes the on-screen back control through
	 * onBackPressed so both exits return to ActivityMain the same way.
	 */
	public void onClickBack(View v) {
		onBackPressed();
	}// Fin onClickBack



	/**
	 * Only gives click feedback, and only while a painting dialog is open; selling itself starts
	 * from the dialog's own sale button.
	 */
	public void onClickSalePainting(View view) {
		if(!PaintingOpen) return;
		playPunch(view);
	}


	/**
	 * Each recognised view id requests one category with a wait dialog and sets the heading text,
	 * the heading background and the bottom text. The bottom text becomes visible when the reply's
	 * list is empty. An unrecognised id still gets the punch feedback and the padding reset.
	 */
	public void onClickMainMenue(View view) {
	
		playPunch(view);
	
		switch (view.getId()) {
	
	        //********************************************************************//
			case R.id.iVcityOptionsPlants:
				getStats("PlantData", true);
	        	tVStatsHeadText.setText(getString(R.string.statsPlantHead));
	        	tVStatsBottomText.setText(getString(R.string.statsPlantsNo));
				tVStatsHeadText.setBackgroundResource(R.drawable.window_background_green_stats);
				break;
	
			//********************************************************************//
			case R.id.iVcityOptionsForwards:
				getStats("ForwardData", true);
	        	tVStatsHeadText.setText(getString(R.string.statsForwardsHead));
	        	tVStatsBottomText.setText(getString(R.string.statsForwardsNo));
				tVStatsHeadText.setBackgroundResource(R.drawable.window_background_brown_gallery_btn);
				break;

			//********************************************************************//
			case R.id.iVcityOptionsShip:
				getStats("ShipData", true);
	        	tVStatsHeadText.setText(getString(R.string.statsShipsHead));
	        	tVStatsBottomText.setText(getString(R.string.statsShipsNoShips));
				tVStatsHeadText.setBackgroundResource(R.drawable.window_background_brown_gallery_btn);
				break;

			//********************************************************************//
			case R.id.iVcityOptionsCityGoods:
				getStats("CityData", true);
				tVStatsHeadText.setText(getString(R.string.statsCitiesHead));
				tVStatsBottomText.setText(getString(R.string.statsCitiesNo));
				tVStatsHeadText.setBackgroundResource(R.drawable.window_background_brown_gallery_btn);
				break;

	        //********************************************************************//
			case R.id.iVcityOptionsArt:
				getStats("PaintingsData", true);
	        	tVStatsHeadText.setText(getString(R.string.statsPaintingsHead));
	        	tVStatsBottomText.setText(getString(R.string.statsPaintingsNo));
				tVStatsHeadText.setBackgroundResource(R.drawable.window_background_gallery_back7_violet);
				break;

			//********************************************************************//
			case R.id.iVStatsTravel:
				getStats("TravelData", true);
				tVStatsHeadText.setText(getString(R.string.statsTravelHead));
				tVStatsBottomText.setText(getString(R.string.statsTravelNo));
				tVStatsHeadText.setBackgroundResource(R.drawable.window_background_gold_border);
				break;

		}// Fin switch

		// setBackgroundResource can replace a view's padding with the padding of the new drawable.
		// Padding is therefore set again after every case: 10dp left, 7dp top and bottom, 0 right.
		tVStatsHeadText.setPadding(dpToPx(10),dpToPx(7),0,dpToPx(7));
		
	}// Fin onClickMainMenue
	
	
	
	//***************************************************************************//
	//***************************************************************************//
	//                                getStats                                   //
	//***************************************************************************//
	//***************************************************************************//			
	private void getStats(String Data, Boolean showWaitDialog) {
		
		
		
		// Request stats
   		DownloadTask = newBoundTask();
   		// Each category name maps to one server function code. onSuccess dispatches on the same
   		// six codes, so a new category needs a matching branch there and a receive method.
   		if (Data.equals("PlantData"))		DownloadTask.paramFunction = "GETSTATSPLANTS";
   		if (Data.equals("ShipData"))		DownloadTask.paramFunction = "GETSTATSSHIPS";
   		if (Data.equals("CityData"))		DownloadTask.paramFunction = "GETSTATSCITIES";
   		if (Data.equals("ForwardData"))		DownloadTask.paramFunction = "GETSTATSFORWARDS";
		if (Data.equals("PaintingsData"))	DownloadTask.paramFunction = "GETSTATSPAINTINGS";
		if (Data.equals("TravelData"))		DownloadTask.paramFunction = "GETSTATSTRAVEL";

		// Sent with every request. The reply's version check decides whether CheckForErrors sends
		// the player to the store page.
		DownloadTask.paramVersion	= "0.762";
		DownloadTask.paramID		= UserID;
		DownloadTask.paramWorldId	= WorldId;
   		// True for menu taps and the first load. Refreshes triggered after an action in the
   		// painting dialog pass false, so no wait dialog covers the open dialog.
   		DownloadTask.showWaitDialog = showWaitDialog;
   		// If execute throws, the failure is logged only in debug mode and nothing is shown to the
   		// player.
   		try {
   			// The request goes to a fixed host with the path taken from ActivityMain.WWWurl.
   			DownloadTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
   	    } 
   	    catch (Exception e) { 
   	    	if (ActivityMain.DebugMode) Log.v("VermeerTag","Exception: " + e.getMessage());
   	    }
		
   	}// Fin getStats
	
	
	/**
	 * Builds a new task for each request, with this activity, the wait message, the shared
	 * listener, and a TaskField whose set writes a task into the DownloadTask field. Callers then
	 * fill the param fields and call execute once.
	 */
	private DownloadTask newBoundTask() {
		return new DownloadTask(ActivityStats.this, getString(R.string.pleaseWaitMsg), onResponseListener, new DownloadTask.TaskField() {
			public void set(DownloadTask replied) { DownloadTask = replied; }
		});
	}


	/**
	 * One listener serves every request from this screen. It dispatches on the paramFunction of
	 * the task in the DownloadTask field, which newBoundTask points at the task whose response
	 * has arrived, so a response is routed by the request that produced it.
	 */
	protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
		
		
		// Branches are tested one after another against the DownloadTask field. Each branch calls
		// CheckForErrors first and returns when it reports a problem. Several receive methods call
		// getStats, which points the field at a new paintings request. Because the paintings test
		// comes before those branches, no later branch matches that new request within the same
		// call. Reordering the branches could change this.
		@Override
		public void onSuccess() {
   			
			// GetStats Plants
	   		if(DownloadTask.paramFunction.equals("GETSTATSPLANTS")) {
	   			if(!CheckForErrors(DownloadTask)) return;
	   			receiveStatsPlants(DownloadTask.result);
	   		}
			// GetStats Ships
			if(DownloadTask.paramFunction.equals("GETSTATSSHIPS")) {
				if(!CheckForErrors(DownloadTask)) return;
				receiveStatsShips(DownloadTask.result);
			}
	   		// GetStats Cities
	   		if(DownloadTask.paramFunction.equals("GETSTATSCITIES")) {
	   			if(!CheckForErrors(DownloadTask)) return;
	   			receiveStatsCities(DownloadTask.result);
	   		}
			// GetStats Forwards
			if(DownloadTask.paramFunction.equals("GETSTATSFORWARDS")) {
				if(!CheckForErrors(DownloadTask)) return;
				receiveStatsForwards(DownloadTask.result);
			}
			// GetStats Paintings
			if(DownloadTask.paramFunction.equals("GETSTATSPAINTINGS")) {
				if(!CheckForErrors(DownloadTask)) return;
				receiveStatsPaintings(DownloadTask.result);
			}
			// GetStats Travel
			if(DownloadTask.paramFunction.equals("GETSTATSTRAVEL")) {
				if(!CheckForErrors(DownloadTask)) return;
				receiveStatsTravel(DownloadTask.result);
			}
			// reqExpertise
			if(DownloadTask.paramFunction.equals("REQEXPERTISE")) {
				if(!CheckForErrors(DownloadTask)) return;
				receiveReqExpertise(DownloadTask.result);
			}
			// reqExpertiseSpeed
			if(DownloadTask.paramFunction.equals("REQEXPERTISESPEED")) {
				if(!CheckForErrors(DownloadTask)) return;
				receiveReqExpertiseSpeed(DownloadTask.result);
			}
			// reqGiveAway
			if(DownloadTask.paramFunction.equals("REQGIVEAWAY")) {
				if(!CheckForErrors(DownloadTask)) return;
				// A successful give-away needs no reply parsing; the painting list is simply
				// reloaded without a wait dialog.
				getStats("PaintingsData",false);
			}
			// startAuction
			if(DownloadTask.paramFunction.equals("STARTAUCTION")) {
				if(!CheckForErrors(DownloadTask)) return;
				receiveStartAuction(DownloadTask.result);
			}

		}// Fin onSuccess
		
		
		@Override
		public void onFailure(String message) {
			// Shows the timeout text for 10 seconds and then hides it. Unlike the timeout path in
			// CheckForErrors, the activity stays open. No button-pressed flag is touched here.
			if (ActivityMain.DebugMode) Log.v("TMP","Error: " + message);
			TextView tv = (TextView)findViewById(R.id.tVError);
			tv.setText(getString(R.string.ErrorTimeout));
			tv.setVisibility(View.VISIBLE);
			Handler handler = new Handler();
			Runnable r = new Runnable() {
					@Override
					public void run() {TextView tv = (TextView)findViewById(R.id.tVError); tv.setVisibility(View.GONE);}
			};
			handler.postDelayed(r, 10000);
			
		}// Fin onFailure
		
		
	};// End onResponseListener
	
	
	
	 /**
	  * A reply is used only when FUN is "getStatsPlants" and RES is "Ok". A list field of 10
	  * characters or fewer counts as empty and shows the bottom text instead of the list. For
	  * example, "4%%a##7%%b" has exactly 10 characters and is treated as empty, while
	  * "4%%ab##7%%c" yields ids [4, 7]. A record whose first part is not an integer throws; the
	  * catch logs it, with the lists already cleared and the adapter removed.
	  */
	 private void receiveStatsPlants(String RegisterResult) {

		 try {
			JSONObject jObject = new JSONObject(RegisterResult);
			if(jObject.has("FUN")) if(jObject.getString("FUN").equals("getStatsPlants"))  {
				if(jObject.has("RES")) {
					if(jObject.getString("RES").equals("Ok")) {
						if(jObject.getString("allStatsPlants").length()>10) {
							String[] sArray = (jObject.getString("allStatsPlants")).split("##");
							ListVContent.setVisibility(View.VISIBLE);
							findViewById(R.id.tVStatsBottomText).setVisibility(View.GONE);
							// removeAll with the list itself as argument empties it. The adapter
							// is detached before the static lists are refilled.
							AllContent.removeAll(AllContent);
							AllContentIds.removeAll(AllContentIds);
							ListVContent.setAdapter(null);
							for(int i=0;i<sArray.length;i++) {
								String[] bArray = (sArray[i]).split("%%");
								AllContentIds.add(Integer.parseInt(bArray[0]));
								AllContent.add(sArray[i]);
							}// end for
							// The adapter gets an array copy of AllContent, in the same order as
							// AllContentIds.
							String[] StringArrayContent = AllContent.toArray(new String[AllContent.size()]);
							ListArrayAdapterStatsPlants Adapter = new ListArrayAdapterStatsPlants(this, StringArrayContent);
							// Plants need no item action. Clearing the listener stops a handler
							// left by the paintings or travel list from firing on this list.
							ListVContent.setOnItemClickListener(null);
							ListVContent.setAdapter( Adapter );
						} else { // Leer, falls Item gelöscht
							ListVContent.setVisibility(View.GONE);
							findViewById(R.id.tVStatsBottomText).setVisibility(View.VISIBLE);
						}
					}
				}
			}
		} catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR","Exception JSON (1)..." +  e.getMessage());
		}
	 }//Fin receiveStatsPlants


		/**
		 * Same flow as the plant list, for FUN "getStatsShips" and the field allStatsShips;
		 * replies of 10 characters or fewer show the empty text.
		 */
		private void receiveStatsShips(String RegisterResult) {

			try {
				JSONObject jObject = new JSONObject(RegisterResult);
				if(jObject.has("FUN")) if(jObject.getString("FUN").equals("getStatsShips"))  {
					if(jObject.has("RES")) {
						if(jObject.getString("RES").equals("Ok")) {
							if(jObject.getString("allStatsShips").length()>10) {
								String[] sArray = (jObject.getString("allStatsShips")).split("##");
								ListVContent.setVisibility(View.VISIBLE);
								findViewById(R.id.tVStatsBottomText).setVisibility(View.GONE);
								AllContent.removeAll(AllContent);
								AllContentIds.removeAll(AllContentIds);
								ListVContent.setAdapter(null);
								for(int i=0;i<sArray.length;i++) {
									String[] bArray = (sArray[i]).split("%%");
									AllContentIds.add(Integer.parseInt(bArray[0]));
									AllContent.add(sArray[i]);
								}// end for
								String[] StringArrayContent = AllContent.toArray(new String[AllContent.size()]);
								ListArrayAdapterStatsShips Adapter = new ListArrayAdapterStatsShips(this, StringArrayContent);
								ListVContent.setOnItemClickListener(null);
								ListVContent.setAdapter( Adapter );
							} else { // Leer, falls Item gelöscht
								ListVContent.setVisibility(View.GONE);
								findViewById(R.id.tVStatsBottomText).setVisibility(View.VISIBLE);
							}
						}
					}
				}
			} catch (Exception e) {
				if (ActivityMain.DebugMode) Log.v("ERROR","Exception JSON (1)..." +  e.getMessage());
			}
		}//Fin receiveStatsShips


		 /**
		  * Same flow as the plant list, for FUN "getStatsCities" and the field allStatsCities,
		  * with no item action.
		  */
		 private void receiveStatsCities(String RegisterResult) {
	
			 try {
				JSONObject jObject = new JSONObject(RegisterResult);
				if(jObject.has("FUN")) if(jObject.getString("FUN").equals("getStatsCities"))  {
					if(jObject.has("RES")) {
						if(jObject.getString("RES").equals("Ok")) {
							if(jObject.getString("allStatsCities").length()>10) {
								String[] sArray = (jObject.getString("allStatsCities")).split("##");
								ListVContent.setVisibility(View.VISIBLE);
								findViewById(R.id.tVStatsBottomText).setVisibility(View.GONE);
								AllContent.removeAll(AllContent);
								AllContentIds.removeAll(AllContentIds);
								ListVContent.setAdapter(null);
								for(int i=0;i<sArray.length;i++) {
									String[] bArray = (sArray[i]).split("%%");
									AllContentIds.add(Integer.parseInt(bArray[0]));
									AllContent.add(sArray[i]);
								}// end for
								String[] StringArrayContent = AllContent.toArray(new String[AllContent.size()]);
								ListArrayAdapterStatsCities Adapter = new ListArrayAdapterStatsCities(this, StringArrayContent);
								ListVContent.setOnItemClickListener(null);
								ListVContent.setAdapter( Adapter );
							} else { // Leer, falls Item gelöscht
								ListVContent.setVisibility(View.GONE);
								findViewById(R.id.tVStatsBottomText).setVisibility(View.VISIBLE);
							}
						}
					}
				}
			} catch (Exception e) {
				if (ActivityMain.DebugMode) Log.v("ERROR","Exception JSON (1)..." +  e.getMessage());
			}
		 }//Fin receiveStatsCities


		/**
		 * Same flow as the plant list, except that a missing allStatsForwards key is also treated
		 * as an empty list instead of throwing inside the try block.
		 */
		private void receiveStatsForwards(String RegisterResult) {
			
			 try {
				JSONObject jObject = new JSONObject(RegisterResult);
				if(jObject.has("FUN")) if(jObject.getString("FUN").equals("getStatsForwards"))  {
					if(jObject.has("RES")) {
						if(jObject.getString("RES").equals("Ok")) {
							if(jObject.has("allStatsForwards")) {
								if(jObject.getString("allStatsForwards").length()>10) {
									String[] sArray = (jObject.getString("allStatsForwards")).split("##");
									ListVContent.setVisibility(View.VISIBLE);
									findViewById(R.id.tVStatsBottomText).setVisibility(View.GONE);
									AllContent.removeAll(AllContent);
									AllContentIds.removeAll(AllContentIds);
									ListVContent.setAdapter(null);
									for(int i=0;i<sArray.length;i++) {
										String[] bArray = (sArray[i]).split("%%");
										AllContentIds.add(Integer.parseInt(bArray[0]));
										AllContent.add(sArray[i]);
									}// end for
									String[] StringArrayContent = AllContent.toArray(new String[AllContent.size()]);
									ListArrayAdapterStatsForwards Adapter = new ListArrayAdapterStatsForwards(this, StringArrayContent);
									ListVContent.setOnItemClickListener(null);
									ListVContent.setAdapter( Adapter );
								} else { // Leer, falls Item gelöscht
									ListVContent.setVisibility(View.GONE);
									findViewById(R.id.tVStatsBottomText).setVisibility(View.VISIBLE);
								}
							} else {  // Keine Forwards/Personen vorhanden
								ListVContent.setVisibility(View.GONE);
								findViewById(R.id.tVStatsBottomText).setVisibility(View.VISIBLE);
							}
						}
					}
				}
			} catch (Exception e) {
				if (ActivityMain.DebugMode) Log.v("ERROR","Exception JSON (1)..." +  e.getMessage());
			}
		 }//Fin receiveStatsForwards


		/**
		 * Same parsing as the other lists, plus a tap handler that opens the painting dialog. A
		 * missing allStatsPaintings key, or a value of 10 characters or fewer, shows the empty
		 * text.
		 */
		private void receiveStatsPaintings(String RegisterResult) {

			try {
				JSONObject jObject = new JSONObject(RegisterResult);
				if(jObject.has("FUN")) if(jObject.getString("FUN").equals("getStatsPaintings"))  {
					if(jObject.has("RES")) {
						if(jObject.getString("RES").equals("Ok")) {
							if(jObject.has("allStatsPaintings")) {
								if(jObject.getString("allStatsPaintings").length()>10) {

									// Keeps the split records in the Paintings field as well as in
									// AllContent.
									Paintings = new String[0];
									Paintings = (jObject.getString("allStatsPaintings")).split("##");
									ListVContent.setVisibility(View.VISIBLE);
									findViewById(R.id.tVStatsBottomText).setVisibility(View.GONE);
									AllContent.removeAll(AllContent);
									AllContentIds.removeAll(AllContentIds);
									ListVContent.setAdapter(null);
									for(int i=0;i<Paintings.length;i++) {
										String[] bArray = (Paintings[i]).split("%%");
										AllContentIds.add(Integer.parseInt(bArray[0]));
										AllContent.add(Paintings[i]);
									}// end for
									String[] StringArrayContent = AllContent.toArray(new String[AllContent.size()]);
									// The paintings adapter also receives Language, the language
									// chosen in onCreate.
									ListArrayAdapterStatsPaintings Adapter = new ListArrayAdapterStatsPaintings(this, StringArrayContent, Language);
									ListVContent.setAdapter( Adapter );

									// The tap passes the record's integer id and its list
									// position. showPainting reads the record from AllContent by
									// that position.
									ListVContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {

											// AllContent and AllContentIds are static and rebuilt
											// by each reply, so the position refers to the list as
											// last loaded.
											showPainting(AllContentIds.get(pos),pos);

										}// end onItemClick
									});// end OnItemListener


								} else { // Leer, falls Item gelöscht
									ListVContent.setVisibility(View.GONE);
									findViewById(R.id.tVStatsBottomText).setVisibility(View.VISIBLE);
								}
							} else { // Leer, falls Item gelöscht
								ListVContent.setVisibility(View.GONE);
								findViewById(R.id.tVStatsBottomText).setVisibility(View.VISIBLE);
							}
						}
					}
				}
			} catch (Exception e) {
				if (ActivityMain.DebugMode) Log.v("ERROR","Exception JSON (1)..." +  e.getMessage());
			}

		}//Fin receiveStatsPaintings


		/**
		 * Same parsing as the other lists. A missing allStatsTravel key or a short value shows the
		 * empty text. Each record's second "%%" part is a city name compared with the current
		 * city.
		 */
		private void receiveStatsTravel(String RegisterResult) {

			try {
				JSONObject jObject = new JSONObject(RegisterResult);
				if(jObject.has("FUN")) if(jObject.getString("FUN").equals("getStatsTravel"))  {
					if(jObject.has("RES")) {
						if(jObject.getString("RES").equals("Ok")) {
							if(jObject.has("allStatsTravel")) {
								if(jObject.getString("allStatsTravel").length()>10) {

									// Inhalt darstellen
									String[] sArray = (jObject.getString("allStatsTravel")).split("##");
									ListVContent.setVisibility(View.VISIBLE);
									findViewById(R.id.tVStatsBottomText).setVisibility(View.GONE);
									AllContent.removeAll(AllContent);
									AllContentIds.removeAll(AllContentIds);
									ListVContent.setAdapter(null);
									for(int i=0;i<sArray.length;i++) {
										String[] bArray = (sArray[i]).split("%%");
										AllContentIds.add(Integer.parseInt(bArray[0]));
										AllContent.add(sArray[i]);
									}// end for
									String[] StringArrayContent = AllContent.toArray(new String[AllContent.size()]);
									ListArrayAdapterStatsTravel Adapter = new ListArrayAdapterStatsTravel(this, StringArrayContent);
									ListVContent.setAdapter( Adapter );


									// Reiseziel auswählen
									ListVContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {

											// Ausgewählte Stadt prüfen
											if (ThisGameIsTraveling.equals("1")) {
												Toast.makeText(getApplicationContext(), getString(R.string.statsTravelAlreadyTraveling), Toast.LENGTH_LONG).show();
											} else {

												// Re-splits the tapped record from AllContent. Part
												// 1 is the destination, and choosing the city the
												// player is already in only shows a toast.
												String[] sArray = (AllContent.get(pos)).split("%%");
												if(ThisGameCity.equals(sArray[1])) {
													Toast.makeText(getApplicationContext(), getString(R.string.statsTravelAlreadyInCity), Toast.LENGTH_LONG).show();
												} else {

													// Ziel speichern und zurück in Hauptansicht.
													SharedPreferences.Editor editor = ArtTraderPrefs.edit();
													editor.putString("AppPrefsGoToTarget", sArray[1]);
													editor.commit();

													finish();

												}

											}

										}// end onItemClick
									});// end OnItemListener


								} else { // Leer, falls Item gelöscht
									ListVContent.setVisibility(View.GONE);
									findViewById(R.id.tVStatsBottomText).setVisibility(View.VISIBLE);
								}
							} else { // Leer, falls Item gelöscht
								ListVContent.setVisibility(View.GONE);
								findViewById(R.id.tVStatsBottomText).setVisibility(View.VISIBLE);
							}
						}
					}
				}
			} catch (Exception e) {
				if (ActivityMain.DebugMode) Log.v("ERROR","Exception JSON (1)..." +  e.getMessage());
			}

		}//Fin receiveStatsTravel








	/**
	 * Builds and shows the full-screen painting dialog from the "%%" record at pos in AllContent.
	 * Parts 1 (number), 2 (value), 3 (expertise state: "no", "inProgress" or "yes"), 4, 6 and 7
	 * (display texts) and 10 (auction flag) are always read, so a record needs at least 11 parts.
	 * Parts 8, 9 and 11 to 13 are read only in some branches. Calls made while a dialog is open
	 * return at once.
	 */
	public void showPainting(final Integer thisPainting, final int pos) {

		if(PaintingOpen) return;
		PaintingOpen = true;

		// Dialog vorbereiten
		onePaintingDialog	= new Dialog(ActivityStats.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		onePaintingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent background and cleared dim flag leave the activity visible around the
		// popup layout. The dialog can be cancelled with back.
		onePaintingDialog.setContentView(R.layout.popup_stats_painting);
		onePaintingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		onePaintingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		onePaintingDialog.setCancelable(true);

		// The dismiss listener is the only place shown that clears PaintingOpen, so every close
		// path, including cancel and timed dismissals, re-enables showPainting.
		onePaintingDialog.setOnDismissListener(new Dialog.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog) {PaintingOpen = false;}
		});

		String ThisPaint[] = (AllContent.get(pos)).split("%%");
		// Part 1 is the painting number. It picks the description entry and the "paint_" drawable
		// and is sent as paramValue in requests. If it is not numeric, bildnummer stays 0.
		int bildnummer = 0;
		try {
			bildnummer = Integer.parseInt(ThisPaint[1]);
		} catch (NumberFormatException e) {
			if (ActivityMain.DebugMode) Log.v("ERROR","Exception: " + e.getMessage());
		}

		// Beschreibungstext laden
		String[] PaintingsDescriptionsArray = getResources().getStringArray(R.array.paintingsDescriptions);

		// Titel, Maler und Beschreibung setzen
		TextView popPaintHead = (TextView) onePaintingDialog.findViewById(R.id.tVpopPaintHead);
		// Part 7 fills the heading, and part 4 goes to the view with id tvPopPainter, despite the
		// local name.
		popPaintHead.setText(ThisPaint[7]);

		TextView tvPopDate = (TextView) onePaintingDialog.findViewById(R.id.tvPopPainter);
		tvPopDate.setText(ThisPaint[4]);

		TextView tvPaintDesc = (TextView) onePaintingDialog.findViewById(R.id.tVPaintDesc);
		// When the description entry at the painting number is shorter than 5 characters, the
		// previous entry is shown instead. For example, with number 12 and a 2-character entry at
		// index 12, entry 11 is displayed.
		if(PaintingsDescriptionsArray[bildnummer].length()<5) { // Eventuell PatchID out of Boundary
			String FullDesc = PaintingsDescriptionsArray[bildnummer-1];
			tvPaintDesc.setText(FullDesc);
		} else {
			String FullDesc = PaintingsDescriptionsArray[bildnummer];
			tvPaintDesc.setText(FullDesc);
		}

		// The view with id tvPopDate shows part 6 after the date label and part 2 after the value
		// label.
		TextView tvPopPainter = (TextView) onePaintingDialog.findViewById(R.id.tvPopDate);
		tvPopPainter.setText(getString(R.string.statsPaintingsDate) + " " + ThisPaint[6] + " / " + getString(R.string.statsPaintingsValue) + " " + ThisPaint[2]);


		// Bild im Popup einbetten
		ImageView iVPainting = (ImageView)onePaintingDialog.findViewById(R.id.iVPainting);
		// Looks up the drawable named "paint_" plus part 1 in this package; getIdentifier returns
		// 0 when no resource has that name.
		int PaintResourceNew = getApplicationContext().getResources().getIdentifier("paint_" + ThisPaint[1], "drawable", getApplicationContext().getPackageName());
		iVPainting.setImageResource(PaintResourceNew);

		// Close Button
		 ImageView iVClose = (ImageView)onePaintingDialog.findViewById(R.id.iVClose);
		 // Closes the dialog only while it is open; the dismiss listener then clears PaintingOpen.
		 iVClose.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {

				 playPunch(view);
				 if(PaintingOpen) onePaintingDialog.dismiss();

			 }
		 });

		final ImageView iVExpertiseResult = (ImageView)onePaintingDialog.findViewById(R.id.iVExpertiseResult);

		final TextView tVButtonGetExpertise = (TextView) onePaintingDialog.findViewById(R.id.tVButtonGetExpertise);
		final TextView tVExpertiseResult = (TextView) onePaintingDialog.findViewById(R.id.tVExpertiseResult);
		final TextView tVButtonDropPainting = (TextView) onePaintingDialog.findViewById(R.id.tVButtonDropPainting);

		// The final copies let the anonymous listeners below capture the views. The sale,
		// expertise and give-away buttons work as tabs: the selected one gets window_back_chat8
		// and the others window_back_chat12, and padding is reset after each background change.
		final TextView tVButtonSale = (TextView) onePaintingDialog.findViewById(R.id.tVButtonSale);
		final TextView finalTVButtonGetExpertise = tVButtonGetExpertise;
		final TextView finalTVButtonSale = tVButtonSale;

		// Kunsti geben
		final TextView finalTVButtonDropPainting = tVButtonDropPainting;
		// Switches the dialog to the give-away panel. It hides the sale and cost views and reuses
		// tVButtonOrderExpertise as the confirm button, with new text and a new click listener
		// that replaces any listener the expertise tab set.
		tVButtonDropPainting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Buttons raus
				finalTVButtonSale.setBackgroundResource(R.drawable.window_back_chat12);
				finalTVButtonSale.setPadding(dpToPx(7),dpToPx(3),dpToPx(7),dpToPx(3));

				finalTVButtonGetExpertise.setBackgroundResource(R.drawable.window_back_chat12);
				finalTVButtonGetExpertise.setPadding(dpToPx(7),dpToPx(3),dpToPx(7),dpToPx(3));

				finalTVButtonDropPainting.setBackgroundResource(R.drawable.window_back_chat8);
				finalTVButtonDropPainting.setPadding(dpToPx(7),dpToPx(3),dpToPx(7),dpToPx(3));

				// ExpertiseKostenfreim. Text setzen
				onePaintingDialog.findViewById(R.id.tVSaleMinBetHead).setVisibility(View.GONE);
				onePaintingDialog.findViewById(R.id.linLayMinBet).setVisibility(View.GONE);
				onePaintingDialog.findViewById(R.id.tVButtonStartSale).setVisibility(View.GONE);
				onePaintingDialog.findViewById(R.id.tVSaleHead).setVisibility(View.GONE);
				onePaintingDialog.findViewById(R.id.tVSaleData).setVisibility(View.GONE);
				onePaintingDialog.findViewById(R.id.linLayExpertiseCost).setVisibility(View.GONE);
				onePaintingDialog.findViewById(R.id.linLayExpertiseSpeedCost).setVisibility(View.GONE);

				TextView tVExpertiseHead = (TextView)onePaintingDialog.findViewById(R.id.tVExpertiseHead);
				tVExpertiseHead.setText(getString(R.string.statsPaintingsGiveAwayHead));
				tVExpertiseHead.setVisibility(View.VISIBLE);

				tVExpertiseResult.setVisibility(View.VISIBLE);
				tVExpertiseResult.setText(getString(R.string.statsPaintingsGiveAwayInfo));
				tVExpertiseResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text12sp));

				// Expertise Button
				TextView tVButtonOrderExpertise = (TextView)onePaintingDialog.findViewById(R.id.tVButtonOrderExpertise);
				tVButtonOrderExpertise.setText(getString(R.string.statsPaintingsGiveAwayBtn));
				tVButtonOrderExpertise.setVisibility(View.VISIBLE);
				tVButtonOrderExpertise.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// Bild weg
						view.setEnabled(false);
						playPunch(view);

						DownloadTask = newBoundTask();
						DownloadTask.paramFunction = "REQGIVEAWAY";
						DownloadTask.paramVersion	= "0.762";
						DownloadTask.paramValue		= ThisPaint[1];
						DownloadTask.paramID        = UserID;
						DownloadTask.paramWorldId	= WorldId;
						DownloadTask.showWaitDialog = false;
						try {DownloadTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
						} catch (Exception e) { if (ActivityMain.DebugMode) Log.v("VermeerTag","Exception: " + e.getMessage()); }

						// Ausblenden und rausscrollen
						LinearLayout lLMessage = (LinearLayout) onePaintingDialog.findViewById(R.id.lLMsg);
						AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
						animation.setInterpolator(new DecelerateInterpolator());
						animation.setDuration(3000);
						lLMessage.startAnimation(animation);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {onePaintingDialog.dismiss();}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});


					}
				});


			}
		});


		// Expertise Button
		if(ThisPaint[3].equals("no")) {
			tVButtonGetExpertise.setVisibility(View.VISIBLE);
			tVButtonGetExpertise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// ExpertiseKostenfreim. Text setzen
					onePaintingDialog.findViewById(R.id.tVSaleMinBetHead).setVisibility(View.GONE);
					onePaintingDialog.findViewById(R.id.linLayMinBet).setVisibility(View.GONE);
					onePaintingDialog.findViewById(R.id.tVButtonStartSale).setVisibility(View.GONE);
					onePaintingDialog.findViewById(R.id.tVSaleHead).setVisibility(View.GONE);
					onePaintingDialog.findViewById(R.id.tVSaleData).setVisibility(View.GONE);

					finalTVButtonSale.setBackgroundResource(R.drawable.window_back_chat12);
					finalTVButtonSale.setPadding(dpToPx(7),dpToPx(3),dpToPx(7),dpToPx(3));
					finalTVButtonGetExpertise.setBackgroundResource(R.drawable.window_back_chat8);
					finalTVButtonGetExpertise.setPadding(dpToPx(7),dpToPx(3),dpToPx(7),dpToPx(3));
					finalTVButtonDropPainting.setBackgroundResource(R.drawable.window_back_chat12);
					finalTVButtonDropPainting.setPadding(dpToPx(7),dpToPx(3),dpToPx(7),dpToPx(3));

					// Rewrites the shared heading, result text and order button for the expertise
					// panel. A tab chosen earlier may have left its own text and listener there.
					TextView tVExpertiseHead = (TextView)onePaintingDialog.findViewById(R.id.tVExpertiseHead);
					tVExpertiseHead.setText(getString(R.string.statsPaintingsExpertiseCosts));
					tVExpertiseHead.setVisibility(View.VISIBLE);

					onePaintingDialog.findViewById(R.id.linLayExpertiseCost).setVisibility(View.VISIBLE);

					// Costs ??
					tVExpertiseResult.setVisibility(View.VISIBLE);
					tVExpertiseResult.setText(getString(R.string.statsPaintingsNot2));
					tVExpertiseResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text18sp));

					// Expertise Button
					TextView tVButtonOrderExpertise = (TextView)onePaintingDialog.findViewById(R.id.tVButtonOrderExpertise);
					tVButtonOrderExpertise.setText(getString(R.string.statsPaintingsGetExpertiseOrder));
					tVButtonOrderExpertise.setVisibility(View.VISIBLE);

					// Kosten setzen
					int expPrice		= 1000000000; // ziemlich viel
					int SilverCoins		= 0;
					final TextView tVExpertiseCosts = (TextView)onePaintingDialog.findViewById(R.id.tVExpertiseCosts);
					tVExpertiseCosts.setText(ThisPaint[9]);
					try {
						SilverCoins			= Integer.parseInt(ThisGameSilver);
						expPrice			= Integer.parseInt(ThisPaint[9].replace(".",""));
					} catch (NumberFormatException e) {if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (changeShareBuyValue Main) " +  e.getMessage());   }
					if(SilverCoins<expPrice) tVExpertiseCosts.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					else tVExpertiseCosts.setPaintFlags(0);

					// Expertise beauftragen
					final int expPriceFin = expPrice;
					final int SilverCoinsFin = SilverCoins;
					// Replaces any earlier listener on the shared order button, such as the
					// give-away confirm.
					tVButtonOrderExpertise.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {

							// This flag blocks repeat orders while one is pending. It is set
							// further below, before the silver check, and receiveReqExpertise
							// clears it, also for a reply that comes after the dialog has closed.
							if(buttonReqExpPressed) return;

							// The expertise tab is hidden and the coin animation plays before the
							// funds check, so both happen even when the order is then refused.
							finalTVButtonGetExpertise.setVisibility(View.GONE);

							final Dialog AniCoinsDialog;
							// A separate transparent full-screen dialog carries the three coin
							// images. It is dismissed after 2200 ms if it is still showing, which
							// outlasts the longest coin path (1700 ms).
							AniCoinsDialog	= new Dialog(ActivityStats.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
							AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
							AniCoinsDialog.setCancelable(true);
							AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
							AniCoinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							AniCoinsDialog.show();
							Handler handler = new Handler();
							Runnable r = new Runnable() {
								@Override
								public void run() {
									if(AniCoinsDialog.isShowing()) AniCoinsDialog.dismiss();
								}
							};
							handler.postDelayed(r, 2200);

							final ImageView iVCoin = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin);
							final ImageView iVCoin2 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin2);
							final ImageView iVCoin3 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin3);
							ImageView artOptionsButton = (ImageView)findViewById(R.id.iVcityOptionsArt);

							iVCoin.setImageResource(R.drawable.coins_silver_animation);
							iVCoin2.setImageResource(R.drawable.coins_silver_animation);
							iVCoin3.setImageResource(R.drawable.coins_silver_animation);

							iVCoin.setRotation((float)(Math.random()*360));
							iVCoin2.setRotation((float)(Math.random()*360));
							iVCoin3.setRotation((float)(Math.random()*360));

							// Coin targets come from the on-screen position of the expertise tab,
							// moved 60dp down and 140dp left, and from the art menu button's x
							// position. Random spreads of up to 150dp across and 70dp down are
							// added, or 70dp up for the third coin.
							int[] ButtonLocation; ButtonLocation = new int[2]; tVButtonGetExpertise.getLocationOnScreen(ButtonLocation);
							int ButtonTop =  ButtonLocation[1] + dpToPx(60);
							int ButtonLeft =  ButtonLocation[0] - dpToPx(140);

							int[] ClickLocation; ClickLocation = new int[2]; artOptionsButton.getLocationOnScreen(ClickLocation);
							final int ClickLeft =  ClickLocation[0];

							// iVCoin I
							AnimationSet animationIVC1 = new AnimationSet(false); //false means don't share interpolators
							ArcTranslateAnimation animationIVC1M = new ArcTranslateAnimation(0,ClickLeft, 0,  ButtonLeft + dpToPx((int)(Math.random()*150)), 0, 0, 0, ButtonTop + dpToPx((int)(Math.random()*70)));
							animationIVC1M.setDuration(1700);
							animationIVC1M.setFillAfter(true);
							animationIVC1M.setInterpolator(new DecelerateInterpolator());
							animationIVC1M.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) { iVCoin.setVisibility(View.VISIBLE);  }
								@Override
								public void onAnimationEnd(Animation animation) { }
								@Override
								public void onAnimationRepeat(Animation animation) {}
							});
							animationIVC1.addAnimation(animationIVC1M);
							// One alpha animation, fading from 1 to 0 for 400 ms after 1100 ms, is
							// added to all three coin sets.
							AlphaAnimation animationACA11 = new AlphaAnimation(1f, 0f);
							animationACA11.setStartOffset(1100);
							animationACA11.setDuration(400);
							animationIVC1.addAnimation(animationACA11);
							iVCoin.clearAnimation();
							iVCoin.startAnimation(animationIVC1);

							// iVCoin II
							AnimationSet animationIVC2 = new AnimationSet(false); //false means don't share interpolators
							// The second and third coins start 100 ms and 200 ms later and run 100
							// ms and 200 ms shorter, so all three coins finish their paths at 1700
							// ms.
							ArcTranslateAnimation animationIVC2M = new ArcTranslateAnimation(0,ClickLeft, 0,  ButtonLeft + dpToPx((int)(Math.random()*150)), 0, 0, 0, ButtonTop + dpToPx((int)(Math.random()*70)));
							animationIVC2M.setDuration(1600);
							animationIVC2M.setFillAfter(true);
							animationIVC2M.setInterpolator(new DecelerateInterpolator());
							animationIVC2M.setStartOffset(100);
							animationIVC2M.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) { iVCoin2.setVisibility(View.VISIBLE); }
								@Override
								public void onAnimationEnd(Animation animation) { }
								@Override
								public void onAnimationRepeat(Animation animation) { }
							});
							animationIVC2.addAnimation(animationIVC2M);
							animationIVC2.addAnimation(animationACA11);
							iVCoin2.startAnimation(animationIVC2);

							// iVCoin III
							AnimationSet animationIVC3 = new AnimationSet(false); //false means don't share interpolators
							ArcTranslateAnimation animationIVC3M = new ArcTranslateAnimation(0,ClickLeft, 0,  ButtonLeft + dpToPx((int)(Math.random()*150)), 0, 0, 0, ButtonTop - dpToPx((int)(Math.random()*70)));
							animationIVC3M.setDuration(1500);
							animationIVC3M.setFillAfter(true);
							animationIVC3M.setInterpolator(new DecelerateInterpolator());
							animationIVC3M.setStartOffset(200);
							animationIVC3M.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) { iVCoin3.setVisibility(View.VISIBLE); }
								@Override
								public void onAnimationEnd(Animation animation) { }
								@Override
								public void onAnimationRepeat(Animation animation) { }
							});
							animationIVC3.addAnimation(animationIVC3M);
							animationIVC3.addAnimation(animationACA11);
							iVCoin3.startAnimation(animationIVC3);


							// Request Data
							buttonReqExpPressed = true;
							playPunch(v);
							if(SilverCoinsFin<expPriceFin) {buttonReqExpPressed = false; Toast.makeText(getApplicationContext(),getString(R.string.failLowSilver), Toast.LENGTH_LONG).show(); return;}

							// The expertise order sends the painting number without a wait dialog;
							// the coin dialog covers the wait instead.
							DownloadTask = newBoundTask();
							DownloadTask.paramFunction = "REQEXPERTISE";
							DownloadTask.paramVersion	= "0.762";
							DownloadTask.paramValue		= ThisPaint[1];
							DownloadTask.paramID        = UserID;
							DownloadTask.paramWorldId	= WorldId;
							DownloadTask.showWaitDialog = false;
							try {DownloadTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
							} catch (Exception e) { if (ActivityMain.DebugMode) Log.v("VermeerTag","Exception: " + e.getMessage()); }

						}
					});

				}
			});

			// Default expertise view before any tab is clicked: the "not examined" text at 18sp,
			// with the cost row and order button hidden.
			tVExpertiseResult.setVisibility(View.VISIBLE);
			tVExpertiseResult.setText(getString(R.string.statsPaintingsNot2));
			tVExpertiseResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text18sp));

			onePaintingDialog.findViewById(R.id.linLayExpertiseCost).setVisibility(View.GONE);
			onePaintingDialog.findViewById(R.id.tVButtonOrderExpertise).setVisibility(View.GONE);
		}// end if

		// Button ausblenden, no gibt es nicht
		if(ThisPaint[3].equals("inProgress")) {

			tVButtonGetExpertise.setVisibility(View.GONE);
			onePaintingDialog.findViewById(R.id.linLayExpertiseCost).setVisibility(View.GONE);
			onePaintingDialog.findViewById(R.id.tVButtonOrderExpertise).setVisibility(View.GONE);

			// In Progress Time
			if(!ThisPaint[13].equals("0")) {
				// Expertise Speed Button
				LinearLayout linLayExpertiseSpeedCost = (LinearLayout)onePaintingDialog.findViewById(R.id.linLayExpertiseSpeedCost);
				linLayExpertiseSpeedCost.setVisibility(View.VISIBLE);
				int ExpPriceSpeed	= 1000; int ThisGameGoldInt = 0;
				try {
					ThisGameGoldInt		= Integer.parseInt(ThisGameGold);
					ExpPriceSpeed		= Integer.parseInt(ThisPaint[13]);
				} catch (NumberFormatException e) {if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (changeShareBuyValue Main) " +  e.getMessage());   }

				// Beauftragen
				final int ThisGameGoldIntFin = ThisGameGoldInt;
				final int ExpPriceSpeedFin = ExpPriceSpeed;
				// The number of coins follows the gold price: one coin always, a second when the
				// price is above 1, and a third when it is above 2. A price of 2 shows two coins.
				linLayExpertiseSpeedCost.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {

						// The flag is set before the animation. It is cleared again only on the
						// low-gold path or in receiveReqExpertiseSpeed.
						if(buttonReqExpSpeedPressed) return;
						buttonReqExpSpeedPressed = true;

						final Dialog AniCoinsDialog;
						AniCoinsDialog	= new Dialog(ActivityStats.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
						AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
						AniCoinsDialog.setCancelable(true);
						AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						AniCoinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						AniCoinsDialog.show();
						Handler handler = new Handler();
						Runnable r = new Runnable() {
							@Override
							public void run() {
								if(AniCoinsDialog.isShowing()) AniCoinsDialog.dismiss();
							}
						};
						handler.postDelayed(r, 2200);

						final ImageView iVCoin = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin);
						final ImageView iVCoin2 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin2);
						final ImageView iVCoin3 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin3);
						ImageView artOptionsButton = (ImageView)findViewById(R.id.iVcityOptionsArt);

						iVCoin.setImageResource(R.drawable.coins_gold_animation);
						iVCoin2.setImageResource(R.drawable.coins_gold_animation);
						iVCoin3.setImageResource(R.drawable.coins_gold_animation);

						iVCoin.setRotation((float)(Math.random()*360));
						iVCoin2.setRotation((float)(Math.random()*360));
						iVCoin3.setRotation((float)(Math.random()*360));

						// The coins start from the expertise tab's position even though that tab
						// is hidden in this state, so the location comes from a hidden view.
						int[] ButtonLocation; ButtonLocation = new int[2]; tVButtonGetExpertise.getLocationOnScreen(ButtonLocation);
						int ButtonTop =  ButtonLocation[1] + dpToPx(60);
						int ButtonLeft =  ButtonLocation[0] - dpToPx(140);

						int[] ClickLocation; ClickLocation = new int[2]; artOptionsButton.getLocationOnScreen(ClickLocation);
						final int ClickLeft =  ClickLocation[0];

						// iVCoin I
						AnimationSet animationIVC1 = new AnimationSet(false); //false means don't share interpolators
						ArcTranslateAnimation animationIVC1M = new ArcTranslateAnimation(0,ClickLeft, 0,  ButtonLeft + dpToPx((int)(Math.random()*150)), 0, 0, 0, ButtonTop + dpToPx((int)(Math.random()*70)));
						animationIVC1M.setDuration(1700);
						animationIVC1M.setFillAfter(true);
						animationIVC1M.setInterpolator(new DecelerateInterpolator());
						animationIVC1M.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) { iVCoin.setVisibility(View.VISIBLE); }
							@Override
							public void onAnimationEnd(Animation animation) { }
							@Override
							public void onAnimationRepeat(Animation animation) {}
						});
						animationIVC1.addAnimation(animationIVC1M);
						AlphaAnimation animationACA11 = new AlphaAnimation(1f, 0f);
						animationACA11.setStartOffset(1100);
						animationACA11.setDuration(400);
						animationIVC1.addAnimation(animationACA11);
						iVCoin.clearAnimation();
						iVCoin.startAnimation(animationIVC1);

						// iVCoin II
						if (ExpPriceSpeedFin>1) {
							AnimationSet animationIVC2 = new AnimationSet(false); //false means don't share interpolators
							ArcTranslateAnimation animationIVC2M = new ArcTranslateAnimation(0, ClickLeft, 0, ButtonLeft + dpToPx((int) (Math.random() * 150)), 0, 0, 0, ButtonTop + dpToPx((int) (Math.random() * 70)));
							animationIVC2M.setDuration(1600);
							animationIVC2M.setFillAfter(true);
							animationIVC2M.setInterpolator(new DecelerateInterpolator());
							animationIVC2M.setStartOffset(100);
							animationIVC2M.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) { iVCoin2.setVisibility(View.VISIBLE); }

								@Override
								public void onAnimationEnd(Animation animation) { }

								@Override
								public void onAnimationRepeat(Animation animation) { }
							});
							animationIVC2.addAnimation(animationIVC2M);
							animationIVC2.addAnimation(animationACA11);
							iVCoin2.startAnimation(animationIVC2);

							// iVCoin III
							if (ExpPriceSpeedFin>2) {
								AnimationSet animationIVC3 = new AnimationSet(false); //false means don't share interpolators
								ArcTranslateAnimation animationIVC3M = new ArcTranslateAnimation(0, ClickLeft, 0, ButtonLeft + dpToPx((int) (Math.random() * 150)), 0, 0, 0, ButtonTop - dpToPx((int) (Math.random() * 70)));
								animationIVC3M.setDuration(1500);
								animationIVC3M.setFillAfter(true);
								animationIVC3M.setInterpolator(new DecelerateInterpolator());
								animationIVC3M.setStartOffset(200);
								animationIVC3M.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) { iVCoin3.setVisibility(View.VISIBLE); }

									@Override
									public void onAnimationEnd(Animation animation) { }

									@Override
									public void onAnimationRepeat(Animation animation) { }
								});
								animationIVC3.addAnimation(animationIVC3M);
								animationIVC3.addAnimation(animationACA11);
								iVCoin3.startAnimation(animationIVC3);
							}
						}

						playPunch(linLayExpertiseSpeedCost);

						// Kosten ?
						if(ThisGameGoldIntFin<ExpPriceSpeedFin) { buttonReqExpSpeedPressed = false; Toast.makeText(getApplicationContext(), getString(R.string.failLowGold), Toast.LENGTH_LONG).show(); return; }

						// Request ExpertiseSpeed
						DownloadTask = newBoundTask();
						DownloadTask.paramFunction = "REQEXPERTISESPEED";
						DownloadTask.paramVersion	= "0.762";
						DownloadTask.paramValue		= ThisPaint[1];
						DownloadTask.paramID        = UserID;
						DownloadTask.paramWorldId	= WorldId;
						DownloadTask.showWaitDialog = true;
						try {DownloadTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
						} catch (Exception e) { if (ActivityMain.DebugMode) Log.v("VermeerTag","Exception: " + e.getMessage()); }

					}
				});

				TextView tVExpertiseSpeedCosts = (TextView)onePaintingDialog.findViewById(R.id.tVExpertiseSpeedCosts);
				tVExpertiseSpeedCosts.setText(getString(R.string.statsPaintingsExpertiseSpeed) + " " + ThisPaint[13]);
			} // end Gold

			// Part 12 is inserted into the expected-date string. This text replaces the result
			// text even when a speed-up row is shown.
			tVExpertiseResult.setText(getString(R.string.statsPaintingsExpDate, ThisPaint[12]));
			tVExpertiseResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text18sp));
		}// end In Progress


		// Expertise finished: part 8 "no" shows the fake stamp and text, and any other value shows
		// the original text. The stamp image depends on Language being "de" or not.
		if(ThisPaint[3].equals("yes")) {
			tVButtonGetExpertise.setVisibility(View.GONE);

			// "Stamps"
			if(ThisPaint[8].equals("no")) {
				if(!Language.equals("de"))
					iVExpertiseResult.setImageResource(R.drawable.stamp_fake_en);
				else
					iVExpertiseResult.setImageResource(R.drawable.stamp_fake_de);
			} else {
				if(!Language.equals("de"))
					iVExpertiseResult.setImageResource(R.drawable.stamp_original_en);
			}
			iVExpertiseResult.setVisibility(View.VISIBLE);


			// ExpertiseKostenfreim. Text setzen
			onePaintingDialog.findViewById(R.id.linLayExpertiseCost).setVisibility(View.GONE);
			onePaintingDialog.findViewById(R.id.tVButtonOrderExpertise).setVisibility(View.GONE);


			// fake
			if(ThisPaint[8].equals("no")) tVExpertiseResult.setText(getString(R.string.statsPaintingsFake));
			else tVExpertiseResult.setText(getString(R.string.statsPaintingsOriginal));
			tVExpertiseResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text18sp));
		}



		// Auktionshaus anbieten
		if(ThisPaint[10].equals("yes")) {
			finalTVButtonSale.setVisibility(View.GONE);
			finalTVButtonGetExpertise.setVisibility(View.GONE);
			finalTVButtonDropPainting.setVisibility(View.GONE);

			String data[] = ThisPaint[11].split("!!");
			onePaintingDialog.findViewById(R.id.tVSaleHead).setVisibility(View.VISIBLE);
			TextView tVSaleData = (TextView)onePaintingDialog.findViewById(R.id.tVSaleData);
			tVSaleData.setVisibility(View.VISIBLE);
			tVSaleData.setText(data[0] + " in " + data[1] + "\n" + getString(R.string.minBid) + ": " + data[2]);
		} else {

			// Onclick Listener darauf
			tVButtonSale.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

						finalTVButtonSale.setBackgroundResource(R.drawable.window_back_chat8);
						finalTVButtonSale.setPadding(dpToPx(7),dpToPx(3),dpToPx(7),dpToPx(3));
						finalTVButtonGetExpertise.setBackgroundResource(R.drawable.window_back_chat12);
						finalTVButtonGetExpertise.setPadding(dpToPx(7),dpToPx(3),dpToPx(7),dpToPx(3));
						finalTVButtonDropPainting.setBackgroundResource(R.drawable.window_back_chat12);
						finalTVButtonDropPainting.setPadding(dpToPx(7),dpToPx(3),dpToPx(7),dpToPx(3));

						tVExpertiseResult.setVisibility(View.GONE);
						TextView tVSaleHead = (TextView)onePaintingDialog.findViewById(R.id.tVSaleHead);
						tVSaleHead.setText(getString(R.string.statsPaintingsAuctionStart));
						tVSaleHead.setVisibility(View.VISIBLE);

						// Daten zusammenstellen
						String data[] = ThisPaint[11].split("!!");
						int firstBet=0, lastBet=0, createValue=0;
						try {
							firstBet=Integer.parseInt(data[0]);
							lastBet=Integer.parseInt(data[1]);
							createValue=Integer.parseInt(ThisPaint[2].replace(".",""));
						} catch (NumberFormatException e) { if (ActivityMain.DebugMode) Log.v("VermeerTag","Exception parseInt (ActivityStats tVButtonSale.onClick) " + e.getMessage());   }
						// MinBetAuctionFact is a field, not a local. It is set again for each
						// painting: 100000 for a first bid above 1,200,000, otherwise 10000.
						if(firstBet>1200000) MinBetAuctionFact = 100000; else MinBetAuctionFact = 10000;
						Integer MinBetBase = 0; // Itemwert
						Integer BaseMinBet = firstBet/MinBetAuctionFact;
						Integer MaxMinBet = lastBet/MinBetAuctionFact - BaseMinBet;
						Integer MinMinBet = createValue/MinBetAuctionFact - BaseMinBet;
						String statsAuctionInfo = "";
						// The expertise warning is prepended only while an expertise is running,
						// so the player is told before auctioning a painting under examination.
						if (ThisPaint[3].equals("inProgress")) statsAuctionInfo = statsAuctionInfo + getString(R.string.statsPaintingsAuctionExpWarn) + "\n";
						statsAuctionInfo = statsAuctionInfo + getString(R.string.statsPaintingsAuctionStartInfo, data[2]);
						TextView tVSaleData = (TextView)onePaintingDialog.findViewById(R.id.tVSaleData);
						tVSaleData.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text12sp));
						tVSaleData.setText(statsAuctionInfo);
						tVSaleData.setVisibility(View.VISIBLE);

						final TextView tVMinBetValue = (TextView)onePaintingDialog.findViewById(R.id.tVMinBetValue);
						tVMinBetValue.setText(formatValueLong(String.valueOf((BaseMinBet+MinMinBet)*MinBetAuctionFact)));

						final TextView tVButtonStartSale = (TextView)onePaintingDialog.findViewById(R.id.tVButtonStartSale);
						onePaintingDialog.findViewById(R.id.tVSaleMinBetHead).setVisibility(View.VISIBLE);
						onePaintingDialog.findViewById(R.id.linLayMinBet).setVisibility(View.VISIBLE);
						onePaintingDialog.findViewById(R.id.tVButtonStartSale).setVisibility(View.VISIBLE);

						SeekBar sBMinBet = (SeekBar)onePaintingDialog.findViewById(R.id.sBMinBet);
						// The starting position is MinMinBet when it is positive, otherwise 0.
						// AuctionStartMinBet is taken from the slider right away, so a start
						// without touching it uses that value.
						if(MinMinBet>MinBetBase) sBMinBet.setProgress(MinMinBet); else sBMinBet.setProgress(MinBetBase);
						AuctionStartMinBet = sBMinBet.getProgress()+BaseMinBet;
						sBMinBet.setMax(MaxMinBet);
						sBMinBet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar sbar, int progress, boolean arg2) {
								// Keeps progress at or above MinBetBase (0). The shown amount
								// updates on every change, while AuctionStartMinBet changes only
								// when the touch ends.
								if(progress<MinBetBase){
									progress=MinBetBase;
									sbar.setProgress(MinBetBase);
								}
								tVMinBetValue.setText(formatValueLong(String.valueOf((progress+BaseMinBet)*MinBetAuctionFact)));
							}
							@Override
							public void onStartTrackingTouch(SeekBar arg0) {}
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								AuctionStartMinBet = seekBar.getProgress()+BaseMinBet;
							}
						});

						// The request sends the painting number and AuctionStartMinBet times the
						// current factor, with a wait dialog. The flag stays set until
						// receiveStartAuction runs.
						tVButtonStartSale.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {


								// This flag blocks a second auction request until
								// receiveStartAuction clears it, also after the dialog has closed.
								if(buttonStartAuctionPressed) return;
								buttonStartAuctionPressed = true;

								playPunch(tVButtonStartSale);

								// Request StartAuction
								DownloadTask = newBoundTask();
								DownloadTask.paramFunction = "STARTAUCTION";
								DownloadTask.paramVersion	= "0.762";
								DownloadTask.paramValue		= ThisPaint[1];
								DownloadTask.paramPrice		= AuctionStartMinBet*MinBetAuctionFact;
								DownloadTask.paramID        = UserID;
								DownloadTask.paramWorldId	= WorldId;
								DownloadTask.showWaitDialog = true;
								try {DownloadTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
								} catch (Exception e) { if (ActivityMain.DebugMode) Log.v("VermeerTag","Exception: " + e.getMessage()); }


							}


						});


						// Hides the expertise views so the auction panel replaces them in the
						// shared dialog area.
						onePaintingDialog.findViewById(R.id.tVExpertiseHead).setVisibility(View.GONE);
						tVExpertiseResult.setVisibility(View.GONE);
						onePaintingDialog.findViewById(R.id.linLayExpertiseCost).setVisibility(View.GONE);
						onePaintingDialog.findViewById(R.id.tVButtonOrderExpertise).setVisibility(View.GONE);
						onePaintingDialog.findViewById(R.id.linLayExpertiseSpeedCost).setVisibility(View.GONE);
				}
			});// End Onclick Listener


			// Elemete ausblenden
			onePaintingDialog.findViewById(R.id.tVSaleHead).setVisibility(View.GONE);
			onePaintingDialog.findViewById(R.id.tVSaleData).setVisibility(View.GONE);

		}//enf if no Auction yet taking place or ending

        onePaintingDialog.show();

	}// End showPainting
	
	
	

	private void receiveReqExpertise(String RegisterResult) {

		// Responses that arrive after the painting dialog has closed are dropped after the
		// pressed flag is cleared.
		buttonReqExpPressed = false;
		// The flag is cleared before this check, so a late reply still re-enables ordering.
		if(!PaintingOpen) return; // Dialog nicht mehr offen
		try {

			JSONObject jObject = new JSONObject(RegisterResult);
			if(jObject.has("FUN")) if(jObject.getString("FUN").equals("reqExpertise"))  {
				if(jObject.has("RES")) {
					if(jObject.getString("RES").equals("Ok")) {

						// With expDuration present, the duration replaces the result text, the
						// heading becomes the expertise title and the order button is hidden. The
						// painting list is then reloaded without a wait dialog, so its record
						// shows the new state.
						if(jObject.has("expDuration")) {

							// Anzeige ?Dauer?
							TextView tVExpertiseResult = (TextView)onePaintingDialog.findViewById(R.id.tVExpertiseResult);
							tVExpertiseResult.setText(getString(R.string.statsPaintingsExpDuration, jObject.getString("expDuration")));
							tVExpertiseResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text18sp));
							tVExpertiseResult.setVisibility(View.VISIBLE);

							// Head andern
							TextView tVExpertiseHead = (TextView)onePaintingDialog.findViewById(R.id.tVExpertiseHead);
							tVExpertiseHead.setText(getString(R.string.statsPaintingsExpertise));

							onePaintingDialog.findViewById(R.id.tVButtonOrderExpertise).setVisibility(View.GONE);

							// Stats erneuern (Paintings)
							getStats("PaintingsData",false);

							// Falls Sofortbezahlen möglich
							if (jObject.has("expSpeedUp") && !jObject.getString("expSpeedUp").equals("0")) {

								// Expertise Speed Button
								final LinearLayout linLayExpertiseSpeedCost = (LinearLayout)onePaintingDialog.findViewById(R.id.linLayExpertiseSpeedCost);
								linLayExpertiseSpeedCost.setVisibility(View.VISIBLE);
								int ExpPriceSpeed	= jObject.getInt("expSpeedUp"); int ThisGameGoldInt = 0;
								try {
									ThisGameGoldInt		= Integer.parseInt(ThisGameGold);
								} catch (NumberFormatException e) {if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (changeShareBuyValue Main) " +  e.getMessage());   }

								// Beauftragen ID und Preis setzen
								final int ThisGameGoldIntFin = ThisGameGoldInt;
								final int ExpPriceSpeedFin = ExpPriceSpeed;
								// The server's expImgId is captured and sent as paramValue by this
								// speed-up button instead of the painting number.
								final String finalExpertiseSpeedId = jObject.getString("expImgId");
								linLayExpertiseSpeedCost.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(final View view) {

										if(buttonReqExpSpeedPressed) return;
										buttonReqExpSpeedPressed = true;

										final Dialog AniCoinsDialog;
										AniCoinsDialog	= new Dialog(ActivityStats.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
										AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
										AniCoinsDialog.setCancelable(true);
										AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
										AniCoinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
										AniCoinsDialog.show();
										Handler handler = new Handler();
										Runnable r = new Runnable() {
											@Override
											public void run() {
												if(AniCoinsDialog.isShowing()) AniCoinsDialog.dismiss();
											}
										};
										handler.postDelayed(r, 2200);

										final ImageView iVCoin = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin);
										final ImageView iVCoin2 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin2);
										final ImageView iVCoin3 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin3);
										ImageView artOptionsButton = (ImageView)findViewById(R.id.iVcityOptionsArt);

										iVCoin.setImageResource(R.drawable.coins_gold_animation);
										iVCoin2.setImageResource(R.drawable.coins_gold_animation);
										iVCoin3.setImageResource(R.drawable.coins_gold_animation);

										iVCoin.setRotation((float)(Math.random()*360));
										iVCoin2.setRotation((float)(Math.random()*360));
										iVCoin3.setRotation((float)(Math.random()*360));

										// The coins start from the speed-up row, because the
										// expertise tab was hidden when the order was placed.
										int[] ButtonLocation; ButtonLocation = new int[2]; linLayExpertiseSpeedCost.getLocationOnScreen(ButtonLocation);
										int ButtonTop =  ButtonLocation[1] + dpToPx(60);
										int ButtonLeft =  ButtonLocation[0] - dpToPx(140);

										int[] ClickLocation; ClickLocation = new int[2]; artOptionsButton.getLocationOnScreen(ClickLocation);
										final int ClickLeft =  ClickLocation[0];

										// iVCoin I
										AnimationSet animationIVC1 = new AnimationSet(false); //false means don't share interpolators
										ArcTranslateAnimation animationIVC1M = new ArcTranslateAnimation(0,ClickLeft, 0,  ButtonLeft + dpToPx((int)(Math.random()*150)), 0, 0, 0, ButtonTop + dpToPx((int)(Math.random()*70)));
										animationIVC1M.setDuration(1700);
										animationIVC1M.setFillAfter(true);
										animationIVC1M.setInterpolator(new DecelerateInterpolator());
										animationIVC1M.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) { iVCoin.setVisibility(View.VISIBLE); }
											@Override
											public void onAnimationEnd(Animation animation) { }
											@Override
											public void onAnimationRepeat(Animation animation) {}
										});
										animationIVC1.addAnimation(animationIVC1M);
										AlphaAnimation animationACA11 = new AlphaAnimation(1f, 0f);
										animationACA11.setStartOffset(1100);
										animationACA11.setDuration(400);
										animationIVC1.addAnimation(animationACA11);
										iVCoin.clearAnimation();
										iVCoin.startAnimation(animationIVC1);

										// iVCoin II
										if (ExpPriceSpeedFin>1) {
											AnimationSet animationIVC2 = new AnimationSet(false); //false means don't share interpolators
											ArcTranslateAnimation animationIVC2M = new ArcTranslateAnimation(0, ClickLeft, 0, ButtonLeft + dpToPx((int) (Math.random() * 150)), 0, 0, 0, ButtonTop + dpToPx((int) (Math.random() * 70)));
											animationIVC2M.setDuration(1600);
											animationIVC2M.setFillAfter(true);
											animationIVC2M.setInterpolator(new DecelerateInterpolator());
											animationIVC2M.setStartOffset(100);
											animationIVC2M.setAnimationListener(new Animation.AnimationListener() {
												@Override
												public void onAnimationStart(Animation animation) { iVCoin2.setVisibility(View.VISIBLE); }

												@Override
												public void onAnimationEnd(Animation animation) { }

												@Override
												public void onAnimationRepeat(Animation animation) { }
											});
											animationIVC2.addAnimation(animationIVC2M);
											animationIVC2.addAnimation(animationACA11);
											iVCoin2.startAnimation(animationIVC2);

											// iVCoin III
											if (ExpPriceSpeedFin>2) {
												AnimationSet animationIVC3 = new AnimationSet(false); //false means don't share interpolators
												ArcTranslateAnimation animationIVC3M = new ArcTranslateAnimation(0, ClickLeft, 0, ButtonLeft + dpToPx((int) (Math.random() * 150)), 0, 0, 0, ButtonTop - dpToPx((int) (Math.random() * 70)));
												animationIVC3M.setDuration(1500);
												animationIVC3M.setFillAfter(true);
												animationIVC3M.setInterpolator(new DecelerateInterpolator());
												animationIVC3M.setStartOffset(200);
												animationIVC3M.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(Animation animation) { iVCoin3.setVisibility(View.VISIBLE); }

													@Override
													public void onAnimationEnd(Animation animation) { }

													@Override
													public void onAnimationRepeat(Animation animation) { }
												});
												animationIVC3.addAnimation(animationIVC3M);
												animationIVC3.addAnimation(animationACA11);
												iVCoin3.startAnimation(animationIVC3);
											}
										}

										playPunch(linLayExpertiseSpeedCost);

										// Kosten ?
										if(ThisGameGoldIntFin<ExpPriceSpeedFin) { buttonReqExpSpeedPressed = false; Toast.makeText(getApplicationContext(), getString(R.string.failLowGold), Toast.LENGTH_LONG).show(); return; }

										// Request ExpertiseSpeed
										DownloadTask = newBoundTask();
										DownloadTask.paramFunction = "REQEXPERTISESPEED";
										DownloadTask.paramVersion	= "0.762";
										DownloadTask.paramValue		= finalExpertiseSpeedId;
										DownloadTask.paramID        = UserID;
										DownloadTask.paramWorldId	= WorldId;
										DownloadTask.showWaitDialog = false;
										try {DownloadTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
										} catch (Exception e) { if (ActivityMain.DebugMode) Log.v("VermeerTag","Exception: " + e.getMessage()); }

									}
								});

								String ExpSpeedText = getString(R.string.statsPaintingsExpertiseSpeed) + " " + jObject.getString("expSpeedUp");
								TextView tVExpertiseSpeedCosts = (TextView)onePaintingDialog.findViewById(R.id.tVExpertiseSpeedCosts);
								tVExpertiseSpeedCosts.setText(ExpSpeedText);
							}

						}// end if Value
						// Reached for every Ok reply, with or without expDuration, and hides the
						// cost row and order button.
						onePaintingDialog.findViewById(R.id.linLayExpertiseCost).setVisibility(View.GONE);
						onePaintingDialog.findViewById(R.id.tVButtonOrderExpertise).setVisibility(View.GONE);

					}
					else if(PaintingOpen) onePaintingDialog.dismiss(); // Returned not Ok = Dialog schliesen
				}
			}
			
		} catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR","Exception JSON (1)..." +  e.getMessage());
		}// end try catch
		
	}//Fin receiveReqExpertise
	
	
	

	
	
	private void receiveReqExpertiseSpeed(String RegisterResult) {
		
		// The dialog check comes before clearing buttonReqExpSpeedPressed, so the flag is cleared
		// only for replies that arrive while the dialog is open.
		if(!PaintingOpen) return; // Dialog nicht mehr offen
		buttonReqExpSpeedPressed = false;
			try {
				
			JSONObject jObject = new JSONObject(RegisterResult);
			if(jObject.has("FUN")) if(jObject.getString("FUN").equals("reqExpertiseSpeed"))  {
				if(jObject.has("RES")) {
					// On Ok, the "soon" text replaces the result, the speed-up row is hidden and
					// the painting list reloads without a wait dialog.
					if(jObject.getString("RES").equals("Ok")) {

						// Anzeige ?Dauer?
						TextView tVExpertiseResult = (TextView)onePaintingDialog.findViewById(R.id.tVExpertiseResult);
						tVExpertiseResult.setText(getString(R.string.statsPaintingsSoon));
						tVExpertiseResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text18sp));
						tVExpertiseResult.setVisibility(View.VISIBLE);

						// Head andern
						TextView tVExpertiseHead = (TextView)onePaintingDialog.findViewById(R.id.tVExpertiseHead);
						tVExpertiseHead.setText(getString(R.string.statsPaintingsExpertise));

						onePaintingDialog.findViewById(R.id.linLayExpertiseSpeedCost).setVisibility(View.GONE);

						// Stats erneuern (Paintings)
						getStats("PaintingsData",false);
						
					} 
					else if(jObject.getString("RES").equals("ErrorToLate")) {
						Toast.makeText(getApplicationContext(), getString(R.string.statsPaintingsToSoonError), Toast.LENGTH_LONG).show();
					}
					else if(PaintingOpen) onePaintingDialog.dismiss(); // Returned not Ok = Dialog schliesen
				}
			}
				
			} catch (Exception e) {
				if (ActivityMain.DebugMode) Log.v("ERROR","Exception JSON (1)..." +  e.getMessage());
			} // end catch

		}// end receiveReqExpertiseSpeed
		
	
	



	private void receiveStartAuction(String RegisterResult) {

		// The flag is cleared before the dialog check, so a reply to a closed dialog still allows
		// a new auction later.
		buttonStartAuctionPressed = false;
		if(!PaintingOpen) return; // Dialog nicht mehr offen

		try {

			JSONObject jObject = new JSONObject(RegisterResult);
			if(jObject.has("FUN")) if(jObject.getString("FUN").equals("startAuction"))  {
				if(jObject.has("RES")) {
					// On Ok, the sale text becomes the started notice at 12sp, the slider controls
					// are hidden and the painting list reloads.
					if(jObject.getString("RES").equals("Ok")) {

						// Auktionsstart anzeigen
						TextView tVSaleData = (TextView)onePaintingDialog.findViewById(R.id.tVSaleData);
						tVSaleData.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						tVSaleData.setText(getString(R.string.statsPaintingsAuctionStarted));

						onePaintingDialog.findViewById(R.id.tVSaleMinBetHead).setVisibility(View.GONE);
						onePaintingDialog.findViewById(R.id.linLayMinBet).setVisibility(View.GONE);
						onePaintingDialog.findViewById(R.id.tVButtonStartSale).setVisibility(View.GONE);

						// Stats erneuern (Paintings)
						getStats("PaintingsData",false);

					}
					else {
						// For any other RES, the dialog is closed first. "Error Is in gallery" is
						// mapped to the localized gallery message, and any other RES text is shown
						// as it came from the server in an alert with one OK button.
						if(PaintingOpen) onePaintingDialog.dismiss(); // Returned not Ok = Dialog schliesen

						// in Galerie Fehler
						String ErrorMessage = "";
						if (jObject.getString("RES").equals("Error Is in gallery"))
							ErrorMessage = getString(R.string.galleryError);

						// Fehlermeldung ausgeben
						if(ErrorMessage.equals("")) ErrorMessage = jObject.getString("RES");
						new AlertDialog.Builder(this).setMessage(ErrorMessage).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {	   } }).show();

					}
				}
			}

		} catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR","Exception JSON (1)..." +  e.getMessage());
		}// end try catch

	}//Fin receiveStartAuction





	/**
	 * Click sound plus the punch animation on the tapped view, used as feedback by every button on
	 * this screen.
	 */
	public void playPunch(View v) {
		playClick();
		v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch));
	}

	/**
	 * Each click creates a new MediaPlayer at ActivityMain.ClickSoundVolume on both channels and
	 * releases it when playback completes, so overlapping clicks each get their own player.
	 */
	public void playClick() {
		if(WorldSounds) {
			MediaPlayer mPlayer = MediaPlayer.create(ActivityStats.this, R.raw.click);
			mPlayer.setVolume(ActivityMain.ClickSoundVolume.floatValue(), ActivityMain.ClickSoundVolume.floatValue());
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) { mp.release(); }
			});
			mPlayer.start();
		}
	}



	/**
	 * The result is dp times densityDpi/160, rounded down. At 480 dpi, 10dp gives 30px; at 420
	 * dpi, 7dp gives 18.375, floored to 18. The result is taken from the resources' display
	 * metrics.
	 */
	public int dpToPx(int dp) {
		Display display = getWindowManager().getDefaultDisplay();    
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		int px = (int) Math.floor(dp*(getResources().getDisplayMetrics().densityDpi / 160.0f));    
		return px;
	}


	/**
	 * The input must be an integer string; the callers here pass String.valueOf of an int. Above
	 * 10,000,000, 12345678 gives "12.3M"; above 600,000, 750000 gives "0.75M"; above 100,000,
	 * 250000 gives "250.0k"; 100000 and below use German grouping, giving "100.000". Zero gives
	 * "0". Negatives mirror this, except that below -9999 thousands get two decimals: -20000 gives
	 * "-20.00k". The M and k forms use the default locale's decimal separator.
	 */
	static String formatValueLong(String value) {

		DecimalFormat formatter = new DecimalFormat("#0.0");
		DecimalFormat formatter2 = new DecimalFormat("#0.00");
		int intValue = Integer.parseInt(value);
		String newValue = "0";
		if(intValue>10000000)		newValue = formatter.format(intValue/(double)1000000) + "M";
		else if(intValue>600000)	newValue = formatter2.format(intValue/(double)1000000) + "M";
		else if(intValue>100000)	newValue = formatter.format(intValue/(double)1000) + "k";
		else if(intValue>0)			newValue = String.valueOf(NumberFormat.getNumberInstance(Locale.GERMAN).format(intValue));
		else if(intValue<-10000000)	newValue = formatter.format(intValue/(double)1000000) + "M";
		else if(intValue<-600000)	newValue = formatter2.format(intValue/(double)1000000) + "M";
		else if(intValue<-9999	)	newValue = formatter2.format(intValue/(double)1000) + "k";
		else if(intValue<0)			newValue = String.valueOf(NumberFormat.getNumberInstance(Locale.GERMAN).format(intValue));
		return newValue;
	}




	//*************************************************************************//
	//***************************************************************************//
	//                          CheckForDownloadErrors                           //
	//***************************************************************************//
	//***************************************************************************//
	private boolean CheckForErrors(DownloadTask DownloadTask) {
		// Timeout
		if(DownloadTask.resultTimeout) {
			// A timed-out reply shows the error for 10 seconds, then hides it and finishes the
			// activity, and the reply is not processed.
			TextView tv = (TextView)findViewById(R.id.tVError);
			tv.setText(getString(R.string.ErrorTimeout));
			tv.setVisibility(View.VISIBLE);
			Handler handler = new Handler();
			Runnable r = new Runnable() {
				@Override
				public void run() {TextView tv = (TextView)findViewById(R.id.tVError); tv.setVisibility(View.GONE);finish();}
			};
			handler.postDelayed(r, 10000);
			return false;
		}// end if timeout

		// PHP UserCheck
		if(!DownloadTask.ResultUserCheck) {
			// A failed user check shows a modal alert with the user id. Both answers finish the
			// activity, and false stops the reply from being processed.
			new AlertDialog.Builder(this).setMessage(getString(R.string.ErrorUserCheck)+ " "+UserID+"\n\n"+getString(R.string.ErrorUserCheckQuest)).setCancelable(false).setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {	finish();} }).setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {	finish();} }).show();
			return false;
		}


		// JSON?
		if(!DownloadTask.ResultIsJson) {if (ActivityMain.DebugMode) Log.v("ERROR","Result is not a JSON-Object (RegisterResult)");}// end if
		else {
			// PHP VersionCheck
			if(!DownloadTask.ResultVersionCheck) {

				// The version check is tested only for JSON replies. A failure offers the store
				// page for this package through a market URI, shows a toast when no app can open
				// it, and finishes the activity either way.
				new AlertDialog.Builder(this).setMessage(R.string.ErrorVersionCheck).setCancelable(false).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
					try { startActivity(goToMarket); } catch (ActivityNotFoundException e) { Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show(); }
					finish();} }).show();

				return false;
			}// end if not VersionCheck
		}// end if else ResultIsJson

		// True means the reply may be parsed; this is also returned for non-JSON replies.
		return true;
	}


	
}// Fin class ActivityStats
