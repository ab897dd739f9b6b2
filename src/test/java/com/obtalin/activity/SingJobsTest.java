package com.obtalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.os.Environment;
import android.os.Looper;
import android.media.AudioTrack;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.database.model.LocalSongInfo;
import com.database.DbHelper;
import com.obtalin.R;
import com.obtalin.StandIn;
import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.controller.SongChooseListController;
import com.obtalin.fragments.ChorusDialogFragment;
import com.obtalin.fragments.LocalSongFragment;
import com.obtalin.fragments.SongChooseFragment;
import com.obtalin.fragments.SongChooseListFragment;
import com.obtalin.manager.Downloader;
import com.obtalin.model.SongInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Singing song 101 alone from the sing tab with the microphone fed by a voice, scoring it and saving the take; the phone's devices. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SingJobsTest.Speaker.class)
public class SingJobsTest {

    /** The loudspeaker: plays in real time and reports the marker and the periodic positions as the device does. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /**
         * The frame at which the marker event is raised; 0 means none is set, and played() then
         * skips it.
         */
        private int marker;
        /**
         * The number of frames between position events; 0 means none, and it also guards the
         * division in played().
         */
        private int period;
        /**
         * The frames written so far, which is the playback head, since every write plays in real
         * time.
         */
        private long frames;

        @Implementation
        protected int native_set_marker_pos(int frame) {
            marker = frame;
            return 0;
        }

        @Implementation
        protected int native_set_pos_update_period(int frames) {
            period = frames;
            return 0;
        }

        /**
         * Called for each write. It advances the head by whole frames and sleeps for the buffer's
         * playing time: 4410 bytes of 16-bit mono at 44100 Hz are 2205 frames and 50 ms.
         */
        public static void played(AudioTrack track, byte[] data, AudioFormat format) {
            Speaker s = Shadow.extract(track);
            long before = s.frames;
            s.frames += data.length / format.getFrameSizeInBytes();
            try {
                Thread.sleep(data.length * 1000L / format.getFrameSizeInBytes() / format.getSampleRate());
                // Raised once, by the write whose frames pass the marker: with marker 2000, a
                // write taking the head from 1900 to 2100 posts it, and the next write from 2100
                // on does not.
                if (s.marker > 0 && before < s.marker && s.frames >= s.marker) {
                    post(track, 3);
                }
                // Raised when the head enters a new period: with period 1000, a head going from
                // 1900 to 2100 gives quotients 1 and 2. A write that crosses several boundaries
                // still posts only one event.
                if (s.period > 0 && before / s.period != s.frames / s.period) {
                    post(track, 4);
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Delivers the event through AudioTrack's private static postEventFromNative, wrapping the
         * track in the WeakReference that method takes as its first argument.
         */
        private static void post(AudioTrack track, int what) throws Exception {
            Method m = AudioTrack.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class, int.class, Object.class);
            m.setAccessible(true);
            m.invoke(null, new WeakReference<>(track), what, 0, 0, null);
        }
    }

    /** The microphone: 44100 Hz mono from the given 22050 Hz mono WAV, delivered in real time. */
    static void feedMicrophone(byte[] wav) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Starts past the 44-byte WAV header, at the first sample.
            private int pos = 44;

            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                // Serves whole 16-bit samples only, so an odd-sized request is answered one byte
                // short.
                size &= ~1;
                // Each source sample fills four output bytes as two copies, doubling 22050 Hz to
                // 44100 Hz. If size is not a multiple of four, the last sample gets only one copy.
                for (int i = 0; i < size; i += 4) {
                    // Past the end of the WAV the microphone hears silence, so a take longer than
                    // the voice still records.
                    byte lo = pos + 1 < wav.length ? wav[pos] : 0;
                    byte hi = pos + 1 < wav.length ? wav[pos + 1] : 0;
                    pos += 2;
                    for (int k = i; k < i + 4 && k + 1 < size; k += 2) {
                        buf[off + k] = lo;
                        buf[off + k + 1] = hi;
                    }
                }
                try {
                    // Takes as long as the bytes would last at 44100 two-byte samples a second:
                    // 8820 bytes sleep 100 ms.
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
    }

    /**
     * Kept as one instance so that unplug removes the same listener devices added; a method
     * reference written a second time need not be the same object.
     */
    private static final ShadowAudioTrack.OnAudioDataWrittenListener SPEAKER = Speaker::played;

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /** The phone: 400 MB free on its storage, a loudspeaker that plays in real time. */
    @Before
    public void devices() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // From here on, every AudioTrack write goes through Speaker.played, so playback takes real
        // time.
        ShadowAudioTrack.addAudioDataListener(SPEAKER);
    }

