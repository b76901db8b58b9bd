package de.talvorio.vermeer_mobile;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * ActivityPlantage displays a screen for managing the plantations and planting crops
 *
 */
public class ActivityPlantage extends Activity {
    private Integer ThisGamePlantageWorkersInUse, ThisGamePlantageWorkersAvail;
    private String ThisGamePlantageWorkers, ThisGameSilver;
    private Integer ThisGameWorkerFireCost;
    private Integer hireValue, fireValue;

    private String FieldGoodSelected; // Coffee Cocoa Tea Wine Cotton Rice Spice Tobacco

    private Dialog fieldDialog;

    private DecimalFormat f2;

    /**
     * Highlights the chosen crop in the open field dialog and remembers it in FieldGoodSelected.
     * Does nothing if the dialog is not showing. Neither crop nor FieldGoodSelected may be null,
     * since equals is called on both.
     */
    public void clickPlantButtons(String crop) {
        // Coffee Cocoa Tea Wine Cotton Rice Spice Tobacco
        if (!fieldDialog.isShowing()) return;

        LinearLayout fl_coffee, fl_cocoa, fl_tea, fl_wine, fl_cotton, fl_rice, fl_spice, fl_tobacco;
        ImageView i_coffee, i_cocoa, i_tea, i_wine, i_cotton, i_rice, i_spice, i_tobacco;
        fl_coffee = (LinearLayout) fieldDialog.findViewById(R.id.lLCoffee);
        fl_cocoa = (LinearLayout) fieldDialog.findViewById(R.id.lLCocoa);
        fl_tea = (LinearLayout) fieldDialog.findViewById(R.id.lLTea);
        fl_wine = (LinearLayout) fieldDialog.findViewById(R.id.lLWine);
        fl_cotton = (LinearLayout) fieldDialog.findViewById(R.id.lLCotton);
        fl_rice = (LinearLayout) fieldDialog.findViewById(R.id.lLRice);
        fl_spice = (LinearLayout) fieldDialog.findViewById(R.id.lLSpice);
        fl_tobacco = (LinearLayout) fieldDialog.findViewById(R.id.lLTobacco);

        i_coffee = (ImageView) fieldDialog.findViewById(R.id.iVCoffeeHook);
        i_cocoa = (ImageView) fieldDialog.findViewById(R.id.iVCocoaHook);
        i_tea = (ImageView) fieldDialog.findViewById(R.id.iVTeaHook);
        i_wine = (ImageView) fieldDialog.findViewById(R.id.iVWineHook);
        i_cotton = (ImageView) fieldDialog.findViewById(R.id.iVCottonHook);
        i_rice = (ImageView) fieldDialog.findViewById(R.id.iVRiceHook);
        i_spice = (ImageView) fieldDialog.findViewById(R.id.iVSpiceHook);
        i_tobacco = (ImageView) fieldDialog.findViewById(R.id.iVTobaccoHook);


        // Exactly one tile gets the green background and a visible hook. A crop name that matches
        // none of the eight leaves every tile grey and every hook hidden.
        try {
            if (crop.equals("Coffee")) {
                fl_coffee.setBackgroundResource(R.drawable.window_background_green_plant);
            }
            else
                fl_coffee.setBackgroundResource(R.drawable.window_background_grey_border);
            // Setting a background can replace the view's padding with the drawable's, so the 5dp
            // padding is applied again after each background change.
            fl_coffee.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            if (crop.equals("Cocoa")) {
                fl_cocoa.setBackgroundResource(R.drawable.window_background_green_plant);
            }
            else
                fl_cocoa.setBackgroundResource(R.drawable.window_background_grey_border);
            fl_cocoa.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            if (crop.equals("Tea")) fl_tea.setBackgroundResource(R.drawable.window_background_green_plant);
            else fl_tea.setBackgroundResource(R.drawable.window_background_grey_border);
            fl_tea.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            if (crop.equals("Wine")) fl_wine.setBackgroundResource(R.drawable.window_background_green_plant);
            else fl_wine.setBackgroundResource(R.drawable.window_background_grey_border);
            fl_wine.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            if (crop.equals("Cotton")) fl_cotton.setBackgroundResource(R.drawable.window_background_green_plant);
            else fl_cotton.setBackgroundResource(R.drawable.window_background_grey_border);
            fl_cotton.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            if (crop.equals("Rice")) fl_rice.setBackgroundResource(R.drawable.window_background_green_plant);
            else fl_rice.setBackgroundResource(R.drawable.window_background_grey_border);
            fl_rice.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            if (crop.equals("Spice")) fl_spice.setBackgroundResource(R.drawable.window_background_green_plant);
            else fl_spice.setBackgroundResource(R.drawable.window_background_grey_border);
            fl_spice.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            if (crop.equals("Tobacco")) fl_tobacco.setBackgroundResource(R.drawable.window_background_green_plant);
            else fl_tobacco.setBackgroundResource(R.drawable.window_background_grey_border);
            fl_tobacco.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            if (crop.equals("Cocoa")) i_cocoa.setVisibility(View.VISIBLE);
            else i_cocoa.setVisibility(View.INVISIBLE);
            if (crop.equals("Coffee")) i_coffee.setVisibility(View.VISIBLE);
            else i_coffee.setVisibility(View.INVISIBLE);
            if (crop.equals("Tea")) i_tea.setVisibility(View.VISIBLE);
            else i_tea.setVisibility(View.INVISIBLE);
            if (crop.equals("Wine")) i_wine.setVisibility(View.VISIBLE);
            else i_wine.setVisibility(View.INVISIBLE);
            if (crop.equals("Cotton")) i_cotton.setVisibility(View.VISIBLE);
            else i_cotton.setVisibility(View.INVISIBLE);
            if (crop.equals("Rice")) i_rice.setVisibility(View.VISIBLE);
            else i_rice.setVisibility(View.INVISIBLE);
            if (crop.equals("Spice")) i_spice.setVisibility(View.VISIBLE);
            else i_spice.setVisibility(View.INVISIBLE);
            if (crop.equals("Tobacco")) i_tobacco.setVisibility(View.VISIBLE);
            else i_tobacco.setVisibility(View.INVISIBLE);

            // This must run before FieldGoodSelected is overwritten below. The buy button is
            // enabled only when the previous value is empty.
            if (FieldGoodSelected.equals("")) {
                LinearLayout lL_Buy = (LinearLayout) fieldDialog.findViewById(R.id.LinLayBuyButton);
                lL_Buy.setAlpha(1);
                lL_Buy.setEnabled(true);
            }

        } catch (NumberFormatException e) {
            if (ActivityMain.DebugMode) Log.v("ERROR", "Exception (clickPlantButtons) " + e.getMessage());
        }

        FieldGoodSelected = crop;
    }

