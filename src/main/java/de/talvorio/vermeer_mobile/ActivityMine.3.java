package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Mine screen for the current world and city. It has three panels (mining area, workers, info)
 * switched by the header buttons, a wage slider that reports to the server, and a periodic status
 * poll while visible.
 */
public class ActivityMine extends Activity {

  private SharedPreferences ArtTraderPrefs, ArtTraderGlobalPrefs;

  private Integer ThisGamePlantageWages;

  private Integer WorldId;
  private String UserID, UserName;
  private String WorldName, WorldColor;
  private Boolean WorldSounds, WorldMusic;
  private String WorldLanguage;
  public Boolean WorldShowHelp;
  public Boolean WorldCollectAni;

  private float x1, x2, y1, y2; // Touch points
  private float t1, t2;

  private Boolean FirstStart;

  private DownloadTask WageTask, UpdateTask;
  private Boolean updateRunning;

  private DecimalFormat f2;
  private ScrollView ScrollView1;
  private TextView tVWorkersWages;
  private TextView tVTotalWagesPerDay;
  private SeekBar sBWages;
  private Dialog fieldDialog;

  private String ThisGameGold, ThisGameSilver, ThisGameCity, ThisGameDate, ThisGameCityImg, ThisGameCityArt;
  private String ThisGamePlantageWorkers;
  private String ThisGamePlantageFields;
  private Boolean ThisGameAdMobNow;
  private Integer ThisGameShipBasePrice;
  private TextView tVGold, tVSilver, tVDate, tVPlantageHead, tVWorkerHead;
  private ImageView iVCityBackground;

  private long lastUpdate;
  private Handler HandlerTimer;
  private Handler mHandler;
  private Runnable mPollTask;

  protected DownloadTask.OnResponseListener onResponseListener;
  protected DownloadTask.OnResponseListener onResponseListener3;

