package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONObject;

/*
 * Crew screen: response handlers for crew actions, the back and menu
 * navigation, and the animated switching between crew panels.
 */
public class ActivityCrew extends Activity {

    /**
     * Holds the most recent action request; each new action replaces it.
     */
    private DownloadTask ActionTask; // AsyncTask for Actions to server
    private DownloadTask DownloadTask;

    private String UserID;
    private Integer WorldId;

    /**
     * Closed on OK by the abort, hospital and name-change handlers.
     */
    private Dialog memberDialog; // Dialog for Member
    /**
     * Closed on OK by the four steal handlers.
     */
    private Dialog memberMissionDialog;

    //Linearlayouts die ein- und ausgeblendet werden
    private LinearLayout linLayMyOrganisation;
    private LinearLayout linLayRecruit;
    private LinearLayout linLayFightSub;
    private LinearLayout linLayAttacks;


    /**
     * The full-size panels. The first half of onClickMainMenue hides the current one before
     * another is shown.
     */
    private LinearLayout linLayMyOrganisationFull;
    private LinearLayout linLayRecruitFull;
    private LinearLayout linLayFightFull;
    private LinearLayout linLayAttacksFull;


    /**
     * "" means the overview tiles are shown; any other value is the name of the open panel. It
     * must be set before the first menu click.
     */
    private String menueState; // Aktueller Zustand im Menue
    /**
     * Passed to every ActionTask built in onClickMainMenue.
     */
    protected DownloadTask.OnResponseListener onResponseListener2; // Definiert eine Methode, die nachdem die Daten geladen wurden ausfuehrt wird


    private ListView ListVMembers;
    private ListView ListVFights;
    private ListView ListVRecruits;

