/*
 * Drives a live KTV room end to end under Robolectric. The app joins the seeded room, while a
 * second member speaks the room protocol on a raw socket through Peer, and the tests search that
 * member's received lines. The room map inside the server's Api is read and changed through
 * reflection, so tests both check what the server stored and put it back in finally blocks for the
 * next test. The RealSleep shadow and a real-time microphone source let background audio threads
 * run at device pace, while only the tests move the main looper's clock. Helpers open the room,
 * its menu, its settings and a member's card the way a user would.
 */
package com.obtalin.ktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.activity.BlackListActivity;
import com.obtalin.adapter.BlackListAdapter;
import com.obtalin.StandIn;
import com.obtalin.activity.SongActivity;
import com.obtalin.ktv.beans.msg.KtvChatMsgData;
import com.obtalin.ktv.beans.msg.KtvNormalNoticeData;
import com.database.DbHelper;
import com.database.model.LocalSongInfo;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.dialog.KtvSoundsDialog;
import com.obtalin.ktv.dialog.KtvShareCompatDialog;
import com.obtalin.ktv.dialog.UserInfoCardDialog;
import com.obtalin.ktv.fragments.ChosenSongDialogFragment;
import com.obtalin.ktv.fragments.KtvPasswordDialog;
import com.obtalin.fragments.SongJobsTest;
import com.obtalin.activity.SingJobsTest;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.SongInfo;
import com.obtalin.util.IntentHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.Api;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/** Jobs in a live KTV room: aria runs the app, bo is a second member on his own room connection. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KtvLiveJobsTest.RealSleep.class)
public class KtvLiveJobsTest {

    /** On a device a background thread's SystemClock.sleep passes real time; it must not race the looper's clock. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleep extends ShadowPausedSystemClock {
        /**
         * On the main looper the paused clock still moves as usual, so the idleFor-driven timing
         * in these tests keeps working.
         */
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again, since Thread.sleep cleared it, so code further up
                // can still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /** bo's phone: logs in over HTTP, then speaks the room protocol on his own socket. */
    static final class Peer {
        final int uid;
        final String token;
        final Socket socket;
        /**
         * Every JSON line bo received, in arrival order. It is a copy-on-write list because the
         * reader thread adds to it while tests stream and clear it.
         */
        final List<JSONObject> lines = new CopyOnWriteArrayList<>();

        /**
         * Logs in over HTTP, opens the socket to the IM port and starts the reader. Then it sends
         * the socket login with the token from the HTTP reply.
         */
        Peer(String user, String pwd) throws Exception {
            JSONObject me = call("cmd=user._login&type=1&user=" + user + "&pwd="
                    + Base64.getEncoder().encodeToString(pwd.getBytes(StandardCharsets.UTF_8))).getJSONObject("user");
            uid = me.getInt("uid");
            token = me.getString("token");
            socket = new Socket("127.0.0.1", StandIn.server().imPort());
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String l; (l = in.readLine()) != null; ) lines.add(new JSONObject(l));
                } catch (Exception closed) {
                    // peer gone
                }
            });
            reader.setDaemon(true);
            reader.start();
            send(new JSONObject().put("t", "login").put("uid", uid).put("token", me.getString("token")));
        }

        void send(JSONObject line) throws Exception {
            OutputStream o = socket.getOutputStream();
            o.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            o.flush();
        }

        /**
         * Sends the arguments as a JSON array in call order; for example, cmd("kara::joinRoom",
         * "7") sends {"t":"cmd","cmd":"kara::joinRoom","args":["7"]}.
         */
        void cmd(String cmd, Object... args) throws Exception {
            send(new JSONObject().put("t", "cmd").put("cmd", cmd).put("args", new JSONArray(args)));
        }

        /**
         * Returns the first received line whose key holds value as a string. optString turns
         * numbers into text, so a numeric uid matches its decimal string. Lines are never dropped,
         * so a repeated wait returns the earlier match unless lines was cleared first.
         */
        JSONObject await(String what, String key, String value) {
            JSONObject[] found = new JSONObject[1];
            StandIn.await(what, () -> (found[0] = lines.stream().filter(l -> value.equals(l.optString(key)))
                    .findFirst().orElse(null)) != null);
            return found[0];
        }
    }

    /**
     * The query is Base64-encoded and posted URL-encoded as the param field, and the whole reply
     * body is parsed as one JSON object.
     */
    static JSONObject call(String query) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(StandIn.server().baseUrl() + "/").openConnection();
        http.setDoOutput(true);
        String b64 = Base64.getEncoder().encodeToString(query.getBytes(StandardCharsets.UTF_8));
        http.getOutputStream().write(("param=" + URLEncoder.encode(b64, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * JUnit makes a new instance for each test, so this is null unless the running test creates
     * bo.
     */
    private Peer bo;

    /** The microphone: a 440 Hz tone at 44100 Hz mono, delivered in real time as a device does. */
    @Before
    public void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter is kept across reads, so the sine carries on where the previous
            // buffer stopped.
            private long t;

            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                // Writes 16-bit samples low byte first. An odd trailing byte is left unwritten but
                // is still counted in the returned size.
                for (int i = 0; i + 1 < size; i += 2, t++) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 44100));
                    buf[off + i] = (byte) v;
                    buf[off + i + 1] = (byte) (v >> 8);
                }
                // 44100 samples a second at 2 bytes each is 88200 bytes a second, so each read
                // takes as long as its audio lasts; for example, 4410 bytes sleep 50 ms.
                SystemClock.sleep(size * 1000L / 88200);
                return size;
            }
        });
    }

    @After
    public void leave() throws Exception {
        // Closing bo's socket also ends his reader thread, whose readLine then fails or returns
        // null.
        if (bo != null) bo.socket.close();
    }

    /** aria logs in and opens the seeded room as the KTV tab does; returns the joined room screen. */
    static KtvLiveActivity enterRoom() throws Exception {
        KtvLiveActivity live = open(StandIn.signIn("aria", "aria-pass"), roomId());
        // The room screen exists before the join is done; the fragment and its joinedRoom flag
        // mark the finished join.
        StandIn.await("the join", () -> live.fragment != null && live.fragment.joinedRoom);
        return live;
    }

    /** Opens the room as the app does (IntentHelper) and returns its screen, before the join. */
    public static KtvLiveActivity open(Activity from, int roomId) {
        // A one-element array lets the polling lambda keep the latest activity reached. It moves
        // on with StandIn.follow until that activity is the room screen.
        Activity[] next = {from};
        IntentHelper.startKtvLiveActivity(roomId);
        StandIn.await("the live room", () -> (next[0] = StandIn.follow(next[0])) instanceof KtvLiveActivity);
        return (KtvLiveActivity) next[0];
    }

    /** Leaves the room as a user does: back, then OK in the quit dialog. */
    public static void leave(KtvLiveActivity live) {
        // The back press only opens the quit dialog, so the test waits for its confirm button to
        // exist before clicking it.
        live.getOnBackPressedDispatcher().onBackPressed();
        StandIn.await("the quit dialog", () -> live.quitDialog != null && live.quitDialog.confirmButton != null);
        live.quitDialog.confirmButton.performClick();
    }

    public static int roomId() throws Exception {
        // The seeded room is the first entry of page 0, and it is asked for afresh on every call.
        return call("cmd=room._getAllRoom&type=1&page=0&qty=20").getJSONArray("data").getJSONObject(0).getInt("id");
    }

    @Test
    public void twoMembersChatInTheRoom() throws Exception {
        KtvLiveActivity live = enterRoom();
        bo = new Peer("bo", "bo-pass");
        bo.cmd("kara::joinRoom", String.valueOf(roomId()));
        bo.await("bo in the room", "type", "kara::onJoinRoom");
        // The online-users set in KtvDataManager shows that the app itself has seen bo, which his
        // own join reply cannot show.
        StandIn.await("bo among the online users", () -> KtvDataManager.instance.singerUids.contains(bo.uid));

        // The arguments are the message type 20, a JSON text with the sender's uid, name and text,
        // and "0". The app's own chat line below arrives at bo with the same type 20.
        bo.cmd("kara::sendMessage", 20, new JSONObject().put("uid", bo.uid).put("name", "bo").put("text", "hi aria").toString(), "0");
        StandIn.await("bo's line in aria's chat", () -> saidInChat(live, "hi aria"));

        // Opens the comment bar, fills its input and presses send, as a user does.
        live.findViewById(R.id.btn_comment).performClick();
        live.fragment.commentController.inputField.setText("hello bo");
        live.findViewById(R.id.live_chat_send_msg).performClick();
        int aria = UserInfoManager.getInstance().myUid;
        JSONObject line = bo.await("aria's line at bo", "uid", String.valueOf(aria));
        assertEquals(20, line.getInt("type"));
        // The msg field is itself a JSON string, so it is parsed a second time to reach the text.
        assertEquals("hello bo", new JSONObject(line.getString("msg")).getString("text"));
    }

    @Test
    public void queueingASongMakesAriaThePresenterAndBoHearsHer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
        KtvLiveActivity live = enterRoom();
        bo = new Peer("bo", "bo-pass");
        bo.cmd("kara::joinRoom", String.valueOf(roomId()));
        bo.await("bo in the room", "type", "kara::onJoinRoom");

        // The picker's play button queues aria with the song named by sing_opera_arias. The room
        // then makes her presenter and shows her mic button.
        openPicker(live).playButton.performClick();
        int aria = UserInfoManager.getInstance().myUid;
        StandIn.await("aria on the mic", () -> KtvDataManager.instance.presenterUid == aria);
        assertEquals(aria, KtvDataManager.instance.singQueue.get(0).userId);
        assertEquals(live.getString(R.string.sing_opera_arias), KtvDataManager.instance.singQueue.get(0).songName);
        assertEquals(View.VISIBLE, live.fragment.micButton.getVisibility());
        JSONObject added = bo.await("the queue at bo", "type", "kara::onUpdateQueueAdd");
        assertEquals(String.valueOf(aria), added.getJSONObject("data").getString("uids"));
        // Once aria is on the mic, the 440 Hz source above reaches bo as voice lines that carry
        // her uid as clientId.
        JSONObject voice = bo.await("aria's voice at bo", "t", "voice");
        assertEquals(aria, voice.getInt("clientId"));

        // on the mic aria plays a sound effect from the room menu, and hears the one bo plays
        KtvSoundPoolManager pool = live.presenter.soundPoolManager;
        // Waits until all three effect files exist on disk and are non-empty, since an effect is
        // loaded from its file path.
        StandIn.await("the effects downloaded", () -> pool.effects.size() == 3 && pool.effects.stream()
                .allMatch(e -> new File(pool.getEffectFilePath(e)).length() > 0));
        roomMenuItem(live, 0);
        KtvSoundsDialog[] sounds = new KtvSoundsDialog[1];
        StandIn.await("the effects", () -> (sounds[0] = (KtvSoundsDialog) live.getSupportFragmentManager()
                .findFragmentByTag("KtvSoundsDialog")) != null && sounds[0].adapter != null);
        // Row 1 of the effects list plays effect index 1 and goes to bo as soundID 2 in a type 26
        // line. bo's soundID 3 in turn loads effect index 2, so soundID is always the index plus
        // one.
        StandIn.row(sounds[0].requireView().findViewById(R.id.list), 1).performClick();
        ShadowSoundPool speaker = Shadows.shadowOf(pool.soundPool);
        String cheers = pool.getEffectFilePath(pool.effects.get(1)), drums = pool.getEffectFilePath(pool.effects.get(2));
        // The test reports the load as complete itself before checking that the path was played.
        speaker.notifyPathLoaded(cheers, true);
        assertTrue(speaker.wasPathPlayed(cheers));
        assertEquals(2, new JSONObject(bo.await("the effect at bo", "type", "26").getString("msg")).getInt("soundID"));
        bo.cmd("kara::sendMessage", 26, new JSONObject().put("soundID", 3).toString(), "0");
        // Waits for the load entry of bo's soundID 3 before completing its load, so the play check
        // follows that load.
        StandIn.await("bo's effect loading", () -> pool.loadedSoundIds.containsKey("1_3"));
        speaker.notifyPathLoaded(drums, true);
        assertTrue(speaker.wasPathPlayed(drums));

        // When aria leaves the queue as its only singer, the presenter is cleared and the queue
        // empties.
        KtvProtoController.getInstance().leaveQueue();
        StandIn.await("aria off the mic", () -> KtvDataManager.instance.presenterUid == 0);
        assertTrue(KtvDataManager.instance.singQueue.isEmpty());
    }

    private static ChosenSongDialogFragment openPicker(KtvLiveActivity live) {
        live.findViewById(R.id.btn_choose_song).performClick();
        ChosenSongDialogFragment[] pick = new ChosenSongDialogFragment[1];
        // The picker lives in the room fragment's child fragment manager; a non-null playButton
        // shows that its view is built.
        StandIn.await("the song picker", () -> (pick[0] = (ChosenSongDialogFragment) live.fragment.getChildFragmentManager()
                .findFragmentByTag("ChosenSongDialogFragment")) != null && pick[0].playButton != null);
        return pick[0];
    }

    @Test
    @Config(shadows = SingJobsTest.Speaker.class)
    public void aSongDownloadedFromThePickerIsListedThereOnceAndSungWithItsMusic() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone, with free space
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        KtvLiveActivity live = enterRoom();
        bo = new Peer("bo", "bo-pass");
        bo.cmd("kara::joinRoom", String.valueOf(roomId()));
        bo.await("bo in the room", "type", "kara::onJoinRoom");
        ChosenSongDialogFragment pick = openPicker(live);
        pick.requireView().findViewById(R.id.ibtn_search).performClick();
        // The search button leaves the room for SongActivity, where song 101 is downloaded from
        // the sung list.
        SongActivity songs = (SongActivity) StandIn.follow(live);
        SongJobsTest.download(SongJobsTest.sungList(songs.getSupportFragmentManager().findFragmentById(R.id.content)), 101);
        songs.finish();
        pick.dismiss();
        // The picker is closed and opened afresh, so its list is built again from what is stored
        // now.
        pick = openPicker(live);
        StandIn.row(pick.songList, 1); // the rows are bound as the list shows them
        assertEquals(2, pick.adapter.getItemCount()); // the a cappella row and the song
        // Song 101 sits right after the a cappella row, which is why row 1 is both checked and
        // clicked.
        assertEquals(101, pick.adapter.getSongInfoAt(1).id);

        // The speaker listener is registered globally on ShadowAudioTrack, so it is removed in
        // finally to keep it out of later tests.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = SingJobsTest.Speaker::played;
        ShadowAudioTrack.addAudioDataListener(speaker);
        try { // her voice goes out once the music plays on her speaker
            StandIn.row(pick.songList, 1).performClick();
            // Counts the voice lines at bo; more than one means her voice keeps streaming once the
            // music is playing.
            StandIn.await("aria's voice streaming to bo", () -> bo.lines.stream().filter(l -> "voice".equals(l.optString("t"))).count() > 1);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
        KtvProtoController.getInstance().leaveQueue();
        StandIn.await("aria off the mic", () -> KtvDataManager.instance.presenterUid == 0);
        // The take is looked for only after aria leaves the queue, and its local_song row carries
        // the song id 101 as recordId.
        StandIn.await("her take in the local songs", () -> DbHelper.instance.queryList(LocalSongInfo.class, "select * from local_song")
                .stream().anyMatch(take -> take.recordId == 101));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> serverRoom() throws Exception {
        // Reads the private rooms map of the server's Api by reflection. The map returned is the
        // live one, so puts and list edits made here change what the server answers.
        Field rooms = Api.class.getDeclaredField("rooms");
        rooms.setAccessible(true);
        return ((Map<Integer, Map<String, Object>>) rooms.get(StandIn.server().api)).get(roomId());
    }

    @Test
    public void theOwnerSetsAPasswordAndAPictureInTheRoomSettings() throws Exception {
        KtvLiveActivity live = enterRoom();
        try {
            KtvRoomEditActivity edit = openSettings(live);
            // Taps the second enter-permission choice by its text, which opens the password
            // dialog.
            tapRow(edit.enterPermissionLayout.listView, edit.getResources().getStringArray(R.array.ktv_room_enter_permission_array)[1]);
            KtvPasswordDialog[] dialog = new KtvPasswordDialog[1];
            StandIn.await("the password dialog", () -> (dialog[0] = (KtvPasswordDialog) edit.getSupportFragmentManager()
                    .findFragmentByTag("KtvPasswordDialog")) != null && dialog[0].callback != null);
            // Calls the dialog's callback directly with the password instead of typing it, then
            // waits for the room to report needPassword.
            dialog[0].callback.onPasswordEntered("4321");
            StandIn.await("the stored password", () -> edit.roomInfo.needPassword);
            assertEquals("4321", serverRoom().get("pwd"));

            edit.findViewById(R.id.ktv_edit_cover_layout).performClick();
            BottomOptionsDialog[] photo = new BottomOptionsDialog[1];
            StandIn.await("the photo menu", () -> (photo[0] = (BottomOptionsDialog) edit.getSupportFragmentManager()
                    .findFragmentByTag("PhotoOptionDialog")) != null && photo[0].optionsList != null);
            // Picks option position 1 of the photo menu, then StandIn.pickPicture supplies the
            // picture.
            photo[0].optionsList.performItemClick(null, 1, 1);
            StandIn.pickPicture(edit, true);
            Map<String, Object> room = serverRoom();
            StandIn.await("the room's new picture", () -> String.valueOf(room.get("icon")).contains("/files/up/"));
        } finally {
            // The password is cleared even when the test fails, because every other test joins
            // this room without one.
            serverRoom().put("pwd", "");
        }
    }

    /** Taps an item of the room's menu. */
    static void roomMenuItem(KtvLiveActivity live, int item) {
        // In this menu, item 0 opens the sound effects and item 1 opens the room settings, as the
        // tests use them.
        live.findViewById(R.id.action_menu).performClick();
        KtvShareCompatDialog[] menu = new KtvShareCompatDialog[1];
        StandIn.await("the room menu", () -> (menu[0] = (KtvShareCompatDialog) live.fragment.getChildFragmentManager()
                .findFragmentByTag("KtvShareCompatDialog")) != null && menu[0].menuList != null);
        StandIn.row(menu[0].menuList, item).performClick();
    }

    /** A finger taps the row of the laid-out list that shows the text. */
    private static void tapRow(ListView list, String text) {
        // Rows exist only after layout, so the wait comes before the search. The last row starting
        // with the text wins, and the cast requires plain TextView rows.
        StandIn.await("the list's rows", () -> list.getChildCount() > 0);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().startsWith(text)) row = list.getChildAt(i);
        }
        assertTrue("the list shows a row \"" + text + "\"", row != null);
        // The tap lands on the row's centre in list coordinates, with a down and an up 50 ms
        // apart. The looper then runs 200 ms so the posted click is delivered.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The room settings, from the owner's room menu. */
    private static KtvRoomEditActivity openSettings(KtvLiveActivity live) {
        roomMenuItem(live, 1);
        Activity[] next = new Activity[1];
        StandIn.await("the room settings", () -> (next[0] = StandIn.follow(live)) instanceof KtvRoomEditActivity);
        return (KtvRoomEditActivity) next[0];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theRoomSettingsListTheAdminsAndTheOwnerRemovesOne() throws Exception {
        // This is the live adminList of the server's room. kim and lee are registered and added to
        // it directly, so kim is index 0 and lee is index 1.
        List<Object> admins = (List<Object>) serverRoom().get("adminList");
        for (String name : new String[]{"kim", "lee"}) {
            admins.add(call("cmd=user._register&user=" + name + "&pwd=" + Base64.getEncoder().encodeToString("pass-123".getBytes(StandardCharsets.UTF_8)))
                    .getJSONObject("data").getInt("uid"));
        }
        int lee = (Integer) admins.get(1);
        try {
            KtvRoomEditActivity edit = openSettings(enterRoom());
            StandIn.await("the admin rows", () -> edit.managerList.listView.getChildCount() == 2);
            // getView with no convertView builds a fresh row, so the name is read from a binding
            // made after kim's info reached the cache.
            StandIn.await("kim's name on his row", () -> SimpleUserManager.getInstance().getCachedUserInfo((Integer) admins.get(0)) != null && "kim".equals(
                    ((android.widget.TextView) edit.managerList.adapter.getView(0, null, edit.managerList.listView).findViewById(R.id.tv_name)).getText().toString()));
            // The delete button on row 1 removes lee once the DelAdminDialog confirmation is
            // accepted.
            edit.managerList.listView.getChildAt(1).findViewById(R.id.iv_delete).performClick();
            AlertDialog[] confirm = new AlertDialog[1];
            StandIn.await("the confirmation", () -> (confirm[0] = (AlertDialog) edit.getSupportFragmentManager()
                    .findFragmentByTag("DelAdminDialog")) != null && confirm[0].confirmButton != null);
            confirm[0].confirmButton.performClick();
            // lee is boxed for contains, which compares the list's entries by equals.
            StandIn.await("lee no longer an admin", () -> !admins.contains(lee) && edit.managerList.adapter.getCount() == 1);
            assertEquals(1, admins.size());
        } finally {
            // Clearing the list leaves the room with no admins for the other tests.
            admins.clear();
        }
    }

    @Test
    public void theOwnerSetsTheNoticeWhichTheRoomHearsAndThePeopleCap() throws Exception {
        Map<String, Object> stored = serverRoom();
        // Keeps the stored notice, people cap and background so finally can put them back, since
        // the test changes all three on the server.
        Object desc = stored.get("desc"), users = stored.get("users"), background = stored.get("background");
        KtvLiveActivity live = enterRoom();
        bo = new Peer("bo", "bo-pass");
        bo.cmd("kara::joinRoom", String.valueOf(roomId()));
        bo.await("bo in the room", "type", "kara::onJoinRoom");
        try {
            KtvRoomEditActivity edit = openSettings(live);
            edit.findViewById(R.id.room_announcement_layout).performClick();
            StandIn.await("the notice editor", () -> edit.noticeFragment != null && edit.noticeFragment.inputEdit != null);
            edit.noticeFragment.inputEdit.setText("Duets");
            edit.findViewById(R.id.action_right).performClick();
            // editState 0 marks the editor as done saving, and the server's desc must hold the new
            // text as well.
            StandIn.await("the saved notice", () -> edit.editState == 0 && "Duets".equals(stored.get("desc")));
            assertEquals("Duets", edit.tvAnnouncement.getText().toString());
            // The notice reaches bo as a type "30" line whose msg contains the text.
            assertTrue(bo.await("the notice at bo", "type", "30").getString("msg").contains("Duets"));
            StandIn.await("the notice in aria's room", () -> "Duets".equals(live.presenter.roomInfo.description));

            edit.findViewById(R.id.room_people_count_layout).performClick();
            StandIn.await("the count editor", () -> edit.peopleCountFragment != null && edit.peopleCountFragment.inputEdit != null);
            edit.peopleCountFragment.inputEdit.setText("80");
            edit.findViewById(R.id.action_right).performClick();
            // The stored cap is compared as Integer 80, so a value stored as a Long or a String
            // would not match.
            StandIn.await("the saved cap", () -> edit.editState == 0 && Integer.valueOf(80).equals(stored.get("users")));
            assertEquals("80", edit.tvPeopleCount.getText().toString());

            edit.findViewById(R.id.room_announcement_layout).performClick();
            edit.noticeFragment.inputEdit.setText("Solos"); // announced once already: no line to the room this time
            edit.findViewById(R.id.action_right).performClick();
            // This time the new notice shows in aria's own chat as a KtvNormalNoticeData with the
            // text Solos.
            StandIn.await("the new notice shown in aria's room", () -> live.fragment.chatAdapter.messages.stream().anyMatch(c ->
                    c.chatData instanceof KtvNormalNoticeData && "Solos".equals(((KtvNormalNoticeData) c.chatData).text)));
            assertEquals(80, live.presenter.roomInfo.maxPeopleCount);

            edit.findViewById(R.id.ktv_edit_bg_layout).performClick();
            StandIn.await("the photo menu", () -> edit.getSupportFragmentManager().findFragmentByTag("PhotoOptionDialog") != null);
            ((BottomOptionsDialog) edit.getSupportFragmentManager().findFragmentByTag("PhotoOptionDialog")).optionsList.performItemClick(null, 1, 1);
            StandIn.pickPicture(edit, false);
            // The background must differ from the saved one and also match what aria's room
            // presenter now holds.
            StandIn.await("the new background in aria's room", () -> !background.equals(stored.get("background"))
                    && stored.get("background").equals(live.presenter.roomInfo.getBackground()));
        } finally {
            stored.put("desc", desc);
            stored.put("users", users);
            stored.put("background", background);
        }
    }

    /** As the owner does on a member's card: the manage menu, one option, then the confirmation. */
    private static void manage(KtvLiveActivity live, int uid, int option) {
        // Opens bo's card through the online list's avatar listener. The wait requires the card's
        // more view to be visible before it is clicked.
        live.fragment.onlineAdapter.listener.onAvatarClick(uid, "bo");
        UserInfoCardDialog[] card = new UserInfoCardDialog[1];
        StandIn.await("the card with the manage menu", () -> (card[0] = (UserInfoCardDialog) live.fragment.getChildFragmentManager()
                .findFragmentByTag("UserInfoCardDialog")) != null && card[0].moreView != null
                && card[0].moreView.getVisibility() == View.VISIBLE);
        card[0].moreView.performClick();
        BottomOptionsDialog[] options = new BottomOptionsDialog[1];
        StandIn.await("the manage options", () -> (options[0] = (BottomOptionsDialog) card[0].getChildFragmentManager()
                .findFragmentByTag("ManageOptionDialog")) != null);
        // The option is a string resource id, passed as the option and, once resolved, as its
        // label.
        options[0].listener.onOptionClick(1, option, live.getString(option));
        AlertDialog[] confirm = new AlertDialog[1];
        // Takes the first AlertDialog in the room fragment that is not being removed. This skips a
        // confirmation from an earlier manage call that is still closing.
        StandIn.await("the confirmation", () -> (confirm[0] = (AlertDialog) live.fragment.getChildFragmentManager().getFragments()
                .stream().filter(f -> f instanceof AlertDialog && !f.isRemoving()).findFirst().orElse(null)) != null
                && confirm[0].confirmButton != null);
        confirm[0].confirmButton.performClick();
    }

    @Test
    public void theOwnerMakesAMemberAnAdminThenBlackListsHim() throws Exception {
        KtvLiveActivity live = enterRoom();
        bo = new Peer("bo", "bo-pass");
        bo.cmd("kara::joinRoom", String.valueOf(roomId()));
        StandIn.await("bo among the online users", () -> KtvDataManager.instance.singerUids.contains(bo.uid));
        try {
            manage(live, bo.uid, R.string.ktv_admin_menu_admin_set);
            StandIn.await("bo an admin in the room", () -> live.presenter.roomInfo.adminUids.contains(bo.uid));
            // The server's adminList for the room must hold bo too, not only the app's room info.
            assertTrue(((List<?>) serverRoom().get("adminList")).contains(bo.uid));

            manage(live, bo.uid, R.string.ktv_admin_menu_black_list_add);
            bo.await("bo sent out of the room", "type", "kara::onKicked");
            Api api = StandIn.server().api;
            int room = roomId(); // the black list request and the kick go out side by side
            // Calls the server Api's roomBlackOf for the room by reflection until bo's uid is in
            // the returned set.
            StandIn.await("bo on the room's black list", () -> ReflectionHelpers.<Set<Integer>>callInstanceMethod(api, "roomBlackOf",
                    ReflectionHelpers.ClassParameter.from(int.class, room)).contains(bo.uid));
            // Clearing bo's lines makes the next wait find the reply to this new join, not the
            // first kara::onJoinRoom.
            bo.lines.clear();
            bo.cmd("kara::joinRoom", String.valueOf(roomId()));
            assertEquals(Api.NOT_ALLOWED, bo.await("bo's refused return", "type", "kara::onJoinRoom").getJSONObject("data").getInt("result"));
            KtvRoomEditActivity edit = openSettings(live);
            edit.findViewById(R.id.room_black_list).performClick();
            BlackListActivity list = (BlackListActivity) StandIn.follow(edit);
            RecyclerView rows = list.findViewById(R.id.list);
            StandIn.await("the room's black list", () -> rows.getAdapter().getItemCount() == 1);
            // The black list screen, opened from the settings, lists one entry whose name is "Bo".
            assertEquals("Bo", ((BlackListAdapter) rows.getAdapter()).getItem(0).name);
        } finally {
            ((List<?>) serverRoom().get("adminList")).clear();
            // Removes bo from the room's black list with aria's token after the admins are
            // cleared, so later tests can join bo to the room.
            call("cmd=roomblacklist.delFromBlacklist&roomId=" + roomId() + "&user=" + bo.uid + "&token=" + AppData.instance.tokenInfo.token);
        }
    }

    /** Whether a member's chat line with this text shows in the room's chat. */
    private static boolean saidInChat(KtvLiveActivity live, String text) {
        return live.fragment.chatAdapter.messages.stream().anyMatch(c -> c.chatData instanceof KtvChatMsgData
                && text.equals(((KtvChatMsgData) c.chatData).text));
    }

    @Test
    public void theOwnerMutesAMemberThenRemovesHim() throws Exception {
        // The roles are swapped here: the app signs in as bo, and aria, the room's owner, acts
        // through a Peer.
        KtvLiveActivity live = open(StandIn.signIn("bo", "bo-pass"), roomId());
        StandIn.await("bo's join", () -> live.fragment != null && live.fragment.joinedRoom);
        int me = UserInfoManager.getInstance().myUid;
        Peer aria = new Peer("aria", "aria-pass");
        try {
            aria.cmd("kara::joinRoom", String.valueOf(roomId()));
            aria.await("aria in the room", "type", "kara::onJoinRoom");
            aria.cmd("kara::muteUser", String.valueOf(me));
            // aria's line goes out after the mute on the same socket, so seeing it in bo's chat
            // means the mute command was sent before it.
            aria.cmd("kara::sendMessage", 20, new JSONObject().put("uid", aria.uid).put("name", "aria").put("text", "shh").toString(), "0");
            StandIn.await("aria's line after the mute", () -> saidInChat(live, "shh"));
            live.findViewById(R.id.btn_comment).performClick();
            live.fragment.commentController.inputField.setText("hi");
            live.findViewById(R.id.live_chat_send_msg).performClick();
            // The remaining mute time in the notice must read 4 min and between 50 and 59 s.
            StandIn.await("the notice", () -> live.fragment.chatAdapter.messages.stream().anyMatch(c -> c.chatData instanceof KtvNormalNoticeData
                    && ((KtvNormalNoticeData) c.chatData).text.matches("You are muted\\. You can chat again in 4 min 5\\d s")));

            aria.cmd("kara::kickUser", String.valueOf(me));
            // bo learns of the removal through a toast with the ktv_kicked_off_room text.
            StandIn.await("bo told he was removed", () -> live.getString(R.string.ktv_kicked_off_room).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(aria.lines.stream().anyMatch(l -> l.optInt("uid") == me)); // his muted line never left
        } finally {
            // aria's socket is closed here, since she is not the bo field that leave() closes.
            aria.socket.close();
        }
    }

    @Test
    public void theQueueKeepsItsOrderTheListenersHearThePresenterAndTheTurnPassesOn() throws Exception {
        enterRoom();
        bo = new Peer("bo", "bo-pass");
        bo.cmd("kara::joinRoom", String.valueOf(roomId()));
        bo.await("bo in the room", "type", "kara::onJoinRoom");
        // bo queues with the arguments "310", his uid as text and a song JSON, which makes him the
        // presenter.
        bo.cmd("kara::joinQueue", "310", String.valueOf(bo.uid), new JSONObject().put("id", 0).put("name", "bo's song").toString());
        StandIn.await("bo on the mic", () -> KtvDataManager.instance.presenterUid == bo.uid);

        int aria = UserInfoManager.getInstance().myUid;
        // A fresh SongInfo is set as the current song before aria's joinQueue calls.
        KtvDataManager.instance.currentSong = new SongInfo();
        String song = new JSONObject().put("id", 0).put("name", "aria's song").toString();
        KtvProtoController.getInstance().joinQueue(300L, String.valueOf(aria), song);
        // The same join is sent twice. A queue of 2, bo then aria, shows that the repeat added no
        // second entry.
        KtvProtoController.getInstance().joinQueue(300L, String.valueOf(aria), song);
        StandIn.await("aria queued behind bo", () -> KtvDataManager.instance.singQueue.size() == 2);
        assertEquals(aria, KtvDataManager.instance.singQueue.get(1).userId);
        assertEquals(bo.uid, KtvDataManager.instance.presenterUid);

        AtomicLong heard = new AtomicLong();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> heard.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            // Bytes 4 and 5 carry the array length: 107 >> 3 = 13 goes into byte 4, and 107 & 7 =
            // 3 fills the top three bits of byte 5.
            byte[] frame = new byte[107]; // one ADTS AAC frame header (LC, 44100 Hz, stereo) and its payload
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xF1;
            frame[2] = 0x50;
            frame[3] = (byte) 0x80;
            frame[4] = (byte) (frame.length >> 3);
            frame[5] = (byte) ((frame.length & 7) << 5 | 0x1F);
            frame[6] = (byte) 0xFC;
            for (int i = 0; i < 40; i++) {
                // bo sends forty voice lines with the same frame, each with its Base64 payload and
                // size. aria counts as hearing once any data is written to an AudioTrack.
                bo.send(new JSONObject().put("t", "voice").put("roomId", roomId()).put("playTime", 1).put("sid", "{}")
                        .put("size", frame.length).put("pcm", Base64.getEncoder().encodeToString(frame)));
            }
            StandIn.await("bo's voice on aria's speaker", () -> heard.get() > 0);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }

        bo.cmd("kara::giveUpPresenter");
        StandIn.await("aria's turn", () -> KtvDataManager.instance.presenterUid == aria);
        // bo saw exactly two queue additions, his own and aria's first, so the repeated join was
        // not announced.
        assertEquals(2, bo.lines.stream().filter(l -> "kara::onUpdateQueueAdd".equals(l.optString("type"))).count());
        KtvProtoController.getInstance().leaveQueue();
        StandIn.await("aria off the mic", () -> KtvDataManager.instance.presenterUid == 0);
    }

    @Test
    public void theHeartbeatRunsAtTheIntervalTheRoomGives() throws Exception {
        enterRoom();
        KtvProtoController c = KtvProtoController.getInstance();
        // The first heartbeat must be posted on the controller's handler before the clock is
        // moved.
        StandIn.await("the first beat planned", () -> c.handler.hasCallbacks(c.heartBeatRunnable));
        ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
        // At 29.5 s the beat is still pending, so the interval is longer than that.
        main.idleFor(Duration.ofMillis(29500));
        assertTrue(c.handler.hasCallbacks(c.heartBeatRunnable));
        synchronized (roomServer()) { // the beat's reply, which plans the next one, waits for the check
            // At 30.2 s the beat has run and nothing is posted, which puts the interval between
            // 29.5 and 30.2 s.
            main.idleFor(Duration.ofMillis(700));
            assertFalse(c.handler.hasCallbacks(c.heartBeatRunnable));
        }
        StandIn.await("the next beat planned from the reply", () -> c.handler.hasCallbacks(c.heartBeatRunnable));
    }

    /** The stand-in's room server: while a test holds it, no room request is answered. */
    private static Object roomServer() throws Exception {
        return ReflectionHelpers.getField(StandIn.server(), "im");
    }

    @Test
    public void aRoomRequestWithoutAReplyTimesOutAndTheBeatRetriesASecondLater() throws Exception {
        enterRoom();
        KtvProtoController c = KtvProtoController.getInstance();
        StandIn.await("the first beat planned", () -> c.handler.hasCallbacks(c.heartBeatRunnable));
        ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
        synchronized (roomServer()) { // the room server is stuck: no reply comes
            // At 30.5 s the first beat has fired, and its request waits for a reply that cannot
            // come.
            main.idleFor(Duration.ofMillis(30500));
            long end = System.nanoTime() + 5_000_000_000L;
            while (c.requestHelper.requests.size() == 0 && System.nanoTime() < end) { // stored on the main thread
                Thread.sleep(10);
                main.idle();
            }
            // Exactly one request is waiting: the beat.
            assertEquals(1, c.requestHelper.requests.size());
            // After another 60.1 s the request has timed out and been dropped, and a retry beat is
            // posted in its place.
            main.idleFor(Duration.ofMillis(60100));
            assertEquals(0, c.requestHelper.requests.size());
            assertTrue(c.handler.hasCallbacks(c.heartBeatRunnable));
            // One second later that retry has run, so nothing more is posted until a reply comes.
            main.idleFor(Duration.ofMillis(1000));
            assertFalse(c.handler.hasCallbacks(c.heartBeatRunnable));
        }
        // With the lock released, replies flow again and the beat is planned anew.
        StandIn.await("the beat back on the room's interval", () -> c.handler.hasCallbacks(c.heartBeatRunnable));
    }
}
