/*
 * Lets the player send a paid text message to another player by name. onCreate reads the world and
 * user ids from shared preferences and the balance and optional receiver from the launching
 * intent, then asks the server for the per-letter price and a friends list. Two tabs switch
 * between a receiver field with contact tiles and a message field, whose trimmed length times the
 * price gives the live cost. Both server requests report to one listener that picks its branch
 * from the paramFunction of the task held in ActionTask. A successful send stores the new balance
 * and closes the screen after two seconds.
 */
package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class ActivitySendTelegramm extends Activity {

    /*------------*/
    /* Prefs		*/
    /*------------*/
    private SharedPreferences	ArtTraderGlobalPrefs;
    /**
     * Loaded only when a send reply brings a new silver value, from a preferences file named after
     * the world id.
     */
    private SharedPreferences 	ArtTraderPrefs;

    /*----------------*/
    /* Views					*/
    /*----------------*/
    private ImageView 		iVClose;
    private TextView		tVPriceSilverTotal;
    private TextView		tVInfo;
    private TextView		tVErrorTarget;
    private TextView		tVErrorSilver;
    private TextView		tVErrorOffline;
    private TextView		tVPricePerLetter;
    private EditText 		eTUsername;
    private EditText 		eTMessage;
    private LinearLayout 	LLayTabMessage;
    private LinearLayout 	LLayTabReceiver;
    private LinearLayout 	LinLayBuyButton;
    private CheckBox 		cBSendCopy;
    private LinearLayout 	linLayContactsScrollView;
    private ProgressBar 		pBLoading;

    /*--------------*/
    /* Globals				*/
    /*--------------*/
    private String 	UserID;
    /**
     * Stays 0 when the global preferences hold no world id, and then selects the file
     * "ArtTraderPrefs0" when silver is saved.
     */
    private Integer	WorldId = 0;
    private Boolean	WorldMusic = true;
    /**
     * True while the receiver tab is active. It starts true so the first onClickTabMessage call
     * goes through, and each tab handler returns early when its own tab is already active.
     */
    private Boolean	EditReceiverName = true;
    private String 	comeFrom = "";
    private String 	sendToName = "";
    /**
     * Balance from the intent extra "silver", or 0 without extras. At 0, any message of three or
     * more characters costs more than the balance, so the buy check blocks it. A send reply
     * replaces it with the server's value.
     */
    private Integer	UserSilver = 0;
    /**
     * Silver charged per trimmed character. It keeps 10 until a price or send reply carries a
     * "price" value.
     */
    private Integer	PricePerLetter = 10;		// Default = 10
    /**
     * The task whose reply the shared listener reads. It holds the price task first and is
     * replaced by each send task.
     */
    private DownloadTask ActionTask;
    /**
     * Keeps the price task reachable after ActionTask is reassigned, so priceResponseListener can
     * route the price reply to the right branch.
     */
    private DownloadTask PriceTask;

    /*---------*/
    /* Start		*/
    /*---------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_telegramm);

        // Get Prefs
        ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", Activity.MODE_PRIVATE);
        WorldId = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId", 0);
        UserID = ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId", "");
        WorldMusic = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true);

        /*--------------------*/
        /* Get Layout Widgets */
        /*--------------------*/
        iVClose = (ImageView) findViewById(R.id.iVClose);
        tVPriceSilverTotal = (TextView) findViewById(R.id.tVPriceSilverTotal);
        tVInfo = (TextView) findViewById(R.id.tVInfo);
        tVErrorSilver = (TextView) findViewById(R.id.tVErrorSilver);
        // The tags "0" and "1" on the error views and the contacts list record whether that state
        // is active. The tab handlers use them to re-show views after a tab switch. Setting "0"
        // here means getTag().equals never meets null.
        tVErrorSilver.setTag("0");
        tVErrorTarget = (TextView) findViewById(R.id.tVErrorTarget);
        tVErrorTarget.setTag("0");
        tVErrorOffline = (TextView) findViewById(R.id.tVErrorOffline);
        tVPricePerLetter = (TextView) findViewById(R.id.tVPricePerLetter);
        eTUsername = (EditText) findViewById(R.id.eTUsername);
        eTMessage = (EditText) findViewById(R.id.eTMessage);
        LLayTabMessage = (LinearLayout) findViewById(R.id.LLayTabMessage);
        LLayTabReceiver = (LinearLayout) findViewById(R.id.LLayTabReceiver);
        LinLayBuyButton = (LinearLayout) findViewById(R.id.LinLayBuyButton);
        linLayContactsScrollView = (LinearLayout) findViewById(R.id.linLayContactsScrollView);
        linLayContactsScrollView.setTag("0");
        pBLoading = (ProgressBar) findViewById(R.id.pBLoading);
        cBSendCopy = (CheckBox) findViewById(R.id.cBSendCopy);

        // Without extras, sendToName and comeFrom stay "" and UserSilver stays 0.
        Bundle b = getIntent().getExtras();
        if(b != null) {
            comeFrom = b.getString("from");
            UserSilver = b.getInt("silver");
            sendToName = b.getString("sendToName");
        }

        /* Set Variables 	*/
        tVInfo.setText(this.getString(R.string.telegrammInfo, String.valueOf(PricePerLetter)));
        tVPricePerLetter.setText(String.valueOf(PricePerLetter));

        /* Listeners Layout */
        iVClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        eTUsername.setText(sendToName);
        eTUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit pulses the field. It scales to 110% around its centre over 100 ms, and
                // the end listener scales it back over another 100 ms. The centre uses integer
                // division before rounding, so a width of 301 gives a pivot of 150.
                int width = 	eTUsername.getWidth();
                int height = 	eTUsername.getHeight();
                ScaleAnimation scale = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Math.round(width/2), Math.round(height/2));
                scale.setDuration(100); // 0,1
                scale.setAnimationListener(new Animation.AnimationListener(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        int width = 	eTUsername.getWidth();
                        int height = 	eTUsername.getHeight();
                        ScaleAnimation scale = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Math.round(width/2), Math.round(height/2));
                        scale.setDuration(100); // 0,1
                        eTUsername.startAnimation(scale);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                eTUsername.startAnimation(scale);
                scale.setFillAfter(true);
                // Any edit clears the target-not-found flag, so the error does not reappear after
                // switching back to this tab.
                tVErrorTarget.setTag("0");
                tVErrorTarget.setVisibility(View.GONE);
            }
        });
        eTMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // For example, "  Hello there " has 11 trimmed characters, which at 10 per letter
                // costs 110. Surrounding spaces are not charged. The comparison is strictly
                // greater, so a cost equal to the balance is still allowed.
                int iPrice = eTMessage.getText().toString().trim().length() * PricePerLetter;
                tVPriceSilverTotal.setText(ActivityMain.formatValueLong(String.valueOf(iPrice)));
                if (iPrice > UserSilver) {
                    tVPriceSilverTotal.setTextColor(Color.parseColor("#990000"));
                    tVErrorSilver.setVisibility(View.VISIBLE);
                    tVErrorSilver.setTag("1");
                } else {
                    tVPriceSilverTotal.setTextColor(getResources().getColor(R.color.LayoutBackBrown));
                    tVErrorSilver.setVisibility(View.GONE);
                    tVErrorSilver.setTag("0");
                }
            }
        });
        LinLayBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check Input
                if (eTUsername.getText().toString().trim().length() < 3) {
                    Toast.makeText(getApplicationContext(), getString(R.string.telegrammErrorUsernameToShort), Toast.LENGTH_LONG).show();
                    return;
                }
                if (eTMessage.getText().toString().trim().length() < 3) {
                    Toast.makeText(getApplicationContext(), getString(R.string.telegrammErrorTextToShort), Toast.LENGTH_LONG).show();
                    return;
                }
                // Uses the same cost formula as the message watcher. It switches to the message
                // tab, where a set silver flag shows the error.
                if (eTMessage.getText().toString().trim().length() * PricePerLetter > UserSilver) {
                    onClickTabMessage(v);
                    Toast.makeText(getApplicationContext(), getString(R.string.telegrammErrorNoSilver), Toast.LENGTH_LONG).show();
                    return;
                }

                // The network check comes last, so input errors are reported even when offline.
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                if(!ActivityMain.isNetworkAvailable(connectivityManager)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
                    return;
                }

                // The controls stay locked until a response with FUN "telegrammSend" is handled,
                // or the request fails, where they are enabled again.
                LinLayBuyButton.setEnabled(false);
                pBLoading.setVisibility(View.VISIBLE);
                eTUsername.setEnabled(false);
                eTMessage.setEnabled(false);
                LLayTabMessage.setEnabled(false);
                LLayTabReceiver.setEnabled(false);


                // Reassigning ActionTask makes the shared listener take the send branch. PriceTask
                // still points at the price request.
                ActionTask = new DownloadTask(ActivitySendTelegramm.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                ActionTask.paramFunction = "TELEGRAMMSEND";
                ActionTask.paramVersion = "0.762";
                ActionTask.paramID = UserID;
                ActionTask.paramWorldId = WorldId;
                ActionTask.paramUsername = eTUsername.getText().toString();
                ActionTask.paramText = eTMessage.getText().toString();
                // When the box is unchecked, paramValue is left unset here.
                if (cBSendCopy.isChecked()) ActionTask.paramValue = "1";
                ActionTask.showWaitDialog = false;

                try {
                    ActionTask.execute(new String[]{"https://www.game-server.example/"+ActivityMain.WWWurl});
                } catch (Exception e) {
                    if(ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
                }
            }
        });
        // A prefilled receiver of three or more characters, the same minimum as the buy check,
        // opens the message tab directly. EditReceiverName is still true at this point, so the
        // handler does not return early.
        if (sendToName.length() > 2) {
            onClickTabMessage(LLayTabMessage);
        }

        // Get Telegramm Price
        ActionTask = new DownloadTask(this, this.getString(R.string.pleaseWaitMsg), priceResponseListener);
        PriceTask = ActionTask;
        ActionTask.paramFunction = "TELEGRAMMGETPRICE";
        ActionTask.paramVersion = "0.762";
        ActionTask.paramID = UserID;
        ActionTask.paramWorldId = WorldId;
        ActionTask.showWaitDialog = false;
        try {
            ActionTask.execute(new String[]{"https://www.game-server.example/"+ActivityMain.WWWurl});
        } catch (Exception e) {
            if(ActivityMain.DebugMode) Log.v("ERROR","Exception: " + e.getMessage());
        }
    }

    // BACK PRESSED
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The music service follows the foreground state: it starts on resume and stops on pause,
        // but only when the music preference was true at creation.
        if (WorldMusic) {
            Intent startIntent = new Intent(this, ServiceBackgroundMusic.class);
            startService(startIntent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (WorldMusic) {
            Intent startIntent = new Intent(this, ServiceBackgroundMusic.class);
            stopService(startIntent);
        }
    }

    // On destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*-------------------*/
    /* Server Response		*/
    /*-------------------*/
    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        // The shared listener reads the ActionTask field, so each response is handled by the
        // branch of whichever task was stored there last. The price response is passed in with
        // ActionTask pointing at the price task.
        @Override
        public void onSuccess() {
            // Price branch. A reply whose FUN is not "telegrammGetPrice" is ignored. The displayed
            // total is not recalculated here, so it changes on the next message edit.
            if(ActionTask.paramFunction.equals("TELEGRAMMGETPRICE")) {
                try {
                    JSONObject data = new JSONObject(ActionTask.result);
                    if (data.has("FUN") && data.getString("FUN").equals("telegrammGetPrice")) {
                        if (data.has("price")) {
                            PricePerLetter = data.getInt("price");
                            tVInfo.setText(getString(R.string.telegrammInfo, String.valueOf(PricePerLetter)));
                            tVPricePerLetter.setText(String.valueOf(PricePerLetter));
                        }
                        if (data.has("friends")) {
                            // The friends text holds entries split by "#NEXT#", each of the form
                            // "picId#PI#name", such as "0#PI#Name". An entry without "#PI#" throws
                            // at Friend[1]. The catch below then ends the loop, and tiles added
                            // before it stay on screen.
                            String[] Friends = data.getString("friends").split("#NEXT#");
                            // Tag "1" lets onClickTabTarget show the list again after the user
                            // visits the message tab.
                            linLayContactsScrollView.setTag("1");
                            // Every tile shares these layout param objects. Tiles are separated by
                            // a 10 dp right margin, and the name label is pulled up 14 dp to
                            // overlap the bottom of the picture.
                            LinearLayout.LayoutParams LayParContactWindow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            LayParContactWindow.setMargins(0, 0, dpToPx(10), 0 );
                            LinearLayout.LayoutParams LayParContactPic = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);		// weight = 1
                            LinearLayout.LayoutParams LayParContactText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            LayParContactText.setMargins(dpToPx(1), dpToPx(-14), dpToPx(1), 0);
                            for (int a=0; a < Friends.length; a++) {
                                final String[] Friend = Friends[a].split("#PI#");						// 0=PIC-ID -- 1=NAME
                                final String UserName = Friend[1];
                                LinearLayout LLayRowWindow = new LinearLayout(getBaseContext());
                                LLayRowWindow.setLayoutParams(LayParContactWindow);
                                LLayRowWindow.setOrientation(LinearLayout.VERTICAL);
                                LLayRowWindow.setBackgroundResource(R.drawable.window_background_grey_border);
                                LLayRowWindow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping a tile fills the receiver field, which also
                                        // triggers that field's pulse and clears its error flag.
                                        eTUsername.setText(UserName);
                                    }
                                });
                                ImageView PicImage = new ImageView(getBaseContext());
                                // Picture choice: id "0" uses the default image. Otherwise
                                // getBase64Pic is asked for the data, and "0", "no" or a result of
                                // 20 characters or fewer also falls back to the default. Only a
                                // longer string is decoded as Base64.
                                if (Friend[0].equals("0")) {
                                    PicImage.setImageResource(R.drawable.new_player);
                                } else {
                                    String Base64String = ActivityMain.getBase64Pic(Friend[0], false, true);
                                    if (Base64String.equals("0") || Base64String.equals("no")) {
                                        PicImage.setImageResource(R.drawable.new_player);
                                    } else {
                                        if (Base64String.length() > 20) {
                                            byte[] decodedString = Base64.decode(Base64String, Base64.DEFAULT);
                                            // decodeByteArray returns null for bytes that are not
                                            // an image, and the view then shows no picture.
                                            Bitmap NetBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                            PicImage.setImageBitmap(NetBitmap);
                                        } else {
                                            PicImage.setImageResource(R.drawable.new_player);
                                        }
                                    }
                                }
                                PicImage.setLayoutParams(LayParContactPic);
                                PicImage.setPadding(dpToPx(18), 0, dpToPx(16), dpToPx(10));
                                PicImage.setAdjustViewBounds(true);
                                PicImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                // These maximum sizes take effect only because adjustViewBounds
                                // was set to true above.
                                PicImage.setMaxWidth(dpToPx(60));		// Max 60dp Breite
                                PicImage.setMaxHeight(dpToPx(70));	// Max 70dp Hoehe
                                TextView tVContactUsername = new TextView(getBaseContext());
                                tVContactUsername.setLayoutParams(LayParContactText);
                                tVContactUsername.setSingleLine(true);
                                tVContactUsername.setEllipsize(TextUtils.TruncateAt.END);
                                tVContactUsername.setText(Friend[1]);
                                tVContactUsername.setTextColor(Color.parseColor("#000000"));
                                tVContactUsername.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text10sp));
                                tVContactUsername.setPadding(dpToPx(10), dpToPx(2), dpToPx(10), 0);
                                tVContactUsername.setBackgroundResource(R.drawable.window_background_white_plantage_res);
                                tVContactUsername.setGravity(Gravity.CENTER);
                                LLayRowWindow.addView(PicImage);
                                LLayRowWindow.addView(tVContactUsername);
                                linLayContactsScrollView.addView(LLayRowWindow);
                                // The list appears right away only when no receiver was passed in.
                                // With a prefilled name the message tab is active, and the list
                                // waits for a switch to the receiver tab.
                                if (sendToName.equals("")) linLayContactsScrollView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    if(ActivityMain.DebugMode) Log.v("VermeerTag", "ERROR: Exception JSON (1)..." + e.getMessage()+ "::" + ActionTask.result);
                }
            }
            // Send branch.
            if(ActionTask.paramFunction.equals("TELEGRAMMSEND")) {
                try {
                    JSONObject data = new JSONObject(ActionTask.result);
                    if (data.has("FUN") && data.getString("FUN").equals("telegrammSend")) {
                        // The controls unlock as soon as a "telegrammSend" reply is handled,
                        // whatever its RES value.
                        unlockSendControls();

                        if (data.has("silver")) {
                            UserSilver = data.getInt("silver");
                            // Save new Silver to Phone-Prefs
                            ArtTraderPrefs = getSharedPreferences("ArtTraderPrefs"+String.valueOf(WorldId), Activity.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEdit = ArtTraderPrefs.edit();
                            prefsEdit.putString("AppPrefsSilver", String.valueOf(UserSilver));
                            prefsEdit.commit();
                        }
                        if (data.has("price")) {
                            PricePerLetter = data.getInt("price");
                            tVInfo.setText(getString(R.string.telegrammInfo, String.valueOf(PricePerLetter)));
                            tVPricePerLetter.setText(String.valueOf(PricePerLetter));
                            // Recomputes the total with the new price. For example, 12 trimmed
                            // characters at a new price of 15 shows 180.
                            int iPrice = eTMessage.getText().toString().trim().length() * PricePerLetter;
                            tVPriceSilverTotal.setText(ActivityMain.formatValueLong(String.valueOf(iPrice)));
                        }

                        // A missing RES key throws a JSONException, which the catch below passes
                        // to onFailure. A RES value other than the three checked ones only leaves
                        // the controls unlocked.
                        if (!data.getString("RES").equals("Ok")) {
                            if (data.getString("RES").equals("ErrorNotEnoughSilver")) {
                                // callOnClick runs the click listener attached to the tab, so the
                                // error shows on the matching tab.
                                LLayTabMessage.callOnClick();
                                tVErrorSilver.setVisibility(View.VISIBLE);
                                tVErrorSilver.setTag("1");
                            }
                            if (data.getString("RES").equals("ErrorTargetNotFound")) {
                                LLayTabReceiver.callOnClick();
                                tVErrorTarget.setVisibility(View.VISIBLE);
                                tVErrorTarget.setTag("1");
                            }
                            // tVErrorOffline gets no tag, and neither tab handler hides it, so
                            // once shown it stays visible on both tabs.
                            if (data.getString("RES").equals("Error telegram offline")) {
                                LLayTabMessage.callOnClick();
                                tVErrorOffline.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The button is disabled again right after the unlock above, which
                            // blocks a second send during the countdown.
                            LinLayBuyButton.setEnabled(false);
                            LinLayBuyButton.setAlpha(0.5f);
                            findViewById(R.id.tVSendSuccess).setVisibility(View.VISIBLE);
                            // With an interval equal to the total, onFinish runs after 2000 ms. It
                            // hides the notice and closes the screen through onBackPressed.
                            CountDownTimer cDT = new CountDownTimer(2000, 2000) {
                                public void onTick(long millisUntilFinished) {}
                                public void onFinish() {
                                    findViewById(R.id.tVSendSuccess).setVisibility(View.GONE);
                                    onBackPressed();
                                }
                            };
                            cDT.start();
                        }
                    }
                } catch (Exception e) {
                    if(ActivityMain.DebugMode) Log.v("VermeerTag", "ERROR: Exception JSON (1)..." + e.getMessage()+ "::" + ActionTask.result);
                    // A failed request or a timeout leaves no JSON; the failure path unlocks the controls.
                    onFailure(e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String message) {
            if(ActivityMain.DebugMode) Log.v("TMP", "Error: "+ message);
            // Only a failed send unlocks the controls. A failed price request shows the error and
            // keeps the default price.
            if (ActionTask.paramFunction.equals("TELEGRAMMSEND")) unlockSendControls();
            TextView tVError = (TextView) findViewById(R.id.tVError);
            tVError.setText(getString(R.string.ErrorTimeout));
            tVError.setVisibility(View.VISIBLE);
            // The Handler posts to the looper of the calling thread. Each failure schedules its
            // own hide 10000 ms later, so with repeated failures the earliest hide can remove a
            // newer message.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TextView tVError = (TextView) findViewById(R.id.tVError);
                    tVError.setVisibility(View.GONE);
                }
            }, 10000);		//  ZEHN Sek
        }
    };

    private DownloadTask.OnResponseListener priceResponseListener = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
            // Points ActionTask at the price task just for this call, then restores it. If the
            // user sent before the price reply arrived, ActionTask holds the send task. Without
            // the swap, the price JSON would be read by the send branch as that task's result, and
            // the send task would lose its place for its own reply.
            DownloadTask current = ActionTask;
            ActionTask = PriceTask;
            onResponseListener.onSuccess();
            ActionTask = current;
        }

        @Override
        public void onFailure(String message) {
            // The same swap for failures, so a failed price request neither unlocks nor reports on
            // a send that is still pending.
            DownloadTask current = ActionTask;
            ActionTask = PriceTask;
            onResponseListener.onFailure(message);
            ActionTask = current;
        }
    };

    // Undoes the lock that the send button sets: the fields, tabs and button work again and the
    // spinner goes.
    private void unlockSendControls() {
        LinLayBuyButton.setEnabled(true);
        pBLoading.setVisibility(View.GONE);
        eTUsername.setEnabled(true);
        eTMessage.setEnabled(true);
        LLayTabMessage.setEnabled(true);
        LLayTabReceiver.setEnabled(true);
    }

    /*---------------------*/
    /* EVENTS Send Telegramm	*/
    /*---------------------*/
    public void onClickTabTarget(View view) {
        // This is a no-op when the receiver tab is already active, so repeated taps do not reset
        // focus or visibility.
        if (EditReceiverName) return;
        EditReceiverName = true;
        LLayTabMessage.setAlpha((float) 0.5);
        LLayTabReceiver.setAlpha((float) 1);
        findViewById(R.id.LLayUsername).setVisibility(View.VISIBLE);
        findViewById(R.id.eTMessage).setVisibility(View.GONE);
        eTUsername.requestFocus();
        // The target error reappears only if a send reply flagged it and no name edit has cleared
        // it since. The silver error is hidden even when flagged, and onClickTabMessage restores
        // it.
        if (tVErrorTarget.getTag().equals("1")) tVErrorTarget.setVisibility(View.VISIBLE);
        tVErrorSilver.setVisibility(View.GONE);
        // Tag "1" means at least one contact tile was built from the price reply.
        if (linLayContactsScrollView.getTag().equals("1")) {
            linLayContactsScrollView.setVisibility(View.VISIBLE);
        } else {
            linLayContactsScrollView.setVisibility(View.GONE);
        }
    }

    public void onClickTabMessage(View view) {
        // This is a no-op when the message tab is already active, which also makes the calls from
        // the buy check and from onCreate harmless when repeated.
        if (!EditReceiverName) return;
        EditReceiverName = false;
        LLayTabReceiver.setAlpha((float) 0.5);
        LLayTabMessage.setAlpha((float) 1);
        findViewById(R.id.LLayUsername).setVisibility(View.GONE);
        findViewById(R.id.eTMessage).setVisibility(View.VISIBLE);
        tVErrorTarget.setVisibility(View.GONE);
        // The silver flag is set by the message watcher or by an "ErrorNotEnoughSilver" reply.
        if (tVErrorSilver.getTag().equals("1")) tVErrorSilver.setVisibility(View.VISIBLE);
        linLayContactsScrollView.setVisibility(View.GONE);
        eTMessage.requestFocus();
    }

    public int dpToPx(int dp)  {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Uses densityDpi over the 160 dpi baseline, rounded down. At 420 dpi the factor is 2.625,
        // so 10 dp gives 26 px and -14 dp gives -37 px, because floor rounds negative values away
        // from zero.
        int px = (int) Math.floor(dp * (this.getResources().getDisplayMetrics().densityDpi / 160f));
        return px;
    }

}
