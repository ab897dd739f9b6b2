/*
 * Plays room sound effects through a SoundPool limited to 10 streams. The effect list first comes
 * from a string cache and later from successful "room.getAudioList" responses. Each non-empty list
 * replaces the current one, is written back to the cache, has every missing file queued for
 * download and is announced with a KtvSoundEffectUpdate event. loadSound maps a type and name to a
 * SoundPool sound id. On a first load it returns 0 and records a pending play type, and
 * onLoadComplete then plays the sound once loading succeeds. The released and paused flags
 * suppress all playback.
 */
package com.obtalin.ktv;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseIntArray;

import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.AppApplication;
import com.obtalin.AppCacheDir;
import com.obtalin.event.KtvSound;
import com.obtalin.ktv.beans.KtvSoundEffect;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.task.HttpFileDownloadTask;
import com.obtalin.util.BundleAndFilterFactory;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.StrCacheManager;
import com.task.TaskManager;
import com.utils.FileUtils;
import com.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;

public class KtvSoundPoolManager implements OnDataCallBack, SoundPool.OnLoadCompleteListener {
    /**
     * Static, so it is shared by every instance. downloadEffect adds a URL before queuing its task
     * and DownloadCallback removes it on finish, so a URL is downloaded at most once at a time.
     */
    public static final HashSet<String> downloadingUrls = new HashSet<>();
    /**
     * LRU of at most 5 "soundType_name" keys mapped to sound ids. Dropping an entry stops and
     * unloads its id, which bounds how many sounds stay loaded.
     */
    public final LruCache streamCache;
    public final SoundPool soundPool;
    public final DataResponseListener dataListener;
    public int roomId;
    /**
     * While paused or released are set, playSound and playSingleEffect return at once and
     * onLoadComplete skips pending plays.
     */
    public boolean paused;
    public boolean released = false;

    /**
     * Stream id returned by the last single-effect play, with 0 meaning none. It is stopped before
     * being replaced, so at most one single effect sounds at a time.
     */
    public int currentStreamId = 0;
    public final StrCacheManager cache;
    public final SongDataMgr dataMgr;
    public final String soundCacheDir;
    /**
     * Searched by id in loadSound for type-1 names. It is replaced only by a non-empty parsed
     * list.
     */
    public ArrayList<KtvSoundEffect> effects;

    /**
     * Posted from onFailure here. It does nothing once released is set.
     */
    public final Runnable pollAudioListTask = new Runnable() {
        @Override
        public void run() {
            if (!released) {
                dataMgr.request(null, "room.getAudioList", "cmd", "room.getAudioList", "room", String.valueOf(roomId));
            }
        }
    };

    /**
     * Keys whose load has started but has not reported completion. loadSound will not start a
     * second load for such a key even if streamCache has already dropped it.
     */
    public final HashMap<String, Integer> loadedSoundIds = new HashMap<>();
    /**
     * Maps sound id to the play type requested at first load: 1 for playSound, 2 for
     * playSingleEffect. onLoadComplete reads it with -1 as "absent".
     */
    public final SparseIntArray pendingPlayTypes = new SparseIntArray();

