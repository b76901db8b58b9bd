package de.talvorio.vermeer_mobile;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Plantage screen with 42 map fields, workers, wages, goods stock, storage fill and upgrades.
 * refreshScreen redraws what the Trigger flags and the changed values call for.
 */
public class ActivityPlantage extends Activity {

    private Integer WorldId;
    private String ThisGameGold, ThisGameSilver,ThisGameDate,UserID,ThisGameCityArt,ThisGamePlantageFields,ThisGamePlantageWorkers;
    private String upgrading;
    private Integer ThisGameChangeGold,ThisGamePlantageWages,ThisGamePlantageWorkersInUse,ThisGamePlantageWorkersAvail,ThisGameWorkerFireCost,ThisGamePlantageWorkers1, ThisGameStorageLoadPercent,ThisGameStorageLoadPercent1,ThisGameTutorial,ThisGameTutorialField;
    private Integer upgradeCapMax,upgradeWrkMax,upgradeManMax,upgradePlantCapMax,upgradeCapLevel,upgradeWrkLevel,upgradeManLevel,upgradePlantCapLevel,upgradeShipLevel,upgradeShipMax,upgradeFinishedInDays,upgradeCapStart,upgradePlantCapPerLev,upgradePlantCapStart,upgradeFinishGold;
    private Integer ThisGamePlatageCocoaSum,ThisGamePlatageCoffeeSum,ThisGamePlatageCottonSum,ThisGamePlatageRiceSum,ThisGamePlatageSpiceSum,ThisGamePlatageTobaccoSum,ThisGamePlatageTeaSum,ThisGamePlatageWineSum,ThisGamePlatageWoodSum;
    /**
     * Last values shown for each good. These are the start points of the count animations.
     */
    private Integer ThisGamePlatageCocoaSum1,ThisGamePlatageCoffeeSum1,ThisGamePlatageCottonSum1,ThisGamePlatageRiceSum1,ThisGamePlatageSpiceSum1,ThisGamePlatageTobaccoSum1,ThisGamePlatageTeaSum1,ThisGamePlatageWineSum1,ThisGamePlatageWoodSum1;
    private Boolean ThisGameAdMobNow;
    /**
     * Each Trigger flag marks one part as changed. refreshScreen clears it after drawing that
     * part. InitGoodValues makes the first refresh set numbers without animation.
     */
    private Boolean InitGoodValues,TriggerNewDate,TriggerNewGold,TriggerNewSilver,TriggerNewWorkers,TriggerNewField, ShowWoodResTotal;
    private Integer fieldsToHarvest;
    private DecimalFormat f2;

    private DownloadTask ActionTask;
    protected DownloadTask.OnResponseListener onResponseListener2;

    private SeekBar sBWages;
    private TextView tVGold, tVSilver, tVDate, tVTotalWagesPerDay;
    private ImageView iVChestAni;
    private Handler HandlerChestAni;
    private int tickCount;
    private Runnable ChestAniTask;

