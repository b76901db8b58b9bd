package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

public class ActivityMine extends Activity {


	// Authentifizierung
	
	private String UserID;

	// Download
	
	private DownloadTask ActionTask;
	protected DownloadTask.OnResponseListener onResponseListener2;

	// Global

	private DecimalFormat f2;														// Zifferngruppierung
	private Integer WorldId;														// ID der Welt
	private String ThisGameSilver;
	private String ThisGameGold;
	/**
	 * Sent to the exchange screen as goldPrice and silver.
	 */
	private Integer ThisGameChangeGold;												// für Gold-Silber-Wechsel
	private Integer ThisGameChangeGetSilver;										// für Gold-Silber-Wechsel
	// Upgrade
	private Integer upgradeCapLevel;
	private Integer upgradeCapMax;
	private Integer upgradeCapStart;
	private Integer upgradeCapCost;
	private Integer upgradeCapDur;
	private Integer upgradeWrkLevel;
	private Integer upgradeWrkMax;
	private Integer upgradeWrkCost;
	private Integer upgradeWrkDur;
	/**
	 * These three costs are checked in onClickStartUpgrade for tags that onClickSelectUpgrade does
	 * not set.
	 */
	private Integer upgradeShipCost;
	private Integer upgradeManCost;
	private Integer upgradePlantCapCost;
	// Flipping Card
	private String CardAniName;
	private Handler HandlerCardAni;
	private Runnable CardBackAniTask;

	
	// Feuer - Arbeiter
	
	private Integer fireValue;
	
