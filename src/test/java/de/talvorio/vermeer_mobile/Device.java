package de.talvorio.vermeer_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import gameserver.GameServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the host's part under Robolectric (it starts and stacks the activities the app starts, as
 * Android does) and the player's: taps views by id name, types, presses dialog buttons, goes back,
 * lets time pass, and reads the screen. The stand-in game server runs in-process.
 */
class Device {
    final Application app = RuntimeEnvironment.getApplication();
    final GameServer server;
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app sent outside itself (store, browser, share chooser). */
    final List<Intent> outside = new ArrayList<>();
    private int toastsSeen = 0;
    /** For an activity started for a result: the activity that waits for it, and the request. */
    private final Map<Activity, Object[]> waiting = new HashMap<>();

    Device() throws Exception {
        server = GameServer.start();
        // a request runs as it is sent; its reply comes back through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // the app's clock starts at the wall clock's time and runs on with waitMs
        android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
    }

    /** Starts the app from its launcher intent. */
    Device launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        return this;
    }

    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs what is due and follows the activities that were started or finished. */
    void settle() {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                continue;
            }
            ActivityController<? extends Activity> done = null;
            for (ActivityController<? extends Activity> c : stack)
                if (c.get().isFinishing()) done = c;
            if (done == null) return;
            boolean wasTop = done.get() == top();
            if (wasTop) done.pause();
            done.stop().destroy();
            stack.remove(done);
            Object[] request = waiting.remove(done.get());
            if (request != null)
                shadowOf((Activity) request[0]).receiveResult((Intent) request[1], shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
        }
    }

    private void start(Intent intent) {
        if (intent.getComponent() == null) {
            System.out.println("(outside the app: " + intent.getAction() + ")");
            outside.add(intent);
            return;
        }
        String name = intent.getComponent().getClassName();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
            for (int i = stack.size() - 1; i >= 0 && stackHolds(name); i--) {
                if (stack.get(i).get().getClass().getName().equals(name)) break;
                stack.get(i).get().finish();
            }
        Activity top = top();
        if (top != null && top.getClass().getName().equals(name) && !top.isFinishing()) {
            ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
            c.pause().newIntent(intent).resume();
            return;
        }
        if (top != null) stack.get(stack.size() - 1).pause();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            ShadowActivity.IntentForResult forResult = top == null ? null : shadowOf(top).peekNextStartedActivityForResult();
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                shadowOf(top).getNextStartedActivityForResult();
                waiting.put(top(), new Object[]{top, intent});
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (top != null) stackBelowTop().stop();
    }

    private boolean stackHolds(String name) {
        for (ActivityController<? extends Activity> c : stack)
            if (c.get().getClass().getName().equals(name) && !c.get().isFinishing()) return true;
        return false;
    }

    private ActivityController<? extends Activity> stackBelowTop() {
        return stack.get(stack.size() - 2);
    }

    /** Lets time pass on the app's and the server's clock (and on the wall clock for the splash's own threads). */
    void waitMs(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            if (top() instanceof ActivitySplash) Thread.sleep(100);
            else server.passTime(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    /** Lets time pass until the screen shows this text, at most maxMs. */
    void waitFor(String text, long maxMs) throws InterruptedException {
        for (long t = 0; t < maxMs && !screen().contains(text); t += 500) waitMs(500);
    }

    /** The dialog in front, if one is showing. */
    Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog d = dialog();
        View v = d != null ? d.findViewById(id) : null;
        if (v == null) v = top().findViewById(id);
        if (v == null || !v.isShown()) throw new AssertionError("no " + idName + " shown on " + screen());
        return v;
    }

    void tap(String idName) {
        view(idName).performClick();
        settle();
    }

    /** Picks a row (from 0) of a list. */
    void pick(String idName, int row) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view(idName);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        settle();
    }

    void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
        settle();
    }

    /** Presses the button of the open dialog that carries this text. */
    void press(String text) {
        AlertDialog d = (AlertDialog) dialog();
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button b = d.getButton(which);
            if (b != null && b.getText().toString().equals(text)) {
                b.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no button " + text + " on " + screen());
    }

    void back() {
        if (dialog() != null) dialog().onBackPressed();
        else top().onBackPressed();
        settle();
    }

    String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /** The foreground activity, its visible texts by id, an open dialog and new toasts. */
    String screen() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // one frame, so lists lay out their rows
        StringBuilder sb = new StringBuilder("== " + (top() == null ? "(app closed)" : top().getClass().getSimpleName()) + "\n");
        if (top() != null) dump(top().getWindow().getDecorView(), sb);
        Dialog d = dialog();
        if (d != null) {
            sb.append("-- dialog\n");
            dump(d.getWindow().getDecorView(), sb);
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        if (toasts.size() > toastsSeen) {
            sb.append("-- toast: ").append(ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast()).append("\n");
            if (ShadowToast.getLatestToast().getView() != null) dump(ShadowToast.getLatestToast().getView(), sb);
        }
        toastsSeen = toasts.size();
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? app.getResources().getResourceEntryName(v.getId()) : null;
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText))
            sb.append("   ").append(id == null ? "" : id + ": ").append(((TextView) v).getText()).append("\n");
        else if (id != null && (v.hasOnClickListeners() || v instanceof android.widget.AdapterView || v.getContentDescription() != null))
            sb.append("   [").append(id).append("]").append(v.getContentDescription() == null ? "" : " " + v.getContentDescription()).append("\n");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
    }
}
