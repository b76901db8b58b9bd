/*
 * Runs a chest-opening screen. The launching Intent's extras supply a content code, its value, an
 * optional maximum, the player's gold, and the field and user ids. A tap on the chest flips it,
 * shows the reward image and text for that code, and reports the take to the server through
 * DownloadTask. A Handler loop repaints a rotating, fading card background every 25 ms until
 * onPause, and onResume restarts it. The rest of the tap sequence is chained as delayed
 * main-thread posts: reveals at 1000 ms, a counter bump at 2500 ms when a maximum exists, and
 * finish at 4500 ms.
 */
package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.plattysoft.leonids.ParticleSystem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * State lives in fields because the click listener and the delayed runnables read it long after
 * onCreate has returned.
 */
public class ActivityChest extends Activity {
    private ImageView image1, image2;
    /**
     * Picks the flip direction on each tap: true rotates 0 to 90 degrees, false 0 to -90, and the
     * flag is inverted after every call.
     */
    private boolean isFirstImage = true;
    private TextView tVChestDesc;
    /**
     * Created during field initialisation on the main thread, so the frames it posts run on the UI
     * thread and may touch views.
     */
    final Handler timerHandler = new Handler();
    private CheckBox cBDouble;
    private DecimalFormat numberFormat;
    private DownloadTask ActionTask;
    /**
     * CardAniState is the background rotation in degrees and wraps from 359 back to 0.
     * CardAlphaState is the Paint alpha on the 0-255 scale; it climbs by 2 per frame and is capped
     * at 100, so the card never draws fully opaque.
     */
    private Integer WorldId=0,CardAniState=0, CardAlphaState=1;
    /**
     * Defaults to "0", which makes the tap show the error image; only the codes tested in the
     * click handler get a description and image.
     */
    private String ThisGameChestContent = "0";
    private Integer ThisGameChestContentVal = 0;
    /**
     * A maximum above 0 switches the display to a "value / max" counter and requires room for two
     * more before doubling is offered.
     */
    private Integer ThisGameChestContentMax = 0;

    private String ThisGameCFieldNr = "0";
    private Integer ThisGameGold=0;
    private String UserID;

