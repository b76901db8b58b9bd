package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.plattysoft.leonids.ParticleSystem;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONObject;


/**
 * An Android Activity; onResume starts the server polling and the music service, and onPause stops
 * both, so neither runs while the screen is in the background.
 */
public class ActivityCrew extends Activity {
    
    /**
     * Delay in milliseconds between two runs of mPollTask, one minute; the 25-second throttle
     * inside the task can still make a run skip its request.
     */
    private static final int POLL_INTERVAL = 60000;
    
    /**
     * Log tag of the poll task's debug messages; the other log calls spell their tag out inline.
     */
    private static final String LOG_TAG = "VermeerTag";
    
    /**
     * Carries only mPollTask: the task itself and onResume/onPause clear it with
     * removeCallbacksAndMessages(null), which drops every pending message on this handler, so
     * anything else posted here would be dropped too.
     */
    private Handler mHandler = new Handler();
    /**
     * Drives secTickTimer's image toggle; it is separate from mHandler, so clearing the poll queue
     * does not touch the animation.
     */
    private Handler tickHandler = new Handler();
    
    /**
     * Holds the latest GETORGUPDATE request. The field shares its name with its type; inside an
     * expression such as DownloadTask.paramFunction the name means this field, so
     * onResponseListener reads back the instance getUpdate stored.
     */
    private DownloadTask DownloadTask;
    /**
     * Holds the latest action request. onResponseListener2 and several receive methods read
     * paramFunction and paramText from whichever request this field holds at the moment the reply
     * is handled.
     */
    private DownloadTask ActionTask;
    
    // Verschiedene View / UI Objekte
    private ListView lVAttTargets;
    
    /**
     * Image that secTickTimer swaps between two drawables on each tick.
     */
    private ImageView iVAnimate;
    
    /**
     * The four overview tiles; onClickMainMenue hides all four together when a panel opens and
     * shows all four together when it returns to the overview.
     */
    private LinearLayout linLayFightSub;
    private LinearLayout linLayRecruitFull;
    private LinearLayout linLayRecruit;
    private LinearLayout linLayAttacks;
    private LinearLayout linLayMyOrganisation;
    
    /**
     * Full panels, one per menu state; onClickMainMenue hides the open one before it shows the
     * next.
     */
    private LinearLayout linLayMyOrganisationFull;
    private LinearLayout linLayAttacksFull;
    private LinearLayout linLayFightFull;
    
    private LinearLayout LinLayButtons;
    
    /**
     * Lists bound to adapters in receiveOrgUpdate. Their positions match the static content lists
     * further down, which the item click listeners in onCreate index by position.
     */
    private ListView ListVMembers;
    private ListView ListVRecruits;
    private ListView ListVFights;
    private ListView ListVAttacks;
    
    /**
     * Spinner of the targets dialog; showTargets looks it up again for each new dialog and
     * receiveTargets hides it once a reply arrives.
     */
    private ProgressBar pBLoading;
    
    // Dialoge
    private Dialog recruitDialog;
    /**
     * Cities from the last update, "#"-separated; showTravel splits each entry on "%" and sends
     * its first part as the destination. Until the first update it is empty, and "".split("#")
     * yields one empty entry, so the travel list then shows one blank row.
     */
    private String ThisGameOrgCities = "";
    /**
     * The member form opened by showMemberDialog; a new Dialog is assigned on every member click,
     * never reused.
     */
    private Dialog memberDialog;
    /**
     * Field for whichever second-level dialog is open: the missions list, the targets list, the
     * travel list or the fight strategy. Each show method assigns a fresh Dialog here, and the
     * receive handlers dismiss whatever it holds when their reply comes in.
     */
    private Dialog memberMissionDialog;
    private Dialog confirmMsgDialog;
    
    private DecimalFormat f2;
    
    // Gespeicherte Daten der Stadt
    private String ThisGameDate;
    /**
     * Silver and gold are kept as the strings the server sends; showCounters parses them to int
     * and stores the ints in the header tags.
     */
    private String ThisGameGold;
    private String ThisGameSilver;
    private String ThisGameCity;
    
    /**
     * Sent as paramID with every request and shown in the user-check error dialog.
     */
    private String UserID;
    
    /**
     * Selects the per-world prefs file, e.g. world 3 reads "ArtTraderPrefs3"; it is also sent with
     * every request.
     */
    private Integer WorldId = 0;
    
    // Gespeicherte Daten über die Organisation
    private Integer ThisGameOrgBoosts = 0;
    private Integer ThisGameOrgBoostXPAdd = 0;
    private Integer ThisGameNewOrgRecruits = 0; // Anzahl neuer Rekruten die wir
                                                // haben
    private Integer ThisGameOrgFreeMembers = 0; // Anzahl freier Mitglieder
    /**
     * Number of XP boosts; above 0 it shows the boost badge in the header and the XP boost button
     * in the member form.
     */
    private Integer ThisGameOrgXPBoosts = 0;
    private Integer ThisGameOrgAttacks = 0; // Anzahl Anschläge die
                                            // wir haben
    private Integer ThisGameOrgNewFights = ThisGameOrgAttacks; // Anzahl neuer
                                                               // Kämpfer die
                                                               // wir haben
    private Boolean ThisGameAdMobNow = false;
    // Gespeicherte Daten über die Organisation ENDE
    
    private String ThisGameHasGalleryIn = "";
    
    // Einstellungen der Welt
    private Boolean WorldShowHelp = true;
    private Boolean WorldMusic = true;
    private Boolean WorldSounds = true;
    
    /**
     * Field initializers run in source order, and ThisGameOrgAttacks and ThisGameOrgNewFights are
     * still 0 here, so these mission fields and every later field copying ThisGameOrgNewFights
     * start at 0.
     */
    private Integer MissionXPtrainPerLevel = ThisGameOrgNewFights;
    private Integer MissionXPbodyGuard = ThisGameOrgNewFights;
    private Integer MissionXPprotectPlant = ThisGameOrgNewFights;
    private Integer MissionXPprotectTrade = ThisGameOrgNewFights;
    private Integer MissionXPProtectGallery = ThisGameOrgNewFights;
    private Integer MissionXPsabotage = ThisGameOrgNewFights;
    private Integer MissionXPsabotagePer = ThisGameOrgNewFights;
    private Integer MissionXPwooWorkers = ThisGameOrgNewFights;
    private Integer MissionXPwooWorkPer = ThisGameOrgNewFights;
    private Integer MissionXPshareBash = ThisGameOrgNewFights;
    private Integer MissionXPshareBashPer = ThisGameOrgNewFights;
    private Integer MissionXPstealGods = ThisGameOrgNewFights;
    private Integer MissionXPstealMoney = ThisGameOrgNewFights;
    private Integer MissionXPstealPaint = ThisGameOrgNewFights;
    private Integer MissionXPstealGalery = ThisGameOrgNewFights;
    private Integer MissionXPstealPaintPer = ThisGameOrgNewFights;
    
    /**
     * Takes "", "MyOrganisation", "Recruit", "Attacks" or "Fight"; only onClickMainMenue changes
     * it.
     */
    private String menueState = "";
    
    /**
     * Which of the two images secTickTimer shows next: true shows crew_level_can_level, false
     * crew_force_has_level.
     */
    private Boolean AnimateOn = false;
    
    // Verwaltungs variablen
    private long lastUpdate = 0;
    
    private Boolean recDiaShow = false;
    private Boolean memDiaShow = false;
    private Boolean dialogConfirmMsg = false;
    /**
     * Stays false until the strategy dialog's button is pressed once; while false, touching an
     * icon or clicking a phase slot only shows the crewMissionFightErrorDrag message. The strategy
     * dialog's dismiss listener sets it back to false.
     */
    private Boolean setFightDragEnabled = false;
    /**
     * True only while a targets dialog is open; showTargets sets it and the dialog's dismiss
     * listener clears it, and receiveTargets drops replies that arrive while it is false.
     */
    private Boolean MissionDialogVisible = false;
    
    /**
     * Per-world prefs: onCreate reads them and receiveOrgUpdate writes the same keys, so a
     * restarted screen shows the last known date, silver, gold and counters before the first poll
     * answers.
     */
    private SharedPreferences ArtTraderPrefs;
    /**
     * App-wide prefs holding the chosen world, the user id and the help, music and sound switches.
     */
    private SharedPreferences ArtTraderGlobalPrefs;
    
    // Werte für die Listen (Rekruten / Mitglieder / Kämpfe / Anschläge / Ziele)
    static ArrayList<String> AllContRec = new ArrayList<String>();
    /**
     * These lists are static, so they are shared by every instance and survive activity restarts.
     * Each *Ids list holds field 0 of the record at the same index of its content list; fillList
     * refills both of a pair together.
     */
    static ArrayList<Integer> AllContRecIds = new ArrayList<Integer>();
    
    static ArrayList<String> AllContMem = new ArrayList<String>();
    static ArrayList<Integer> AllContMemIds = new ArrayList<Integer>();
    
    /**
     * Fight records are passed whole, unsplit, to ActivityCrewFight when a fight row is clicked.
     */
    static ArrayList<String> AllContFights = new ArrayList<String>();
    static ArrayList<Integer> AllContFightsIds = new ArrayList<Integer>();
    
    /**
     * Attacks have no id list; receiveOrgUpdate calls fillList with null ids for them.
     */
    static ArrayList<String> AllContAttacks = new ArrayList<String>();
    
    /**
     * Target rows, each "#TD#"-separated into id, name and picture key; receiveTargets appends
     * them page by page and clears them when a target is picked.
     */
    static ArrayList<String> AllTargets = new ArrayList<String>();
    static ArrayList<Integer> AllTargetsIds = new ArrayList<Integer>();
    
    private Boolean doubleMission = false;
    
    // Lade Status der Listen
    private Integer MaxDB = 50;
    /**
     * Loaded counts the target rows received since the last reset and caps the list's height;
     * LoadCount counts the pages received, and 0 means the next reply starts a fresh list.
     */
    private Integer Loaded = ThisGameOrgNewFights;
    private Integer LoadCount = ThisGameOrgNewFights;
    private Boolean isLoading = false;
    
    /**
     * Row to return to in the targets list; while it lies beyond the rows loaded so far,
     * receiveTargets keeps requesting further pages.
     */
    private Integer listPosUsed = ThisGameOrgNewFights;
    private Integer listPosUsedAni = -1;
    
    private Integer ScrollState = ThisGameOrgNewFights;
    
    // Gespeichertes Mitglied
    private Integer memberId = ThisGameOrgNewFights;
    private String memberCity = "";
    
    public ActivityCrew() {
    }
    
    /*
     * Polltask, holt regelmäßig ein Update, außer das letzte Update ist
     * weniger als 25 Sekunden her
     */
    private Runnable mPollTask = new Runnable() {
        // Clears mHandler first, so a run never leaves a second poll pending, then requests an
        // update unless the last request started less than 25 s ago, and finally posts itself
        // again after POLL_INTERVAL. For example, if an action reply called getUpdate 10 s ago,
        // this run sends nothing and only reschedules.
        @Override
        public void run() {
            if (ActivityMain.DebugMode) {
                Log.d(LOG_TAG, "Running Organisation Poll Task task...");
            }
            
            mHandler.removeCallbacksAndMessages(null);
            
            // Offline mode returns before the repost, so polling stops for good until onResume
            // posts the task again.
            if (ActivityMain.runOffline) {
                return;
            }
            
            // lastUpdate 0 means nothing has been requested yet. getUpdate sets it when a request
            // starts, so the 25 s gap is measured from the last request sent, not from its answer.
            if (lastUpdate > 0) {
                if (System.currentTimeMillis() - lastUpdate < 25000) {
                    if (ActivityMain.DebugMode) {
                        Log.d(LOG_TAG, "Cancel Org POLLTASK last update less than 25s (GETORGUPDATE)");
                    }
                } else {
                    getUpdate(false);
                }
            } else {
                getUpdate(false);
            }
            
            // Schedule the next update.
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };
    
    // Timer für die Animation (Bildwechsel alle 500 ms)
    private Runnable secTickTimer = new Runnable() {
        // Each run shows the other of the two images and posts itself again 500 ms later, so once
        // started it keeps alternating every half second.
        @Override
        public void run() {
            
            if (AnimateOn) {
                iVAnimate.setImageResource(R.drawable.crew_level_can_level);
                AnimateOn = false;
            } else {
                iVAnimate.setImageResource(R.drawable.crew_force_has_level);
                AnimateOn = true;
            }
            
            // Schedule the next update.
            tickHandler.postDelayed(secTickTimer, 500);
            
        }
    };
    
    // Antwort für die Update Funktion
    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        
        // Handles only GETORGUPDATE replies. CheckForErrors returns false after showing its own
        // error handling, which can finish the activity, and the body is then not parsed.
        @Override
        public void onSuccess() {
            
            if (DownloadTask.paramFunction.equals("GETORGUPDATE")) {
                
                if (CheckForErrors(DownloadTask)) {
                    receiveOrgUpdate(DownloadTask.result);
                }
                
            }
        }
        
        // Shows the timeout text in tVError and hides it again 10 s later; no retry is made here,
        // but mPollTask has already rescheduled itself, so the next poll run requests again.
        @Override
        public void onFailure(String errorMessage) {
            
            // Fehlermeldung auf der Seite anzeigen
            if (ActivityMain.DebugMode) {
                Log.v("TMP", "Error: " + errorMessage);
            }
            
            final TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorTimeout));
            tVError.setVisibility(View.VISIBLE);
            
