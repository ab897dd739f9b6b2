/*
 * Supplies new UserVoice objects to StaticCachePool when it has none free to reuse.
 */
package com.obtalin.ktv;

import com.obtalin.ktv.beans.UserVoice;
import com.obtalin.util.StaticCachePool;

/**
 * UserVoice 对象的缓存池
 */
public final class UserVoicePool extends StaticCachePool {

    @Override
    public final Object createInstance() {
        return new UserVoice();
    }
}
