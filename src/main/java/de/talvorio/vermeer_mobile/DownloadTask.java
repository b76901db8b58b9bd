/*
 * Builds one encrypted JSON POST for a game server call, sends it off the UI thread and parses the
 * decrypted reply into public result fields. A caller sets paramFunction plus whichever param
 * fields that function reads, then runs the task with the URL as the first argument.
 * doInBackground picks request keys by function name, encrypts the request with a key derived from
 * paramID and reads the reply. It then decrypts the reply, and onPostExecute turns it into flags
 * and a JSONObject. Only after that does it hand the task to an optional TaskField and call the
 * listener. The ResultX fields and the running flag are written by these steps and are meant to be
 * read by the listener after the call finishes.
 */
package de.talvorio.vermeer_mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

class DownloadTask extends AsyncTask<String, Void, String> {

    private SharedPreferences appPrefsWorld;

    /**
     * Callback fired from onPostExecute on the UI thread; the code here calls onSuccess on every
     * path, including timeout and unparseable replies, so implementations must check resultTimeout
     * and ResultIsJson themselves.
     */
    public interface OnResponseListener {
        void onSuccess();

        void onFailure(String errorMessage);
    }

    /** A screen's task field, pointed at the task whose reply has come just before its listener runs. */
    public interface TaskField {
        void set(DownloadTask task);
    }

    private OnResponseListener responder;
    private TaskField taskField;
    private ProgressDialog myProgressDialog = null;

    /**
     * Decrypted reply text, written at the end of doInBackground; it stays unset when the request
     * timed out, because that path returns early.
     */
    public String result;
    /**
     * Server function name; it selects which of the param fields below are copied into the
     * request, and several functions reuse the generic paramValue, paramText and paramPrice slots
     * for different keys.
     */
    public String paramFunction = "";
    public String paramVersion = "";
    /**
     * Added to every request as worldId only when greater than zero, so the default 0 leaves the
     * key out.
     */
    public Integer paramWorldId = 0;
    public Integer paramShare = 1;
    public Integer paramAmount = 0;
    public Integer paramPrice = 0;
    public String paramID = "";
    public String paramNewID = "";
    /**
     * Read only by REG and TELEGRAMMSEND, where it becomes the username or the receiver.
     */
    public String paramUsername = "no";
    public String paramLanguage = "";
    public String paramText = "";
    public String paramLastMsgId = "0";
    public String paramTravelData = "0";
    public String paramTravelBy = "";
    public String paramFieldID = "";
    public String paramWorkers = "0";
    public String paramValue = "";
    public String paramGood = "";
    public String paramOrderId = "";
    public Integer paramOffset = 0;
    /**
     * Must be set before execute; only then does onPreExecute show the dialog and onPostExecute
     * dismiss it.
     */
    public Boolean showWaitDialog = false;
    public Boolean ResultIsJson = false; // Antwort ist JSON oder nicht ?
    public Boolean ResultVersionCheck = false; // Server besagt ob unsere Spiel-Version okay ist
    public String ResultVersionNow = ""; // Aktuelle Spiel-Version
    /**
     * Starts true and is only ever switched to false, when a reply contains a userCheck key.
     */
    public Boolean ResultUserCheck = true; // false, wenn User bei HostCheck nicht gefunden wurde
    public Boolean ResultBotVerfiy = false;
    public String ResultBotVerfiyId = "";
    /**
     * Set when the connection throws SocketTimeoutException; onPostExecute then skips parsing but
     * still calls the listener.
     */
    public Boolean resultTimeout = false;
    /**
     * True from the moment the connection is open until onPostExecute runs; it is not reset if
     * doInBackground fails.
     */
    public Boolean running = false;
    /**
     * Holds the whole reply object despite its name; it keeps its previous value (null for a new
     * task) when parsing is skipped or fails early.
     */
    public JSONObject ResultJsonArray;

    /**
     * Creates a task without its own wait dialog; the dialog argument is not stored, so
     * showWaitDialog must stay false with this constructor.
     */
    public DownloadTask(android.app.ProgressDialog dialog,
                 OnResponseListener responder) {
        this.responder = responder;
        resultTimeout = false;
    }

    /**
     * Inner, non-static dialog that cannot be dismissed by the user, so it stays up until
     * onPostExecute dismisses it.
     */
    public class ProgressDialog extends android.app.ProgressDialog {
        public ProgressDialog(Context context, String dialogstr) {
            super(context);
            setCancelable(false);
            setMessage(dialogstr);
        }
    }

