/*
 * Runs the first-start screen where a player either registers a new name or logs into an existing
 * one, then hands over to ActivityMain. onCreate wires the views and listeners, sends a REGCHECK
 * request for this device and plays the intro animation. The two tab listeners flip
 * isInRegisterMode and animate between the layouts, and the button sends a REG request. Each
 * request is a DownloadTask held in the shared task field, and onResponseListener routes its
 * result by paramFunction to registerUser, registerUserCheck or registerRetrieveAccount, each of
 * which first passes through CheckForErrors. A successful registration or account retrieval stores
 * the user id in the ArtTraderGlobal preferences before ActivityMain starts.
 */
package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

import org.json.JSONObject;

/**
 * A plain framework Activity whose fields below decide which of the two modes the shared views
 * show and which request is in flight.
 */
public class ActivityRegister extends Activity {

    private LinearLayout LLayTabRegister;
    private LinearLayout LLayTabLogin;
    private LinearLayout LLayBack;
    private LinearLayout LLayUsername;
    private LinearLayout LLaySecret;
    private LinearLayout LLayInfo;
    private LinearLayout LLayButton;
    private ProgressBar pBLoading;
    private TextView tVInfo;
    private TextView tVButton;
    private TextView tVDataProtection;
    private ImageView iVHeadFont;
    private EditText eTUsername;
    private EditText eTSecret;
    /**
     * Preference file where the user id, name and language are written after a successful request.
     */
    private SharedPreferences ArtTraderGlobalPrefs;
    private Integer UserTsec = 0;
    /**
     * True while the register tab is active and false on the login tab. It decides whether the
     * button sends a password and which hint texts the watchers and switch animations show.
     */
    private Boolean isInRegisterMode = true;
    /**
     * Set to true whenever registerUser shows a server refusal in the info line.
     */
    private Boolean errorVisible = false;
    /**
     * Copy of AppPrefsWorldMusic, read once in onCreate. onResume and onPause start and stop the
     * music service only when it is true, so a changed preference takes effect the next time this
     * activity is created.
     */
    private Boolean WorldMusic = true;
    /**
     * Language code of the default locale, used here only to pick the head image.
     */
    private String Language = "";
    /**
     * Password from eTSecret after two nested ActivityMain.md5 calls; it is filled only in login
     * mode, just before the REG request.
     */
    private String pass = "";
    /**
     * The most recently started request. Each new request replaces it, and so does the TaskField
     * callback from newBoundTask. The response listener and CheckForErrors both read their result
     * from it, so they always see the latest assignment.
     */
    private DownloadTask task;

