package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityCrew extends Activity {

    Boolean isLoading;
    private String UserID;
    private String memberCity;
    private Integer memberId;
    private Integer MaxDB;
    private Integer LoadCount;
    private Integer ScrollState;
    private Integer Loaded;
    private Integer listPosUsed;
    private Integer listPosUsedAni;
    private Integer WorldId;
    private Boolean WorldShowHelp;
    private Boolean setFightDragEnabled;
    static ArrayList<String> AllTargets = new ArrayList<String>();
    static ArrayList<Integer> AllTargetsIds = new ArrayList<Integer>();
    private ListView lVAttTargets;
    private ProgressBar pBLoading;
    private Boolean MissionDialogVisible;
    private Dialog memberMissionDialog;
    private DownloadTask DownloadTask, ActionTask;
    protected DownloadTask.OnResponseListener onResponseListener2;

    /**
     * Requests one page of targets for a member; localUrbanId is sent as the paging offset and the
     * mode as paramText. No wait dialog is shown, and the reply goes to onResponseListener2. A
     * failure to start is only logged, and only in debug mode.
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

    private void receiveTargets(String result)    {
        ListArrayAdapterAttPlantTargets Adapter;

        // Cleared before the visibility check, so a response that arrives after the dialog has
        // closed still ends the loading state.
        isLoading = false;

        // Results for a dialog that is no longer shown are dropped. Nothing is added and LoadCount
        // stays as it was.
        if (!MissionDialogVisible) return;
        pBLoading.setVisibility(View.GONE);

        String msgZero;
        String mode = "";
        String msgZeros[] = {};

        try {
            JSONObject json = new JSONObject(result);
            if (json.has("FUN")) {
                if (json.getString("FUN").equals("OrgGetPlantTargets")) {
                    // "NO" means there are no targets at all. The list is hidden, LoadCount is not
                    // advanced and the paging check at the end is skipped.
                    if (json.getString("targets").equals("NO")) {
                        TextView tVTargetNotPossible = (TextView) memberMissionDialog.findViewById(R.id.tVMissionNotPossible);
                        tVTargetNotPossible.setText(getString(R.string.crewMissionAttNo, memberCity));
                        tVTargetNotPossible.setVisibility(View.VISIBLE);
                        lVAttTargets.setVisibility(View.GONE);
                        return;
                    }
                    msgZero = json.getString("targets");
                    mode = json.getString("mode");
                    msgZeros = msgZero.split("#T#");
                }
            }
        } catch (Exception e) {
            if (ActivityMain.DebugMode)
                Log.v("ERROR", "Exception JSON..." + e.getMessage()  );
        }

        // The first page starts a fresh list. The lists are static, so they are shared by every
        // instance of this activity and keep rows from any earlier dialog until cleared here or by
        // an item click.
        if (LoadCount == 0) {
            AllTargets.removeAll(AllTargets);
            AllTargetsIds.removeAll(AllTargetsIds);
            lVAttTargets.setAdapter(null);
        }

        // Read before the adapter is replaced, because setAdapter resets the scroll position. It
        // is used below to restore the view on later pages.
        int listView = lVAttTargets.getFirstVisiblePosition();

        LoadCount++;

        String resultB[];
        for (int i = 0; i < msgZeros.length; i++) {
            Loaded++;
            // Each row is "id#TD#name#TD#picture..." as used here and in the click handler. Field
            // 0 must parse as an integer, and this loop is outside the try.
            resultB = msgZeros[i].split("#TD#");
            AllTargetsIds.add(  Integer.valueOf(resultB[0])  );
            AllTargets.add( msgZeros[i] );
        }

        // resize listView
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        ViewGroup.LayoutParams layoutParams = lVAttTargets.getLayoutParams();
        // Height in dp terms: screen height minus 300, clamped to 100..500, then capped at 20 plus
        // 50 per loaded row. On a 640 dp screen: 640 - 300 = 340, within range; with 3 rows the
        // cap is 20 + 3*50 = 170, so the list gets 170 dp.
        layoutParams.height = Math.round(height - dpToPx(300));
        if (layoutParams.height > dpToPx(500)) layoutParams.height = dpToPx(500);
        if (layoutParams.height < dpToPx(100)) layoutParams.height = dpToPx(100);
        int dyn = dpToPx(20) + (Loaded * dpToPx(50));
        if (layoutParams.height > dyn) layoutParams.height = dyn;
        lVAttTargets.setLayoutParams(layoutParams);
        lVAttTargets.requestLayout();

        // The adapter is rebuilt from the whole accumulated list on every page, not just from the
        // rows of this page.
        Adapter = new ListArrayAdapterAttPlantTargets(this, AllTargets.toArray(new String[0]), mode );
        lVAttTargets.setAdapter( Adapter);

        if (LoadCount > 1) {
            lVAttTargets.setSelectionFromTop(listView + 1, 0);
        } else {
            // The click listener is attached only once, on the first page that has rows. It
            // captures that page's mode for all later clicks.
            if (Loaded > 0) {
                final String fmode = mode;
                lVAttTargets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        listPosUsed = lVAttTargets.getFirstVisiblePosition();

                        lVAttTargets.setVisibility(View.GONE);
                        final TextView tTargetName = (TextView) memberMissionDialog.findViewById(R.id.tVTargetName);
                        tTargetName.setEnabled(true);
                        memberMissionDialog.findViewById(R.id.tVTarget).setEnabled(true);
                        memberMissionDialog.findViewById(R.id.iVTargetProfile).setEnabled(true);

                        String[] result = AllTargets.get(position).split("#TD#");

                        // Id 0 is shown as the generic "best" choice instead of a name. The raw id
                        // string is kept in the tag for sending.
                        if (AllTargetsIds.get(position) == 0) tTargetName.setText(getString(R.string.crewMissionBest)) ;
                        else tTargetName.setText( result[1] );
                        tTargetName.setTag(String.valueOf(result[0]));

                        ImageView iVTargetProfile = (ImageView) memberMissionDialog.findViewById(R.id.iVTargetProfile);
                        // Picture handling is skipped in "gallery" mode. A picture field of "0"
                        // keeps the default image.
                        if (!fmode.equals("gallery")) {
                            iVTargetProfile.setImageResource(R.drawable.new_player);
                            if (!result[2].equals("0")) {
                                String pic64 = ActivityMain.getBase64Pic(result[2], false, true);
                                if (!pic64.equals("0")) {
                                    // A result of "0", or one of 20 characters or fewer, is
                                    // treated as having no picture and leaves the default image.
                                    if (pic64.length() > 20)    {
                                        byte[] decodedString = Base64.decode(pic64, Base64.DEFAULT);
                                        iVTargetProfile.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                                    }
                                }
                            }
                        }

                        // remove list
                        AllTargets.removeAll(AllTargets);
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

                        memberMissionDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        // Restores an earlier scroll position by loading page after page until it is covered. With
        // MaxDB 20 and listPosUsed 45, pages at offsets 20 and 40 are requested. After the third
        // page, 3*20 = 60 >= 45, so the list scrolls to row 45 and the target is cleared.
        if (listPosUsed > 0) {
            if (LoadCount * MaxDB < listPosUsed) getTargets(LoadCount * MaxDB, String.valueOf(memberId), mode);
            else {
                lVAttTargets.setSelectionFromTop(listPosUsed, 0);
                listPosUsed = 0;
            }
        }
    }

    /**
     * Builds and shows the fight strategy dialog for one member. oneMemberTen holds the six phase
     * codes joined by "#".
     */
    private void setFightStrategy(final String oneMemberZero, String oneMemberOne, String oneMemberTwo, String oneMemberSeven, String oneMemberEight, String oneMemberNine, String oneMemberTen)    {

        memberMissionDialog = new Dialog(this);
        memberMissionDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        memberMissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        memberMissionDialog.setContentView(R.layout.popup_org_member_one_fight_strategy);
        memberMissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        memberMissionDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        memberMissionDialog.setCancelable(true);

        final LinearLayout linLayMemberPic = (LinearLayout) memberMissionDialog.findViewById(R.id.LinLayMemberPic);
        linLayMemberPic.setVisibility(View.INVISIBLE);

        final ImageView iVAttack1 = (ImageView) memberMissionDialog.findViewById(R.id.iVAttack1);
        final ImageView iVAttack2 = (ImageView) memberMissionDialog.findViewById(R.id.iVAttack2);
        final ImageView iVDefend1 = (ImageView) memberMissionDialog.findViewById(R.id.iVDefend1);
        final ImageView iVDefend2 = (ImageView) memberMissionDialog.findViewById(R.id.iVDefend2);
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

        // At least six fields are required, or the indexing below throws. The codes at, ab, dt and
        // db pick a background; any other code keeps the layout default.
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

        // The tag holds each phase's code. The buy button joins the tags back with "#" in phase
        // order, the same format that was parsed above.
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
                // Two-step button. The first press, with dragging still off, clears all six
                // phases, switches to random mode and turns dragging on. The next press sends the
                // data.
                if (setFightDragEnabled) {
                    ActionTask = new DownloadTask(ActivityCrew.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
                    ActionTask.paramFunction = "ORGMEMBERSETFIGHTDATA";
                    ActionTask.paramVersion = "0.762";
                    ActionTask.paramID = UserID;
                    ActionTask.paramWorldId = WorldId;
                    ActionTask.paramValue = oneMemberZero;
                    ActionTask.showWaitDialog = true;

                    // The six phase codes are sent only while the button text reads
                    // crewMissionFightSet. Any other text sends the random marker instead.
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

                    LinLayPhase1.setTag("");
                    LinLayPhase2.setTag("");
                    LinLayPhase3.setTag("");
                    LinLayPhase4.setTag("");
                    LinLayPhase5.setTag("");
                    LinLayPhase6.setTag("");

                    // Phase tags are now "" until filled again. Sending them as they are would
                    // give "#####".
                    setFightDragEnabled = true;

                }
            }
        });

        ImageView iVMemberPic = (ImageView) memberMissionDialog.findViewById(R.id.iVMemberPic);
        // Only "f" changes the picture; any other value keeps the layout default.
        if (oneMemberTwo.equals("f")) iVMemberPic.setImageResource(R.drawable.crew_woman);

        TextView tVMemberName = (TextView) memberMissionDialog.findViewById(R.id.tVMemberName);
        tVMemberName.setText(oneMemberOne);
        TextView tVRecruitSkillLevel = (TextView) memberMissionDialog.findViewById(R.id.tVRecruitSkillLevel);
        tVRecruitSkillLevel.setText(oneMemberSeven + " / 20");
        TextView tVHealthLevel = (TextView) memberMissionDialog.findViewById(R.id.tVHealthLevel);
        tVHealthLevel.setText(oneMemberEight + "%");
        TextView tVPowerLevel = (TextView) memberMissionDialog.findViewById(R.id.tVPowerLevel);
        tVPowerLevel.setText(oneMemberNine + " / 20");

        // With help turned off, the whole help header is hidden.
        if (WorldShowHelp) {
            final TextView tVFightInfo = (TextView) memberMissionDialog.findViewById(R.id.tVFightInfo);
            final ImageView iVExpandFightDesc = (ImageView) memberMissionDialog.findViewById(R.id.iVExpandFightDesc);
            final LinearLayout LinLayHelpFightHead = (LinearLayout) memberMissionDialog.findViewById(R.id.LinLayHelpFightHead);
            LinLayHelpFightHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playPunch(iVExpandFightDesc);
                    final Handler handler = new Handler();
                    // The 300 ms delay lets the press feedback on the icon show before the
                    // description replaces it.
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

        final ImageView iVMemberClose = (ImageView) memberMissionDialog.findViewById(R.id.iVMemberClose);
        // Hidden until popUpView shows it, so the dialog can only be closed by Back or an outside
        // touch until then.
        iVMemberClose.setVisibility(View.INVISIBLE);
        iVMemberClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPunch(v);
                final Handler handler = new Handler();
                // Dismissal waits 300 ms so the press feedback is visible before the dialog goes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        memberMissionDialog.dismiss();
                    }
                }, 300);
            }
        });

        final Handler handler = new Handler();
        // Runs 500 ms after the call, as the dialog appears. The member picture is passed 0 and
        // the close icon 1000.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popUpView(linLayMemberPic, 0);
                popUpView(iVMemberClose, 1000);
            }
        }, 500);

        memberMissionDialog.show();

        // Turning dragging off on dismiss means the next dialog starts again with the first-press
        // step of the buy button.
        memberMissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setFightDragEnabled = false;
            }
        });

    }


}
