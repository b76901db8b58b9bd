package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

// Die Activity zur Verwaltung der Organisation
public class ActivityCrew extends Activity {
    
    /**
     * Time in milliseconds between two polls, here 60 s.
     */
    private static final int POLL_INTERVAL = 60000;
    
    private static final String LOG_TAG = "VermeerTag";
    
    /**
     * Kept apart from tickHandler so that clearing mHandler in the poll task does not stop the
     * animation.
     */
    private Handler mHandler = new Handler();
    /**
     * secTickTimer posts itself again on every run, so only removing its callbacks from this
     * handler stops the animation.
     */
    private Handler tickHandler = new Handler();
    
    private DownloadTask DownloadTask;
    /**
     * Used for all actions and answered by onResponseListener2. The field DownloadTask is only for
     * GETORGUPDATE, so an update and an action can run at the same time.
     */
    private DownloadTask ActionTask;
    
    // Verschiedene View / UI Objekte
    private ListView lVAttTargets;
    
    private ImageView iVAnimate;
    
    private LinearLayout linLayFightSub;
    private LinearLayout linLayRecruitFull;
    private LinearLayout linLayRecruit;
    private LinearLayout linLayAttacks;
    private LinearLayout linLayMyOrganisation;
    
    private LinearLayout linLayMyOrganisationFull;
    private LinearLayout linLayAttacksFull;
    private LinearLayout linLayFightFull;
    
    private LinearLayout LinLayButtons;
    
    private ListView ListVMembers;
    private ListView ListVRecruits;
    private ListView ListVFights;
    private ListView ListVAttacks;
    
    private ProgressBar pBLoading;
    
    // Dialoge
    private Dialog recruitDialog;
    private Dialog memberDialog;
    private Dialog memberMissionDialog;
    private Dialog confirmMsgDialog;
    
    private DecimalFormat f2;
    
    // Gespeicherte Daten der Stadt
    private String ThisGameDate;
    private String ThisGameGold;
    private String ThisGameSilver;
    private String ThisGameCity;
    
    private String UserID;
    
    /**
     * Stays 0 until a world is set.
     */
    private Integer WorldId = 0;
    
    // Gespeicherte Daten über die Organisation
    private Integer ThisGameOrgBoosts = 0;
    private Integer ThisGameOrgBoostXPAdd = 0;
    private Integer ThisGameNewOrgRecruits = 0; // Anzahl neuer Rekruten die wir
                                                // haben
    private Integer ThisGameOrgFreeMembers = 0; // Anzahl freier Mitglieder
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
     * Field initializers run in the order they are written, and ThisGameOrgNewFights was itself
     * copied from ThisGameOrgAttacks while that was still 0. So this value and every other field
     * copied from ThisGameOrgNewFights starts at 0. Reordering these fields would change that.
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
    
    private String menueState = "";
    
    private Boolean AnimateOn = false;
    
    // Verwaltungs variablen
    private long lastUpdate = 0;
    
    private Boolean recDiaShow = false;
    private Boolean memDiaShow = false;
    private Boolean dialogConfirmMsg = false;
    private Boolean setFightDragEnabled = false;
    private Boolean MissionDialogVisible = false;
    
    private SharedPreferences ArtTraderPrefs;
    private SharedPreferences ArtTraderGlobalPrefs;
    
    // Werte für die Listen (Rekruten / Mitglieder / Kämpfe / Anschläge / Ziele)
    static ArrayList<String> AllContRec = new ArrayList<String>();
    /**
     * These lists are static, so their contents outlive a single activity instance and are shared
     * by every instance.
     */
    static ArrayList<Integer> AllContRecIds = new ArrayList<Integer>();
    
    static ArrayList<String> AllContMem = new ArrayList<String>();
    static ArrayList<Integer> AllContMemIds = new ArrayList<Integer>();
    
    static ArrayList<String> AllContFights = new ArrayList<String>();
    static ArrayList<Integer> AllContFightsIds = new ArrayList<Integer>();
    
    static ArrayList<String> AllContAttacks = new ArrayList<String>();
    
    static ArrayList<String> AllTargets = new ArrayList<String>();
    static ArrayList<Integer> AllTargetsIds = new ArrayList<Integer>();
    
    private Boolean doubleMission = false;
    
    // Lade Status der Listen
    private Integer MaxDB = 50;
    private Integer Loaded = ThisGameOrgNewFights;
    private Integer LoadCount = ThisGameOrgNewFights;
    private Boolean isLoading = false;
    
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
        @Override
        public void run() {
            if (ActivityMain.DebugMode) {
                Log.d(LOG_TAG, "Running Organisation Poll Task task...");
            }
            
            // Clearing every pending post on mHandler first keeps the poll from ever being queued
            // twice, however often run() is triggered.
            mHandler.removeCallbacksAndMessages(null);
            
            // In offline mode the method returns before posting itself again, so polling stops
            // until something posts mPollTask anew.
            if (ActivityMain.runOffline) {
                return;
            }
            
            // A lastUpdate of 0 means no update has happened yet, so one is fetched at once. For
            // example, an update 10 s ago skips this round, and the next check comes 60 s later.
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
        @Override
        public void run() {
            
            // Switching the image every 500 ms gives one full blink cycle per second. iVAnimate
            // must be set before this runnable is first posted.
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
        
        @Override
        public void onSuccess() {
            
            // Inside this class the simple name DownloadTask in an expression means the field, not
            // the type. The listener checks whatever task the field holds when the response
            // arrives, not necessarily the task that fired.
            if (DownloadTask.paramFunction.equals("GETORGUPDATE")) {
                
                // The result is only passed on when CheckForErrors returns true. Any other
                // paramFunction arriving at this listener is ignored.
                if (CheckForErrors(DownloadTask)) {
                    receiveOrgUpdate(DownloadTask.result);
                }
                
            }
        }
        
        @Override
        public void onFailure(String errorMessage) {
            
            // Fehlermeldung auf der Seite anzeigen
            if (ActivityMain.DebugMode) {
                Log.v("TMP", "Error: " + errorMessage);
            }
            
            // The same timeout text is shown whatever errorMessage says. errorMessage itself only
            // reaches the log in debug mode.
            final TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorTimeout));
            tVError.setVisibility(View.VISIBLE);
            
            // Each failure posts its own hide after 10 s. An earlier hide can therefore remove a
            // message shown by a later failure before its full 10 s.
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
        
        @Override
        public void onSuccess() {
            
            // These checks are separate ifs, not else-ifs, but paramFunction can equal only one of
            // the names. After most actions getUpdate(false) runs even when CheckForErrors fails,
            // so the lists are refreshed in either case.
            if (ActionTask.paramFunction.equals("ORGGETPLANTTARGETS")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveTargets(ActionTask.result);
                }
                
            }
            // No error check here; only the refresh follows.
            if (ActionTask.paramFunction.equals("SENDORGMEMBERTOCITY")) {
                getUpdate(false);
            }
            if (ActionTask.paramFunction.equals("ORGHIREMEMBER")) {
                
                if (CheckForErrors(ActionTask)) {
                    receiveOrgHireMember(ActionTask.result);
                }
                getUpdate(false);
            }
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
            
            // These three actions refresh and then play their animation on the member list without
            // calling CheckForErrors.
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
            // Unlike the other actions, a name change does not request a refresh.
            if (ActionTask.paramFunction.equals("ORGSETMEMBERNAME")) {
                if (CheckForErrors(ActionTask)) {
                    receiveNameChange(ActionTask.result);
                }
            }
            
        }
        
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
}
