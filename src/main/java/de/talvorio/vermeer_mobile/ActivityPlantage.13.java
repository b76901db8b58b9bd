package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.ScaleModifier;

import org.json.JSONObject;

/**
 * Screen for hiring, firing, paying and upgrading plantation workers. The receive methods handle
 * server replies, and error messages show briefly in tVError.
 */
public class ActivityPlantage extends Activity {
	private String UserID;
	private Boolean WorldSounds;
	private Integer ThisGamePlantageWorkersAvail;
	private Integer hireValue;
	private Integer fireValue;

	private void receiveHire(String result) {
		try {
			JSONObject ServerAnswer = new JSONObject(result);
			if (ServerAnswer.has("FUN") && ServerAnswer.getString("FUN").equals("PlantHire") && ServerAnswer.has("RES")) {
				// When the reply has no workersAvail, the screen shows zero available workers
				// instead of the old count.
				if (ServerAnswer.has("workersAvail")) {
					ThisGamePlantageWorkersAvail=ServerAnswer.getInt("workersAvail");
				} else {
					ThisGamePlantageWorkersAvail=0;
				}

				if (!ServerAnswer.getString("RES").equals("Ok")) {
					TextView ErrorBox=(TextView) findViewById(R.id.tVError);
					ErrorBox.setVisibility(View.VISIBLE);
					
					if (ServerAnswer.getString("RES").equals("ErrorNotEnoughWorkersAvailable")) {
						ErrorBox.setText(getString(R.string.workersNotAnymoreAvailable));
					} else {
						ErrorBox.setText(ServerAnswer.getString("RES"));
					}
					
					final Handler handler = new Handler();
					Runnable runnable = new Runnable() {
					    @Override public void run() {
					    	findViewById(R.id.tVError).setVisibility(View.GONE);
					    }
					};
					// Server-side errors hide after 5 seconds and the screen stays open.
					handler.postDelayed(runnable, 5000);					
				}

				// hireValue is cleared before the reset click handler runs, so that handler starts
				// from zero. Both hire and fire finish with the same sequence: reset the value,
				// re-enable the button, then refresh.
				hireValue=0;
				findViewById(R.id.LinLayHireBtn).setEnabled(true);
				
				// Reset Hire Values
				onClickchangeWorkHire(findViewById(R.id.iVHire0Sub));
				
				// Refresh the screen
				refreshScreen(false);                    
			}                    	
		} catch (Exception e) {
			if (ActivityMain.DebugMode) {
				Log.v("ERROR", "Exception JSON (2)..." + e.getMessage());
			}

			TextView ErrorBox=(TextView) findViewById(R.id.tVError);
			ErrorBox.setText(getString(R.string.ErrorServer));
			ErrorBox.setVisibility(View.VISIBLE);
			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {
			    @Override public void run() {
			    	findViewById(R.id.tVError).setVisibility(View.GONE);
			    	
			    	//Close Activity
			    	finish();
			    }
			};
			// Unparseable replies show a generic server error for 10 seconds, then close the
			// screen.
			handler.postDelayed(runnable, 10000);               		
		}
	}
	
	private void receiveFire(String result) {
		try {
			JSONObject ServerAnswer = new JSONObject(result);
			if (ServerAnswer.has("FUN") && ServerAnswer.getString("FUN").equals("PlantFire") && ServerAnswer.has("RES")) {
				if (!ServerAnswer.getString("RES").equals("Ok")) {
					TextView ErrorBox=(TextView) findViewById(R.id.tVError);
					ErrorBox.setVisibility(View.VISIBLE);
					ErrorBox.setText(ServerAnswer.getString("RES"));
					
					final Handler handler = new Handler();
					Runnable runnable = new Runnable() {
					    @Override public void run() {
					    	findViewById(R.id.tVError).setVisibility(View.GONE);
					    }
					};
					handler.postDelayed(runnable, 5000);					
				}

				fireValue=0;
				findViewById(R.id.LinLayFireBtn).setEnabled(true);
				
				// Reset Fire Values
				onClickchangeWorkFire(findViewById(R.id.iVFire0Sub));
				
				// Refresh the screen
				refreshScreen(false);                      
			}
		} catch (Exception e) {
			if (ActivityMain.DebugMode) {
				Log.v("ERROR", "Exception JSON (3)..." + e.getMessage());
			}

			TextView ErrorBox=(TextView) findViewById(R.id.tVError);
			ErrorBox.setText(getString(R.string.ErrorServer));
			ErrorBox.setVisibility(View.VISIBLE);
			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {
			    @Override public void run() {
			    	findViewById(R.id.tVError).setVisibility(View.GONE);
			    	
			    	//Close Activity
			    	finish();
			    }
			};
			handler.postDelayed(runnable, 10000);               		
		}
	}

