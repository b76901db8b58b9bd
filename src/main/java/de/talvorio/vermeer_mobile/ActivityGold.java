/*
 * Shows the gold shop: a rewarded video ad that earns gold through a server request, and Google
 * Play purchases of gold packs. A tap on the video button reports the last ad load result to the
 * server, then shows the ad or waits for it to load. onRewarded sends the reward request and saves
 * a one-hour wait in the per-world preferences; onCreate reads that wait back and a one-second
 * ticker counts it down. Purchases run from startBuy through the billing connection, the SKU query
 * and startPurchase to onPurchasesUpdated, which consumes each purchased item and reports it
 * through buySuccess. Both paths end in a coin animation that calls onBackPressed, which returns
 * to the screen named by the "from" extra.
 */
package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.plattysoft.leonids.ParticleSystem;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives callbacks from two sources: the rewarded video ad, which calls the onRewarded* methods,
 * and the billing client, which calls onPurchasesUpdated. Both kinds of callback change the same
 * fields on the UI thread and post to the same layout.
 */
public class ActivityGold extends Activity implements RewardedVideoAdListener, PurchasesUpdatedListener {
    /**
     * Holds the shared preferences, which store the selected world and the music switch, and read
     * by onCreate. The per-world file name is built from the world id found here.
     */
    private SharedPreferences ArtTraderGlobalPrefs;
    /**
     * Holds the preferences for the current world only. They store the remaining wait in seconds
     * under AppPrefsAdMobInSec, and onCreate, onPause and onRewarded all read or write it there.
     */
    private SharedPreferences ArtTraderPrefs;
    /**
     * Holds the last server request sent from the ad flow: the load report or the reward request.
     * A new task is created for each request instead of reusing the old one.
     */
    private DownloadTask ActionTask;
    /**
     * Holds the server request that reports a finished Play purchase.
     */
    private DownloadTask ShopTask;

    private TextView tVBuy6Gold;
    private TextView tVNoMobUntil;
    private TextView tVResultButton;
    private ImageView iVResultButtonPic;
    private ImageView iVGold2;
    private ProgressBar pBWaitVideoLoad;
    private LinearLayout LinLayBuyButton;

    private RewardedVideoAd mRewardedVideoAd;
    private AdRequest request;

    private String UserID;
    private Integer WorldId = 0;
    private Boolean WorldMusic = true;
    /**
     * Stores the last ad load error code; -1 means no failure has been recorded. The click handler
     * sends this value to the server on every tap.
     */
    private int videoLoadErrorCode = -1;
    private String ThisGameDate;
    /**
     * Stores the seconds left before the video button is offered again; 0 means the button is
     * available now. The ticker decrements it, onRewarded sets it to 3600, and onPause saves it.
     */
    private Integer ThisGameAdMob = 0;
    private Boolean videoLoaded = false;
    /**
     * Set when the user has tapped the video button before the ad finished loading. The load
     * callbacks then either show the ad or show the error dialog at once.
     */
    private Boolean startVideo = false;
    /**
     * Becomes true only in onRewarded. onRewardedVideoAdClosed uses it to choose between the coin
     * animation and going back with a no-reward notice.
     */
    private Boolean rewarded = false;
    /**
     * Holds the name of the screen that opened the shop, taken from the "from" extra.
     * onBackPressed maps it to the activity it returns to.
     */
    private String comeFrom = "";

