package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.ScaleModifier;

import org.json.JSONObject;

/**
 * Mine screen: each receive method handles one server reply; error text shows briefly, and a
 * failed parse or check closes the screen.
 */
public class ActivityMine extends Activity {

    private String UserID;

    private Boolean WorldSounds;



    /**
     * Last worker count reported by the server; set on every hire reply that has RES.
     */
    private Integer ThisGamePlantageWorkersAvail;



    /**
     * Hire amount the user has selected; reset to 0 after each hire reply.
     */
    private Integer hireValue;


    private Integer fireValue;






    private void receiveHire (String JsonResult){
        try {
            JSONObject jResult = new JSONObject(JsonResult);
            // A reply whose FUN differs, or that has no RES, is ignored without any message, and
            // the hire button stays in its current state.
            if (jResult.has("FUN")){
                if (jResult.getString("FUN").equals("PlantHire")){
                    if (jResult.has("RES")){

                        // The worker count is updated before RES is looked at, so it changes on
                        // failure as well. A reply without the field sets it to 0.
                        if (jResult.has("workersAvail")) {
                            ThisGamePlantageWorkersAvail = jResult.getInt("workersAvail");
                        }else{
                            ThisGamePlantageWorkersAvail = 0;
                        }

                        if (!jResult.getString("RES").equals("Ok")){
                            TextView tVError = (TextView) findViewById(R.id.tVError);
                            tVError.setVisibility(View.VISIBLE);
                            if (jResult.getString("RES").equals("ErrorNotEnoughWorkersAvailable")) {
                                tVError.setText(getString(R.string.workersNotAnymoreAvailable));
                            }else{
                                tVError.setText(jResult.getString("RES"));
                            }
                            Handler handler5 = new Handler();
                            handler5.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.tVError).setVisibility(View.GONE);
                                }
                            }, 5000L);
                        }

                        // Whatever the result, the selection goes back to zero and the button is
                        // enabled again, then the screen is redrawn.
                        hireValue = 0;
                        findViewById(R.id.LinLayHireBtn).setEnabled(true);
                        onClickchangeWorkHire(findViewById(R.id.iVHire0Sub));
                        refreshScreen(false);
                    }
                }
            }
        } catch (Exception e) {if (ActivityMain.DebugMode){Log.v("ERROR", "Exception JSON (1)..."+e.getMessage());}
            TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorServer));
            tVError.setVisibility(View.VISIBLE);
            Handler handler5 = new Handler();
            handler5.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                    finish();
                }
            }, 10000L);
        }
    }

    private void receiveFire (String JsonResult){
        try {
            JSONObject jResult = new JSONObject(JsonResult);
            if (jResult.has("FUN")){
                if (jResult.getString("FUN").equals("PlantFire")){
                    if (jResult.has("RES")){
                        if (!jResult.getString("RES").equals("Ok")){
                            TextView tVError = (TextView) findViewById(R.id.tVError);
                            tVError.setVisibility(View.VISIBLE);
                            tVError.setText(jResult.getString("RES"));
                            Handler handler5 = new Handler();
                            handler5.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.tVError).setVisibility(View.GONE);
                                }
                            }, 5000L);
                        }

                        fireValue = 0;
                        findViewById(R.id.LinLayFireBtn).setEnabled(true);
                        onClickchangeWorkFire(findViewById(R.id.iVFire0Sub));
                        refreshScreen(false);
                    }
                }
            }
        } catch (Exception e) {if (ActivityMain.DebugMode){Log.v("ERROR", "Exception JSON (1)..."+e.getMessage());}
            TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorServer));
            tVError.setVisibility(View.VISIBLE);
            Handler handler5 = new Handler();
            handler5.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                    finish();
                }
            }, 10000L);
        }
    }


    private void receiveSetWage (String JsonResult) {
        try {
            JSONObject jResult = new JSONObject(JsonResult);
            if (jResult.has("FUN")){
                if (jResult.getString("FUN").equals("PlantSetWage")){
                    if (jResult.has("RES")){
                        if (!jResult.getString("RES").equals("Ok")){
                            TextView tVError = (TextView) findViewById(R.id.tVError);
                            tVError.setVisibility(View.VISIBLE);
                            tVError.setText(jResult.getString("RES"));

                            // The raw RES text set just above is replaced for this one known code;
                            // other codes stay raw.
                            if (jResult.getString("RES").equals("ErrorYouMustGetHarvestFirst")){
                                tVError.setText(getString(R.string.workersPayErrorHarvestFirst));
                            }

                            Handler handler5 = new Handler();
                            handler5.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.tVError).setVisibility(View.GONE);
                                }
                            }, 5000L);
                        }

                        fireValue = 0;
                        findViewById(R.id.LinLayFireBtn).setEnabled(true);
                        onClickchangeWorkFire(findViewById(R.id.iVFire0Sub));
                        refreshScreen(false);
                    }
                }
            }
        } catch (Exception e) {if (ActivityMain.DebugMode){Log.v("ERROR", "Exception JSON (1)..."+e.getMessage());}
            TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorServer));
            tVError.setVisibility(View.VISIBLE);
            Handler handler5 = new Handler();
            handler5.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                    finish();
                }
            }, 10000L);
        }
    }


    private void receiveUpgrade (String JsonResult) {
        try {
            JSONObject jResult = new JSONObject(JsonResult);
            if (jResult.has("FUN")){
                if (jResult.getString("FUN").equals("UpgradePlant")){
                    if (jResult.has("RES")){
                        // This reply counts as success only on upper-case "OK"; hire, fire and
                        // wage compare against "Ok". Any other text is shown raw.
                        if (!jResult.getString("RES").equals("OK")){
                            TextView tVError = (TextView) findViewById(R.id.tVError);
                            tVError.setVisibility(View.VISIBLE);
                            tVError.setText(jResult.getString("RES"));
                            Handler handler5 = new Handler();
                            handler5.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.tVError).setVisibility(View.GONE);
                                }
                            }, 5000L);
                        }

                        fireValue = 0;
                        findViewById(R.id.LinLayFireBtn).setEnabled(true);
                        onClickchangeWorkFire(findViewById(R.id.iVFire0Sub));
                        refreshScreen(false);
                    }
                }
            }
        } catch (Exception e) {if (ActivityMain.DebugMode){Log.v("ERROR", "Exception JSON (1)..."+e.getMessage());}
            TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorServer));
            tVError.setVisibility(View.VISIBLE);
            Handler handler5 = new Handler();
            handler5.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                    finish();
                }
            }, 10000L);
        }
    }




    private void receiveStartDrill (String JsonResult){
        try {
            JSONObject jResult = new JSONObject(JsonResult);
            if (jResult.has("FUN")){
                if (jResult.getString("FUN").equals("MineStartDrill")){
                    if (jResult.has("RES")){
                        // Success is upper-case "OK" here too. A successful drill changes nothing
                        // on screen; only errors are shown.
                        if (!jResult.getString("RES").equals("OK")) {
                            TextView tVError = (TextView) findViewById(R.id.tVError);
                            tVError.setVisibility(View.VISIBLE);
                            if (jResult.getString("RES").equals("ErrorClaimIsDrilled")) {
                                tVError.setText(getString(R.string.mineErrorDrillDone));
                            }else if (jResult.getString("RES").equals("ErrorNotEnoughSilver")) {
                                tVError.setText(getString(R.string.failLowSilver));
                            }else{
                                tVError.setText(jResult.getString("RES"));
                            }
                            Handler handler5 = new Handler();
                            handler5.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.tVError).setVisibility(View.GONE);
                                }
                            }, 5000L);
                        }
                    }
                }
            }
        } catch (Exception e) {if (ActivityMain.DebugMode){Log.v("ERROR", "Exception JSON (1)..."+e.getMessage());}
            TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorServer));
            tVError.setVisibility(View.VISIBLE);
            Handler handler5 = new Handler();
            handler5.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                    finish();
                }
            }, 10000L);
        }
    }




    /**
     * Checks run in a fixed order (timeout, user, JSON, version), and only the first failure is
     * handled. False means the screen is closing or waiting on a dialog, so the reply must not be
     * used.
     */
    private boolean CheckForErrors(DownloadTask dTaskCheck){
        if (dTaskCheck.resultTimeout){
            TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorTimeout));
            tVError.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.tVError).setVisibility(View.GONE);
                    finish();
                }
            }, 10000L);
            return false;
        }else{
            if (dTaskCheck.ResultUserCheck == false){
                AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
                aDialog.setMessage(getString(R.string.ErrorUserCheck) + " "
                        + UserID +"\n\n"
                        + getString(R.string.ErrorUserCheckQuest))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.DialogYesBtn),
                                new DialogInterface.OnClickListener() {
                                    // Both answers close the screen; the dialog cannot be
                                    // cancelled, so one of them must be chosen.
                                    public void onClick(DialogInterface dialog, int id) {finish();
                                    }
                                })
                        .setNegativeButton(getString(R.string.DialogNoBtn),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {finish();
                                    }
                                });
                aDialog.show();
                return false;
            }else {
                if (dTaskCheck.ResultIsJson == false){
                    if (ActivityMain.DebugMode){Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");}
                }else{
                    if (dTaskCheck.ResultVersionCheck == false) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setMessage(R.string.ErrorVersionCheck)
                                .setCancelable(false)
                                .setPositiveButton(getString(android.R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Opens this app's store page. If no app can handle
                                        // market: links, a toast is shown, and the screen closes
                                        // in both cases.
                                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        try {
                                            startActivity(goToMarket);
                                        } catch (ActivityNotFoundException e) {
                                        Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                                        }
                                        finish();}
                                        });
                        alertDialog.show();
                        return false;
                    }else{
                        return true;}}
                // A reply that is not JSON is only logged, in debug mode, and still returns true,
                // so callers go on as if the checks passed.
                return true;}}}


    public int dpToPx(int dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dpTemp = getResources().getDisplayMetrics().density;
        // Uses densityDpi over the 160 dpi baseline and rounds down, e.g. 110 dp at 480 dpi gives
        // 110 * 3 = 330 px.
        return (int) Math.floor(dp * (displayMetrics.densityDpi / 160f));
    }

    public int pxToDp(int px) {
        // Divides by the physical xdpi rather than densityDpi, so it is not an exact inverse of
        // dpToPx, e.g. 300 px at xdpi 320 gives 150.
        return Math.round(px / (ActivityMain.getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public void popUpView(final View fiv, int OffSet){
        int width = fiv.getWidth();
        int height = fiv.getHeight();
        // A width of 0 means the view has not been laid out, so there is no centre to scale
        // around; it is only made visible.
        if (width == 0){
            fiv.setVisibility(View.VISIBLE);
        }else{
            // The view grows from 0 to 120% around its centre over 300 ms, then the end listener
            // shrinks it back to 100% over 100 ms.
            ScaleAnimation scale0 = new ScaleAnimation(0, 1.2f, 0, 1.2f, Math.round(width / 2), Math.round(height / 2));
            scale0.setDuration(300);
            scale0.setStartOffset(OffSet);
            scale0.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    int width2 = fiv.getWidth();
                    int height2 = fiv.getHeight();
                    ScaleAnimation scale1 = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Math.round(width2 / 2), Math.round(height2 / 2));
                    scale1.setDuration(100);
                    scale1.setFillAfter(false);
                    fiv.startAnimation(scale1);
                }
            });
            fiv.clearAnimation();
            fiv.startAnimation(scale0);
            // Fill-after keeps the 120% size between the two stages, so the view does not snap
            // back before the shrink starts.
            scale0.setFillAfter(true);
            fiv.setVisibility(View.VISIBLE);
        }
    }

    public void popUpGreenCardUpgradView(final View fiv, int OffSet){
        // The pivot comes from a fixed 110 x 195 dp card size, so it works before the view is
        // measured. The second stage uses the real size.
        int height = dpToPx(195);
        int width = dpToPx(110);

        ScaleAnimation scale0 = new ScaleAnimation(0, 1.2f, 0, 1.2f, Math.round(width / 2), Math.round(height / 2));
        scale0.setDuration(600);
        scale0.setStartOffset(OffSet);
        scale0.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                int width2 = fiv.getWidth();
                int height2 = fiv.getHeight();
                ScaleAnimation scale1 = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Math.round(width2 / 2), Math.round(height2 / 2));
                scale1.setDuration(100);
                scale1.setFillAfter(false);
                fiv.startAnimation(scale1);
            }
        });
        fiv.clearAnimation();
        fiv.startAnimation(scale0);
        scale0.setFillAfter(false);
        fiv.setVisibility(View.VISIBLE);
    }


    public void playPunchLong(View fiv){
        Animation Punch = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch_inverse);
        Punch.setFillAfter(false);
        fiv.startAnimation(Punch);
    }

    public void playPunch(View fiv){
        playClick();
        Animation Punch = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
        fiv.startAnimation(Punch);
    }

    public void playClick(){
        // WorldSounds is a boxed Boolean, so it must be set before any click sound is played; null
        // here would throw on unboxing.
        if (WorldSounds){
            // Each click creates a new player, and the same volume is used for the left and right
            // channels.
            MediaPlayer SoundClick = MediaPlayer.create(ActivityMine.this, R.raw.click);
            SoundClick.setVolume(ActivityMain.ClickSoundVolume.floatValue(), ActivityMain.ClickSoundVolume.floatValue());
            SoundClick.start();
        }
    }

    public void shot(View fiv) {
        // At most 10 particles at once, each living 1000 ms, all released in one burst.
        new ParticleSystem(this, 10, R.drawable.particle2, 1000)
                .setSpeedRange(0.1f, 0.3f).setInitialRotationRange(0, 360)
                .setRotationSpeed(100).setFadeOut(400)
                .oneShot(fiv, 10);

    }

    public void shotGood(View fiv, String img) {
        float density = getResources().getDisplayMetrics().density;
        float scale = 1f;
        // On screens of density 3 or more, particles are drawn at 1.5 times their size.
        if (density >= 3.0f){scale = 1.5f;}
        // The drawable is looked up by name at run time; a name that does not exist resolves to id
        // 0.
        new ParticleSystem(this, 10, getApplicationContext().getResources()
                .getIdentifier(img, "drawable",getApplicationContext().getPackageName()), 600)
                .setSpeedRange(0.1f, 0.3f).setInitialRotationRange(0, 360)
                .setRotationSpeed(100).setFadeOut(400)
                .addModifier(new ScaleModifier(scale, scale, 0L, 0L))
                .oneShot(fiv, 10);
    }

    public void shotRainStorage(View fiv, int count) {
        // count is used as both the particle pool size and the rate per second over 1000 ms.
        // Particles leave at 280 to 310 degrees, up and to the right on screen, and accelerate at
        // 90 degrees, straight down.
        new ParticleSystem(this, count, R.drawable.storage_particle, 1000)
                .setSpeedModuleAndAngleRange(0.2f, 0.5f, 280, 310)
                .setRotationSpeed(100)
                .setAcceleration(0.00005f, 90)
                .setFadeOut(300, new AccelerateInterpolator())
                .emit(fiv, count, 1000);

    }
}