    /**
     * Redraws the screen from the current game fields. With sound set, fields and labels pop up
     * and fade in one after another; without it, only confirm icons that are currently hidden pop
     * up.
     */
    private void refreshScreen(Boolean sound) {
        if (TriggerNewDate) {
            tVDate.setText(ThisGameDate);
            TriggerNewDate = false;
        }

        if (TriggerNewSilver) {
            tVSilver.setText(ActivityMain.formatValue(ThisGameSilver));
            TriggerNewSilver = false;
        }

        // A positive gold change adds a "+" to the silver text after 2 seconds. The text is
        // checked again when the delay ends, because a refresh in between may already have added
        // the marker.
        if (ThisGameChangeGold > 0) {
            // tVSilver must hold non-empty text here, because the last character is read to see
            // whether the "+" marker is already there.
            String xs = (String) tVSilver.getText();
            if (!xs.substring(xs.length() - 1).equals("+")) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String xs = (String) tVSilver.getText();
                            if (!xs.substring(xs.length() - 1).equals("+")) {
                                tVSilver.setText(tVSilver.getText() + "+");
                            }
                        } catch (NumberFormatException nfe) {
                            if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseString (Plantage refreshScreen) " + nfe.getMessage()); }
                        }
                    }
                }, 2000);
            }
        }

        if (TriggerNewGold) {
            if (ThisGameAdMobNow) {
                tVGold.setText(ActivityMain.formatValue(ThisGameGold) + "+");
            } else {
                tVGold.setText(ActivityMain.formatValue(ThisGameGold));
            }
            TriggerNewGold = false;
        }

        String[] ThisGameFields;
        String[] ThisGameFields1;

        Integer FieldLoopWoodParts = 0;
        Integer FieldLoopWoodPosition = 0;
        Integer FieldLoopWaterParts = 0;
        Integer FieldLoopWaterPosition = 0;
        Integer FieldLoopCocoaHarvest = 0;
        Integer FieldLoopCoffeeHarvest = 0;
        Integer FieldLoopCottonHarvest = 0;
        Integer FieldLoopRiceHarvest = 0;
        Integer FieldLoopSpiceHarvest = 0;
        Integer FieldLoopTobaccoHarvest = 0;
        Integer FieldLoopTeaHarvest = 0;
        Integer FieldLoopWineHarvest = 0;
        Integer FieldLoopWoodHarvest = 0;

        Integer manager_loop = 0;
        Integer FieldAnimate = 0;

        // Fields are redrawn on TriggerNewField, and also on every refresh while the tutorial is
        // at steps 25 to 35, so that tutorial steps tied to fields can advance.
        if (TriggerNewField || (ThisGameTutorial > 24 && ThisGameTutorial < 36)) {

            // ThisGamePlantageFields must hold at least 42 "#NEXT#" segments, one per field. The
            // loop below indexes segments 0 to 41 without a length check.
            ThisGameFields = ThisGamePlantageFields.split("#NEXT#");

            int[] WoodParts = new int[5];
            for (FieldLoopWoodParts = 0; FieldLoopWoodParts < 5; FieldLoopWoodParts++) {
                WoodParts[FieldLoopWoodParts] = 0;
            }

            ShowWoodResTotal = false;

            FieldLoopWoodParts = 0;
            FieldLoopWoodPosition = 0;
            FieldLoopWaterParts = 0;
            FieldLoopWaterPosition = 0;

            fieldsToHarvest = 0;
            // Fields are numbered 1 to 42 because the view ids are built as "iVfield"+i,
            // "iVConfirm"+i, "LinLayFieldText"+i, "tVfieldText"+i and "iVfieldTextIcon"+i. The
            // layout has to define all five for every number.
            for (int i = 1; i < 43; i++) {

                ThisGameFields1 = ThisGameFields[i-1].split("##");
                // A record with fewer than 10 parts ends the whole refresh here. The worker,
                // goods, storage and upgrade parts below are skipped, and TriggerNewField stays
                // true, so the next refresh walks the fields again.
                if ((ThisGameFields1).length < 10) {
                    if (ActivityMain.DebugMode) { Log.v("VermeerTag", "ERRRORORORORORORRRRRRRRRRRRRRRR: content length ist unter 10! in refreshScreen"); }
                    return;
                }
                final String i2 = String.valueOf(i);
                ImageView FieldOverlay = (ImageView) findViewById(getResources().getIdentifier("iVfield"+i, "id", getPackageName()));

                //Feld grob quadratisch machen, falls es höher als breit ist
                if (FieldOverlay.getWidth() < FieldOverlay.getHeight()) {
                    ViewGroup.LayoutParams layoutParams = FieldOverlay.getLayoutParams();
                    layoutParams.height = layoutParams.width;
                    FieldOverlay.setLayoutParams(layoutParams);
                    FieldOverlay.requestLayout();
                }

                //Tutorial
                if (ThisGameTutorial == 30 && ThisGameFields1[2].equals("own")) {
                    ThisGameTutorial = 31;
                    tutorial();
                }


                ImageView confirmView = (ImageView)findViewById(getResources().getIdentifier("iVConfirm"+i, "id", getPackageName()));
                // The tag is cleared on every pass, so only fields that get the manager icon in
                // this refresh carry "Manager".
                confirmView.setTag("");

                //Feld
                if (ThisGameFields1[1].equals("f")) {

                    // A planted field needs three things: it is owned, a good is set in part 5,
                    // and the worker count in part 8 is not "0". Only such fields count toward
                    // fieldsToHarvest here.
                    if (ThisGameFields1[2].equals("own") && !ThisGameFields1[5].equals("no") && !ThisGameFields1[8].equals("0")) {
                        //Tage bis zur Ernte
                        if (!ThisGameFields1[10].equals("0")) {
                            // A value that doesn't parse leaves 0, which falls through to the
                            // less_3d image below.
                            Integer DaysToHarvest = 0;
                            try {
                                DaysToHarvest = Integer.parseInt(ThisGameFields1[10]);
                            } catch (NumberFormatException nfe) {
                                if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage()); }
                            }
                            // The image is picked by days left. For example, 12 days matches ">=
                            // 10" and shows plantage_planted_less_10d. Anything over 40 shows the
                            // plain planted image.
                            if (DaysToHarvest > 40)
                                FieldOverlay.setImageResource(R.drawable.plantage_planted);
                            else if (DaysToHarvest >= 30)
                                FieldOverlay.setImageResource(R.drawable.plantage_planted_less_30d);
                            else if (DaysToHarvest >= 20)
                                FieldOverlay.setImageResource(R.drawable.plantage_planted_less_20d2);
                            else if (DaysToHarvest >= 15)
                                FieldOverlay.setImageResource(R.drawable.plantage_planted_less_15d);
                            else if (DaysToHarvest >= 10)
                                FieldOverlay.setImageResource(R.drawable.plantage_planted_less_10d);
                            else if (DaysToHarvest >= 6)
                                FieldOverlay.setImageResource(R.drawable.plantage_planted_less_6d);
                            else
                                FieldOverlay.setImageResource(R.drawable.plantage_planted_less_3d);
                        } else {
                            //Erntebereit
                            FieldOverlay.setImageResource(getApplicationContext().getResources().getIdentifier("plantage_harvest_" + ThisGameFields1[5], "drawable", getApplicationContext().getPackageName()));
                            if (ThisGameFields1[5].equals("cocoa"))
                                FieldOverlay.setContentDescription(getString(R.string.plantFieldDescWood));
                            switch (ThisGameFields1[5]) {
                                case "cocoa":
                                    FieldOverlay.setContentDescription(getString(R.string.cocoa));
                                    break;
                                case "cotton":
                                    FieldOverlay.setContentDescription(getString(R.string.cotton));
                                    break;
                                case "tobacco":
                                    FieldOverlay.setContentDescription(getString(R.string.tobacco));
                                    break;
                                case "coffee":
                                    FieldOverlay.setContentDescription(getString(R.string.coffee));
                                    break;
                                case "spice":
                                    FieldOverlay.setContentDescription(getString(R.string.spice));
                                    break;
                                case "rice":
                                    FieldOverlay.setContentDescription(getString(R.string.rice));
                                    break;
                                case "wine":
                                    FieldOverlay.setContentDescription(getString(R.string.wine));
                                    break;
                                case "tea":
                                    FieldOverlay.setContentDescription(getString(R.string.tea));
                                    break;
                            }

                            // Part 12 equal to "1" marks a ready field with the error icon instead
                            // of the confirm icon.
                            if (ThisGameFields1[12].equals("1")) {
                                confirmView.setImageResource(R.drawable.error);
                            } else
                                confirmView.setImageResource(R.drawable.confirm);
                        }

                        //Manager Icon
                        if (manager_loop < upgradeManLevel) {
                            // The first upgradeManLevel planted fields, in field order, get the
                            // manager icon. It replaces the error or confirm icon set just above.
                            manager_loop++;
                            confirmView.setImageResource(R.drawable.plant_upgrade_symb_1m);
                            confirmView.setTag("Manager");
                        }

                        //Feld Animate View
                        if (sound) {
                            // Each pop-up starts 100 ms after the one before, so fields appear one
                            // by one. The third popped field starts at 200 ms.
                            popUpView(FieldOverlay, FieldAnimate);
                            FieldAnimate = FieldAnimate+100;
                        }

                        fieldsToHarvest = fieldsToHarvest+1;
                    } else {
                        FieldOverlay.setImageDrawable(null);
                    }

                    // While the tutorial is at steps 26 to 29, an owned field with no good and no
                    // workers moves it to step 31. The loop keeps going, so the last such field is
                    // the one stored in ThisGameTutorialField.
                    if (ThisGameFields1[2].equals("own") && ThisGameFields1[5].equals("no") && ThisGameFields1[8].equals("0") && ThisGameTutorial > 25 && ThisGameTutorial < 30 && ThisGameFields1[2].equals("own")) {ThisGameTutorial = 31; ThisGameTutorialField = i;}
                }

                // Sabotage takes priority over a chest on the same field, because the chest check
                // is only the else branch.
                if (ThisGameFields1[1].equals("a")) {
                    //Sabotage
                    FieldOverlay.setImageResource(R.drawable.plantage_sabotage); //Sabotage
                    confirmView.setImageResource(R.drawable.error);
                } else if (ThisGameFields1[13].equals("1") && iVChestAni == null) {
                    FieldOverlay.setImageResource(R.drawable.chest0); //Chest
                    FieldOverlay.setContentDescription(getString(R.string.plantFieldDescChest, String.valueOf(i)));
                    // Only the first chest found while iVChestAni is still null gets the
                    // animation. Keeping the view here stops later refreshes from picking another
                    // chest. Removing pending callbacks first makes sure a single ChestAniTask
                    // loop runs.
                    iVChestAni = FieldOverlay;
                    HandlerChestAni.removeCallbacksAndMessages(null);
                    HandlerChestAni.postDelayed(ChestAniTask, 3000);
                }

                //Holz
                if (ThisGameFields1[1].equals("wo")) {
                    FieldOverlay.setImageResource(getApplicationContext().getResources().getIdentifier("plantage_wood" + ThisGameFields1[3], "drawable", getApplicationContext().getPackageName()));
                    FieldOverlay.setContentDescription(getString(R.string.plantFieldDescWood));
                    // Part 3 gives the wood piece number 1 to 4. Any other value keeps the
                    // position from the previous wood field, and that position starts at 0.
                    if (ThisGameFields1[3].equals("1")) FieldLoopWoodPosition = 1;
                    if (ThisGameFields1[3].equals("2")) FieldLoopWoodPosition = 2;
                    if (ThisGameFields1[3].equals("3")) FieldLoopWoodPosition = 3;
                    if (ThisGameFields1[3].equals("4")) FieldLoopWoodPosition = 4;
                    // WoodParts counts how often each piece number has appeared so far, and the
                    // count picks the rotation. The second occurrence of piece 2, for example, is
                    // turned by 90 degrees.
                    FieldLoopWoodParts = WoodParts[FieldLoopWoodPosition]+1;
                    WoodParts[FieldLoopWoodPosition] = FieldLoopWoodParts;
                    //Drehen je nach Anzahl gleicher Teile, ähnliche Werte wie beim Wasser
                    if (WoodParts[FieldLoopWoodPosition] == 2) FieldOverlay.setRotation(90);
                    if (WoodParts[FieldLoopWoodPosition] == 3) FieldOverlay.setRotation(180);
                    if (WoodParts[FieldLoopWoodPosition] == 4) FieldOverlay.setRotation(270);
                    if (WoodParts[FieldLoopWoodPosition] == 5) FieldOverlay.setRotation(0);
                    if (WoodParts[FieldLoopWoodPosition] == 6) FieldOverlay.setRotation(90);
                    if (WoodParts[FieldLoopWoodPosition] == 7) FieldOverlay.setRotation(190);
                    if (WoodParts[FieldLoopWoodPosition] == 8) FieldOverlay.setRotation(270);
                    if (WoodParts[FieldLoopWoodPosition] == 0) FieldOverlay.setRotation(0);
                    if (sound) {
                        popUpView(FieldOverlay, FieldAnimate);
                        FieldAnimate = FieldAnimate + 100;
                    }
                }

                //Wasser
                if (ThisGameFields1[1].equals("wa")) {
                    // Water tiles cycle through the images water1 to water3. Every fourth tile
                    // starts a new group, and each group turns a further 90 degrees. The 4th water
                    // tile uses water1 at position 1, which is 90 degrees; the first three tiles
                    // keep position 0.
                    FieldLoopWaterParts = FieldLoopWaterParts+1;
                    if (FieldLoopWaterParts > 3) {
                        FieldLoopWaterPosition = FieldLoopWaterPosition+1;
                        FieldLoopWaterParts = 1;
                    }

                    FieldOverlay.setImageResource(getApplicationContext().getResources().getIdentifier("plantage_water" + FieldLoopWaterParts, "drawable", getApplicationContext().getPackageName())); //Wasser
                    FieldOverlay.setContentDescription(getString(R.string.plantFieldDescWater));
                    if (FieldLoopWaterPosition == 1) FieldOverlay.setRotation(90);
                    if (FieldLoopWaterPosition == 2) FieldOverlay.setRotation(180);
                    if (FieldLoopWaterPosition == 3) FieldOverlay.setRotation(270);
                    if (FieldLoopWaterPosition == 4) FieldOverlay.setRotation(0);
                    if (FieldLoopWaterPosition == 5) FieldOverlay.setRotation(90);
                    if (FieldLoopWaterPosition == 6) FieldOverlay.setRotation(190);
                    if (FieldLoopWaterPosition == 7) FieldOverlay.setRotation(270);
                    if (FieldLoopWaterPosition == 8) FieldOverlay.setRotation(0);
                    if (sound) {
                        popUpView(FieldOverlay, FieldAnimate);
                        FieldAnimate = FieldAnimate + 100;
                    }
                }

                LinearLayout FieldTextLayout = (LinearLayout) findViewById(getResources().getIdentifier("LinLayFieldText" + i2, "id", getPackageName()));
                FieldTextLayout.setVisibility(View.GONE);

                // Fields in state "fS" hide their confirm icon. Owned fields pop it up on every
                // refresh with sound, and otherwise only when it is currently hidden.
                if (ThisGameFields1[2].equals("fS")) {
                    confirmView.setVisibility(View.GONE);
                } else if (ThisGameFields1[2].equals("own")) {
                    if (sound) {
                        popUpView(confirmView, FieldAnimate);
                        // Confirm icons add only 10 ms to the stagger, so they follow their field
                        // almost at once.
                        FieldAnimate = FieldAnimate + 10;
                    } else {
                        if (confirmView.getVisibility() == View.GONE) {
                            popUpView(confirmView, FieldAnimate);
                            FieldAnimate = FieldAnimate + 10;
                        }
                    }

                    //Rohholz
                    if (!ThisGameFields1[9].equals("0")) {
                        ShowWoodResTotal = true;

                        // Part 9 holds the tons of cut wood waiting on the field. A value that
                        // doesn't parse leaves 0. Above 200 tons shows the 200 picture, and 140
                        // tons and up shows the 150 picture.
                        Integer ResHarvest = 0;
                        try {
                            ResHarvest = Integer.parseInt(ThisGameFields1[9]);
                        } catch (NumberFormatException nfe) {
                            if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage()); }
                        }

                        //Ernte
                        if (ResHarvest > 200)
                            FieldOverlay.setImageResource(R.drawable.plantage_cut_wood200); //Wood200
                        else if (ResHarvest >= 140)
                            FieldOverlay.setImageResource(R.drawable.plantage_cut_wood150); //Wood150
                        else if (ResHarvest >= 900)
                            FieldOverlay.setImageResource(R.drawable.plantage_cut_wood100); //Wood100
                        else
                            FieldOverlay.setImageResource(R.drawable.plantage_cut_wood50); //Wood50

                        FieldOverlay.setContentDescription(getString(R.string.plantFieldDescWoodCollect, String.valueOf(i)));
                        TextView TextZone = (TextView) findViewById(getResources().getIdentifier("tVfieldText" + i2, "id", getPackageName()));
                        ImageView TextImage = (ImageView) findViewById(getResources().getIdentifier("iVfieldTextIcon" + i2, "id", getPackageName()));
                        TextImage.setImageResource(R.drawable.icon_tree);

                        TextZone.setText(ThisGameFields1[9] + " t");
                        TextZone.setTextColor(Color.BLACK);
                        TextZone.setVisibility(View.VISIBLE);
                        // The parsed tons are stored as an Integer tag so they can be read back
                        // without parsing the "t" text.
                        TextZone.setTag(ResHarvest);

                        FieldTextLayout.setBackgroundResource(R.drawable.window_background_green_harvest);
                        FieldTextLayout.setVisibility(View.VISIBLE);
                        if (sound) {
                            Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                            fadeInAnimation.setInterpolator(new DecelerateInterpolator());
                            fadeInAnimation.setDuration(600);
                            // The label fades in after 2 seconds so it appears once the staggered
                            // pop-ups have started.
                            fadeInAnimation.setStartOffset(2000);
                            FieldTextLayout.startAnimation(fadeInAnimation);
                        }
                        fieldsToHarvest = fieldsToHarvest+1;
                    }

                    //Holz + Wasser
                    if (ThisGameFields1[1].equals("wo") || ThisGameFields1[1].equals("wa")) {
                        // Part 6 equal to "field" means wood or water work is in progress. Part 7
                        // is the number of days, shown with a clock icon.
                        if (ThisGameFields1[6].equals("field")) {
                            TextView TextZone = (TextView) findViewById(getResources().getIdentifier("tVfieldText" + i2, "id", getPackageName()));
                            ImageView TextImage = (ImageView) findViewById(getResources().getIdentifier("iVfieldTextIcon" + i2, "id", getPackageName()));

                            if (ThisGameFields1[1].equals("wo"))
                                FieldOverlay.setContentDescription(getString(R.string.plantFieldDescWoodProgress, String.valueOf(i), ThisGameFields1[7]));
                            if (ThisGameFields1[1].equals("wa"))
                                FieldOverlay.setContentDescription(getString(R.string.plantFieldDescWaterProgress, String.valueOf(i), ThisGameFields1[7]));

                            TextImage.setImageResource(R.drawable.icon_clock);

                            TextZone.setText(ThisGameFields1[7] + "d");
                            TextZone.setTextColor(Color.BLACK);
                            TextZone.setVisibility(View.VISIBLE);

                            FieldTextLayout.setBackgroundResource(R.drawable.window_background_white_shares);
                            FieldTextLayout.setVisibility(View.VISIBLE);
                            if (sound) {
                                Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                                fadeInAnimation.setInterpolator(new DecelerateInterpolator());
                                fadeInAnimation.setDuration(600);
                                fadeInAnimation.setStartOffset(2000);
                                FieldTextLayout.startAnimation(fadeInAnimation);
                            }
                        }
                    }

                    //Saat
                    if (ThisGameFields1[1].equals("f") && ThisGameFields1[2].equals("own") && !ThisGameFields1[5].equals("no") && !ThisGameFields1[8].equals("0") && !ThisGameFields1[10].equals("0")) {
                        TextView TextZone = (TextView) findViewById(getResources().getIdentifier("tVfieldText" + i2, "id", getPackageName()));
                        ImageView TextImage = (ImageView) findViewById(getResources().getIdentifier("iVfieldTextIcon" + i2, "id", getPackageName()));
                        TextImage.setImageResource(R.drawable.icon_clock);

                        TextZone.setText(ThisGameFields1[10] + "d");
                        TextZone.setTextColor(Color.BLACK);
                        TextZone.setVisibility(View.VISIBLE);

                        FieldTextLayout.setBackgroundResource(R.drawable.window_background_white_shares);
                        FieldTextLayout.setVisibility(View.VISIBLE);
                        if (sound) {
                            Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                            fadeInAnimation.setInterpolator(new DecelerateInterpolator());
                            fadeInAnimation.setDuration(600);
                            fadeInAnimation.setStartOffset(2000);
                            FieldTextLayout.startAnimation(fadeInAnimation);
                        }
                    }

                    //Zuweisbar
                    if (ThisGameFields1[1].equals("f") && ThisGameFields1[2].equals("own") && !ThisGameFields1[5].equals("no") && !ThisGameFields1[8].equals("0") && ThisGameFields1[10].equals("0")) {
                        //Tutorial auslösen
                        if (ThisGameTutorial > 24 && ThisGameTutorial < 35) { ThisGameTutorial = 35; ThisGameTutorialField = i; }
                        TextView TextZone = (TextView) findViewById(getResources().getIdentifier("tVfieldText" + i2, "id", getPackageName()));
                        TextZone.setTextColor(Color.parseColor("#372d1a"));
                        ImageView TextImage = (ImageView) findViewById(getResources().getIdentifier("iVfieldTextIcon" + i2, "id", getPackageName()));

                        //Arbeiter Anzahl
                        if (ThisGameFields1[11].equals("0")) {
                            TextImage.setImageResource(getApplicationContext().getResources().getIdentifier("icon_worker", "drawable", getApplicationContext().getPackageName()));
                            TextZone.setText(ThisGameFields1[8]);
                            FieldTextLayout.setBackgroundResource(R.drawable.window_background_brown_field_worker);
                        } else {
                            TextImage.setImageResource(getApplicationContext().getResources().getIdentifier("icon_" + ThisGameFields1[5], "drawable", getApplicationContext().getPackageName()));
                            TextZone.setText(ThisGameFields1[11]+"t");
                            FieldTextLayout.setBackgroundResource(R.drawable.window_background_green_collect);
                        }

                        // A harvest amount that doesn't parse leaves 0 in the tag. Part 11 equal
                        // to "0" shows the worker count from part 8 instead of tons.
                        Integer FieldHarvest = 0;
                        try {
                            FieldHarvest = Integer.parseInt(ThisGameFields1[11]);
                        } catch (NumberFormatException nfe) {
                            if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage()); }
                        }

                        //Erntebereite Felder je Ware zählen
                        if (ThisGameFields1[5].equals("cocoa")) {FieldLoopCocoaHarvest++;}
                        if (ThisGameFields1[5].equals("coffee")) {FieldLoopCoffeeHarvest++;}
                        if (ThisGameFields1[5].equals("cotton")) {FieldLoopCottonHarvest++;}
                        if (ThisGameFields1[5].equals("rice")) {FieldLoopRiceHarvest++;}
                        if (ThisGameFields1[5].equals("spice")) {FieldLoopSpiceHarvest++;}
                        if (ThisGameFields1[5].equals("tobacco")) {FieldLoopTobaccoHarvest++;}
                        if (ThisGameFields1[5].equals("tea")) {FieldLoopTeaHarvest++;}
                        if (ThisGameFields1[5].equals("wine")) {FieldLoopWineHarvest++;}
                        if (ThisGameFields1[5].equals("wood")) {FieldLoopWoodHarvest++;}

                        TextZone.setTag(FieldHarvest);
                        TextZone.setVisibility(View.VISIBLE);
                        FieldTextLayout.setVisibility(View.VISIBLE);
                        if (sound) {
                            Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                            fadeInAnimation.setInterpolator(new DecelerateInterpolator());
                            fadeInAnimation.setDuration(600);
                            fadeInAnimation.setStartOffset(2000);
                            FieldTextLayout.startAnimation(fadeInAnimation);
                        }
                    }

                    if (ThisGameFields1[1].equals("wo")) {
                        if (ThisGameFields1[6].equals("no")) {
                        }
                    }

                    if (ThisGameFields1[1].equals("wa")) {
                        if (ThisGameFields1[6].equals("no")) {
                        }
                    }

                    if (ThisGameFields1[1].equals("f")) {
                        if (ThisGameFields1[5].equals("no")) {
                        }
                    }
                }
            }

            // Runs once after all 42 fields, so any tutorial step set inside the loop is shown
            // with the final field index.
            if (ThisGameTutorial > 18) tutorial();

            TriggerNewField = false;
        }

        // ThisGamePlantageWorkers is kept as a String. If it doesn't parse, it counts as 0 workers
        // in all the sums below.
        int ThisGamePlantageWorkers1int = 0;
        try {
            ThisGamePlantageWorkers1int = Integer.parseInt(ThisGamePlantageWorkers);
        } catch (NumberFormatException nfe) {
            if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage()); }
        }

        if (TriggerNewWorkers) {
            TextView tVWorkersHired = (TextView) findViewById(R.id.tVWorkersHired);

            int tVWorkersHiredNO = 0;
            try {
                tVWorkersHiredNO = Integer.parseInt(tVWorkersHired.getText().toString());
            } catch (NumberFormatException nfe) {
                if (ActivityMain.DebugMode) { Log.v("VermeerTag", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage()); }
            }

            // Workers hired but not in use are total minus in use. The animation starts from the
            // number shown now; text that doesn't parse as a plain int starts it from 0. On the
            // first refresh (InitGoodValues) the value is set directly.
            if ((tVWorkersHiredNO != ThisGamePlantageWorkers1int - ThisGamePlantageWorkersInUse) && !InitGoodValues) {
                AnimateValueChange(tVWorkersHired, tVWorkersHiredNO, ThisGamePlantageWorkers1int - ThisGamePlantageWorkersInUse, "", true);
            } else {
                if (ThisGamePlantageWorkers1int - ThisGamePlantageWorkersInUse == 0) {
                    tVWorkersHired.setText("0");
                } else {
                    String value = f2.format(ThisGamePlantageWorkers1int-ThisGamePlantageWorkersInUse);
                    tVWorkersHired.setText(value);
                }
            }
        }

        TextView ThisGameWorkersAvail = (TextView) findViewById(R.id.tVWorkersAvailable);

        //Verfügbar
        int tVWorkersAvailInt = 0;
        try {
            tVWorkersAvailInt = Integer.parseInt(ThisGameWorkersAvail.getText().toString());
        } catch (NumberFormatException nfe) {
            if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage()); }
        }


        // The available-worker count is read back from the screen in the same way, so the
        // animation always starts from the value currently shown.
        if ((tVWorkersAvailInt != ThisGamePlantageWorkersAvail) && !InitGoodValues) {
            AnimateValueChange(ThisGameWorkersAvail, tVWorkersAvailInt, ThisGamePlantageWorkersAvail, "", true);
        } else {
            if (ThisGamePlantageWorkersAvail > 0) {
                String value = f2.format(ThisGamePlantageWorkersAvail);
                ThisGameWorkersAvail.setText(value);
            } else {
                ThisGameWorkersAvail.setText("0");
            }
        }

        TextView tVWorkersTotal = (TextView) findViewById(R.id.tVWorkersTotal);

        //Gesamt
        if (ThisGamePlantageWorkersInUse > 0) {
            // Both sides unbox to int. ThisGamePlantageWorkers1 keeps the last total shown and is
            // updated only when an animation is started.
            if ((ThisGamePlantageWorkers1int != ThisGamePlantageWorkers1) && !InitGoodValues) {
                AnimateValueChange(tVWorkersTotal, ThisGamePlantageWorkers1, ThisGamePlantageWorkers1int, "", true);
                ThisGamePlantageWorkers1 = ThisGamePlantageWorkers1int;
            } else {
                if (ThisGamePlantageWorkers1int != 0) {
                    String value = f2.format(ThisGamePlantageWorkers1int);
                    tVWorkersTotal.setText(value);
                } else {
                    tVWorkersTotal.setText("0");
                }
            }

            tVWorkersTotal.setVisibility(View.VISIBLE);
            findViewById(R.id.tVFireTotalW).setVisibility(View.VISIBLE);
            findViewById(R.id.iVFireTotalW).setVisibility(View.VISIBLE);
        } else {
            tVWorkersTotal.setVisibility(View.GONE);
            findViewById(R.id.tVFireTotalW).setVisibility(View.GONE);
            findViewById(R.id.iVFireTotalW).setVisibility(View.GONE);
        }

        //Gehalt
        if (ThisGamePlantageWages*ThisGamePlantageWorkers1int != 0)
            tVTotalWagesPerDay.setText(getString(R.string.wagesTotal) + " " + f2.format(ThisGamePlantageWages*ThisGamePlantageWorkers1int));
        else tVTotalWagesPerDay.setText(getString(R.string.wagesTotal) + " 0");

        SeekBar sBWages = (SeekBar) findViewById(R.id.sBWages);

        // The bar range grows with the current wage, so small wages stay easy to set. For example,
        // a wage of 45 falls under "< 70" and gets a maximum of 100.
        if (ThisGamePlantageWages < 15) {
            sBWages.setMax(20);
        } else if (ThisGamePlantageWages < 30) {
            sBWages.setMax(50);
        } else if (ThisGamePlantageWages < 70) {
            sBWages.setMax(100);
        } else if (ThisGamePlantageWages < 100) {
            sBWages.setMax(150);
        } else if (ThisGamePlantageWages < 200) {
            sBWages.setMax(250);
        } else if (ThisGamePlantageWages < 300) {
            sBWages.setMax(350);
        } else if (ThisGamePlantageWages < 400) {
            sBWages.setMax(450);
        } else {
            sBWages.setMax(999);
        }
        // The maximum is set before the progress so that the new wage is not cut to a smaller
        // range left from an earlier refresh.
        sBWages.setProgress(ThisGamePlantageWages);

        TextView tVCompensation = (TextView) findViewById(R.id.tVCompensation);
        tVCompensation.setText(getString(R.string.compensationInfo, String.valueOf(ThisGameWorkerFireCost)));

        LinearLayout LinLayGoodCocoa = (LinearLayout) findViewById(R.id.LinLayGoodCocoa);
        LinearLayout LinLayGoodCoffee = (LinearLayout) findViewById(R.id.LinLayGoodCoffee);
        LinearLayout LinLayGoodCotton = (LinearLayout) findViewById(R.id.LinLayGoodCotton);
        LinearLayout LinLayGoodRice = (LinearLayout) findViewById(R.id.LinLayGoodRice);
        LinearLayout LinLayGoodSpice = (LinearLayout) findViewById(R.id.LinLayGoodSpice);
        LinearLayout LinLayGoodTobacco = (LinearLayout) findViewById(R.id.LinLayGoodTobacco);
        LinearLayout LinLayGoodTea = (LinearLayout) findViewById(R.id.LinLayGoodTea);
        LinearLayout LinLayGoodWine = (LinearLayout) findViewById(R.id.LinLayGoodWine);
        LinearLayout LinLayGoodWood = (LinearLayout) findViewById(R.id.LinLayGoodWood);

        // Goods rows that appear for the first time pop up 300 ms after the refresh, each 200 ms
        // after the one before. The first new row comes at 300 ms and the second at 500 ms.
        int POstart = 300;

        // Setting the row to INVISIBLE reserves its space at once, and the delayed pop-up then
        // shows it. Rows that are already visible are left alone, so a row never pops up twice.
        if (LinLayGoodCocoa.getVisibility()==View.GONE && (ThisGamePlatageCocoaSum > 0 || FieldLoopCocoaHarvest > 0)) {
            LinLayGoodCocoa.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodCocoa2 = LinLayGoodCocoa;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodCocoa2, 0);
                }
            }, POstart);
            POstart = POstart+200;
        }

        // Multiplying by 1 unboxes both Integers, so this compares values rather than object
        // references.
        if ((ThisGamePlatageCocoaSum*1 != ThisGamePlatageCocoaSum1*1)) {
            TextView tVGoodCocoa = (TextView) findViewById(R.id.tVGoodCocoa);
            if (ThisGamePlatageCocoaSum != ThisGamePlatageCocoaSum1 && !InitGoodValues) {
                AnimateValueChange(tVGoodCocoa, ThisGamePlatageCocoaSum1, ThisGamePlatageCocoaSum, "t", true);
            }
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodCocoa, ThisGamePlatageCocoaSum1, ThisGamePlatageCocoaSum, "t", true);
            }
            else {
                if (ThisGamePlatageCocoaSum != 0) {
                    String value = f2.format(ThisGamePlatageCocoaSum);
                    tVGoodCocoa.setText(value + "t");
                } else {
                    tVGoodCocoa.setText("0t");
                }
            }

            // The ...Sum1 fields hold the value last shown, which is the start point of the next
            // animation. They change only when the value differs.
            ThisGamePlatageCocoaSum1 = ThisGamePlatageCocoaSum;
        }

        if (LinLayGoodCoffee.getVisibility()==View.GONE && (ThisGamePlatageCoffeeSum > 0 || FieldLoopCoffeeHarvest > 0)) {
            LinLayGoodCoffee.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodCoffee2 = LinLayGoodCoffee;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodCoffee2, 0);
                }
            }, POstart);
            POstart = POstart+200;
        }

        if ((ThisGamePlatageCoffeeSum*1 != ThisGamePlatageCoffeeSum1*1)) {
            TextView tVGoodCoffee = (TextView) findViewById(R.id.tVGoodCoffee);
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodCoffee, ThisGamePlatageCoffeeSum1, ThisGamePlatageCoffeeSum, "t", true);
            } else {
                if (ThisGamePlatageCoffeeSum != 0) {
                    String value = f2.format(ThisGamePlatageCoffeeSum);
                    tVGoodCoffee.setText(value + "t");
                } else {
                    tVGoodCoffee.setText("0t");
                }
            }

            ThisGamePlatageCoffeeSum1 = ThisGamePlatageCoffeeSum;
        }

        if (LinLayGoodCotton.getVisibility()==View.GONE && (ThisGamePlatageCottonSum > 0 || FieldLoopCottonHarvest > 0)) {
            LinLayGoodCotton.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodCotton2 = LinLayGoodCotton;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodCotton2, 0);
                }
            }, POstart);
            POstart = POstart+200;
        }

        if ((ThisGamePlatageCottonSum*1 != ThisGamePlatageCottonSum1*1)) {
            TextView tVGoodCotton = (TextView) findViewById(R.id.tVGoodCotton);
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodCotton, ThisGamePlatageCottonSum1, ThisGamePlatageCottonSum, "t", true);
            } else {
                if (ThisGamePlatageCottonSum != 0) {
                    String value = f2.format(ThisGamePlatageCottonSum);
                    tVGoodCotton.setText(value + "t");
                } else {
                    tVGoodCotton.setText("0t");
                }
            }

            ThisGamePlatageCottonSum1 = ThisGamePlatageCottonSum;
        }

        if (LinLayGoodRice.getVisibility()==View.GONE && (ThisGamePlatageRiceSum > 0 || FieldLoopRiceHarvest > 0)) {
            LinLayGoodRice.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodRice2 = LinLayGoodRice;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodRice2, 0);
                }
            }, POstart);
            POstart = POstart+200;
        }

        if ((ThisGamePlatageRiceSum*1 != ThisGamePlatageRiceSum1*1)) {
            TextView tVGoodRice = (TextView) findViewById(R.id.tVGoodRice);
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodRice, ThisGamePlatageRiceSum1, ThisGamePlatageRiceSum, "t", true);
            } else {
                if (ThisGamePlatageRiceSum != 0) {
                    String value = f2.format(ThisGamePlatageRiceSum);
                    tVGoodRice.setText(value + "t");
                } else {
                    tVGoodRice.setText("0t");
                }
            }

            ThisGamePlatageRiceSum1 = ThisGamePlatageRiceSum;
        }
        if (ActivityMain.DebugMode) { Log.v("DEBUG", "AFTER: ThisGamePlatageRiceSum: " + ThisGamePlatageRiceSum + " / ThisGamePlatageRiceSum1: " + ThisGamePlatageRiceSum1); }

        if (LinLayGoodSpice.getVisibility()==View.GONE && (ThisGamePlatageSpiceSum > 0 || FieldLoopSpiceHarvest > 0)) {
            LinLayGoodSpice.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodSpice2 = LinLayGoodSpice;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodSpice2, 0);
                }
            }, POstart);
            POstart = POstart+200;
        }

        if ((ThisGamePlatageSpiceSum*1 != ThisGamePlatageSpiceSum1*1)) {
            TextView tVGoodSpice = (TextView) findViewById(R.id.tVGoodSpice);
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodSpice, ThisGamePlatageSpiceSum1, ThisGamePlatageSpiceSum, "t", true);
            } else {
                if (ThisGamePlatageSpiceSum != 0) {
                    String value = f2.format(ThisGamePlatageSpiceSum);
                    tVGoodSpice.setText(value + "t");
                } else {
                    tVGoodSpice.setText("0t");
                }
            }

            ThisGamePlatageSpiceSum1 = ThisGamePlatageSpiceSum;
        }

        if (LinLayGoodTobacco.getVisibility()==View.GONE && (ThisGamePlatageTobaccoSum > 0 || FieldLoopTobaccoHarvest > 0)) {
            LinLayGoodTobacco.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodTobacco2 = LinLayGoodTobacco;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodTobacco2, 0);
                }
            }, POstart);
            POstart = POstart+200;
        }

        if ((ThisGamePlatageTobaccoSum*1 != ThisGamePlatageTobaccoSum1*1)) {
            TextView tVGoodTobacco = (TextView) findViewById(R.id.tVGoodTobacco);
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodTobacco, ThisGamePlatageTobaccoSum1, ThisGamePlatageTobaccoSum, "t", true);
            } else {
                if (ThisGamePlatageTobaccoSum != 0) {
                    String value = f2.format(ThisGamePlatageTobaccoSum);
                    tVGoodTobacco.setText(value + "t");
                } else {
                    tVGoodTobacco.setText("0t");
                }
            }

            ThisGamePlatageTobaccoSum1 = ThisGamePlatageTobaccoSum;
        }

        if (LinLayGoodTea.getVisibility()==View.GONE && (ThisGamePlatageTeaSum > 0 || FieldLoopTeaHarvest > 0)) {
            LinLayGoodTea.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodTea2 = LinLayGoodTea;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodTea2, 0);
                }
            }, POstart);
            POstart=POstart+200;
        }

        if ((ThisGamePlatageTeaSum*1 != ThisGamePlatageTeaSum1*1)) {
            TextView tVGoodTea = (TextView) findViewById(R.id.tVGoodTea);
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodTea, ThisGamePlatageTeaSum1, ThisGamePlatageTeaSum, "t", true);
            } else {
                if (ThisGamePlatageTeaSum != 0) {
                    String value = f2.format(ThisGamePlatageTeaSum);
                    tVGoodTea.setText(value + "t");
                } else {
                    tVGoodTea.setText("0t");
                }
            }

            ThisGamePlatageTeaSum1 = ThisGamePlatageTeaSum;
        }

        if (LinLayGoodWine.getVisibility()==View.GONE && (ThisGamePlatageWineSum > 0 || FieldLoopWineHarvest > 0)) {
            LinLayGoodWine.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodWine2 = LinLayGoodWine;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodWine2, 0);
                }
            }, POstart);
            POstart=POstart+200;
        }

        if ((ThisGamePlatageWineSum*1 != ThisGamePlatageWineSum1*1)) {
            TextView tVGoodWine = (TextView) findViewById(R.id.tVGoodWine);
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodWine, ThisGamePlatageWineSum1, ThisGamePlatageWineSum, "t", true);
            } else {
                if (ThisGamePlatageWineSum != 0) {
                    String value = f2.format(ThisGamePlatageWineSum);
                    tVGoodWine.setText(value + "t");
                } else {
                    tVGoodWine.setText("0t");
                }
            }

            ThisGamePlatageWineSum1 = ThisGamePlatageWineSum;
        }


        if (LinLayGoodWood.getVisibility()==View.GONE && (ThisGamePlatageWoodSum > 0 || FieldLoopWoodHarvest > 0)) {
            LinLayGoodWood.setVisibility(View.INVISIBLE);
            final LinearLayout LinLayGoodWood2 = LinLayGoodWood;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpView(LinLayGoodWood2, 0);
                }
            }, POstart);
        }

        if ((ThisGamePlatageWoodSum*1 != ThisGamePlatageWoodSum1*1)) {
            TextView tVGoodWood = (TextView) findViewById(R.id.tVGoodWood);
            if (!InitGoodValues) {
                AnimateValueChange(tVGoodWood, ThisGamePlatageWoodSum1, ThisGamePlatageWoodSum, "t", true);
            } else {
                if (ThisGamePlatageWoodSum != 0) {
                    String value = f2.format(ThisGamePlatageWoodSum);
                    tVGoodWood.setText(value + "t");
                } else {
                    tVGoodWood.setText("0t");
                }
            }

            ThisGamePlatageWoodSum1 = ThisGamePlatageWoodSum;
        }

        //Animation starten bei Storage
        if (ThisGameStorageLoadPercent1*1 != ThisGameStorageLoadPercent*1) {
            // The storage picture is drawn only when the fill percentage changed since the last
            // refresh.
            TextView tVStorageLoadPercent = (TextView) findViewById(R.id.tVStorageValue);
            if (!InitGoodValues) {
                AnimateValueChange(tVStorageLoadPercent, ThisGameStorageLoadPercent1, ThisGameStorageLoadPercent, "%", true);
            } else {
                if (ThisGameStorageLoadPercent != 0) {
                    tVStorageLoadPercent.setText(ThisGameStorageLoadPercent + "%");
                } else {
                    tVStorageLoadPercent.setText("0%");
                }
            }
            tickCount = 0;
            final ImageView iVStorage = (ImageView) findViewById(R.id.iVStorage);
            iVStorage.setImageResource(R.drawable.storage0);

            // tickCount2 counts how many picture steps the load has reached. At 50%, eight
            // thresholds (1, 3, 10, 17, 24, 33, 40, 47) are passed, so the animation runs up to
            // storage47.
            int tickCount2 = 0;
            if (ThisGameStorageLoadPercent >= 1) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 3) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 10) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 17) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 24) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 33) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 40) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 47) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 54) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 63) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 70) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 77) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 84) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 91) tickCount2 = tickCount2 + 1;
            if (ThisGameStorageLoadPercent >= 99) tickCount2 = tickCount2 + 1;

            if (tickCount2 > 0)
            {
                // One frame every 40 ms. The extra 10 ms keeps the last tick inside the run: 8
                // frames give 330 ms, which is 8 ticks.
                new CountDownTimer((tickCount2*40)+10, 40) {
                    public void onTick(long millisUntilFinished) {
                        // tickCount is a field, reset to 0 just before the timer starts, so each
                        // run counts its frames from the start again.
                        tickCount = tickCount+1;
                        if (tickCount == 1) iVStorage.setImageResource(R.drawable.storage1);
                        if (tickCount == 2) iVStorage.setImageResource(R.drawable.storage3);
                        if (tickCount == 3) iVStorage.setImageResource(R.drawable.storage10);
                        if (tickCount == 4) iVStorage.setImageResource(R.drawable.storage17);
                        if (tickCount == 5) iVStorage.setImageResource(R.drawable.storage24);
                        if (tickCount == 6) iVStorage.setImageResource(R.drawable.storage33);
                        if (tickCount == 7) iVStorage.setImageResource(R.drawable.storage40);
                        if (tickCount == 8) iVStorage.setImageResource(R.drawable.storage47);
                        if (tickCount == 9) iVStorage.setImageResource(R.drawable.storage54);
                        if (tickCount == 10) iVStorage.setImageResource(R.drawable.storage63);
                        if (tickCount == 11) iVStorage.setImageResource(R.drawable.storage70);
                        if (tickCount == 12) iVStorage.setImageResource(R.drawable.storage77);
                        if (tickCount == 13) iVStorage.setImageResource(R.drawable.storage84);
                        if (tickCount == 14) iVStorage.setImageResource(R.drawable.storage91);
                        if (tickCount == 15) iVStorage.setImageResource(R.drawable.storage100);
                    }

                    // For high loads the final picture is set once more when the timer ends, in
                    // case a tick was not delivered.
                    public void onFinish() {
                        if (ThisGameStorageLoadPercent >= 99)
                        {
                            iVStorage.setImageResource(R.drawable.storage100);
                        }
                        else if (ThisGameStorageLoadPercent >= 91)
                        {
                            iVStorage.setImageResource(R.drawable.storage91);
                        } else if (ThisGameStorageLoadPercent >= 84)
                        {
                            iVStorage.setImageResource(R.drawable.storage84);
                        }
                    }
                }.start();
            }
            // Remembering the value stops the next refresh from replaying the animation.
            ThisGameStorageLoadPercent1 = ThisGameStorageLoadPercent;
        }

        TextView tVCapacityUpLevel = (TextView) findViewById(R.id.tVUpFieldCapLevel);
        tVCapacityUpLevel.setText(upgradeCapLevel + " / " + upgradeCapMax);

        TextView tVWorkerUpLevel = (TextView) findViewById(R.id.tVUpFieldWorkLevel);
        tVWorkerUpLevel.setText(upgradeWrkLevel + " / " + upgradeWrkMax);

        TextView tVManagerUpLevel = (TextView) findViewById(R.id.tVUpFieldManLevel);
        tVManagerUpLevel.setText(upgradeManLevel + " / " + upgradeManMax);

        TextView tVPlantCapUpLevel = (TextView) findViewById(R.id.tVUpPlantCapLevel);
        tVPlantCapUpLevel.setText(upgradePlantCapLevel + " / " + upgradePlantCapMax);

        TextView tVShippingUpLevel = (TextView) findViewById(R.id.tVUpFieldShipLevel);
        tVShippingUpLevel.setText(upgradeShipLevel + " / " + upgradeShipMax);

        // Only the first refresh after start writes values directly. From here on every change is
        // animated.
        InitGoodValues = false;

        LinearLayout upPriceTop = (LinearLayout) findViewById(R.id.LinLayUpPriceTop);
        final LinearLayout linLayExpertiseSpeedCost = (LinearLayout) findViewById(R.id.linLayExpertiseSpeedCost);
        ImageView symb = (ImageView) findViewById(R.id.iVUpgradeCoinSymb);
        TextView costs = (TextView) findViewById(R.id.tVSpeedCosts);

        // A positive number of days means an upgrade is running. Then only the panel matching
        // "upgrading" is shown and disabled, and the start button is hidden.
        if (upgradeFinishedInDays > 0) {
            TextView upHead = (TextView) findViewById(R.id.tVUpgradeHead);
            TextView upLevel = (TextView) findViewById(R.id.tVUpgradeLevel);
            TextView upTime = (TextView) findViewById(R.id.tVUpgradeDuration);
            TextView upPrice = (TextView) findViewById(R.id.tVUpgradePrice);
            TextView upDesc = (TextView) findViewById(R.id.tVUpgradeDesc);
            TextView upResult = (TextView) findViewById(R.id.tVResultButton);

            // A positive gold price offers finishing the upgrade at once. The top price row is
            // hidden in favour of the speed-up button.
            if (upgradeFinishGold > 0) {
                upPriceTop.setVisibility(View.GONE);
                linLayExpertiseSpeedCost.setVisibility(View.VISIBLE);
                linLayExpertiseSpeedCost.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // The button hides 500 ms after the tap even when no network is
                                // available and nothing is sent.
                                playPunch(v);
                                // Button nach kurzer Zeit ausblenden
                                new CountDownTimer(500, 500) {
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        linLayExpertiseSpeedCost.setVisibility(View.GONE);
                                    }
                                }.start();
                                //SpeedUp
                                ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                // The request sends the gold price in paramValue, together with
                                // the user id and world id. Its answer goes to
                                // onResponseListener2.
                                if (ActivityMain.isNetworkAvailable(conMgr)) {
                                    ActionTask = new DownloadTask(ActivityPlantage.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
                                    ActionTask.paramFunction = "UPGRADEFINISHGOLD";
                                    ActionTask.paramVersion = "0.762";
                                    ActionTask.paramValue = String.valueOf(upgradeFinishGold);
                                    ActionTask.paramID = UserID;
                                    ActionTask.paramWorldId = WorldId;
                                    ActionTask.showWaitDialog = true;
                                    try {
                                        ActionTask.execute(new String[]{"https://www.gameserver.example/" + ActivityMain.WWWurl});
                                    } catch (Exception e) {
                                        if (ActivityMain.DebugMode) {Log.v("ERROR", "Exception: " + e.getMessage()); }
                                    }
                                    // If the task is still running after 3 seconds, the
                                    // slow-connection message is shown. The request itself keeps
                                    // going.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ActionTask.running) {
                                                TextView tVError = (TextView) findViewById(R.id.tVError);
                                                tVError.setText(getString(R.string.ErrorConnectionSlow));
                                                tVError.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }, 3000);
                                }
                            }});
                costs.setText(getString(R.string.upgradeSpeedUp) + " " + upgradeFinishGold);
            } else {
                upPriceTop.setVisibility(View.INVISIBLE);
                linLayExpertiseSpeedCost.setVisibility(View.GONE);
            }

            // "upgrading" must not be null while an upgrade is running, because it is compared
            // here without a null check.
            if (upgrading.equals("capacity")) {
                upHead.setText(getString(R.string.upgradeCapacityHead));
                upLevel.setText(getString(R.string.upgradeLevel, (upgradeCapLevel)+" (+1)", String.valueOf(upgradeCapMax)));
                // A single remaining day uses its own string, so the text can be worded for one
                // day.
                if (upgradeFinishedInDays == 1) {
                    upTime.setText(getString(R.string.upgradeDurationRest1, String.valueOf(upgradeFinishedInDays)));
                } else upTime.setText(getString(R.string.upgradeDurationRest, String.valueOf(upgradeFinishedInDays)));
                upDesc.setText(getString(R.string.upgradeCapacityDesc, String.valueOf(upgradeCapStart), String.valueOf(upgradeCapStart), String.valueOf(upgradeCapStart+upgradeCapMax)));
                findViewById(R.id.LinLayUpCapacity).setVisibility(View.VISIBLE);
                if (ActivityMain.DebugMode) { Log.v("VermeerTag", "LinLayUpCapacity disabled"); }
                findViewById(R.id.LinLayUpCapacity).setEnabled(false);
            } else findViewById(R.id.LinLayUpCapacity).setVisibility(View.GONE);

            if (upgrading.equals("workers")) {
                upHead.setText(getString(R.string.upgradeWorkerHead));
                upLevel.setText(getString(R.string.upgradeLevel, (upgradeWrkLevel)+" (+1)", String.valueOf(upgradeWrkMax)));
                if (upgradeFinishedInDays == 1) { upTime.setText(getString(R.string.upgradeDurationRest1, String.valueOf(upgradeFinishedInDays))); } else upTime.setText(getString(R.string.upgradeDurationRest, String.valueOf(upgradeFinishedInDays)));
                upDesc.setText(getString(R.string.upgradeWorkerDesc));
                findViewById(R.id.LinLayUpWorkers).setVisibility(View.VISIBLE);
                findViewById(R.id.LinLayUpWorkers).setEnabled(false);
            } else findViewById(R.id.LinLayUpWorkers).setVisibility(View.GONE);

            if (upgrading.equals("manager")) {
                upHead.setText(getString(R.string.upgradeManagerHead));
                upLevel.setText(getString(R.string.upgradeLevel, (upgradeManLevel)+" (+1)", String.valueOf(upgradeManMax)));
                if (upgradeFinishedInDays == 1) upTime.setText(getString(R.string.upgradeDurationRest1, String.valueOf(upgradeFinishedInDays))); else upTime.setText(getString(R.string.upgradeDurationRest, String.valueOf(upgradeFinishedInDays)));
                upDesc.setText(getString(R.string.upgradeManagerDesc));
                findViewById(R.id.LinLayUpManager).setVisibility(View.VISIBLE);
                findViewById(R.id.LinLayUpManager).setEnabled(false);
            } else findViewById(R.id.LinLayUpManager).setVisibility(View.GONE);

            if (upgrading.equals("plantCap")) {
                upHead.setText(getString(R.string.upgradePlantCapHead));
                upLevel.setText(getString(R.string.upgradeLevel, (upgradePlantCapLevel)+" (+1)", String.valueOf(upgradePlantCapMax)));
                if (upgradeFinishedInDays == 1) upTime.setText(getString(R.string.upgradeDurationRest1, String.valueOf(upgradeFinishedInDays))); else upTime.setText(getString(R.string.upgradeDurationRest, String.valueOf(upgradeFinishedInDays)));
                upDesc.setText(getString(R.string.upgradePlantCapDesc, f2.format(upgradePlantCapPerLev), f2.format(upgradePlantCapStart)));
                findViewById(R.id.LinLayUpPlantCap).setVisibility(View.VISIBLE);
                findViewById(R.id.LinLayUpPlantCap).setEnabled(false);
            } else findViewById(R.id.LinLayUpPlantCap).setVisibility(View.GONE);

            if (upgrading.equals("shipping")) {
                upHead.setText(getString(R.string.upgradeShipHead));
                upLevel.setText(getString(R.string.upgradeLevel, (upgradeShipLevel)+" (+1)", String.valueOf(upgradeShipMax)));
                if (upgradeFinishedInDays == 1) { upTime.setText(getString(R.string.upgradeDurationRest1, String.valueOf(upgradeFinishedInDays))); } else upTime.setText(getString(R.string.upgradeDurationRest, String.valueOf(upgradeFinishedInDays)));
                upDesc.setText(getString(R.string.upgradeShipDesc));
                findViewById(R.id.LinLayUpShipping).setVisibility(View.VISIBLE);
                findViewById(R.id.LinLayUpShipping).setEnabled(false);
            } else findViewById(R.id.LinLayUpShipping).setVisibility(View.GONE);

            findViewById(R.id.LinLayStartUpgradeButton).setVisibility(View.GONE);
            // The detail panel fades in only when it was hidden, so later refreshes don't replay
            // the fade.
            if (findViewById(R.id.LinLayUpDetail).getVisibility() == View.GONE) {
                Animation FadeIn = new AlphaAnimation(0, 1);
                FadeIn.setStartOffset(1000);
                FadeIn.setDuration(2000);
                findViewById(R.id.LinLayUpDetail).startAnimation(FadeIn);
                findViewById(R.id.LinLayUpDetail).setVisibility(View.VISIBLE);
            }
        } else {
            upPriceTop.setVisibility(View.VISIBLE);
            linLayExpertiseSpeedCost.setVisibility(View.GONE);
        }

        if (ActivityMain.DebugMode) { Log.v("VermeerTag", "IN REFRESH / ThisGameTutorial = " + ThisGameTutorial); }
        // Tutorial steps 21 to 23 on a plantage move to step 22 with fewer than 5 free workers and
        // to step 23 otherwise.
        if ((ThisGameTutorial == 21 || ThisGameTutorial == 22 || ThisGameTutorial == 23) && ThisGameCityArt.equals("Plantage")) {
            if (ThisGamePlantageWorkersAvail < 5) {
                //< 5 Arbeiter
                ThisGameTutorial = 22;
            } else {
                //>= 5 Arbeiter
                ThisGameTutorial = 23;
            }
            int ThisGamePlantageWorkers1int2 = 0;
            try {
                ThisGamePlantageWorkers1int2 = Integer.parseInt(ThisGamePlantageWorkers);
            } catch (NumberFormatException nfe) {
                if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + nfe.getMessage()); }
            }
            // More than 4 hired workers not in use skips ahead to step 24. For example, 10 workers
            // with 3 in use leaves 7, which gives step 24.
            if ((ThisGamePlantageWorkers1int2 - ThisGamePlantageWorkersInUse) > 4) ThisGameTutorial = 24;
            tutorial();
        }

    }

    /**
     * Counts the text from start to end in 1 second. With format set, each value goes through f2
     * before addOn (such as "t" or "%") is appended.
     */
    private void AnimateValueChange(final TextView GoodValue, int start, int end, final String addOn, final Boolean format) {
        ValueAnimator anim = ValueAnimator.ofInt(start, end);
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (format) {
                    GoodValue.setText(f2.format(animation.getAnimatedValue()) + addOn);
                } else {
                    GoodValue.setText(animation.getAnimatedValue().toString() + addOn);
                }
            }
        });
        anim.start();
        playPunchLong(GoodValue);
    }
}