    /**
     * Created on the UI thread, so the ticker runs there and can update views directly.
     */
    private Handler tickerHandler = new Handler();
    /**
     * Counts the wait down once per second and shows it in the largest unit that fits. Integer
     * division makes 14400 s show as "4 h". 7200 s gives only 2 h, which is not above 3, so it
     * shows as "120 min". 150 s gives 2 min, which is not above 2, so it shows as "150 s".
     */
    private Runnable tickerTask = new Runnable() {
        @Override
        public void run(){
            // The value is decremented before it is checked. When it drops from 2 to 1, the else
            // branch already shows the button again.
            ThisGameAdMob -= 1;
            if (ThisGameAdMob > 1) {
                //UPDATE TEXT:
                if (Math.round(ThisGameAdMob/60/60) > 3) {
                    tVNoMobUntil.setText(getString(R.string.goldShopAgainIn) + " in " + String.valueOf(Math.round(ThisGameAdMob/60/60)) + " h");
                }
                else if (Math.round(ThisGameAdMob/60) > 2) {
                    tVNoMobUntil.setText(getString(R.string.goldShopAgainIn) + " in " + String.valueOf(Math.round(ThisGameAdMob/60)) + " min");
                }
                else {
                    tVNoMobUntil.setText(getString(R.string.goldShopAgainIn) + " in " + String.valueOf(ThisGameAdMob) + " s");
                }
                // The ticker re-posts itself only while time remains. Once the else branch runs,
                // no further tick is scheduled.
                tickerHandler.postDelayed(this, 1000);
            }
            else {
                //ENABLE SHOP AGAIN:
                tVNoMobUntil.setVisibility(View.GONE);
                // Shows the button again by looking up its view id directly, since the tick can
                // run before or after the field below is assigned.
                findViewById(R.id.LinLayBuyButton).setVisibility(View.VISIBLE);
            }
        }
    };

