/*
 * Plays back a recorded crew-member fight between an attacker and a defender, from one
 * "%%"-separated record passed in the launching intent. onCreate fills the screen from that
 * record: both users, both members' health and power, and six pre-chosen moves per side. It also
 * fetches any uncached profile picture through DownloadTask, whose listeners decode and cache the
 * reply. A tap on the start area posts secTickTimer on tickHandler. Each tick raises AniFightPhase
 * and calls AnimatePhase, which decides from that phase's two moves who lands a hit, slides the
 * hitting block across, and lowers the other side's health when the slide ends. After the sixth
 * phase the timer stops, the phase count returns to zero, and a dialog offers to send a strategy
 * request to the server.
 */
package de.talvorio.vermeer_mobile;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.plattysoft.leonids.ParticleSystem;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class ActivityCrewFight extends Activity {

	/**
	 * World id read from the global preferences; it picks the per-world preference file and is
	 * sent with every server request.
	 */
	private Integer WorldId = 0;
	private String ThisGameDate;
	private SharedPreferences ArtTraderPrefs;
	private SharedPreferences ArtTraderGlobalPrefs;
	private String UserID;
	/**
	 * Both flags are read in onCreate from the global preferences and default to true when the key
	 * is absent.
	 */
	private Boolean WorldShowHelp = true;
	private Boolean WorldMusic = true;
	/**
	 * Task for the strategy request sent from the end-of-fight dialog.
	 */
	private DownloadTask ActionTask;

	private ImageView iVAttProfilPic;
	private ImageView iVDefProfilPic;


	/**
	 * Every decode in this class writes here, so it holds whichever profile picture was decoded
	 * last; each image view keeps its own bitmap once set.
	 */
	private Bitmap profileBitmap;
	/**
	 * Kept in fields so their listeners can read result and paramText once the download completes.
	 */
	private DownloadTask PicTaskAtt;
	private DownloadTask PicTaskDef;
	private String FightData;

	/**
	 * Working health and power of the two members. The defaults of 100 and 1 stay for any value
	 * the record fails to parse. Health is lowered in place as hits land, so the tick for phase 1
	 * resets it from the record at the start of each playback.
	 */
	private Integer attHealth = 100;
	private Integer defHealth = 100;
	private Integer attPower = 1;
	private Integer defPower = 1;
	/**
	 * 0 while idle, 1 to 6 during a playback; the tick that raises it to 7 ends the playback and
	 * sets it back to 0.
	 */
	private Integer AniFightPhase = 0;

    /**
     * The move icons of the current phase, held in fields because the animation listeners read
     * them when their animation ends.
     */
    private ImageView iVFighAniAtt;
    private ImageView iVFighAniDef;
    /**
     * Set by AnimatePhase for the phase just started, and read right afterwards by the same tick
     * to choose a 5000 ms or 3000 ms delay.
     */
    private Boolean LastFightPhaseLong = true;
	private TextView tVUserNameAtt;
	private TextView tVUserNameDef;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crew_fight);

		ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", 0);
		WorldId = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId", 0);
		UserID = ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId", "");

		WorldShowHelp = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldHelpBtn", true);

		WorldMusic = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true);

		// Per-world preference file named by appending the world id; world 3, for example, reads
		// "ArtTraderPrefs3".
		ArtTraderPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId, 0);
		ThisGameDate = ArtTraderPrefs.getString("AppPrefsDate", "01.01.1913");

		// Without extras there is no fight record to show, so the activity closes at once and no
		// view is set up.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			FightData = extras.getString("FightData");
			// The limit of -1 keeps trailing empty fields, so every position below stays fixed.
			// The record needs at least 32 fields: 0 fight id, 1 and 7 user names, 2 and 8 member
			// names, 3 and 9 figure, 4 and 10 power, 5 and 11 health, 13 to 18 and 19 to 24 the
			// moves, 25 date, 26 city, 27 flag, 28 side, 29 and 30 picture ids, 31 mission type. A
			// shorter record makes an index throw.
			Fights = FightData.split("%%", -1);
		} else {
			finish();
			return;
		}

		tVUserNameAtt = ((TextView) findViewById(R.id.tVUserNameAtt));
		tVUserNameAtt.setText(Fights[1]);

		tVUserNameDef = ((TextView) findViewById(R.id.tVUserNameDef));
		tVUserNameDef.setText(Fights[7]);

		// attacker profil Picture (User)
		iVAttProfilPic = (ImageView) findViewById(R.id.iVAttProfilPic);
		// Field 29 of "0" means the attacker has no picture, so only the placeholder is shown.
		// Otherwise the placeholder stays until a cached or downloaded picture replaces it.
		if (!Fights[29].equals("0")) {
			iVAttProfilPic.setImageResource(R.drawable.new_player);
			String base64Picture = ActivityMain.getBase64Pic(Fights[29], false, false);
			// A cache answer of "0" or "no" counts as a miss and starts a GETPIC download.
			// onResponseListener2 then passes the reply to receiveGetPicAtt.
			if(base64Picture.equals("0") || base64Picture.equals("no")) {
				//Try to load new
				if (ActivityMain.DebugMode) {
					Log.v("TMP", "Attack Profil Pic / getBase64Pic: No Cache Hit, starting download!");
				}
				PicTaskAtt = new DownloadTask(ActivityCrewFight.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
				PicTaskAtt.paramWorldId = WorldId;
				PicTaskAtt.paramFunction = "GETPIC";
				PicTaskAtt.paramVersion = "0.762";
				PicTaskAtt.paramID = UserID;
				PicTaskAtt.paramValue = Fights[29];
				// The "1" comes back to receiveGetPicAtt as updateImageView and makes it put the
				// downloaded picture on the view, not only into the cache.
				PicTaskAtt.paramText = "1";
				PicTaskAtt.showWaitDialog = false;
				try {
					PicTaskAtt.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
				}
				catch (Exception e) {
					if (ActivityMain.DebugMode) {
						Log.v("ERROR", "Exception: " + e.getMessage());
					}
				}

			}
			else {
				if (ActivityMain.DebugMode) {
					Log.v("TMP", "Attack Profil Pic / getBase64Pic: Cache Hit!");
				}
				// A cached string of 20 characters or fewer is not decoded, and the placeholder
				// stays.
				if (base64Picture.length() > 20) {
					// Flag 0 is Base64.DEFAULT.
					byte[] decodedByte = Base64.decode(base64Picture, 0);
					profileBitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
					iVAttProfilPic.setImageBitmap(profileBitmap);
					popUpView(iVAttProfilPic, 0);
				}
			}

		}
		else {
			iVAttProfilPic.setImageResource(R.drawable.new_player);
		}

		// defender profil Picture (User)
		iVDefProfilPic = (ImageView) findViewById(R.id.iVDefProfilPic);
		// Same flow as the attacker picture, for field 30, using onResponseListener3 and
		// receiveGetPicDef.
		if (!Fights[30].equals("0")) {
			iVDefProfilPic.setImageResource(R.drawable.new_player);
			String base64Picture = ActivityMain.getBase64Pic(Fights[30], false, false);
			if(base64Picture.equals("0") || base64Picture.equals("no")) {
				//Try to load new pic
				if (ActivityMain.DebugMode) {
					Log.v("TMP", "Def Profil Pic / getBase64Pic: No Cache Hit, starting download!");
				}
				PicTaskDef = new DownloadTask(ActivityCrewFight.this, getString(R.string.pleaseWaitMsg), onResponseListener3);
				PicTaskDef.paramWorldId = WorldId;
				PicTaskDef.paramFunction = "GETPIC";
				PicTaskDef.paramVersion = "0.762";
				PicTaskDef.paramID = UserID;
				PicTaskDef.paramValue = Fights[30];
				PicTaskDef.paramText = "1";
				PicTaskDef.showWaitDialog = false;
				try {
					PicTaskDef.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
				}
				catch (Exception e) {
					if (ActivityMain.DebugMode) {
						Log.v("ERROR", "Exception: " + e.getMessage());
					}
				}

			}
			else {
				if (ActivityMain.DebugMode) {
					Log.v("TMP", "Def Profil Pic / getBase64Pic: Cache Hit!");
				}
				if (base64Picture.length() > 20) {
					byte[] decodedByte = Base64.decode(base64Picture, 0);
					profileBitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
					iVDefProfilPic.setImageBitmap(profileBitmap);
					popUpView(iVDefProfilPic, 0);
				}
			}

		}
		else {
			iVDefProfilPic.setImageResource(R.drawable.new_player);
		}

		// date
		((TextView) findViewById(R.id.tVDate)).setText(Fights[25]);

		// city
		((TextView) findViewById(R.id.tVCity)).setText(Fights[26]);

		// flag
		((ImageView) findViewById(R.id.iVFlag)).setImageResource(getApplicationContext().getResources().getIdentifier("flag_" + Fights[27], "drawable", getApplicationContext().getPackageName()));

		// attacker member
		((TextView) findViewById(R.id.tVNameAttMember)).setText(Fights[2]);
		LinearLayout linLayAttacker = (LinearLayout) findViewById(R.id.linLayAttacker);
		// Any value other than "m", including an empty field, gives the female figure.
		if (Fights[3].equals("m")) linLayAttacker.setBackgroundResource(R.drawable.org_member_man_full2);
		else linLayAttacker.setBackgroundResource(R.drawable.org_member_woman_full);

		((ImageView) findViewById(R.id.iVAttHealth)).setImageResource(R.drawable.crew_health_start);
		((ImageView) findViewById(R.id.iVAttPower)).setImageResource(R.drawable.crew_force_start);

		// The four checks are independent; a code that matches none leaves the view's image
		// unchanged.
		ImageView iVAttP1 = (ImageView) findViewById(R.id.iVAttP1);
		// at = attack top, ab = attack below, dt = defend top, db = defend below
		if (Fights[13].equals("at")) iVAttP1.setImageResource(R.drawable.org_mission_fight_attack_top);
		if (Fights[13].equals("ab")) iVAttP1.setImageResource(R.drawable.org_mission_fight_attack_kick);
		if (Fights[13].equals("dt")) iVAttP1.setImageResource(R.drawable.org_mission_fight_defend_top);
		if (Fights[13].equals("db")) iVAttP1.setImageResource(R.drawable.org_mission_fight_defend_kick);

		// Each later icon shows the next phase's move: attacker fields 13 to 18 fill P1 to P6.
		ImageView iVAttP2 = (ImageView) findViewById(R.id.iVAttP2);
		if (Fights[14].equals("at")) iVAttP2.setImageResource(R.drawable.org_mission_fight_attack_top);
		if (Fights[14].equals("ab")) iVAttP2.setImageResource(R.drawable.org_mission_fight_attack_kick);
		if (Fights[14].equals("dt")) iVAttP2.setImageResource(R.drawable.org_mission_fight_defend_top);
		if (Fights[14].equals("db")) iVAttP2.setImageResource(R.drawable.org_mission_fight_defend_kick);

		ImageView iVAttP3 = (ImageView) findViewById(R.id.iVAttP3);
		if (Fights[15].equals("at")) iVAttP3.setImageResource(R.drawable.org_mission_fight_attack_top);
		if (Fights[15].equals("ab")) iVAttP3.setImageResource(R.drawable.org_mission_fight_attack_kick);
		if (Fights[15].equals("dt")) iVAttP3.setImageResource(R.drawable.org_mission_fight_defend_top);
		if (Fights[15].equals("db")) iVAttP3.setImageResource(R.drawable.org_mission_fight_defend_kick);

		ImageView iVAttP4 = (ImageView) findViewById(R.id.iVAttP4);
		if (Fights[16].equals("at")) iVAttP4.setImageResource(R.drawable.org_mission_fight_attack_top);
		if (Fights[16].equals("ab")) iVAttP4.setImageResource(R.drawable.org_mission_fight_attack_kick);
		if (Fights[16].equals("dt")) iVAttP4.setImageResource(R.drawable.org_mission_fight_defend_top);
		if (Fights[16].equals("db")) iVAttP4.setImageResource(R.drawable.org_mission_fight_defend_kick);

		ImageView iVAttP5 = (ImageView) findViewById(R.id.iVAttP5);
		if (Fights[17].equals("at")) iVAttP5.setImageResource(R.drawable.org_mission_fight_attack_top);
		if (Fights[17].equals("ab")) iVAttP5.setImageResource(R.drawable.org_mission_fight_attack_kick);
		if (Fights[17].equals("dt")) iVAttP5.setImageResource(R.drawable.org_mission_fight_defend_top);
		if (Fights[17].equals("db")) iVAttP5.setImageResource(R.drawable.org_mission_fight_defend_kick);

		ImageView iVAttP6 = (ImageView) findViewById(R.id.iVAttP6);
		if (Fights[18].equals("at")) iVAttP6.setImageResource(R.drawable.org_mission_fight_attack_top);
		if (Fights[18].equals("ab")) iVAttP6.setImageResource(R.drawable.org_mission_fight_attack_kick);
		if (Fights[18].equals("dt")) iVAttP6.setImageResource(R.drawable.org_mission_fight_defend_top);
		if (Fights[18].equals("db")) iVAttP6.setImageResource(R.drawable.org_mission_fight_defend_kick);

		((TextView) findViewById(R.id.tVAttHealth)).setText(Fights[5] + "%");
		((TextView) findViewById(R.id.tVAttPower)).setText(Fights[4] + " / 20");

		// defender member
		((TextView) findViewById(R.id.tVNameDefMember)).setText(Fights[8]);
		LinearLayout linLayDefender = (LinearLayout) findViewById(R.id.linLayDefender);
		if (Fights[9].equals("m")) linLayDefender.setBackgroundResource(R.drawable.org_member_man_full2);
		else linLayDefender.setBackgroundResource(R.drawable.org_member_woman_full);

		((ImageView) findViewById(R.id.iVDefHealth)).setImageResource(R.drawable.crew_health_start);
		((ImageView) findViewById(R.id.iVDefPower)).setImageResource(R.drawable.crew_force_start);

		// Defender fields 19 to 24 fill P1 to P6 the same way.
		ImageView iVDefP1 = (ImageView) findViewById(R.id.iVDefP1);
		// at = attack top, ab = attack below, dt = defend top, db = defend below
		if (Fights[19].equals("at")) iVDefP1.setImageResource(R.drawable.org_mission_fight_attack_top);
		if (Fights[19].equals("ab")) iVDefP1.setImageResource(R.drawable.org_mission_fight_attack_kick);
		if (Fights[19].equals("dt")) iVDefP1.setImageResource(R.drawable.org_mission_fight_defend_top);
		if (Fights[19].equals("db")) iVDefP1.setImageResource(R.drawable.org_mission_fight_defend_kick);

		ImageView iVDefP2 = (ImageView) findViewById(R.id.iVDefP2);
		if (Fights[20].equals("at")) iVDefP2.setImageResource(R.drawable.org_mission_fight_attack_top);
		if (Fights[20].equals("ab")) iVDefP2.setImageResource(R.drawable.org_mission_fight_attack_kick);
		if (Fights[20].equals("dt")) iVDefP2.setImageResource(R.drawable.org_mission_fight_defend_top);
		if (Fights[20].equals("db")) iVDefP2.setImageResource(R.drawable.org_mission_fight_defend_kick);

		ImageView iVDefP3 = (ImageView) findViewById(R.id.iVDefP3);
		if (Fights[21].equals("at")) iVDefP3.setImageResource(R.drawable.org_mission_fight_attack_top);
		if (Fights[21].equals("ab")) iVDefP3.setImageResource(R.drawable.org_mission_fight_attack_kick);
		if (Fights[21].equals("dt")) iVDefP3.setImageResource(R.drawable.org_mission_fight_defend_top);
		if (Fights[21].equals("db")) iVDefP3.setImageResource(R.drawable.org_mission_fight_defend_kick);

		ImageView iVDefP4 = (ImageView) findViewById(R.id.iVDefP4);
		if (Fights[22].equals("at")) iVDefP4.setImageResource(R.drawable.org_mission_fight_attack_top);
		if (Fights[22].equals("ab")) iVDefP4.setImageResource(R.drawable.org_mission_fight_attack_kick);
		if (Fights[22].equals("dt")) iVDefP4.setImageResource(R.drawable.org_mission_fight_defend_top);
		if (Fights[22].equals("db")) iVDefP4.setImageResource(R.drawable.org_mission_fight_defend_kick);

		ImageView iVDefP5 = (ImageView) findViewById(R.id.iVDefP5);
		if (Fights[23].equals("at")) iVDefP5.setImageResource(R.drawable.org_mission_fight_attack_top);
		if (Fights[23].equals("ab")) iVDefP5.setImageResource(R.drawable.org_mission_fight_attack_kick);
		if (Fights[23].equals("dt")) iVDefP5.setImageResource(R.drawable.org_mission_fight_defend_top);
		if (Fights[23].equals("db")) iVDefP5.setImageResource(R.drawable.org_mission_fight_defend_kick);

		ImageView iVDefP6 = (ImageView) findViewById(R.id.iVDefP6);
		if (Fights[24].equals("at")) iVDefP6.setImageResource(R.drawable.org_mission_fight_attack_top);
		if (Fights[24].equals("ab")) iVDefP6.setImageResource(R.drawable.org_mission_fight_attack_kick);
		if (Fights[24].equals("dt")) iVDefP6.setImageResource(R.drawable.org_mission_fight_defend_top);
		if (Fights[24].equals("db")) iVDefP6.setImageResource(R.drawable.org_mission_fight_defend_kick);

		((TextView) findViewById(R.id.tVDefHealth)).setText(Fights[11] + "%");
		((TextView) findViewById(R.id.tVDefPower)).setText(Fights[10] + " / 20");

		((ImageView) findViewById(R.id.iVTarget)).setImageResource(R.drawable.org_mission_fight_empty);

		((ImageView) findViewById(R.id.iVPlayBtn)).setImageResource(R.drawable.arrow_right);

		// Declared final so the click listener can disable the area after phase 6.
		final LinearLayout linLayButtonStart = (LinearLayout) findViewById(R.id.linLayButtonStart);
		linLayButtonStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A tap during playback raises AniFightPhase by one, and the next tick raises it
				// again, so a tap skips a phase. For example, at phase 2 a tap shows 3, and the
				// next tick plays phase 4.
				if (AniFightPhase > 0) {
					if (AniFightPhase < 6) {
						AniFightPhase++;
						TextView tVPhaseCounter = (TextView) findViewById(R.id.tVPhaseCounter);
						tVPhaseCounter.setText(String.valueOf(AniFightPhase));
						popUpView(tVPhaseCounter, 0);
					}
					else {
						// After phase 6, taps disable the start area. Only the dialog at the end
						// of the fight enables it again, by either button or by cancelling.
						linLayButtonStart.setEnabled(false);
					}
				}
				else {
					Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
					linLayButtonStart.startAnimation(animation);
					// Removing before posting leaves a single pending tick; the first phase starts
					// one second after the tap.
					tickHandler.removeCallbacks(secTickTimer);
					tickHandler.postDelayed(secTickTimer, 1000);
					((ImageView) findViewById(R.id.iVPlayBtn)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.tVPhaseCounter)).setVisibility(View.VISIBLE);
					// The area stays dimmed during playback; the tick that ends the playback
					// restores full opacity.
					findViewById(R.id.linLayButtonStart).setAlpha(0.2f);
				}
			}
		});

		// Sets the initial state. A parse failure keeps the fields assigned before it and the
		// defaults for the rest. For example, a bad field 11 keeps attHealth from field 5 but
		// leaves defHealth at 100 and both powers at 1.
		try {
			attHealth = Integer.parseInt(Fights[5]);
			defHealth = Integer.parseInt(Fights[11]);
			attPower = Integer.parseInt(Fights[4]);
			defPower = Integer.parseInt(Fights[10]);
		}
		catch (NumberFormatException nfe) {
			if (ActivityMain.DebugMode) {
				Log.v("VermeerTag", "ERROR: Exception: " + nfe.getMessage());
			}
		}

		//cancel
		ImageView iVCancel = (ImageView) findViewById(R.id.iVMemberClose);
		iVCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The punch plays first, and finish waits 300 ms so the animation can be seen.
				playPunch(v);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						finish();
					}
				}, 300);
			}
		});

		//Text
		TextView tVAttackHead = (TextView) findViewById(R.id.tVAttackHead);
		TextView tVDefendHead = (TextView) findViewById(R.id.tVDefendHead);

		// Field 28 of "d" colours the attacker head red and the defender head green; any other
		// value leaves both heads as they are.
		if(Fights[28].equals("d")) {
			tVAttackHead.setBackgroundResource(R.drawable.window_background_red_harvest);
			tVDefendHead.setBackgroundResource(R.drawable.window_background_green_sml);
		}


		// Head
		TextView tVHead = (TextView) findViewById(R.id.tVHead);
		// Default heading, replaced below by mission-specific text. An unknown mission type keeps
		// this "fight / type" form.
		tVHead.setText(getString(R.string.fight) + " / " + Fights[31]);

		if (Fights[31].equals("bodyguard")) {
			tVHead.setText(getString(R.string.crewMissionBodyguardMis));
		}
		else if (Fights[31].equals("protectCity")) {
			tVHead.setText(getString(R.string.crewMissionTradeProtectMis));
		}
		else if (Fights[31].equals("protectPlant")) {
			tVHead.setText(getString(R.string.crewMissionPlantProtectMis));
		}
		else if (Fights[31].equals("protectGallery")) {
			tVHead.setText(getString(R.string.crewMissionGalleryProtectMis));
		}
		else if (Fights[31].equals("sabotage")) {
			tVHead.setText(getString(R.string.crewMissionFieldSabotageMis));
		}
		else if (Fights[31].equals("wooWorkers")) {
			tVHead.setText(getString(R.string.crewMissionWooWorkersMis));
		}
		else if (Fights[31].equals("stealGoods")) {
			tVHead.setText(getString(R.string.crewMissionStealFromFieldMis));
		}
		else if (Fights[31].equals("stealMoney")) {
			tVHead.setText(getString(R.string.crewMissionStealMoneyMis));
		}
		else if (Fights[31].equals("stealPainting")) {
			tVHead.setText(getString(R.string.crewMissionStealPaintingMis));
		}
		else if (Fights[31].equals("stealGallery")) {
			tVHead.setText(getString(R.string.crewMissionStealPaintingGalleryMis));
		}
		else {
			tVHead.setText(getString(R.string.fight) + " / " + Fights[31]);
		}


		ImageView iVHelp = (ImageView) findViewById(R.id.iVHelp);
		final LinearLayout LinLayHelpFight = (LinearLayout) findViewById(R.id.LinLayHelpFight);
		// The help button toggles the help panel between shown and gone. With help turned off, the
		// button is hidden and gets no listener.
		if (WorldShowHelp) {
			iVHelp.setVisibility(View.VISIBLE);
			iVHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (LinLayHelpFight.getVisibility() == View.VISIBLE) {
						LinLayHelpFight.setVisibility(View.GONE);
					}
					else {
						LinLayHelpFight.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		else iVHelp.setVisibility(View.GONE);

	}

	@Override
	public void onBackPressed() {
		// Clearing tickHandler stops a queued phase tick from firing after the screen is left.
		super.onBackPressed();
		tickHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the global music setting is on, music runs only while this screen is in the
		// foreground: started on each resume and stopped on each pause.
		if (WorldMusic) startService(new Intent(this, ServiceBackgroundMusic.class));
	}

	@Override
	public void onPause() {
		super.onPause();
		if (WorldMusic) stopService(new Intent(this, ServiceBackgroundMusic.class));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared here as well, because the activity can be destroyed without the back key.
		tickHandler.removeCallbacksAndMessages(null);
	}

    /**
     * Move codes of the current phase, set in AnimatePhase and compared to decide the hits.
     */
    private String moveAtt = "";
	private String moveDef = "";
	/**
	 * Filled from the intent in onCreate; the empty array is only the value before that.
	 */
	String[] Fights = {};


	/**
	 * Plays one phase; the timer calls it with 1 to 6. Phase 1 shrinks away the icons of phases 2
	 * to 6, 200 ms apart, and leaves only the first pair. Later phases hide all twelve icons at
	 * once and then pop up their own pair.
	 */
	public void AnimatePhase(final int Phase) {

		if (Phase == 1) {
			popDownView(findViewById(R.id.iVAttP2), 0);
            popDownView(findViewById(R.id.iVAttP3), 200);
            popDownView(findViewById(R.id.iVAttP4), 400);
            popDownView(findViewById(R.id.iVAttP5), 600);
            popDownView(findViewById(R.id.iVAttP6), 800);

			popDownView(findViewById(R.id.iVDefP2), 0);
            popDownView(findViewById(R.id.iVDefP3), 200);
            popDownView(findViewById(R.id.iVDefP4), 400);
            popDownView(findViewById(R.id.iVDefP5), 600);
            popDownView(findViewById(R.id.iVDefP6), 800);
		}
		else {
			findViewById(R.id.iVAttP1).setVisibility(View.INVISIBLE);
			findViewById(R.id.iVAttP2).setVisibility(View.INVISIBLE);
            findViewById(R.id.iVAttP3).setVisibility(View.INVISIBLE);
            findViewById(R.id.iVAttP4).setVisibility(View.INVISIBLE);
            findViewById(R.id.iVAttP5).setVisibility(View.INVISIBLE);
            findViewById(R.id.iVAttP6).setVisibility(View.INVISIBLE);

            findViewById(R.id.iVDefP1).setVisibility(View.INVISIBLE);
            findViewById(R.id.iVDefP2).setVisibility(View.INVISIBLE);
            findViewById(R.id.iVDefP3).setVisibility(View.INVISIBLE);
            findViewById(R.id.iVDefP4).setVisibility(View.INVISIBLE);
            findViewById(R.id.iVDefP5).setVisibility(View.INVISIBLE);
            findViewById(R.id.iVDefP6).setVisibility(View.INVISIBLE);
		}

		// Phase n uses attacker field 12+n and defender field 18+n; phase 3, for example, reads
		// fields 15 and 21.
		if (Phase == 1) {
            iVFighAniAtt = (ImageView) findViewById(R.id.iVAttP1);
            moveAtt = Fights[13];
            iVFighAniDef = (ImageView) findViewById(R.id.iVDefP1);
            moveDef = Fights[19];
        }
		if (Phase == 2) {
			iVFighAniAtt = (ImageView) findViewById(R.id.iVAttP2);
            moveAtt = Fights[14];
            iVFighAniDef = (ImageView) findViewById(R.id.iVDefP2);
            moveDef = Fights[20];
		}
		if (Phase == 3) {
			iVFighAniAtt = (ImageView) findViewById(R.id.iVAttP3);
            moveAtt = Fights[15];
            iVFighAniDef = (ImageView) findViewById(R.id.iVDefP3);
            moveDef = Fights[21];
		}
		if (Phase == 4) {
			iVFighAniAtt = (ImageView) findViewById(R.id.iVAttP4);
            moveAtt = Fights[16];
            iVFighAniDef = (ImageView) findViewById(R.id.iVDefP4);
            moveDef = Fights[22];
		}
		if (Phase == 5) {
			iVFighAniAtt = (ImageView) findViewById(R.id.iVAttP5);
            moveAtt = Fights[17];
            iVFighAniDef = (ImageView) findViewById(R.id.iVDefP5);
            moveDef = Fights[23];
		}
		if (Phase == 6) {
			iVFighAniAtt = (ImageView) findViewById(R.id.iVAttP6);
            moveAtt = Fights[18];
            iVFighAniDef = (ImageView) findViewById(R.id.iVDefP6);
            moveDef = Fights[24];
		}
		iVFighAniAtt.setAlpha(1.0f);
		popUpView(iVFighAniAtt, 500);
		iVFighAniDef.setAlpha(1.0f);
		popUpView(iVFighAniDef, 500);

		if(ActivityMain.DebugMode) {
			Log.v("VermeerTag", "Att: " + moveAtt);
		}

		int[] location = new int[2];
		iVFighAniAtt.getLocationOnScreen(location);


		final LinearLayout linLayAtt = (LinearLayout) findViewById(R.id.linLayAtt);
		final LinearLayout linLayDef = (LinearLayout) findViewById(R.id.linLayDef);


		// a move hits unless the opponent defends at the same height
		Boolean AnimateAtt = false;
		// Only the two attack codes can hit. Example: attacker "at" against defender "db" hits,
		// since the defender guards below, and "db" is no attack, so AnimateDef stays false. Two
		// attacks at the same height both hit.
		if (moveAtt.equals("at") && !moveDef.equals("dt")) {
			AnimateAtt = true;
		}
		if (moveAtt.equals("ab") && !moveDef.equals("db")) {
			AnimateAtt = true;
		}

		Boolean AnimateDef = false;
		if (moveDef.equals("at") && !moveAtt.equals("dt")) {
			AnimateDef = true;
		}
		if (moveDef.equals("ab") && !moveAtt.equals("db")) {
			AnimateDef = true;
		}

		//Animate
		if(AnimateAtt) {

			// A hit sets the long delay, so the next tick comes after its end.
			LastFightPhaseLong = true;

            // AnimationSet(false) lets each child keep its own timing. The slide moves the
            // attacker block 180 dp right from 1000 to 3000 ms, and the fade runs from 3000 to
            // 3500 ms.
            AnimationSet AniSet = new AnimationSet(false);

            Animation BasicAnimation = new TranslateAnimation(0, dpToPx(180), 0, 0);
            BasicAnimation.setDuration(2000);
            BasicAnimation.setStartOffset(1000);

            AniSet.addAnimation(BasicAnimation);

            Animation Ani2 = new AlphaAnimation(1, 0f);
			Ani2.setStartOffset(3000);
            Ani2.setDuration(500);
            AniSet.addAnimation(Ani2);

			// At 3000 ms, when the slide arrives, the defender's panel switches to the attack
			// background for 3500 ms and then back to the grey border.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					final LinearLayout linLayBackDef = (LinearLayout) findViewById(R.id.linLayBackDef);
					linLayBackDef.setBackgroundResource(R.drawable.window_background_msg_attack);
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						public void run() {
							linLayBackDef.setBackgroundResource(R.drawable.window_background_grey_border);
						}
					}, 3500);
                }
            }, 3000);


            AniSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					iVFighAniAtt.setVisibility(View.INVISIBLE);

					TextView tTmpView = (TextView) findViewById(R.id.tVDefHealth);
					// Only the displayed value is clamped at zero; defHealth itself is not. With
					// defHealth 10 and attPower 15, the text counts from 10% down to 0%, while
					// defHealth becomes -5.
					int Diff = defHealth - attPower;
					if (Diff < 0) Diff = 0;
					AnimateValueChange(tTmpView, defHealth, Diff, "%");
					Animation aniShares = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.new_text_ani_shares);
					aniShares.setStartOffset(0);
					tTmpView.startAnimation(aniShares);
					aniShares.setFillAfter(false);

					defHealth -= attPower;
					shot(findViewById(R.id.tVDefHealth), attPower, false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});


			linLayAtt.startAnimation(AniSet);  // start animation

        }
        else {

			// no hit, the next phase follows sooner
			LastFightPhaseLong = false;

			// A miss only nudges the block 40 dp between 1000 and 2000 ms and fades it out by 2500
			// ms; health is not touched.
			AnimationSet AniSet = new AnimationSet(false);
			Animation BasicAnimation = new TranslateAnimation(0, dpToPx(40), 0, 0);
			BasicAnimation.setDuration(1000);
			BasicAnimation.setStartOffset(1000);
			AniSet.addAnimation(BasicAnimation);
			Animation Ani2 = new AlphaAnimation(1, 0f);
			Ani2.setStartOffset(2000);
			Ani2.setDuration(500);
			AniSet.addAnimation(Ani2);
			AniSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					iVFighAniAtt.setVisibility(View.INVISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			linLayAtt.startAnimation(AniSet);  // start animation


		}

		// This branch runs after the attacker's, so a defender hit sets LastFightPhaseLong to true
		// even after an attacker miss. A defender miss leaves it as the attacker branch set it.
		if(AnimateDef) {

			LastFightPhaseLong = true;
			AnimationSet AniSet = new AnimationSet(false);
			// The defender block slides 180 dp left. Its fade starts at 2500 ms, so the set ends
			// at 3000 ms, half a second before an attacker hit ends.
			Animation BasicAnimation = new TranslateAnimation(0, dpToPx(-180), 0, 0);
			BasicAnimation.setDuration(2000);
			BasicAnimation.setStartOffset(1000);
			AniSet.addAnimation(BasicAnimation);
			Animation Ani2 = new AlphaAnimation(1, 0f);
			Ani2.setStartOffset(2500);
			Ani2.setDuration(500);
			AniSet.addAnimation(Ani2);

			// The attacker's panel flashes with the same timing: from 3000 ms, for 3500 ms.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					final LinearLayout linLayBackAtt = (LinearLayout) findViewById(R.id.linLayBackAtt);
					linLayBackAtt.setBackgroundResource(R.drawable.window_background_msg_attack);
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						public void run() {
							linLayBackAtt.setBackgroundResource(R.drawable.window_background_grey_border);
						}
					}, 3500);
				}
			}, 3000);


			AniSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {


					iVFighAniDef.setVisibility(View.INVISIBLE);


					TextView tTmpView = (TextView) findViewById(R.id.tVAttHealth);
					// Clamped for display only; attHealth itself can drop below zero.
					int Diff = attHealth - defPower;
					if (Diff < 0) Diff = 0;
					AnimateValueChange(tTmpView, attHealth, Diff, "%");


					Animation aniShares = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.new_text_ani_shares);
					aniShares.setStartOffset(0);
					tTmpView.startAnimation(aniShares);
					aniShares.setFillAfter(false);
					attHealth -= defPower;
					// Unlike the attacker hit, the particles start from the health icon rather
					// than the text and use the other angle range in shot.
					shot(findViewById(R.id.iVAttHealth), defPower, true);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});


			linLayDef.startAnimation(AniSet);  // start animation

		}
		else {

            // Defender miss: a 40 dp nudge to the left, with the same timing as the attacker miss.
            AnimationSet AniSet = new AnimationSet(false);
            Animation BasicAnimation = new TranslateAnimation(0, dpToPx(-40), 0, 0);
            BasicAnimation.setDuration(1000);
            BasicAnimation.setStartOffset(1000);
            AniSet.addAnimation(BasicAnimation);
            Animation Ani2 = new AlphaAnimation(1, 0f);
            Ani2.setStartOffset(2000);
            Ani2.setDuration(500);
            AniSet.addAnimation(Ani2);
            AniSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    iVFighAniDef.setVisibility(View.INVISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            linLayDef.startAnimation(AniSet);  // start animation

        }
	}

	//Timer
	private Handler tickHandler = new Handler();

	//Timer
	private Runnable secTickTimer = new Runnable() {

		// One tick of the playback; it reposts itself until the phase count passes 6.
		@Override
		public void run() {


			AniFightPhase++;

			// At phase 1, health and power are parsed and shown again. This undoes the hits of an
			// earlier playback, so a replay starts from the record.
			if(AniFightPhase == 1) {
				try {
					attHealth = Integer.parseInt(Fights[5]);
					defHealth = Integer.parseInt(Fights[11]);
					attPower = Integer.parseInt(Fights[4]);
					defPower = Integer.parseInt(Fights[10]);
				}
				catch (NumberFormatException nfe) {
					if(ActivityMain.DebugMode) {
						Log.v("VermeerTag", "ERROR: Exception: " + nfe.getMessage());
					}
				}

				((TextView) findViewById(R.id.tVAttHealth)).setText(Fights[5] + "%");
				((TextView) findViewById(R.id.tVDefHealth)).setText(Fights[11] + "%");
			}


			TextView tVPhaseCounter = (TextView) findViewById(R.id.tVPhaseCounter);

			if(AniFightPhase < 7) {
				tVPhaseCounter.setVisibility(View.VISIBLE);

				popUpView(tVPhaseCounter, 0);
				tVPhaseCounter.setText(String.valueOf(AniFightPhase));
				// AnimatePhase runs before the delay below is chosen, so LastFightPhaseLong
				// already reflects this phase.
				AnimatePhase(AniFightPhase);

			}

			// The delay depends on whether a move hit. A hit needs 1000 ms before moving, 2000 ms
			// to move and 500 ms to fade, ending at 3500 ms, so 5000 ms is allowed. Two misses
			// end at 2500 ms, so 3000 ms is allowed.
			if(AniFightPhase < 7) {
				if(LastFightPhaseLong) {
					tickHandler.postDelayed(secTickTimer, 5000);
				}
				else {
					tickHandler.postDelayed(secTickTimer, 3000);
				}
			}
			else {
				// The tick after phase 6 ends the playback: the play arrow comes back and the
				// counter is emptied and hidden.
				findViewById(R.id.iVPlayBtn).setVisibility(View.VISIBLE);
				tVPhaseCounter.setText("");
				tVPhaseCounter.setVisibility(View.INVISIBLE);


				// Returning to 0 sends the next start tap through the start branch, which replays
				// from phase 1.
				AniFightPhase = 0;
				findViewById(R.id.linLayButtonStart).setAlpha(1.0f);


				String YourServant = "";
				String EnemyServant = "";


				// Field 28 of "a" means the user owns the attacking member; any other value treats
				// the user as the defender. With "d", for example, the dialog names field 8 as
				// yours and field 2 as the enemy.
				if(Fights[28].equals("a")) {
					YourServant = Fights[2];
					EnemyServant = Fights[8];
				}
				else {
					YourServant = Fights[8];
					EnemyServant = Fights[2];
				}

				//Msg
				try {
					// Yes, No and cancelling re-enable the start area. Yes also asks the server
					// to adopt the strategy for the fight id in field 0.
					new AlertDialog.Builder(ActivityCrewFight.this).setMessage(getString(R.string.crewMissionOptimizeStrategy, YourServant, EnemyServant)).setCancelable(true).setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							//Optimize Strategy
							ActionTask = new DownloadTask(ActivityCrewFight.this, getString(R.string.pleaseWaitMsg), onResponseListener4);
							ActionTask.paramFunction = "ORGMEMBERSETFIGHTDATA";
							ActionTask.paramVersion = "0.762";
							ActionTask.paramID = UserID;
							ActionTask.paramValue = Fights[0];
							ActionTask.paramText = "--adopt---";
							ActionTask.paramWorldId = WorldId;
							try {
								ActionTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
							}
							catch (Exception e) {
								if(ActivityMain.DebugMode) {
									Log.v("VermeerTag", "Exception: " + e.getMessage());
								}
							}

							findViewById(R.id.linLayButtonStart).setEnabled(true);

						}


					}).setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							findViewById(R.id.linLayButtonStart).setEnabled(true);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							findViewById(R.id.linLayButtonStart).setEnabled(true);
						}
					}).show();

				}
				catch(Exception e) {
					if (ActivityMain.DebugMode) {
						Log.v("VermeerTag", "ERROR: Exception: " + e.getMessage());
					}
				}


			}
		}
	};


	protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {

		@Override
		public void onSuccess() {

		}

		@Override
		public void onFailure(String reason) {

		}


	};

	/**
	 * Runs when the attacker picture download succeeds; the GETPIC check makes sure the task was
	 * set up as a picture request.
	 */
	protected DownloadTask.OnResponseListener onResponseListener2 = new DownloadTask.OnResponseListener() {
		@Override
		public void onSuccess() {
			if (PicTaskAtt.paramFunction.equals("GETPIC")) {
				receiveGetPicAtt(PicTaskAtt.result, PicTaskAtt.paramText);
			}
		}

		@Override
		public void onFailure(String reason) {

		}


	};

	/**
	 * Same as above, for the defender picture task.
	 */
	protected DownloadTask.OnResponseListener onResponseListener3 = new DownloadTask.OnResponseListener() {
		@Override
		public void onSuccess() {
			if (PicTaskDef.paramFunction.equals("GETPIC")) {
				receiveGetPicDef(PicTaskDef.result, PicTaskDef.paramText);
			}
		}

		@Override
		public void onFailure(String reason) {

		}


	};


	protected DownloadTask.OnResponseListener onResponseListener4 = new DownloadTask.OnResponseListener() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onFailure(String reason) {

		}
	};


	/**
	 * Acts only on a JSON reply whose RequestResult is "getPicResult". The picture goes on the
	 * attacker view only when updateImageView is "1", and within that branch it is always stored
	 * in the shared picture cache under pictureUid. Any parse error or missing key is swallowed,
	 * and the placeholder stays.
	 */
	public void receiveGetPicAtt(String result, String updateImageView) {
		try {
			JSONObject RESULT = new JSONObject(result);
			if (RESULT.has("RequestResult")) {
				if (RESULT.getString("RequestResult").equals("getPicResult")) {
					if (updateImageView.equals("1")) {
						byte[] decodedByte = Base64.decode(RESULT.getString("picture"), 0);
						profileBitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
						iVAttProfilPic.setImageBitmap(profileBitmap);
					}
					ActivityMain.saveBase64Pic(RESULT.getString("pictureUid"), RESULT.getString("picture"));

				}
			}
		}
		catch (Exception e) {
			if (ActivityMain.DebugMode) {
				Log.v("ERROR", "Exception JSON..." + e.getMessage());
			}
		}
	}

	/**
	 * Mirror of receiveGetPicAtt for the defender view.
	 */
	public void receiveGetPicDef(String result, String updateImageView) {
		try {
			JSONObject RESULT = new JSONObject(result);
			if (RESULT.has("RequestResult")) {
				if (RESULT.getString("RequestResult").equals("getPicResult")) {
					if (updateImageView.equals("1")) {
						byte[] decodedByte = Base64.decode(RESULT.getString("picture"), 0);
						profileBitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
						iVDefProfilPic.setImageBitmap(profileBitmap);
					}
					ActivityMain.saveBase64Pic(RESULT.getString("pictureUid"), RESULT.getString("picture"));

				}
			}
		}
		catch (Exception e) {
			if (ActivityMain.DebugMode) {
				Log.v("ERROR", "Exception JSON..." + e.getMessage());
			}
		}
	}


	/**
	 * Counts the text from one integer to another over one second. The default-locale
	 * DecimalFormat adds grouping, so 1500 shows as "1,500" in an English locale. The suffix is
	 * added to every frame, so 40 to 25 steps from "40%" down to "25%".
	 */
	private void AnimateValueChange(final TextView valueView, int from, int to, final String suffix) {

		final DecimalFormat nf = new DecimalFormat();

		ValueAnimator valueAnimation = ValueAnimator.ofInt(from, to);
		valueAnimation.setDuration(1000);
		valueAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimation) {
				valueView.setText(nf.format(valueAnimation.getAnimatedValue()) + suffix);
			}
		});
		valueAnimation.start();

	}

	/**
	 * Plays the shared punch animation on any view as tap feedback.
	 */
	public void playPunch(View v) {
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.punch);
		v.startAnimation(animation);
	}

	/**
	 * Pops a view in: it scales from 0 to 1.2 about its centre in 300 ms, then shrinks back to 1
	 * in 100 ms. A view not yet laid out, as in onCreate, has width 0 and is just made visible
	 * without animation.
	 */
	public void popUpView(final View view, int startOffset) {

		int diameter = view.getWidth();
		int radius = view.getHeight();

		if(diameter == 0) {
			view.setVisibility(View.VISIBLE);
			return;
		}

		// Pivot values are absolute pixels; a 120 by 80 view, for example, scales about (60, 40).
		final ScaleAnimation animation = new ScaleAnimation(0f, 1.2f, 0f, 1.2f, Math.round(diameter/2), Math.round(radius/2));
		animation.setDuration(300);
		animation.setStartOffset(startOffset);
		animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {

				int diameter = view.getWidth();
				int radius = view.getHeight();

				final ScaleAnimation shrinkAnimation = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Math.round(diameter/2), Math.round(radius/2));
				shrinkAnimation.setDuration(100);
				shrinkAnimation.setFillAfter(false);
				view.startAnimation(shrinkAnimation);
            }

			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationStart(Animation animation) { }
		});

		// Clearing first stops a running scale from competing with the new one.
		view.clearAnimation();
		view.startAnimation(animation);

		// Fill-after holds the 1.2 scale until the shrink animation replaces it.
		animation.setFillAfter(true);

		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Shrinks a view to nothing about its centre in 300 ms after startOffset and marks it
	 * invisible at the end, so it stays hidden once the animation is gone.
	 */
	public void popDownView(final View view, int startOffset) {

		int diameter = view.getWidth();
		int radius = view.getHeight();

		final ScaleAnimation animation = new ScaleAnimation(1f, 0f, 1f, 0f, Math.round(diameter/2), Math.round(radius/2));
		animation.setDuration(300);
		animation.setStartOffset(startOffset);
		animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.INVISIBLE);
            }

			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationStart(Animation animation) { }
		});

		view.clearAnimation();
		view.startAnimation(animation);

		animation.setFillAfter(false);
	}

	/**
	 * Converts dp to whole pixels using the screen density in dpi over the 160 dpi baseline,
	 * rounded down. At 480 dpi, 180 dp gives 180 * 3 = 540 px; at 420 dpi, 40 dp gives
	 * floor(105.0) = 105 px.
	 */
	public int dpToPx(int dp) {
		getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
		int px = (int) Math.floor(dp * (getResources().getDisplayMetrics().densityDpi / 160f));
		return px;
	}

	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset: 32
	 * characters, with each byte padded to two digits, so byte 0x0a gives "0a". Returns an empty
	 * string when MD5 is not available.
	 */
	public static final String md5(final String s) {
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2) h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Emits heart particles from the anchor for one second; number is both the particle pool size
	 * and the per-second rate. self picks the angle range: 0 to 100 degrees from the attacker's
	 * own icon, 80 to 180 from the defender's text. Both drift under a weak acceleration at 90
	 * degrees and fade over the last 300 ms of each particle's one-second life.
	 */
	public void shot(View anchor, int number, boolean self) {

		if(self) {
			ParticleSystem ps = new ParticleSystem(this, number, R.drawable.heart_particle, 1000);
			ps.setSpeedModuleAndAngleRange(0f, 0.2f, 0, 100)
					.setRotationSpeed(100)
					.setAcceleration(0.00005f, 90)
					.setFadeOut(300,  new AccelerateInterpolator())
					.emit(anchor, number, 1000);
		}
		else {
			ParticleSystem ps = new ParticleSystem(this, number, R.drawable.heart_particle, 1000);
			ps.setSpeedModuleAndAngleRange(0f, 0.2f, 80, 180)
					.setRotationSpeed(100)
					.setAcceleration(0.00005f, 90)
					.setFadeOut(300,  new AccelerateInterpolator())
					.emit(anchor, number, 1000);
		}
	}

}
