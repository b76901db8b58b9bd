package de.talvorio.vermeer_mobile;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Plantation city screen with three panels (plantation with goods, workers, info) and a shipping
 * dialog whose costs are computed from the seek bars.
 */
public class ActivityPlantage extends Activity
{	
	private Handler	mHandler;
	private Handler HandlerCardAni;
	private Handler HandlerTimer;
	private Handler HandlerChestAni;
	private Runnable mPollTask;

	private Boolean FirstStart;        						        //Wenn True, dann kein animieren von Stadttafeln
	
	private Dialog fieldDialog;
	private DecimalFormat f2;
		
	private Integer ThisGameTutorial;
	private Integer upgradeShipLevel;							    //0=normal, sonst Shipping Preisreduzierung
	private String ThisGameCityArt;
	private Integer ThisGamePlatageCocoaSum;
	private Integer ThisGamePlatageTobaccoSum;
	private Integer ThisGamePlatageCottonSum;
	private Integer ThisGamePlatageWineSum;
	private Integer ThisGamePlatageCoffeeSum;
	private Integer ThisGamePlatageRiceSum;
	private Integer ThisGamePlatageSpiceSum;
	private Integer ThisGamePlatageWoodSum;
	private Integer ThisGamePlatageTeaSum;
	private String ShippingData;
	private Integer shippingCosts;
	private Integer ThisGameShipBasePrice;
		
	//Hintergrundsmusik
	private Boolean WorldMusic;
	
	private ScrollView ScrollView1;
		