	private void receiveSetWage(String result) {
		try {
			JSONObject ServerAnswer = new JSONObject(result);
			if (ServerAnswer.has("FUN") && ServerAnswer.getString("FUN").equals("PlantSetWage") && ServerAnswer.has("RES")) {
				if (!ServerAnswer.getString("RES").equals("Ok")) {
					TextView ErrorBox=(TextView) findViewById(R.id.tVError);
					ErrorBox.setVisibility(View.VISIBLE);
					ErrorBox.setText(ServerAnswer.getString("RES"));
					if (ServerAnswer.getString("RES").equals("ErrorYouMustGetHarvestFirst")) {
						ErrorBox.setText(getString(R.string.workersPayErrorHarvestFirst));
					}
					
					final Handler handler = new Handler();
					Runnable runnable = new Runnable() {
					    @Override public void run() {
					    	findViewById(R.id.tVError).setVisibility(View.GONE);
					    }
					};
					handler.postDelayed(runnable, 5000);					
				}

				// A wage reply resets the fire selection and re-enables the fire button, the same
				// way receiveFire does.
				fireValue=0;
				findViewById(R.id.LinLayFireBtn).setEnabled(true);
				
				// Reset Fire Values
				onClickchangeWorkFire(findViewById(R.id.iVFire0Sub));
				
				// Refresh the screen
				refreshScreen(false);                    
			}                    	
		} catch (Exception e) {
			if (ActivityMain.DebugMode) {
				Log.v("ERROR", "Exception JSON (4)..." + e.getMessage());
			}

			TextView ErrorBox=(TextView) findViewById(R.id.tVError);
			ErrorBox.setText(getString(R.string.ErrorServer));
			ErrorBox.setVisibility(View.VISIBLE);
			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {
			    @Override public void run() {
			    	findViewById(R.id.tVError).setVisibility(View.GONE);
			    	
			    	//Close Activity
			    	finish();
			    }
			};
			handler.postDelayed(runnable, 10000);               		
		}
	}	
	
	private void receiveUpgrade(String result) {
		try {
			JSONObject ServerAnswer = new JSONObject(result);
			if (ServerAnswer.has("FUN") && ServerAnswer.getString("FUN").equals("UpgradePlant") && ServerAnswer.has("RES")) {
				// Upgrade replies count as success only on exactly "OK". The other replies here
				// expect "Ok".
				if (!ServerAnswer.getString("RES").equals("OK")) {
					TextView ErrorBox=(TextView) findViewById(R.id.tVError);
					ErrorBox.setVisibility(View.VISIBLE);
					ErrorBox.setText(ServerAnswer.getString("RES"));
					
					final Handler handler = new Handler();
					Runnable runnable = new Runnable() {
					    @Override public void run() {
					    	findViewById(R.id.tVError).setVisibility(View.GONE);
					    }
					};
					handler.postDelayed(runnable, 5000);					
				}

				fireValue=0;
				findViewById(R.id.LinLayFireBtn).setEnabled(true);
				
				// Reset Fire Values
				onClickchangeWorkFire(findViewById(R.id.iVFire0Sub));
				
				// Refresh the screen
				refreshScreen(false);                      
			}                    	
		} catch (Exception e) {
			if (ActivityMain.DebugMode) {
				Log.v("ERROR", "Exception JSON (5)..." + e.getMessage());
			}

			TextView ErrorBox=(TextView) findViewById(R.id.tVError);
			ErrorBox.setText(getString(R.string.ErrorServer));
			ErrorBox.setVisibility(View.VISIBLE);
			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {
			    @Override public void run() {
			    	findViewById(R.id.tVError).setVisibility(View.GONE);
			    	
			    	//Close Activity
			    	finish();
			    }
			};
			handler.postDelayed(runnable, 10000);
		}
	}
		