    public KtvSoundPoolManager() {
        SoundPool.Builder poolBuilder = new SoundPool.Builder();
        poolBuilder.setMaxStreams(10);

        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        // The legacy STREAM_MUSIC type ties these effects to the media volume stream.
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        poolBuilder.setAudioAttributes(attrBuilder.build());
        soundPool = poolBuilder.build();
        // The listener is set before any load can start, so every load reports back to
        // onLoadComplete.
        soundPool.setOnLoadCompleteListener(this);

        cache = StrCacheManager.getInstance(AppApplication.getAvalibleContext());
        soundCacheDir = AppCacheDir.ensureSubDir(AppCacheDir.cacheRootDir, ".ktv-sounds");

        effects = new ArrayList<>();
        dataMgr = SongDataMgr.getInstance();
        DataFilter poolFilter = BundleAndFilterFactory.filterFor("room.getAudioList");
        dataListener = new DataResponseListener(this);
        dataMgr.registerListener(dataListener, poolFilter);

        // The cached list from an earlier response is used until the server answers. A parse error
        // is printed, and an empty list leaves effects as the new empty list.
        String cacheStr = cache.getString("ktv_sound_effect_list");
        if (!TextUtils.isEmpty(cacheStr)) {
            try {
                ArrayList<KtvSoundEffect> effectList = KtvSoundEffect.parseList(new JSONArray(cacheStr));
                if (effectList.size() > 0) {
                    effects = effectList;
                    for (KtvSoundEffect effect : effectList) {
                        downloadEffect(effect);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // LruCache calls entryRemoved when an entry is evicted or replaced. Adding a sixth key
        // drops the least recently used one here, and a nonzero id is stopped and unloaded unless
        // the manager is released.
        streamCache = new LruCache(5) {
            @Override
            public final void entryRemoved(boolean evicted, Object key, Object oldStreamId, Object newStreamId) {
                if (!released && null != oldStreamId && 0 != (Integer) oldStreamId) {
                    soundPool.stop((Integer) oldStreamId);
                    soundPool.unload((Integer) oldStreamId);
                }
            }
        };

        // EventBus finds onEventMainThread by name, so KtvSoundEffectsGet events are answered on
        // the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onFailure(String tag, ResponseError responseError, HashMap params) {
        // Only audio-list failures retry. removeCallbacks runs first, so repeated failures leave
        // just one retry pending, 10000 ms later.
        if (tag.equals("room.getAudioList")) {
            AppApplication.getMainHandler().removeCallbacks(pollAudioListTask);
            AppApplication.getMainHandler().postDelayed(pollAudioListTask, 10000);
        }
    }

    public final void downloadEffect(KtvSoundEffect effect) {
        if (effect == null) {
            return;
        }
        String filePath = getEffectFilePath(effect);
        // The URL is added to the set before the task is queued, so a second call for the same
        // effect cannot start a duplicate download.
        if (!FileUtils.exists(filePath) && !downloadingUrls.contains(effect.url)) {
            downloadingUrls.add(effect.url);
            HttpFileDownloadTask task = new HttpFileDownloadTask(effect.url, filePath, effect.id);
            task.addHandler(new DownloadCallback());
            TaskManager.getInstance().addTask(task);
        }
    }

    //获取效果音本地路径
    public final String getEffectFilePath(KtvSoundEffect effect) {
        String extension = FileUtils.getFileExtension(effect.url);
        // The path is the cache directory plus the MD5 of the URL plus the URL's extension, so a
        // given URL always maps to the same file.
        return soundCacheDir + Utils.md5String(effect.url) + extension;
    }

    /**
     * soundType 0 loads an asset by name, 1 loads an effect whose id is the decimal name, and 2
     * loads a file path. It returns the cached id. It returns 0 when it has just started a load,
     * when a load is already in flight, or when nothing could be loaded.
     */
    public final int loadSound(int soundType, int playType, String name) {
        // Example: soundType 1 with name "7" gives the key "1_7".
        String type_name = soundType + "_" + name;
        Integer streamId = (Integer) streamCache.get(type_name);
        if (streamId == null && !loadedSoundIds.containsKey(type_name)) {
            // 新加载的音效尚未就绪，返回0，待onLoadComplete时再播放
            int soundId = 0;
            streamId = 0;
            if (soundType == 0) {
                try {
                    // A missing asset throws inside this try. The error is printed and 0 is
                    // returned.
                    AssetFileDescriptor fd = AppApplication.getAvalibleContext().getAssets().openFd(name);
                    soundId = soundPool.load(fd, 1);
                    if (soundId != 0) {
                        loadedSoundIds.put(type_name, soundId);
                    }
                    if (soundId != 0) {
                        pendingPlayTypes.put(soundId, playType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (soundType == 1) {
                try {
                    // A non-numeric name throws NumberFormatException, which is caught, and 0 is
                    // returned. An id missing from effects loads nothing.
                    int effectId = Integer.parseInt(name);
                    KtvSoundEffect correctIdEffect = null;
                    for (KtvSoundEffect effect : effects) {
                        if (effect.id == effectId) {
                            correctIdEffect = effect;
                            break;
                        }
                    }
                    if (correctIdEffect != null) {
                        String effectPath = getEffectFilePath(correctIdEffect);
                        if (FileUtils.exists(effectPath)) {
                            soundId = soundPool.load(effectPath, 1);
                            if (soundId != 0) {
                                loadedSoundIds.put(type_name, soundId);
                            }
                            if (soundId != 0) {
                                pendingPlayTypes.put(soundId, playType);
                            }
                        } else {
                            // The file is not on disk yet, so this queues or reuses a download and
                            // returns 0. A later call after the download finishes can load the
                            // file.
                            downloadEffect(correctIdEffect);
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else if (soundType == 2 && FileUtils.exists(name)) {
                soundId = soundPool.load(name, 1);
                if (soundId != 0) {
                    loadedSoundIds.put(type_name, soundId);
                }
                if (soundId != 0) {
                    pendingPlayTypes.put(soundId, playType);
                }
            }
            if (soundId != 0) {
                // The id is cached at load time, so calls made before onLoadComplete already get
                // this id back rather than 0.
                streamCache.put(type_name, soundId);
            }
        }
        return streamId != null ? streamId.intValue() : 0;
    }

    public final void playSound(int soundType, String name) {
        if (released || paused) {
            return;
        }
        int streamId = loadSound(soundType, 1, name);
        if (streamId != 0) {
            // Plays at full volume on both channels with priority 1, no loop and normal rate.
            // Calls that overlap each get their own stream.
            soundPool.play(streamId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    public final void playSingleEffect(String name) {
        if (released || paused) {
            return;
        }
        int streamId = loadSound(1, 2, name);
        if (streamId != 0) {
            // The previous single effect is stopped so only one plays. A play that fails leaves
            // currentStreamId at 0.
            if (currentStreamId != 0) {
                soundPool.stop(currentStreamId);
                currentStreamId = 0;
            }
            currentStreamId = soundPool.play(streamId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    @Override
    public final void onSuccess(String tag, Object response, HashMap params) {
        if (tag.equals("room.getAudioList")) {
            Response of = Response.of(response);
            if (of.isSuccess()) {
                JSONArray array = of.getArray("data");
                ArrayList<KtvSoundEffect> effectList = KtvSoundEffect.parseList(array);
                // An empty list is ignored, so the previous effects and cached JSON are kept.
                if (!effectList.isEmpty()) {
                    effects = effectList;
                    String jsonStr = array.toString();
                    // The raw array text is stored under the key the constructor reads, so the
                    // next instance starts from this list.
                    cache.putString("ktv_sound_effect_list", jsonStr);
                    for (KtvSoundEffect effect : effectList) {
                        downloadEffect(effect);
                    }
                    // Posted once the downloads are queued, not when they finish.
                    EventBus.getDefault().post(new KtvSound.KtvSoundEffectUpdate(effects));
                }
            }
        }
    }

    public void onEventMainThread(KtvSound.KtvSoundEffectsGet msg) {
        EventBus.getDefault().post(new KtvSound.KtvSoundEffectUpdate(effects));
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int soundId, int status) {
        String keyToRemove = null;
        // The map is keyed by name, so the sound id is found with a linear scan. The entry is
        // removed whatever the status.
        for (Map.Entry<String, Integer> entry : loadedSoundIds.entrySet()) {
            Integer value = entry.getValue();
            if (value != null && value == soundId) {
                keyToRemove = entry.getKey();
                break;
            }
        }
        if (keyToRemove != null) {
            loadedSoundIds.remove(keyToRemove);
        }

        // In SoundPool a status of 0 means the load succeeded. On failure nothing is played.
        if (status == 0) {
            int pendingPlayType = pendingPlayTypes.get(soundId, -1);
            if (pendingPlayType != -1) {
                pendingPlayTypes.delete(soundId);
                // Type 1 plays once if allowed. Type 2 below replaces the current single stream
                // exactly as playSingleEffect does.
                if (pendingPlayType == 1) {
                    if (!released && !paused && soundId != 0) {
                        soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
                        return;
                    }
                    return;
                }
                if (pendingPlayType != 2 || released || paused || soundId == 0) {
                    return;
                }
                if (currentStreamId != 0) {
                    soundPool.stop(currentStreamId);
                    currentStreamId = 0;
                }
                currentStreamId = soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }
    }
}
