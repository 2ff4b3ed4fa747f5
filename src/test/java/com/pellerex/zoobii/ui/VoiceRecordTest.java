/*
 * Drives the voice-recording screen end to end under Robolectric against the server held by
 * ServerRule. A start click makes the server record a clip, which the app fetches, saves as a file
 * under external storage and as a db_record_bean row, and lists. The helpers open the screen from
 * the home control menu, step the main looper in one-second jumps while polling, and read back the
 * list, row icons and table. Each test starts from an emptied table with storage mounted, then
 * covers playback and deletion, an offline device, a missing upload, an unwritable folder and
 * stalled replies.
 */
package com.pellerex.zoobii.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pellerex.zoobii.Launcher;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.sql.OrmDbHelper;
import com.pellerex.zoobii.ui.ask_record.AskRecordActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.TrackerServer;

/** The device records (cmd 193), the clip is fetched (cmd 195), listed, played and deleted. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordTest {
    /**
     * Every test signs in with this IMEI, and its digits also prefix each clip's name and file
     * name.
     */
    private static final String IMEI = "860000000000015"; // A6S_P: records

    /**
     * A fresh rule for each test method; its store is where tests read, edit and remove devices
     * and records.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** 控制中心 → 历史录音. */
    private static AskRecordActivity recordScreen(HomeActivity home) throws Exception {
        // The record entry lives inside the popup that the control-center click opens, so that
        // click must come first.
        home.findViewById(R.id.ll_map_fragment_kongzhizhongxin).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.map_menu_llRecord).performClick();
        // Launcher.next yields the activity started from home, which the record entry makes an
        // AskRecordActivity.
        return (AskRecordActivity) Launcher.next(home);
    }

    /** Lets the clock run (the device records for 10 s) until the condition holds. */
    private static void awaitRecording(Callable<Boolean> condition) throws Exception {
        // The block is repeated until it returns true; each round moves the main-looper clock one
        // second, so delayed posts such as the recording wait fire without real waiting.
        ServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.call();
        });
    }

    /** The screen's own waiting dialog (the home screen behind it may show others). */
    private static Dialog waitingDialog(AskRecordActivity screen) {
        // Read by reflection from the private field; tests compare the returned instance to notice
        // when the screen swaps one dialog for the next.
        return ReflectionHelpers.getField(screen, "progressDialog");
    }

    private static ListView list(AskRecordActivity screen) {
        return (ListView) screen.findViewById(R.id.ask_record_lv);
    }

    private static View row(AskRecordActivity screen) {
        // Only the first row is used, since no test lists more than one clip.
        return DeviceControl.row(list(screen), 0);
    }

    private static int playIcon(View row) {
        // The resource id the drawable was created from tells the play icon from the playing icon.
        return shadowOf(((ImageView) row.findViewById(R.id.ask_record_ivPlay)).getDrawable()).getCreatedFromResId();
    }

    private static SQLiteDatabase db() {
        return OrmDbHelper.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** The stored rows as "seconds/played path". */
    private static String rows() {
        StringBuilder rows = new StringBuilder();
        // Rows are joined with no separator, so only an empty or one-row table compares cleanly;
        // ten unplayed seconds gives "10/0 " followed by the path.
        try (Cursor c = db().rawQuery("SELECT second, played, path FROM db_record_bean", null)) {
            while (c.moveToNext()) {
                rows.append(c.getInt(0)).append('/').append(c.getInt(1)).append(' ').append(c.getString(2));
            }
        }
        return rows.toString();
    }

    /**
     * The phone has its SD card in; the app's database outlives a test (its helper is a
     * process-wide singleton), so each starts with no clips, as on a fresh install.
     */
    @Before
    public void freshInstall() {
        // Marks the SD card mounted so the clip folder under external storage is reachable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        db().delete("db_record_bean", null, null);
    }

    @Test
    public void aRecordedClipIsListedPlayedKeptAndDeleted() throws Exception {
        // Every source reports a 10000 ms duration, so playback ends after ten seconds of looper
        // time, which the 11-second idle below relies on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        HomeActivity home = DeviceControl.signInWith(server, IMEI);
        AskRecordActivity screen = recordScreen(home);
        assertEquals(0, list(screen).getAdapter().getCount());

        screen.findViewById(R.id.ask_record_btn_start).performClick();
        awaitRecording(() -> list(screen).getAdapter().getCount() == 1);
        JsonObject clip = server.server.store.list("records").get(0).getAsJsonObject();
        String name = clip.get("indexname").getAsString(); // IMEI_yyyy-MM-dd HH:mm:ss.amr
        assertTrue(name.startsWith(IMEI + "_"));
        // Dropping the IMEI and underscore, then every hyphen, colon and space, leaves fourteen
        // digits followed by the .amr suffix; the row's name shows exactly that.
        String stamp = name.substring(IMEI.length() + 1).replaceAll("[-: ]", "");
        assertEquals(stamp, ((TextView) row(screen).findViewById(R.id.ask_record_tvName)).getText().toString());
        // The date line slices digits 0–4, 4–6 and 6–8 with the year, month and day markers, then
        // 8–14 as hours, minutes and seconds.
        assertEquals(stamp.substring(0, 4) + "年" + stamp.substring(4, 6) + "月" + stamp.substring(6, 8) + "日 "
                        + stamp.substring(8, 10) + ":" + stamp.substring(10, 12) + ":" + stamp.substring(12, 14),
                ((TextView) row(screen).findViewById(R.id.ask_record_tvData)).getText().toString());
        File file = new File(new File(Environment.getExternalStorageDirectory(), "sulianxingkong"),
                IMEI + "_" + stamp);
        assertEquals("10/0 " + file, rows()); // 10 seconds, not played yet
        // 7006 bytes: the 6-byte header checked next plus 10 × 50 × 14 = 7000 for the ten seconds.
        assertEquals(6 + 10 * 50 * 14, file.length());
        assertArrayEquals("#!AMR\n".getBytes(), Arrays.copyOf(Files.readAllBytes(file.toPath()), 6));

        // Play: the row shows it playing and it is stored as played; the clip's end stops it.
        row(screen).findViewById(R.id.ask_record_ivPlay).performClick();
        // The playing icon and the played flag change as soon as the click is handled, before any
        // time passes.
        assertEquals(R.drawable.ic_record_playing, playIcon(row(screen)));
        assertEquals("10/1 " + file, rows());
        // Eleven seconds passes the 10000 ms duration from the media info provider, so completion
        // restores the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(R.drawable.ic_record_play, playIcon(row(screen)));

        // Reopened, the screen lists it again.
        screen.finish();
        AskRecordActivity again = recordScreen(home);
        assertEquals(1, list(again).getAdapter().getCount());

        // Clicking the row's holder opens a delete prompt in a popup window; confirming it removes
        // the list entry, the table row and the file.
        row(again).findViewById(R.id.holder).performClick();
        View prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("是否删除录音!", ((TextView) prompt.findViewById(R.id.layout_del_tvprompt)).getText().toString());
        prompt.findViewById(R.id.layout_del_prompt_tvdetermine).performClick();
        assertEquals(0, list(again).getAdapter().getCount());
        assertEquals("", rows());
        assertFalse(file.exists());
    }

    @Test
    public void anOfflineDeviceAndAClipThatNeverArrivedAreRefused() throws Exception {
        HomeActivity home = DeviceControl.signInWith(server, IMEI);
        AskRecordActivity screen = recordScreen(home);
        JsonObject device = server.server.store.find("devices", "imei", IMEI);

        // Editing the stored device JSON changes what the server reports for this IMEI.
        device.addProperty("state", 0); // the device went offline
        screen.findViewById(R.id.ask_record_btn_start).performClick();
        ServerRule.await(() -> ShadowToast.showedToast("设备不在线"));
        // The refused start never reached the server, so no record was created.
        assertEquals(0, server.server.store.list("records").size());

        device.addProperty("state", 1);
        screen.findViewById(R.id.ask_record_btn_start).performClick();
        ServerRule.await(() -> server.server.store.list("records").size() == 1);
        server.server.store.list("records").remove(0); // the device never uploaded it: an empty body
        // Once the recording wait runs out, the fetch gets no clip, so the screen shows a failure
        // toast and keeps nothing.
        awaitRecording(() -> ShadowToast.showedToast("获取录音失败!"));
        assertEquals(0, list(screen).getAdapter().getCount());
        assertEquals("", rows());
        File dir = new File(Environment.getExternalStorageDirectory(), "sulianxingkong");
        // The folder may never have been made, so either its absence or an empty folder passes.
        assertTrue(!dir.exists() || dir.list().length == 0);
    }

    @Test
    public void aClipThatCannotBeStoredOrStopsHalfwayFails() throws Exception {
        HomeActivity home = DeviceControl.signInWith(server, IMEI);
        AskRecordActivity screen = recordScreen(home);

        // The phone can't store the clip: a file stands where its folder goes.
        File dir = new File(Environment.getExternalStorageDirectory(), "sulianxingkong");
        // Deleting an empty folder and writing an empty file under its name leaves a file where
        // the app expects a directory.
        dir.delete();
        Files.write(dir.toPath(), new byte[0]);
        screen.findViewById(R.id.ask_record_btn_start).performClick();
        awaitRecording(() -> ShadowToast.showedToast("哎哟！出了点小问题！"));
        assertEquals(0, list(screen).getAdapter().getCount());
        assertEquals("", rows());
        // Removes the blocking file so the next scenario starts with a writable location.
        dir.delete();

        // The platform sends a reply's header, then its first bytes, and stops: the clip (195),
        // then the start of a recording (193), each fail once their 25 s are up.
        screen.findViewById(R.id.ask_record_btn_start).performClick();
        Dialog asking = waitingDialog(screen);
        // The first dialog being replaced marks the server as having accepted the record command.
        ServerRule.await(() -> waitingDialog(screen) != asking); // the device records
        // The port can be bound again only after the stopped server's accept loop ends, which the
        // bind loop below polls for.
        server.server.stop();
        try (ServerSocket stalled = new ServerSocket()) {
            // Reuse-address lets the bind succeed while closed connections from the stopped server
            // still linger in TIME_WAIT.
            stalled.setReuseAddress(true);
            ServerRule.await(() -> { // the stand-in's port is free once its accept loop has ended
                try {
                    stalled.bind(new InetSocketAddress(InetAddress.getByName("tcp.example"), TrackerServer.PORT));
                    return true;
                } catch (BindException busy) {
                    return false;
                }
            });
            // A copy-on-write list, since the accept thread adds sockets while the test thread
            // later iterates them to close them.
            List<Socket> held = new CopyOnWriteArrayList<>(); // left open: the rest never comes
            Thread platform = new Thread(() -> {
                // Accepting in a loop gives every connection the app opens, home refreshes
                // included, the same truncated reply; closing the server socket at the try's end
                // stops it.
                while (!stalled.isClosed()) {
                    try {
                        Socket app = stalled.accept();
                        held.add(app);
                        byte[] head = new byte[2]; // 0x03, cmd
                        new DataInputStream(app.getInputStream()).readFully(head);
                        OutputStream out = app.getOutputStream();
                        // The request's command byte is echoed back, so each header answers the
                        // command that was asked.
                        out.write(new byte[] {0x03, head[1], 0, 0, 3, (byte) 0xE8}); // 1000 bytes follow
                        out.flush();
                        Thread.sleep(100); // the header comes alone, as a network may deliver it
                        out.write(new byte[10]);
                        out.flush();
                    } catch (IOException | InterruptedException dropped) {
                        // the app gave up on this connection (a home refresh timing out), or the test is over
                    }
                }
            });
            // Daemon, so a thread blocked in accept cannot keep the JVM running.
            platform.setDaemon(true);
            platform.start();
            // Round 1 waits out the fetch of the recording already under way; round 2 clicks start
            // again, so the start command itself stalls.
            for (int reply = 1; reply <= 2; reply++) {
                if (reply == 2) {
                    screen.findViewById(R.id.ask_record_btn_start).performClick();
                }
                Dialog waiting = waitingDialog(screen); // 设备正在录音, then 正在请求录音
                // Cleared so the timeout toast checked below belongs to this round.
                ShadowToast.reset();
                // A 40 s wall-clock bound; each pass jumps the looper one second while the sleep
                // gives socket threads real time, so the app's 25 s timeout can fire first.
                long end = System.currentTimeMillis() + 40000;
                while (waiting.isShowing() && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    Thread.sleep(100);
                }
                assertFalse(waiting.isShowing());
                assertTrue(ShadowToast.showedToast("获取数据超时"));
            }
            // The held sockets are closed here; the server socket itself closes when the try block
            // ends.
            for (Socket app : held) {
                app.close();
            }
        }
        // Neither stalled reply leaves a clip in the list.
        assertEquals(0, list(screen).getAdapter().getCount());
    }
}
