/*
 * Pages through the world's galleries in steps of five and, once one is tapped, shows that
 * gallery's chat and polls it every 10 s. Each action builds a DownloadTask with newTask and sends
 * it with execute. Every reply comes back to the one onResponseListener, which picks
 * receiveGalleries, receiveOpen or receiveUpdate by the reply's FUN. The page start Offset and the
 * chat state (ChatOpen, ChatMsgs, LastChatMsgReceived) are shared between these handlers and the
 * click methods. The chat poll runs only while ChatOpen is true and the activity is resumed:
 * receiveOpen starts it, and onPause and onBackPressed remove it.
 */
package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * The galleries of the world, five a page, and the chat of the gallery the player opened.
 */
public class ActivityGallery extends Activity {
    private SharedPreferences ArtTraderGlobalPrefs;
    private SharedPreferences ArtTraderPrefs;
    private String UserID = "";
    private Integer WorldId = 0;
    private Boolean WorldMusic = true;
    /**
     * Start index of the shown page, sent as paramOffset. It moves by 5 and is rolled back by
     * receiveGalleries when a page comes back empty.
     */
    private Integer Offset = 0;
    /**
     * Id of the newest chat line held. It is sent as paramAmount with each GETGALUPDATE and is
     * reset to 0 when a gallery is opened.
     */
    private Integer LastChatMsgReceived = 0;
    /**
     * One "%%"-separated row per gallery, split from the server's "##" list. The row's first field
     * is sent as paramValue and its second as paramText when that gallery is opened.
     */
    private String[] Galleries = new String[0];
    /**
     * All chat lines received since the gallery was opened, joined by "##MSG##". It is rebuilt
     * into the list on each update.
     */
    private String ChatMsgs = "";
    private Boolean ChatOpen = false;
    /**
     * Latest task from newTask. The listener reads task.result from whatever this field holds when
     * a reply arrives, and the TaskField callback can reassign it.
     */
    private DownloadTask task;
    private final Handler updateHandler = new Handler();
    private final static int POLL_INTERVAL = 10000;

