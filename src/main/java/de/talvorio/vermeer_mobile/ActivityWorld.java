/*
 * Shows server-wide game statistics on a full-screen page. onCreate reads the world id, user id
 * and music flag from the shared "ArtTraderGlobal" preferences and builds the number format. Each
 * onResume starts the background music service when enabled and sends a GETWORLDSTATS request
 * through a new DownloadTask. The listener then fills the statistic views from the JSON reply or
 * briefly shows a timeout message, and onPause stops the music again. The listener reads the
 * request name and reply text from the StatTask field, so that field must hold the task that was
 * just executed.
 */
package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

// Statistik Aller Server
// #####################
public class ActivityWorld extends Activity
{
  /**
   * Stays 0 until onCreate loads the stored world; it is sent as paramWorldId.
   */
  private Integer WorldId = 0;
  private String UserID;
  private Boolean WorldMusic = true;
  /**
   * Replaced on every onResume; the listener reads paramFunction and result from whichever task
   * this field holds.
   */
  private DownloadTask StatTask;
  private SharedPreferences ArtTraderGlobalPrefs;
  /**
   * Groups thousands with the German separator, so 1234567 is shown as "1.234.567".
   */
  private DecimalFormat numberFormat;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_world);
    getWindow().setFlags(
    		WindowManager.LayoutParams.FLAG_FULLSCREEN,
    		WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // Global Accounts holen..
    ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", Context.MODE_PRIVATE);
    // Without stored values, music is on, the world id is 0 and the user id is empty.
    WorldMusic = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic",true);
    WorldId = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId",0);
    UserID = ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId", "");    	
  	
    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.GERMAN);
    numberFormat = new DecimalFormat("#,###",otherSymbols);
  }
   
	@Override
	public void onResume() 
  {
		super.onResume();
		// Music starts only when the flag is set, matching the stop in onPause.
		if (WorldMusic) 
		{
			Intent svc = new Intent(this, ServiceBackgroundMusic.class);
			startService(svc);			
		}
			
    // A new task is built on each resume, so the numbers are reloaded whenever the screen comes
    // back to the foreground.
    StatTask = new DownloadTask(ActivityWorld.this,getString(R.string.pleaseWaitMsg),onResponseListener);
		StatTask.paramFunction = "GETWORLDSTATS";
		StatTask.paramVersion = "0.762";
		StatTask.paramID = UserID;
		StatTask.paramWorldId = WorldId;
		StatTask.showWaitDialog = true;
		try 
		{
			// The URL is the fixed host plus ActivityMain.WWWurl. An exception from execute is
			// only logged in debug mode, and the views keep their previous text.
			StatTask.execute("https://www.game-server.example/"+ActivityMain.WWWurl);
		} 
		catch (Exception e) 
		{
			if (ActivityMain.DebugMode) Log.v("VermeerTag", "Exception: "+e.getMessage());
		}			
	}
	
  protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() 
  {
		// Antwort..
		public void onSuccess() 
    {			
			// Stats holen
			if (StatTask.paramFunction.equals("GETWORLDSTATS"))
			{
				try
				{
					// The views change only when the reply names getWorldStats and reports RES
					// "Ok". Any other reply leaves the screen as it was, without a message.
					JSONObject jobj = new JSONObject(StatTask.result);
					if (jobj.has("FUN") && jobj.getString("FUN").equals("getWorldStats") && jobj.has("RES") && jobj.getString("RES").equals("Ok"))
					{
						// Each view gets either the formatted server value or the
						// statsWorldDefValue string when the key is absent. For example,
						// worldNumPlayers 15000 becomes "15.000".
						TextView txtvw = (TextView) findViewById(R.id.tVNumAllPlayersVal);
	          if (jobj.has("worldNumPlayers"))	txtvw.setText(numberFormat.format(jobj.getInt("worldNumPlayers")));
	          else txtvw.setText(getString(R.string.statsWorldDefValue));
	          txtvw = (TextView) findViewById(R.id.tVNumAllOnlineVal);
            if (jobj.has("worldNumOnline")) txtvw.setText(numberFormat.format(jobj.getInt("worldNumOnline")));
            else txtvw.setText(getString(R.string.statsWorldDefValue));
            txtvw = (TextView) findViewById(R.id.tVNumPlayersYearVal);
            if (jobj.has("worldNumPlayersYear")) txtvw.setText(numberFormat.format(jobj.getInt("worldNumPlayersYear")));
            else txtvw.setText(getString(R.string.statsWorldDefValue));
            txtvw = (TextView) findViewById(R.id.tVNumPlayersLastYearVal);
            if (jobj.has("worldNumPlayersLastYear")) txtvw.setText(numberFormat.format(jobj.getInt("worldNumPlayersLastYear")));
            else txtvw.setText(getString(R.string.statsWorldDefValue));

            txtvw = (TextView) findViewById(R.id.tVNumAllPlantagesVal);
            if (jobj.has("worldNumPlants")) txtvw.setText(numberFormat.format(jobj.getInt("worldNumPlants")));
            else txtvw.setText(getString(R.string.statsWorldDefValue));
            // Top plant entries are shown as the server's strings, without number formatting.
            txtvw = (TextView) findViewById(R.id.tVTopPlant1Val);
            if (jobj.has("worldPlantTop1")) txtvw.setText(jobj.getString("worldPlantTop1"));
            else txtvw.setText(getString(R.string.statsWorldDefValue));
            txtvw = (TextView) findViewById(R.id.tVTopPlant2Val);
            if (jobj.has("worldPlantTop2")) txtvw.setText(jobj.getString("worldPlantTop2"));
            else txtvw.setText(getString(R.string.statsWorldDefValue));
            txtvw = (TextView) findViewById(R.id.tVTopPlant3Val);
            if (jobj.has("worldPlantTop3")) txtvw.setText(jobj.getString("worldPlantTop3"));
            else txtvw.setText(getString(R.string.statsWorldDefValue));

            txtvw = (TextView) findViewById(R.id.tVNumAllFieldsVal);
            if (jobj.has("worldNumFields")) txtvw.setText(numberFormat.format(jobj.getInt("worldNumFields")));
            else txtvw.setText(getString(R.string.statsWorldDefValue));
            txtvw = (TextView) findViewById(R.id.tVNumAllWorkersVal);
            if (jobj.has("worldNumWorkers")) txtvw.setText(numberFormat.format(jobj.getInt("worldNumWorkers")));
            else txtvw.setText(getString(R.string.statsWorldDefValue));
            txtvw = (TextView) findViewById(R.id.tVNumAllShipsVal);
            if (jobj.has("worldNumShips")) txtvw.setText(numberFormat.format(jobj.getInt("worldNumShips")));
            else txtvw.setText(getString(R.string.statsWorldDefValue));
            txtvw = (TextView) findViewById(R.id.tVNumTransportedGoodsVal);
            // Goods carry a "t" suffix, so 2500 is shown as "2.500t".
            if (jobj.has("worldNumGoods")) txtvw.setText(numberFormat.format(jobj.getInt("worldNumGoods"))+"t");
            else txtvw.setText(getString(R.string.statsWorldDefValue));

            txtvw = (TextView) findViewById(R.id.tVMainTargetVal);
            if (jobj.has("worldMainTarget")) txtvw.setText(jobj.getString("worldMainTarget"));
            else txtvw.setText(getString(R.string.statsWorldDefValue));
            txtvw = (TextView) findViewById(R.id.tVNumAllMembersVal);
            if (jobj.has("worldNumMembers")) txtvw.setText(numberFormat.format(jobj.getInt("worldNumMembers")));
            else txtvw.setText(getString(R.string.statsWorldDefValue));
            txtvw = (TextView) findViewById(R.id.tVNumFightsVal);
            if (jobj.has("worldNumFights")) txtvw.setText(numberFormat.format(jobj.getInt("worldNumFights")));
            else txtvw.setText(getString(R.string.statsWorldDefValue));
            txtvw = (TextView) findViewById(R.id.tVNumBoostsVal);
            if (jobj.has("worldNumBoosts")) txtvw.setText(numberFormat.format(jobj.getInt("worldNumBoosts")));
            else txtvw.setText(getString(R.string.statsWorldDefValue));
					}
				}
        catch (Exception e) 
        {
          // An error such as a non-integer value stops the fill partway. Views set before it keep
          // their new text, and later views keep their old text.
          if (ActivityMain.DebugMode) Log.v("ERROR","Exception JSON (1)..."+e.getMessage());
        }
			}
		}
		
		// Fehler bei der Kommunikation zum Server..
		public void onFailure(String message) 
    {
      if (ActivityMain.DebugMode) Log.v("TMP","Error: "+message);
      // The message is always the timeout text, whatever the failure message says.
      final TextView error=(TextView)findViewById(R.id.tVError);
      error.setText(getString(R.string.ErrorTimeout));
      error.setVisibility(View.VISIBLE);
      // Hides the message after 10000 ms (10 s). The view is final so the Runnable can capture it.
      new Handler().postDelayed(new Runnable() 
      {
        @Override
        public void run() 
        {
          error.setVisibility(View.GONE);
        }
      }, 10000);
		}
	};	

	@Override
	public void onPause() 
  {
		super.onPause();
		// WorldMusic is read only in onCreate, so this stop matches the start in onResume.
		if (WorldMusic)
		{
			Intent svc = new Intent(this, ServiceBackgroundMusic.class);
			stopService(svc);
		}
	}
}
