package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Screen of the plantage fields. Each tap sends one server action through DownloadTask, and the
 * reply goes to onResponseListener2.
 */
public class ActivityPlantage extends Activity
{
    private String UserID;
    private Integer WorldId;
    private String ThisGameSilver;
    private String ThisGameGold;
    /**
     * Raw field rows from the server: "#NEXT#" between fields and "##" between values.
     */
    private String ThisGamePlantageFields;
    private String ThisGamePlantageWorkers;
    private Integer ThisGamePlantageWorkersInUse;
    private Integer ThisGamePlatageMaxWorkers;
    private String FieldGoodSelected;
    private String ThisGameChestContent;
    /**
     * Chest amount and limit, passed on unchanged to ActivityChest.
     */
    private Integer ThisGameChestContentVal;
    private Integer ThisGameChestContentMax;
    private Dialog fieldDialog;
    /**
     * When false, collecting skips the flying-coin overlay; the value label still resets.
     */
    public Boolean WorldCollectAni;
    private DownloadTask ActionTask;
    /**
     * Runs collectGoodsTask 1 s after the last collect tap; see the collect branch.
     */
    private Handler HandlerCollectGoods;
    private Runnable collectGoodsTask;

    /**
     * fieldsToHarvest scales the collect animation length; fieldSellPrice 0 hides every sell
     * option.
     */
    private Integer ThisGameTutorial,ThisGameTutorialField,fieldsToHarvest,fieldSellPrice;
    /**
     * fieldsCollectQueue holds field ids each followed by "#", e.g. "3#7#". lastChestOnField is
     * the field number of the last chest opened.
     */
    private String fieldsCollectQueue,lastChestOnField;
    /**
     * Free storage, reduced locally each time a field is queued for collecting.
     */
    private Integer StorageAvailable;
    private TextView tVSilver;
    private DecimalFormat f2;
    protected DownloadTask.OnResponseListener onResponseListener2;

    // OnClick Plantage Fields
    public void onClickField(final View v)
    {
        // set once one of the buy / wood / water dialogs has been built
        Boolean dialogCreated = false;
        // Handles a tap on one of the 42 plantage fields. The field's row decides which dialog
        // opens: buy, cut wood, drain water, collect, chest or plant. The selected good is cleared
        // first, so a good picked for an earlier field never carries over into this one's plant
        // request.
        FieldGoodSelected = "";
        Boolean showDialog = true;
        // This highlights the tapped field and clears the other 41. The tag is compared as a
        // string, so it must be the plain decimal number, e.g. "7", not "07".
        for (int i = 1; i < 43; i++)
        {
            // Every layout LinLayField1..LinLayField42 must exist. getIdentifier gives 0 for an
            // unknown name, and the view found would then be null.
            int id = this.getResources().getIdentifier("LinLayField" + i,"id" , this.getPackageName());
            LinearLayout LinLay = (LinearLayout)findViewById(id);
            if (v.getTag().equals(String.valueOf(i))) {
                LinLay.setBackgroundResource(R.drawable.window_background_plantage_field_selector);
            } else {
                LinLay.setBackgroundResource(0);
            }
        }

        // Each field is one "#NEXT#"-separated row of ThisGamePlantageFields, and each row is
        // split on "##". As used below: [0] is the field number shown, [1] the field type ("f",
        // "wa", "wo", "a"), [2] the state ("fS" or "own"), [3] the cut factor, [4] the buy price,
        // [5] the good or "no", [6] "no" when no job runs, [7] days left, [8] workers on the
        // field, [9] and [11] the amounts to collect, and [13] "1" when a chest lies on it.
        String[] fields = ThisGamePlantageFields.split("#NEXT#");
        String[] fieldVal = new String[0];
        int idVal = -1;
        try
        {
            idVal = Integer.parseInt(v.getTag().toString());
            // Tag n reads row n - 1; e.g. tag "5" reads fields[4]. Only NumberFormatException is
            // caught, so the field string needs at least as many rows as the highest tag tapped.
            if ((idVal > 0) && (idVal < 43)) {
                fieldVal = fields[(idVal - 1)].split("##");
            }
        }
        catch(NumberFormatException e)
        {
            if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickField) "+e.getMessage());
        }

        String fieldId = v.getTag().toString();
        // Rows with fewer than four parts are ignored. A non-numeric tag or a tag outside 1..42
        // ends here too, because fieldVal stays empty. The owned-field paths below read up to
        // index 13, so those rows need at least 14 parts.
        if (fieldVal.length < 4) {
            return;
        }

        //Buy Field /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        if (fieldVal[2].equals("fS"))
        {
            // Buy branch for a field still for sale ("fS"). The dialog copies the field's picture
            // and rotation, or a blank image when the field has none.
            final ImageView iVField = (ImageView)findViewById(getResources().getIdentifier("iVfield" + v.getTag(), "id", getPackageName()));
            fieldDialog = new Dialog(this);
            fieldDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            // Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView.
            fieldDialog.requestWindowFeature(1);
            fieldDialog.setContentView(R.layout.popup_plantage_field_buy);
            fieldDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // Flag 2 is FLAG_DIM_BEHIND; clearing it keeps the game visible behind the popup.
            fieldDialog.getWindow().clearFlags(2);
            fieldDialog.setCancelable(true);
            ImageView iVFieldPic = (ImageView)fieldDialog.findViewById(R.id.iVField);
            iVFieldPic.setImageDrawable(iVField.getDrawable());
            if (iVField.getDrawable()==null){
                iVFieldPic.setImageResource(R.drawable.empty200x200);
            }else{
                iVFieldPic.setImageDrawable(iVField.getDrawable());
                iVFieldPic.setRotation(iVField.getRotation());
            }
            // Each value stays 0 when its string isn't a number.
            int value = 0, silver = 0;
            try
            {
                Integer.parseInt(v.getTag().toString());
                value = Integer.parseInt(fieldVal[4]);
                silver = Integer.parseInt(ThisGameSilver);
            }
            catch(NumberFormatException e)
            {
                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickField) "+e.getMessage());
            }
            // During tutorial step 27 only plain "f" fields may be bought. Tapping another field
            // type moves the tutorial to step 28 and returns without opening a dialog.
            if (ThisGameTutorial == 27)
            {
                if (!fieldVal[1].equals("f"))
                {
                    ThisGameTutorial = 28;
                    tutorial();
                    return;
                }
            }
            ((TextView)fieldDialog.findViewById(R.id.tVFieldPrice)).setText(this.f2.format(value));
            TextView tVInfo = (TextView)fieldDialog.findViewById(R.id.tVFieldInfo);
            // Water and wood fields get an extra note before purchase. 0 is VISIBLE and 8 is GONE.
            if (fieldVal[1].equals("wa"))
            {
                tVInfo.setText(this.getString(R.string.buyInfoWater));
                tVInfo.setVisibility(0);
            }else if (fieldVal[1].equals("wo"))
            {
                tVInfo.setText(this.getString(R.string.buyInfoWood));
                tVInfo.setVisibility(0);
            }else{
                tVInfo.setVisibility(8);
            }
            LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
            // The field id travels on the button's tag, so the click handler reads it from the
            // button, not from the tapped field view.
            btnBuy.setTag(v.getTag());