	/**
	 * Sends PLANTFIRE for fireValue workers and plays two overlays: workers flying to the silver
	 * display and coins flying back to the fire icon.
	 */
	public void onClickFire(View v) {

		// Verbindung
		ConnectivityManager connMgr = (ConnectivityManager)	getSystemService(Context.CONNECTIVITY_SERVICE);

		if (ActivityMain.isNetworkAvailable(connMgr)) {

    		((LinearLayout) findViewById(R.id.LinLayHireBtn)).setEnabled(false);
    		
			// Server Anfrage
			ActionTask = new DownloadTask(ActivityMine.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
			
		    ActionTask.paramFunction = "PLANTFIRE";
		    ActionTask.paramVersion = "0.762";
		    ActionTask.paramID = UserID;
		    ActionTask.paramWorkers = String.valueOf(fireValue);
			ActionTask.paramWorldId = WorldId;
			ActionTask.showWaitDialog = false;

		    try {
		    	// Any exception from starting the task is swallowed and only logged in debug mode.
		    	ActionTask.execute(new String[] { "https://www.game-server.example/" + ActivityMain.WWWurl });
		    } catch (Exception e) {
		    	if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
		    }

			// Fehlerbehandlung

			final Handler handler2 = new Handler();
			// After 3000 ms a still-running request only shows a slow-connection hint; it is not
			// cancelled.
			handler2.postDelayed(new Runnable() {
			    @Override
			    public void run() {
					if(ActionTask.running) {
						TextView tV = (TextView) findViewById(R.id.tVError);
						tV.setText(getString(R.string.ErrorConnectionSlow));
						tV.setVisibility(View.VISIBLE);
					}
				}
			}, 3000);
						
			// Geld- und Personenbewegung			

	    	final Dialog AniCoinsDialog = new Dialog(ActivityMine.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	    	// A full-screen transparent dialog without dimming lets the icons fly over the whole
	    	// activity; it is cancelable, so back can close it early.
	    	AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
	    	AniCoinsDialog.setCancelable(true);	    	
	    	AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    	AniCoinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    	AniCoinsDialog.show();

	    	final Handler handler = new Handler();
	    	// All three worker moves end at 1700 ms (offset plus duration), so dismissing at 2200
	    	// ms leaves a margin; the check covers a dialog already closed by back press.
	    	handler.postDelayed(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	if (AniCoinsDialog.isShowing())	AniCoinsDialog.dismiss();
	    	    }
	    	}, 2200);
	    	
	    	final ImageView iVCoin = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin);
	    	final ImageView iVCoin2 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin2);
	    	final ImageView iVCoin3 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin3);
	    	
	    	// Arbeiter als "Geld"

			final ImageView iVSilverCoins =  (ImageView) findViewById(R.id.iVSilverCoins);
	    	final TextView tVFireValue1 =  (TextView) findViewById(R.id.tVFireValue1);

			final ImageView iVWorkerFire =  (ImageView) findViewById(R.id.iVWorkerFire);
			final ImageView iVWorkerHire =  (ImageView) findViewById(R.id.iVWorkerHire);

	    	iVCoin.setImageResource(R.drawable.worker);
	    	iVCoin2.setImageResource(R.drawable.worker);
	    	iVCoin3.setImageResource(R.drawable.worker);
	    	
	    	// benötigt für untere Animation
	    				
	    	int[] location = new int[2];

			iVWorkerFire.getLocationOnScreen(location);

			// Target for the returning coins: the fire icon's left edge, 90 dp below its top.
			int fY = location[1] + dpToPx(90);
			int fX = location[0];

			iVWorkerHire.getLocationOnScreen(location);
			
			iVSilverCoins.getLocationOnScreen(location);

			int xP = location[0];
			int yP = location[1];
						
			tVFireValue1.getLocationOnScreen(location);
            						
			int xF = location[0];
			int yF = location[1];
				
			// Fireten Coin 1
			    
	    	AnimationSet set = new AnimationSet(false);

			// Each worker icon starts at the fire value label and ends near the silver icon with a
			// random spread of 0 to 149 dp, so the icons don't stack.
			ArcTranslateAnimation aniMValue = new ArcTranslateAnimation(  
					Animation.ABSOLUTE, xF, 
                    Animation.ABSOLUTE, xP + dpToPx((int) (Math.random()*150)),  
                    Animation.ABSOLUTE, yF, 
                    Animation.ABSOLUTE, 0.f); 

	        aniMValue.setDuration(1700);  
	        aniMValue.setFillAfter( true );  
	        aniMValue.setInterpolator(new DecelerateInterpolator());  
            aniMValue.setAnimationListener(new Animation.AnimationListener() {  
                             
                 @Override  
                 public void onAnimationEnd(Animation a) {
                 }  
                  
                 @Override  
                 public void onAnimationRepeat(Animation arg0) {  
                 }  
                 
                 @Override  
                 public void onAnimationStart(Animation a) {
					 // The icon turns visible only when its animation starts, so with a start
					 // offset it does not appear early at its start position.
					 iVCoin.setVisibility(View.VISIBLE);
				 }  
            });  

    		set.addAnimation(aniMValue);
    		
    		// The fade starts at 1100 ms and ends at 1500 ms, so the icon is gone before the 1700
    		// ms move ends; this instance is reused by coins 2 and 3.
    		Animation aniA = new AlphaAnimation(1.0f, 0.0f );  
            aniA.setStartOffset(1100);
            aniA.setDuration(400);
    		set.addAnimation(aniA);
            
            iVCoin.clearAnimation();
            iVCoin.startAnimation(set);  
	    
            // Fireten Coin 2
	    	
	    	set = new AnimationSet(false);

			aniMValue = new ArcTranslateAnimation(  
					Animation.ABSOLUTE, xF, 
                    Animation.ABSOLUTE, xP + dpToPx((int) (Math.random()*150)),  
                    Animation.ABSOLUTE, yF, 
                    Animation.ABSOLUTE, 0.f); 

	        aniMValue.setDuration(1600);  
	        aniMValue.setFillAfter( true );  
	        aniMValue.setInterpolator(new DecelerateInterpolator());  
	        aniMValue.setStartOffset(100);
            aniMValue.setAnimationListener(new Animation.AnimationListener() {  
                             
                 @Override  
                 public void onAnimationEnd(Animation a) {
                 }  
                  
                 @Override  
                 public void onAnimationRepeat(Animation arg0) {  
                 } 
                 
                 @Override  
                 public void onAnimationStart(Animation a) {
					 iVCoin2.setVisibility(View.VISIBLE); 
                 }  

            });  
            
    		set.addAnimation(aniMValue);
    		
    		set.addAnimation(aniA);
            
            // Coins 2 and 3 run only for more than one or two workers, so one or two fired workers
            // show one or two icons; coin 1 always runs.
            if (fireValue > 1) iVCoin2.startAnimation(set);

            // Fireten Coin 3
            
	    	set = new AnimationSet(false);

			aniMValue = new ArcTranslateAnimation(  
					Animation.ABSOLUTE, xF, 
                    Animation.ABSOLUTE, xP + dpToPx((int) (Math.random()*150)),
                    Animation.ABSOLUTE, yF, 
                    Animation.ABSOLUTE, 0.f); 

	        aniMValue.setDuration(1500);  
	        aniMValue.setFillAfter( true );  
	        aniMValue.setInterpolator(new DecelerateInterpolator());
			aniMValue.setStartOffset(200);
            aniMValue.setAnimationListener(new Animation.AnimationListener() {  
                             
                 @Override  
                 public void onAnimationEnd(Animation a) {
                 }  
                  
                 @Override  
                 public void onAnimationRepeat(Animation arg0) {  
                 }  

                 @Override  
                 public void onAnimationStart(Animation a) {
					 iVCoin3.setVisibility(View.VISIBLE); 
				 }  
            });  

    		set.addAnimation(aniMValue);
    		
    		set.addAnimation(aniA);
            
            if (fireValue > 2) iVCoin3.startAnimation(set);
    		
    		// ~~~~~ Coinbewegung ~~~~~
	    	
			final Dialog AniCoinsDialog2 = new Dialog(ActivityMine.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			AniCoinsDialog2.setContentView(R.layout.dialog_coins_ani);
			AniCoinsDialog2.setCancelable(true);
			AniCoinsDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			AniCoinsDialog2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			AniCoinsDialog2.show();

	    	final Handler handler5 = new Handler();
	    	handler5.postDelayed(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	if (AniCoinsDialog2.isShowing())	AniCoinsDialog2.dismiss();
	    	    }
	    	}, 2200);
	    	
	    	final ImageView iV2Coin = (ImageView) AniCoinsDialog2.findViewById(R.id.iVCoin);
	    	final ImageView iV2Coin2 = (ImageView) AniCoinsDialog2.findViewById(R.id.iVCoin2);
	    	final ImageView iV2Coin3 = (ImageView) AniCoinsDialog2.findViewById(R.id.iVCoin3);
	    	
			// A random rotation keeps the three coins from looking identical.
			iV2Coin.setRotation((float) (Math.random()*360));
			iV2Coin2.setRotation((float) (Math.random()*360));
			iV2Coin3.setRotation((float) (Math.random()*360));
	    	
     	    // Heuern Coin 1
			    
	    	set = new AnimationSet(false);

			aniMValue = new ArcTranslateAnimation(  
					Animation.ABSOLUTE, xP + dpToPx(20), 
                    Animation.ABSOLUTE, fX,  
                    Animation.ABSOLUTE, 0,	
                    Animation.ABSOLUTE, fY); 

	        aniMValue.setDuration(1700);  
	        aniMValue.setFillAfter( true );  
	        aniMValue.setInterpolator(new DecelerateInterpolator());  
            aniMValue.setAnimationListener(new Animation.AnimationListener() {  
                             
                 @Override  
                 public void onAnimationEnd(Animation a) {
                 }  
                  
                 @Override  
                 public void onAnimationRepeat(Animation arg0) {  
                 }  
                 
                 @Override  
                 public void onAnimationStart(Animation a) {
					 iV2Coin.setVisibility(View.VISIBLE); 
				 }  
            });  

    		set.addAnimation(aniMValue);
    		
    		// New fade shared by the three returning coins; each set times it from its own start.
    		aniA = new AlphaAnimation(1.0f, 0.0f );  
            aniA.setStartOffset(1100);
            aniA.setDuration(400);
    		set.addAnimation(aniA);
            
            iV2Coin.clearAnimation();
            iV2Coin.startAnimation(set);  
	    
            // Heuern Coin 2
	    	
	    	set = new AnimationSet(false);

			aniMValue = new ArcTranslateAnimation(  
					Animation.ABSOLUTE, xP + dpToPx(40), 
                    Animation.ABSOLUTE, fX,  
                    Animation.ABSOLUTE, 0,	
                    Animation.ABSOLUTE, fY); 

	        aniMValue.setDuration(1800);  
	        aniMValue.setFillAfter( true );  
	        aniMValue.setInterpolator(new DecelerateInterpolator());  
            aniMValue.setAnimationListener(new Animation.AnimationListener() {  
                             
                 @Override  
                 public void onAnimationEnd(Animation a) {
                 }  
                  
                 @Override  
                 public void onAnimationRepeat(Animation arg0) {  
                 } 
                 
                 @Override  
                 public void onAnimationStart(Animation a) {
					 iV2Coin2.setVisibility(View.VISIBLE);
                 }  
            });  
            
    		set.addAnimation(aniMValue);
    		
    		set.addAnimation(aniA);
            
			iV2Coin2.startAnimation(set);
            
            // Heuern Coin 3
            
	    	set = new AnimationSet(false);

			aniMValue = new ArcTranslateAnimation(  
					Animation.ABSOLUTE, xP - dpToPx(20), 
                    Animation.ABSOLUTE, fX,  
                    Animation.ABSOLUTE, 0,	
                    Animation.ABSOLUTE, fY); 

	        aniMValue.setDuration(1800);  
	        aniMValue.setFillAfter( true );  
	        aniMValue.setInterpolator(new DecelerateInterpolator());  
            aniMValue.setAnimationListener(new Animation.AnimationListener() {  
                             
                 @Override  
                 public void onAnimationEnd(Animation a) {
                 }  
                  
                 @Override  
                 public void onAnimationRepeat(Animation arg0) {  
                 }  
                 
                 @Override  
                 public void onAnimationStart(Animation a) {
					 iV2Coin3.setVisibility(View.VISIBLE);
                 }  
            });  

    		set.addAnimation(aniMValue);
    		
    		set.addAnimation(aniA);

			iV2Coin3.startAnimation(set);

		}
	}
	
	
	// Flipping Card

	public void onClickSelectUpgrade(View v) {

		// Shows the detail card for the tapped upgrade tile, hides the other tile and schedules
		// the flip back.
		TextView tvH = (TextView) findViewById(R.id.tVUpgradeHead);
		TextView tvL = (TextView) findViewById(R.id.tVUpgradeLevel);
		TextView tvD = (TextView) findViewById(R.id.tVUpgradeDuration);
		TextView tvP = (TextView) findViewById(R.id.tVUpgradePrice);
		TextView tvE = (TextView) findViewById(R.id.tVUpgradeDesc);
		TextView tvR = (TextView) findViewById(R.id.tVResultButton);
		LinearLayout button = (LinearLayout) findViewById(R.id.LinLayStartUpgradeButton);
		Boolean hide = false;
		int animOffest = 0;
		int level = 0;

		button.setEnabled(true);

		try {
		    // The parsed value is the silver balance, not an upgrade level; it stays 0 if
		    // ThisGameSilver is not numeric, so any cost above 0 then counts as unaffordable.
		    level = Integer.parseInt(ThisGameSilver);
		} catch(NumberFormatException nfe) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage());
		}

		// Both tiles are disabled so a second tap cannot start another flip while this one
		// animates.
		findViewById(R.id.LinLayUpCapacity).setEnabled(false);
		findViewById(R.id.LinLayUpWorkers).setEnabled(false);

		// Every tile that was not tapped shrinks to its centre; a worker tile following a shrunk
		// capacity tile starts 300 ms later, so they collapse one after the other.
		if (v.getId() != R.id.LinLayUpCapacity) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.LinLayUpCapacity);
            // den mittelpunkt bestimmen
            int mpX = ll.getWidth();
            // Integer division already truncates, so the round has no effect: a width of 301 px
            // gives a pivot of 150.
            mpX = Math.round(mpX/2);
            int mpY = ll.getHeight();
            mpY = Math.round(mpY/2);
            ScaleAnimation fade_out = new ScaleAnimation(1f, 0f, 1f, 0f, mpX, mpY);
            fade_out.setDuration(500);
            fade_out.setStartOffset(animOffest);
            fade_out.setFillAfter(true);
            ll.clearAnimation();
            ll.startAnimation(fade_out);
            ll.setVisibility(View.GONE);
            animOffest = 300;
		} else {
			CardAniName = "UpCapacity";
	        TextView tVC = (TextView) findViewById(R.id.tVCapacity);
	        // Capacity grows by 5000 per level; with a start of 20000 at level 2 this shows 30000,
	        // and the description's top value is the start plus upgradeCapMax times 5000.
	        tVC.setText(getString(R.string.upgradeMinCapacity, f2.format((upgradeCapStart + (upgradeCapLevel*5000))), "(+5.000)"));
	        tVC.setVisibility(View.VISIBLE);

	        tvH.setText(getString(R.string.upgradeMineCapHead));
	        tvL.setText(getString(R.string.upgradeLevel, String.valueOf(upgradeCapLevel), String.valueOf(upgradeCapMax)));        
		    tvE.setText(getString(R.string.upgradeMineCapDesc, f2.format(upgradeCapStart), f2.format(upgradeCapStart), f2.format(upgradeCapStart + (upgradeCapMax*5000))));

		    if (upgradeCapLevel < upgradeCapMax) {
		        tvD.setText(getString(R.string.upgradeDuration, String.valueOf(upgradeCapDur)));
		        if (upgradeCapCost != 0) tvP.setText(getString(R.string.upgradePrice, f2.format(upgradeCapCost)));
		        else tvP.setText(getString(R.string.upgradePrice, "0"));
		        // Button konfigurieren
		        button.setTag("UpCapacity");
		        tvR.setText(getString(R.string.upCapacityBtn));
		        // Affordable gives green text and an enabled button; otherwise the price turns red
		        // and the button is removed from layout.
		        if (level >= upgradeCapCost) {
		        	tvR.setTextColor(Color.parseColor("#183813"));
		        	tvP.setTextColor(Color.parseColor("#4d2b1d"));
		        	button.setEnabled(true);
		        } else {
		        	tvR.setTextColor(Color.parseColor("#990000"));
		        	tvP.setTextColor(Color.parseColor("#990000"));
		        	button.setVisibility(View.GONE);
		        	hide = true;
		        }
		    } else {
			    tvD.setText("");
			    tvP.setText(getString(R.string.upgradeCapacityAtMax));
		    	hide = true;
		    }
		}

		if (v.getId() != R.id.LinLayUpWorkers) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.LinLayUpWorkers);
            // den mittelpunkt bestimmen
            int mpX = ll.getWidth();
            mpX = Math.round(mpX/2);
            int mpY = ll.getHeight();
            mpY = Math.round(mpY/2);
            ScaleAnimation fade_out = new ScaleAnimation(1f, 0f, 1f, 0f, mpX, mpY);
            fade_out.setDuration(500);
            fade_out.setStartOffset(animOffest);
            fade_out.setFillAfter(true);
            ll.clearAnimation();
            ll.startAnimation(fade_out);
            ll.setVisibility(View.GONE);
		} else {
			CardAniName = "UpWorkers";
			findViewById(R.id.tVCapacity).setVisibility(View.GONE);
			
			tvH.setText(getString(R.string.upgradeMineWorkerHead));
	        tvL.setText(getString(R.string.upgradeLevel, String.valueOf(upgradeWrkLevel), String.valueOf(upgradeWrkMax)));
	        tvE.setText(getString(R.string.upgradeWorkerDesc));

	        if (upgradeWrkLevel < upgradeWrkMax) {
		        tvD.setText(getString(R.string.upgradeDuration, String.valueOf(upgradeWrkDur)));
		        if (upgradeWrkCost != 0) tvP.setText(getString(R.string.upgradePrice, f2.format(upgradeWrkCost)));
		        else tvP.setText(getString(R.string.upgradePrice, "0"));
		        // Button konfigurieren
		        button.setTag("UpWorkers");
		        tvR.setText(getString(R.string.upWorkersBtn));
		        if (level >= upgradeWrkCost) {
		        	tvR.setTextColor(Color.parseColor("#183813"));
		        	tvP.setTextColor(Color.parseColor("#4d2b1d"));
		        	button.setEnabled(true);
		        } else {
		        	tvR.setTextColor(Color.parseColor("#990000"));
		        	tvP.setTextColor(Color.parseColor("#990000"));
		        	button.setVisibility(View.GONE);
		        	hide = true;
		        }
		    } else {
			    tvD.setText("");
			    tvP.setText(getString(R.string.upgradeCapacityAtMax));
			    hide = true;
		    }
		}

		final LinearLayout ll = (LinearLayout) findViewById(R.id.LinLayUpDetail);

		final Animation SuperBtnAni2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
		// The fade-in of the start button is attached only when the upgrade is affordable and
		// below its maximum; otherwise the panel slides in without a button.
		if (!hide) {
            SuperBtnAni2.setAnimationListener(new Animation.AnimationListener() {

                @Override
                @SuppressWarnings("deprecation")
                public void onAnimationEnd(Animation arg0) {
                    LinearLayout button2 = (LinearLayout) findViewById(R.id.LinLayStartUpgradeButton);
                    final Animation SuperBtnAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    SuperBtnAni.setStartOffset(0);
                    button2.startAnimation(SuperBtnAni);
                    button2.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }
            });
        }
		// The 1000 ms offset lets the other tile finish its 500 ms shrink before the detail panel
		// slides in.
		SuperBtnAni2.setStartOffset(1000);
		ll.startAnimation(SuperBtnAni2);
		ll.setVisibility(View.VISIBLE);
				
		// HandlerCardAni and CardBackAniTask must be set before any tile is tapped; the card flips
		// back after 3000 ms unless onClickStartUpgrade removes this callback first.
		HandlerCardAni.postDelayed(this.CardBackAniTask, 3000);
		
	}

	/**
	 * Replays the start button's punch and fade, checks the tapped upgrade's cost again against
	 * the current silver and sends UPGRADEPLANT.
	 */
	public void onClickStartUpgrade(View v) {

		if (ActivityMain.DebugMode) Log.v("DEBUG", "in onClickStartUpgrade (0)");

		// Passing null removes every pending callback and message on this handler, including the
		// scheduled flip back, so the card stays open while the upgrade is sent.
		HandlerCardAni.removeCallbacksAndMessages(null);

		LinearLayout button = (LinearLayout) findViewById(R.id.LinLayStartUpgradeButton);

	    AnimationSet set = new AnimationSet(false);
	
	    Animation aniM =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
	    set.addAnimation(aniM);

	    Animation aniA = new AlphaAnimation(1.0f, 0.0f );  
        aniA.setStartOffset(300);
        aniA.setDuration(1000);
        aniA.setFillAfter(true);
        set.addAnimation(aniA);

        button.startAnimation(set);
        // The button is hidden before the cost check, so it stays hidden even when the toast is
        // shown; INVISIBLE keeps its layout space.
        button.setVisibility(View.INVISIBLE);

		int level = 0;

		try {
		    level = Integer.parseInt(ThisGameSilver);
		} catch(NumberFormatException nfe) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage());
		}
		
		Boolean start = false;
		
		// The tags are distinct, so at most one check matches; a tag not listed here leaves start
		// false and shows the low-silver toast.
		if (button.getTag().equals("UpCapacity") && level >= upgradeCapCost) start = true;
		if (button.getTag().equals("UpWorkers") && level >= upgradeWrkCost) start = true;
		if (button.getTag().equals("UpManager") && level >= upgradeManCost) start = true;
		if (button.getTag().equals("UpPlantCap") && level >= upgradePlantCapCost) start = true;
		if (button.getTag().equals("UpShipping") && level >= upgradeShipCost) start = true;

		if (start) {

			// Verbindung
			ConnectivityManager connMgr = (ConnectivityManager)	getSystemService(Context.CONNECTIVITY_SERVICE);

			// Without a network nothing is sent and no message is shown.
			if (ActivityMain.isNetworkAvailable(connMgr)) {

				if (ActivityMain.DebugMode) Log.v("DEBUG", "in onClickStartUpgrade (3)");

				// Server Anfrage
				ActionTask = new DownloadTask(ActivityMine.this, getString(R.string.pleaseWaitMsg), onResponseListener2);

				ActionTask.paramFunction = "UPGRADEPLANT";
				// Same version string as in onClickFire; keep the two in step.
				ActionTask.paramVersion = "0.762";
				ActionTask.paramValue = (String) button.getTag();
				ActionTask.paramID = UserID;
				ActionTask.paramWorldId = WorldId;
				ActionTask.showWaitDialog = false;

				try {
					ActionTask.execute(new String[]{"https://www.game-server.example/" + ActivityMain.WWWurl});
				} catch (Exception e) {
					if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
				}

				// Fehlerbehandlung

				final Handler handler2 = new Handler();
				handler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (ActionTask.running) {
							TextView tV = (TextView) findViewById(R.id.tVError);
							tV.setText(getString(R.string.ErrorConnectionSlow));
							tV.setVisibility(View.VISIBLE);
						}
					}
				}, 3000);
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.failLowSilver), Toast.LENGTH_LONG).show();
		}
	}

	
	// Goldwährungswechsel
	
	public void onClickChangeSilverGold(View v) {

		// The exchange screen receives the caller name, the gold balance and the exchange rate
		// values.
		Bundle bundle = new Bundle();
		bundle.putString("from", "Mine");
		bundle.putString("gold", ThisGameGold);  
		bundle.putInt("goldPrice", ThisGameChangeGold);  
		bundle.putInt("silver", ThisGameChangeGetSilver);
		
		Intent activity = new Intent(ActivityMine.this, ActivityChangeSilverGold.class);
		// The flags are distinct single bits, so adding them equals combining them with OR; adding
		// the same flag twice would not.
		activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.putExtras(bundle);
		startActivity(activity);
		
		// Called right after startActivity so the fade replaces the default transition.
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
		
}
