package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ActivityPlantage extends Activity {
    private String ThisGameSilver;
    private DecimalFormat f2;

    private Dialog fieldDialog;

    private Integer upgradeCapLevel;
    private Integer upgradeCapMax;
    private Integer upgradeCapStart;
    private Integer upgradeCapCost;
    private Integer upgradeCapDur;

    private Integer upgradeWrkLevel;
    private Integer upgradeWrkMax;
    private Integer upgradeWrkCost;
    private Integer upgradeWrkDur;

    private Integer upgradeShipLevel;
    private Integer upgradeShipMax;
    private Integer upgradeShipCost;
    private Integer upgradeShipDur;

    private Integer upgradeManLevel;
    private Integer upgradeManMax;
    private Integer upgradeManCost;
    private Integer upgradeManDur;

    private Integer upgradePlantCapLevel;
    private Integer upgradePlantCapMax;
    private Integer upgradePlantCapCost;
    private Integer upgradePlantCapDur;
    private Integer upgradePlantCapStart;
    private Integer upgradePlantCapPerLev;

    private String CardAniName;
    private String ShippingData;

    private Handler HandlerCardAni;
    private Runnable CardBackAniTask;


    /**
     * Handles both arrow buttons of the shipping target picker. Each arrow's tag holds the 1-based
     * index into the "##TARGET##" list that it will show next. The hidden one of the two stage
     * layouts is filled with that target and slides in while the visible one slides out. Every tag
     * read here must be an Integer.
     */
    public void onClickTargetSelection(View v) {
        TextView targetName;
        TextView targetDays;
        LinearLayout targetStageOut;
        LinearLayout targetStageNew;
        ImageView targetFlag;
        String targetSplit[];
        String targetData[];
        Animation ANIM;

        // Check which target is in background
        if(fieldDialog.findViewById(R.id.LinLayShipTarget1).getVisibility() == 0) {
            // Stage 1 is visible, so it leaves and stage 2 receives the new target. The else
            // branch is the mirror case.
            targetName = fieldDialog.findViewById(R.id.tVTarget2Name);
            targetDays = fieldDialog.findViewById(R.id.tVTarget2Days);
            targetStageOut = fieldDialog.findViewById(R.id.LinLayShipTarget1);
            targetStageNew = fieldDialog.findViewById(R.id.LinLayShipTarget2);
            targetFlag = fieldDialog.findViewById(R.id.iVTarget2Icon);
        } else {
            targetName = fieldDialog.findViewById(R.id.tVTarget1Name);
            targetDays = fieldDialog.findViewById(R.id.tVTarget1Days);
            targetStageOut = fieldDialog.findViewById(R.id.LinLayShipTarget2);
            targetStageNew = fieldDialog.findViewById(R.id.LinLayShipTarget1);
            targetFlag = fieldDialog.findViewById(R.id.iVTarget1Icon);
        }
        targetSplit = ShippingData.split("##TARGET##");

        // Get string about the chosen target
        targetData = targetSplit[(Integer) v.getTag()-1].split("#P#");

        // City Name
        targetName.setText(targetData[0]);
        // Days
        targetDays.setText(targetData[3] + " " + getString(R.string.days));
        // Flag Icon
        targetFlag.setImageResource(getApplicationContext().getResources().getIdentifier("flag_" + targetData[1],"drawable", getApplicationContext().getPackageName()));

        // Set target Selector
        Integer tag = (Integer) v.getTag();
        View selector = fieldDialog.findViewById(R.id.LinLayShipTargetSelector);
        // The selector keeps the index of the target now on screen, so it already holds the new
        // index when calcShippingCosts runs at the end.
        selector.setTag(tag);

        if(v.getId() == R.id.iVShipTargetCityRight) {
            targetStageOut.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_left_500ms));
            targetStageOut.setVisibility(LinearLayout.GONE);

            ANIM = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);
            ANIM.setStartOffset(100);
            ANIM.setDuration(500);
            targetStageNew.startAnimation(ANIM);
            targetStageNew.setVisibility(LinearLayout.VISIBLE);

            // The arrow tags are advanced only after the target data above was read from the old
            // value. Example with 3 targets: clicking right with tag 3 shows target 3, sets left
            // to 2 and wraps right to 1.
            Integer number = (Integer) v.getTag();

            if(number > 1) {
                fieldDialog.findViewById(R.id.iVShipTargetCityLeft).setTag(number - 1);
            } else {
                fieldDialog.findViewById(R.id.iVShipTargetCityLeft).setTag(targetSplit.length);
            }

            if(targetSplit.length > number) {
                v.setTag(number + 1);
            } else {
                v.setTag(1);
            }
        }

        if(v.getId() == R.id.iVShipTargetCityLeft) {
            targetStageOut.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right_500ms));
            targetStageOut.setVisibility(LinearLayout.GONE);

            ANIM = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left);
            ANIM.setStartOffset(100);
            ANIM.setDuration(500);
            targetStageNew.startAnimation(ANIM);
            targetStageNew.setVisibility(LinearLayout.VISIBLE);

            // Example with 3 targets: clicking left with tag 1 shows target 1, then right becomes
            // 2 and left wraps to 3. With tag 3, right wraps to 1 and left becomes 2.
            if((Integer) v.getTag() > 1) {
                if((Integer) v.getTag() == targetSplit.length) {
                    fieldDialog.findViewById(R.id.iVShipTargetCityRight).setTag(1);
                } else {
                    fieldDialog.findViewById(R.id.iVShipTargetCityRight).setTag((Integer) v.getTag() + 1);
                }
                v.setTag((Integer) v.getTag() - 1);
            } else {
                fieldDialog.findViewById(R.id.iVShipTargetCityRight).setTag(2);
                v.setTag(targetSplit.length);
            }
        }

        // Recalculate Shipping Costs
        calcShippingCosts(true);
    }


    /**
     * Opens the detail view for the tapped upgrade card. The other four cards shrink away one
     * after another, the detail panel slides in after 1 s, and CardBackAniTask is posted 3 s
     * later. The Integer fields of the tapped card are unboxed here, so they must be non-null
     * before that card can be tapped.
     */
    public void onClickSelectUpgrade(View v) {
        // Set when the start button must stay hidden, either because silver is below the cost or
        // because the level is already at max. Only when it stays false is the button faded in
        // after the detail panel arrives.
        boolean flagEnabled = false;
        LinearLayout clickedCard;

        TextView fieldHead = findViewById(R.id.tVUpgradeHead);
        TextView fieldLevel = findViewById(R.id.tVUpgradeLevel);
        TextView fieldDur = findViewById(R.id.tVUpgradeDuration);
        TextView fieldPrice = findViewById(R.id.tVUpgradePrice);
        TextView fieldDesc = findViewById(R.id.tVUpgradeDesc);
        LinearLayout LinLayStartUpgB = findViewById(R.id.LinLayStartUpgradeButton);
        TextView tVUpB = findViewById(R.id.tVResultButton);
        // Visibility is not reset here. The button is hidden below when silver falls short and
        // made visible only by the fade-in at the end.
        LinLayStartUpgB.setEnabled(true);

        Integer ThisSilver = 0;

        // An unparsable silver value leaves ThisSilver at 0, so any cost above 0 counts as
        // unaffordable.
        try {
            ThisSilver = Integer.parseInt(ThisGameSilver);
        } catch (NumberFormatException ex) {
            if(ActivityMain.DebugMode)
                Log.v("ERROR", "Exception parseInt (Plantage onClickchangeWorkFire) " + ex.getMessage());
        }

        // All cards are disabled so that a second tap cannot start another run while the
        // animations play.
        findViewById(R.id.LinLayUpCapacity).setEnabled(false);
        findViewById(R.id.LinLayUpWorkers).setEnabled(false);
        findViewById(R.id.LinLayUpShipping).setEnabled(false);
        findViewById(R.id.LinLayUpManager).setEnabled(false);
        findViewById(R.id.LinLayUpPlantCap).setEnabled(false);

        // CAPACITY
        Integer Stagger = 0;

        if(v.getId() != R.id.LinLayUpCapacity) {
            clickedCard = findViewById(R.id.LinLayUpCapacity);

            int width=clickedCard.getWidth();
            int height=clickedCard.getHeight();

            // Scales from full size to zero around the card's centre, and setFillAfter keeps it at
            // zero once the animation finishes.
            ScaleAnimation animation = new  ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Math.round(width / 2), Math.round(height / 2));

            animation.setDuration(500);
            animation.setStartOffset(Stagger);
            animation.setFillAfter(true);

            clickedCard.clearAnimation();
            clickedCard.startAnimation(animation);
            clickedCard.setVisibility(LinearLayout.GONE);

            Stagger += 300;
        } else {
            CardAniName = "UpCapacity";
            TextView tVCap = findViewById(R.id.tVCapacity);

            // Current capacity is the start value plus 2 t per level, e.g. start 10 at level 3
            // shows 16.
            tVCap.setText(getString(R.string.upgradeCapacity, f2.format((upgradeCapStart + (2 * upgradeCapLevel))), "(+2 t)"));
            tVCap.setVisibility(TextView.VISIBLE);
            fieldHead.setText(getString(R.string.upgradeCapacityHead));
            fieldLevel.setText(getString(R.string.upgradeLevel, String.valueOf(upgradeCapLevel), String.valueOf(upgradeCapMax)));
            // The last argument is the capacity at max level, e.g. start 10 with max 5 gives 20.
            fieldDesc.setText(getString(R.string.upgradeCapacityDesc, String.valueOf(upgradeCapStart), String.valueOf(upgradeCapStart), String.valueOf(upgradeCapStart+(2*upgradeCapMax))));
            if(upgradeCapLevel < upgradeCapMax) {
                fieldDur.setText(getString(R.string.upgradeDuration, String.valueOf(upgradeCapDur)));
                // A cost of 0 is shown as a plain "0" rather than going through f2.
                if(upgradeCapCost != 0) {
                    fieldPrice.setText(getString(R.string.upgradePrice, f2.format(upgradeCapCost)));
                } else {
                    fieldPrice.setText(getString(R.string.upgradePrice, "0"));
                }
                // The button's tag names the upgrade it will start.
                LinLayStartUpgB.setTag("UpCapacity");
                tVUpB.setText(getString(R.string.upCapacityBtn));

                if(ThisSilver < upgradeCapCost) {
                    tVUpB.setTextColor(Color.parseColor("#990000"));
                    fieldPrice.setTextColor(Color.parseColor("#990000"));
                    LinLayStartUpgB.setVisibility(LinearLayout.GONE);
                    flagEnabled = true;
                } else {
                    tVUpB.setTextColor(Color.parseColor("#183813"));
                    fieldPrice.setTextColor(Color.parseColor("#4d2b1d"));
                    LinLayStartUpgB.setEnabled(true);
                }

            } else {
                fieldDur.setText("");
                fieldPrice.setText(getString(R.string.upgradeCapacityAtMax));
                flagEnabled = true;
            }
            // Stagger is still 0 here, because capacity is the first card checked.
            Stagger = 0;
        }


        // WORKERS
        if(v.getId() != R.id.LinLayUpWorkers) {
            clickedCard = findViewById(R.id.LinLayUpWorkers);

            int width=clickedCard.getWidth();
            int height=clickedCard.getHeight();

            ScaleAnimation animation = new  ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Math.round(width / 2), Math.round(height / 2));

            animation.setDuration(500);
            animation.setStartOffset(Stagger);
            animation.setFillAfter(true);

            clickedCard.clearAnimation();
            clickedCard.startAnimation(animation);
            clickedCard.setVisibility(LinearLayout.GONE);

            Stagger += 300;
        } else {
            CardAniName = "UpWorkers";
            TextView tVCap = findViewById(R.id.tVCapacity);

            tVCap.setVisibility(TextView.GONE);
            fieldHead.setText(getString(R.string.upgradeWorkerHead));
            fieldLevel.setText(getString(R.string.upgradeLevel, String.valueOf(upgradeWrkLevel), String.valueOf(upgradeWrkMax)));
            fieldDesc.setText(getString(R.string.upgradeWorkerDesc));
            if(upgradeWrkLevel < upgradeWrkMax) {
                fieldDur.setText(getString(R.string.upgradeDuration, String.valueOf(upgradeWrkDur)));
                if(upgradeWrkCost != 0) {
                    fieldPrice.setText(getString(R.string.upgradePrice, f2.format(upgradeWrkCost)));
                } else {
                    fieldPrice.setText(getString(R.string.upgradePrice, "0"));
                }
                LinLayStartUpgB.setTag("UpWorkers");
                tVUpB.setText(getString(R.string.upWorkersBtn));

                if(ThisSilver < upgradeWrkCost) {
                    tVUpB.setTextColor(Color.parseColor("#990000"));
                    fieldPrice.setTextColor(Color.parseColor("#990000"));
                    LinLayStartUpgB.setVisibility(LinearLayout.GONE);
                    flagEnabled = true;
                } else {
                    tVUpB.setTextColor(Color.parseColor("#183813"));
                    fieldPrice.setTextColor(Color.parseColor("#4d2b1d"));
                    LinLayStartUpgB.setEnabled(true);
                }
            } else {
                fieldDur.setText("");
                fieldPrice.setText(getString(R.string.upgradeCapacityAtMax));
                flagEnabled = true;
            }
        }

        // MANAGER
        if(v.getId() != R.id.LinLayUpManager) {
            clickedCard = findViewById(R.id.LinLayUpManager);

            int width=clickedCard.getWidth();
            int height=clickedCard.getHeight();

            ScaleAnimation animation = new  ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Math.round(width / 2), Math.round(height / 2));

            animation.setDuration(500);
            animation.setStartOffset(Stagger);
            animation.setFillAfter(true);

            clickedCard.clearAnimation();
            clickedCard.startAnimation(animation);
            clickedCard.setVisibility(LinearLayout.GONE);

            Stagger += 300;
        } else {
            CardAniName = "UpManager";
            TextView tVCap = findViewById(R.id.tVCapacity);

            tVCap.setVisibility(TextView.GONE);
            fieldHead.setText(getString(R.string.upgradeManagerHead));
            fieldLevel.setText(getString(R.string.upgradeLevel, String.valueOf(upgradeManLevel), String.valueOf(upgradeManMax)));
            fieldDesc.setText(getString(R.string.upgradeManagerDesc));
            if(upgradeManLevel < upgradeManMax) {
                fieldDur.setText(getString(R.string.upgradeDuration, String.valueOf(upgradeManDur)));
                if(upgradeManCost != 0) {
                    fieldPrice.setText(getString(R.string.upgradePrice, f2.format(upgradeManCost)));
                } else {
                    fieldPrice.setText(getString(R.string.upgradePrice, "0"));
                }
                LinLayStartUpgB.setTag("UpManager");
                tVUpB.setText(getString(R.string.upManagerBtn));

                if(ThisSilver < upgradeManCost) {
                    tVUpB.setTextColor(Color.parseColor("#990000"));
                    fieldPrice.setTextColor(Color.parseColor("#990000"));
                    LinLayStartUpgB.setVisibility(LinearLayout.GONE);
                    flagEnabled = true;
                } else {
                    tVUpB.setTextColor(Color.parseColor("#183813"));
                    fieldPrice.setTextColor(Color.parseColor("#4d2b1d"));
                    LinLayStartUpgB.setEnabled(true);
                }
            } else {
                fieldDur.setText("");
                fieldPrice.setText(getString(R.string.upgradeCapacityAtMax));
                flagEnabled = true;
            }
        }

        // PLANTATION CAPACITY
        if(v.getId() != R.id.LinLayUpPlantCap) {
            clickedCard = findViewById(R.id.LinLayUpPlantCap);

            int width=clickedCard.getWidth();
            int height=clickedCard.getHeight();

            ScaleAnimation animation = new  ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Math.round(width / 2), Math.round(height / 2));

            animation.setDuration(500);
            animation.setStartOffset(Stagger);
            animation.setFillAfter(true);

            clickedCard.clearAnimation();
            clickedCard.startAnimation(animation);
            clickedCard.setVisibility(LinearLayout.GONE);

            Stagger += 300;
        } else {
            TextView tVCap = findViewById(R.id.tVCapacity);

            CardAniName = "UpPlantCap";
            // Capacity is per-level gain times level plus start, e.g. 5 per level at level 2 from
            // 20 gives 30.
            tVCap.setText(getString(R.string.upgradeCapacity, f2.format((upgradePlantCapPerLev*upgradePlantCapLevel+upgradePlantCapStart)), "(+"+ upgradePlantCapPerLev + " t)"));
            tVCap.setVisibility(TextView.VISIBLE);
            fieldHead.setText(getString(R.string.upgradePlantCapHead));
            fieldLevel.setText(getString(R.string.upgradeLevel, String.valueOf(upgradePlantCapLevel), String.valueOf(upgradePlantCapMax)));
            fieldDesc.setText(getString(R.string.upgradePlantCapDesc, f2.format(upgradePlantCapPerLev), f2.format(upgradePlantCapStart)));
            if(upgradePlantCapLevel < upgradePlantCapMax) {
                fieldDur.setText(getString(R.string.upgradeDuration, String.valueOf(upgradePlantCapDur)));
                if(upgradePlantCapCost != 0) {
                    fieldPrice.setText(getString(R.string.upgradePrice, f2.format(upgradePlantCapCost)));
                } else {
                    fieldPrice.setText(getString(R.string.upgradePrice, "0"));
                }
                LinLayStartUpgB.setTag("UpPlantCap");
                tVUpB.setText(getString(R.string.upCapacityBtn));

                if(ThisSilver < upgradePlantCapCost) {
                    tVUpB.setTextColor(Color.parseColor("#990000"));
                    fieldPrice.setTextColor(Color.parseColor("#990000"));
                    LinLayStartUpgB.setVisibility(LinearLayout.GONE);
                    flagEnabled = true;
                } else {
                    tVUpB.setTextColor(Color.parseColor("#183813"));
                    fieldPrice.setTextColor(Color.parseColor("#4d2b1d"));
                    LinLayStartUpgB.setEnabled(true);
                }
            } else {
                fieldDur.setText("");
                fieldPrice.setText(getString(R.string.upgradeCapacityAtMax));
                // At max level the "(+n t)" suffix is dropped, so only the reached capacity is
                // shown.
                tVCap.setText(getString(R.string.upgradeCapacity, f2.format((upgradePlantCapPerLev*upgradePlantCapLevel+upgradePlantCapStart)), ""));
                flagEnabled = true;
            }
        }


        // SHIPPING COST
        if(v.getId() != R.id.LinLayUpShipping) {
            // Shipping is the last card, so Stagger is not advanced after it.
            clickedCard = findViewById(R.id.LinLayUpShipping);

            int width=clickedCard.getWidth();
            int height=clickedCard.getHeight();

            ScaleAnimation animation = new  ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Math.round(width / 2), Math.round(height / 2));

            animation.setDuration(500);
            animation.setStartOffset(Stagger);
            animation.setFillAfter(true);

            clickedCard.clearAnimation();
            clickedCard.startAnimation(animation);
            clickedCard.setVisibility(LinearLayout.GONE);
        } else {
            CardAniName = "UpShipping";
            TextView tVCap = findViewById(R.id.tVCapacity);

            // The saving is 2% per level, e.g. level 4 shows 8%.
            tVCap.setText(getString(R.string.upgradeSave, f2.format((upgradeShipLevel*2)) + "%", "(+2%)"));
            tVCap.setVisibility(TextView.VISIBLE);
            fieldHead.setText(getString(R.string.upgradeShipHead));
            fieldLevel.setText(getString(R.string.upgradeLevel, String.valueOf(upgradeShipLevel), String.valueOf(upgradeShipMax)));
            fieldDesc.setText(getString(R.string.upgradeShipDesc));
            if(upgradeShipLevel < upgradeShipMax) {
                fieldDur.setText(getString(R.string.upgradeDuration, String.valueOf(upgradeShipDur)));
                if(upgradeShipCost != 0) {
                    fieldPrice.setText(getString(R.string.upgradePrice, f2.format(upgradeShipCost)));
                } else {
                    fieldPrice.setText(getString(R.string.upgradePrice, "0"));
                }
                LinLayStartUpgB.setTag("UpShipping");
                tVUpB.setText(getString(R.string.upShippingBtn));

                if(ThisSilver < upgradeShipCost) {
                    tVUpB.setTextColor(Color.parseColor("#990000"));
                    fieldPrice.setTextColor(Color.parseColor("#990000"));
                    LinLayStartUpgB.setVisibility(LinearLayout.GONE);
                    flagEnabled = true;
                } else {
                    tVUpB.setTextColor(Color.parseColor("#183813"));
                    fieldPrice.setTextColor(Color.parseColor("#4d2b1d"));
                    LinLayStartUpgB.setEnabled(true);
                }
            } else {
                fieldDur.setText("");
                fieldPrice.setText(getString(R.string.upgradeCapacityAtMax));
                flagEnabled = true;
            }
        }

        if(LinLayStartUpgB.isEnabled()) {
            if(ActivityMain.DebugMode)
                Log.v("DEBUG", "Upgrade Button is enabled (Step 2)");
        } else {
            if(ActivityMain.DebugMode)
                Log.v("DEBUG", "Upgrade Button is disabled (Step 2)");
        }

        LinearLayout LinLayUDet = findViewById(R.id.LinLayUpDetail);
        Animation ANIM = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right);

        // Fade the start button in after the detail card has arrived, unless it stays hidden
        if(!flagEnabled) {
            // The listener is attached only when the button may be shown. It fades the button in
            // once the detail panel's slide-in ends, so the button never appears before the panel.
            ANIM.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    LinearLayout LinLayStartUpgB = findViewById(R.id.LinLayStartUpgradeButton);

                    Animation ANIM = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    ANIM.setStartOffset(0);
                    LinLayStartUpgB.startAnimation(ANIM);
                    LinLayStartUpgB.setVisibility(LinearLayout.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}

            });
        }
        // The last shrinking card starts at 900 ms at most (three steps of 300), so the panel
        // begins after every shrink has started.
        ANIM.setStartOffset(1000);
        LinLayUDet.startAnimation(ANIM);
        LinLayUDet.setVisibility(LinearLayout.VISIBLE);

        // CardAniName, set above, records which card was tapped. CardBackAniTask is posted 3000 ms
        // after this call.
        HandlerCardAni.postDelayed(CardBackAniTask, 3000);
    }


}
