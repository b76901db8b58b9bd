package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import org.json.JSONObject;

/**
 * Shows the outcome of crew actions. Each receive method accepts one server reply and acts only
 * when its FUN names that method's action. RES "Ok" gives a success message; any other RES is
 * mapped to a known error text or shown as sent. Every result dialog's OK button closes the dialog
 * the action was started from.
 */
public class ActivityCrew extends Activity {

	/**
	 * Closed by the OK of the hire result and of a successful abort while paramText is "recruit".
	 * It must be non-null by the time such a button is pressed.
	 */
	private Dialog recruitDialog;
	/**
	 * Closed by the OK of abort results. For a successful abort, this happens only when paramText
	 * is not "recruit".
	 */
	private Dialog memberDialog;
	/**
	 * Closed by the OK of sell, train, bodyguard, fight data, protect, gallery, sabotage, woo
	 * workers and share bashing results.
	 */
	private Dialog memberMissionDialog;
	
	/**
	 * Its paramText is read by the sell and abort handlers to pick the message and which dialog to
	 * close.
	 */
	private DownloadTask ActionTask;
	
	/**
	 * Handles the OrgHireMember reply. It maps low silver, low gold and recruit-not-available to
	 * their texts.
	 */
	private void receiveOrgHireMember(String result) {
		try {
			// A null or non-JSON reply throws here and falls through to the catch.
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			// A reply for another FUN, or one without RES, is ignored silently. This lets several
			// handlers be tried on the same reply.
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgHireMember")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewRecruiJoined);
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	// OK also closes the form that started the request.
							        	// Because the dialog is cancelable, leaving it with Back
							        	// skips this and keeps recruitDialog open. The isShowing
							        	// guard avoids dismissing a form that is already closed.
							        	if(recruitDialog.isShowing()) { recruitDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							// The codes are distinct, so at most one of these assignments fires
							// and their order does not matter.
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughSilver")) { ErrorText = getString(R.string.failLowSilver); }
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughGold")) { ErrorText = getString(R.string.failLowGold); }
							if(jObMainObject.getString("RES").equals("ErrorRecruitNotAvailable")) { ErrorText = getString(R.string.crewRecruiNotAvailable); }
							// The empty string marks "no known code matched", so an unknown RES is
							// shown to the user verbatim. If a mapped resource were itself empty,
							// the raw code would be shown instead.
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(recruitDialog.isShowing()) { recruitDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any parse failure, missing key or null reaches here and shows nothing to the user.
			// It is logged only when ActivityMain.DebugMode evaluates to true.
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * Handles the OrgSellMember reply. ErrorMemberChanged and ErrorMemberNotAvailable both show
	 * the same text.
	 */
	private void receiveSellMember(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgSellMember")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewMissionInSellInfo);
							// paramText "goGold" selects the gold wording. A null ActionTask or
							// paramText throws inside the try, which ends in the catch with no
							// dialog shown.
							if(ActionTask.paramText.equals("goGold")) { Message = getString(R.string.crewMissionInSellInfoGold); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorMemberChanged")) { ErrorText = getString(R.string.crewMissionSellNA); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionSellNA); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * Handles the OrgSellMemberAbort reply. The success path picks which form to close from
	 * paramText; the error path always closes memberDialog.
	 */
	private void receiveSellMemberAbort(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgSellMemberAbort")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewMissionSellAbort);
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
									// paramText is read when the button is pressed, not when the
									// reply arrived, so it follows whatever task ActionTask holds
									// by then. "recruit" closes recruitDialog; any other value
									// closes memberDialog. This runs after the surrounding try has
									// returned, so a null ActionTask or paramText throws here
									// uncaught.
									if(ActionTask.paramText.equals("recruit")) { if(recruitDialog.isShowing()) { recruitDialog.dismiss(); }
									} else { if(memberDialog.isShowing()) { memberDialog.dismiss(); }}
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorMemberChanged")) { ErrorText = getString(R.string.crewMissionAbortError); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionAbortError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberDialog.isShowing()) { memberDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * Handles the OrgTrainMember reply. It maps low silver and member-not-available.
	 */
	private void receiveTrainMember(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgTrainMember")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewMissionTrainStarted);
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughSilver")) { ErrorText = getString(R.string.failLowSilver); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionTrainError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * Handles the OrgMemberStartBodyguard reply. It maps low silver, low gold and
	 * member-not-available.
	 */
	private void receiveMemberBodyguard(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgMemberStartBodyguard")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewMissionBodyguardStarted);
							// The presence of "doubled" selects the doubled text, whatever value
							// it carries.
							if(jObMainObject.has("doubled")) { Message = getString(R.string.crewMissionBodyguardStartDoubled); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughSilver")) { ErrorText = getString(R.string.failLowSilver); }
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughGold")) { ErrorText = getString(R.string.failLowGold); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionTrainError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * Handles the OrgMemberSetFightData reply. Only ErrorMemberNotAvailable has its own text.
	 */
	private void receiveSetFightData(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgMemberSetFightData")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewMissionFightSaved);
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionTrainError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * Handles the OrgMemberStartProtect reply. The success text depends on "kind" and on whether
	 * "doubled" is present.
	 */
	private void receiveProtect(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgMemberStartProtect")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = "";
							// On "Ok" the reply must carry "kind". If it is absent, getString
							// throws, the catch swallows it, and no dialog appears at all. A kind
							// other than Plantage, Mine or Trade leaves Message empty and shows a
							// blank dialog.
							if(jObMainObject.getString("kind").equals("Plantage")) {
								// Only the presence of "doubled" matters, not its value, so even
								// "doubled": false picks the doubled text.
								if(jObMainObject.has("doubled")) { Message = getString(R.string.crewMissionPlantProtectStartDoubled);
								} else { Message = getString(R.string.crewMissionPlantProtectStart); }
							}
							if(jObMainObject.getString("kind").equals("Mine")) {
								if(jObMainObject.has("doubled")) { Message = getString(R.string.crewMissionMineProtectStartDoubled);
								} else { Message = getString(R.string.crewMissionMineProtectStart); }
							}
							if(jObMainObject.getString("kind").equals("Trade")) {
								if(jObMainObject.has("doubled")) { Message = getString(R.string.crewMissionTradeProtectStartDoubled);
								} else { Message = getString(R.string.crewMissionTradeProtectStart); }
							}
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughSilver")) { ErrorText = getString(R.string.failLowSilver); }
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughGold")) { ErrorText = getString(R.string.failLowGold); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionTrainError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * Handles the OrgMemberStartGuardGallery reply. It adds ErrorMaxGuardsReached to the usual
	 * silver, gold and availability codes.
	 */
	private void receiveGuardGallery(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgMemberStartGuardGallery")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewMissionGalleryProtectStarted);
							// As with bodyguard, the presence of "doubled" alone switches the
							// message.
							if(jObMainObject.has("doubled")) { Message = getString(R.string.crewMissionGalleryProtectStartDoubled); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughSilver")) { ErrorText = getString(R.string.failLowSilver); }
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughGold")) { ErrorText = getString(R.string.failLowGold); }
							if(jObMainObject.getString("RES").equals("ErrorMaxGuardsReached")) { ErrorText = getString(R.string.failMaxGuards); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionTrainError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * Handles the OrgMemberStartSabotage reply. It maps low silver and member-not-available.
	 */
	private void receiveSabotage(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgMemberStartSabotage")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							// Success always shows this one message, whatever else the reply
							// contains.
							String Message = getString(R.string.crewMissionSabotageStartMine);
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughSilver")) { ErrorText = getString(R.string.failLowSilver); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionTrainError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * Handles the OrgMemberStartWooWorkers reply. It maps low silver and member-not-available.
	 */
	private void receiveWooWorkers(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				if(ValueFirst.equals("OrgMemberStartWooWorkers")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewMissionWooWorkersStart);
							// Here "kind" is optional. Any kind other than "Mine", or none, keeps
							// the default text.
							if(jObMainObject.has("kind")) {
								if(jObMainObject.getString("kind").equals("Mine")) { Message = getString(R.string.crewMissionWooWorkersStartMine); }
							}
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughSilver")) { ErrorText = getString(R.string.failLowSilver); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionTrainError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
	
	/**
	 * Handles the share bashing reply. It maps low silver and member-not-available.
	 */
	private void receiveShareBashing(String result) {
		try {
			JSONObject jObMainObject = new JSONObject(result); 
			
			String ValueFirst;
			
			if(jObMainObject.has("FUN")) {
				ValueFirst = jObMainObject.getString("FUN");
				
				// The name is compared verbatim and must match the FUN string exactly as the
				// server sends it.
				if(ValueFirst.equals("OrgMemberStartShareBasching")) {
					if(jObMainObject.has("RES")) {
						if(jObMainObject.getString("RES").equals("Ok")) {
							String Message = getString(R.string.crewMissioShareBashingStart);
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(Message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						} else {
							String ErrorText = "";
							if(jObMainObject.getString("RES").equals("ErrorNotEnoughSilver")) { ErrorText = getString(R.string.failLowSilver); }
							if(jObMainObject.getString("RES").equals("ErrorMemberNotAvailable")) { ErrorText = getString(R.string.crewMissionTrainError); }
							if(ErrorText.equals("")) { ErrorText = jObMainObject.getString("RES"); }
							new AlertDialog.Builder(ActivityCrew.this)
							.setMessage(ErrorText)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int which) {
							        	if(memberMissionDialog.isShowing()) { memberMissionDialog.dismiss(); }
								}
							}).show();
						}
					}
				}
			}
		} catch (Exception e) {
			if(Boolean.valueOf(ActivityMain.DebugMode)) { Log.v("ERROR","Exception JSON (1)..." + e.getMessage()); }
		}
	}
}