	//Calculate Shipping Costs
	public void calcShippingCosts(Boolean updateFirstTarget)
	{
		int ProductPrice;
		SeekBar seekBar;
		TextView tV;
		
		//Gesamtmenge Werte auslesen
		int AllSum = 0;
			
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBCocoa);
		// The seek bar tag gives the tons per step: "50" or "100", and any other tag counts as 10.
		// Each good is capped at its stock. For example, progress 3 with tag "50" gives 150, but a
		// stock of 120 counts as 120.
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum = seekBar.getProgress() * ProductPrice > ThisGamePlatageCocoaSum ? ThisGamePlatageCocoaSum : seekBar.getProgress() * ProductPrice;
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBCoffee);
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum += seekBar.getProgress() * ProductPrice > ThisGamePlatageCoffeeSum ? ThisGamePlatageCoffeeSum : seekBar.getProgress() * ProductPrice;
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBCotton);
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum += seekBar.getProgress() * ProductPrice > ThisGamePlatageCottonSum ? ThisGamePlatageCottonSum : seekBar.getProgress() * ProductPrice;
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBRice);
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum += seekBar.getProgress() * ProductPrice > ThisGamePlatageRiceSum ? ThisGamePlatageRiceSum : seekBar.getProgress() * ProductPrice;
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBSpice);
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum += seekBar.getProgress() * ProductPrice > ThisGamePlatageSpiceSum ? ThisGamePlatageSpiceSum : seekBar.getProgress() * ProductPrice;
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBTea);
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum += seekBar.getProgress() * ProductPrice > ThisGamePlatageTeaSum ? ThisGamePlatageTeaSum : seekBar.getProgress() * ProductPrice;
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBTobacco);
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum += seekBar.getProgress() * ProductPrice > ThisGamePlatageTobaccoSum ? ThisGamePlatageTobaccoSum : seekBar.getProgress() * ProductPrice;
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBTree);
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum += seekBar.getProgress() * ProductPrice > ThisGamePlatageWoodSum ? ThisGamePlatageWoodSum : seekBar.getProgress() * ProductPrice;
		seekBar = (SeekBar) fieldDialog.findViewById(R.id.sBWine);
		if(seekBar.getTag().equals("50")){ProductPrice = 50;}else if(seekBar.getTag().equals("100")){ProductPrice = 100;}else{ProductPrice = 10;};
		AllSum += seekBar.getProgress() * ProductPrice > ThisGamePlatageWineSum ? ThisGamePlatageWineSum : seekBar.getProgress() * ProductPrice;
		
		//Gesamtmenge und Kosten für das ausgewählte Ziel anzeigen
		TextView tVTarget1Quantity = (TextView) fieldDialog.findViewById(R.id.tVTarget1Quantity);
		TextView tVTarget2Quantity = (TextView) fieldDialog.findViewById(R.id.tVTarget2Quantity);
		TextView tVTarget1Price = (TextView) fieldDialog.findViewById(R.id.tVTarget1Price);
		TextView tVTarget2Price = (TextView) fieldDialog.findViewById(R.id.tVTarget2Price);
		
		LinearLayout LinLayShipTargetSelector = (LinearLayout) fieldDialog.findViewById(R.id.LinLayShipTargetSelector);
				
		tVTarget1Quantity.setText(f2.format(AllSum) + "t");
		tVTarget2Quantity.setText(f2.format(AllSum) + "t"); 
			
		int targetSelectorTag;			
		// A tag that is missing or not an Integer ends up in the catch, and target 1 is assumed.
		try {targetSelectorTag=(Integer) LinLayShipTargetSelector.getTag();} catch (Exception e)
		{targetSelectorTag = 1;}
			
		// Tag 0 means no target is selected, so both prices and shippingCosts are set to zero.
		if(targetSelectorTag-1 > -1)
		{				
			// ShippingData holds one block per target, separated by "##TARGET##". The selector tag
			// is 1-based, so tag 1 reads block 0. Inside a block, "#P#" separates the fields:
			// field 2 is the per-ton rate and field 4 is the price list.
			String[] city = ShippingData.split("##TARGET##");
			city = city[targetSelectorTag-1].split("#P#");
			
			int KillPrice = 0;
			// If the rate cannot be parsed it stays 0, and the cost falls back to the base price
			// alone.
			try {KillPrice = Integer.parseInt(city[2]);} catch (NumberFormatException e)
			{	
				if(ActivityMain.DebugMode)
				{
					Log.v("ERROR", "Exception parseInt (Plantage onClickField) " + e.getMessage());
				}
			}
			
			// The cost is the total tons times the target's per-ton rate plus the base price. For
			// example, 200t at rate 3 with base 500 gives 1100.
			KillPrice = (AllSum * KillPrice) + ThisGameShipBasePrice;
			
			// KillPrice / 100 is integer division, so the reduction is 2% per upgrade level taken
			// on whole hundreds only. For example, with 1150 and level 3: 1150 / 100 = 11, times 6
			// is 66, giving 1084.
			if(upgradeShipLevel > 0){KillPrice = Math.round(KillPrice-(KillPrice / 100)*(upgradeShipLevel * 2));}
			

			// With updateFirstTarget set, only the price of the target panel that is currently
			// visible is rewritten. Otherwise both prices get the same value.
			if(updateFirstTarget)
			{
				if(fieldDialog.findViewById(R.id.LinLayShipTarget1).getVisibility()==View.VISIBLE)
				{
					tVTarget1Price.setText(f2.format(KillPrice));
				}else{
					tVTarget2Price.setText(f2.format(KillPrice));
				}	
			}else{
				tVTarget2Price.setText(f2.format(KillPrice));
				tVTarget1Price.setText(f2.format(KillPrice)); 
			}
			shippingCosts = KillPrice;
			
			// The price list is split on "--" and read by position in this order: cocoa, coffee,
			// cotton, rice, spice, tobacco, tea, wine, wood. Fewer than nine entries would throw
			// here.
			String[] prices = city[4].split("--");
			// The target name shown in the goods headers is taken from whichever target panel is
			// visible.
			if(fieldDialog.findViewById(R.id.LinLayShipTarget1).getVisibility()==View.VISIBLE)
			{							
				tV = (TextView) fieldDialog.findViewById(R.id.tVTarget1Name); 
			}else{							
				tV = (TextView) fieldDialog.findViewById(R.id.tVTarget2Name); 
			}
			
			//Verkaufspreise im Ziel in den Warenüberschriften anzeigen
			((TextView) fieldDialog.findViewById(R.id.tVShipCocoaHead)).setText(getString(R.string.cocoa) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[0]);
			((TextView) fieldDialog.findViewById(R.id.tVShipCoffeeHead)).setText(getString(R.string.coffee) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[1]);
			((TextView) fieldDialog.findViewById(R.id.tVShipCottonHead)).setText(getString(R.string.cotton) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[2]);
			((TextView) fieldDialog.findViewById(R.id.tVShipRiceHead)).setText(getString(R.string.rice) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[3]);
			((TextView) fieldDialog.findViewById(R.id.tVShipSpiceHead)).setText(getString(R.string.spice) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[4]);
			((TextView) fieldDialog.findViewById(R.id.tVShipTobaccoHead)).setText(getString(R.string.tobacco) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[5]);
			((TextView) fieldDialog.findViewById(R.id.tVShipTeaHead)).setText(getString(R.string.tea) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[6]);
			((TextView) fieldDialog.findViewById(R.id.tVShipWineHead)).setText(getString(R.string.wine) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[7]);
			((TextView) fieldDialog.findViewById(R.id.tVShipWoodHead)).setText(getString(R.string.wood) + " ("+getString(R.string.plantSellInTarget)+" "+tV.getText()+": "+prices[8]);
						
		}else{
			tVTarget1Price.setText("0");
			tVTarget2Price.setText("0");
			shippingCosts = 0;
		}
	}
	
	//Zu einer anderen Welt reisen (Menu)
	public void onClickWroldSelector(View View) {			
		playPunch(View);
		
		// Navigation waits 300 ms after playPunch. This activity finishes itself once the world
		// selector has been started.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() 
			{
				Intent mainIntent = new Intent(ActivityPlantage.this,ActivityWorldSelector.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				ActivityPlantage.this.startActivity(mainIntent);
				ActivityPlantage.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				ActivityPlantage.this.finish();
			}
		}, 300);
	}
	
	
	//Klick auf die Planage Haupt-View
	public void onClickPlantageMain(final View v)
	{								
		//unterbreche Kartenanimation
		HandlerCardAni.removeCallbacksAndMessages(null);
		
		if(v.getId()==R.id.iVBtnBack)
		{
			playPunch(v);
			
			onBackPressed();
		}else{
			
	        LinearLayout linLayPlantage = (LinearLayout) findViewById(R.id.LinLayPlantage);
	        LinearLayout linLayGoods = (LinearLayout) findViewById(R.id.LinLayGoods);
	        LinearLayout linLayWorkers = (LinearLayout) findViewById(R.id.LinLayWorkers);
	        LinearLayout linLayInfo = (LinearLayout) findViewById(R.id.LinLayInfo);
	        
	        Animation animationOut = null;
	        String AnimOut = "";
	        // Every visible panel other than the requested one slides out. AnimOut records the
	        // last panel hidden, and the worker panel uses it to choose the side it enters from.
	        if(linLayGoods.getVisibility()==View.VISIBLE)
	        {
	        	if(v.getId()!=R.id.iVBtnPlantage)
	        	{
	        		animationOut=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_left);
	        		linLayPlantage.setVisibility(View.GONE);	linLayPlantage.startAnimation(animationOut);
	        		linLayGoods.setVisibility(View.GONE);		linLayGoods.startAnimation(animationOut);
	        		AnimOut = "Plantage";
	        	}
	        	
	        }
	        	        
	        if(linLayWorkers.getVisibility()==View.VISIBLE)
	        {
	        	if(v.getId()!=R.id.iVBtnWorker)
	        	{
	        		if(v.getId()!=R.id.iVBtnInfo)
		        	{
		        		animationOut=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right);
		        	}else{
		        		animationOut=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_left);
		        	}
	        		
	        		linLayWorkers.setVisibility(View.GONE);			linLayWorkers.startAnimation(animationOut);
	        		AnimOut = "Worker";
	        	}
	        }
	        
	        if(linLayInfo.getVisibility()==View.VISIBLE)
	        {
	        	if(v.getId()!=R.id.iVBtnInfo)
	        	{
	        		animationOut=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right);
	        		linLayInfo.setVisibility(View.GONE);	linLayInfo.startAnimation(animationOut);
	        		AnimOut = "Info";
	        	}
	        }                
	        
	        Animation animationIn = null;
	        /*---------ANZEIGE PLANTÄGE---------*/
	        
	        if(v.getId()==R.id.iVBtnPlantage)
	        {
	        	playPunch(v);
	        	// On the first call FirstStart is true, so panels appear without an entry
	        	// animation.
	        	if(linLayPlantage.getVisibility()!=View.VISIBLE && FirstStart==false)
	            {        	
	        		animationIn=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
	        		animationIn.setStartOffset(300);
	        		linLayPlantage.startAnimation(animationIn);
	            	linLayGoods.startAnimation(animationIn);	        	
	            }
	            linLayPlantage.setVisibility(View.VISIBLE);
	            linLayGoods.setVisibility(View.VISIBLE);
	            
	            Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;
                ViewGroup.LayoutParams params = ScrollView1.getLayoutParams();
                // The list height is the screen height minus dpToPx(180), capped at dpToPx(521).
                params.height = Math.round(height-dpToPx(180));
                if(params.height>dpToPx(521)){params.height = dpToPx(521);}
                ScrollView1.setLayoutParams(params);   
                ScrollView1.requestLayout();
                  
                // Tutorial step 25 advances to 26 only when the plantation panel is opened.
                // tutorial() is called after the step is raised.
                if(ThisGameTutorial==25)
                {
                	if(ActivityMain.DebugMode)
                	{
            			Log.v("VermeerTag", "SET 26");
                	}
            		ThisGameTutorial=26;

            		tutorial();
                }
	        }
	        
	        /*---------ANZEIGE WORKER---------*/
	        
	        if(v.getId()==R.id.iVBtnWorker)
	        {
	        	playPunch(v);
	        	if(linLayPlantage.getVisibility()!=View.VISIBLE && FirstStart==false)
	            {
	        		if(AnimOut.equals("Info"))
	        		{
	        			animationIn=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
	        		}else{
	        			animationIn=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
	        		}
	        		animationIn.setStartOffset(300);
	            	linLayWorkers.startAnimation(animationIn);
	            }
	            linLayWorkers.setVisibility(View.VISIBLE);
	            
	            LinearLayout linLayHire = (LinearLayout) findViewById(R.id.LinLayHire);
				animationIn=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
				animationIn.setStartOffset(700);
				linLayHire.startAnimation(animationIn);
				linLayHire.setVisibility(View.VISIBLE);
				
				LinearLayout linLayFire = (LinearLayout) findViewById(R.id.LinLayFire);
				animationIn=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
				animationIn.setStartOffset(700);
				linLayFire.startAnimation(animationIn);
				linLayFire.setVisibility(View.VISIBLE);
	            
				LinearLayout linLayWages = (LinearLayout) findViewById(R.id.LinLayWages);
				animationIn=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
				animationIn.setStartOffset(700);
				linLayWages.startAnimation(animationIn);
				linLayWages.setVisibility(View.VISIBLE);

	            Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;                
                ViewGroup.LayoutParams params = ScrollView1.getLayoutParams();
                // MATCH_PARENT is the constant -1, so the 521 cap below never changes it in this
                // branch.
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                if(params.height>dpToPx(521)){params.height = dpToPx(521);}
                ScrollView1.setLayoutParams(params);   
                ScrollView1.requestLayout();
                
	            // Step 20 advances to 21 only in a city whose art is "Plantage".
	            if(ThisGameTutorial==20)
	            {
	            	if(ThisGameCityArt.equals("Plantage"))
	            	{
	            		ThisGameTutorial=21;
	            	}
	            }
	        }
	        
	        /*---------ANZEIGE INFO---------*/
	        
	        if(v.getId()==R.id.iVBtnInfo)
	        {
	        	playPunch(v);
	        	findViewById(R.id.LinLayUpDetail).setVisibility(View.GONE);
	        	if(linLayInfo.getVisibility()!=View.VISIBLE && FirstStart==false)
	            {
	            	animationIn=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
	            	animationIn.setStartOffset(300);
	            	linLayInfo.startAnimation(animationIn);
	            }
	            linLayInfo.setVisibility(View.VISIBLE);
	            
	            //Sklalierung der Upgrade Karten
	            findViewById(R.id.LinLayStartUpgradeButton).setVisibility(View.GONE);
	            popUpGreenCardUpgradView(findViewById(R.id.LinLayUpCapacity),1100);
	        	popUpGreenCardUpgradView(findViewById(R.id.LinLayUpWorkers),900);
	        	popUpGreenCardUpgradView(findViewById(R.id.LinLayUpManager),700);
	        	popUpGreenCardUpgradView(findViewById(R.id.LinLayUpPlantCap),500);
	        	popUpGreenCardUpgradView(findViewById(R.id.LinLayUpShipping),300);
	        	findViewById(R.id.LinLayUpCapacity).setEnabled(true);
				findViewById(R.id.LinLayUpWorkers).setEnabled(true);
				findViewById(R.id.LinLayUpManager).setEnabled(true);
				findViewById(R.id.LinLayUpPlantCap).setEnabled(true);
				findViewById(R.id.LinLayUpShipping).setEnabled(true);
				findViewById(R.id.LinLayStartUpgradeButton).setEnabled(true);
	            
	            final HorizontalScrollView sV = (HorizontalScrollView) findViewById(R.id.sVUpgrades);
	            //Standart Position auf links setzen
	            sV.scrollTo(0, 0);
	            
	            // The timer runs 3 s with an empty onTick. After that the upgrade row scrolls to
	            // 250 over 5 s, but only if it is still at the left edge.
	            new CountDownTimer(3000, 1)
	        	{ 	
	        	     public void onTick(long millisUntilFinished) 
	        	     {
	        	            	 
		        	 }
	        	
		         public void onFinish()
		         {
		           	if(sV.getScrollX()==0)
		           	{
		           		ObjectAnimator anim = ObjectAnimator.ofInt(sV, "scrollX",250);
				           anim.setDuration(5000);
				           anim.start();
		           	}
		         }
	        	
	        	}.start();
	            refreshScreen(false);             
	        }
	        // FirstStart is cleared after any panel click, so only the first switch is shown
	        // without animation.
	        FirstStart = false;
        }                	
	}
	
	//Zurück ...
    @Override
	public void onBackPressed()
    {    	    
		// ActivityMain is brought forward with CLEAR_TOP and SINGLE_TOP before this activity
		// finishes.
		Intent mainIntent = new Intent(ActivityPlantage.this, ActivityMain.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		ActivityPlantage.this.startActivity(mainIntent);         
		ActivityPlantage.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
		super.onBackPressed();

        finish();
    }
    
	/*---------Bei Aktivity Einstellungen und Verbindungen herstellen---------*/
	@Override
	public void onResume()
	{
		super.onResume();
        //Handler für erneute Prüfung, bzw. Update anstoß
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(mPollTask, 20000);
		
		String arg = "4";
		startUpdate(arg);
				
		//Starten der Hintergrundmusik
		if(WorldMusic)
		{
			try
			{
				// startService can throw IllegalStateException when the app may not start a
				// service at that moment. In that case the music is simply not started.
				startService(new Intent(ActivityPlantage.this, ServiceBackgroundMusic.class));
			}catch (IllegalStateException e)
			{
				if(ActivityMain.DebugMode)
				{
					Log.v("ERROR", "Exception onResume (startService) " + e.getMessage());
				}
			}
		}
		
	}
	
	/*---------Bei Onpause Updatehandler stoppen---------*/
	@Override
	public void onPause()
	{
		super.onPause();
		
		if(ActivityMain.DebugMode)
        {
			Log.v("VermeerTag", "onPause Running");
        }
		
		//unterbreche aktualisierung, sie wird bei onResume erneut ausgelöst
	    mHandler.removeCallbacksAndMessages(null);
	    
	    //unterbreche Aktualisierung der Zeiten
	    HandlerTimer.removeCallbacksAndMessages(null);
	    
	    //unterbreche Kartenanimation
	    HandlerCardAni.removeCallbacksAndMessages(null);
	    
	    //unterbreche Aktualisierung der Schatztruhe
	    HandlerChestAni.removeCallbacksAndMessages(null);
	    
	    //Background Service stoppen
	    if(WorldMusic)
	    {
	    	// This stop pairs with the start in onResume; both depend on WorldMusic.
	    	stopService(new Intent(ActivityPlantage.this, ServiceBackgroundMusic.class));
	    }

	}
	
	/*Gold anklicken*/
	public void onClickGold(View v)
    {
    	Bundle extras = new Bundle();
    	// ActivityGold receives "from" = "Plantage". This activity is not finished here.
    	extras.putString("from", "Plantage");
    	Intent mainIntent = new Intent(ActivityPlantage.this,ActivityGold.class);
    	mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		mainIntent.putExtras(extras);
		ActivityPlantage.this.startActivity(mainIntent);
		ActivityPlantage.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