    /**
     * Die Methode wir aufgerufen sobald die Antwort vom Server erhalten wurde.
     *
     * @param MSG Antwortkommando des Servers
     */
    private void receiveStealFromFields(final String MSG) {
        // Handles the reply to a steal-from-fields mission start. Replies with any other FUN are
        // ignored, so the same listener can receive them safely. A reply without RES shows
        // nothing. A parse error or a missing "kind" ends in the catch, and the user sees nothing.
        JSONObject METADATA;
        try {
            METADATA = new JSONObject(MSG);
            if (METADATA.has("FUN") && METADATA.getString("FUN").equals("OrgMemberMissionStartStealGoods")) {
                if (METADATA.has("RES")) {
                    if (METADATA.getString("RES").equals("Ok")) {
                        String Message = "";
                        // Later lines overwrite earlier ones. A kind other than Plantage, Mine or
                        // Trade leaves the message empty, and unlike the error branch there is no
                        // fallback to the raw value.
                        Message = METADATA.getString("kind").equals("Plantage")? getString(R.string.crewMissionStealFromFieldStart):Message;
                        Message = METADATA.getString("kind").equals("Mine")? getString(R.string.crewMissionStealFromMineStart):Message;
                        Message = METADATA.getString("kind").equals("Trade")? getString(R.string.crewMissionStealFromTradeStart):Message;
                        (new AlertDialog.Builder(this)).setMessage(Message).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Pressing OK also closes the mission dialog behind the alert.
                                // Dismissing the alert with back skips this listener and leaves
                                // that dialog open.
                                if(memberMissionDialog.isShowing()) {
                                    memberMissionDialog.dismiss();
                                }
                            }
                        }).show();
                    } else {
                        String Message = "";

                        // Known error codes map to their own texts; any other RES is shown to the
                        // user as the raw code.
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
            // Errors are swallowed here; outside DebugMode nothing is logged.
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
        // Follows the same pattern as the fields handler, for FUN "OrgMemberStartStealMoney". Both
        // the success and the error alert close memberMissionDialog on OK.
        JSONObject METADATA;
        try {
            METADATA = new JSONObject(MSG);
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
        // Follows the same pattern, for FUN "OrgMemberStartStealPainting".
        JSONObject METADATA;
        try {
            METADATA = new JSONObject(MSG);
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
        // Follows the same pattern, for FUN "OrgMemberMissionStealPaintingGallery".
        JSONObject METADATA;
        try {
            METADATA = new JSONObject(MSG);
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
        // Unlike the steal handlers, OK here closes memberDialog, not the mission dialog. Not
        // enough gold is handled as an error in this reply.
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
        // OK closes memberDialog. Only the member-unavailable error has its own text; any other
        // code is shown raw.
        JSONObject METADATA;
        try {
            METADATA = new JSONObject(MSG);
            if (METADATA.has("FUN") && METADATA.getString("FUN").equals("OrgMemberAbortMission")) {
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
                        // getUpdate(false) runs before the alert is built, so the refresh starts
                        // without waiting for OK.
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

                        // Each known rejection of the new name gets its own text; unknown codes
                        // are shown as the raw RES.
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
        // CLEAR_TOP with SINGLE_TOP reuses an ActivityMain already on the back stack and drops the
        // activities above it, instead of stacking a new one.
        Intent myIntent = new Intent(ActivityCrew.this, ActivityMain.class); // Gehe zurück zur Main Activity
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION); // Cleart Intents
        this.startActivity(myIntent);
        // This is called right after startActivity so the slide applies to that transition.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right); // Animiert
        super.onBackPressed();
        this.finish(); // Beendet Activity
    }

    /**
     * Die Methode wird aufgerufen, wenn die Zurück in der ActionBar gedrückt wird
     */
    public void onClickBack(View view) {
        // The action bar back button goes through onBackPressed, so both take the same path.
        this.onBackPressed();
    }

    /**
     * Die Methode wird aufgerufen, wenn auf das Goldsymbol geklickt wird
     */
    public void onClickGold(View view) {
        Bundle pinnbundle = new Bundle();
        // Tells ActivityGold that it was opened from "Crew".
        pinnbundle.putString("from", "Crew");

        Intent myIntent = new Intent(ActivityCrew.this, ActivityGold.class); // Gehe zur Gold Activity
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION); // Cleart Intents
        myIntent.putExtras(pinnbundle);
        // This activity is not finished here. If an ActivityGold already sits below it, CLEAR_TOP
        // removes this activity from the stack.
        this.startActivity(myIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out); // Animiert
    }

    /**
     * Die Methode wird aufgerufen, wenn auf das Untermenue geklickt wird
     */
    public void onClickMainMenue(View view) {
        // Switches between the overview (menueState "") and the panels "MyOrganisation",
        // "Recruit", "Attacks" and "Fight", reached through the view tags "Member", "Recruit",
        // "Attacks" and "Fight". Left to right the order is: overview, Member, Recruit, Attacks,
        // Fight. Moving to a later panel uses push_out_left for the old one and pull_in_right for
        // the new one; moving back uses the opposite pair. Every view routed here needs a non-null
        // tag, because getTag().equals is called without a check, and menueState must not be null.
        playPunch(view);

        // The first half only hides the current panel and leaves menueState unchanged, so at most
        // one of these blocks runs. The second half then reads the old state to choose the
        // incoming direction, and only then sets the new state.
        Animation myFadeInAnimation;
        // In the overview, "Home" is where the user already is, so the method returns before
        // anything animates.
        if(menueState.equals("")) {
            if(view.getTag().equals("Home")) {
                return; // Cursor ist schon hier
            }
            else {
                // When leaving the overview, one animation instance is shared by all four tiles.
                // startAnimation is called before GONE, so the push-out starts while each tile is
                // still visible.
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
                        // The member list is hidden only when the push-out ends, so it stays drawn
                        // during the slide.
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
                // From Recruit, Fight and Attacks lie to the right, so the panel leaves to the
                // left; going to Member it leaves to the right.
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
                // Fight is the only panel to the right of Attacks.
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
                // Fight is the rightmost panel, so it always leaves to the right.
                myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right);
                myFadeInAnimation.setFillAfter(false);
                linLayFightFull.startAnimation(myFadeInAnimation);
                linLayFightFull.setVisibility(View.GONE);
            }
        }

        // =====================================================================================
        if(!menueState.equals("MyOrganisation")&&view.getTag().equals("Member")) {
            // Member is the leftmost panel: entered from the overview it uses pull_in_right, from
            // any other panel pull_in_left.
            if(menueState.equals("")) {
                myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
            } else {
                myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
            }
            // The 400 ms start offset lets the old panel's push-out run before this one slides in,
            // and fillAfter keeps it at its end position. Each incoming block tests the state
            // before it assigns a new one, and the tags are distinct, so only one incoming block
            // runs per click.
            myFadeInAnimation.setStartOffset(400);
            myFadeInAnimation.setFillAfter(true);
            linLayMyOrganisationFull.startAnimation(myFadeInAnimation);
            linLayMyOrganisationFull.setVisibility(View.VISIBLE);
            ListVMembers.setVisibility(View.VISIBLE);
            menueState = "MyOrganisation";

            // The fights list and the attacks panel are hidden here explicitly, so neither stays
            // on screen under the member panel.
            ListVFights.setVisibility(View.GONE);

            linLayAttacksFull.setVisibility(View.GONE);
        }
        // ------------------------------------------------------------
        if(!menueState.equals("Recruit")&&view.getTag().equals("Recruit")) {
            // Coming back from Fight or Attacks means moving left; from the overview or Member it
            // means moving right.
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
            // The overview, Member and Recruit all lie to the left of Attacks.
            if(menueState.equals("")||menueState.equals("Recruit")||menueState.equals("MyOrganisation")) {
                myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
            } else {
                myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left );
            }
            myFadeInAnimation.setStartOffset(400);
            myFadeInAnimation.setFillAfter(true);
            linLayAttacksFull.startAnimation(myFadeInAnimation);
            linLayAttacksFull.setVisibility(View.VISIBLE);

            // Attacks has no list of its own, so all three lists are hidden.
            ListVMembers.setVisibility(View.GONE);
            ListVRecruits.setVisibility(View.GONE);
            ListVFights.setVisibility(View.GONE);

            menueState = "Attacks";
        }

        // ------------------------------------------------------------
        if(!menueState.equals("Fight")&&view.getTag().equals("Fight")) {
            // Fight is rightmost, so it is always entered with pull_in_right.
            myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
            myFadeInAnimation.setStartOffset(400);
            myFadeInAnimation.setFillAfter(true);
            linLayFightFull.startAnimation(myFadeInAnimation);
            linLayFightFull.setVisibility(View.VISIBLE);
            menueState = "Fight";

            ListVMembers.setVisibility(View.GONE);
            linLayAttacksFull.setVisibility(View.GONE);

            ListVFights.setVisibility(View.VISIBLE);

            // The server is told about new fights only while the marker is visible and a network
            // is available. Without a network the marker stays visible, so the request is tried
            // again the next time Fight opens.
            if(findViewById(R.id.tVFightsNewMenue).getVisibility()==View.VISIBLE && ActivityMain.isNetworkAvailable((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                popDownView(findViewById(R.id.tVFightsNewMenue), 500);
                // A new DownloadTask is built for each request because an AsyncTask can be
                // executed only once. The previous ActionTask reference is overwritten, and the
                // reply goes to onResponseListener2.
                ActionTask = new DownloadTask(ActivityCrew.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
                ActionTask.paramFunction = "SETORGCONFNEWFIGHTS";
                ActionTask.paramVersion = "0.762";
                ActionTask.paramID = UserID;
                ActionTask.paramWorldId = WorldId;
                // The request runs in the background without a wait dialog, so the panel switch is
                // not held up.
                ActionTask.showWaitDialog = false;
                try {
                    // A failure to start is only logged, and only in DebugMode. By then the marker
                    // has already been popped down.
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
            // Tapping the crew header or the members label from any panel brings back the four
            // overview tiles with the same delayed pull-in, and resets menueState to "".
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
}
