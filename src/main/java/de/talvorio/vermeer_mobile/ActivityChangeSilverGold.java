/*
 * Runs the screen where a player trades gold for silver. onCreate reads the world, user and music
 * settings from the global preferences, and the origin screen, gold balance, gold price and silver
 * reward from the intent extras. It then shows either a "no exchange" notice, a disabled offer or
 * a usable buy button. A click sends an exchange request through DownloadTask and plays a coin
 * animation in a transparent full-screen dialog at the same time. onSuccess reports the server's
 * verdict and, five seconds later, calls onBackPressed, which returns once to the screen named by
 * the origin extra.
 */
package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

//********************************** Exchange Gold to Silver ***********************************
public class ActivityChangeSilverGold extends Activity {

    /**
     * The global store is the only one read in this class; onCreate fills WorldId, UserID and
     * WorldMusic from it.
     */
    private SharedPreferences ArtTraderPrefs, ArtTraderGlobalPrefs;
    private Integer WorldId = 0;
    /**
     * UserGold starts as "0" but is replaced by the "gold" extra whenever extras exist, so it can
     * become null.
     */
    private String UserID, UserGold = "0";
    private Boolean WorldMusic = true;
    /**
     * Holds the request started by the buy button; onSuccess reads its result field, so this
     * reference has to stay set until the reply arrives.
     */
    private DownloadTask ActionTask;