            // Posted on its own new Handler rather than mHandler, so the poll task's clearing of
            // mHandler cannot cancel the hide.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                }
            }, 10000);
            
        }
    };
    
    // Antwort für alle Anderen Daten Anfragen
    protected DownloadTask.OnResponseListener onResponseListener2 = new DownloadTask.OnResponseListener() {
        
        // Dispatches on the function name of the request in ActionTask. Most branches run
        // CheckForErrors, hand the body to the matching receive method and then call getUpdate
        // whatever the outcome, so lists and counters refresh after each action. A function
        // without a branch here, such as SETORGCONFNEWFIGHTS, is not handled at all.
        @Override
        public void onSuccess() {
            
            // Target pages only go to receiveTargets, which itself drops them once the targets
            // dialog has been closed.
            if (ActionTask.paramFunction.equals("ORGGETPLANTTARGETS")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveTargets(ActionTask.result);
                }
                
            }
            // Travel has no receive method; the reply is not checked and only triggers an update,
            // which shows the member's new state.
            if (ActionTask.paramFunction.equals("SENDORGMEMBERTOCITY")) {
                getUpdate(false);
            }
            // A hire reply closes the recruit dialog through receiveOrgHireMember's OK button; the
            // update then refreshes both the recruit and the member lists.
            if (ActionTask.paramFunction.equals("ORGHIREMEMBER")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveOrgHireMember(ActionTask.result);
                }
                getUpdate(false);
            }
            // receiveSellMember and receiveSellMemberAbort read ActionTask.paramText, so
            // ActionTask must still hold the request this reply answers.
            if (ActionTask.paramFunction.equals("ORGSELLMEMBER")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveSellMember(ActionTask.result);
                }
                getUpdate(false);
            }
            if (ActionTask.paramFunction.equals("ORGSELLMEMBERABORT")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveSellMemberAbort(ActionTask.result);
                }
                getUpdate(false);
            }
            if (ActionTask.paramFunction.equals("ORGTRAINMEMBER")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveTrainMember(ActionTask.result);
                }
                getUpdate(false);
            }
            if (ActionTask.paramFunction.equals("ORGMEMBERSTARTBODYGUARD")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveMemberBodyguard(ActionTask.result);
                }
                getUpdate(false);
            }
            // Reply to the strategy dialog's send button; receiveSetFightData closes that dialog
            // on OK.
            if (ActionTask.paramFunction.equals("ORGMEMBERSETFIGHTDATA")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveSetFightData(ActionTask.result);
                }
                getUpdate(false);
            }
            
            if (ActionTask.paramFunction.equals("ORGMEMBERSTARTPROTECT")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveProtect(ActionTask.result);
                }
                getUpdate(false);
            }
            
            if (ActionTask.paramFunction.equals("ORGMEMBERSTARTGUARDGALLERY")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveGuardGallery(ActionTask.result);
                }
                getUpdate(false);
            }
            
            if (ActionTask.paramFunction.equals("ORGMEMBERSTARTSABOTAGE")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveSabotage(ActionTask.result);
                }
                getUpdate(false);
            }
            
            if (ActionTask.paramFunction.equals("ORGMEMBERSTARTWOOWORKERS")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveWooWorkers(ActionTask.result);
                }
                getUpdate(false);
            }
            
            if (ActionTask.paramFunction.equals("ORGMEMBERSTARTSHAREBASHING")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveShareBashing(ActionTask.result);
                }
                getUpdate(false);
            }
            if (ActionTask.paramFunction.equals("ORGMEMBERSTARTMISSIONSTEALGOODS")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveStealFromFields(ActionTask.result);
                }
                getUpdate(false);
            }
            if (ActionTask.paramFunction.equals("ORGMEMBERSTARTMISSIONSTEALMONEY")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveStealMoney(ActionTask.result);
                }
                getUpdate(false);
            }
            if (ActionTask.paramFunction.equals("ORGMEMBERSTARTMISSIONSTEALPAINTING")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveStealPainting(ActionTask.result);
                }
                getUpdate(false);
            }
            if (ActionTask.paramFunction.equals("ORGMEMBERSTARTMISSIONSTEALPAINTINGGALLERY")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveStealGallery(ActionTask.result);
                }
                getUpdate(false);
            }
            if (ActionTask.paramFunction.equals("ORGMEMBERABORTMISSION")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveAbortMission(ActionTask.result);
                }
                getUpdate(false);
            }
            if (ActionTask.paramFunction.equals("ORGMEMBERHOSPITALSPEED")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveHospitalSpeed(ActionTask.result);
                }
                getUpdate(false);
            }
            
            // The XP boost and the two XP conversions show no message: the reply is not checked,
            // an update is requested and a particle burst plays over the members list, even when
            // the server refused.
            if (ActionTask.paramFunction.equals("ORGMEMBERBOOSTXP")) {
                getUpdate(false);
                shotXP(ListVMembers);
            }
            if (ActionTask.paramFunction.equals("ORGMEMBERXP2HEALTH")) {
                getUpdate(false);
                shotHealth(ListVMembers);
            }
            if (ActionTask.paramFunction.equals("ORGMEMBERXP2POWER")) {
                getUpdate(false);
                shotPower(ListVMembers);
            }
            // A name change triggers no update here; receiveNameChange requests one itself when
            // the reply is Ok.
            if (ActionTask.paramFunction.equals("ORGSETMEMBERNAME")) {
                if (CheckForErrors(ActionTask)) {
                    receiveNameChange(ActionTask.result);
                }
            }
            
        }
        
        // Same handling as the update listener's failure: the timeout text shows for 10 s, and no
        // retry is made.
        @Override
        public void onFailure(String errorMessage) {
            
            // Fehlermeldung auf der Seite anzeigen
            if (ActivityMain.DebugMode) {
                Log.v("TMP", "Error: " + errorMessage);
            }
            
            final TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorTimeout));
            tVError.setVisibility(View.VISIBLE);
            
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                }
            }, 10000);
            
        }
    };
	// Layouts

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the world settings and the last saved counters, binds the views, shows the saved
		// values at once and wires the list clicks; network polling only starts later, in
		// onResume.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crew);

		// Sonstiges
		stopService(new Intent(this, ServiceBackgroundMusic.class));
		// The music service is stopped just above and started again in onResume when WorldMusic is
		// on, and onPause stops it, so music plays only while this screen is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Hole Einstellungen der aktuellen Welt
		ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal",MODE_PRIVATE);
		// The global prefs name the current world and user; the world id then selects the
		// per-world file read next.
		WorldId = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId", 0);
		UserID = ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId", "");
		WorldShowHelp = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldHelpBtn", true);
		WorldMusic= ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true);
		WorldSounds= ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldSounds", true);
		// Hole Spielstandwerte aus den Einstellungen
		ArtTraderPrefs=getSharedPreferences("ArtTraderPrefs" + WorldId,MODE_PRIVATE);
		// These defaults apply on a first visit to a world, before receiveOrgUpdate has saved
		// anything: the date "01.01.1913", silver and gold "0", all counters 0.
		ThisGameDate=ArtTraderPrefs.getString("AppPrefsDate", "01.01.1913");
		ThisGameSilver=ArtTraderPrefs.getString("AppPrefsSilver", "0");
		ThisGameGold=ArtTraderPrefs.getString("AppPrefsGold", "0");
		ThisGameNewOrgRecruits=ArtTraderPrefs.getInt("AppPrefsNewRecruits", 0);
		ThisGameOrgFreeMembers=ArtTraderPrefs.getInt("AppPrefsOrgFreeMembers", 0);
		ThisGameOrgXPBoosts=ArtTraderPrefs.getInt("AppPrefsOrgXPBoosts", 0);
		ThisGameCity=ArtTraderPrefs.getString("AppPrefsCity", "London");
		ThisGameAdMobNow=ArtTraderPrefs.getBoolean("AppPrefsAdMobNow", false);
		
		// Listen einrichten, findviews und so
		linLayMyOrganisation=(LinearLayout)findViewById(R.id.linLayMyOrganisation);
		linLayRecruit=(LinearLayout)findViewById(R.id.linLayRecruit);
		linLayAttacks=(LinearLayout)findViewById(R.id.linLayAttacks);
		linLayFightSub=(LinearLayout)findViewById(R.id.linLayFightSub);
		LinLayButtons=(LinearLayout)findViewById(R.id.LinLayButtons);
		linLayRecruitFull=(LinearLayout)findViewById(R.id.linLayRecruitFull);
		linLayMyOrganisationFull=(LinearLayout)findViewById(R.id.linLayMyOrganisationFull);
		linLayAttacksFull=(LinearLayout)findViewById(R.id.linLayAttacksFull);
		linLayFightFull=(LinearLayout)findViewById(R.id.linLayFightFull);

		// Zahlen Formaterstellung 6.700.000 anstatt 6700000
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.GERMAN);
		f2 = new DecimalFormat("#,###", otherSymbols);
		
		// Datum
		((TextView)findViewById(R.id.tVdate)).setText(ThisGameDate);
		
		// Fensterfunktionen
		// Silber
		showCounters();

		// Runs 600 ms after onCreate. Each menu button is hidden and popped back in with a growing
		// delay (0, 200, 400, 600 ms), and a badge pops with its button only when its counter is
		// above 0. popUpView animates only a view whose width is already above 0; an unmeasured
		// view is just made visible.
		Handler IconHandler=new Handler();IconHandler.postDelayed(new Runnable(){  
	    	public void run(){  
	    		findViewById(R.id.iVButtonMyOrganisation2).setVisibility(View.INVISIBLE);popUpView(findViewById(R.id.iVButtonMyOrganisation2),0);
	    		findViewById(R.id.iVButtonRecruit2).setVisibility(View.INVISIBLE);popUpView(findViewById(R.id.iVButtonRecruit2),200);if (ThisGameNewOrgRecruits>0){popUpView(findViewById(R.id.tVRecruitsNew),200);}if (ThisGameOrgFreeMembers>0){popUpView(findViewById(R.id.tVFeeMembers),200);}if (ThisGameOrgXPBoosts>0){popUpView(findViewById(R.id.linLayBoost),200);}if (ThisGameOrgAttacks>0){popUpView(findViewById(R.id.tVAttacksRunning),400);}
	    		findViewById(R.id.iVButtonAttacks2).setVisibility(View.INVISIBLE);popUpView(findViewById(R.id.iVButtonAttacks2),400);
	    		findViewById(R.id.iVButtonFight2).setVisibility(View.INVISIBLE);popUpView(findViewById(R.id.iVButtonFight2),600);
	}   }, 600);
		
		// Listview Recruits
		ListVRecruits = (ListView)findViewById(R.id.ListVRecruits);
		// All four lists get the same setup: always-scroll transcript mode and a transparent
		// background and cache colour hint.
		ListVRecruits.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		ListVRecruits.setBackgroundColor(Color.TRANSPARENT);
		ListVRecruits.setCacheColorHint(Color.TRANSPARENT);
		// Listview Members
		ListVMembers = (ListView)findViewById(R.id.ListVMembers);
		ListVMembers.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		ListVMembers.setBackgroundColor(Color.TRANSPARENT);
		ListVMembers.setCacheColorHint(Color.TRANSPARENT);
		// Listview Fights
		ListVFights = (ListView)findViewById(R.id.ListVFights);
		ListVFights.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		ListVFights.setBackgroundColor(Color.TRANSPARENT);
		ListVFights.setCacheColorHint(Color.TRANSPARENT);
		// Listview Attacks
		ListVAttacks = (ListView)findViewById(R.id.ListVAttacks);
		ListVAttacks.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		ListVAttacks.setBackgroundColor(Color.TRANSPARENT);
		ListVAttacks.setCacheColorHint(Color.TRANSPARENT);
		// A click splits the record at the clicked position on "%%" into fields; the position
		// indexes the static content list, which is the array the adapter was built from in
		// receiveOrgUpdate.
		ListVRecruits.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) { showRecruitDialog(AllContRec.get(pos).split("%%")); }
		});
		ListVMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) { showMemberDialog(AllContMem.get(pos).split("%%")); }
		});
		ListVFights.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Fights hand the whole record, unsplit, to ActivityCrewFight as the "FightData"
				// extra.
				startActivity(new Intent(ActivityCrew.this, ActivityCrewFight.class).putExtra("FightData", AllContFights.get(pos)));
			}
		});
	}
	
	/**
	 * Starts the music if enabled and schedules the first poll 200 ms later; clearing mHandler
	 * first keeps repeated resumes from running two poll chains side by side.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Musik 
		if (WorldMusic){startService(new Intent(this, ServiceBackgroundMusic.class));}
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(mPollTask, 200);
	}

	/**
	 * Drops every pending poll, so no update starts while the screen is in the background;
	 * onResume starts a new chain.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacksAndMessages(null);
		// Musik
		if (WorldMusic){stopService(new Intent(this, ServiceBackgroundMusic.class));}
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	// Online Server Updaterequests
	private void getUpdate(Boolean ShowWaitDialog)
	{
		// Records the start time for the poll throttle, then builds a new DownloadTask for
		// GETORGUPDATE in the DownloadTask field, where onResponseListener reads it back.
		// ShowWaitDialog is passed straight to the task; every call shown here passes false.
		lastUpdate = System.currentTimeMillis();
		DownloadTask= new DownloadTask(ActivityCrew.this,getString(R.string.pleaseWaitMsg), onResponseListener);
		DownloadTask.paramFunction="GETORGUPDATE";
		DownloadTask.paramVersion = "0.762";
		DownloadTask.paramID=UserID;
		DownloadTask.paramWorldId=WorldId;
		DownloadTask.showWaitDialog=ShowWaitDialog;
		try
		{
			// The URL is the fixed host plus ActivityMain.WWWurl; an exception while starting the
			// request is only logged, and only in debug mode.
			DownloadTask.execute("https://www.game-server.example/"+ActivityMain.WWWurl);
		}
		catch (Exception e)
		{
			if (ActivityMain.DebugMode) Log.v("VermeerTag","Exception: " + e.getMessage());
		}
	}	
	
	/**
	 * Click on a phase slot: it plays the punch and, while dragging is not enabled yet, shows the
	 * crewMissionFightErrorDrag message. Once dragging is enabled a click does nothing more, as
	 * slots are filled by dropping icons.
	 */
	public void onClickFightPhase(View v)
	{
		playPunch(v);
		if (!setFightDragEnabled)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.crewMissionFightErrorDrag))
			.setCancelable(true)
			.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener()
		    {
		    	public void onClick(DialogInterface dialog, int id)
		    	{
		    	}
		    });
			
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

    /**
     * Requests one page of targets: paramOffset carries the row offset (0 for the first page,
     * LoadCount * MaxDB for later ones), paramValue the member id and paramText the mission mode.
     * No wait dialog is shown, as the targets dialog has its own spinner.
     */
    private void getTargets(Integer localUrbanId, String localCrewMember, String localCrewMissionWorked)     {
        ActionTask = new DownloadTask(this, getString(R.string.pleaseWaitMsg), onResponseListener2);
        ActionTask.paramFunction = "ORGGETPLANTTARGETS";
        ActionTask.paramVersion = "0.762";
        ActionTask.paramID = UserID;
        ActionTask.paramWorldId = WorldId;
        ActionTask.paramValue = localCrewMember;
        ActionTask.paramText = localCrewMissionWorked;
        ActionTask.paramOffset = localUrbanId;
        ActionTask.showWaitDialog = false;
        try {
            ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
        } catch (Exception e) {
            if (ActivityMain.DebugMode) {
                Log.v("VermeerTag", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Appends one page of target rows to AllTargets and rebuilds the targets list's adapter; a
     * "NO" reply shows the no-targets text with memberCity instead. The first page with rows
     * installs the click that picks a target, and later pages keep the scroll position. Replies
     * arriving after the dialog was closed are dropped.
     */
    private void receiveTargets(String result)    {
        ListArrayAdapterAttPlantTargets Adapter;

        // Cleared before the visibility check, so a late reply also resets the loading flag.
        isLoading = false;

        if (!MissionDialogVisible) return;
        pBLoading.setVisibility(View.GONE);

        String msgZero;
        String mode = "";
        // If the reply cannot be parsed or carries another FUN, msgZeros stays empty and the code
        // below still runs, counting a page with no rows.
        String msgZeros[] = {};

        try {
            JSONObject json = new JSONObject(result);
            if (json.has("FUN")) {
                if (json.getString("FUN").equals("OrgGetPlantTargets")) {
                    // "NO" hides the list, shows the message and returns before the paging
                    // counters change.
                    if (json.getString("targets").equals("NO")) {
                        TextView tVTargetNotPossible = (TextView) memberMissionDialog.findViewById(R.id.tVMissionNotPossible);
                        tVTargetNotPossible.setText(getString(R.string.crewMissionAttNo, memberCity));
                        tVTargetNotPossible.setVisibility(View.VISIBLE);
                        lVAttTargets.setVisibility(View.GONE);
                        return;
                    }
                    msgZero = json.getString("targets");
                    mode = json.getString("mode");
                    // Rows are separated by "#T#", and each row's fields by "#TD#".
                    msgZeros = msgZero.split("#T#");
                }
            }
        } catch (Exception e) {
            if (ActivityMain.DebugMode)
                Log.v("ERROR", "Exception JSON..." + e.getMessage()  );
        }

        // LoadCount 0 marks the first page since showTargets or a pick, so rows left from an
        // earlier dialog are cleared here.
        if (LoadCount == 0) {
            AllTargets.removeAll(AllTargets);
            AllTargetsIds.removeAll(AllTargetsIds);
            lVAttTargets.setAdapter(null);
        }

        // Read before the adapter is replaced, so later pages can scroll back near this row.
        int listView = lVAttTargets.getFirstVisiblePosition();

        LoadCount++;

        String resultB[];
        for (int i = 0; i < msgZeros.length; i++) {
            Loaded++;
            resultB = msgZeros[i].split("#TD#");
            // Field 0 must be an integer; a non-numeric id throws NumberFormatException out of
            // this method, as the loop lies outside the try.
            AllTargetsIds.add(  Integer.valueOf(resultB[0])  );
            AllTargets.add( msgZeros[i] );
        }

        // resize listView
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        ViewGroup.LayoutParams layoutParams = lVAttTargets.getLayoutParams();
        layoutParams.height = Math.round(height - dpToPx(300));
        if (layoutParams.height > dpToPx(500)) layoutParams.height = dpToPx(500);
        if (layoutParams.height < dpToPx(100)) layoutParams.height = dpToPx(100);
        int dyn = dpToPx(20) + (Loaded * dpToPx(50));
        if (layoutParams.height > dyn) layoutParams.height = dyn;
        lVAttTargets.setLayoutParams(layoutParams);
        lVAttTargets.requestLayout();

        // A new adapter over every row loaded so far; the mode from the reply is passed on to it
        // as well.
        Adapter = new ListArrayAdapterAttPlantTargets(this, AllTargets.toArray(new String[0]), mode );
        lVAttTargets.setAdapter( Adapter);

        // A new adapter starts at the top, so on later pages the list jumps to one row past the
        // first row that was visible before.
        if (LoadCount > 1) {
            lVAttTargets.setSelectionFromTop(listView + 1, 0);
        } else {
            // Only the first page that has rows installs the click listener; it stays on the
            // ListView for all later pages.
            if (Loaded > 0) {
                final String fmode = mode;
                lVAttTargets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        listPosUsed = lVAttTargets.getFirstVisiblePosition();

                        // Picking a target hides the list, enables the target views, shows the
                        // chosen name (or the crewMissionBest text for id 0) and keeps the id in
                        // the name view's tag, which the send button set up in showTargets sends.
                        lVAttTargets.setVisibility(View.GONE);
                        final TextView tTargetName = (TextView) memberMissionDialog.findViewById(R.id.tVTargetName);
                        tTargetName.setEnabled(true);
                        memberMissionDialog.findViewById(R.id.tVTarget).setEnabled(true);
                        memberMissionDialog.findViewById(R.id.iVTargetProfile).setEnabled(true);

                        String[] result = AllTargets.get(position).split("#TD#");

                        if (AllTargetsIds.get(position) == 0) tTargetName.setText(getString(R.string.crewMissionBest)) ;
                        else tTargetName.setText( result[1] );
                        tTargetName.setTag(String.valueOf(result[0]));

                        ImageView iVTargetProfile = (ImageView) memberMissionDialog.findViewById(R.id.iVTargetProfile);
                        // Gallery targets keep the layout's picture. Any other row needs a third
                        // field: it shows the new_player image unless that field names a picture
                        // whose Base64 text from ActivityMain.getBase64Pic is longer than 20
                        // characters.
                        if (!fmode.equals("gallery")) {
                            iVTargetProfile.setImageResource(R.drawable.new_player);
                            if (!result[2].equals("0")) {
                                String pic64 = ActivityMain.getBase64Pic(result[2], false, true);
                                if (!pic64.equals("0")) {
                                    if (pic64.length() > 20)    {
                                        byte[] decodedString = Base64.decode(pic64, Base64.DEFAULT);
                                        iVTargetProfile.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                                    }
                                }
                            }
                        }

                        // remove list
                        AllTargets.removeAll(AllTargets);
                        // The chosen row was read above, before this reset. Emptying the lists,
                        // swapping in new ones and zeroing the counters leave the paging state as
                        // showTargets sets it.
                        AllTargetsIds.removeAll(AllTargetsIds);
                        lVAttTargets.setAdapter(null);
                        Loaded = 0;
                        LoadCount = 0;
                        isLoading = false;
                        listPosUsed = 0;
                        listPosUsedAni = -1;
                        ScrollState = 0;
                        AllTargets = new ArrayList<String>();
                        AllTargetsIds = new ArrayList<Integer>();

                        // The send button appears only now that a target is chosen; showTargets
                        // hid it.
                        memberMissionDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        // Paging towards a saved row: while the rows assumed loaded (LoadCount * MaxDB) are fewer
        // than listPosUsed, the next page is requested at that offset; once enough are in, the
        // list scrolls to the row and the mark is cleared. With listPosUsed 120, pages at offsets
        // 50 and 100 are fetched, and after the third page (150 rows) the list scrolls to row 120.
        if (listPosUsed > 0) {
            if (LoadCount * MaxDB < listPosUsed) getTargets(LoadCount * MaxDB, String.valueOf(memberId), mode);
            else {
                lVAttTargets.setSelectionFromTop(listPosUsed, 0);
                listPosUsed = 0;
            }
        }
    }

    /**
     * Opens the fight strategy dialog for one member. The six phase slots start with the member's
     * saved strategy from the "#"-separated codes in oneMemberTen: "at" and "ab" are the two
     * attack icons, "dt" and "db" the two defence icons, and each slot's tag holds its code. The
     * button's first press clears the slots and enables dragging; later presses send the six tags,
     * or "--random---" unless three attack and three defence codes are placed.
     */
    private void setFightStrategy(final String oneMemberZero, String oneMemberOne, String oneMemberTwo, String oneMemberSeven, String oneMemberEight, String oneMemberNine, String oneMemberTen)    {

        memberMissionDialog = new Dialog(this);
        memberMissionDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        memberMissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        memberMissionDialog.setContentView(R.layout.popup_org_member_one_fight_strategy);
        // The window background is made transparent and the screen behind it is not dimmed.
        memberMissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        memberMissionDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        memberMissionDialog.setCancelable(true);

        final LinearLayout linLayMemberPic = (LinearLayout) memberMissionDialog.findViewById(R.id.LinLayMemberPic);
        // Hidden until the delayed popUpView further down, so the member picture pops in.
        linLayMemberPic.setVisibility(View.INVISIBLE);

        final ImageView iVAttack1 = (ImageView) memberMissionDialog.findViewById(R.id.iVAttack1);
        final ImageView iVAttack2 = (ImageView) memberMissionDialog.findViewById(R.id.iVAttack2);
        final ImageView iVDefend1 = (ImageView) memberMissionDialog.findViewById(R.id.iVDefend1);
        final ImageView iVDefend2 = (ImageView) memberMissionDialog.findViewById(R.id.iVDefend2);
        // All four icons share the rules of MyTouchListener; each gets its own instance.
        iVAttack1.setOnTouchListener(new ActivityCrew.MyTouchListener());
        iVAttack2.setOnTouchListener(new ActivityCrew.MyTouchListener());
        iVDefend1.setOnTouchListener(new ActivityCrew.MyTouchListener());
        iVDefend2.setOnTouchListener(new ActivityCrew.MyTouchListener());

        final LinearLayout LinLayPhase1 = (LinearLayout) memberMissionDialog.findViewById(R.id.LinLayPhase1);
        final LinearLayout LinLayPhase2 = (LinearLayout) memberMissionDialog.findViewById(R.id.LinLayPhase2);
        final LinearLayout LinLayPhase3 = (LinearLayout) memberMissionDialog.findViewById(R.id.LinLayPhase3);
        final LinearLayout LinLayPhase4 = (LinearLayout) memberMissionDialog.findViewById(R.id.LinLayPhase4);
        final LinearLayout LinLayPhase5 = (LinearLayout) memberMissionDialog.findViewById(R.id.LinLayPhase5);
        final LinearLayout LinLayPhase6 = (LinearLayout) memberMissionDialog.findViewById(R.id.LinLayPhase6);
        // A click on a slot only reaches onClickFightPhase; slots are filled through the drag
        // listeners set next.
        LinLayPhase1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFightPhase(v);
            }
        });
        LinLayPhase2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFightPhase(v);
            }
        });
        LinLayPhase3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFightPhase(v);
            }
        });
        LinLayPhase4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFightPhase(v);
            }
        });
        LinLayPhase5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFightPhase(v);
            }
        });
        LinLayPhase6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFightPhase(v);
            }
        });

        LinLayPhase1.setOnDragListener(new MyDragListener());
        LinLayPhase2.setOnDragListener(new MyDragListener());
        LinLayPhase3.setOnDragListener(new MyDragListener());
        LinLayPhase4.setOnDragListener(new MyDragListener());
        LinLayPhase5.setOnDragListener(new MyDragListener());
        LinLayPhase6.setOnDragListener(new MyDragListener());

        // oneMemberTen must split into at least six parts, or the indexing below throws
        // ArrayIndexOutOfBoundsException. A part matching none of the four codes keeps the
        // layout's own background.
        final String[] fight = oneMemberTen.split("#");
        if (fight[0].equals("at")) LinLayPhase1.setBackgroundResource(R.drawable.org_mission_fight_attack_top) ;
        if (fight[1].equals("at")) LinLayPhase2.setBackgroundResource(R.drawable.org_mission_fight_attack_top) ;
        if (fight[2].equals("at")) LinLayPhase3.setBackgroundResource(R.drawable.org_mission_fight_attack_top) ;
        if (fight[3].equals("at")) LinLayPhase4.setBackgroundResource(R.drawable.org_mission_fight_attack_top) ;
        if (fight[4].equals("at")) LinLayPhase5.setBackgroundResource(R.drawable.org_mission_fight_attack_top) ;
        if (fight[5].equals("at")) LinLayPhase6.setBackgroundResource(R.drawable.org_mission_fight_attack_top) ;

        if (fight[0].equals("ab")) LinLayPhase1.setBackgroundResource(R.drawable.org_mission_fight_attack_kick) ;
        if (fight[1].equals("ab")) LinLayPhase2.setBackgroundResource(R.drawable.org_mission_fight_attack_kick) ;
        if (fight[2].equals("ab")) LinLayPhase3.setBackgroundResource(R.drawable.org_mission_fight_attack_kick) ;
        if (fight[3].equals("ab")) LinLayPhase4.setBackgroundResource(R.drawable.org_mission_fight_attack_kick) ;
        if (fight[4].equals("ab")) LinLayPhase5.setBackgroundResource(R.drawable.org_mission_fight_attack_kick) ;
        if (fight[5].equals("ab")) LinLayPhase6.setBackgroundResource(R.drawable.org_mission_fight_attack_kick) ;

        if (fight[0].equals("dt")) LinLayPhase1.setBackgroundResource(R.drawable.org_mission_fight_defend_top) ;
        if (fight[1].equals("dt")) LinLayPhase2.setBackgroundResource(R.drawable.org_mission_fight_defend_top) ;
        if (fight[2].equals("dt")) LinLayPhase3.setBackgroundResource(R.drawable.org_mission_fight_defend_top) ;
        if (fight[3].equals("dt")) LinLayPhase4.setBackgroundResource(R.drawable.org_mission_fight_defend_top) ;
        if (fight[4].equals("dt")) LinLayPhase5.setBackgroundResource(R.drawable.org_mission_fight_defend_top) ;
        if (fight[5].equals("dt")) LinLayPhase6.setBackgroundResource(R.drawable.org_mission_fight_defend_top) ;

        if (fight[0].equals("db")) LinLayPhase1.setBackgroundResource(R.drawable.org_mission_fight_defend_kick) ;
        if (fight[1].equals("db")) LinLayPhase2.setBackgroundResource(R.drawable.org_mission_fight_defend_kick) ;
        if (fight[2].equals("db")) LinLayPhase3.setBackgroundResource(R.drawable.org_mission_fight_defend_kick) ;
        if (fight[3].equals("db")) LinLayPhase4.setBackgroundResource(R.drawable.org_mission_fight_defend_kick) ;
        if (fight[4].equals("db")) LinLayPhase5.setBackgroundResource(R.drawable.org_mission_fight_defend_kick) ;
        if (fight[5].equals("db")) LinLayPhase6.setBackgroundResource(R.drawable.org_mission_fight_defend_kick) ;

        // The tags are the state that MyDragListener, MyTouchListener and the send button read;
        // the backgrounds only mirror them.
        LinLayPhase1.setTag(fight[0]);
        LinLayPhase2.setTag(fight[1]);
        LinLayPhase3.setTag(fight[2]);
        LinLayPhase4.setTag(fight[3]);
        LinLayPhase5.setTag(fight[4]);
        LinLayPhase6.setTag(fight[5]);

        LinearLayout LinLayBuyButton = (LinearLayout) memberMissionDialog.findViewById(R.id.LinLayBuyButton);
        LinLayBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPunch(v);
                TextView tVResultButton = (TextView) memberMissionDialog.findViewById(R.id.tVResultButton);
                // First press, with dragging off: every slot and icon is reset, the button
                // switches to the random label and dragging is enabled. Later presses send
                // ORGMEMBERSETFIGHTDATA with a wait dialog; its reply goes to onResponseListener2
                // and receiveSetFightData.
                if (setFightDragEnabled) {
                    ActionTask = new DownloadTask(ActivityCrew.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
                    ActionTask.paramFunction = "ORGMEMBERSETFIGHTDATA";
                    ActionTask.paramVersion = "0.762";
                    ActionTask.paramID = UserID;
                    ActionTask.paramWorldId = WorldId;
                    ActionTask.paramValue = oneMemberZero;
                    ActionTask.showWaitDialog = true;

                    // The label becomes crewMissionFightSet only in MyDragListener, once three
                    // attack and three defence slots are filled; then the six tags are joined in
                    // slot order, e.g. "at#dt#ab#db#at#dt". With any other label the text
                    // "--random---" is sent.
                    if (tVResultButton.getText().equals(getString(R.string.crewMissionFightSet))) {
                        ActionTask.paramText = LinLayPhase1.getTag() + "#" +
                                LinLayPhase2.getTag() + "#" +
                                LinLayPhase3.getTag() + "#" +
                                LinLayPhase4.getTag() + "#" +
                                LinLayPhase5.getTag() + "#" +
                                LinLayPhase6.getTag();
                    } else ActionTask.paramText = "--random---";
                    try {
                        ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                    } catch (Exception e) {
                        if (ActivityMain.DebugMode) {
                            Log.v("VermeerTag", "Exception: " + e.getMessage());
                        }
                    }
                } else {
                    tVResultButton.setText(R.string.crewMissionFightSetRandom);
                    ImageView iVResultButtonPic = (ImageView) memberMissionDialog.findViewById(R.id.iVResultButtonPic);
                    iVResultButtonPic.setImageResource(R.drawable.org_mission_fight_rand);
                    iVAttack1.setAlpha(1.0f);
                    iVAttack2.setAlpha(1.0f);
                    iVDefend1.setAlpha(1.0f);
                    iVDefend2.setAlpha(1.0f);
                    LinLayPhase1.setBackgroundResource(R.drawable.org_mission_fight_empty) ;
                    LinLayPhase2.setBackgroundResource(R.drawable.org_mission_fight_empty) ;
                    LinLayPhase3.setBackgroundResource(R.drawable.org_mission_fight_empty) ;
                    LinLayPhase4.setBackgroundResource(R.drawable.org_mission_fight_empty) ;
                    LinLayPhase5.setBackgroundResource(R.drawable.org_mission_fight_empty) ;
                    LinLayPhase6.setBackgroundResource(R.drawable.org_mission_fight_empty) ;

                    // Empty tags count as neither attack nor defence in the slot tallies of
                    // MyDragListener and MyTouchListener.
                    LinLayPhase1.setTag("");
                    LinLayPhase2.setTag("");
                    LinLayPhase3.setTag("");
                    LinLayPhase4.setTag("");
                    LinLayPhase5.setTag("");
                    LinLayPhase6.setTag("");

                    setFightDragEnabled = true;

                }
            }
        });

        ImageView iVMemberPic = (ImageView) memberMissionDialog.findViewById(R.id.iVMemberPic);
        // Gender field "f" switches to the woman picture; any other value keeps the layout's
        // picture.
        if (oneMemberTwo.equals("f")) iVMemberPic.setImageResource(R.drawable.crew_woman);

        TextView tVMemberName = (TextView) memberMissionDialog.findViewById(R.id.tVMemberName);
        tVMemberName.setText(oneMemberOne);
        TextView tVRecruitSkillLevel = (TextView) memberMissionDialog.findViewById(R.id.tVRecruitSkillLevel);
        // Skill and power are shown out of 20, health as a percentage.
        tVRecruitSkillLevel.setText(oneMemberSeven + " / 20");
        TextView tVHealthLevel = (TextView) memberMissionDialog.findViewById(R.id.tVHealthLevel);
        tVHealthLevel.setText(oneMemberEight + "%");
        TextView tVPowerLevel = (TextView) memberMissionDialog.findViewById(R.id.tVPowerLevel);
        tVPowerLevel.setText(oneMemberNine + " / 20");

        // With help on, tapping the help header hides the expand arrow and shows the help text 300
        // ms later; with help off the header is removed.
        if (WorldShowHelp) {
            final TextView tVFightInfo = (TextView) memberMissionDialog.findViewById(R.id.tVFightInfo);
            final ImageView iVExpandFightDesc = (ImageView) memberMissionDialog.findViewById(R.id.iVExpandFightDesc);
            final LinearLayout LinLayHelpFightHead = (LinearLayout) memberMissionDialog.findViewById(R.id.LinLayHelpFightHead);
            LinLayHelpFightHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playPunch(iVExpandFightDesc);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            iVExpandFightDesc.setVisibility(View.GONE);
                            tVFightInfo.setVisibility(View.VISIBLE);
                        }
                    }, 300);
                }
            });
        } else memberMissionDialog.findViewById(R.id.LinLayHelpFightHead).setVisibility(View.GONE);

        // The close icon starts invisible and pops in after the picture; it dismisses the dialog
        // 300 ms after its punch animation starts.
        final ImageView iVMemberClose = (ImageView) memberMissionDialog.findViewById(R.id.iVMemberClose);
        iVMemberClose.setVisibility(View.INVISIBLE);
        iVMemberClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPunch(v);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        memberMissionDialog.dismiss();
                    }
                }, 300);
            }
        });

        // 500 ms after setup the member picture pops at once, and the close icon 1000 ms after
        // that.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popUpView(linLayMemberPic, 0);
                popUpView(iVMemberClose, 1000);
            }
        }, 500);

        memberMissionDialog.show();

        // Dismissing by any route turns dragging off again, so the next strategy dialog starts
        // with the first-press reset.
        memberMissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setFightDragEnabled = false;
            }
        });

    }

	
	
	/**
	 * Shows the result of a hire. Ok shows the joined message; the errors for too little silver,
	 * too little gold and a recruit no longer available have their own text, and any other code is
	 * shown as it came. In both cases the OK button closes the recruit dialog. A reply with
	 * another FUN or without RES shows nothing.
	 */
	private void receiveOrgHireMember(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgHireMember")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewRecruiJoined);
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(recruitDialog.isShowing()) { recruitDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughSilver")) { ErrorText = getString(R.string.failLowSilver); }
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughGold")) { ErrorText = getString(R.string.failLowGold); }
							if(jObMainObject.getString("RES").equals("ErrorRecruitNotAvailable")) { ErrorText = getString(R.string.crewRecruiNotAvailable); }
							// Fallback: the server's own code becomes the message text. The
							// receive methods below share this pattern.
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(recruitDialog.isShowing()) { recruitDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			// Parse errors and missing keys end here without any message to the user; they are
			// logged only in debug mode.
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * Ok shows the sale text, or its gold variant when the request's paramText was "goGold"; both
	 * member errors share the not-available text. The OK button closes memberMissionDialog, the
	 * missions list the sale was started from.
	 */
	private void receiveSellMember(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgSellMember")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewMissionInSellInfo);
							// paramText comes from ActionTask, i.e. from whatever request that
							// field holds when this reply is handled.
							if(ActionTask.paramText.equals("goGold")) { Message = getString(R.string.crewMissionInSellInfoGold); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorMemberChanged")) { ErrorText = getString(R.string.crewMissionSellNA); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionSellNA); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * Undoing a sale is reached from both forms: showRecruitDialog sends paramText "recruit",
	 * showMemberDialog sends "". On Ok that text decides which dialog the OK button closes; on an
	 * error the member form is closed.
	 */
	private void receiveSellMemberAbort(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgSellMemberAbort")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewMissionSellAbort);
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
									if(ActionTask.paramText.equals("recruit")) { if(recruitDialog.isShowing()) { recruitDialog.dismiss(); }
									} else { if(memberDialog.isShowing()) { memberDialog.dismiss(); }}
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorMemberChanged")) { ErrorText = getString(R.string.crewMissionAbortError); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionAbortError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberDialog.isShowing()) { memberDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * Training start: Ok shows the started text, an error its message, and OK closes
	 * memberMissionDialog.
	 */
	private void receiveTrainMember(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgTrainMember")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewMissionTrainStarted);
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughSilver")) { ErrorText = getString(R.string.failLowSilver); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionTrainError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * A "doubled" key in the reply, whatever its value, picks the doubled message.
	 */
	private void receiveMemberBodyguard(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgMemberStartBodyguard")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewMissionBodyguardStarted);
							if(jObMainObject.has("doubled")) { Message = getString(R.string.crewMissionBodyguardStartDoubled); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughSilver")) { ErrorText = getString(R.string.failLowSilver); }
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughGold")) { ErrorText = getString(R.string.failLowGold); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionTrainError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * Answer to the strategy dialog's send button; OK closes that dialog, which
	 * memberMissionDialog then holds.
	 */
	private void receiveSetFightData(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgMemberSetFightData")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewMissionFightSaved);
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionTrainError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * The message depends on kind: "Plantage", "Mine" or "Trade", each with a doubled variant when
	 * the reply has a "doubled" key. Any other kind leaves the message empty; a missing kind
	 * throws and ends in the catch without a dialog.
	 */
	private void receiveProtect(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgMemberStartProtect")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = "";
							if(jObMainObject.getString("kind").equals("Plantage")) {
								if(jObMainObject.has("doubled")) { Message = getString(R.string.crewMissionPlantProtectStartDoubled);
								} else { Message = getString(R.string.crewMissionPlantProtectStart); }
							}
							if(jObMainObject.getString("kind").equals("Mine")) {
								if(jObMainObject.has("doubled")) { Message = getString(R.string.crewMissionMineProtectStartDoubled);
								} else { Message = getString(R.string.crewMissionMineProtectStart); }
							}
							if(jObMainObject.getString("kind").equals("Trade")) {
								if(jObMainObject.has("doubled")) { Message = getString(R.string.crewMissionTradeProtectStartDoubled);
								} else { Message = getString(R.string.crewMissionTradeProtectStart); }
							}
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughSilver")) { ErrorText = getString(R.string.failLowSilver); }
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughGold")) { ErrorText = getString(R.string.failLowGold); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionTrainError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * Works like receiveProtect with a single message pair, plus its own text for the
	 * maximum-guards error.
	 */
	private void receiveGuardGallery(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgMemberStartGuardGallery")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewMissionGalleryProtectStarted);
							if(jObMainObject.has("doubled")) { Message = getString(R.string.crewMissionGalleryProtectStartDoubled); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughSilver")) { ErrorText = getString(R.string.failLowSilver); }
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughGold")) { ErrorText = getString(R.string.failLowGold); }
							if(jObMainObject.getString("RES").equals("ErrorMaxGuardsReached")) { ErrorText = getString(R.string.failMaxGuards); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionTrainError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * On Ok the message follows the reply's kind; optString gives "" when kind is missing, so such
	 * a reply gets the field text.
	 */
	private void receiveSabotage(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgMemberStartSabotage")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							// The reply's kind tells a mine from a plantation field.
							String Message = getString(jObMainObject.optString("kind").equals("Mine") ? R.string.crewMissionSabotageStartMine : R.string.crewMissionSabotageStartField);
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughSilver")) { ErrorText = getString(R.string.failLowSilver); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionTrainError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * The default message applies unless the reply's kind is "Mine"; has() guards the lookup, so a
	 * missing kind causes no exception here.
	 */
	private void receiveWooWorkers(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgMemberStartWooWorkers")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewMissionWooWorkersStart);
							if(jObMainObject.has("kind")) {
								if(jObMainObject.getString("kind").equals("Mine")) { Message = getString(R.string.crewMissionWooWorkersStartMine); }
							}
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughSilver")) { ErrorText = getString(R.string.failLowSilver); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionTrainError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * FUN is compared exactly as "OrgMemberStartShareBasching"; a reply with any other spelling is
	 * ignored.
	 */
	private void receiveShareBashing(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgMemberStartShareBasching")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewMissioShareBashingStart);
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughSilver")) { ErrorText = getString(R.string.failLowSilver); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionTrainError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}

    /**
     * Holds the most recent action request; each new action replaces it.
     */ // AsyncTask for Actions to server

    /**
     * Closed on OK by the abort, hospital and name-change handlers.
     */ // Dialog for Member

    //Linearlayouts die ein- und ausgeblendet werden




    /**
     * "" means the overview tiles are shown; any other value is the name of the open panel. It
     * must be set before the first menu click.
     */ // Aktueller Zustand im Menue
    /**
     * Passed to every ActionTask built in onClickMainMenue.
     */ // Definiert eine Methode, die nachdem die Daten geladen wurden ausfuehrt wird

    /**
     * Die Methode wir aufgerufen sobald die Antwort vom Server erhalten wurde.
     *
     * @param MSG Antwortkommando des Servers
     */
    private void receiveStealFromFields(final String MSG) {
        // Each ternary keeps the earlier value unless its kind matches, so a kind outside
        // "Plantage", "Mine" and "Trade" leaves the message empty; a missing kind throws and ends
        // in the catch.
        JSONObject METADATA;
        try {
            METADATA = new JSONObject(MSG);
            if (METADATA.has("FUN") && METADATA.getString("FUN").equals("OrgMemberMissionStartStealGoods")) {
                if (METADATA.has("RES")) {
                    if (METADATA.getString("RES").equals("Ok")) {
                        String Message = "";
                        Message = METADATA.getString("kind").equals("Plantage")? getString(R.string.crewMissionStealFromFieldStart):Message;
                        Message = METADATA.getString("kind").equals("Mine")? getString(R.string.crewMissionStealFromMineStart):Message;
                        Message = METADATA.getString("kind").equals("Trade")? getString(R.string.crewMissionStealFromTradeStart):Message;
                        (new AlertDialog.Builder(this)).setMessage(Message).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if(memberMissionDialog.isShowing()) {
                                    memberMissionDialog.dismiss();
                                }
                            }
                        }).show();
                    } else {
                        String Message = "";

                        // The same chaining for error codes: no match leaves "" and the code
                        // itself is then shown.
                        Message = METADATA.getString("RES").equals("ErrorNotEnoughSilver") ? getString(R.string.failLowSilver) : Message;
                        Message = METADATA.getString("RES").equals("ErrorMemberNotAvailable") ? getString(R.string.crewMissionTrainError) : Message;

                        if (Message.equals("")) {
                            Message = METADATA.getString("RES");
                        }
                        (new AlertDialog.Builder(this)).setMessage(Message).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if(memberMissionDialog.isShowing()) {
                                    memberMissionDialog.dismiss();
                                }
                            }
                        }).show();
                    }
                }
            }
        } catch (Exception e) {
            if(ActivityMain.DebugMode) {
                Log.v("ERROR", "Exception JSON (1)..." + e.getMessage());
            }
        }
    }

    /**
     * Die Methode wir aufgerufen sobald die Antwort vom Server erhalten wurde.
     *
     * @param MSG Antwortkommando des Servers
     */
    private void receiveStealMoney(final String MSG) {
        JSONObject METADATA;
        try {
            METADATA = new JSONObject(MSG);
            // The reply's FUN ("OrgMemberStartStealMoney") differs from the request name
            // ORGMEMBERSTARTMISSIONSTEALMONEY; only the reply's name is checked here.
            if (METADATA.has("FUN") && METADATA.getString("FUN").equals("OrgMemberStartStealMoney")) {
                if (METADATA.has("RES")) {
                    if (METADATA.getString("RES").equals("Ok")) {
                        String Message = getString(R.string.crewMissionStealMoneyStart);

                        (new AlertDialog.Builder(this)).setMessage(Message).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if(memberMissionDialog.isShowing()) {
                                    memberMissionDialog.dismiss();
                                }
                            }
                        }).show();
                    } else {
                        String Message = "";

                        Message = METADATA.getString("RES").equals("ErrorNotEnoughSilver") ? getString(R.string.failLowSilver) : Message;
                        Message = METADATA.getString("RES").equals("ErrorMemberNotAvailable") ? getString(R.string.crewMissionTrainError) : Message;

                        if (Message.equals("")) {
                            Message = METADATA.getString("RES");
                        }
                        (new AlertDialog.Builder(this)).setMessage(Message).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if(memberMissionDialog.isShowing()) {
                                    memberMissionDialog.dismiss();
                                }
                            }
                        }).show();
                    }
                }
            }
        } catch (Exception e) {
            if(ActivityMain.DebugMode) {
                Log.v("ERROR", "Exception JSON (1)..." + e.getMessage());
            }
        }
    }

    /**
     * Die Methode wir aufgerufen sobald die Antwort vom Server erhalten wurde.
     *
     * @param MSG Antwortkommando des Servers
     */
    private void receiveStealPainting(final String MSG) {
        JSONObject METADATA;
        try {
            METADATA = new JSONObject(MSG);
            // Same pattern as receiveStealMoney with its own FUN and start message; OK closes
            // memberMissionDialog.
            if (METADATA.has("FUN") && METADATA.getString("FUN").equals("OrgMemberStartStealPainting")) {
                if (METADATA.has("RES")) {
                    if (METADATA.getString("RES").equals("Ok")) {
                        String Message = getString(R.string.crewMissionStealPaintingStart);

                        (new AlertDialog.Builder(this)).setMessage(Message).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if(memberMissionDialog.isShowing()) {
                                    memberMissionDialog.dismiss();
                                }
                            }
                        }).show();
                    } else {
                        String Message = "";

                        Message = METADATA.getString("RES").equals("ErrorNotEnoughSilver") ? getString(R.string.failLowSilver) : Message;
                        Message = METADATA.getString("RES").equals("ErrorMemberNotAvailable") ? getString(R.string.crewMissionTrainError) : Message;

                        if (Message.equals("")) {
                            Message = METADATA.getString("RES");
                        }
                        (new AlertDialog.Builder(this)).setMessage(Message).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if(memberMissionDialog.isShowing()) {
                                    memberMissionDialog.dismiss();
                                }
                            }
                        }).show();
                    }
                }
            }
        } catch (Exception e) {
            if(ActivityMain.DebugMode) {
                Log.v("ERROR", "Exception JSON (1)..." + e.getMessage());
            }
        }
    }

    /**
     * Die Methode wir aufgerufen sobald die Antwort vom Server erhalten wurde.
     *
     * @param MSG Antwortkommando des Servers
     */
    private void receiveStealGallery(final String MSG) {
        JSONObject METADATA;
        try {
            METADATA = new JSONObject(MSG);
            // The gallery theft reply is recognised by FUN "OrgMemberMissionStealPaintingGallery".
            if (METADATA.has("FUN") && METADATA.getString("FUN").equals("OrgMemberMissionStealPaintingGallery")) {
                if (METADATA.has("RES")) {
                    if (METADATA.getString("RES").equals("Ok")) {
                        String Message = getString(R.string.crewMissionStealGalleryStart);

                        (new AlertDialog.Builder(this)).setMessage(Message).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if(memberMissionDialog.isShowing()) {
                                    memberMissionDialog.dismiss();
                                }
                            }
                        }).show();
                    } else {
                        String Message = "";

                        Message = METADATA.getString("RES").equals("ErrorNotEnoughSilver") ? getString(R.string.failLowSilver) : Message;
                        Message = METADATA.getString("RES").equals("ErrorMemberNotAvailable") ? getString(R.string.crewMissionTrainError) : Message;

                        if (Message.equals("")) {
                            Message = METADATA.getString("RES");
                        }
                        (new AlertDialog.Builder(this)).setMessage(Message).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if(memberMissionDialog.isShowing()) {
                                    memberMissionDialog.dismiss();
                                }
                            }
                        }).show();
                    }
                }
            }
        } catch (Exception e) {
            if(ActivityMain.DebugMode) {
                Log.v("ERROR", "Exception JSON (1)..." + e.getMessage());
            }
        }
    }

    /**
     * Die Methode wir aufgerufen sobald die Antwort vom Server erhalten wurde.
     *
     * @param MSG Antwortkommando des Servers
     */
    private void receiveAbortMission(final String MSG) {
        // Aborting is offered in the member form, so OK closes memberDialog rather than the
        // missions dialog.
        JSONObject METADATA;
        try {
            METADATA = new JSONObject(MSG);
            if (METADATA.has("FUN") && METADATA.getString("FUN").equals("OrgMemberAbortMission")) {
                if (METADATA.has("RES")) {
                    if (METADATA.getString("RES").equals("Ok")) {
                        String Message = getString(R.string.crewMissionAbort);

                        (new AlertDialog.Builder(this)).setMessage(Message).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if(memberDialog.isShowing()) {
                                    memberDialog.dismiss();
                                }
                            }
                        }).show();
                    } else {
                        String Message = "";

                        Message = METADATA.getString("RES").equals("ErrorMemberNotAvailable") ? getString(R.string.crewMissionTrainError) : Message;

                        Message = METADATA.getString("RES").equals("ErrorNotEnoughGold") ? getString(R.string.failLowGold) : Message;

                        if (Message.equals("")) {
                            Message = METADATA.getString("RES");
                        }
                        (new AlertDialog.Builder(this)).setMessage(Message).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if(memberDialog.isShowing()) {
                                    memberDialog.dismiss();
                                }
                            }
                        }).show();
                    }
                }
            }
        } catch (Exception e) {
            if(ActivityMain.DebugMode) {
                Log.v("ERROR", "Exception JSON (1)..." + e.getMessage());
            }
        }
    }

    /**
     * Die Methode wir aufgerufen sobald die Antwort vom Server erhalten wurde.
     *
     * @param MSG Antwortkommando des Servers
     */
    private void receiveHospitalSpeed(final String MSG) {
        // OK closes memberDialog. The member-unavailable and low-gold errors have their own
        // text; any other code is shown raw.
        JSONObject METADATA;
        try {
            METADATA = new JSONObject(MSG);
            // The request carried member field 12 as its text, taken in showMemberDialog.
            if (METADATA.has("FUN") && METADATA.getString("FUN").equals("OrgMemberHospitalSpeed")) {
                if (METADATA.has("RES")) {
                    if (METADATA.getString("RES").equals("Ok")) {
                        String Message = getString(R.string.crewRestHospitalSpeed);

                        (new AlertDialog.Builder(this)).setMessage(Message).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if(memberDialog.isShowing()) {
                                    memberDialog.dismiss();
                                }
                            }
                        }).show();
                    } else {
                        String Message = "";

                        Message = METADATA.getString("RES").equals("ErrorMemberNotAvailable") ? getString(R.string.crewMissionTrainError) : Message;
                        Message = METADATA.getString("RES").equals("ErrorNotEnoughGold") ? getString(R.string.failLowGold) : Message;

                        if (Message.equals("")) {
                            Message = METADATA.getString("RES");
                        }
                        (new AlertDialog.Builder(this)).setMessage(Message).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if(memberDialog.isShowing()) {
                                    memberDialog.dismiss();
                                }
                            }
                        }).show();
                    }
                }
            }
        } catch (Exception e) {
            if(ActivityMain.DebugMode) {
                Log.v("ERROR", "Exception JSON (1)..." + e.getMessage());
            }
        }
    }

    /**
     * Die Methode wir aufgerufen sobald die Antwort vom Server erhalten wurde.
     *
     * @param MSG Antwortkommando des Servers
     */
    private void receiveNameChange(final String MSG) {
        JSONObject METADATA;
        try {
            METADATA = new JSONObject(MSG);
            if (METADATA.has("FUN") && METADATA.getString("FUN").equals("setOrgCMemberName")) {
                if (METADATA.has("RES")) {
                    if (METADATA.getString("RES").equals("Ok")) {
                        // An update is requested before the message, so the new name reaches the
                        // members list without waiting for the next poll.
                        getUpdate(false);
                        String Message = getString(R.string.newNameDone);
                        (new AlertDialog.Builder(this)).setMessage(Message).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if(memberDialog.isShowing()) {
                                    memberDialog.dismiss();
                                }
                            }
                        }).show();
                    } else {
                        String Message = "";

                        // Five known codes map to their own texts; any other code is shown as it
                        // came.
                        Message = METADATA.getString("RES").equals("onlyOneChangeAllowed") ? getString(R.string.newNameErrorOne) : Message;
                        Message = METADATA.getString("RES").equals("nameNotAllowed") ? getString(R.string.newNameErrorAllowed) : Message;
                        Message = METADATA.getString("RES").equals("NameToShort") ? getString(R.string.newNameErrorShort) : Message;
                        Message = METADATA.getString("RES").equals("NameToLong") ? getString(R.string.newNameErrorLong) : Message;
                        Message = METADATA.getString("RES").equals("NameAlreadyExists") ? getString(R.string.newNameErrorExists) : Message;

                        if (Message.equals("")) {
                            Message = METADATA.getString("RES");
                        }
                        (new AlertDialog.Builder(this)).setMessage(Message).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if(memberDialog.isShowing()) {
                                    memberDialog.dismiss();
                                }
                            }
                        }).show();
                    }
                }
            }
        } catch (Exception e) {
            if(ActivityMain.DebugMode) {
                Log.v("ERROR", "Exception JSON (1)..." + e.getMessage());
            }
        }
    }

    /**
     * Die Methode wird aufgerufen, wenn die Zurücktaste gedrückt wird
     */
    @Override
    public void onBackPressed() {
        // Brings an existing ActivityMain to the front (CLEAR_TOP with SINGLE_TOP) instead of
        // stacking a new one, sets the slide transition and then finishes this activity.
        Intent myIntent = new Intent(ActivityCrew.this, ActivityMain.class); // Gehe zurück zur Main Activity
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION); // Cleart Intents
        this.startActivity(myIntent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right); // Animiert
        super.onBackPressed();
        this.finish(); // Beendet Activity
    }

    /**
     * Die Methode wird aufgerufen, wenn die Zurück in der ActionBar gedrückt wird
     */
    public void onClickBack(View view) {
        // The action bar's back arrow takes the same path as the system back key.
        this.onBackPressed();
    }

    /**
     * Die Methode wird aufgerufen, wenn auf das Goldsymbol geklickt wird
     */
    public void onClickGold(View view) {
        // Tells ActivityGold it was opened from here with "from" = "Crew"; this activity is not
        // finished.
        Bundle pinnbundle = new Bundle();
        pinnbundle.putString("from", "Crew");

        Intent myIntent = new Intent(ActivityCrew.this, ActivityGold.class); // Gehe zur Gold Activity
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION); // Cleart Intents
        myIntent.putExtras(pinnbundle);
        this.startActivity(myIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out); // Animiert
    }

    /**
     * Die Methode wird aufgerufen, wenn auf das Untermenue geklickt wird
     */
    public void onClickMainMenue(View view) {
        // State machine for the menu. Each button's tag names a target ("Home", "Member",
        // "Recruit", "Attacks" or "Fight"). First it slides out what is showing, the four tiles
        // when menueState is "" or else the open panel, and returns early when the tag names the
        // open panel; then it slides in the requested panel delayed by 400 ms and stores the new
        // state. Panels are ordered MyOrganisation, Recruit, Attacks, Fight, and every slide
        // direction follows that order.
        playPunch(view);

        Animation myFadeInAnimation;
        // From the overview "Home" does nothing; any other tag hides all four tiles at once with
        // the same animation.
        if(menueState.equals("")) {
            if(view.getTag().equals("Home")) {
                return; // Cursor ist schon hier
            }
            else {
                myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_left);
                myFadeInAnimation.setFillAfter(false);
                linLayMyOrganisation.startAnimation(myFadeInAnimation);
                linLayRecruit.startAnimation(myFadeInAnimation);
                linLayAttacks.startAnimation(myFadeInAnimation);
                linLayFightSub.startAnimation(myFadeInAnimation);
                linLayMyOrganisation.setVisibility(View.GONE);
                linLayRecruit.setVisibility(View.GONE);
                linLayAttacks.setVisibility(View.GONE);
                linLayFightSub.setVisibility(View.GONE);
            }
        }

        // ---------------------------------------------------------------
        if(menueState.equals("MyOrganisation")) {
            // The members panel comes first in the order, so leaving it always slides left; its
            // list is hidden only when the animation ends.
            if(view.getTag().equals("Member")) {
                return; // Cursor ist schon hier
            }
            else {
                myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_left);
                myFadeInAnimation.setFillAfter(false);
                myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {
                        ListVMembers.setVisibility(View.GONE);
                    }
                });
                linLayMyOrganisationFull.startAnimation(myFadeInAnimation);
                linLayMyOrganisationFull.setVisibility(View.GONE);
            }
        }
        // ---------------------------------------------------------------
        if(menueState.equals("Recruit")) {
            if(view.getTag().equals("Recruit")) {
                return; // Cursor ist schon hier
            }
            else {
                // Moving on to Attacks or Fight slides the recruit panel out to the left; going
                // back to the members panel or the overview slides it out to the right.
                if(!menueState.equals("Fight")&&!menueState.equals("Attacks")&&(view.getTag().equals("Fight") || view.getTag().equals("Attacks"))) {
                    myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_left);
                }
                else {
                    myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right);
                }
                myFadeInAnimation.setFillAfter(false);
                myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {
                        ListVRecruits.setVisibility(View.GONE);
                    }
                });
                linLayRecruitFull.startAnimation(myFadeInAnimation);
                linLayRecruitFull.setVisibility(View.GONE);
            }
        }
        // ---------------------------------------------------------------
        if(menueState.equals("Attacks")) {
            if(view.getTag().equals("Attacks")) {
                return; // Cursor ist schon hier
            }
            else {
                // Moving on to Fight slides left; going back to an earlier panel or the overview
                // slides right.
                if(!menueState.equals("Fight")&&view.getTag().equals("Fight")) {
                    myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_left);
                }
                else {
                    myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right);
                }
                myFadeInAnimation.setFillAfter(false);
                myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {}
                });
                linLayAttacksFull.startAnimation(myFadeInAnimation);
                linLayAttacksFull.setVisibility(View.GONE);
            }
        }
        // ---------------------------------------------------------------
        if(menueState.equals("Fight")) {
            if(view.getTag().equals("Fight")) {
                return; // Cursor ist schon hier
            }
            else {
                // Fight comes last in the order, so leaving it always slides right.
                myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right);
                myFadeInAnimation.setFillAfter(false);
                linLayFightFull.startAnimation(myFadeInAnimation);
                linLayFightFull.setVisibility(View.GONE);
            }
        }

        // =====================================================================================
        if(!menueState.equals("MyOrganisation")&&view.getTag().equals("Member")) {
            // From the overview the members panel enters from the right; from any other panel, all
            // of which come later, it enters from the left.
            if(menueState.equals("")) {
                myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
            } else {
                myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
            }
            // The 400 ms start offset delays the entry; setFillAfter keeps the panel at its final
            // position.
            myFadeInAnimation.setStartOffset(400);
            myFadeInAnimation.setFillAfter(true);
            linLayMyOrganisationFull.startAnimation(myFadeInAnimation);
            linLayMyOrganisationFull.setVisibility(View.VISIBLE);
            ListVMembers.setVisibility(View.VISIBLE);
            menueState = "MyOrganisation";

            ListVFights.setVisibility(View.GONE);

            linLayAttacksFull.setVisibility(View.GONE);
        }
        // ------------------------------------------------------------
        if(!menueState.equals("Recruit")&&view.getTag().equals("Recruit")) {
            // Recruit enters from the left when coming from a later panel (Attacks or Fight),
            // otherwise from the right.
            if(menueState.equals("Fight")||menueState.equals("Attacks")) {
                myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left );
            } else {
                myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
            }
            myFadeInAnimation.setStartOffset(400);
            myFadeInAnimation.setFillAfter(true);
            linLayRecruitFull.startAnimation(myFadeInAnimation);
            linLayRecruitFull.setVisibility(View.VISIBLE);
            ListVRecruits.setVisibility(View.VISIBLE);

            linLayAttacksFull.setVisibility(View.GONE);
            menueState = "Recruit";
        }
        // ------------------------------------------------------------
        if(!menueState.equals("Attacks")&&view.getTag().equals("Attacks")) {
            // Attacks enters from the right when coming from the overview or an earlier panel, and
            // from the left when coming from Fight.
            if(menueState.equals("")||menueState.equals("Recruit")||menueState.equals("MyOrganisation")) {
                myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
            } else {
                myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left );
            }
            myFadeInAnimation.setStartOffset(400);
            myFadeInAnimation.setFillAfter(true);
            linLayAttacksFull.startAnimation(myFadeInAnimation);
            linLayAttacksFull.setVisibility(View.VISIBLE);

            ListVMembers.setVisibility(View.GONE);
            ListVRecruits.setVisibility(View.GONE);
            ListVFights.setVisibility(View.GONE);

            menueState = "Attacks";
        }

        // ------------------------------------------------------------
        if(!menueState.equals("Fight")&&view.getTag().equals("Fight")) {
            // Fight always enters from the right.
            myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
            myFadeInAnimation.setStartOffset(400);
            myFadeInAnimation.setFillAfter(true);
            linLayFightFull.startAnimation(myFadeInAnimation);
            linLayFightFull.setVisibility(View.VISIBLE);
            menueState = "Fight";

            ListVMembers.setVisibility(View.GONE);
            linLayAttacksFull.setVisibility(View.GONE);

            ListVFights.setVisibility(View.VISIBLE);

            // Opening Fights while the new-fights badge is visible pops the badge away and tells
            // the server with SETORGCONFNEWFIGHTS; onResponseListener2 has no branch for that
            // function, so its reply is not read. Without a network connection the badge stays.
            if(findViewById(R.id.tVFightsNewMenue).getVisibility()==View.VISIBLE && ActivityMain.isNetworkAvailable((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                popDownView(findViewById(R.id.tVFightsNewMenue), 500);
                ActionTask = new DownloadTask(ActivityCrew.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
                ActionTask.paramFunction = "SETORGCONFNEWFIGHTS";
                ActionTask.paramVersion = "0.762";
                ActionTask.paramID = UserID;
                ActionTask.paramWorldId = WorldId;
                ActionTask.showWaitDialog = false;
                try {
                    ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                } catch (Exception e) {
                    if(ActivityMain.DebugMode) {
                        Log.v("ERROR", "Exception: " + e.getMessage());
                    }
                }
            }
        }
        // ---------------------------------------------------------------
        if(!menueState.equals("")) {
            // The way back to the overview is chosen by view id, not tag: only the two header
            // views trigger it. Their tag differs from the open panel's, so that panel was already
            // slid out above; e.g. in "Recruit" a header tap slides the recruit panel out to the
            // right and brings the four tiles back.
            if (view.getId() == R.id.iVMyCrewHead || view.getId() == R.id.tVOrgMembers) {
                //Animation Cursor
                myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
                myFadeInAnimation.setStartOffset(400);
                myFadeInAnimation.setFillAfter(true);
                linLayMyOrganisation.startAnimation(myFadeInAnimation);
                linLayMyOrganisation.setVisibility(View.VISIBLE);
                linLayRecruit.startAnimation(myFadeInAnimation);
                linLayRecruit.setVisibility(View.VISIBLE);
                linLayAttacks.startAnimation(myFadeInAnimation);
                linLayAttacks.setVisibility(View.VISIBLE);
                linLayFightSub.startAnimation(myFadeInAnimation);
                linLayFightSub.setVisibility(View.VISIBLE);
                menueState = "";
            }
        }
    }

    /**
     * Checks a finished request's flags in order and returns true when the reply may be parsed. A
     * timeout shows the error text and finishes the activity 10 s later; a failed user check opens
     * a dialog whose two buttons both finish; a failed version check sends the user to the store
     * page and finishes. A result that is not JSON is only logged, and the method still returns
     * true, leaving it to the receive method's own catch.
     */
    private boolean CheckForErrors(DownloadTask DT) {
        if (DT.resultTimeout) {
            TextView Message = findViewById(R.id.tVError);
            Message.setText(getString(R.string.ErrorTimeout));
            Message.setVisibility(View.VISIBLE);

            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            TextView Message = findViewById(R.id.tVError);
                            Message.setVisibility(View.GONE);
                            // After a timeout the screen closes itself 10 s later, for the update
                            // request and for actions alike.
                            finish();
                        }
                    },10000);
            return false;
        }
        else if (!DT.ResultUserCheck) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.ErrorUserCheck) + " " + UserID + "\n\n" + getString(R.string.ErrorUserCheckQuest))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .show();

            return false;
        }
        else if (!DT.ResultIsJson) {
            if (ActivityMain.DebugMode == true) Log.v("ERROR","Result is not a JSON-Object (RegisterResult)");
        }
        else if (!DT.ResultVersionCheck) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.ErrorVersionCheck)
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            final Uri link = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, link);
                            try{
                                startActivity(intent);
                            }catch(ActivityNotFoundException e){
                                Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                            }
                            finish();
                        }
                    })
                    .show();

            return false;
        }else {
            return true;
        }
        // Reached only from the non-JSON branch, the one branch without its own return.
        return true;
    }

    /**
     * Shortens an integer string for the header: above 999 it uses "k", above 100000 "M", with
     * fewer decimals as the value grows. "123456789" gives "123M", "25000000" "25.0M", "250000"
     * "0.25M", "15000" "15.0k", "1500" "1.50k" and "500" "500". Negatives use mirrored bands, e.g.
     * "-2500" gives "-2.5k". Text that is not an int throws NumberFormatException to the caller.
     * The formats are built without explicit symbols, so the decimal separator follows the device
     * locale.
     */
    static String formatValue (String ValueStr) {
        String ResultStr;
        DecimalFormat K0Format = new DecimalFormat("#0");
        DecimalFormat K1Format = new DecimalFormat("#0.0");
        DecimalFormat K2Format = new DecimalFormat("#0.00");
        double ValueDbl = Integer.parseInt(ValueStr);

        if (ValueDbl > 100000000) {
            ResultStr = K0Format.format(ValueDbl / 1000000) + "M";
        }
        else if (ValueDbl > 10000000) {
            ResultStr = K1Format.format(ValueDbl / 1000000) + "M";
        }
        else if (ValueDbl > 100000) {
            ResultStr = K2Format.format(ValueDbl / 1000000) + "M";
        }
        else if (ValueDbl > 9999) {
            ResultStr = K1Format.format(ValueDbl / 1000) + "k";
        }
        else if (ValueDbl > 999) {
            ResultStr = K2Format.format(ValueDbl / 1000) + "k";
        }
        else if (ValueDbl > 0){
            ResultStr = String.valueOf(K0Format.format(ValueDbl));
        }
        else if (ValueDbl < -100000000) {
            ResultStr = K0Format.format(ValueDbl / 1000000) + "M";
        }
        else if (ValueDbl < -10000000) {
            ResultStr = K1Format.format(ValueDbl / 1000000) + "M";
        }
        else if (ValueDbl < -100000) {
            ResultStr = K1Format.format(ValueDbl / 1000000) + "M";
        }
        else if (ValueDbl < -9999) {
            ResultStr = K1Format.format(ValueDbl / 1000) + "k";
        }
        else if (ValueDbl < -999) {
            ResultStr = K1Format.format(ValueDbl / 1000) + "k";
        }
        else if (ValueDbl < 0){
            ResultStr = String.valueOf(K0Format.format(ValueDbl));
        }
        else {
            // Only 0 reaches this branch.
            ResultStr = "0";
        }
        return ResultStr;
    }

    /*
    Animations and Sounds
     */
    public void playPunch(View v) {
        // Tap feedback used throughout this screen: the click sound, when sounds are on, plus the
        // punch animation on the tapped view.
        playClick();
        v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch));
    }

    /**
     * Creates a new MediaPlayer for every click and releases it in its completion listener; both
     * channels use ActivityMain.ClickSoundVolume.
     */
    public void playClick() {
        if (WorldSounds) {
            MediaPlayer clickPlayer = MediaPlayer.create(this, R.raw.click);
            clickPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) { mp.release(); }
            });
            clickPlayer.setVolume(ActivityMain.ClickSoundVolume.floatValue(), ActivityMain.ClickSoundVolume.floatValue());
            clickPlayer.start();
        }
    }

    /**
     * Pops a view in: after Delay ms it scales from 0 to 120% around its centre over 300 ms, then
     * back to 100% over 100 ms. A view whose width is still 0 is only made visible, without
     * animation. Fill-after keeps the 120% size until the second step starts.
     */
    public void popUpView(final View fiv, int Delay) {
        int nPivotX = fiv.getWidth();
        int nPivotY = fiv.getHeight();
        if (nPivotX == 0) {
            fiv.setVisibility(View.VISIBLE);
        }
        else {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, Math.round(nPivotX / 2), Math.round(nPivotY / 2));
            anim.setDuration(300);
            anim.setStartOffset(Delay);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The pivots are computed again from the view's current size for the second
                    // step.
                    int nPivotX = fiv.getWidth();
                    int nPivotY = fiv.getHeight();
                    ScaleAnimation anim2 = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Math.round(nPivotX / 2), Math.round(nPivotY / 2));
                    anim2.setDuration(100);
                    anim2.setFillAfter(false);
                    fiv.startAnimation(anim2);
                }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
            fiv.clearAnimation();
            fiv.startAnimation(anim);
            anim.setFillAfter(true);
            fiv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shrinks the view to nothing around its centre over 300 ms after Delay, then sets it
     * INVISIBLE, so it keeps its space in the layout.
     */
    public void popDownView(final View fiv, int Delay) {
        int nPivotX = fiv.getWidth();
        int nPivotY = fiv.getHeight();
        ScaleAnimation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Math.round(nPivotX / 2), Math.round(nPivotY / 2));
        anim.setDuration(300);
        anim.setStartOffset(Delay);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                fiv.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        fiv.clearAnimation();
        fiv.startAnimation(anim);
        anim.setFillAfter(true);
    }

    /**
     * Converts dp to whole pixels, rounding down: dp times densityDpi / 160. At 480 dpi, 50 dp
     * gives 150 px; at 240 dpi, 25 dp gives 37 px (37.5 floored).
     */
    public int dpToPx(int dpValue) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) Math.floor(dpValue * (getResources().getDisplayMetrics().densityDpi / 160.0f));
    }

    /**
     * Particle burst from the centre of v using the Leonids library, with at most 30 particles
     * that live 2000 ms each; this variant uses slower speeds (0.3 to 0.7) than the three below
     * (0.6 to 1.2).
     */
    public void shot(View v) {
        new ParticleSystem(this, 30, R.drawable.boost_particle, 2000)
                .setSpeedRange(0.3f, 0.7f)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(100f)
                .oneShot(v, 50);
    }

    /**
     * XP particles, played over the members list after an ORGMEMBERBOOSTXP reply.
     */
    public void shotXP(View v) {
        new ParticleSystem(this, 30, R.drawable.boost_particle, 2000)
                .setSpeedRange(0.6f, 1.2f)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(100f)
                .oneShot(v, 50);
    }

    /**
     * Health particles, played after an ORGMEMBERXP2HEALTH reply.
     */
    public void shotHealth(View v) {
        new ParticleSystem(this, 30, R.drawable.health_particle, 2000)
                .setSpeedRange(0.6f, 1.2f)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(100f)
                .oneShot(v, 50);
    }

    /**
     * Power particles, played after an ORGMEMBERXP2POWER reply.
     */
    public void shotPower(View v) {
        new ParticleSystem(this, 30, R.drawable.power_particle, 2000)
                .setSpeedRange(0.6f, 1.2f)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(100f)
                .oneShot(v, 50);
    }

    /**
     * Drop target for the six phase slots. A drop sets the slot's tag and background from the
     * dragged icon's resource name, then recounts attack and defence codes over all six slots: a
     * side that fills 3 slots has its two icons dimmed to 30%, and when both sides reach 3 the
     * send button switches to the label that makes it send the six codes.
     */
    class MyDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();

            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // do nothing
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                // Leaving a slot redraws it from its tag, which stays the source of truth for its
                // content.
                case DragEvent.ACTION_DRAG_EXITED:
                    if (v.getTag().equals("at")) {
                        v.setBackgroundResource(R.drawable.org_mission_fight_attack_top);
                    }
                    else if (v.getTag().equals("ab")) {
                        v.setBackgroundResource(R.drawable.org_mission_fight_attack_kick);
                    }
                    else if (v.getTag().equals("dt")) {
                        v.setBackgroundResource(R.drawable.org_mission_fight_defend_top);
                    }
                    else if (v.getTag().equals("db")) {
                        v.setBackgroundResource(R.drawable.org_mission_fight_defend_kick);
                    }
                    else {
                        v.setBackgroundResource(R.drawable.org_mission_fight_empty);
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    // Gets the item containing the dragged data

                    String SourceID = event.getClipData().getItemAt(0).getText().toString(); // Source View ID

                    // The slot receiving the drop; the clip text holds the icon's resource entry
                    // name set by MyTouchListener, e.g. "iVDefend1", and any other text empties
                    // the slot.
                    LinearLayout Target = (LinearLayout) v;
                    if (SourceID.equals("iVAttack1")) {
                        Target.setBackgroundResource(R.drawable.org_mission_fight_attack_top);
                        Target.setTag("at");
                    }
                    else if (SourceID.equals("iVAttack2")) {
                        Target.setBackgroundResource(R.drawable.org_mission_fight_attack_kick);
                        Target.setTag("ab");
                    }
                    else if (SourceID.equals("iVDefend1")) {
                        Target.setBackgroundResource(R.drawable.org_mission_fight_defend_top);
                        Target.setTag("dt");
                    }
                    else if (SourceID.equals("iVDefend2")) {
                        Target.setBackgroundResource(R.drawable.org_mission_fight_defend_kick);
                        Target.setTag("db");
                    }
                    else {
                        Target.setBackgroundResource(R.drawable.org_mission_fight_empty);
                        Target.setTag("");
                    }

                    int ATop = 0;
                    int ABottom = 0;

                    // Slots are found by building the names "LinLayPhase1" to "LinLayPhase6" and
                    // resolving them with getIdentifier, so the layout ids must keep exactly these
                    // names.
                    for (int i=1; i<=6; i++) {
                        LinearLayout curLLPhase = memberMissionDialog.findViewById(
                                getResources().getIdentifier("LinLayPhase" + i, "id", getPackageName()));
                        if (curLLPhase.getTag().equals("at")) ATop++;
                        if (curLLPhase.getTag().equals("ab")) ATop++;
                        if (curLLPhase.getTag().equals("dt")) ABottom++;
                        if (curLLPhase.getTag().equals("db")) ABottom++;
                    }

                    ImageView iVDefend1 = memberMissionDialog.findViewById(R.id.iVDefend1);
                    ImageView iVDefend2 = memberMissionDialog.findViewById(R.id.iVDefend2);
                    // Dimming starts at exactly 3; MyTouchListener refuses to start a drag for a
                    // side that already has 3, so new drags cannot push a side past 3.
                    if (ABottom == 3) {
                        iVDefend1.setAlpha(0.3f);
                        iVDefend2.setAlpha(0.3f);
                    }
                    else {
                        iVDefend1.setAlpha(1.0f);
                        iVDefend2.setAlpha(1.0f);
                    }
                    ImageView iVAttack1 = memberMissionDialog.findViewById(R.id.iVAttack1);
                    ImageView iVAttack2 = memberMissionDialog.findViewById(R.id.iVAttack2);
                    if (ATop == 3) {
                        iVAttack1.setAlpha(0.3f);
                        iVAttack2.setAlpha(0.3f);
                    }
                    else {
                        iVAttack1.setAlpha(1.0f);
                        iVAttack2.setAlpha(1.0f);
                    }
                    // Both sides at 3 means all six slots are filled, e.g. at, dt, ab, db, at, dt.
                    if (ABottom == 3 && ATop == 3) {
                        TextView tVResultButton = memberMissionDialog.findViewById(R.id.tVResultButton);
                        tVResultButton.setText(R.string.crewMissionFightSet);
                        ImageView iVResultButtonPic = memberMissionDialog.findViewById(R.id.iVResultButtonPic);
                        iVResultButtonPic.setImageResource(R.drawable.org_mission_fight_strategy);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Starts the drag of one icon on ACTION_DOWN. Before the strategy button has been pressed once
     * it only shows the crewMissionFightErrorDrag message; an icon whose side already fills 3
     * slots starts no drag. Returning false leaves the event unhandled.
     */
    private final class MyTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (!setFightDragEnabled) {
                new AlertDialog.Builder(ActivityCrew.this)
                        .setMessage(getString(R.string.crewMissionFightErrorDrag))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) { }
                        }).show();
                return false;
            }

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                int ATop = 0;
                int ABottom = 0;
                for (int i=1; i<=6; i++) {
                    LinearLayout curLLPhase = memberMissionDialog.findViewById(
                            getResources().getIdentifier("LinLayPhase" + i, "id", getPackageName()));
                    if (curLLPhase.getTag().equals("at")) ATop++;
                    if (curLLPhase.getTag().equals("ab")) ATop++;
                    if (curLLPhase.getTag().equals("dt")) ABottom++;
                    if (curLLPhase.getTag().equals("db")) ABottom++;
                }
                if ((view.getId() == R.id.iVAttack1 || view.getId() == R.id.iVAttack2) && ATop == 3) {
                    return false;
                }
                if ((view.getId() == R.id.iVDefend1 || view.getId() == R.id.iVDefend2) && ABottom == 3) {
                    return false;
                }

                // The icon's resource entry name is the drag payload; MyDragListener matches it by
                // that name.
                ClipData data = ClipData.newPlainText("id", view.getResources().getResourceEntryName(view.getId())); // Transfer View ID

                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                // startDragAndDrop exists from API 24 (N); older devices use the deprecated
                // startDrag with the same arguments.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    view.startDragAndDrop(data, shadowBuilder, view, 0);
                }
                else {
                    view.startDrag(data, shadowBuilder, view, 0);
                }
                return true;
            } else {
                return false;
            }
        }
    }

	/**
	 * Silver, gold and the organisation's counters into the header and the badges.
	 */
	private void showCounters() {
		// Fills the silver and gold labels through formatValue and the member, boost, recruit and
		// free-member badges from the counter fields; onCreate calls it with the saved values,
		// receiveOrgUpdate with each fresh reply.
		int ThisGameSilverResult = 0;
		// Text that is not a whole number, or is beyond the int range, leaves the value at 0. The
		// label shows the formatted parsed value.
		try
		{
			ThisGameSilverResult = Integer.parseInt(ThisGameSilver);
		}
		catch( NumberFormatException E )
		{
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + E.getMessage());
		}
		TextView tmp = (TextView) findViewById(R.id.tVSilver);
		tmp.setText(formatValue(String.valueOf(ThisGameSilverResult)));
		// The tags keep the parsed ints, e.g. 12345 while the label shows "12.3k";
		// showRecruitDialog compares a recruit's prices against these tags.
		tmp.setTag(ThisGameSilverResult);
		// Gold
		int ThisGameGoldResult = 0;
		try
		{
			ThisGameGoldResult = Integer.parseInt(ThisGameGold);
		}
		catch( NumberFormatException E)
		{
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + E.getMessage());
		}
		tmp = (TextView) findViewById(R.id.tVGold);
		tmp.setText(formatValue(String.valueOf(ThisGameGoldResult)));
		tmp.setTag(ThisGameGoldResult);

		tmp=(TextView) findViewById(R.id.tVOrgMembers);
		// The members button shows the free members, with "+" when new recruits wait: 4 free and 2
		// new give "4+", 0 free and 1 new give "0+".
		if (ThisGameOrgFreeMembers>0)
		{
			if (ThisGameNewOrgRecruits>0)
			{
				tmp.setText(ThisGameOrgFreeMembers+"+");
			}
			else
			{
				tmp.setText(String.valueOf(ThisGameOrgFreeMembers));
			}
		}
		else
		{
			if (ThisGameNewOrgRecruits>0)
			{
				tmp.setText("0+");
			}
			else
			{
				tmp.setText("0");
			}
		}
		
		tmp = (TextView) findViewById(R.id.tVBoostInfo);
		// At 0 the boost badge is set INVISIBLE, so it keeps its space in the header.
		if (ThisGameOrgXPBoosts>0)
		{
			tmp.setText(String.valueOf(ThisGameOrgXPBoosts));
			findViewById(R.id.linLayBoost).setVisibility(View.VISIBLE);
		}
		else
		{
			tmp.setText("0");
			findViewById(R.id.linLayBoost).setVisibility(View.INVISIBLE);
		}
		
		tmp = (TextView) findViewById(R.id.tVRecruitsNew);
		TextView Ozero = (TextView) findViewById(R.id.tVRecruitsNewMenue);
		// New recruits appear in two badges, header and menu, as "+N"; at 0 both are hidden.
		if (ThisGameNewOrgRecruits>0)
		{
			tmp.setVisibility(View.VISIBLE);
			Ozero.setVisibility(View.VISIBLE);
			tmp.setText("+"+ThisGameNewOrgRecruits);
			Ozero.setText("+"+ThisGameNewOrgRecruits);
		}
		else
		{
			tmp.setVisibility(View.INVISIBLE);
			Ozero.setVisibility(View.INVISIBLE);
			tmp.setText("0");
			Ozero.setText("0");
		}

		tmp = (TextView) findViewById(R.id.tVFeeMembers);
		Ozero = (TextView) findViewById(R.id.tVFeeMembersMenue);
		if (ThisGameOrgFreeMembers>0)
		{
			tmp.setVisibility(View.VISIBLE);
			Ozero.setVisibility(View.VISIBLE);
			tmp.setText(String.valueOf(ThisGameOrgFreeMembers));
			Ozero.setText(String.valueOf(ThisGameOrgFreeMembers));
		}
		else
		{
			tmp.setVisibility(View.INVISIBLE);
			Ozero.setVisibility(View.INVISIBLE);
			tmp.setText("0");
			Ozero.setText("0");
		}
		
		
		// Popup animieren
	}

	/**
	 * Applies the GETORGUPDATE reply: date, silver, gold and the counters (also kept in the
	 * prefs that onCreate reads), and the four lists, each rebuilt only when it changed.
	 */
	private void receiveOrgUpdate(String result) {
		try {
			JSONObject jsonResult = new JSONObject(result);
			// Any other FUN or RES leaves everything as it was. getString and getInt throw for a
			// missing key, which ends the update in the catch with only the fields read up to that
			// point changed.
			if (!jsonResult.getString("FUN").equals("getOrgUpdate") || !jsonResult.getString("RES").equals("Ok")) return;
			ThisGameDate = jsonResult.getString("date");
			ThisGameSilver = jsonResult.getString("Silver");
			ThisGameGold = jsonResult.getString("Gold");
			ThisGameNewOrgRecruits = jsonResult.getInt("newRecruits");
			ThisGameOrgFreeMembers = jsonResult.getInt("freeMembers");
			ThisGameOrgXPBoosts = jsonResult.getInt("xpBoosts");
			ThisGameOrgAttacks = jsonResult.getInt("attacksRunning");
			ThisGameOrgNewFights = jsonResult.getInt("newFights");
			ThisGameOrgCities = jsonResult.getString("cities");
			// commit writes synchronously. Attacks, new fights and cities are kept in fields only,
			// so after a restart they stay 0 or empty until the first reply arrives.
			ArtTraderPrefs.edit().putString("AppPrefsDate", ThisGameDate).putString("AppPrefsSilver", ThisGameSilver)
					.putString("AppPrefsGold", ThisGameGold).putInt("AppPrefsNewRecruits", ThisGameNewOrgRecruits)
					.putInt("AppPrefsOrgFreeMembers", ThisGameOrgFreeMembers).putInt("AppPrefsOrgXPBoosts", ThisGameOrgXPBoosts).commit();
			((TextView) findViewById(R.id.tVdate)).setText(ThisGameDate);
			showCounters();
			((TextView) findViewById(R.id.tVAttacksRunning)).setText(String.valueOf(ThisGameOrgAttacks));
			findViewById(R.id.tVAttacksRunning).setVisibility(ThisGameOrgAttacks > 0 ? View.VISIBLE : View.INVISIBLE);
			((TextView) findViewById(R.id.tVFightsNewMenue)).setText("+" + ThisGameOrgNewFights);
			findViewById(R.id.tVFightsNewMenue).setVisibility(ThisGameOrgNewFights > 0 ? View.VISIBLE : View.INVISIBLE);
			// Each list gets a new adapter only when fillList reports a change; an unchanged list
			// keeps its adapter.
			if (fillList(jsonResult.getString("recruits"), AllContRec, AllContRecIds, ListVRecruits))
				ListVRecruits.setAdapter(new ListArrayAdapterOrgRecruits(this, AllContRec.toArray(new String[0])));
			if (fillList(jsonResult.getString("members"), AllContMem, AllContMemIds, ListVMembers))
				ListVMembers.setAdapter(new ListArrayAdapterOrgMembers(this, AllContMem.toArray(new String[0])));
			if (fillList(jsonResult.getString("fights"), AllContFights, AllContFightsIds, ListVFights))
				ListVFights.setAdapter(new ListArrayAdapterOrgFights(this, AllContFights.toArray(new String[0])));
			if (fillList(jsonResult.getString("attacks"), AllContAttacks, null, ListVAttacks))
				ListVAttacks.setAdapter(new ListArrayAdapterOrgAttacks(this, AllContAttacks.toArray(new String[0])));
		} catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON (receiveOrgUpdate)..." + e.getMessage());
		}
	}

	// "##"-separated records, field 0 the id; false when the list is as it was and already shown
	private boolean fillList(String data, ArrayList<String> content, ArrayList<Integer> ids, ListView list) {
		// Data of 10 characters or fewer counts as no records: "7%%x##9%%y" is exactly 10
		// characters and yields none, while "17%%x##19%%y" yields ids 17 and 19. List.equals
		// compares element by element, so the Arrays.asList view matches an ArrayList holding the
		// same records.
		java.util.List<String> records = data.length() > 10 ? java.util.Arrays.asList(data.split("##")) : new ArrayList<String>();
		if (records.equals(content) && list.getAdapter() != null) return false;
		content.clear();
		content.addAll(records);
		if (ids != null) {
			ids.clear();
			// A non-numeric field 0 throws NumberFormatException after content was already
			// replaced; receiveOrgUpdate's catch then skips this list's adapter and every later
			// list.
			for (String record : records) ids.add(Integer.valueOf(record.split("%%")[0]));
		}
		return true;
	}

	/**
	 * Sends an organisation action for one member (or recruit); its reply reaches
	 * onResponseListener2.
	 */
	private void sendOrgAction(String function, String oneMemberId, String text, int number) {
		ActionTask = new DownloadTask(ActivityCrew.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
		ActionTask.paramFunction = function;
		ActionTask.paramVersion = "0.762";
		ActionTask.paramID = UserID;
		ActionTask.paramWorldId = WorldId;
		ActionTask.paramValue = oneMemberId;
		ActionTask.paramText = text;
		// number fills both paramPrice and paramAmount of the request.
		ActionTask.paramPrice = number;
		ActionTask.paramAmount = number;
		ActionTask.showWaitDialog = false;
		// A mission sent from the missions, targets or travel list closes the member form under it.
		if (memberMissionDialog != null && memberMissionDialog.isShowing()) memberDialog.dismiss();
		try {
			ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
		} catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("VermeerTag", "Exception: " + e.getMessage());
		}
	}

	/**
	 * Shared setup for the recruit, member, missions, targets and travel dialogs: window
	 * animation, no title, cancelable. requestWindowFeature runs before setContentView, the order
	 * Android requires.
	 */
	private Dialog newOrgDialog(int layout) {
		Dialog dialog = new Dialog(this);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * A recruit: hire him for his silver and gold, or take back his sale ([8] "1").
	 */
	private void showRecruitDialog(final String[] recruit) {
		// Recruit fields used: 0 id, 1 name, 3 silver price, 4 gold price, 5 skill, 8 sale flag. A
		// hire is checked first against the silver and gold tags set by showCounters; too little
		// of either shows a toast and sends nothing. Prices must be integers, as they are parsed
		// here.
		recruitDialog = newOrgDialog(R.layout.popup_org_recruit);
		((TextView) recruitDialog.findViewById(R.id.tVName)).setText(recruit[1]);
		((TextView) recruitDialog.findViewById(R.id.tVRecruitSkillLevel)).setText(recruit[5]);
		((TextView) recruitDialog.findViewById(R.id.tVPriceSilver)).setText(formatValue(recruit[3]));
		((TextView) recruitDialog.findViewById(R.id.tVPriceGold)).setText(recruit[4]);
		recruitDialog.findViewById(R.id.LinLayAbortSale).setVisibility(recruit[8].equals("1") ? View.VISIBLE : View.GONE);
		recruitDialog.findViewById(R.id.LinLayBuyButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ((Integer) findViewById(R.id.tVSilver).getTag() < Integer.parseInt(recruit[3])) {
					Toast.makeText(getApplicationContext(), getString(R.string.failLowSilver), Toast.LENGTH_LONG).show();
				} else if ((Integer) findViewById(R.id.tVGold).getTag() < Integer.parseInt(recruit[4])) {
					Toast.makeText(getApplicationContext(), getString(R.string.failLowGold), Toast.LENGTH_LONG).show();
				} else sendOrgAction("ORGHIREMEMBER", recruit[0], "", 0);
			}
		});
		recruitDialog.findViewById(R.id.LinLayAbortSale).setOnClickListener(new View.OnClickListener() {
			// paramText "recruit" makes receiveSellMemberAbort close this dialog on success.
			public void onClick(View v) { sendOrgAction("ORGSELLMEMBERABORT", recruit[0], "recruit", 0); }
		});
		recruitDialog.show();
	}

	/**
	 * A member: its missions, travel, sale, the care of its health, power and XP, its name and its
	 * fight strategy. What a state does not allow is hidden.
	 */
	private void showMemberDialog(final String[] member) {
		// Member fields used: 0 id, 1 name, 2 gender, 4 to 6 skill, health and power, 7 state, 8
		// city, 10 fight codes, 11 missions, 12 hospital text. The state picks the buttons: "free"
		// shows the missions, "preSale" the sale abort, "hospital" the speed-up, and any other
		// state the mission abort; rename, the XP conversions and the strategy always get the
		// listener.
		memberDialog = newOrgDialog(R.layout.popup_org_member);
		// Kept for receiveTargets: the id to request further pages, the city for its no-targets
		// text.
		memberId = Integer.valueOf(member[0]);
		memberCity = member[8];
		((TextView) memberDialog.findViewById(R.id.tVMemberName)).setText(member[1]);
		((TextView) memberDialog.findViewById(R.id.tVMemberState)).setText(member[7]);
		boolean free = member[7].equals("free");
		memberDialog.findViewById(R.id.LinLayMissions).setVisibility(free ? View.VISIBLE : View.GONE);
		memberDialog.findViewById(R.id.LinLaySellAbort).setVisibility(member[7].equals("preSale") ? View.VISIBLE : View.GONE);
		memberDialog.findViewById(R.id.LinLayAbortMission).setVisibility(free || member[7].equals("hospital") || member[7].equals("preSale") ? View.GONE : View.VISIBLE);
		memberDialog.findViewById(R.id.LinLayHospital).setVisibility(member[7].equals("hospital") ? View.VISIBLE : View.GONE);
		memberDialog.findViewById(R.id.LinLayXPBoost).setVisibility(ThisGameOrgXPBoosts > 0 ? View.VISIBLE : View.GONE);
		// One listener serves all nine buttons, told apart by view id.
		View.OnClickListener action = new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.LinLayMissions) showMissions(member);
				if (v.getId() == R.id.LinLaySellAbort) sendOrgAction("ORGSELLMEMBERABORT", member[0], "", 0);
				if (v.getId() == R.id.LinLayAbortMission) sendOrgAction("ORGMEMBERABORTMISSION", member[0], "", 0);
				// The hospital speed-up sends member field 12 as its text.
				if (v.getId() == R.id.LinLayHospital) sendOrgAction("ORGMEMBERHOSPITALSPEED", member[0], member[12], 0);
				// The XP boost sends text "1" and 1 as both price and amount.
				if (v.getId() == R.id.LinLayXPBoost) sendOrgAction("ORGMEMBERBOOSTXP", member[0], "1", 1);
				if (v.getId() == R.id.LinLayXP2Health) sendOrgAction("ORGMEMBERXP2HEALTH", member[0], "", 0);
				if (v.getId() == R.id.LinLayXP2Power) sendOrgAction("ORGMEMBERXP2POWER", member[0], "", 0);
				// The new name is trimmed and sent without any local check; receiveNameChange maps
				// the server's refusal codes to texts.
				if (v.getId() == R.id.LinLayRename)
					sendOrgAction("ORGSETMEMBERNAME", member[0], ((EditText) memberDialog.findViewById(R.id.eTNewName)).getText().toString().trim(), 0);
				if (v.getId() == R.id.LinLayStrategy) setFightStrategy(member[0], member[1], member[2], member[4], member[5], member[6], member[10]);
			}
		};
		for (int id : new int[]{R.id.LinLayMissions, R.id.LinLaySellAbort, R.id.LinLayAbortMission, R.id.LinLayHospital, R.id.LinLayXPBoost,
				R.id.LinLayXP2Health, R.id.LinLayXP2Power, R.id.LinLayRename, R.id.LinLayStrategy})
			memberDialog.findViewById(id).setOnClickListener(action);
		memberDialog.show();
	}

	/**
	 * The missions a member can take. Attacks first show their targets; travel shows the cities.
	 */
	private void showMissions(final String[] member) {
		// Missions are "#"-separated in member field 11, each "%"-separated into key, availability
		// ("0" ignores the click) and, for a sale, a price text. The key picks the path: travel
		// opens the city list, sell sends its price, the four TARGET_MISSIONS open the targets
		// list, and any other key is sent at once with its MISSIONS function.
		final String[] missions = member[11].split("#");
		memberMissionDialog = newOrgDialog(R.layout.popup_org_member_missions);
		ListView lVMissions = (ListView) memberMissionDialog.findViewById(R.id.lVMissions);
		lVMissions.setAdapter(new ListArrayAdapterOrgMembersMissions(this, missions));
		lVMissions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				String[] mission = missions[pos].split("%");
				if (mission[1].equals("0")) return;
				// For a sale every non-digit is stripped from field 2, so "1.500" becomes "1500"
				// and the price 1500; shareBashing sends text "1", the other direct missions "0".
				String function = MISSIONS.get(mission[0]);
				// Travel has no MISSIONS entry; its null function is not used on this path.
				if (mission[0].equals("travel")) showTravel(member);
				else if (mission[0].equals("sell")) sendOrgAction(function, member[0], "", Integer.parseInt(mission[2].replaceAll("[^0-9]", "")));
				else if (TARGET_MISSIONS.contains(mission[0])) showTargets(member, function, mission[0].equals("stealPaintingGallery") ? "gallery" : mission[0]);
				else sendOrgAction(function, member[0], mission[0].equals("shareBashing") ? "1" : "0", 0);
			}
		});
		memberMissionDialog.show();
	}

	/**
	 * Maps the twelve mission keys to server function names; the static block below fills it once.
	 */
	private static final java.util.Map<String, String> MISSIONS = new java.util.HashMap<String, String>();
	/**
	 * Missions that need a target first; stealPaintingGallery asks for targets in "gallery" mode,
	 * the other three use their own key as mode.
	 */
	private static final java.util.List<String> TARGET_MISSIONS = java.util.Arrays.asList("sabotageField", "wooWorkers", "stealFromField", "stealPaintingGallery");
	static {
		String[] pairs = {"sell", "ORGSELLMEMBER", "train", "ORGTRAINMEMBER", "bodyguard", "ORGMEMBERSTARTBODYGUARD", "plantProtect", "ORGMEMBERSTARTPROTECT",
				"guardGallery", "ORGMEMBERSTARTGUARDGALLERY", "sabotageField", "ORGMEMBERSTARTSABOTAGE", "wooWorkers", "ORGMEMBERSTARTWOOWORKERS",
				"shareBashing", "ORGMEMBERSTARTSHAREBASHING", "stealMoney", "ORGMEMBERSTARTMISSIONSTEALMONEY", "stealFromField", "ORGMEMBERSTARTMISSIONSTEALGOODS",
				"stealPainting", "ORGMEMBERSTARTMISSIONSTEALPAINTING", "stealPaintingGallery", "ORGMEMBERSTARTMISSIONSTEALPAINTINGGALLERY"};
		// Steps by 2: pairs[i] is the key and pairs[i + 1] its function.
		for (int i = 0; i < pairs.length; i += 2) MISSIONS.put(pairs[i], pairs[i + 1]);
	}

	/**
	 * Replaces the missions dialog with the targets dialog and loads the first page. The dismiss
	 * listener clears MissionDialogVisible, so pages arriving later are dropped. The send button
	 * stays hidden until a target is chosen, then sends the target id kept in the name view's tag.
	 */
	private void showTargets(final String[] member, final String function, String mode) {
		memberMissionDialog.dismiss();
		memberMissionDialog = newOrgDialog(R.layout.popup_org_member_targets);
		memberMissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) { MissionDialogVisible = false; }
		});
		lVAttTargets = (ListView) memberMissionDialog.findViewById(R.id.lVAttTargets);
		pBLoading = (ProgressBar) memberMissionDialog.findViewById(R.id.pBLoading);
		memberMissionDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.GONE);
		memberMissionDialog.findViewById(R.id.LinLayBuyButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendOrgAction(function, member[0], String.valueOf(memberMissionDialog.findViewById(R.id.tVTargetName).getTag()), 0);
			}
		});
		// Paging starts afresh: with LoadCount 0 receiveTargets clears the list again on the first
		// reply.
		AllTargets.clear();
		AllTargetsIds.clear();
		LoadCount = 0;
		Loaded = 0;
		// Set before the request, so its reply is accepted.
		MissionDialogVisible = true;
		memberMissionDialog.show();
		pBLoading.setVisibility(View.VISIBLE);
		getTargets(0, member[0], mode);
	}

	/**
	 * Replaces the missions dialog with a city list from ThisGameOrgCities in the same layout. A
	 * click sends SENDORGMEMBERTOCITY with the city's first "%" field and closes the list;
	 * sendOrgAction, seeing this dialog still open, also closes the member form.
	 */
	private void showTravel(final String[] member) {
		memberMissionDialog.dismiss();
		memberMissionDialog = newOrgDialog(R.layout.popup_org_member_missions);
		final String[] cities = ThisGameOrgCities.split("#");
		ListView lVCities = (ListView) memberMissionDialog.findViewById(R.id.lVMissions);
		lVCities.setAdapter(new ListArrayAdapterOrgMembersTravel(this, cities));
		lVCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				sendOrgAction("SENDORGMEMBERTOCITY", member[0], cities[pos].split("%")[0], 0);
				memberMissionDialog.dismiss();
			}
		});
		memberMissionDialog.show();
	}
}
