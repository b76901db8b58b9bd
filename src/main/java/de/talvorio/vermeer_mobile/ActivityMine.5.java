package de.talvorio.vermeer_mobile;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;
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

/**
 * Worker screen. Three-digit steppers set how many workers to hire or fire, onClickHire sends the
 * hire request through DownloadTask, and coin and worker icons are animated over transparent
 * full-screen dialogs.
 */
public class ActivityMine extends Activity{

    private DecimalFormat f2;
    private String UserID;

    private String ThisGamePlantageWorkers;
    private Integer ThisGamePlantageWorkersAvail;
    private Integer ThisGamePlantageWorkersInUse;
    private Integer ThisGameWorkerFireCost;
    private Integer hireValue;
    private Integer fireValue;
    private String ThisGameSilver;

    private Integer WorldId;

    private DownloadTask ActionTask;
    protected DownloadTask.OnResponseListener onResponseListener2;

    /**
     * Shared handler for the six hire stepper views. It changes hireValue by 100, 10 or 1, then
     * clamps it to 0 through ThisGamePlantageWorkersAvail and at most 999, and refuses any hire
     * while silver is 0 or below. Finally it updates the button state and the digits.
     */
    public void onClickchangeWorkHire(View v) {
        //********* Arbeiter HIRE up/down
        switch (v.getId()){
            //+ ********
            case R.id.iVHire0Add:
                hireValue = hireValue+100;
                break;
            case R.id.iVHire1Add:
                hireValue = hireValue+10;
                break;
            case R.id.iVHire2Add:
                hireValue = hireValue+1;
                break;
            //- *********
            case R.id.iVHire0Sub:
                hireValue = hireValue-100;
                break;
            case R.id.iVHire1Sub:
                hireValue = hireValue-10;
                break;
            case R.id.iVHire2Sub:
                hireValue = hireValue-1;
                break;
        }

        //Grenzen schaffen
        if (hireValue<0){
            hireValue=0;
        }
        // Hiring is limited to the workers available.
        if (hireValue>ThisGamePlantageWorkersAvail){
            hireValue= ThisGamePlantageWorkersAvail;
        }
        // The 999 cap must stay, because the display below reads at most three characters of the
        // value.
        if (hireValue>999){
            hireValue=999;
        }

        //Nur einstellen können wenn etwas im Säckel sind
        int ThisSilver = 0;
        // Silver is only checked when something is to be hired. If ThisGameSilver cannot be
        // parsed, ThisSilver stays 0 and hiring is refused.
        if (hireValue>0) {
            try {
                ThisSilver = Integer.parseInt(ThisGameSilver);
            } catch (final NumberFormatException e) {
                if (ActivityMain.DebugMode) {
                    Log.v("ERROR", "Exception parseInt (Plantage onClickField) " + e.getMessage());
                }
            }
            if (ThisSilver<=0){
                TextView Errorout = findViewById(R.id.tVError);
                Errorout.setText(getString(R.string.workersOnlyWithCash));
                Errorout.setVisibility(View.VISIBLE);
                hireValue=0;
                // Each rejected tap posts its own hide after 5000 ms, so a message shown by a
                // later tap can vanish sooner than 5 s when an earlier hide fires.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        findViewById(R.id.tVError).setVisibility(View.GONE);
                    }
                }, 5000);
            }
        }

        //Button nur Aktiv bei Werten > 0
        LinearLayout btnActs = findViewById(R.id.LinLayHireBtn);
        if (hireValue==0){
            // The state check makes the fade run only on a change between enabled and disabled,
            // not on every tap. fillAfter keeps the button at 0.3 alpha after the fade ends.
            if (btnActs.isEnabled()) {
                btnActs.setEnabled(false);
                Animation fadeOut = new AlphaAnimation(1.0F, 0.3F);
                fadeOut.setInterpolator(new DecelerateInterpolator());
                fadeOut.setFillAfter( true );
                fadeOut.setDuration(600);
                btnActs.startAnimation(fadeOut);
            }
        } else{
            if (!btnActs.isEnabled()) {
                btnActs.setEnabled(true);
                Animation fadeIn = new AlphaAnimation(0.3F, 1.0F);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setFillAfter( true );
                fadeIn.setDuration(600);
                btnActs.startAnimation(fadeIn);
            }
        }


        //Anzeige Updaten
        String hValue = String.valueOf(hireValue);
        TextView TVHire0 = findViewById(R.id.tVHireValue0);
        TextView TVHire1 = findViewById(R.id.tVHireValue1);
        TextView TVHire2 = findViewById(R.id.tVHireValue2);

        // Splits the value over three digit views, padding with "0". For example, 7 shows as
        // 0,0,7, 57 as 0,5,7 and 312 as 3,1,2. This only works because the clamps above keep the
        // value between 0 and 999.
        if (hireValue<10){
            TVHire0.setText("0");
            TVHire1.setText("0");
            TVHire2.setText(hValue);
        } else if (hireValue<100) {
            TVHire0.setText("0");
            TVHire1.setText(Character.toString(hValue.charAt(0)));
            TVHire2.setText(Character.toString(hValue.charAt(1)));
        } else {
            TVHire0.setText(Character.toString(hValue.charAt(0)));
            TVHire1.setText(Character.toString(hValue.charAt(1)));
            TVHire2.setText(Character.toString(hValue.charAt(2)));
        }
    }
    /**
     * Shared handler for the six fire stepper views. It clamps fireValue to 0 through the free
     * workers and at most 999, then updates the button state, the digits and the compensation
     * text.
     */
    public void onClickchangeWorkFire(View v) {
        //********* Arbeiter FIRE up/down
        switch (v.getId()){
            //+ ********
            case R.id.iVFire0Add:
                fireValue = fireValue+100;
                break;
            case R.id.iVFire1Add:
                fireValue = fireValue+10;
                break;
            case R.id.iVFire2Add:
                fireValue = fireValue+1;
                break;
            //- *********
            case R.id.iVFire0Sub:
                fireValue = fireValue-100;
                break;
            case R.id.iVFire1Sub:
                fireValue = fireValue-10;
                break;
            case R.id.iVFire2Sub:
                fireValue = fireValue-1;
                break;
        }
        // The total worker count is parsed again on every tap. If parsing fails, it stays 0.
        int ThisGamePlantageWorkersByte = 0;
        try {
            ThisGamePlantageWorkersByte = Integer.parseInt(ThisGamePlantageWorkers);
        } catch (final NumberFormatException e) {
            if (ActivityMain.DebugMode) {
                Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
            }
        }

        //Grenzen schaffen
        if (fireValue<0){
            fireValue=0;
        }
        // At most the workers not in use can be fired. For example, with 12 workers and 5 in use,
        // the value is capped at 7.
        if (fireValue>(ThisGamePlantageWorkersByte-ThisGamePlantageWorkersInUse)){
            fireValue=ThisGamePlantageWorkersByte-ThisGamePlantageWorkersInUse;
        }
        if (fireValue>999){
            fireValue=999;
        }


        //Button nur Aktiv bei Werten > 0
        LinearLayout btnActs = findViewById(R.id.LinLayFireBtn);
        if (fireValue==0){
            if (btnActs.isEnabled()) {
                btnActs.setEnabled(false);
                Animation fadeOut = new AlphaAnimation(1.0F, 0.3F);
                fadeOut.setInterpolator(new DecelerateInterpolator());
                fadeOut.setFillAfter( true );
                fadeOut.setDuration(600);
                btnActs.startAnimation(fadeOut);
            }
        } else{
            if (!btnActs.isEnabled()) {
                btnActs.setEnabled(true);
                Animation fadeIn = new AlphaAnimation(0.3F, 1.0F);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setFillAfter( true );
                fadeIn.setDuration(600);
                btnActs.startAnimation(fadeIn);
            }
        }


        //Anzeige Updaten
        String fValue = String.valueOf(fireValue);
        TextView TVFire0 = findViewById(R.id.tVFireValue0);
        TextView TVFire1 = findViewById(R.id.tVFireValue1);
        TextView TVFire2 = findViewById(R.id.tVFireValue2);

        if (fireValue<10){
            TVFire0.setText("0");
            TVFire1.setText("0");
            TVFire2.setText(fValue);
        } else if (fireValue<100) {
            TVFire0.setText("0");
            TVFire1.setText(Character.toString(fValue.charAt(0)));
            TVFire2.setText(Character.toString(fValue.charAt(1)));
        } else {
            TVFire0.setText(Character.toString(fValue.charAt(0)));
            TVFire1.setText(Character.toString(fValue.charAt(1)));
            TVFire2.setText(Character.toString(fValue.charAt(2)));
        }

        //Kosten runterrechnen und diese anceigen
        TextView TVCompensation = findViewById(R.id.tVCompensation);
        // When the worker count is 0 or cannot be parsed, the "none" text is shown whatever the
        // fire count.
        if (ThisGamePlantageWorkersByte==0){
            TVCompensation.setText(getString(R.string.workersNone));
        } else if ((ThisGameWorkerFireCost*fireValue)!=0){
            TVCompensation.setText( getString(R.string.compensation) +": " +f2.format(ThisGameWorkerFireCost*fireValue));
        } else {
            TVCompensation.setText( getString(R.string.compensation) +": 0");
        }
    }

    /**
     * Sends a PLANTHIRE request with the current hireValue, then plays the cost and income
     * animations. It does nothing when no network is available.
     */
    public void onClickHire(View v) {
        final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (ActivityMain.isNetworkAvailable(connMgr)) {
            LinearLayout Button = findViewById(R.id.LinLayHireBtn);
            // Disabled before the request is sent; it is not re-enabled anywhere in this method.
            Button.setEnabled(false);

            // The response is delivered to onResponseListener2. The worker count is sent as a
            // decimal string.
            ActionTask = new DownloadTask(this, getString(R.string.pleaseWaitMsg), onResponseListener2);
            ActionTask.paramFunction = "PLANTHIRE";
            ActionTask.paramVersion = "0.762";
            ActionTask.paramID = UserID;
            ActionTask.paramWorkers = String.valueOf(hireValue);
            ActionTask.paramWorldId = WorldId;
            // With no wait dialog, the 3 s slow-connection message is the only sign that a request
            // is still running.
            ActionTask.showWaitDialog = false;
            try {
                ActionTask.execute("https://www.game-server.example/"+ActivityMain.WWWurl);
            } catch (Exception e) {
                if (ActivityMain.DebugMode) {
                    Log.v("ERROR", "Exception: " + e.getMessage());
                }
            }

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Reads the field, not a local, so if another hire has replaced ActionTask
                    // within 3 s, the newer task is the one checked. The slow-connection text is
                    // not hidden again in this method.
                    if (ActionTask.running) {
                        TextView Errorout = findViewById(R.id.tVError);
                        Errorout.setText(getString(R.string.ErrorConnectionSlow));
                        Errorout.setVisibility(View.VISIBLE);
                    }
                }
            }, 3000);


            //Coin Animation Arbeiter (Kosten)
            final Dialog AniCoinsDialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
            AniCoinsDialog.setCancelable(true);
            AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            AniCoinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            AniCoinsDialog.show();

            //Einheitlich nach 2500ms
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (AniCoinsDialog.isShowing()) {
                        AniCoinsDialog.dismiss();
                    }
                }
            }, 2500);


            final ImageView iVCoin = AniCoinsDialog.findViewById(R.id.iVCoin);
            final ImageView iVCoin2 = AniCoinsDialog.findViewById(R.id.iVCoin2);
            final ImageView iVCoin3 = AniCoinsDialog.findViewById(R.id.iVCoin3);
            // Screen positions are read at tap time, so the paths follow the current layout and
            // scroll position.
            ImageView iVWorkerin = findViewById(R.id.iVWorkerHire);
            ImageView iVWorkerout = findViewById(R.id.iVWorkerFire);
            ImageView iVSilverCoins = findViewById(R.id.iVSilverCoins);
            TextView tVHireValue1 = findViewById(R.id.tVHireValue1);

            iVCoin.setImageResource(R.drawable.worker);
            iVCoin2.setImageResource(R.drawable.worker);
            iVCoin3.setImageResource(R.drawable.worker);

            final int[] vWorkerOutPos = new int[2];
            iVWorkerout.getLocationOnScreen(vWorkerOutPos);
            final int vWorkerOutPos3 = vWorkerOutPos[1]+dpToPx(90);
            final int vWorkerOutPos2 = vWorkerOutPos[0];
            final int[] vWorkerInPos = new int[2];
            iVWorkerin.getLocationOnScreen(vWorkerInPos);
            final int vWorkerInPos2 = vWorkerInPos[0];
            final int vWorkerInPos3 = vWorkerInPos[1];
            final int[] iVSilverCoinsPos = new int[2];
            iVSilverCoins.getLocationOnScreen(iVSilverCoinsPos);
            final int iVSilverCoinsPos2 = iVSilverCoinsPos[0];
            final int iVSilverCoinsPos3 = iVSilverCoinsPos[1];
            final int[] tVHireValue1Pos = new int[2];
            tVHireValue1.getLocationOnScreen(tVHireValue1Pos);
            final int tVHireValue1Pos2 = tVHireValue1Pos[0];
            final int tVHireValue1Pos3 = tVHireValue1Pos[1];

            //Animation für Arbeiter();
            AnimationSet SetAnimation = new AnimationSet(false);
            ArcTranslateAnimation ArcTranslateAnimation1 = new ArcTranslateAnimation(0, iVSilverCoinsPos2, 0, vWorkerOutPos2, 0, 0, 0, vWorkerOutPos3);
            ArcTranslateAnimation1.setDuration(2100);
            ArcTranslateAnimation1.setStartOffset(400);
            ArcTranslateAnimation1.setFillAfter( true );
            ArcTranslateAnimation1.setInterpolator(new DecelerateInterpolator());
            ArcTranslateAnimation1.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    iVCoin.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {}
            });
            SetAnimation.addAnimation(ArcTranslateAnimation1);
            AlphaAnimation AlphaAnimationOut = new AlphaAnimation(1.0F, 0);
            AlphaAnimationOut.setStartOffset(1500);
            AlphaAnimationOut.setDuration(800);
            SetAnimation.addAnimation(AlphaAnimationOut);
            // Clears any animation still attached before the new set starts.
            iVCoin.clearAnimation();
            iVCoin.startAnimation(SetAnimation);

            AnimationSet SetAnimation2 = new AnimationSet(false);
            ArcTranslateAnimation ArcTranslateAnimation2 = new ArcTranslateAnimation(0, iVSilverCoinsPos2, 0, vWorkerOutPos2, 0, 0, 0, vWorkerOutPos3);
            ArcTranslateAnimation2.setDuration(2000);
            ArcTranslateAnimation2.setFillAfter( true );
            ArcTranslateAnimation2.setInterpolator(new DecelerateInterpolator());
            ArcTranslateAnimation2.setStartOffset(500);
            ArcTranslateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    iVCoin2.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {}
            });
            SetAnimation2.addAnimation(ArcTranslateAnimation2);
            // The same AlphaAnimationOut instance is added to all three worker sets, so they share
            // one fade timing.
            SetAnimation2.addAnimation(AlphaAnimationOut);
            // The number of icons follows the hire count: one icon for 1, two for 2, and three for
            // 3 or more. An icon whose animation is never started keeps the visibility it has in
            // the layout.
            if (hireValue>1) { //Nur wenn es mehr als einer war
                iVCoin2.startAnimation(SetAnimation2);
            }

            AnimationSet SetAnimation3 = new AnimationSet(false);
            ArcTranslateAnimation ArcTranslateAnimation3 = new ArcTranslateAnimation(0, iVSilverCoinsPos2, 0, vWorkerOutPos2, 0, 0, 0, vWorkerOutPos3);
            ArcTranslateAnimation3.setDuration(1900);
            ArcTranslateAnimation3.setFillAfter( true );
            ArcTranslateAnimation3.setInterpolator(new DecelerateInterpolator());
            ArcTranslateAnimation3.setStartOffset(600);
            ArcTranslateAnimation3.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    iVCoin3.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {}
            });
            SetAnimation3.addAnimation(ArcTranslateAnimation3);
            SetAnimation3.addAnimation(AlphaAnimationOut);
            if (hireValue>2) { //Nur wenn es mehr als zwei waren
                iVCoin3.startAnimation(SetAnimation3);
            }

            //Coin Animation Arbeiter (Einnahmen)
            final Dialog AniCoinsDialog2 = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            AniCoinsDialog2.setContentView(R.layout.dialog_coins_ani);
            AniCoinsDialog2.setCancelable(true);
            AniCoinsDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            AniCoinsDialog2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            AniCoinsDialog2.show();

            //Einheitlich nach 2200ms
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (AniCoinsDialog2.isShowing()) {
                        AniCoinsDialog2.dismiss();
                    }
                }
            }, 2200);

            final ImageView iV2Coin = AniCoinsDialog2.findViewById(R.id.iVCoin);
            final ImageView iV2Coin2 = AniCoinsDialog2.findViewById(R.id.iVCoin2);
            final ImageView iV2Coin3 = AniCoinsDialog2.findViewById(R.id.iVCoin3);

            iV2Coin.setImageResource(R.drawable.worker);
            iV2Coin2.setImageResource(R.drawable.worker);
            iV2Coin3.setImageResource(R.drawable.worker);

            //Animation für Münzen
            AnimationSet SetAnimation4 = new AnimationSet(false);
            ArcTranslateAnimation ArcTranslateAnimation4 = new ArcTranslateAnimation(0, tVHireValue1Pos2+dpToPx(20), 0, iVSilverCoinsPos2, 0, tVHireValue1Pos3+dpToPx(50), 0, 0);
            ArcTranslateAnimation4.setDuration(1700);
            ArcTranslateAnimation4.setFillAfter( true );
            ArcTranslateAnimation4.setInterpolator(new DecelerateInterpolator());
            ArcTranslateAnimation4.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    iV2Coin.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {  }
            });
            SetAnimation4.addAnimation(ArcTranslateAnimation4);
            AlphaAnimation AlphaAnimationOut2 = new AlphaAnimation(1.0F, 0);
            AlphaAnimationOut2.setStartOffset(1100);
            AlphaAnimationOut2.setDuration(400);
            SetAnimation4.addAnimation(AlphaAnimationOut2);
            iV2Coin.clearAnimation();
            iV2Coin.startAnimation(SetAnimation4);

            AnimationSet SetAnimation5 = new AnimationSet(false);
            // The +30 dp and -40 dp offsets on the targets spread the three income icons apart
            // instead of stacking them.
            ArcTranslateAnimation ArcTranslateAnimation5 = new ArcTranslateAnimation(0, tVHireValue1Pos2+dpToPx(20), 0, iVSilverCoinsPos2+dpToPx(30), 0, tVHireValue1Pos3+dpToPx(50), 0, 0);
            ArcTranslateAnimation5.setDuration(1800);
            ArcTranslateAnimation5.setFillAfter( true );
            ArcTranslateAnimation5.setInterpolator(new DecelerateInterpolator());
            ArcTranslateAnimation5.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    iV2Coin2.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {  }
            });
            SetAnimation5.addAnimation(ArcTranslateAnimation5);
            SetAnimation5.addAnimation(AlphaAnimationOut2);
            if (hireValue>1) { //Nur wenn es mehr als einer war
                iV2Coin2.startAnimation(SetAnimation5);
            }


            AnimationSet SetAnimation6 = new AnimationSet(false);
            ArcTranslateAnimation ArcTranslateAnimation6 = new ArcTranslateAnimation(0, tVHireValue1Pos2+dpToPx(20), 0, iVSilverCoinsPos2-dpToPx(40), 0, tVHireValue1Pos3+dpToPx(50), 0, 0);
            ArcTranslateAnimation6.setDuration(1800);
            ArcTranslateAnimation6.setFillAfter( true );
            ArcTranslateAnimation6.setInterpolator(new DecelerateInterpolator());
            ArcTranslateAnimation6.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    iV2Coin3.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {  }
            });
            SetAnimation6.addAnimation(ArcTranslateAnimation6);
            SetAnimation6.addAnimation(AlphaAnimationOut2);
            if (hireValue>2) { //Nur wenn es mehr als zwei waren
                iV2Coin3.startAnimation(SetAnimation6);
            }
        }
    }

}
