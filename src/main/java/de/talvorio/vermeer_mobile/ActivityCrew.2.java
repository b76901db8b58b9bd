package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Crew screen for the current world: shows money, members, recruits and boosts from that world's
 * saved game state and polls the server while resumed.
 */
public class ActivityCrew extends Activity {

	private DownloadTask DownloadTask;
	private SharedPreferences ArtTraderPrefs;
	private SharedPreferences ArtTraderGlobalPrefs;
	private Integer WorldId;
	private String UserID;
	private String ThisGameDate;
	private String ThisGameSilver;
	private String ThisGameGold;
	private String ThisGameCity;
	private Integer ThisGameNewOrgRecruits;
	private Integer ThisGameOrgFreeMembers;
	private Integer ThisGameOrgXPBoosts;
	private Integer ThisGameOrgAttacks;
	private Boolean ThisGameAdMobNow;
	private Boolean WorldShowHelp;
	private Boolean WorldMusic;
	private Boolean WorldSounds;
	private long lastUpdate;
	private DecimalFormat f2;
	private Boolean setFightDragEnabled;
	private ListView ListVRecruits;
	private ListView ListVMembers;
	private ListView ListVFights;
	private ListView ListVAttacks;
	private Handler mHandler;
	private Runnable mPollTask;
	// Layouts
	private LinearLayout LinLayButtons, linLayMyOrganisation,linLayMyOrganisationFull, linLayAttacks,linLayAttacksFull, linLayFightSub,linLayFightFull, linLayRecruit, linLayRecruitFull;
	protected DownloadTask.OnResponseListener onResponseListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crew);

		// Sonstiges
		stopService(new Intent(this, ServiceBackgroundMusic.class));
		// Keeps the display on only while this activity's window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Hole Einstellungen der aktuellen Welt
		ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal",MODE_PRIVATE);
		WorldId = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId", 0);
		UserID = ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId", "");
		WorldShowHelp = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldHelpBtn", true);
		WorldMusic= ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true);
		WorldSounds= ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldSounds", true);
		// Hole Spielstandwerte aus den Einstellungen
		ArtTraderPrefs=getSharedPreferences("ArtTraderPrefs" + WorldId,MODE_PRIVATE);
		ThisGameDate=ArtTraderPrefs.getString("AppPrefsDate", "01.01.1913");
		ThisGameSilver=ArtTraderPrefs.getString("AppPrefsSilver", "0");
		ThisGameGold=ArtTraderPrefs.getString("AppPrefsGold", "0");
		ThisGameNewOrgRecruits=ArtTraderPrefs.getInt("AppPrefsNewRecruits", 0);
		ThisGameOrgFreeMembers=ArtTraderPrefs.getInt("AppPrefsOrgFreeMembers", 0);
		ThisGameOrgXPBoosts=ArtTraderPrefs.getInt("AppPrefsOrgXPBoosts", 0);
		ThisGameCity=ArtTraderPrefs.getString("AppPrefsCity", "London");
		ThisGameAdMobNow=ArtTraderPrefs.getBoolean("AppPrefsAdMobNow", false);
		
		// Listen einrichten, findviews und so
		linLayMyOrganisation=(LinearLayout)findViewById(R.id.linLayMyOrganisation);
		linLayRecruit=(LinearLayout)findViewById(R.id.linLayRecruit);
		linLayAttacks=(LinearLayout)findViewById(R.id.linLayAttacks);
		linLayFightSub=(LinearLayout)findViewById(R.id.linLayFightSub);
		LinLayButtons=(LinearLayout)findViewById(R.id.LinLayButtons);
		linLayRecruitFull=(LinearLayout)findViewById(R.id.linLayRecruitFull);
		linLayMyOrganisationFull=(LinearLayout)findViewById(R.id.linLayMyOrganisationFull);
		linLayAttacksFull=(LinearLayout)findViewById(R.id.linLayAttacksFull);
		linLayFightFull=(LinearLayout)findViewById(R.id.linLayFightFull);

		// Zahlen Formaterstellung 6.700.000 anstatt 6700000
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.GERMAN);
		// "#,###" groups digits by three, and German symbols make the separator a dot whatever the
		// device locale, so 6700000 becomes "6.700.000".
		f2 = new DecimalFormat("#,###", otherSymbols);
		
		// Datum
		((TextView)findViewById(R.id.tVdate)).setText(ThisGameDate);
		
		// Fensterfunktionen
		// Silber
		int ThisGameSilverResult = 0;
		// Text that is not a whole number, or is beyond the int range, leaves the value at 0. The
		// label still shows the formatted stored string.
		try
		{
			ThisGameSilverResult = Integer.parseInt(ThisGameSilver);
		}
		catch( NumberFormatException E )
		{
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + E.getMessage());
		}
		TextView tmp = (TextView) findViewById(R.id.tVSilver);
		tmp.setText(formatValue(ThisGameSilver));
		// The tag holds the parsed number, while the label holds the formatted text.
		tmp.setTag(ThisGameSilverResult);
		// Gold
		int ThisGameGoldResult = 0;
		try
		{
			ThisGameGoldResult = Integer.parseInt(ThisGameGold);
		}
		catch( NumberFormatException E)
		{
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + E.getMessage());
		}
		tmp = (TextView) findViewById(R.id.tVGold);
		tmp.setText(formatValue(ThisGameGold));
		tmp.setTag(ThisGameGoldResult);

		tmp=(TextView) findViewById(R.id.tVOrgMembers);
		// Free member count, with "+" added when new recruits are waiting: 3 free and 2 new gives
		// "3+", and none of either gives "0".
		if (ThisGameOrgFreeMembers>0)
		{
			if (ThisGameNewOrgRecruits>0)
			{
				tmp.setText(ThisGameOrgFreeMembers+"+");
			}
			else
			{
				tmp.setText(String.valueOf(ThisGameOrgFreeMembers));
			}
		}
		else
		{
			if (ThisGameNewOrgRecruits>0)
			{
				tmp.setText("0+");
			}
			else
			{
				tmp.setText("0");
			}
		}
		
		tmp = (TextView) findViewById(R.id.tVBoostInfo);
		if (ThisGameOrgXPBoosts>0)
		{
			tmp.setText(String.valueOf(ThisGameOrgXPBoosts));
			findViewById(R.id.linLayBoost).setVisibility(View.VISIBLE);
		}
		else
		{
			tmp.setText("0");
			// INVISIBLE rather than GONE keeps the panel's space, so the layout does not shift.
			findViewById(R.id.linLayBoost).setVisibility(View.INVISIBLE);
		}
		
		tmp = (TextView) findViewById(R.id.tVRecruitsNew);
		TextView Ozero = (TextView) findViewById(R.id.tVRecruitsNewMenue);
		if (ThisGameNewOrgRecruits>0)
		{
			Ozero.setVisibility(View.VISIBLE);
			tmp.setText("+"+ThisGameNewOrgRecruits);
			Ozero.setText("+"+ThisGameNewOrgRecruits);
		}
		else
		{
			// The positive branch never sets visibility, so these labels rely on the layout's
			// initial state when there are recruits.
			tmp.setVisibility(View.INVISIBLE);
			Ozero.setVisibility(View.INVISIBLE);
			tmp.setText("0");
			Ozero.setText("0");
		}

		tmp = (TextView) findViewById(R.id.tVFeeMembers);
		Ozero = (TextView) findViewById(R.id.tVFeeMembersMenue);
		if (ThisGameOrgFreeMembers>0)
		{
			Ozero.setVisibility(View.VISIBLE);
			tmp.setText(String.valueOf(ThisGameOrgFreeMembers));
			Ozero.setText(String.valueOf(ThisGameOrgFreeMembers));
		}
		else
		{
			tmp.setVisibility(View.INVISIBLE);
			Ozero.setVisibility(View.INVISIBLE);
			tmp.setText("0");
			Ozero.setText("0");
		}
		
		
		// Popup animieren
		Handler IconHandler=new Handler();IconHandler.postDelayed(new Runnable(){  
	    	public void run(){  
	    		findViewById(R.id.iVButtonMyOrganisation2).setVisibility(View.INVISIBLE);popUpView(findViewById(R.id.iVButtonMyOrganisation2),0);
	    		findViewById(R.id.iVButtonRecruit2).setVisibility(View.INVISIBLE);popUpView(findViewById(R.id.iVButtonRecruit2),200);if (ThisGameNewOrgRecruits>0){popUpView(findViewById(R.id.tVRecruitsNew),200);}if (ThisGameOrgFreeMembers>0){popUpView(findViewById(R.id.tVFeeMembers),200);}if (ThisGameOrgXPBoosts>0){popUpView(findViewById(R.id.linLayBoost),200);}if (ThisGameOrgAttacks>0){popUpView(findViewById(R.id.tVAttacksRunning),400);}
	    		findViewById(R.id.iVButtonAttacks2).setVisibility(View.INVISIBLE);popUpView(findViewById(R.id.iVButtonAttacks2),400);
	    		findViewById(R.id.iVButtonFight2).setVisibility(View.INVISIBLE);popUpView(findViewById(R.id.iVButtonFight2),600);
	}   }, 600);
		
		// Listview Recruits
		ListVRecruits = (ListView)findViewById(R.id.ListVRecruits);
		// Each list scrolls to its last entry whenever its content changes.
		ListVRecruits.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		ListVRecruits.setBackgroundColor(Color.TRANSPARENT);
		// A cache hint matching the transparent background avoids a solid fill behind the list
		// while it scrolls.
		ListVRecruits.setCacheColorHint(Color.TRANSPARENT);
		// Listview Members
		ListVMembers = (ListView)findViewById(R.id.ListVMembers);
		ListVMembers.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		ListVMembers.setBackgroundColor(Color.TRANSPARENT);
		ListVMembers.setCacheColorHint(Color.TRANSPARENT);
		// Listview Fights
		ListVFights = (ListView)findViewById(R.id.ListVFights);
		ListVFights.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		ListVFights.setBackgroundColor(Color.TRANSPARENT);
		ListVFights.setCacheColorHint(Color.TRANSPARENT);
		// Listview Attacks
		ListVAttacks = (ListView)findViewById(R.id.ListVAttacks);
		ListVAttacks.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		ListVAttacks.setBackgroundColor(Color.TRANSPARENT);
		ListVAttacks.setCacheColorHint(Color.TRANSPARENT);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Musik 
		if (WorldMusic){startService(new Intent(this, ServiceBackgroundMusic.class));}
		// Pending callbacks are cleared first so repeated resumes never stack a second poll loop.
		// The first poll runs after 200 ms.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(mPollTask, 200);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Polling stops while paused, so no request runs in the background.
		mHandler.removeCallbacksAndMessages(null);
		// Musik
		if (WorldMusic){stopService(new Intent(this, ServiceBackgroundMusic.class));}
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	// Online Server Updaterequests
	private void getUpdate(Boolean ShowWaitDialog)
	{
		// Time of the request start, taken before the task is created.
		lastUpdate = System.currentTimeMillis();
		DownloadTask= new DownloadTask(ActivityCrew.this,getString(R.string.pleaseWaitMsg), onResponseListener);
		DownloadTask.paramFunction="GETORGUPDATE";
		DownloadTask.paramVersion = "0.762";
		DownloadTask.paramID=UserID;
		DownloadTask.paramWorldId=WorldId;
		// The wait dialog is optional, so background polls can run without blocking the screen.
		DownloadTask.showWaitDialog=ShowWaitDialog;
		try
		{
			// A failure to start the task is only logged in debug mode, and no retry happens here.
			DownloadTask.execute("https://www.game-server.example/"+ActivityMain.WWWurl);
		}
		catch (Exception e)
		{
			if (ActivityMain.DebugMode) Log.v("VermeerTag","Exception: " + e.getMessage());
		}
	}	
	
	public void onClickFightPhase(View v)
	{
		playPunch(v);
		// A dialog appears only while dragging is disabled, and its OK button just closes it.
		if (!setFightDragEnabled)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.crewMissionFightErrorDrag))
			.setCancelable(true)
			.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener()
		    {
		    	public void onClick(DialogInterface dialog, int id)
		    	{
		    	}
		    });
			
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
}
