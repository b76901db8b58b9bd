package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityPlantage extends Activity {

	private LinearLayout LinLayGoods;
	private SharedPreferences ArtTraderPrefs;
	private Integer ThisGameTutorial;
	private Integer ThisGameTutorialField;
	private Dialog TutorialDialog;
	private Boolean TutorialDialogOpen;

	private void tutorial() {
	    if (ActivityMain.DebugMode) Log.v("VermeerTag", "In tutorial [PLANTAGE] Start / ThisGameTutorial=" +ThisGameTutorial);
	    if (ActivityMain.DebugMode) Log.v("VermeerTag", "In tutorial [PLANTAGE] / ThisGameTutorial=" +ThisGameTutorial);

	    // A dialog opens only for the listed steps and only while none is open. TutorialDialogOpen
	    // must be non-null here, because the negation unboxes it. For 9999 no positioning branch
	    // below matches, so the coordinates stay at 0.
	    if (  ((ThisGameTutorial==22) || (ThisGameTutorial==24) || 
	    	   (ThisGameTutorial==26) || (ThisGameTutorial==28) ||
	    	   (ThisGameTutorial==31) || (ThisGameTutorial==33) ||
	    	   (ThisGameTutorial==35) || (ThisGameTutorial==37) ||
	    	   (ThisGameTutorial==38) || (ThisGameTutorial==40) ||
	    	   (ThisGameTutorial==9999)
	    	 ) && ! TutorialDialogOpen) {
	      	TutorialDialogOpen=true;
        	// A transparent, undimmed full-screen dialog keeps the screen underneath visible
        	// around the finger.
        	TutorialDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	        TutorialDialog.setContentView(R.layout.popup_tutorial2);
	        TutorialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	        TutorialDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        // Back cancels without advancing the counter, so the dismiss listener reopens the same
	        // step.
	        TutorialDialog.setCancelable(true); 
	        TutorialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface dialogInterface) {
                    TutorialDialogOpen=false;
	        		tutorial();	            	
	            }
	        });
	        
		    final ImageView iVFinger = (ImageView)TutorialDialog.findViewById(R.id.iVFinger);
		    final LinearLayout linLayContent = (LinearLayout)TutorialDialog.findViewById(R.id.linLayContent);
		    final TextView tVDesc = (TextView)TutorialDialog.findViewById(R.id.tVDesc);
		    TextView EndTutorialView = (TextView)TutorialDialog.findViewById(R.id.tVEndTutorial);
		    linLayContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				  	// Both this handler and the dismiss listener re-enter tutorial(). The
				  	// TutorialDialogOpen check keeps that from opening two dialogs at once.
				  	Integer step=ThisGameTutorial;
					ThisGameTutorial++;
					SharedPreferences.Editor editor = ArtTraderPrefs.edit();
				    // The step is stored so the tutorial resumes here on the next start.
				    editor.putInt("AppPrefsTutorial", ThisGameTutorial);
				    editor.commit();
					TutorialDialog.dismiss();
					// Step 27 is not a listed step, so no dialog follows it. The screen is
					// refreshed instead.
					if (ThisGameTutorial==27) refreshScreen(false);
					else tutorial();
				}
			});

		    EndTutorialView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 10000 is above every listed step, including 9999, so the re-entry from the
					// dismiss listener opens nothing more.
					ThisGameTutorial=10000;
					SharedPreferences.Editor editor = ArtTraderPrefs.edit();
				    editor.putInt("AppPrefsTutorial", 10000);
				    editor.commit();
				    TutorialDialog.dismiss();
				}
			});
	        			
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(TutorialDialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.FILL_PARENT; 
			lp.height = WindowManager.LayoutParams.FILL_PARENT;
		    TutorialDialog.show();
			TutorialDialog.getWindow().setAttributes(lp);
	    	
			// Wait briefly before positioning finger and popup
			new CountDownTimer(800, 1) {
				public void onTick(long millisUntilFinished) {} // not needed
			    // Screen locations are only valid once views are laid out, so they are read after
			    // the delay.
			    public void onFinish() {
					  int[] startCoordinates = new int[2];
				      boolean animation=true;
				      boolean Pulseonfinish=false;
				      int posx=0;
				      int posXOffset=0;
				      int posYOffset=0;
				      int posPopupy=0;
					  int YOffset=0;
					
					  // A string named tutorialStep plus the step number must exist. Otherwise
					  // getIdentifier returns 0 and getString throws.
					  final String text = getString(getApplicationContext().getResources().getIdentifier("tutorialStep"+String.valueOf(ThisGameTutorial), "string", getApplicationContext().getPackageName()));
					 
				      // Walk to workerspage
					  if (ThisGameTutorial==22) {
				      	TextView tVWorkersAvailable = (TextView)findViewById(R.id.tVWorkersAvailable);
						tVWorkersAvailable.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(0); posYOffset=dpToPx(10); YOffset=dpToPx(50); animation=false;
				      }		
					  if (ThisGameTutorial==24)  {
				        	ImageView iVBtnPlantage = (ImageView)findViewById(R.id.iVBtnPlantage);
							iVBtnPlantage.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-10); posYOffset=dpToPx(5); YOffset=dpToPx(10);
							ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);
							iVTutorial.setImageResource(R.drawable.mbutton_plantage_plantage);
							Pulseonfinish=true;
					  }
					  if (ThisGameTutorial==26)  {
						  LinearLayout LinLayField = (LinearLayout)findViewById(R.id.LinLayField1);
						  LinLayField.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-10); posYOffset=dpToPx(5); YOffset=dpToPx(10);
									
						  ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);
						  iVTutorial.setImageResource(R.drawable.plantage_back);
						  Pulseonfinish=true;
					  }		
					  if (ThisGameTutorial==28) {
							ImageView iVBtnPlantage = (ImageView)findViewById(R.id.iVBtnPlantage);
							iVBtnPlantage.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-10); posYOffset=dpToPx(5); YOffset=dpToPx(10);
							ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);
							iVTutorial.setImageResource(R.drawable.mbutton_plantage_plantage);
							// The counter rewinds to 26 in memory only, not in preferences. The
							// next content click then advances it to 27, which refreshes the
							// screen instead of opening a dialog. The text was already read for
							// step 28.
							ThisGameTutorial=26;
							animation=false;
					  }		  
					  if (ThisGameTutorial==31) {					  
						  // ThisGameTutorialField must name an existing view, for example 3 gives
						  // LinLayField3. Otherwise findViewById returns null.
						  LinearLayout LinLayField = (LinearLayout)findViewById(getResources().getIdentifier("LinLayField"+String.valueOf(ThisGameTutorialField), "id", getPackageName()));
						  LinLayField.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-10); posYOffset=dpToPx(5); posPopupy=dpToPx(200);
						  ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);						  
						  iVTutorial.setImageResource(R.drawable.plantage_harvest);
						  YOffset=0;
						  Pulseonfinish=true;
					  }	
					  if (ThisGameTutorial==33) {					  						  
						  LinearLayout LinLayField = (LinearLayout)findViewById(getResources().getIdentifier("LinLayField"+String.valueOf(ThisGameTutorialField), "id", getPackageName()));
						  LinLayField.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-10); posYOffset=dpToPx(5); posPopupy=dpToPx(200);
						  ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);						  
						  iVTutorial.setImageResource(R.drawable.plantage_planted);
						  YOffset=0;
						  Pulseonfinish=true;
					  }
					  if (ThisGameTutorial==35) {					  							  
						  LinearLayout LinLayField = (LinearLayout)findViewById(getResources().getIdentifier("LinLayField"+String.valueOf(ThisGameTutorialField), "id", getPackageName()));
						  LinLayField.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-10); posYOffset=dpToPx(5); posPopupy=dpToPx(200);
						  ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);						  
					      iVTutorial.setImageResource(R.drawable.plantage_harvest);
					      YOffset=0;
					      Pulseonfinish=true;
					  }
					  // Walk to infopage
					  if (ThisGameTutorial==37) {
						  ImageView iVBtnInfo = (ImageView)findViewById(R.id.iVBtnInfo);
						  iVBtnInfo.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-10); posYOffset=dpToPx(5); YOffset=dpToPx(80);
						  ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);
					      iVTutorial.setImageResource(R.drawable.mbutton_plantage_info);
					  }		
					  // Info page
					  if (ThisGameTutorial==38) {
						  LinearLayout LinLayGoodsXXL = (LinearLayout)findViewById(R.id.LinLayGoods);
						  LinLayGoodsXXL.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-100); posYOffset=dpToPx(5); posPopupy=dpToPx(200);
						  ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);
						  iVTutorial.setImageResource(R.drawable.ship_xxl);
						  Pulseonfinish=true;
					  }
					  // Walk to back page
					  if (ThisGameTutorial==40) {
						  ImageView iVBtnBack = (ImageView)findViewById(R.id.iVBtnBack);
						  iVBtnBack.getLocationOnScreen(startCoordinates); posx=dpToPx(150); posXOffset=dpToPx(-10); posYOffset=dpToPx(10); YOffset=dpToPx(80);
						  ImageView iVTutorial = (ImageView)TutorialDialog.findViewById(R.id.iVTutorial);
					      iVTutorial.setImageResource(R.drawable.mbutton_back_green);
					      Pulseonfinish=true;
					  }	
					  // After 2.5 s the finger shows click3, then 1 s later click1 again.
					  if (Pulseonfinish) new CountDownTimer(2500, 1) {		
							public void onTick(long millisUntilFinished) {} // not needed
						    public void onFinish() {
								  iVFinger.setImageResource(R.drawable.click3);
					    	      new CountDownTimer(1000, 1) {
					  				public void onTick(long millisUntilFinished) {} // not needed
					  				public void onFinish() {iVFinger.setImageResource(R.drawable.click1);}
					  			  }.start(); 
						    }
					   }.start();
					  
					  tVDesc.setText(text);
					  int targetY=startCoordinates[1];
					  int targetX=startCoordinates[0];
					  int[] FingerCoordinates= new int[2]; iVFinger.getLocationOnScreen(FingerCoordinates);
					  int fingery=Math.round(iVFinger.getY());
					  int fingerx=FingerCoordinates[0];
					  int fingerheight=iVFinger.getHeight();						  
			  		  // A fixed posPopupy wins. Otherwise the popup goes below the target. With
			  		  // targetY 300, a finger height of 100 and YOffset 20 px, it lands at y 420.
			  		  if (posPopupy > 0) linLayContent.setY(posPopupy); else linLayContent.setY(fingerheight+targetY+YOffset);
					  if (!animation) {
						  // With no animation the finger is hidden and the popup appears at once.
						  iVFinger.setVisibility(View.INVISIBLE); popUpView(linLayContent,0); 
					  }
					  else {
							// TranslateAnimation offsets are relative to the finger's laid-out
							// place. The finger starts posx to the right and ends on the target.
							// With targetX 500, fingerx 100 and posXOffset -20, tox is 420.
							int fromx=posx; int tox= targetX - (fingerx + posXOffset); int fromy=0; int toy = targetY - (fingery + posYOffset);
							TranslateAnimation anim = new TranslateAnimation(fromx, tox, fromy, toy);
							anim.setDuration(1000);
							anim.setStartOffset(200);
							// The finger stays drawn at the end point, but its layout position
							// does not move.
							anim.setFillAfter(true);
							iVFinger.startAnimation(anim);
							anim.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation arg0) {}
								@Override
								public void onAnimationRepeat(Animation arg0) {}
								@Override
								public void onAnimationEnd(Animation arg0) {
									popUpView(linLayContent,0);	
								}  
							});
					  }					  						  
					}
			  }.start();		       	      			    	
	    }
	}

}
