/*
 * Lazily creates one shared instance. Its constructor uses AppCacheDir.ensureSubDir to resolve the
 * path of a ".chat_voice_home" subdirectory under the external files directory.
 */
package com.obtalin.im.utils;

import com.obtalin.AppCacheDir;

public class VoicePathUtils {
	public final String chatVoiceDir;
	public static VoicePathUtils instance;

	public static VoicePathUtils getInstance() {
		if (instance == null) {
			synchronized (VoicePathUtils.class) {
				if (instance == null) {
					instance = new VoicePathUtils();
				}
			}
		}
		return instance;
	}

	public VoicePathUtils() {
		chatVoiceDir = AppCacheDir.ensureSubDir(AppCacheDir.externalFilesDir,
				".chat_voice_home");
	}

}
