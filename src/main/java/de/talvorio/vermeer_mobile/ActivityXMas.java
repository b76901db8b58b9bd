/*
 * Shows a one-tap Christmas gift screen. onCreate reads the user, world and gift amount from the
 * launching Intent, fills in the gift text, pops the gift image in after two seconds and starts a
 * rotating background star loop. Tapping the gift sends an XMASGIFT request through DownloadTask,
 * flies the gift away, fires particle bursts on the gift, then the text, then the button row, and
 * closes with RESULT_OK after ten seconds unless the button row is tapped first. The background
 * loop is a Runnable on timerHandler that reposts itself every 25 ms and updates CardAniState and
 * CardAlphaState each frame; onResume restarts it and onPause removes it.
 */
package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.plattysoft.leonids.ParticleSystem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ActivityXMas extends Activity {


    /**
     * Runs the background star frames on the main thread; onPause and onResume use it to cancel
     * and re-post StartCardAniBackground.
     */
    final Handler timerHandler = new Handler();

    /**
     * Rotation angle in degrees for the background star, raised by one each frame and wrapped to 0
     * when it reaches 360.
     */
    private Integer CardAniState = 0;
    private Integer WorldId = 0;
    /**
     * Paint alpha for the background star; each frame draws with the current value and then adds
     * 2, so frames use 1, 3, 5 … 99, after which the cap holds it at 100.
     */
    private Integer CardAlphaState = 1;
    private String UserID;
    private DecimalFormat numberFormat;
    private DownloadTask ActionTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xmas);

        // Set screen active
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DecimalFormatSymbols decimalformatsymbols = new DecimalFormatSymbols(Locale.GERMAN);
        // German symbols make the grouping separator a dot, so 2500 is formatted as 2.500.
        numberFormat = new DecimalFormat("#,###", decimalformatsymbols);

        int ThisGameXMasGift = 0;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            UserID = extras.getString("UserID");
            // getInt returns 0 for a missing key, so an Intent without these extras leaves the
            // gift at 0 and WorldId at 0.
            ThisGameXMasGift = extras.getInt("ThisGameXMasGift");
            WorldId = extras.getInt("WorldId");
        }

        // Leave this Activity if there is no gift
        if(ThisGameXMasGift<1){
            // finish() only asks the system to close the activity; the rest of onCreate still runs
            // and sets up the views and timers below.
            finish();
        }

        final ImageView iVGift = (ImageView) findViewById(R.id.iVGift);
        final ImageView iVGoldCoin = (ImageView) findViewById(R.id.iVGoldCoin);
        final LinearLayout linLayGift = (LinearLayout) findViewById(R.id.linLayGift);
        final TextView tVGiftText = (TextView) findViewById(R.id.tVGiftText);

        // Amounts above 100 get the silver text with German grouping, for example 2500 shown as
        // 2.500; 100 or less gets the gold text with the plain number and the gold coin image.
        if(ThisGameXMasGift>100) {
            tVGiftText.setText(getString(R.string.XmasGiftSilver, String.valueOf(numberFormat.format(ThisGameXMasGift))));
        }
        else {
            // Set gold coin
            tVGiftText.setText(getString(R.string.XmasGiftGold, String.valueOf(ThisGameXMasGift)));
            iVGoldCoin.setImageResource(R.drawable.gold_xmas);
        }

        // Gift popup
        new CountDownTimer(2000, 2000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                popUpView(iVGift, 0);
            }
        }.start();

        timerHandler.postDelayed(StartCardAniBackground, 2000); // Start background animation after 2 seconds

        // The button row only becomes visible once the gift has been tapped; tapping it ends the
        // screen early with RESULT_OK and an empty Intent, the same result the ten-second timer
        // sends.
        linLayGift.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });

        iVGift.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing clickability first keeps a repeated tap from queuing another XMASGIFT
                // request and another set of timers and animations.
                v.setClickable(false);

                // The gift takes one tap. The empty listener below means the server reply does
                // not change this screen.
                ActionTask = new DownloadTask(ActivityXMas.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                // The request fields come from the app version and the user and world ids read
                // from the Intent extras in onCreate.
                ActionTask.paramFunction = "XMASGIFT";

                ActionTask.paramVersion = BuildConfig.VERSION_NAME;
                ActionTask.paramID = UserID;
                ActionTask.paramWorldId = WorldId;
                ActionTask.showWaitDialog = false;
                try {
                    // An exception from execute is only logged in debug mode; the animations below
                    // run whether or not the request started.
                    ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                } catch (Exception e) {
                    if (ActivityMain.DebugMode) { Log.v("VermeerTag", "ERROR: Exception: " + e.getMessage()); }
                }

                playPunch(v);

                linLayGift.setVisibility(View.VISIBLE);

                // The gift's screen position sets the flight offsets: with the gift at x 300, y
                // 800 on a 3.0 density screen, the target offsets are 300 + 150 = 450 px in X and
                // -(800 + 750) = -1550 px in Y.
                int[] gl = new int[2];
                iVGift.getLocationOnScreen(gl);
                int x = gl[0];
                int y = gl[1];

                ArcTranslateAnimation arcTranslateAnimation = new ArcTranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, x+dpToPx(50), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, (y+dpToPx(250))*-1);
                arcTranslateAnimation.setDuration(1000);
                // fillAfter holds the gift at its end position until onAnimationEnd hides it with
                // GONE.
                arcTranslateAnimation.setFillAfter(true);
                arcTranslateAnimation.setInterpolator(new DecelerateInterpolator());
                arcTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        iVGift.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                iVGift.startAnimation(arcTranslateAnimation);

                // Explo
                new CountDownTimer(500, 500) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        shot(iVGift);
                    }
                }.start();
                // Explo text
                new CountDownTimer(1500, 1500) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        shot(tVGiftText);
                    }
                }.start();
                // Explo button
                new CountDownTimer(2000, 2000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        shot(linLayGift);
                    }
                }.start();


                // Close activity and send return
                new CountDownTimer(10000, 10000) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        Intent resultIntent = new Intent();
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                }.start();

            }
        });
    }



    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
        }
        @Override
        public void onFailure(String message) {
        }
    };



    @Override
    public void onPause() {
        super.onPause();

        // Only the pending post is removed, so the current angle and alpha carry over when the
        // activity resumes.
        timerHandler.removeCallbacks(StartCardAniBackground);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removing first leaves a single pending post, replacing the one onCreate queued, so the
        // loop restarts two seconds after each resume.
        timerHandler.removeCallbacks(StartCardAniBackground);
        timerHandler.postDelayed(StartCardAniBackground, 2000);
    }

    private Runnable StartCardAniBackground = new Runnable() {
        @Override
        public void run() {

            // Clearing any other pending post of this Runnable before re-posting at the end keeps
            // at most one frame queued.
            timerHandler.removeCallbacks(StartCardAniBackground);

            // One degree per frame at a 25 ms delay makes a full turn in about 9 seconds, plus the
            // time each frame takes to draw.
            int MaxRotateAngle = 360;

            CardAniState++;
            if(CardAniState>=MaxRotateAngle){
                CardAniState=0;
            }

            // Each frame decodes the source image again and draws it into a new ARGB_8888 bitmap
            // of the same size, rotated about its centre, so the rotation never builds up between
            // frames.
            Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.card_back_ani2);

            Bitmap bitmap = Bitmap.createBitmap(bitmapOrg.getWidth(), bitmapOrg.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);

            c.rotate(CardAniState, bitmapOrg.getWidth()/2, bitmapOrg.getHeight()/2);

            Paint paint = new Paint();
            // Paint alpha runs from 0 to 255, so the cap of 100 leaves the star about 39 percent
            // opaque.
            paint.setAlpha(CardAlphaState++);
            CardAlphaState++;
            if(CardAlphaState>=100){
                CardAlphaState=100;
            }

            c.drawBitmap(bitmapOrg, 0, 0, paint);

            Drawable drawableAni = new BitmapDrawable(getResources(), bitmap);

            ImageView iVBackground = (ImageView) findViewById(R.id.iVBackgroundStar);
            iVBackground.setImageDrawable(drawableAni);

            // View alpha is a separate 0 to 1 value from the paint alpha; below 0.1 it is raised
            // to 0.6, and any value at or above 0.1 is left as it is.
            if(iVBackground.getAlpha()<0.1){
                iVBackground.setAlpha(0.6f);
            }

            timerHandler.postDelayed(StartCardAniBackground, 25);
        }
    };


    @Override
    public void onBackPressed() {
        // Closes without setResult, so the caller gets the default RESULT_CANCELED rather than the
        // RESULT_OK that the gift paths send.
        finish();
        return;
    }

    /**
     * Shows up to three coins flying in a transparent, non-dimming full-screen dialog that closes
     * itself; "1g", "2g" and "3g" use the gold animation with one, two or three coins, and any
     * other string uses silver with all three coins.
     */
    private void setCoinsAnimation(String CoinsAniType) {

        final Dialog AniCoinsDialog = new Dialog(ActivityXMas.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
        AniCoinsDialog.setCancelable(true);
        AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AniCoinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        AniCoinsDialog.show();

        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                if (AniCoinsDialog.isShowing()) {
                    AniCoinsDialog.dismiss();
                }
            }
        };
        // All three flights end at 1700 ms (0 + 1700, 200 + 1500, 400 + 1300), so the dialog is
        // dismissed 500 ms after the last coin; the isShowing check covers a dialog already
        // cancelled by the user.
        handler.postDelayed(r, 2200);

        final ImageView iVCoin = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin);
        final ImageView iVCoin2 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin2);
        final ImageView iVCoin3 = (ImageView) AniCoinsDialog.findViewById(R.id.iVCoin3);

        if (CoinsAniType.equals("1g") || CoinsAniType.equals("2g") || CoinsAniType.equals("3g")) {
            iVCoin.setImageResource(R.drawable.coins_gold_animation);
            iVCoin2.setImageResource(R.drawable.coins_gold_animation);
            iVCoin3.setImageResource(R.drawable.coins_gold_animation);
            if (CoinsAniType.equals("1g")) {
                iVCoin2.setVisibility(View.GONE);
                iVCoin3.setVisibility(View.GONE);
            }
            if (CoinsAniType.equals("2g")) {
                iVCoin3.setVisibility(View.GONE);
            }
        } else {
            iVCoin.setImageResource(R.drawable.coins_silver_animation);
            iVCoin2.setImageResource(R.drawable.coins_silver_animation);
            iVCoin3.setImageResource(R.drawable.coins_silver_animation);
        }

        // Set random rotation
        iVCoin.setRotation((float) (Math.random() * 360));
        iVCoin2.setRotation((float) (Math.random() * 360));
        iVCoin3.setRotation((float) (Math.random() * 360));

        // Calculate start
        int[] gl = new int[2];

        int Y = dpToPx(160);

        gl[1] += Y;

        int buttonX = gl[0];

        if (ActivityMain.DebugMode) {
            Log.v("DEBUG", "buttonX: " + buttonX);
        }
        if (ActivityMain.DebugMode) {
            Log.v("DEBUG", "2*buttonX: " + 2 * buttonX);
        }

        int fromXDelta = gl[0];
        int toXDelta = 2 * buttonX;
        int fromYDelta = gl[1];

        // Coin 1
        AnimationSet as1 = new AnimationSet(false);

        // Each coin ends at a different height (-120, -90, -70), with a shorter duration and a
        // later start than the coin before it.
        ArcTranslateAnimation arcTranslateAnimation = new ArcTranslateAnimation(Animation.ABSOLUTE, fromXDelta, Animation.ABSOLUTE, toXDelta, Animation.ABSOLUTE, fromYDelta, Animation.ABSOLUTE, -120);
        arcTranslateAnimation.setDuration(1700);
        arcTranslateAnimation.setFillAfter(true);
        arcTranslateAnimation.setInterpolator(new DecelerateInterpolator());
        arcTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iVCoin.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        as1.addAnimation(arcTranslateAnimation);

        // One AlphaAnimation is added to all three sets; it fades from fully opaque to transparent
        // over 400 ms after an 1100 ms offset.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.f, 0.f);
        alphaAnimation.setStartOffset(1100);
        alphaAnimation.setDuration(400);
        as1.addAnimation(alphaAnimation);

        iVCoin.clearAnimation();
        iVCoin.startAnimation(as1);

        // Coin 2
        AnimationSet as2 = new AnimationSet(false);

        ArcTranslateAnimation arcTranslateAnimation1 = new ArcTranslateAnimation(Animation.ABSOLUTE, fromXDelta, Animation.ABSOLUTE, toXDelta, Animation.ABSOLUTE, fromYDelta, Animation.ABSOLUTE, -90);
        arcTranslateAnimation1.setDuration(1500);
        arcTranslateAnimation1.setFillAfter(true);
        arcTranslateAnimation1.setInterpolator(new DecelerateInterpolator());
        arcTranslateAnimation1.setStartOffset(200);
        arcTranslateAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iVCoin2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        as2.addAnimation(arcTranslateAnimation1);
        as2.addAnimation(alphaAnimation);
        // With "1g" coin 2 is hidden and never started; coin 3 runs only for types other than "1g"
        // and "2g".
        if (!CoinsAniType.equals("1g")) {
            iVCoin2.startAnimation(as2);
        }

        // Coin 3
        AnimationSet as3 = new AnimationSet(false);

        ArcTranslateAnimation arcTranslateAnimation2 = new ArcTranslateAnimation(Animation.ABSOLUTE, fromXDelta, Animation.ABSOLUTE, toXDelta, Animation.ABSOLUTE, fromYDelta, Animation.ABSOLUTE, -70);
        arcTranslateAnimation2.setDuration(1300);
        arcTranslateAnimation2.setFillAfter(true);
        arcTranslateAnimation2.setInterpolator(new DecelerateInterpolator());
        arcTranslateAnimation2.setStartOffset(400);
        arcTranslateAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iVCoin3.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        as3.addAnimation(arcTranslateAnimation2);
        as3.addAnimation(alphaAnimation);
        if (!CoinsAniType.equals("1g") && !CoinsAniType.equals("2g")) {
            iVCoin3.startAnimation(as3);
        }
    }

    public void playPunch(View view) {
        // Starting the punch animation replaces any animation the view is already playing.
        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
        view.startAnimation(shake);
    }


    /**
     * Pops a view in from nothing: it scales from 0 to 1.2 about its centre over 300 ms after
     * startOffset, then a 100 ms animation scales it from 1.2 back to 1. A width of 0 means the
     * view has no measured size yet, so it is only made visible, with no animation.
     */
    public void popUpView(final View fiv,int startOffset) {
        final int mImageWidth = fiv.getWidth();
        final int mImageHeight = fiv.getHeight();

        if(mImageWidth==0){
            fiv.setVisibility(View.VISIBLE);
            return;
        }

        // Integer division sets the pivot before Math.round sees it, e.g. a width of 201 gives a
        // pivot of 100.
        ScaleAnimation anim = new ScaleAnimation(0f, 1.2f, 0f, 1.2f, Math.round(mImageWidth / 2), Math.round(mImageHeight / 2));
        anim.setDuration(300);
        anim.setStartOffset(startOffset);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final int mImageWidth = fiv.getWidth();
                final int mImageHeight = fiv.getHeight();
                ScaleAnimation anim2 = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Math.round(mImageWidth / 2), Math.round(mImageHeight / 2));
                anim2.setDuration(100);
                anim2.setFillAfter(false);
                fiv.startAnimation(anim2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fiv.clearAnimation();
        fiv.startAnimation(anim);
        // fillAfter holds the view at scale 1.2 until onAnimationEnd starts the settle animation.
        anim.setFillAfter(true);
        fiv.setVisibility(View.VISIBLE);
    }


    /**
     * Converts dp to pixels with a factor of densityDpi / 160, rounded down: at 480 dpi, 50 dp
     * gives floor(50 × 3.0) = 150 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        DisplayMetrics displayMetrics2 = getResources().getDisplayMetrics();
        float density = getResources().getDisplayMetrics().density;

        float px = (displayMetrics2.densityDpi / 160f);

        return (int) Math.floor(dp * px);
    }


    /**
     * Emits a single burst of 30 particles from the view, each living 1500 ms, with a random
     * starting rotation and a 300 ms fade-out.
     */
    public void shot(View iview) {

        new ParticleSystem(this, 30, R.drawable.particle3, 1500)
                .setSpeedRange(0.5f, 0.8f)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(100)
                .setFadeOut(300)
                .oneShot(iview, 30);
    }

}