    @After
    public void unplug() {
        // Cleared so that a later test neither hears this test's voice nor resumes from its read
        // position.
        ShadowAudioRecord.clearSource();
        ShadowAudioTrack.removeAudioDataListener(SPEAKER);
    }

    static MainActivity signIn() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return StandIn.signIn("aria", "aria-pass");
    }

    /** Downloads song 101 from the sing tab and presses its sing button again: the way of singing is asked. */
    static ChorusDialogFragment chooseToSing(MainActivity main) throws Exception {
        return chooseToSing(main, 101);
    }

    static ChorusDialogFragment chooseToSing(MainActivity main, int id) throws Exception {
        main.findViewById(MainActivity.TAB_IDS[2]).performClick();
        // Single-slot arrays let the await lambdas hand back what they found, since lambdas
        // capture only effectively final locals.
        Fragment[] page = new Fragment[1];
        StandIn.await("the sing tab", () -> (page[0] = main.getSupportFragmentManager().findFragmentByTag("tab2")) != null
                && page[0].isVisible());
        // fragments[0] is the list whose controller fills with the daily songs; the wait below
        // lasts until its adapter holds all 8.
        SongChooseListFragment list = (SongChooseListFragment) ((SongChooseFragment) page[0]).fragments[0];
        StandIn.await("the daily songs", () -> list.controller != null && list.controller.adapter != null
                && list.controller.adapter.songList.size() == 8);
        SongChooseListController daily = list.controller;
        SongInfo song = pressSing(daily.adapter, daily.recyclerView, daily.adapter.indexOfSong(id));
        Fragment[] dialog = new Fragment[1];
        StandIn.await("the way of singing", () -> (dialog[0] = main.getSupportFragmentManager()
                .findFragmentByTag("ChorusDialogFragment")) != null && dialog[0].getView() != null);
        // Armed before returning, so the microphone holds this song's voice from the first read of
        // the take.
        feedMicrophone(voice(song));
        return (ChorusDialogFragment) dialog[0];
    }

    /** Presses a song row's sing button, which downloads the song, and presses it again to sing it. */
    static SongInfo pressSing(TabSongListAdapter adapter, RecyclerView list, int position) {
        SongInfo song = adapter.getSongInfoAt(position);
        // The row is made and bound outside the RecyclerView's own layout, so the song need not be
        // scrolled into view.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        ((TabSongListAdapter.SongViewHolder) row).playButton.performClick();
        // Done only once the song reports itself downloaded and the Downloader holds no task for
        // its id.
        StandIn.await("the download", () -> song.isDownloaded(true) && Downloader.getInstance().tasks.get(song.id) == null);
        // Rebound so the second click acts on the downloaded state and sings instead of
        // downloading.
        adapter.bindViewHolder(row, position);
        ((TabSongListAdapter.SongViewHolder) row).playButton.performClick();
        return song;
    }

    /** The singer's voice: the original track less the accompaniment (the server makes both from one bed). */
    static byte[] voice(SongInfo song) throws Exception {
        byte[] voice = get(song.original);
        byte[] bed = get(song.music);
        // Subtracts little-endian 16-bit samples after the 44-byte headers, up to the end of the
        // shorter file, and keeps the original's header. For example, an original sample of 1000
        // minus an accompaniment of 300 leaves 700.
        for (int i = 44; i + 1 < voice.length && i + 1 < bed.length; i += 2) {
            int v = (short) ((voice[i] & 0xff) | voice[i + 1] << 8) - (short) ((bed[i] & 0xff) | bed[i + 1] << 8);
            voice[i] = (byte) v;
            // Keeps the low 16 bits, so a difference outside the short range wraps around instead
            // of clipping.
            voice[i + 1] = (byte) (v >> 8);
        }
        return voice;
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** Presses the confirm button of the confirmation dialog the screen shows. */
    private static void confirm(FragmentActivity screen) {
        View[] button = new View[1];
        StandIn.await("a confirmation", () -> {
            // Every fragment is rechecked on each poll for the app's AlertDialog with a view; if
            // several match, the last one's button is pressed.
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.obtalin.dialog.AlertDialog && f.getView() != null) {
                    button[0] = f.getView().findViewById(R.id.btn_confirm);
                }
            }
            return button[0] != null;
        });
        button[0].performClick();
    }

    /** The display: the screen is drawn as it is refreshed on the phone (the pitch line scores as it draws). */
    static boolean show(Activity screen) {
        View root = screen.getWindow().getDecorView();
        if (root.getWidth() > 0) {
            try {
                // Each poll of an await draws one full window-sized frame, so the drawing keeps
                // pace with the waiting.
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            } catch (IllegalArgumentException e) {
                // Robolectric's legacy bitmap fills a rect that lies outside it without clipping it; a phone draws nothing there
            }
        }
        // Always returns true, so it can lead an await condition joined with &&.
        return true;
    }

    /** Sings for a few seconds after the countdown, ends the take and lands on the edit screen. */
    private static SongEditActivity sing(SingSongActivity sing) {
        return sing(sing, "00:04");
    }

    /** Sings until the screen's clock shows the given time, ends the take and lands on the edit screen. */
    static SongEditActivity sing(SingSongActivity sing, String until) {
        TextView time = sing.findViewById(R.id.tv_time);
        // Passes 60 as the await's limit and draws the screen on every poll; contentEquals
        // compares the clock's CharSequence by its text.
        StandIn.await("singing until " + until, 60, () -> show(sing) && until.contentEquals(time.getText()));
        sing.findViewById(R.id.btn_over).performClick();
        confirm(sing);
        Activity[] next = new Activity[1];
        StandIn.await("the edit screen", () -> (next[0] = StandIn.follow(sing)) instanceof SongEditActivity);
        return (SongEditActivity) next[0];
    }

    /** Saves the take on the edit screen; the local songs screen then lists it. */
    static LocalSongNewActivity save(SongEditActivity edit) {
        edit.findViewById(R.id.btn_over).performClick();
        Activity[] next = new Activity[1];
        StandIn.await("the local songs", () -> (next[0] = StandIn.follow(edit)) instanceof LocalSongNewActivity);
        return (LocalSongNewActivity) next[0];
    }

    @SuppressWarnings("unchecked")
    static Map<Long, Map<String, Object>> works() throws Exception {
        // Reads the private works field of the server's api by reflection: a map keyed by Long
        // whose values map field names to values.
        java.lang.reflect.Field f = StandIn.server().api.getClass().getDeclaredField("works");
        f.setAccessible(true);
        return (Map<Long, Map<String, Object>>) f.get(StandIn.server().api);
    }

    static List<LocalSongInfo> localSongs() {
        return DbHelper.instance.queryList(LocalSongInfo.class, "select * from local_song");
    }

    @Test
    public void singAloneThenSaveTheTakeIntoTheLocalSongs() throws Exception {
        MainActivity main = signIn();
        chooseToSing(main).getView().findViewById(R.id.alone_sing_layout).performClick();
        Activity[] next = new Activity[1];
        StandIn.await("the sing screen", () -> (next[0] = StandIn.follow(main)) != null);
        SongEditActivity edit = sing((SingSongActivity) next[0]);
        // The lyrics above the collapsed panel are measured within the height they are shown in,
        // so no line falls under the panel.
        View lyrics = edit.findViewById(R.id.mLyricView);
        StandIn.await("the laid-out lyrics", () -> lyrics.getHeight() > 0);
        assertTrue("lyrics measured " + lyrics.getMeasuredHeight() + " in " + lyrics.getHeight(), lyrics.getMeasuredHeight() <= lyrics.getHeight());
        ((SeekBar) edit.findViewById(R.id.sb_voice_volume)).setProgress(70);
        ((SeekBar) edit.findViewById(R.id.sb_music_volume)).setProgress(35);
        // The asserts below read the two slider positions back as progress / 50: 70 gives 1.4 and
        // 35 gives 0.7.
        save(edit);
        List<LocalSongInfo> saved = localSongs();
        assertEquals(1, saved.size());
        LocalSongInfo take = saved.get(0);
        assertEquals(101, take.recordId);
        assertEquals("Morning Road", take.name);
        // Singing until the clock shows 00:04 gives a take of 4 or 5 seconds.
        assertTrue(take.duration >= 4 && take.duration <= 5);
        // The singer sang the song's line in tune: the pitch line scores it.
        assertTrue("score " + take.recordScore, take.recordScore > 0);
        assertTrue(new File(take.path).length() > 0);
        assertEquals(1.4f, take.recordVolume, 0.001f);
        assertEquals(0.7f, take.musicVolume, 0.001f);
    }

    /** Two takes saved: a search no song matches shows the empty tip over the list, and the clear icon lists both under their header. */
    @Test
    public void searchTheLocalSongsForNothingThenClearIt() throws Exception {
        MainActivity main = signIn();
        LocalSongNewActivity local = null;
        // Records two takes of different songs; local ends up as the local songs screen of the
        // second save.
        for (int id : new int[]{101, 102}) {
            chooseToSing(main, id).getView().findViewById(R.id.alone_sing_layout).performClick();
            Activity[] next = new Activity[1];
            StandIn.await("the sing screen", () -> (next[0] = StandIn.follow(main)) != null);
            local = save(sing((SingSongActivity) next[0]));
        }
        // Among the local songs screen's fragments, the LocalSongFragment with type 0 is the one
        // expected to list both takes.
        LocalSongFragment songs = (LocalSongFragment) local.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LocalSongFragment && ((LocalSongFragment) f).type == 0).findFirst().get();
        RecyclerView list = songs.recyclerView;
        StandIn.await("both takes", () -> list.getChildCount() == 2);
        // Kept from before the search so that its position can still be touched after the list
        // empties.
        View row = list.getChildAt(0);
        ((EditText) songs.getView().findViewById(R.id.search_et)).setText("zzq");
        // The search text zzq matches neither song, so the adapter empties and the tip is shown.
        StandIn.await("the empty tip", () -> songs.songAdapter.getItemCount() == 0 && songs.tipsLayout.isShown());
        // A long press where the earlier first row was lands on the tip: it starts no choosing of songs to delete.
        int[] at = new int[2];
        row.getLocationInWindow(at);
        View window = local.getWindow().getDecorView();
        // Holds a press for a second of main-looper time, longer than Android's long-press
        // timeout, 50 px inside where the first row was.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 50, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, at[0] + 50, at[1] + 50, 0));
        assertEquals("the delete menu", View.GONE, songs.deleteMenu.getVisibility());
        songs.getView().findViewById(R.id.search_clear).performClick();
        StandIn.await("both takes again", () -> !songs.tipsLayout.isShown() && list.getChildCount() == 2);
        // The same header id means both takes sit under one header.
        assertEquals(songs.songAdapter.getHeaderId(0), songs.songAdapter.getHeaderId(1));
        // The first row starts below the header's space, and the second follows it directly with
        // no header in between.
        assertTrue("header space", list.getChildAt(0).getTop() > 0 && list.getChildAt(1).getTop() == list.getChildAt(0).getBottom());
    }
}
