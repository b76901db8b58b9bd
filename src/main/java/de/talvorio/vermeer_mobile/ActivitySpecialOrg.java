/*
 * Runs a timed target-shooting round that the player starts from a button and whose outcome is
 * reported through two server requests and the activity result. The start click sends a start
 * request, runs a 4 second countdown, places the target after 5 seconds, then opens a 12 second
 * shooting window. Hits, the sound rotation, the target's damage stage and the earned boost count
 * are kept in fields shared between the click listeners and the chained CountDownTimers. When the
 * window ends, the hit and boost totals are sent in an end request and the activity closes itself
 * with RESULT_OK. Backing out before the round starts returns RESULT_CANCELED.
 */
package de.talvorio.vermeer_mobile;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.plattysoft.leonids.ParticleSystem;

import java.text.DecimalFormat;
import java.util.Random;

public class ActivitySpecialOrg extends Activity {

    /**
     * Holds the most recent request; the start click and the end of the round each replace it with
     * a new DownloadTask.
     */
    private DownloadTask ActionTask;
    
    private SharedPreferences ArtTraderGlobalPrefs;

    private LinearLayout LinLayStartButton, LinLayShootingRange;
    
    private TextView tVTimeVal, tVPointsVal, tVTimeDesc, tVSpecialInfo, tVBoostInfo;
    private ImageView iVTarget, iVCloseSpecial;
    
    final Handler timerHandler = new Handler();

    // MediaPlayer Instance for the Shoot Sound
	private MediaPlayer mp, mp2, mp3, mp4;

    private Boolean WorldSounds = true;
    
    private DecimalFormat f2;
    
    private String UserID;
    /**
     * ThisGameSpecialOrgHits counts hits in the current round and is reset to 0 on each start
     * click.
     */
    private Integer WorldId, ThisGameGold, ThisGameSpecialOrgHits;
    /**
     * SpecialRunning gates target clicks and back presses; SpecialDone decides whether closing
     * reports RESULT_OK or RESULT_CANCELED.
     */
    private Boolean SpecialRunning, SpecialDone;
    
    private String SpecialData; // Collection of Data
    /**
     * Guards onBackPressed so the result is set and the activity finished at most once, even when
     * the close button and the end-of-round timer both call it.
     */
    private Boolean AcitivityClosed;
    /**
     * SoundCount picks which of the four players sounds the next shot and cycles 0 to 3; the other
     * fields are thresholds and boost amounts, overwritten from SpecialData in onCreate.
     */
    private Integer SoundCount, record, average, recordBoosts, averageBoosts, boostsBase, boostEarned;
    
    
    /**
     * Defaults here stay in effect when the intent has no extras or a SpecialData field fails to
     * parse.
     */
    public ActivitySpecialOrg(){
    	ThisGameGold = WorldId = ThisGameSpecialOrgHits = 0;
    	SpecialRunning = SpecialDone = false;
    	SpecialData = "";
    	AcitivityClosed = false;
    	SoundCount = 0;
    	record = 10;
    	average = 4;
    	averageBoosts = recordBoosts = 2;
    	boostsBase = 2;
    	boostEarned = 0;
    	
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_org);
        // Keeps the display on for the whole timed round.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // ######################################### Get Global Preferences ##################################################
        ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", 0);

        WorldSounds = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldSounds", true); // Is True by default
        // ###################################################################################################
        
        
        Bundle extras = getIntent().getExtras();
		// Without extras, SpecialData stays empty, UserID stays null and WorldId stays 0.
		if (extras !=null) {
			SpecialData = extras.getString("specialData");
			UserID = extras.getString("UserID");
			WorldId = extras.getInt("WorldId");
	 	}
		
		LinLayStartButton = (LinearLayout)findViewById(R.id.LinLayStartButton);
		
    	tVTimeVal = (TextView)findViewById(R.id.tVTimeVal);
    	tVTimeDesc = (TextView)findViewById(R.id.tVTimeDesc);
    	tVPointsVal = (TextView)findViewById(R.id.tVPointsVal);
    	tVSpecialInfo = (TextView)findViewById(R.id.tVSpecialInfo);
    	tVBoostInfo = (TextView)findViewById(R.id.tVBoostInfo);
    	iVTarget = (ImageView)findViewById(R.id.iVTarget);
    	iVCloseSpecial = (ImageView)findViewById(R.id.iVCloseSpecial);
    	LinLayShootingRange = (LinearLayout)findViewById(R.id.LinLayShootingRange);
        
