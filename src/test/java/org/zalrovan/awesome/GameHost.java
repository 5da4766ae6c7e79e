/*
 * Plays a script against the app: it starts a Game with a config file (the sample by default),
 * then reads each script line as a lifecycle change, time passing, an opened push notification or
 * a JSON message for nativeMethod. After the start and after each line it settles the looper and
 * prints only what is new: log lines at debug level and above, intents started, and the banner
 * holder's state when it changed. mPrinted and mBanner carry across print calls so the output
 * stays incremental.
 */
package org.zalrovan.awesome;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.onesignal.OneSignal;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example: Android's and the game's part. Run it with
 * mvn -q test -Dtest=GameHost -Dmessages=FILE [-Dconfig=FILE]; each line of FILE is a JSON message
 * for nativeMethod, or pause, resume, wait N (seconds pass) or push {json} (a notification is opened).
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    private int mPrinted = 0;
    private String mBanner = "";

    @Test
    public void play() throws Exception {
        Game game = new Game(new File(System.getProperty("config", "stubs/config.json")).getAbsoluteFile()).start();
        print(game);
        for (String line : Files.readAllLines(new File(System.getProperty("messages")).toPath())) {
            System.out.println("> " + line);
            if (line.equals("pause")) {
                // Pause and resume run without comeBack's settle; the settle after every line
                // covers it.
                game.controller.pause();
            } else if (line.equals("resume")) {
                game.controller.resume();
            } else if (line.startsWith("wait ")) {
                // "wait 5" becomes substring(5) "5", so five seconds of looper time pass and
                // delayed work due in that span runs.
                game.pass(Integer.parseInt(line.substring(5).trim()));
            } else if (line.startsWith("push ")) {
                // Everything after "push " must be a JSON object, handed to the notification fake
                // as an opened notification.
                OneSignal.openNotification(new JSONObject(line.substring(5)));
            } else if (!line.isBlank()) {
                game.sdk.nativeMethod(new JSONObject(line));
            }
            game.settle();
            print(game);
        }
    }

    /** Prints the log lines since the last call, what was started (its data in full), and the banner holder's state. */
    private void print(Game game) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // mPrinted indexes the test's whole log list, so each call starts where the last one
        // stopped.
        for (; mPrinted < logs.size(); mPrinted++) {
            ShadowLog.LogItem item = logs.get(mPrinted);
            // Log.DEBUG is 3, so only verbose lines are left out.
            if (item.type >= Log.DEBUG) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
        // Drains every intent started since the last print, latest first.
        for (Intent intent; (intent = game.started()) != null; ) {
            // A chooser carries the shared intent in EXTRA_INTENT; its text is printed so the
            // share message can be checked.
            Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("  started " + intent + (intent.getData() != null ? " data " + intent.getDataString() : "")
                    + (shared != null ? " sharing \"" + shared.getStringExtra(Intent.EXTRA_TEXT) + "\"" : ""));
        }
        View holder = game.holder();
        String banner = "no banner holder";
        if (holder != null) {
            banner = "banner holder " + (holder.getVisibility() == View.VISIBLE ? "visible" : "hidden")
                    + ", gravity " + ((FrameLayout.LayoutParams) holder.getLayoutParams()).gravity;
        }
        // Printed only on change, so an unchanged holder stays quiet step after step.
        if (!banner.equals(mBanner)) {
            System.out.println("  " + banner);
            mBanner = banner;
        }
    }
}