    /**
     * Builds the wait dialog up front but leaves it hidden; whether it appears depends on
     * showWaitDialog at execute time.
     */
    public DownloadTask(Context context, String dialogstr,
                 OnResponseListener responder) {

        myProgressDialog = new ProgressDialog(context, dialogstr);
        this.responder = responder;
    }

    /**
     * Same as the three-argument constructor, plus a TaskField that receives this task just before
     * the listener runs.
     */
    public DownloadTask(Context context, String dialogstr,
                 OnResponseListener responder, TaskField taskField) {
        this(context, dialogstr, responder);
        this.taskField = taskField;
    }

    @Override
    protected void onPreExecute() {
        // Only a debug log: an empty function name still sends a request with just the base keys.
        if (this.paramFunction.equals("") && ActivityMain.DebugMode)
            Log.v("ERROR", "function nicht gesetzt in DownloadTask Objekt");
        if (showWaitDialog) myProgressDialog.show();
    }

    /**
     * Runs on a worker thread; args[0] is the target URL, and the returned string is passed to
     * onPostExecute.
     */
    @Override
    protected String doInBackground(String... args) {
        InputStream stream = null;
        HttpURLConnection conn = null;
        String result = "";
        // The cipher key is the MD5 of a fixed prefix joined with paramID, so each id yields its
        // own key; preJson below carries that id unencrypted next to the encrypted data.
        String key = ActivityMain.md5("<KEY_SALT_PLACEHOLDER>" + paramID);
        MCrypt mcrypt = new MCrypt(key);

        // reqData is the plaintext request that gets encrypted, while preJson is the outer body
        // that is actually sent, holding only id and the hex data.
        JSONObject reqData = new JSONObject();
        JSONObject preJson = new JSONObject();

        try {
            reqData.put("id", paramID);
            // Current client time in milliseconds is stamped into every request.
            reqData.put("time", System.currentTimeMillis());
            reqData.put("fun", this.paramFunction);
            reqData.put("version", this.paramVersion);
            preJson.put("id", paramID);

            // The blocks below are independent ifs, not else-ifs, so one function can collect keys
            // from several blocks; for example PLANTCUTTREES gets both fid and workers, and a
            // repeated key is simply overwritten by JSONObject.put.
            if (this.paramFunction.equals("REG")) {
                reqData.put("language", paramLanguage);
                reqData.put("screen", paramText);
                reqData.put("username", paramUsername);
                reqData.put("pass", paramValue);
            }

            if (this.paramFunction.equals("SETTOKEN")) {
                reqData.put("token", paramText);
                reqData.put("subscribed", paramValue);
            }

            if (this.paramFunction.equals("SETOPTION")) {
                reqData.put("option", paramValue);
                reqData.put("optionValue", paramText);
            }

            if (this.paramFunction.equals("SENDCONTACTREQ"))
                reqData.put("text", paramText);

            if (this.paramFunction.equals("UPD")) {
                reqData.put("lastMsgId", paramLastMsgId);
                reqData.put("getTravelData", paramTravelData);
                reqData.put("force", paramValue);
            }
            if (this.paramFunction.equals("PLANTUPD")) {
                reqData.put("force", paramValue);
                // The tutorial key is sent only when paramText differs from "0"; with the default
                // empty paramText it is sent as an empty string.
                if (!paramText.equals("0"))
                    reqData.put("tutorial", paramText);
            }

            if (this.paramFunction.equals("TRAVELTO")) {
                reqData.put("travelTarget", paramText);
                reqData.put("travelTargetImg", paramTravelData);
                reqData.put("travelTargetBy", paramTravelBy);
            }

            if (this.paramFunction.equals("GETCREDIT"))
                reqData.put("creditSum", paramText);

            if (this.paramFunction.equals("BUYSHARES")) {
                reqData.put("share", paramShare);
                reqData.put("amount", paramAmount);
                reqData.put("calcPrice", paramPrice);
            }
            if (this.paramFunction.equals("SELLSHARES")) {
                reqData.put("share", paramShare);
                reqData.put("amount", paramAmount);
                reqData.put("calcPrice", paramPrice);
            }

            // Field-targeted plant and mine actions take the field id from paramFieldID.
            if (this.paramFunction.equals("PLANTBUYFIELD") ||
                    this.paramFunction.equals("PLANTCUTTREES") ||
                    this.paramFunction.equals("PLANTCUTTREESABORT") ||
                    this.paramFunction.equals("PLANTDRYWATER") ||
                    this.paramFunction.equals("PLANTDRYWATERABORT") ||
                    this.paramFunction.equals("PLANTCOLLECTGOODS") ||
                    this.paramFunction.equals("MINESTARTDRILL"))
                reqData.put("fid", paramFieldID);

            // PLANTCUTTREES and PLANTDRYWATER appear here and in the fid block above, so they send
            // both keys.
            if (this.paramFunction.equals("PLANTHIRE") ||
                    this.paramFunction.equals("PLANTFIRE") ||
                    this.paramFunction.equals("PLANTCUTTREES") ||
                    this.paramFunction.equals("PLANTDRYWATER"))
                reqData.put("workers", paramWorkers);

            if (paramWorldId > 0)
                reqData.put("worldId", paramWorldId);
            if (this.paramFunction.equals("PLANTSETWAGE"))
                reqData.put("newWage", paramPrice);
            if (this.paramFunction.equals("PLANTGOODFIELD")) {
                reqData.put("fid", paramFieldID);
                reqData.put("workers", paramWorkers);
                reqData.put("good", paramGood);
                reqData.put("tutorial", paramValue);
            }
            if (this.paramFunction.equals("PLANTSELLFIELD")) {
                reqData.put("fid", paramFieldID);
            }
            if (this.paramFunction.equals("PLANTSHIPGOODS") || this.paramFunction.equals("TRADESHIPGOODS")) {
                reqData.put("goods", paramValue);
                reqData.put("calcPrice", paramPrice);
                reqData.put("shipTo", paramText);
            }
            if (this.paramFunction.equals("SELLGOODS")) {
                reqData.put("good", paramText);
                reqData.put("quantity", paramValue);
                reqData.put("sellPrice", paramPrice);
            }
            if (this.paramFunction.equals("UPGRADEPLANT"))
                reqData.put("mode", paramValue);
            if (this.paramFunction.equals("UPGRADEFINISHGOLD"))
                reqData.put("goldCoins", paramValue);
            if (this.paramFunction.equals("GETACHIEVEMENTREWARD"))
                reqData.put("achievementId", paramValue);

            if (this.paramFunction.equals("FORWARDACCEPT"))
                reqData.put("quantity", paramValue);

            // Auktion

            if (this.paramFunction.equals("AUCTIONGETDATA")) {
                reqData.put("lastMsgId", paramValue);
                reqData.put("reqCount", paramText);
            }
            if (this.paramFunction.equals("AUCTIONSENDCHATMSG") ||
                    this.paramFunction.equals("GALSENDCHATMSG")) {
                reqData.put("msg", paramValue);
            }
            if (this.paramFunction.equals("AUCTIONSENDBET"))
                reqData.put("bet", paramValue);

            if (this.paramFunction.equals("AUCTIONGETBETS"))
                reqData.put("aucId", paramValue);

            if (this.paramFunction.equals("GETPIC"))
                reqData.put("picFromId", paramValue);

            if (this.paramFunction.equals("SETFORWARDINFOREAD"))
                reqData.put("contractId", paramValue);

            if (this.paramFunction.equals("REQEXPERTISE") ||
                    this.paramFunction.equals("REQEXPERTISESPEED") ||
                    this.paramFunction.equals("REQGIVEAWAY"))
                reqData.put("paintId", paramValue);

            if (this.paramFunction.equals("STARTAUCTION")) {
                reqData.put("paintId", paramValue);
                reqData.put("startBet", paramPrice);
            }

            // Organisation

            if (this.paramFunction.equals("ORGHIREMEMBER"))
                reqData.put("memberId", paramValue);

            if (this.paramFunction.equals("SENDORGMEMBERTOCITY")) {
                reqData.put("memberId", paramValue);
                reqData.put("cityId", paramText);
            }

            if (this.paramFunction.equals("ORGSELLMEMBER")) {
                reqData.put("memberId", paramValue);
                reqData.put("sellPrice", paramPrice);
                reqData.put("speedUp", paramText);
            }

            // Every member action in this list takes memberId from paramValue; some of them also
            // get targetId or double from paramText in the next two blocks.
            if (this.paramFunction.equals("ORGSELLMEMBERABORT") ||
                    this.paramFunction.equals("ORGTRAINMEMBER") ||
                    this.paramFunction.equals("ORGMEMBERSTARTBODYGUARD") ||
                    this.paramFunction.equals("ORGMEMBERSTARTPROTECT") ||
                    this.paramFunction.equals("ORGMEMBERSTARTGUARDGALLERY") ||
                    this.paramFunction.equals("ORGMEMBERSTARTWOOWORKERS") ||
                    this.paramFunction.equals("ORGMEMBERSTARTMISSIONSTEALGOODS") ||
                    this.paramFunction.equals("ORGMEMBERSTARTMISSIONSTEALMONEY") ||
                    this.paramFunction.equals("ORGMEMBERSTARTMISSIONSTEALPAINTING") ||
                    this.paramFunction.equals("ORGMEMBERABORTMISSION") ||
                    this.paramFunction.equals("ORGMEMBERSTARTSABOTAGE") ||
                    this.paramFunction.equals("ORGMEMBERSTARTMISSIONSTEALPAINTINGGALLERY")
            ) {
                reqData.put("memberId", paramValue);
            }

            if (this.paramFunction.equals("ORGMEMBERSTARTSABOTAGE") ||
                    this.paramFunction.equals("ORGMEMBERSTARTWOOWORKERS") ||
                    this.paramFunction.equals("ORGMEMBERSTARTMISSIONSTEALGOODS") ||
                    this.paramFunction.equals("ORGMEMBERSTARTMISSIONSTEALPAINTINGGALLERY")) {
                reqData.put("targetId", paramText);
            }

            if (this.paramFunction.equals("ORGMEMBERSTARTBODYGUARD") ||
                    this.paramFunction.equals("ORGMEMBERSTARTPROTECT") ||
                    this.paramFunction.equals("ORGMEMBERSTARTGUARDGALLERY")) {
                reqData.put("double", paramText);
            }

            if (this.paramFunction.equals("ORGMEMBERSTARTSHAREBASHING")) {
                reqData.put("memberId", paramValue);
                reqData.put("share", paramText);
            }

            if (this.paramFunction.equals("GETRANKING")) {
                reqData.put("mode", paramValue);
                reqData.put("subMode", paramText);
            }

            if (this.paramFunction.equals("RANKSSETLASTWORDS")) {
                reqData.put("roundNr", paramValue);
                reqData.put("lastWords", paramText);
            }

            if (this.paramFunction.equals("ORGMEMBERSETFIGHTDATA")) {
                reqData.put("memberId", paramValue);
                reqData.put("fightData", paramText);
            }

            if (this.paramFunction.equals("ORGMEMBERBOOSTXP")) {
                reqData.put("memberId", paramValue);
                reqData.put("xpBoost", paramText);
                reqData.put("xpBoostCnt", paramAmount);
            }

            if (this.paramFunction.equals("ORGMEMBERXP2HEALTH") ||
                    this.paramFunction.equals("ORGMEMBERXP2POWER")) {
                reqData.put("memberId", paramValue);
            }

            if (this.paramFunction.equals("ORGMEMBERHOSPITALSPEED")) {
                reqData.put("memberId", paramValue);
                reqData.put("speedPrice", paramText);
            }

            if (this.paramFunction.equals("ORGSETMEMBERNAME")) {
                reqData.put("memberId", paramValue);
                reqData.put("newName", paramText);
            }

            // TAKEFIELDBONUS reuses the numeric slots, sending paramAmount as gold and paramPrice
            // as silver.
            if (this.paramFunction.equals("TAKEFIELDBONUS")) {
                reqData.put("chestContent", paramText);
                reqData.put("fieldNr", paramValue);
                reqData.put("gold", paramAmount);
                reqData.put("silver", paramPrice);
            }

            if (this.paramFunction.equals("INSOLVENTCONFIRMSALE")) {
                reqData.put("numFields", paramText);
                reqData.put("price", paramValue);
            }

            if (this.paramFunction.equals("SENDPIC")) {
                reqData.put("filePath", paramText);
                reqData.put("pictureBase64", paramValue);
            }

            if (this.paramFunction.equals("ORGGETPLANTTARGETS")) {
                reqData.put("memberId", paramValue);
                reqData.put("offset", paramOffset);
                reqData.put("mode", paramText);
            }

            if (this.paramFunction.equals("GOLDSHOPLOADRESULT"))
                reqData.put("resultCode", paramValue);

            if (this.paramFunction.equals("GOLDSHOPPURCHASE")) {
                reqData.put("item", paramText);
                reqData.put("orderNr", paramOrderId);
                reqData.put("token", paramValue);
            }

            if (this.paramFunction.equals("GETGALUPDATE")) {
                reqData.put("lastChatMsgReceived", paramAmount);
            }

            if (this.paramFunction.equals("GALOPEN")) {
                reqData.put("galId", paramValue);
                reqData.put("galName", paramText);
            }

            if (this.paramFunction.equals("GALMOVEPAINT")) {
                reqData.put("paintId", paramValue);
                reqData.put("mode", paramText);
            }

            if (this.paramFunction.equals("GALGETGALLERIES"))
                reqData.put("offset", paramOffset);

            if (this.paramFunction.equals("GALSETENTRANCEPRICE") ||
                    this.paramFunction.equals("GALSETPARTNERPRICE"))
                reqData.put("entPrice", paramValue);

            if (this.paramFunction.equals("GALNEWDESIGN"))
                reqData.put("newDesignNr", paramValue);

            if (this.paramFunction.equals("GALALLPAINTINGSOF") ||
                    this.paramFunction.equals("GALCANCELPARTNER") ||
                    this.paramFunction.equals("GALBECOMEPARTNER"))
                reqData.put("galleryId", paramText);

            if (this.paramFunction.equals("GALACCEPTPARTNERREQ") ||
                    this.paramFunction.equals("GALDECLINEPARTNERREQ"))
                reqData.put("galleryPartnerUserId", paramText);

            if (this.paramFunction.equals("GALSETCHATCOLOR") ||
                    this.paramFunction.equals("GALSETPARTNERREQPAINTS") ||
                    this.paramFunction.equals("GALSETPARTNERINFO"))
                reqData.put("param", paramValue);

            if (this.paramFunction.equals("SPECIALRESULT"))
                reqData.put("specialResult", paramText);
            if (this.paramFunction.equals("SPECIALORGEND")) {
                reqData.put("specialResult", paramValue);
                reqData.put("specialResultHits", paramText);
            }

            if (this.paramFunction.equals("TELEGRAMMSEND")) {
                reqData.put("receiver", paramUsername);
                reqData.put("message", paramText);
                // copy is added only when paramValue is exactly "1"; otherwise the key is absent.
                if (paramValue.equals("1")) reqData.put("copy", "1");
            }

            if (this.paramFunction.equals("SLOTMACHINE")) {
                reqData.put("bet", paramPrice);
                reqData.put("won", paramValue);
                reqData.put("wonValue", paramOffset);
            }

            // These functions pass their arguments as one opaque params value taken from
            // paramValue.
            if (this.paramFunction.equals("CREATEWORLD") ||
                    this.paramFunction.equals("GETWORLDSFORUSER") ||
                    this.paramFunction.equals("JOINWORLD") ||
                    this.paramFunction.equals("REPORTERROR") ||
                    this.paramFunction.equals("SPECIALBUYLOTS")
            )
                reqData.put("params", paramValue);


            if (ActivityMain.DebugMode)
                Log.v("VermeerTag", "MEIN REQ PLAIN (" + this.paramFunction + "): " + reqData.toString());
            URL url = new URL(args[0]);

            conn = (HttpURLConnection) url
                    .openConnection();
            conn.setDoOutput(true);
            // Only the connect phase is limited to 5 seconds; no read timeout is set here.
            conn.setConnectTimeout(5000); // timeout 5 sec
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            conn.connect();
            // Marked as running once the connection is open, before the body is written.
            running = true;
            DataOutputStream printout = new DataOutputStream(conn
                    .getOutputStream());
            // If encryption throws, the empty array is passed on to bytesToHex and the request is
            // still sent.
            byte[] tmpCrypted = new byte[0];
            try {
                tmpCrypted = mcrypt.encrypt(reqData.toString());
            } catch (Exception e1) {
                if (ActivityMain.DebugMode)
                    Log.v("ERROR", "Decrypt Key: " + e1.getMessage());
            }
            // The encrypted bytes travel as hex text inside the JSON data field.
            String enc = MCrypt.bytesToHex(tmpCrypted);

            preJson.put("data", enc);

            // writeBytes writes only the low byte of each char, so the body is one byte per
            // character of the JSON text.
            printout.writeBytes(preJson.toString());
            printout.flush();
            printout.close();

            // Will throw IOException if server responds with 404.
            // Exception thrown here is handled by last catch block.
            stream = conn.getInputStream();
            InputStreamReader isReader = new InputStreamReader(stream);
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(isReader);
            String str;
            // readLine drops line breaks, so a multi-line reply is joined into a single string
            // without separators.
            while ((str = reader.readLine()) != null) {
                sb.append(str);
            }

            result = sb.toString();

            if (ActivityMain.DebugMode)
                Log.v("VermeerTag", "DONE LOADING RESPONSE!");
            // Set as soon as a reply was read; onPostExecute sets it again and clears it if
            // parsing fails.
            ResultIsJson = true;
        } catch (SocketTimeoutException e) {
            if (ActivityMain.DebugMode)
                Log.v("ERROR", "HOST ANSWER TIMEOUT");
            // Returning here skips decryption and leaves this.result unset; the finally block
            // still closes the stream and connection.
            resultTimeout = true;
            return "";
        } catch (Exception e) {
            // Any other failure (bad URL, HTTP error, I/O) falls through with result still empty,
            // so the decrypt step below runs on an empty string.
            if (ActivityMain.DebugMode)
                Log.v("ERROR", e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
            if (conn != null)
                conn.disconnect();
        }

        try {
            // The reply text is handed to MCrypt.decrypt and the bytes are read as UTF-8.
            byte[] decrypted = mcrypt.decrypt(result);
            result = new String(decrypted, "UTF-8");
        } catch (Exception e) {
            if (ActivityMain.DebugMode)
                Log.v("ERROR", "Exception JSON..." + e.getMessage());
            // "-" is not valid JSON, so a decryption failure later shows up as ResultIsJson false
            // in onPostExecute.
            result = "-";
        }

        this.result = result;
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (ActivityMain.DebugMode)
            Log.v("VermeerTag", "RESULT DECRYPTED WAS (" + this.paramFunction + "): " + result);
        // Preset to true; the catch block below sets it to false when the reply cannot be parsed
        // or lacks appChk.
        ResultIsJson = true;
        running = false;
        try {
            if (showWaitDialog)
                if (myProgressDialog != null && myProgressDialog.isShowing())
                    myProgressDialog.dismiss();
        } catch (Exception e) {
        } finally {
            // The dialog reference is always dropped, even if dismissing threw, so a task instance
            // only manages its dialog once.
            myProgressDialog = null;
        }

        // A timed-out task keeps its flags at their defaults, for example ResultVersionCheck
        // false, and goes straight to the listener.
        if (!resultTimeout) {
            try {
                ResultJsonArray = new JSONObject(result);

                // Prüfe ob nötige Version nicht mit der unsrigen übereinstimmt
                if (ResultJsonArray.has("TOOLD"))
                    ResultVersionNow = ResultJsonArray.getString("TOOLD");

                // getString throws when appChk is missing, which aborts the remaining checks and
                // marks the reply as not JSON; any value other than "false" counts as a passed
                // version check.
                if (ResultJsonArray.getString("appChk").equals("false")) {
                    ResultVersionCheck = false;
                    if (ActivityMain.DebugMode)
                        Log.v("ERROR", "Version is too old, you should get: " + ResultVersionNow);
                } else
                    ResultVersionCheck = true;

                // prüfe ob User nicht gefunden wurde
                if (ResultJsonArray.has("userCheck")) {
                    // Only the presence of userCheck matters; its value is never read.
                    ResultUserCheck = false;
                    if (ActivityMain.DebugMode)
                        Log.v("ERROR", "Unknown User (Bot Problem) ");
                }

                // prüfe ob Bot-Verify notwendig ist
                if (ResultJsonArray.has("verifyId")) {
                    // A verifyId key sets the flag and keeps the id string for the caller.
                    ResultBotVerfiy = true;
                    ResultBotVerfiyId = ResultJsonArray.getString("verifyId");
                    if (ActivityMain.DebugMode)
                        Log.v("ERROR", "User soll Bot Verify machen!");
                }

                // Prüfe auf Fehler auf dem Server
                if (ResultJsonArray.has("Error")) {
                    // A server Error entry does not mark failure; it is only logged in debug mode
                    // and left for the listener to read from ResultJsonArray.
                    ResultIsJson = true;
                    if (ActivityMain.DebugMode) Log.v("ERROR", "JSON has ERROR Entry: " + ResultJsonArray.getString("Error"));
                }
            } catch (Exception e) {
                ResultIsJson = false;
                if (ActivityMain.DebugMode)
                    Log.v("ERROR", "JSON-Exception (DownloadTask): " + e.getMessage());
            }
        } else if (ActivityMain.DebugMode) Log.v("TMP", "SKIP onPostExecute because of timeout");

        // Jetzt bei onSuccess informieren

        try {
            // The screen's field is pointed at this task before onSuccess, so the listener can
            // read the results through that field.
            if (taskField != null) taskField.set(this);
            // Exceptions thrown inside the listener are caught and only logged in debug mode, so
            // they never reach the caller of execute.
            responder.onSuccess();
        } catch (Exception e) {
            if (ActivityMain.DebugMode)
                Log.v("ERROR", "Download-Exception (DownloadTask): " + e.getMessage());
        }
    }

    /**
     * Maps the digits of data through three ordered String.replace passes: digits to letter pairs,
     * letters to punctuation pairs, then punctuation back to digits. The result is repeated until
     * it is at least 200 characters long, and six characters are cut out at offset verifyId - 3.
     * For example "112" becomes "ba2", then "babb", then "-.--.-", then "-969-", and finally
     * "59695". data must be non-empty, or doubling never reaches 200, and verifyId must be at
     * least 3.
     */
    private String matchUp(String data, Integer verifyId) {
        // Each pair replacement runs before its single-character form, so "11" becomes "ba" and
        // only the 1s left over become "ab"; String.replace scans left to right without overlap.
        String ret = data.replace("11", "ba").replace("1", "ab").replace("22", "aa").replace("2", "bb");
        ret = ret.replace("33", "ca").replace("3", "ac").replace("44", "bc").replace("4", "cb");
        ret = ret.replace("55", "cc").replace("5", "ad").replace("66", "da").replace("6", "bd");
        ret = ret.replace("77", "db").replace("7", "cd").replace("88", "dc").replace("8", "dd");
        ret = ret.replace("99", "ae").replace("9", "ea").replace("00", "be").replace("0", "eb");

        ret = ret.replace("aa", "..").replace("a", "--").replace("bb", ".-").replace("b", "-.");
        ret = ret.replace("cc", "-,").replace("c", ",-").replace("dd", ".,").replace("d", ",.");
        ret = ret.replace("ee", ",,").replace("e", "._").replace("ff", "_.").replace("f", "__");
        ret = ret.replace("gg", "_-").replace("g", "-_").replace("hh", "_,").replace("h", ",_");
        ret = ret.replace("ii", ".+").replace("i", "+.").replace("jj", "-+").replace("j", "+-");
        ret = ret.replace("kk", ",+").replace("k", "+,").replace("ll", "_+").replace("l", "+_");
        // The letters n through z are deleted in this pass, and only "mm" is mapped among the m's.
        ret = ret.replace("mm", "++").replace("n", "").replace("o", "").replace("p", "");
        ret = ret.replace("q", "").replace("r", "").replace("s", "").replace("t", "");
        ret = ret.replace("u", "").replace("v", "").replace("w", "").replace("x", "");
        ret = ret.replace("y", "").replace("z", "");

        // Double symbols are mapped before single ones, so ".." becomes 0 and a lone "." becomes
        // 9.
        ret = ret.replace("..", "0").replace(".", "9").replace(",,", "8").replace(",", "7");
        ret = ret.replace("--", "6").replace("-", "5").replace("__", "4").replace("_", "3");
        ret = ret.replace("++", "2").replace("+", "1");

        // Doubling ensures the six-character cut below stays in range for verifyId values up to
        // about 197.
        while (ret.length() < 200) {
            ret = ret + ret;
        }

        // For verifyId 8 the offset is 5 and the cut covers indexes 5 to 10.
        Integer verifyX = verifyId - 3;
        String verifyStr = ret.substring(verifyX, verifyX + 6);
        // Offsets below 9 get a leading zero, so offset 5 yields "15" + six chars + "05", and
        // offset 12 yields "15" + six chars + "12".
        if (verifyX < 9)
            verifyStr = "15" + verifyStr + "0" + verifyX;
        else
            verifyStr = "15" + verifyStr + verifyX;
        return verifyStr;
    }
}