    	// Four players share the same shot sound so that rapid hits can overlap instead of cutting
    	// each other off.
    	mp = MediaPlayer.create(this, R.raw.shot);
     	mp.setVolume(50, 50);
        mp2 = MediaPlayer.create(this, R.raw.shot);
     	mp2.setVolume(60, 60);
        mp3 = MediaPlayer.create(this, R.raw.shot);
     	mp3.setVolume(40, 40);
        mp4 = MediaPlayer.create(this, R.raw.shot);
     	mp4.setVolume(45, 55);
     	
     	// SpecialData is a "##"-separated record: field 0 is the hit record, 3 the average, 4 the
     	// average bonus, 5 the record bonus and 6 the base boost; fields 1 and 2 are not read
     	// here.
     	String[] separated = SpecialData.split("##");
     	
        // Parsing stops at the first bad number, so fields before it keep their parsed values and
        // the rest keep the constructor defaults.
        try {
        	record = Integer.parseInt(separated[0]);
        	average = Integer.parseInt(separated[3]);
        	recordBoosts = Integer.parseInt(separated[5]);
        	averageBoosts = Integer.parseInt(separated[4]);
        	boostsBase = Integer.parseInt(separated[6]);
        	
        } catch(NumberFormatException nfe) {
            if(ActivityMain.DebugMode) Log.v("VermeerTag", "ERROR: Exception parseInt (Update Main) " + nfe.getMessage());
        }
        
        // Shows the raw text of fields 3 and 0, not the parsed numbers, so a field that failed to
        // parse still appears as it was sent.
        tVSpecialInfo.setText(getString(R.string.popSpecialInfoXPBoost, new Object[]{separated[3],separated[0]}));
        tVBoostInfo.setText("0");

        TextView tvAverageHits = (TextView)findViewById(R.id.tvAverageHits);
        TextView tVRecordHits = (TextView)findViewById(R.id.tVRecordHits);
        TextView tVHitsDesc = (TextView)findViewById(R.id.tVHitsDesc);
        tvAverageHits.setText(separated[3]+" "+getString(R.string.specialHits));
        tVRecordHits.setText(separated[0]+" "+getString(R.string.specialHits));
        tVHitsDesc.setText(getString(R.string.specialHits)+":");


        // Starts a round: sets the base boost, sends the start request, hides the start UI and
        // schedules the countdown and the target placement as independent timers measured from
        // this click.
        LinLayStartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                newDataTextViewAni(tVBoostInfo, 0, String.valueOf(boostsBase));
                // Every round starts with boostsBase; hit milestones add to it in the target
                // listener.
                boostEarned = boostsBase;
                
            	ActionTask = new DownloadTask(ActivitySpecialOrg.this,ActivitySpecialOrg.this.getString(R.string.pleaseWaitMsg), onResponseListener);
        		ActionTask.paramFunction = "SPECIALORGSTART";
        		ActionTask.paramVersion = "0.762";
        		ActionTask.paramID = UserID;
        		ActionTask.paramWorldId = WorldId;
        		ActionTask.showWaitDialog = false;
        		try {
         			// Start Download
         			ActionTask.execute(new String[] { "https://www.artgame-server.example/"+ActivityMain.WWWurl });
         		} catch (Exception e) {
         		  	if (ActivityMain.DebugMode) Log.v("VermeerTag", "ERROR: Exception: "+e.getMessage());
         		}
        		
            	// Hits are accepted from here on, but the target stays disabled until the 5 second
            	// timer enables it.
            	SpecialRunning = true;
            	ThisGameSpecialOrgHits = 0;
            	LinLayStartButton.setVisibility(View.GONE);
            	findViewById(R.id.tVSpecialInfo).setVisibility(View.GONE);
            	findViewById(R.id.LinLayTimerAndPoints).setVisibility(View.VISIBLE);
            	iVTarget.setEnabled(false);
            	// Only shrinks the close button with a scale animation; its visibility is not
            	// changed.
            	popDownView(iVCloseSpecial, 100);