            // Price and silver are captured when the dialog opens. The check on click does not see
            // silver that changed later.
            final int number2 = value;
            final int number = silver;
            btnBuy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Not enough silver: the dialog closes and the shared error line shows for 5
                    // s.
                    if(number < number2){
                        fieldDialog.dismiss();
                        ((TextView)findViewById(R.id.tVError)).setVisibility(0);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                ActivityPlantage.this.findViewById(R.id.tVError).setVisibility(8);
                            }
                        }, 5000L);
                    }
                    else if (ActivityMain.isNetworkAvailable((ConnectivityManager)(getSystemService(Context.CONNECTIVITY_SERVICE))))
                    {
                        // Buying in tutorial step 27 or 29 moves to step 30 and records the bought
                        // field. ThisGameTutorialField keeps its old value if the tag isn't
                        // numeric.
                        if((ThisGameTutorial == 27)||(ThisGameTutorial == 29))
                        {
                            ThisGameTutorial = 30;
                            try
                            {
                                ThisGameTutorialField = Integer.parseInt(view.getTag().toString());
                            }
                            catch(NumberFormatException e)
                            {
                                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickField Tutorial) " + e.getMessage());
                            }
                        }
                        LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                        // The button is disabled before sending, so a second tap cannot send
                        // another purchase for the same field.
                        btnBuy.setEnabled(false);
                        String fieldID = btnBuy.getTag().toString();

                        ActionTask = new DownloadTask(ActivityPlantage.this, ActivityPlantage.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                        ActionTask.paramFunction = "PLANTBUYFIELD";
                        ActionTask.paramVersion = "0.762";
                        ActionTask.paramFieldID = fieldID;
                        ActionTask.paramID = UserID;
                        ActionTask.paramWorldId = WorldId;
                        // The task's own wait dialog is off; the coin overlay below covers the
                        // wait instead.
                        ActionTask.showWaitDialog = false;
                        try
                        {
                            // Any exception from starting the task is only logged, and only in
                            // debug mode. The coin overlay is still shown.
                            ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                        }
                        catch (Exception e)
                        {
                            if(ActivityMain.DebugMode)Log.v("ERROR", "Exception: "+e.getMessage());
                        }
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // ActionTask is read when the timer fires, not captured now. If
                                // another request has replaced it within the 3 s, the newer task's
                                // running flag decides whether the slow-connection notice appears.
                                if (ActionTask.running) {
                                    TextView tVError = (TextView) findViewById(R.id.tVError);
                                    tVError.setText(getString(R.string.ErrorConnectionSlow));
                                    tVError.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 3000L);

                        // A full-screen, undimmed, transparent dialog hosts the three flying coins
                        // above the screen.
                        final Dialog AniCoinsDialog = new Dialog(ActivityPlantage.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
                        AniCoinsDialog.setCancelable(true);
                        AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        AniCoinsDialog.getWindow().clearFlags(2);
                        AniCoinsDialog.show();

                        (new Handler()).postDelayed(new Runnable() {
                            public void run()
                            {
                                // Both dialogs close at 2200 ms, after every coin has finished at
                                // 1700 ms.
                                if(AniCoinsDialog!=null)if(AniCoinsDialog.isShowing())AniCoinsDialog.dismiss();
                                if(fieldDialog.isShowing())fieldDialog.dismiss();
                            }
                        }, 2200);

                        final ImageView iV2Coin = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin);
                        final ImageView iV2Coin2 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin2);
                        final ImageView iV2Coin3 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin3);
                        iV2Coin.setImageResource(R.drawable.coins_silver_animation);
                        iV2Coin2.setImageResource(R.drawable.coins_silver_animation);
                        iV2Coin3.setImageResource(R.drawable.coins_silver_animation);
                        iV2Coin.setRotation((float) (Math.random() * 360));
                        iV2Coin2.setRotation((float) (Math.random() * 360));
                        iV2Coin3.setRotation((float) (Math.random() * 360));

                        // The coin path uses a point near the buy button (90 dp below it, 40 dp to
                        // its left) and the silver counter's x at y 0.
                        final int[] location = new int[2];
                        btnBuy.getLocationOnScreen(location);
                        final int y = location[1]+dpToPx(90);
                        final int x = location[0]-dpToPx(40);

                        final int[] location2 = new int[2];
                        tVSilver.getLocationOnScreen(location2);
                        final int x2 = location2[0];

                        // false lets each child keep its own interpolator. The translation
                        // decelerates while the fade stays linear.
                        AnimationSet animSet = new AnimationSet(false);
                        // The button-side point is jittered by up to 150 dp across and 70 dp down
                        // (the third coin goes up), so the coins land apart.
                        ArcTranslateAnimation ddd = new ArcTranslateAnimation(Animation.ABSOLUTE, x2, Animation.ABSOLUTE,x+dpToPx((int)(Math.random()*150)), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, y+dpToPx((int)(Math.random()*70)));
                        ddd.setDuration(1700);
                        ddd.setFillAfter(true);
                        ddd.setInterpolator(new DecelerateInterpolator());
                        ddd.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation arg0){
                                iV2Coin.setVisibility(View.VISIBLE);
                            }
                            public void onAnimationEnd(Animation arg0) {}
                            public void onAnimationRepeat(Animation arg0) {}
                        });
                        animSet.addAnimation(ddd);
                        // One fade is shared by all three coin sets. It starts at 1100 ms and
                        // lasts 400 ms, so the coins are gone by 1500 ms.
                        Animation animFade = new AlphaAnimation(1.0f, 0.0f);
                        animFade.setStartOffset(1100);
                        animFade.setDuration(400);
                        animSet.addAnimation(animFade);
                        iV2Coin.clearAnimation();
                        iV2Coin.startAnimation(animSet);

                        AnimationSet animSet2 = new AnimationSet(false);
                        ArcTranslateAnimation ddd2 = new ArcTranslateAnimation(Animation.ABSOLUTE, x2, Animation.ABSOLUTE,x+dpToPx((int)(Math.random()*150)), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, y+dpToPx((int)(Math.random()*70)));
                        // The offsets stagger the starts while the totals match: 1600 + 100 and
                        // 1500 + 200 both end at 1700 ms, like the first coin.
                        ddd2.setDuration(1600);
                        ddd2.setFillAfter(true);
                        ddd2.setInterpolator(new DecelerateInterpolator());
                        ddd2.setStartOffset(100);
                        ddd2.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation arg0){
                                iV2Coin2.setVisibility(View.VISIBLE);
                            }
                            public void onAnimationEnd(Animation arg0) {}
                            public void onAnimationRepeat(Animation arg0) {}
                        });
                        animSet2.addAnimation(ddd2);
                        animSet2.addAnimation(animFade);
                        iV2Coin2.startAnimation(animSet2);
                        AnimationSet animSet3 = new AnimationSet(false);
                        ArcTranslateAnimation ddd3 = new ArcTranslateAnimation(Animation.ABSOLUTE, x2, Animation.ABSOLUTE,x+dpToPx((int)(Math.random()*150)), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, y-dpToPx((int)(Math.random()*70)));
                        ddd3.setDuration(1500);
                        ddd3.setFillAfter(true);
                        ddd3.setInterpolator(new DecelerateInterpolator());
                        ddd3.setStartOffset(200);
                        ddd3.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation arg0){
                                iV2Coin3.setVisibility(View.VISIBLE);
                            }
                            public void onAnimationEnd(Animation arg0) {}
                            public void onAnimationRepeat(Animation arg0) {}
                        });
                        animSet3.addAnimation(ddd3);
                        animSet3.addAnimation(animFade);
                        iV2Coin3.startAnimation(animSet3);
                    }
                }
            });
            dialogCreated = showDialog;
        }

        // CutWood ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        if ((fieldVal[2].equals("own")) && (fieldVal[1].equals("wo")))
        {
            // Cut-wood branch for an owned wood field: choose workers and start, or abort a
            // running job.
            final ImageView iVField = (ImageView)findViewById(getResources().getIdentifier("iVfield" + v.getTag(), "id", getPackageName()));

            fieldDialog = new Dialog(this);
            fieldDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            fieldDialog.requestWindowFeature(1);
            fieldDialog.setContentView(R.layout.popup_plantage_wood_water);
            fieldDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            fieldDialog.getWindow().clearFlags(2);
            fieldDialog.setCancelable(true);
            ImageView iVFieldPic = (ImageView)fieldDialog.findViewById(R.id.iVField);
            iVFieldPic.setImageDrawable(iVField.getDrawable());
            if (iVField.getDrawable()==null){
                iVFieldPic.setImageResource(R.drawable.empty200x200);
            }else{
                iVFieldPic.setImageDrawable(iVField.getDrawable());
                iVFieldPic.setRotation(iVField.getRotation());
            }
            final TextView tVWoodCutTime = (TextView)fieldDialog.findViewById(R.id.tVWoodCutTime);
            final TextView tVWorkersCount = (TextView)fieldDialog.findViewById(R.id.tVWorkersCount);
            final TextView tVInfo = (TextView)fieldDialog.findViewById(R.id.tVFieldInfo);

            final SeekBar sBWoodWorkers = (SeekBar)fieldDialog.findViewById(R.id.sBWoodWorkers);
            // The seekbar first allows the per-job maximum; it is lowered below when fewer workers
            // are free.
            sBWoodWorkers.setMax(this.ThisGamePlatageMaxWorkers);
            int workers = 0,freeWorkers = 0;
            int cutFactor;
            // Order matters in this parse. If the worker count fails to parse, cutFactor is never
            // read, so the catch sets it to 1 (100 days) while workers stays 0.
            try
            {
                workers = Integer.parseInt(ThisGamePlantageWorkers);
                cutFactor = Integer.parseInt(fieldVal[3]);
            }
            catch(NumberFormatException e)
            {
                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                cutFactor = 1;
            }
            // The starting text is the time for one worker, cutFactor × 100; e.g. factor 3 shows
            // 300 days.
            tVWoodCutTime.setText(String.valueOf((cutFactor * 100)) + " " + this.getString(R.string.days));
            // The seekbar tag carries cutFactor into the change listener.
            sBWoodWorkers.setTag(Integer.valueOf(cutFactor));
            // [6] "no" means no job runs on the field. Any other value shows the running job with
            // an abort button.
            if (fieldVal[6].equals("no"))
            {
                freeWorkers = workers - this.ThisGamePlantageWorkersInUse.intValue();
                // With no free workers there is no confirm button, the seekbar is off and the time
                // reads "never".
                if (freeWorkers == 0)
                {
                    tVInfo.setText(this.getString(R.string.noWorkers));
                    tVInfo.setVisibility(0);
                    fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(8);
                    tVWorkersCount.setText("0");
                    tVWoodCutTime.setText(this.getString(R.string.never));
                    sBWoodWorkers.setEnabled(false);
                }
                else if (freeWorkers < this.ThisGamePlatageMaxWorkers.intValue())
                {
                    // Fewer workers are free than the maximum, so the seekbar is capped at the
                    // free count and the info line names the maximum.
                    sBWoodWorkers.setMax(freeWorkers);
                    tVInfo.setText(this.getString(R.string.moreWorkersNeeded, new Object[] { String.valueOf(this.ThisGamePlatageMaxWorkers) }));
                    tVInfo.setVisibility(0);
                    fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(0);
                    sBWoodWorkers.setEnabled(true);
                    tVWorkersCount.setText("1 / " + String.valueOf(freeWorkers));
                }
                else
                {
                    tVInfo.setVisibility(8);
                    fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(0);
                    tVWorkersCount.setText("1 / " + this.ThisGamePlatageMaxWorkers);
                    sBWoodWorkers.setEnabled(true);
                }
                final TextView tVWorkersCount2 = tVWorkersCount;
                sBWoodWorkers.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b)
                    {
                        // Zero workers is not allowed, which keeps the divisor at least 1.
                        // setProgress(1) triggers this listener again with 1.
                        if (i < 1)
                        {
                            sBWoodWorkers.setProgress(1);
                            i = 1;
                        }
                        int workers = 0;
                        double count = 1.0D;
                        try
                        {
                            workers = Integer.parseInt(ActivityPlantage.this.ThisGamePlantageWorkers);
                            // If the worker count fails to parse, this line is skipped and count
                            // stays 1, so the days are computed as for cut factor 1.
                            int work = ((Integer)sBWoodWorkers.getTag()).intValue();
                            count *= work;
                        }
                        catch(NumberFormatException e)
                        {
                            if(ActivityMain.DebugMode) Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                        }
                        // The denominator shown is the smaller of the free workers and the per-job
                        // maximum.
                        if (workers - ActivityPlantage.this.ThisGamePlantageWorkersInUse.intValue() >= ActivityPlantage.this.ThisGamePlatageMaxWorkers.intValue()) {
                            tVWorkersCount2.setText(String.valueOf(i) + " / " + String.valueOf(ActivityPlantage.this.ThisGamePlatageMaxWorkers));
                        } else {
                            tVWorkersCount2.setText(String.valueOf(i) + " / " + String.valueOf(workers - ActivityPlantage.this.ThisGamePlantageWorkersInUse.intValue()));
                        }
                        // Days = ceil(cutFactor × 100 / workers). Example: factor 3 with 4 workers
                        // gives 75 days, and with 7 workers 300 / 7 ≈ 42.86, shown as 43.
                        count *= 100.0D;
                        count /= i;
                        int days = (int)Math.ceil(count);
                        tVWoodCutTime.setText(String.valueOf(days) + " " + ActivityPlantage.this.getString(R.string.days));
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                btnBuy.setTag(v.getTag());
                btnBuy.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        int workers = 0;
                        String fieldID;
                        try
                        {
                            workers = Integer.parseInt(ActivityPlantage.this.ThisGamePlantageWorkers);
                        }
                        catch(NumberFormatException e)
                        {
                            if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                        }
                        // Worker counts are read again at confirm time. Asking for more workers
                        // than are free now closes the dialog with a 5 s error.
                        int freeWorkers = workers - ActivityPlantage.this.ThisGamePlantageWorkersInUse.intValue();
                        if (freeWorkers < sBWoodWorkers.getProgress())
                        {
                            fieldDialog.dismiss();
                            TextView tVError = (TextView)ActivityPlantage.this.findViewById(R.id.tVError);
                            tVError.setText(getString(R.string.noEnoughWorkers));
                            tVError.setVisibility(0);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    ActivityPlantage.this.findViewById(R.id.tVError).setVisibility(8);
                                }
                            }, 5000L);
                            return;
                        }
                        // Without a network nothing happens and the dialog stays open.
                        if (ActivityMain.isNetworkAvailable((ConnectivityManager)(getSystemService(Context.CONNECTIVITY_SERVICE))))
                        {
                            LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                            btnBuy.setEnabled(false);
                            fieldID = btnBuy.getTag().toString();

                            ActionTask = new DownloadTask(ActivityPlantage.this, ActivityPlantage.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                            ActionTask.paramFunction = "PLANTCUTTREES";
                            ActionTask.paramVersion = "0.762";
                            ActionTask.paramFieldID = fieldID;
                            ActionTask.paramID = UserID;
                            ActionTask.paramWorldId = WorldId;
                            // The number of workers sent is the seekbar position.
                            ActionTask.paramWorkers = String.valueOf(sBWoodWorkers.getProgress());
                            ActionTask.showWaitDialog = false;
                            try
                            {
                                ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                            }
                            catch (Exception e)
                            {
                                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception: "+e.getMessage());
                            }
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (ActionTask.running) {
                                        TextView tVError = (TextView) findViewById(R.id.tVError);
                                        tVError.setText(getString(R.string.ErrorConnectionSlow));
                                        tVError.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 3000L);
                            // The dialog closes as soon as the request starts. The result comes
                            // back through onResponseListener2.
                            fieldDialog.dismiss();
                        }
                    }
                });
            }
            else
            {
                // A job is running: the seekbar is hidden, [8] workers and [7] days left are
                // shown, and the button becomes abort.
                sBWoodWorkers.setVisibility(8);
                ImageView iVButtonPic = (ImageView)fieldDialog.findViewById(R.id.iVResultButtonPic);
                final TextView tVButtonText = (TextView)fieldDialog.findViewById(R.id.tVResultButton);
                tVWorkersCount.setText(fieldVal[8]);
                tVWoodCutTime.setText(fieldVal[7] + " " + this.getString(R.string.days));
                tVButtonText.setText(this.getString(R.string.abort));
                tVInfo.setText(this.getString(R.string.abortInfo));
                tVInfo.setVisibility(0);
                iVButtonPic.setImageResource(R.drawable.close);

                LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                btnBuy.setTag(v.getTag());
                btnBuy.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if (ActivityMain.isNetworkAvailable((ConnectivityManager)(getSystemService(Context.CONNECTIVITY_SERVICE))))
                        {
                            LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                            btnBuy.setEnabled(false);
                            String fieldID = btnBuy.getTag().toString();

                            ActionTask = new DownloadTask(ActivityPlantage.this, ActivityPlantage.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                            // The abort request sends no worker count, only the field id.
                            ActionTask.paramFunction = "PLANTCUTTREESABORT";
                            ActionTask.paramVersion = "0.762";
                            ActionTask.paramFieldID = fieldID;
                            ActionTask.paramID = UserID;
                            ActionTask.paramWorldId = WorldId;
                            ActionTask.showWaitDialog = false;
                            try
                            {
                                ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                            }
                            catch (Exception e)
                            {
                                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception: "+e.getMessage());
                            }
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (ActionTask.running) {
                                        TextView tVError = (TextView) findViewById(R.id.tVError);
                                        tVError.setText(getString(R.string.ErrorConnectionSlow));
                                        tVError.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 3000L);
                            fieldDialog.dismiss();
                        }
                    }
                });
            }
            dialogCreated = showDialog;
        }
        // Dewater
        if ((fieldVal[2].equals("own")) && (fieldVal[1].equals("wa")))
        {
            // Drain-water branch for an owned water field. It mirrors cut-wood, except the base
            // time is fixed instead of coming from [3].
            final ImageView iVField = (ImageView)findViewById(getResources().getIdentifier("iVfield" + v.getTag(), "id", getPackageName()));

            fieldDialog = new Dialog(this);
            fieldDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            fieldDialog.requestWindowFeature(1);
            fieldDialog.setContentView(R.layout.popup_plantage_wood_water);
            fieldDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            fieldDialog.getWindow().clearFlags(2);
            fieldDialog.setCancelable(true);
            ImageView iVFieldPic = (ImageView)fieldDialog.findViewById(R.id.iVField);
            iVFieldPic.setImageDrawable(iVField.getDrawable());
            ((TextView)fieldDialog.findViewById(R.id.tVHeadDialog)).setText(this.getString(R.string.fieldDewater));

            if (iVField.getDrawable()==null){
                iVFieldPic.setImageResource(R.drawable.empty200x200);
            }else{
                iVFieldPic.setImageDrawable(iVField.getDrawable());
                iVFieldPic.setRotation(iVField.getRotation());
            }

            final TextView tVWoodCutTime = (TextView)fieldDialog.findViewById(R.id.tVWoodCutTime);
            final TextView tVWorkersCount = (TextView)fieldDialog.findViewById(R.id.tVWorkersCount);
            final TextView tVInfo = (TextView)fieldDialog.findViewById(R.id.tVFieldInfo);
            final SeekBar sBWoodWorkers = (SeekBar)fieldDialog.findViewById(R.id.sBWoodWorkers);
            sBWoodWorkers.setMax(this.ThisGamePlatageMaxWorkers);
            int workers = 0,freeWorkers = 0;
            try
            {
                workers = Integer.parseInt(ThisGamePlantageWorkers);
            }
            catch(NumberFormatException e)
            {
                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
            }
            // One worker takes 300 days; more workers divide this.
            tVWoodCutTime.setText("300" + " " + this.getString(R.string.days));
            if (fieldVal[6].equals("no"))
            {
                freeWorkers = workers - this.ThisGamePlantageWorkersInUse.intValue();
                if (freeWorkers == 0)
                {
                    tVInfo.setText(this.getString(R.string.noWorkersWater));
                    tVInfo.setVisibility(0);
                    fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(8);
                    tVWorkersCount.setText("0");
                    tVWoodCutTime.setText(this.getString(R.string.never));
                    sBWoodWorkers.setEnabled(false);
                }
                else if (freeWorkers < this.ThisGamePlatageMaxWorkers.intValue())
                {
                    sBWoodWorkers.setMax(freeWorkers);
                    tVInfo.setText(this.getString(R.string.moreWorkersNeeded, new Object[] { String.valueOf(this.ThisGamePlatageMaxWorkers) }));
                    tVInfo.setVisibility(0);
                    fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(0);
                    sBWoodWorkers.setEnabled(true);
                    tVWorkersCount.setText("1 / " + String.valueOf(freeWorkers));
                }
                else
                {
                    // Unlike cut-wood, this shows an info line even when enough workers are free.
                    tVInfo.setText(this.getString(R.string.dewaterInfo));
                    tVInfo.setVisibility(0);
                    fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(0);
                    tVWorkersCount.setText("1 / " + this.ThisGamePlatageMaxWorkers);
                    sBWoodWorkers.setEnabled(true);
                }
                final TextView tVWorkersCount2 = tVWorkersCount;
                sBWoodWorkers.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b)
                    {
                        if (i < 1)
                        {
                            sBWoodWorkers.setProgress(1);
                            i = 1;
                        }

                        int workers = 0;
                        try
                        {
                            workers = Integer.parseInt(ActivityPlantage.this.ThisGamePlantageWorkers);
                        }
                        catch(NumberFormatException e)
                        {
                            if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                        }
                        if (workers - ActivityPlantage.this.ThisGamePlantageWorkersInUse.intValue() >= ActivityPlantage.this.ThisGamePlatageMaxWorkers.intValue()) {
                            tVWorkersCount2.setText(String.valueOf(i) + " / " + String.valueOf(ActivityPlantage.this.ThisGamePlatageMaxWorkers));
                        } else {
                            tVWorkersCount2.setText(String.valueOf(i) + " / " + String.valueOf(workers - ActivityPlantage.this.ThisGamePlantageWorkersInUse.intValue()));
                        }
                        // Days = ceil(300 / workers); e.g. 4 workers give 75 days and 7 give
                        // 42.86, shown as 43.
                        int days = (int)Math.ceil(300.0F / i);
                        tVWoodCutTime.setText(String.valueOf(days) + " " + ActivityPlantage.this.getString(R.string.days));
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                btnBuy.setTag(v.getTag());
                btnBuy.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        int workers = 0;
                        String fieldID;
                        try
                        {
                            workers = Integer.parseInt(ActivityPlantage.this.ThisGamePlantageWorkers);
                        }
                        catch(NumberFormatException e)
                        {
                            if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                        }
                        int freeWorkers = workers - ActivityPlantage.this.ThisGamePlantageWorkersInUse.intValue();
                        // Same confirm-time worker check as cut-wood.
                        if (freeWorkers < sBWoodWorkers.getProgress())
                        {
                            fieldDialog.dismiss();
                            TextView tVError = (TextView)ActivityPlantage.this.findViewById(R.id.tVError);
                            tVError.setText(getString(R.string.noEnoughWorkers));
                            tVError.setVisibility(0);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    ActivityPlantage.this.findViewById(R.id.tVError).setVisibility(8);
                                }
                            }, 5000L);
                            return;
                        }
                        if (ActivityMain.isNetworkAvailable((ConnectivityManager)(getSystemService(Context.CONNECTIVITY_SERVICE))))
                        {
                            LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                            btnBuy.setEnabled(false);
                            fieldID = btnBuy.getTag().toString();

                            ActionTask = new DownloadTask(ActivityPlantage.this, ActivityPlantage.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                            ActionTask.paramFunction = "PLANTDRYWATER";
                            ActionTask.paramVersion = "0.762";
                            ActionTask.paramFieldID = fieldID;
                            ActionTask.paramID = UserID;
                            ActionTask.paramWorldId = WorldId;
                            ActionTask.paramWorkers = String.valueOf(sBWoodWorkers.getProgress());
                            ActionTask.showWaitDialog = false;
                            try
                            {
                                ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                            }
                            catch (Exception e)
                            {
                                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception: "+e.getMessage());
                            }
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (ActionTask.running) {
                                        TextView tVError = (TextView) findViewById(R.id.tVError);
                                        tVError.setText(getString(R.string.ErrorConnectionSlow));
                                        tVError.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 3000L);
                            fieldDialog.dismiss();
                        }
                    }
                });
            }
            else
            {
                // Running drain job: shows the remaining workers and days with an abort button.
                sBWoodWorkers.setVisibility(8);
                ImageView iVButtonPic = (ImageView)fieldDialog.findViewById(R.id.iVResultButtonPic);
                final TextView tVButtonText = (TextView)fieldDialog.findViewById(R.id.tVResultButton);
                tVWorkersCount.setText(fieldVal[8]);
                tVWoodCutTime.setText(fieldVal[7] + " " + this.getString(R.string.days));
                tVButtonText.setText(this.getString(R.string.abort));
                tVInfo.setText(this.getString(R.string.abortWaterInfo));
                tVInfo.setVisibility(0);
                iVButtonPic.setImageResource(R.drawable.close);

                LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                btnBuy.setTag(v.getTag());
                btnBuy.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if (ActivityMain.isNetworkAvailable((ConnectivityManager)(getSystemService(Context.CONNECTIVITY_SERVICE))))
                        {
                            LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                            btnBuy.setEnabled(false);
                            String fieldID = btnBuy.getTag().toString();

                            ActionTask = new DownloadTask(ActivityPlantage.this, ActivityPlantage.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                            ActionTask.paramFunction = "PLANTDRYWATERABORT";
                            ActionTask.paramVersion = "0.762";
                            ActionTask.paramFieldID = fieldID;
                            ActionTask.paramID = UserID;
                            ActionTask.paramWorldId = WorldId;
                            ActionTask.showWaitDialog = false;
                            try
                            {
                                ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                            }
                            catch (Exception e)
                            {
                                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception: "+e.getMessage());
                            }
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (ActionTask.running) {
                                        TextView tVError = (TextView) findViewById(R.id.tVError);
                                        tVError.setText(getString(R.string.ErrorConnectionSlow));
                                        tVError.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 3000L);
                            fieldDialog.dismiss();
                        }
                    }
                });
            }
            dialogCreated = showDialog;
        }
        // Collect Good ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        final String fieldIdStr = fieldId;
        // Collect branch for owned plain fields.
        if ((fieldVal[2].equals("own")) && (fieldVal[1].equals("f")))
        {
            // There is something to collect when [9] (wood) or [11] isn't "0".
            if((!fieldVal[9].equals("0"))||(!fieldVal[11].equals("0"))){
                // Tutorial step 36 moves on to 37 on the first collect.
                if(ThisGameTutorial==36)ThisGameTutorial = 37;
                // With no chest on the field, the collected item flies off the field: "tree" for
                // wood, otherwise the good from [5].
                if(!fieldVal[13].equals("1")){
                    if(!fieldVal[9].equals("0")){
                        shotGood(v,"tree");
                    }else{
                        shotGood(v,fieldVal[5]);
                    }
                }
                // Offline taps collect nothing and open no dialog.
                if(ActivityMain.isNetworkAvailable((ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE))){
                    int price = 0;
                    try
                    {
                        // [11] is the storage this collection uses. A value that isn't a number
                        // counts as 0.
                        price = Integer.parseInt(fieldVal[11]);
                    }
                    catch (NumberFormatException e)
                    {
                        if(ActivityMain.DebugMode) Log.v("VermeerTag", "Exception parseInt (Plantage onCollectGoodsFromField) " + e.getMessage());
                    }
                    // The storage is reserved locally before the server answers, so the next taps
                    // see less room. Example: 50 free and a cost of 30 leaves 20, so a second
                    // field costing 30 is refused and gets the sell-or-error path.
                    if (this.StorageAvailable.intValue() - price >= 0)
                    {
                        // Ids go into the queue in tap order, each followed by "#".
                        this.fieldsCollectQueue = (this.fieldsCollectQueue  + fieldId + "#");
                        this.StorageAvailable = Integer.valueOf(this.StorageAvailable.intValue() - price);
                        // Any pending collect run is cancelled and rescheduled, so quick taps on
                        // several fields are batched: collectGoodsTask runs once, 1 s after the
                        // last tap, with every id queued so far. Passing null removes everything
                        // posted on HandlerCollectGoods, not just this task.
                        HandlerCollectGoods.removeCallbacksAndMessages(null);
                        HandlerCollectGoods.postDelayed(collectGoodsTask, 1000L);

                        // Animation length shrinks as more fields wait: up to 10 fields 1200 ms,
                        // 11–15 1000 ms, 16–20 800 ms, 21–25 500 ms, and more than 25 turns the
                        // coin animation off (0).
                        int time = 1200;
                        if (this.fieldsToHarvest.intValue() > 10) time = 1000;
                        if (this.fieldsToHarvest.intValue() > 15) time = 800;
                        if (this.fieldsToHarvest.intValue() > 20) time = 500;
                        if (this.fieldsToHarvest.intValue() > 25) time = 0;

                        final Dialog AniCoinsDialog;
                        final TextView tVValue = (TextView)findViewById(getResources().getIdentifier("tVfieldText" + v.getTag(),"id" ,getPackageName()));
                        // With the animation off, or time 0, no overlay opens; the value reset
                        // below still runs.
                        if (WorldCollectAni){
                            if (time > 0){
                                AniCoinsDialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
                                AniCoinsDialog.setCancelable(true);
                                AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                AniCoinsDialog.getWindow().clearFlags(2);
                                AniCoinsDialog.show();

                                Handler handler = new Handler();
                                // The overlay closes after the same time the coins fly.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        if(AniCoinsDialog!=null){
                                            if(AniCoinsDialog.isShowing()){
                                                AniCoinsDialog.dismiss();
                                            }
                                        }
                                    }
                                }, time);

                                LinearLayout lLTop = (LinearLayout)AniCoinsDialog.findViewById(R.id.lLCoinsAniTop);
                                // A tap anywhere on the overlay closes it early.
                                lLTop.setOnClickListener(new View.OnClickListener()
                                {
                                    public void onClick(View v)
                                    {
                                        if(AniCoinsDialog!=null){
                                            if(AniCoinsDialog.isShowing()){
                                                AniCoinsDialog.dismiss();
                                            }
                                        }
                                    }
                                });

                                // The value label's tag holds the amount it shows, as an Integer.
                                // Coins fly only when that amount isn't 0. A tag of another type
                                // makes this cast throw.
                                if (((Integer)tVValue.getTag()).intValue() != 0)
                                {
                                    final ImageView iVCoin = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin);
                                    final ImageView iVCoin2 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin2);
                                    final ImageView iVCoin3 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin3);
                                    final ImageView iVField = (ImageView)findViewById(getResources().getIdentifier("iVfield" + v.getTag(),"id" ,getPackageName()));

                                    TextView tVValueText;
                                    if (!fieldVal[9].equals("0"))
                                    {
                                        iVCoin.setImageResource(R.drawable.icon_tree);
                                        iVCoin2.setImageResource(R.drawable.icon_tree);
                                        iVCoin3.setImageResource(R.drawable.icon_tree);
                                        tVValueText = (TextView)this.findViewById(R.id.tVGoodWood);
                                    }
                                    else
                                    {
                                        // Resource names are built from [5]: "coffee" gives
                                        // icon_coffee and the counter tVGoodCoffee. Wood always
                                        // targets tVGoodWood.
                                        iVCoin.setImageResource(getApplicationContext().getResources().getIdentifier("icon_" + fieldVal[5], "drawable", getApplicationContext().getPackageName()));
                                        iVCoin2.setImageResource(getApplicationContext().getResources().getIdentifier("icon_" + fieldVal[5], "drawable", getApplicationContext().getPackageName()));
                                        iVCoin3.setImageResource(getApplicationContext().getResources().getIdentifier("icon_" + fieldVal[5], "drawable", getApplicationContext().getPackageName()));
                                        tVValueText = (TextView)this.findViewById(this.getResources().getIdentifier("tVGood" + fieldVal[5].substring(0, 1).toUpperCase() + fieldVal[5].substring(1), "id", this.getPackageName()));
                                    }
                                    if (time > 0){
                                        final int[] fieldLocation = new int[2];
                                        iVField.getLocationOnScreen(fieldLocation);
                                        // The coins fly between the field (10 dp lower) and the
                                        // good's counter (20 dp lower).
                                        int yField = fieldLocation[1]+dpToPx(10);
                                        int xField = fieldLocation[0];

                                        final int[] valueLocation = new int[2];
                                        tVValueText.getLocationOnScreen(valueLocation);
                                        int xValueText = valueLocation[0];
                                        int yValueText = valueLocation[1]+dpToPx(20);

                                        AnimationSet animSet = new AnimationSet(false);
                                        ArcTranslateAnimation ddd = new ArcTranslateAnimation(Animation.ABSOLUTE, xField, Animation.ABSOLUTE, xValueText, Animation.ABSOLUTE, yField, Animation.ABSOLUTE, yValueText);
                                        ddd.setDuration(time);
                                        ddd.setFillAfter(true);
                                        ddd.setAnimationListener(new Animation.AnimationListener() {
                                            public void onAnimationStart(Animation arg0){
                                                iVCoin.setVisibility(View.VISIBLE);
                                            }
                                            public void onAnimationEnd(Animation arg0) {}
                                            public void onAnimationRepeat(Animation arg0) {}
                                        });
                                        animSet.addAnimation(ddd);
                                        Animation animFade = new AlphaAnimation(1.0f, 0.0f);
                                        // The fade starts 400 ms before the end of the flight when
                                        // time exceeds 400 ms, otherwise at 400 ms. Example: 1200
                                        // ms fades from 800 to 1100 ms; 500 ms fades from 100 to
                                        // 400 ms.
                                        if (time > 400)
                                        {
                                            animFade.setStartOffset(time - 400);
                                        }
                                        else
                                        {
                                            animFade.setStartOffset(400);
                                        }
                                        animFade.setDuration(300);
                                        animSet.addAnimation(animFade);
                                        iVCoin.clearAnimation();
                                        iVCoin.startAnimation(animSet);

                                        AnimationSet animSet2 = new AnimationSet(false);
                                        ArcTranslateAnimation ddd2 = new ArcTranslateAnimation(Animation.ABSOLUTE, xField, Animation.ABSOLUTE, xValueText, Animation.ABSOLUTE, yField, Animation.ABSOLUTE, yValueText);
                                        // The three coins last time − 100, time and time + 100 ms,
                                        // so they arrive one after another.
                                        ddd2.setDuration(time - 100);
                                        ddd2.setFillAfter(true);
                                        ddd2.setInterpolator(new DecelerateInterpolator());
                                        ddd2.setAnimationListener(new Animation.AnimationListener() {
                                            public void onAnimationStart(Animation arg0) {
                                                iVCoin2.setVisibility(View.VISIBLE);
                                            }

                                            public void onAnimationEnd(Animation arg0) {
                                            }

                                            public void onAnimationRepeat(Animation arg0) {
                                            }
                                        });
                                        animSet2.addAnimation(ddd2);
                                        animSet2.addAnimation(animFade);
                                        iVCoin2.startAnimation(animSet2);

                                        AnimationSet animSet3 = new AnimationSet(false);
                                        ArcTranslateAnimation ddd3 = new ArcTranslateAnimation(Animation.ABSOLUTE, xField, Animation.ABSOLUTE, xValueText, Animation.ABSOLUTE, yField, Animation.ABSOLUTE, yValueText);
                                        ddd3.setDuration(time + 100);
                                        ddd3.setFillAfter(true);
                                        ddd3.setInterpolator(new DecelerateInterpolator());
                                        ddd3.setAnimationListener(new Animation.AnimationListener() {
                                            public void onAnimationStart(Animation arg0) {
                                                iVCoin3.setVisibility(View.VISIBLE);
                                            }

                                            public void onAnimationEnd(Animation arg0) {
                                            }

                                            public void onAnimationRepeat(Animation arg0) {
                                            }
                                        });
                                        animSet3.addAnimation(ddd3);
                                        animSet3.addAnimation(animFade);
                                        iVCoin3.startAnimation(animSet3);
                                    }
                                }
                            }
                        }
                        // The order here matters. AnimateValueChange must read the old amount from
                        // the tag before setTag(0) clears it. The text is set to "0t" first so it
                        // never shows the stale number.
                        tVValue.setText("0t");
                        if (((Integer)tVValue.getTag()).intValue() != 0)
                        {
                            AnimateValueChange(tVValue, (Integer)tVValue.getTag(), 0, "t",showDialog);
                        }
                        tVValue.setTag(Integer.valueOf(0));

                        ImageView iVConfirm = (ImageView)findViewById(getResources().getIdentifier("iVConfirm" + v.getTag(),"id" ,getPackageName()));
                        // Confirm icons tagged "Manager" stay visible. Others are hidden but keep
                        // their space (4 is INVISIBLE).
                        if (!iVConfirm.getTag().equals("Manager")) {
                            iVConfirm.setVisibility(4);
                        }
                    }
                    else
                    {
                        // Not enough storage for this field.
                        int silver;
                        try
                        {
                            Integer.parseInt(v.getTag().toString());
                            Integer.parseInt(fieldVal[4]);
                            silver = Integer.parseInt(this.ThisGameSilver);
                        }
                        catch (NumberFormatException e)
                        {
                            silver = 0;
                            if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickField) " + e.getMessage());
                        }
                        // When silver is under 20000 and the field can be sold, a sale is offered
                        // instead of the storage error. Silver that fails to parse counts as 0.
                        if ((silver < 20000) && (this.fieldSellPrice.intValue() > 0))
                        {
                            final ImageView iVField = (ImageView)findViewById(getResources().getIdentifier("iVfield" + v.getTag(),"id" ,getPackageName()));

                            fieldDialog = new Dialog(this);
                            fieldDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                            fieldDialog.requestWindowFeature(1);
                            fieldDialog.setContentView(R.layout.popup_plantage_field_no_money);
                            fieldDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            fieldDialog.getWindow().clearFlags(2);
                            fieldDialog.setCancelable(true);
                            ImageView iVFieldPic = (ImageView)fieldDialog.findViewById(R.id.iVField);
                            iVFieldPic.setImageDrawable(iVField.getDrawable());
                            if (iVField.getDrawable()==null){
                                iVFieldPic.setImageResource(R.drawable.empty200x200);
                            }else{
                                iVFieldPic.setImageDrawable(iVField.getDrawable());
                                iVFieldPic.setRotation(iVField.getRotation());
                            }
                            ((TextView)fieldDialog.findViewById(R.id.tVFieldId)).setText(fieldVal[0]);
                            ((TextView)fieldDialog.findViewById(R.id.tVFieldSellPrice)).setText(this.f2.format(this.fieldSellPrice));

                            final ImageView iVCross = (ImageView)fieldDialog.findViewById(R.id.iVClose);
                            iVCross.setOnClickListener(new OnClickListener()
                            {
                                public void onClick(final View v) {
                                    playPunch(iVCross);
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run()
                                        {
                                            fieldDialog.dismiss();
                                        }
                                    }, 250);

                                    return;

                                }});
                            LinearLayout btnSell = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                            btnSell.setTag(v.getTag());
                            btnSell.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view)
                                {
                                    // The sell path sends PLANTSELLFIELD without checking the
                                    // network first.
                                    Animation AniPunch = AnimationUtils.loadAnimation(ActivityPlantage.this.getApplicationContext(), R.anim.punch);
                                    final LinearLayout btnBuy = (LinearLayout)fieldDialog.findViewById(R.id.LinLayBuyButton);
                                    btnBuy.startAnimation(AniPunch);

                                    btnBuy.setEnabled(false);
                                    String fieldID = btnBuy.getTag().toString();

                                    ActionTask = new DownloadTask(ActivityPlantage.this, ActivityPlantage.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                                    ActionTask.paramFunction = "PLANTSELLFIELD";
                                    ActionTask.paramVersion = "0.762";
                                    ActionTask.paramFieldID = fieldID;
                                    ActionTask.paramID = UserID;
                                    ActionTask.paramWorldId = WorldId;
                                    ActionTask.showWaitDialog = false;
                                    try
                                    {
                                        ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                                    }
                                    catch (Exception e)
                                    {
                                        if(ActivityMain.DebugMode)Log.v("ERROR", "Exception: "+e.getMessage());
                                    }
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (ActionTask.running) {
                                                TextView tVError = (TextView) findViewById(R.id.tVError);
                                                tVError.setText(getString(R.string.ErrorConnectionSlow));
                                                tVError.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }, 3000L);

                                    final Dialog AniCoinsDialog = new Dialog(ActivityPlantage.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                    AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
                                    AniCoinsDialog.setCancelable(true);
                                    AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                    AniCoinsDialog.getWindow().clearFlags(2);
                                    AniCoinsDialog.show();

                                    (new Handler()).postDelayed(new Runnable() {
                                        public void run()
                                        {
                                            if(AniCoinsDialog.isShowing())AniCoinsDialog.dismiss();
                                        }
                                    }, 2000);

                                    final ImageView iV2Coin = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin);
                                    final ImageView iV2Coin2 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin2);
                                    final ImageView iV2Coin3 = (ImageView)AniCoinsDialog.findViewById(R.id.iVCoin3);
                                    final ImageView iVSilver = (ImageView)ActivityPlantage.this.findViewById(R.id.iVSilverCoins);
                                    iV2Coin.setRotation((float)(Math.random() * 360));
                                    iV2Coin2.setRotation((float)(Math.random() * 360));
                                    iV2Coin3.setRotation((float)(Math.random() * 360));

                                    // The coin path runs between a point 150 dp right of and 90 dp
                                    // below the button and the silver icon's x, shifted 100 dp
                                    // left. Each coin gets its own offset of 20, 40 or −20 dp and
                                    // a y of 50, 70 or 90 dp.
                                    int[] location = new int[2];
                                    btnBuy.getLocationOnScreen(location);
                                    int y = location[1]+dpToPx(90);
                                    int x = location[0]+dpToPx(150);

                                    int[] location2 = new int[2];
                                    iVSilver.getLocationOnScreen(location2);
                                    final int x2 = location2[0]-dpToPx(100);

                                    AnimationSet animSet = new AnimationSet(false);
                                    ArcTranslateAnimation ddd = new ArcTranslateAnimation(Animation.ABSOLUTE, x2+dpToPx(20), Animation.ABSOLUTE,x, Animation.ABSOLUTE, y, Animation.ABSOLUTE, dpToPx(50));
                                    ddd.setDuration(1700);
                                    ddd.setFillAfter(true);
                                    ddd.setInterpolator(new DecelerateInterpolator());
                                    ddd.setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationStart(Animation arg0){
                                            iV2Coin.setVisibility(View.VISIBLE);
                                        }
                                        public void onAnimationEnd(Animation arg0) {}
                                        public void onAnimationRepeat(Animation arg0) {}
                                    });
                                    animSet.addAnimation(ddd);
                                    Animation animFade = new AlphaAnimation(1.0f, 0.0f);
                                    animFade.setStartOffset(1100);
                                    animFade.setDuration(400);
                                    animSet.addAnimation(animFade);
                                    iV2Coin.clearAnimation();
                                    iV2Coin.startAnimation(animSet);

                                    AnimationSet animSet2 = new AnimationSet(false);
                                    ArcTranslateAnimation ddd2 = new ArcTranslateAnimation(Animation.ABSOLUTE, x2+dpToPx(40), Animation.ABSOLUTE,x, Animation.ABSOLUTE, y, Animation.ABSOLUTE, dpToPx(70));
                                    ddd2.setDuration(1800);
                                    ddd2.setFillAfter(true);
                                    ddd2.setInterpolator(new DecelerateInterpolator());
                                    ddd2.setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationStart(Animation arg0){
                                            iV2Coin2.setVisibility(View.VISIBLE);
                                        }
                                        public void onAnimationEnd(Animation arg0) {}
                                        public void onAnimationRepeat(Animation arg0) {}
                                    });
                                    animSet2.addAnimation(ddd2);
                                    animSet2.addAnimation(animFade);
                                    iV2Coin2.startAnimation(animSet2);
                                    AnimationSet animSet3 = new AnimationSet(false);
                                    ArcTranslateAnimation ddd3 = new ArcTranslateAnimation(Animation.ABSOLUTE, x2-dpToPx(20), Animation.ABSOLUTE,x, Animation.ABSOLUTE, y, Animation.ABSOLUTE, dpToPx(90));
                                    ddd3.setDuration(1800);
                                    ddd3.setFillAfter(true);
                                    ddd3.setInterpolator(new DecelerateInterpolator());
                                    ddd3.setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationStart(Animation arg0){
                                            iV2Coin3.setVisibility(View.VISIBLE);
                                        }
                                        public void onAnimationEnd(Animation arg0) {}
                                        public void onAnimationRepeat(Animation arg0) {}
                                    });
                                    animSet3.addAnimation(ddd3);
                                    animSet3.addAnimation(animFade);
                                    iV2Coin3.startAnimation(animSet3);

                                    Handler tHandler = new Handler();
                                    // The sale dialog closes at 2000 ms, the same moment the coin
                                    // overlay goes away.
                                    tHandler.postDelayed(new Runnable() {
                                        public void run(){
                                            if(fieldDialog.isShowing()){
                                                fieldDialog.dismiss();
                                            }
                                        }
                                    }, 2000);
                                }
                            });
                            // Shown here directly, not through the shared block at the end. It has
                            // its own close handler and no dismiss listener.
                            fieldDialog.show();
                        }
                        else
                        {
                            // The storage error stays for 8 s.
                            TextView tVError = (TextView)findViewById(R.id.tVError);
                            tVError.setText(getString(R.string.collectErrorLowStorage));
                            tVError.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    ActivityPlantage.this.findViewById(R.id.tVError).setVisibility(8);
                                }
                            }, 8000L);
                        }
                    }
                }
            }
        }

        // This block also runs after a collect tap on an "f" field whose [9] is "0". A field with
        // a chest ([13] "1") goes to the chest instead of the plant dialog.
        if ((fieldVal[2].equals("own")) && ((fieldVal[1].equals("f")) || (fieldVal[1].equals("a"))) && (fieldVal[9].equals("0")))
        {
            if(fieldVal[13].equals("1")){
                // A chest opens only once per field in a row. Tapping the same chest field again
                // does nothing until a chest on another field has been opened.
                if(!lastChestOnField.equals(fieldVal[0])){
                    lastChestOnField = fieldVal[0];
                    shot(v);
                    int goldNum = 0;
                    try
                    {
                        // Gold that fails to parse is passed to the chest as 0.
                        goldNum = Integer.parseInt(ThisGameGold);
                    }
                    catch(NumberFormatException e)
                    {
                        if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage Gold bundle b) "+e.getMessage());
                    }
                    Bundle b = new Bundle();
                    b.putString("ChestContent", ThisGameChestContent);
                    b.putInt("ChestContentVal", ThisGameChestContentVal);
                    b.putInt("ChestContentMax", ThisGameChestContentMax);
                    b.putInt("Gold", goldNum);
                    b.putString("FieldNr", fieldVal[0]);
                    b.putString("UserID", UserID);
                    b.putInt("WorldId", WorldId);

                    Intent intent;
                    intent = new Intent(this, ActivityChest.class);
                    // SINGLE_TOP with CLEAR_TOP reuses an ActivityChest already on top instead of
                    // stacking another. NO_ANIMATION drops the default transition in favour of
                    // pop_up_activity below.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtras(b);
                    // Request code 1 identifies the chest result.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.pop_up_activity, 0);
                }
                // The chest path opens no field dialog of its own.
                showDialog = dialogCreated;
            }else{
                // This is true when nothing is planted ([5] "no") or nothing waits to be collected
                // ([11] "0"). A planted field with goods waiting gets no plant dialog.
                if ((fieldVal[5].equals("no")) || ((!fieldVal[5].equals("no")) && (fieldVal[11].equals("0")))) {
                    //Plant Good Dialog
                    final ImageView iVField = (ImageView) findViewById(this.getResources().getIdentifier("iVfield" + v.getTag(), "id", this.getPackageName()));

                    // Plant dialog: pick a good and a worker count, or sell the field.
                    fieldDialog = new Dialog(this);
                    fieldDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    fieldDialog.requestWindowFeature(1);
                    fieldDialog.setContentView(R.layout.popup_plantage_plant_good);
                    fieldDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    fieldDialog.getWindow().clearFlags(2);
                    fieldDialog.setCancelable(true);

                    // Fields of type "a" get a different planting hint.
                    if (fieldVal[1].equals("a")) {
                        ((TextView) this.fieldDialog.findViewById(R.id.tVPlantingHint)).setText(this.getString(R.string.plantInfoSabotage));
                    }

                    ImageView iVFieldPic = (ImageView) fieldDialog.findViewById(R.id.iVField);
                    iVFieldPic.setImageDrawable(iVField.getDrawable());
                    if (iVField.getDrawable() == null) {
                        iVFieldPic.setImageResource(R.drawable.empty200x200);
                    } else {
                        iVFieldPic.setImageDrawable(iVField.getDrawable());
                        iVFieldPic.setRotation(iVField.getRotation());
                    }

                    final TextView tVWorkersCount = (TextView) fieldDialog.findViewById(R.id.tVWorkersCount);
                    final TextView tVInfo = (TextView) fieldDialog.findViewById(R.id.tVFieldInfo);
                    TextView tVSellField = (TextView) fieldDialog.findViewById(R.id.tVSellField);
                    final SeekBar sBWoodWorkers = (SeekBar) fieldDialog.findViewById(R.id.sBWoodWorkers);
                    sBWoodWorkers.setMax(this.ThisGamePlatageMaxWorkers.intValue());

                    int workers = 0;
                    try {
                        workers = Integer.parseInt(this.ThisGamePlantageWorkers);
                    } catch (NumberFormatException e) {
                        if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                    }

                    // The confirm button starts hidden; the worker branches below show it when
                    // workers are free.
                    fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(8);
                    tVWorkersCount.setText("0");

                    LinearLayout lLCoffee = (LinearLayout) fieldDialog.findViewById(R.id.lLCoffee);
                    LinearLayout lLCocoa = (LinearLayout) fieldDialog.findViewById(R.id.lLCocoa);
                    LinearLayout lLTea = (LinearLayout) fieldDialog.findViewById(R.id.lLTea);
                    LinearLayout lLWine = (LinearLayout) fieldDialog.findViewById(R.id.lLWine);
                    LinearLayout lLCotton = (LinearLayout) fieldDialog.findViewById(R.id.lLCotton);
                    LinearLayout lLRice = (LinearLayout) fieldDialog.findViewById(R.id.lLRice);
                    LinearLayout lLSpice = (LinearLayout) fieldDialog.findViewById(R.id.lLSpice);
                    LinearLayout lLTobacco = (LinearLayout) fieldDialog.findViewById(R.id.lLTobacco);

                    lLCoffee.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            clickPlantButtons("Coffee");
                        }
                    });

                    lLCocoa.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            clickPlantButtons("Cocoa");
                        }
                    });

                    lLTea.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            clickPlantButtons("Tea");
                        }
                    });

                    lLWine.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            clickPlantButtons("Wine");
                        }
                    });

                    lLCotton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            clickPlantButtons("Cotton");
                        }
                    });

                    lLRice.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            clickPlantButtons("Rice");
                        }
                    });

                    lLSpice.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            clickPlantButtons("Spice");
                        }
                    });

                    lLTobacco.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            clickPlantButtons("Tobacco");
                        }
                    });
                    // The seekbar starts disabled; the branches below turn it on when any worker
                    // is free.
                    sBWoodWorkers.setEnabled(false);

                    // For a field that is already planted, the current good is preselected and the
                    // texts switch to "change".
                    if (!fieldVal[5].equals("no")) {
                        final String Good = fieldVal[5].substring(0, 1).toUpperCase() + fieldVal[5].substring(1);
                        Handler handlerBuy = new Handler();
                        // This runs only after onClickField returns, so the current good is
                        // preselected once the dialog created here exists. 300 ms is the delay
                        // given.
                        handlerBuy.postDelayed(new Runnable() {
                            public void run() {
                                clickPlantButtons(Good);
                            }
                        }, 300L);
                        ((TextView) this.fieldDialog.findViewById(R.id.tVHeadDialog)).setText(this.getString(R.string.plantGoodChange));
                        ((TextView) this.fieldDialog.findViewById(R.id.tVPlantingHint)).setText(this.getString(R.string.plantInfoChange));
                    }
                    // Workers already on this field are taken out of the in-use count, so
                    // replanting can reuse them. Example: 10 workers, 7 in use, 3 of them on this
                    // field gives 4 in use and 6 free.
                    int workersInUse = this.ThisGamePlantageWorkersInUse;
                    int fieldWorkers = 0;
                    if (!fieldVal[5].equals("no")) {
                        try {
                            fieldWorkers = Integer.parseInt(fieldVal[8]);
                        } catch (NumberFormatException e) {
                            if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                        }
                        workersInUse -= fieldWorkers;
                    }
                    int free = workers - workersInUse;
                    // No free workers: no confirm button and no seekbar.
                    if (free == 0) {
                        tVInfo.setText(this.getString(R.string.noWorkersPlant, new Object[]{String.valueOf(this.ThisGamePlatageMaxWorkers)}));
                        tVInfo.setVisibility(View.VISIBLE);
                        fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.GONE);
                        tVWorkersCount.setText("0");
                        sBWoodWorkers.setEnabled(false);
                    } else if (free < this.ThisGamePlatageMaxWorkers.intValue()) {
                        // The seekbar is capped at the free workers. It starts at the field's
                        // current workers or at half the free ones, rounded down; e.g. 5 free
                        // gives 2.
                        sBWoodWorkers.setMax(free);
                        if (!fieldVal[5].equals("no")) {
                            sBWoodWorkers.setProgress(fieldWorkers);
                        } else {
                            sBWoodWorkers.setProgress(Math.round(free / 2));
                        }
                        // A start of 0 (e.g. 1 free worker halved) is raised to 1.
                        if (sBWoodWorkers.getProgress() == 0) {
                            sBWoodWorkers.setProgress(1);
                        }
                        tVInfo.setText(this.getString(R.string.moreWorkersNeededPlant, new Object[]{String.valueOf(this.ThisGamePlatageMaxWorkers)}));
                        tVInfo.setVisibility(View.VISIBLE);
                        fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.VISIBLE);
                        sBWoodWorkers.setEnabled(true);
                        tVWorkersCount.setText(String.valueOf(sBWoodWorkers.getProgress()) + " / " + String.valueOf(free));
                    } else {
                        tVInfo.setVisibility(View.GONE);
                        fieldDialog.findViewById(R.id.LinLayBuyButton).setVisibility(View.VISIBLE);
                        if (!fieldVal[5].equals("no")) {
                            sBWoodWorkers.setProgress(fieldWorkers);
                        } else {
                            // Start at half the maximum, rounded down; e.g. a maximum of 5 gives
                            // 2.
                            sBWoodWorkers.setProgress(Math.round(this.ThisGamePlatageMaxWorkers.intValue() / 2));
                        }
                        if (sBWoodWorkers.getProgress() == 0) {
                            sBWoodWorkers.setProgress(1);
                        }
                        tVWorkersCount.setText(String.valueOf(sBWoodWorkers.getProgress()) + " / " + String.valueOf(this.ThisGamePlatageMaxWorkers));
                        sBWoodWorkers.setEnabled(true);
                    }


                    // Captured so the listeners use the in-use count without this field's workers.
                    final int workers2 = workersInUse;
                    final TextView tVWorkersCount2 = tVWorkersCount;

                    sBWoodWorkers.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            int available;
                            // Zero workers is not allowed; setProgress(1) calls this listener
                            // again with 1.
                            if (progress < 1) {
                                sBWoodWorkers.setProgress(1);
                                progress = 1;
                            }
                            available = 0;

                            try {
                                available = Integer.parseInt(ThisGamePlantageWorkers);
                            } catch (NumberFormatException e) {
                                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                            }
                            // The denominator shown is the smaller of the free workers and the
                            // per-job maximum.
                            if (available - workers2 >= ThisGamePlatageMaxWorkers.intValue()) {
                                tVWorkersCount2.setText(String.valueOf(progress) + " / " + String.valueOf(ThisGamePlatageMaxWorkers));
                            } else {
                                tVWorkersCount2.setText(String.valueOf(progress) + " / " + String.valueOf(available - workers2));
                            }

                            Math.ceil(300 / (float) progress);
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    LinearLayout btnPlantGood = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
                    // The plant button starts disabled. In this method only the sell link turns it
                    // back on, and that happens after its listener has been replaced.
                    btnPlantGood.setEnabled(false);
                    btnPlantGood.setTag(v.getTag());
                    btnPlantGood.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            int workers = 0;
                            String fieldID;
                            try {
                                workers = Integer.parseInt(ThisGamePlantageWorkers);
                            } catch (NumberFormatException e) {
                                if(ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
                            }
                            // The check subtracts workers2, the in-use count without this field's
                            // own workers, from a freshly parsed total. Counts that changed while
                            // the dialog was open are taken into account.
                            if (workers - workers2 < sBWoodWorkers.getProgress()) {
                                fieldDialog.dismiss();
                                TextView tVError = (TextView) findViewById(R.id.tVError);
                                tVError.setText(getString(R.string.noEnoughWorkers));
                                tVError.setVisibility(View.VISIBLE);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        findViewById(R.id.tVError).setVisibility(View.GONE);
                                    }
                                }, 5000L);
                                return;
                            }
                            if (ActivityMain.isNetworkAvailable((ConnectivityManager) (getSystemService(Context.CONNECTIVITY_SERVICE)))) {
                                // FieldGoodSelected is cleared at the start of onClickField, so a
                                // value here was set after this dialog opened. With none set, the
                                // dialog just closes and no request is sent.
                                if(FieldGoodSelected.equals("")){
                                    fieldDialog.dismiss();
                                    return;
                                }
                                // Tutorial
                                if(ThisGameTutorial==32){
                                    // The tutorial advances from 32 to 33 before the request is
                                    // built, so step 33 is what gets sent.
                                    ThisGameTutorial = 33;
                                    tutorial();
                                }

                                LinearLayout btnBuy = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
                                btnBuy.setEnabled(false);
                                fieldID = btnBuy.getTag().toString();

                                ActionTask = new DownloadTask(ActivityPlantage.this, ActivityPlantage.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                                ActionTask.paramFunction = "PLANTGOODFIELD";
                                ActionTask.paramVersion = "0.762";
                                ActionTask.paramFieldID = fieldID;
                                ActionTask.paramID = UserID;
                                ActionTask.paramWorldId = WorldId;
                                ActionTask.paramGood = FieldGoodSelected;
                                ActionTask.paramWorkers = String.valueOf(sBWoodWorkers.getProgress());
                                // The current tutorial step goes to the server with the plant
                                // request.
                                ActionTask.paramValue = String.valueOf(ThisGameTutorial);
                                ActionTask.showWaitDialog = false;
                                try {
                                    ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                                } catch (Exception e) {
                                    if(ActivityMain.DebugMode)Log.v("ERROR", "Exception: "+e.getMessage());
                                }
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (ActionTask.running) {
                                            TextView tVError = (TextView) findViewById(R.id.tVError);
                                            tVError.setText(getString(R.string.ErrorConnectionSlow));
                                            tVError.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }, 3000L);
                                // The dialog closes right after sending; the reply arrives through
                                // onResponseListener2.
                                fieldDialog.dismiss();
                            }
                        }
                    });
                    // Fields worth 0 cannot be sold, so the sell link is hidden.
                    if (this.fieldSellPrice.intValue() == 0) tVSellField.setVisibility(View.GONE);
                    tVSellField.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            ((TextView) fieldDialog.findViewById(R.id.tVHeadDialog)).setText(getString(R.string.sellField));
                            // Switches the plant dialog into sell mode: goods, workers, seekbar
                            // and info are hidden, and the button is relabeled.
                            TextView tVSellHint = (TextView) fieldDialog.findViewById(R.id.tVPlantingHint);
                            tVSellHint.setText(getString(R.string.sellFieldInfo, new Object[]{f2.format(fieldSellPrice)}));
                            fieldDialog.findViewById(R.id.linLayGoods).setVisibility(View.GONE);
                            fieldDialog.findViewById(R.id.linLayWorkers).setVisibility(View.GONE);
                            fieldDialog.findViewById(R.id.sBWoodWorkers).setVisibility(View.GONE);
                            fieldDialog.findViewById(R.id.tVFieldInfo).setVisibility(View.GONE);
                            ((TextView) fieldDialog.findViewById(R.id.tVSellField)).setVisibility(View.GONE);
                            ((TextView) fieldDialog.findViewById(R.id.tVResultButton)).setText(getString(R.string.crewMissionSell));

                            // This is the same view as the plant button, so its tag is still the
                            // field id. Setting a new listener replaces the plant action.
                            LinearLayout btnSell = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
                            btnSell.setVisibility(View.VISIBLE);
                            btnSell.setEnabled(true);
                            btnSell.setAlpha(1.0F);
                            btnSell.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    Animation AniPunch = AnimationUtils.loadAnimation(ActivityPlantage.this.getApplicationContext(), R.anim.punch);
                                    final LinearLayout btnBuy = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
                                    btnBuy.startAnimation(AniPunch);

                                    // The sell link stays hidden for the rest of this dialog.
                                    fieldDialog.findViewById(R.id.tVSellField).setVisibility(View.INVISIBLE);
                                    String fieldID = btnBuy.getTag().toString();

                                    ActionTask = new DownloadTask(ActivityPlantage.this, ActivityPlantage.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                                    ActionTask.paramFunction = "PLANTSELLFIELD";
                                    ActionTask.paramVersion = "0.762";
                                    ActionTask.paramFieldID = fieldID;
                                    ActionTask.paramID = UserID;
                                    ActionTask.paramWorldId = WorldId;
                                    ActionTask.showWaitDialog = false;
                                    try {
                                        ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                                    } catch (Exception e) {
                                        if(ActivityMain.DebugMode)Log.v("ERROR", "Exception: "+e.getMessage());
                                    }
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (ActionTask.running) {
                                                TextView tVError = (TextView) findViewById(R.id.tVError);
                                                tVError.setText(getString(R.string.ErrorConnectionSlow));
                                                tVError.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }, 3000L);

                                    final Dialog AniCoinsDialog = new Dialog(ActivityPlantage.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                    AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
                                    AniCoinsDialog.setCancelable(true);
                                    AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                    AniCoinsDialog.getWindow().clearFlags(2);
                                    AniCoinsDialog.show();

                                    (new Handler()).postDelayed(new Runnable() {
                                        public void run() {
                                            if (AniCoinsDialog.isShowing()) AniCoinsDialog.dismiss();
                                        }
                                    }, 2000);

                                    final ImageView iV2Coin = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin);
                                    final ImageView iV2Coin2 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin2);
                                    final ImageView iV2Coin3 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin3);
                                    final ImageView iVSilver = (ImageView) ActivityPlantage.this.findViewById(R.id.iVSilverCoins);
                                    iV2Coin.setRotation((float) (Math.random() * 360));
                                    iV2Coin2.setRotation((float) (Math.random() * 360));
                                    iV2Coin3.setRotation((float) (Math.random() * 360));

                                    int[] location = new int[2];
                                    btnBuy.getLocationOnScreen(location);
                                    int y = location[1] + dpToPx(90);
                                    int x = location[0] + dpToPx(150);

                                    int[] location2 = new int[2];
                                    iVSilver.getLocationOnScreen(location2);
                                    final int x2 = location2[0] - dpToPx(100);

                                    AnimationSet animSet = new AnimationSet(false);
                                    ArcTranslateAnimation ddd = new ArcTranslateAnimation(Animation.ABSOLUTE, x2 + dpToPx(20), Animation.ABSOLUTE, x, Animation.ABSOLUTE, y, Animation.ABSOLUTE, dpToPx(50));
                                    ddd.setDuration(1700);
                                    ddd.setFillAfter(true);
                                    ddd.setInterpolator(new DecelerateInterpolator());
                                    ddd.setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationStart(Animation arg0) {
                                            iV2Coin.setVisibility(View.VISIBLE);
                                        }

                                        public void onAnimationEnd(Animation arg0) {
                                        }

                                        public void onAnimationRepeat(Animation arg0) {
                                        }
                                    });
                                    animSet.addAnimation(ddd);
                                    Animation animFade = new AlphaAnimation(1.0f, 0.0f);
                                    animFade.setStartOffset(1100);
                                    animFade.setDuration(400);
                                    animSet.addAnimation(animFade);
                                    iV2Coin.clearAnimation();
                                    iV2Coin.startAnimation(animSet);

                                    AnimationSet animSet2 = new AnimationSet(false);
                                    ArcTranslateAnimation ddd2 = new ArcTranslateAnimation(Animation.ABSOLUTE, x2 + dpToPx(40), Animation.ABSOLUTE, x, Animation.ABSOLUTE, y, Animation.ABSOLUTE, dpToPx(70));
                                    ddd2.setDuration(1800);
                                    ddd2.setFillAfter(true);
                                    ddd2.setInterpolator(new DecelerateInterpolator());
                                    ddd2.setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationStart(Animation arg0) {
                                            iV2Coin2.setVisibility(View.VISIBLE);
                                        }

                                        public void onAnimationEnd(Animation arg0) {
                                        }

                                        public void onAnimationRepeat(Animation arg0) {
                                        }
                                    });
                                    animSet2.addAnimation(ddd2);
                                    animSet2.addAnimation(animFade);
                                    iV2Coin2.startAnimation(animSet2);
                                    AnimationSet animSet3 = new AnimationSet(false);
                                    ArcTranslateAnimation ddd3 = new ArcTranslateAnimation(Animation.ABSOLUTE, x2 - dpToPx(20), Animation.ABSOLUTE, x, Animation.ABSOLUTE, y, Animation.ABSOLUTE, dpToPx(90));
                                    ddd3.setDuration(1800);
                                    ddd3.setFillAfter(true);
                                    ddd3.setInterpolator(new DecelerateInterpolator());
                                    ddd3.setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationStart(Animation arg0) {
                                            iV2Coin3.setVisibility(View.VISIBLE);
                                        }

                                        public void onAnimationEnd(Animation arg0) {
                                        }

                                        public void onAnimationRepeat(Animation arg0) {
                                        }
                                    });
                                    animSet3.addAnimation(ddd3);
                                    animSet3.addAnimation(animFade);
                                    iV2Coin3.startAnimation(animSet3);

                                    Handler tHandler = new Handler();
                                    tHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            // The dialog closes at 2000 ms, together with the coin
                                            // overlay.
                                            if (fieldDialog.isShowing()) {
                                                fieldDialog.dismiss();
                                            }
                                        }
                                    }, 2000);
                                }
                            });
                        }
                    });
                } else {
                    showDialog = dialogCreated;
                }
            }
        } else {
            showDialog = dialogCreated;
        }

        // The shared dialog is shown only when a branch above built one. The buy, wood and water
        // branches set dialogCreated. The plant branch leaves showDialog true. The chest path and
        // the final else fall back to dialogCreated, so they show nothing unless an earlier branch
        // built a dialog.
        if (showDialog)
        {
            this.getWindowManager().getDefaultDisplay().getSize(new Point());
            // The 250 ms delay lets playPunch run on the close icon before the dialog disappears.
            final ImageView iVCross = (ImageView)fieldDialog.findViewById(R.id.iVClose);
            iVCross.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    playPunch(iVCross);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            fieldDialog.dismiss();
                        }
                    }, 250);
                }
            });
            ((TextView)fieldDialog.findViewById(R.id.tVFieldId)).setText(fieldVal[0]);

            fieldDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    // Clears the highlight set on the tapped field at the start of onClickField
                    // once this dialog closes. fieldIdStr keeps the tag string.
                    LinearLayout LinLay = (LinearLayout)findViewById(getResources().getIdentifier("LinLayField" + fieldIdStr, "id", getPackageName()));
                    LinLay.setBackgroundResource(0);
                }
            });
            // Only one field dialog is kept in fieldDialog. Building a new one replaces the
            // reference used by every handler above.
            fieldDialog.show();
        }
    }
}