  /**
   * Requests a mine status update in the background, with no wait dialog. Nothing is sent without
   * a network, and a second call is ignored while updateRunning is set. Exceptions from execute
   * are only logged.
   */
  private void startUpdate(String paramValue) {
    if (ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
      if (updateRunning)
        return;
      updateRunning = true;
      // Stamped before the request goes out, so it records the time of the attempt, not of the
      // reply.
      lastUpdate = System.currentTimeMillis();

      UpdateTask = new DownloadTask(ActivityMine.this, getString(R.string.pleaseWaitMsg), onResponseListener);
      UpdateTask.paramFunction = "PLANTUPD";
      UpdateTask.paramVersion = "0.762";
      UpdateTask.paramID = UserID;
      UpdateTask.paramValue = paramValue;
      UpdateTask.paramWorldId = WorldId;
      UpdateTask.showWaitDialog = false;
      try {
        UpdateTask.execute(new String[]{"https://www.gameserver.example/" + ActivityMain.WWWurl});
      } catch (Exception e) {
        if (ActivityMain.DebugMode)
          Log.d("VermeerTag", "Exception Plantage Poll Task execute: " + e.getMessage());
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_mine);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


    //Set global preferences
    ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", MODE_PRIVATE);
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

    // "0" means "follow the device", so the stored language becomes the system language code.
    if (WorldLanguage.equals("0"))
      WorldLanguage = Locale.getDefault().getLanguage();

    //Set language for app if necessary
    if (!Locale.getDefault().getLanguage().equals(WorldLanguage)) {
      Locale locale = new Locale(WorldLanguage);
      Locale.setDefault(locale);
      Configuration config = new Configuration();
      config.locale = locale;
      getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    //Check for network and exit if none
    if (!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
      AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
      builder1.setMessage(R.string.ErrorNoInternet).setCancelable(false).setPositiveButton(getString(android.R.string.ok),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              finish();
            }
          }).show();
      if (ActivityMain.DebugMode)
        Log.v("VermeerTag", "no internet skip request (Main)");
    }

    //Load preferences for this game world
    ArtTraderPrefs = this.getSharedPreferences("ArtTraderPrefs" + WorldId, MODE_PRIVATE);
    ThisGameDate = ArtTraderPrefs.getString("AppPrefsDate", "01.01.1913");
    ThisGameSilver = ArtTraderPrefs.getString("AppPrefsSilver", "0");
    ThisGameGold = ArtTraderPrefs.getString("AppPrefsGold", "0");
    ThisGameCity = ArtTraderPrefs.getString("AppPrefsCity", "London");
    ThisGameCityImg = ArtTraderPrefs.getString("AppPrefsCityImg", "london");
    ThisGameCityArt = ArtTraderPrefs.getString("AppPrefsCityArt", "Mine");

    // Field and worker counts are stored per city, keyed by the image name, e.g.
    // "AppPrefsPlantWorkerslondon".
    ThisGamePlantageFields = ArtTraderPrefs.getString("AppPrefsPlantField" + ThisGameCityImg, "");
    ThisGamePlantageWorkers = ArtTraderPrefs.getString("AppPrefsPlantWorkers" + ThisGameCityImg, "0");
    ThisGameAdMobNow = ArtTraderPrefs.getBoolean("AppPrefsAdMobNow", false);
    ThisGameShipBasePrice = ArtTraderPrefs.getInt("AppPrefsShipBasePrice", 2000);

    //Set background image
    iVCityBackground = (ImageView) findViewById(R.id.iVCityBackground);
    // The drawable is looked up by name, e.g. "city_london_sml"; an unknown city yields id 0.
    iVCityBackground.setImageResource(getApplicationContext().getResources().getIdentifier("city_" + ThisGameCityImg + "_sml", "drawable", getApplicationContext().getPackageName()));

    //Set global prefs in view
    tVDate = (TextView) findViewById(R.id.tVDate);
    tVDate.setText(ThisGameDate);

    tVSilver = (TextView) findViewById(R.id.tVSilver);
    tVSilver.setText(ActivityMain.formatValue(ThisGameSilver));

    tVGold = (TextView) findViewById(R.id.tVGold);
    // The "+" suffix marks the AdMobNow state next to the gold amount.
    if (ThisGameAdMobNow)
      tVGold.setText(ActivityMain.formatValue(ThisGameGold) + "+");
    else
      tVGold.setText(ActivityMain.formatValue(ThisGameGold));

    // Header text for mining area
    tVPlantageHead = (TextView) findViewById(R.id.tVPlantageHead);
    tVPlantageHead.setText(getString(R.string.mineMiningArea) + " in " + ThisGameCity);

    // Header text for workers
    tVWorkerHead = (TextView) findViewById(R.id.tVWorkerHead);
    tVWorkerHead.setText(getString(R.string.workers) + " in " + ThisGameCity);

    //Show workers wage text
    tVWorkersWages = (TextView) findViewById(R.id.tVWorkersWages);

    //Show "total amount per day" text
    tVTotalWagesPerDay = (TextView) findViewById(R.id.tVTotalWagesPerDay);

    ScrollView1 = (ScrollView) findViewById(R.id.scrollView1);

    //Set selected world icon
    if (WorldId == 2) {
      ImageView imgView = (ImageView) findViewById(R.id.iVWorldSelect);
      imgView.setImageResource(R.drawable.world_select_sml2);
    }

    // Format output numbers
    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.GERMAN);
    f2 = new DecimalFormat("#,###", otherSymbols);


    // Check if variable is set in bundle and open right area depending on that.
    Bundle extras = getIntent().getExtras();
    // The "goTo" extra picks the opening panel; only "Mine", "Workers" and "Info" are matched.
    if (extras != null) {
      if (extras.getString("goTo").equals("Mine")) {
        onClickPlantageMain(findViewById(R.id.iVBtnPlantage));
      }
      if (extras.getString("goTo").equals("Workers")) {
        onClickPlantageMain(findViewById(R.id.iVBtnWorker));
      }
      if (extras.getString("goTo").equals("Info")) {
        onClickPlantageMain(findViewById(R.id.iVBtnInfo));
      }
    }

