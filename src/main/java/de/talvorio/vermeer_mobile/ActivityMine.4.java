package de.talvorio.vermeer_mobile;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Screen showing the mine claims. Tapping a claim opens a buy or test-drill dialog, collects its
 * goods, or opens the worker settings dialog.
 */
public class ActivityMine extends Activity {
    private DownloadTask ActionTask;
    private String ThisGameSilver;
    private String UserID;
    private DecimalFormat f2;
    private Dialog fieldDialog;
    private TextView tVSilver;
    private Integer WorldId;
    private String WorldLanguage;
    public Boolean WorldCollectAni;
    private String ThisGamePlantageFields;
    private String ThisGamePlantageWorkers;
    private Integer ThisGamePlantageWorkersInUse;
    private Integer ThisGameMineTestDrillCost;
    private Integer ThisGameMineTestDrillDuration;
    private Integer ThisGamePlatageMaxWorkers;
    private Integer fieldsToHarvest;
    private String fieldsCollectQueue;
    private Handler HandlerCollectGoods;
    private Runnable collectGoodsTask;
    protected DownloadTask.OnResponseListener onResponseListener2;

    /**
     * Handles a tap on one of the claim views. The view's tag must be a String holding the 1-based
     * claim number, which is used both for the highlight and for the record index.
     */
    public void onClickField(final View view) {
        Boolean showDialog = false;
        // Claims 1 to 42 are found by resource name "LinLayField" plus the number. Only the tapped
        // one is highlighted and all others are cleared.
        for (int i=1; i<43; i++) {
            int fieldId = getResources().getIdentifier("LinLayField"+i , "id", getPackageName());
            LinearLayout field = findViewById(fieldId);
            // equals only matches when the tag is a String, so a numeric tag would highlight
            // nothing.
            if (view.getTag().equals(String.valueOf(i))) {
                // highlight selected field
                field.setBackgroundResource(R.drawable.window_background_plantage_field_selector);
            } else {
                field.setBackgroundResource(0);
            }
        }
        String[] ArrayFields = ThisGamePlantageFields.split("#NEXT#");
        final String fieldTag = view.getTag().toString();
        String[] ThisField = new String[] {};
        try {
            // The view tag is the 1-based field number, so tag "5" reads record index 4. Records
            // are separated by "#NEXT#" and columns by "##". If the tag is not numeric, ThisField
            // stays an empty array.
            ThisField = ArrayFields[Integer.parseInt(view.getTag().toString())-1].split("##");
        } catch (NumberFormatException e) {
            if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickField) " + e.getMessage());
        }
        // Column 2 is the field state. "fS" and "sold" open the claim dialog, and "own" is handled
        // further down.
        if (ThisField[2].equals("fS") || ThisField[2].equals("sold")) {
            // If price or silver is not numeric, both stay 0. A 0 price then passes the
            // affordability check in the buy handler.
            int ThisFieldPrice = 0; int ThisGameSilverInt = 0;
            try {
                Integer.parseInt(view.getTag().toString());
                ThisFieldPrice = Integer.parseInt(ThisField[4]);
                ThisGameSilverInt = Integer.parseInt(ThisGameSilver);
            } catch (NumberFormatException e) {
                if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickField) " + e.getMessage());
            }
            // Silver and price are fixed here when the dialog opens. The button handlers compare
            // against these snapshots, not against silver that changes later.
            final Integer fsilver = ThisGameSilverInt;
            final Integer fprice = ThisFieldPrice;
            // Build popUp
            fieldDialog = new Dialog(this);
            fieldDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            // Android requires window features to be requested before setContentView, so these
            // calls must stay in this order.
            fieldDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fieldDialog.setContentView(R.layout.popup_mine_field_buy);
            fieldDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Dimming is cleared so the claim grid stays fully visible behind the popup.
            fieldDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            fieldDialog.setCancelable(true);
            // Test drill cost
            TextView textTestDrillCost = fieldDialog.findViewById(R.id.tVTestDrillPriceValue);
            textTestDrillCost.setText(f2.format(ThisGameMineTestDrillCost));
            // duration
            TextView textTestDrillDuration = fieldDialog.findViewById(R.id.tVTestDrillDurationValue);
            textTestDrillDuration.setText(ThisGameMineTestDrillDuration+" "+getString(R.string.days));
            // Headline
            TextView tVBuyClaimHead = ((TextView)fieldDialog.findViewById(R.id.tVBuyClaimHead));
            tVBuyClaimHead.setText(getString(R.string.mindBuyClaim, view.getTag().toString()));
            // The order of checks decides what is shown: a drill state of "inProgress" or "yes"
            // wins over "sold". The red cost colour only applies when none of these match.
            if (ThisField[14].equals("inProgress")) {
                // Test drill in progress
                fieldDialog.findViewById(R.id.tVTestDrillPriceDesc).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.LinLayTestDrilPriceVal).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.LinLayStartDrillButton).setVisibility(View.GONE);
                TextView testDrillState = fieldDialog.findViewById(R.id.tVTestDrillStateVal);
                testDrillState.setText(getString(R.string.mindTestDrillProgress));
                // Column 7 holds the remaining days. Exactly "1" uses the singular unit.
                if (ThisField[7].equals("1"))
                    textTestDrillDuration.setText("1 "+ getString(R.string.day));
                else
                    textTestDrillDuration.setText(ThisField[7]+" "+ getString(R.string.days));
            } else if (ThisField[14].equals("yes")) {
                // Test drill done
                fieldDialog.findViewById(R.id.LinLayStartDrillButton).setVisibility(View.GONE);
                TextView testDrillState = fieldDialog.findViewById(R.id.tVTestDrillStateVal);
                testDrillState.setText(getString(R.string.mindTestDrillDone));
                TextView textTestDrillDesc = fieldDialog.findViewById(R.id.tVTestDrillPriceDesc);
                textTestDrillDesc.setText(getString(R.string.mindTestDrillEst));
                fieldDialog.findViewById(R.id.tVTestDrillDurationDesc).setVisibility(View.GONE);
                textTestDrillDuration.setVisibility(View.GONE);
                textTestDrillCost.setText(f2.format(ThisGameMineTestDrillCost));
                int ThisFieldTestDrillCost = 0;
                try {
                    ThisFieldTestDrillCost = Integer.parseInt(ThisField[15]);
                } catch (NumberFormatException e) {
                    if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickField) " + e.getMessage());
                }
                // The shown cost is the field's own estimate from column 15, or 0 if that column
                // is not numeric.
                textTestDrillCost.setText(f2.format(ThisFieldTestDrillCost));
            } else if (ThisField[2].equals("sold")) {
                TextView testDrillState = fieldDialog.findViewById(R.id.tVTestDrillStateVal);
                testDrillState.setText(getString(R.string.mineErrorNotPoss));
                fieldDialog.findViewById(R.id.tVTestDrillPriceDesc).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.LinLayTestDrilPriceVal).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.tVTestDrillDurationDesc).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.tVTestDrillDurationValue).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.LinLayStartDrillButton).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.linLayClaimPrice).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.tVSoldInfo).setVisibility(View.VISIBLE);
                ImageView imageField = (ImageView)fieldDialog.findViewById(R.id.iVField);
                imageField.setBackgroundResource(R.drawable.mine_detail);
                // Every language other than "de" gets the English sold image.
                if (WorldLanguage.equals("de"))
                    imageField.setImageResource(R.drawable.mine_sold_de);
                else
                    imageField.setImageResource(R.drawable.mine_sold_en);
            } else if (fsilver < ThisGameMineTestDrillCost)
                textTestDrillCost.setTextColor(Color.parseColor("#BB2222"));
            // Claim price
            ((TextView)fieldDialog.findViewById(R.id.tVFieldPrice)).setText(f2.format(fprice));
            // Test Drill
            LinearLayout linLayStartDrillButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayStartDrillButton);
            linLayStartDrillButton.setTag(view.getTag());
            linLayStartDrillButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final LinearLayout linLayStartDrillButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayStartDrillButton);
                    playPunch(linLayStartDrillButton);
                    if (fsilver < ThisGameMineTestDrillCost) {
                        fieldDialog.dismiss();
                        TextView errorMsg = (TextView)ActivityMine.this.findViewById(R.id.tVError);
                        errorMsg.setVisibility(View.VISIBLE);
                        final Handler handler100 = new Handler();
                        handler100.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityMine.this.findViewById(R.id.tVError).setVisibility(View.GONE);
                            }
                        }, 5000);
                    } else if (!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                    } else {
                        // The button is disabled before sending so repeated taps do not start a
                        // second request. The same dialog then closes after 2200 ms.
                        linLayStartDrillButton.setEnabled(false);
                        String fieldID = linLayStartDrillButton.getTag().toString();
                        // Send game data to server
                        ActionTask = new DownloadTask(ActivityMine.this,getString(R.string.pleaseWaitMsg), onResponseListener2);
                        ActionTask.paramFunction = "MINESTARTDRILL";
                        ActionTask.paramVersion = "0.762";
                        ActionTask.paramFieldID = fieldID;
                        ActionTask.paramID = UserID;
                        ActionTask.paramWorldId = WorldId;
                        ActionTask.showWaitDialog = false;
                        try {
                            ActionTask.execute("https://www.game-server.example/"+ ActivityMain.WWWurl);
                        } catch (Exception e) {
                            if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());
                        }
                        // After 3000 ms the slow-connection message appears if a request is still
                        // running. The check reads the ActionTask field at that moment, so a
                        // request started later replaces the one being checked.
                        final Handler handlerErrSlow = new Handler();
                        handlerErrSlow.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ActionTask.running == true) {
                                    TextView errorMsg = (TextView)ActivityMine.this.findViewById(R.id.tVError);
                                    errorMsg.setText(getString(R.string.ErrorConnectionSlow));
                                    errorMsg.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 3000);
                        // Animate coins
                        final Dialog d = new Dialog(ActivityMine.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        d.setContentView(R.layout.dialog_coins_ani);
                        d.setCancelable(true);
                        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        d.show();
                        // Both dialogs close at 2200 ms, after the last coin arc has ended at 1700
                        // ms.
                        final Handler handlerCloseAni = new Handler();
                        handlerCloseAni.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (d.isShowing()) d.dismiss();
                                if (fieldDialog.isShowing()) {
                                    fieldDialog.dismiss();
                                }
                            }
                        }, 2200);
                        // Animate coins
                        final ImageView iVCoin = (ImageView)d.findViewById(R.id.iVCoin);
                        final ImageView iVCoin2 = (ImageView)d.findViewById(R.id.iVCoin2);
                        final ImageView iVCoin3 = (ImageView)d.findViewById(R.id.iVCoin3);
                        iVCoin.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin2.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin3.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin.setRotation((float)(Math.random() * 360));
                        iVCoin2.setRotation((float)(Math.random() * 360));
                        iVCoin3.setRotation((float)(Math.random() * 360));
                        int[] positionArray = new int[2];
                        // getLocationOnScreen fills index 0 with x and index 1 with y.
                        // positionArrayX takes the button's y plus 90 dp and positionArrayY its x
                        // minus 40 dp. Example: a button at (100, 800) px with dpToPx(90) = 180
                        // and dpToPx(40) = 80 gives positionArrayX = 980 and positionArrayY = 20.
                        linLayStartDrillButton.getLocationOnScreen(positionArray);
                        int positionArrayX = positionArray[1]+dpToPx(90);
                        int positionArrayY = positionArray[0]-dpToPx(40);
                        positionArray = new int[2];
                        tVSilver.getLocationOnScreen(positionArray);
                        // Only the silver label's x coordinate is used, and it serves as both
                        // ani_to_y values.
                        float ani_to_y_3 = positionArray[0];
                        float ani_to_y_1 = ani_to_y_3;

                        // 1
                        AnimationSet animSetXY = new AnimationSet(false);
                        // Each coin gets random offsets of 0-149 dp and 0-69 dp, so the three
                        // coins land apart. The third coin subtracts its second offset instead of
                        // adding it.
                        ArcTranslateAnimation animation1 = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_1, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX+dpToPx((int) (Math.random() * 70)));
                        animation1.setDuration(1700);
                        animation1.setFillAfter( true );
                        animation1.setInterpolator(new DecelerateInterpolator());
                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            // A coin becomes visible only when its own arc starts, so delayed
                            // coins do not show before their start offset.
                            public void onAnimationStart(Animation animation) { iVCoin.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY.addAnimation(animation1);
                        // Fade out
                        Animation animationFade = new AlphaAnimation(1, 0);
                        // The fade starts 1100 ms into each set and lasts 400 ms, so every coin is
                        // fully transparent at 1500 ms while its arc may run until 1700 ms.
                        animationFade.setStartOffset(1100);
                        animationFade.setDuration(400);
                        animSetXY.addAnimation(animationFade);
                        iVCoin.clearAnimation();
                        iVCoin.startAnimation(animSetXY);
                        // 2
                        AnimationSet animSetXY2 = new AnimationSet(false);
                        ArcTranslateAnimation animation1b = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_1, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX+dpToPx((int) (Math.random() * 70)));
                        animation1b.setDuration(1600);
                        animation1b.setFillAfter( true );
                        animation1b.setInterpolator(new DecelerateInterpolator());
                        // Coins start 0, 100 and 200 ms apart with durations of 1700, 1600 and
                        // 1500 ms, so all three arcs end together at 1700 ms.
                        animation1b.setStartOffset(100);
                        animation1b.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) { iVCoin2.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY2.addAnimation(animation1b);
                        // The same fade instance is added to all three sets.
                        animSetXY2.addAnimation(animationFade);
                        iVCoin2.startAnimation(animSetXY2);
                        // 3
                        AnimationSet animSetXY3 = new AnimationSet(false);
                        ArcTranslateAnimation animation3 = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_3, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX-dpToPx((int) (Math.random() * 70)));
                        animation3.setDuration(1500);
                        animation3.setFillAfter( true );
                        animation3.setInterpolator(new DecelerateInterpolator());
                        animation3.setStartOffset(200);
                        animation3.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) { iVCoin3.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY3.addAnimation(animation3);
                        animSetXY3.addAnimation(animationFade);
                        iVCoin3.startAnimation(animSetXY3);
                    }
                }
            });
            // Buy claim
            LinearLayout linLayBuyButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
            linLayBuyButton.setTag(view.getTag());
            linLayBuyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Buying compares the silver snapshot with the claim price, both fixed when
                    // the dialog opened.
                    if (fsilver < fprice) {
                        fieldDialog.dismiss();
                        TextView errorMsg = (TextView)ActivityMine.this.findViewById(R.id.tVError);
                        errorMsg.setVisibility(View.VISIBLE);
                        final Handler handler100 = new Handler();
                        handler100.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityMine.this.findViewById(R.id.tVError).setVisibility(View.GONE);
                            }
                        }, 5000);
                    } else if (!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                    } else {
                        LinearLayout linLayBuyButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
                        // Disabled before sending so a second purchase request cannot start from
                        // repeated taps.
                        linLayBuyButton.setEnabled(false);
                        String fieldID = linLayBuyButton.getTag().toString();
                        // Send game data to server
                        ActionTask = new DownloadTask(ActivityMine.this,getString(R.string.pleaseWaitMsg), onResponseListener2);
                        ActionTask.paramFunction = "PLANTBUYFIELD";
                        ActionTask.paramVersion = "0.762";
                        ActionTask.paramFieldID = fieldID;
                        ActionTask.paramID = UserID;
                        ActionTask.paramWorldId = WorldId;
                        ActionTask.showWaitDialog = false;
                        try {
                            ActionTask.execute("https://www.game-server.example/"+ ActivityMain.WWWurl);
                        } catch (Exception e) {
                            if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());
                        }
                        final Handler handlerErrSlow = new Handler();
                        handlerErrSlow.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ActionTask.running == true) {
                                    TextView errorMsg = (TextView)ActivityMine.this.findViewById(R.id.tVError);
                                    errorMsg.setText(getString(R.string.ErrorConnectionSlow));
                                    errorMsg.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 3000);
                        // Animate coins
                        final Dialog d = new Dialog(ActivityMine.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        d.setContentView(R.layout.dialog_coins_ani);
                        d.setCancelable(true);
                        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        d.show();
                        final Handler handlerCloseAni = new Handler();
                        handlerCloseAni.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (d.isShowing()) d.dismiss();
                                if (fieldDialog.isShowing()) {
                                    fieldDialog.dismiss();
                                }
                            }
                        }, 2200);
                        // Animate coins
                        final ImageView iVCoin = (ImageView)d.findViewById(R.id.iVCoin);
                        final ImageView iVCoin2 = (ImageView)d.findViewById(R.id.iVCoin2);
                        final ImageView iVCoin3 = (ImageView)d.findViewById(R.id.iVCoin3);
                        iVCoin.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin2.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin3.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin.setRotation((float)(Math.random() * 360));
                        iVCoin2.setRotation((float)(Math.random() * 360));
                        iVCoin3.setRotation((float)(Math.random() * 360));
                        int[] positionArray = new int[2];
                        linLayBuyButton.getLocationOnScreen(positionArray);
                        int positionArrayX = positionArray[1]+dpToPx(90);
                        int positionArrayY = positionArray[0]-dpToPx(40);
                        positionArray = new int[2];
                        tVSilver.getLocationOnScreen(positionArray);
                        float ani_to_y_3 = positionArray[0];
                        float ani_to_y_1 = ani_to_y_3;

                        // 1
                        AnimationSet animSetXY = new AnimationSet(false);
                        ArcTranslateAnimation animation1 = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_1, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX+dpToPx((int) (Math.random() * 70)));
                        animation1.setDuration(1700);
                        animation1.setFillAfter( true );
                        animation1.setInterpolator(new DecelerateInterpolator());
                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) { iVCoin.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY.addAnimation(animation1);
                        // Fade out
                        Animation animationFade = new AlphaAnimation(1, 0);
                        animationFade.setStartOffset(1100);
                        animationFade.setDuration(400);
                        animSetXY.addAnimation(animationFade);
                        iVCoin.clearAnimation();
                        iVCoin.startAnimation(animSetXY);
                        // 2
                        AnimationSet animSetXY2 = new AnimationSet(false);
                        ArcTranslateAnimation animation1b = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_1, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX+dpToPx((int) (Math.random() * 70)));
                        animation1b.setDuration(1600);
                        animation1b.setFillAfter( true );
                        animation1b.setInterpolator(new DecelerateInterpolator());
                        animation1b.setStartOffset(100);
                        animation1b.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) { iVCoin2.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY2.addAnimation(animation1b);
                        animSetXY2.addAnimation(animationFade);
                        iVCoin2.startAnimation(animSetXY2);
                        // 3
                        AnimationSet animSetXY3 = new AnimationSet(false);
                        ArcTranslateAnimation animation3 = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_3, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX-dpToPx((int) (Math.random() * 70)));
                        animation3.setDuration(1500);
                        animation3.setFillAfter( true );
                        animation3.setInterpolator(new DecelerateInterpolator());
                        animation3.setStartOffset(200);
                        animation3.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) { iVCoin3.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY3.addAnimation(animation3);
                        animSetXY3.addAnimation(animationFade);
                        iVCoin3.startAnimation(animSetXY3);
                    }
                }
            });
            // display popUp
            showDialog = true;
        } else if (ThisField[2].equals("own") && (!ThisField[11].equals("0") && !ThisField[11].equals("-1"))) {
            // Collect goods from field
            if (!ThisField[13].equals("1")) {
                shotGood(view,"particle_silver");
            }
            if (!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
            } else {
                // Collecting and queueing only happen with a network. Offline, only the particle
                // effect above may play.
                try {
                    Integer.parseInt(ThisField[11]);
                } catch (NumberFormatException e) {
                    if (ActivityMain.DebugMode) Log.v("VermeerTag","Exception parseInt (Plantage onCollectGoodsFromField) " + e.getMessage());
                }
                // Add to collect goods queue
                fieldsCollectQueue = fieldsCollectQueue + fieldTag + "#";
                // This debounces collecting. Every tap cancels all pending posts on this handler
                // and reschedules the task 1000 ms later, so taps less than a second apart end up
                // in one batch.
                HandlerCollectGoods.removeCallbacksAndMessages(null);
                HandlerCollectGoods.postDelayed(collectGoodsTask, 1000);
                // Animation length shrinks as more fields are ready: up to 10 gives 1200 ms, 11-15
                // gives 1000, 16-20 gives 800, 21-25 gives 500, and above 25 no animation at all.
                int showGoodsAni = 1200;
                if (fieldsToHarvest > 10) showGoodsAni = 1000;
                if (fieldsToHarvest > 15) showGoodsAni = 800;
                if (fieldsToHarvest > 20) showGoodsAni = 500;
                if (fieldsToHarvest > 25) showGoodsAni = 0;
                TextView goodValue = (TextView)findViewById(getResources().getIdentifier("tVfieldText"+view.getTag(), "id", getPackageName()));
                // When collect animations are turned off for the world, no coin dialog is shown,
                // whatever the field count.
                if (WorldCollectAni == false) showGoodsAni = 0;
                if (showGoodsAni > 0) {
                    final Dialog AniCoinsDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
                    AniCoinsDialog.setCancelable(true);
                    AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    AniCoinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    AniCoinsDialog.show();
                    final Handler handlerErrSlow = new Handler();
                    handlerErrSlow.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The coin dialog closes by itself after showGoodsAni ms, or sooner on
                            // a tap on its top layout.
                            if (AniCoinsDialog != null && AniCoinsDialog.isShowing() == true) {
                                AniCoinsDialog.dismiss();
                            }
                        }
                    }, showGoodsAni);
                    LinearLayout LinLayCoinsAniTop = (LinearLayout)AniCoinsDialog.findViewById(R.id.lLCoinsAniTop);
                    LinLayCoinsAniTop.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (AniCoinsDialog != null && AniCoinsDialog.isShowing() == true) {
                                AniCoinsDialog.dismiss();
                            }
                        }
                    });
                }
                // The label's tag holds the amount last shown as an Integer. A non-zero amount
                // animates down to 0, and the tag is then set to 0 so a repeated tap does not
                // animate again.
                goodValue.setText("0t");
                if (((Integer)goodValue.getTag()) != 0) AnimateValueChange2(goodValue, (Integer)goodValue.getTag(), 0, "", true);
                goodValue.setTag(0);
                ImageView imageField = (ImageView)findViewById(getResources().getIdentifier("iVConfirm"+view.getTag(), "id", getPackageName()));
                // After collecting, a field whose test drill is done shows the drill icon instead
                // of the confirm icon.
                if (ThisField[14].equals("yes"))
                    imageField.setImageResource(R.drawable.mine_drill);
                else
                    imageField.setImageResource(R.drawable.confirm);
            }
        }
        // This is a separate if, not part of the chain above. It only matches owned fields with no
        // goods ("0") or exhausted ("-1"), so it never overlaps the collect branch or the buy
        // dialog.
        if (ThisField[2].equals("own") && (ThisField[1].equals("f") || ThisField[1].equals("a"))
                && (ThisField[11].equals("0") || ThisField[11].equals("-1"))) { // no goods
            // Field detail info
            ImageView imageField = (ImageView)findViewById(getResources().getIdentifier("iVfield"+view.getTag(), "id", getPackageName()));
            // Build popUp
            fieldDialog = new Dialog(this);
            fieldDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            fieldDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fieldDialog.setContentView(R.layout.popup_mine_setting);
            fieldDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            fieldDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            fieldDialog.setCancelable(true);
            // Claims of type "a" show the sabotage hint. An exhausted claim then overwrites the
            // same hint below, so exhaustion wins.
            if (ThisField[1].equals("a")) {
                TextView tVPlantingHint = (TextView)fieldDialog.findViewById(R.id.tVPlantingHint);
                tVPlantingHint.setText(getString(R.string.mineInfoSabotage));
            }
            if (ThisField[11].equals("-1")) {
                TextView tVPlantingHint = (TextView)fieldDialog.findViewById(R.id.tVPlantingHint);
                tVPlantingHint.setText(getString(R.string.mineExhausted));
                tVPlantingHint.setTextColor(Color.parseColor("#CC4444"));
            }
            ImageView imageDown = (ImageView)fieldDialog.findViewById(R.id.iVField);
            // The popup reuses the claim's current image and rotation. A claim without a drawable
            // shows the empty placeholder instead.
            imageDown.setImageDrawable(imageField.getDrawable());
            if (imageField.getDrawable() == null)
                imageDown.setImageResource(R.drawable.empty200x200);
            else {
                imageDown.setImageDrawable(imageField.getDrawable());
                imageDown.setRotation(imageField.getRotation());
            }
            // workers work on this field?
            final TextView tVWorkersCount = (TextView)fieldDialog.findViewById(R.id.tVWorkersCount);
            final TextView tVFieldInfo = (TextView)fieldDialog.findViewById(R.id.tVFieldInfo);
            TextView tVSellField = (TextView)fieldDialog.findViewById(R.id.tVSellField);
            // workers seek bar
            final SeekBar sBWoodWorkers = (SeekBar)fieldDialog.findViewById(R.id.sBWoodWorkers);
            // The maximum is the per-field worker cap. The middle branch below lowers it to the
            // number of free workers.
            sBWoodWorkers.setMax(ThisGamePlatageMaxWorkers);
            int ThisGamePlantageWorkersInt = 0;
            try {
                ThisGamePlantageWorkersInt = Integer.parseInt(ThisGamePlantageWorkers);
            } catch (NumberFormatException e) {
                if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
            }
            // Mine deep
            TextView tilteDeep = (TextView)fieldDialog.findViewById(R.id.tVDeepValue);
            // Depth levels 1 to 5 map to labels. Any other value leaves the layout's default text.
            if (ThisField[3].equals("1")) tilteDeep.setText("< 200m");
            else if (ThisField[3].equals("2")) tilteDeep.setText("400m");
            else if (ThisField[3].equals("3")) tilteDeep.setText("600m");
            else if (ThisField[3].equals("4")) tilteDeep.setText("800m");
            else if (ThisField[3].equals("5")) tilteDeep.setText("> 1000m");
            // default: set go button invisible
            fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.GONE);
            // default: init counter and disable progress bar
            tVWorkersCount.setText("0");
            sBWoodWorkers.setEnabled(false);
            // calc free workers
            int ThisGamePlantageWorkersInUseWrk = ThisGamePlantageWorkersInUse;
            int ThisField8Int = 0;
            try {
                ThisField8Int = Integer.parseInt(ThisField[8]);
            } catch (NumberFormatException e) {
                if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
            }
            ThisGamePlantageWorkersInUseWrk = ThisGamePlantageWorkersInUseWrk - ThisField8Int;
            final int ThisGamePlantageWorkersInUseWrk_f = ThisGamePlantageWorkersInUseWrk;
            // Exactly zero free workers disables hiring. With a maximum of 10, 12 free goes to the
            // last branch and 6 free goes to the middle branch, where the seek bar is capped at 6.
            if (ThisGamePlantageWorkersInt-ThisGamePlantageWorkersInUseWrk == 0) {
                // No workers available
                tVFieldInfo.setText(getString(R.string.noWorkersPlant,String.valueOf(ThisGamePlatageMaxWorkers)));
                tVFieldInfo.setVisibility(View.VISIBLE);
                fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.GONE);
                tVWorkersCount.setText("0");
                sBWoodWorkers.setEnabled(false);
            } else if (ThisGamePlantageWorkersInt-ThisGamePlantageWorkersInUseWrk < ThisGamePlatageMaxWorkers) {
                // Not enough workers for working?
                sBWoodWorkers.setMax(ThisGamePlantageWorkersInt-ThisGamePlantageWorkersInUseWrk);
                // set default value
                if (ThisField8Int > 0)
                    sBWoodWorkers.setProgress(ThisField8Int);
                else
                    sBWoodWorkers.setProgress(Math.round((ThisGamePlantageWorkersInt-ThisGamePlantageWorkersInUseWrk)/2));
                // At least one worker is always preselected, matching the lower bound enforced in
                // the change listener.
                if (sBWoodWorkers.getProgress() == 0) sBWoodWorkers.setProgress(1);
                tVFieldInfo.setText(getString(R.string.moreWorkersNeededMine,String.valueOf(ThisGamePlatageMaxWorkers)));
                tVFieldInfo.setVisibility(View.VISIBLE);
                fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.VISIBLE);
                sBWoodWorkers.setEnabled(true);
                tVWorkersCount.setText(sBWoodWorkers.getProgress()+" / "+String.valueOf(ThisGamePlantageWorkersInt-ThisGamePlantageWorkersInUseWrk));
            } else {
                tVFieldInfo.setVisibility(View.GONE);
                // set go button visible
                fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.VISIBLE);
                // set default value
                if (ThisField8Int > 0)
                    sBWoodWorkers.setProgress(ThisField8Int);
                else
                    sBWoodWorkers.setProgress(Math.round(ThisGamePlatageMaxWorkers/2));
                if (sBWoodWorkers.getProgress() == 0) sBWoodWorkers.setProgress(1);
                tVWorkersCount.setText(sBWoodWorkers.getProgress()+" / "+ThisGamePlatageMaxWorkers);
                sBWoodWorkers.setEnabled(true);
            }

            // change workers
            sBWoodWorkers.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // SeekBar has no minimum above 0 here, so values under 1 are pushed back to 1
                    // and the label never shows 0 workers.
                    if (progress < 1) {
                        sBWoodWorkers.setProgress(1);
                        progress = 1;
                    }
                    int ThisGamePlantageWorkersInt1 = 0;
                    try {
                        ThisGamePlantageWorkersInt1 = Integer.parseInt(ThisGamePlantageWorkers);
                    } catch (NumberFormatException e) {
                        if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                    }
                    // The label's denominator is the smaller of the free workers and the per-field
                    // maximum. Free workers are re-read from the current string, but the busy
                    // count was fixed when the dialog opened.
                    if (ThisGamePlantageWorkersInt1-ThisGamePlantageWorkersInUseWrk_f >= ThisGamePlatageMaxWorkers) {
                        tVWorkersCount.setText(String.valueOf(progress)+" / "+ThisGamePlatageMaxWorkers);
                    } else {
                        tVWorkersCount.setText(String.valueOf(progress)+" / "+String.valueOf(ThisGamePlantageWorkersInt1-ThisGamePlantageWorkersInUseWrk_f));
                    }
                    Math.ceil(300.0F / progress);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            // Hire workers
            LinearLayout LinLayBuyButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
            LinLayBuyButton.setTag(view.getTag());
            LinLayBuyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int ThisGamePlantageWorkersInt = 0;
                    try {
                        ThisGamePlantageWorkersInt = Integer.parseInt(ThisGamePlantageWorkers);
                    } catch (NumberFormatException e) {
                        if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                    }
                    // The request is refused when the chosen count exceeds the free workers
                    // computed at click time. The seek bar maximum from dialog opening is not
                    // rechecked.
                    if (ThisGamePlantageWorkersInt-ThisGamePlantageWorkersInUseWrk_f < sBWoodWorkers.getProgress()) {
                        fieldDialog.dismiss();
                        TextView errorMsg = (TextView)ActivityMine.this.findViewById(R.id.tVError);
                        errorMsg.setText(getString(R.string.noEnoughWorkers));
                        errorMsg.setVisibility(View.VISIBLE);
                        final Handler handler100 = new Handler();
                        handler100.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityMine.this.findViewById(R.id.tVError).setVisibility(View.GONE);
                            }
                        }, 5000);
                    } else if (!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                    } else {
                        LinearLayout LinLayBuyButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
                        LinLayBuyButton.setEnabled(false);
                        String fieldID = LinLayBuyButton.getTag().toString();
                        // Send game data to server
                        ActionTask = new DownloadTask(ActivityMine.this,getString(R.string.pleaseWaitMsg), onResponseListener2);
                        ActionTask.paramFunction = "PLANTGOODFIELD";
                        ActionTask.paramVersion = "0.762";
                        ActionTask.paramFieldID = fieldID;
                        ActionTask.paramID = UserID;
                        ActionTask.paramWorldId = WorldId;
                        // The worker count sent is the seek bar value at the moment of the tap,
                        // always at least 1.
                        ActionTask.paramWorkers = String.valueOf(sBWoodWorkers.getProgress());
                        ActionTask.showWaitDialog = false;
                        try {
                            ActionTask.execute("https://www.game-server.example/"+ ActivityMain.WWWurl);
                        } catch (Exception e) {
                            if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());
                        }
                        final Handler handlerErrSlow = new Handler();
                        handlerErrSlow.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ActionTask.running == true) {
                                    TextView errorMsg = (TextView)ActivityMine.this.findViewById(R.id.tVError);
                                    errorMsg.setText(getString(R.string.ErrorConnectionSlow));
                                    errorMsg.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 3000);
                        // Hiring closes the dialog at once, unlike drilling and buying, which
                        // close after the 2200 ms coin animation.
                        fieldDialog.dismiss();
                    }
                }
            });
            // Silver falls back to 0 when it is not numeric, which makes the drill cost look
            // unaffordable.
            int ThisGameSilverInt = 0;
            try {
                Integer.parseInt(view.getTag().toString());
                ThisGameSilverInt = Integer.parseInt(ThisGameSilver);
            } catch (NumberFormatException e) {
                if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickField) " + e.getMessage());
            }
            final Integer fsilver = ThisGameSilverInt;
            // Test drill cost
            TextView textTestDrillCost = fieldDialog.findViewById(R.id.tVTestDrillPriceValue);
            textTestDrillCost.setText(f2.format(ThisGameMineTestDrillCost));
            // duration
            TextView textTestDrillDuration = fieldDialog.findViewById(R.id.tVTestDrillDurationValue);
            textTestDrillDuration.setText(ThisGameMineTestDrillDuration+" "+getString(R.string.days));

            // Drill state display is the same as in the claim dialog. An owned field has no sold
            // branch.
            if (ThisField[14].equals("inProgress")) {
                // Test drill in progress
                fieldDialog.findViewById(R.id.tVTestDrillPriceDesc).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.LinLayTestDrilPriceVal).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.LinLayStartDrillButton).setVisibility(View.GONE);
                TextView testDrillState = fieldDialog.findViewById(R.id.tVTestDrillStateVal);
                testDrillState.setText(getString(R.string.mindTestDrillProgress));
                if (ThisField[7].equals("1"))
                    textTestDrillDuration.setText("1 "+ getString(R.string.day));
                else
                    textTestDrillDuration.setText(ThisField[7]+" "+ getString(R.string.days));
            } else if (ThisField[14].equals("yes")) {
                // Test drill done
                fieldDialog.findViewById(R.id.LinLayStartDrillButton).setVisibility(View.GONE);
                TextView testDrillState = fieldDialog.findViewById(R.id.tVTestDrillStateVal);
                testDrillState.setText(getString(R.string.mindTestDrillDone));
                TextView textTestDrillDesc = fieldDialog.findViewById(R.id.tVTestDrillPriceDesc);
                textTestDrillDesc.setText(getString(R.string.mindTestDrillEst));
                fieldDialog.findViewById(R.id.tVTestDrillDurationDesc).setVisibility(View.GONE);
                textTestDrillDuration.setVisibility(View.GONE);
                textTestDrillCost.setText(f2.format(ThisGameMineTestDrillCost));
                // Column 15 holds this field's own drill estimate. It replaces the general drill
                // cost, and a non-numeric value shows as 0.
                int ThisFieldTestDrillCost = 0;
                try {
                    ThisFieldTestDrillCost = Integer.parseInt(ThisField[15]);
                } catch (NumberFormatException e) {
                    if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickField) " + e.getMessage());
                }
                textTestDrillCost.setText(f2.format(ThisFieldTestDrillCost));
            } else if (fsilver < ThisGameMineTestDrillCost) {
                textTestDrillCost.setTextColor(Color.parseColor("#BB2222"));
            }
            // This has to run after the worker branch above, because that branch may have made the
            // hire button and seek bar visible. An exhausted field ("-1") hides drilling and all
            // worker controls.
            if (ThisField[11].equals("-1")) {
                // exhausted
                fieldDialog.findViewById(R.id.LinLayStartDrillButton).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.sBWoodWorkers).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.linLayWorkers).setVisibility(View.GONE);
                fieldDialog.findViewById(R.id.tVFieldInfo).setVisibility(View.GONE);
            }
            // Test Drill
            LinearLayout linLayStartDrillButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayStartDrillButton);
            linLayStartDrillButton.setTag(view.getTag());
            linLayStartDrillButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final LinearLayout linLayStartDrillButton = (LinearLayout) fieldDialog.findViewById(R.id.LinLayStartDrillButton);
                    playPunch(linLayStartDrillButton);
                    if (fsilver < ThisGameMineTestDrillCost) {
                        fieldDialog.dismiss();
                        TextView errorMsg = (TextView)ActivityMine.this.findViewById(R.id.tVError);
                        errorMsg.setVisibility(View.VISIBLE);
                        final Handler handler100 = new Handler();
                        handler100.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityMine.this.findViewById(R.id.tVError).setVisibility(View.GONE);
                            }
                        }, 5000);
                    } else if (!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                    } else {
                        linLayStartDrillButton.setEnabled(false);
                        String fieldID = linLayStartDrillButton.getTag().toString();
                        // Send game data to server
                        ActionTask = new DownloadTask(ActivityMine.this,getString(R.string.pleaseWaitMsg), onResponseListener2);
                        ActionTask.paramFunction = "MINESTARTDRILL";
                        ActionTask.paramVersion = "0.762";
                        ActionTask.paramFieldID = fieldID;
                        ActionTask.paramID = UserID;
                        ActionTask.paramWorldId = WorldId;
                        ActionTask.showWaitDialog = false;
                        try {
                            ActionTask.execute("https://www.game-server.example/"+ ActivityMain.WWWurl);
                        } catch (Exception e) {
                            if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());
                        }
                        final Handler handlerErrSlow = new Handler();
                        handlerErrSlow.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ActionTask.running == true) {
                                    TextView errorMsg = (TextView)ActivityMine.this.findViewById(R.id.tVError);
                                    errorMsg.setText(getString(R.string.ErrorConnectionSlow));
                                    errorMsg.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 3000);
                        // Animate coins
                        final Dialog d = new Dialog(ActivityMine.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        d.setContentView(R.layout.dialog_coins_ani);
                        d.setCancelable(true);
                        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        d.show();
                        final Handler handlerCloseAni = new Handler();
                        handlerCloseAni.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (d.isShowing()) d.dismiss();
                                if (fieldDialog.isShowing()) {
                                    fieldDialog.dismiss();
                                }
                            }
                        }, 2200);
                        // Animate coins
                        final ImageView iVCoin = (ImageView)d.findViewById(R.id.iVCoin);
                        final ImageView iVCoin2 = (ImageView)d.findViewById(R.id.iVCoin2);
                        final ImageView iVCoin3 = (ImageView)d.findViewById(R.id.iVCoin3);
                        iVCoin.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin2.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin3.setImageResource(R.drawable.coins_silver_animation);
                        iVCoin.setRotation((float)(Math.random() * 360));
                        iVCoin2.setRotation((float)(Math.random() * 360));
                        iVCoin3.setRotation((float)(Math.random() * 360));
                        int[] positionArray = new int[2];
                        linLayStartDrillButton.getLocationOnScreen(positionArray);
                        int positionArrayX = positionArray[1]+dpToPx(90);
                        int positionArrayY = positionArray[0]-dpToPx(40);
                        positionArray = new int[2];
                        tVSilver.getLocationOnScreen(positionArray);
                        float ani_to_y_3 = positionArray[0];
                        float ani_to_y_1 = ani_to_y_3;

                        // 1
                        AnimationSet animSetXY = new AnimationSet(false);
                        ArcTranslateAnimation animation1 = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_1, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX+dpToPx((int) (Math.random() * 70)));
                        animation1.setDuration(1700);
                        animation1.setFillAfter( true );
                        animation1.setInterpolator(new DecelerateInterpolator());
                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) { iVCoin.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY.addAnimation(animation1);
                        // Fade out
                        Animation animationFade = new AlphaAnimation(1, 0);
                        animationFade.setStartOffset(1100);
                        animationFade.setDuration(400);
                        animSetXY.addAnimation(animationFade);
                        iVCoin.clearAnimation();
                        iVCoin.startAnimation(animSetXY);
                        // 2
                        AnimationSet animSetXY2 = new AnimationSet(false);
                        ArcTranslateAnimation animation1b = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_1, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX+dpToPx((int) (Math.random() * 70)));
                        animation1b.setDuration(1600);
                        animation1b.setFillAfter( true );
                        animation1b.setInterpolator(new DecelerateInterpolator());
                        animation1b.setStartOffset(100);
                        animation1b.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) { iVCoin2.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY2.addAnimation(animation1b);
                        animSetXY2.addAnimation(animationFade);
                        iVCoin2.startAnimation(animSetXY2);
                        // 3
                        AnimationSet animSetXY3 = new AnimationSet(false);
                        ArcTranslateAnimation animation3 = new ArcTranslateAnimation(
                                Animation.ABSOLUTE, ani_to_y_3, Animation.ABSOLUTE, positionArrayY+dpToPx((int) (Math.random() * 150)),
                                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, positionArrayX-dpToPx((int) (Math.random() * 70)));
                        animation3.setDuration(1500);
                        animation3.setFillAfter( true );
                        animation3.setInterpolator(new DecelerateInterpolator());
                        animation3.setStartOffset(200);
                        animation3.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) { iVCoin3.setVisibility(View.VISIBLE); }
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        animSetXY3.addAnimation(animation3);
                        animSetXY3.addAnimation(animationFade);
                        iVCoin3.startAnimation(animSetXY3);
                    }
                }
            });
            // display popUp
            showDialog = true;
        }
        // popUp
        if (showDialog == true) {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            final ImageView iVClose = (ImageView)fieldDialog.findViewById(R.id.iVClose);
            // Closing waits 250 ms so the press animation can play before the dialog disappears.
            iVClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    playPunch(iVClose);
                    final Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fieldDialog.dismiss();
                        }
                    }, 250);
                }
            });
            // Field ID
            TextView tVFieldId = ((TextView)fieldDialog.findViewById(R.id.tVFieldId));
            // The heading uses column 0 of the record, not the view tag.
            tVFieldId.setText("Claim #" + ThisField[0]);
            final String fieldIdStr = fieldTag;
            // Every way of closing the dialog (close icon, back, timers, handlers) ends here and
            // removes the claim's highlight.
            fieldDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    int fieldId = getResources().getIdentifier("LinLayField" + fieldIdStr, "id", getPackageName());
                    LinearLayout field = findViewById(fieldId);
                    field.setBackgroundResource(0);
                }
            });
            // showDialog is only set by the two popup branches. Collecting goods never opens a
            // dialog here.
            fieldDialog.show();
        }
    }
}