    // the chat of the open gallery is polled while it is shown
    private final Runnable pollTask = new Runnable() {
        public void run() {
            requestUpdate();
            // The task reposts itself, so one post keeps it running until removeCallbacks stops
            // it.
            updateHandler.postDelayed(pollTask, POLL_INTERVAL);
        }
    };

    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
            try {
                JSONObject jsonResult = new JSONObject(task.result);
                // Replies without RES, or with any RES other than "Ok", are dropped without a
                // message. A parse or missing-key exception only gets logged in debug builds.
                if (!jsonResult.has("RES") || !jsonResult.getString("RES").equals("Ok")) return;
                if (jsonResult.getString("FUN").equals("galGetGalleries")) receiveGalleries(jsonResult);
                if (jsonResult.getString("FUN").equals("galOpen")) receiveOpen(jsonResult);
                if (jsonResult.getString("FUN").equals("getGalUpdate")) receiveUpdate(jsonResult);
                // After a sent chat line is confirmed, an update is requested at once, so the line
                // shows up without waiting up to 10 s for the next poll.
                if (jsonResult.getString("FUN").equals("galSendChatMsg")) requestUpdate();
            } catch (Exception e) {
                if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..." + e.getMessage());
            }
        }

        @Override
        public void onFailure(String message) {
            if (ActivityMain.DebugMode) Log.v("TMP", "Error: " + message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gallery);
        ArtTraderGlobalPrefs = getSharedPreferences("ArtTraderGlobal", Context.MODE_PRIVATE);
        WorldId = ArtTraderGlobalPrefs.getInt("AppPrefsWorldId", 0);
        UserID = ArtTraderGlobalPrefs.getString("AppPrefsWorldUserId", "");
        WorldMusic = ArtTraderGlobalPrefs.getBoolean("AppPrefsWorldMusic", true);
        ArtTraderPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId, Context.MODE_PRIVATE);

        ((ListView) findViewById(R.id.lVGalleries)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The tapped position indexes Galleries, which receiveGalleries keeps in step with
                // the adapter it sets.
                String[] gallery = Galleries[pos].split("%%");
                DownloadTask open = newTask("GALOPEN");
                open.paramValue = gallery[0];
                open.paramText = gallery[1];
                execute(open);
            }
        });
        loadGalleries();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.tVGold)).setText(ArtTraderPrefs.getString("AppPrefsGold", "0"));
        // A chat left open before the pause starts polling again, with an immediate first update.
        if (ChatOpen) updateHandler.post(pollTask);
        if (WorldMusic) startService(new Intent(this, ServiceBackgroundMusic.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the callback is what stops the self-reposting poll. Without it, updates would
        // keep going out in the background.
        updateHandler.removeCallbacks(pollTask);
        if (WorldMusic) stopService(new Intent(this, ServiceBackgroundMusic.class));
    }

    @Override
    public void onBackPressed() {
        // While a chat is open, Back only returns to the gallery list. A second Back leaves for
        // the hub.
        if (ChatOpen) {
            ChatOpen = false;
            updateHandler.removeCallbacks(pollTask);
            findViewById(R.id.linLayChat).setVisibility(View.GONE);
            findViewById(R.id.linLayGalleries).setVisibility(View.VISIBLE);
            return;
        }
        Intent intent = new Intent(ActivityGallery.this, ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onClickGold(View view) {
        startActivity(new Intent(this, ActivityGold.class).putExtra("from", "Gallery"));
    }

    public void onClickNextPage(View view) {
        // No upper bound is checked here. Paging past the end is undone when the reply's list is
        // empty.
        Offset += 5;
        loadGalleries();
    }

    public void onClickPrevPage(View view) {
        // At the first page, Back paging does nothing, so Offset never drops below 0 here.
        if (Offset == 0) return;
        Offset -= 5;
        loadGalleries();
    }

    public void onClickSendChatMsg(View view) {
        EditText eTChatMsg = (EditText) findViewById(R.id.eTChatMsg);
        // Input that is shorter than 2 characters after trimming is ignored, and the field keeps
        // it.
        if (eTChatMsg.getText().toString().trim().length() < 2) return;
        DownloadTask send = newTask("GALSENDCHATMSG");
        send.paramValue = eTChatMsg.getText().toString().trim();
        eTChatMsg.setText("");
        execute(send);
    }

    private void requestUpdate() {
        DownloadTask update = newTask("GETGALUPDATE");
        // The server gets the id of the last line held, so the reply can be limited to lines after
        // it.
        update.paramAmount = LastChatMsgReceived;
        execute(update);
    }

    private void loadGalleries() {
        DownloadTask load = newTask("GALGETGALLERIES");
        load.paramOffset = Offset;
        execute(load);
    }

    private DownloadTask newTask(String function) {
        // Each call replaces the task field, so the listener reads the reply of the request sent
        // most recently.
        task = new DownloadTask(ActivityGallery.this, getString(R.string.pleaseWaitMsg), onResponseListener, new DownloadTask.TaskField() {
            public void set(DownloadTask replied) { task = replied; }
        });
        task.paramFunction = function;
        task.paramVersion = "0.762";
        task.paramID = UserID;
        task.paramWorldId = WorldId;
        task.showWaitDialog = false;
        return task;
    }

    private void execute(DownloadTask newTask) {
        try {
            newTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
        } catch (Exception e) {
            if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
        }
    }

    private void receiveGalleries(JSONObject jsonResult) throws Exception {
        // An empty list means the requested page has no galleries. Offset steps back 5 so the next
        // Next tap asks for the same page, and the old list stays on screen.
        if (jsonResult.getString("allGalleries").equals("")) {
            if (Offset > 0) Offset -= 5;
            return;
        }
        // Example: "a%%x##b%%y" gives two rows, and tapping the second opens gallery "b" with text
        // "y".
        Galleries = jsonResult.getString("allGalleries").split("##");
        ((ListView) findViewById(R.id.lVGalleries)).setAdapter(new ListArrayAdapterAllGalleries(this, Galleries));
    }

    private void receiveOpen(JSONObject jsonResult) throws Exception {
        // Opening a gallery starts the chat from scratch: no lines, and an update from id 0.
        ChatOpen = true;
        ChatMsgs = "";
        LastChatMsgReceived = 0;
        ((TextView) findViewById(R.id.tVGalleryChatName)).setText(jsonResult.getString("galName"));
        findViewById(R.id.linLayGalleries).setVisibility(View.GONE);
        findViewById(R.id.linLayChat).setVisibility(View.VISIBLE);
        ((ListView) findViewById(R.id.lVGalleryChat)).setAdapter(null);
        // Removing first keeps a single poll chain when a gallery is opened while another's poll
        // is running. Otherwise each open would add another 10 s loop.
        updateHandler.removeCallbacks(pollTask);
        updateHandler.post(pollTask);
    }

    // new chat lines come oldest first and are added below the ones shown
    private void receiveUpdate(JSONObject jsonResult) throws Exception {
        // Replies that arrive after the chat was closed are ignored, so a late update cannot
        // refill a hidden chat.
        if (!jsonResult.has("chatMsgs") || !ChatOpen) return;
        // New lines are appended after the held ones with the same "##MSG##" separator. When
        // nothing is held yet, no leading separator is added.
        ChatMsgs = ChatMsgs.equals("") ? jsonResult.getString("chatMsgs") : ChatMsgs + "##MSG##" + jsonResult.getString("chatMsgs");
        String[] lines = ChatMsgs.split("##MSG##");
        // The first "##PART##" field of the last line becomes the new id. Example: lines
        // "12##PART##hi" and "13##PART##yo" give 13. A non-numeric field throws, and onSuccess
        // only logs it.
        LastChatMsgReceived = Integer.parseInt(lines[lines.length - 1].split("##PART##")[0]);
        ((ListView) findViewById(R.id.lVGalleryChat)).setAdapter(new ListArrayAdapterGalleryChatMsgs(this, lines));
    }
}