    onClickchangeWorkHire(findViewById(R.id.iVHire0Sub));
    onClickchangeWorkFire(findViewById(R.id.iVFire0Sub));

    //Set seekBar for wages config
    SeekBar sBWages = (SeekBar) findViewById(R.id.sBWages);
    sBWages.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // The wage is stored and sent only on release, so a drag produces one request, not one per
        // step. In offline mode the value is kept locally only.
        ThisGamePlantageWages = seekBar.getProgress();
        if (ActivityMain.runOffline) return;

        if (ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
          WageTask = new DownloadTask(ActivityMine.this, getString(R.string.pleaseWaitMsg), onResponseListener3);
          WageTask.paramFunction = "PLANTSETWAGE";
          WageTask.paramVersion = "0.762";
          WageTask.paramID = UserID;
          WageTask.paramWorldId = WorldId;
          WageTask.paramPrice = ThisGamePlantageWages;
          WageTask.showWaitDialog = false;
          try {
            WageTask.execute(new String[]{"https://www.gameserver.example/" + ActivityMain.WWWurl});
          } catch (Exception e) {
            if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
          }
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Wages below 1 are pushed back to 1; setProgress re-enters this callback with 1.
        if (progress < 1) {
          seekBar.setProgress(1);
          progress = 1;
        }

        tVWorkersWages.setText(String.valueOf(progress));

        //Calculate total
        int WagesTotal = 0;
        try {
          // Daily total is workers times wage, e.g. 12 workers at 5 gives 60. An unparsable worker
          // count counts as 0.
          WagesTotal = Integer.parseInt(ThisGamePlantageWorkers);
        } catch (NumberFormatException e) {
          if (ActivityMain.DebugMode)
            Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
        }
        WagesTotal = WagesTotal * progress;

        // Zero is written directly instead of passing through the number format.
        if (WagesTotal != 0)
          tVTotalWagesPerDay.setText(getString(R.string.wagesTotal) + " " + f2.format(WagesTotal));
        else
          tVTotalWagesPerDay.setText(getString(R.string.wagesTotal) + " 0");


      }

    });



    //Touch event listener to change city on swipe
    View.OnTouchListener otl = new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent touchevent) {

        switch (touchevent.getAction()) {
          // when user first touches the screen we get x and y coordinate
          case MotionEvent.ACTION_DOWN: {
            x1 = touchevent.getX();
            y1 = touchevent.getY();
            t1 = System.currentTimeMillis();
            break;
          }
          case MotionEvent.ACTION_UP: {
            x2 = touchevent.getX();
            y2 = touchevent.getY();
            t2 = System.currentTimeMillis();

            //depend on swipe direction change city
            if (x1 > x2) {
              ImageView btnTemp = (ImageView) fieldDialog.findViewById(R.id.iVShipTargetCityRight);
              btnTemp.performClick();
            }
            else {
              ImageView btnTemp = (ImageView) fieldDialog.findViewById(R.id.iVShipTargetCityLeft);
              btnTemp.performClick();
            }

            break;
          }
          default:
            return false;
        }
        return true;
      }
    };

    // Help icons are hidden when the help-button setting is off.
    if (!WorldShowHelp) {
      findViewById(R.id.iVHelp2).setVisibility(View.GONE);
      findViewById(R.id.iVHelp3).setVisibility(View.GONE);
    }


  }

  /**
   * Handles the back button and the three panel buttons. The visible panel slides out in the
   * direction of the target, then the target slides in after a delay.
   */
  public void onClickPlantageMain(View view) {

    // Drops pending card animations queued for the panel being left.
    HandlerCardAni.removeCallbacksAndMessages(null);

    if (view.getId() == R.id.iVBtnBack) {
      playPunch(view);
      onBackPressed();
      return;
    }

    // Records which panel was just hidden, so the workers panel can choose its entry direction.
    String lastLinLay = "";
    LinearLayout linlayPlantage = (LinearLayout) findViewById(R.id.LinLayPlantage);
    LinearLayout linlayWorker = (LinearLayout) findViewById(R.id.LinLayWorkers);
    LinearLayout linlayInfo = (LinearLayout) findViewById(R.id.LinLayInfo);
    Animation pushOutLeft, pushOutRight;

    // Hide last lin lay
    if (linlayPlantage.getVisibility() == View.VISIBLE && view.getId() != R.id.iVBtnPlantage) {
      pushOutLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_left);
      linlayPlantage.setVisibility(View.GONE);
      linlayPlantage.startAnimation(pushOutLeft);
      lastLinLay = "Plantage";
    }

    if (linlayWorker.getVisibility() == View.VISIBLE && view.getId() != R.id.iVBtnWorker) {
      // Leaving workers for info slides it left; leaving it for the mining area slides it right.
      if (view.getId() != R.id.iVBtnInfo)
        pushOutRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right);
      else
        pushOutRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_left);
      linlayWorker.setVisibility(View.GONE);
      linlayWorker.startAnimation(pushOutRight);
      lastLinLay = "Worker";
    }

    if (linlayInfo.getVisibility() == View.VISIBLE && view.getId() != R.id.iVBtnInfo) {
      pushOutRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right);
      linlayInfo.setVisibility(View.GONE);
      linlayInfo.startAnimation(pushOutRight);
      lastLinLay = "Info";
    }


    /* ///////////////////////////////// */
    // Show correct linear layout
    /* ///////////////////////////////// */

    if (view.getId() == R.id.iVBtnPlantage) {
      playPunch(view);
      // On the first call there is no entry animation; FirstStart is cleared at the end of this
      // method.
      if (linlayPlantage.getVisibility() != View.VISIBLE && !FirstStart) {
        Animation pushInLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
        // The 300 ms offset lets the outgoing panel move away before this one appears.
        pushInLeft.setStartOffset(300);
        linlayPlantage.startAnimation(pushInLeft);
      }
      linlayPlantage.setVisibility(View.VISIBLE);

      // Change height of scrollview on mining area screen
      Display display = getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      int height = size.y;

      //Set height for scroll view, dynamic
      ViewGroup.LayoutParams layoutParams = ScrollView1.getLayoutParams();

      // Scroll area is the screen height minus 120 dp, capped at 527 dp. E.g. an 800 px screen at
      // density 1 gives 680, capped to 527.
      layoutParams.height = (int) Math.round(height - dpToPx(120));
      if (layoutParams.height > dpToPx(527))
        layoutParams.height = dpToPx(527);
      ScrollView1.setLayoutParams(layoutParams);
      ScrollView1.requestLayout();

    }

    if (view.getId() == R.id.iVBtnWorker) {
      playPunch(view);
      if (linlayPlantage.getVisibility() != View.VISIBLE && !FirstStart) {
        Animation pushInLeft;
        if (lastLinLay.equals("Info"))
          pushInLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
        else
          pushInLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
        pushInLeft.setStartOffset(300);
        linlayWorker.startAnimation(pushInLeft);
      }
      linlayWorker.setVisibility(View.VISIBLE);

      //Set animation for hire, fire and wages panels
      linlayPlantage = (LinearLayout) findViewById(R.id.LinLayHire);
      pushOutLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
      pushOutLeft.setStartOffset(700);
      linlayPlantage.startAnimation(pushOutLeft);
      linlayPlantage.setVisibility(View.VISIBLE);

      linlayPlantage = (LinearLayout) findViewById(R.id.LinLayFire);
      pushOutRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
      pushOutRight.setStartOffset(700);
      linlayPlantage.startAnimation(pushOutRight);
      linlayPlantage.setVisibility(View.VISIBLE);

      linlayPlantage = (LinearLayout) findViewById(R.id.LinLayWages);
      pushOutLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
      pushOutLeft.setStartOffset(700);
      linlayPlantage.startAnimation(pushOutLeft);
      linlayPlantage.setVisibility(View.VISIBLE);

      // Change height of scrollview on workers screen
      Display display = getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      int height = size.y;

      //Set height for scroll view
      ViewGroup.LayoutParams layoutParams = ScrollView1.getLayoutParams();

      // -1 is MATCH_PARENT.
      layoutParams.height = -1;
      if (layoutParams.height > dpToPx(521))
        layoutParams.height = dpToPx(521);
      ScrollView1.setLayoutParams(layoutParams);
      ScrollView1.requestLayout();
    }

    if (view.getId() == R.id.iVBtnInfo) {
      playPunch(view);

      // Opening info always resets to the overview: the detail and the start-upgrade button are
      // hidden, and the two upgrade cards are shown and enabled again.
      findViewById(R.id.LinLayUpDetail).setVisibility(View.GONE);
      if (linlayInfo.getVisibility() != View.VISIBLE && !FirstStart) {
        Animation pushInRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
        pushInRight.setStartOffset(300);
        linlayInfo.startAnimation(pushInRight);
      }
      linlayInfo.setVisibility(View.VISIBLE);

      findViewById(R.id.LinLayStartUpgradeButton).setVisibility(View.GONE);
      popUpGreenCardUpgradView(findViewById(R.id.LinLayUpCapacity), 500);
      popUpGreenCardUpgradView(findViewById(R.id.LinLayUpWorkers), 300);
      findViewById(R.id.LinLayUpCapacity).setEnabled(true);
      findViewById(R.id.LinLayUpWorkers).setEnabled(true);
      findViewById(R.id.LinLayStartUpgradeButton).setEnabled(true);
      refreshScreen(false);
    }

    // From here on, panel switches play entry animations.
    FirstStart = false;
  }

  @Override
  public void onBackPressed() {
    if (ActivityMain.DebugMode)
      Log.v("VermeerTag", "onBackPressed Running");
    // CLEAR_TOP with SINGLE_TOP returns to an existing ActivityMain instead of stacking a new one.
    Intent intent = new Intent(this, ActivityMain.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    startActivity(intent);
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    super.onBackPressed();
    finish();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Clears any pending poll so that repeated resumes never queue duplicates. The next poll runs
    // in 20 s (20 * 1000 ms), after an immediate update.
    mHandler.removeCallbacksAndMessages(null);
    mHandler.postDelayed(mPollTask, 20 * 1000);
    startUpdate("4");

    //Start music
    if (WorldMusic) {
      startService(new Intent(this, ServiceBackgroundMusic.class));
    }
  }

  private Handler HandlerCardAni;
  private Handler HandlerChestAni;

  @Override
  public void onPause() {
    super.onPause();
    if (ActivityMain.DebugMode)
      Log.v("VermeerTag", "onPause Running");
    // All handlers are emptied so no timer, poll or animation callback runs while the screen is
    // not visible.
    mHandler.removeCallbacksAndMessages(null);
    HandlerTimer.removeCallbacksAndMessages(null);
    HandlerCardAni.removeCallbacksAndMessages(null);
    HandlerChestAni.removeCallbacksAndMessages(null);

    //Stop music
    if (WorldMusic) {
      stopService(new Intent(this, ServiceBackgroundMusic.class));
    }
  }

  public void onClickWroldSelector(View view) {
    playPunch(view);
    // The 300 ms delay lets the button's punch effect play before the screen switches.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        Intent intent = new Intent(ActivityMine.this, ActivityWorldSelector.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
      }
    }, 300);
  }

  public void onClickGold(View view) {

    Bundle extras = new Bundle();
    // "from" names this screen to the gold screen. This activity is not finished, so it stays on
    // the stack behind it.
    extras.putString("from", "Mine");
    Intent intent = new Intent(this, ActivityGold.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent.putExtras(extras);
    startActivity(intent);
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }


}