    /**
     * Origin screen tag from the intent; onBackPressed maps it to a target activity, and any
     * unknown or empty value falls back to the main screen.
     */
    private String comeFrom = "";
    private TextView tVPayGoldPrice, tVResultButton, tVReceiveSilver, tVNoExchange;
    private LinearLayout LinLayBuyButton;
    private ImageView iVpayGold, iVgetSilver, iVResultButtonPic, iVExit, iVGold2;
    /**
     * Besides the price shown, this decides how many gold coins fly on purchase: one always, a
     * second above 1 and a third above 2.
     */
    private Integer GoldPrice = 0;
    private Integer SilverReward = 0;
    /**
     * Set on the first onBackPressed call so later back presses or the delayed auto-close do
     * nothing.
     */
    private Boolean goBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_silver_gold);

        //get global saved Values...
        ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", Context.MODE_PRIVATE);
        // These values are read once per creation, so preference changes made while this screen is
        // open are not seen until it is recreated.
        WorldId = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId", 0);
        UserID = ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId","");
        WorldMusic = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true);

        //get elements
        LinLayBuyButton = (LinearLayout)findViewById(R.id.LinLayBuyButton);
        tVResultButton = (TextView)findViewById(R.id.tVResultButton);
        tVPayGoldPrice = (TextView)findViewById(R.id.tVPayGoldPrice);
        tVReceiveSilver = (TextView)findViewById(R.id.tVReceiveSilver);
        iVpayGold = (ImageView)findViewById(R.id.iVpayGold);
        iVgetSilver = (ImageView)findViewById(R.id.iVgetSilver);
        iVResultButtonPic = (ImageView)findViewById(R.id.iVResultButtonPic);
        iVGold2 = (ImageView)findViewById(R.id.iVGold2);
        iVExit = (ImageView)findViewById(R.id.iVExit);

        //set images
        iVpayGold.setImageResource(R.drawable.coins_gold_brown_back);
        iVgetSilver.setImageResource(R.drawable.coins_silver_brown_back);
        iVExit.setImageResource(R.drawable.close);

        //----------------- Button Action --------------------
        LinLayBuyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //button effects
                LinLayBuyButton.setEnabled(false);
                // The button is greyed out and disabled so a second tap cannot send another
                // exchange; nothing in this class enables it again.
                LinLayBuyButton.setAlpha(0.5f);

                //show loading spinner...
                findViewById(R.id.pBWaitVideoLoad).setVisibility(View.VISIBLE);

                //start task
                ActionTask = new DownloadTask(ActivityChangeSilverGold.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                ActionTask.paramFunction = "EXCHANGEDO";
                ActionTask.paramVersion = "0.762";
                ActionTask.paramID = UserID;
                ActionTask.paramWorldId = WorldId;
                // The progress bar made visible just above is the only waiting indicator, so the
                // task's own dialog is turned off.
                ActionTask.showWaitDialog = false;  //set false for NO wait-dialog
                try {
                    ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                }catch(Exception e) {
                    // A failed start is only logged in debug mode; the coin animation below still
                    // runs.
                    if (ActivityMain.DebugMode)Log.v("VermeerTag", "Exception: " + e.getMessage());
                }


                //animate Coins.... get position of both coin arrays
                int[] location = new int[2];
                LinLayBuyButton.getLocationOnScreen(location);
                // The button's screen position, pushed 50dp down, is the base point for the coin
                // flights; for example, a button top at 800px on a 3x screen gives 950px.
                int buyButton_top = location[1] + dpToPx(50);
                int buyButton_left = location[0];

                int[] location2 = new int[2];
                iVGold2.getLocationOnScreen(location2);
                // The horizontal reference is the second gold icon's left edge plus 50dp.
                int silverCoins_left = location2[0] + dpToPx(50);


                //create the animation dialog view
                final Dialog AniCoinsDialog = new Dialog(ActivityChangeSilverGold.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
                AniCoinsDialog.setCancelable(true);
                // A transparent background and no dimming keep the exchange screen fully visible
                // behind the flying coins.
                AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                AniCoinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                AniCoinsDialog.show();

                //Gold Coins...
                final ImageView iVCoin = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin);
                final ImageView iVCoin2 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin2);
                final ImageView iVCoin3 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin3);

                iVCoin.setImageResource(R.drawable.coins_gold_animation);
                iVCoin2.setImageResource(R.drawable.coins_gold_animation);
                iVCoin3.setImageResource(R.drawable.coins_gold_animation);
                // Each coin gets a random start angle so the three do not look identical.
                iVCoin.setRotation((float)(Math.random()*360));
                iVCoin2.setRotation((float)(Math.random()*360));
                iVCoin3.setRotation((float)(Math.random()*360));

                AnimationSet as = new AnimationSet(false);
                // The button-side end point is jittered by 0 to 149dp horizontally and 0 to 69dp
                // vertically, so repeated purchases take different paths.
                ArcTranslateAnimation atr = new ArcTranslateAnimation(0, silverCoins_left, 0, buyButton_left + dpToPx((int)(Math.random()*150)), 0, 0, 0, buyButton_top + dpToPx((int)(Math.random()*70)));
                atr.setDuration(1700);
                atr.setFillAfter(true);
                atr.setInterpolator(new DecelerateInterpolator());
                atr.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        //show as soon as animation starts (after X ms)
                        iVCoin.setVisibility(View.VISIBLE);
                    }
                    public void onAnimationEnd(Animation animation) {
                    }
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                as.addAnimation(atr);

                // The fade starts 1100ms in and lasts 400ms, so the coin is fully transparent at
                // 1500ms, before the 1700ms flight ends.
                AlphaAnimation alphaAni = new AlphaAnimation(1f, 0f);
                alphaAni.setStartOffset(1100);
                alphaAni.setDuration(400);
                as.addAnimation(alphaAni);

                iVCoin.clearAnimation();
                iVCoin.startAnimation(as);

                // With a price of 1 only the first gold coin flies; with 5, all three fly.
                if (GoldPrice > 1) {
                    AnimationSet as2 = new AnimationSet(false);
                    ArcTranslateAnimation atr2 = new ArcTranslateAnimation(0, silverCoins_left, 0, buyButton_left + dpToPx((int)(Math.random()*150)), 0, 0, 0, buyButton_top + dpToPx((int)(Math.random()*70)));
                    atr2.setDuration(1600);
                    atr2.setFillAfter(true);
                    atr2.setInterpolator(new DecelerateInterpolator());
                    // Adding a 100ms offset to a 1600ms flight makes it end at 1700ms, the same
                    // moment as the first coin.
                    atr2.setStartOffset(100);
                    atr2.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                            //show as soon as animation starts (after X ms)
                            iVCoin2.setVisibility(View.VISIBLE);
                        }
                        public void onAnimationEnd(Animation animation) {
                        }
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    as2.addAnimation(atr2);
                    as2.addAnimation(alphaAni);
                    iVCoin2.startAnimation(as2);
                }

                if (GoldPrice > 2) {
                    AnimationSet as3 = new AnimationSet(false);
                    // Unlike the other two, this coin's vertical jitter is subtracted, so it
                    // spreads above the button line instead of below.
                    ArcTranslateAnimation atr3 = new ArcTranslateAnimation(0, silverCoins_left, 0, buyButton_left + dpToPx((int)(Math.random()*150)), 0, 0, 0, buyButton_top - dpToPx((int)(Math.random()*70)));
                    atr3.setDuration(1500);
                    atr3.setFillAfter(true);
                    atr3.setInterpolator(new DecelerateInterpolator());
                    // A 200ms offset plus a 1500ms flight also ends at 1700ms.
                    atr3.setStartOffset(200);
                    atr3.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                            //show as soon as animation starts (after X ms)
                            iVCoin3.setVisibility(View.VISIBLE);
                        }
                        public void onAnimationEnd(Animation animation) {
                        }
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    as3.addAnimation(atr3);
                    as3.addAnimation(alphaAni);
                    iVCoin3.startAnimation(as3);
                }


                //swap/change Image to silver Coins
                final ImageView firstCoinRef = iVCoin;
                final ImageView secondCoinRef = iVCoin2;
                // The 2000ms delay starts the silver phase after every gold flight has finished at
                // 1700ms. This phase always animates all three coins, whatever the price.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        firstCoinRef.setImageResource(R.drawable.coins_silver_animation);
                        secondCoinRef.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin3.setImageResource(R.drawable.coins_silver_animation);
                        firstCoinRef.setRotation((float) (Math.random() * 360));
                        secondCoinRef.setRotation((float) (Math.random() * 360));
                        iVCoin3.setRotation((float) (Math.random() * 360));

                            AnimationSet as2 = new AnimationSet(false);
                            // This call repeats the gold flight values in reverse order, starting
                            // from a jittered point near the button and ending at the icon offset
                            // with a fixed vertical value of 50dp.
                            ArcTranslateAnimation atr2 = new ArcTranslateAnimation(0, buyButton_left + dpToPx((int) (Math.random() * 150)), 0, silverCoins_left, 0, buyButton_top + dpToPx((int) (Math.random() * 70)), 0, dpToPx(50));
                            atr2.setDuration(1700);
                            atr2.setFillAfter(true);
                            atr2.setInterpolator(new DecelerateInterpolator());
                            atr2.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationStart(Animation animation) {
                                    //show as soon as animation starts (after X ms)
                                    firstCoinRef.setVisibility(View.VISIBLE);
                                }

                                public void onAnimationEnd(Animation animation) {
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            as2.addAnimation(atr2);

                            // A separate fade with the same timing (transparent at 1500ms) is used
                            // for the silver coins and shared by all three silver sets.
                            AlphaAnimation alphaAni2 = new AlphaAnimation(1f, 0f);
                            alphaAni2.setStartOffset(1100);
                            alphaAni2.setDuration(400);
                            as2.addAnimation(alphaAni2);

                            firstCoinRef.clearAnimation();
                            firstCoinRef.startAnimation(as2);

                            AnimationSet as3 = new AnimationSet(false);
                            ArcTranslateAnimation atr3 = new ArcTranslateAnimation(0, buyButton_left + dpToPx((int) (Math.random() * 150)), 0, silverCoins_left, 0, buyButton_top + dpToPx((int) (Math.random() * 70)), 0, dpToPx(50));
                            atr3.setDuration(1700);
                            atr3.setFillAfter(true);
                            atr3.setInterpolator(new DecelerateInterpolator());
                            atr3.setStartOffset(200);
                            atr3.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationStart(Animation animation) {
                                    //show as soon as animation starts (after X ms)
                                    secondCoinRef.setVisibility(View.VISIBLE);
                                }

                                public void onAnimationEnd(Animation animation) {
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            as3.addAnimation(atr3);
                            as3.addAnimation(alphaAni2);
                            secondCoinRef.startAnimation(as3);

                            AnimationSet as4 = new AnimationSet(false);
                            ArcTranslateAnimation atr4 = new ArcTranslateAnimation(0, buyButton_left + dpToPx((int) (Math.random() * 150)), 0, silverCoins_left, 0, buyButton_top - dpToPx((int) (Math.random() * 70)), 0, dpToPx(50));
                            atr4.setDuration(1700);
                            atr4.setFillAfter(true);
                            atr4.setInterpolator(new DecelerateInterpolator());
                            // The 500ms offset makes this the last coin to land, 2200ms after the
                            // swap and about 4200ms after the click.
                            atr4.setStartOffset(500);
                            atr4.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationStart(Animation animation) {
                                    //show as soon as animation starts (after X ms)
                                    iVCoin3.setVisibility(View.VISIBLE);
                                }

                                // The dialog is closed when this last flight ends, removing all
                                // three coins together.
                                public void onAnimationEnd(Animation animation) {
                                    // remove full dialog after last coin landed
                                    AniCoinsDialog.dismiss();
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            as4.addAnimation(atr4);
                            as4.addAnimation(alphaAni2);
                            iVCoin3.startAnimation(as4);

                    }
                }, 2000);


            }
        });
        //----------------- Button Action Ende


        iVExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close icon goes through the same guarded navigation as the system back key.
                onBackPressed();
            }
        });

        //get values from intend
        Bundle extras = getIntent().getExtras();
        // Missing keys give 0 for the ints, an empty origin and null for the gold string.
        if(extras !=null) {
            comeFrom = extras.getString("from", "");
            UserGold = extras.getString("gold");
            GoldPrice = extras.getInt("goldPrice");
            SilverReward = extras.getInt("silver");
        }

        //if Gold value = zero, no exchange available -----------
        if (GoldPrice==0) {

            findViewById(R.id.linLaySilver).setVisibility(View.GONE);
            findViewById(R.id.linLayGold).setVisibility(View.GONE);
            findViewById(R.id.LinLayBuyButton).setVisibility(View.GONE);
            tVNoExchange = (TextView)findViewById(R.id.tVNoExchange);
            tVNoExchange.setVisibility(View.VISIBLE);


        //if Gold value > zero------------
        } else {

            //format list prices
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.GERMAN);
            // German symbols give a dot as the grouping mark, so a reward of 12500 is shown as
            // "12.500".
            DecimalFormat moneyFormat = new DecimalFormat("#,###",otherSymbols);

            //set prices
            tVReceiveSilver.setText(moneyFormat.format(SilverReward));
            tVPayGoldPrice.setText(moneyFormat.format(GoldPrice));


            //check if user has enough gold ...
            Integer intUserGold = 0;
            try {
                // A non-numeric balance, or a null one when the "gold" key is missing, raises
                // NumberFormatException. The balance then stays 0, and any positive price leads to
                // the disabled branch.
                intUserGold = Integer.parseInt(UserGold);
            } catch (NumberFormatException nfe) {
                if (ActivityMain.DebugMode)Log.v("VermeerTag", "ERROR: Exception parseInt (UserGold ChangeSilverGold) " + nfe.getMessage());
            }

            // A balance of "40" against a price of 50 disables the button, shows the
            // not-enough-gold notice and colours the price red; a balance of exactly 50 passes.
            if (intUserGold < GoldPrice) {
                //no Gold
                LinLayBuyButton.setEnabled(false);
                LinLayBuyButton.setAlpha(0.5f);
                tVNoExchange = (TextView)findViewById(R.id.tVNoExchange);
                tVNoExchange.setText(getString(R.string.exchangeNotEnoughGold));
                tVNoExchange.setTextColor(Color.parseColor("#8d051e"));
                tVNoExchange.setVisibility(View.VISIBLE);
                //different color for Gold...
                tVPayGoldPrice.setTextColor(Color.parseColor("#8d051e"));

            }


        }

    }



    /**
     * Called by the close icon, the system back key and the delayed auto-close after a reply. It
     * starts the origin activity, sets the slide transition and finishes this one.
     */
    public void onBackPressed () {
        //use goBack variable to prevent double back switches
        if (goBack) return;
        goBack = true;

        Intent homeIntent;

        if(comeFrom.equals("Main")) {
            //Switch to Main
            homeIntent = new Intent(ActivityChangeSilverGold.this, ActivityMain.class);
        } else if(comeFrom.equals("Plantage")) {
            // Switch to Plantage
            homeIntent = new Intent(ActivityChangeSilverGold.this, ActivityPlantage.class);
        } else if(comeFrom.equals("Gallery")) {
            // Switch to Gallery
            homeIntent = new Intent(ActivityChangeSilverGold.this, ActivityGallery.class);
        } else if(comeFrom.equals("Crew")) {
            // Switch to Crew
            homeIntent = new Intent(ActivityChangeSilverGold.this, ActivityCrew.class);
        } else if(comeFrom.equals("Mine")) {
            // Switch to Mine
            homeIntent = new Intent(ActivityChangeSilverGold.this, ActivityMine.class);
        } else {
            //Switch to Main
            homeIntent = new Intent(ActivityChangeSilverGold.this, ActivityMain.class);
        }

        // Clear activities above the target from stack, without animation
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(homeIntent);

        //animation
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

        // The super call runs after startActivity so the explicit target is launched before this
        // activity finishes.
        super.onBackPressed();
        finish();
    }



    /**
     * Runs when the exchange request returns. It hides the spinner and both offer rows before
     * looking at the reply, so the offer disappears even when the reply cannot be read.
     */
    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {

            //check results....
            findViewById(R.id.pBWaitVideoLoad).setVisibility(View.GONE);
            //hide purchase buttons
            findViewById(R.id.linLaySilver).setVisibility(View.GONE);
            findViewById(R.id.linLayGold).setVisibility(View.GONE);


            tVNoExchange = (TextView)findViewById(R.id.tVNoExchange);

            try {
                // The reply must be a JSON object whose "FUN" is "exchangeDo". "RES" equal to "Ok"
                // shows the success text; any other value or a missing "RES" shows the error text.
                // If "FUN" is missing or different, no message is set.
                JSONObject jsonRootObject = new JSONObject(ActionTask.result);
                if (jsonRootObject.has("FUN")) {
                    if (jsonRootObject.getString("FUN").equals("exchangeDo")) {
                        if (jsonRootObject.has("RES")) {
                            if (jsonRootObject.getString("RES").equals("Ok")) {
                                tVNoExchange.setText(getString(R.string.exchangeSuccess));
                                tVNoExchange.setVisibility(View.VISIBLE);

                            }else{
                                tVNoExchange.setText(getString(R.string.exchangeError));
                                tVNoExchange.setVisibility(View.VISIBLE);
                            }
                        }else{
                            tVNoExchange.setText(getString(R.string.exchangeError));
                            tVNoExchange.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                // Parse errors are only logged, with the raw reply, in debug mode, and the user
                // sees no message in that case.
                if (ActivityMain.DebugMode)Log.v("VermeerTag", "ERROR: Exception JSON (1)..." + e.getMessage() + "::" + ActionTask.result);
            }


            //wait some time... close activity and go back
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    onBackPressed();
                }
            }, 5000);

        }

        @Override
        public void onFailure(String statusMessage) {
        }
    };





    @Override
    public void onResume() {
        super.onResume();
        // The flag was read in onCreate, so the service is started or stopped on each resume or
        // pause only if music was on at creation.
        if (WorldMusic) {
            //Start Background MusicService
            startService(new Intent(this, ServiceBackgroundMusic.class));
        }
    }  // onResume




    @Override
    public void onPause() {
        super.onPause();
        if (WorldMusic) {
            //Stop background music
            Intent svc = new Intent(this, ServiceBackgroundMusic.class);
            stopService(svc);
        }
    }  //onPause



    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Converts density-independent pixels with the resources' densityDpi over the 160dpi baseline
     * and rounds down. At 480dpi, 50dp gives 150px; at 240dpi, 25dp gives 37px.
     */
    public int dpToPx(int dp) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int px = (int)Math.floor(dp * (getResources().getDisplayMetrics().densityDpi / 160f) );
        return px;
    }


}
