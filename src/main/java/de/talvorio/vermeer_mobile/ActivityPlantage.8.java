package de.talvorio.vermeer_mobile;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Screen for hiring and firing workers. Each action sends one request through DownloadTask and
 * plays two overlay animations of up to three icons each.
 */
public class ActivityPlantage extends Activity {	
   
	private String UserID;
	private Integer WorldId;
	private Integer hireValue;
	private Integer fireValue;
	private DecimalFormat f2;
	private DownloadTask ActionTask;
	
	/**
	 * The listener held here when the button is tapped is the one handed to each new DownloadTask.
	 */
	protected DownloadTask.OnResponseListener onResponseListener2;
	
	
	/**
	 * Sends a PLANTHIRE request for hireValue workers, then plays the hire animation. The
	 * animation is built right away and does not wait for the server response.
	 */
	public void onClickHire(View view){
		
		
		  // Without a network connection the tap does nothing at all: no request, no message and
		  // no animation.
		  if (ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
			  ((LinearLayout) findViewById(R.id.LinLayHireBtn)).setEnabled(false);
			  // The hire layout has just been disabled. Nothing in this class enables it again.
			  ActionTask = new DownloadTask(ActivityPlantage.this, getString(R.string.pleaseWaitMsg),onResponseListener2);
		      ActionTask.paramFunction = "PLANTHIRE";
		      // Both hire and fire send this same version string, so they must be changed
		      // together.
		      ActionTask.paramVersion = "0.762";
		      ActionTask.paramID = UserID;
		      ActionTask.paramWorkers = String.valueOf(hireValue);
		      ActionTask.paramWorldId = WorldId;
		      // With the wait dialog off, the only sign of a slow server is the tVError message
		      // set 3 seconds later.
		      ActionTask.showWaitDialog=false;
		      
		      // An exception from execute is only logged, and only in DebugMode. The animation
		      // below still runs.
		      try {
		        ActionTask.execute(new String[] {"https://www.game-server.example/"+ActivityMain.WWWurl});
		      } catch(Exception e) {
		        if(ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
		      }
		      
		      // The field ActionTask is read when this runs, not when it is posted. If a later tap
		      // has replaced the task, the newer task's running flag decides whether the message
		      // shows.
		      new Handler().postDelayed(new Runnable() {
		    	    @Override
		    	    public void run() {
		    	    	if (ActionTask.running) {
		    	    		TextView StartupMsg = (TextView) findViewById(R.id.tVError);
				    	    StartupMsg.setText(getString(R.string.ErrorConnectionSlow));
				    		StartupMsg.setVisibility(View.VISIBLE);
		    	    	}
		    	    }
		    	}, 3000);
		      
			  //Basic Animation (Coins)
			  final Dialog coinsDialog = new Dialog(ActivityPlantage.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			  // The overlay is a fullscreen dialog. Its window has a transparent background and no
			  // dimming, so the activity stays fully visible under the flying icons.
			  coinsDialog.setContentView(R.layout.dialog_coins_ani);
			  coinsDialog.setCancelable(true); //Pressing Back CAN close it
			  coinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
			  coinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			  coinsDialog.show();

			  // All three hire icons in this dialog finish at 2500 ms (400+2100, 500+2000,
			  // 600+1900), so the dialog closes just as the last one lands.
			  new Handler().postDelayed(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	// Back may already have closed the dialog because it is cancelable, so dismiss
	    	    	// is only called while it is still showing.
	    	    	if (coinsDialog.isShowing()) {
	    	    		coinsDialog.dismiss();
	    	    	}
	    	    }
	    	  }, 2500);
			

			  ImageView iVCoin = (ImageView) coinsDialog.findViewById(R.id.iVCoin);
			  ImageView iVCoin2 = (ImageView) coinsDialog.findViewById(R.id.iVCoin2);
			  ImageView iVCoin3 = (ImageView) coinsDialog.findViewById(R.id.iVCoin3);
			
			  ImageView iVWorkerHire = (ImageView) findViewById(R.id.iVWorkerHire);
			  ImageView iVWorkerFire = (ImageView) findViewById(R.id.iVWorkerFire);
			  ImageView iVSilverCoins = (ImageView) findViewById(R.id.iVSilverCoins);
			  TextView tVHireValue1 = (TextView) findViewById(R.id.tVHireValue1);
			
			  iVCoin.setImageResource(R.drawable.worker);
			  iVCoin2.setImageResource(R.drawable.worker);
			  iVCoin3.setImageResource(R.drawable.worker);
			
			
			  //positions
			  int[] location2 = new int[2];
			  iVWorkerFire.getLocationOnScreen(location2);
			  // The target lies 90 dp below the fire icon. For example, if dpToPx(90) gives 180 on
			  // a screen and the fire icon sits at y=400, the target y is 580.
			  int ZielFromY = location2[1]+dpToPx(90);
			  int ZielFromX = location2[0];
			
			  int[] location2b = new int[2];
			  iVWorkerHire.getLocationOnScreen(location2b);
			  int ZielFromXb = location2b[0];
			  int ZielFromYb = location2b[1];
			
			  int[] location1 = new int[2];
			  iVSilverCoins.getLocationOnScreen(location1);
			  int FromX = location1[0];
			  int FromY = location1[1];
			
			  int[] location2XX = new int[2];
			  tVHireValue1.getLocationOnScreen(location2XX);
			  int TempFromX = location2XX[0];
			  int TempFromY = location2XX[1];
			
			
			  // All three hire icons share one path, from the silver-coin x to the target point.
			  // Only their timing differs.
			  int ToX = ZielFromX;
			
			  int ToY = ZielFromY;
			
		      //Coin 1
		      AnimationSet aSet = new AnimationSet(false); 
		      ArcTranslateAnimation animation =  new ArcTranslateAnimation(Animation.ABSOLUTE, FromX, Animation.ABSOLUTE, ToX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, ToY);
			  animation.setDuration(2100); // duration in ms
			  animation.setStartOffset(400);
			  animation.setFillAfter(true);
			  animation.setInterpolator(new DecelerateInterpolator());
			  animation.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			         // An icon becomes visible only when its own animation starts. An icon whose
			         // animation is never started keeps the visibility it has in the layout.
			         iVCoin.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet.addAnimation(animation);
			
			  // This one fade is added to all three sets. Changing its offset or duration changes
			  // all three icons. It fades from 1500 ms to 2300 ms.
			  Animation countdown = new AlphaAnimation(1, 0); 
			  countdown.setStartOffset(1500);
			  countdown.setDuration(800);
			  aSet.addAnimation(countdown);
			  iVCoin.clearAnimation();
			  iVCoin.startAnimation(aSet);
			
			
			  //Coin 2
			  AnimationSet aSet2 = new AnimationSet(false);
			  ArcTranslateAnimation animation2 =  new ArcTranslateAnimation(Animation.ABSOLUTE, FromX, Animation.ABSOLUTE, ToX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, ToY);
			  animation2.setDuration(2000); // duration in ms
			  animation2.setFillAfter(true);
			  animation2.setInterpolator(new DecelerateInterpolator());
			  animation2.setStartOffset(500);
			  animation2.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			      	iVCoin2.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet2.addAnimation(animation2);
			  aSet2.addAnimation(countdown);
		    
		      // At most three icons are shown, however many workers are hired. hireValue must not
		      // be null here, because unboxing it would throw after the request has already been
		      // sent.
		      if (hireValue>1) {
		    	  iVCoin2.startAnimation(aSet2);
		      }
		    
		    
		      //Coin 3
			  AnimationSet aSet3 = new AnimationSet(false);
			  ArcTranslateAnimation animation3 =  new ArcTranslateAnimation(Animation.ABSOLUTE, FromX, Animation.ABSOLUTE, ToX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, ToY);
			  animation3.setDuration(1900); // duration in ms
			  animation3.setFillAfter(true);
			  animation3.setInterpolator(new DecelerateInterpolator());
			  animation3.setStartOffset(600);
			  animation3.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			      	iVCoin3.setVisibility(View.VISIBLE);				    	
			      }
			  });
			  aSet3.addAnimation(animation3);
			  aSet3.addAnimation(countdown);
		    
		      if (hireValue>2) {
		    	  iVCoin3.startAnimation(aSet3);
		      }
		    
		    
		      //Second animation
			  final Dialog coinsDialog2 = new Dialog(ActivityPlantage.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			  // This second overlay is shown after the first, so it sits on top of it. It uses the
			  // same layout and the same transparent, undimmed window.
			  coinsDialog2.setContentView(R.layout.dialog_coins_ani);
			  coinsDialog2.setCancelable(true); //Pressing Back CAN close it
			  coinsDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
			  coinsDialog2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			  coinsDialog2.show();

			  // It closes at 2200 ms. Its icons stop moving at 1800 ms and are fully faded by 1500
			  // ms (1100+400).
			  new Handler().postDelayed(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	if (coinsDialog2.isShowing()) {
	    	    		coinsDialog2.dismiss();
	    	    	}
	    	    }
	    	  }, 2200);

			  ImageView iV2Coin = (ImageView) coinsDialog2.findViewById(R.id.iVCoin);
			  ImageView iV2Coin2 = (ImageView) coinsDialog2.findViewById(R.id.iVCoin2);
			  ImageView iV2Coin3 = (ImageView) coinsDialog2.findViewById(R.id.iVCoin3);
			
			  iV2Coin.setImageResource(R.drawable.worker);
			  iV2Coin2.setImageResource(R.drawable.worker);
			  iV2Coin3.setImageResource(R.drawable.worker);
			
		      //Coin 1
		      AnimationSet aSet4 = new AnimationSet(false); 
		      // The second phase starts 20 dp right of and 50 dp below the hire value text. Icons
		      // 2 and 3 end 30 dp right of and 40 dp left of the silver-coin x.
		      ArcTranslateAnimation animation4 =  new ArcTranslateAnimation(Animation.ABSOLUTE, TempFromX+dpToPx(20), Animation.ABSOLUTE, FromX, Animation.ABSOLUTE, TempFromY+dpToPx(50), Animation.ABSOLUTE, 0);
		      animation4.setDuration(1700); // duration in ms
		      animation4.setFillAfter(true);
		      animation4.setInterpolator(new DecelerateInterpolator());
			  animation4.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			         iV2Coin.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet4.addAnimation(animation4);
			  // This fade is shared by sets 4 to 6 in the same way as countdown above.
			  Animation countdown2 = new AlphaAnimation(1, 0); 
			  countdown2.setStartOffset(1100);
			  countdown2.setDuration(400);
			  aSet4.addAnimation(countdown2);
			  iV2Coin.clearAnimation();
			  iV2Coin.startAnimation(aSet4);
			
			
			  //Coin 2
		      AnimationSet aSet5 = new AnimationSet(false); 
		      ArcTranslateAnimation animation5 =  new ArcTranslateAnimation(Animation.ABSOLUTE, TempFromX+dpToPx(20), Animation.ABSOLUTE, FromX+dpToPx(30), Animation.ABSOLUTE, TempFromY+dpToPx(50), Animation.ABSOLUTE, 0);
		      animation5.setDuration(1800); // duration in ms
		      animation5.setFillAfter(true);
		      animation5.setInterpolator(new DecelerateInterpolator());
			  animation5.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			         iV2Coin2.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet5.addAnimation(animation5);
			  aSet5.addAnimation(countdown2);
			  if (hireValue>1) {
				  iV2Coin2.startAnimation(aSet5);
			  }
			
			
			  //Coin 3
		      AnimationSet aSet6 = new AnimationSet(false); 
		      ArcTranslateAnimation animation6 =  new ArcTranslateAnimation(Animation.ABSOLUTE, TempFromX+dpToPx(20), Animation.ABSOLUTE, FromX-dpToPx(40), Animation.ABSOLUTE, TempFromY+dpToPx(50), Animation.ABSOLUTE, 0);
		      animation6.setDuration(1800); // duration in ms
		      animation6.setFillAfter(true);
		      animation6.setInterpolator(new DecelerateInterpolator());
			  animation6.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			         iV2Coin3.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet6.addAnimation(animation6);
			  aSet6.addAnimation(countdown2);
			  if (hireValue>2) {
				  iV2Coin3.startAnimation(aSet6);
			  }
			  
		  }
	}
	
	/**
	 * Sends a PLANTFIRE request for fireValue workers and plays the fire animation. The network
	 * check, task setup and 3-second slow-connection message work the same way as in onClickHire.
	 */
	public void onClickFire(View view){
		
		  if (ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
			  ((LinearLayout) findViewById(R.id.LinLayHireBtn)).setEnabled(false);
			  // The layout disabled just above is the hire layout, the same one onClickHire
			  // disables.
			  ActionTask = new DownloadTask(ActivityPlantage.this, getString(R.string.pleaseWaitMsg),onResponseListener2);
		      ActionTask.paramFunction = "PLANTFIRE";
		      ActionTask.paramVersion = "0.762";
		      ActionTask.paramID = UserID;
		      // fireValue must not be null by the time the icon count is checked further down.
		      ActionTask.paramWorkers = String.valueOf(fireValue);
		      ActionTask.paramWorldId = WorldId;
		      ActionTask.showWaitDialog=false;
		      
		      try {
		        ActionTask.execute(new String[] {"https://www.game-server.example/"+ActivityMain.WWWurl});
		      } catch(Exception e) {
		        if(ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
		      }
		      
		      new Handler().postDelayed(new Runnable() {
		    	    @Override
		    	    public void run() {
		    	    	if (ActionTask.running) {
		    	    		TextView StartupMsg = (TextView) findViewById(R.id.tVError);
				    	    StartupMsg.setText(getString(R.string.ErrorConnectionSlow));
				    		StartupMsg.setVisibility(View.VISIBLE);
		    	    	}
		    	    }
		    	}, 3000);
			  
			  //Fire Animation
			  final Dialog coinsDialog = new Dialog(ActivityPlantage.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			  coinsDialog.setContentView(R.layout.dialog_coins_ani);
			  coinsDialog.setCancelable(true); //Pressing Back CAN close it
			  coinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
			  coinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			  coinsDialog.show();

			  // All three fire icons end at 1700 ms (0+1700, 100+1600, 200+1500), well before this
			  // 2200 ms dismissal.
			  new Handler().postDelayed(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	if (coinsDialog.isShowing()) {
	    	    		coinsDialog.dismiss();
	    	    	}
	    	    }
	    	  }, 2200);

			  ImageView iVCoin = (ImageView) coinsDialog.findViewById(R.id.iVCoin);
			  ImageView iVCoin2 = (ImageView) coinsDialog.findViewById(R.id.iVCoin2);
			  ImageView iVCoin3 = (ImageView) coinsDialog.findViewById(R.id.iVCoin3);
			
			  ImageView iVSilverCoins = (ImageView) findViewById(R.id.iVSilverCoins);
			  TextView tVFireValue1 = (TextView) findViewById(R.id.tVFireValue1);
			  ImageView iVWorkerHire = (ImageView) findViewById(R.id.iVWorkerHire);
			  ImageView iVWorkerFire = (ImageView) findViewById(R.id.iVWorkerFire);
			
			  iVCoin.setImageResource(R.drawable.worker);
			  iVCoin2.setImageResource(R.drawable.worker);
			  iVCoin3.setImageResource(R.drawable.worker);

			
			  //positions
			  int[] location2 = new int[2];
			  iVWorkerFire.getLocationOnScreen(location2);
			  int ZielFromY = location2[1]+dpToPx(90);
			  int ZielFromX = location2[0];
			  int ToX = ZielFromX;
			
			  int[] location2b = new int[2];
			  iVWorkerHire.getLocationOnScreen(location2b);
			  int ZielFromXb = location2b[0];
			  int ZielFromYb = location2b[1];
			
			  int[] location1 = new int[2];
			  iVSilverCoins.getLocationOnScreen(location1);
			  int FromX = location1[0];
			  int FromY = location1[1];
			
			  int[] location2XX = new int[2];
			  tVFireValue1.getLocationOnScreen(location2XX);
			  int TempFromX = location2XX[0];
			  int TempFromY = location2XX[1];
				
		      //Coin 1 (random target near the silver coins)
		      AnimationSet aSet = new AnimationSet(false); 
		      // Each icon gets its own random target x, from 0 to 149 dp right of the silver
		      // coins, because (int)(Math.random()*150) ranges over 0..149.
		      ArcTranslateAnimation animation =  new ArcTranslateAnimation(Animation.ABSOLUTE, TempFromX, Animation.ABSOLUTE, FromX+dpToPx((int)(Math.random() * 150)), Animation.ABSOLUTE, TempFromY, Animation.ABSOLUTE, 0);
		      animation.setDuration(1700); // duration in ms
		      animation.setFillAfter(true);
		      animation.setInterpolator(new DecelerateInterpolator());
			  animation.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			         iVCoin.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet.addAnimation(animation);
			  // This fade is shared by sets 1 to 3. It runs from 1100 ms to 1500 ms, so the icons
			  // are invisible before their paths end.
			  Animation countdown = new AlphaAnimation(1, 0); 
			  countdown.setStartOffset(1100);
			  countdown.setDuration(400);
			  aSet.addAnimation(countdown);
			  iVCoin.clearAnimation();
			  iVCoin.startAnimation(aSet);
			
			
			  //Coin 2
			  AnimationSet aSet2 = new AnimationSet(false); 
			  ArcTranslateAnimation animation2 =  new ArcTranslateAnimation(Animation.ABSOLUTE, TempFromX, Animation.ABSOLUTE, FromX+dpToPx((int)(Math.random() * 150)), Animation.ABSOLUTE, TempFromY, Animation.ABSOLUTE, 0);
			  animation2.setDuration(1600); // duration in ms
			  animation2.setFillAfter(true);
			  animation2.setInterpolator(new DecelerateInterpolator());
			  animation2.setStartOffset(100);
			  animation2.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			      	iVCoin2.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet2.addAnimation(animation2);
			  aSet2.addAnimation(countdown);
		    
		      // As with hiring, at most three icons fly, and an unboxed null fireValue throws
		      // here.
		      if (fireValue>1) {
		    	  iVCoin2.startAnimation(aSet2);
		      }
		    
		    
			  //Coin 3
			  AnimationSet aSet3 = new AnimationSet(false);
			  ArcTranslateAnimation animation3 =  new ArcTranslateAnimation(Animation.ABSOLUTE, TempFromX, Animation.ABSOLUTE, FromX+dpToPx((int)(Math.random() * 150)), Animation.ABSOLUTE, TempFromY, Animation.ABSOLUTE, 0);
			  animation3.setDuration(1500); // duration in ms
			  animation3.setFillAfter(true);
			  animation3.setInterpolator(new DecelerateInterpolator());
			  animation3.setStartOffset(200);
			  animation3.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			      	iVCoin3.setVisibility(View.VISIBLE);				    	
			      }
			  });
			  aSet3.addAnimation(animation3);
			  aSet3.addAnimation(countdown);
		    
		      if (fireValue>2) {
		    	  iVCoin3.startAnimation(aSet3);
		      }
		    
		      //Second animation (randomly rotated)
			  final Dialog coinsDialog2 = new Dialog(ActivityPlantage.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			  coinsDialog2.setContentView(R.layout.dialog_coins_ani);
			  coinsDialog2.setCancelable(true); //Pressing Back CAN close it
			  coinsDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
			  coinsDialog2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			  coinsDialog2.show();

			  new Handler().postDelayed(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	if (coinsDialog2.isShowing()) {
	    	    		coinsDialog2.dismiss();
	    	    	}
	    	    }
	    	  }, 2200);

			
			  ImageView iV2Coin = (ImageView) coinsDialog2.findViewById(R.id.iVCoin);
			  ImageView iV2Coin2 = (ImageView) coinsDialog2.findViewById(R.id.iVCoin2);
			  ImageView iV2Coin3 = (ImageView) coinsDialog2.findViewById(R.id.iVCoin3);
			
			  // The second fire overlay keeps the images from its layout, because no image is set.
			  // Each icon gets a random rotation from 0 up to, but not including, 360 degrees.
			  iV2Coin.setRotation((float) (Math.random() * 360));
			  iV2Coin2.setRotation((float) (Math.random() * 360));
			  iV2Coin3.setRotation((float) (Math.random() * 360));
			
		      //Coin 1
		      AnimationSet aSet4 = new AnimationSet(false); 
		      // The second phase moves from around the silver coins to the point 90 dp below the
		      // fire icon, which is the same target the hire animation uses.
		      ArcTranslateAnimation animation4 =  new ArcTranslateAnimation(Animation.ABSOLUTE, FromX+dpToPx(20), Animation.ABSOLUTE, ToX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, ZielFromY);
		      animation4.setDuration(1700); // duration in ms
		      animation4.setFillAfter(true);
		      animation4.setInterpolator(new DecelerateInterpolator());
			  animation4.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			         iV2Coin.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet4.addAnimation(animation4);
			  Animation countdown2 = new AlphaAnimation(1, 0); 
			  countdown2.setStartOffset(1100);
			  countdown2.setDuration(400);
			  aSet4.addAnimation(countdown2);
			  iV2Coin.clearAnimation();
			  iV2Coin.startAnimation(aSet4);
			
			
			  //Coin 2
		      AnimationSet aSet5 = new AnimationSet(false); 
			  ArcTranslateAnimation animation5 =  new ArcTranslateAnimation(Animation.ABSOLUTE, FromX+dpToPx(40), Animation.ABSOLUTE, ToX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, ZielFromY);
		      animation5.setDuration(1800); // duration in ms
		      animation5.setFillAfter(true);
		      animation5.setInterpolator(new DecelerateInterpolator());
			  animation5.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			         iV2Coin2.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet5.addAnimation(animation5);
			  aSet5.addAnimation(countdown2);
			  // Icons 2 and 3 of this overlay always start, whatever fireValue is.
			  iV2Coin2.startAnimation(aSet5);
			
			
			
			  //Coin 3
		      AnimationSet aSet6 = new AnimationSet(false); 
			  ArcTranslateAnimation animation6 =  new ArcTranslateAnimation(Animation.ABSOLUTE, FromX-dpToPx(20), Animation.ABSOLUTE, ToX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, ZielFromY);
		      animation6.setDuration(1800); // duration in ms
		      animation6.setFillAfter(true);
		      animation6.setInterpolator(new DecelerateInterpolator());
			  animation6.setAnimationListener(new Animation.AnimationListener()
			  {
			      public void onAnimationEnd(Animation animation)
			      {
			      }

			      public void onAnimationRepeat(Animation animation)
			      {
			      }

			      public void onAnimationStart(Animation animation)
			      {
			         iV2Coin3.setVisibility(View.VISIBLE);
			      }
			  });
			  aSet6.addAnimation(animation6);
			  aSet6.addAnimation(countdown2);
			  iV2Coin3.startAnimation(aSet6);
			  
		  }
	}
}