            	// With 1000ms ticks, onTick runs at roughly 4000, 3000, 2000 and 1000ms remaining,
            	// giving "2s", "1s" and "0s"; the first tick falls through every branch and leaves
            	// the text unchanged.
            	new CountDownTimer(4000, 1000) { 
        		    public void onTick(long millisUntilFinished) {
        		    	if (millisUntilFinished <= 1000) {tVTimeVal.setText("0s");
        		    	} else if (millisUntilFinished <= 2000) {tVTimeVal.setText("1s");
        		    	} else if (millisUntilFinished <= 3000) {tVTimeVal.setText("2s");
        		    	}
        		    }
        		    public void onFinish() {
        		    	
        		    	findViewById(R.id.LinLayShootingRange).setVisibility(View.VISIBLE);
                        tVTimeDesc.setText(getString(R.string.specialXPBoostsRest));
                        tVTimeVal.setText("10s");
                        // The countdown below reads this tag back instead of millisUntilFinished;
                        // starting at 12 gives two ticks showing "10s" before the visible count
                        // starts.
                        tVTimeVal.setTag(Integer.valueOf(12));
                        new CountDownTimer(12000, 1000) { 
                		    // Each tick decrements the tag: the first tick gives 11, shown as
                		    // "10s" without a punch, the next gives 10, shown as "10s" with a
                		    // punch, and later ticks count 9, 8 and onward down toward 0.
                		    public void onTick(long millisUntilFinished) {
                		    	int i = 0;
                		    	String currentTag = String.valueOf(tVTimeVal.getTag());
                		    	try {
                		            i = Integer.parseInt(currentTag); 
                		        } catch(NumberFormatException nfe) {
                		            if(ActivityMain.DebugMode) Log.v("VermeerTag", "ERROR: Exception parseInt (Update Main) " + nfe.getMessage());
                		        }
                		    	i--;
                		    	if (i > 10) {
                		    		tVTimeVal.setText("10s");
                		    	} else {
                		    		tVTimeVal.setText(i+"s");
                		    		playPunch(tVTimeVal);
                		    	}
                		    	tVTimeVal.setTag(Integer.valueOf(i));
                		    }  
                		    // At about 16 seconds after the start click, stops accepting hits,
                		    // dims the target and marks the round done so that closing reports
                		    // RESULT_OK.
                		    public void onFinish() {
                		    	
                		    	SpecialRunning = false;
                		    	tVTimeVal.setText("Ende");
                		    	tVTimeVal.setTag(Integer.valueOf(0));
                		    	iVTarget.setEnabled(false);
                		    	iVTarget.setAlpha((float) 0.5);
                		    	SpecialDone = true;

                            	ActionTask = new DownloadTask(ActivitySpecialOrg.this,ActivitySpecialOrg.this.getString(R.string.pleaseWaitMsg), onResponseListener);
                        		ActionTask.paramFunction = "SPECIALORGEND";
                        		ActionTask.paramVersion = "0.762";
                        		ActionTask.paramID = UserID;
                        		ActionTask.paramWorldId = WorldId;
                        		// Sends the earned boost total as the value and the hit count as
                        		// the text of the end request.
                        		ActionTask.paramValue = String.valueOf(boostEarned);
                        		ActionTask.paramText = String.valueOf(ThisGameSpecialOrgHits);
                        		ActionTask.showWaitDialog = false;
                        		try {
                         			// Start Download
                         			ActionTask.execute(new String[] { "https://www.artgame-server.example/"+ActivityMain.WWWurl });
                         		} catch (Exception e) {
                         		  	if (ActivityMain.DebugMode) Log.v("VermeerTag", "ERROR: Exception: "+e.getMessage());
                         		}
                        		
                        		popUpView(iVCloseSpecial, 100);
                        		
                        		// After 2 seconds, shrinks the shooting range and then hides it at
                        		// once with GONE.
                        		new CountDownTimer(2000, 2000) {
                        		    public void onTick(long millisUntilFinished) {}
                        		    public void onFinish() {
                        		    	popDownView(LinLayShootingRange, 0);
                	                    LinLayShootingRange.setVisibility(View.GONE);
                        		    }
                        		}.start();
                		    	
                		    	// Pulses the boost display every 2 seconds for 12 seconds, then
                		    	// closes; since SpecialRunning is already false and SpecialDone
                		    	// true, onBackPressed sets RESULT_OK.
                		    	new CountDownTimer(12000, 2000) { 
                        		    public void onTick(long millisUntilFinished) {
                        		    	LinearLayout linLayBoost = (LinearLayout) findViewById(R.id.linLayBoost);
                                    	Animation shortIn = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.new_text_ani);
                                    	linLayBoost.startAnimation(shortIn);
                                    	shortIn.setFillAfter(false);
                    		    	}
                        		    public void onFinish() {

                        		    	ActivitySpecialOrg.this.onBackPressed();
                        		    }
                    		    }.start();
                		    }
                		}.start();

            		}
        		}.start();
        		
            	// Fires 1 second after the countdown above ends, so the range is visible and laid
            	// out when its size is read.
            	new CountDownTimer(5000, 5000) { 
            		public void onTick(long millisUntilFinished) {}
            		public void onFinish() {
            			iVTarget.setEnabled(true);
            			int height = LinLayShootingRange.getHeight();
            			int width = LinLayShootingRange.getWidth();
            			Random rand = new Random(); 
                        // Places the target at x in [0, range width - 100dp) and y in [0, 130dp);
                        // nextInt needs a positive bound, so the range must be wider than 100dp.
                        int randomX = rand.nextInt(width - dpToPx(100));
                        int randomY = rand.nextInt(dpToPx(130));
                        iVTarget.setX(randomX);
                        iVTarget.setY(randomY);
                        popUpView(iVTarget, 0);
                        // Tag "0" is the target's undamaged stage; the click listener advances it
                        // per hit.
                        iVTarget.setTag("0");
            		}
            	}.start();

            }
        });
        
        
        iVTarget.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

            	// Clicks outside a round do nothing: no sound, no hit and no stage change.
            	if (!SpecialRunning) {return;}
            	
    	        // ###### Play Sound #######################################
            	if (WorldSounds) {

            		// Plays the player picked by SoundCount, rewinding it first if it is still
            		// sounding from an earlier shot.
            		if (SoundCount == 0) {
        	            if (mp.isPlaying()) {
        	                mp.seekTo(0);
        	            } 
        	        	mp.start();
        	        }
            		if (SoundCount == 1) {
        	            if (mp2.isPlaying()) {
        	                mp2.seekTo(0);
        	            } 
        	        	mp2.start();
        	        }
            		if (SoundCount == 2) {
        	            if (mp3.isPlaying()) {
        	                mp3.seekTo(0);
        	            } 
        	        	mp3.start();
        	        }
            		if (SoundCount == 3) {
        	            if (mp4.isPlaying()) {
        	                mp4.seekTo(0);
        	            } 
        	        	mp4.start();
        	        }

        	        SoundCount++;
            		// Wraps after the fourth player, so shots cycle through the four players.
            		if (SoundCount == 4) {
            			SoundCount = 0;
            		}
            		
            	}
            	// ###### End Play Sound #######################################

            	ThisGameSpecialOrgHits++;
            	tVPointsVal.setText(String.valueOf(ThisGameSpecialOrgHits));
            	
            	// Equality tests make each bonus fire once per round. With defaults (average 4,
            	// record 10, base 2, both bonuses 2) the 4th hit raises the boost to 4 and the
            	// 11th hit to 6.
            	if (ThisGameSpecialOrgHits == average) {
            		boostEarned += averageBoosts;
            	}
            	
            	// A new record means beating the old one, so the bonus comes on hit record+1.
            	if (ThisGameSpecialOrgHits == record+1) {
            		boostEarned += recordBoosts;
            		popUpView(findViewById(R.id.tvNewRecord), 100);
            		ObjectAnimator colorAnim = ObjectAnimator.ofInt(findViewById(R.id.tvNewRecord), "backgroundColor", Color.parseColor("#00000000"), Color.parseColor("#990000"));
            		colorAnim.setDuration(500);
            		colorAnim.setEvaluator(new ArgbEvaluator());
            		// The record banner fades between transparent and a fixed color, reversing
            		// forever until the activity ends.
            		colorAnim.setRepeatCount(ValueAnimator.INFINITE);
            		colorAnim.setRepeatMode(ValueAnimator.REVERSE);
            		colorAnim.start();
            	}
            	
            	// Updates and pulses the boost display only when the shown value differs from
            	// boostEarned, so hits that earn nothing leave it still.
            	if (!tVBoostInfo.getText().equals(String.valueOf(boostEarned))) {
            		tVBoostInfo.setText(String.valueOf(boostEarned));
            		LinearLayout linLayBoost = (LinearLayout) findViewById(R.id.linLayBoost);
                	Animation shortIn = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.new_text_ani);
                	linLayBoost.startAnimation(shortIn);
                	shortIn.setFillAfter(false);
				}

                // Bursts 10 particles from the clicked target on every accepted hit.
                new ParticleSystem(ActivitySpecialOrg.this, 10, R.drawable.special_org_target_particle, 700)
                .setSpeedRange(0.1f, 0.9f)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(100)
                .oneShot(view, 10);
            	
            	// The tag steps "0" to "7", swapping in a more damaged image on each hit; the
            	// eighth hit on one target destroys it and a fresh target is spawned.
            	if (iVTarget.getTag().equals("0")) {
            		iVTarget.setTag("1");
            		iVTarget.setImageResource(R.drawable.special_org_target_1h);
            	} else if (iVTarget.getTag().equals("1")) {
            		iVTarget.setTag("2");
            		iVTarget.setImageResource(R.drawable.special_org_target_2h);
            	} else if (iVTarget.getTag().equals("2")) {
            		iVTarget.setTag("3");
            		iVTarget.setImageResource(R.drawable.special_org_target_3h);
            	} else if (iVTarget.getTag().equals("3")) {
            		iVTarget.setTag("4");
            		iVTarget.setImageResource(R.drawable.special_org_target_4h);
            	} else if (iVTarget.getTag().equals("4")) {
            		iVTarget.setTag("5");
            		iVTarget.setImageResource(R.drawable.special_org_target_5h);
            	} else if (iVTarget.getTag().equals("5")) {
            		iVTarget.setTag("6");
            		iVTarget.setImageResource(R.drawable.special_org_target_6h);
            	} else if (iVTarget.getTag().equals("6")) {
            		iVTarget.setTag("7");
            		iVTarget.setImageResource(R.drawable.special_org_target_7h);
            	} else if (iVTarget.getTag().equals("7")) {
            		// Disables and hides the destroyed target before the respawn timer, so extra
            		// taps during the 100ms gap count no hits.
            		iVTarget.setEnabled(false);
            		iVTarget.setTag("0");
            		iVTarget.setImageResource(R.drawable.special_org_target_8h);
            		iVTarget.setVisibility(View.INVISIBLE);
            		popDownView(iVTarget, 0);
            		
            		// After 100ms, respawns the target with the plain image, a random position and
            		// a random height, then resets its stage and enables it again.
            		new CountDownTimer(100, 100) { 
                		public void onTick(long millisUntilFinished) {}
                		public void onFinish() {
                			
                			int height = LinLayShootingRange.getHeight();
                			int width = LinLayShootingRange.getWidth();
                			
                			iVTarget.setImageResource(R.drawable.special_org_target);
                			
                			Random rand = new Random(); 
                            int randomX = rand.nextInt(width - dpToPx(100));
                            int randomY = rand.nextInt(dpToPx(130));
                            
                            // New random target height between 60dp and 180dp
                            int randomHeight = rand.nextInt(dpToPx(120))+dpToPx(60);
                            // The cast assumes the target's parent is a LinearLayout.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)iVTarget.getLayoutParams();
                            layoutParams.height = randomHeight;
                            iVTarget.setLayoutParams(layoutParams);
                			
                			
                            iVTarget.setX(randomX);
                            iVTarget.setY(randomY);
                            popUpView(iVTarget, 0);
                            iVTarget.setVisibility(View.VISIBLE);
                            iVTarget.setTag("0");
                            iVTarget.setEnabled(true);
                		}
                	}.start();
            		
            	}
            	
            }  
        });
        
        // Plays the punch animation and closes 600ms later, giving the animation time to show
        // before the activity finishes.
        iVCloseSpecial.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
              	playPunch(view);
              	new CountDownTimer(600, 600) { 
        		    public void onTick(long millisUntilFinished) {}
        		    public void onFinish() {
        		    	ActivitySpecialOrg.this.onBackPressed();
        		    }
        		}.start();

            }  
        });
        
    }
	
	/**
	 * Both callbacks are empty, so the start and end requests never feed back into this screen.
	 */
	protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {

		@Override
		public void onFailure(String message) {
		}

		@Override
		public void onSuccess() {
		}

	};
	
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Releases each shot player that was created before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		if (mp != null) mp.release();
		if (mp2 != null) mp2.release();
		if (mp3 != null) mp3.release();
		if (mp4 != null) mp4.release();
		super.onDestroy();
	}


	/**
	 * Ignored while a round runs, so neither the back key nor the close button can leave
	 * mid-round.
	 */
	@Override
	public void onBackPressed() {
		
		if (SpecialRunning) {
		} else {
			if (! AcitivityClosed) {
				AcitivityClosed = true;
				// RESULT_OK only once a round has finished; leaving before starting reports
				// RESULT_CANCELED.
				if (SpecialDone) {
					Intent returnIntent = new Intent();
					setResult(Activity.RESULT_OK,returnIntent);
			    } else {
					Intent returnIntent = new Intent();
					setResult(Activity.RESULT_CANCELED,returnIntent);
			    }
				super.onBackPressed();
			}
		}
	}
	
    /**
     * Grows the view from nothing to 120% around its center over 300ms after offSet ms, then
     * settles it back to 100% over 100ms. A view with width 0, for example one not yet laid out,
     * is only made visible with no animation.
     */
    public void popUpView(View theView, int offSet) {
		int width = theView.getWidth();
    	int height = theView.getHeight();
		if (width == 0) {
	    	theView.setVisibility(View.VISIBLE);
		} else {
		    ScaleAnimation newAnim = new ScaleAnimation (0, 1.2f, 0 , 1.2f, Math.round(width/2), Math.round(height/2));
		        newAnim.setDuration(300);
			    newAnim.setStartOffset(offSet);
		        final View view = theView;
		        newAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
			        @Override
			        public void onAnimationEnd(Animation animation) {
			    		int width = view.getWidth();
				    	int height = view.getHeight();
				    	ScaleAnimation exitAnim = new ScaleAnimation (1.2f, 1f, 1.2f, 1f, Math.round(width/2), Math.round(height/2));
				    	exitAnim.setDuration(100);
				    	exitAnim.setFillAfter(false); 
				    	view.startAnimation(exitAnim);
			        }
			    });
			    // Clears any running animation, such as a pending popDownView, so the two scale
			    // animations do not fight.
			    theView.clearAnimation();
				theView.startAnimation(newAnim);
				newAnim.setFillAfter(true); 
		    	theView.setVisibility(View.VISIBLE);
		}
    }
    

    /**
     * Shrinks the view to nothing around its center over 300ms after offSet ms; fillAfter keeps it
     * at zero size, but its visibility is left unchanged.
     */
    public void popDownView(View theView, int offSet) {
    	int width = theView.getWidth();
    	int height = theView.getHeight();
    	ScaleAnimation newAnim = new ScaleAnimation (1f, 0f, 1f , 0f, Math.round(width/2), Math.round(height/2));
        newAnim.setDuration(300);
	    newAnim.setStartOffset(offSet);
        newAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
	        @Override
	        public void onAnimationEnd(Animation animation) {}
        });
        theView.clearAnimation();
        theView.startAnimation(newAnim);
        newAnim.setFillAfter(true); 
    }
    
    
	/**
	 * Converts dp to pixels as dp * densityDpi / 160, rounded down; for example 100dp at 480 dpi
	 * gives 300 pixels.
	 */
	public int dpToPx(int dp) {
    	
    	WindowManager wm = (WindowManager) getWindowManager();
        Display display = wm.getDefaultDisplay();
        
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = getResources().getDisplayMetrics().density;
        
        return (int) Math.floor(dp * (displayMetrics.densityDpi / 160f));
    }
    
    /**
     * The punch animation keeps its final state because fillAfter is set.
     */
    public void playPunch(View view){
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
		animation.setFillAfter(true);
		view.startAnimation(animation);  
	}

    /**
     * Bursts 50 particles from the view for 1500ms, fading out over the last 700ms.
     */
    public void shot(View view){
        new ParticleSystem(ActivitySpecialOrg.this, 50, R.drawable.particle2, 1500)
        .setSpeedRange(0.1f, 0.4f)
        .setInitialRotationRange(0, 360)
        .setRotationSpeed(100)
        .setFadeOut(700)
        .oneShot(view, 50);
	}

    /**
     * Sets the new text first, then plays the new-text animation after offSet ms so the change is
     * highlighted.
     */
    public void newDataTextViewAni(TextView theTextView, int offSet, String displayText){
        theTextView.setText(displayText);
    	Animation shortIn = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.new_text_ani);
    	shortIn.setStartOffset(offSet);
    	theTextView.startAnimation(shortIn);
    	shortIn.setFillAfter(false);
	}
    
}
