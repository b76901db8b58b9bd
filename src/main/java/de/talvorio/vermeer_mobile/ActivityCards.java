/*
 * Runs the daily-bonus card pick. Three face-down cards pop in, and the screen marks the days of
 * the current streak and hides the multiplier rows the player cannot reach. Tapping a card shrinks
 * and disables the other two, slides the chosen card to the middle, flips it to show the bonus
 * face and pops up its multiplier badge. If the device is online it also sends a claim request
 * through DownloadTask. After 1500 ms a coin-flight dialog plays from the middle card's position,
 * and after 4500 ms the activity finishes with RESULT_OK. Meanwhile the timerHandler loop repaints
 * a rotating, brightening card-back glow every 25 ms until it is removed on pause or destroy.
 */
package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.plattysoft.leonids.ParticleSystem;

/**
 * The caller starts this screen for a result. It gets RESULT_OK after a card's sequence ends or
 * RESULT_CANCELED on back, each time with an empty Intent, so only which of the two happened is
 * reported.
 */
public class ActivityCards extends Activity {

    private ImageView iVHead;
    private ImageView image1, image2;
    private ImageView image3, image4;
    private ImageView image5, image6;
    /**
     * There is one flag per card pair. Each tap handler passes its flag to applyRotation, which
     * turns the back view while the flag is true and the front view otherwise, then the handler
     * toggles it.
     */
    private boolean isFirstImage = true;
    private boolean isFirstImage2 = true;
    private boolean isFirstImage3 = true;
    /**
     * Front view of the picked card, set by each tap handler.
     */
    private ImageView activeImageView;
    /**
     * Every tap handler sets this to image4, the middle front view. setCoinsAnimation reads its
     * screen position 1500 ms later, so it must be assigned before that runnable fires.
     */
    private ImageView centerImageView;
    private String UserID;

    /**
     * The claim request most recently started by a tap.
     */
    private DownloadTask ActionTask;

    /**
     * Shared by the background glow loop and the delayed coin dialog, which lets onPause and
     * onDestroy cancel them. The finish runnables use separate Handlers.
     */
    final Handler timerHandler = new Handler();
    /**
     * Rotation of the glowing card back in degrees. It rises by one per 25 ms tick and wraps to 0
     * at 360.
     */
    private Integer CardAniState = 0;
    private Integer WorldId = 0;
    /**
     * Alpha used for the glow, in steps of two. It is capped at 100 of the 255 that Paint allows,
     * so the overlay never becomes fully opaque.
     */
    private Integer CardAlphaState = 1;
    /**
     * Bonus code from the caller. It names the front drawable card_front_<code> and, in
     * setCoinsAnimation, picks the coin colour and count.
     */
    private String ThisGameDailyBonus = "0";
    /**
     * Selects the badge drawable x<multiplier> and decides which multiplier rows stay visible.
     */
    private Integer ThisGameDailyBonusMulti = 1;
    /**
     * Number of streak days to check off, capped at 25 in onCreate.
     */
    private Integer ThisGameDailyBonusDayRows = 1;
    /**
     * True while the coin dialog is up; its dismiss listener clears it.
     */
    private Boolean coinAniShowing = false;

