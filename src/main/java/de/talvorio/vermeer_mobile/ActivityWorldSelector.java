/*
 * Lets the user choose which game world to open, create a new world, join one by PIN, or leave one
 * of two extra world slots (3 and 4). Choices are kept in the "ArtTraderGlobal" shared
 * preferences, and a tapped world's id is written under AppPrefsWorldId before ActivityMain is
 * started. On start, a GETWORLDSFORUSER request through DownloadTask fetches the worlds in slots 3
 * and 4, and onResponseListener fills in their rows. Create, join and remove requests go through
 * ActionTask; onResponseListener2 handles each reply according to the task's paramFunction,
 * subscribes to or unsubscribes from messaging topics, and usually reloads the world list. Both
 * listeners read the task fields UpdateTask and ActionTask, so each handles whichever task was
 * assigned to that field most recently.
 */
package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;

import org.json.JSONObject;

public class ActivityWorldSelector extends Activity {
	private LinearLayout LLWorldCreate;
	private LinearLayout LLWorld1;
	private LinearLayout LLWorld2;
	private LinearLayout LLWorld3Head;
	private LinearLayout LLWorld4Head;
	private SharedPreferences ArtTraderGlobalPrefs;
	/**
	 * World id currently stored as selected; the remove handler compares it with the removed world
	 * so the selection can fall back to world 1.
	 */
	private Integer WorldId = 0;
	private String WorldLanguage = "en";
	private Boolean WorldMusic = true;
	private Dialog dialog;
	/**
	 * Set when the create popup is shown and cleared by the CREATEWORLD reply, which uses it to
	 * decide whether the popup still has to be dismissed.
	 */
	private Boolean createWorldDialogOpen = false;
	private ImageView iVHeadFont;
	private EditText eTSecret;
	/**
	 * Task for the world list request; read by onResponseListener and by the 6 second
	 * slow-connection checks.
	 */
	private DownloadTask UpdateTask;
	/**
	 * Task for create, join and remove requests; onResponseListener2 reads its paramFunction,
	 * paramWorldId and result, so only the most recent action is handled.
	 */
	private DownloadTask ActionTask;
	private String UserID;
	private String UserName;
	/**
	 * Slot ids start from preferences, and the server reply may replace them; 0 marks an empty
	 * slot.
	 */
	private Integer LastSlot3WorldId = 0;
	private Integer LastSlot4WorldId = 0;
	/**
	 * PINs are only filled from the server reply and stay 0 until it arrives or after the slot is
	 * removed.
	 */
	private Integer LastSlot3WorldPIN = 0;
	private Integer LastSlot4WorldPIN = 0;
	/**
	 * Slot names are stored with the translated "world" word already appended, as built in
	 * onResponseListener.
	 */
	private String LastSlot3WorldName = "";
	private String LastSlot4WorldName = "";
	/**
	 * Name of the last messaging topic handled; the subscribe callbacks append " | success" and "
	 * | fail" to it for the debug log.
	 */
	private String subscribed = "-";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worldselector);
		
		ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", Context.MODE_PRIVATE);

		// The stored selection is only read here; the world buttons below write their own value
		// straight to preferences.
		WorldId=ArtTraderGlobalPrefs.getInt("AppPrefsWorldId", 0);
		// "0" marks a language that was never set, and in that case the device locale's language
		// code is used instead.
		WorldLanguage=ArtTraderGlobalPrefs.getString("AppPrefsWorldLang", "0");
		if (WorldLanguage.equals("0")) {
			WorldLanguage=Locale.getDefault().getLanguage();
		}
		WorldMusic=ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true);
		
		UserID=ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId", "");
		UserName=ArtTraderGlobalPrefs.getString("AppPrefsWorldUser", "");
		LastSlot3WorldId=ArtTraderGlobalPrefs.getInt("AppPrefsLast3WorldId", 0);
		LastSlot4WorldId=ArtTraderGlobalPrefs.getInt("AppPrefsLast4WorldId", 0);

		iVHeadFont=(ImageView) findViewById(R.id.iVHeadFont);
		// Only a language whose first two characters are "d" and "e" keeps the layout's default
		// header image, so "en" or "fr" switch to the English header image.
		if (!WorldLanguage.subSequence(0, 1).equals("d") || !WorldLanguage.subSequence(1, 2).equals("e")) {
			iVHeadFont.setImageResource(R.drawable.word_selector_top_en);
		}
		
		LLWorld1=(LinearLayout) findViewById(R.id.LLWorld1);
		LLWorld1.setOnClickListener(new OnClickListener() {  
			public void onClick(View v) {
				// commit() writes to disk before returning, so the new id is stored before the
				// delayed launch of ActivityMain.
				SharedPreferences.Editor editor = ArtTraderGlobalPrefs.edit();
				editor.putInt("AppPrefsWorldId", 1);
				editor.commit();
				playPunch(v);
				// The 300 ms delay gives the punch animation started by playPunch time to show
				// before the activity changes.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(ActivityWorldSelector.this,ActivityMain.class);
						// CLEAR_TOP with SINGLE_TOP brings back an ActivityMain already in the
						// back stack instead of stacking a new one, and finish() then removes this
						// selector.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						finish();  
					}
	          	}, 300);
			}			  
		});
		
		LLWorld2=(LinearLayout) findViewById(R.id.LLWorld2);
		LLWorld2.setOnClickListener(new OnClickListener() {  
			public void onClick(View v) {
				SharedPreferences.Editor editor = ArtTraderGlobalPrefs.edit();
				editor.putInt("AppPrefsWorldId", 2);
				editor.commit();
				playPunch(v);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(ActivityWorldSelector.this,ActivityMain.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						finish();  
					}
	          	}, 300);
			}			  
		});
		LLWorld3Head=(LinearLayout) findViewById(R.id.LLWorld3Head);
		
		LLWorld3Head.setOnClickListener(new OnClickListener() {  
			public void onClick(View v) {
				SharedPreferences.Editor editor = ArtTraderGlobalPrefs.edit();
				// Stores whatever id slot 3 holds at that moment, taken from preferences at start
				// and replaced by the server reply.
				editor.putInt("AppPrefsWorldId", LastSlot3WorldId);
				editor.commit();
				playPunch(v);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(ActivityWorldSelector.this,ActivityMain.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						finish();  
					}
	          	}, 300);
			}			  
		});
		
		LLWorld4Head=(LinearLayout) findViewById(R.id.LLWorld4Head);
		
		LLWorld4Head.setOnClickListener(new OnClickListener() {  
			public void onClick(View v) {
				SharedPreferences.Editor editor = ArtTraderGlobalPrefs.edit();
				// Same launch path as slot 3, using the id held for slot 4.
				editor.putInt("AppPrefsWorldId", LastSlot4WorldId);
				editor.commit();
				playPunch(v);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(ActivityWorldSelector.this,ActivityMain.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						finish();  
					}
	          	}, 300);
			}			  
		});
		
		LLWorldCreate=(LinearLayout) findViewById(R.id.LLWorldCreate);

		LLWorldCreate.setOnClickListener(new OnClickListener() {  
			public void onClick(View v) { 
				
				// A new popup is built on each tap and kept in the field dialog, which
				// onResponseListener2 uses later to dismiss it.
				dialog = new Dialog(ActivityWorldSelector.this);
				dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.popup_world_create);
				// A transparent background and the cleared dim flag let only the popup layout
				// itself show over the selector.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				dialog.setCancelable(true);
				
				((TextView) dialog.findViewById(R.id.tVCreateCityStartInfo)).setVisibility(View.GONE);
				((TextView) dialog.findViewById(R.id.tVCreateBotInfo)).setVisibility(View.GONE);
				((TextView) dialog.findViewById(R.id.tVCreatePauseInfo)).setVisibility(View.GONE);
				
				((LinearLayout) dialog.findViewById(R.id.LinLayStartCity)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The start city section toggles on the visibility of its info text, and
						// the radio group is shown or hidden together with it.
						if (((TextView) dialog.findViewById(R.id.tVCreateCityStartInfo)).getVisibility() == View.VISIBLE) {
							((RadioGroup) dialog.findViewById(R.id.rGStartCity)).setVisibility(View.GONE);
							((TextView) dialog.findViewById(R.id.tVCreateCityStartInfo)).setVisibility(View.GONE);
						} else {
							((RadioGroup) dialog.findViewById(R.id.rGStartCity)).setVisibility(View.VISIBLE);
							((TextView) dialog.findViewById(R.id.tVCreateCityStartInfo)).setVisibility(View.VISIBLE);
						}
					}
				});
				
				((LinearLayout) dialog.findViewById(R.id.LinLayBot)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((TextView) dialog.findViewById(R.id.tVCreateBotInfo)).getVisibility() == View.VISIBLE) {
							((RadioGroup) dialog.findViewById(R.id.rGBot)).setVisibility(View.GONE);
							((TextView) dialog.findViewById(R.id.tVCreateBotInfo)).setVisibility(View.GONE);
						} else {
							((RadioGroup) dialog.findViewById(R.id.rGBot)).setVisibility(View.VISIBLE);
							((TextView) dialog.findViewById(R.id.tVCreateBotInfo)).setVisibility(View.VISIBLE);
						}
					}
				});
				
				((LinearLayout) dialog.findViewById(R.id.LinLayPause)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike the two toggles above, this one keys on the radio group's
						// visibility; the group and its info text are still switched together.
						if (((RadioGroup) dialog.findViewById(R.id.rGPause)).getVisibility() == View.VISIBLE) {
							((RadioGroup) dialog.findViewById(R.id.rGPause)).setVisibility(View.GONE);
							((TextView) dialog.findViewById(R.id.tVCreatePauseInfo)).setVisibility(View.GONE);
						} else {
							((RadioGroup) dialog.findViewById(R.id.rGPause)).setVisibility(View.VISIBLE);
							((TextView) dialog.findViewById(R.id.tVCreatePauseInfo)).setVisibility(View.VISIBLE);
						}
					}
				});
				
				((LinearLayout) dialog.findViewById(R.id.LLWorldCreate)).setOnClickListener(new OnClickListener() { 
					@Override
					public void onClick(View v) {
						playPunch(v);
						// Options are read from the checked radio buttons only when the create
						// button is pressed, not as the user changes them.
						RadioButton radioStartSpeed1M=(RadioButton) dialog.findViewById(R.id.radioStartSpeed1M);
						RadioButton radioStartSpeed2M=(RadioButton) dialog.findViewById(R.id.radioStartSpeed2M);
						RadioButton radioStartSpeed3M=(RadioButton) dialog.findViewById(R.id.radioStartSpeed3M);
						RadioButton radioStartSpeed5M=(RadioButton) dialog.findViewById(R.id.radioStartSpeed5M);

						// Stays 0 if none of the speed buttons is checked; otherwise it holds the
						// checked button's number of minutes.
						int TempStartSpeed = 0;
						
						if (radioStartSpeed1M.isChecked()) {
							TempStartSpeed=1;
						}
						if (radioStartSpeed2M.isChecked()) {
							TempStartSpeed=2;
						}
						if (radioStartSpeed3M.isChecked()) {
							TempStartSpeed=3;
						}
						if (radioStartSpeed5M.isChecked()) {
							TempStartSpeed=5;
						}

						RadioButton radioStartSilver10k=(RadioButton) dialog.findViewById(R.id.radioStartSilver10k);
						RadioButton radioStartSilver30k=(RadioButton) dialog.findViewById(R.id.radioStartSilver30k);
						RadioButton radioStartSilver150k=(RadioButton) dialog.findViewById(R.id.radioStartSilver150k);
						RadioButton radioStartSilver500k=(RadioButton) dialog.findViewById(R.id.radioStartSilver500k);
						RadioButton radioStartSilver1m=(RadioButton) dialog.findViewById(R.id.radioStartSilver1m);
						
						// Start money is sent as a plain number, for example 150000 for the 150k
						// button; it stays 0 if nothing is checked.
						int TempStartSilver = 0;
						
						if (radioStartSilver10k.isChecked()) {
							TempStartSilver=10000;
						}
						if (radioStartSilver30k.isChecked()) {
							TempStartSilver=30000;
						}
						if (radioStartSilver150k.isChecked()) {
							TempStartSilver=150000;
						}
						if (radioStartSilver500k.isChecked()) {
							TempStartSilver=500000;
						}
						if (radioStartSilver1m.isChecked()) {
							TempStartSilver=1000000;
						}
						
						RadioButton radioStartCityRand=(RadioButton) dialog.findViewById(R.id.radioStartCityRand);
						RadioButton radioStartCityLondon=(RadioButton) dialog.findViewById(R.id.radioStartCityLondon);
						RadioButton radioStartCityNewYork=(RadioButton) dialog.findViewById(R.id.radioStartCityNewYork);
						RadioButton radioStartCityDubai=(RadioButton) dialog.findViewById(R.id.radioStartCityDubai);
						RadioButton radioStartCityHongKong=(RadioButton) dialog.findViewById(R.id.radioStartCityHongKong);
						RadioButton radioStartCityCapeTown=(RadioButton) dialog.findViewById(R.id.radioStartCityCapeTown);
						
						// Defaults to "Random" so a city value is sent even if no city button is
						// checked.
						String TempStartCity = "Random";
						
						if (radioStartCityRand.isChecked()) {
							TempStartCity="Random";
						}
						if (radioStartCityLondon.isChecked()) {
							TempStartCity="London";
						}
						if (radioStartCityNewYork.isChecked()) {
							TempStartCity="New York";
						}
						if (radioStartCityDubai.isChecked()) {
							TempStartCity="Dubai";
						}
						if (radioStartCityHongKong.isChecked()) {
							// The city names are sent to the server exactly as spelled here,
							// Hongkong included as one word.
							TempStartCity="Hongkong";
						}
						if (radioStartCityCapeTown.isChecked()) {
							TempStartCity="Cape Town";
						}

						RadioButton radioBotNo=(RadioButton) dialog.findViewById(R.id.radioBotNo);
						RadioButton radioBotLvl1=(RadioButton) dialog.findViewById(R.id.radioBotLvl1);
						RadioButton radioBotLvl2=(RadioButton) dialog.findViewById(R.id.radioBotLvl2);
						RadioButton radioBotLvl3=(RadioButton) dialog.findViewById(R.id.radioBotLvl3);
						
						// Bot level and pause are kept as strings because they are only joined
						// into the request text.
						String TempBot = "0";
						
						if (radioBotNo.isChecked()) {
							TempBot="0";
						}
						if (radioBotLvl1.isChecked()) {
							TempBot="1";
						}
						if (radioBotLvl2.isChecked()) {
							TempBot="2";
						}
						if (radioBotLvl3.isChecked()) {
							TempBot="3";
						}
						
						RadioButton radioPauseNo=(RadioButton) dialog.findViewById(R.id.radioPauseNo);
						RadioButton radioPause2h=(RadioButton) dialog.findViewById(R.id.radioPause2h);
						RadioButton radioPause4h=(RadioButton) dialog.findViewById(R.id.radioPause4h);
						RadioButton radioPause6h=(RadioButton) dialog.findViewById(R.id.radioPause6h);
						RadioButton radioPause10h=(RadioButton) dialog.findViewById(R.id.radioPause10h);
						RadioButton radioPause20h=(RadioButton) dialog.findViewById(R.id.radioPause20h);
						
						String TempPause = "0";
						
						if (radioPauseNo.isChecked()) {
							TempPause="0";
						}
						if (radioPause2h.isChecked()) {
							TempPause="2";
						}
						if (radioPause4h.isChecked()) {
							TempPause="4";
						}
						if (radioPause6h.isChecked()) {
							TempPause="6";
						}
						if (radioPause10h.isChecked()) {
							TempPause="10";
						}
						if (radioPause20h.isChecked()) {
							TempPause="20";
						}
						
	    				// Replacing ActionTask here means onResponseListener2 will read this
	    				// create request's function and result.
	    				ActionTask = new DownloadTask(ActivityWorldSelector.this, getString(R.string.pleaseWaitMsg),onResponseListener2);
	    	        	ActionTask.paramFunction="CREATEWORLD";
	    	        	ActionTask.paramVersion="0.762";
	    	        	ActionTask.paramID=UserID;
	    	        	// The currently selected world id is sent along with the create request.
	    	        	ActionTask.paramWorldId=WorldId;
	    	        	// Fields are joined with "##", and each one, the last included, is
	    	        	// followed by it; for example 3 minutes, 150000 silver, London, 4 hours
	    	        	// and bot level 2 give "3##150000##London##4##2##".
	    	        	ActionTask.paramValue=TempStartSpeed + "##" + TempStartSilver + "##" + TempStartCity + "##" + TempPause + "##" + TempBot + "##";

	    	        	// Shows the DownloadTask wait dialog while the request runs.
	    	        	ActionTask.showWaitDialog=true;
	    	        	// Any exception from starting the task is only logged in debug mode, and
	    	        	// no message is shown to the user.
	    	        	try{
	    	         		ActionTask.execute(new String[] { "https://www.app-server.example/" + ActivityMain.WWWurl });    
	    	         	}catch(Exception e){
	    	         		if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception: " + e.getMessage()); }
	    	         	}		    
	    	        	
	    	          	// If the request is still running after 6 seconds, the slow-connection
	    	          	// text is shown in the activity's own tVError view, not the popup's.
	    	          	new Handler().postDelayed(new Runnable() {
	    					@Override
	    					public void run() {
	    						if (ActionTask.running) {
	    							final TextView tVError=(TextView) findViewById(R.id.tVError);
    								tVError.setText(getString(R.string.ErrorConnectionSlow));
    								tVError.setVisibility(View.VISIBLE);
	    						}
	    					}
	    	          	}, 6000);
					}			  
				});
				
				// The flag is set after show() so the CREATEWORLD reply knows there is a popup to
				// close.
				dialog.show();
				createWorldDialogOpen = true;
			}			  
		});
		
		LinearLayout LLWorldJoin = (LinearLayout) findViewById(R.id.LLWorldJoin);
		LLWorldJoin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only reveals the PIN entry row; the request is sent from the PIN button below.
				findViewById(R.id.linLayEnterPin).setVisibility(View.VISIBLE);
			}
		});
		
		eTSecret = (EditText) findViewById(R.id.eTSecret);
		ImageView iVEnterPinBtn = (ImageView) findViewById(R.id.iVEnterPinBtn);
		iVEnterPinBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playPunch(v);
				String tempText = eTSecret.getText().toString();
				// PINs shorter than 5 characters are rejected locally with a message that hides
				// again after 6 seconds.
				if (tempText.length()<5) {
					final TextView tVError=(TextView) findViewById(R.id.tVError);
					tVError.setText(getString(R.string.worldJoinPinShortError));
					tVError.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
		        			tVError.setVisibility(View.GONE);
		        		}
					}, 6000);  
				} else if (tempText.equals(String.valueOf(LastSlot3WorldPIN))) {
					final TextView tVError=(TextView) findViewById(R.id.tVError);
					tVError.setText(getString(R.string.worldJoinPinDoneError));
					tVError.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
		        			tVError.setVisibility(View.GONE);
		        		}
					}, 6000);  
				} else if (tempText.equals(String.valueOf(LastSlot4WorldPIN))) {
					final TextView tVError=(TextView) findViewById(R.id.tVError);
					tVError.setText(getString(R.string.worldJoinPinDoneError));
					tVError.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
		        			tVError.setVisibility(View.GONE);
		        		}
					}, 6000);  
				} else {
    				ActionTask = new DownloadTask(ActivityWorldSelector.this, getString(R.string.pleaseWaitMsg),onResponseListener2);
    	        	ActionTask.paramFunction="JOINWORLD";
    	        	ActionTask.paramVersion="0.762";
    	        	ActionTask.paramID=UserID;
    	        	ActionTask.paramWorldId=WorldId;
    	        	// The typed PIN goes to the server unchanged as the request value.
    	        	ActionTask.paramValue=tempText;
    	        	ActionTask.showWaitDialog=true;
    	        	try{
    	         		ActionTask.execute(new String[] { "https://www.app-server.example/" + ActivityMain.WWWurl });    
    	         	}catch(Exception e){
    	         		if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception: " + e.getMessage()); }
    	         	}		    
				}
				
			}
		});
		
		ImageView iVCopyPIN3 = (ImageView) findViewById(R.id.iVCopyPIN3);
		iVCopyPIN3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies slot 3's PIN as plain text to the clipboard and confirms it with a toast
				// that shows the PIN.
				clipboard.setPrimaryClip(ClipData.newPlainText("Vermeer PIN", String.valueOf(LastSlot3WorldPIN)));
				Toast.makeText(getApplicationContext(), getString(R.string.worldCreatePinCopy,String.valueOf(LastSlot3WorldPIN)), Toast.LENGTH_LONG).show();
			}
		});	
		
		ImageView iVCopyPIN4 = (ImageView) findViewById(R.id.iVCopyPIN4);
		iVCopyPIN4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("Vermeer PIN", String.valueOf(LastSlot4WorldPIN)));
				Toast.makeText(getApplicationContext(), getString(R.string.worldCreatePinCopy,String.valueOf(LastSlot4WorldPIN)), Toast.LENGTH_LONG).show();
			}
		});	
		
		ImageView iVInviteWorld3 = (ImageView) findViewById(R.id.iVInviteWorld3);
		iVInviteWorld3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launch the Share Intent
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				String tempsub = getString(R.string.worldCreateInviteTopic,LastSlot3WorldName+getString(R.string.world));
				// The invite text holds the user's name, world name and PIN, followed by a store
				// link built from this app's package name.
				String temptxt = getString(R.string.worldCreateInviteText,UserName,LastSlot3WorldName,String.valueOf(LastSlot3WorldPIN)) + " http://market.android.com/details?id=" + getApplicationContext().getPackageName();
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, tempsub);
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, temptxt);
				startActivity(Intent.createChooser(shareIntent, getString(R.string.worldCreateShare)));
			}
		});
		
		ImageView iVInviteWorld4 = (ImageView) findViewById(R.id.iVInviteWorld4);
		iVInviteWorld4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launch the Share Intent
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				String tempsub = getString(R.string.worldCreateInviteTopic,LastSlot4WorldName+getString(R.string.world));
				// Same invite as slot 3, built from slot 4's name and PIN.
				String temptxt = getString(R.string.worldCreateInviteText,UserName,LastSlot4WorldName,String.valueOf(LastSlot4WorldPIN)) + " http://market.android.com/details?id=" + getApplicationContext().getPackageName();
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, tempsub);
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, temptxt);
				startActivity(Intent.createChooser(shareIntent, getString(R.string.worldCreateShare)));
			}
		});
		
		ImageView iVRemoveWorld3 = (ImageView) findViewById(R.id.iVRemoveWorld3);
		iVRemoveWorld3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing a slot needs a confirmation; the negative button only closes the
				// dialog.
				AlertDialog.Builder builder2 = new AlertDialog.Builder(ActivityWorldSelector.this);
				builder2.setMessage(getString(R.string.worldRemoveInfo,LastSlot3WorldName))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ActionTask = new DownloadTask(ActivityWorldSelector.this, getString(R.string.pleaseWaitMsg),onResponseListener2);
    		        	ActionTask.paramFunction="KILLFROMWORLD";
    		        	ActionTask.paramVersion="0.762";
    		        	ActionTask.paramID=UserID;
    		        	// The slot's own world id is sent here, not the selected WorldId, and the
    		        	// reply compares it with the stored ids.
    		        	ActionTask.paramWorldId=LastSlot3WorldId;
    		        	ActionTask.showWaitDialog=true;
    		        	try{
    		         		ActionTask.execute(new String[] { "https://www.app-server.example/" + ActivityMain.WWWurl });    
    		         	}catch(Exception e){
    		         		if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception: " + e.getMessage()); }
    		         	}
    		        	// The topic name is built the same way as when the world was joined or
    		        	// created; for example id 57 with a language other than "de" gives
    		        	// "gameInfosEn57".
    		        	if (WorldLanguage.equals("de")) {
        					subscribed="gameInfosDe" + String.valueOf(LastSlot3WorldId);
        				} else {
        					subscribed="gameInfosEn" + String.valueOf(LastSlot3WorldId);
        				}
        				// The unsubscribe is sent right after the request starts and does not wait
        				// for the server's answer.
        				FirebaseMessaging.getInstance().unsubscribeFromTopic(subscribed);
        				if (ActivityMain.DebugMode) { Log.v("VermeerTag", "GUESS UNSUBSCRIBED FROM: "+subscribed); }
					}
				})
				.setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder2.show();
			}
		});
		
		ImageView iVRemoveWorld4 = (ImageView) findViewById(R.id.iVRemoveWorld4);
		iVRemoveWorld4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder2 = new AlertDialog.Builder(ActivityWorldSelector.this);
				builder2.setMessage(getString(R.string.worldRemoveInfo,LastSlot4WorldName))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ActionTask = new DownloadTask(ActivityWorldSelector.this, getString(R.string.pleaseWaitMsg),onResponseListener2);
    		        	ActionTask.paramFunction="KILLFROMWORLD";
    		        	ActionTask.paramVersion="0.762";
    		        	ActionTask.paramID=UserID;
    		        	// Same removal path as slot 3, using slot 4's world id and topic.
    		        	ActionTask.paramWorldId=LastSlot4WorldId;
    		        	ActionTask.showWaitDialog=true;
    		        	try{
    		         		ActionTask.execute(new String[] { "https://www.app-server.example/" + ActivityMain.WWWurl });    
    		         	}catch(Exception e){
    		         		if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception: " + e.getMessage()); }
    		         	}
    		        	if (WorldLanguage.equals("de")) {
        					subscribed="gameInfosDe" + String.valueOf(LastSlot4WorldId);
        				} else {
        					subscribed="gameInfosEn" + String.valueOf(LastSlot4WorldId);
        				}
        				FirebaseMessaging.getInstance().unsubscribeFromTopic(subscribed);
        				if (ActivityMain.DebugMode) { Log.v("VermeerTag", "GUESS UNSUBSCRIBED FROM: "+subscribed); }
					}
				})
				.setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder2.show();
			}
		});
		
		
		// Worlds 1 and 2 show fixed speed labels (3 and 1); only slots 3 and 4 get their speed
		// from the server.
		TextView tVWorld1SpeedValue = (TextView) findViewById(R.id.tVWorld1SpeedValue);
		tVWorld1SpeedValue.setText(getString(R.string.worldSpeedValue, "3"));
		
		TextView tVWorld2SpeedValue = (TextView) findViewById(R.id.tVWorld2SpeedValue);
		tVWorld2SpeedValue.setText(getString(R.string.worldSpeedValue, "1"));
		
		ConnectivityManager cMcheckOnline = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		
		  // The world list is only requested when a network is available; otherwise the slots keep
		  // their layout defaults and nothing is retried.
		  if (ActivityMain.isNetworkAvailable(cMcheckOnline)) {
 			  UpdateTask = new DownloadTask(ActivityWorldSelector.this, getString(R.string.pleaseWaitMsg),onResponseListener);
			   	
			  UpdateTask.paramFunction="GETWORLDSFORUSER";
			  UpdateTask.paramVersion="0.762";
			  UpdateTask.paramID=UserID;
			  // paramWorldId is fixed at 1 for this request, and the slot ids are sent in
			  // paramValue, for example "57##0" when only slot 3 holds a world.
			  UpdateTask.paramWorldId=1;
			  UpdateTask.paramValue=String.valueOf(LastSlot3WorldId) + "##" + String.valueOf(LastSlot4WorldId);
			  // This first load runs without the wait dialog, unlike the reload after an action.
			  UpdateTask.showWaitDialog=false;
			  try{
				  UpdateTask.execute(new String[] { "https://www.app-server.example/" + ActivityMain.WWWurl });    
			} catch(Exception e){
				 if (ActivityMain.DebugMode) { Log.v("VermeerTag", "ERROR: Exception: " + e.getMessage()); }
			}
			 
			  // After 6 seconds, a request that is still running shows the slow-connection
			  // message; the reply handler hides it again.
			  new Handler().postDelayed(new Runnable() {
				   @Override
				   public void run() {
					if (UpdateTask.running) {
						final TextView tVError=(TextView) findViewById(R.id.tVError);
						tVError.setText(getString(R.string.ErrorConnectionSlow));
						tVError.setVisibility(View.VISIBLE);
					}
				   }
			  }, 6000); 
		  }
	}
	
	/**
	 * Handles the world list reply: it updates slots 3 and 4 in the fields, the preferences and
	 * the views, then shows or hides create and join.
	 */
	private DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener()
    {
        @Override
        public void onSuccess()
        {           	
           final TextView tVError=(TextView) findViewById(R.id.tVError);
           // Only hides the error text when it shows the slow-connection message, so other errors
           // stay visible.
           if (tVError.getText().equals(getString(R.string.ErrorConnectionSlow)) && tVError.getVisibility()==View.VISIBLE) {
				tVError.setVisibility(View.GONE);
           }
           
           try{
			 	JSONObject jsonResult = new JSONObject(UpdateTask.result);
			 	// Replies not tagged "getWorldsForUser" or without a "RES" key are ignored and
			 	// leave every slot as it was.
			 	if (jsonResult.has("FUN") && jsonResult.getString("FUN").equals("getWorldsForUser")) {
			 		if (jsonResult.has("RES")) {
			 			// Counts how many of the two slots the server filled; 2 means no free slot
			 			// is left.
			 			Integer CreateQueryResult = 0;
			 			if (jsonResult.has("world3id")) {
			 				CreateQueryResult++;

							SharedPreferences.Editor editor = ArtTraderGlobalPrefs.edit();
							// The slot id is saved to preferences so the next start can send it
							// back in the request.
							editor.putInt("AppPrefsLast3WorldId", jsonResult.getInt("world3id"));
							editor.commit();
							LastSlot3WorldId=jsonResult.getInt("world3id");
			 				// getInt throws if "world3pin" is missing or not numeric, and that
			 				// sends control to the catch block below.
			 				LastSlot3WorldPIN=jsonResult.getInt("world3pin");
							
			 				TextView tVHeadline3=(TextView) findViewById(R.id.tVHeadline3);
							// The stored name already ends with the translated world word, and the
							// invite and remove texts reuse it that way.
							LastSlot3WorldName=jsonResult.getString("world3name")+" "+getString(R.string.world);
							tVHeadline3.setText(LastSlot3WorldName);
							
			 				TextView tVPin3Value=(TextView) findViewById(R.id.tVPin3Value);
			 				tVPin3Value.setText(jsonResult.getString("world3pin"));
			 				
							TextView tVWorld3SpeedValue=(TextView) findViewById(R.id.tVWorld3SpeedValue);
 							// Speed codes map to a minutes digit, for example "1d3m" shows 3; any
 							// other code leaves the label unchanged.
 							if (jsonResult.getString("world3speed").equals("1d1m")) {tVWorld3SpeedValue.setText(getString(R.string.worldSpeedValue, "1"));}
 							if (jsonResult.getString("world3speed").equals("1d2m")) {tVWorld3SpeedValue.setText(getString(R.string.worldSpeedValue, "2"));}
 							if (jsonResult.getString("world3speed").equals("1d3m")) {tVWorld3SpeedValue.setText(getString(R.string.worldSpeedValue, "3"));}
 							if (jsonResult.getString("world3speed").equals("1d5m")) {tVWorld3SpeedValue.setText(getString(R.string.worldSpeedValue, "5"));}
 							
 							TextView tVWorld3PauseValue=(TextView) findViewById(R.id.tVWorld3PauseValue);
 							// Pause values "0" to "20" map to their translated labels; other
 							// values leave the label unchanged.
 							if (jsonResult.getString("world3pause").equals("0")) {tVWorld3PauseValue.setText(getString(R.string.worldCreatePauseNo));}
 							if (jsonResult.getString("world3pause").equals("2")) {tVWorld3PauseValue.setText(getString(R.string.worldCreatePause2h));}
 							if (jsonResult.getString("world3pause").equals("4")) {tVWorld3PauseValue.setText(getString(R.string.worldCreatePause4h));}
 							if (jsonResult.getString("world3pause").equals("6")) {tVWorld3PauseValue.setText(getString(R.string.worldCreatePause6h));}
 							if (jsonResult.getString("world3pause").equals("10")) {tVWorld3PauseValue.setText(getString(R.string.worldCreatePause10h));}
 							if (jsonResult.getString("world3pause").equals("20")) {tVWorld3PauseValue.setText(getString(R.string.worldCreatePause20h));}
 							
 							findViewById(R.id.LLWorld3Head).setVisibility(View.VISIBLE);
 							findViewById(R.id.LLWorld3Info).setVisibility(View.VISIBLE);
						} else {
							SharedPreferences.Editor editor = ArtTraderGlobalPrefs.edit();
							editor.putInt("AppPrefsLast3WorldId", 0);
							editor.commit();
							LastSlot3WorldId=0;
							findViewById(R.id.LLWorld3Head).setVisibility(View.GONE);
 							findViewById(R.id.LLWorld3Info).setVisibility(View.GONE);
						}
						
			 			if (jsonResult.has("world4id")) {
			 				CreateQueryResult++;

							SharedPreferences.Editor editor = ArtTraderGlobalPrefs.edit();
							editor.putInt("AppPrefsLast4WorldId", jsonResult.getInt("world4id"));
							editor.commit();
							LastSlot4WorldId=jsonResult.getInt("world4id");
			 				LastSlot4WorldPIN=jsonResult.getInt("world4pin");

			 				TextView tVHeadline4=(TextView) findViewById(R.id.tVHeadline4);
							LastSlot4WorldName=jsonResult.getString("world4name")+" "+getString(R.string.world);
							tVHeadline4.setText(LastSlot4WorldName);
							
			 				TextView tVPin4Value=(TextView) findViewById(R.id.tVPin4Value);
			 				tVPin4Value.setText(jsonResult.getString("world4pin"));

							TextView tVWorld4SpeedValue=(TextView) findViewById(R.id.tVWorld4SpeedValue);
 							if (jsonResult.getString("world4speed").equals("1d1m")) {tVWorld4SpeedValue.setText(getString(R.string.worldSpeedValue, "1"));}
 							if (jsonResult.getString("world4speed").equals("1d2m")) {tVWorld4SpeedValue.setText(getString(R.string.worldSpeedValue, "2"));}
 							if (jsonResult.getString("world4speed").equals("1d3m")) {tVWorld4SpeedValue.setText(getString(R.string.worldSpeedValue, "3"));}
 							if (jsonResult.getString("world4speed").equals("1d5m")) {tVWorld4SpeedValue.setText(getString(R.string.worldSpeedValue, "5"));}
 							
 							TextView tVWorld4PauseValue=(TextView) findViewById(R.id.tVWorld4PauseValue);
 							if (jsonResult.getString("world4pause").equals("0")) {tVWorld4PauseValue.setText(getString(R.string.worldCreatePauseNo));}
 							if (jsonResult.getString("world4pause").equals("2")) {tVWorld4PauseValue.setText(getString(R.string.worldCreatePause2h));}
 							if (jsonResult.getString("world4pause").equals("4")) {tVWorld4PauseValue.setText(getString(R.string.worldCreatePause4h));}
 							if (jsonResult.getString("world4pause").equals("6")) {tVWorld4PauseValue.setText(getString(R.string.worldCreatePause6h));}
 							if (jsonResult.getString("world4pause").equals("10")) {tVWorld4PauseValue.setText(getString(R.string.worldCreatePause10h));}
 							if (jsonResult.getString("world4pause").equals("20")) {tVWorld4PauseValue.setText(getString(R.string.worldCreatePause20h));}

 							findViewById(R.id.LLWorld4Head).setVisibility(View.VISIBLE);
 							findViewById(R.id.LLWorld4Info).setVisibility(View.VISIBLE);
						} else {
							SharedPreferences.Editor editor = ArtTraderGlobalPrefs.edit();
							editor.putInt("AppPrefsLast4WorldId", 0);
							editor.commit();
							LastSlot4WorldId=0;
							findViewById(R.id.LLWorld4Head).setVisibility(View.GONE);
 							findViewById(R.id.LLWorld4Info).setVisibility(View.GONE);
						}
						
			 			// With both slots filled, the create and join entries are hidden;
			 			// otherwise both are shown.
			 			if (CreateQueryResult==2) {
			 				findViewById(R.id.LLWorldCreate).setVisibility(View.GONE);
 							findViewById(R.id.LLWorldJoin).setVisibility(View.GONE);
			 			} else {
			 				findViewById(R.id.LLWorldCreate).setVisibility(View.VISIBLE);
 							findViewById(R.id.LLWorldJoin).setVisibility(View.VISIBLE);
			 			}
			 		}
			 	}
			} 
			catch (Exception e)
			{
				if (ActivityMain.DebugMode) { Log.v("VermeerTag", "Exception JSON (2)..." + e.getMessage()); }
				tVError.setText(getString(R.string.ErrorServer));	
				tVError.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tVError.setVisibility(View.GONE);
						finish(); 
					}
	          	}, 10000);  
			}
        }

        @Override
        public void onFailure(String error){
        	if (ActivityMain.DebugMode) { Log.v("VermeerTag", "Error: " + error); }
        }
    };
	
    /**
     * Handles replies to create, join and remove, choosing the branch from
     * ActionTask.paramFunction, then reloads the world list unless success was set.
     */
    private DownloadTask.OnResponseListener onResponseListener2 = new DownloadTask.OnResponseListener()
    {
        @Override
        public void onSuccess()
        {           	
        	// set when an error message is shown, so the world list is not reloaded
        	boolean success = false;
        	final TextView tVError=(TextView) findViewById(R.id.tVError);

        	if ( ActionTask.paramFunction.equals("CREATEWORLD")) {
        		// The create popup is dismissed as soon as the reply arrives, whatever the
        		// outcome.
        		if (createWorldDialogOpen) {
        			TextView tVPopupError=(TextView) dialog.findViewById(R.id.tVError);
        			if (tVPopupError.getText().equals(getString(R.string.ErrorConnectionSlow)) && tVError.getVisibility()==View.VISIBLE) {
        				tVPopupError.setVisibility(View.GONE);
        			}
        			createWorldDialogOpen = false;
        			dialog.dismiss();
        		}
	           	try{
					 	JSONObject jsonResult = new JSONObject(ActionTask.result);
					 	if (jsonResult.has("RequestCreateResult")) {
					 		// The server text must match exactly; in that case a message is shown
					 		// for 15 seconds.
					 		if (jsonResult.getString("RequestCreateResult").equals("To many games by user")) {
					 			tVError.setText(getString(R.string.worldCreateToManyWorldsError));
		   						tVError.setVisibility(View.VISIBLE);
		   						new Handler().postDelayed(new Runnable() {
		   							@Override
		   							public void run() {
		   	        	    			tVError.setVisibility(View.GONE);
		   	        	    		}
		   	          			}, 15000);  
	   						} else {
	   							// A new world id in the reply subscribes the device to that
	   							// world's topic, named as in the remove handlers.
	   							if (jsonResult.has("newWorldId")) {
	   								if (WorldLanguage.equals("de")) {
	   									subscribed="gameInfosDe" + jsonResult.getString("newWorldId");
	   								} else {
	   									subscribed="gameInfosEn" + jsonResult.getString("newWorldId");
	   								}
	   								FirebaseMessaging.getInstance().subscribeToTopic(subscribed).addOnCompleteListener(new OnCompleteListener<Void>() {
	   	   							   @Override
	   	   							   public void onComplete(Task<Void> task) {
	   	   								   // The callback only appends a result to the shared
	   	   								   // topic name for the debug log.
	   	   								   subscribed=subscribed + " | success";
	   	   								   if (!task.isSuccessful()) {
	   	   									   subscribed=subscribed + " | fail";
	   	   								   }
	   	   								   if (ActivityMain.DebugMode) { Log.v("VermeerTag", "NEW WORLD Subscribed Complete Result: "+subscribed); }
	   	   								   // The instance id is fetched only to log a second
	   	   								   // confirmation; its result is not used.
	   	   								   FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(ActivityWorldSelector.this, new OnSuccessListener<InstanceIdResult>() {
	   		   								   @Override
	   		   			    					public void onSuccess(InstanceIdResult instanceIdResult) {
	   		   								   	if (ActivityMain.DebugMode) { Log.v("VermeerTag", "NEW WORLD Subscribed Result 2: Successful!"); }
	   		   			    					}
								   		   });
	   	   							   }
	   								});
	   							}
	   						}
					 	}
					} 
					catch (Exception e)
					{
						// A create reply that cannot be parsed is only logged, and success stays
						// false, so the list is still reloaded.
						if (ActivityMain.DebugMode) { Log.v("VermeerTag", "Exception JSON (2)..." + e.getMessage()); }	
					}
        	}
        	if ( ActionTask.paramFunction.equals("JOINWORLD")) {
	           	try{
					 	JSONObject jsonResult = new JSONObject(ActionTask.result);
					 	
					 	// A "joinWorld" reply with a result is treated as an error: the text is
					 	// shown, and success=true skips the reload.
					 	if (jsonResult.has("FUN") && jsonResult.getString("FUN").equals("joinWorld")) {
					 		if (jsonResult.has("RequestJoinResult")) {
					 			success = true;
						 		if (jsonResult.getString("RequestJoinResult").equals("ErrorWorldPinNotFound")) {
						 			tVError.setText(getString(R.string.worldJoinPinNAError));
			   	    				tVError.setVisibility(View.VISIBLE);
			   	    				new Handler().postDelayed(new Runnable() {
			   	    					@Override
			   	    					public void run() {
			   	            	    			tVError.setVisibility(View.GONE);
			   	            	    		}
			   	              			}, 6000);  
					 			} else {
					 				// Results other than the PIN-not-found code are shown to the
					 				// user as raw server text.
					 				tVError.setText(jsonResult.getString("RequestJoinResult"));
			   	    				tVError.setVisibility(View.VISIBLE);
			   	    				new Handler().postDelayed(new Runnable() {
			   	    					@Override
			   	    					public void run() {
			   	            	    			tVError.setVisibility(View.GONE);
			   	            	    		}
			   	              			}, 6000);  
					 			}
					 		}
					 	} else if (jsonResult.has("FUN")) {
					 		// An "upd" reply marks a successful join: it hides the PIN row and
					 		// subscribes to the joined world's topic, and the list reload below
					 		// then shows the new slot.
					 		if (jsonResult.getString("FUN").equals("upd")) {
					 			findViewById(R.id.linLayEnterPin).setVisibility(View.GONE);
					 			if (ActivityMain.DebugMode) { Log.v("VermeerTag", "HIERE FUN=upd in JOINWORLD"); }
                    			if (jsonResult.has("worldId")) {
                    				if (WorldLanguage.equals("de")) {
                    					subscribed="gameInfosDe" + jsonResult.getString("worldId");
                    				} else {
                    					subscribed="gameInfosEn" + jsonResult.getString("worldId");
                    				}
                    				FirebaseMessaging.getInstance().subscribeToTopic(subscribed).addOnCompleteListener(new OnCompleteListener<Void>() {
    	   							   @Override
    	   							   public void onComplete(Task<Void> task) {
    	   								   subscribed=subscribed + " | success";
    	   								   if (!task.isSuccessful()) {
    	   									   subscribed=subscribed + " | fail";
    	   								   }
    	   								   if (ActivityMain.DebugMode) { Log.v("VermeerTag", "JOIN Subscribed Complete Result: "+subscribed); }
    	   								   FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(ActivityWorldSelector.this, new OnSuccessListener<InstanceIdResult>() {
    		   								   @Override
    		   			    					public void onSuccess(InstanceIdResult instanceIdResult) {
    		   								   	if (ActivityMain.DebugMode) { Log.v("VermeerTag", "JOIN Subscribed Result 2: Successful!"); }
    		   			    					}
								   		   });
    	   							   }
    								});
                    			}
					 		}
					 	}
					} 
					catch (Exception e)
					{
						// A join reply that cannot be parsed shows the server error and closes the
						// activity after 10 seconds.
						if (ActivityMain.DebugMode) { Log.v("VermeerTag", "Exception JSON (2)..." + e.getMessage()); }	
						tVError.setText(getString(R.string.ErrorServer));	
						tVError.setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								tVError.setVisibility(View.GONE);
								finish(); 
							}
			          	}, 10000);  
					}
        	}
        	if ( ActionTask.paramFunction.equals("KILLFROMWORLD")) {
	           	try{
					 	JSONObject jsonResult = new JSONObject(ActionTask.result);
					 	
					 	// Only an "Ok" result changes local state; any other result is shown as an
					 	// error and skips the reload.
					 	if (jsonResult.has("FUN") && jsonResult.getString("FUN").equals("killWorld")) {
					 		if (jsonResult.has("RequestKillResult")) {
						 		if (jsonResult.getString("RequestKillResult").equals("Ok")) {
						 			// If the removed world was the selected one, the selection
						 			// falls back to world 1 in both the field and preferences.
						 			if (WorldId.equals(ActionTask.paramWorldId)) {
						 				WorldId = 1;
						 				SharedPreferences.Editor editor = ArtTraderGlobalPrefs.edit();
										editor.putInt("AppPrefsWorldId", 1);
										editor.commit();
						 			}
						 			// Each slot holding the removed id is cleared, so the reload
						 			// sends 0 for it; for example, removing slot 3's world 57
						 			// while slot 4 holds 61 sends "0##61".
						 			if (LastSlot3WorldId.equals(ActionTask.paramWorldId)) {
						 				SharedPreferences.Editor editor = ArtTraderGlobalPrefs.edit();
										editor.putInt("AppPrefsLast3WorldId", 0);
										editor.commit();
										LastSlot3WorldId = 0;
										LastSlot3WorldPIN = 0;
						 			}
						 			if (LastSlot4WorldId.equals(ActionTask.paramWorldId)) {
						 				SharedPreferences.Editor editor = ArtTraderGlobalPrefs.edit();
										editor.putInt("AppPrefsLast4WorldId", 0);
										editor.commit();
										LastSlot4WorldId = 0;
										LastSlot4WorldPIN = 0;
						 			}
						 		} else {
						 			success = true;
						 			if (jsonResult.getString("RequestKillResult").equals("ErrorWorldPinNotFound")) {
							 			tVError.setText(getString(R.string.worldJoinPinNAError));
				   	    				tVError.setVisibility(View.VISIBLE);
				   	    				new Handler().postDelayed(new Runnable() {
				   	    					@Override
				   	    					public void run() {
				   	            	    			tVError.setVisibility(View.GONE);
				   	            	    		}
				   	              			}, 6000);  
						 			} else {
						 				tVError.setText(jsonResult.getString("RequestKillResult"));
				   	    				tVError.setVisibility(View.VISIBLE);
				   	    				new Handler().postDelayed(new Runnable() {
				   	    					@Override
				   	    					public void run() {
				   	            	    			tVError.setVisibility(View.GONE);
				   	            	    		}
				   	              			}, 6000);  
						 			}
						 		}
					 		}
					 	}
				 	} 
					catch (Exception e)
					{
						// A remove reply that cannot be parsed shows the server error and closes
						// the activity after 10 seconds.
						if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception JSON (2)..." + e.getMessage()); }	
						tVError.setText(getString(R.string.ErrorServer));	
						tVError.setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								tVError.setVisibility(View.GONE);
								finish(); 
							}
			          	}, 10000);  
					}
        	}
           	
           	// This reload is the same request as in onCreate, except that the wait dialog is
           	// shown.
           	if (!success) {
           		ConnectivityManager cMcheckOnline = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				  if (ActivityMain.isNetworkAvailable(cMcheckOnline)) {
					  UpdateTask = new DownloadTask(ActivityWorldSelector.this, getString(R.string.pleaseWaitMsg),onResponseListener);
					   	
					  UpdateTask.paramFunction="GETWORLDSFORUSER";
					  UpdateTask.paramVersion="0.762";
					  UpdateTask.paramID=UserID;
					  UpdateTask.paramWorldId=1;
					  UpdateTask.paramValue=String.valueOf(LastSlot3WorldId) + "##" + String.valueOf(LastSlot4WorldId);
					  UpdateTask.showWaitDialog=true;
					  try{
						  UpdateTask.execute(new String[] { "https://www.app-server.example/" + ActivityMain.WWWurl });    
					} catch(Exception e){
						 if (ActivityMain.DebugMode) { Log.v("VermeerTag", "ERROR: Exception: " + e.getMessage()); }
					}
					 
					  new Handler().postDelayed(new Runnable() {
						   @Override
						   public void run() {
							if (UpdateTask.running) {
								final TextView tVError=(TextView) findViewById(R.id.tVError);
								tVError.setText(getString(R.string.ErrorConnectionSlow));
								tVError.setVisibility(View.VISIBLE);
							}
						   }
					  }, 6000); 
					  
				  }
           	}
           	
        }

        @Override
        public void onFailure(String error){
        	if (ActivityMain.DebugMode) { Log.v("VermeerTag", "Error: " + error); }
        }
    };
	
	
	/**
	 * Loads the punch animation again on every call and runs it on the tapped view; callers that
	 * start an activity delay it by 300 ms so the animation can play.
	 */
	public void playPunch(View v) {
        Animation animpunch = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
        v.startAnimation(animpunch);
	}

}
