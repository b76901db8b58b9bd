/*
 * Shows the player's stored in-game messages as a tabbed list and lets them open, mark read, save,
 * reply to and delete messages. Messages live in per-world SharedPreferences as one string per
 * queue (inbox and saved), with entries separated by "##MSG##" and fields by "##PART##": id,
 * sender value, category, logo, topic, body, date, read flag and an optional reply name.
 * refreshScreen re-parses both strings and fills three parallel static lists for the active tab,
 * then rebuilds the adapter. Every editing path rewrites a queue string, commits it, sets
 * LoadCount to 0 and calls refreshScreen again. showMsg opens one message in a dialog and may
 * start a DownloadTask whose callback, receiveGetPic, draws the sender picture.
 */
package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ActivityMessages extends Activity {
	
	
	private Bitmap profileBitmap;
	private ImageView iVDelete, iVAbort, iVgoBack, iVSendMsg;
	private CheckBox cBcheckAllMsgs;
	ListArrayAdapterMessages adapter;
	/**
	 * Parallel lists: index i in each of the three refers to the same visible row, so the adapter
	 * position from a click indexes them directly. Being static, they are shared by every instance
	 * of this activity.
	 */
	static ArrayList<String> AllMsgs = new ArrayList<String>();
	static ArrayList<Integer> AllMsgsIds = new ArrayList<Integer>();
	static ArrayList<Boolean> AllMsgsDel = new ArrayList<Boolean>();
	/**
	 * Static flag read by the row click listener: when true a tap toggles the row's checkbox
	 * instead of opening the message. onResume and the abort button reset it to false.
	 */
	static Boolean deleteMode = false;
	private String UserName, UserID;
	private DecimalFormat f2;
	private Integer WorldId = 0;
	private Boolean WorldMusic = true, WorldSounds = true;
	private String WorldLanguage = "en";
	private Dialog oneMsgDialog;
	private String ThisGameDate;
	/**
	 * The inbox and saved queue strings in memory. ThisMsgQueue is a scratch buffer that
	 * single-message delete and mark-read use to rebuild whichever queue the active tab points to.
	 */
	private String ThisGameMsgQueue = "", ThisGameMsgQueueSaved = "", ThisMsgQueue = "";
	private String ThisGameSilver = "0";
	private DownloadTask PicTask;
	private Dialog picDialog;
	/**
	 * openMsgDirect is a 1-based list position taken from the "goTo" extra. 0 means open nothing,
	 * and refreshScreen clears it after using it once.
	 */
	private Integer ScrollState = 0, openMsgDirect = 0;
	private ListView listVMessages;
	/**
	 * Loaded counts the rows added for the active tab in one refreshScreen pass. LoadCount 0 tells
	 * refreshScreen to clear the lists first, so every caller sets it to 0 before refreshing.
	 */
	private Integer Loaded = 0, LoadCount = 0;
	/**
	 * One of "All", "Trade", "Art", "Plantage", "Attack", "Else" or "Saved". It selects which
	 * queue entries refreshScreen loads and which queue the delete and mark-read paths rewrite.
	 */
	private String activeTab = "All";
	
	private SharedPreferences ArtTraderPrefs;
	private SharedPreferences ArtTraderGlobalPrefs;
	
	/**
	 * First visible row, remembered before a rebuild so refreshScreen can scroll back to it.
	 */
	int currentPosition = 0;
	/**
	 * Prevents a second message dialog from opening while one is shown. The dialog's dismiss
	 * listener clears it.
	 */
	private Boolean MsgOpen = false;
	
	/**
	 * Reacts only to a finished GETPIC request. It reads the result from the PicTask field, so it
	 * assumes PicTask still holds the task that fired. Failures are ignored, and the placeholder
	 * logo stays in place.
	 */
	protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
        	if(PicTask.paramFunction.equals("GETPIC")) {
        		receiveGetPic(PicTask.result, PicTask.paramText);
        	}
        }
        @Override
        public void onFailure(String error) { }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		
		// Keeps the display awake while this screen is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
		// Global prefs name the world and user. Per-world data sits in a file whose name carries
		// the world id, e.g. world 3 uses "ArtTraderPrefs3". The queue strings are read only here,
		// so onResume rebuilds from these in-memory copies.
		ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", 0);
    	WorldId = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId", 0);
    	UserName = ArtTraderGlobalPrefs.getString("AppPrefsWorldUser", "");
    	UserID = ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId", "");
    	WorldMusic = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true);
    	WorldSounds = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldSounds", true);
    	
    	ArtTraderPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId, 0);
    	ThisGameDate = ArtTraderPrefs.getString("AppPrefsDate", "01.01.1913");
    	ThisGameMsgQueue = ArtTraderPrefs.getString("AppPrefsMsgQueue", "");
    	ThisGameMsgQueueSaved = ArtTraderPrefs.getString("AppPrefsMsgQueueSaved", "");
    	ThisGameSilver = ArtTraderPrefs.getString("AppPrefsSilver", "0");
    	
    	iVDelete = (ImageView) findViewById(R.id.iVDelete);
    	iVAbort = (ImageView) findViewById(R.id.iVAbort);
    	iVSendMsg = (ImageView) findViewById(R.id.iVSendMsg);
    	cBcheckAllMsgs = (CheckBox) findViewById(R.id.cBcheckAllMsgs);
    	iVgoBack = (ImageView) findViewById(R.id.iVgoBack);
    	listVMessages = (ListView) findViewById(R.id.listVMessages);
    	
    	listVMessages.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// 00000000 is an octal literal equal to 0, a fully transparent color, so the list and its
		// scroll cache show the layout background.
		listVMessages.setBackgroundColor(00000000);
		listVMessages.setCacheColorHint(00000000);
		
		TextView tVdate = (TextView) findViewById(R.id.tVdate);
		// Selecting the TextView lets a marquee ellipsize run, if the layout sets one.
		tVdate.setSelected(true);
		tVdate.setText(ThisGameDate);
    	
    	// Leaves delete mode without deleting anything. The rebuild recreates every delete flag as
    	// false and keeps the scroll position.
    	iVAbort.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			deleteMode = false;
    			currentPosition = listVMessages.getFirstVisiblePosition();
				LoadCount = 0;
				refreshScreen();
				iVAbort.setVisibility(View.GONE);
    			cBcheckAllMsgs.setChecked(false);
				cBcheckAllMsgs.setVisibility(View.GONE);
    		}
    	});
    	
    	iVSendMsg.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			onClickSendTelegramm(v, "");
    		}
    	});
    	
    	
    	cBcheckAllMsgs.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
			    // Sets the next refresh to start from the top. With no rows loaded the adapter may
			    // never have been created, so the early return skips the notify call. Otherwise
			    // every delete flag takes the checkbox state and the rows are redrawn.
			    currentPosition = 0;
			    
				if(AllMsgsDel.size()==0) return;
			    for(int i=0; i<AllMsgsDel.size(); i++) {
			    	if(cBcheckAllMsgs.isChecked()) AllMsgsDel.set(i, true);
			    	else AllMsgsDel.set(i, false);
			    }
			    adapter.notifyDataSetChanged();
    		}
    	});
    	
    	iVgoBack.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			onBackPressed();
    		}
    	});
    	
    	// German symbols make the grouping separator a dot, e.g. 1234567 formats as "1.234.567".
    	DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.GERMAN);
        f2 = new DecimalFormat("#,###", otherSymbols);
        
        // A missing "goTo" key gives null, and Integer.parseInt(null) throws NumberFormatException
        // just like text does. Either way the catch leaves openMsgDirect at 0.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
        	try {
        		openMsgDirect = Integer.parseInt(extras.getString("goTo"));
        		Log.v("VermeerTag", "Show Msg: " + openMsgDirect);
        	} catch(NumberFormatException nfe) { if(ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (getShareChart Main) " + nfe.getMessage()); }
        }
	}

	@Override
	public void onResume() {
        super.onResume();
        deleteMode = false;
        LoadCount = 0;
        // Clicking the All tab runs onClickMsgNav, which resets the tab layout and reloads the
        // list. Every return to this screen therefore starts on All with a fresh list.
        findViewById(R.id.LinLayMsgAll).callOnClick();
        
        // Background music runs only while this screen is resumed; onPause stops the same service.
        if(WorldMusic) startService(new Intent(this, ServiceBackgroundMusic.class));
	}
	
	@Override
	public void onPause() {
        super.onPause();
        
        if(WorldMusic) stopService(new Intent(this, ServiceBackgroundMusic.class));
	}

	@Override
	public void onBackPressed() {
		// CLEAR_TOP with SINGLE_TOP brings an existing ActivityMain to the front instead of
		// stacking a new one. This activity then finishes.
		Intent intent = new Intent(ActivityMessages.this, ActivityMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Stores the last scroll state it is given in ScrollState.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ScrollState = scrollState;
	}
	
	/**
	 * Rebuilds the list for activeTab from the two queue strings. Category counts cover the whole
	 * inbox whatever tab is active, and they drive the tab badges. Tabs with zero messages are
	 * hidden.
	 */
	private void refreshScreen() {
		Loaded = 0;
		Integer Trade = 0, Art = 0, Plantage = 0, Attack = 0, Else = 0, Save = 0;
		
		TextView tVNumMsgsTop = (TextView) findViewById(R.id.tVNumMsgs);
		TextView tVNumMsgsTab = (TextView) findViewById(R.id.tVNumMsgAll);
    	if(deleteMode) {
    		iVAbort.setVisibility(View.VISIBLE);
    		iVSendMsg.setVisibility(View.GONE);
    	}
    	else {
    		iVAbort.setVisibility(View.GONE);
    		iVSendMsg.setVisibility(View.VISIBLE);
    	}
    	
    	// Clears the lists and detaches the adapter so rows are not appended to the previous load.
    	// Since removeAll is given the list itself, it empties it.
    	if(LoadCount == 0) {
	    	AllMsgs.removeAll(AllMsgs);
	    	AllMsgsIds.removeAll(AllMsgsIds);
	    	AllMsgsDel.removeAll(AllMsgsDel);
	    	listVMessages.setAdapter(null);
    	}
    	
		if(ThisGameMsgQueue.length() > 0) {
			// String.split drops trailing empty strings, so "a##MSG##b##MSG##" yields ["a", "b"]
			// with no empty entry for the trailing separator.
			String[] MsgArray = ThisGameMsgQueue.split("##MSG##");
			
			LoadCount++;
			
			// With more than 500 entries the queue is trimmed and saved. The loop stops after
			// index 398, so 501 entries become 399, and the trimmed string is split again so the
			// counts below match it.
			if(MsgArray.length > 500) {
				if(ActivityMain.DebugMode) Log.v("DEBUG","Kürze Message Queue, Limit von 500 erreicht...");
				// keep only the first 399 messages
				String newMsgQueue = "";
				for (int i = 0; i < MsgArray.length; i++) {
					if(i>398) break;
					newMsgQueue += MsgArray[i] + "##MSG##";
				}
				ThisGameMsgQueue = newMsgQueue;
				SharedPreferences.Editor ArtTraderPrefsEditor = ArtTraderPrefs.edit();
				ArtTraderPrefsEditor.putString("AppPrefsMsgQueue", ThisGameMsgQueue);
				ArtTraderPrefsEditor.commit();
				MsgArray = ThisGameMsgQueue.split("##MSG##");
			}
			
			// Each entry needs at least three fields and a numeric first field. Otherwise the
			// index or Integer.valueOf throws here. At most one branch below adds an entry,
			// because activeTab holds one value; "All" adds every entry.
			for (int i = 0; i < MsgArray.length; i++) {
				String[] MsgParts = MsgArray[i].split("##PART##");
				
				if(MsgParts[2].equals("Trade")) Trade++;
				if(MsgParts[2].equals("Art")) Art++;
				if(MsgParts[2].equals("Plantage")) Plantage++;
				if(MsgParts[2].equals("Attack")) Attack++;
				if(MsgParts[2].equals("Else")) Else++;
				
				if(activeTab.equals("All")) {
					AllMsgsIds.add(Integer.valueOf(MsgParts[0]));
					AllMsgs.add(MsgArray[i]);
					AllMsgsDel.add(false);
					Loaded++;
				}
				if(activeTab.equals("Trade") && MsgParts[2].equals(activeTab)) {
					AllMsgsIds.add(Integer.valueOf(MsgParts[0]));
					AllMsgs.add(MsgArray[i]);
					AllMsgsDel.add(false);
					Loaded++;
				}
				if(activeTab.equals("Art") && MsgParts[2].equals(activeTab)) {
					AllMsgsIds.add(Integer.valueOf(MsgParts[0]));
					AllMsgs.add(MsgArray[i]);
					AllMsgsDel.add(false);
					Loaded++;
				}
				if(activeTab.equals("Plantage") && MsgParts[2].equals(activeTab)) {
					AllMsgsIds.add(Integer.valueOf(MsgParts[0]));
					AllMsgs.add(MsgArray[i]);
					AllMsgsDel.add(false);
					Loaded++;
				}
				if(activeTab.equals("Attack") && MsgParts[2].equals(activeTab)) {
					AllMsgsIds.add(Integer.valueOf(MsgParts[0]));
					AllMsgs.add(MsgArray[i]);
					AllMsgsDel.add(false);
					Loaded++;
				}
				if(activeTab.equals("Else") && MsgParts[2].equals(activeTab)) {
					AllMsgsIds.add(Integer.valueOf(MsgParts[0]));
					AllMsgs.add(MsgArray[i]);
					AllMsgsDel.add(false);
					Loaded++;
				}
			}
			
			// openMsgDirect is 1-based, e.g. goTo "3" opens row index 2 with AllMsgsIds.get(2). It
			// is cleared after showMsg returns.
			if(openMsgDirect > 0) {
				showMsg(AllMsgsIds.get((openMsgDirect-1)), (openMsgDirect-1));
				openMsgDirect = 0;
			}
			
			// The header shows the total inbox count, not the count of the filtered tab.
			tVNumMsgsTop.setText(String.valueOf(MsgArray.length) + " " + getString(R.string.Messages));
			tVNumMsgsTab.setText(String.valueOf(String.valueOf(MsgArray.length)));
		}
		else {
			tVNumMsgsTop.setText("0 " + getString(R.string.Messages));
			tVNumMsgsTab.setText("0");
		}
		
		// The saved queue is parsed only when longer than five characters. Its rows join the lists
		// only on the Saved tab, but Save counts every entry for the badge.
		if(ThisGameMsgQueueSaved.length() > 5) {
			String[] MsgArray = ThisGameMsgQueueSaved.split("##MSG##");
			
			for (int i = 0; i < MsgArray.length; i++) {
				if(activeTab.equals("Saved")) {
					String[] MsgParts = MsgArray[i].split("##PART##");
					
					AllMsgsIds.add(Integer.valueOf(MsgParts[0]));
					AllMsgs.add(MsgArray[i]);
					AllMsgsDel.add(false);
					Loaded++;
				}
				Save++;
			}
		}
		
		// Each category badge shows its count; a category with no messages has its whole tab
		// container hidden.
		if(Trade > 0) 
			((TextView)findViewById(R.id.tVNumMsgTrade)).setText(String.valueOf(Trade));
		else
			findViewById(R.id.LinLayMsgTrade).setVisibility(View.GONE);
		
		if(Art > 0) 
			((TextView)findViewById(R.id.tVNumMsgArt)).setText(String.valueOf(Art));
		else
			findViewById(R.id.LinLayMsgArt).setVisibility(View.GONE);
		
		if(Plantage > 0) 
			((TextView)findViewById(R.id.tVNumMsgPlant)).setText(String.valueOf(Plantage));
		else
			findViewById(R.id.LinLayMsgPlant).setVisibility(View.GONE);
		
		if(Attack > 0) 
			((TextView)findViewById(R.id.tVNumMsgAttack)).setText(String.valueOf(Attack));
		else
			findViewById(R.id.LinLayMsgAttack).setVisibility(View.GONE);
		
		if(Else > 0) 
			((TextView)findViewById(R.id.tVNumMsgElse)).setText(String.valueOf(Else));
		else
			findViewById(R.id.LinLayMsgElse).setVisibility(View.GONE);
		
		// Saved messages are added to the header as a suffix, e.g. 12 inbox and 3 saved give "12
		// Messages (+3)".
		if(Save > 0) {
			findViewById(R.id.LinLayMsgSave).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tVNumMsgSave)).setText(String.valueOf(Save));
			tVNumMsgsTop.setText(tVNumMsgsTop.getText() + " (+" + String.valueOf(Save) + ")");
		}
		else
			findViewById(R.id.LinLayMsgSave).setVisibility(View.GONE);
		
		if(Loaded > 0) {
    		// The adapter gets an array copy of AllMsgs plus the tab name, then the list scrolls
    		// back to the remembered row.
    		String[] myArray = AllMsgs.toArray(new String[0]);
    		adapter = new ListArrayAdapterMessages(this, myArray, activeTab);
    		listVMessages.setAdapter(adapter);
    		if(currentPosition > 0) listVMessages.setSelectionFromTop(currentPosition, 0);
    		if(ActivityMain.DebugMode) Log.v("DEBUG", "Setting Position in List: " + String.valueOf(currentPosition));
    		
    		if(Loaded > 0) {
    			iVDelete.setVisibility(View.VISIBLE);
				
        		// position indexes the parallel lists. In delete mode the row's checkbox is
        		// toggled and its state mirrored into AllMsgsDel, which the delete button reads
        		// later.
        		listVMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	    			if(deleteMode) {
    	    				CheckBox checkBox = (CheckBox ) view.findViewById(R.id.checkBox);
    	    				checkBox.toggle();
    	    				if(checkBox.isChecked()) {
    	    					AllMsgsDel.set(position, true);
    	    				}
    	    				else {
    	    					AllMsgsDel.set(position, false);
    	    				}
    	    			}
    	    			else {
    	    				showMsg(AllMsgsIds.get((position)), position);
    	    			}
    	    		}
    	    	});
        		
        		// The first press enters delete mode and redraws rows with checkboxes. The second
        		// press removes the flagged messages from the active tab's queue.
        		iVDelete.setOnClickListener(new View.OnClickListener() {
    	    		public void onClick(View v) {
    	    			if(!deleteMode) {
    	    				deleteMode = true;
    	    				
    	    				currentPosition = listVMessages.getFirstVisiblePosition();
    	    				LoadCount = 0;
    	    				refreshScreen();
    	    				iVAbort.setVisibility(View.VISIBLE);
    	    				cBcheckAllMsgs.setVisibility(View.VISIBLE);
    	    			}
    	    			else {
    	    				deleteMode = false;
    	    				iVDelete.setVisibility(View.GONE);
    	    				cBcheckAllMsgs.setVisibility(View.GONE);
    	    				
    	    				// Only the queue behind the active tab is rebuilt. Non-Saved tabs
    	    				// rebuild the inbox, and entries from other categories are kept
    	    				// because their ids are not in the visible list.
    	    				String[] MsgArray;
    	    				if(activeTab.equals("Saved")) {
    	    					MsgArray = ThisGameMsgQueueSaved.split("##MSG##");
    	    					ThisGameMsgQueueSaved = "";
    	    				}
    	    				else {
    	    					MsgArray = ThisGameMsgQueue.split("##MSG##");
    	    					ThisGameMsgQueue = "";
    	    				}
    	    				
    	    				currentPosition = listVMessages.getFirstVisiblePosition();
    	    				// Entries with an empty id are dropped. indexOf returns the first
    	    				// match, so an id that appears twice is judged by the first row's
    	    				// flag.
    	    				for(int i=0; i<MsgArray.length; i++) {
    	    					String[] MsgParts = MsgArray[i].split("##PART##");
    	    					if(MsgParts[0].length()>0) {
    	        					int indexOf = AllMsgsIds.indexOf(Integer.parseInt(MsgParts[0]));
    	        					if(ActivityMain.DebugMode) Log.v("DEBUG", "indexOf: "+String.valueOf(indexOf));
    	        					if(indexOf > -1) {
    	        						if(ActivityMain.DebugMode) Log.v("DEBUG", "Position in List (" + MsgParts[0] + "): " + String.valueOf(indexOf));
    	        						if(AllMsgsDel.get(indexOf)) {
    	        							if(ActivityMain.DebugMode) Log.v("DEBUG", "MARKED FOR DELETING!");
    	        						}
    	        						else {
    	        							if(ActivityMain.DebugMode) Log.v("DEBUG","not marked for deleting");
    	        							if(activeTab.equals("Saved")) ThisGameMsgQueueSaved += MsgArray[i] + "##MSG##";
    	        							else ThisGameMsgQueue += MsgArray[i] + "##MSG##";
    	        						}
    	        					}
    	        					else {
    	        						if(ActivityMain.DebugMode) Log.v("DEBUG", "Position not in List (" + MsgParts[0] + ")");
    	        						if(activeTab.equals("Saved")) ThisGameMsgQueueSaved += MsgArray[i] + "##MSG##";
    	        						else ThisGameMsgQueue += MsgArray[i] + "##MSG##";
    	        					}
    	    					}
    	    				}
    	    				// Only the edited queue is written back. commit() writes synchronously
    	    				// before the list is rebuilt.
    	    				SharedPreferences.Editor ArtTraderPrefsEditor = ArtTraderPrefs.edit();
    	    				if(activeTab.equals("Saved")) {
    	    					ArtTraderPrefsEditor.putString("AppPrefsMsgQueueSaved", ThisGameMsgQueueSaved);
    	    				}
    	    				else {
    	    					ArtTraderPrefsEditor.putString("AppPrefsMsgQueue", ThisGameMsgQueue);
    	    				}
    	    				ArtTraderPrefsEditor.commit();
    	    				
    	    				cBcheckAllMsgs.setChecked(false);
    	    				LoadCount = 0;
    	    				refreshScreen();
    	    			}
    	    		}
    	    	});
    		}
    		else
    			iVDelete.setVisibility(View.GONE);
    	}
    	else
    		iVDelete.setVisibility(View.GONE);
	}

	/**
	 * Builds and shows a dialog for the message at row myPos. It wires close, delete, save and
	 * reply actions, marks an unread message as read, and loads its logo or sender picture.
	 */
	public void showMsg(Integer currentMsgId, final int myPos) {
		// Also stops re-entry. When refreshScreen opens a message for openMsgDirect, marking it
		// read calls refreshScreen again before openMsgDirect is cleared, and that nested showMsg
		// call returns here.
		if(MsgOpen) return;
		MsgOpen = true;
		
		oneMsgDialog = new Dialog(this);
		oneMsgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		oneMsgDialog.setContentView(R.layout.popup_msgs_one);
		// A transparent window background and no dimming, so only the popup layout itself is
		// visible.
		oneMsgDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		oneMsgDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		oneMsgDialog.setCancelable(true);
		oneMsgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MsgOpen = false;
            }
        });
		
		TextView tVpopMsgOneTopic = (TextView) oneMsgDialog.findViewById(R.id.tVpopMsgOneTopic);
		TextView tvDate = (TextView) oneMsgDialog.findViewById(R.id.tvDate);
		final ImageView iVDelete = (ImageView) oneMsgDialog.findViewById(R.id.iVDelete);
		final ImageView iVClose = (ImageView) oneMsgDialog.findViewById(R.id.iVCloseMsg);
		ImageView iVMsgLogo = (ImageView) oneMsgDialog.findViewById(R.id.iVMsgLogo);
		final LinearLayout linLayMsg2Save = (LinearLayout) oneMsgDialog.findViewById(R.id.linLayMsg2Save);
		final LinearLayout linLayReply = (LinearLayout) oneMsgDialog.findViewById(R.id.linLayReply);
		
		if(activeTab.equals("Saved")) linLayMsg2Save.setVisibility(View.GONE);
		
		// The punch animation plays first; the dialog is dismissed 400 ms later so the animation
		// can be seen.
		iVClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
				View linLayMsgClose = oneMsgDialog.findViewById(R.id.linLayMsgClose);
        		linLayMsgClose.startAnimation(myAnim);
        		
    			new Handler().postDelayed(new Runnable() {
    	            public void run() {
    	                oneMsgDialog.dismiss();
    	            }
    	        }, 400);
			}
		});
		
		iVDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabling the button prevents a second tap from running the removal twice.
				iVDelete.setEnabled(false);
				if(activeTab.equals("Saved")) ThisMsgQueue = ThisGameMsgQueueSaved;
				else ThisMsgQueue = ThisGameMsgQueue;
				
				currentPosition = listVMessages.getFirstVisiblePosition();
				LoadCount = 0;
				String[] MsgArray = ThisMsgQueue.split("##MSG##");
				
				ThisMsgQueue = "";
				// Drops every entry whose id equals the id of row myPos. That id is read here,
				// before refreshScreen clears and refills the lists; refreshing earlier could
				// shift myPos to another message.
				for (int i = 0; i < MsgArray.length; i++) {
					String[] MsgParts = MsgArray[i].split("##PART##");
					if(!MsgParts[0].equals(String.valueOf(AllMsgsIds.get(myPos)))) ThisMsgQueue += MsgArray[i] + "##MSG##";
				}
				
				SharedPreferences.Editor ArtTraderPrefsEditor = ArtTraderPrefs.edit();
				if(activeTab.equals("Saved")) {
					ArtTraderPrefsEditor.putString("AppPrefsMsgQueueSaved", ThisMsgQueue);
					ThisGameMsgQueueSaved = ThisMsgQueue;
				}
				else {
					ArtTraderPrefsEditor.putString("AppPrefsMsgQueue", ThisMsgQueue);
					ThisGameMsgQueue = ThisMsgQueue;
				}
				ArtTraderPrefsEditor.commit();
				
				refreshScreen();
				Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
        		iVDelete.startAnimation(myAnim);
        		
    			new Handler().postDelayed(new Runnable() {
    	            public void run() {
    	                oneMsgDialog.dismiss();
    	            }
    	        }, 400);
			}
		});
		
		linLayMsg2Save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Moves the message from the inbox to the front of the saved queue. For example,
				// saved "B##MSG##" becomes "A##MSG##B##MSG##". If no entry matches, the saved
				// queue is unchanged. The control is hidden on the Saved tab.
				linLayMsg2Save.setEnabled(false);
				currentPosition = listVMessages.getFirstVisiblePosition();
				LoadCount = 0;
				
				String[] MsgArray = ThisGameMsgQueue.split("##MSG##");
				ThisGameMsgQueue = "";
				String save2SaveItem = "";
				for (int i = 0; i < MsgArray.length; i++) {
					String[] MsgParts = MsgArray[i].split("##PART##");
					if(!MsgParts[0].equals(String.valueOf(AllMsgsIds.get(myPos)))) 
						ThisGameMsgQueue += MsgArray[i] + "##MSG##";
					else
						save2SaveItem = MsgArray[i];
				}
				
				if(!save2SaveItem.equals("")) {
					ThisGameMsgQueueSaved = save2SaveItem + "##MSG##" + ThisGameMsgQueueSaved;
				}
				// The refresh uses the updated fields, so it can run before the commit that
				// persists both strings.
				refreshScreen();
				
				SharedPreferences.Editor ArtTraderPrefsEditor = ArtTraderPrefs.edit();
				ArtTraderPrefsEditor.putString("AppPrefsMsgQueue", ThisGameMsgQueue);
				ArtTraderPrefsEditor.putString("AppPrefsMsgQueueSaved", ThisGameMsgQueueSaved);
				ArtTraderPrefsEditor.commit();
				
				Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
        		linLayMsg2Save.startAnimation(myAnim);
        		
    			new Handler().postDelayed(new Runnable() {
    	            public void run() {
    	                oneMsgDialog.dismiss();
    	            }
    	        }, 400);
			}
		});
		
		TextView tVMsgOneContent = (TextView) oneMsgDialog.findViewById(R.id.tVMsgOneContent);
		
		if(ActivityMain.DebugMode) Log.v("DEBUG", "MSGDATA: "+AllMsgs.get(myPos));
		
		// Field indexes used below: 1 sender value, 3 logo, 4 topic, 5 body, 6 date, 7 read flag,
		// 8 optional reply name. An entry with fewer than eight fields throws at the index 7
		// check.
		final String[] oneMsg = AllMsgs.get(myPos).split("##PART##");
		
		// Bodies longer than 500 characters switch to 14sp so more text fits.
		if(oneMsg[5].length()>500) {
			tVMsgOneContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		
		// Reply appears only when field 8 exists and is not "0". The name is passed to the send
		// screen after the 400 ms punch animation.
		if(oneMsg.length>8) {
			if(!oneMsg[8].equals("0"))
			{
				linLayReply.setVisibility(View.VISIBLE);
				linLayReply.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						final String username = oneMsg[8];
						playPunch(v);
						new Handler().postDelayed(new Runnable() {
				            public void run() {
				                onClickSendTelegramm(v, username);
				            }
				        }, 400);
					}
				});
			}
			else
				linLayReply.setVisibility(View.GONE);
		}
		else
			linLayReply.setVisibility(View.GONE);
		
		tVpopMsgOneTopic.setText(oneMsg[4]);
		tVMsgOneContent.setText(oneMsg[5]);
		tvDate.setText(oneMsg[6]);
		
		// mark the message as read and store it back into its queue
		if(oneMsg[7].equals("0")) {
			// The entry is rewritten in place, so row order, and thus myPos used by the dialog's
			// buttons, stays the same after the refresh. The read flag becomes "1", field 8 is
			// kept only if the stored entry had one, and any later fields are dropped.
			int firstVisibleViewPosition = listVMessages.getFirstVisiblePosition();
			if(activeTab.equals("Saved")) ThisMsgQueue = ThisGameMsgQueueSaved;
			else ThisMsgQueue = ThisGameMsgQueue;
			
			String[] MsgArray = ThisMsgQueue.split("##MSG##");
			
			ThisMsgQueue = "";
			
			for (int i = 0; i < MsgArray.length; i++) {
				String[] MsgParts = MsgArray[i].split("##PART##");
				if(MsgParts[0].equals(String.valueOf(AllMsgsIds.get(myPos))))
				{
					ThisMsgQueue += oneMsg[0] + "##PART##" + oneMsg[1] + "##PART##" + oneMsg[2] + "##PART##" + oneMsg[3] + "##PART##" + oneMsg[4] + "##PART##" + oneMsg[5] + "##PART##" + oneMsg[6] + "##PART##1";
					if(MsgParts.length>8)
						ThisMsgQueue += "##PART##" + oneMsg[8];
					ThisMsgQueue += "##MSG##";
				}
				else
					ThisMsgQueue += MsgArray[i] + "##MSG##";
			}
			
			SharedPreferences.Editor ArtTraderPrefsEditor = ArtTraderPrefs.edit();
			if(activeTab.equals("Saved")) {
				ArtTraderPrefsEditor.putString("AppPrefsMsgQueueSaved", ThisMsgQueue);
				ThisGameMsgQueueSaved = ThisMsgQueue;
			}
			else {
				ArtTraderPrefsEditor.putString("AppPrefsMsgQueue", ThisMsgQueue);
				ThisGameMsgQueue = ThisMsgQueue;
			}
			ArtTraderPrefsEditor.commit();
			
			LoadCount = 0;
			refreshScreen();
			
			// Restores the first visible row captured before the rebuild.
			listVMessages.setSelection(firstVisibleViewPosition);
		}
		
		// Tapping the dialog background or the body text also closes the dialog.
		LinearLayout lLMsg = (LinearLayout) oneMsgDialog.findViewById(R.id.lLMsg);
		lLMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oneMsgDialog.dismiss();
			}
		});
		
		tVMsgOneContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oneMsgDialog.dismiss();
			}
		});
		
		// For logo "no" the layout's default image stays. "1" means the sender picture, looked up
		// by field 1 in the cache. Any other value is a drawable resource name.
		if(!oneMsg[3].equals("no")) {
			if(oneMsg[3].equals("1")) {
				iVMsgLogo.setImageResource(R.drawable.new_player);
				String pictureBase64 = ActivityMain.getBase64Pic(oneMsg[1], false, false);
				// "0" from the cache lookup starts a download and "no" keeps the placeholder. Any
				// other result longer than 20 characters is decoded as Base64 and popped into
				// view.
				if(pictureBase64.equals("0") || pictureBase64.equals("no")) {
					if(pictureBase64.equals("0")) {
						if(ActivityMain.DebugMode) Log.v("TMP", "Attack Profil Pic / getBase64Pic: No Cache Hit, starting download!");
			        	// paramText "1" comes back as receiveGetPic's second argument and asks it
			        	// to draw into the dialog. picDialog records which dialog started the
			        	// request, so a late reply is not drawn into a different dialog.
			        	PicTask = new DownloadTask(this, getString(R.string.pleaseWaitMsg), onResponseListener);
			        	PicTask.paramWorldId = WorldId;
			        	PicTask.paramFunction = "GETPIC";
			        	PicTask.paramVersion = "0.762";
			        	PicTask.paramID = UserID;
			        	PicTask.paramValue = oneMsg[1];
			        	PicTask.paramText = "1";
			        	picDialog = oneMsgDialog;
			        	PicTask.showWaitDialog = false;
			        	try {
			        		PicTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
			        	}
			        	catch(Exception e) { if(ActivityMain.DebugMode) Log.v("ERROR","Exception: " + e.getMessage()); }
					}
				}
				else {
					if(ActivityMain.DebugMode) Log.v("TMP", "Attack Profil Pic / getBase64Pic: Cache Hit!");
					if(pictureBase64.length() > 20) {
						byte[] decodedString = Base64.decode(pictureBase64, Base64.DEFAULT);
			    		profileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			    		iVMsgLogo.setImageBitmap(profileBitmap);
			    		popUpView(iVMsgLogo, 0);
					}
				}
			}
			else {
				// Looks up a drawable by the name in field 3. An unknown name gives id 0, and the
				// msg_read image is used instead.
				int resourceId = getResources().getIdentifier(oneMsg[3], "drawable", getPackageName());
        		if(resourceId != 0) {
					iVMsgLogo.setImageResource(getApplicationContext().getResources().getIdentifier(oneMsg[3], "drawable", getApplicationContext().getPackageName()));
				}
				else {
					iVMsgLogo.setImageResource(R.drawable.msg_read);
				}
			}
		}
		oneMsgDialog.show();
	}
	
	/**
	 * Switches tabs by layout weight. The clicked tab gets weight 0 and all others weight 1; they
	 * have a 5dp right margin, except the Save tab, which has none. Only the clicked tab's header
	 * is shown, then the list reloads for the new activeTab.
	 */
	public void onClickMsgNav(View v) {
		LinearLayout.LayoutParams InActiveTab = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0f);
		// dpToPx(5) at 480 dpi gives 5 × 3 = 15 px.
		InActiveTab.setMargins(0, 0, dpToPx(5), 0);
		final LinearLayout.LayoutParams ActiveTab = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		ActiveTab.setMargins(0, 0, dpToPx(5), 0);
		
		LinearLayout.LayoutParams ActiveTabSave = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0f);
		ActiveTabSave.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams InActiveTabSave = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		InActiveTabSave.setMargins(0, 0, 0, 0);
		
		if(v.getId() == R.id.LinLayMsgSave) {
			v.setLayoutParams(ActiveTabSave);
		}
		else
			v.setLayoutParams(InActiveTab);
		
		if(v.getId() == R.id.LinLayMsgAll) {
			activeTab = "All";
			findViewById(R.id.tVMsgHeadAll).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.tVMsgHeadAll).setVisibility(View.GONE);
			findViewById(R.id.LinLayMsgAll).setLayoutParams(ActiveTab);
		}
		
		if(v.getId() == R.id.LinLayMsgTrade) {
			activeTab = "Trade";
			findViewById(R.id.tVMsgHeadTrade).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.tVMsgHeadTrade).setVisibility(View.GONE);
			findViewById(R.id.LinLayMsgTrade).setLayoutParams(ActiveTab);
		}
		
		if(v.getId() == R.id.LinLayMsgArt) {
			activeTab = "Art";
			findViewById(R.id.tVMsgHeadArt).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.tVMsgHeadArt).setVisibility(View.GONE);
			findViewById(R.id.LinLayMsgArt).setLayoutParams(ActiveTab);
		}
		
		if(v.getId() == R.id.LinLayMsgPlant) {
			activeTab = "Plantage";
			findViewById(R.id.tVMsgHeadPlant).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.tVMsgHeadPlant).setVisibility(View.GONE);
			findViewById(R.id.LinLayMsgPlant).setLayoutParams(ActiveTab);
		}
		
		if(v.getId() == R.id.LinLayMsgAttack) {
			activeTab = "Attack";
			findViewById(R.id.tVMsgHeadAttack).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.tVMsgHeadAttack).setVisibility(View.GONE);
			findViewById(R.id.LinLayMsgAttack).setLayoutParams(ActiveTab);
		}
		
		if(v.getId() == R.id.LinLayMsgElse) {
			activeTab = "Else";
			findViewById(R.id.tVMsgHeadElse).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.tVMsgHeadElse).setVisibility(View.GONE);
			findViewById(R.id.LinLayMsgElse).setLayoutParams(ActiveTab);
		}
		
		if(v.getId() == R.id.LinLayMsgSave) {
			activeTab = "Saved";
			findViewById(R.id.tVMsgHeadSave).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.tVMsgHeadSave).setVisibility(View.GONE);
			findViewById(R.id.LinLayMsgSave).setLayoutParams(InActiveTabSave);
		}
		
		// Clears "check all" so it does not carry over to the new tab's rows, which are rebuilt
		// unflagged.
		cBcheckAllMsgs.setChecked(false);
		LoadCount = 0;
		refreshScreen();
	}
	
	/**
	 * Opens the send screen with the player's silver and an optional recipient. The toolbar button
	 * passes an empty name, and a reply passes field 8 of the message.
	 */
	public void onClickSendTelegramm(View v, String sendToName) {
		playPunch(v);
		// A stored silver value that is not a number falls back to 0.
		int iSilver = 0;
		try {
			iSilver = Integer.parseInt(ThisGameSilver);
		} catch(NumberFormatException nfe) { if(ActivityMain.DebugMode) Log.v("VermeerTag","ERROR: Exception parseInt (onClickSendTelegramm Messages) " + nfe.getMessage()); }
		
		Bundle globalVar = new Bundle();
    	globalVar.putString("from","Main");
    	globalVar.putInt("silver", iSilver);
    	globalVar.putString("sendToName", sendToName);
		
		Intent intent = new Intent(ActivityMessages.this, ActivitySendTelegramm.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtras(globalVar);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
	}
	
	public void playPunch(View v) {
		playClick();
		v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch));
	}
	
	/**
	 * Creates a new MediaPlayer for each click and releases it when playback completes. Nothing
	 * plays when sounds are off.
	 */
	public void playClick() {
		if(WorldSounds) {
    		final MediaPlayer mMediaPlayer = MediaPlayer.create(this, R.raw.click);
    		mMediaPlayer.setVolume(ActivityMain.ClickSoundVolume, ActivityMain.ClickSoundVolume);
    		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    			@Override
    			public void onCompletion(MediaPlayer mp) {
    				mp.release();
    			}
    		});
    		mMediaPlayer.start();
    	}
	}
	
	/**
	 * Expects JSON with RequestResult "getPicResult", a Base64 "picture" and a "pictureUid". The
	 * image is drawn only if "1" was requested and the same dialog is still showing, but it is
	 * always cached. Any exception, including bad JSON, is logged only in debug mode.
	 */
	public void receiveGetPic(String thisData, String showPicBigIncluded) {
    	try {
			JSONObject jgetPicBack = new JSONObject(thisData);
			if(jgetPicBack.has("RequestResult")) {
	    		if(jgetPicBack.getString("RequestResult").equals("getPicResult")) {
	    			if(showPicBigIncluded.equals("1") && oneMsgDialog.isShowing() && oneMsgDialog == picDialog) {
	    				byte[] decodedString = Base64.decode(jgetPicBack.getString("picture"), Base64.DEFAULT);
		        		profileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		        		((ImageView) oneMsgDialog.findViewById(R.id.iVMsgLogo)).setImageBitmap(profileBitmap);
	    			}
	    			ActivityMain.saveBase64Pic(jgetPicBack.getString("pictureUid"), jgetPicBack.getString("picture"));
	    		}
			}
		} catch (Exception e) { if(ActivityMain.DebugMode) Log.v("ERROR","Exception JSON..." + e.getMessage()); }
    }
	
	/**
	 * Converts with densityDpi / 160 and rounds down, e.g. 5dp at 420 dpi gives floor(13.125) = 13
	 * px.
	 */
	public int dpToPx(int dp) {
        getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
        int px = (int) Math.floor(dp * (getResources().getDisplayMetrics().densityDpi / 160f));
        return px;    
    }
	
	/**
	 * A view with width 0 has not been laid out yet, so it is only made visible. Otherwise it
	 * scales from 0 to 1.2 over 300 ms, after StartDelay, then from 1.2 back to 1 over 100 ms.
	 */
	public void popUpView(final View v, int StartDelay) {
    	final int w = v.getWidth();
    	final int h = v.getHeight();
    	
    	if(w == 0) {
    		v.setVisibility(View.VISIBLE);
    		return;
    	}
    	
    	// The pivots are pixel offsets taken after integer division, e.g. width 101 gives pivot
    	// 50.
    	ScaleAnimation myAnim = new ScaleAnimation(0f, 1.2f, 0f, 1.2f, Math.round(w/2), Math.round(h/2));
        myAnim.setDuration(300);
        myAnim.setStartOffset(StartDelay);
        myAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The size is read again at the end, since the view may have been laid out during
				// the first animation.
				final int w = v.getWidth();
		    	final int h = v.getHeight();
		    	ScaleAnimation myAnim = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Math.round(w/2), Math.round(h/2));
		        myAnim.setDuration(100);
		        myAnim.setFillAfter(false);
		        v.startAnimation(myAnim);
			}
        });
        
        v.clearAnimation(); 
        v.startAnimation(myAnim);
        myAnim.setFillAfter(true);
        v.setVisibility(View.VISIBLE);
    }
    
    /**
     * Shrinks the view to nothing over 300 ms around its center. Because fillAfter is false and
     * visibility is not changed, the view shows at full size again once the animation ends.
     */
    public void popDownView(View v, int StartDelay) {
    	int w = v.getWidth();
    	int h = v.getHeight();
    	
    	ScaleAnimation myAnim = new ScaleAnimation(1f, 0f, 1f, 0f, Math.round(w/2), Math.round(h/2));
        myAnim.setDuration(300);
        myAnim.setStartOffset(StartDelay);
        v.clearAnimation();
        v.startAnimation(myAnim);
        myAnim.setFillAfter(false);
    }
	
}
