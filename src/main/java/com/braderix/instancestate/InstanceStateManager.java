/*
 * Keeps an activity's saved state outside the system Bundle: saveState copies the state into
 * memoryBundles and, when mmkv is set, into MMKV as Base64 of a marshalled Parcel, then leaves
 * only a UUID in outState. restoreState turns that UUID back into the Bundle, trying memory before
 * disk, and deletes the stored copy once it is returned. Bitmaps are swapped for BitmapWrapper on
 * save and back on restore. activityUuids, savedUuids and memoryBundles are shared state that
 * saveState prunes, and mmkv must be assigned from outside before any disk work happens.
 */
package com.braderix.instancestate;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtalin.activity.BaseActivity;
import com.task.TaskManager;
import com.tencent.mmkv.MMKV;
import com.utils.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;
import java.util.WeakHashMap;

public class InstanceStateManager {

    public static InstanceStateManager instance;

    /** MMKV 实例 */
    public MMKV mmkv;

    public static InstanceStateManager getInstance() {
        if (instance == null) {
            instance = new InstanceStateManager();
        }
        return instance;
    }
    
    private static final String KEY_PREFIX_UUID = "InstanceStateManager_uuid_";
    private static final String KEY_PREFIX_BUNDLE = "InstanceStateManager_bundle_";
    
    // bundles that are still in memory
    public final HashMap<String, Bundle> memoryBundles = new HashMap<>();

    /**
     * Weak keys let a collected activity drop out of this map, and saveState uses the remaining
     * values to tell live UUIDs from stale ones.
     */
    public final WeakHashMap<BaseActivity, String> activityUuids = new WeakHashMap<BaseActivity, String>();

    /**
     * Every UUID whose state is currently stored; removeState takes entries out.
     */
    public final HashSet<String> savedUuids = new HashSet<>();

    /**
     * Time of the last stale-state purge in milliseconds; starting at 0 makes the first saveState
     * always purge.
     */
    public long lastClearTime;

    public boolean isDisabled = false;

    public boolean isFirstRestore = true;

    @Nullable
    public final Bundle restoreState(@NonNull BaseActivity activity, @Nullable Bundle savedInstanceState) {
        // The flag is consumed on every call, including ones that return early, so only the very
        // first restore with no saved state can clear MMKV.
        boolean isFirstRestore = this.isFirstRestore;
        this.isFirstRestore = false;

        if (savedInstanceState == null) {
            if (isFirstRestore) {
                // App 冷启动：首次 restore 且没有保存的状态，清除所有残留数据
                if (mmkv != null) {
                    mmkv.clear();
                    mmkv.apply();
                }
            }
            return null;
        }

        String uuid = findUuid(activity, savedInstanceState);
        if (uuid == null) {
            return null;
        }
        // Remembered so a later saveState on the same activity reuses this UUID instead of
        // creating a new one.
        activityUuids.put(activity, uuid);

        // Disk is only read when memoryBundles no longer holds the UUID, for example in a new
        // process.
        Bundle bundle = findMemoryBundle(uuid);
        if (bundle == null) {
            bundle = loadFromDisk(activity, uuid);
        }

        if (bundle == null) {
            return null;
        }

        // Undoes the wrapping done in saveState so callers see plain Bitmap values again.
        for (String key : bundle.keySet()) {
            if (bundle.get(key) instanceof BitmapWrapper) {
                bundle.putParcelable(key, ((BitmapWrapper) bundle.get(key)).bitmap);
            }
        }

        // The stored copy is used once: a second restore with the same UUID finds nothing and
        // returns null.
        removeState(uuid);

        return bundle;
    }

    public final void saveState(@NonNull BaseActivity activity, @NonNull Bundle outState) {
        // An empty outState is left untouched with no UUID written, so a later restore finds no
        // key and returns null.
        if (outState.isEmpty()) {
            return;
        }

        String uuid = activityUuids.get(activity);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            activityUuids.put(activity, uuid);
        }