	/**
	 * Returns false when the caller must stop processing the reply. Checks run in order: timeout,
	 * user check, JSON, version. A timeout or a failed user check closes the screen without
	 * checking the rest.
	 */
	private boolean CheckForErrors(DownloadTask getPage) {
		if (getPage.resultTimeout) {
        	TextView ErrorBox=(TextView) findViewById(R.id.tVError);
        	ErrorBox.setText(getString(R.string.ErrorTimeout));
        	ErrorBox.setVisibility(View.VISIBLE);
			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {
			    @Override public void run() {
			    	findViewById(R.id.tVError).setVisibility(View.GONE);
			    	
			    	//Close Activity
			    	finish();
			    }
			};
			handler.postDelayed(runnable, 10000);
			
			return false;
		}
		
		// Both dialog buttons close the screen, and the dialog cannot be cancelled, so the user
		// must leave this screen.
		if (!getPage.ResultUserCheck) {
			AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.ErrorUserCheck) + " " + UserID + "\n\n" + getString(R.string.ErrorUserCheckQuest)).setCancelable(false)
				.setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//Close Activity
						finish();
					}
			})
			.setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//Close Activity
					finish();
				}
			})
			.show();
			
			return false;
		}
		
		if (!getPage.ResultIsJson) {
    		if (ActivityMain.DebugMode) {
    			Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");
    		}			
		} else {
			// The version check only runs once the reply parsed as JSON. A non-JSON reply is only
			// logged and still returns true.
			if (!getPage.ResultVersionCheck) {
				AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setMessage(R.string.ErrorVersionCheck)
					.setCancelable(false)
	                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
				            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
						    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
							try {
						        startActivity(myAppLinkToMarket);
						    } catch (ActivityNotFoundException e) {
						        Toast.makeText(getApplicationContext(), "Couldn't launch the market" , Toast.LENGTH_LONG).show();
						    }
							//Close Activity
							finish();
						}
					})
					.show();
				
				return false;
			} else {
				return true;
			}
		}
		
		return true;		
	}	
	
	public int dpToPx(int dp) {
		// Get the screen's density scale
		getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		float scale = getResources().getDisplayMetrics().density;
		// Uses densityDpi relative to the 160 dpi baseline and rounds down. For example, 48 dp at
		// 480 dpi gives 48 * 3 = 144 px.
		int pixels = (int) Math.floor(dp * (metrics.densityDpi / 160f));
		
	    return pixels;
	}
	
	public int pxToDp(int px) {
		// Uses the physical horizontal dpi, not the density bucket, and rounds to the nearest
		// integer. For example, 300 px at xdpi 320 gives 300 / 2 = 150 dp.
		int dp = Math.round(px/(ActivityMain.getContext().getResources().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT));
		
	    return dp;
	}
	
    public void popUpView(final View fiv,int Timeout) {   	
    	int x = fiv.getWidth();
    	int y = fiv.getHeight();

    	// A width of zero means the view has not been laid out yet. A scale around its centre
    	// cannot be computed, so the view is shown without animation.
    	if (x == 0) {
    		// Only change visibility and exit
    		fiv.setVisibility(View.VISIBLE);
    		return;
    	}
    	
    	// The view grows from 0 to 1.2 around its centre over 300 ms, starting after Timeout ms.
    	// The listener then settles it from 1.2 to 1.0 over 100 ms.
    	ScaleAnimation scale = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, Math.round(x/2), Math.round(y/2));
    	scale.setDuration(300);
    	scale.setStartOffset(Timeout);
    	scale.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
		    	int x = fiv.getWidth();
		    	int y = fiv.getHeight();				
		    	ScaleAnimation scale2 = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Math.round(x/2), Math.round(y/2));
		    	scale2.setDuration(100);
		    	scale2.setFillAfter(false);
		    	fiv.startAnimation(scale2);
			}
		});
    	
    	fiv.clearAnimation();
    	fiv.startAnimation(scale);  
    	scale.setFillAfter(true);
		fiv.setVisibility(View.VISIBLE);
    }	

    public void popUpGreenCardUpgradView(final View fiv,int timeout) {
    	// Fixed card dimensions are used instead of the measured size, so the animation can start
    	// before layout.
    	int x = dpToPx(195);
    	int y = dpToPx(110);
    	int height=y;
    	
    	ScaleAnimation scale = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, Math.round(height/2), Math.round(x/2));
    	scale.setDuration(600);
    	scale.setStartOffset(timeout);
    	scale.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
		    	int x = fiv.getWidth();
		    	int y = fiv.getHeight();				
		    	ScaleAnimation scale2 = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Math.round(x/2), Math.round(y/2));
		    	scale2.setDuration(100);
		    	scale2.setFillAfter(false);
		    	fiv.startAnimation(scale2);
			}
		});
    	
    	fiv.clearAnimation();
    	fiv.startAnimation(scale);  
    	scale.setFillAfter(false);
		fiv.setVisibility(View.VISIBLE);
    }
    
    public void playPunchLong(View view) {   	  
	    Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch_inverse);
	    shake.setFillAfter(false);
	    view.startAnimation(shake);
    }

    public void playPunch(View view) {   	  
    	playClick();	    
	    view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch));    	
    }
    
    public void playClick() {
    	// WorldSounds must be set before any click sound plays, because a null value fails when
    	// unboxed.
    	if (WorldSounds) {
    		MediaPlayer mp = MediaPlayer.create(this, R.raw.click);
    		mp.setVolume(ActivityMain.ClickSoundVolume.floatValue(), ActivityMain.ClickSoundVolume.floatValue());
    		mp.start();		
    	}
    }

    public void shot(View view) {
    	// Up to 10 particles live 1000 ms each, and all 10 burst from the view at once.
    	new ParticleSystem(this, 10, R.drawable.particle2, 1000)
        .setSpeedRange(0.1f, 0.3f)
        .setInitialRotationRange(0, 360)
        .setRotationSpeed(100f)
        .setFadeOut(400)
        .oneShot(view, 10);    	
    }

    public void shotGood(View view, String particleName) {
    	int ParticleID;
    	final float Density = getResources().getDisplayMetrics().density;
		float size=1.0f;
		// On screens of density 3 or more, particles are drawn at 1.5 times their size.
		if (Density>=3.0f) {
			size=1.5f;
		}

    	// particleName must match a drawable named particle_<name>. Otherwise the lookup yields no
    	// resource.
    	ParticleID=getApplicationContext().getResources().getIdentifier("particle_" + particleName , "drawable", getApplicationContext().getPackageName());
    	new ParticleSystem(this, 10, ParticleID, 600)
        .setSpeedRange(0.1f, 0.3f)
        .setInitialRotationRange(0, 360)
        .setRotationSpeed(100f)
        .setFadeOut(400)
        .addModifier(new ScaleModifier(size,size,0,0))
        .oneShot(view, 10);
    }
    
    public void shotRainStorage(View view, int number) {
    	// Emits number particles per second for 1000 ms, with up to number alive at a time. Each
    	// particle lives 1000 ms, is thrown within the 280 to 310 degree range, and is pulled
    	// along 90 degrees by the acceleration.
    	new ParticleSystem(this, number, R.drawable.storage_particle, 1000)
		.setSpeedModuleAndAngleRange(0.2f, 0.5f, 280, 310)
		.setRotationSpeed(100f)
		.setAcceleration(0.00005f, 90.0f)
		.setFadeOut(300, new AccelerateInterpolator())
		.emit(view, number,1000);		
    }
}