    /**
     * Adjusts the three-digit hire counter by 100, 10 or 1 according to the clicked arrow, then
     * clamps it and redraws it.
     */
    public void onClickchangeWorkHire(View v) { // hire clicks
        switch (v.getId()) {
            case R.id.iVHire0Add:
                hireValue = hireValue + 100;
                break;
            case R.id.iVHire0Sub:
                hireValue = hireValue - 100;
                break;
            case R.id.iVHire1Add:
                hireValue = hireValue + 10;
                break;
            case R.id.iVHire1Sub:
                hireValue = hireValue - 10;
                break;
            case R.id.iVHire2Add:
                hireValue = hireValue + 1;
                break;
            case R.id.iVHire2Sub:
                hireValue = hireValue - 1;
                break;
        }

        // The clamps run in this order: not below 0, not above the available workers, then not
        // above 999 so the value fits the three digit boxes.
        if (hireValue < 0) hireValue = 0;
        if (hireValue > ThisGamePlantageWorkersAvail) hireValue = ThisGamePlantageWorkersAvail;
        if (hireValue > 999) hireValue = 999;

        int SilverWar = 0;

        // Hiring needs silver above 0. If ThisGameSilver does not parse, SilverWar stays 0 and
        // counts as no cash.
        if (hireValue > 0) {
            try {
                SilverWar = Integer.parseInt(ThisGameSilver);
            }
            catch (NumberFormatException e) {
                if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickField) " + e.getMessage());
            }
            if (SilverWar <= 0) { // Workers only with cash
                TextView tV_Err = (TextView) findViewById(R.id.tVError);
                tV_Err.setText(getString(R.string.workersOnlyWithCash));
                tV_Err.setVisibility(View.VISIBLE);
                hireValue = 0;
                // The error text is hidden again after 5000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.tVError).setVisibility(View.GONE);
                    }
                }, 5000);
            }
        }

        LinearLayout lL_HireButton = (LinearLayout) findViewById(R.id.LinLayHireBtn);
        Animation anim;
        // The button is faded or restored only when its enabled state actually changes, so
        // repeated clicks do not replay the animation. setFillAfter keeps the 0.3 alpha after the
        // fade ends.
        if (hireValue == 0) {
            if (lL_HireButton.isEnabled()) {
                lL_HireButton.setEnabled(false);
                anim = new AlphaAnimation(1.0f, 0.3f);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setFillAfter(true);
                anim.setDuration(600);
                lL_HireButton.startAnimation(anim);
            }
        } else if (!lL_HireButton.isEnabled()){
            lL_HireButton.setEnabled(true);
            anim = new AlphaAnimation(0.3f, 1.0f);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setFillAfter(true);
            anim.setDuration(600);
            lL_HireButton.startAnimation(anim);
        }

        String hireString = String.valueOf(hireValue);
        TextView t0 = (TextView) findViewById(R.id.tVHireValue0);
        TextView t1 = (TextView) findViewById(R.id.tVHireValue1);
        TextView t2 = (TextView) findViewById(R.id.tVHireValue2);

        // This splits the value into hundreds, tens and ones boxes with leading zeros. For
        // example, 47 shows as "0", "4", "7" and 305 as "3", "0", "5".
        if (hireValue < 10) {
            t0.setText("0");
            t1.setText("0");
            t2.setText(hireString);
        }
        else if (hireValue < 100) {
            t0.setText("0");
            t1.setText(Character.toString(hireString.charAt(0)));
            t2.setText(Character.toString(hireString.charAt(1)));
        }
        else {
            t0.setText(Character.toString(hireString.charAt(0)));
            t1.setText(Character.toString(hireString.charAt(1)));
            t2.setText(Character.toString(hireString.charAt(2)));
        }

    }

    /**
     * Adjusts the three-digit fire counter like the hire counter, then clamps it, redraws it and
     * shows the compensation owed.
     */
    public void onClickchangeWorkFire(View v) { // fire clicks
        switch (v.getId()) {
            case R.id.iVFire0Add:
                fireValue = fireValue + 100;
                break;
            case R.id.iVFire0Sub:
                fireValue = fireValue - 100;
                break;
            case R.id.iVFire1Add:
                fireValue = fireValue + 10;
                break;
            case R.id.iVFire1Sub:
                fireValue = fireValue - 10;
                break;
            case R.id.iVFire2Add:
                fireValue = fireValue + 1;
                break;
            case R.id.iVFire2Sub:
                fireValue = fireValue - 1;
                break;
        }

        // If ThisGamePlantageWorkers does not parse, maxtoFire stays 0.
        int maxtoFire = 0;
        try {
            maxtoFire = Integer.parseInt(ThisGamePlantageWorkers);
        }
        catch (NumberFormatException e) {
            if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (Plantage onClickchangeWorkFire) " + e.getMessage());
        }

        if (fireValue < 0) fireValue = 0;
        // Only idle workers can be fired. For example, with 12 workers and 5 in use, at most 7 can
        // be fired.
        if (fireValue > maxtoFire - ThisGamePlantageWorkersInUse) {
            fireValue = maxtoFire - ThisGamePlantageWorkersInUse;
        }
        // This caps the value at 999 so it fits the three digit boxes.
        if (fireValue > 999) fireValue = 999;

        LinearLayout lL_FireButton = (LinearLayout) findViewById(R.id.LinLayFireBtn);
        Animation anim;
        if (fireValue == 0) {
            if (lL_FireButton.isEnabled()) {
                lL_FireButton.setEnabled(false);
                anim = new AlphaAnimation(1.0f, 0.3f);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setFillAfter(true);
                anim.setDuration(600);
                lL_FireButton.startAnimation(anim);
            }
        } else if (!lL_FireButton.isEnabled()){
            lL_FireButton.setEnabled(true);
            anim = new AlphaAnimation(0.3f, 1.0f);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setFillAfter(true);
            anim.setDuration(600);
            lL_FireButton.startAnimation(anim);
        }

        String fireString = String.valueOf(fireValue);
        TextView t0 = (TextView) findViewById(R.id.tVFireValue0);
        TextView t1 = (TextView) findViewById(R.id.tVFireValue1);
        TextView t2 = (TextView) findViewById(R.id.tVFireValue2);

        if (fireValue < 10) {
            t0.setText("0");
            t1.setText("0");
            t2.setText(fireString);
        }
        else if (fireValue < 100) {
            t0.setText("0");
            t1.setText(Character.toString(fireString.charAt(0)));
            t2.setText(Character.toString(fireString.charAt(1)));
        }
        else {
            t0.setText(Character.toString(fireString.charAt(0)));
            t1.setText(Character.toString(fireString.charAt(1)));
            t2.setText(Character.toString(fireString.charAt(2)));
        }

        // With no workers at all, a "none" message replaces the compensation line.
        TextView tV_Comp = (TextView) findViewById(R.id.tVCompensation);
        if (maxtoFire == 0) tV_Comp.setText(getString(R.string.workersNone));
        else {
            // The compensation is ThisGameWorkerFireCost times fireValue. For example, a cost of
            // 20 and 7 fired gives 140, formatted with f2. A zero product is written as a plain
            // "0" instead of going through f2.
            if (ThisGameWorkerFireCost * fireValue == 0)
                tV_Comp.setText(getString(R.string.compensation) + ": 0");
            else
                tV_Comp.setText(getString(R.string.compensation) + ": " + f2.format(ThisGameWorkerFireCost * fireValue));
        }

    }
}
