/*
 * Keeps a digest string per plugin id in the shared MMKV store, under "plugin_detail_digest_" plus
 * the id, behind a lazily created, synchronized singleton. Reading an id that was never written
 * yields an empty string.
 */
package config;

import com.obtalin.Configure;
import com.tencent.mmkv.MMKV;

/**
 * What the user has already seen of each discover plugin: the digest of its detail text.
 */
public class AppConfig {
    private static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public String getPluginDetailDigest(int pluginId) {
        return Configure.getInstance().prefs.getString("plugin_detail_digest_" + pluginId, "");
    }

    public void setPluginDetailDigest(int pluginId, String digest) {
        MMKV prefs = Configure.getInstance().prefs;
        prefs.putString("plugin_detail_digest_" + pluginId, digest);
        prefs.apply();
    }
}
