package de.talvorio.vermeer_mobile;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ActivityMine extends Activity 
{ 
	private Boolean TriggerNewDate;
	private Boolean TriggerNewSilver;
	private Boolean TriggerNewGold;
	private Boolean TriggerNewField;
	private Boolean ShowWoodResTotal;
	private Integer fieldsToHarvest;
	private Boolean InitGoodValues;
	
	/**
	 * Each section is redrawn only while its Trigger flag is set, and the flag is cleared after
	 * drawing. The worker, wage and upgrade parts run on every call.
	 */
	private void refreshScreen(Boolean doanimate)
	{
		if (TriggerNewDate)
		{	
			tVDate.setText(ThisGameDate);
			TriggerNewDate = false;
		}
		if (TriggerNewSilver)
		{
			tVSilver.setText(ActivityMain.formatValue(ThisGameSilver));
			TriggerNewSilver = false;
		}

		// tVSilver must hold non-empty text here, since its last character is read. The "+" is
		// added 2 s later and only if missing. Setting the silver text again drops the "+", which
		// is why the check runs on each refresh.
		if (ThisGameChangeGold > 0) 
		{
			String str = (String)tVSilver.getText();
			if (!str.substring(str.length() - 1).equals("+"))
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run() 
					{
						String str = (String)tVSilver.getText();
						// Checked again inside the delayed task because several refreshes can
						// queue this task before it runs. Without this check the label would get
						// more than one "+".
						if (!str.substring(str.length() - 1).equals("+"))
							tVSilver.setText(tVSilver.getText()+"+");					
					}
				},2000);
		}

		if (TriggerNewGold)
		{
			if (ThisGameAdMobNow)
				tVGold.setText(ActivityMain.formatValue(ThisGameGold)+"+");
			else
				tVGold.setText(ActivityMain.formatValue(ThisGameGold));
			TriggerNewGold = false;
		}
		if (TriggerNewField) 
		{
			String[] fieldArray = ThisGamePlantageFields.split("#NEXT#");
			String[] fielddetail;

			//deposits
			int depopuppos = 0;
			int[] depos = new int[5];
			for (int j=0;j<5;j++) depos[j] = 0;
			
			ShowWoodResTotal = false;
			fieldsToHarvest = 0;
			
			// Field views are numbered 1 to 42 and map to entries 0 to 41. ThisGamePlantageFields
			// must therefore hold at least 42 entries separated by "#NEXT#".
			for (int i=1; i<43; i++) 
			{
				fielddetail = fieldArray[i-1].split("##");
				// An entry with fewer than 10 parts ends the whole refresh here. TriggerNewField
				// stays set, and the worker, wage and upgrade sections below are skipped.
				if (fielddetail.length < 10) 
				{
					if (ActivityMain.DebugMode)
						Log.v("VermeerTag", "ERRRORORORORORORRRRRRRRRRRRRRRR: content length ist unter 10! in refreshScreen");
					return;
				}
				
				ImageView iV = (ImageView) findViewById(getResources().getIdentifier("iVfield"+i, "id", getPackageName()));

				// Forces the field image to be square by copying its width into its height. Before
				// the first layout both sizes are 0, so nothing changes then.
				if (iV.getWidth()<iV.getHeight())
				{
					ViewGroup.LayoutParams params = iV.getLayoutParams();
					params.height = params.width;
					iV.setLayoutParams(params);
					iV.requestLayout();
				}
				
				ImageView iV_Confirm = (ImageView) findViewById(getResources().getIdentifier("iVConfirm"+i, "id", getPackageName()));
			
				iV_Confirm.setTag("");

				if (fielddetail[1].equals("f")) 
				{ 	
					if (fielddetail[2].equals("own") && !(fielddetail[8].equals("0")) )
					{
						if (!fielddetail[10].equals("0"))
						{
							try { Integer.parseInt(fielddetail[10]); }
							catch (NumberFormatException e) { if(ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) "+e.getMessage()); }	
						}
						else if (fielddetail[12].equals("1") || fielddetail[11].equals("-1") )
						{
							iV_Confirm.setImageResource(R.drawable.error);
						}
						else 
						{
							iV_Confirm.setImageResource(R.drawable.confirm);
						}
						
						// The offset passed to popUpView grows with each call. Own fields add 100
						// and other pop-ups add 10, so with two own fields the second gets 100.
						if (doanimate)
						{
							popUpView(iV,depopuppos);
							depopuppos = depopuppos + 100;
						}
						
						fieldsToHarvest = fieldsToHarvest + 1;
					}
					else 
					{
						iV.setImageDrawable(null); 
					}
				}
				
				LinearLayout LinLayFieldText = (LinearLayout) findViewById(getResources().getIdentifier("LinLayFieldText"+i, "id", getPackageName()));
				// Hidden for every field first; the blocks below show it again only where a state
				// applies.
				LinLayFieldText.setVisibility(View.GONE);
				
				//field has building in progress
				if (fielddetail[14].equals("inProgress")) 
				{ 
					// For an owned field this drill image is later replaced by the depth image.
					// Only unowned fields keep it.
					iV.setImageResource(R.drawable.mine_drill);

					TextView tVfieldText = (TextView) findViewById(getResources().getIdentifier("tVfieldText"+i, "id", getPackageName()));
					ImageView iVTextIcon = (ImageView) findViewById(getResources().getIdentifier("iVfieldTextIcon"+i, "id", getPackageName()));
					iVTextIcon.setImageResource(R.drawable.icon_clock);
					tVfieldText.setText(fielddetail[7]+"d");
					tVfieldText.setTextColor(Color.BLACK);
					tVfieldText.setVisibility(View.VISIBLE);
					LinLayFieldText.setBackgroundResource(R.drawable.window_background_white_shares);					
					LinLayFieldText.setVisibility(View.VISIBLE);
					if (doanimate)
					{
						Animation anim = new AlphaAnimation(0,1);
						anim.setInterpolator(new DecelerateInterpolator());
						anim.setDuration(600);
						anim.setStartOffset(1000);
						LinLayFieldText.startAnimation(anim);
					}
				}
				
				//field has building finished
				else if (fielddetail[14].equals("yes")) 
				{ 
					iV_Confirm.setImageResource(R.drawable.mine_drill);
					popUpView(iV_Confirm,depopuppos);
					depopuppos = depopuppos + 10;			
				}
				
				// Runs after the confirm and drill images, so "-1" in part 11 always ends with the
				// error image on the confirm view.
				if (fielddetail[11].equals("-1")) 
				{ 
					iV_Confirm.setImageResource(R.drawable.error);
					popUpView(iV_Confirm,depopuppos);
					depopuppos = depopuppos + 10;			
				}
			
				// is sold
				if (fielddetail[2].equals("sold"))
				{
					if (WorldLanguage.equals("de"))
						iV.setImageResource(R.drawable.mine_sold_de);
					else
						iV.setImageResource(R.drawable.mine_sold_en);
				}
				
				// Depth images cover "2" to "5". Any other value, including "1", falls back to the
				// 100m image.
				if (fielddetail[2].equals("own")) 
				{
					//type
					if (fielddetail[1].equals("a")) 
					{
						iV.setImageResource(R.drawable.error);
					}
					
					//deposit
					else if (fielddetail[3].equals("2"))	
					{
						iV.setImageResource(R.drawable.mine_200m);
					}
					else if (fielddetail[3].equals("3"))	
					{
						iV.setImageResource(R.drawable.mine_300m);
					}
					else if (fielddetail[3].equals("4"))	
					{
						iV.setImageResource(R.drawable.mine_400m);
					}
					else if (fielddetail[3].equals("5"))	
					{
						iV.setImageResource(R.drawable.mine_500m);
					}
					else	
					{
						iV.setImageResource(R.drawable.mine_100m);
					}
					
					if (doanimate)
					{
						popUpView(iV_Confirm,depopuppos);
						depopuppos = depopuppos + 10;		
					}
					else if (iV_Confirm.getVisibility()==View.GONE)
					{
						popUpView(iV_Confirm,depopuppos);
						depopuppos = depopuppos + 10;		
					}
					
					// This block and the next one exclude each other on part 10. Non-"0" shows a
					// day count, and "0" shows workers or silver.
					if (fielddetail[1].equals("f") && fielddetail[2].equals("own") && !fielddetail[8].equals("0") && !fielddetail[10].equals("0"))
					{
						TextView tVfieldText = (TextView) findViewById(getResources().getIdentifier("tVfieldText"+i, "id", getPackageName()));
						ImageView iVTextIcon = (ImageView) findViewById(getResources().getIdentifier("iVfieldTextIcon"+i, "id", getPackageName()));
						iVTextIcon.setImageResource(R.drawable.icon_clock);
						tVfieldText.setText(fielddetail[10]+"d");
						tVfieldText.setTextColor(Color.BLACK);
						tVfieldText.setVisibility(View.VISIBLE);
						LinLayFieldText.setBackgroundResource(R.drawable.window_background_white_ship_goods);					
						LinLayFieldText.setVisibility(View.VISIBLE);
						if (doanimate)
						{
							Animation anim = new AlphaAnimation(0,1);
							anim.setInterpolator(new DecelerateInterpolator());
							anim.setDuration(600);
							anim.setStartOffset(1000);
							LinLayFieldText.startAnimation(anim);
						}
					}
					
					if (fielddetail[1].equals("f") && fielddetail[2].equals("own") && !fielddetail[8].equals("0") && fielddetail[10].equals("0"))
					{
							TextView tVfieldText = (TextView) findViewById(getResources().getIdentifier("tVfieldText"+i, "id", getPackageName()));
							tVfieldText.setTextColor(Color.parseColor("#372d1a"));
							
							ImageView iVTextIcon = (ImageView) findViewById(getResources().getIdentifier("iVfieldTextIcon"+i, "id", getPackageName()));
							
							// Part 11 as "0" or "-1" shows the worker count from part 8. Any other
							// value is shown as a silver amount.
							if (fielddetail[11].equals("0") || fielddetail[11].equals("-1") )
							{								
								iVTextIcon.setImageResource(getApplicationContext().getResources().getIdentifier("icon_worker", "drawable",(getApplicationContext().getPackageName())));
								
								String workersInUse = fielddetail[8];
								tVfieldText.setText(workersInUse);
								LinLayFieldText.setBackgroundResource(R.drawable.window_background_white_ship_goods);					
							}
							else
							{
								iVTextIcon.setImageResource(getApplicationContext().getResources().getIdentifier("coins_silver_brown_back", "drawable",(getApplicationContext().getPackageName())));
								tVfieldText.setText(ActivityMain.formatValue(fielddetail[11]));
								LinLayFieldText.setBackgroundResource(R.drawable.window_background_white_ship_goods);					
							}
							int tintasInt = 0;
							
							// The tag holds part 11 as an int, or 0 when it does not parse.
							try { tintasInt = Integer.parseInt(fielddetail[11]); }
							catch (NumberFormatException e) { if(ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) "+e.getMessage()); }	
							tVfieldText.setTag(tintasInt);
							
							tVfieldText.setVisibility(View.VISIBLE);
							LinLayFieldText.setVisibility(View.VISIBLE);

							if (doanimate)
							{
								Animation anim = new AlphaAnimation(0,1);
								anim.setInterpolator(new DecelerateInterpolator());
								anim.setDuration(600);
								anim.setStartOffset(1000);
								LinLayFieldText.startAnimation(anim);
							}
					}
					
					if (fielddetail[1].equals("f")) 
					{
						if (fielddetail[5].equals("no")) 
						{
						}
					}
				}
			}
			// Cleared only after all 42 fields were drawn.
			TriggerNewField = false;
		}
		
		int intWorkers = 0;

		// An unparsable worker count counts as 0 in all figures below.
		try { intWorkers = Integer.parseInt(ThisGamePlantageWorkers); }
		catch (NumberFormatException e) { if(ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) "+e.getMessage()); }	
		
		if (TriggerNewWorkers)
		{
			TextView tVWorkersHired = (TextView) findViewById(R.id.tVWorkersHired); 
			int workersHired = 0;
			
			try { workersHired = Integer.parseInt(tVWorkersHired.getText().toString()); }
			catch (NumberFormatException e) { if(ActivityMain.DebugMode) Log.v("VermeerTag","Exception parseInt (Plantage onClickchangeWorkFire) "+e.getMessage()); }	
			
			// Hired means total minus in use: 12 workers with 5 in use shows 7. The change
			// animates only when the shown number differs and this is not the first refresh.
			if (!(workersHired == intWorkers - ThisGamePlantageWorkersInUse) && !InitGoodValues) 
				AnimateValueChange(tVWorkersHired,workersHired,intWorkers - ThisGamePlantageWorkersInUse,"",true);
			else
				if (intWorkers - ThisGamePlantageWorkersInUse == 0)
					tVWorkersHired.setText("0");
				else
					tVWorkersHired.setText(f2.format(intWorkers - ThisGamePlantageWorkersInUse));
		}

		TextView tVWorkersAvailable = (TextView) findViewById(R.id.tVWorkersAvailable);
		int WorkersAvailable = 0;
		
		// The label may carry "." grouping from f2, so "1.250" is read as 1250 before comparing.
		try { WorkersAvailable = Integer.parseInt(tVWorkersAvailable.getText().toString().replace(".","")); }
		catch (NumberFormatException e) { if(ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) "+e.getMessage()); }	
		
		if (!(WorkersAvailable == ThisGamePlantageWorkersAvail) && !InitGoodValues) 
			AnimateValueChange(tVWorkersAvailable,WorkersAvailable,ThisGamePlantageWorkersAvail,"",true);
		else
			if (ThisGamePlantageWorkersAvail > 0)
				tVWorkersAvailable.setText(f2.format(ThisGamePlantageWorkersAvail));
			else
				tVWorkersAvailable.setText("0");
		
		TextView tVWorkersTotal = (TextView) findViewById(R.id.tVWorkersTotal);
		
		if (ThisGamePlantageWorkersInUse > 0)
		{
			// ThisGamePlantageWorkers1 holds the last total that was animated to. It is updated
			// right after animating so the next change starts from there.
			if (!(intWorkers == ThisGamePlantageWorkers1) && !InitGoodValues) 
			{
				AnimateValueChange(tVWorkersTotal,ThisGamePlantageWorkers1,intWorkers,"",true);
				ThisGamePlantageWorkers1 = intWorkers;
			}
			else
				if (intWorkers != 0)
					tVWorkersTotal.setText(f2.format(intWorkers));
				else
					tVWorkersTotal.setText("0");
				
			tVWorkersTotal.setVisibility(View.VISIBLE);
			findViewById(R.id.tVFireTotalW).setVisibility(View.VISIBLE);
			findViewById(R.id.iVFireTotalW).setVisibility(View.VISIBLE);
		}
		else
		{
			tVWorkersTotal.setVisibility(View.GONE);
			findViewById(R.id.tVFireTotalW).setVisibility(View.GONE);
			findViewById(R.id.iVFireTotalW).setVisibility(View.GONE);
		}
		
		// The product is 0 when either the wage or the worker count is 0.
		if (ThisGamePlantageWages * intWorkers != 0)
			tVTotalWagesPerDay.setText(getString(R.string.wagesTotal)+" "+f2.format(intWorkers * ThisGamePlantageWages));
		else
			tVTotalWagesPerDay.setText(getString(R.string.wagesTotal)+" 0");

		//SeekBar
		SeekBar sBWages = (SeekBar) findViewById(R.id.sBWages);

		// The bar's range is picked one band above the current wage. A wage of 45 gives a maximum
		// of 100, and 400 or more gives 999. A wage above 999 is clamped by the SeekBar.
		if (ThisGamePlantageWages < 15)  
			sBWages.setMax(20);
		else 
			if (ThisGamePlantageWages < 30)  
				sBWages.setMax(50);
		else 
			if (ThisGamePlantageWages < 70)  
				sBWages.setMax(100);
		else 
			if (ThisGamePlantageWages < 100)  
				sBWages.setMax(150);
		else 
			if (ThisGamePlantageWages < 200)  
				sBWages.setMax(250);
		else 
			if (ThisGamePlantageWages < 300)  
				sBWages.setMax(350);
		else 
			if (ThisGamePlantageWages < 400)  
				sBWages.setMax(450);
		else 
			sBWages.setMax(999);

		sBWages.setProgress(ThisGamePlantageWages);

		TextView tVCompensation = (TextView) findViewById(R.id.tVCompensation);
		tVCompensation.setText(getString(R.string.compensationInfo,String.valueOf(ThisGameWorkerFireCost)));
		
		//upgrade
		TextView tVUpFieldCapLevel = (TextView) findViewById(R.id.tVUpFieldCapLevel);
		tVUpFieldCapLevel.setText(upgradeCapLevel+" / "+upgradeCapMax);

		TextView tVUpFieldWorkLevel = (TextView) findViewById(R.id.tVUpFieldWorkLevel);
		tVUpFieldWorkLevel.setText(upgradeWrkLevel+" / "+upgradeWrkMax);

		// After the first full pass, later value changes animate instead of being set directly.
		InitGoodValues = false;
		
		//upgrading!
		LinearLayout LinLayUpPriceTop = (LinearLayout) findViewById(R.id.LinLayUpPriceTop);
		LinearLayout LinLayExpertiseSpeedCost = (LinearLayout) findViewById(R.id.linLayExpertiseSpeedCost);
		ImageView iVUpgradeCoinSymb = (ImageView) findViewById(R.id.iVUpgradeCoinSymb);
		TextView tVSpeedCosts = (TextView) findViewById(R.id.tVSpeedCosts);
		
		// A positive day count means an upgrade is running. Otherwise only the price row is shown.
		if (upgradeFinishedInDays > 0)
		{
			TextView tVUpgradeHead = (TextView) findViewById(R.id.tVUpgradeHead);
			TextView tVUpgradeLevel = (TextView) findViewById(R.id.tVUpgradeLevel);
			TextView tVUpgradeDuration = (TextView) findViewById(R.id.tVUpgradeDuration);
			TextView tVUpgradePrice = (TextView) findViewById(R.id.tVUpgradePrice);
			TextView tVUpgradeDesc = (TextView) findViewById(R.id.tVUpgradeDesc);
			TextView tVResultButton = (TextView) findViewById(R.id.tVResultButton);
			
			// The gold speed-up is offered only while it has a price.
			if (upgradeFinishGold > 0)
			{
				LinLayUpPriceTop.setVisibility(View.GONE);
				LinLayExpertiseSpeedCost.setVisibility(View.VISIBLE);
				// Set on every refresh, replacing the earlier listener.
				LinLayExpertiseSpeedCost.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						playPunch(v);

						// Hides the speed-up row after 500 ms whatever the request's outcome. With
						// no network it is hidden and nothing is sent.
						new CountDownTimer(500, 500) 
						{		     
						    public void onFinish() 
						    {
								LinLayExpertiseSpeedCost.setVisibility(View.GONE);     
						    }

							@Override
							public void onTick(long millisUntilFinished) {
							}
						}.start();
						ConnectivityManager con = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
						if (ActivityMain.isNetworkAvailable(con)) 
						{
							ActionTask = new DownloadTask(ActivityMine.this,getString(R.string.pleaseWaitMsg), onResponseListener2);
							ActionTask.paramFunction = "UPGRADEFINISHGOLD";
							ActionTask.paramVersion = "0.762"; 
							ActionTask.paramValue = String.valueOf(upgradeFinishGold); //price in gold
							ActionTask.paramID = UserID;
							ActionTask.paramWorldId = WorldId;
							ActionTask.showWaitDialog = true;
							
							try { ActionTask.execute(new String[] { "https://www.game-backend.example/"+ActivityMain.WWWurl }); } 
							catch (Exception ex) { if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+ex.getMessage()); }	

							// If the request is still running after 3 s, a slow-connection notice
							// is shown. Nothing here hides it again.
							new Handler().postDelayed(new Runnable()
							{
								@Override
								public void run() 
								{
									if (ActionTask.running)
									{
										TextView tVError = (TextView) findViewById(R.id.tVError);
										tVError.setText(getString(R.string.ErrorConnectionSlow));
										tVError.setVisibility(View.VISIBLE);
									}
								}
							},3000);
						}
					}
				});			
				
				tVSpeedCosts.setText(getString(R.string.upgradeSpeedUp)+" "+upgradeFinishGold);
			}
			else
			{
				LinLayUpPriceTop.setVisibility(View.INVISIBLE);
				LinLayExpertiseSpeedCost.setVisibility(View.GONE);
			}
			
			if (upgrading.equals("capacity"))
			{
				tVUpgradeHead.setText(getString(R.string.upgradeMineCapHead));
				tVUpgradeLevel.setText(getString(R.string.upgradeLevel,upgradeCapLevel+" (+1)",String.valueOf(upgradeCapMax)));
				
				// Exactly one day uses the singular string.
				if (upgradeFinishedInDays == 1)
					tVUpgradeDuration.setText(getString(R.string.upgradeDurationRest1, String.valueOf(upgradeFinishedInDays)));
				else
					tVUpgradeDuration.setText(getString(R.string.upgradeDurationRest,  String.valueOf(upgradeFinishedInDays)));
				
				// The last value is the capacity at full upgrade. A start of 20000 with a maximum
				// of 4 gives 40000.
				tVUpgradeDesc.setText(getString(R.string.upgradeMineCapDesc,f2.format(upgradeCapStart),f2.format(upgradeCapStart),f2.format(upgradeCapStart+upgradeCapMax*5000)));
				findViewById(R.id.LinLayUpCapacity).setVisibility(View.VISIBLE);
				
				if (ActivityMain.DebugMode)
					Log.v("VermeerTag","LinLayUpCapacity disabled");
				// Shown as the running upgrade but not clickable while it runs.
				findViewById(R.id.LinLayUpCapacity).setEnabled(false);
			}
			else
			{
				findViewById(R.id.LinLayUpCapacity).setVisibility(View.GONE);
			}
			if (upgrading.equals("workers"))
			{
				tVUpgradeHead.setText(getString(R.string.upgradeWorkerHead));
				tVUpgradeLevel.setText(getString(R.string.upgradeLevel,upgradeWrkLevel+" (+1)",String.valueOf(upgradeWrkMax)));
				
				if (upgradeFinishedInDays == 1)
					tVUpgradeDuration.setText(getString(R.string.upgradeDurationRest1, String.valueOf(upgradeFinishedInDays)));
				else
					tVUpgradeDuration.setText(getString(R.string.upgradeDurationRest,  String.valueOf(upgradeFinishedInDays)));				
				
				tVUpgradeDesc.setText(getString(R.string.upgradeWorkerDesc));
				findViewById(R.id.LinLayUpWorkers).setVisibility(View.VISIBLE);
				findViewById(R.id.LinLayUpWorkers).setEnabled(false);
			}
			else
			{
				findViewById(R.id.LinLayUpWorkers).setVisibility(View.GONE);
			}			
			
			findViewById(R.id.LinLayStartUpgradeButton).setVisibility(View.GONE);

			// Fades in only when the block is hidden, so refreshes during an upgrade do not replay
			// it.
			if (findViewById(R.id.LinLayUpDetail).getVisibility() == View.GONE)
			{
				Animation ani = new AlphaAnimation(0,1);
				ani.setStartOffset(1000);
				ani.setDuration(2000);
				findViewById(R.id.LinLayUpDetail).startAnimation(ani);
				findViewById(R.id.LinLayUpDetail).setVisibility(View.VISIBLE);
			}				
		}
		else
		{
			LinLayUpPriceTop.setVisibility(View.VISIBLE);
			LinLayExpertiseSpeedCost.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Counts the label from the old to the new value over 1 s, using f2 when format is true, and
	 * plays the long punch on the label.
	 */
	private void AnimateValueChange(final TextView GoodValue, int OldValue, int NewValue, final String addOn, final Boolean format) 
	{
        ValueAnimator anim = ValueAnimator.ofInt(OldValue,NewValue);
        anim.setDuration(1000);
        anim.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() 
        { 
            public void onAnimationUpdate(ValueAnimator animation)
            {
                if (format)
                	GoodValue.setText(f2.format(animation.getAnimatedValue())+addOn);
                else
                	GoodValue.setText(animation.getAnimatedValue().toString()+addOn);
            }
        });
        anim.start();

        playPunchLong(GoodValue);
	}

	//from value with formatValue
	private void AnimateValueChange2(final TextView GoodValue, int OldValue, int NewValue, final String addOn, final Boolean format) 
	{
        ValueAnimator anim = ValueAnimator.ofInt(OldValue,NewValue);
        anim.setDuration(1000);
        anim.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() 
        { 
            public void onAnimationUpdate(ValueAnimator animation)
            {
                if (format)
                	GoodValue.setText(ActivityMain.formatValue(String.valueOf(animation.getAnimatedValue()))+addOn);
                else
                	GoodValue.setText(animation.getAnimatedValue().toString()+addOn);
            }
        });
        anim.start();
	}
	
	private DecimalFormat f2;
	private String UserID;
	private Integer WorldId;
	private SeekBar sBWages;
	private String WorldLanguage;

	private String ThisGameDate;
	private String ThisGameGold;
	private String ThisGameSilver;
	private TextView tVDate;
	private TextView tVSilver;
	private TextView tVGold;
	protected DownloadTask.OnResponseListener onResponseListener2;
	private DownloadTask ActionTask;
	
	private String ThisGamePlantageFields;
	
	//Mine
	private String ThisGamePlantageWorkers;
	private Integer ThisGamePlantageWorkers1;
	private Integer ThisGamePlantageWorkersAvail;
	private Integer ThisGamePlantageWorkersInUse;
	private Integer ThisGamePlantageWages;
	private Integer ThisGameWorkerFireCost;
	private TextView tVTotalWagesPerDay;
	private Boolean ThisGameAdMobNow;
	private Boolean TriggerNewWorkers;
	private Integer ThisGameChangeGold;

	//upgrading
	private Integer upgradeCapStart;
	private Integer upgradeCapLevel;
	private Integer upgradeCapMax;
	private Integer upgradeWrkLevel;
	private Integer upgradeWrkMax;
	private Integer upgradeFinishedInDays;
	private String upgrading;
	private Integer upgradeFinishGold;
}
