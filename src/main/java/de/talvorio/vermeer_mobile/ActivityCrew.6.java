package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.plattysoft.leonids.ParticleSystem;

import java.text.DecimalFormat;

public class ActivityCrew extends Activity {

    private Boolean WorldSounds;
    private Boolean setFightDragEnabled;

    private Dialog memberMissionDialog;

    private DownloadTask DownloadTask;
    private String UserID;

    /**
     * Returns false whenever the problem shown leads to this activity finishing: a timeout, a
     * failed user check or a failed version check. The checks run in that order, so only the first
     * failing one is reported.
     */
    private boolean CheckForErrors(DownloadTask DT) {
        if (DT.resultTimeout) {
            TextView Message = findViewById(R.id.tVError);
            Message.setText(getString(R.string.ErrorTimeout));
            Message.setVisibility(View.VISIBLE);

            // The timeout text stays visible for 10 seconds before the activity closes. The
            // handler is not cancelled, so finish() runs even if the user leaves earlier.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            TextView Message = findViewById(R.id.tVError);
                            Message.setVisibility(View.GONE);
                            finish();
                        }
                    },10000);
            return false;
        }
        else if (!DT.ResultUserCheck) {
            // Both buttons close the activity, so the answer to the question does not change the
            // outcome.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.ErrorUserCheck) + " " + UserID + "\n\n" + getString(R.string.ErrorUserCheckQuest))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .show();

            return false;
        }
        else if (!DT.ResultIsJson) {
            if (ActivityMain.DebugMode == true) Log.v("ERROR","Result is not a JSON-Object (RegisterResult)");
        }
        else if (!DT.ResultVersionCheck) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.ErrorVersionCheck)
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens this package's store page through the market: scheme. If no
                            // app handles it, a toast is shown instead, and the activity finishes
                            // either way.
                            final Uri link = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, link);
                            try{
                                startActivity(intent);
                            }catch(ActivityNotFoundException e){
                                Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                            }
                            finish();
                        }
                    })
                    .show();

            return false;
        }else {
            return true;
        }
        // Reached only when the result is not JSON; that case is just logged in debug mode and the
        // caller still gets true.
        return true;
    }

    /**
     * Shortens an integer string for display. Anything parseInt rejects, such as "1.5", "" or
     * out-of-int values, throws NumberFormatException. DecimalFormat uses the default locale's
     * separator and half-even rounding.
     */
    static String formatValue (String ValueStr) {
        String ResultStr;
        DecimalFormat K0Format = new DecimalFormat("#0");
        DecimalFormat K1Format = new DecimalFormat("#0.0");
        DecimalFormat K2Format = new DecimalFormat("#0.00");
        double ValueDbl = Integer.parseInt(ValueStr);

        // Examples: 123456789 gives "123M", 12345678 gives "12.3M" and 123456 gives "0.12M". The
        // bounds are strict, so exactly 100000 falls through to "100.0k".
        if (ValueDbl > 100000000) {
            ResultStr = K0Format.format(ValueDbl / 1000000) + "M";
        }
        else if (ValueDbl > 10000000) {
            ResultStr = K1Format.format(ValueDbl / 1000000) + "M";
        }
        else if (ValueDbl > 100000) {
            ResultStr = K2Format.format(ValueDbl / 1000000) + "M";
        }
        else if (ValueDbl > 9999) {
            ResultStr = K1Format.format(ValueDbl / 1000) + "k";
        }
        else if (ValueDbl > 999) {
            ResultStr = K2Format.format(ValueDbl / 1000) + "k";
        }
        else if (ValueDbl > 0){
            ResultStr = String.valueOf(K0Format.format(ValueDbl));
        }
        else if (ValueDbl < -100000000) {
            ResultStr = K0Format.format(ValueDbl / 1000000) + "M";
        }
        else if (ValueDbl < -10000000) {
            ResultStr = K1Format.format(ValueDbl / 1000000) + "M";
        }
        else if (ValueDbl < -100000) {
            ResultStr = K1Format.format(ValueDbl / 1000000) + "M";
        }
        else if (ValueDbl < -9999) {
            ResultStr = K1Format.format(ValueDbl / 1000) + "k";
        }
        else if (ValueDbl < -999) {
            ResultStr = K1Format.format(ValueDbl / 1000) + "k";
        }
        else if (ValueDbl < 0){
            ResultStr = String.valueOf(K0Format.format(ValueDbl));
        }
        else {
            ResultStr = "0";
        }
        return ResultStr;
    }

    /*
    Animations and Sounds
     */
    public void playPunch(View v) {
        playClick();
        Animation hyperspaceJump = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
        v.startAnimation(hyperspaceJump);
    }

    public void playClick() {
        Context context = this;
        // WorldSounds is a Boolean that is unboxed here, so it must be set before any click; a
        // null value throws.
        if (WorldSounds) {
            MediaPlayer backgroundPlayer = MediaPlayer.create(context, R.raw.click);
            backgroundPlayer.setVolume(ActivityMain.ClickSoundVolume.floatValue(), ActivityMain.ClickSoundVolume.floatValue());
            backgroundPlayer.start();
        }
    }

    /**
     * Scales the view from nothing up to 120 % and then back to 100 %, around its centre, after
     * Delay milliseconds.
     */
    public void popUpView(final View fiv, int Delay) {
        int nPivotX = fiv.getWidth();
        int nPivotY = fiv.getHeight();
        // A width of 0 means the view has not been laid out yet, so there is no pivot to scale
        // around. It is just made visible.
        if (nPivotX == 0) {
            fiv.setVisibility(View.VISIBLE);
        }
        else {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, Math.round(nPivotX / 2), Math.round(nPivotY / 2));
            anim.setDuration(300);
            anim.setStartOffset(Delay);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) {
                    int nPivotX = fiv.getWidth();
                    int nPivotY = fiv.getHeight();
                    ScaleAnimation anim2 = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Math.round(nPivotX / 2), Math.round(nPivotY / 2));
                    anim2.setDuration(100);
                    anim2.setFillAfter(false);
                    fiv.startAnimation(anim2);
                }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
            // Cancels any running pop animation on this view so the new one starts from scale 0.
            fiv.clearAnimation();
            fiv.startAnimation(anim);
            anim.setFillAfter(true);
            fiv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shrinks the view to nothing around its centre. It ends INVISIBLE rather than GONE, so its
     * space in the layout is kept.
     */
    public void popDownView(final View fiv, int Delay) {
        int nPivotX = fiv.getWidth();
        int nPivotY = fiv.getHeight();
        ScaleAnimation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Math.round(nPivotX / 2), Math.round(nPivotY / 2));
        anim.setDuration(300);
        anim.setStartOffset(Delay);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                fiv.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        fiv.clearAnimation();
        fiv.startAnimation(anim);
        anim.setFillAfter(true);
    }

    public int dpToPx(int dpValue) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Uses 160 dpi as the 1:1 baseline and floors the result. For example, 10 dp at 480 dpi
        // gives 30 px.
        return (int) Math.floor(dpValue * (getResources().getDisplayMetrics().densityDpi / 160.0f));
    }

    public void shot(View v) {
        // Each burst keeps at most 30 particles alive, and each particle lives 2000 ms. The shot
        // variants differ only in drawable and speed range.
        new ParticleSystem(this, 30, R.drawable.boost_particle, 2000)
                .setSpeedRange(0.3f, 0.7f)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(100f)
                .oneShot(v, 50);
    }

    public void shotXP(View v) {
        new ParticleSystem(this, 30, R.drawable.boost_particle, 2000)
                .setSpeedRange(0.6f, 1.2f)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(100f)
                .oneShot(v, 50);
    }

    public void shotHealth(View v) {
        new ParticleSystem(this, 30, R.drawable.health_particle, 2000)
                .setSpeedRange(0.6f, 1.2f)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(100f)
                .oneShot(v, 50);
    }

    public void shotPower(View v) {
        new ParticleSystem(this, 30, R.drawable.power_particle, 2000)
                .setSpeedRange(0.6f, 1.2f)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(100f)
                .oneShot(v, 50);
    }

    /**
     * Handles drops onto the six phase slots. Each slot's tag records what it holds: "at", "ab",
     * "dt", "db", or "" when empty.
     */
    class MyDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();

            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // do nothing
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    // Restores the slot's background from its tag, so leaving a slot without
                    // dropping shows its current content again. Every slot must carry a non-null
                    // tag, or equals() throws.
                    if (v.getTag().equals("at")) {
                        v.setBackgroundResource(R.drawable.org_mission_fight_attack_top);
                    }
                    else if (v.getTag().equals("ab")) {
                        v.setBackgroundResource(R.drawable.org_mission_fight_attack_kick);
                    }
                    else if (v.getTag().equals("dt")) {
                        v.setBackgroundResource(R.drawable.org_mission_fight_defend_top);
                    }
                    else if (v.getTag().equals("db")) {
                        v.setBackgroundResource(R.drawable.org_mission_fight_defend_kick);
                    }
                    else {
                        v.setBackgroundResource(R.drawable.org_mission_fight_empty);
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    // Gets the item containing the dragged data

                    String SourceID = event.getClipData().getItemAt(0).getText().toString(); // Source View ID

                    LinearLayout Target = (LinearLayout) v;
                    if (SourceID.equals("iVAttack1")) {
                        Target.setBackgroundResource(R.drawable.org_mission_fight_attack_top);
                        Target.setTag("at");
                    }
                    else if (SourceID.equals("iVAttack2")) {
                        Target.setBackgroundResource(R.drawable.org_mission_fight_attack_kick);
                        Target.setTag("ab");
                    }
                    else if (SourceID.equals("iVDefend1")) {
                        Target.setBackgroundResource(R.drawable.org_mission_fight_defend_top);
                        Target.setTag("dt");
                    }
                    else if (SourceID.equals("iVDefend2")) {
                        Target.setBackgroundResource(R.drawable.org_mission_fight_defend_kick);
                        Target.setTag("db");
                    }
                    else {
                        Target.setBackgroundResource(R.drawable.org_mission_fight_empty);
                        Target.setTag("");
                    }

                    // Counts are rebuilt from all six slots after every drop, so overwriting a
                    // slot moves it from one count to the other. ATop counts both attack kinds and
                    // ABottom both defend kinds.
                    int ATop = 0;
                    int ABottom = 0;

                    for (int i=1; i<=6; i++) {
                        // Slots are looked up by name, LinLayPhase1 to LinLayPhase6, inside
                        // memberMissionDialog. That dialog must exist while dragging.
                        LinearLayout curLLPhase = memberMissionDialog.findViewById(
                                getResources().getIdentifier("LinLayPhase" + i, "id", getPackageName()));
                        if (curLLPhase.getTag().equals("at")) ATop++;
                        if (curLLPhase.getTag().equals("ab")) ATop++;
                        if (curLLPhase.getTag().equals("dt")) ABottom++;
                        if (curLLPhase.getTag().equals("db")) ABottom++;
                    }

                    ImageView iVDefend1 = memberMissionDialog.findViewById(R.id.iVDefend1);
                    ImageView iVDefend2 = memberMissionDialog.findViewById(R.id.iVDefend2);
                    // Each side is capped at 3 of the 6 slots. Its icons are dimmed once the cap
                    // is reached and restored when it is not.
                    if (ABottom == 3) {
                        iVDefend1.setAlpha(0.3f);
                        iVDefend2.setAlpha(0.3f);
                    }
                    else {
                        iVDefend1.setAlpha(1.0f);
                        iVDefend2.setAlpha(1.0f);
                    }
                    ImageView iVAttack1 = memberMissionDialog.findViewById(R.id.iVAttack1);
                    ImageView iVAttack2 = memberMissionDialog.findViewById(R.id.iVAttack2);
                    if (ATop == 3) {
                        iVAttack1.setAlpha(0.3f);
                        iVAttack2.setAlpha(0.3f);
                    }
                    else {
                        iVAttack1.setAlpha(1.0f);
                        iVAttack2.setAlpha(1.0f);
                    }
                    // Three of each means all six slots are filled, so the result button switches
                    // to its "set" text and image.
                    if (ABottom == 3 && ATop == 3) {
                        TextView tVResultButton = memberMissionDialog.findViewById(R.id.tVResultButton);
                        tVResultButton.setText(R.string.crewMissionFightSet);
                        ImageView iVResultButtonPic = memberMissionDialog.findViewById(R.id.iVResultButtonPic);
                        iVResultButtonPic.setImageResource(R.drawable.org_mission_fight_strategy);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    private final class MyTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Dragging is refused with a message while setFightDragEnabled is false. The field is
            // unboxed, so it must not be null.
            if (!setFightDragEnabled) {
                new AlertDialog.Builder(ActivityCrew.this)
                        .setMessage(getString(R.string.crewMissionFightErrorDrag))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) { }
                        }).show();
                return false;
            }

            // A drag starts only on ACTION_DOWN. The same six-slot count is used to stop a side
            // from going past 3.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                int ATop = 0;
                int ABottom = 0;
                for (int i=1; i<=6; i++) {
                    LinearLayout curLLPhase = memberMissionDialog.findViewById(
                            getResources().getIdentifier("LinLayPhase" + i, "id", getPackageName()));
                    if (curLLPhase.getTag().equals("at")) ATop++;
                    if (curLLPhase.getTag().equals("ab")) ATop++;
                    if (curLLPhase.getTag().equals("dt")) ABottom++;
                    if (curLLPhase.getTag().equals("db")) ABottom++;
                }
                if ((view.getId() == R.id.iVAttack1 || view.getId() == R.id.iVAttack2) && ATop == 3) {
                    return false;
                }
                if ((view.getId() == R.id.iVDefend1 || view.getId() == R.id.iVDefend2) && ABottom == 3) {
                    return false;
                }

                ClipData data = ClipData.newPlainText("id", view.getResources().getResourceEntryName(view.getId())); // Transfer View ID

                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                // startDragAndDrop exists from API 24 (N); older versions use the older startDrag
                // with the same arguments.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    view.startDragAndDrop(data, shadowBuilder, view, 0);
                }
                else {
                    view.startDrag(data, shadowBuilder, view, 0);
                }
                return true;
            } else {
                return false;
            }
        }
    }
}