    @Override    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cards);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Bildschirmsperre aus

        // Übergebene Variablen übernehmen

        Bundle extras = getIntent().getExtras();
        // Without extras the field defaults stay in place (bonus "0", multiplier 1, one day, world
        // 0) and UserID stays null. With extras, Bundle gives 0 for a missing int key and null for
        // a missing string key.
        if (extras != null) {
            ThisGameDailyBonus = extras.getString("DailyBonus");
            UserID = extras.getString("UserID");
            ThisGameDailyBonusMulti = extras.getInt("DailyBonusMulti");
            ThisGameDailyBonusDayRows = extras.getInt("DailyBonusDayRows");
            WorldId = extras.getInt("WorldId");
        }

        iVHead = findViewById(R.id.iVHead);

        image1 = findViewById(R.id.ImageView01);
        image2 = findViewById(R.id.iVCard1);
        ImageView iVMultiplier1 = findViewById(R.id.iVMultiplier1);
        // The badge is looked up by name, so multiplier 3 resolves drawable x3. getIdentifier
        // returns 0 when no resource has that name.
        iVMultiplier1.setImageResource(getApplicationContext().getResources().getIdentifier("x" + ThisGameDailyBonusMulti, "drawable", getApplicationContext().getPackageName()));
        // The front stays gone until the flip reaches it.
        image2.setVisibility(View.GONE);
        image2.setImageResource(getApplicationContext().getResources().getIdentifier("card_front_" + ThisGameDailyBonus, "drawable", getApplicationContext().getPackageName()));
        image1.setOnClickListener(new View.OnClickListener() {
            @Override            public void onClick(View v) {
                // Disabling the click at once keeps a second tap from replaying the sequence and
                // sending another claim.
                image1.setClickable(false);

                shot(v); // Partikel Effekt

                // Zielkoordinate um das Bild in die Mitte zu schieben

                LinearLayout LinLayCardBack = findViewById(R.id.LinLayCardBack);
                int LinLayCardBackWidth = LinLayCardBack.getWidth();
                int imgWidth = image1.getWidth();
                // Integer division runs before Math.round, so the rounding changes nothing. For
                // example, a row width of 1080 and a card width of 300 give 540 - 150 = 390 px,
                // the shift that brings this left card to the middle.
                int targetX = Math.round((LinLayCardBackWidth / 2)) - Math.round((imgWidth / 2));

                // Das eine Bild in die Mitte schieben

                activeImageView = image2; // Vordere
                // The coins take their start point from the middle card even though this is the
                // left one, because this card ends up in the middle.
                centerImageView = image4; // Vordere 2.Karte für Koordinatenberechnung
                FrameLayout tmpfl = (FrameLayout) findViewById(R.id.container);
                // Moves the whole container by targetX over 1000 ms. fillAfter keeps it drawn at
                // the end point, since a view animation does not change the layout position.
                Animation translateAnimation = new TranslateAnimation(0, targetX, 0, 0);
                translateAnimation.setDuration(1000);
                translateAnimation.setStartOffset(0);
                translateAnimation.setFillAfter(true);
                tmpfl.startAnimation(translateAnimation);

                image1.setEnabled(false); // Karte nicht mehr klickbar
                // The other two cards shrink with staggered 100 and 200 ms offsets. popDownView
                // also disables them, so only one card can be chosen.
                popDownView(image3,100);
                popDownView(image5,200);

                // The glow starts at 1000 ms, just as the 1000 ms slide ends.
                timerHandler.postDelayed(StartCardAniBackground, 1000); // Animation erst nach dem Ziehen starten

                // Rotates first image and first makes backround of second image transparent

                if (isFirstImage) {
                    applyRotation(0, 90, isFirstImage, image1, image2);
                    isFirstImage = !isFirstImage;
                } else {
                    applyRotation(0, -90, isFirstImage, image1, image2);
                    isFirstImage = !isFirstImage;
                }

                // Nun auch noch das Multiplier-Image einblenden

                iVMultiplier1.setVisibility(View.INVISIBLE);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                popUpView(iVMultiplier1,500);
                            }
                        },
                        500);

                // Und nun auch noch den Daily Bonus abholen

                if (ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {

                    ActionTask = new DownloadTask(ActivityCards.this, getString(R.string.pleaseWaitMsg), onResponseListener);

                    ActionTask.paramFunction = "TAKEDAILYBONUS";
                    ActionTask.paramVersion = "0.762";
                    ActionTask.paramID = UserID;
                    ActionTask.paramWorldId = WorldId;
                    ActionTask.showWaitDialog = false;

                    // An exception from execute is only logged, and only in DebugMode; the
                    // sequence continues either way.
                    try {
                        ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                    } catch (Exception ex) {
                        if (ActivityMain.DebugMode) {
                            Log.v("ERROR", "Exception: " + ex.getMessage());
                        }
                    }
                }

                // Jetzt noch eine Animation für die Coins und einen Rückgabewert, damit im Menü die Coins einfliegen - mit ein wenig zeitlichem Versatz

                timerHandler.postDelayed(
                        new Runnable() {
                            public void run() {
                                // Runs 1500 ms after the tap on timerHandler, so onDestroy can
                                // still cancel it. By then the slide and the flip have finished.
                                ActivityCards.this.setCoinsAnimation(ThisGameDailyBonus);
                            }
                        },
                        1500);

                // Rückgabe ausführen und Aktivity zumachen

                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                // Runs 4500 ms after the tap, after the coin dialog that opens at
                                // 1500 ms and closes about 2200 ms later. It uses its own Handler,
                                // so clearing timerHandler does not stop it.
                                Intent i = new Intent();
                                ActivityCards.this.setResult(RESULT_OK, i);
                                ActivityCards.this.finish();
                            }
                        },
                        4500);
            }
        });

        image3 = findViewById(R.id.ImageView03);
        image4 = findViewById(R.id.iVCard2);
        ImageView iVMultiplier2 = findViewById(R.id.iVMultiplier2);
        iVMultiplier2.setImageResource(getApplicationContext().getResources().getIdentifier("x" + ThisGameDailyBonusMulti, "drawable", getApplicationContext().getPackageName()));
        image4.setVisibility(View.GONE);
        image4.setImageResource(getApplicationContext().getResources().getIdentifier("card_front_" + ThisGameDailyBonus, "drawable", getApplicationContext().getPackageName()));
        image3.setOnClickListener(new View.OnClickListener() {
            @Override            public void onClick(View v) {
                image3.setClickable(false);

                shot(v); // Partikel Effekt

                // Die mittlere Karte bleibt an ihrem Platz

                activeImageView = image4;
                centerImageView = image4;

                // Karte nicht mehr klickbar

                image3.setEnabled(false);
                // Shrinks and disables the left and right cards with the same 100 and 200 ms
                // stagger.
                popDownView(image1,100);
                popDownView(image5,200);

                timerHandler.postDelayed(StartCardAniBackground, 1000); // Animation erst nach dem Ziehen starten

                // Rotates first image and first makes backround of second image transparent

                if (isFirstImage2) {
                    // Flips the middle pair the same way as the outer ones, using this card's own
                    // flag.
                    applyRotation(0, 90, isFirstImage2, image3, image4);
                    isFirstImage2 = !isFirstImage2;
                } else {
                    applyRotation(0, -90, isFirstImage2, image3, image4);
                    isFirstImage2 = !isFirstImage2;
                }

                // Nun auch noch das Multiplier-Image einblenden

                iVMultiplier2.setVisibility(View.INVISIBLE);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                // The middle badge appears on the same one-second timing as the
                                // other cards.
                                popUpView(iVMultiplier2,500);
                            }
                        },
                        500);

                // Und nun auch noch den Daily Bonus abholen

                if (ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {

                    // The claim request is built the same way as for the outer cards, with the
                    // same fields.
                    ActionTask = new DownloadTask(ActivityCards.this, getString(R.string.pleaseWaitMsg), onResponseListener);

                    ActionTask.paramFunction = "TAKEDAILYBONUS";
                    ActionTask.paramVersion = "0.762";
                    ActionTask.paramID = UserID;
                    ActionTask.paramWorldId = WorldId;
                    ActionTask.showWaitDialog = false;

                    try {
                        ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                    } catch (Exception ex) {
                        if (ActivityMain.DebugMode) {
                            Log.v("ERROR", "Exception: " + ex.getMessage());
                        }
                    }
                }

                // Jetzt noch eine Animation für die Coins und einen Rückgabewert, damit im Menü die Coins einfliegen - mit ein wenig zeitlichem Versatz

                timerHandler.postDelayed(
                        new Runnable() {
                            public void run() {
                                // The coins leave from this card's position, since centerImageView
                                // is this card's own front.
                                ActivityCards.this.setCoinsAnimation(ThisGameDailyBonus);
                            }
                        },
                        1500);

                // Rückgabe ausführen!!

                Intent i = new Intent();
                // Here the result is set at once and only finish is delayed. A back press before
                // 4500 ms still replaces it with RESULT_CANCELED.
                ActivityCards.this.setResult(RESULT_OK, i);

                // Aktivity zumachen...

                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                ActivityCards.this.finish();
                            }
                        },
                        4500);
            }
        });

        image5 = findViewById(R.id.ImageView05);
        image6 = findViewById(R.id.iVCard3);
        ImageView iVMultiplier3 = findViewById(R.id.iVMultiplier3);
        iVMultiplier3.setImageResource(getApplicationContext().getResources().getIdentifier("x" + ThisGameDailyBonusMulti, "drawable", getApplicationContext().getPackageName()));
        image6.setVisibility(View.GONE);
        image6.setImageResource(getApplicationContext().getResources().getIdentifier("card_front_" + ThisGameDailyBonus, "drawable", getApplicationContext().getPackageName()));
        image5.setOnClickListener(new View.OnClickListener() {
            @Override            public void onClick(View v) {
                image5.setClickable(false);

                shot(v); // Partikel Effekt

                // Zielkoordinate um das Bild in die Mitte zu schieben

                LinearLayout LinLayCardBack = (LinearLayout) findViewById(R.id.LinLayCardBack);
                int LinLayCardBackWidth = LinLayCardBack.getWidth();
                int imgWidth = image5.getWidth();
                // Same distance as for the left card but negated. For example, 1080 and 300 give
                // -390, which moves this right card leftwards into the middle.
                int targetX = (Math.round((LinLayCardBackWidth / 2) - (imgWidth / 2))) * -1;
                if (ActivityMain.DebugMode) {
                    Log.v("DEBUG", "Target: " + targetX);
                }
                // Das eine Bild in die Mitte schieben

                activeImageView = image6; // Vordere
                // The coins still start from the middle card's front view, not from image6.
                centerImageView = image4;
                // Moves this card's own container, container3, rather than the left card's.
                FrameLayout tmpfl = (FrameLayout) findViewById(R.id.container3);
                Animation translateAnimation = new TranslateAnimation(0, targetX, 0, 0);
                translateAnimation.setDuration(1000);
                translateAnimation.setStartOffset(0);
                translateAnimation.setFillAfter(true);
                tmpfl.startAnimation(translateAnimation);

                image5.setEnabled(false); // Karte nicht mehr klickbar
                // Shrinks and disables the left and middle cards, keeping the 100 and 200 ms
                // stagger.
                popDownView(image1,100);
                popDownView(image3,200);

                timerHandler.postDelayed(StartCardAniBackground, 1000); // Animation erst nach dem Ziehen starten

                // Rotates first image and first makes backround of second image transparent

                if (isFirstImage3) {
                    // Turns the right card's back view first while isFirstImage3 is still true.
                    applyRotation(0, 90, isFirstImage3, image5, image6);
                    isFirstImage3 = !isFirstImage3;
                } else {
                    applyRotation(0, -90, isFirstImage3, image5, image6);
                    isFirstImage3 = !isFirstImage3;
                }

                // Nun auch noch das Multiplier-Image einblenden

                iVMultiplier3.setVisibility(View.INVISIBLE);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                popUpView(iVMultiplier3,500);
                            }
                        },
                        500);

                // Und nun auch noch den Daily Bonus abholen

                if (ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {

                    // Starts the same claim request for the right card.
                    ActionTask = new DownloadTask(ActivityCards.this, getString(R.string.pleaseWaitMsg), onResponseListener);

                    ActionTask.paramFunction = "TAKEDAILYBONUS";
                    ActionTask.paramVersion = "0.762";
                    ActionTask.paramID = UserID;
                    ActionTask.paramWorldId = WorldId;
                    ActionTask.showWaitDialog = false;

                    try {
                        ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                    } catch (Exception ex) {
                        if (ActivityMain.DebugMode) {
                            Log.v("ERROR", "Exception: " + ex.getMessage());
                        }
                    }
                }

                // Jetzt noch eine Animation für die Coins und einen Rückgabewert, damit im Menü die Coins einfliegen - mit ein wenig zeitlichem Versatz

                timerHandler.postDelayed(
                        new Runnable() {
                            public void run() {
                                ActivityCards.this.setCoinsAnimation(ThisGameDailyBonus);
                            }
                        },
                        1500);

                // Rückgabe ausführen und Aktivity zumachen

                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                Intent i = new Intent();
                                // As with the left card, the result and finish both wait the full
                                // 4500 ms.
                                ActivityCards.this.setResult(RESULT_OK, i);
                                ActivityCards.this.finish();
                            }
                        },
                        4500);
            }
        });

        // Kopfgrafik und Karten einblenden

        Handler handler = new Handler();
        // The 500 ms delay gives the views time to be laid out; popUpView skips the animation for
        // any view whose width is still 0. Offsets of 100 to 400 ms make the header and the three
        // cards pop in one after another.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popUpView(iVHead,100);
                popUpView(image1,200);
                popUpView(image3,300);
                popUpView(image5,400);
            }
        }, 500);

        // Limitierung, 25 ist die höchste Zahl

        if(ThisGameDailyBonusDayRows > 25) {
            ThisGameDailyBonusDayRows = 25;
        }

        if(ActivityMain.DebugMode) {
            Log.v("DEBUG","Riws: " + ThisGameDailyBonusDayRows);
        }

        // Haken für die bisherigen Tage einblenden

        for (int i = 1;i <= ThisGameDailyBonusDayRows; i++) {
            ImageView iVHook = (ImageView) findViewById(getResources().getIdentifier("iVHook" + i, "id", getPackageName()));
            iVHook.setVisibility(View.VISIBLE);
        }

        // Boni ausblenden, die dieses gar nicht erreichen kann...

        if(ThisGameDailyBonusMulti == 1) {
            findViewById(R.id.iVTop3x).setVisibility(View.GONE);
            findViewById(R.id.LinLayRow3x).setVisibility(View.GONE);
            findViewById(R.id.iVTop4x).setVisibility(View.GONE);
            findViewById(R.id.LinLayRow4x).setVisibility(View.GONE);
            findViewById(R.id.iVTop5x).setVisibility(View.GONE);
            findViewById(R.id.LinLayRow5x).setVisibility(View.GONE);
        }
        // Multiplier 2 keeps 1x and 2x for up to 7 days (for example 5) and keeps 2x and 3x from 8
        // days on.
        if(ThisGameDailyBonusMulti == 2) {
            if (ThisGameDailyBonusDayRows > 7) {
                findViewById(R.id.iVTop1x).setVisibility(View.GONE);
                findViewById(R.id.LinLayRow1x).setVisibility(View.GONE);
            }
            else {
                findViewById(R.id.iVTop3x).setVisibility(View.GONE);
                findViewById(R.id.LinLayRow3x).setVisibility(View.GONE);
            }
            findViewById(R.id.iVTop4x).setVisibility(View.GONE);
            findViewById(R.id.LinLayRow4x).setVisibility(View.GONE);
            findViewById(R.id.iVTop5x).setVisibility(View.GONE);
            findViewById(R.id.LinLayRow5x).setVisibility(View.GONE);
        }
        // Multiplier 3 keeps 2x and 3x for more than 12 days and 3x and 4x for 12 days or fewer.
        if(ThisGameDailyBonusMulti == 3) {
            findViewById(R.id.iVTop1x).setVisibility(View.GONE);
            findViewById(R.id.LinLayRow1x).setVisibility(View.GONE);
            if (ThisGameDailyBonusDayRows > 12) {
                findViewById(R.id.iVTop2x).setVisibility(View.GONE);
                findViewById(R.id.LinLayRow2x).setVisibility(View.GONE);
            }
            else {
                findViewById(R.id.iVTop4x).setVisibility(View.GONE);
                findViewById(R.id.LinLayRow4x).setVisibility(View.GONE);
            }
            findViewById(R.id.iVTop5x).setVisibility(View.GONE);
            findViewById(R.id.LinLayRow5x).setVisibility(View.GONE);
        }
        // Any multiplier above 3 keeps 3x and 4x for up to 17 days and 4x and 5x above that. A
        // multiplier of 0 or below matches no branch, so every row stays visible.
        if(ThisGameDailyBonusMulti > 3) {
            findViewById(R.id.iVTop1x).setVisibility(View.GONE);
            findViewById(R.id.LinLayRow1x).setVisibility(View.GONE);
            findViewById(R.id.iVTop2x).setVisibility(View.GONE);
            findViewById(R.id.LinLayRow2x).setVisibility(View.GONE);
            if (ThisGameDailyBonusDayRows > 17) {
                findViewById(R.id.iVTop3x).setVisibility(View.GONE);
                findViewById(R.id.LinLayRow3x).setVisibility(View.GONE);
            }
            else {
                findViewById(R.id.iVTop5x).setVisibility(View.GONE);
                findViewById(R.id.LinLayRow5x).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        timerHandler.removeCallbacks(StartCardAniBackground);
    }

    /**
     * Passing null drops every pending item on timerHandler, the glow loop included. Runnables
     * posted on the separately created Handlers are not affected.
     */
    @Override
    public void onDestroy(){
        // A card tapped just before leaving would otherwise show the coin dialog on a closed screen.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Sets RESULT_CANCELED and closes right away, even in the middle of a card sequence.
     */
    @Override
    public void onBackPressed() {
        // Rückgabe ausführen und Aktivity zumachen

        Intent i = new Intent();
        ActivityCards.this.setResult(RESULT_CANCELED, i);
        ActivityCards.this.finish();
    }

    /**
     * Plays the coin flight in a transparent full-screen dialog over the cards. Codes 1g, 2g and
     * 3g show one, two or three gold coins, and any other code shows three silver coins. The three
     * arcs end together at 1700 ms: 1700 ms with no offset, 1500 ms after 200, and 1300 ms after
     * 400.
     */
    private void setCoinsAnimation(String ThisGameDailyBonus) {

        ImageView iVCoin,iVCoin2,iVCoin3;

        // Dialog für die eingeflogenen Münzen

        final Dialog AniCoinsDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        AniCoinsDialog.setContentView(R.layout.dialog_coins_ani);
        // The dialog is cancelable, so the user can close it before the timer does.
        AniCoinsDialog.setCancelable(true);
        AniCoinsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));     // Hintergrund transparent, also nur Foto zeichnen
        AniCoinsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);          // Aus für Hintergrund verdunkeln
        AniCoinsDialog.show();

        // Das Schließen des Dialogs abfangen

        coinAniShowing = true;
        AniCoinsDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface AniCoinsDialog) {
                coinAniShowing = false;
            }
        });

        // Den Dialog nach Ablauf der Grafikaninmation schließen

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        // Fires 2200 ms after show, 500 ms after the last arc ends at 1700 ms. A
                        // failed dismiss is only logged, and only in DebugMode.
                        if(coinAniShowing) {
                            try {
                                AniCoinsDialog.dismiss();
                            } catch (Exception ex) {
                                if (ActivityMain.DebugMode) {
                                    Log.v("ERROR", "Exception: " + ex.getMessage());
                                }
                            }
                        }
                    }
                },
                2600-400);

        // Die Bilder holen und initial Animation aufsetzen

        iVCoin = AniCoinsDialog.findViewById(R.id.iVCoin);
        iVCoin2 = AniCoinsDialog.findViewById(R.id.iVCoin2);
        iVCoin3 = AniCoinsDialog.findViewById(R.id.iVCoin3);

        // Silber oder Goldmünzen

        if(ThisGameDailyBonus.equals("1g") ||
                ThisGameDailyBonus.equals("2g") ||
                ThisGameDailyBonus.equals("3g")) {
            // Gold coins; the two checks below trim the count to match the code.
            iVCoin.setImageResource(R.drawable.coins_gold_animation);
            iVCoin2.setImageResource(R.drawable.coins_gold_animation);
            iVCoin3.setImageResource(R.drawable.coins_gold_animation);

            if(ThisGameDailyBonus.equals("1g")) {
                iVCoin2.setVisibility(View.GONE);
                iVCoin3.setVisibility(View.GONE);
            }
            if(ThisGameDailyBonus.equals("2g")) {
                iVCoin3.setVisibility(View.GONE);
            }
        }
        else {
            // Silver coins, with all three coins left visible and animated.
            iVCoin.setImageResource(R.drawable.coins_silver_animation);
            iVCoin2.setImageResource(R.drawable.coins_silver_animation);
            iVCoin3.setImageResource(R.drawable.coins_silver_animation);
        }

        // A random angle from 0 up to but not including 360 degrees, so the three coins do not
        // look alike.
        float degree1 = (float)(360.0 * Math.random()); // Drehung in Grad

        iVCoin.setRotation(degree1);
        float degree2 = (float)(360.0 * Math.random()); // Drehung in Grad

        iVCoin2.setRotation(degree2);
        float degree3 = (float)(360.0 * Math.random()); // Drehung in Grad

        iVCoin3.setRotation(degree3);

        // Koordinaten der mittleren Karte

        int Y[] = new int[2];
        // Writes the middle card's on-screen top-left x and y into Y[0] and Y[1].
        centerImageView.getLocationOnScreen(Y); // Linkes oberes Eck

        // Startkoodinaten für die Animation

        int AniStartX = Y[0];
        // dpToPx(160) is 480 px at 480 dpi, so a card top at y 600 puts the coins' start at y
        // 1080.
        int AniStatrY = Y[1] + dpToPx(160);

        // Zielkoodinate für die Animation

        int AniZielX = Y[0];

        AnimationSet MunzAnimation = new AnimationSet(false);
        // The end x is twice the card's x; a card at x 390 gives 780. The last value is -120 here
        // and -90 and -70 for the other coins, so each coin is given a different end value.
        ArcTranslateAnimation animArc = new ArcTranslateAnimation(Animation.ABSOLUTE, AniStartX, Animation.ABSOLUTE, AniZielX * 2, Animation.ABSOLUTE, AniStatrY, Animation.ABSOLUTE, -120.0f);
        animArc.setDuration(1700);
        animArc.setFillAfter(true);
        // Each arc slows toward its end. AnimationSet(false) lets every child keep its own
        // interpolator.
        animArc.setInterpolator(new DecelerateInterpolator());

        // Münze erst beim Start der Animation einblenden

        animArc.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                iVCoin.setVisibility(View.VISIBLE);
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
            }
        });
        MunzAnimation.addAnimation(animArc);
        // This one AlphaAnimation is shared by all three sets. Each coin fades between 1100 and
        // 1500 ms after its set starts, before the arcs end at 1700 ms.
        Animation animAlpha = new AlphaAnimation(1, 0);
        animAlpha.setStartOffset(1100);
        animAlpha.setDuration(400);
        MunzAnimation.addAnimation(animAlpha);

        // Clearing first drops any animation still attached from an earlier run.
        iVCoin.clearAnimation();
        iVCoin.startAnimation(MunzAnimation);

        // Die 2.Münze

        AnimationSet MunzAnimation2 = new AnimationSet(false);
        ArcTranslateAnimation animArc2 = new ArcTranslateAnimation(Animation.ABSOLUTE, AniStartX, Animation.ABSOLUTE, AniZielX * 2, Animation.ABSOLUTE, AniStatrY, Animation.ABSOLUTE, -90.0f);
        animArc2.setDuration(1500);
        animArc2.setFillAfter(true);
        animArc2.setInterpolator(new DecelerateInterpolator());
        animArc2.setStartOffset(200);

        // Münze erst beim Start der Animation einblenden

        animArc2.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                iVCoin2.setVisibility(View.VISIBLE);
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
            }
        });

        MunzAnimation2.addAnimation(animArc2);
        MunzAnimation2.addAnimation(animAlpha);

        // 1g runs only the first coin and 2g the first two; 3g and silver run all three.
        if(!ThisGameDailyBonus.equals("1g")) {
            iVCoin2.startAnimation(MunzAnimation2);
        }

        // Die 3.Münze

        AnimationSet MunzAnimation3 = new AnimationSet(false);
        ArcTranslateAnimation animArc3 = new ArcTranslateAnimation(Animation.ABSOLUTE, AniStartX, Animation.ABSOLUTE, AniZielX * 2, Animation.ABSOLUTE, AniStatrY, Animation.ABSOLUTE, -70.0f);
        animArc3.setDuration(1300);
        animArc3.setFillAfter(true);
        animArc3.setInterpolator(new DecelerateInterpolator());
        animArc3.setStartOffset(400);

        // Münze erst beim Start der Animation einblenden

        animArc3.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                iVCoin3.setVisibility(View.VISIBLE);
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
            }
        });
        MunzAnimation3.addAnimation(animArc3);
        MunzAnimation3.addAnimation(animAlpha);

        if(!ThisGameDailyBonus.equals("1g") && !ThisGameDailyBonus.equals("2g")) {
            iVCoin3.startAnimation(MunzAnimation3);
        }
    }

    // Rotate the x Images around

    private void applyRotation(float start, float end, Boolean isFirst, ImageView imgView, ImageView imgView2) {
        // Find the center of image

        final float centerX = image1.getWidth() / 2.0f;
        final float centerY = image1.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation

        final Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX, centerY);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(isFirst, imgView, imgView2));

        // While the flag is true the first view (the back) turns; otherwise the second view (the
        // front) turns.
        if (isFirst) {
            imgView.startAnimation(rotation);
        }
        else {
            imgView2.startAnimation(rotation);
        }
    }

    /**
     * Wraps the bitmap so that every draw rotates the canvas by angle about the bitmap's centre.
     * save and restore keep the rotation from carrying into later drawing on the same canvas. The
     * pivot uses integer division, so a 201 px wide bitmap turns about x 100.
     */
    Drawable getRotateDrawable(final Bitmap b, final float angle) {
        final BitmapDrawable drawable = new BitmapDrawable(getResources(), b) {
            @Override
            public void draw(final Canvas canvas) {
                canvas.save();
                canvas.rotate(angle, b.getWidth() / 2, b.getHeight() / 2);
                super.draw(canvas);
                canvas.restore();
            }
        };
        return drawable;
    }

    /**
     * Repaints the card row's background with a rotated, faded copy of card_back_ani2, then
     * reposts itself every 25 ms until removed.
     */
    private Runnable StartCardAniBackground = new Runnable() {
        public void run() {
            // Removing any pending copy first ensures that only one loop ticks, even if the
            // runnable was posted twice.
            timerHandler.removeCallbacks(StartCardAniBackground);

            CardAniState++;
            // At one degree per 25 ms tick, a full turn takes 360 × 25 = 9000 ms.
            if(CardAniState >= 360) {
                CardAniState = 0;
            }
            // The source is decoded and drawn into a new ARGB_8888 bitmap on every tick.
            Bitmap bmOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.card_back_ani2);
            Bitmap dest = Bitmap.createBitmap(bmOverlay.getWidth(), bmOverlay.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dest);

            canvas.rotate(CardAniState, bmOverlay.getWidth() / 2, bmOverlay.getHeight() / 2);
            Paint paint = new Paint();
            // The post-increment plus the next line raise the value by two per tick, so alpha runs
            // 1, 3, 5 … 99. After that the cap holds it at 100.
            paint.setAlpha(CardAlphaState++);
            CardAlphaState++;
            if(CardAlphaState >= 100) {
                CardAlphaState = 100;
            }
            canvas.drawBitmap(bmOverlay, 0, 0, paint);

            BitmapDrawable upDrawable=new BitmapDrawable(getResources(), dest);

            // Hintergrund des Layouts festlegen

            LinearLayout linlayMainLayout = (LinearLayout) findViewById(R.id.LinLayCardBack);
            // The new drawable replaces the row's background on each tick.
            linlayMainLayout.setBackground(upDrawable);

            // Reposting keeps the loop at about 40 frames per second.
            timerHandler.postDelayed(StartCardAniBackground, 25);
        }
    };

    // Animations-Schritte

    public void popUpView(final View targetView, int msDuration) {
        // Grows the view from 0 to 120 % about its centre over 300 ms after a delay of msDuration,
        // then springs back to 100 % over 100 ms.
        int wItem = targetView.getWidth();
        int hItem = targetView.getHeight();

        // A width of 0 means the view is not laid out yet, so it is just shown without animation.
        if(wItem == 0) {
            targetView.setVisibility(View.VISIBLE);
            return;
        }

        // The pivot uses integer division before rounding, so a 301 px wide view scales about x
        // 150.
        Animation anim = new ScaleAnimation(0f, 1.2f, 0f, 1.2f, Math.round(wItem/2),  Math.round(hItem/2));
        anim.setDuration(300);
        anim.setStartOffset(msDuration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The size is read again at the end, so the spring-back pivots on the view's
                // current size.
                int wItem = targetView.getWidth();
                int hItem = targetView.getHeight();
                Animation secAnim = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Math.round(wItem / 2), Math.round(hItem / 2));
                secAnim.setDuration(100);
                secAnim.setFillAfter(false);

                targetView.startAnimation(secAnim);
            }
        });
        // Clears any running animation so the new one starts from scale 0.
        targetView.clearAnimation();
        targetView.startAnimation(anim);
        // Holds the 1.2 scale after the grow ends until secAnim takes over.
        anim.setFillAfter(true);
        // Made visible at once, but the delayed grow starts from scale 0.
        targetView.setVisibility(View.VISIBLE);
    }

    public void popDownView(final View targetView, int msDuration) {
        // Shrinks the view to nothing about its centre over 300 ms after msDuration. fillAfter
        // keeps it at scale 0.
        int wItem = targetView.getWidth();
        int hItem = targetView.getHeight();

        Animation anim = new ScaleAnimation(1f, 0f, 1f, 0f, Math.round(wItem/2),  Math.round(hItem/2));
        anim.setDuration(300);
        anim.setStartOffset(msDuration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the shrink the view is disabled and half transparent, so a shrunk card
                // cannot take further taps.
                targetView.setEnabled(false);
                targetView.setAlpha(0.5f);
            }
        });
        targetView.clearAnimation();
        targetView.startAnimation(anim);
        anim.setFillAfter(true);
    }

    /**
     * Converts dp to pixels as floor(dp × densityDpi / 160).
     */
    public int dpToPx(int dp) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density  = getResources().getDisplayMetrics().density;
        // At 480 dpi, 160 dp gives floor(160 × 3) = 480 px; at 420 dpi it gives floor(160 × 2.625)
        // = 420 px.
        int px = (int)Math.floor(dp * (displayMetrics.densityDpi / 160f));
        return px;
    }

    /**
     * Bursts 60 particle2 sprites once from the tapped view with the Leonids ParticleSystem. Each
     * sprite lives up to 1500 ms, starts at a random angle, spins at 100 degrees per second and
     * fades over its last 300 ms.
     */
    public void shot(View v) {
        new ParticleSystem(this, 60, R.drawable.particle2, 1500)
                .setSpeedRange(0.5f, 0.8f)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(100)
                .setFadeOut(300)
                .oneShot(v, 60);
    }

    /**
     * Both callbacks are empty, so the claim's success or failure does not affect this screen.
     */
    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(String message) {
        }
    };
}
