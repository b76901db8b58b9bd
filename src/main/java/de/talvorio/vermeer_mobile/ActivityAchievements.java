/*
 * Loads the player's achievement list from the game server, shows it in a list, and lets the
 * player claim a finished, unclaimed entry with a coin animation and a reward request. onCreate
 * reads the world id, user id and music and sound flags from shared preferences, then
 * getAchievementData starts a DownloadTask. The listener onResponseListener passes each response
 * through CheckForErrors and then receiveAchievements. The AchievementTask field is shared state:
 * the listener always reads that field, so the task started last decides what the listener sees.
 * Music runs only while the screen is resumed, if enabled.
 */
package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.ScaleModifier;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityAchievements extends Activity {
    /**
     * Read once from preferences, with "" if missing. It is sent as paramID with both requests and
     * shown in the user-check dialog.
     */
    private String UserID;
    private SharedPreferences ArtTraderGlobalPrefs;
    private ImageView iVClose;
    private ListView listVAchievements;
    private Integer WorldId = 0;
    /**
     * Read in onCreate and used by onResume and onPause to start and stop the music service.
     */
    private Boolean WorldMusic = true;
    private Boolean WorldSounds = true;

    /**
     * The lists are static, so they are shared by every instance of this screen. Each entry is the
     * raw "%%"-joined string, and its id sits at the same index in AllAchievementsIds.
     */
    static ArrayList<String> AllAchievements = new ArrayList<>();
    static ArrayList<Integer> AllAchievementsIds = new ArrayList<>();
    ListArrayAdapterAchievements adapter;
    /**
     * This points to the task started last. getAchievementData and the reward click both assign
     * it, and onResponseListener reads it when a response arrives.
     */
    private DownloadTask AchievementTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The keys are read with defaults, so a missing world id gives 0, a missing user id gives
        // "" and the music flag defaults to true.
        ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", Context.MODE_PRIVATE);
        WorldId = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId", 0);
        UserID = ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId", "");
        WorldMusic = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true);
        WorldSounds = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldSounds", true);

        listVAchievements = (ListView) findViewById(R.id.lVAchievements);
        // With ALWAYS_SCROLL the list jumps to its bottom whenever its data changes.
        listVAchievements.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listVAchievements.setBackgroundColor(Color.TRANSPARENT);
        // A transparent cache colour hint keeps the transparent list from being painted with an
        // opaque background while it scrolls.
        listVAchievements.setCacheColorHint(Color.TRANSPARENT);

        iVClose = (ImageView) findViewById(R.id.iVClose);
        iVClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close icon does the same as the back button.
                onBackPressed();
            }
        });

        // The list request is sent as soon as the screen is built, and its result arrives later
        // through onResponseListener.
        getAchievementData();

    }

    /**
     * Builds a GETACHIEVEMENTS request from the user id, world id and version string, and asks the
     * task to show its wait dialog with the please-wait text.
     */
    private void getAchievementData() {
        AchievementTask = new DownloadTask(ActivityAchievements.this, getString(R.string.pleaseWaitMsg), onResponseListener);
        AchievementTask.paramFunction = "GETACHIEVEMENTS";
        // The same version string is sent with the reward request. CheckForErrors reacts to the
        // task's ResultVersionCheck flag.
        AchievementTask.paramVersion = "0.762";
        AchievementTask.paramID = UserID;
        AchievementTask.paramWorldId = WorldId;
        AchievementTask.showWaitDialog = true;
        try {
            AchievementTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
        }
        catch (Exception e) {
            // If starting the task throws, the exception is only logged, and only when
            // ActivityMain.DebugMode is set.
            if (ActivityMain.DebugMode) Log.v("VermeerTag", "Exception: " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started on every resume and stopped on every pause, so the music plays only while this
        // screen is in the foreground.
        if (WorldMusic) startService( new Intent( this, ServiceBackgroundMusic.class ) );
    }

    @Override
    public void onPause() {
        super.onPause();
        if (WorldMusic) stopService( new Intent( this, ServiceBackgroundMusic.class ) );
    }

    // Receive Achievements
    private void receiveAchievements(String receiverString) {
        // The response must have FUN "getAchievements" and RES "Ok". Otherwise nothing in the list
        // changes and no error text shows. A parse failure or a missing "allAchievements" key goes
        // to the catch below.
        try {
            JSONObject AchievementsJSON = new JSONObject(receiverString);

            if(AchievementsJSON.has("FUN") && AchievementsJSON.getString("FUN").equals("getAchievements")
                    && AchievementsJSON.has("RES") && AchievementsJSON.getString("RES").equals("Ok") ) {
                String tmpAchievements = AchievementsJSON.getString("allAchievements");
                // Entries are separated by "##" and their fields by "%%". An empty
                // "allAchievements" splits to one empty entry, so Integer.valueOf throws below, the
                // list stays empty and the error text shows.
                String[] tmpAllAchievements = tmpAchievements.split("##");

                // removeAll on the list itself empties it, so a new response replaces the old
                // entries. The adapter is detached first, so the list never shows rows for the
                // entries being rebuilt.
                AllAchievements.removeAll(AllAchievements);
                AllAchievementsIds.removeAll(AllAchievementsIds);
                listVAchievements.setAdapter(null);

                for (int i=0; i<tmpAllAchievements.length; i++) {
                    String[] DetailAchievement = tmpAllAchievements[i].split("%%");
                    // A non-numeric id throws here, and the outer catch shows the error text. The lists
                    // then keep only the entries before it and no adapter is set.
                    AllAchievementsIds.add(Integer.valueOf(DetailAchievement[0]));
                    // The whole raw string is kept, not just the id, because the click handler
                    // splits it again to read its fields.
                    AllAchievements.add(tmpAllAchievements[i]);
                }
                // The array keeps the order of AllAchievements, so list position i is entry
                // AllAchievements.get(i) in the click handler.
                String[] AllAchievementsArray = AllAchievements.toArray(new String[0]);
                ListArrayAdapterAchievements adapter = new ListArrayAdapterAchievements(this, AllAchievementsArray);
                listVAchievements.setAdapter(adapter);


                // A new click listener is set on each successful list response and replaces the
                // one before it.
                listVAchievements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        playPunch(view);
                        // Take the entry "12%%a%%0%%b%%gold%%3%%100": field 0 is 12, field 2 is
                        // "0", field 4 is "gold", field 5 is "3" and field 6 is "100". Up to seven
                        // fields are read here, outside the parsing try block.
                        String[] DetailAchievement = AllAchievements.get(position).split("%%");
                        // The entry is claimable only when field 2 is "0" and field 6 is "100", as
                        // in the example above. With field 2 "1" the taken toast shows. With "0"
                        // and, say, "60" the not-ready toast shows. Any other field 2 value does
                        // nothing.
                        if (DetailAchievement[2].equals("0") && DetailAchievement[6].equals("100")) {
                            // A full-screen dialog with a transparent background and no dim draws
                            // the coins over the list while the list stays visible.
                            final Dialog AniCoinsDialog = new Dialog(ActivityAchievements.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                            AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
                            AniCoinsDialog.setCancelable(true);
                            AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            AniCoinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            AniCoinsDialog.show();

                            // Coin 1 runs 1400 ms, coin 2 runs 100 + 1300 and coin 3 runs 200 +
                            // 1200, so each ends at 1400 ms and the dialog closes at 1500 ms.
                            // isShowing is checked because the dialog is cancelable and may
                            // already be gone.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (AniCoinsDialog.isShowing()) AniCoinsDialog.dismiss();
                                }
                            }, 1500);

                            final ImageView iVCoin = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin);
                            final ImageView iVCoin2 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin2);
                            final ImageView iVCoin3 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin3);

                            // Field 4 "gold" picks the gold drawable, and any other value picks
                            // silver. The same name goes to shotGood, which looks the drawable up
                            // by this name.
                            if (DetailAchievement[4].equals("gold")) {
                                iVCoin.setImageResource(R.drawable.coins_gold_animation);
                                iVCoin2.setImageResource(R.drawable.coins_gold_animation);
                                iVCoin3.setImageResource(R.drawable.coins_gold_animation);
                                shotGood(view, "coins_gold_animation");
                            } else {
                                iVCoin.setImageResource(R.drawable.coins_silver_animation);
                                iVCoin2.setImageResource(R.drawable.coins_silver_animation);
                                iVCoin3.setImageResource(R.drawable.coins_silver_animation);
                                shotGood(view, "coins_silver_animation");
                            }

                            // Random Rotate Coins
                            iVCoin.setRotation((float) (Math.random() * 360));
                            iVCoin2.setRotation((float) (Math.random() * 360));
                            iVCoin3.setRotation((float) (Math.random() * 360));

                            // Start height of the coins, measured from the list's position on screen
                            final int[] listVAchievementsLocation = new int[2];
                            ((ListView) findViewById(R.id.lVAchievements)).getLocationOnScreen(listVAchievementsLocation);
                            // The coins start 450 dp below the list's top on screen. For example,
                            // a top at 200 px on a 320 dpi screen gives 200 + 900 = 1100 px.
                            int coinPosY = listVAchievementsLocation[1] + dpToPx(450);
                            int coinPosX = listVAchievementsLocation[0];
                            dpToPx(40);

                            // Coin 1
                            AnimationSet animationSet = new AnimationSet(false);
                            // Casting Math.random() * 50 to int gives 0 to 49, so this coin starts
                            // between 0 and 49 dp below coinPosY.
                            ArcTranslateAnimation arcTranslateAnimation = new ArcTranslateAnimation(Animation.ABSOLUTE, 300, Animation.ABSOLUTE, 700, Animation.ABSOLUTE, coinPosY + dpToPx((int) (Math.random() * 50)), Animation.ABSOLUTE, 0);
                            // With fill-after the coin keeps its end state once the arc is done.
                            // The listener below makes it visible only when the animation actually
                            // starts.
                            arcTranslateAnimation.setDuration(1400);
                            arcTranslateAnimation.setFillAfter(true);
                            arcTranslateAnimation.setInterpolator(new DecelerateInterpolator());
                            arcTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    iVCoin.setVisibility(View.VISIBLE);
                                }
                                @Override
                                public void onAnimationEnd(Animation animation) { }
                                @Override
                                public void onAnimationRepeat(Animation animation) { }
                            });
                            animationSet.addAnimation(arcTranslateAnimation);
                            // The fade starts at 1100 ms and lasts 400 ms, so it ends at 1500 ms,
                            // when the dialog is dismissed. The same AlphaAnimation object is
                            // added to all three sets.
                            AlphaAnimation alphaAni = new AlphaAnimation(1f, 0f);
                            alphaAni.setStartOffset(1100);
                            alphaAni.setDuration(400);
                            animationSet.addAnimation(alphaAni);
                            // This clears any animation still on coin 1 before the new set starts.
                            iVCoin.clearAnimation();
                            iVCoin.startAnimation(animationSet);

                            // Coin 2
                            animationSet = new AnimationSet(false);
                            arcTranslateAnimation = new ArcTranslateAnimation(Animation.ABSOLUTE, 300, Animation.ABSOLUTE, 600, Animation.ABSOLUTE, coinPosY + dpToPx((int) (Math.random() * 50)), Animation.ABSOLUTE, 0);
                            arcTranslateAnimation.setDuration(1300);
                            arcTranslateAnimation.setFillAfter(true);
                            arcTranslateAnimation.setInterpolator(new DecelerateInterpolator());
                            // A 100 ms offset starts coin 2 just after coin 1.
                            arcTranslateAnimation.setStartOffset(100);
                            arcTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    iVCoin2.setVisibility(View.VISIBLE);
                                }
                                @Override
                                public void onAnimationEnd(Animation animation) { }
                                @Override
                                public void onAnimationRepeat(Animation animation) { }
                            });
                            animationSet.addAnimation(arcTranslateAnimation);
                            animationSet.addAnimation(alphaAni);
                            // Field 5 sets how many coins fly. "1" animates only coin 1, "2" adds
                            // coin 2, and any other value animates all three.
                            if (!DetailAchievement[5].equals("1")) iVCoin2.startAnimation(animationSet);

                            // Coin 3
                            animationSet = new AnimationSet(false);
                            // Coin 3 starts above coinPosY, by 30 dp plus a random 0 to 49 dp.
                            arcTranslateAnimation = new ArcTranslateAnimation(Animation.ABSOLUTE, 300, Animation.ABSOLUTE, 700, Animation.ABSOLUTE, coinPosY - dpToPx((int) (Math.random() * 50)) - dpToPx(30), Animation.ABSOLUTE, 0);
                            arcTranslateAnimation.setDuration(1200);
                            arcTranslateAnimation.setFillAfter(true);
                            arcTranslateAnimation.setInterpolator(new DecelerateInterpolator());
                            arcTranslateAnimation.setStartOffset(200);
                            arcTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    iVCoin3.setVisibility(View.VISIBLE);
                                }
                                @Override
                                public void onAnimationEnd(Animation animation) { }
                                @Override
                                public void onAnimationRepeat(Animation animation) { }
                            });
                            animationSet.addAnimation(arcTranslateAnimation);
                            animationSet.addAnimation(alphaAni);
                            if (!DetailAchievement[5].equals("1") && !DetailAchievement[5].equals("2")) iVCoin3.startAnimation(animationSet);

                            // The reward request replaces AchievementTask, so the listener now
                            // checks this task. No wait dialog is shown, and the achievement id
                            // from field 0 is sent as paramValue.
                            AchievementTask = new DownloadTask(ActivityAchievements.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                            AchievementTask.paramFunction = "GETACHIEVEMENTREWARD";
                            AchievementTask.paramVersion = "0.762";
                            AchievementTask.paramID = UserID;
                            // The id is sent as the raw string from field 0, not the parsed
                            // Integer.
                            AchievementTask.paramValue = DetailAchievement[0];
                            AchievementTask.paramWorldId = WorldId;
                            AchievementTask.showWaitDialog = false;
                            try {
                                AchievementTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                            }
                            catch (Exception e) {
                                if (ActivityMain.DebugMode) Log.v("VermeerTag", "Exception: " + e.getMessage());
                            }
                        }
                        // Show a Toast because the Achievement was already taken
                        if (DetailAchievement[2].equals("1"))
                            Toast.makeText(getApplicationContext(), getString(R.string.achievementsAlreadyTaken), Toast.LENGTH_LONG).show();
                        // Show a Toast cause the Achievement is not ready
                        if (DetailAchievement[2].equals("0") && !DetailAchievement[6].equals("100"))
                            Toast.makeText(getApplicationContext(), getString(R.string.achievementsNotReady), Toast.LENGTH_LONG).show();

                    }
                });
            }
        } catch (Exception e_JSON) {
            // Any failure while parsing shows the timeout text in tVError. Unlike in onFailure,
            // nothing hides that text again.
            if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON (1)..." + e_JSON.getMessage());
            final TextView TV = (TextView)findViewById(R.id.tVError);
            TV.setText(getString(R.string.ErrorTimeout));
            TV.setVisibility(View.VISIBLE);
        }
    }

    // CHECK FOR Errors or User removed
    private boolean CheckForErrors(DownloadTask Task)
    {
        // The checks run in a fixed order: timeout, user check, JSON, version. Because of the
        // else-if chain, the version flag is only looked at when the result is JSON. On a timeout
        // the error shows and the screen closes after 10000 ms.
        if(Task.resultTimeout) {
            final TextView TV = (TextView)findViewById(R.id.tVError);
            TV.setText(getString(R.string.ErrorTimeout));
            TV.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                    finish();
                }
            }, 10000);
            return false;
        }

        else if(!Task.ResultUserCheck) {
            // The dialog cannot be cancelled, and both buttons only close the screen.
            new AlertDialog.Builder(ActivityAchievements.this)
                    .setMessage(getString(R.string.ErrorUserCheck) + " " + UserID + "\n\n" + getString(R.string.ErrorUserCheckQuest))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) { finish(); } })
                    .setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) { finish(); } })
                    .show();
            return false;
        }

        else if(!Task.ResultIsJson) {
            // A non-JSON result still falls through to return true. receiveAchievements then fails
            // to parse it and shows the error text.
            if (ActivityMain.DebugMode) Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");
        }

        else if(!Task.ResultVersionCheck){
            new AlertDialog.Builder(ActivityAchievements.this)
                    .setMessage(R.string.ErrorVersionCheck)
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                    Intent GoToPlayStore = new Intent( Intent.ACTION_VIEW, uri);
                                    try { startActivity(GoToPlayStore); }
                                    catch (ActivityNotFoundException e) { Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show(); }
                                    finish();
                                } })
                    .show();
            return false;
        }
        return true;
    }

    // Downloadtask ResponseListener
    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
            // Only the two function names used in this screen are handled, and both send the raw
            // result to receiveAchievements. A reward response refreshes the list only if its FUN
            // is "getAchievements".
            if (AchievementTask.paramFunction.equals("GETACHIEVEMENTS") || AchievementTask.paramFunction.equals("GETACHIEVEMENTREWARD"))
                if(CheckForErrors(AchievementTask)) receiveAchievements(AchievementTask.result);
        }

        @Override
        public void onFailure(String result) {
            // Shows the timeout text and hides it again after 10000 ms. Unlike the timeout path in
            // CheckForErrors, the screen stays open.
            if (ActivityMain.DebugMode) Log.v("TMP", "Error: " + result);
            final TextView TV = (TextView)findViewById(R.id.tVError);
            TV.setText(getString(R.string.ErrorTimeout));
            TV.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                }
            }, 10000);
        }
    };

    // Animation
    public void playPunch(View v){
        // Plays the punch animation from resources on the tapped row.
        Animation punchAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
        v.startAnimation(punchAni);
    }

    public int dpToPx(int dp) {
        getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int CurrScreenDensity = displayMetrics.densityDpi;
        float screenDensity = getResources().getDisplayMetrics().density;
        // The result is floor(dp × densityDpi / 160). For example, 450 dp at 480 dpi gives 450 × 3
        // = 1350 px.
        return (int) Math.floor(dp * (CurrScreenDensity / 160f));
    }

    public void shotGood(View view, String IMAGE){
        float ScreenRes = getResources().getDisplayMetrics().density;
        // Screens with a density of 3 or more get double-size particles.
        float particleSize = ScreenRes >= 3 ? 0.2f : 0.1f;
        // The drawable id is looked up by name, so IMAGE must match a drawable resource. At most
        // 30 particles live for 1600 ms each, and oneShot emits 30 from the tapped row. The scale
        // modifier's start and end sizes are equal, so every particle keeps the particleSize
        // scale.
        new ParticleSystem(this, 30, getApplicationContext().getResources().getIdentifier(IMAGE, "drawable", getApplicationContext().getPackageName()), 1600)
                .setSpeedRange(0.2f, 0.4f)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(100f)
                .setFadeOut(600)
                .addModifier(new ScaleModifier(particleSize, particleSize, 0, 0))
                .oneShot(view, 30);
    }
}