    /**
     * Draws one background frame and reposts itself after 25 ms, so a full turn takes at least 360
     * × 25 ms = 9 s. Removing its own callbacks first keeps a single pending frame even if another
     * one was posted.
     */
    private Runnable StartCardAniBackground = new Runnable() {
        public void run() {
            timerHandler.removeCallbacks(StartCardAniBackground);
            CardAniState+=1;
            if (CardAniState>=360) CardAniState=0;
            // Each frame redraws the resource onto a fresh ARGB canvas rotated about its centre,
            // so the angle is absolute per frame rather than accumulated.
            Bitmap original = BitmapFactory.decodeResource(getResources(),R.drawable.card_back_ani2);
            Bitmap source = Bitmap.createBitmap(original.getWidth(),original.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(source);
            canvas.rotate(CardAniState, original.getWidth()/2, original.getHeight()/2);
            Paint paint = new Paint();
            // Alpha trace: frames draw with 1, 3, 5 … 99. After the 50th frame the value reaches
            // 101 and is clamped to 100, so the fade-in lasts about 50 × 25 ms = 1.25 s.
            paint.setAlpha(CardAlphaState);
            CardAlphaState+=1; CardAlphaState+=1;
            if(CardAlphaState>=100)
                CardAlphaState=100;
            canvas.drawBitmap(original, 0, 0, paint);
            BitmapDrawable dd = new BitmapDrawable(getResources(), source);
            LinearLayout linLayCardBack = (LinearLayout) findViewById(R.id.LinLayCardBack);
            // The layout is looked up on every frame, and setBackground replaces the previous
            // frame's drawable.
            linLayCardBack.setBackground(dd);
            timerHandler.postDelayed(StartCardAniBackground, 25);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chest);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle extras = getIntent().getExtras();
        // Without extras every field keeps its default: code "0", numbers 0 and a null UserID.
        if(extras != null){
            ThisGameChestContent = extras.getString("ChestContent");
            ThisGameChestContentVal = extras.getInt("ChestContentVal");
            ThisGameChestContentMax = extras.getInt("ChestContentMax");
            ThisGameGold = extras.getInt("Gold");
            ThisGameCFieldNr = extras.getString("FieldNr");
            UserID = extras.getString("UserID");
            WorldId = extras.getInt("WorldId");
        }
        image1 = (ImageView) findViewById(R.id.ImageView01);
        image2 = (ImageView) findViewById(R.id.iVCard1);

        cBDouble = (CheckBox) findViewById(R.id.cBDouble);

        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMAN);
        // German symbols use '.' as the grouping separator, so 1234567 formats as 1.234.567.
        numberFormat = new DecimalFormat("#,###",symbols);
        // Doubling needs at least 3 gold. With a maximum, the value must be able to grow by two:
        // value 8 with max 10 shows the box (8+2 ≤ 10), while value 9 does not. Without a maximum,
        // enough gold is the only condition.
        if (ThisGameGold>=3) {
            if (ThisGameChestContentMax>0) {
                if (ThisGameChestContentVal+2<=ThisGameChestContentMax) {
                    cBDouble.setVisibility(View.VISIBLE);
                }
            } else {
                cBDouble.setVisibility(View.VISIBLE);
            }
        }

        // Runs the whole reveal: particles, then description and image chosen by code, then the
        // flip, the server request and three timed posts.
        image1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shot(v);

                LinearLayout linLayCardBack = (LinearLayout) findViewById(R.id.LinLayCardBack);

                // Hiding the checkbox freezes the choice; its checked state is read again by the
                // request and by the delayed texts.
                cBDouble.setVisibility(View.INVISIBLE);

                ImageView iVPrice = (ImageView) findViewById(R.id.iVPrice);
                TextView tVChestDesc = (TextView) findViewById(R.id.tVChestDesc);
                // Codes are tested with independent ifs, and at most one can match because the
                // strings differ. Codes 100 and 101 clear the text and change the card face
                // instead of setting the price image.
                if (ThisGameChestContent.equals("0")) {
                    iVPrice.setImageResource(R.drawable.error);
                }
                if (ThisGameChestContent.equals("7")) {
                    tVChestDesc.setText(getString(R.string.upgradeCapacityChest));
                    iVPrice.setImageResource(R.drawable.plant_upgrade_symb_p2t);
                }
                if (ThisGameChestContent.equals("8")) {
                    tVChestDesc.setText(getString(R.string.upgradeWorkerChest));
                    iVPrice.setImageResource(R.drawable.plant_upgrade_symb_p1w);
                }
                if (ThisGameChestContent.equals("9")) {
                    tVChestDesc.setText(getString(R.string.upgradeManagerChest));
                    iVPrice.setImageResource(R.drawable.plant_upgrade_symb_p1m);
                }
                if (ThisGameChestContent.equals("10")) {
                    tVChestDesc.setText(getString(R.string.upgradePlantCapChest));
                    iVPrice.setImageResource(R.drawable.plant_upgrade_symb_cap2000t);
                }
                if (ThisGameChestContent.equals("11")) {
                    tVChestDesc.setText(getString(R.string.upgradeShipChest));
                    iVPrice.setImageResource(R.drawable.plant_upgrade_symb_m1p);
                }
                if (ThisGameChestContent.equals("12")) {
                    tVChestDesc.setText(getString(R.string.upgradePlantCarChest));
                    iVPrice.setImageResource(R.drawable.upgrade_car);
                }
                if (ThisGameChestContent.equals("13")) {
                    tVChestDesc.setText(getString(R.string.upgradePlantPlaneChest));
                    iVPrice.setImageResource(R.drawable.upgrade_plane);
                }
                if (ThisGameChestContent.equals("14")) {
                    tVChestDesc.setText(getString(R.string.upgradeXPBoost));
                    iVPrice.setImageResource(R.drawable.chest_xp);
                }
                if (ThisGameChestContent.equals("100")) {
                    tVChestDesc.setText("");
                    ImageView iVCard = (ImageView) findViewById(R.id.iVCard);
                    iVCard.setImageResource(R.drawable.card_back_front_silver);
                }
                if (ThisGameChestContent.equals("101")) {
                    tVChestDesc.setText("");
                    ImageView iVCard = (ImageView) findViewById(R.id.iVCard);
                    iVCard.setImageResource(R.drawable.card_front_1g);
                }

                // Disabling image1 keeps further taps from restarting the flip, the request and
                // the timers.
                image1.setEnabled(false);
                //apply a rotation 0 to 90 degrees
                if (isFirstImage){
                    applyRotation(0, 90, isFirstImage, image1, image2);
                    isFirstImage = !isFirstImage;
                } else{
                    // apply a rotation 0 to -90 degrees
                    applyRotation(0, -90, isFirstImage,image1, image2);
                    isFirstImage = !isFirstImage;
                }

                // The request is sent only when ActivityMain.isNetworkAvailable reports a
                // connection; otherwise the reveal still plays but nothing is reported.
                if(ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    // Send action to server
                    ActionTask = new DownloadTask(ActivityChest.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                    // The content code goes as text and the field number as value, so the request
                    // identifies which chest on which field was taken.
                    ActionTask.paramFunction = "TAKEFIELDBONUS";
                    ActionTask.paramVersion = "0.762";
                    ActionTask.paramID = UserID;
                    ActionTask.paramWorldId = WorldId;
                    ActionTask.paramText = ThisGameChestContent;
                    ActionTask.paramValue = ThisGameCFieldNr;

                    // paramAmount 1 asks for the doubled reward, 0 for the normal one.
                    if (cBDouble.isChecked()) {
                        ActionTask.paramAmount = 1;
                    } else {
                        ActionTask.paramAmount = 0;
                    }
                    // Only codes 100, 101 and 14 send their value as price; every other code sends
                    // 0.
                    if (ThisGameChestContent.equals("100")||ThisGameChestContent.equals("101")||ThisGameChestContent.equals("14")) {
                        ActionTask.paramPrice = ThisGameChestContentVal;
                    } else {
                        ActionTask.paramPrice = 0;
                    }
                    // The wait dialog is suppressed, so the request runs behind the animations.
                    ActionTask.showWaitDialog = false;

                    // If starting the task throws, the error is only logged in debug mode; the
                    // timers below are scheduled either way.
                    try {
                        ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                    } catch (Exception e) {
                        if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
                    }
                }


                // At 1000 ms, after the 500 ms flip, the card, the price image (except for codes
                // 100 and 101), the description and the value pop in with offsets staggered from
                // 200 to 350 ms.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        popUpView(findViewById(R.id.iVCard),200);
                        if (!(ThisGameChestContent.equals("101")||ThisGameChestContent.equals("100"))) {
                            popUpView(findViewById(R.id.iVPrice),250);
                        }

                        TextView tVValue = (TextView) findViewById(R.id.tVValue);
                        TextView tVMax = (TextView) findViewById(R.id.tVMax);
                        popUpView(tVChestDesc,350);
                        // With a maximum the value reads like "4 / 10". For codes 100 and 101 the
                        // number is grouped and the max text is set but never popped in.
                        if (ThisGameChestContentMax>0) {
                            tVValue.setText(String.valueOf(ThisGameChestContentVal));
                            tVMax.setText(" / "+String.valueOf(ThisGameChestContentMax));
                            if (ThisGameChestContent.equals("100")||ThisGameChestContent.equals("101")) {
                                tVValue.setText(numberFormat.format(ThisGameChestContentVal));
                            } else {
                                popUpView(tVMax,350);
                            }
                            popUpView(tVValue,350);
                        } else if (ThisGameChestContentVal>0) {

                            // Code 14 shows a multiplier such as "3x" or "3x x2". Other codes show
                            // the grouped number, e.g. 1500 becomes "1.500" or "1.500 x2".
                            if (ThisGameChestContent.equals("14")) {
                                if(cBDouble.isChecked()) {
                                    tVValue.setText(String.valueOf(ThisGameChestContentVal)+"x x2");
                                } else {
                                    tVValue.setText(String.valueOf(ThisGameChestContentVal)+"x");
                                }
                            } else {
                                if(cBDouble.isChecked()) {
                                    tVValue.setText(numberFormat.format(ThisGameChestContentVal)+" x2");
                                } else {
                                    tVValue.setText(numberFormat.format(ThisGameChestContentVal));
                                }
                            }
                            // Codes 100 and 101 overwrite the text set above. 100 puts the Silver
                            // string on a new line under the number, and 101 pads the number and
                            // appends the Gold string; both then add " x2" when doubled.
                            if (ThisGameChestContent.equals("100")) {
                                tVValue.setText(numberFormat.format(ThisGameChestContentVal)+"\n"+getString(R.string.Silver));
                                if(cBDouble.isChecked()) { tVValue.setText(tVValue.getText()+" x2"); }
                            }
                            if (ThisGameChestContent.equals("101")) {
                                tVValue.setText("        "+numberFormat.format(ThisGameChestContentVal)+" "+getString(R.string.Gold));
                                if(cBDouble.isChecked()) { tVValue.setText(tVValue.getText()+" x2"); }
                            }
                            popUpView(tVValue,350);
                        }
                    }
                }, 1000);
                // At 2500 ms the counter shows the new value, one higher or two with doubling, so
                // 4 becomes 5 or 6 while the max text stays.
                if (ThisGameChestContentMax>0) {
                    Handler handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        public void run() {
                            TextView tVValue = (TextView) findViewById(R.id.tVValue);
                            if (cBDouble.isChecked()) {
                                tVValue.setText(String.valueOf(ThisGameChestContentVal+2));
                            } else {
                                tVValue.setText(String.valueOf(ThisGameChestContentVal+1));
                            }
                            popUpView(tVValue, 0);

                        }
                    }, 2500);
                } else {
                    // Without a maximum the " / max" text is removed from the layout.
                    TextView tVMax = (TextView) findViewById(R.id.tVMax);
                    tVMax.setVisibility(View.GONE);
                }

                // At 4500 ms the activity closes itself, after the 1000 ms and 2500 ms posts have
                // run.
                Handler handler3 = new Handler();
                handler3.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 4500);
            }
        });


        // Waiting 500 ms normally lets layout give image1 a non-zero width, which popUpView needs
        // in order to scale the view in rather than just show it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                popUpView(image1, 200);
            }
        }, 500);

        // onResume, which follows onCreate, removes this post and posts the first frame again with
        // the same delay.
        timerHandler.postDelayed(StartCardAniBackground, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first
        // onPause is the only place the background loop is stopped; onResume starts it again.
        timerHandler.removeCallbacks(StartCardAniBackground);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before posting leaves only one pending frame, since onCreate has already posted
        // one.
        timerHandler.removeCallbacks(StartCardAniBackground);
        timerHandler.postDelayed(StartCardAniBackground, 1000);
    }

    @Override
    public void onBackPressed() {
        // Back ends the screen with RESULT_CANCELED and an empty Intent.
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * Both callbacks are empty, so the server's answer does not change what the screen shows or
     * when it closes.
     */
    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(String errorMessage) {
        }
    };

    /**
     * Plays a coin burst in a transparent fullscreen Dialog that dismisses itself after 2200 ms.
     * Sizes "1g", "2g" and "3g" use gold coins and show one, two or three of them; any other size
     * shows all three in silver. The coins' durations and start offsets (1700/0, 1500/200,
     * 1300/400 ms) make all three arcs end at 1700 ms, and one shared fade runs from 1100 to 1500
     * ms.
     */
    private void setCoinsAnimation(String size) {
        final Dialog coinsDialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        coinsDialog.setContentView(R.layout.dialog_coins_ani);
        coinsDialog.setCancelable(true);
        coinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        coinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        coinsDialog.show();
        Handler handler4 = new Handler();
        handler4.postDelayed(new Runnable() { public void run() {
            // The isShowing check keeps the timed dismiss from acting on a dialog the user has
            // already cancelled.
            if (coinsDialog.isShowing()) {
                coinsDialog.dismiss();
            }
        }}, 2200);

        final ImageView iVCoin = (ImageView)coinsDialog.findViewById(R.id.iVCoin);
        final ImageView iVCoin2 = (ImageView)coinsDialog.findViewById(R.id.iVCoin2);
        final ImageView iVCoin3 = (ImageView)coinsDialog.findViewById(R.id.iVCoin3);
        if (size.equals("1g")||size.equals("2g")||size.equals("3g")) {
            iVCoin.setImageResource(R.drawable.coins_gold_animation);
            iVCoin2.setImageResource(R.drawable.coins_gold_animation);
            iVCoin3.setImageResource(R.drawable.coins_gold_animation);
            if (size.equals("1g")) {
                iVCoin2.setVisibility(View.GONE);
                iVCoin3.setVisibility(View.GONE);
            }
            if (size.equals("2g")) {
                iVCoin3.setVisibility(View.GONE);
            }

        } else {
            iVCoin.setImageResource(R.drawable.coins_silver_animation);
            iVCoin2.setImageResource(R.drawable.coins_silver_animation);
            iVCoin3.setImageResource(R.drawable.coins_silver_animation);
        }
        iVCoin.setRotation((float) (Math.random()*360));
        iVCoin2.setRotation((float) (Math.random()*360));
        iVCoin3.setRotation((float) (Math.random()*360));
        int[] buttonLoc = new int[2];
        // The arc starts 160 dp below the position held in buttonLoc; dpToPx converts that
        // distance to pixels for this screen.
        int buttonY = buttonLoc[1] + dpToPx( 160);
        int buttonX = buttonLoc[0];
        if (ActivityMain.DebugMode) Log.v("DEBUG", "buttonX: " + buttonX);
        if (ActivityMain.DebugMode) Log.v("DEBUG", "2*buttonX: " + 2*buttonX);
        AnimationSet s = new AnimationSet(false);//false means don't share interpolators

        ArcTranslateAnimation animation = new ArcTranslateAnimation(Animation.ABSOLUTE, buttonLoc[0],Animation.ABSOLUTE, 2*buttonX, Animation.ABSOLUTE, buttonY,Animation.ABSOLUTE, -120);
        animation.setDuration(1700);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) { }
            public void onAnimationRepeat(Animation animation) { }
            public void onAnimationStart(Animation animation) {
                iVCoin.setVisibility(View.VISIBLE);
            }
        });
        s.addAnimation(animation);
        Animation a_animation = new AlphaAnimation(1, 0);          // Change alpha from fully visible to invisible
        a_animation.setStartOffset(1100);
        a_animation.setDuration(400);
        s.addAnimation(a_animation);

        iVCoin.clearAnimation();
        iVCoin.startAnimation(s);

        AnimationSet ani2 = new AnimationSet(false);
        ArcTranslateAnimation a1 = new ArcTranslateAnimation(Animation.ABSOLUTE, buttonLoc[0],Animation.ABSOLUTE, 2*buttonX, Animation.ABSOLUTE, buttonY,Animation.ABSOLUTE, -90);
        a1.setDuration(1500);
        a1.setFillAfter(true);
        a1.setInterpolator(new DecelerateInterpolator());
        a1.setStartOffset(200);
        a1.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) { }
            public void onAnimationRepeat(Animation animation) { }
            public void onAnimationStart(Animation animation) {
                iVCoin2.setVisibility(View.VISIBLE);
            }
        });
        ani2.addAnimation(a1);
        ani2.addAnimation(a_animation);
        // Coin 2 animates unless the size is "1g", and coin 3 animates unless it is "1g" or "2g",
        // matching the coins hidden above.
        if (!size.equals("1g"))
            iVCoin2.startAnimation(ani2);

        AnimationSet ani3 = new AnimationSet(false);
        ArcTranslateAnimation a2 = new ArcTranslateAnimation(Animation.ABSOLUTE, buttonLoc[0],Animation.ABSOLUTE, 2*buttonX, Animation.ABSOLUTE, buttonY,Animation.ABSOLUTE, -70);
        a2.setDuration(1300);
        a2.setFillAfter(true);
        a2.setInterpolator(new DecelerateInterpolator());
        a2.setStartOffset(400);
        a2.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) { }
            public void onAnimationRepeat(Animation animation) { }
            public void onAnimationStart(Animation animation) {
                iVCoin3.setVisibility(View.VISIBLE);
            }
        });
        ani3.addAnimation(a2);
        ani3.addAnimation(a_animation);
        if (!(size.equals("1g")||size.equals("2g")))
            iVCoin3.startAnimation(ani3);
    }

    /**
     * Builds a 500 ms accelerating Flip3dAnimation from start to end degrees about image1's
     * centre. It runs on iV1 when fI is true, otherwise on iV2, with a DisplayNextView built from
     * the same flag and views as its listener. fillAfter keeps the end angle once it finishes.
     */
    private void applyRotation(float start, float end, Boolean fI, ImageView iV1, ImageView iV2){

        // find the center of image
        final float centerX = image1.getWidth() / 2.0f;
        final float centerY = image1.getHeight() / 2.0f;
        // create a 3D rotation with the center of the image as the axis of rotation
        final Flip3dAnimation rotation =
                new Flip3dAnimation(start, end, centerX, centerY);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(fI,iV1,iV2));

        if (fI)
            iV1.startAnimation(rotation);
        else
            iV2.startAnimation(rotation);
    }
    // to make a rotated bitmap
    Drawable getRotateDrawable(final Bitmap b, final float angle) {
        final BitmapDrawable drawable = new BitmapDrawable(getResources(), b) {
            @Override public void draw(final Canvas canvas) {
                canvas.save();
                canvas.rotate(angle, b.getWidth() / 2, b.getHeight() / 2);
                super.draw(canvas);
                canvas.restore();
            }
        };
        return drawable;
    }
    /**
     * Scales a view from 0 to 1.2 about its centre over 300 ms after startOffset, then settles it
     * back to 1 in 100 ms. A width of 0 means the view has not been laid out yet, so in that case
     * it is only made visible.
     */
    public void popUpView(final View view,int startOffset) {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        if (viewWidth==0) {
            view.setVisibility(View.VISIBLE);
        } else {
            ScaleAnimation outgoing = new ScaleAnimation(0, (float) 1.2, 0, (float) 1.2, Math.round(viewWidth / 2), Math.round(viewHeight / 2));
            outgoing.setDuration(300);
            outgoing.setStartOffset(startOffset);

            outgoing.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    int width = view.getWidth();
                    int height = view.getHeight();

                    // The size is read again when the pop ends, so a view resized in the meantime
                    // still settles about its current centre.
                    ScaleAnimation normal = new ScaleAnimation((float) 1.2, (float) 1, (float) 1.2, (float) 1, Math.round(width / 2), Math.round(height / 2));
                    normal.setDuration(100);
                    normal.setFillAfter(false);
                    view.startAnimation(normal);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationStart(Animation animation) {}

            });
            // Clearing first stops any pop already running on the view, as when tVValue pops at
            // 1000 ms and again at 2500 ms.
            view.clearAnimation();
            view.startAnimation(outgoing);
            outgoing.setFillAfter(true);
            // Making the view visible here lets views hidden in the layout appear through the pop.
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shrinks a view from 1 to 0 about its centre over 300 ms after startOffset. fillAfter holds
     * it at zero size, and when the animation ends the view is disabled but left VISIBLE.
     */
    public void popDownView(final View view,int startOffset)
    {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        ScaleAnimation outgoing = new ScaleAnimation(1, (float) 0, 1, (float) 0, Math.round(viewWidth / 2), Math.round(viewHeight / 2));
        outgoing.setDuration(300);
        outgoing.setStartOffset(startOffset);
        outgoing.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                view.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}
        });
        view.clearAnimation();
        view.startAnimation(outgoing);
        outgoing.setFillAfter(true);
    }

    /**
     * Converts dp by scaling with densityDpi/160 and rounding down, e.g. 160 dp on a 480 dpi
     * screen gives floor(160 × 3) = 480 px.
     */
    public int dpToPx(int dp) {
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float logicalDensity = getResources().getDisplayMetrics().density;
        int pixels = (int) Math.floor(dp * (metrics.densityDpi/160f));
        return pixels;
    }


    /**
     * Emits a single burst of 50 particles from the given view using the Leonids library. Each
     * particle lives up to 1500 ms, with a speed between 0.2 and 0.4, a random start angle, a
     * rotation speed of 100, and a fade over its last 700 ms.
     */
    public void shot(View view) {
        ParticleSystem particleSystem = new ParticleSystem(this, 50, R.drawable.particle2, 1500);
        particleSystem.setSpeedRange(0.2f, 0.4f)
                .setInitialRotationRange(0,360)
                .setRotationSpeed(100f)
                .setFadeOut(700)
                .oneShot(view, 50);
    }
}