    //**************************************************
    //**************** ACTIVITY *MAIN*  ****************
    //**************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, otherwise the framework rejects the window feature once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        // Mode 0 is the private mode, so only this app reads the ArtTraderGlobal file.
        ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", 0);
        WorldMusic = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true);

        // Language
        //
        Language = Locale.getDefault().getLanguage();
        // An empty language code from the default locale is replaced by en, so the head-image
        // check below never compares against an empty string.
        if (Language.length() == 0) Language = "en";

        // ImageViews
        //
        iVHeadFont = (ImageView) findViewById(R.id.iVHeadFont);
        // Only the code de keeps the head image set in the layout. Any other code, such as en or
        // fr, fails one of the two letter checks and switches to the English head image.
        if (!Language.subSequence(0, 1).equals("d") || !Language.subSequence(1, 2).equals("e")) {
            iVHeadFont.setImageResource(R.drawable.register_font_en);
        }

        // TextViews
        //
        tVInfo = (TextView) findViewById(R.id.tVInfo);
        tVButton = (TextView) findViewById(R.id.tVButton);
        tVDataProtection = (TextView) findViewById(R.id.tVDataProtection);

        // EditTexts
        //
        eTUsername = (EditText) findViewById(R.id.eTUsername);
        eTSecret = (EditText) findViewById(R.id.eTSecret);

        // LinearLayouts & Co.
        //
        LLayTabRegister = (LinearLayout) findViewById(R.id.LLayTabRegister);
        LLayTabLogin = (LinearLayout) findViewById(R.id.LLayTabLogin);
        LLayBack = (LinearLayout) findViewById(R.id.LLayBack);
        LLayUsername = (LinearLayout) findViewById(R.id.LLayUsername);
        LLaySecret = (LinearLayout) findViewById(R.id.LLaySecret);
        LLayButton = (LinearLayout) findViewById(R.id.LLayButton);
        LLayInfo = (LinearLayout) findViewById(R.id.LLayInfo);
        pBLoading = (ProgressBar) findViewById(R.id.pBLoading);

        // Exec. the button click
        //
        LLayTabRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isInRegisterMode) {
                    isInRegisterMode = true;
                    playPunch(LLayTabRegister);
                    AnimationSwitchLoginToRegister();
                }
            }
        });
        // Mirror of the register tab: it acts only when leaving register mode, then plays the
        // punch feedback and the switch to the login layout.
        LLayTabLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInRegisterMode) {
                    isInRegisterMode = false;
                    playPunch(LLayTabLogin);
                    AnimationSwitchRegisterToLogin();
                }
            }
        });

        // Data protection
        //
        tVDataProtection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy page in whichever app handles web links.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.privacy-info.example/privacy-policy.php"));
                startActivity(i);
            }
        });
        // The button sends a REG request in either mode, after a local password check in login
        // mode and a network check in both modes.
        LLayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Execute registration
                if (!isInRegisterMode) {
                    // Only login mode reads the password. A three-letter password stops here with
                    // a toast, while four or more letters go on.
                    pass = eTSecret.getText().toString();
                    if (pass.length() < 4) {
                        Toast.makeText(getApplicationContext(), getString(R.string.registerPassToShort), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The plain text in pass is replaced by the result of two nested
                    // ActivityMain.md5 calls, and only that value is later sent as paramValue.
                    pass = ActivityMain.md5(ActivityMain.md5(pass));
                }
                // Is network available
                //
                if (!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                    Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
                    return;
                }

                // Swaps the button for the progress bar. bringToFront keeps the bar above any
                // overlapping sibling.
                LLayButton.setVisibility(LinearLayout.GONE);
                pBLoading.setVisibility(LinearLayout.VISIBLE);
                pBLoading.bringToFront();

                // Start the task
                //
                eTUsername.setEnabled(false);
                LLayTabLogin.setEnabled(false);
                LLayTabRegister.setEnabled(false);
                // ANDROID_ID identifies this device to the server and is sent as paramID in every
                // request of this screen.
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                // Get informations about the system
                //
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                // Converts the pixel size to density-independent units. For example, a 1080 x 2340
                // screen at density 3.0 gives 360 x 780 dp.
                float density = getResources().getDisplayMetrics().density;
                float dpWidth = outMetrics.widthPixels / density;
                float dpHeight = outMetrics.heightPixels / density;
                // Binding through newBoundTask lets the response listener read this task's answer.
                // It replaces any earlier task in the field, including the startup REGCHECK.
                task = newBoundTask();
                // Both modes send REG and differ only in paramValue: the hashed password in login
                // mode, an empty string in register mode.
                task.paramFunction = "REG";
                task.paramVersion = "0.762";
                task.paramID = androidId;
                task.paramUsername = ActivityRegister.this.eTUsername.getText().toString();

                if (!isInRegisterMode) {
                    task.paramValue = pass;
                } else {
                    task.paramValue = "";
                }
                // On Android N and later the language comes from the first of the system's
                // configured locales; older versions use the default locale. The value is stored
                // as AppPrefsWorldLang when registration succeeds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    task.paramLanguage = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
                } else {
                    task.paramLanguage = Locale.getDefault().getLanguage();
                }
                // Builds a plain-text device report from OS release and SDK level, brand, model,
                // device, manufacturer, screen size in dp and pixels, and density. Slash-newline
                // and ### serve as separators.
                task.paramText = "Build Version Release: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ") /\n";
                task.paramText += "Brand: " + Build.BRAND + " /\n";
                task.paramText += "Model: " + Build.MODEL + " /\n";
                task.paramText += "Device: " + Build.DEVICE + " /\n";
                task.paramText += "Manufacturer: " + Build.MANUFACTURER + " /\n";
                task.paramText += "Screensize dpW/ dpH: " + dpWidth + " / " + dpHeight + " ### ";
                task.paramText += "outMetrics.wP / hP: " + outMetrics.widthPixels + " / " + outMetrics.heightPixels + " ### ";
                task.paramText += "Density: " + density;
                // No wait dialog here, because the inline progress bar already shows that the
                // request is running.
                task.showWaitDialog = false;
                try {
                    // The address is the game server joined with ActivityMain.WWWurl. An exception
                    // from execute is only logged, and only in debug mode.
                    task.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                } catch (Exception e) {
                    if (ActivityMain.DebugMode)
                        Log.v("ERROR", "Exception: " + e.getMessage());
                }
            }
        });

        // Check the username
        //
        eTUsername = (EditText) findViewById(R.id.eTUsername);
        // Runs after every edit of the name. At three or more trimmed characters the info line
        // fades out and the button fades in. At fewer than three the hint for the current mode
        // returns and the button hides. Every edit also pulses the field.
        eTUsername.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Entered at three or more trimmed characters while the info line is visible, for
                // example after typing the third letter of abc. The info text becomes the
                // data-protection note and the privacy link is shown before the 300 ms fade
                // starts.
                if (ActivityRegister.this.eTUsername.getText().toString().trim().length() > 2 && LLayInfo.getVisibility() == LinearLayout.VISIBLE) {
                    // Disappear name information
                    Animation animOut = new AlphaAnimation(1.0f, 0.0f);
                    animOut.setInterpolator(new DecelerateInterpolator());
                    animOut.setDuration(300);
                    tVInfo.setText(getString(R.string.dataProtection));
                    tVDataProtection.setVisibility(TextView.VISIBLE);
                    LLayInfo.startAnimation(animOut);
                    animOut.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        // Runs after the 300 ms fade of the info line; the button then fades in
                        // over 500 ms.
                        public void onAnimationEnd(Animation animation) {
                            // Show Button
                            Animation animIn = new AlphaAnimation(0.0f, 1.0f);
                            animIn.setInterpolator(new DecelerateInterpolator());
                            animIn.setDuration(500);
                            LLayButton.setVisibility(LinearLayout.VISIBLE);
                            LLayButton.startAnimation(animIn);
                        }
                    });
                } else if (ActivityRegister.this.eTUsername.getText().toString().trim().length() < 3 && LLayInfo.getVisibility() == LinearLayout.GONE) {
                    // Info is hidden & user writes
                    //
                    if (isInRegisterMode)
                        tVInfo.setText(getString(R.string.RegisterInfo));
                    else
                        tVInfo.setText(getString(R.string.RegisterInfoLogin));
                    // Reached for a name under three characters while the info line is gone, with
                    // the mode's hint already set. This colour replaces the error colour that
                    // registerUser may have left. The button then fades out before the info line
                    // fades back in.
                    tVInfo.setTextColor(Color.parseColor("#6c5030"));
                    Animation animOut = new AlphaAnimation(1.0f, 0.0f);
                    animOut.setInterpolator(new DecelerateInterpolator());
                    animOut.setDuration(300);
                    LLayButton.setVisibility(LinearLayout.GONE);
                    LLayButton.startAnimation(animOut);
                    animOut.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            // Show Info
                            Animation animIn = new AlphaAnimation(0.0f, 1.0f);
                            animIn.setInterpolator(new DecelerateInterpolator());
                            animIn.setDuration(500);
                            LLayInfo.setVisibility(LinearLayout.VISIBLE);
                            LLayInfo.startAnimation(animIn);
                        }
                    });
                } else if (ActivityRegister.this.eTUsername.getText().toString().trim().length() < 3) {
                    // Same steps as the branch above, for a short name while the info line is
                    // visible or invisible, for example when deleting from abc back to ab.
                    if (isInRegisterMode)
                        tVInfo.setText(getString(R.string.RegisterInfo));
                    else
                        tVInfo.setText(getString(R.string.RegisterInfoLogin));
                    tVInfo.setTextColor(Color.parseColor("#6c5030"));
                    Animation animOut = new AlphaAnimation(1.0f, 0.0f);
                    animOut.setInterpolator(new DecelerateInterpolator());
                    animOut.setDuration(300);
                    LLayButton.setVisibility(LinearLayout.GONE);
                    LLayButton.startAnimation(animOut);
                    animOut.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            // Show Info
                            Animation animIn = new AlphaAnimation(0.0f, 1.0f);
                            animIn.setInterpolator(new DecelerateInterpolator());
                            animIn.setDuration(500);
                            LLayInfo.setVisibility(LinearLayout.VISIBLE);
                            LLayInfo.startAnimation(animIn);
                        }
                    });
                }
                // The pulse pivots at the centre of the field: the first value read is the width
                // and the second the height, each halved with integer division. A width of 301
                // gives a pivot of 150.
                int hei = ActivityRegister.this.eTUsername.getWidth();
                int wid = ActivityRegister.this.eTUsername.getHeight();

                // Grows the field by 10 percent over 100 ms; the listener then shrinks it back
                // over another 100 ms, giving a short pulse on each edit.
                ScaleAnimation scaleMode = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Math.round(hei / 2), Math.round(wid / 2));
                scaleMode.setDuration(100);
                scaleMode.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        int hei = ActivityRegister.this.eTUsername.getWidth();
                        int wid = ActivityRegister.this.eTUsername.getHeight();
                        ScaleAnimation scaleMode = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Math.round(hei / 2), Math.round(wid / 2));
                        scaleMode.setDuration(100);
                        ActivityRegister.this.eTUsername.startAnimation(scaleMode);
                    }
                });
                ActivityRegister.this.eTUsername.startAnimation(scaleMode);
                // Holds the grown size after the first half ends, until the shrink animation
                // started in the listener takes over.
                scaleMode.setFillAfter(true);

            }
        });
        // Only reveals the button, at three or more trimmed characters while the info line is
        // visible. The four-character rule for the password is checked on the button click
        // instead.
        eTSecret.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (ActivityRegister.this.eTSecret.getText().toString().trim().length() > 2 && LLayInfo.getVisibility() == LinearLayout.VISIBLE) {
                    // Disappear name information
                    Animation animOut = new AlphaAnimation(1.0f, 0.0f);
                    animOut.setInterpolator(new DecelerateInterpolator());
                    animOut.setDuration(300);
                    tVInfo.setText(getString(R.string.dataProtection));
                    tVDataProtection.setVisibility(TextView.VISIBLE);
                    LLayInfo.startAnimation(animOut);
                    animOut.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            // Show Button
                            Animation animIn = new AlphaAnimation(0.0f, 1.0f);
                            animIn.setInterpolator(new DecelerateInterpolator());
                            animIn.setDuration(500);
                            LLayButton.setVisibility(LinearLayout.VISIBLE);
                            LLayButton.startAnimation(animIn);
                        }
                    });
                }
                // Same centred 10 percent pulse as the username field, measured on the password
                // field.
                int hei = ActivityRegister.this.eTSecret.getWidth();
                int wid = ActivityRegister.this.eTSecret.getHeight();

                ScaleAnimation scaleMode = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Math.round(hei / 2), Math.round(wid / 2));
                scaleMode.setDuration(100);
                scaleMode.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        int hei = ActivityRegister.this.eTSecret.getWidth();
                        int wid = ActivityRegister.this.eTSecret.getHeight();
                        ScaleAnimation scaleMode = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Math.round(hei / 2), Math.round(wid / 2));
                        scaleMode.setDuration(100);
                        ActivityRegister.this.eTSecret.startAnimation(scaleMode);
                    }
                });
                ActivityRegister.this.eTSecret.startAnimation(scaleMode);
                scaleMode.setFillAfter(true);

            }
        });


        // Check if the user already has an account
        //
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The REGCHECK request goes out as soon as the screen is built, and its answer reaches
        // registerUserCheck through the response listener. A button tap before it returns replaces
        // task with a REG request.
        task = newBoundTask();
        task.paramFunction = "REGCHECK";
        task.paramVersion = "0.762";
        task.paramID = androidId;
        // Without a wait dialog, the check runs while the intro animation plays.
        task.showWaitDialog = false;
        try {
            task.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
        } catch (Exception e) {
            if (ActivityMain.DebugMode)
                Log.v("ERROR", "Exception: " + e.getMessage());
        }

        // The intro starts last, after every view and listener exists.
        AnimationInitScreen();
    }


    //**************************************************
    //**************** BACKGROUND-MUSIC  ***************
    //**************************************************
    @Override
    public void onResume() {
        super.onResume();
        // Music runs only while this screen is in the foreground and the preference allows it.
        if (WorldMusic) {
            // Start services, if enabled
            startService(new Intent(ActivityRegister.this, ServiceBackgroundMusic.class));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the service only under the same flag that started it in onResume.
        if (WorldMusic) {
            // Stop only if services activated
            stopService(new Intent(ActivityRegister.this, ServiceBackgroundMusic.class));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    //**************************************************
    //***************** ONRESPONSE TASK  ***************
    //**************************************************
    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        // Routes the answer by the function name of the task field. The three names differ, so at
        // most one handler runs per response.
        @Override
        public void onSuccess() {
            if (task.paramFunction.equals("REG")) {
                registerUser(task.result);
            }
            if (task.paramFunction.equals("REGCHECK")) {
                registerUserCheck(task.result);
            }
            if (task.paramFunction.equals("REGUSEEXISTING")) {
                registerRetrieveAccount(task.result);
            }
        }

        @Override
        public void onFailure(String message) {
            // Failures are only logged, and only in debug mode.
            if (ActivityMain.DebugMode) Log.v("TMP", "Error: " + message);
        }
    };

    /**
     * Builds a task with this screen's wait message and response listener, plus a TaskField
     * callback that stores the replied task in the task field. The handlers therefore read
     * paramFunction, result and status flags from the instance that answered.
     */
    private DownloadTask newBoundTask() {
        return new DownloadTask(ActivityRegister.this, getString(R.string.pleaseWaitMsg), onResponseListener, new DownloadTask.TaskField() {
            public void set(DownloadTask replied) { task = replied; }
        });
    }


    //**************************************************
    //**************** ANIMATION  FUNCTIONS  ***********
    //**************************************************
    protected void AnimationInitScreen() {
        // Staggers the intro. The head image drops in over 1000 ms. The background fades in and
        // the username row slides in from the left, both from 500 to 1500 ms. The info line fades
        // in from 1500 to 2000 ms, once the others have finished.
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);

        // Head-font above the screen
        TranslateAnimation animSubTitle = new TranslateAnimation(0, 0, outMetrics.heightPixels * (-1), 0);
        // Starts at minus the screen height, for example -2340 px on a 2340 px tall screen, and
        // ends at the layout position, where fillAfter holds it.
        animSubTitle.setDuration(1000);
        animSubTitle.setFillAfter(true);
        iVHeadFont.startAnimation(animSubTitle);

        // Fade in the background
        Animation animTabRegisterOut = new AlphaAnimation(0.0f, 1.0f);
        animTabRegisterOut.setInterpolator(new DecelerateInterpolator());
        animTabRegisterOut.setDuration(1000);
        animTabRegisterOut.setStartOffset(500);
        animTabRegisterOut.setFillAfter(true);
        LLayBack.startAnimation(animTabRegisterOut);
        LLayBack.setVisibility(View.VISIBLE);

        // Username
        animTabRegisterOut = new TranslateAnimation((outMetrics.widthPixels * (-1)), 0, 0, 0);
        animTabRegisterOut.setDuration(1000);
        animTabRegisterOut.setStartOffset(500);
        animTabRegisterOut.setFillAfter(true);
        LLayUsername.startAnimation(animTabRegisterOut);
        LLayUsername.setVisibility(View.VISIBLE);

        // First username-information
        animTabRegisterOut = new AlphaAnimation(0.0f, 1.0f);
        animTabRegisterOut.setInterpolator(new DecelerateInterpolator());
        animTabRegisterOut.setDuration(500);
        // An offset of 1500 ms equals the 500 ms offset plus the 1000 ms duration of the
        // background and username animations.
        animTabRegisterOut.setStartOffset(1500);
        animTabRegisterOut.setFillAfter(true);
        LLayInfo.startAnimation(animTabRegisterOut);
        LLayInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Dims the register tab to 30 percent, hides the privacy link and runs two chains at once. The
     * background panel leaves with put_up_out, gets the login background and the password row at
     * its end, and returns with put_down_in. Meanwhile the info line (empty name) or the button
     * (any name) fades out over 300 ms and fades back in with the login texts.
     */
    protected void AnimationSwitchRegisterToLogin() {
        LLayTabRegister.setAlpha(0.3f);
        LLayTabLogin.setAlpha(1.0f);
        tVDataProtection.setVisibility(TextView.GONE);

        Animation animTabRegisterOut = (Animation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.put_up_out);
        animTabRegisterOut.setFillAfter(true);
        animTabRegisterOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                LLayBack.setBackgroundResource(R.drawable.register_back_2); //First the background changes
                LLaySecret.setVisibility(LinearLayout.VISIBLE); //Show Passwordfield
                Animation animTabRegisterIn = (Animation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.put_down_in);
                animTabRegisterIn.setFillAfter(true);
                LLayBack.startAnimation(animTabRegisterIn);
                LLayBack.setVisibility(View.VISIBLE);
            }
        });
        LLayBack.startAnimation(animTabRegisterOut);
        // The panel is marked invisible right after its exit animation starts; the end listener
        // makes it visible again together with the entry animation.
        LLayBack.setVisibility(LinearLayout.INVISIBLE);

        Animation animOut = new AlphaAnimation(1.0f, 0.0f);
        animOut.setInterpolator(new DecelerateInterpolator());
        animOut.setDuration(300);
        animOut.setFillAfter(true);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Show the information right below the menu

                tVInfo.setText(getString(R.string.RegisterInfoLogin));
                tVButton.setText(getString(R.string.RegisterLoginButton));
                Animation animIn2 = new AlphaAnimation(0.0f, 1.0f);
                animIn2.setInterpolator(new DecelerateInterpolator());
                animIn2.setDuration(500);
                // Makes the same choice as before the fade, so the element that faded out is the
                // one that returns.
                if (eTUsername.getText().toString().trim().length() == 0) {
                    LLayInfo.startAnimation(animIn2);
                    LLayInfo.setVisibility(LinearLayout.VISIBLE);
                } else {
                    LLayButton.startAnimation(animIn2);
                    LLayButton.setVisibility(LinearLayout.VISIBLE);
                }
            }
        });
        if (eTUsername.getText().toString().trim().length() == 0) {
            LLayInfo.startAnimation(animOut);
            LLayInfo.setVisibility(LinearLayout.INVISIBLE);
        } else {
            LLayButton.startAnimation(animOut);
            LLayButton.setVisibility(LinearLayout.INVISIBLE);
        }
    }

    /**
     * Reverse of the login switch. It restores the register tab's full opacity, shows the privacy
     * link, swaps the panel back to the register background without the password row, and fades
     * the hint or button back according to the name length.
     */
    protected void AnimationSwitchLoginToRegister() {

        LLayTabRegister.setAlpha(1.0f);
        LLayTabLogin.setAlpha(0.3f);
        tVDataProtection.setVisibility(TextView.VISIBLE);


        Animation animTabLoginOut = (Animation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.put_up_out);
        animTabLoginOut.setFillAfter(true);
        animTabLoginOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                LLayBack.setBackgroundResource(R.drawable.register_back_1); //First the background changes
                // In register mode the password row leaves the layout entirely, so only the name
                // is asked for.
                LLaySecret.setVisibility(LinearLayout.GONE); //hide Passwordfield
                Animation animTabRegisterIn = (Animation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.put_down_in);
                animTabRegisterIn.setFillAfter(true);
                LLayBack.startAnimation(animTabRegisterIn);
                LLayBack.setVisibility(View.VISIBLE);
            }
        });
        LLayBack.startAnimation(animTabLoginOut);
        LLayBack.setVisibility(LinearLayout.INVISIBLE);

        Animation animOut = new AlphaAnimation(1.0f, 0.0f);
        animOut.setInterpolator(new DecelerateInterpolator());
        animOut.setDuration(300);
        animOut.setFillAfter(true);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // With ab in the field the hint returns and the button hides. With abc the
                // data-protection note is shown and the button stays.
                if (eTUsername.getText().toString().trim().length() < 3) { //Show button only if more than 2 char entered
                    tVInfo.setText(getString(R.string.RegisterInfo));
                    tVInfo.setVisibility(TextView.VISIBLE);
                    LLayButton.setVisibility(LinearLayout.GONE);
                } else {
                    tVInfo.setText(getString(R.string.dataProtection));
                    LLayButton.setVisibility(LinearLayout.VISIBLE);
                }
                tVDataProtection.setVisibility(TextView.VISIBLE);
                tVButton.setText(getString(R.string.RegisterRegisterButton));
                Animation animIn2 = new AlphaAnimation(0.0f, 1.0f);
                animIn2.setInterpolator(new DecelerateInterpolator());
                animIn2.setDuration(500);
                if (eTUsername.getText().toString().trim().length() < 3) { //See above
                    LLayInfo.startAnimation(animIn2);
                    LLayInfo.setVisibility(LinearLayout.VISIBLE);
                } else {
                    LLayButton.startAnimation(animIn2);
                    LLayButton.setVisibility(LinearLayout.VISIBLE);
                }
            }
        });
        // The fade-out chooses by an empty name, while the fade-in chooses by fewer than three
        // characters. With ab, the button fades out and the info line fades in.
        if (eTUsername.getText().toString().trim().length() == 0) {
            LLayInfo.startAnimation(animOut);
        } else {
            LLayButton.startAnimation(animOut);
        }
    }

    /**
     * Reverses the intro before leaving. The head image moves up over 1000 ms, and the background
     * and username row leave from 500 to 1000 ms. The info line fades from 500 to 1100 ms and ends
     * last, so its end listener opens ActivityMain only after every exit animation has run.
     */
    protected void AnimationRegisterOutScreen() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);

        // Head-font out above the screen
        TranslateAnimation animTempOut = new TranslateAnimation(0, 0, 0, outMetrics.heightPixels * (-1));
        animTempOut.setDuration(1000);
        animTempOut.setFillAfter(true);
        iVHeadFont.startAnimation(animTempOut);

        // Fade out the background
        Animation animTabRegisterOut = new AlphaAnimation(1.0f, 0.0f);
        animTabRegisterOut.setInterpolator(new DecelerateInterpolator());
        animTabRegisterOut.setDuration(500);
        animTabRegisterOut.setStartOffset(500);
        animTabRegisterOut.setFillAfter(true);
        LLayBack.startAnimation(animTabRegisterOut);
        LLayBack.setVisibility(View.GONE);

        // User-information
        animTempOut = new TranslateAnimation(0, (outMetrics.widthPixels * (-1)), 0, 0);
        animTempOut.setDuration(500);
        animTempOut.setStartOffset(500);
        animTempOut.setFillAfter(true);
        LLayUsername.startAnimation(animTempOut);
        LLayUsername.setVisibility(View.GONE);

        // Information, then switch to the main activity
        animTabRegisterOut = new AlphaAnimation(1.0f, 0.0f);
        animTabRegisterOut.setInterpolator(new DecelerateInterpolator());
        animTabRegisterOut.setDuration(600);
        animTabRegisterOut.setStartOffset(500);
        animTabRegisterOut.setFillAfter(true);
        animTabRegisterOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(ActivityRegister.this, ActivityMain.class);
                // CLEAR_TOP with SINGLE_TOP reuses an ActivityMain already in the task and drops
                // activities above it. NO_ANIMATION skips the window transition, and finish
                // removes this screen from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        });
        LLayInfo.startAnimation(animTabRegisterOut);
        LLayInfo.setVisibility(LinearLayout.GONE);
    }


    //**************************************************
    //********************* FUNCTIONS  *****************
    //**************************************************
    private void registerUser(String result) {
        // Stops at once if CheckForErrors found a timeout, a non-JSON answer or a version
        // mismatch, since each of those already shows its own dialog.
        if (!CheckForErrors(result)) return;
        // Hides the progress bar and enables the inputs again for every answer that passed the
        // checks, whether it reports an error or a success.
        pBLoading.setVisibility(ProgressBar.GONE);
        eTUsername.setEnabled(true);
        LLayTabLogin.setEnabled(true);
        LLayTabRegister.setEnabled(true);
        try {
            String res;
            JSONObject resultData = new JSONObject(result);
            // An Error key carries a server message, shown as is in a dialog, and the button comes
            // back so the user can try again.
            if (resultData.has("Error")) {
                res = resultData.getString("Error");
                LLayButton.setVisibility(LinearLayout.VISIBLE);
                pBLoading.setVisibility(ProgressBar.GONE);
                new AlertDialog.Builder(this)
                        .setMessage(res)
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();
            } else if (resultData.has("RequestResult")) {
                // Each known refusal shows a matching text in the error colour in the info line.
                // The button stays hidden until an edit in a text field brings it back through
                // that field's watcher.
                if (resultData.getString("RequestResult").equals("UsernameToShort")) {
                    tVInfo.setText(getString(R.string.registerErrorNameToShort));
                    tVInfo.setTextColor(Color.parseColor("#990000"));
                    LLayInfo.setVisibility(LinearLayout.VISIBLE);
                    errorVisible = true;
                } else if (resultData.getString("RequestResult").equals("UsernameToLong")) {
                    tVInfo.setText(getString(R.string.registerErrorNameToLong));
                    tVInfo.setTextColor(Color.parseColor("#990000"));
                    LLayInfo.setVisibility(LinearLayout.VISIBLE);
                    errorVisible = true;
                } else if (resultData.getString("RequestResult").equals("UsernameAlreadyInUse")) {
                    tVInfo.setText(getString(R.string.registerErrorUsernameAlreadyInUse));
                    tVInfo.setTextColor(Color.parseColor("#990000"));
                    LLayInfo.setVisibility(LinearLayout.VISIBLE);
                    errorVisible = true;
                } else if (resultData.getString("RequestResult").equals("UsernameOrPassFalse")) {
                    tVInfo.setText(getString(R.string.registerWrongData));
                    tVInfo.setTextColor(Color.parseColor("#990000"));
                    LLayInfo.setVisibility(LinearLayout.VISIBLE);
                    errorVisible = true;
                } else if (resultData.getString("RequestResult").equals("new")) {
                    // Only the value new counts as success. The server's id, the sent name and the
                    // sent language are stored, and commit writes them synchronously before the
                    // exit animation leads to ActivityMain.
                    String uid = resultData.getString("id");
                    SharedPreferences.Editor edit = ArtTraderGlobalPrefs.edit();
                    edit.putString("AppPrefsWorldUserId", uid);
                    edit.putString("AppPrefsWorldUser", task.paramUsername);
                    edit.putString("AppPrefsWorldLang", task.paramLanguage);
                    edit.commit();
                    eTUsername.setEnabled(true);
                    LLayTabLogin.setEnabled(true);
                    LLayTabRegister.setEnabled(true);
                    AnimationRegisterOutScreen();
                }
            }
        } catch (Exception e) {
            if (ActivityMain.DebugMode)
                Log.v("ERROR", "Exception JSON..." + e.getMessage());
        }
    }

    /**
     * Handles the REGUSEEXISTING answer. Error shows a toast and leaves the screen as it is. Ok
     * stores the returned id and name, then shows a dialog that can only be closed by its button,
     * which opens ActivityMain and closes this screen.
     */
    private void registerRetrieveAccount(String result) {
        if (!CheckForErrors(result)) return;
        try {
            JSONObject resultData = new JSONObject(result);
            if (resultData.has("RequestResult")) {
                if (resultData.getString("RequestResult").equals("Error")) {
                    Toast.makeText(getApplicationContext(), R.string.registerRetrieveError, Toast.LENGTH_LONG).show();
                } else if (resultData.getString("RequestResult").equals("Ok")) {
                    String uid = resultData.getString("id");
                    String un = resultData.getString("username");
                    SharedPreferences.Editor edit = ArtTraderGlobalPrefs.edit();
                    edit.putString("AppPrefsWorldUserId", uid);
                    // The stored name is the one the server returned, because no name was typed
                    // for this request. No language is stored on this path.
                    edit.putString("AppPrefsWorldUser", un);
                    edit.commit();
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.registerRetrieveSuccess)
                            .setCancelable(false)
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(ActivityRegister.this, ActivityMain.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .show();
                }
            }
        } catch (Exception e) {
            if (ActivityMain.DebugMode)
                Log.v("ERROR", "Exception JSON..." + e.getMessage());
        }
    }

    /**
     * Only a known answer has an effect: a dialog asks whether to reuse the account. No keeps the
     * register screen, and Yes sends REGUSEEXISTING. Any other answer leaves the user free to
     * register.
     */
    private void registerUserCheck(String result) {
        if (!CheckForErrors(result)) return;
        try {
            JSONObject resultData = new JSONObject(result);
            if (resultData.has("RequestResult")) {
                if (resultData.getString("RequestResult").equals("known")) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.registerUserFound)
                            .setCancelable(false)
                            .setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Yes, the user wants to have access to his account
                                    //
                                    String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                    // This task is built without the TaskField callback that
                                    // newBoundTask adds; the task field already points to it when
                                    // the listener runs.
                                    task = new DownloadTask(ActivityRegister.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                                    task.paramFunction = "REGUSEEXISTING";
                                    task.paramVersion = "0.762";
                                    task.paramID = androidId;
                                    // This request shows the wait dialog, as no progress bar is
                                    // shown for it.
                                    task.showWaitDialog = true;

                                    try {
                                        task.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                                    } catch (Exception e) {
                                        if (ActivityMain.DebugMode)
                                            Log.v("ERROR", "Exception: " + e.getMessage());
                                    }
                                }
                            })
                            .show();
                }
            }
        } catch (Exception e) {
            if (ActivityMain.DebugMode)
                Log.v("ERROR", "Exception JSON..." + e.getMessage());
        }
    }

    /**
     * Plays the punch animation on the tapped view and the push sound at 20 percent volume on both
     * channels.
     */
    protected void playPunch(View view) {

        // Animation of the button
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch));
        // Each tap creates its own player from ActivityMain's context. The player releases itself
        // when the sound completes, so quick taps can overlap.
        final MediaPlayer objPlayer = MediaPlayer.create(ActivityMain.getContext(), R.raw.push);
        objPlayer.setVolume(.2f, .2f);
        objPlayer.start();
        objPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                objPlayer.release();
            }
        });
    }

    /**
     * Checks the task field's status flags in a fixed order (timeout, then JSON, then version) and
     * reports only the first failure. It returns true only when all three pass. Each failure shows
     * a dialog that cannot be cancelled and ends this screen from its button.
     */
    private boolean CheckForErrors(String result) {
        if (task.resultTimeout) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.ErrorTimeout)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.DialogCloseBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .show();
            return false;
        }
        // Check, if the result is correct
        if (!task.ResultIsJson) {
            // The log line appears only in debug mode; the server-error dialog is shown either
            // way.
            if (ActivityMain.DebugMode) Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");

            new AlertDialog.Builder(this)
                    .setMessage(R.string.ErrorServerError)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.DialogCloseBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .show();
            return false;
        }
        // A failed version check sends the user to the app's store page through a market URI. If
        // no app can open it a toast says so, and the screen closes in both cases.
        if (!task.ResultVersionCheck) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.ErrorVersionCheck)
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            final String appPackageName = getApplicationContext().getPackageName();
                            Uri uri = Uri.parse("market://details?id=" + appPackageName);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                            }
                            finish();
                        }
                    })
                    .show();
            return false;
        }
        return true;
    }
}