        // Works on a copy because outState is cleared at the end; Bundle.clone copies the
        // mappings, not the values.
        Bundle outStateClone = (Bundle) outState.clone();
        for (String key : outStateClone.keySet()) {
            // Each Bitmap becomes a BitmapWrapper so the parcel marshalled in writeToDisk holds
            // the image as PNG bytes.
            if (outStateClone.get(key) instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) outStateClone.get(key);
                BitmapWrapper w = new BitmapWrapper();
                w.bitmap = bitmap;
                outStateClone.putParcelable(key, w);
            }
        }

        savedUuids.add(uuid);
        // A repeat save under the same UUID replaces the earlier Bundle here and the MMKV entry
        // under the same key.
        memoryBundles.put(uuid, outStateClone);

        writeToDisk(activity, outStateClone, uuid);

        // drop the states of activities that are gone, at most every 100 ms
        long currentTimeMillis = System.currentTimeMillis();
        // Example: saves at 1000 ms and 1050 ms purge only on the first; a save at 1100 ms purges
        // again.
        if (currentTimeMillis - lastClearTime >= 100L) {
            lastClearTime = currentTimeMillis;

            // Stale means saved but not mapped to any live activity; the current UUID was just put
            // into activityUuids, so it is never removed here.
            HashSet<String> staleUuids = new HashSet<>(savedUuids);
            staleUuids.removeAll(activityUuids.values());
            for (String staleUuid : staleUuids) {
                removeState(staleUuid);
            }

            TaskManager.getInstance().addTask(new CleanupTask(CleanupTask.MODE_CLEAR_MEMORY));
        }

        // The system Bundle keeps only the UUID, keyed by the activity's class name, which
        // findUuid reads back.
        outState.clear();
        outState.putString(KEY_PREFIX_UUID + activity.getClass().getName(), uuid);
    }

    @Nullable
    private String findUuid(@NonNull BaseActivity activity, @NonNull Bundle savedInstanceState) {
        // A live activity instance that already has a UUID takes precedence over the value stored
        // in the Bundle.
        if (activityUuids.containsKey(activity)) {
            return activityUuids.get(activity);
        }

        return savedInstanceState.getString(KEY_PREFIX_UUID + activity.getClass().getName(), null);
    }

    @Nullable
    private Bundle findMemoryBundle(@NonNull String uuid) {
        if (memoryBundles.containsKey(uuid)) {
            return memoryBundles.get(uuid);
        }

        return null;
    }


    private void writeToDisk(@NonNull BaseActivity activity, @NonNull Bundle outState, @NonNull String uuid) {

        if (mmkv != null) {
            try {
                Parcel parcel = Parcel.obtain();
                // writeBundle calls writeToParcel on each Parcelable value, which is where
                // BitmapWrapper turns bitmaps into bytes.
                parcel.writeBundle(outState);
                String base64 = Base64.encodeToString(parcel.marshall(), Base64.DEFAULT);
                mmkv.putString(KEY_PREFIX_BUNDLE + uuid, base64);

                mmkv.apply();
                parcel.recycle();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logDebug("InstanceStateManager", "writeToDisk error:" + activity.getClass().getName());
            }
        }
    }

    @Nullable
    private Bundle loadFromDisk(@NonNull BaseActivity activity, @NonNull String uuid) {
        Bundle bundle = null;

        if (mmkv != null) {
            String base64 = mmkv.getString(KEY_PREFIX_BUNDLE + uuid, null);
            if (base64 != null) {
                try {
                    byte[] byteArray = Base64.decode(base64, Base64.DEFAULT);
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(byteArray, 0, byteArray.length);
                    // unmarshall leaves the position at the end of the data, so it is reset before
                    // reading.
                    parcel.setDataPosition(0);
                    // This class loader is what lets BitmapWrapper and other app Parcelables in
                    // the stored Bundle be found.
                    bundle = parcel.readBundle(InstanceStateManager.class.getClassLoader());
                    parcel.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.logDebug("InstanceStateManager", "writeToDisk error:" + activity.getClass().getName());
                    // An unreadable entry is treated like a missing one, so restoreState returns
                    // null.
                    bundle = null;
                }
            }
        }

        return bundle;
    }

    /**
     * Drops the UUID from savedUuids, memory and MMKV but not from activityUuids, so a live
     * activity keeps its UUID for the next save.
     */
    public final void removeState(@NonNull String uuid) {
        savedUuids.remove(uuid);
        memoryBundles.remove(uuid);

        if (mmkv != null) {
            mmkv.remove(KEY_PREFIX_BUNDLE + uuid);
            mmkv.apply();
        }
    }
}
