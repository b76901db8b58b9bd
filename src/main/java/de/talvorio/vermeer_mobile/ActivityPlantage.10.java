package de.talvorio.vermeer_mobile;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityPlantage extends Activity
{

	private Integer ThisGameChangeGold;
	private Integer ThisGameChangeGetSilver;

	private Integer upgradeCapCost;
	private Integer upgradeWrkCost;
	private Integer upgradeShipCost;
	private Integer upgradeManCost;
	private Integer upgradePlantCapCost;

	private String ThisGameGold;

	private String ThisGameSilver;
	private String UserID;
	private Integer WorldId;
	private DownloadTask ActionTask;
	private Handler HandlerCardAni;
	protected DownloadTask.OnResponseListener onResponseListener2;

	// called by onclick startupgrade
	public void onClickStartUpgrade(View v)
	{
		if (ActivityMain.DebugMode)
			Log.v("DEBUG", "in onClickStartUpgrade (0)");

		// Drops every pending post on this handler, so no queued card animation runs over the
		// button's fade.
		HandlerCardAni.removeCallbacksAndMessages(null);

		LinearLayout ll = (LinearLayout) findViewById(R.id.LinLayStartUpgradeButton);
		// false lets each child animation keep its own interpolator.
		AnimationSet sani = new AnimationSet(false);

		Animation ani = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.punch);
		sani.addAnimation(ani);

		ani = new AlphaAnimation(1.0f, 0.0f);
		// The fade starts 300 ms into the punch and runs 1000 ms; fillAfter leaves the button
		// fully transparent afterwards.
		ani.setStartOffset(300);
		ani.setDuration(1000);
		ani.setFillAfter(true);
		sani.addAnimation(ani);

		ll.startAnimation(sani);
		// Hidden at once so it takes no further taps while the request runs.
		ll.setVisibility(View.INVISIBLE);

		Boolean canUpgrade = false;

		// If the silver text does not parse, the balance counts as 0, so the low-silver toast
		// appears unless the chosen cost is 0 or less.
		int CurrentSilver = 0;
		try
		{
			CurrentSilver = Integer.parseInt(ThisGameSilver);
		} catch (NumberFormatException nfe)
		{
			if (ActivityMain.DebugMode)
				Log.v("ERROR",
						"Exception parseInt (Plantage onClickchangeWorkFire) "
								+ nfe.getMessage());
		}

		// The button's tag picks which upgrade is checked, and the same tag is sent to the server
		// as the upgrade value.
		if (ll.getTag().equals("UpCapacity")
				&& CurrentSilver >= upgradeCapCost)
			canUpgrade = true;
		if (ll.getTag().equals("UpWorkers")
				&& CurrentSilver >= upgradeWrkCost)
			canUpgrade = true;
		if (ll.getTag().equals("UpManager")
				&& CurrentSilver >= upgradeManCost)
			canUpgrade = true;
		if (ll.getTag().equals("UpPlantCap")
				&& CurrentSilver >= upgradePlantCapCost)
			canUpgrade = true;
		if (ll.getTag().equals("UpShipping")
				&& CurrentSilver >= upgradeShipCost)
			canUpgrade = true;

		if (canUpgrade)
		{
			final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean isNetAvailable = ActivityMain
					.isNetworkAvailable(connectivityManager);

			// Without a network nothing is sent and no message is shown, but the button stays
			// hidden.
			if (isNetAvailable)
			{
				if (ActivityMain.DebugMode)
					Log.v("DEBUG", "in onClickStartUpgrade (3)");

				ActionTask = new DownloadTask(ActivityPlantage.this,
						getString(R.string.pleaseWaitMsg), onResponseListener2);
				ActionTask.paramFunction = "UPGRADEPLANT";
				ActionTask.paramVersion = "0.762";
				ActionTask.paramValue = (String) ll.getTag();
				ActionTask.paramID = UserID;
				ActionTask.paramWorldId = WorldId;
				// No wait dialog is shown; the delayed check below is the only feedback on a slow
				// request.
				ActionTask.showWaitDialog = false;

				try
				{
					ActionTask.execute("https://www.game-server.example/"
							+ ActivityMain.WWWurl);
				} catch (Exception e)
				{
					if (ActivityMain.DebugMode)
						Log.v("ERROR", "Exception: " + e.getMessage());
				}

				// If the request is still running after 3000 ms, the slow-connection error is
				// shown; it is not hidden here.
				new Handler()
						.postDelayed(
								new Runnable()
								{
									public void run()
									{
										if (ActionTask.running)
										{
											TextView tV = (TextView) findViewById(R.id.tVError);
											tV.setText(ActivityPlantage.this
													.getString(R.string.ErrorConnectionSlow));
											tV.setVisibility(View.VISIBLE);
										}
									}
								}, 3000L);

			}
		} else
			Toast.makeText(getApplicationContext(),
					getString(R.string.failLowSilver), Toast.LENGTH_LONG)
					.show();
	}

	public void onClickChangeSilverGold(View v)
	{
		Bundle bu = new Bundle();
		bu.putString("from", "Plantage");
		bu.putString("gold", ThisGameGold);
		bu.putInt("goldPrice", ThisGameChangeGold);
		bu.putInt("silver", ThisGameChangeGetSilver);
		Intent newAct = new Intent(this, ActivityChangeSilverGold.class);
		// CLEAR_TOP with SINGLE_TOP reuses an exchange screen already on the stack instead of
		// stacking a new one.
		newAct.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		newAct.putExtras(bu);
		startActivity(newAct);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	// called by onclick help image
	public void onClickHelp(View v)
	{
		// One panel serves both help topics. Tapping an icon while the panel is open closes it,
		// even after loading the other topic's text.
		LinearLayout lL = (LinearLayout) findViewById(R.id.LinLayHelp);
		TextView tVHelpTextHead = (TextView) findViewById(R.id.tVHelpTextHead);
		TextView tVHelpText1 = (TextView) findViewById(R.id.tVHelpText1);
		TextView tVHelpText2 = (TextView) findViewById(R.id.tVHelpText2);
		TextView tVHelpText3 = (TextView) findViewById(R.id.tVHelpText3);
		TextView tVHelpText4 = (TextView) findViewById(R.id.tVHelpText4);
		TextView tVHelpText5 = (TextView) findViewById(R.id.tVHelpText5);

		if (v.getId() == R.id.iVHelp2)
		{
			tVHelpTextHead.setText(getString(R.string.plantageHelpHead));
			tVHelpText1.setText(getString(R.string.plantageHelp1));
			tVHelpText2.setText(getString(R.string.plantageHelp2));
			tVHelpText3.setText(getString(R.string.plantageHelp3));
			tVHelpText4.setText(getString(R.string.plantageHelp4));
			tVHelpText5.setText(getString(R.string.plantageHelp5));
			findViewById(R.id.LinLayHelp2).setVisibility(View.VISIBLE);
			findViewById(R.id.LinLayHelp3).setVisibility(View.VISIBLE);
			findViewById(R.id.LinLayHelp4).setVisibility(View.VISIBLE);
			findViewById(R.id.LinLayHelp5).setVisibility(View.VISIBLE);
			lL.setBackgroundResource(R.drawable.window_background_green_plantage);
			if (lL.getVisibility() == View.VISIBLE)
				lL.setVisibility(View.GONE);
			else
				lL.setVisibility(View.VISIBLE);
		}

		if (v.getId() == R.id.iVHelp3)
		{
			tVHelpTextHead.setText(getString(R.string.workersHelpHead));
			tVHelpText1.setText(getString(R.string.workersHelp1));
			// The workers help uses only the heading and the first line.
			findViewById(R.id.LinLayHelp2).setVisibility(View.GONE);
			findViewById(R.id.LinLayHelp3).setVisibility(View.GONE);
			findViewById(R.id.LinLayHelp4).setVisibility(View.GONE);
			findViewById(R.id.LinLayHelp5).setVisibility(View.GONE);
			lL.setBackgroundResource(R.drawable.window_background_green_plantage);
			if (lL.getVisibility() == View.VISIBLE)
				lL.setVisibility(View.GONE);
			else
				lL.setVisibility(View.VISIBLE);
		}

		// Tapping the panel itself only closes it, never opens it.
		if (v.getId() == R.id.LinLayHelp)
		{
			if (lL.getVisibility() == View.VISIBLE)
				lL.setVisibility(View.GONE);
		}
	}

}