    //CALLBACK/HANDLE DOWNLOAD RESULT:
    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        // Passed to every DownloadTask created here. Neither callback does anything, so the
        // server's answer does not change this screen.
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(String message) {
        }
    };
    //CALLBACK/HANDLE DOWNLOAD RESULT END.

    //<< START onCreate STATEMENT <<
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold);

        //GET WORLD DATA:
        ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", 0);
        // The world id defaults to 0 when none is stored. It selects the per-world preferences
        // file, for example "ArtTraderPrefs0".
        WorldId = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId", 0);
        UserID = ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId","");
        WorldMusic = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true);

        //GET GAME DATA:
        ArtTraderPrefs = getSharedPreferences("ArtTraderPrefs"+WorldId, 0);
        ThisGameDate = ArtTraderPrefs.getString("AppPrefsDate", "01.01.1913");
        // Restores the wait left when the screen was last paused or rewarded; a missing value
        // means the video is available now.
        ThisGameAdMob = ArtTraderPrefs.getInt("AppPrefsAdMobInSec", 0);

        tVNoMobUntil = (TextView) findViewById(R.id.tVNoMobUntil);
        // With time still left, the video button is hidden and the countdown label shown instead.
        // The first tick comes after 500 ms and later ticks every 1000 ms.
        if (ThisGameAdMob > 0) {
            tVNoMobUntil.setVisibility(View.VISIBLE);
            findViewById(R.id.LinLayBuyButton).setVisibility(View.GONE);
            //START TIMER:
            tickerHandler.postDelayed(tickerTask, 500);
        }

        // The same request object is reused for every ad load.
        request = new AdRequest.Builder().build();
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // This activity is registered as the ad listener before the first load, so the load result
        // reaches onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        // The ad starts loading as soon as the screen opens, so it may be ready before the user
        // taps.
        loadRewardedVideoAd();

        LinLayBuyButton = (LinearLayout) findViewById(R.id.LinLayBuyButton);
        tVResultButton = (TextView) findViewById(R.id.tVResultButton);
        iVResultButtonPic = (ImageView) findViewById(R.id.iVResultButtonPic);
        iVGold2 = (ImageView) findViewById(R.id.iVGoldCoinsHeadVideo2);
        pBWaitVideoLoad = (ProgressBar) findViewById(R.id.pBWaitVideoLoad);

        //HANDLE PUSH:
        LinLayBuyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //REPORT LOAD RESULT AND SHOW ERROR IF NEEDED:
                //Action-Task:
                ActionTask = new DownloadTask(ActivityGold.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                ActionTask.paramFunction = "GOLDSHOPLOADRESULT";
                ActionTask.paramVersion = "0.762";
                ActionTask.paramID = UserID;
                ActionTask.paramWorldId = WorldId;
                ActionTask.paramValue = String.valueOf(videoLoadErrorCode);
                ActionTask.showWaitDialog = false;

                // A failure to start the request is only logged, and only in debug mode. The rest
                // of the tap handling still runs.
                try {
                    ActionTask.execute("https://www.game-server.example/"+ ActivityMain.WWWurl);
                } catch (Exception e) {
                    if(ActivityMain.DebugMode) Log.v("VermeerTag", "Exception: " + e.getMessage());
                }

                // A recorded load failure is shown here. The OK button leaves the screen through
                // onBackPressed.
                if (videoLoadErrorCode > -1) {
                    String errorMsg = getString(R.string.goldShopErrorLoad);
                    // An internal error and a no-fill error get their own texts. Any other code is
                    // appended as a number, for example " (Error Code: 2)".
                    if (videoLoadErrorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                        errorMsg += getString(R.string.goldShopErrorLoad0);
                    }
                    else if (videoLoadErrorCode == AdRequest.ERROR_CODE_NO_FILL) {
                        errorMsg += " " + getString(R.string.goldShopErrorLoad3);
                    }
                    else {
                        errorMsg += " (Error Code: " + videoLoadErrorCode + ")";
                    }
                    errorMsg += " " + getString(R.string.goldShopErrorLater);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGold.this);
                    builder.setMessage(errorMsg)
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    onBackPressed();
                                }
                            });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }

                // An ad that is already loaded is shown at once. Otherwise startVideo tells
                // onRewardedVideoAdLoaded to show it when loading finishes, and the button shows a
                // spinner in the meantime.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }
                else {
                    //Show video as soon as it is loaded:
                    startVideo = true;
                    tVResultButton.setText(getString(R.string.goldShopLoadingVideo));
                    iVResultButtonPic.setVisibility(View.GONE);
                    pBWaitVideoLoad.setVisibility(View.VISIBLE);
                }
            }
        });

        //GET COME FROM INFO:
        Bundle extras = getIntent().getExtras();
        // Without extras, comeFrom stays "" and going back leads to the main activity.
        if (extras != null) {
            comeFrom = extras.getString("from");
        }
    }
    //<< END onCreate STATEMENT <<

    //START onBackPressed() - WITH GO BACK ANIM <<
    @Override
    public void onBackPressed()
    {
        Intent intentBack;

        // Each known origin name maps to its activity; any other value falls back to the main
        // activity.
        if(comeFrom.equals("Main")) {
            intentBack = new Intent(ActivityGold.this, ActivityMain.class);
        }
        else if(comeFrom.equals("Plantage")) {
            intentBack = new Intent(ActivityGold.this, ActivityPlantage.class);
        }
        else if(comeFrom.equals("Gallery")) {
            intentBack = new Intent(ActivityGold.this, ActivityGallery.class);
        }
        else if(comeFrom.equals("Crew")) {
            intentBack = new Intent(ActivityGold.this, ActivityCrew.class);
        }
        else if(comeFrom.equals("Mine")) {

            intentBack = new Intent(ActivityGold.this, ActivityMine.class);
        }
        else {
            intentBack = new Intent(ActivityGold.this, ActivityMain.class);
        }

        // CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target and removes the
        // activities above it. NO_ANIMATION suppresses the default transition, so the slide set
        // just below is the one that plays.
        intentBack.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intentBack);

        // Must follow startActivity to apply the slide-in-from-left, push-out-right transition.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

        super.onBackPressed();
        finish();
    }
    //END onBackPressed() - WITH GO BACK ANIM <<

    @Override
    public void onResume() {
        // The ad is resumed together with the activity. The music service starts only when music
        // is switched on for the world.
        mRewardedVideoAd.resume(this);
        super.onResume();

        if (WorldMusic) startService(new Intent(ActivityGold.this, ServiceBackgroundMusic.class));
    }

    @Override
    public void onPause() {
        // Pausing the ad and stopping the music mirror onResume. The remaining seconds are then
        // saved, so a later onCreate continues the countdown from this value.
        mRewardedVideoAd.pause(this);
        super.onPause();

        //SAVE REMAINING SECONDS UNTIL NEXT VIDEO:
        SharedPreferences.Editor editAdMob = ArtTraderPrefs.edit();
        editAdMob.putInt("AppPrefsAdMobInSec", ThisGameAdMob);
        editAdMob.apply();

        if (WorldMusic) stopService(new Intent(ActivityGold.this, ServiceBackgroundMusic.class));
    }

    @Override
    public void onDestroy() {
        // Removing the pending tick keeps the runnable from touching this activity's views after
        // it is destroyed.
        tickerHandler.removeCallbacks(tickerTask);
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    //Goldshop / Buy / Google Play:
    //BILLING...
    private BillingClient billingClient;
    /**
     * Stores the SKU picked in startBuy. The async SKU query callback reads this field when the
     * reply arrives, not when the query was made.
     */
    private String skuNameFinal;
    /**
     * Receives the purchase results that startPurchase triggers. Only a response code of OK with a
     * non-null list is handled; every other result is ignored. Each purchase in the PURCHASED
     * state is consumed so it can be bought again, and the server report and coin animation run
     * afterwards.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if(ActivityMain.DebugMode) Log.v("VermeerTag", "HANDLE PURCHASE!!!");
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Joins the purchase's SKUs with a trailing ";", for example ["15gold"]
                    // becomes "15gold;". A purchase with no SKUs becomes "empty". The joined
                    // string is sent to the server as paramText.
                    ArrayList<String> skusIn = purchase.getSkus();
                    String skuTmp = "";
                    if (skusIn.size() > 0) {
                        for (int where = 0; where < skusIn.size(); where++) {
                            skuTmp += skusIn.get(where) + ";";
                        }
                    }
                    else {
                        skuTmp = "empty";
                    }
                    if(ActivityMain.DebugMode) Log.v("VermeerTag", "PURCHASED: " + skuTmp);

                    //CONSUME PURCHASE AS FINISHED:
                    final String sku = skuTmp;
                    // The purchase token both identifies the purchase for consumption and is sent
                    // to the server as paramValue.
                    final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    final String orderNr = purchase.getOrderId();

                    // The consume result is only logged. The server report and animation below run
                    // whether consuming succeeded or not.
                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                if(ActivityMain.DebugMode) Log.v("VermeerTag", "Consume Response Code: " + billingResult.getResponseCode() + " / Message: " + billingResult.getDebugMessage());
                            }
                            else {
                                if(ActivityMain.DebugMode) Log.v("VermeerTag", "Consume SUCCESSFUL!");
                            }

                            //Start successfull purhcase steps:
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    buySuccess(sku,orderNr,consumeParams.getPurchaseToken());

                                    //COINS ANIMATION:
                                    final Dialog AniCoinsDialog = new Dialog(ActivityGold.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                    AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
                                    AniCoinsDialog.setCancelable(true);
                                    AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    AniCoinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                    AniCoinsDialog.show();

                                    final ImageView iVCoin = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin);
                                    final ImageView iVCoin2 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin2);
                                    final ImageView iVCoin3 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin3);

                                    iVCoin.setImageResource(R.drawable.coins_gold_animation);
                                    iVCoin2.setImageResource(R.drawable.coins_gold_animation);
                                    iVCoin3.setImageResource(R.drawable.coins_gold_animation);

                                    // A random starting rotation between 0 and 360 degrees makes
                                    // each coin look different.
                                    iVCoin.setRotation((float) (Math.random() * 360));
                                    iVCoin2.setRotation((float) (Math.random() * 360));
                                    iVCoin3.setRotation((float) (Math.random() * 360));

                                    //Start Position:
                                    int[] buttonPos = new int[2];
                                    LinLayBuyButton.getLocationOnScreen(buttonPos);

                                    // ButtonX is taken from the button's vertical screen
                                    // coordinate, and ButtonY from the horizontal one. They are
                                    // passed in that crossed order below, so the first position
                                    // pair starts from the horizontal coordinate.
                                    final int ButtonX = buttonPos[1] + dpToPx(400);
                                    final int ButtonY = buttonPos[0] + dpToPx(50);

                                    //End Position:
                                    int[] targetPos = new int[2];
                                    iVGold2.getLocationOnScreen(targetPos);

                                    // The coins head 150 dp to the right of the gold icon's
                                    // horizontal position.
                                    final int TargetX = targetPos[0] + dpToPx(150);

                                    //START ANIM:
                                    final AnimationSet s1 = new AnimationSet(false);
                                    // Coin 1 starts up to 150 dp further along than the button's
                                    // base point and ends at TargetX. On the other axis it starts
                                    // up to 70 dp beyond ButtonX and ends at 20 dp.
                                    ArcTranslateAnimation arcTranslateAnimation = new ArcTranslateAnimation(
                                            Animation.ABSOLUTE, ButtonY + dpToPx((int) (Math.random() * 150)), Animation.ABSOLUTE, TargetX,
                                            Animation.ABSOLUTE, ButtonX + dpToPx((int) (Math.random() * 70)), Animation.ABSOLUTE, dpToPx(20));
                                    arcTranslateAnimation.setDuration(1700);
                                    // Fill-after keeps the coin at its end point instead of
                                    // jumping back once the animation stops.
                                    arcTranslateAnimation.setFillAfter(true);
                                    arcTranslateAnimation.setInterpolator(new DecelerateInterpolator());

                                    s1.addAnimation(arcTranslateAnimation);

                                    // A single fade instance is shared by all three coin sets. It
                                    // runs from 1100 ms to 1500 ms, so each coin has faded before
                                    // its move ends.
                                    AlphaAnimation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
                                    fadeAnim.setStartOffset(1100);
                                    fadeAnim.setDuration(400);
                                    s1.addAnimation(fadeAnim);

                                    iVCoin.clearAnimation();
                                    iVCoin.startAnimation(s1);

                                    //--
                                    //START 2ND COIN:
                                    final AnimationSet s2 = new AnimationSet(false);
                                    ArcTranslateAnimation arcTranslateAnimation2 = new ArcTranslateAnimation(
                                            Animation.ABSOLUTE, ButtonY + dpToPx((int) (Math.random() * 100)), Animation.ABSOLUTE, TargetX,
                                            Animation.ABSOLUTE, ButtonX + dpToPx((int) (Math.random() * 70)), Animation.ABSOLUTE, dpToPx(20));
                                    arcTranslateAnimation2.setDuration(1600);
                                    arcTranslateAnimation2.setFillAfter(true);
                                    arcTranslateAnimation2.setInterpolator(new DecelerateInterpolator());
                                    // Coin 2 starts 100 ms later but runs for 1600 ms, so it ends
                                    // at 1700 ms, the same moment as coin 1.
                                    arcTranslateAnimation2.setStartOffset(100);

                                    s2.addAnimation(arcTranslateAnimation2);
                                    s2.addAnimation(fadeAnim);
                                    iVCoin2.startAnimation(s2);

                                    //--
                                    //3rd coin:
                                    final AnimationSet s3 = new AnimationSet(false);
                                    ArcTranslateAnimation arcTranslateAnimation3 = new ArcTranslateAnimation(
                                            Animation.ABSOLUTE, ButtonY + dpToPx((int) (Math.random() * 50)), Animation.ABSOLUTE, TargetX,
                                            Animation.ABSOLUTE, ButtonX - dpToPx((int) (Math.random() * 70)), Animation.ABSOLUTE, 0);
                                    arcTranslateAnimation3.setDuration(1500);
                                    arcTranslateAnimation3.setFillAfter(true);
                                    arcTranslateAnimation3.setInterpolator(new DecelerateInterpolator());
                                    // Coin 3 starts at 200 ms and runs for 1500 ms, so it also
                                    // ends at 1700 ms. That makes its end callback a fair signal
                                    // that all three coins have landed.
                                    arcTranslateAnimation3.setStartOffset(200);
                                    arcTranslateAnimation3.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation arg0) {
                                            //START 3rd COIN:
                                            iVCoin3.setVisibility(View.VISIBLE);
                                        }
                                        @Override
                                        public void onAnimationEnd(Animation arg0) {
                                            //COINS ANIMATION OVER:
                                            AniCoinsDialog.dismiss();
                                            // Closing the dialog and going back end the purchase
                                            // flow, returning to the screen that opened the shop.
                                            onBackPressed();
                                        }
                                        @Override
                                        public void onAnimationRepeat(Animation arg0) {}
                                    });
                                    s3.addAnimation(arcTranslateAnimation3);
                                    s3.addAnimation(fadeAnim);
                                    iVCoin3.startAnimation(s3);
                                }
                            });
                        }
                    };
                    // Consuming runs asynchronously; the listener above runs when the Play service
                    // replies.
                    billingClient.consumeAsync(consumeParams, listener);
                }
            }
        } else {
            responseCode = billingResult.getResponseCode();
        }
    }

    /**
     * Sends the purchase to the server as GOLDSHOPPURCHASE with the joined SKU string, the order
     * id and the purchase token as paramValue. The wait dialog is shown during the request, and a
     * failure to start it is only logged in debug mode.
     */
    private void buySuccess(String paramText,String paramOrderId,String paramValue) {
        if(ActivityMain.DebugMode) Log.v("VermeerTag", "in buySuccess starting transfer");
        //param-value = token
        ShopTask = new DownloadTask(ActivityGold.this, getString(R.string.pleaseWaitMsg), onResponseListener);
        ShopTask.paramFunction = "GOLDSHOPPURCHASE";
        ShopTask.paramVersion = "0.762";
        ShopTask.paramID = UserID;
        ShopTask.paramText = paramText;
        ShopTask.paramOrderId = paramOrderId;
        ShopTask.paramValue = paramValue;
        ShopTask.paramWorldId = WorldId;
        ShopTask.showWaitDialog = true;

        try {
            ShopTask.execute("https://www.game-server.example/"+ ActivityMain.WWWurl);
        } catch (Exception e) {
            if(ActivityMain.DebugMode) Log.v("VermeerTag", "Exception: " + e.getMessage());
        }
    }

    //Goldshop / STARTBUY / Google Play:
    public void startBuy(View v) {
        playPunch(v);

        Integer EffectCount = 0;
        String GoldSKU;

        // Maps the tapped view id to a particle count and a SKU. Any other id gives SKU "" and
        // zero particles.
        switch (v.getId()) {
            case R.id.linLayBuy6:
                EffectCount = 6;
                GoldSKU = "6gold";
                break;
            case R.id.linLayBuy15:
                EffectCount = 15;
                GoldSKU = "15gold";
                break;
            case R.id.linLayBuy35:
                EffectCount = 35;
                GoldSKU = "35gold";
                break;
            case R.id.linLayBuy80:
                EffectCount = 80;
                GoldSKU = "80gold";
                break;
            case R.id.linLayBuy100:
                EffectCount = 100;
                GoldSKU = "100gold";
                break;
            case R.id.linLayBuy260:
                EffectCount = 100;
                GoldSKU = "260gold";
                break;
            default:
                GoldSKU = "";
        }
        shot(v,EffectCount);

        skuNameFinal = GoldSKU; //determine selected sku...
        // Pending purchases are enabled on the client, and purchase results come back through this
        // activity's onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Once the connection reports OK, the chosen SKU is queried as a one-time in-app
                // product. Any other result shows the debug message as a toast.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    if(ActivityMain.DebugMode) Log.v("VermeerTag", "BILLING SETUP DONE!!!");
                    //The BillingClient is ready.

                    List<String> skuList = new ArrayList<>();
                    skuList.add(skuNameFinal);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    int responseCode = billingResult.getResponseCode();
                                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                                        if (skuDetailsList != null) {
                                            // The purchase flow starts only for a returned entry
                                            // whose SKU equals skuNameFinal. An empty or
                                            // non-matching list launches nothing.
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                String sku = skuDetails.getSku();
                                                String price = skuDetails.getPrice();
                                                if (skuNameFinal.equals(sku)) {
                                                    if(ActivityMain.DebugMode) Log.v("VermeerTag", "Price for " + skuNameFinal + ": " + price);
                                                    startPurchase(skuDetails);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                }
                else {
                    String errorString = billingResult.getDebugMessage();
                    if(ActivityMain.DebugMode) Log.v("VermeerTag", "ERROR BILLING SETUP:" + String.valueOf(billingResult.getResponseCode()) + " - Message: " + errorString);
                    Toast.makeText(ActivityGold.this, errorString, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged; nothing reconnects here.
                if(ActivityMain.DebugMode) Log.v("VermeerTag", "BILLING SETUP DISCONNECTED!!!");
            }
        });
    }

    //Goldshop / STARTPURCHASE / Google Play:
    private void startPurchase(SkuDetails pSkuDetails) {
        BillingFlowParams billingParams = BillingFlowParams.newBuilder().setSkuDetails(pSkuDetails).build();
        BillingResult billingResult = billingClient.launchBillingFlow(ActivityGold.this, billingParams);
        int responseCode = billingResult.getResponseCode();

        if (responseCode != BillingClient.BillingResponseCode.OK) {
            //Handle failure
            String errorStringBuy = billingResult.getDebugMessage();
            if(ActivityMain.DebugMode) Log.v("VermeerTag", "ERROR BUYING ITEM: " + String.valueOf(responseCode) + " - Message: " + errorStringBuy);
        }
    }

    //Goldshop / LOAD VID / ADMOB:
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", request);
    }

    /**
     * Called when the viewer has earned the reward. It sends GOLDSHOPREWARD to the server, marks
     * the viewing as rewarded for the close handler, and starts a one-hour wait. The wait is
     * written with commit, so it is stored before the method returns.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        //PUSH DOWNLOAD TASK:
        ActionTask = new DownloadTask(ActivityGold.this, getString(R.string.pleaseWaitMsg), onResponseListener);
        ActionTask.paramFunction = "GOLDSHOPREWARD";
        ActionTask.paramVersion = "0.762";
        ActionTask.paramID = UserID;
        ActionTask.paramWorldId = WorldId;
        ActionTask.showWaitDialog = true;

        try {
            ActionTask.execute("https://www.game-server.example/"+ ActivityMain.WWWurl);
        } catch (Exception e) {
            if(ActivityMain.DebugMode) Log.v("VermeerTag", "Exception: " + e.getMessage());
        }

        rewarded = true;

        //SET SECONDS UNTIL NEXT VIDEO:
        ThisGameAdMob = 60*60; //1 HOUR
        SharedPreferences.Editor editTmp = ArtTraderPrefs.edit();
        editTmp.putInt("AppPrefsAdMobInSec", ThisGameAdMob);
        editTmp.commit();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Toast.makeText(this, "onRewardedVideoAdLeftApplication",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs when the ad is dismissed. In debug mode a close without a reward still sends the reward
     * request and plays the animation. Otherwise a close without a reward leaves the screen with a
     * notice, and a rewarded close plays the coin animation, which then goes back.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        if (ActivityMain.DebugMode) {
            if (!rewarded) {
                Toast.makeText(this, "Belohnung gewährt (Debug Mode), obwohl Video abgebrochen!", Toast.LENGTH_SHORT).show();
                //PUSH DOWNLOAD TASK:
                ActionTask = new DownloadTask(ActivityGold.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                ActionTask.paramFunction = "GOLDSHOPREWARD";
                ActionTask.paramVersion = "0.762";
                ActionTask.paramID = UserID;
                ActionTask.paramWorldId = WorldId;
                ActionTask.showWaitDialog = true;

                try {
                    ActionTask.execute("https://www.game-server.example/"+ ActivityMain.WWWurl);
                } catch (Exception e) {
                    if(ActivityMain.DebugMode) Log.v("VermeerTag", "Exception: " + e.getMessage());
                }

            }
        }
        else {
            //GO BACK IF CLOSED WITHOUT REWARD + INFO:
            if (!rewarded) {
                onBackPressed();
                Toast.makeText(this, getString(R.string.goldShopNoReward), Toast.LENGTH_SHORT).show();
            }
        }

        //COINS ANIMATION:
        if (rewarded || ActivityMain.DebugMode) {
            final Dialog AniCoinsDialog = new Dialog(ActivityGold.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
            AniCoinsDialog.setCancelable(true);
            AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            AniCoinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            AniCoinsDialog.show();

            final ImageView iVCoin = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin);
            final ImageView iVCoin2 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin2);

            iVCoin.setImageResource(R.drawable.coins_gold_animation);
            iVCoin2.setImageResource(R.drawable.coins_gold_animation);

            iVCoin.setRotation((float) (Math.random() * 360));
            iVCoin2.setRotation((float) (Math.random() * 360));

            //Start Position:
            int[] buttonPos = new int[2];
            LinLayBuyButton.getLocationOnScreen(buttonPos);

            final int ButtonX = buttonPos[1] + dpToPx(400);
            final int ButtonY = buttonPos[0] + dpToPx(50);

            //End Position:
            int[] targetPos = new int[2];
            iVGold2.getLocationOnScreen(targetPos);

            // The target offset here is 50 dp; the purchase animation uses 150 dp.
            final int TargetX = targetPos[0] + dpToPx(50);

            //START ANIM:
            final AnimationSet s1 = new AnimationSet(false);
            ArcTranslateAnimation arcTranslateAnimation = new ArcTranslateAnimation(
                    Animation.ABSOLUTE, ButtonY + dpToPx((int) (Math.random() * 150)), Animation.ABSOLUTE, TargetX,
                    Animation.ABSOLUTE, ButtonX + dpToPx((int) (Math.random() * 70)), Animation.ABSOLUTE, dpToPx(20));
            arcTranslateAnimation.setDuration(1700);
            arcTranslateAnimation.setFillAfter(true);
            arcTranslateAnimation.setInterpolator(new DecelerateInterpolator());
            // The first coin stays hidden until its animation starts. Its end closes the dialog
            // and goes back, since it is the only coin whose end is listened to.
            arcTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    //SHOW COIN:
                    iVCoin.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    //COINS ANIMATION OVER:
                    AniCoinsDialog.dismiss();
                    onBackPressed();
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }
            });
            s1.addAnimation(arcTranslateAnimation);

            AlphaAnimation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
            fadeAnim.setStartOffset(1100);
            fadeAnim.setDuration(400);
            s1.addAnimation(fadeAnim);

            iVCoin.clearAnimation();
            iVCoin.startAnimation(s1);
        }


        //UPD GAME DATA:
        SharedPreferences.Editor editor = ArtTraderPrefs.edit();
        // Clears the AppPrefsAdMobNow flag in the world preferences on every close, rewarded or
        // not.
        editor.putBoolean("AppPrefsAdMobNow", false);
        editor.commit();
    }

    //Goldshop / ERROR LOAD VID / ADMOB:
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        videoLoadErrorCode = errorCode;
        if (startVideo) {

            String errorMsg = getString(R.string.goldShopErrorLoad);
            // Uses the same code-to-text choice as the click handler, but appends the no-fill and
            // "later" texts without a separating space.
            if (videoLoadErrorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                errorMsg += getString(R.string.goldShopErrorLoad0);
            }
            else if (videoLoadErrorCode == AdRequest.ERROR_CODE_NO_FILL) {
                errorMsg += getString(R.string.goldShopErrorLoad3);
            }
            else {
                errorMsg += " (Error Code: " + videoLoadErrorCode + ")";
            }
            errorMsg += getString(R.string.goldShopErrorLater);

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGold.this);
            builder.setMessage(errorMsg)
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            onBackPressed();
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        videoLoaded = true;
        if (startVideo)
            mRewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * Plays the punch animation from resources on the tapped view as touch feedback.
     */
    public void playPunch(View view)
    {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
        view.startAnimation(animation);
    }

    /**
     * Emits a single burst of value particles from the view, drawn from a pool of at most 50 that
     * live 2000 ms each and fade over their last 700 ms. With value 0, nothing is emitted.
     */
    public void shot(View view, Integer value) {
        ParticleSystem ps = new ParticleSystem(this, 50, R.drawable.particle2, 2000);
        ps.setSpeedRange(0.2f, 0.4f);
        ps.setInitialRotationRange(0, 360);
        ps.setRotationSpeed(100);
        ps.setFadeOut(700);
        ps.oneShot(view, value);
    }

    //CALCULATE DPI SIZE TO PHONE-DISPLAY Pixels:
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int px = (int) Math.floor(dp * (getResources().getDisplayMetrics().densityDpi / 160.0f));
        return px;
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset, as 32 lowercase hex
     * digits, two per byte. It returns "" only if MD5 is unavailable.
     */
    public static final String md5(final String string) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(string.getBytes());
            byte[] md5 = instance.digest();
            StringBuilder hexString = new StringBuilder();

            for (byte b : md5) {
                // Masking with 255 turns the signed byte into 0 to 255. For example, byte -1 gives
                // "ff", and byte 10 gives "a", which the loop below pads to "0a".
                String hex = Integer.toHexString(b & 255);

                while (hex.length() < 2) {
                    hex = "0" + hex;
                }

                hexString.append(hex);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException tmpE) {
            tmpE.printStackTrace();
            return "";
        }
    }

}
